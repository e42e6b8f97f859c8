/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk), an
 * outside ad service that is not rebuilt here. Builds the view of a loaded native ad. No ad is
 * ever loaded here, so there is nothing to draw: the view is empty. Written from the app's calls.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {

    public enum Type {
        HEIGHT_300
    }

    private NativeAdView() {
    }

    public static View render(Context context, NativeAd nativeAd, Type type) {
        return new View(context);
    }
}
