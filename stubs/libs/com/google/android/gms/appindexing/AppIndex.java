/*
 * Stand-in for Google Play Services app indexing (com.google.android.gms.appindexing.AppIndex),
 * which no registry serves. The app (LoginActivity, RegistrationActivityPhase2) reports that a
 * screen is viewed with AppIndexApi.start in onStart and ends it in onStop. Google's index is an
 * outside service and is not rebuilt: the stand-in logs each report, and only when the client
 * was built with AppIndex.API and is connected, as the real client would need.
 */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {

        public void start(GoogleApiClient client, Action action) {
            report(client, "start", action);
        }

        public void end(GoogleApiClient client, Action action) {
            report(client, "end", action);
        }

        private void report(GoogleApiClient client, String what, Action action) {
            if (client.hasApi(API) && client.isConnected())
                Log.i("AppIndex", what + ": " + action);
        }
    }
}
