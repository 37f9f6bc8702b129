package com.cyvalor.climbing;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public final class HttpUtil {
    private static String readStream(InputStream is) {
        String line;
        StringBuilder total = new StringBuilder();
        // Wrap a BufferedReader around the InputStream
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));

        // Read response until the end
        try {
            // Line breaks are normalised to "\n", one after every line.
            while ((line = rd.readLine()) != null) {
                total.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return total.toString();
    }

    /**
     * Fetches userid from server.
     *
     * @param json object to send to server
     * @return json object containing userid; null when an error occured
     */
    public static JSONObject fetchUserId(JSONObject json) {
        JSONObject result = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(server("https://www.hillstats.example/userid"));
            post.addHeader("Content-Type", "application/json");
            post.setEntity(new ByteArrayEntity(json
                    .toString().getBytes("UTF8")));
            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream is = entity.getContent();
                result = new JSONObject(readStream(is));
                Log.d("UploadTask", result.toString(4));
                is.close();
            }
        } catch (Exception e) {
            Log.d("UploadTask", "Exception: " + e);
        }
        return result;
    }

    /**
     * Returns url, or, when the system property climbing.server (e.g. "http://127.0.0.1:8765") is
     * set, url with its scheme and host replaced by that server.
     */
    public static String server(String url) {
        String server = System.getProperty("climbing.server");
        return server == null ? url : server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    /**
     * Runs sending data asynchronously.
     *
     * @param accountInfo handle to AccountInfo object.
     */
    public static void runAsync(AccountInfo accountInfo) {
        new Thread(new UploadRunnable(accountInfo)).start();
    }

    /**
     * Posts a json object to a server.
     *
     * @param url url of server to post json object to.
     * @param json json object to send to server.
     * @return true when successful, false otherwise.
     */
    public static boolean postJson(String url, JSONObject json) {
        boolean ok = false;
        // Post to server
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(url);
            post.addHeader("Content-Type", "application/json");
            post.setEntity(new ByteArrayEntity(json.toString().getBytes(
                    "UTF8")));
            HttpResponse response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            Log.d("UploadTask", "HTTP status " + status);
            if (status == 200) {
                Log.d("UploadTask", "HTTP OK");
                ok = true;
            } else {
                Log.d("UploadTask", "HTTP Error");
            }
        } catch (Exception e) {
            Log.d("UploadTask", "Exception: " + e);
        }
        return ok;
    }
}
