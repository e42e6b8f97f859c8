/*
 * Stand-in for Google Play Services GCM (com.google.android.gms.gcm.GoogleCloudMessaging), which
 * no registry serves. GcmMessageHandler asks it for the type of a received push Intent. The push
 * service itself is outside this app and is not rebuilt: register() hands out this device's key,
 * made once from a random UUID and kept in the app's SharedPreferences, so the same install
 * always gets the same key (AppController stores it with GcmMessageHandler.setSessionPushKey;
 * LoginActivity and RegistrationActivity send it as "dvcid").
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String PREFS = "google_cloud_messaging";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * The kind of a received push: the Intent's "message_type" extra when the sender set one,
     * otherwise an ordinary message (MESSAGE_TYPE_MESSAGE).
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /** Returns this install's device key, making and keeping it on the first call. */
    public String register(String... senderIds) throws IOException {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String registrationId = preferences.getString(KEY_REGISTRATION_ID, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
        }
        return registrationId;
    }
}
