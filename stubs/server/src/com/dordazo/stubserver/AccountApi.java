package com.dordazo.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import static com.dordazo.stubserver.Store.put;

/**
 * Login and account endpoints of the backend stand-in: log in (ckapilogg.php), user details,
 * device registration, the forgot-password steps, the user's institutes (multi_institute.php),
 * registration (register_otp_coupon.php, register_otp.php, user_registration.php) and the privacy
 * policy and terms pages the registration screens link to.
 */
public class AccountApi {

    /** The ad placement flags of the login and institute replies: "0" shows the ad. */
    static final String[] AD_KEYS = {"ad_classroom_list", "ad_calender_event_list", "ad_discussion_detail_list",
            "ad_gallary_list_adapter", "ad_result_back_button", "ad_image_view_pager", "ad_material_list",
            "ad_open_material_list", "ad_gallary_view_bottom", "ad_event_detail", "ad_notification_activity",
            "ad_practice_qpage", "ad_quiz_qpage", "ad_discussion_detail_page_open", "ad_quiz_result_back_button",
            "ad_parent_dashboard_bottom", "ad_discussion_list_page_card"};

    /** Every field LoginActivity reads with getString: a failed login must carry them too. */
    static final String[] LOGIN_FIELDS = {"city", "status", "msg", "ID", "name", "profile_pic", "role_id", "role",
            "institute_id", "institute_name", "countryName", "is_calander", "is_only_calander", "is_discussion",
            "is_practice", "is_store", "is_test", "is_premium_button", "is_class_strip", "is_invite_button",
            "is_class_member_blue_box", "student_id", "student_name"};

    /**
     * The server's store, which every handler reads and some write (device key, password, new
     * users).
     */
    private final Store store;

    private AccountApi(Store store) {
        this.store = store;
    }

    /**
     * One AccountApi instance serves every bound endpoint. Privacy and Terms ignore the request
     * and answer fixed HTML built by page.
     */
    public static void register(BackendServer server) {
        final AccountApi api = new AccountApi(server.store());
        server.on("ckapilogg.php", api::login);
        server.on("user_details.php", api::userDetails);
        server.on("ckapiregdvcid.php", api::registerDevice);
        server.on("check_user.php", api::checkUser);
        server.on("send_forget_otp.php", api::sendForgetOtp);
        server.on("check_otp.php", api::checkOtp);
        server.on("change_password.php", api::changePassword);
        server.on("multi_institute.php", api::multiInstitute);
        server.on("register_otp_coupon.php", api::registerOtpCoupon);
        server.on("register_otp.php", api::registerOtp);
        server.on("user_registration.php", api::userRegistration);
        server.on("Privacy", request -> page("Privacy policy",
                "We keep your name, mobile number and city to run your institute's classes. We do not sell them."));
        server.on("Terms", request -> page("Terms & Conditions",
                "Use the app only for your institute's work. Your institute can remove members."));
    }

    /** Params mobile (country code without "+" and number), pwd, loginit, pauvo. Status "1" = ok. */
    String login(Request request) {
        JSONObject reply = new JSONObject();
        // Pre-fills every LOGIN_FIELDS key with "", so a failed reply still carries each field; on
        // success the steps below overwrite them.
        for (String field : LOGIN_FIELDS) put(reply, field, "");
        JSONObject user = store.userByMobile(request.param("mobile"));
        // The loginit param must be the literal "loginit". This is checked before the user, so a
        // bad request reports "Invalid request" even for an unknown number.
        if (!"loginit".equals(request.param("loginit"))) {
            return fail(reply, "Invalid request");
        }
        if (user == null) {
            return fail(reply, "This mobile number is not registered");
        }
        // A missing pwd param is null, which never equals a string, so a login without a password
        // fails here.
        if (!user.optString("password").equals(request.param("pwd"))) {
            return fail(reply, "Incorrect password");
        }
        // The institute used is always the user's own institute_id, not one chosen by the caller.
        JSONObject institute = store.institute(user.optString("institute_id"));
        putInstitute(reply, user, institute);
        put(reply, "status", "1");
        put(reply, "msg", "Login successful");
        put(reply, "ID", user.optString("user_id"));
        put(reply, "name", user.optString("name"));
        put(reply, "profile_pic", user.optString("profile_pic"));
        put(reply, "countryName", store.countryName(user.optString("country_id")));
        // Role 4 gets the first child that store.children lists for this institute as the selected
        // student. With no children, student_id and student_name keep the "" from the pre-fill.
        if (reply.optString("role_id").equals("4")) {
            List<JSONObject> children = store.children(user, institute.optString("institute_id"));
            if (!children.isEmpty()) {
                put(reply, "student_id", children.get(0).optString("user_id"));
                put(reply, "student_name", children.get(0).optString("name"));
            }
        }
        return reply.toString();
    }

