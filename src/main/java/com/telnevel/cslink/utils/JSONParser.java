/*
 * Fetches a URL synchronously over HttpURLConnection, reads the whole body into memory in 1 KB
 * chunks, and parses it as a UTF-8 JSON object. It blocks the calling thread, so on Android it
 * must run off the main thread.
 */
package com.telnevel.cslink.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONParser {

    public JSONParser() {
    }

    /** url 이 응답한 JSON 을 JSONObject 로 돌려준다 */
    public JSONObject getJSONFromUrl(String url) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            is.close();
            return new JSONObject(baos.toString("UTF-8"));
        } finally {
            // Runs in finally, so the connection is released even when reading or parsing throws;
            // a body that is not a JSON object surfaces as JSONException.
            conn.disconnect();
        }
    }
}
