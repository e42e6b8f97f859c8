/*
 * Reads one classroom record from a JSON object into string fields and two boolean flags, all
 * through setter calls in the constructor. Keys read with getString must be present, and a missing
 * one ends parsing at that line. The other keys use optString, optBoolean or a has check first, so
 * they only fall back to defaults. Nested objects under "city_ios" and "countrie_ios" supply the
 * city and country ids, and the keyword array is kept as JSON text. Getters return stored values
 * unchanged, except getKeyword, which turns null into text.
 */
package com.dordazo.classroom.model;

import org.json.JSONException;
import org.json.JSONObject;

public class YouTabStatus {
	public static final String STATUS_ID = "class_id";
	public static final String USER_ID = "user_id";
	public static final String CREATED_ON = "create_on";
	public static final String VERIFIED_ON = "verified";
	public static final String IS_ACTIVE = "is_active";
	public static final String ACTIVE_DISCUSSION = "active_discussion";
	/**
	 * The key starts with a capital P, while MemberData reads "profile_pic" in lower case; keys
	 * are case-sensitive, so the two classes read different keys.
	 */
	public static final String PROFILE_PIC = "Profile_pic";
	public static final String USER_STATUS = "user_status";
	public static final String IS_PREMIUM = "is_premium";
	public static final String IS_ADMIN = "is_admin";

	public static final String BY_USER_NAME = "Create_By";

	public static final String CITY_NAME = "city";
	public static final String CITY_ID = "cityId";

	public static final String CLASSROOM_NAME = "class_name";
	public static final String STOTRE = "stores";
	public static final String TESTS = "tests";

	public static final String DESCRIPTION = "class_desc";
	public static final String FREE_MATERIAL = "free_materials";
	public static final String PAID_MATERIAL = "paid_materials";
	public static final String STUDENTJOINED_NO = "members";
	public static final String KEYWORD = "keywords";

	private String mUserId;
	private String mClassRoomName;
	private String mByUserName;
	private String mCityName;
	private String mDiscussion;
	private String mMaterial;
	private String mTest;
	private String mFreeMaterial;
	private String mPaidMaterial;
	private String mStudentJoinedNo;
	private String mKey;
	/**
	 * The constructor never fills this, so getPoints returns null until setPoints is called.
	 */
	private String mPoints;
	private String mDesc;

	private String create_on;
	private String user_id;
	private String verified;
	private String is_active;
	private String stores;
	private String tests;

	private String active_discussion;
	private String profile_pic;
	/**
	 * Each of these is set only when its key is present in the response, so each stays null for a
	 * response without it.
	 */
	private String countryId, isDefault, cityId;
	/**
	 * This field and the two flags below are public, so callers can also assign them directly,
	 * without the setters.
	 */
	public String userStatus;

	/**
	 * optBoolean gives false when the key is absent, so a response without "is_admin" or
	 * "is_premium" leaves the flag false.
	 */
	public boolean isAdmin, isPremium;

	// Null until a class type is read from the response
	private String classType;

	public String getProfile_pic() {
		return profile_pic;
	}

