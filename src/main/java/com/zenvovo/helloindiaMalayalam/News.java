/*
 * Shows a news feed in the stored language and loads it block by block as the user scrolls down.
 * The first block is requested with a start index of 0. Each response is a JSON array whose last
 * row's news_id becomes the start index of the next request. A scroll listener asks for the next
 * block when a downward drag reaches the end of the list. The rows are appended to a static list
 * shown through CustomNewsAdapter.
 */
package com.zenvovo.helloindiaMalayalam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zenvovo.helloindiaMalayalam.AppAdapters.CustomNewsAdapter;
import com.zenvovo.helloindiaMalayalam.DataModels.NewsDataModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class News extends Fragment {
    public View view;
    ProgressDialog dialog;
    /**
     * startindex is 0 for the first block and afterwards holds the news_id of the last row
     * received.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems,startindex=0;
    /**
     * Set when the user starts dragging and cleared when a load fires, so one drag gesture
     * reaching the end triggers at most one request.
     */
    boolean loading=false;
    private static RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private static ArrayList<NewsDataModel> data;
    private static RecyclerView.Adapter adapter;
    SharedPreferences sharedPrefs;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.f_news,container,false);

        dialog = new ProgressDialog(view.getContext());
        dialog.setMessage("Processing...");
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        sharedPrefs = view.getContext().getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);

        recyclerView = view.findViewById(R.id.rv_news);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        data = new ArrayList<NewsDataModel>();
        adapter = new CustomNewsAdapter(data,view.getContext());
        recyclerView.setAdapter(adapter);
        // Reset because the fragment instance, and with it this field, can outlive a previous
        // view.
        startindex=0;
        getData();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    loading = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls can trigger a load; upward scrolls and layout passes with
                // dy 0 are ignored.
                if(dy > 0){ // check for scroll down
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading)    {
                        // For example, 5 visible rows starting at position 15 with 20 rows in
                        // total gives 5 + 15 >= 20, so the next block is requested.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)  {
                            loading = false;
                            getData();
                        }
                    }
                }
            }
        });

        return view;
    }

    private void getData() {
        // Turns off Ion's Conscrypt middleware on the default instance before the request goes
        // out.
        Ion.getDefault(view.getContext()).getConscryptMiddleware().enable(false);
        dialog.show();
        Ion.with(view.getContext())
                .load("https://app-backend.example/collectionapp/getnewsbyblock.php")

                .progressDialog(dialog)
                .setBodyParameter("lang",sharedPrefs.getString("lang","NA"))
                .setBodyParameter("startindex",startindex+"")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        dialog.cancel();
                        showPostResult(e, result);
                    }
                });
    }

    void showPostResult(Exception e, String result) {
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
            // "NRF" means no more rows; the list is redrawn unchanged, and a later drag to the end
            // will ask again with the same start index.
            if(result.equalsIgnoreCase("NRF"))
            {
                adapter.notifyDataSetChanged();
                showToast("No Records Found!");
                return;
            }
            // Any JSON error jumps to the catch, skipping the redraw, and rows added before the
            // bad one stay in data.
            try{

                JSONArray jArr = new JSONArray(result);
                for(int i=0;i<jArr.length();i++)
                {
                    JSONObject jobj = jArr.getJSONObject(i);
                    NewsDataModel model = new NewsDataModel(jobj.getString("news_title"),
                            "https://app-backend.example/collectionapp/admindata/newsimages/"+jobj.getString("news_filename"),
                            jobj.getString("news_fulldesc"));
                    // Next block is requested from the last received news id
                    startindex = jobj.getInt("news_id");
                    data.add(model);
                }

                adapter.notifyDataSetChanged();

            }
            catch (Exception ec)
            {
                ec.printStackTrace();
                showToast("Plz Try Later!");
            }
        }

    }
    private void showToast(final String msg) {
        Toast.makeText(view.getContext(),msg,Toast.LENGTH_LONG).show();
    }
}
