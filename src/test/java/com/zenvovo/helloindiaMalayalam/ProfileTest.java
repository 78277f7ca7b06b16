/*
 * Checks the Profile screen: a new profile needs a picture and valid fields before it is sent, the
 * picked picture is halved and saved to external storage, and an existing profile loads from the
 * backend and saves changes. pickPicture feeds a generated image through the content resolver as a
 * gallery result; fill and text set and read the four fields.
 */
package com.zenvovo.helloindiaMalayalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import collectionapp.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    Backend backend;
    /**
     * The preferences the app keeps user data in; a stored userkey marks a saved profile.
     */
    SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        backend = StandIn.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sp_userinfo", 0);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Taps the picture and hands back a picked 1000x800 picture, as the phone's gallery would. */
    static void pickPicture(Profile profile) {
        // The PNG bytes are registered under a content URI so the activity can read them back as
        // the picked file.
        Bitmap picked = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // The tap starts a picker; the started intent is answered with RESULT_OK and the URI.
        profile.findViewById(R.id.iv_pdp).performClick();
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
    }

    static void fill(Profile profile, String name, String status, String mobile, String email) {
        ((EditText) profile.findViewById(R.id.edt_uname)).setText(name);
        ((EditText) profile.findViewById(R.id.edt_ustatus)).setText(status);
        ((EditText) profile.findViewById(R.id.edt_umobile)).setText(mobile);
        ((EditText) profile.findViewById(R.id.edt_uemail)).setText(email);
    }

    static String text(Profile profile, int id) {
        return ((EditText) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void newProfileNeedsAPictureAndAllFields() throws Exception {
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        fill(profile, "Anu", "Hello", "9876543210", "anu@mail.in");
        // Every field is filled but there is no picture yet, so saving is refused.
        StandIn.tap(profile, "Save");
        assertEquals("All fields are mandatory!", ShadowToast.getTextOfLatestToast());

        pickPicture(profile);
        // The 1000x800 pick is saved at half size, 500x400, and the same bitmap is shown in the
        // picture view.
        Bitmap saved = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/CA_DATA/mydp.png");
        assertEquals(500, saved.getWidth());
        assertEquals(400, saved.getHeight());
        assertEquals(500, ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.iv_pdp)).getDrawable()).getBitmap().getWidth());

        // A five-digit mobile number is refused with the same toast, and nothing is stored.
        fill(profile, "Anu", "Hello", "98765", "anu@mail.in");
        StandIn.tap(profile, "Save");
        assertEquals("All fields are mandatory!", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("userkey"));

        fill(profile, "Anu", "Hello", "9876543210", "anu@mail.in");
        StandIn.tap(profile, "Save");
        StandIn.await(profile::isFinishing);
        assertEquals("Profile Info Saved!", ShadowToast.getTextOfLatestToast());
        assertEquals("YW51QG1haWwuaW4=", prefs.getString("userkey", "NA").trim());
        assertTrue(WebServiceClient.executePostFormData("getProfile.php", "email", "anu@mail.in").contains("\"u_fullname\":\"Anu\""));
        // Equal byte counts mean equal size and pixel format, here 500x400x4 = 800000 for
        // ARGB_8888; the pixels themselves are not compared.
        assertEquals(saved.getByteCount(), BitmapFactory.decodeStream(new java.net.URL(
                "https://app-backend.example/collectionapp/YW51QG1haWwuaW4=/mydp.png").openStream()).getByteCount());

        prefs.edit().clear().commit();      // the app installed again: the backend refuses a second insert
        // A second save of the same profile must fail: the toast reports it and no key is stored.
        Profile again = Robolectric.buildActivity(Profile.class).setup().get();
        pickPicture(again);
        fill(again, "Anu", "Hello", "9876543210", "anu@mail.in");
        StandIn.tap(again, "Save");
        StandIn.await(again::isFinishing);
        assertEquals("Failed Try Again Later!", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("userkey"));
    }

    @Test
    public void existingProfileLoadsAndSaves() throws Exception {
        StandIn.signIn();
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        // Fields fill from the backend asynchronously, so the test waits for the name before
        // reading the rest.
        StandIn.await(() -> text(profile, R.id.edt_uname).equals("Anu"));
        assertEquals("Hello", text(profile, R.id.edt_ustatus));
        assertEquals("9876543210", text(profile, R.id.edt_umobile));
        assertEquals("anu@mail.in", text(profile, R.id.edt_uemail));
        // The email can't be edited for an existing profile.
        assertFalse(profile.findViewById(R.id.edt_uemail).isFocusable());

        ((EditText) profile.findViewById(R.id.edt_ustatus)).setText("Busy");
        StandIn.tap(profile, "Save");
        StandIn.await(profile::isFinishing);
        // Reading the backend directly shows the new status was saved.
        assertTrue(WebServiceClient.executePostFormData("getProfile.php", "email", "anu@mail.in").contains("\"u_status\":\"Busy\""));

        Profile again = Robolectric.buildActivity(Profile.class).setup().get();
        StandIn.await(() -> text(again, R.id.edt_uname).equals("Anu"));
        // A new picture and a new name on the reloaded profile save too.
        pickPicture(again);
        ((EditText) again.findViewById(R.id.edt_uname)).setText("Anu K");
        StandIn.tap(again, "Save");
        StandIn.await(again::isFinishing);
        assertEquals("Profile Info Saved!", ShadowToast.getTextOfLatestToast());
        assertTrue(WebServiceClient.executePostFormData("getProfile.php", "email", "anu@mail.in").contains("\"u_fullname\":\"Anu K\""));
    }
}
