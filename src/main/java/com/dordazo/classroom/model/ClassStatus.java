/*
 * Model for one classroom, built from a JSON object. The constructor reads each field by the key
 * constants at the bottom of the class and stores it through the setters. It then exposes the
 * values as strings, plus a boolean joined flag and a keyword list. Keys read with getString must
 * be present. If one is missing, a JSONException ends the constructor early and every field not
 * yet set stays null.
 */
package com.dordazo.classroom.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassStatus {
    private String mClassId, mUserStatus,  mCreateUser_id, mClassRoomName, mTest, mMaterial, mDiscussion, mCityName, mPoints, mFreeMaterial, mPaidMaterial, mStudentJoinedNo, mProfilePic, mByUserName,mTestMaterial;
    /**
     * Raw text of the is_joined value, kept next to the parsed boolean isJoined.
     */
    private String strIsJoined;
    private boolean isJoined;
    public ArrayList<String> keywords;
    public String class_image;
    private String class_desc;


    public String getStrIsJoined() {
        return strIsJoined;
    }

    public void setStrIsJoined(String strIsJoined) {
        this.strIsJoined = strIsJoined;
    }

    public ClassStatus(JSONObject jsonObject) {
        try {
            // getString throws if the key is absent, skipping every later setter, while optString
            // puts "" in place of a missing key.
            setClassId(jsonObject.getString(CLASS_ID));
            setmCreateUser_id(jsonObject.getString(CREATE_USER_ID));
            setByUserName(jsonObject.getString(BY_USER_NAME));
            setmUserStatus(jsonObject.optString(USER_STATUS));
            setProfilePic(jsonObject.getString(PROFILE_PIC));
            setClassroomName(jsonObject.getString(CLASSROOM_NAME));
            setCityName(jsonObject.optString(CITY_NAME));
            setmTestMaterial(jsonObject.optString(TEST_MATERIAL));
            setFreeMaterial(jsonObject.getString(FREE_MATERIAL));
            setPaidMaterial(jsonObject.getString(PAID_MATERIAL));
            setStudentJoinedNo(jsonObject.optString(STUDENTJOINED_NO));

            setStrIsJoined(jsonObject.optString(IS_JOIN));
            // optBoolean gives true only for a JSON true or the text "true" in any case, so a
            // value such as "1" or a missing key gives false.
            setIsJoined(jsonObject.optBoolean(IS_JOIN));

            // The three permission keys are read straight as strings, and the names differ:
            // can_post_topic goes to discussion, can_store_mat to material and can_test to test.
            setDiscussion(jsonObject.optString("can_post_topic"));
            setMaterials(jsonObject.optString("can_store_mat"));
            setTest(jsonObject.optString("can_test"));

            setClass_desc(jsonObject.optString(CLASSROOM_DESC));

            // getJSONArray throws when keywords is missing or not an array, which also leaves
            // class_image unset.
            setKeywords(jsonObject.getJSONArray(KEYWORDS));

            setClass_image(jsonObject.optString(CLASS_IMAGE));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getClass_image() {
        return class_image;
    }

    public void setClass_image(String class_image) {
        this.class_image = class_image;
    }

    public String getClass_desc() {
        return class_desc;
    }

    public void setClass_desc(String class_desc) {
        this.class_desc = class_desc;
    }

    public ArrayList<String> getKeywords() {
        return keywords;
    }

    /**
     * Each element becomes its text form, so [5, "math"] becomes "5" and "math"; an element that
     * cannot be read is skipped after its stack trace is printed.
     */
    public void setKeywords(JSONArray jsonArray) {
        ArrayList<String> kwords = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++){
            try {
                kwords.add(jsonArray.get(i).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.keywords = kwords;
    }

    public void setClassId(String ClassId) {
        mClassId = ClassId;
    }

    public String getClassId() {
        return mClassId;
    }

    public void setClassroomName(String classroomName) {
        mClassRoomName = classroomName;
    }

    public String getClassroomName() {
        return mClassRoomName;
    }

    public void setDiscussion(String mDiscussion) {
        this.mDiscussion = mDiscussion;
    }

    public String getDiscussion() {
        return mDiscussion;
    }

    public void setMaterials(String mMaterial) {
        this.mMaterial = mMaterial;
    }

    public String getMaterial() {
        return mMaterial;
    }

    public void setTest(String mTest) {
        this.mTest = mTest;
    }

    public String getTest() {
        return mTest;
    }

    public  void setByUserName(String userName){
        mByUserName=userName;
    }

    public String getByUserName(){
        return mByUserName;
    }

    public String getmUserStatus() {
        return mUserStatus;
    }

    public void setmUserStatus(String mUserStatus) {
        this.mUserStatus = mUserStatus;
    }

    public String getmCreateUser_id() {
        return mCreateUser_id;
    }

    public void setmCreateUser_id(String mCreateUser_id) {
        this.mCreateUser_id = mCreateUser_id;
    }

    public void setCityName(String cityName){
        mCityName=cityName;
    }

    public  String getCityName(){
        return mCityName;
    }

    /**
     * The constructor never sets points, so it stays null until this is called.
     */
    public  void setPoints(String points){
        mPoints=points;
    }

    public String getPoints(){
        return mPoints;
    }

    public String getmTestMaterial() {
        return mTestMaterial;
    }

    public void setmTestMaterial(String mTestMaterial) {
        this.mTestMaterial = mTestMaterial;
    }

    public void setFreeMaterial(String freeMaterial){
        mFreeMaterial=freeMaterial;
    }

    public String getFreeMaterial(){
        return  mFreeMaterial;
    }

    public void setPaidMaterial(String paidMaterial){
        mPaidMaterial=paidMaterial;
    }

    public String getPaidMaterial(){
        return mPaidMaterial;
    }

    public void setStudentJoinedNo(String studentJoinedNo){
        mStudentJoinedNo=studentJoinedNo;
    }

    public  String getStudentJoinedNo(){
        return mStudentJoinedNo;
    }

    public String getProfilePic(){
        return mProfilePic;
    }

    public void setProfilePic(String ProfilePic){
        mProfilePic=ProfilePic;
    }

    public boolean isJoined() {
        return isJoined;
    }

    public void setIsJoined(boolean isJoined) {
        this.isJoined = isJoined;
    }


    /**
     * JSON keys read by the constructor; each must match the server's field name exactly,
     * including case, as in "Profile_pic" and "Create_By".
     */
    public static final String CLASS_ID = "class_id";
    public static final String CLASSROOM_NAME = "class_name";
    public static final String CREATE_USER_ID = "user_id";
    public static final String CITY_NAME = "city";
    public static final String FREE_MATERIAL = "free_materials";
    public static final String PAID_MATERIAL = "paid_materials";
    public static final String STUDENTJOINED_NO = "members";
    public static final String PROFILE_PIC = "Profile_pic";
    public static final String BY_USER_NAME = "Create_By";
    public static final String IS_JOIN = "is_joined";
    public static final String TEST_MATERIAL="tests";
    public static final String USER_STATUS="user_status";
    public static final String KEYWORDS="keywords";

    public static final String CLASS_IMAGE="class_image";
    public static final String CLASSROOM_DESC="class_desc";
}