	public void setProfile_pic(String profile_pic) {
		this.profile_pic = profile_pic;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getActive_discussion() {
		return active_discussion;
	}

	public void setActive_discussion(String active_discussion) {
		this.active_discussion = active_discussion;
	}

	public String getTests() {
		return tests;
	}

	public void setTests(String tests) {
		this.tests = tests;
	}

	public String getStores() {
		return stores;
	}

	public void setStores(String stores) {
		this.stores = stores;
	}

	public String getIs_active() {
		return is_active;
	}

	public void setIs_active(String is_active) {
		this.is_active = is_active;
	}

	public String getVerified() {
		return verified;
	}

	public void setVerified(String verified) {
		this.verified = verified;
	}

	public String getCreate_on() {
		return create_on;
	}

	public void setCreate_on(String create_on) {
		this.create_on = create_on;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public YouTabStatus(JSONObject jsonobject) {
		// A null object leaves every field null and both flags false.
		if (jsonobject != null) {
			try {
				// A missing required key throws JSONException, caught below, which stops parsing
				// at that line. Later fields stay null and the flags stay false.
				// The class_id value is stored as mUserId, so getUserId returns it;
				// the user_id key goes to setUser_id further down.
				setUserId(jsonobject.getString(STATUS_ID));
				setByUserName(jsonobject.getString(BY_USER_NAME));
				setClassroomName(jsonobject.getString(CLASSROOM_NAME));
				// Unlike the getString reads around it, city, member count and description use
				// optString, so their missing keys give "" and do not stop parsing. They are still
				// skipped when an earlier required read fails.
				setCityName(jsonobject.optString(CITY_NAME));
				setFreeMaterial(jsonobject.getString(FREE_MATERIAL));
				setPaidMaterial(jsonobject.getString(PAID_MATERIAL));
				setStudentjoinedNo(jsonobject.optString(STUDENTJOINED_NO));
				setDescription(jsonobject.optString(DESCRIPTION));

				// The keyword array is kept as its JSON text, so ["a","b"] is stored as that exact
				// string. A missing key or a value that is not an array leaves mKey null.
				if (jsonobject.optJSONArray(KEYWORD) != null)
					setKeyword(jsonobject.optJSONArray(KEYWORD).toString());

				// The city id sits one level down, under the "city_id" key of the "city_ios"
				// object; without the outer key, cityId stays null.
				if (jsonobject.has("city_ios"))
					setCityId(jsonobject.optJSONObject("city_ios").optString(
							"city_id"));

				// The class type value is stored only when its key is present.
				if (jsonobject.has("class_type"))
					setClassType(jsonobject.getString("class_type"));

				// The country id is read the same way, from "countrieId" inside "countrie_ios",
				// spelled exactly as written.
				if (jsonobject.has("countrie_ios"))
					setCountryId(jsonobject.optJSONObject("countrie_ios")
							.optString("countrieId"));
				if (jsonobject.has("is_default"))
					setIsDefault(jsonobject.optString("is_default"));

				// From here on, each read uses optString or optBoolean, neither of which throws
				// for a missing key, so every remaining field gets a value: "" for text and false
				// for the flags.
				setUser_id(jsonobject.optString(USER_ID));
				setCreate_on(jsonobject.optString(CREATED_ON));
				setVerified(jsonobject.optString(VERIFIED_ON));
				setIs_active(jsonobject.optString(IS_ACTIVE));
				setStores(jsonobject.optString(STOTRE));
				setTests(jsonobject.optString(TESTS));
				// These three keys have no constants. Their values are stored through
				// setDiscussion, setMaterials and setTest and read back by getDiscussion,
				// getMaterial and getTest.
				setDiscussion(jsonobject.optString("can_post_topic"));
				setMaterials(jsonobject.optString("can_store_mat"));
				setTest(jsonobject.optString("can_test"));
				setActive_discussion(jsonobject
						.optString(ACTIVE_DISCUSSION));
				setProfile_pic(jsonobject.optString(PROFILE_PIC));
				setUserStatus(jsonobject.optString(USER_STATUS));
				setIsAdmin(jsonobject.optBoolean(IS_ADMIN));
				setIsPremium(jsonobject.optBoolean(IS_PREMIUM));

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public void setUserId(String mId) {
		mUserId = mId;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setDiscussion(String mDisc) {
		mDiscussion = mDisc;
	}

	public String getDiscussion() {
		return mDiscussion;
	}

	public void setMaterials(String mMat) {
		mMaterial = mMat;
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

	public void setClassroomName(String mName) {
		mClassRoomName = mName;
	}

	public String getClassroomName() {
		return mClassRoomName;
	}

	public void setByUserName(String mUsername) {
		mByUserName = mUsername;
	}

	public void setDescription(String mDesc) {
		this.mDesc = mDesc;
	}

	public void setKeyword(String mKey) {
		this.mKey = mKey;
	}

	public String getByUserName() {
		return mByUserName;
	}

	public String getDescription() {
		return mDesc;
	}

	/**
	 * String.valueOf turns an unset keyword into the text "null" rather than a null reference, so
	 * a caller testing for null never matches; a stored array such as ["x"] comes back as its JSON
	 * text.
	 */
	public String getKeyword() {
		return String.valueOf(mKey);
	}

	public void setCityName(String mCity) {
		mCityName = mCity;
	}

	public String getCityName() {
		return mCityName;
	}

	public void setClassType(String mType) {
		classType = mType;
	}

	public String getClassType() {
		return classType;
	}

	public void setPoints(String mPoints) {
		this.mPoints = mPoints;
	}

	public String getPoints() {
		return this.mPoints;
	}

	public void setFreeMaterial(String mMat) {
		this.mFreeMaterial = mMat;
	}

	public String getFreeMaterial() {
		return this.mFreeMaterial;
	}

	public void setPaidMaterial(String mMat) {
		this.mPaidMaterial = mMat;
	}

	public String getPaidMaterial() {
		return this.mPaidMaterial;
	}

	public void setStudentjoinedNo(String mStud) {
		this.mStudentJoinedNo = mStud;
	}

	public String getStudentjoinedNo() {
		return this.mStudentJoinedNo;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	/**
	 * Returns the public field of the same name, whether it was set through setIsAdmin or by
	 * direct assignment.
	 */
	public boolean isAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public boolean isPremium() {
		return isPremium;
	}

	public void setIsPremium(boolean isPremium) {
		this.isPremium = isPremium;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public String getCountryId() {
		return countryId;
	}

}
