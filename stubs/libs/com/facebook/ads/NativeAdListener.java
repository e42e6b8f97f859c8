/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk), an
 * outside ad service that is not rebuilt here. Callbacks of a native ad. Written from the app's
 * listener classes.
 */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
