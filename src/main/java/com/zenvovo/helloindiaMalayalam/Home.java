/*
 * Main screen. It sets up the toolbar, a banner ad and an interstitial ad, and asks for storage
 * permissions on Android 6 and later. It then fills a tabbed ViewPager with the post and chat
 * fragments plus an optional Info tab. The setup before the tabs sits in one try block, so an
 * exception there is only printed and tab setup still runs. setupViewPager reads the sharedPrefs
 * assigned inside that block, so it has to be called after it.
 */
package com.zenvovo.helloindiaMalayalam;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.Spinner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zenvovo.helloindiaMalayalam.AppAdapters.HomeFragmentPagerAdapter;

import java.util.ArrayList;

public class Home extends AppCompatActivity {

    Toolbar toolbar;
    TabLayout tabLayout;
    AdView mAdView;
    InterstitialAd mInterstitial;
    ViewPager viewPager;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor ed;
    Spinner sp_hmlangs;
    /**
     * The request code that the permission answer comes back with.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    private static String[] PERMISSIONS_ALL = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        try {
            toolbar = findViewById(R.id.hm_toolbar);
            toolbar.setTitle("");

            //ads
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
            mInterstitial = new InterstitialAd(Home.this);
            mInterstitial.setAdUnitId(getResources().getString(R.string.InsterestetialAdId));
            mInterstitial.loadAd(adRequest);

            mInterstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    //display
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mInterstitial.show();
                        }
                    }, 45000); // delay in milliseconds
                }
            });


            //shared prefs
            sharedPrefs = getSharedPreferences("sp_userinfo", MODE_PRIVATE);





            setSupportActionBar(toolbar);
            //get permissions

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ArrayList<String> permissionsToRequest = new ArrayList<>();
                // stays true only if every permission is already granted
                boolean allGranted = true;
                // Only permissions not yet granted are collected. For example, if read is granted
                // but write is not, the request array holds just WRITE_EXTERNAL_STORAGE.
                for (String perm : PERMISSIONS_ALL) {
                    int result = ActivityCompat.checkSelfPermission(this, perm);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionsToRequest.add(perm);
                        allGranted = false;
                    }
                }
                if (!allGranted) {
                    // The request is asynchronous: onCreate carries on without waiting, and the
                    // user's answer arrives later tagged with code 200.
                    ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), PERMISSION_REQUEST_CODE);
                }
            }
        }
        catch (Exception ex)
        {ex.printStackTrace();}
        tabLayout = findViewById(R.id.sliding_tabs);
        viewPager = findViewById(R.id.viewpager);

        setupViewPager(viewPager);

        // The adapter is set inside setupViewPager before this call, so TabLayout can build its
        // tabs from the pages already added.
        tabLayout.setupWithViewPager(viewPager);

    }

    private void setupViewPager(ViewPager viewPager) {
        HomeFragmentPagerAdapter adapter = new HomeFragmentPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new MessageCollection(), "All Posts");
        adapter.addFragment(new ImagesCollection(), "Images");
        adapter.addFragment(new VideosCollection(), "Videos");
        adapter.addFragment(new MyPostsFragment(), "My Posts");
        adapter.addFragment(new ChatFragment(), "Chats");
        // The Info tab is added only when the saved lang is Marathi, Hindi or English, compared
        // ignoring case. With no lang saved or any other value, such as Malayalam, only the five
        // tabs above exist.
        if (sharedPrefs.contains("lang")
                && (sharedPrefs.getString("lang","NA").
                equalsIgnoreCase("Marathi") ||(sharedPrefs.getString("lang","NA")).
                equalsIgnoreCase("Hindi") ||
                (sharedPrefs.getString("lang","NA")).equalsIgnoreCase("English"))) {
            adapter.addFragment(new News(),"Info");
        }
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the options menu stays empty.
        return true;
    }

    @Override
    public void onBackPressed() {
       // Back on any tab but the first jumps to tab 0. Only from tab 0 does it finish the activity
       // as usual.
       if(viewPager.getCurrentItem() == 0) {
           super.onBackPressed();
       } else {
           viewPager.setCurrentItem(0);
       }
    }

}
