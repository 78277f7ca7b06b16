/*
 * Splash screen. Without an active connection it opens NoInternet and closes. Otherwise it
 * initializes SendBird and PreferenceUtils with the application context and, 3000 ms later, opens
 * Home and finishes, so Back does not return here.
 */
package com.zenvovo.helloindiaMalayalam;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.zenvovo.helloindiaMalayalam.utils.PreferenceUtils;
import com.sendbird.android.SendBird;

public class MainActivity extends AppCompatActivity {
    private static final long SPLASH_TIME_OUT = 3000L;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (!isNetworkAvailable(this)){
            startActivity(new Intent(this,NoInternet.class));
            // finish keeps the splash out of the back stack, and the delayed Home launch is never
            // scheduled on this path.
            finish();
        }else{
            SendBird.init("YOUR_SENDBIRD_APP_ID", getApplicationContext());
            PreferenceUtils.init(getApplicationContext());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(MainActivity.this, Home.class);
                    startActivity(i);
                    finish();
                }
            }, SPLASH_TIME_OUT);
        }
    }
    /**
     * getActiveNetworkInfo returns null when there is no default network, so that check must come
     * before isConnected.
     */
    public boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
