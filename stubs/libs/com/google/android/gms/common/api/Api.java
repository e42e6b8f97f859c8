/*
 * Stand-in for Google Play Services (com.google.android.gms.common.api.Api), which no registry
 * serves in the form the app calls: names one service that a GoogleApiClient is built with
 * (the app passes AppIndex.API).
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
