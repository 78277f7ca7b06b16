/*
 * Shows a paged feed of posts of every media type from a remote PHP service for the language saved
 * in sp_userinfo, plus a floating action menu for posting, profile and language choice.
 * onCreateView sets up the views and loads the first page. getData posts the language and the
 * startindex cursor, and showPostResult parses the JSON reply into MessageDataModel items,
 * advancing the cursor to the last post id. The scroll listener and setLanguage both call getData,
 * so startindex and the static data list are shared state that a language change must reset before
 * fetching.
 */
package com.zenvovo.helloindiaMalayalam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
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

/**
 * The list, adapter and data fields are static, so they belong to the class; each onCreateView
 * replaces them with the newest view's objects.
 */
public class MessageCollection extends Fragment {
    public static   RecyclerView recyclerView;
    public static  RecyclerView.Adapter adapter;
    Toolbar toolbar;
    View view;
    SharedPreferences sharedPrefs;
    ProgressDialog dialog;
    Boolean loading=false;
    SharedPreferences.Editor ed;
    public FloatingActionButton fabPost,fabProfile,fabLanguage;
    public FloatingActionMenu fam;
    public LinearLayoutManager layoutManager;
    /**
     * A single static formatter serves every instance. up_tmdt values must match this pattern, or
     * parsing throws and the loop stops at that item.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * startindex holds the up_id of the last post received and is sent as the next page cursor;
     * zero asks for the first page.
     */
    int startindex=0,visibleItemCount,totalItemCount,pastVisiblesItems;
    public static ArrayList<MessageDataModel> data;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.f_message_collection, container,false);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        fabProfile=view.findViewById(R.id.fab3);
        fabPost=view.findViewById(R.id.fab2);
        fabLanguage=view.findViewById(R.id.fab1);
        fam = view.findViewById(R.id.fab_menu);
        sharedPrefs = view.getContext().getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
        dialog = new ProgressDialog(view.getContext());
        dialog.setMessage("Processing...");
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        // onButtonClick builds a new listener on each call, and each listener tells the buttons
        // apart by identity.
        fabPost.setOnClickListener(onButtonClick());
        fabProfile.setOnClickListener(onButtonClick());
        fabLanguage.setOnClickListener(onButtonClick());
        recyclerView = view.findViewById(R.id.rv_messages);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()) {
            // Lays out extra pixels beyond the visible area
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 600;
            }
        });
        layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        data = new ArrayList<>();
        adapter = new CustomMessageAdapter(data,view.getContext());
        recyclerView.setAdapter(adapter);
        // Saves a default language on first run. commit is synchronous, so the preference read
        // inside getData sees it.
        if (!sharedPrefs.contains("lang")){
            ed=sharedPrefs.edit();
            ed.putString("lang","Malayalam");
            ed.commit();
            getData(sharedPrefs.getString("lang","NA"));
        }else{
            startindex=0;
            getData(sharedPrefs.getString("lang","NA"));
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Starting a drag arms one page load; onScrolled disarms it when the load fires.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    loading=true;
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    // Example: with 5 rows attached, first visible position 15 and 20 items, 5 +
                    // 15 = 20 >= 20, so the next page is fetched and loading stays false until the
                    // next drag.
                    if (loading ) {
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            getData(sharedPrefs.getString("lang","NA"));
                        }
                    }
                }
            }
        });
        return view;
    }
    private void showLangSelection() {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("Choose Language");
        // The array is read again in the click callback and indexed by which, the row position in
        // that same array.
        builder.setItems(view.getContext().getResources().getStringArray(R.array.languages), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setLanguage(view.getContext().getResources().getStringArray(R.array.languages)[which]);
            }});
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }
    /**
     * Order matters. The preference is committed first because getData reads the language from
     * preferences. The list and cursor are reset so the new language starts at its first page
     * rather than appending after old post ids.
     */
    private void setLanguage(String language) {
        ed=sharedPrefs.edit();
        ed.putString("lang",language);
        ed.commit();
        data.clear();
        adapter.notifyDataSetChanged();
        startindex=0;
        getData(language);
    }
    /**
     * The menu is closed after any of the three buttons, even when posting is refused.
     */
    private View.OnClickListener onButtonClick(){
        return new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(v == fabPost){
                    // Posting requires a userkey entry in the preferences; without it only a toast
                    // is shown.
                    if (!sharedPrefs.contains("userkey")){
                        showToast("Plz complete your profile and continue!");
                    }else
                        gotoPost();
                }else if (v == fabProfile){
                    gotoProfile();
                }else if (v == fabLanguage){
                    showLangSelection();
                }
                fam.close(true);
            }
        };
    }
    private void gotoPost() {
        startActivity(new Intent(view.getContext(), SubmitPost.class));
    }
    private void gotoProfile() {
        Intent profile=new Intent(view.getContext(),Profile.class);
        view.getContext().startActivity(profile);
    }
    private void showToast(String msg) {
        Toast.makeText(view.getContext(),msg, Toast.LENGTH_LONG).show();
    }
    /**
     * The lang parameter is not used; the language sent is read from preferences at call time.
     */
    private void getData(String lang) {
        Ion.getDefault(view.getContext()).getConscryptMiddleware().enable(false);
        dialog.show();
        Ion.with(view.getContext())
                .load("https://collection-server.example/collectionapp/getpostsbyblock.php")
                .progressDialog(dialog)
                .setBodyParameter("lang", sharedPrefs.getString("lang","NA"))
                .setBodyParameter("startindex", "" + startindex)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        dialog.cancel();
                        showPostResult(e, result);
                    }
                });
    }
    private void showPostResult(Exception e, String result) {
        // A network error shows a toast and closes the host activity when it is still attached.
        // getActivity returns null once the fragment is detached.
        if (e!=null){
            showToast("Plz Try Later!");
            if (getActivity() != null) // null once the fragment is gone from its activity
                getActivity().finish();
        }
        if (result!=null){
            // NRF is the empty reply. The list keeps its items and the cursor stays where it was,
            // so scrolling again asks for the same page.
            if (result.equalsIgnoreCase("NRF")){
                showToast("No Records Found!");
                return;
            }
            try {
                Database db=new Database(getContext());
                JSONArray array=new JSONArray(result);
                JSONObject jobject=null;
                for (int i = 0;i <array.length(); i++) {
                    jobject=array.getJSONObject(i);
                    // Base64.DEFAULT wraps long output and ends it with a newline, so CR and LF
                    // are stripped to make the encoded email usable as a single URL path segment.
                    String u_email=jobject.getString("u_email"),en_email="NA";
                    byte[] emailBytes = u_email.getBytes("UTF-8");
                    en_email = Base64.encodeToString(emailBytes, Base64.DEFAULT);
                    en_email = en_email.replaceAll("\r", "");
                    en_email = en_email.replaceAll("\n", "");
                    // The image, video and gif URLs are all built from the same up_filename under
                    // the poster's encoded-email folder, and up_posttype is passed along with
                    // them.
                    MessageDataModel tempModel=new MessageDataModel(
                            "https://collection-server.example/collectionapp/"+ en_email+"/mydp.png",
                            jobject.getString("u_fullname"),
                            jobject.getString("u_status"),
                            jobject.getString("up_desc"),
                            "https://collection-server.example/collectionapp/" + en_email
                                    +"/image"+"/"+ jobject.getString("up_filename"),
                            "https://collection-server.example/collectionapp/" + en_email
                                    + "/video" + "/" + jobject.getString("up_filename"),
                            "https://collection-server.example/collectionapp/" + en_email
                                    + "/gif" + "/" + jobject.getString("up_filename"),
                            jobject.getString("up_posttype"));
                    tempModel.datetime=sdf.parse(jobject.getString("up_tmdt"));
                    tempModel.id=jobject.getString("up_id");
                    // The id string is parsed back to an int for the local like lookup; a
                    // non-numeric up_id throws and ends the page in the catch.
                    tempModel.liked=db.hasLiked(Integer.parseInt(tempModel.id));
                    tempModel.likescount=jobject.getInt("likescount");
                    // After the loop startindex is the last element's up_id, the cursor for the
                    // next page.
                    startindex=jobject.getInt("up_id");
                    data.add(tempModel);
                }
                db.close();
                adapter.notifyDataSetChanged();
            } catch (Exception e1) {
                e1.printStackTrace();
                showToast("Plz Try Later!");
            }
        }
    }
}
