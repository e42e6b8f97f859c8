/*
 * Builds a Volley POST whose body is a multipart form holding every given file under one shared
 * part name plus each string parameter, and parses the reply as a JSON object. The entity is
 * assembled once in the constructor. Volley then calls getBodyContentType and getBody to send it,
 * parseNetworkResponse to decode the reply and deliverResponse to hand it to the listener. When
 * the "mailSend" preference is true, the constructor also emails the URL, the parameters and the
 * file part name through SendMail.
 */
package com.dordazo.calenderModule.utill;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.webserviceConstant.SendMail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipartRequestJson extends Request<JSONObject> {
    private MultipartEntity entity = new MultipartEntity();
    /**
     * Static, so every construction overwrites it for all instances; the value each entity uses is
     * the one set just before buildMultipartEntity runs in the same constructor.
     */
    private static String FILE_PART_NAME = "attachment[]";

    private final Response.Listener<JSONObject> mListener;
    private final File file[];
    private final Map<String, String> params;

    public MultipartRequestJson(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, File[] file, Map<String, String> params, String filePartName) {
        super(Method.POST, url, errorListener);
        FILE_PART_NAME = filePartName;
        mListener = listener;
        this.file = file;
        this.params = params;
        // Must come after the field assignments because it reads file, params and FILE_PART_NAME;
        // a null file array or params map throws here.
        buildMultipartEntity();
        /*
         * send the request url and params on mail.
         * */
        if (SharedPreferenceUtil.getBoolean("mailSend", false) == true) {
            // Subject is "<institute name> - <user name>" taken from shared preferences, each part
            // defaulting to an empty string.
            String sub = SharedPreferenceUtil.getString("institute_name", "") +
                    " - " + SharedPreferenceUtil.getString("userName1", "");
            String message = "MultiPart API \n" + url + "\n" + params.toString() + "\n" +
                    " File Param : " + filePartName;
            SendMail sm = new SendMail(sub, message);
            sm.execute();

        }
    }

    private void buildMultipartEntity() {
        // Every file is added under the same part name, e.g. two files with "attachment[]" give
        // two parts both named "attachment[]".
        for (int i = 0; i < file.length; i++) {
            Log.i("buildMultipartEntity", "Yes");
            entity.addPart(FILE_PART_NAME, new FileBody(file[i]));
        }
        try {
            // An UnsupportedEncodingException is logged and stops adding the remaining parameters;
            // the request is still sent with the parts added so far.
            for (String key : params.keySet()) {
                entity.addPart(key, new StringBody(params.get(key)));
            }
        } catch (UnsupportedEncodingException e) {
            VolleyLog.e("UnsupportedEncodingException");
        }
    }

    @Override
    public String getBodyContentType() {
        // Carries the multipart boundary chosen by the entity, so it must come from the same
        // entity that writes the body.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole multipart body, files included, is written into memory. An IOException fails
        // the request so that a partial body is never sent.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            throw new AuthFailureError("IOException writing multipart body", e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        try {
            // Decodes the bytes with the charset named in the response headers, falling back to
            // the parser's default when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry comes from the response headers; a body that is not a JSON object
            // becomes a ParseError and goes to the error listener.
            result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Only reached for replies that parsed into a JSONObject.
        mListener.onResponse(response);
    }
}
