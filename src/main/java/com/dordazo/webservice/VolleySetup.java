package com.dordazo.webservice;

import com.android.volley.RequestQueue;
import com.dordazo.webserviceConstant.AppController;

/**
 * Access to the app's one Volley queue for classes that hold no Application reference.
 */
public class VolleySetup {

    public static RequestQueue getRequestQueue() {
        return AppController.getInstance().getRequestQueue();
    }
}
