package com.dordazo.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.dordazo.stubserver.Store.put;

/**
 * Country, city and profile endpoints of the backend stand-in: the countries with their cities
 * for the registration pickers (select_countries.php), the list of cities (ckapicity.php) and the
 * profile edit (ckapieditprof.php). The profile fields are kept on the user's row;
 * {@link #putProfile} writes them into a user_details.php reply.
 */
public class ProfileApi {

    /** The profile fields ckapieditprof.php keeps, under the names user_details.php answers with. */
    static final String[] PROFILE_FIELDS = {"about_me", "phone", "std", "school", "career", "hobbies", "awards",
            "user_qualification", "user_current_work", "user_company"};

    private final Store store;

    private ProfileApi(Store store) {
        this.store = store;
    }

    public static void register(BackendServer server) {
        final ProfileApi api = new ProfileApi(server.store());
        server.on("select_countries.php", api::countries);
        server.on("ckapicity.php", api::cities);
        server.on("ckapieditprof.php", api::editProfile);
    }

    /** No params. Status 0 with data[]: {country_id, countryName, country_code, cities[{city_id, city}]}. */
    String countries(Request request) {
        JSONArray data = new JSONArray();
        for (JSONObject country : store.rows("countries")) {
            JSONObject entry = new JSONObject();
            put(entry, "country_id", country.optString("country_id"));
            put(entry, "countryName", country.optString("countryName"));
            put(entry, "country_code", country.optString("country_code"));
            put(entry, "cities", cityList(country));
            data.put(entry);
        }
        JSONObject reply = new JSONObject();
        put(reply, "status", 0);
        put(reply, "msg", "Countries");
        put(reply, "data", data);
        return reply.toString();
    }

    /** No params. Status 0 with cat[]: {city_id, city}, every city of every country, in id order. */
    String cities(Request request) {
        JSONArray cat = new JSONArray();
        for (JSONObject country : store.rows("countries")) {
            JSONArray cities = cityList(country);
            for (int i = 0; i < cities.length(); i++) cat.put(cities.optJSONObject(i));
        }
        JSONObject reply = new JSONObject();
        put(reply, "status", 0);
        put(reply, "cat", cat);
        return reply.toString();
    }

    private static JSONArray cityList(JSONObject country) {
        JSONArray list = new JSONArray();
        JSONArray cities = country.optJSONArray("cities");
        for (int i = 0; cities != null && i < cities.length(); i++) {
            JSONObject city = new JSONObject();
            put(city, "city_id", cities.optJSONObject(i).optString("city_id"));
            put(city, "city", cities.optJSONObject(i).optString("city"));
            list.put(city);
        }
        return list;
    }

    /**
     * Params stu_id, reg_about_me, name, city, phone, school, career, std, hobbies, awards,
     * user_qualification, user_current_work, user_company, editpro="editpro", pauvo. Stores them on
     * the user (a param not sent keeps its value). Reply success "1" / "0" and message.
     */
    String editProfile(Request request) {
        JSONObject reply = new JSONObject();
        JSONObject user = store.user(request.param("stu_id"));
        if (!"editpro".equals(request.param("editpro")) || user == null) {
            put(reply, "success", "0");
            put(reply, "message", user == null ? "No such user" : "Invalid request");
            return reply.toString();
        }
        put(user, "name", request.param("name", user.optString("name")));
        put(user, "city", request.param("city", user.optString("city")));
        put(user, "about_me", request.param("reg_about_me", user.optString("about_me")));
        for (String field : PROFILE_FIELDS) {
            if (!field.equals("about_me")) put(user, field, request.param(field, user.optString(field)));
        }
        put(reply, "success", "1");
        put(reply, "message", "Profile updated successfully");
        return reply.toString();
    }

    /**
     * The profile part of a user_details.php info entry: the fields above ("phone" is the
     * registered mobile until edited) and is_verified, "1" while the phone is the mobile number
     * confirmed by OTP at registration.
     */
    static void putProfile(JSONObject info, JSONObject user) {
        for (String field : PROFILE_FIELDS) put(info, field, user.optString(field));
        String phone = user.has("phone") ? user.optString("phone") : "+" + user.optString("country_code") + user.optString("mobile");
        put(info, "phone", phone);
        put(info, "is_verified", Store.digits(phone).equals(Store.fullMobile(user)) ? "1" : "0");
    }
}
