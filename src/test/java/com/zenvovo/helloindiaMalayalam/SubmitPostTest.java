package com.zenvovo.helloindiaMalayalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.EditText;

import com.zenvovo.helloindiaMalayalam.DataModels.MessageDataModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.stream.Collectors;

import collectionapp.Backend;

@RunWith(RobolectricTestRunner.class)
public class SubmitPostTest {
    /**
     * Set by each test before use; stop() needs it, so a test that fails before assigning it also
     * fails in teardown.
     */
    Backend backend;

    @After
    public void stop() {
        backend.stop();
    }

    /** Hands back, as the phone's gallery would, a picked file of that name holding a small picture. */
    static File pick(SubmitPost post, String name) throws Exception {
        // The bytes are always a 60×40 JPEG whatever the extension, so the .gif and .mp4 picks
        // carry JPEG data too.
        File file = new File(post.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri uri = Uri.parse("content://gallery/" + name);
        shadowOf(post.getContentResolver()).registerInputStream(uri, new java.io.FileInputStream(file));
        // Every column index is 0 and getString gives the file's path, so a lookup of the picked
        // URI's data column resolves to the real file.
        shadowOf(post.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return file.getPath(); }
            @Override public void close() { }
        });
        // The result is delivered to the last activity SubmitPost started, which must be its
        // gallery request.
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        return file;
    }

    static void send(SubmitPost post, String text) {
        ((EditText) post.findViewById(R.id.edt_postmsg)).setText(text);
        post.findViewById(R.id.tv_postbutton).performClick();
    }

    /**
     * Finishing the activity is taken as the sign that the backend's reply has been handled.
     */
    static void sent(SubmitPost post) throws InterruptedException {
        StandIn.await(post::isFinishing);
        assertEquals("Your Post Submitted Successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postButtonNeedsAProfile() throws Exception {
        backend = StandIn.start();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        MessageCollection allPosts = (MessageCollection) FeedsTest.tab(home, "All Posts");
        allPosts.fabPost.performClick();
        assertEquals("Plz complete your profile and continue!", ShadowToast.getTextOfLatestToast());
        StandIn.signIn();
        allPosts.fabPost.performClick();
        assertEquals(SubmitPost.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void textImageGifAndVideoPosts() throws Exception {
        backend = StandIn.start();
        StandIn.signIn();
        Robolectric.buildActivity(Home.class).setup();      // its first run stores the language posts are sent in
        SubmitPost post = Robolectric.buildActivity(SubmitPost.class).setup().get();
        // Two letters are refused before anything is sent, and the activity stays open for the
        // next attempt.
        send(post, "ab");
        assertEquals("Invalid Text Message!", ShadowToast.getTextOfLatestToast());
        send(post, "Good morning");
        sent(post);

        post = Robolectric.buildActivity(SubmitPost.class).setup().get();
        StandIn.tap(post, "Image");
        send(post, "My photo");
        // The image type without a picked picture is refused first.
        assertEquals("Invalid Image Selection!", ShadowToast.getTextOfLatestToast());
        pick(post, "photo.jpg");
        // A picked image leads to a crop request rather than straight to the post.
        Intent crop = shadowOf(post).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(post).receiveResult(crop, Activity.RESULT_OK, new Intent());     // a crop app that returns no picture
        // The second crop result carries a 180×180 bitmap, which gives the post its picture.
        shadowOf(post).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888)));
        // With a picture set, an empty description is the next thing refused.
        send(post, "");
        assertEquals("Invalid Image description!", ShadowToast.getTextOfLatestToast());
        send(post, "My photo");
        sent(post);

        post = Robolectric.buildActivity(SubmitPost.class).setup().get();
        StandIn.tap(post, "Gif");
        pick(post, "fun.gif");
        send(post, "Funny gif");
        sent(post);

        post = Robolectric.buildActivity(SubmitPost.class).setup().get();
        StandIn.tap(post, "Video");
        File video = pick(post, "clip.mp4");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // The frame is registered at 500000 µs, half of the 1000 ms duration set above.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        send(post, "My clip");
        sent(post);

        post = Robolectric.buildActivity(SubmitPost.class).setup().get();
        StandIn.tap(post, "Video");
        pick(post, "nothumb.mp4");      // no frame to make a thumbnail from
        send(post, "No thumbnail");
        sent(post);

        Robolectric.buildActivity(Home.class).setup();
        // Home is rebuilt to reload the shared list; the five posts come back newest first because
        // the backend sorts by descending id.
        StandIn.await(() -> MessageCollection.data.size() == 5);
        assertEquals("video video gif image text", MessageCollection.data.stream()
                .map(MessageDataModel::getMsgtype).collect(Collectors.joining(" ")));
        // Index 1 is the first video, since the thumbnail-less video was sent last.
        assertEquals("My clip", MessageCollection.data.get(1).getTxtmsg());
        // The backend keeps a thumbnail at the upload's path plus ".jpg" only when imagestring is
        // not "NA", so reading it proves that a thumbnail was sent.
        assertTrue(new java.net.URL(MessageCollection.data.get(1).getVdourl() + ".jpg").openStream().read() >= 0);
        // Index 3 is the image post; its uploaded file must be served at the URL the app was
        // given.
        assertTrue(new java.net.URL(MessageCollection.data.get(3).getImgurl()).openStream().read() >= 0);
    }
}
