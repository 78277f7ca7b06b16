/*
 * Shows a scrolling list of image posts fetched from a remote PHP service, starting with the "TD"
 * feed and switching to a tag feed when one of the tag text views is tapped. Each of the three
 * request methods posts the language saved in the sp_userinfo preferences, shows the shared
 * progress dialog and hands the reply to showPostResult. showPostResult parses a JSON array into
 * ImagesDataModel items and appends them to the adapter's list. The fields tag, startindex and
 * istaginfoshowing are shared state: when the scroll listener reaches the end of the list, they
 * decide whether the next page comes from the tag service or the block service, and from which
 * post id it continues.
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
import com.zenvovo.helloindiaMalayalam.AppAdapters.CustomImageAdapter;
import com.zenvovo.helloindiaMalayalam.DataModels.ImagesDataModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All views, preferences and the dialog are stored in onCreateView, and every later request and
 * callback reads them, so none of the private methods may run before it.
 */
public class ImagesCollection extends Fragment {
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    Toolbar toolbar;
    View view;
    SharedPreferences sharedPrefs;
    ProgressDialog dialog;
    SharedPreferences.Editor ed;
    LinearLayoutManager layoutManager;
    private SimpleDateFormat sdf;
    /**
     * startindex is a paging cursor, not a position: showPostResult sets it to the up_id of the
     * last element parsed, and getData and getDataByTag send it back so the server continues after
     * that post. The other three are scratch values for the end-of-list check in onScrolled.
     */
    int startindex=0,visibleItemCount,totalItemCount,pastVisiblesItems;
    TextView tv0,tv1,tv2,tv3,tv5,tv6,tv7;
    /**
     * True after a tag page arrives and false after a block page, so the scroll listener knows
     * which service loads the next page. getDataToday leaves it unchanged.
     */
    boolean istaginfoshowing=false;
    ArrayList<ImagesDataModel> data;
    /**
     * Armed when a drag begins and cleared as soon as one page request is fired, so one drag
     * triggers at most one extra page.
     */
    boolean loading=false;
    /**
     * Current feed code: "NA" until a feed is chosen, "TD" for the today feed, otherwise one of
     * the tag codes set in getbytag.
     */
    String tag="NA";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.f_images, container,false);
        // Installs a VM policy built with no checks enabled, replacing whatever VM-wide StrictMode
        // policy the process had.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Must match the up_tmdt values from the server; any other format makes parse throw, and
        // showPostResult's catch handles it.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sharedPrefs = view.getContext().getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
        dialog = new ProgressDialog(view.getContext());
        dialog.setMessage("Processing...");
        // Not cancelable, so the user cannot dismiss it while a request is in flight; only the
        // request callbacks close it.
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        tv0=view.findViewById(R.id.tv0);tv1=view.findViewById(R.id.tv1);tv2=view.findViewById(R.id.tv2);
        tv3=view.findViewById(R.id.tv3);tv5=view.findViewById(R.id.tv5);
        tv6=view.findViewById(R.id.tv6);
        tv7=view.findViewById(R.id.tv7);
        tv0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the cursor and drops the current items before reloading the today feed;
                // the adapter learns of the cleared list only when showPostResult calls
                // notifyDataSetChanged.
                startindex=0;
                data.clear();
                getDataToday("TD");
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
        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getbytag(tv5);
            }
        });
        tv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getbytag(tv6);
            }
        });
        tv7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getbytag(tv7);
            }
        });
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
        // The scroll listener reads its item counts from this manager, which is the one the
        // RecyclerView ends up using.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        data = new ArrayList<>();
        adapter = new CustomImageAdapter(data,view.getContext());
        recyclerView.setAdapter(adapter);
        // Stores a default language on first run. commit writes synchronously, so the getString
        // inside getDataToday already sees it. Both branches load the today feed.
        if (!sharedPrefs.contains("lang")){
            ed=sharedPrefs.edit();
            ed.putString("lang","Malayalam");
            ed.commit();
            getDataToday("TD");
        }else{
            startindex=0;
            getDataToday("TD");
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only a new drag arms paging; flings and programmatic scrolls alone do not.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    loading=true;
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end. Example: with 6 rows attached, first
                // visible position 14 and 20 items in total, 6 + 14 = 20 >= 20, so the next page
                // is requested.
                if(dy > 0) {
                     visibleItemCount = layoutManager.getChildCount();
                     totalItemCount = layoutManager.getItemCount();
                     pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    // The today feed has no paging, so nothing more is loaded while tag is "TD".
                    if (loading && !tag.equalsIgnoreCase("TD")) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            // Tag pages continue the current tag; otherwise the block feed for the
                            // saved language continues from startindex.
                            if (istaginfoshowing){
                                getDataByTag(startindex, tag);
                            }else
                                getData(sharedPrefs.getString("lang", "NA"));
                        }
                    }
                }
            }
        });
        return view;
    }
    /**
     * Loads the today feed for tg and stores tg first, so the scroll listener sees "TD" and does
     * not page. Unlike the other loaders it sends a posttype of image and no startindex.
     */
    private void getDataToday(String tg) {
        tag=tg;
        // Disables Ion's Conscrypt middleware on the default instance before the request; every
        // loader here does the same.
        Ion.getDefault(view.getContext()).getConscryptMiddleware().enable(false);
        dialog.show();
        Ion.with(view.getContext())
                .load("https://collection-server.example/collectionapp/getdatabytagtoday.php")
                .progressDialog(dialog)
                .setBodyParameter("lang", sharedPrefs.getString("lang","NA"))
                .setBodyParameter("posttype", "image")
                .setBodyParameter("tag", "" + tag)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Closes the progress dialog in every outcome, before the reply is parsed
                        // or a toast is shown.
                        dialog.cancel();
                        showPostResult(e, result);
                    }
                });
    }
    /**
     * Maps the tapped view's id to a tag code and restarts that tag's feed from the beginning. An
     * id with no case keeps the previous tag, so the toast path is taken only while tag still
     * holds "NA".
     */
    private void getbytag(TextView tv) {
        switch (tv.getId()) {
            case R.id.tv1: tag="GT";break;
            case R.id.tv2: tag="ET";break;
            case R.id.tv3: tag="JK";break;
            case R.id.tv5: tag="RM";break;
            case R.id.tv6: tag="DV";break;
            case R.id.tv7: tag="FS";break;
        }
        if (tag.equalsIgnoreCase("NA")){
            showToast("No Data!");return;
        }else{
            data.clear();
            startindex=0;
            getDataByTag(startindex,tag);
        }

    }
    /**
     * Requests one page of image posts for tag_ after post id index. On completion it marks the
     * tag feed as active, so further scrolling stays on this tag.
     */
    private void getDataByTag(int index, String tag_) {
        Ion.getDefault(view.getContext()).getConscryptMiddleware().enable(false);
        dialog.show();
        Ion.with(view.getContext())
                .load("https://collection-server.example/collectionapp/getimagepostsbytag.php")
                .progressDialog(dialog)
                .setBodyParameter("lang", sharedPrefs.getString("lang","NA"))
                .setBodyParameter("startindex", "" + index)
                .setBodyParameter("tag", "" + tag_)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        dialog.cancel();
                        istaginfoshowing = true;
                        showPostResult(e, result);
                    }
                });
    }
    /**
     * Requests the next block of image posts after startindex. The lang argument is not read; the
     * language comes from the preferences.
     */
    private void getData(String lang) {
        Ion.getDefault(view.getContext()).getConscryptMiddleware().enable(false);
        dialog.show();
        Ion.with(view.getContext())
                .load("https://collection-server.example/collectionapp/getimagepostsbyblock.php")
                .progressDialog(dialog)
                .setBodyParameter("lang", sharedPrefs.getString("lang","NA"))
                .setBodyParameter("startindex", "" + startindex)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        dialog.cancel();
                        istaginfoshowing = false;
                        showPostResult(e, result);
                    }
                });
    }
    /**
     * Shared reply handler. An exception only adds a toast; the result is still inspected and is
     * skipped when null.
     */
    private void showPostResult(Exception e, String result) {
        if (e!=null){
            showToast("IMG-Plz Try Later!");
        }
        if (result!=null){
            // NRF is the service's empty reply; the adapter is refreshed so that a list cleared
            // before the request shows as empty.
            if (result.equalsIgnoreCase("NRF")){
                adapter.notifyDataSetChanged();
                showToast("No Records Found!");
                return;
            }
            try {
                // One Database instance serves the whole page and is closed after the loop when
                // parsing succeeds.
                Database db=new Database(getContext());
                JSONArray array=new JSONArray(result);
                JSONObject jobject=null;
                for (int i = 0;i <array.length(); i++) {
                    jobject=array.getJSONObject(i);
                    String u_email=jobject.getString("u_email"),en_email="NA";
                    byte[] emailBytes = u_email.getBytes("UTF-8");
                    en_email = Base64.encodeToString(emailBytes, Base64.DEFAULT);
                    en_email = en_email.replaceAll("\r", "");
                    en_email = en_email.replaceAll("\n", "");
                    // The image URL is the service's images folder plus up_filename; the liked
                    // flag comes from the local Database for up_id.
                    ImagesDataModel tempModel=new ImagesDataModel(jobject.getString("up_desc"),
                            "https://collection-server.example/collectionapp/" +
                            "/admindata/images"+"/"+ jobject.getString("up_filename"),
                            jobject.getString("up_posttype"),
                            sdf.parse(jobject.getString("up_tmdt")),
                            jobject.getString("up_id"),db.hasLiked(jobject.getInt("up_id")),
                            jobject.getInt("likescount"));
                    tempModel.Username=jobject.getString("u_fullname");
                    // Overwritten for each item, so after the loop startindex is the up_id of the
                    // array's last element, the cursor for the next page; for example, ids 57, 56,
                    // 55 leave 55.
                    startindex=jobject.getInt("up_id");
                    data.add(tempModel);

                }
                db.close();
                adapter.notifyDataSetChanged();
            } catch (Exception e1) {
                e1.printStackTrace();
                showToast("IMG-Plz Try Later!");
            }
        }
    }
    private void showToast(String message) {
        Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
    }
}