    /**
     * Status "0" marks failure. All other pre-filled fields keep their "" values.
     */
    private static String fail(JSONObject reply, String message) {
        put(reply, "status", "0");
        put(reply, "msg", message);
        return reply.toString();
    }

    /**
     * The fields that describe the user in one institute, shared by the login reply and each
     * multi_institute.php entry: role, institute, feature flags, ad and drawer flags. Ads and the
     * premium button follow the institute's paid state.
     */
    private void putInstitute(JSONObject entry, JSONObject user, JSONObject institute) {
        // The role is looked up for this institute through store.roleIn, so each institute entry
        // can carry its own role.
        String instituteId = institute.optString("institute_id");
        String roleId = store.roleIn(user, instituteId);
        boolean paid = store.isPaid(instituteId);
        put(entry, "city", user.optString("city"));
        put(entry, "role_id", roleId);
        // A role id with no role record gives an empty role name.
        put(entry, "role", store.role(roleId) == null ? "" : store.role(roleId).optString("role"));
        put(entry, "institute_id", instituteId);
        put(entry, "institute_name", institute.optString("institute_name"));
        put(entry, "is_only_calander", institute.optString("is_only_calander"));
        // features and drawer are copied key by key after the fixed fields, so a key they share
        // with those fields replaces it. The premium, status and ad keys are written afterwards,
        // so they always follow the paid state.
        copy(institute.optJSONObject("features"), entry);
        copy(institute.optJSONObject("drawer"), entry);
        // Example: a paid institute gets is_premium_button "0", institute_status "1" and every ad
        // flag "1", which hides the ads. An unpaid one gets "1", "0" and "0" for every ad flag.
        put(entry, "is_premium_button", paid ? "0" : "1");
        put(entry, "institute_status", paid ? "1" : "0");
        for (String key : AD_KEYS) put(entry, key, paid ? "1" : "0");
    }

