/*
 * Activity that only shows the no-internet layout and has no logic of its own.
 */
package com.zenvovo.helloindiaMalayalam;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class NoInternet extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
    }
}
