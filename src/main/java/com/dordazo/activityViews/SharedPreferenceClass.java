/*
 * Copies one institute's settings out of a cached multi-institute JSON response into app
 * preferences and the user session. Every method reads the string stored under
 * multi_institute_response and parses its institutes array. It then acts on the entries whose
 * institute_name equals the given name, ignoring case and any spaces around the argument.
 * saveInstituteDetail writes feature, drawer, ad and child values and fills the session;
 * setParendDashboardFlags and saveAdvertiseFlags write smaller subsets; getInstituteId and
 * getChildList only read. Nothing happens until that response has been stored, and each writing
 * method ends a successful match with SharedPreferenceUtil.save().
 */
package com.dordazo.activityViews;

import com.facebook.FacebookSdk;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.common.StdSessionManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and keeps no state of its own; all shared data lives in preferences
 * and the session.
 */
public class SharedPreferenceClass {
    /*for setting single institute details*/
    public static void saveInstituteDetail(String Instname){
        String city,name,pro_pic,role_id,role="",institute_id,institute_name;
        String multiInstituteRespionse="";
        // The session is built from the application context held by FacebookSdk.
        StdSessionManager session = new StdSessionManager(FacebookSdk.getApplicationContext());
        multiInstituteRespionse= SharedPreferenceUtil.getString("multi_institute_response","");
        // Slots 1 to 11 are filled on a match and slot 0 is never written; only slots 4, 5, 6, 9
        // and 10 are passed on to the session.
        String[] result = new String[12];
        // A missing or empty cached response skips all work, leaving preferences and session
        // untouched.
        if(multiInstituteRespionse!=null && !multiInstituteRespionse.equalsIgnoreCase("")) {
            try {
                JSONObject obj=new JSONObject(multiInstituteRespionse);
                String success=obj.getString("status");
                JSONArray array=obj.getJSONArray("institutes");
                if (array != null && array.length() > 0) {
                    // The loop does not stop at the first match, so if several institutes share a
                    // name each one is applied in order and the last one's values remain.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject subObj=array.getJSONObject(i);
                       String instName =subObj.optString("institute_name");
                        if(instName.equalsIgnoreCase(Instname.trim())) {
                             // The user name comes from preferences, not from the institute entry,
                             // so it is the same whichever institute is chosen.
                             name = SharedPreferenceUtil.getString("user_name", "");
                            // getString throws JSONException when a key is absent; the outer catch
                            // then ends the whole method, skipping the remaining writes, save()
                            // and the session update for this and any later entries.
                            city = subObj.getString("city");
                             pro_pic = subObj.getString("insti_logo");
                             role_id = subObj.getString("role_id");
                             role = subObj.getString("role");
                             institute_id = subObj.getString("institute_id");
                             institute_name = subObj.getString("institute_name");

                            // Role id "2" fires the Faculty Dashboard analytics event before any
                            // preference is written.
                            if(role_id.equalsIgnoreCase("2")){
                                CommonUtil.eventCall("Faculty Dashboard");
                            }
                            // The role preference receives the role_id value, not the role text
                            // read above.
                            SharedPreferenceUtil.putValue("role", subObj.optString("role_id"));

                            // Feature switches are copied as the raw strings from the response,
                            // and getString makes each of these keys required.
                            SharedPreferenceUtil.putValue("calender", subObj.getString("is_calander"));
                            SharedPreferenceUtil.putValue("discuss", subObj.getString("is_discussion"));
                            SharedPreferenceUtil.putValue("practice", subObj.getString("is_practice"));
                            // optString yields an empty string for a missing key, so fields read
                            // this way are optional.
                            SharedPreferenceUtil.putValue("profilePicLogin", subObj.optString("insti_logo"));
                            SharedPreferenceUtil.putValue("store", subObj.getString("is_store"));
                            SharedPreferenceUtil.putValue("test", subObj.getString("is_test"));
                            SharedPreferenceUtil.putValue("institute_name", subObj.optString("institute_name"));
                            SharedPreferenceUtil.putValue("is_calender_only", subObj.optString("is_only_calander"));
                            SharedPreferenceUtil.putValue("premiumButton", subObj.getString("is_premium_button"));
                            SharedPreferenceUtil.putValue("classStrip", subObj.getString("is_class_strip"));
                            SharedPreferenceUtil.putValue("inviteButton", subObj.getString("is_invite_button"));
                            SharedPreferenceUtil.putValue("classMemberBlueBox", subObj.getString("is_class_member_blue_box"));

                            SharedPreferenceUtil.putValue("institute_name", subObj.optString("institute_name"));
                            SharedPreferenceUtil.putValue("institute_id", subObj.optString("institute_id"));

                            // Some JSON keys differ from their preference keys; for example
                            // drawer_insti_profile is stored as drawer_institute_profile and
                            // drawer_institutecode as drawer_institute_code.
                            SharedPreferenceUtil.putValue("drawer_gallery", subObj.optString("drawer_gallery"));
                            SharedPreferenceUtil.putValue("drawer_dashboard", subObj.optString("drawer_dashboard"));
                            SharedPreferenceUtil.putValue("drawer_institute_profile", subObj.optString("drawer_insti_profile"));
                            SharedPreferenceUtil.putValue("drawer_watchlist", subObj.optString("drawer_watchlist"));
                            SharedPreferenceUtil.putValue("drawer_notice", subObj.optString("drawer_notice"));
                            SharedPreferenceUtil.putValue("drawer_institute_code", subObj.optString("drawer_institutecode"));


                            //Advertisement show
                            SharedPreferenceUtil.putValue("flag_adv_show", subObj.optString("institute_status"));
                            // These ad placement values are the same set, from the same JSON keys,
                            // that saveAdvertiseFlags writes, so either method leaves them equal
                            // for a given entry.
                            SharedPreferenceUtil.putValue("ad_classroom_list", subObj.optString("ad_classroom_list"));
                            SharedPreferenceUtil.putValue("ad_calender_event_list", subObj.optString("ad_calender_event_list"));
                            SharedPreferenceUtil.putValue("ad_discussion_detail_list", subObj.optString("ad_discussion_detail_list"));
                            SharedPreferenceUtil.putValue("ad_gallary_list_adapter", subObj.optString("ad_gallary_list_adapter"));
                            SharedPreferenceUtil.putValue("ad_result_back_button", subObj.optString("ad_result_back_button"));
                            SharedPreferenceUtil.putValue("ad_image_view_pager", subObj.optString("ad_image_view_pager"));
                            SharedPreferenceUtil.putValue("ad_material_list", subObj.optString("ad_material_list"));
                            SharedPreferenceUtil.putValue("ad_open_material_list", subObj.optString("ad_open_material_list"));
                            SharedPreferenceUtil.putValue("ad_gallary_view_bottom", subObj.optString("ad_gallary_view_bottom"));
                            SharedPreferenceUtil.putValue("ad_event_detail", subObj.optString("ad_event_detail"));
                            SharedPreferenceUtil.putValue("ad_notification_activity", subObj.optString("ad_notification_activity"));
                            SharedPreferenceUtil.putValue("ad_practice_qpage", subObj.optString("ad_practice_qpage"));
                            SharedPreferenceUtil.putValue("ad_quiz_qpage", subObj.optString("ad_quiz_qpage"));
                            SharedPreferenceUtil.putValue("ad_discussion_detail_page_open", subObj.optString("ad_discussion_detail_page_open"));
                            // Stored under a preference key that differs from its JSON key
                            // ad_quiz_result_back_button.
                            SharedPreferenceUtil.putValue("ad_quize_result_back_preseed", subObj.optString("ad_quiz_result_back_button"));
                            SharedPreferenceUtil.putValue("ad_parent_dashboard_bottom", subObj.optString("ad_parent_dashboard_bottom"));
                            SharedPreferenceUtil.putValue("ad_discussion_list_page_card_page_bottom", subObj.optString("ad_discussion_list_page_card"));
                            // Child data is optional; without a children object or with an empty
                            // data array, user111, userId1 and userName1 keep whatever they held
                            // before.
                            if(subObj.optJSONObject("children")!=null){
                                JSONObject studentObject=subObj.optJSONObject("children");
                                JSONArray studentArray=studentObject.optJSONArray("data");
                                if(studentArray!=null&&studentArray.length()>0){
                                    // Each child overwrites the same keys, so after the loop they
                                    // describe the last child in the array; with children A then
                                    // B, userName1 ends as B's name.
                                    for (int j = 0; j < studentArray.length(); j++) {
                                        JSONObject stdSubObj=studentArray.optJSONObject(j);
                                        // For role id 4, userId1 gets the child's own student_id
                                        // and user111 the institute entry's student_id; for other
                                        // roles userId1 gets the institute entry's student_id and
                                        // only the name comes from the child.
                                        if(role_id.trim().equalsIgnoreCase("4")){
                                            SharedPreferenceUtil.putValue("user111",subObj.optString("student_id"));
                                            SharedPreferenceUtil.putValue("userId1",stdSubObj.optString("student_id"));
                                            // Unlike the optString calls around it, a missing
                                            // student_name here throws and aborts the method
                                            // through the outer catch.
                                            SharedPreferenceUtil.putValue("userName1",stdSubObj.getString("student_name"));
                                        }else{
                                            SharedPreferenceUtil.putValue("userId1",subObj.optString("student_id"));
                                            SharedPreferenceUtil.putValue("userName1",stdSubObj.optString("student_name"));
                                        }
                                    }
                                }
                            }
                            // Reached only when every required key above was present for this
                            // entry.
                            SharedPreferenceUtil.save();
                            // success is the response-level status, so every matched institute
                            // reports the same value.
                            result[1] = success;
                            result[2] = "";
                            result[3] = "";
                            result[4] = city;
                            result[5] = name;
                            result[6] = pro_pic;
                            result[7] = role_id;
                            result[8] = role;
                            result[9] = institute_id;
                            result[10] = institute_name;
                            // Slot 11 is a fixed country string, not taken from the response.
                            result[11] = "india";

                            // The session receives city, user name, logo, institute id and
                            // institute name from the result slots, matching the values just read
                            // for this entry.
                            session.createUserCity(result[4]);
                            session.createUserName(result[5]);
                            session.createUserPic(result[6]);
                            session.createInstituteId(result[9]);
                            session.createInstituteName(result[10]);

                        }
                    }
                }

            } catch (Exception e) {
                // Any failure, including a malformed response or a null name argument, is printed
                // and swallowed, so callers get no signal that nothing was saved.
                e.printStackTrace();
            }

        }
    }


    /*for getting institute_id*/
    public static String getInstituteId(String Instname){
        // Returns the institute_id of the last entry whose name matches, or an empty string when
        // there is no cached response, no match or a parse error.
        String multiInstituteRespionse="";
        String institute_id="";
        multiInstituteRespionse=SharedPreferenceUtil.getString("multi_institute_response","");
        if(multiInstituteRespionse!=null&&!multiInstituteRespionse.equalsIgnoreCase("")){
            try {
                JSONObject obj=new JSONObject(multiInstituteRespionse);
                // The status value is discarded, but getString makes it required: a response
                // without status throws and the method returns an empty string.
                obj.getString("status");
                JSONArray array=obj.getJSONArray("institutes");
                if(array!=null&&array.length()>0){
                    for (int i = 0; i <array.length(); i++) {
                        JSONObject subObj = array.getJSONObject(i);
                        String instName =subObj.optString("institute_name");
                        // There is no break, so a later entry with the same name replaces an
                        // earlier id.
                        if(instName.equalsIgnoreCase(Instname.trim())){
                             institute_id = subObj.getString("institute_id");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return institute_id;
    }

    /*for setting parent dashboard flags*/
    public static void setParendDashboardFlags(String Instname){
        // Writes four boolean dashboard flags from the matched entry's d_flags object.
        String multiInstituteRespionse="";
        multiInstituteRespionse=SharedPreferenceUtil.getString("multi_institute_response","");
        if(multiInstituteRespionse!=null&&!multiInstituteRespionse.equalsIgnoreCase("")){
            try {
                JSONObject obj=new JSONObject(multiInstituteRespionse);
                JSONArray array=obj.getJSONArray("institutes");
                if(array!=null&&array.length()>0){
                    for (int i = 0; i <array.length(); i++) {
                        JSONObject subObj = array.getJSONObject(i);
                        String instName =subObj.optString("institute_name");
                        if(instName.equalsIgnoreCase(Instname.trim())){
                            // If d_flags is absent, flagObject is null and the resulting exception
                            // is dropped by this inner catch, so no flag is written or saved for
                            // that entry while the loop goes on.
                            try {
                                JSONObject flagObject = subObj.optJSONObject("d_flags");
                                // optInt falls back to 0 for a missing or non-numeric value;
                                // can_view_result 1 or 2 gives true, while 0, absent or text gives
                                // false.
                                SharedPreferenceUtil.putValue("d_flag_analysis", flagObject.optInt("can_view_analaysis") != 0);
                                SharedPreferenceUtil.putValue("d_flag_card_calendar", flagObject.optInt("can_view_calander") != 0);
                                SharedPreferenceUtil.putValue("d_flag_result", flagObject.optInt("can_view_result") != 0);
                                SharedPreferenceUtil.putValue("d_flag_gallery", flagObject.optInt("can_view_gallery") != 0);

                                SharedPreferenceUtil.save();
                            } catch (Exception e) {
                            }

                        }
                    }
                }
            } catch (Exception e) {
                // Only a malformed response or a missing institutes array reaches here; the error
                // is printed and nothing more is written.
                e.printStackTrace();
            }
        }
    }


    /*saving static advertise flags
     * */

    public static void saveAdvertiseFlags(String instituteName){
        // Refreshes only the ad placement values and four feature switches for the matched entry,
        // leaving role, drawer, child and session data alone.
        String multiInstituteRespionse="";
        multiInstituteRespionse=SharedPreferenceUtil.getString("multi_institute_response","");
        if(multiInstituteRespionse!=null&&!multiInstituteRespionse.equalsIgnoreCase("")){
            try {
                JSONObject obj=new JSONObject(multiInstituteRespionse);
                JSONArray array=obj.getJSONArray("institutes");
                if(array!=null&&array.length()>0){
                    for (int i = 0; i <array.length(); i++) {
                        JSONObject subObj = array.getJSONObject(i);
                        String instName =subObj.optString("institute_name");
                        // Only JSONException is caught in this method, so a null instituteName,
                        // once an entry is checked, throws to the caller.
                        if(instName.equalsIgnoreCase(instituteName.trim())) {
                            SharedPreferenceUtil.putValue("ad_classroom_list", subObj.optString("ad_classroom_list"));
                            SharedPreferenceUtil.putValue("ad_calender_event_list", subObj.optString("ad_calender_event_list"));
                            SharedPreferenceUtil.putValue("ad_discussion_detail_list", subObj.optString("ad_discussion_detail_list"));
                            SharedPreferenceUtil.putValue("ad_gallary_list_adapter", subObj.optString("ad_gallary_list_adapter"));
                            SharedPreferenceUtil.putValue("ad_result_back_button", subObj.optString("ad_result_back_button"));
                            SharedPreferenceUtil.putValue("ad_image_view_pager", subObj.optString("ad_image_view_pager"));
                            SharedPreferenceUtil.putValue("ad_material_list", subObj.optString("ad_material_list"));
                            SharedPreferenceUtil.putValue("ad_open_material_list", subObj.optString("ad_open_material_list"));
                            SharedPreferenceUtil.putValue("ad_gallary_view_bottom", subObj.optString("ad_gallary_view_bottom"));
                            SharedPreferenceUtil.putValue("ad_event_detail", subObj.optString("ad_event_detail"));
                            SharedPreferenceUtil.putValue("ad_notification_activity", subObj.optString("ad_notification_activity"));
                            SharedPreferenceUtil.putValue("ad_practice_qpage", subObj.optString("ad_practice_qpage"));
                            SharedPreferenceUtil.putValue("ad_quiz_qpage", subObj.optString("ad_quiz_qpage"));
                            SharedPreferenceUtil.putValue("ad_discussion_detail_page_open", subObj.optString("ad_discussion_detail_page_open"));
                            SharedPreferenceUtil.putValue("ad_quize_result_back_preseed", subObj.optString("ad_quiz_result_back_button"));
                            SharedPreferenceUtil.putValue("ad_parent_dashboard_bottom", subObj.optString("ad_parent_dashboard_bottom"));
                            SharedPreferenceUtil.putValue("ad_discussion_list_page_card_page_bottom", subObj.optString("ad_discussion_list_page_card"));

                            // These four use getString: a missing key silently stops the method
                            // before save(), after the ad values above have already been put.
                            SharedPreferenceUtil.putValue("store", subObj.getString("is_store"));
                            SharedPreferenceUtil.putValue("test", subObj.getString("is_test"));
                            SharedPreferenceUtil.putValue("discuss", subObj.getString("is_discussion"));
                            SharedPreferenceUtil.putValue("practice", subObj.getString("is_practice"));
                            SharedPreferenceUtil.save();
                        }
                    }
                }
            }catch (JSONException e){}
        }
    }

    /**
     * Maps each child's student_name to its student_id for the matched institute; an empty map
     * means no cached response, no match, no children or a parse error.
     */
    public static HashMap<String,String> getChildList(String instituteName) {
        HashMap<String,String> childList=new HashMap<>();
        String multiInstituteRespionse="";
        multiInstituteRespionse=SharedPreferenceUtil.getString("multi_institute_response","");
        if(multiInstituteRespionse!=null&&!multiInstituteRespionse.equalsIgnoreCase("")) {
            try {
                JSONObject obj =new JSONObject(multiInstituteRespionse);
                JSONArray array=obj.getJSONArray("institutes");
                if(array!=null&&array.length()>0){
                    for(int i=0;i<array.length();i++){
                        JSONObject subObj=array.getJSONObject(i);
                        String instName=subObj.optString("institute_name");
                        if(instName.equalsIgnoreCase(instituteName.trim())){
                           JSONObject childObject= subObj.optJSONObject("children");
                            if(childObject!=null){
                                JSONArray childDataArray=childObject.optJSONArray("data");
                                if(childDataArray!=null&&childDataArray.length()>0){
                                    for(int j=0;j<childDataArray.length();j++){
                                        // Names are the keys, so two children with the same name
                                        // collapse to one entry holding the later id, and matches
                                        // from several entries with the same institute name merge
                                        // into one map.
                                        childList.put(childDataArray.optJSONObject(j).optString("student_name"),childDataArray.optJSONObject(j).optString("student_id"));
                                    }
                                }
                            }
                        }
                    }
                }
            }catch (JSONException e){}
        }
        return childList;
    }


}
