// Stand-in for the SendBird chat SDK, which no registry here serves: init connects to nothing.
package com.sendbird.android;

import android.content.Context;

public class SendBird {
    public static void init(String appId, Context context) {
    }
}
