package com.dordazo.webservice;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dordazo.R;
import com.dordazo.webserviceConstant.AppController;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request of the material store screens. Execute asks the listener's OnPreExecute for the
 * form params (on the calling thread, so it may touch views), queues the request, and hands the
 * reply to OnSuccessListener as a JSON object. A failed request or a reply that is not a JSON
 * object goes to OnErrorListener with a message. 20 s timeout, no retry, so a POST is sent once.
 */
public class VolleyStringRequest extends StringRequest {

    private VolleyResponseListener mListener;
    private Map<String, String> mParams;

    public VolleyStringRequest(int method, String url) {
        super(method, url, null, null);
        setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public void SetVolleyResponseListener(VolleyResponseListener listener) {
        mListener = listener;
    }

    public void Execute(RequestQueue queue) {
        mParams = mListener.OnPreExecute();
        queue.add(this);
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected void deliverResponse(String response) {
        try {
            mListener.OnSuccessListener(new JSONObject(response));
        } catch (JSONException e) {
            mListener.OnErrorListener(AppController.getInstance().getString(R.string.msg_something_went_wrong));
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (error instanceof NoConnectionError) {
            mListener.OnErrorListener(AppController.getInstance().getString(R.string.msg_no_internet));
        } else {
            mListener.OnErrorListener(AppController.getInstance().getString(R.string.msg_something_went_wrong));
        }
    }
}
