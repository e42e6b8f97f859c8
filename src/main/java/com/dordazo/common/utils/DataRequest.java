package com.dordazo.common.utils;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

/**
 * The quiz and exam screens' name for the app's form-posting JSON request; it is
 * classroom.utill.DataRequest (params sent as a url-encoded form, reply delivered as a JSONObject).
 */
public class DataRequest extends com.dordazo.classroom.utill.DataRequest {

    public DataRequest(int method, String url, Map<String, String> params,
                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
    }
}
