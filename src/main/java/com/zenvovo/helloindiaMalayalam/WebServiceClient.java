/*
 * Sends POST requests to paths under one fixed base URL and returns the reply body as text. Two
 * helpers build the body from alternating key/value arguments, one as a JSON object and one as a
 * URL-encoded form. Both hand the bytes to executePost, which writes them, reads the whole
 * response and checks the status. All methods are static, so the singleton instance holds no
 * state.
 */
package com.zenvovo.helloindiaMalayalam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebServiceClient {
    private static final String BASE_URL = "https://webservice.example/collectionapp/";
    /**
     * Created eagerly; the private constructor keeps it the only instance.
     */
    private static final WebServiceClient ourInstance = new WebServiceClient();

    public static WebServiceClient getInstance() {
        return ourInstance;
    }

    private WebServiceClient() {
    }

    /**
     * Callers pass only the path, which is appended to BASE_URL; the content type is always set to
     * form-urlencoded, including for the JSON body.
     */
    public static byte[] executePost(String url, byte[] b) throws IOException {
        try {
            URL u = new URL(WebServiceClient.BASE_URL + url);
            HttpURLConnection httpConn = (HttpURLConnection) u.openConnection();
            // Only the connect timeout is set; reading the response waits as long as the
            // connection's default read timeout allows.
            httpConn.setConnectTimeout(15000);
            httpConn.setDoOutput(true);
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpConn.setRequestMethod("POST");
            httpConn.connect();
            OutputStream os = httpConn.getOutputStream();
            os.write(b);
            os.flush();
            os.close();
            int rc = httpConn.getResponseCode();
            System.out.println("rc=" + rc);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Read the response.
            byte[] buff = new byte[10 * 1024];
            int r;
            // Status 400 or higher reads the error stream instead, and the loop below skips
            // reading when that stream is null.
            InputStream is = rc < HttpURLConnection.HTTP_BAD_REQUEST ? httpConn.getInputStream() : httpConn.getErrorStream();
            // Stops at end of stream, when read returns -1, and also on a zero-length read.
            while (is != null && (r = is.read(buff)) > 0) {
                bos.write(buff, 0, r);
            }
            httpConn.disconnect();
            byte[] response = bos.toByteArray();
            System.out.println("new String(b,\"UTF-8\") = " + new String(response, "UTF-8"));
            // Any status but 200 throws with the body as message, e.g. a 201 reply with a valid
            // body still raises an IOException.
            if (rc != HttpURLConnection.HTTP_OK) {
                throw new IOException(new String(response));
            }
            return response;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException at the
     * last key, and a repeated key keeps its later value.
     */
    public static String executePostJSON(String url, Object... params) throws IOException {
        Map map = new HashMap();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        JSONObject obj = new JSONObject(map);
        return new String(executePost(url, obj.toString().getBytes("UTF-8")), "UTF-8");

    }

    public static String executePostFormData(String url, Object... params) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // A trailing unpaired key is dropped and each pair ends with '&', so ("a", 1, "b") yields
        // "a=1&".
        for (int i = 0; i < (params.length - 1); i += 2) {
            bos.write(URLEncoder.encode(String.valueOf(params[i]), "UTF-8").getBytes("UTF-8"));
            bos.write('=');
            Object v = params[i + 1];
            // Byte-array values are written as given, without URL encoding, so the caller must
            // encode them.
            if (v instanceof byte[]) {
                bos.write((byte[]) v);
            } else {
                bos.write(URLEncoder.encode(String.valueOf(v), "UTF-8").getBytes("UTF-8"));
            }
            bos.write('&');
        }
        byte[] b = bos.toByteArray();
        bos.close();
        System.out.println("new String(b,\"UTF-8\") = " + new String(b, "UTF-8"));
        return new String(executePost(url, b), "UTF-8");

    }
}
