/*
 * Holds one branch entry read from a JSON object: the constructor copies "branch_name" into
 * course_list and "branch_no" into course_id through optString, so a missing key gives an empty
 * string.
 */
package com.dordazo.model;

import org.json.JSONObject;

public class CouserListModel {

    public static final String COURSE_ID = "branch_no";
    public static final String COURSE_NAME = "branch_name";
    public String course_list;
    public String course_id;

    public CouserListModel(JSONObject jsonArray) {
        setCourseList(jsonArray.optString(COURSE_NAME));
        setCourse_id(jsonArray.optString(COURSE_ID));

    }


    public String getCourseList() {
        return course_list;
    }

    public void setCourseList(String course_list) {
        this.course_list = course_list;
    }


    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }
}
