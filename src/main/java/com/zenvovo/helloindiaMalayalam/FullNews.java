/*
 * Shows one news item in full. The title, text and image URL arrive as Intent extras and are put
 * into their views. Ion loads the image asynchronously, showing a placeholder drawable meanwhile
 * and an error drawable on failure. A banner ad loads in onCreate, and the toolbar's up arrow acts
 * as Back. sharenews sends the title and body as plain text through a chooser.
 */
package com.zenvovo.helloindiaMalayalam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.koushikdutta.ion.Ion;

public class FullNews extends AppCompatActivity {

    Toolbar toolbar;
    String newstxt,title,imgurl;
    TextView tvtitle,tvnewstxt;
    ImageView ivnewsimg;
    AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_news);

        toolbar=findViewById(R.id.fn_toolbar);
        toolbar.setTitle("आजचा ई-पेपर");
        setSupportActionBar(toolbar);

        // setSupportActionBar must run first, or getSupportActionBar would have no toolbar to
        // return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //ads
        mAdView = findViewById(R.id.adViewFN);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        Intent intent=getIntent();
        title=intent.getStringExtra("title");
        imgurl=intent.getStringExtra("imgurl");
        newstxt=intent.getStringExtra("newstxt");

        tvtitle=findViewById(R.id.tv_fntitle);
        tvnewstxt=findViewById(R.id.tv_fntxtnews);
        ivnewsimg=findViewById(R.id.iv_fnimg);

        tvtitle.setText(title);
        tvnewstxt.setText(newstxt);

        // The placeholder shows until the download finishes, and the error image replaces it if
        // loading fails.
        Ion.with(ivnewsimg).placeholder(R.drawable.place_holder).error(R.drawable.error_image).load(imgurl);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is routed to onBackPressed, so it behaves exactly like the back key, and returning
        // true marks it as handled.
        onBackPressed();
        return true;
    }

    public void sharenews(View v) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The text is read back from the TextViews rather than the fields, so it shares whatever
        // onCreate put on screen, with the title and body separated by blank lines.
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                tvtitle.getText()+"\n\n"+tvnewstxt.getText()+"\n\n"+
                        " Hi India ..."+ "https://share.example/app");
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }
}
