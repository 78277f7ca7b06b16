package com.zenvovo.helloindiaMalayalam;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.zenvovo.helloindiaMalayalam.DataModels.MessageDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import collectionapp.Backend;

/**
 * The README's start command (mvn test -Dtest=Start -Ddata=folder): starts the stand-in backend, launches
 * the app under Robolectric as the phone would, and prints what Home shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String data = System.getProperty("data");
        // Without -Ddata the backend has no data folder, so it holds no tagged posts or news, and
        // only posts sent to it in this run show up.
        Backend backend = StandIn.point(new Backend(data == null ? null : new File(data)));
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds of main-looper time lets a start that the splash posts with a delay run,
        // so that getNextStartedActivity has an intent to hand over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Home home = Robolectric.buildActivity(Home.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // This passes as soon as the shared list has rows or any toast has shown; StandIn.await
        // fails after ten seconds if neither happens.
        StandIn.await(() -> !MessageCollection.data.isEmpty() || ShadowToast.getTextOfLatestToast() != null);

        TabLayout tabs = home.findViewById(R.id.sliding_tabs);
        StringBuilder shown = new StringBuilder("Home tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++)
            shown.append(" [").append(tabs.getTabAt(i).getText()).append("]");
        shown.append("\n").append(tabs.getTabAt(0).getText()).append(":");
        for (MessageDataModel post : MessageCollection.data)
            shown.append("\n  ").append(post.getUsername()).append(" (").append(post.getMsgtype()).append("): ")
                    .append(post.getTxtmsg()).append(" - ").append(post.likescount).append(" likes");
        // When no post came back, the latest toast's text is printed in place of the rows; it can
        // be null.
        if (MessageCollection.data.isEmpty())
            shown.append("\n  ").append(ShadowToast.getTextOfLatestToast());
        System.out.println(shown);
        backend.stop();
    }
}
