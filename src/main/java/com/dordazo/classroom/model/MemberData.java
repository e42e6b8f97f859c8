/*
 * Holds one member record read from a JSON object, plus a checked flag that no JSON key fills. The
 * constructor reads each key named by the constants with optString and stores the result through
 * the matching setter, so every text field starts as a string rather than null. The checked flag
 * starts false and changes only through setIsChecked. All values stay plain strings, with no
 * parsing of dates, flags or numbers.
 */
package com.dordazo.classroom.model;

import org.json.JSONObject;

public class MemberData {
	/**
	 * Keys are matched exactly as written, including case and spaces, so "User", "Admin" and
	 * "Premium User" must arrive in that form or the field reads as an empty string.
	 */
	public static final String MEMBER_ID = "ID";
	public static final String MEMBER_NAME = "User";
	public static final String PROFILE_PIC = "profile_pic";
	public static final String CLASS_IMG = "class_img";
	public static final String CLASS_NAME = "class_name";
	public static final String CITY = "city";
	public static final String PREMIUM_USER = "Premium User";
	public static final String JOIN_DATE = "join_date";
	public static final String ADMIN = "Admin";
	public static final String USER_STATUS = "user_status";
	public static final String M_NO = "mobile";
	public static final String P_NO = "parent_mobile";

	private String strMember_id, strMemberName, strPremiumUser, strJoinDate,
			strAdmin, strCity, strClassName, strClassImage;
	private String profilePic,strUserStatus;
	private String mNO;
	private String pNo;

	/**
	 * Not part of the JSON record: the constructor leaves it false, and only setIsChecked changes
	 * it.
	 */
	private boolean mIsChecked = false;

	/**
	 * A null argument throws NullPointerException on the first optString call. A missing key does
	 * not throw, because optString falls back to an empty string, so a record holding only "ID"
	 * leaves the other eleven text fields as "".
	 */
	public MemberData(JSONObject jsonobject) {
		setStrMember_id(jsonobject.optString(MEMBER_ID));
		setStrMemberName(jsonobject.optString(MEMBER_NAME));
		setStrAdmin(jsonobject.optString(ADMIN));
		setStrJoinDate(jsonobject.optString(JOIN_DATE));
		setStrPremiumUser(jsonobject.optString(PREMIUM_USER));
		setStrClassImage(jsonobject.optString(CLASS_IMG));
		setStrClassName(jsonobject.optString(CLASS_NAME));
		setStrCity(jsonobject.optString(CITY));
		setProfilePic(jsonobject.optString(PROFILE_PIC));
		setStrUserStatus(jsonobject.optString(USER_STATUS));
		setMNO(jsonobject.optString(M_NO));
		setpNo(jsonobject.optString(P_NO));
	}

	/**
	 * Holds the "mobile" value; the "parent_mobile" value is kept apart in pNo and read through
	 * getpNo.
	 */
	public String getMNO() {
		return mNO;
	}

	public void setMNO(String mNO) {
		this.mNO = mNO;
	}

	public String getStrAdmin() {
		return strAdmin;
	}

	public void setStrAdmin(String strAdmin) {
		this.strAdmin = strAdmin;
	}

	public String getStrJoinDate() {
		return strJoinDate;
	}

	public void setStrJoinDate(String strJoinDate) {
		this.strJoinDate = strJoinDate;
	}

	public String getStrClassName() {
		return strClassName;
	}

	public void setStrClassName(String strClassName) {
		this.strClassName = strClassName;
	}

	public String getStrCity() {
		return strCity;
	}

	public void setStrCity(String strCity) {
		this.strCity = strCity;
	}

	public String getStrClassImage() {
		return strClassImage;
	}

	public void setStrClassImage(String strClassImage) {
		this.strClassImage = strClassImage;
	}

	public String getStrPremiumUser() {
		return strPremiumUser;
	}

	public void setStrPremiumUser(String strPremiumUser) {
		this.strPremiumUser = strPremiumUser;
	}

	public String getStrMember_id() {
		return strMember_id;
	}

	public void setStrMember_id(String strMember_id) {
		this.strMember_id = strMember_id;
	}

	public String getStrMemberName() {
		return strMemberName;
	}

	public void setStrMemberName(String strMemberName) {
		this.strMemberName = strMemberName;
	}

	public String getProfilePic() {
		return profilePic;
	}

	public void setProfilePic(String profilePic) {
		this.profilePic = profilePic;
	}

	/**
	 * The setter and getter do no checking, so this returns the value from the last setIsChecked
	 * call, or false if it was never called.
	 */
	public boolean getIsChecked() {
		return mIsChecked;
	}

	public void setIsChecked(boolean mIsChecked) {
		this.mIsChecked = mIsChecked;
	}

	public String getStrUserStatus() {
		return strUserStatus;
	}

	public void setStrUserStatus(String strUserStatus) {
		this.strUserStatus = strUserStatus;
	}

	public String getpNo() {
		return pNo;
	}

	public void setpNo(String pNo) {
		this.pNo = pNo;
	}

}
