/*
 * Parses one notification once, in the constructor, into string fields read back through getters.
 * Nothing converts the flags, the date or the HTML text.
 */
package com.dordazo.classroom.model;

import org.json.JSONObject;

/**
 * One entry of "info" in the view_notification_list.php reply. Every key is read with optString,
 * so a missing key gives "". notification is HTML text; is_read and view_status are "0" or "1".
 */
public class Notifications {

    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final String NOTIFICATION = "notification";
    public static final String CLASS_ID = "class_id";
    public static final String ACTION_ID = "action_id";
    public static final String REPORT_URL = "report_url";
    public static final String IS_READ = "is_read";
    public static final String VIEW_STATUS = "view_status";
    public static final String ON_CREATE = "on_create";

    /**
     * notificationId and notificationType are public and can be reassigned directly, unlike the
     * private fields. notificationId has no getter, so it is read through the field.
     */
    public String notificationId;
    public String notificationType;
    /**
     * isRead and viewStatus are compared as text, e.g. "1".equals(getIsRead()), not as booleans.
     */
    private String notification, classId, actionId, reportUrl, isRead, viewStatus, onCreate;

    /**
     * A null jsonObject throws a NullPointerException on the first optString call.
     */
    public Notifications(JSONObject jsonObject) {
        notificationId = jsonObject.optString(NOTIFICATION_ID);
        notificationType = jsonObject.optString(NOTIFICATION_TYPE);
        // The HTML is stored raw; nothing here escapes or renders it.
        notification = jsonObject.optString(NOTIFICATION);
        classId = jsonObject.optString(CLASS_ID);
        actionId = jsonObject.optString(ACTION_ID);
        reportUrl = jsonObject.optString(REPORT_URL);
        isRead = jsonObject.optString(IS_READ);
        viewStatus = jsonObject.optString(VIEW_STATUS);
        onCreate = jsonObject.optString(ON_CREATE);
    }

    public String getNotificationType() {
        return notificationType;
    }

    public String getNotification() {
        return notification;
    }

    public String getClassId() {
        return classId;
    }

    public String getActionId() {
        return actionId;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public String getIsRead() {
        return isRead;
    }

    public String getViewStatus() {
        return viewStatus;
    }

    /**
     * on_create is stored as sent and has nothing to do with an Android lifecycle callback.
     */
    public String getOnCreate() {
        return onCreate;
    }
}
