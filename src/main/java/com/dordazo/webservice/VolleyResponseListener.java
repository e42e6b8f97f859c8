package com.dordazo.webservice;

import org.json.JSONObject;

import java.util.Map;

/**
 * Callbacks of a VolleyStringRequest: OnPreExecute runs when the request is started and gives its
 * form params; then either OnSuccessListener gets the reply as a JSON object or OnErrorListener a
 * message.
 */
public interface VolleyResponseListener {

    Map<String, String> OnPreExecute();

    void OnSuccessListener(JSONObject mJsonObject);

    void OnErrorListener(String msg);
}
