package com.zenvovo.helloindiaMalayalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import collectionapp.Backend;

@RunWith(RobolectricTestRunner.class)
public class WebServiceClientTest {

    @Test
    public void postsFormDataAndJsonAndThrowsOnAnErrorStatus() throws Exception {
        Backend backend = StandIn.start();
        // The status mixes '&', '=' and Malayalam, so it only round-trips if the form encoding and
        // the backend's URL decoding agree.
        assertEquals("success", WebServiceClient.executePostFormData("updateprofile.php", "email", "anu@mail.in",
                "fullname", "Anu", "status", "Tea & coffee = ചായ", "mobile", "9876543210"));
        assertTrue(WebServiceClient.executePostFormData("getProfile.php", "email", "anu@mail.in")
                .contains("\"u_status\":\"Tea & coffee = ചായ\""));
        assertEquals("success", WebServiceClient.executePostJSON("savecomments.php", "useremail", "anu@mail.in",
                "txtcomment", "Nice one", "postid", "7"));
        String comments = WebServiceClient.executePostJSON("getcomments.php", "postid", "7");
        // The backend adds u_fullname from the stored profile, so this also checks that the
        // comment is linked to the user saved above.
        assertTrue(comments, comments.contains("\"uccomment\":\"Nice one\"") && comments.contains("\"u_fullname\":\"Anu\""));
        // The backend has no answer for that name and replies 404, which the client must turn into
        // an IOException.
        assertThrows(IOException.class, () -> WebServiceClient.executePost("nothing.php", new byte[0]));
        backend.stop();
    }
}
