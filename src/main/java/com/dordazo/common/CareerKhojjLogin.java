/*
 * Caches a student's id, name, location, verification flag and notification count in memory and
 * mirrors each one to the app's default SharedPreferences. The single-context constructor loads
 * all five values from storage through the refresh methods. The four-argument constructor writes
 * id, name and location instead. Each setter updates the cached field first and then queues the
 * write. Each getter returns only the cached copy, so a value written through another instance
 * shows up here only after the matching refresh call.
 */
package com.dordazo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class CareerKhojjLogin {

    /**
     * These five key strings name entries in the shared default preferences file, so any code
     * using the same strings reads and overwrites the same stored values.
     */
    private static final String PUSH_USER_ID = "student_id";
    private static final String PUSH_USER_NAME = "student_name";
    private static final String PUSH_USER_LOCATION = "student_location";
    private static final String PUSH_VERIFIED_USER = "is_verified";
    private static final String PREF_NOTIFICATION_COUNT = "pref_notification_count";

    private SharedPreferences pref;
    private String user_id;
    private String user_name;
    private String is_verify;
    private String user_location;
    private String notificationCount;

    public CareerKhojjLogin(Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A key that is absent reads back as "", so on a fresh install every getter returns ""
        // rather than null once this constructor finishes.
        refreshUserId();
        refreshUserName();
        refreshUserLocation();
        refreshNotificationCount();
        refreshVerifiedUser();
        Log.e("CareerKhojjLogin", "called from => " + context.getClass().getSimpleName() + " for user_id => " + getUserId());
    }

    public CareerKhojjLogin(Context context, String user_id, String user_name, String user_location) {
        // Verification and notification count are neither read nor written here, so their getters
        // return null until the matching refresh or set method runs on this instance.
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_location = user_location;
        Log.e("CareerKhojjLogin", "called from => " + context.getClass().getSimpleName() + " with user_id => " + user_id);
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PUSH_USER_ID, user_id);
        editor.putString(PUSH_USER_NAME, user_name);
        editor.putString(PUSH_USER_LOCATION, user_location);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an instance created right after this one already reads these three values.
        editor.apply();
    }

    /**
     * PUSH USER ID
     */

    public void refreshUserId() {
        user_id = pref.getString(PUSH_USER_ID, "");
    }

    public String getUserId() {
        return user_id;
    }

    /**
     * The cached field changes before the write is queued, and apply() reports no outcome, so the
     * getter returns the new value even if the disk write later fails.
     */
    public void setUserId(String user_id) {
        this.user_id = user_id;
        SharedPreferences.Editor Editor1 = pref.edit();
        Editor1.putString(PUSH_USER_ID, user_id);
        Editor1.apply();
    }

    /**
     * PUSH USER NAME
     */

    public void refreshUserName() {
        user_name = pref.getString(PUSH_USER_NAME, "");
    }

    public String getUserName() {
        return user_name;
    }

    public void setUserName(String user_name) {
        this.user_name = user_name;
        SharedPreferences.Editor Editor1 = pref.edit();
        Editor1.putString(PUSH_USER_NAME, user_name);
        Editor1.apply();
    }

    /**
     * PUSH VERIFIED USER
     */

    public void refreshVerifiedUser() {
        is_verify = pref.getString(PUSH_VERIFIED_USER, "");
    }

    public String getUserVerification() {
        return is_verify;
    }

    public void setUserVerification(String user_verification) {
        this.is_verify = user_verification;
        SharedPreferences.Editor Editor1 = pref.edit();
        Editor1.putString(PUSH_VERIFIED_USER, is_verify);
        Editor1.apply();
    }

    /**
     * PUSH USER LOCATION
     */

    public void refreshUserLocation() {
        user_location = pref.getString(PUSH_USER_LOCATION, "");
    }

    public String getUserLocation() {
        return user_location;
    }

    public void setUserLocation(String user_location) {
        this.user_location = user_location;
        SharedPreferences.Editor Editor1 = pref.edit();
        Editor1.putString(PUSH_USER_LOCATION, user_location);
        Editor1.apply();
    }

    public void setNotificationCount(String notificationCount) {
        this.notificationCount = notificationCount;
        SharedPreferences.Editor Editor1 = pref.edit();
        Editor1.putString(PREF_NOTIFICATION_COUNT, notificationCount);
        Editor1.apply();
    }

    /*Notification keys*/
    public void refreshNotificationCount() {
        notificationCount = pref.getString(PREF_NOTIFICATION_COUNT, "");
    }

    public String getNotificationCount() {
        return notificationCount;
    }


    /**
     * Clears the fields by storing "", which the getters then return.
     */
    public void logout() {
        // Each setter opens its own editor, so this queues five separate apply() calls. The keys
        // stay present holding "" rather than being removed, which reads the same as a key that
        // was never set.
        setUserId("");
        setUserName("");
        setUserLocation("");
        setNotificationCount("");
        setUserVerification("");
    }
}
