/*
 * Keeps the logged-in user's id, name, location, verification value and notification count in the
 * default shared preferences, with a copy of each in a field. Each value has three methods. A
 * refresh method reloads the field from preferences, turning a missing key into "". A getter
 * returns only the field. A setter updates the field and writes it through with apply(). A getter
 * therefore sees another instance's writes only after a refresh. logout() clears every stored
 * value by writing empty strings.
 */
package com.dordazo.sharedpefrence;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class MyCC_Login {

	private SharedPreferences pref;

	private String user_id;

	/**
	 * The string values, not the constant names, are the stored keys; changing one leaves data
	 * saved under the old key unread.
	 */
	private static final String PUSH_USER_ID = "student_id";

	private String user_name;

	private static final String PUSH_USER_NAME = "student_name";

	private String is_verify;

	private static final String PUSH_VERIFIED_USER = "is_verified";

	private String user_location;

	private static final String PUSH_USER_LOCATION = "student_location";

	private String notificationCount;

	private static final String PREF_NOTIFICATION_COUNT = "pref_notification_count";

	/**
	 * Loads the stored login values from the default shared preferences.
	 *
	 * @param context
	 */
	public MyCC_Login(Context context) {
		pref = PreferenceManager.getDefaultSharedPreferences(context);

		// Loads every cached field so the getters return stored values, or "" for keys never
		// written.
		refreshUserId();
		refreshUserName();
		refreshUserLocation();
		refreshNotificationCount();
		refreshVerifiedUser();

		Log.e("CareerKhojjLogin", "called from => "
				+ context.getClass().getSimpleName() + " for user_id => "
				+ getUserId());
	}

	/**
	 * Stores the given login values in the default shared preferences.
	 *
	 * @param context
	 */
	public MyCC_Login(Context context, String user_id, String user_name,
			String user_location) {
		// Only id, name and location are set here; is_verify and notificationCount stay null until
		// refreshed or set.
		this.user_id = user_id;
		this.user_name = user_name;
		this.user_location = user_location;
		Log.e("CareerKhojjLogin", "called from => "
				+ context.getClass().getSimpleName() + " with user_id => "
				+ user_id);

		pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor pEditor = pref.edit();
		pEditor.putString(PUSH_USER_ID, user_id);
		pEditor.putString(PUSH_USER_NAME, user_name);
		pEditor.putString(PUSH_USER_LOCATION, user_location);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so an instance created afterwards in the same process reads these values.
		pEditor.apply();
	}

	public void refreshUserId() {
		user_id = pref.getString(PUSH_USER_ID, "");
	}

	public String getUserId() {
		return user_id;
	}

	public void setUserId(String user_id) {
		this.user_id = user_id;
		SharedPreferences.Editor Editor = pref.edit();
		Editor.putString(PUSH_USER_ID, user_id);
		Editor.apply();
	}

	public void refreshUserName() {
		user_name = pref.getString(PUSH_USER_NAME, "");
	}

	public String getUserName() {
		return user_name;
	}

	public void setUserName(String user_name) {
		this.user_name = user_name;
		SharedPreferences.Editor Editor = pref.edit();
		Editor.putString(PUSH_USER_NAME, user_name);
		Editor.apply();
	}

	public void refreshVerifiedUser() {
		is_verify = pref.getString(PUSH_VERIFIED_USER, "");
	}

	public String getUserVerification() {
		return is_verify;
	}

	public void setUserVerification(String user_verification) {
		this.is_verify = user_verification;
		SharedPreferences.Editor Editor = pref.edit();
		Editor.putString(PUSH_VERIFIED_USER, is_verify);
		Editor.apply();
	}

	public void refreshUserLocation() {
		user_location = pref.getString(PUSH_USER_LOCATION, "");
	}

	public String getUserLocation() {
		return user_location;
	}

	public void setUserLocation(String user_location) {
		this.user_location = user_location;
		SharedPreferences.Editor Editor = pref.edit();
		Editor.putString(PUSH_USER_LOCATION, user_location);
		Editor.apply();
	}

	public void setNotificationCount(String notificationCount) {
		this.notificationCount = notificationCount;
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_NOTIFICATION_COUNT, notificationCount);
		editor.apply();
	}

	public void refreshNotificationCount() {
		notificationCount = pref.getString(PREF_NOTIFICATION_COUNT, "");
	}

	public String getNotificationCount() {
		return notificationCount;
	}

	/**
	 * Empty strings match the refresh default, so after logout the user reads the same as one who
	 * never logged in.
	 */
	public void logout() {
		setUserId("");
		setUserName("");
		setUserLocation("");
		setNotificationCount("");
		setUserVerification("");
	}
}
