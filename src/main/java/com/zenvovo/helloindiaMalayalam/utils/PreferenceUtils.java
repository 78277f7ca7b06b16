/*
 * Keeps a Context in a static field that init sets.
 */
package com.zenvovo.helloindiaMalayalam.utils;

import android.content.Context;

public class PreferenceUtils {
    private static Context mAppContext;

    public static void init(Context appContext) {
        mAppContext = appContext;
    }
}
