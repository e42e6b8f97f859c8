/*
 * Serializable holder for one material store, with its ids, name, owner, timestamps, active flag
 * and file counts, each stored as a String. The accessors only read or assign, with no checks.
 */
package com.dordazo.classroom.model;

import java.io.Serializable;

public class MaterialStoreModel implements Serializable {
	/**
	 * Text fields start as "", while FreeCount and PremiumCount start at "0", so the two counts
	 * can be parsed as numbers before they are set.
	 */
	String Index = "";
	String StoreId = "";
	String ClassId = "";
	String UserId = "";
	String StoreName = "";
	String OnCreate = "";
	String OnUpdate = "";
	String IsActive = "";
	/**
	 * FileCount, unlike the free and premium counts, starts as "".
	 */
	String FileCount = "";
	String UserImage = "";
	String UserName = "";
	String FreeCount = "0";
	String PremiumCount = "0";

	public String getIndex() {
		return Index;
	}

	public void setIndex(String index) {
		Index = index;
	}

	public String getStoreId() {
		return StoreId;
	}

	public void setStoreId(String storeId) {
		StoreId = storeId;
	}

	public String getClassId() {
		return ClassId;
	}

	public void setClassId(String classId) {
		ClassId = classId;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getStoreName() {
		return StoreName;
	}

	public void setStoreName(String storeName) {
		StoreName = storeName;
	}

	public String getOnCreate() {
		return OnCreate;
	}

	public void setOnCreate(String onCreate) {
		OnCreate = onCreate;
	}

	public String getOnUpdate() {
		return OnUpdate;
	}

	public void setOnUpdate(String onUpdate) {
		OnUpdate = onUpdate;
	}

	public String getIsActive() {
		return IsActive;
	}

	public void setIsActive(String isActive) {
		IsActive = isActive;
	}

	public String getFileCount() {
		return FileCount;
	}

	public void setFileCount(String fileCount) {
		FileCount = fileCount;
	}

	public String getUserImage() {
		return UserImage;
	}

	public void setUserImage(String userImage) {
		UserImage = userImage;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getFreeCount() {
		return FreeCount;
	}

	public void setFreeCount(String freeCount) {
		FreeCount = freeCount;
	}

	public String getPremiumCount() {
		return PremiumCount;
	}

	public void setPremiumCount(String premiumCount) {
		PremiumCount = premiumCount;
	}
}
