/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk), an
 * outside ad service that is not rebuilt here. An ad placement; the listeners get it back in
 * their callbacks. Written from the app's calls.
 */
package com.facebook.ads;

public interface Ad {

    void loadAd();
}
