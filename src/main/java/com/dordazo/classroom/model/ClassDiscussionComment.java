/*
 * Parses one discussion comment once, in the constructor, into string fields read back through
 * getters. Nothing changes a field after parsing, and no value is converted or checked.
 */
package com.dordazo.classroom.model;

import org.json.JSONObject;

/**
 * One entry of "comments" in the getDiscussionDetails reply. Every key is read with optString, so
 * a missing key gives "". created_at is an SQL datetime; avg_rating and num_of_rating are numbers
 * sent as text.
 */
public class ClassDiscussionComment {

    /**
     * These names are the exact keys the constructor reads; renaming one changes which key is
     * taken from the reply.
     */
    public static final String COMMENT_ID = "cid";
    public static final String COMMENT_TEXT = "ctext";
    public static final String USER_ID = "user_id";
    public static final String POSTED_BY = "posted_by";
    public static final String POSTED_BY_PIC = "posted_by_pic";
    public static final String CITY = "city";
    public static final String CREATED_AT = "created_at";
    public static final String AVG_RATING = "avg_rating";
    public static final String NUM_OF_RATING = "num_of_rating";

    /**
     * All nine fields stay strings, ratings included, so any arithmetic on avgRating or
     * numOfRating needs parsing first.
     */
    private String commentId, commentText, userId, postedBy, postedByPic, city, createdAt, avgRating, numOfRating;

    /**
     * A null jsonObject throws a NullPointerException on the first optString call. A key holding a
     * number is kept as its text, e.g. 4.5 becomes "4.5".
     */
    public ClassDiscussionComment(JSONObject jsonObject) {
        commentId = jsonObject.optString(COMMENT_ID);
        commentText = jsonObject.optString(COMMENT_TEXT);
        userId = jsonObject.optString(USER_ID);
        postedBy = jsonObject.optString(POSTED_BY);
        postedByPic = jsonObject.optString(POSTED_BY_PIC);
        city = jsonObject.optString(CITY);
        createdAt = jsonObject.optString(CREATED_AT);
        avgRating = jsonObject.optString(AVG_RATING);
        numOfRating = jsonObject.optString(NUM_OF_RATING);
    }

    public String getCommentId() {
        return commentId;
    }

    public String getCommentText() {
        return commentText;
    }

    public String getUserId() {
        return userId;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public String getPostedByPic() {
        return postedByPic;
    }

    public String getCity() {
        return city;
    }

    /**
     * Returned exactly as the server sent it; no date parsing or time-zone handling happens here.
     */
    public String getCreatedAt() {
        return createdAt;
    }

    public String getAvgRating() {
        return avgRating;
    }

    public String getNumOfRating() {
        return numOfRating;
    }
}
