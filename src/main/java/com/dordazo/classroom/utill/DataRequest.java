package com.dordazo.classroom.utill;

import android.app.Activity;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dordazo.common.utils.CommonUtil;
import com.dordazo.webserviceConstant.AppController;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request that sends its params as a url-encoded form and hands the reply to the listener
 * parsed as a JSONObject.
 */
public class DataRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> mListener;
    private final Map<String, String> params;

    public DataRequest(int method, String url, Map<String, String> params,
                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
        this.params = params;
    }

    /**
     * Queues a POST of params to url while the "get data..." progress dialog shows, with a 20 s
     * timeout and no retry; the listeners get the reply or the error.
     */
    public static void post(Activity activity, String url, Map<String, String> params, String tag,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Log.i("params", params.toString());
        CommonUtil.showProgressDialog(activity, "get data...");
        DataRequest request = new DataRequest(Request.Method.POST, url, params, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, tag);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
