package com.dordazo.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import static com.dordazo.stubserver.Store.put;

/**
 * Notice board endpoint of the backend stand-in: the notices of the user's current institute
 * (GetNoticeboardData.php), newest first. Texts go out HTML-encoded, as the app decodes them; the
 * images are files under the uploads url. Status 0 with data[], 1 when there is no notice.
 *
 * Table "notices" {nb_id, institute_id, nb_title, nb_desc, nb_image (file url), created_date
 * yyyy-MM-dd HH:mm:ss}.
 */
public class NoticeboardApi {

    private final Store store;

    private NoticeboardApi(Store store) {
        this.store = store;
    }

    public static void register(BackendServer server) {
        final NoticeboardApi api = new NoticeboardApi(server.store());
        server.on("GetNoticeboardData.php", api::notices);
    }

    /** Param user_id. */
    String notices(Request request) {
        JSONObject reply = new JSONObject();
        JSONObject user = store.user(request.param("user_id"));
        List<JSONObject> notices = user == null ? null : store.findAll("notices", "institute_id", user.optString("institute_id"));
        if (notices == null || notices.isEmpty()) {
            put(reply, "status", 1);
            put(reply, "msg", "No notice found");
            return reply.toString();
        }
        notices.sort((a, b) -> b.optString("created_date").compareTo(a.optString("created_date")));
        JSONArray data = new JSONArray();
        for (JSONObject notice : notices) {
            JSONObject item = new JSONObject();
            put(item, "nb_id", notice.optString("nb_id"));
            put(item, "nb_title", html(notice.optString("nb_title")));
            put(item, "nb_desc", html(notice.optString("nb_desc")));
            put(item, "nb_image", notice.optString("nb_image"));
            put(item, "full_image_path", notice.optString("nb_image"));
            put(item, "created_date", notice.optString("created_date"));
            data.put(item);
        }
        put(reply, "status", 0);
        put(reply, "msg", data.length() + (data.length() == 1 ? " notice" : " notices"));
        put(reply, "data", data);
        return reply.toString();
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
