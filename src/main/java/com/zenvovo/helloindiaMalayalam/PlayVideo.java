/*
 * Plays one video, whose address comes in the "vdourl" intent extra, in a VideoView with playback
 * controls, and loads two banner ads around it. The ads are requested first, then the video URI is
 * set and playback requested.
 */
package com.zenvovo.helloindiaMalayalam;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class PlayVideo extends AppCompatActivity {

    String vdourl;
    VideoView vv_playvdo;
    AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        // The field is reused for the second banner below; the first one keeps loading because
        // loadAd has already been called on it.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Loading  Banner Ads
        mAdView = findViewById(R.id.adView1);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest1);

        Toast.makeText(this,"Playing Video Please Wait...",Toast.LENGTH_LONG).show();
        vdourl = getIntent().getStringExtra("vdourl");
        vv_playvdo = findViewById(R.id.vv_playvdo);
        MediaController mc = new MediaController(this);
        // The controls are anchored to the video view and drive its playback.
        mc.setAnchorView(vv_playvdo);
        mc.setMediaPlayer(vv_playvdo);
        vv_playvdo.setVideoURI(Uri.parse(vdourl));
        vv_playvdo.setMediaController(mc);
        // VideoView holds the start request until the stream is prepared, so calling it right
        // after setting the URI is enough.
        vv_playvdo.start();
    }
}
