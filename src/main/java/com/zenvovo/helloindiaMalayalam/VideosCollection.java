/*
 * Shows a scrolling list of video posts fetched from a remote service, with five text views
 * choosing which feed fills it. Each of the three request methods posts the stored language, plus
 * paging or tag fields, through Ion behind a blocking progress dialog. Each then hands the reply
 * to showPostResult, which parses a JSON array into models appended to the data list the adapter
 * displays. startindex, tag and istaginfoshowing are shared state. A feed click clears data and
 * resets startindex before its first request, and each parsed row moves startindex on. The scroll
 * listener reads tag and istaginfoshowing to pick which request fetches the next page.
 */
package com.zenvovo.helloindiaMalayalam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.zenvovo.helloindiaMalayalam.AppAdapters.CustomVideoAdapter;
import com.zenvovo.helloindiaMalayalam.DataModels.VideosDataModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideosCollection extends Fragment {
    ProgressDialog dialog;
    ArrayList<VideosDataModel> data;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    LinearLayoutManager layoutManager;
    View view;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor ed;
    TextView tv0, tv1, tv2, tv3, tv4;
    /**
     * Paging cursor sent as startindex: reset to 0 for a fresh list, then set by showPostResult to
     * the up_id of the last row parsed.
     */
    int startindex = 0;
    private SimpleDateFormat sdf;
    Toolbar toolbar;
    /**
     * Set true once a tag-filtered reply arrives and not cleared anywhere here; while true,
     * reaching the list end asks for more rows of the current tag instead of the language-wide
     * feed.
     */
    boolean istaginfoshowing = false;
    /**
     * Armed when the user starts dragging and disarmed as soon as a page request fires, so one
     * drag triggers at most one extra page.
     */
    boolean loading = false;
    /**
     * Current feed code; getbytag refuses to load while it still reads "NA", and the scroll
     * listener skips paging while it reads "VTD".
     */
    String tag = "NA";
    /**
     * Refreshed on each downward scroll to test whether the last loaded row is on screen.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.f_videos, container, false);
        // Installs a VM policy with no checks enabled, replacing any earlier one for the whole
        // process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Shape of the up_tmdt strings in replies; a date in any other shape throws inside
        // showPostResult and stops parsing that reply.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // This file holds "lang", which every request below sends.
        sharedPrefs = view.getContext().getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);

        // One dialog shared by all requests; since the user cannot cancel it, it stays up until a
        // request callback cancels it.
        dialog = new ProgressDialog(view.getContext());
        dialog.setMessage("Processing...");
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);


        tv0 = view.findViewById(R.id.tv0);
        tv1 = view.findViewById(R.id.tv1);
        tv2 = view.findViewById(R.id.tv2);
        tv3 = view.findViewById(R.id.tv3);
        tv4 = view.findViewById(R.id.tv4);

        tv0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The today feed sends no start index, so the list is emptied and the cursor reset
                // before refetching it.
                startindex = 0;
                data.clear();
                getDataToday("VTD");
            }
        });
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getbytag(tv1);
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getbytag(tv2);
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getbytag(tv3);
            }
        });
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getbytag(tv4);
            }
        });

        recyclerView = view.findViewById(R.id.rv_messages);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 600;
            }
        });
        // This is the manager the scroll listener queries for child count and positions.
        layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        data = new ArrayList<VideosDataModel>();

        // The adapter is given the same list object, so rows added to data appear once
        // notifyDataSetChanged is called.
        adapter = new CustomVideoAdapter(data, view.getContext());
        recyclerView.setAdapter(adapter);
        // On first run Malayalam is stored as the language; either way the today feed loads first
        // and leaves tag at "VTD".
        if (!sharedPrefs.contains("lang")) {
            ed = sharedPrefs.edit();
            ed.putString("lang", "Malayalam");
            ed.commit();
            getDataToday("VTD");
        } else {
            startindex = 0;
            getDataToday("VTD");
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    loading = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll can reach the end of the list.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    // No paging for the today feed; for other feeds a fresh drag is needed since
                    // the last page request.
                    if (loading && !tag.equalsIgnoreCase("VTD")) {
                        // E.g. 8 rows on screen from position 12 with 20 loaded: 8 + 12 = 20,
                        // which reaches the total, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            if (istaginfoshowing) {
                                getDataByTag(startindex, tag);
                            } else {
                                getData(sharedPrefs.getString("lang", "NA"));
                            }
                        }
                    }
                }

            }
        });
        return view;
    }

    //region today videos
    private void getDataToday(String tag) {
        // Kept in the field so the scroll listener can tell the today feed is showing and skip
        // paging.
        this.tag = tag;
        // Disables Conscrypt middleware on Ion's shared default instance before each request; the
        // other two request methods do the same.
        Ion.getDefault(view.getContext()).getConscryptMiddleware().enable(false);
        dialog.show();
        // Posts lang, posttype and tag as form fields; the callback closes the dialog and passes
        // the error or body to showPostResult.
        Ion.with(view.getContext())
                .load("https://videoserver.example/collectionapp/getdatabytagtoday.php")
                .progressDialog(dialog)
                .setBodyParameter("lang", sharedPrefs.getString("lang", "NA"))
                .setBodyParameter("posttype", "video")
                .setBodyParameter("tag", "" + this.tag)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        dialog.cancel();
                        showPostResult(e, result);
                    }
                });
    }

    //region get section according to tag wise
    private void getbytag(TextView tv) {
        // Maps each of tv1 to tv4 to its feed code; any other id leaves tag as it was.
        switch (tv.getId()) {
            case R.id.tv1:
                tag = "VWS";
                break;
            case R.id.tv2:
                tag = "VCM";
                break;
            case R.id.tv3:
                tag = "VLV";
                break;
            case R.id.tv4:
                tag = "VIF";
                break;
        }
        if (tag.equalsIgnoreCase("NA")) {
            showToast("No Data!");
        } else {
            // Rows of the new tag replace the old list instead of being appended to it.
            data.clear();
            startindex = 0;
            getDataByTag(startindex, tag);
        }
    }

    //region getdata by tag
    private void getDataByTag(int startIndex, String tag) {
        Ion.getDefault(view.getContext()).getConscryptMiddleware().enable(false);
        dialog.show();
        // Sends the given start index; the scroll listener passes the cursor left by the last
        // parsed row.
        Ion.with(view.getContext())
                .load("https://videoserver.example/collectionapp/getvideopostsbytag.php")
                .progressDialog(dialog)
                .setBodyParameter("lang", sharedPrefs.getString("lang", "NA"))
                .setBodyParameter("startindex", "" + startIndex)
                .setBodyParameter("tag", "" + tag)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        dialog.cancel();
                        // Set before parsing, whether or not the request failed.
                        istaginfoshowing = true;
                        showPostResult(e, result);
                    }
                });
    }

    //region getting data
    private void getData(String lang) {
        Ion.getDefault(view.getContext()).getConscryptMiddleware().enable(false);
        dialog.show();
        // Language-wide feed paged by the startindex field rather than a parameter.
        Ion.with(view.getContext())
                .load("https://videoserver.example/collectionapp/getvideopostsbyblock.php")
                .progressDialog(dialog)
                .setBodyParameter("lang", sharedPrefs.getString("lang", "NA"))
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

    //region show data in list view
    private void showPostResult(Exception e, String result) {
        // On a request error, shows a toast and closes the host activity if still attached; the
        // parsing below then runs only if a result string came back.
        if (e != null) {
            showToast("Plz Try Later!");
            if (getActivity() != null) // null once the fragment is gone from its activity
                getActivity().finish();
        }

        String folderName;
        if (result != null) {
            // An "NRF" reply leaves the list as it is and only refreshes the adapter.
            if (result.equalsIgnoreCase("NRF")) {
                showToast("No Records Found!");
                adapter.notifyDataSetChanged();
            } else {
                try {
                    // Opened per reply to look up each post's liked state, then closed after the
                    // loop.
                    Database db = new Database(getContext());
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        folderName = Base64.encodeToString(object.getString("u_email").getBytes("UTF-8"), Base64.DEFAULT).replaceAll("\r", "").replaceAll("\n", "");
                        // The file URL is built from a fixed video path plus up_filename; the
                        // liked flag comes from the local database by up_id.
                        VideosDataModel model = new VideosDataModel(
                                object.getString("up_desc"),
                                "https://videoserver.example/collectionapp//admindata/videos/" + object.getString("up_filename"),
                                object.getString("up_posttype"),
                                sdf.parse(object.getString("up_tmdt")),
                                object.getString("up_id"),
                                db.hasLiked(object.getInt("up_id")), object.getInt("likescount")
                        );
                        model.Username = object.getString("u_fullname");
                        // After the loop this holds the up_id of the last row in the reply, which
                        // the next page request sends.
                        startindex = object.getInt("up_id");
                        data.add(model);
                    }
                    db.close();
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showToast("Plz Try Later!");
                }
            }
        }
    }

    /**
     * Long toast shown with the fragment view's context.
     */
    private void showToast(String message) {
        Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
    }

}
