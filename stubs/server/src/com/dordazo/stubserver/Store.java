package com.dordazo.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The backend stand-in's data, in memory: tables of JSON rows ("institutes", "users", "roles",
 * "countries", "classes", ...) loaded from the seed file backend/seed.json on the class path.
 * Modules may add tables of their own with {@link #table(String)}. The server runs one request at a
 * time while holding this object's lock; the test hooks (setPaid, lastOtp, reset) take it too.
 */
public class Store {

    private static final String SEED = "backend/seed.json";

    private JSONObject tables;
    private final Map<String, String> otps = new HashMap<>();
    private final Set<String> otpPending = new HashSet<>();
    private final Set<String> otpVerified = new HashSet<>();
    private final Random random = new Random();

    public Store() {
        reset();
    }

    // ----- test hooks -----

    /** Reloads the seed: every change made since start is dropped. */
    public synchronized void reset() {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(SEED)) {
            if (in == null) throw new IllegalStateException(SEED + " is not on the class path");
            tables = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        otps.clear();
        otpPending.clear();
        otpVerified.clear();
    }

    /** Only tests make an institute paid; the seed's institutes are not paid. */
    public synchronized void setPaid(String instituteId, boolean paid) {
        put(institute(instituteId), "paid", paid);
    }

    /** The last OTP the server "sent by SMS" to a mobile number (with or without "+" / code). */
    public synchronized String lastOtp(String mobile) {
        return otps.get(digits(mobile));
    }

    // ----- generic tables -----

    /** A table of rows; an unknown table is created empty. */
    public synchronized JSONArray table(String name) {
        JSONArray table = tables.optJSONArray(name);
        if (table == null) {
            table = new JSONArray();
            put(tables, name, table);
        }
        return table;
    }

    public synchronized List<JSONObject> rows(String table) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = table(table);
        for (int i = 0; i < array.length(); i++) rows.add(array.optJSONObject(i));
        return rows;
    }

    /** The first row whose key has this value (compared as text), or null. */
    public synchronized JSONObject find(String table, String key, String value) {
        for (JSONObject row : rows(table)) {
            if (row.optString(key).equals(value)) return row;
        }
        return null;
    }

    public synchronized List<JSONObject> findAll(String table, String key, String value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows(table)) {
            if (row.optString(key).equals(value)) found.add(row);
        }
        return found;
    }

    /** Adds a row, giving it the next numeric id under idKey; returns the id. */
    public synchronized String insert(String table, String idKey, JSONObject row) {
        long max = 0;
        for (JSONObject existing : rows(table)) max = Math.max(max, existing.optLong(idKey));
        String id = String.valueOf(max + 1);
        put(row, idKey, id);
        table(table).put(row);
        return id;
    }

    // ----- accounts -----

    public synchronized JSONObject user(String userId) {
        return userId == null ? null : find("users", "user_id", userId);
    }

    /** The user whose country code + mobile, digits only as the app sends them ("919000000001"), is this number. */
    public synchronized JSONObject userByMobile(String number) {
        String wanted = number == null ? "" : number.trim();
        if (wanted.isEmpty()) return null;
        for (JSONObject user : rows("users")) {
            if (fullMobile(user).equals(wanted)) return user;
        }
        return null;
    }

    /** Country code and mobile, digits only ("919000000001"). */
    public static String fullMobile(JSONObject user) {
        return digits(user.optString("country_code")) + digits(user.optString("mobile"));
    }

    public static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    public synchronized JSONObject institute(String instituteId) {
        return instituteId == null ? null : find("institutes", "institute_id", instituteId);
    }

    public synchronized JSONObject instituteByCode(String registrationCode) {
        for (JSONObject institute : rows("institutes")) {
            if (institute.optString("registration_code").equalsIgnoreCase(registrationCode)) return institute;
        }
        return null;
    }

    public synchronized boolean isPaid(String instituteId) {
        JSONObject institute = institute(instituteId);
        return institute != null && institute.optBoolean("paid");
    }

    public synchronized JSONObject role(String roleId) {
        return find("roles", "role_id", roleId);
    }

    public synchronized String countryName(String countryId) {
        JSONObject country = find("countries", "country_id", countryId);
        return country == null ? "" : country.optString("countryName");
    }

    /** The user's memberships: [{institute_id, role_id}], the current institute first in the seed. */
    public synchronized List<JSONObject> memberships(JSONObject user) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = user.optJSONArray("institutes");
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optJSONObject(i));
        return list;
    }

    /** The user's role in an institute, or "" when not a member. */
    public synchronized String roleIn(JSONObject user, String instituteId) {
        for (JSONObject membership : memberships(user)) {
            if (membership.optString("institute_id").equals(instituteId)) return membership.optString("role_id");
        }
        return "";
    }

    /** A parent's children (users listed in its "children") who belong to the institute. */
    public synchronized List<JSONObject> children(JSONObject parent, String instituteId) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray ids = parent.optJSONArray("children");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject child = user(ids.optString(i));
            if (child != null && !roleIn(child, instituteId).isEmpty()) list.add(child);
        }
        return list;
    }

    // ----- one-time passwords -----

    /** Makes and keeps a new 4-digit OTP for a number (the SMS itself is outside the server). */
    public synchronized String newOtp(String mobile) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        otps.put(digits(mobile), otp);
        otpPending.add(digits(mobile));
        return otp;
    }

    /** True when the OTP is the last one sent to the number; then it is used up. */
    public synchronized boolean useOtp(String mobile, String otp) {
        String key = digits(mobile);
        if (otp == null || !otpPending.contains(key) || !otp.trim().equals(otps.get(key))) return false;
        otpPending.remove(key);
        otpVerified.add(key);
        return true;
    }

    /** True once after a successful {@link #useOtp} for the number. */
    public synchronized boolean takeOtpVerified(String mobile) {
        return otpVerified.remove(digits(mobile));
    }

    // ----- notifications -----

    /**
     * Adds an unread, unseen row to "notifications" for one user: what happened (notification,
     * HTML), its type (the app's notification_type codes), the class it belongs to and the id of
     * what it is about (action_id). Endpoints call this when one user's action concerns others.
     */
    public synchronized String addNotification(String userId, String type, String text, String classId, String actionId) {
        JSONObject row = new JSONObject();
        put(row, "user_id", userId);
        put(row, "notification_type", type);
        put(row, "notification", text);
        put(row, "class_id", classId);
        put(row, "action_id", actionId);
        put(row, "report_url", "");
        put(row, "is_read", "0");
        put(row, "view_status", "0");
        put(row, "on_create", now());
        return insert("notifications", "notification_id", row);
    }

    // ----- helpers for the modules' endpoints -----

    /** The time now as the tables keep it ("yyyy-MM-dd HH:mm:ss"). */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A reply of status and msg only. */
    public static String reply(int status, String msg) {
        JSONObject reply = new JSONObject();
        put(reply, "status", status);
        put(reply, "msg", msg);
        return reply.toString();
    }

    public static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(value)) return true;
        }
        return false;
    }

    /** The class's creator or one of its members. */
    public static boolean isMember(JSONObject klass, String userId) {
        return klass.optString("create_by").equals(userId) || contains(klass.optJSONArray("members"), userId);
    }

    /** JSONObject.put without the checked exception. */
    public static JSONObject put(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
