/*
 * Holds the same five student values as a login session, caching each in memory and persisting it
 * to the default SharedPreferences. It uses the same key strings and log tag as CareerKhojjLogin,
 * so both classes read and overwrite one shared set of entries. Construct it with a context alone
 * to load the stored values, or with id, name and location to save those three. Getters return the
 * cached copy, so changes made through another instance appear only after the matching refresh
 * method is called.
 */
package com.dordazo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class MyCC_Login {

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

    public MyCC_Login(Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing keys come back as "", so none of the five fields stays null after this
        // constructor.
        refreshUserId();
        refreshUserName();
        refreshUserLocation();
        refreshNotificationCount();
        refreshVerifiedUser();
        Log.e("CareerKhojjLogin", "called from => " + context.getClass().getSimpleName() + " for user_id => " + getUserId());
    }

    public MyCC_Login(Context context, String user_id, String user_name, String user_location) {
        // Only three fields are set here; verification and notification count stay null until they
        // are refreshed or set.
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_location = user_location;
        Log.e("CareerKhojjLogin", "called from => " + context.getClass().getSimpleName() + " with user_id => " + user_id);
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PUSH_USER_ID, user_id);
        editor.putString(PUSH_USER_NAME, user_name);
        editor.putString(PUSH_USER_LOCATION, user_location);
        // apply() makes the values visible to other readers of the preferences immediately, while
        // the disk write finishes in the background.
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
     * Updates the cache before queuing the write, so getUserId returns the new value at once even
     * though nothing reports whether the write reached disk.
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
        // The count is stored as a String, so "" stands for no value and any numeric use needs
        // parsing.
        notificationCount = pref.getString(PREF_NOTIFICATION_COUNT, "");
    }

    public String getNotificationCount() {
        return notificationCount;
    }


    /**
     * Each field is set to "".
     */
    public void logout() {
        // Five separate editors each apply one empty string. The entries remain stored as ""
        // rather than being removed, which matches what a never-set key reads back as.
        setUserId("");
        setUserName("");
        setUserLocation("");
        setNotificationCount("");
        setUserVerification("");
    }
}
