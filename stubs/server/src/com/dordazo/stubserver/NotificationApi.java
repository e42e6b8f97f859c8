package com.dordazo.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

import static com.dordazo.stubserver.Store.put;

/**
 * Notification endpoints of the backend stand-in: a user's notifications a page at a time
 * (view_notification_list.php) and marking one read (read_notification.php). The unseen count
 * (new_notification_count.php) is in ClassroomApi.
 *
 * Table "notifications" {notification_id, user_id, notification_type, notification (HTML),
 * class_id, action_id, report_url, is_read "0" | "1", view_status "0" unseen | "1", on_create};
 * rows are added by the endpoints whose action concerns other users, through
 * {@link Store#addNotification}. Listing does not mark anything seen (the classroom screen lists
 * on every resume, before it asks for the count); opening one marks it read and seen.
 */
public class NotificationApi {

    /** Types whose action_id is a discussion (a comment on it, a new one): the read reply names it discussion_id too. */
    private static final List<String> DISCUSSION_TYPES = Arrays.asList("codc", "ndpc");

    private final Store store;

    private NotificationApi(Store store) {
        this.store = store;
    }

    public static void register(BackendServer server) {
        final NotificationApi api = new NotificationApi(server.store());
        server.on("view_notification_list.php", api::list);
        server.on("read_notification.php", api::read);
    }

    /**
     * Params user_id, limit, offset. Status 0 with total_notifications and info[], the user's
     * notifications newest first from offset, at most limit of them (an empty info past the end).
     */
    String list(Request request) {
        List<JSONObject> rows = store.findAll("notifications", "user_id", request.param("user_id", ""));
        rows.sort((a, b) -> a.optString("on_create").equals(b.optString("on_create"))
                ? Long.compare(b.optLong("notification_id"), a.optLong("notification_id"))
                : b.optString("on_create").compareTo(a.optString("on_create")));
        int offset = Integer.parseInt(request.param("offset", "0"));
        int limit = Integer.parseInt(request.param("limit", "20"));
        JSONArray info = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            JSONObject row = rows.get(i);
            JSONObject entry = new JSONObject();
            for (String key : new String[]{"notification_id", "notification_type", "notification", "class_id",
                    "action_id", "report_url", "is_read", "view_status", "on_create"}) {
                put(entry, key, row.optString(key));
            }
            info.put(entry);
        }
        JSONObject reply = new JSONObject();
        put(reply, "status", 0);
        put(reply, "msg", rows.isEmpty() ? "No notifications" : "Notifications");
        put(reply, "total_notifications", rows.size());
        put(reply, "info", info);
        return reply.toString();
    }

    /**
     * Params user_id, notification_id. Marks the user's notification read and seen. Status 0 with
     * info[0] {notification_id, notification_type, class_id, action_id, report_url, and
     * discussion_id for discussion types}; 1 when the user has no such notification.
     */
    String read(Request request) {
        JSONObject row = store.find("notifications", "notification_id", request.param("notification_id", ""));
        JSONObject reply = new JSONObject();
        if (row == null || !row.optString("user_id").equals(request.param("user_id"))) {
            put(reply, "status", 1);
            put(reply, "msg", "No such notification");
            return reply.toString();
        }
        put(row, "is_read", "1");
        put(row, "view_status", "1");
        JSONObject info = new JSONObject();
        for (String key : new String[]{"notification_id", "notification_type", "class_id", "action_id", "report_url"}) {
            put(info, key, row.optString(key));
        }
        if (DISCUSSION_TYPES.contains(row.optString("notification_type"))) {
            put(info, "discussion_id", row.optString("action_id"));
        }
        put(reply, "status", 0);
        put(reply, "msg", "Notification read");
        put(reply, "info", new JSONArray().put(info));
        return reply.toString();
    }
}
