/*
 * Checks the per-row buttons in the feed lists (like, comment, share and play), each against a
 * backend from StandIn. row, shows and homeWith are helpers other test classes use too: row
 * returns a position's bound row, shows polls the first row's like state, and homeWith opens Home
 * with storage permissions granted. A stopped backend checks that a failed action leaves the row
 * as it was.
 */
package com.zenvovo.helloindiaMalayalam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import collectionapp.Backend;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {
    /**
     * The current time in the backend's date format, so Images and Videos count these posts as
     * today's.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    Backend backend;

    @After
    public void stop() {
        backend.stop();
    }

    /** The row at that position, scrolled into view. */
    static View row(RecyclerView list, int position) throws InterruptedException {
        // Scrolling doesn't bind the holder at once; the await waits until layout has bound it.
        list.scrollToPosition(position);
        StandIn.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static boolean shows(RecyclerView list, int drawable, String likes) {
        // Returns false while row 0 is unbound, so await can poll it instead of it throwing.
        if (list.findViewHolderForAdapterPosition(0) == null)
            return false;
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Compares the resource the like icon was created from, and the count text exactly.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_like)).getDrawable()).getCreatedFromResId() == drawable
                && likes.equals(((TextView) row.findViewById(R.id.likescount)).getText().toString());
    }

    /** Opens Home, with the storage permissions it asks for granted, once All Posts shows that many rows. */
    static Home homeWith(int rows) throws InterruptedException {
        // Granted before Home is built, since Home asks for storage permissions when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Waits on the static data list, so this returns once All Posts holds the expected count.
        StandIn.await(() -> MessageCollection.data.size() == rows);
        return home;
    }

    @Test
    public void likeInAllPostsIsToldKeptAndShownAfterReload() throws Exception {
        backend = StandIn.start();
        StandIn.signIn();
        StandIn.postText("Hi", "Malayalam");
        homeWith(1);
        row(MessageCollection.recyclerView, 0).findViewById(R.id.iv_like).performClick();
        StandIn.await(() -> shows(MessageCollection.recyclerView, R.drawable.like_blue, "1"));
        // The like is also kept on the device in Database, where hasLiked(1) must now hold.
        assertTrue(new Database(RuntimeEnvironment.getApplication()).hasLiked(1));

        // A second Home reloads from the backend, and the like still shows blue with a count of 1.
        homeWith(1);
        StandIn.await(() -> shows(MessageCollection.recyclerView, R.drawable.like_blue, "1"));
        row(MessageCollection.recyclerView, 0).findViewById(R.id.iv_like).performClick();
        // A second tap undoes the like: plain icon, count 0, gone from Database and from the
        // backend's count.
        StandIn.await(() -> shows(MessageCollection.recyclerView, R.drawable.like, "0"));
        assertFalse(new Database(RuntimeEnvironment.getApplication()).hasLiked(1));
        assertTrue(WebServiceClient.executePostFormData("getpostsbyblock.php", "lang", "Malayalam", "startindex", "0")
                .contains("\"likescount\":0"));

        backend.stop();     // a like that doesn't reach the backend changes nothing
        likeFails(MessageCollection.recyclerView, R.drawable.like, "0");
        assertFalse(new Database(RuntimeEnvironment.getApplication()).hasLiked(1));
    }

    static void likeFails(RecyclerView list, int drawable, String likes) throws InterruptedException {
        // Counting toasts first makes the await wait for a new toast rather than match an older
        // one with the same text.
        int toasts = ShadowToast.shownToastCount();
        row(list, 0).findViewById(R.id.iv_like).performClick();
        StandIn.await(() -> ShadowToast.shownToastCount() > toasts);
        // The failed tap reports itself and leaves the icon and count as they were.
        assertEquals("Plz Try Later!", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(list, drawable, likes));
    }

    @Test
    public void likesInImagesAndVideosAskForAProfile() throws Exception {
        backend = StandIn.start("image\tGT\tMalayalam\tA picture\t" + TODAY + "\tanu@mail.in\tpic.png",
                "video\tVWS\tMalayalam\tA video\t" + TODAY + "\tanu@mail.in\tclip.mp4");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        List<RecyclerView> lists = new ArrayList<>();
        for (String tab : new String[] {"Images", "Videos"}) {
            RecyclerView list = FeedsTest.tab(home, tab).getView().findViewById(R.id.rv_messages);
            lists.add(list);
            // Clearing the preferences removes the profile, so the like is refused with a toast
            // until signIn stores one.
            RuntimeEnvironment.getApplication().getSharedPreferences("sp_userinfo", 0).edit().clear().commit();
            row(list, 0).findViewById(R.id.iv_like).performClick();
            assertEquals("Please Create your profile!", ShadowToast.getTextOfLatestToast());
            StandIn.signIn();
            row(list, 0).findViewById(R.id.iv_like).performClick();
            StandIn.await(() -> shows(list, R.drawable.like_blue, "1"));
        }
        // With the backend down, unliking fails and each row keeps its blue icon and count of 1.
        backend.stop();
        for (RecyclerView list : lists)
            likeFails(list, R.drawable.like_blue, "1");
    }

    @Test
    public void commentsNeedAProfileThenShowAndSave() throws Exception {
        backend = StandIn.start("video\tVWS\tMalayalam\tA video\t" + TODAY + "\tanu@mail.in\tclip.mp4");
        StandIn.postText("Hi all", "Malayalam");
        Home home = homeWith(1);
        // iv_msgwhatsapp opens comments; without a profile it only shows a toast.
        row(MessageCollection.recyclerView, 0).findViewById(R.id.iv_msgwhatsapp).performClick();
        assertEquals("Plz complete your profile first", ShadowToast.getTextOfLatestToast());
        StandIn.signIn();
        row(MessageCollection.recyclerView, 0).findViewById(R.id.iv_msgwhatsapp).performClick();
        // The intent Home started is replayed into UserComments, which shows the post text and,
        // with no comments yet, a toast.
        UserComments comments = Robolectric.buildActivity(UserComments.class, shadowOf(home).getNextStartedActivity()).setup().get();
        StandIn.await(() -> "No Comments".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Hi all", ((TextView) comments.findViewById(R.id.tv_txtmsg)).getText().toString());

        // An empty comment is refused.
        comments.findViewById(R.id.iv_sendcomment).performClick();
        assertEquals("Invalid Data", ShadowToast.getTextOfLatestToast());
        ((EditText) comments.findViewById(R.id.edt_comment)).setText("Nice one");
        comments.findViewById(R.id.iv_sendcomment).performClick();
        ListView list = comments.findViewById(R.id.lv_comments);
        // The list fills once the backend accepts the comment; the row shows the text and the
        // profile's name after a by-line prefix.
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View comment = list.getAdapter().getView(0, null, list);
        assertEquals("Nice one", ((TextView) comment.findViewById(R.id.tv_txtcomment)).getText().toString());
        assertEquals("By - Anu", ((TextView) comment.findViewById(R.id.tv_byuser)).getText().toString());

        RecyclerView videos = FeedsTest.tab(home, "Videos").getView().findViewById(R.id.rv_messages);
        row(videos, 0).findViewById(R.id.iv_msgwhatsapp).performClick();
        UserComments video = Robolectric.buildActivity(UserComments.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // For a video post the comments screen shows a video area; play sets the VideoView's
        // address from the file name and hides the play button.
        assertEquals(View.VISIBLE, video.findViewById(R.id.rl_postvideo).getVisibility());
        video.findViewById(R.id.iv_playbutton).performClick();
        assertEquals("https://videoserver.example/collectionapp//admindata/videos/clip.mp4",
                shadowOf((VideoView) video.findViewById(R.id.vv_postvideo)).getVideoURIString());
        assertEquals(View.GONE, video.findViewById(R.id.iv_playbutton).getVisibility());
    }

    @Test
    public void shareSendsTheTextOrTheDownloadedFile() throws Exception {
        // The dates put the text post newest, then the video, then the image, so rows 0, 1 and 2
        // hold text, video and image.
        backend = StandIn.start("image\t-\tMalayalam\tA picture\t2026-01-01 10:00:00\tanu@mail.in\tpic.png",
                "video\t-\tMalayalam\tA video\t2026-01-02 10:00:00\tanu@mail.in\tclip.mp4",
                "text\t-\tMalayalam\tHello friends\t2026-01-03 10:00:00\tanu@mail.in\t-");
        Home home = homeWith(3);
        RecyclerView list = MessageCollection.recyclerView;
        row(list, 0).findViewById(R.id.iv_msgshare).performClick();
        Intent text = FeedsTest.chosen(shadowOf(home).getNextStartedActivity());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hello friends\n"));

        row(list, 2).findViewById(R.id.iv_msgshare).performClick();
        // The image is downloaded before sharing, so the chooser starts later; the shared file
        // must match the file under stubs/data byte for byte.
        StandIn.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent image = FeedsTest.chosen(shadowOf(home).getNextStartedActivity());
        assertEquals("image/png", image.getType());
        File shared = new File(((Uri) image.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/pic.png").toPath()), Files.readAllBytes(shared.toPath()));

        // With the backend down the video download fails and a toast reports it.
        backend.stop();
        row(list, 1).findViewById(R.id.iv_msgshare).performClick();
        StandIn.await(() -> "Sharing Failed Try Later!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playButtonPlaysTheVideo() throws Exception {
        backend = StandIn.start("video\t-\tMalayalam\tA video\t2026-01-02 10:00:00\tanu@mail.in\tclip.mp4");
        Home home = homeWith(1);
        // The play button starts an activity with the video address in vdourl; PlayVideo passes it
        // to its VideoView and starts playback.
        row(MessageCollection.recyclerView, 0).findViewById(R.id.iv_playbutton).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals("https://collection-server.example/collectionapp/YW51QG1haWwuaW4=/video/clip.mp4", play.getStringExtra("vdourl"));
        PlayVideo player = Robolectric.buildActivity(PlayVideo.class, play).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.vv_playvdo));
        assertEquals(play.getStringExtra("vdourl"), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
