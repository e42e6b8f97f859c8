/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk), an
 * outside ad service that is not rebuilt here. A native ad for one placement. With no ad service
 * to ask, every load ends in "no fill": onError is posted to the main thread, as a request with
 * no ad to show reports it. Written from the app's calls.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {

    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }
}
