/*
 * Stand-in for Google Play Services (com.google.android.gms.common.api.GoogleApiClient), which no
 * registry serves together with app indexing: the app (LoginActivity, RegistrationActivityPhase2)
 * builds one with AppIndex.API and connects it in onStart, disconnects it in onStop. The Google
 * services themselves are outside this app and are not rebuilt: the client only keeps which
 * services it was built with and whether it is connected.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final List<Api> apis;
    private boolean connected;

    private GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    public static class Builder {

        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean hasApi(Api api) {
        return apis.contains(api);
    }
}
