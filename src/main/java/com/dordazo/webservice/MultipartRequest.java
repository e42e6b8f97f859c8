package com.dordazo.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Volley POST of a multipart form: each file under its own part name, then the string params. The
 * reply is delivered as text. isImage marks the files as JPEG images. 20 s timeout, no retry, so an
 * upload is sent once.
 */
public class MultipartRequest extends StringRequest {

    private final MultipartEntity entity = new MultipartEntity();

    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                            Map<String, File> files, Map<String, String> params, boolean isImage) {
        super(Method.POST, url, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        for (String key : files.keySet()) {
            if (isImage) {
                entity.addPart(key, new FileBody(files.get(key), "image/jpeg"));
            } else {
                entity.addPart(key, new FileBody(files.get(key)));
            }
        }
        try {
            for (String key : params.keySet()) {
                entity.addPart(key, new StringBody(params.get(key), Charset.forName("UTF-8")));
            }
        } catch (UnsupportedEncodingException e) {
            VolleyLog.e("UnsupportedEncodingException");
        }
    }

    @Override
    public String getBodyContentType() {
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            throw new AuthFailureError("Could not build multipart body", e);
        }
        return bos.toByteArray();
    }
}
