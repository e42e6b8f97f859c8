/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk), an
 * outside ad service that is not rebuilt here. Callbacks of a full-screen ad. Written from the
 * app's listener classes.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
