/*
 * Shows the signed-in user's own posts for the chosen language in a list, with a floating menu for
 * the profile, new posts and language. On view creation it wires the menu buttons and binds a
 * RecyclerView to a static list through CustomMessageAdapter. If no "lang" preference is stored,
 * it asks for a language first and loads after the choice; otherwise it loads at once. getData
 * posts the stored language and the e-mail decoded from the "userkey" preference. showPostResult
 * turns the returned JSON rows into MessageDataModel items, adds local like state from Database,
 * and appends them to the shared list.
 */
package com.zenvovo.helloindiaMalayalam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zenvovo.helloindiaMalayalam.AppAdapters.CustomMessageAdapter;
import com.zenvovo.helloindiaMalayalam.DataModels.MessageDataModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPostsFragment extends Fragment {

    /**
     * Static, so each new view of this fragment replaces the list, adapter and view that any other
     * code reaching these fields sees.
     */
    public static RecyclerView recyclerView;
    public static ArrayList<MessageDataModel> data;
    public static RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;

    View view;
    public FloatingActionButton fabProfile, fabPost, fabLanguage;
    public FloatingActionMenu fam;
    SharedPreferences sharedPrefs;
    ProgressDialog dialog;
    Toolbar toolbar;
    SharedPreferences.Editor ed;
    /**
     * Parses the server's "up_tmdt" strings in the device's default time zone; a string in any
     * other shape makes parse throw.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.f_myposts_collection,container,false);

        fabProfile = view.findViewById(R.id.fab3);
        fabPost = view.findViewById(R.id.fab2);
        fabLanguage = view.findViewById(R.id.fab1);
        fam = view.findViewById(R.id.fab_menu);

        // Same preference file that Profile writes "userkey" into and that News reads "lang" from.
        sharedPrefs = view.getContext().getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
        // Built once per view and reused by every request; it cannot be cancelled by the user, so
        // only the request callback dismisses it.
        dialog = new ProgressDialog(view.getContext());
        dialog.setMessage("Processing...");
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);

        // Profile
        fabProfile.setOnClickListener(onButtonClick());
        // All three buttons get the same kind of listener, which tells them apart by comparing the
        // clicked view with these fields.
        fabPost.setOnClickListener(onButtonClick());
        fabLanguage.setOnClickListener(onButtonClick());

        recyclerView = view.findViewById(R.id.rv_messages);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 600;
            }
        });

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);


        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts empty; showPostResult only appends to it, so only setLanguage ever clears it.
        data = new ArrayList<MessageDataModel>();

        adapter = new CustomMessageAdapter(data,view.getContext());
        recyclerView.setAdapter(adapter);
        // A first visit has no "lang" yet, so the language dialog comes first and its choice
        // starts the load through setLanguage.
        if(!sharedPrefs.contains("lang"))
        {
            showLangSelection();
        }
        else
        {
            getData(sharedPrefs.getString("lang","NA"));
        }

        return view;
    }

    private void showLangSelection() {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        // Set the dialog title
        builder.setTitle("Choose Language")
                // Specify the list items and the listener that receives the selected item
                .setItems(view.getContext().getResources().getStringArray(R.array.languages), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row, so it picks the matching entry
                        // from the same languages array the dialog listed.
                        setLanguage(view.getContext().getResources().getStringArray(R.array.languages)[which]);
                    }
                });

        // Create the AlertDialog object and show it
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }
    private void setLanguage(String lang) {
        // commit writes synchronously, so the getString in the last line already reads the new
        // language.
        ed = sharedPrefs.edit();
        ed.putString("lang",lang);
        ed.commit();
        // Emptied and redrawn before the new request, because the result handler appends and would
        // otherwise mix the old language's posts with the new ones.
        data.clear();
        adapter.notifyDataSetChanged();
        getData(sharedPrefs.getString("lang","NA"));
    }

    private View.OnClickListener onButtonClick() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v == fabPost)
                {
                    // "userkey" exists only after Profile saved a new profile successfully, so
                    // posting stays blocked until then.
                    if(!sharedPrefs.contains("userkey"))
                    {
                        showToast("Plz complete your profile and continue!");
                    }
                    else
                    {
                        gotoPost();
                    }


                }
                else if (v == fabProfile)
                {
                    gotoProfile();
                }
                else if (v == fabLanguage)
                {
                    showLangSelection();
                }

                // Closes the floating menu with animation after any of the three buttons.
                fam.close(true);
            }

        };
    }

    private void gotoPost() {
        // Starts through the fragment, while gotoProfile starts through the view's context; both
        // open a new activity on top.
        startActivity(new Intent(view.getContext(),SubmitPost.class));
    }

    private void gotoProfile() {
        Intent profile = new Intent(view.getContext(),Profile.class);
        view.getContext().startActivity(profile);

    }

    private void showToast(final String msg) {
        Toast.makeText(view.getContext(),msg,Toast.LENGTH_LONG).show();
    }
    private void getData(final String lang) {
        // Turns off Ion's Conscrypt middleware on the default instance before the request goes
        // out.
        Ion.getDefault(view.getContext()).getConscryptMiddleware().enable(false);
        // "userkey" holds the Base64 of the e-mail, as written by Profile.showResults; the decoded
        // bytes become a String in the platform's default charset.
        String email = new String(Base64.decode(sharedPrefs.getString("userkey","NA"),Base64.DEFAULT));
        Log.d("email",email);
        // The same dialog is handed to Ion below, and the callback cancels it on success and
        // failure alike.
        dialog.show();
        Ion.with(view.getContext())
                .load("https://app-backend.example/collectionapp/getmyposts.php")

                .progressDialog(dialog)
                .setBodyParameter("lang",sharedPrefs.getString("lang","NA"))
                .setBodyParameter("user_email",email)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        dialog.cancel();
                        showPostResult(e, result);
                    }
                });

    }
    private void showPostResult(Exception e, String result)
    {
        // On a failed request the host activity is closed; the null check on result below still
        // runs afterwards.
        if(e!=null)
        {
            showToast("Plz Try Later!");
            if (getActivity() != null) // null once the fragment is gone from its activity
                getActivity().finish();
        }
        if(result!=null)
        {
                // "NRF", in any case, is the server's reply for no rows, and the list is left as
                // it is.
                if(result.equalsIgnoreCase("NRF"))
                {
                    showToast("No Records Found!");
                    return;
                }
            // Any JSON, date or number error jumps to the catch, which skips the redraw, so rows
            // added before the bad one stay in data.
            try{
                // Opened only to read like state for each row and closed after the loop.
                Database db = new Database(getContext());
                Log.d("my post result",result);
                JSONArray jArr = new JSONArray(result);
                for(int i=0;i<jArr.length();i++)
                {
                    JSONObject jobj = jArr.getJSONObject(i);

                    // The poster's folder on the server is named after the Base64 of their e-mail
                    String folderName = Base64.encodeToString(jobj.getString("up_uemail").getBytes("UTF-8"),Base64.DEFAULT).replaceAll("\r","").replaceAll("\n","");

                    // The same up_filename is placed under the image, video and gif folders, and
                    // the raw up_posttype string goes along with all three.
                    MessageDataModel model = new MessageDataModel("https://app-backend.example/collectionapp/"+folderName+"/mydp.png","","",
                            jobj.getString("up_desc"),
                            "https://app-backend.example/collectionapp/"+folderName+"/image/"+jobj.getString("up_filename"),
                                    "https://app-backend.example/collectionapp/"+folderName+"/video/"+jobj.getString("up_filename"),
                                    "https://app-backend.example/collectionapp/"+folderName+"/gif/"+jobj.getString("up_filename"),
                                    jobj.getString("up_posttype"));
                    model.datetime = sdf.parse(jobj.getString("up_tmdt"));
                    model.id = jobj.getString("up_id");
                    // up_id must be a decimal integer; any other value throws
                    // NumberFormatException, which the catch handles.
                    model.liked = db.hasLiked(Integer.parseInt(model.id));
                    model.likescount = jobj.getInt("likescount");
                    data.add(model);
                }
                db.close();
                // A single redraw after the whole array is added, rather than one per row.
                adapter.notifyDataSetChanged();
            }
            catch (Exception ec)
            {
                ec.printStackTrace();
                showToast("Plz Try Later!");
            }

        }

    }


}
