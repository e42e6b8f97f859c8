/*
 * Each call makes one blocking HTTP request and keeps everything in local variables, so an
 * instance holds no state between calls and can be reused. Any exception along the way, from
 * encoding to parsing, ends in the single catch, which logs the URL and returns null.
 */
package com.dordazo.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Blocking HTTP call for AsyncTasks: sends the params as a url-encoded form (in the body for POST,
 * in the query string otherwise) and parses the reply as a JSON object. Returns null when the
 * request fails or the reply is not a JSON object.
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // Each pair becomes name=value, URL-encoded as UTF-8 and joined by '&'; for example,
            // name "q" with value "a b" gives "q=a+b". A null name or value makes encode throw,
            // and the catch then returns null.
            for (NameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }

            // Any method other than POST, in any case, is sent as GET.
            boolean post = method.equalsIgnoreCase("POST");
            if (!post && form.length() > 0) {
                // Extends an existing query string, so "x.php?a=1" with the form "b=2" becomes
                // "x.php?a=1&b=2".
                url += (url.contains("?") ? "&" : "?") + form;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }

            // A status of 400 or above is read from the error stream, so a JSON error body is
            // still parsed and returned.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder reply = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                reply.append(line).append('\n');
            }
            reader.close();
            // A reply that is a JSON array, empty or not JSON at all throws JSONException, and the
            // catch then returns null.
            return new JSONObject(reply.toString());
        } catch (Exception e) {
            Log.e("JSONParser", "Error for " + url + ": " + e.toString());
            return null;
        } finally {
            // Runs on success and on failure alike, and is skipped when the URL could not be
            // opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