    /**
     * A null source copies nothing, and so does one with no keys, where names() is null. Values
     * are copied as they are, nested objects included.
     */
    private static void copy(JSONObject from, JSONObject to) {
        if (from == null) return;
        JSONArray names = from.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            put(to, names.optString(i), from.opt(names.optString(i)));
        }
    }

    /** Param user_id. Status 0 with info[0]; 101 for an unknown user. */
    String userDetails(Request request) {
        // Unlike login, status is a number here and success is 0.
        JSONObject reply = new JSONObject();
        JSONObject user = store.user(request.param("user_id"));
        if (user == null) {
            put(reply, "status", 101);
            put(reply, "msg", "No such user");
            return reply.toString();
        }
        JSONObject institute = store.institute(user.optString("institute_id"));
        // Rights come from the user's role in their own institute. With no role record, each right
        // is "0".
        JSONObject role = store.role(store.roleIn(user, institute.optString("institute_id")));
        JSONObject info = new JSONObject();
        put(info, "user_id", user.optString("user_id"));
        put(info, "name", user.optString("name"));
        put(info, "mobile", user.optString("mobile"));
        put(info, "countrie_id", user.optString("country_id"));
        put(info, "city", user.optString("city"));
        put(info, "institute_id", institute.optString("institute_id"));
        put(info, "institute_name", institute.optString("institute_name"));
        put(info, "institute_logo", institute.optString("insti_logo"));
        put(info, "profile_pic", user.optString("profile_pic"));
        for (String right : new String[]{"is_admin", "class_create", "can_discuss", "can_create_store"}) {
            put(info, right, role == null ? "0" : role.optString(right));
        }
        // ProfileApi.putProfile adds further profile fields to the same info object before it is
        // wrapped in a one-element array.
        ProfileApi.putProfile(info, user);
        put(reply, "status", 0);
        put(reply, "msg", "User details");
        put(reply, "info", new JSONArray().put(info));
        return reply.toString();
    }

    /** Params id, dvcid, add_dvcid. Keeps the push key on the user; replies with profile_pic. */
    String registerDevice(Request request) {
        JSONObject reply = new JSONObject();
        JSONObject user = store.user(request.param("id"));
        if (user == null) {
            put(reply, "status", "0");
            put(reply, "msg", "No such user");
            put(reply, "profile_pic", "");
            return reply.toString();
        }
        // A missing dvcid stores "", replacing any earlier key on this user.
        put(user, "dvcid", request.param("dvcid", ""));
        put(reply, "status", "1");
        put(reply, "msg", "Device registered");
        put(reply, "profile_pic", user.optString("profile_pic"));
        return reply.toString();
    }

    /** Param username (country code and mobile). Status 0 with user_id; 101 unknown; 1 empty. */
    String checkUser(Request request) {
        JSONObject reply = new JSONObject();
        String username = request.param("username", "");
        // The lookup runs first, but the empty check wins: a username with no digits under
        // Store.digits gives status 1 even if a user was found.
        JSONObject user = store.userByMobile(username);
        if (Store.digits(username).isEmpty()) {
            put(reply, "status", 1);
            put(reply, "msg", "Please enter your mobile number");
        } else if (user == null) {
            put(reply, "status", 101);
            put(reply, "msg", "This mobile number is not registered");
        } else {
            put(reply, "status", 0);
            put(reply, "msg", "User found");
            put(reply, "user_id", user.optString("user_id"));
        }
        return reply.toString();
    }

    /** Param user_id. Makes an OTP for the user's mobile (read by tests via Store.lastOtp). */
    String sendForgetOtp(Request request) {
        JSONObject reply = new JSONObject();
        JSONObject user = store.user(request.param("user_id"));
        if (user == null) {
            put(reply, "status", 101);
            put(reply, "msg", "No such user");
        } else {
            // The OTP is kept under Store.fullMobile(user), the same key that check_otp.php and
            // change_password.php use. The reply shows the "+"-prefixed number, not the OTP.
            store.newOtp(Store.fullMobile(user));
            put(reply, "status", 0);
            put(reply, "msg", "OTP sent to +" + user.optString("country_code") + " " + user.optString("mobile"));
        }
        return reply.toString();
    }

    /** Params user_id, otp. Status 0 when it is the OTP last sent; 1 wrong; 101 unknown user. */
    String checkOtp(Request request) {
        JSONObject reply = new JSONObject();
        JSONObject user = store.user(request.param("user_id"));
        if (user == null) {
            put(reply, "status", 101);
            put(reply, "msg", "No such user");
        } else if (store.useOtp(Store.fullMobile(user), request.param("otp"))) {
            put(reply, "status", 0);
            put(reply, "msg", "OTP verified");
        } else {
            put(reply, "status", 1);
            put(reply, "msg", "Invalid OTP");
        }
        return reply.toString();
    }

    /** Params user_id, new_pass. Only after check_otp.php succeeded. Status 0 ok; 1; 101. */
    String changePassword(Request request) {
        JSONObject reply = new JSONObject();
        JSONObject user = store.user(request.param("user_id"));
        String password = request.param("new_pass", "");
        // The checks run in order: unknown user, then empty password, then the OTP verification.
        // An empty password therefore never reaches store.takeOtpVerified.
        if (user == null) {
            put(reply, "status", 101);
            put(reply, "msg", "No such user");
        } else if (password.isEmpty()) {
            put(reply, "status", 1);
            put(reply, "msg", "Please enter a new password");
        } else if (!store.takeOtpVerified(Store.fullMobile(user))) {
            put(reply, "status", 1);
            put(reply, "msg", "Please verify the OTP first");
        } else {
            // The new password goes on the user record, which login compares with pwd.
            put(user, "password", password);
            put(reply, "status", 0);
            put(reply, "msg", "Password changed successfully");
        }
        return reply.toString();
    }

    /**
     * Params ID, i_id. Status "0" with user_status ("0" = account deactivated, with
     * display_message) and one entry per institute of the user, as SharedPreferenceClass reads it.
     */
    String multiInstitute(Request request) {
        // Statuses are reversed from login here: "0" is success and "1" is an unknown user.
        JSONObject reply = new JSONObject();
        JSONObject user = store.user(request.param("ID"));
        if (user == null) {
            put(reply, "status", "1");
            put(reply, "msg", "No such user");
            return reply.toString();
        }
        // Any status other than "0", a missing one included, counts as active.
        boolean active = !user.optString("status").equals("0");
        put(reply, "status", "0");
        put(reply, "user_status", active ? "1" : "0");
        put(reply, "display_message", active ? "" : "Your account has been deactivated. Please contact your institute.");
        JSONArray institutes = new JSONArray();
        // One entry per membership that store.memberships returns. Each is built like the login
        // reply, plus logo, d_flags and the user's own id as student_id.
        for (JSONObject membership : store.memberships(user)) {
            JSONObject institute = store.institute(membership.optString("institute_id"));
            JSONObject entry = new JSONObject();
            putInstitute(entry, user, institute);
            put(entry, "insti_logo", institute.optString("insti_logo"));
            put(entry, "d_flags", institute.optJSONObject("d_flags"));
            put(entry, "student_id", user.optString("user_id"));
            // Role 4 in that institute gets children.data listing every child, not only the first
            // one as in login.
            if (entry.optString("role_id").equals("4")) {
                JSONArray data = new JSONArray();
                for (JSONObject child : store.children(user, institute.optString("institute_id"))) {
                    JSONObject item = new JSONObject();
                    put(item, "student_id", child.optString("user_id"));
                    put(item, "student_name", child.optString("name"));
                    data.put(item);
                }
                put(entry, "children", put(new JSONObject(), "data", data));
            }
            institutes.put(entry);
        }
        put(reply, "institutes", institutes);
        return reply.toString();
    }

    /**
     * Params mobile (country code and number, digits), and from RegistrationActivity coupon_no (the
     * institute's registration code) and reg_type. Status 101 when the number is registered. With
     * a code: 1 for a wrong one, else 0 with the OTP sent by SMS (the app compares it itself).
     * Without one (RegistrationActivityPhase1): 0 with display_message and the field_* flags of
     * the fields the next step asks for ("1" = ask) and name ("" for a new number).
     */
    String registerOtpCoupon(Request request) {
        JSONObject reply = new JSONObject();
        // mobile defaults to "" but code stays null when it is missing. Only a missing coupon_no
        // takes the no-code branch; coupon_no="" is looked up as a code and fails as invalid.
        String mobile = request.param("mobile", "");
        String code = request.param("coupon_no");
        // A registered number gives 101 whatever the code.
        if (store.userByMobile(mobile) != null) {
            put(reply, "status", 101);
            put(reply, "msg", "Mobile Number Already Exist");
        } else if (code == null) {
            put(reply, "status", 0);
            put(reply, "msg", "New number");
            put(reply, "display_message", "+" + mobile + " is not registered yet. Continue to register it.");
            for (String field : new String[]{"field_name", "field_password", "field_city", "field_role", "field_institute_code"}) {
                put(reply, field, "1");
            }
            put(reply, "name", "");
        } else if (store.instituteByCode(code) == null) {
            put(reply, "status", 1);
            put(reply, "msg", "Invalid registration code");
        } else {
            put(reply, "status", 0);
            put(reply, "msg", "OTP sent");
            // The OTP is returned under the key OTP and kept in the store under the mobile exactly
            // as sent.
            put(reply, "OTP", store.newOtp(mobile));
        }
        return reply.toString();
    }

    /** Param mobile. Status 0 with the OTP sent by SMS; 101 when the number is registered. */
    String registerOtp(Request request) {
        // Works like the coded path of register_otp_coupon.php, without the code check.
        JSONObject reply = new JSONObject();
        String mobile = request.param("mobile", "");
        if (store.userByMobile(mobile) != null) {
            put(reply, "status", 101);
            put(reply, "msg", "Mobile Number Already Exist");
        } else {
            put(reply, "status", 0);
            put(reply, "msg", "OTP sent");
            put(reply, "OTP", store.newOtp(mobile));
        }
        return reply.toString();
    }

    /**
     * Params name, country (country id), city (city id), mobile (country code and number), pwd,
     * coupon_no (registration code), reg_type (the role id: 2, 3 or 4), register="register".
     * Stores the user in the code's institute. Status "1" with stud_id and the institute fields
     * of the login reply; "101" number registered, "102" wrong code, "100" otherwise, each with msg.
     */
    String userRegistration(Request request) {
        JSONObject reply = new JSONObject();
        // The mobile is cut down to digits by Store.digits before any check, so the duplicate
        // check and the stored user both use that form.
        String mobile = Store.digits(request.param("mobile"));
        String roleId = request.param("reg_type", "");
        JSONObject institute = store.instituteByCode(request.param("coupon_no", ""));
        JSONObject country = store.find("countries", "country_id", request.param("country", ""));
        // The checks run in a fixed order and a reply names only the first failure: a missing
        // field (100), a taken number (101), an unknown code (102), then a role outside 2 to 4
        // (100). The name is trimmed, so a name of only spaces fails.
        if (!"register".equals(request.param("register")) || mobile.isEmpty()
                || request.param("pwd", "").isEmpty() || request.param("name", "").trim().isEmpty()) {
            put(reply, "status", "100");
            put(reply, "msg", "Make sure all fields are correct!");
        } else if (store.userByMobile(mobile) != null) {
            put(reply, "status", "101");
            put(reply, "msg", "Mobile Number Already Exist");
        } else if (institute == null) {
            put(reply, "status", "102");
            put(reply, "msg", "Invalid registration code");
        } else if (!roleId.matches("[234]")) {
            put(reply, "status", "100");
            put(reply, "msg", "Please choose a type");
        } else {
            // The mobile is split using the country's country_code. Example: code "44" and mobile
            // "447700" store country_code "44" and mobile "7700". If the mobile does not start
            // with the code, country_code is "" and the whole mobile is kept. With no country
            // found, code is "", startsWith("") is true, and the mobile is also kept whole.
            String code = country == null ? "" : country.optString("country_code");
            String instituteId = institute.optString("institute_id");
            JSONObject user = new JSONObject();
            put(user, "name", request.param("name").trim());
            put(user, "country_code", mobile.startsWith(code) ? code : "");
            put(user, "mobile", mobile.startsWith(code) ? mobile.substring(code.length()) : mobile);
            put(user, "password", request.param("pwd"));
            put(user, "country_id", country == null ? "" : country.optString("country_id"));
            put(user, "city", cityName(country, request.param("city", "")));
            put(user, "status", "1");
            put(user, "profile_pic", "");
            put(user, "institute_id", instituteId);
            // The user gets one membership, in the code's institute with the chosen role, and
            // institute_id names that institute as the user's own.
            put(user, "institutes", new JSONArray().put(put(put(new JSONObject(), "institute_id", instituteId), "role_id", roleId)));
            // store.insert returns the id stored under user_id, which the reply gives as stud_id.
            String userId = store.insert("users", "user_id", user);
            // The reply carries the same institute fields as a login, with student_id and
            // student_name left empty.
            putInstitute(reply, user, institute);
            put(reply, "status", "1");
            put(reply, "msg", "Registration successful");
            put(reply, "stud_id", userId);
            put(reply, "institute_logo", institute.optString("insti_logo"));
            put(reply, "student_id", "");
            put(reply, "student_name", "");
        }
        return reply.toString();
    }

    /**
     * Finds the city name whose city_id matches in the country's cities array. An unknown country
     * or city gives "".
     */
    private static String cityName(JSONObject country, String cityId) {
        JSONArray cities = country == null ? null : country.optJSONArray("cities");
        for (int i = 0; cities != null && i < cities.length(); i++) {
            if (cities.optJSONObject(i).optString("city_id").equals(cityId)) return cities.optJSONObject(i).optString("city");
        }
        return "";
    }

    /** A plain HTML page (the privacy policy and the terms). */
    private static String page(String title, String text) {
        // Both strings are placed into the markup as given.
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
    }
}
