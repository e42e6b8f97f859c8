/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk), an
 * outside ad service that is not rebuilt here. A full-screen ad for one placement. With no ad
 * service to ask, every load ends in "no fill": onError is posted to the main thread, as a
 * request with no ad to show reports it, and show() has nothing to show. Written from the app's
 * calls.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }

    /* returns whether the ad was shown: never, as no ad gets loaded */
    public boolean show() {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
