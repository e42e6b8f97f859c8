/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk), an
 * outside ad service that is not rebuilt here. A banner for one placement. With no ad service to
 * ask there is never an ad to fill it, so it stays an empty view; the app sets no listener on
 * banners, so a failed load has no one to tell. Written from the app's calls.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    @Override
    public void loadAd() {
        // no fill: the banner keeps showing nothing
    }

    public void destroy() {
        removeAllViews();
    }
}
