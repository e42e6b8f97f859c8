/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk), an
 * outside ad service that is not rebuilt here. The size of a banner. Written from the app's calls.
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
