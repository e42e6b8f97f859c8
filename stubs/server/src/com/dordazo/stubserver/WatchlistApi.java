package com.dordazo.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

import static com.dordazo.stubserver.Store.put;

/**
 * The material half of the watchlist screen in the backend stand-in: the materials a user has put
 * on the watchlist (my_watchlist_material.php). The material store's endpoints add and remove
 * them; the discussion half is DiscussionApi's (rquest=getWatchlistDiscussion).
 *
 * Tables, as the material store keeps them: "watchlist_materials" {user_id, material_id},
 * "materials" {mat_id, store_id, class_id, user_id (uploader), mat_name, mat_description,
 * keyword:[..], is_premium "0"/"1", file_type, file_name, file_path (url), download_count,
 * on_create, on_update, is_active "0" when deleted}, "material_ratings" {mat_id, user_id,
 * rating} and "material_comments" {mat_id, ...}.
 */
public class WatchlistApi {

    private final Store store;

    private WatchlistApi(Store store) {
        this.store = store;
    }

    public static void register(BackendServer server) {
        final WatchlistApi api = new WatchlistApi(server.store());
        server.on("my_watchlist_material.php", api::materials);
    }

    /**
     * Params user_id. Status 0 with info[]: each watched material that is not deleted, as the
     * material lists read one, for that user; 101 with an empty info when there is none.
     */
    String materials(Request request) {
        String userId = request.param("user_id", "");
        JSONArray info = new JSONArray();
        for (JSONObject row : store.findAll("watchlist_materials", "user_id", userId)) {
            JSONObject material = store.find("materials", "mat_id", row.optString("material_id"));
            if (material != null && !material.optString("is_active", "1").equals("0")) {
                info.put(materialJson(material, userId));
            }
        }
        JSONObject reply = new JSONObject();
        put(reply, "status", info.length() > 0 ? 0 : 101);
        put(reply, "msg", info.length() > 0 ? "Your watchlist" : "Your watchlist has no materials");
        put(reply, "info", info);
        return reply.toString();
    }

    private JSONObject materialJson(JSONObject material, String userId) {
        String matId = material.optString("mat_id");
        JSONObject uploader = store.user(material.optString("user_id"));
        JSONObject klass = store.find("classes", "class_id", material.optString("class_id"));
        boolean premium = material.optString("is_premium").equals("1");
        boolean paid = klass != null && store.isPaid(klass.optString("institute_id"));
        List<JSONObject> ratings = store.findAll("material_ratings", "mat_id", matId);
        JSONObject own = null;
        double sum = 0;
        for (JSONObject rating : ratings) {
            sum += rating.optDouble("rating");
            if (rating.optString("user_id").equals(userId)) own = rating;
        }
        String fileName = material.optString("file_name");
        JSONObject entry = new JSONObject();
        for (String key : new String[]{"mat_id", "mat_name", "mat_description", "store_id", "class_id", "user_id",
                "on_create", "on_update", "file_path", "file_type", "file_name"}) {
            put(entry, key, material.optString(key));
        }
        put(entry, "keyword", material.optJSONArray("keyword") == null ? new JSONArray() : material.optJSONArray("keyword"));
        put(entry, "profile_picture", uploader == null ? "" : uploader.optString("profile_pic"));
        put(entry, "upload_by", uploader == null ? "" : uploader.optString("name"));
        put(entry, "is_premium", premium ? "1" : "0");
        put(entry, "download_count", material.optString("download_count", "0"));
        put(entry, "is_active", material.optString("is_active", "1"));
        put(entry, "is_accesible", !premium || paid ? "1" : "0");
        put(entry, "Rating", ratings.isEmpty() ? "0" : String.format(Locale.US, "%.1f", sum / ratings.size()));
        put(entry, "user_rating", own == null ? "0" : own.optString("rating"));
        put(entry, "Rate_By_People", String.valueOf(ratings.size()));
        put(entry, "is_rated", own != null);
        put(entry, "added_to_watchlist", true);
        put(entry, "discussion", String.valueOf(store.findAll("material_comments", "mat_id", matId).size()));
        put(entry, "extention", fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "");
        return entry;
    }
}
