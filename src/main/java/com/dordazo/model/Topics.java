/*
 * Holds one discussion topic parsed from a JSON object, with every value except the watchlist flag
 * kept as a string. The JSON constructor reads each key through optString, so missing keys become
 * empty strings, and it turns the name from HTML into plain text. toString writes the same keys
 * back as a JSON string, and the Parcelable methods let the object travel in Intents or Bundles.
 * Both directions use the same key constants, so renaming one changes both the parse and the
 * output.
 */
package com.dordazo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import org.json.JSONObject;

public class Topics implements Parcelable {

    public static final String TOPIC_ID = "topic_id";
    public static final String TOPIC_NAME = "topic_name";
    public static final String TOPIC_DESC = "topic_desc";
    public static final String TOPIC_CATEGORY = "category_name";
    public static final String TOPIC_BY = "user_name";
    public static final String TOPIC_DATE = "created_at";
    public static final String ATTACHMENT_NAME = "attach_name";
    public static final String ATTACHMENT_TYPE = "attach_type";
    public static final String TOPIC_AVG_RATING = "avg_rating";
    public static final String TOPIC_COMMENT_COUNT = "comment_count";
    public static final String WATCHLIST_STATUS = "watchlist_status";
    /**
     * Defaults to false; optBoolean also gives false when the key is missing or its value is not a
     * boolean or a "true"/"false" string.
     */
    private boolean mWatchlistStatus = false;

    private String topic_name;
    private String topic_id;
    private String topic_desc;
    private String topic_category;
    private String topic_by;
    private String topic_date;
    private String attach_name;
    private String attach_type;
    private String avg_rating;
    private String comment_count;

