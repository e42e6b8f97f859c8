package com.dordazo.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The logged-in user's session, kept in its own SharedPreferences file. Login and registration
 * write it, the screens read it through getUserDetails, and logoutUser clears it. The id, name and
 * city are also handed to CareerKhojjLogin, which most screens read the user id from.
 */
public class StdSessionManager {

    private static final String PREF_NAME = "StdSessionPref";

    private static final String KEY_USER = "user";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PIC = "propic";
    private static final String KEY_CITY = "city";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_STATE = "state";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_STD = "std";
    private static final String KEY_SCHOOL = "school";
    private static final String KEY_CAREER = "preferred career";
    private static final String KEY_HOBBIES = "hobbies";
    private static final String KEY_AWARDS = "awards";
    private static final String KEY_INSTITUTE_ID = "institute_id";
    private static final String KEY_INSTITUTE_NAME = "institute_name";

    private SharedPreferences pref;
    private CareerKhojjLogin login;

    public StdSessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        login = new CareerKhojjLogin(context);
    }

    /**
     * user is the name the user logged in with (the mobile number with its country code), id the
     * server's user id.
     */
    public void createUserLoginSession(String user, String id) {
        pref.edit().putString(KEY_USER, user).putString(KEY_ID, id).apply();
        login.setUserId(id);
    }

    public void createUserName(String name) {
        put(KEY_NAME, name);
        login.setUserName(name);
    }

    public void createUserCity(String city) {
        put(KEY_CITY, city);
        login.setUserLocation(city);
    }

    public void createUserPic(String pic) {
        put(KEY_PIC, pic);
    }

    public void createInstituteId(String instituteId) {
        put(KEY_INSTITUTE_ID, instituteId);
    }

    public void createInstituteName(String instituteName) {
        put(KEY_INSTITUTE_NAME, instituteName);
    }

    public void createUserStd(String std) {
        put(KEY_STD, std);
    }

    public void createUserSchool(String school) {
        put(KEY_SCHOOL, school);
    }

    public void createUserAwards(String awards) {
        put(KEY_AWARDS, awards);
    }

    public void createUserPrecareer(String career) {
        put(KEY_CAREER, career);
    }

    public void createUserHobbies(String hobbies) {
        put(KEY_HOBBIES, hobbies);
    }

    public void createUserPhone(String phone) {
        put(KEY_PHONE, phone);
    }

    private void put(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    /**
     * Keys: id, name, email, propic, city, phone, state, country, std, school, preferred career,
     * hobbies, awards. A value never stored is null.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        String[] keys = {KEY_ID, KEY_NAME, KEY_EMAIL, KEY_PIC, KEY_CITY, KEY_PHONE, KEY_STATE,
                KEY_COUNTRY, KEY_STD, KEY_SCHOOL, KEY_CAREER, KEY_HOBBIES, KEY_AWARDS};
        for (String key : keys) {
            user.put(key, pref.getString(key, null));
        }
        return user;
    }

    /**
     * Clears the whole session file, including the values stored with setPreference, and the
     * CareerKhojjLogin user. The caller opens the next screen.
     */
    public void logoutUser() {
        pref.edit().clear().apply();
        login.logout();
    }

    public static void setPreference(Context context, String key, String value) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void setPreference(Context context, String key, int value) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static String getPreference(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
