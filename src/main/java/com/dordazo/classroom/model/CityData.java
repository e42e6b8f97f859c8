package com.dordazo.classroom.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One city: an entry of the "cat" array from ckapicity.php ({"city": name}), or a name typed into
 * the city token field. Its text is the city name.
 */
public class CityData implements Serializable {

    public static final String CITY = "city";

    private String keyword_name;

    public CityData(JSONObject jsonObject) {
        this.keyword_name = jsonObject.optString(CITY);
    }

    public CityData(String keyword_name) {
        this.keyword_name = keyword_name;
    }

    public String getKeyword_name() {
        return keyword_name;
    }

    @Override
    public String toString() {
        return keyword_name;
    }
}
