/*
 * Serializable holder for one study material entry, with file details, ownership, timestamps,
 * access flags, ratings, counters and keywords. Every value except the three booleans and the
 * keyword list is a String, numbers and flags included. Each field starts with a default, so a
 * getter returns a non-null value until a setter is given null. The accessors only read or assign;
 * no value is checked or converted.
 */
package com.dordazo.classroom.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MaterialListModel implements Serializable {
    /**
     * File name and extension are set separately; neither is derived from FilePath.
     */
    String file_name = "";
    String extention = "";
    String MaterialId = "";
    String MaterialName = "";
    String MaterialDescription = "";
    String StoreId = "";
    String ClassId = "";
    String UserId = "";
    String OnCreate = "";
    String OnUpdate = "";
    /**
     * Flags are held as text: IsPremium starts at "0", IsActive at "1" and IsAccessible at "0".
     */
    String IsPremium = "0";
    String FilePath = "";
    String FileType = "";
    String IsActive = "1";
    String IsAccessible = "0";
    String UserImage = "";
    String UserName = "";
    /**
     * Rating and counter fields start at "0", so code that reads them as numbers can parse them
     * before the server fills them in.
     */
    String Ratings = "0";
    String userRating = "0";
    String RateByPeople = "0";
    String DownloadCount = "0";
    String DiscussionCount = "0";
    /**
     * Per-user state, all false until set.
     */
    boolean isRated = false;
    boolean isDownloaded = false;
    boolean isAddedToWatchlist = false;
    /**
     * Starts as an empty list, so callers can iterate it without a null check.
     */
    ArrayList<String> MaterialKeywords = new ArrayList<String>();

    public String getMaterialId() {

        return MaterialId;
    }

    public void setMaterialId(String materialId) {
        MaterialId = materialId;
    }

    public String getMaterialName() {
        return MaterialName;
    }

    public void setMaterialName(String materialName) {
        MaterialName = materialName;
    }

    public ArrayList<String> getMaterialKeywords() {
        return MaterialKeywords;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setMaterialKeywords(ArrayList<String> materialKeywords) {
        MaterialKeywords = materialKeywords;
    }

    public String getMaterialDescription() {
        return MaterialDescription;
    }

    public void setMaterialDescription(String materialDescription) {
        MaterialDescription = materialDescription;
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

    public String getIsPremium() {
        return IsPremium;
    }

    public void setIsPremium(String isPremium) {
        IsPremium = isPremium;
    }

    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String filePath) {
        FilePath = filePath;
    }

    public String getFileType() {
        return FileType;
    }

    public void setFileType(String fileType) {
        FileType = fileType;
    }

    public String getIsActive() {
        return IsActive;
    }

    public void setIsActive(String isActive) {
        IsActive = isActive;
    }

    public String getIsAccessible() {
        return IsAccessible;
    }

    public void setIsAccessible(String isAccessible) {
        IsAccessible = isAccessible;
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

    public String getRatings() {
        return Ratings;
    }

    public void setRatings(String ratings) {
        Ratings = ratings;
    }

    public String getUserRating() {
        return userRating;
    }

    public void setUserRating(String userRating) {
        this.userRating = userRating;
    }

    public String getRateByPeople() {
        return RateByPeople;
    }

    public void setRateByPeople(String rateByPeople) {
        RateByPeople = rateByPeople;
    }

    public boolean isRated() {
        return isRated;
    }

    /**
     * The setter takes the plain name setRated while the getter is isRated; isDownloaded follows
     * the same pattern.
     */
    public void setRated(boolean isRated) {
        this.isRated = isRated;
    }

    public String getDownloadCount() {
        return DownloadCount;
    }

    public void setDownloadCount(String downloadCount) {
        DownloadCount = downloadCount;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public String getDiscussionCount() {
        return DiscussionCount;
    }

    public void setDiscussionCount(String discussionCount) {
        DiscussionCount = discussionCount;
    }

    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public boolean isAddedToWatchlist() {
        return isAddedToWatchlist;
    }

    public void setIsAddedToWatchlist(boolean isAddedToWatchlist) {
        this.isAddedToWatchlist = isAddedToWatchlist;
    }

    /**
     * The accessor is named getFileName but reads the file_name field.
     */
    public String getFileName() {
        return file_name;
    }

    public void setFileName(String file_name) {
        this.file_name = file_name;
    }

    public String getExtention() {
        return extention;
    }

    public void setExtention(String extention) {
        this.extention = extention;
    }

}
