/*
 * A plain, mutable holder for one discussion comment's six text fields. They are filled through
 * setters and read back through getters, with no parsing or checks of its own.
 */
package com.dordazo.classroom.model;

/**
 * One comment of a material's discussion, as DiscussListFragment reads it from the reply.
 */
public class DiscussionModel {

    /**
     * Every field is null until its setter runs; nothing here turns a missing value into "".
     */
    private String userId, profilePic, postedOn, postedBy, message, location;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    /**
     * postedOn is kept as whatever string was set, with no date parsing.
     */
    public String getPostedOn() {
        return postedOn;
    }

    public void setPostedOn(String postedOn) {
        this.postedOn = postedOn;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