    /**
     * Fields are set in order and the catch only logs, so an exception partway leaves the later
     * fields null.
     */
    public Topics(JSONObject jsonObject) {
        try {

            // The name goes from HTML to plain text and is trimmed, so "&amp; Co " becomes "& Co";
            // the other fields keep their raw text.
            setTopicName(Html.fromHtml(jsonObject.optString(TOPIC_NAME)).toString().trim());
            setTopicId(jsonObject.optString(TOPIC_ID));
            setTopicDesc(jsonObject.optString(TOPIC_DESC));
            setTopicCategory(jsonObject.optString(TOPIC_CATEGORY));
            setTopicBy(jsonObject.optString(TOPIC_BY));
            setTopicDate(jsonObject.optString(TOPIC_DATE));
            setAttachmentName(jsonObject.optString(ATTACHMENT_NAME));
            setAttachmentType(jsonObject.optString(ATTACHMENT_TYPE));
            setAvgRating(jsonObject.optString(TOPIC_AVG_RATING));
            setCommentCount(jsonObject.optString(TOPIC_COMMENT_COUNT));
            setWatchlistStatus(jsonObject.optBoolean(WATCHLIST_STATUS));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This must read exactly what writeToParcel writes, in the same order: ten strings, then one
     * byte, where nonzero means true.
     */
    protected Topics(Parcel in) {
        topic_name = in.readString();
        topic_id = in.readString();
        topic_desc = in.readString();
        topic_category = in.readString();
        topic_by = in.readString();
        topic_date = in.readString();
        attach_name = in.readString();
        attach_type = in.readString();
        avg_rating = in.readString();
        comment_count = in.readString();
        mWatchlistStatus = in.readByte() != 0;
    }

    /**
     * Writes the keys the constructor reads, so the output can be parsed back into a Topics.
     * JSONObject.put with a null value drops the key, so a field that was never set is left out
     * rather than written as null.
     */
    public String toString() {

        JSONObject jObject = new JSONObject();

        try {
            jObject.put(TOPIC_ID, getTopicId());
            jObject.put(TOPIC_NAME, getTopicName());
            jObject.put(TOPIC_DESC, getTopicDesc());
            jObject.put(TOPIC_CATEGORY, getTopicCategory());
            jObject.put(TOPIC_BY, getTopicBy());
            jObject.put(TOPIC_DATE, getTopicDate());
            jObject.put(ATTACHMENT_NAME, getAttachmentName());
            jObject.put(ATTACHMENT_TYPE, getAttachmentType());
            jObject.put(TOPIC_AVG_RATING, getAvgRating());
            jObject.put(TOPIC_COMMENT_COUNT, getCommentCount());
            jObject.put(WATCHLIST_STATUS, getWatchlistStatus());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jObject.toString();
    }

    /**
     * @param topic_name the topic_name to set
     */
    public void setTopicName(String topic_name) {
        this.topic_name = topic_name;
    }

    /**
     * @return the topic_name
     */
    public String getTopicName() {
        return topic_name;
    }

    /**
     * @param topic_id the topic_id to set
     */
    public void setTopicId(String topic_id) {
        this.topic_id = topic_id;
    }

    /**
     * @return the topic_id
     */
    public String getTopicId() {
        return topic_id;
    }

    /**
     * @param category the category to set
     */
    public void setTopicCategory(String category) {
        this.topic_category = category;
    }

    /**
     * @return the category
     */
    public String getTopicCategory() {
        return topic_category;
    }

    /**
     * @param topic_desc the topic_desc to set
     */
    public void setTopicDesc(String topic_desc) {
        this.topic_desc = topic_desc;
    }

    /**
     * @return the topic_desc
     */
    public String getTopicDesc() {
        return topic_desc;
    }

    /**
     * @param topic_by the topic_by to set
     */
    public void setTopicBy(String topic_by) {
        this.topic_by = topic_by;
    }

    /**
     * @return the topic_by
     */
    public String getTopicBy() {
        return topic_by;
    }

    /**
     * @param topic_date the topic_date to set
     */
    public void setTopicDate(String topic_date) {
        this.topic_date = topic_date;
    }

    /**
     * @return the topic_date
     */
    public String getTopicDate() {
        return topic_date;
    }

    /**
     * @param attach_name the attach_name to set
     */
    public void setAttachmentName(String attach_name) {
        this.attach_name = attach_name;
    }

    /**
     * @return the attach_name
     */
    public String getAttachmentName() {
        return attach_name;
    }

    /**
     * @param attach_type the attach_type to set
     */
    public void setAttachmentType(String attach_type) {
        this.attach_type = attach_type;
    }

    /**
     * @return the attach_type
     */
    public String getAttachmentType() {
        return attach_type;
    }

    /**
     * @param avg_rating the avg_rating to set
     */
    public void setAvgRating(String avg_rating) {
        this.avg_rating = avg_rating;
    }

    /**
     * @return the avg_rating
     */
    public String getAvgRating() {
        return avg_rating;
    }

    /**
     * @param comment_count the comment_count to set
     */
    public void setCommentCount(String comment_count) {
        this.comment_count = comment_count;
    }

    /**
     * @return the comment_count
     */
    public String getCommentCount() {
        return comment_count;
    }

    /**
     * Stores the flag read from WATCHLIST_STATUS; toString writes it back as a JSON boolean.
     */
    public void setWatchlistStatus(boolean watchlist_status) {
        this.mWatchlistStatus = watchlist_status;
    }

    /**
     * @return the watchlist_status
     */
    public boolean getWatchlistStatus() {
        return mWatchlistStatus;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes ten strings, then one byte, 1 for true and 0 for false, matched by the Parcel constructor.
        dest.writeString(topic_name);
        dest.writeString(topic_id);
        dest.writeString(topic_desc);
        dest.writeString(topic_category);
        dest.writeString(topic_by);
        dest.writeString(topic_date);
        dest.writeString(attach_name);
        dest.writeString(attach_type);
        dest.writeString(avg_rating);
        dest.writeString(comment_count);
        dest.writeByte((byte) (mWatchlistStatus ? 1 : 0));
    }

    /**
     * Android finds this field by name to rebuild a Topics from a Parcel, so it must stay public,
     * static and named CREATOR.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Topics> CREATOR = new Parcelable.Creator<Topics>() {
        @Override
        public Topics createFromParcel(Parcel in) {
            return new Topics(in);
        }

        @Override
        public Topics[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new Topics[size];
        }
    };
}
