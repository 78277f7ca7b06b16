package com.zenvovo.helloindiaMalayalam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.koushikdutta.ion.Ion;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import collectionapp.Backend;

/** Starts the stand-in backend, points the app's Ion and HttpURLConnection at it, and waits for replies. */
public class StandIn {

    /** Starts it with a data folder holding index.txt of the given lines, and the image file "pic.png". */
    public static Backend start(String... index) throws Exception {
        File data = Files.createTempDirectory("data").toFile();
        Files.write(new File(data, "index.txt").toPath(), String.join("\n", index).getBytes("UTF-8"));
        Files.copy(new File("stubs/data/pic.png").toPath(), new File(data, "pic.png").toPath());
        return point(new Backend(data));
    }

    /** Sends the app's requests, whatever host they name, to the backend. */
    public static Backend point(Backend backend) {
        Ion.getDefault(RuntimeEnvironment.getApplication()).configure().proxy("127.0.0.1", backend.port());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(backend.port()));
        return backend;
    }

    /** Runs the main looper until done holds, as the app's replies arrive from Ion's own thread. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no reply in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Swipes the list up, as a finger would, until its last row shows. */
    public static void scrollToEnd(RecyclerView list) throws InterruptedException {
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        for (int i = 0; i < 30 && layout.findLastVisibleItemPosition() < layout.getItemCount() - 1; i++) {
            long t = SystemClock.uptimeMillis();
            int x = list.getWidth() / 2, y = list.getHeight() * 3 / 4;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int step = 1; step <= 5; step++)
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y - step * y / 6, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y / 6, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Signs Anu in as Profile leaves a user: a profile the backend keeps and the user key stored. */
    public static void signIn() throws Exception {
        WebServiceClient.executePostFormData("updateprofile.php", "email", "anu@mail.in", "fullname", "Anu",
                "status", "Hello", "mobile", "9876543210");
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_userinfo", 0).edit()
                .putString("userkey", "YW51QG1haWwuaW4=\n").commit();
    }

    /** Anu's text post in that language, sent to submitpost.php as SubmitPost sends it. */
    public static void postText(String text, String lang) throws Exception {
        WebServiceClient.executePostFormData("submitpost.php", "email", "anu@mail.in", "posttype", "text",
                "desc", text, "lang", lang);
    }

    /** Taps the first view that shows the text. */
    public static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
