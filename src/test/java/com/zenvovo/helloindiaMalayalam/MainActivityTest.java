/*
 * Checks the splash screen: it opens Home and finishes after three seconds, or opens NoInternet
 * straight away when no network is active.
 */
package com.zenvovo.helloindiaMalayalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void splashOpensHomeAfterThreeSeconds() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At 2.9 seconds nothing has started yet; the last 100 ms bring the clock to 3 seconds,
        // when Home starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The splash finishes as it opens Home, so back from Home won't return to it.
        assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noNetworkOpensNoInternet() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info means no connection; the splash then starts NoInternet during
        // setup, without the three-second wait.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(NoInternet.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
