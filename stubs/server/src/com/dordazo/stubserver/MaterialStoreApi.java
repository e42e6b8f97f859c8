package com.dordazo.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.dordazo.stubserver.Store.put;
import static com.dordazo.stubserver.Store.isMember;
import static com.dordazo.stubserver.Store.now;
import static com.dordazo.stubserver.Store.reply;

/**
 * Material store ("library") endpoints of the backend stand-in: a class's stores (folders), their
 * materials (uploaded files, free or premium), ratings, download counts, comments and the material
 * watchlist (adding, removing, and the watchlist screen's list; its discussion half is
 * DiscussionApi's rquest=getWatchlistDiscussion). Keyword suggestions (keyword_find.php) are ClassroomApi's.
 *
 * Tables: "stores" {store_id, class_id, user_id (creator), store_name, on_create, on_update,
 * is_active}; "materials" {mat_id, store_id, class_id, user_id (uploader), mat_name,
 * mat_description, keyword:[..], is_premium "0"/"1", file_type (Image | Video | File, or the
 * upload screen's images | video | file | audio), file_name, file_path (url of the file under the
 * uploads folder), download_count, on_create, on_update, is_active}; "material_ratings" {mat_id,
 * user_id, rating}; "material_comments" {comment_id, mat_id, user_id, message, posted_on};
 * "watchlist_materials" {user_id, material_id}.
 *
 * A premium material is accessible (is_accesible "1") only when the class's institute is paid,
 * which only tests set. Renaming or deleting a store, and deleting a material, is for its creator
 * or a user whose role is "1" (admin), as the app shows those actions.
 */
public class MaterialStoreApi {

    private final Store store;

    private MaterialStoreApi(Store store) {
        this.store = store;
    }

    public static void register(BackendServer server) {
        final MaterialStoreApi api = new MaterialStoreApi(server.store());
        server.on("store_show.php", api::stores);
        server.on("create_store.php", api::createStore);
        server.on("edit_store.php", api::editStore);
        server.on("delete_store.php", api::deleteStore);
        server.on("all_materials.php", api::storeMaterials);
        server.on("search_mat_instore.php", api::storeMaterials);
        server.on("search_mat_inclass.php", api::classMaterials);
        server.on("insert_new_material.php", api::addMaterial);
        server.on("insert_new_material_multiple.php", api::addMaterials);
        server.on("edit_material.php", api::editMaterial);
        server.on("delete_material.php", api::deleteMaterial);
        server.on("add_rating.php", api::rate);
        server.on("download_count.php", api::downloaded);
        server.on("show_discussion_material.php", api::comments);
        server.on("material_discussion_add.php", api::addComment);
        server.on("add_to_watchlist.php", api::addToWatchlist);
        server.on("remove_from_watchlist.php", api::removeFromWatchlist);
        server.on("my_watchlist_material.php", api::watchlist);
    }

    // ----- helpers -----

    private static String list(JSONArray info, String none) {
        JSONObject reply = new JSONObject();
        put(reply, "status", info.length() > 0 ? 0 : 101);
        put(reply, "msg", info.length() > 0 ? "Success" : none);
        put(reply, "info", info);
        return reply.toString();
    }

    private JSONObject classOf(JSONObject row) {
        return store.find("classes", "class_id", row.optString("class_id"));
    }

    private String roleIn(JSONObject user, JSONObject klass) {
        return klass == null ? "" : store.roleIn(user, klass.optString("institute_id"));
    }

    /** The creator of the row ("user_id"), or an admin (role "1") of the class's institute. */
    private boolean isOwnerOrAdmin(JSONObject user, JSONObject row) {
        return row.optString("user_id").equals(user.optString("user_id")) || roleIn(user, classOf(row)).equals("1");
    }

    /** Staff whose role may create stores in the class's institute. */
    private boolean canCreateStore(JSONObject user, JSONObject klass) {
        JSONObject role = store.role(roleIn(user, klass));
        return role != null && role.optString("can_create_store").equals("1");
    }

    private List<JSONObject> activeMaterials(String key, String value) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject material : store.findAll("materials", key, value)) {
            if (!material.optString("is_active", "1").equals("0")) list.add(material);
        }
        return list;
    }

    private boolean onWatchlist(String userId, String matId) {
        for (JSONObject row : store.findAll("watchlist_materials", "material_id", matId)) {
            if (row.optString("user_id").equals(userId)) return true;
        }
        return false;
    }

    private JSONObject rating(String userId, String matId) {
        for (JSONObject row : store.findAll("material_ratings", "mat_id", matId)) {
            if (row.optString("user_id").equals(userId)) return row;
        }
        return null;
    }

    /** Average rating with one decimal ("3.5"), "0" when nobody rated. */
    private String averageRating(String matId) {
        List<JSONObject> ratings = store.findAll("material_ratings", "mat_id", matId);
        if (ratings.isEmpty()) return "0";
        double sum = 0;
        for (JSONObject row : ratings) sum += row.optDouble("rating");
        return String.format(Locale.US, "%.1f", sum / ratings.size());
    }

    private static boolean matches(JSONObject material, String keyword) {
        String word = keyword.trim().toLowerCase(Locale.ROOT);
        if (word.isEmpty()) return true;
        if (material.optString("mat_name").toLowerCase(Locale.ROOT).contains(word)) return true;
        if (material.optString("mat_description").toLowerCase(Locale.ROOT).contains(word)) return true;
        JSONArray keywords = material.optJSONArray("keyword");
        for (int i = 0; keywords != null && i < keywords.length(); i++) {
            if (keywords.optString(i).toLowerCase(Locale.ROOT).contains(word)) return true;
        }
        return false;
    }

    /** Keywords from a comma list: trimmed, empty and repeated (ignoring case) ones dropped. */
    private static JSONArray keywordList(String list) {
        Map<String, String> kept = new LinkedHashMap<>();
        for (String keyword : list.split(",")) {
            String word = keyword.trim();
            if (!word.isEmpty() && !kept.containsKey(word.toLowerCase(Locale.ROOT))) {
                kept.put(word.toLowerCase(Locale.ROOT), word);
            }
        }
        return new JSONArray(kept.values());
    }

    private static String extension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * One material as every material list reads it, for the user asking: the rating, watchlist
     * and access fields are that user's.
     */
    JSONObject materialJson(JSONObject material, String userId) {
        String matId = material.optString("mat_id");
        JSONObject uploader = store.user(material.optString("user_id"));
        JSONObject klass = classOf(material);
        boolean premium = material.optString("is_premium").equals("1");
        boolean paid = klass != null && store.isPaid(klass.optString("institute_id"));
        JSONObject own = rating(userId, matId);
        JSONObject entry = new JSONObject();
        put(entry, "mat_id", matId);
        put(entry, "mat_name", material.optString("mat_name"));
        put(entry, "keyword", material.optJSONArray("keyword") == null ? new JSONArray() : material.optJSONArray("keyword"));
        put(entry, "mat_description", material.optString("mat_description"));
        put(entry, "store_id", material.optString("store_id"));
        put(entry, "class_id", material.optString("class_id"));
        put(entry, "user_id", material.optString("user_id"));
        put(entry, "profile_picture", uploader == null ? "" : uploader.optString("profile_pic"));
        put(entry, "upload_by", uploader == null ? "" : uploader.optString("name"));
        put(entry, "on_create", material.optString("on_create"));
        put(entry, "on_update", material.optString("on_update"));
        put(entry, "is_premium", premium ? "1" : "0");
        put(entry, "file_path", material.optString("file_path"));
        put(entry, "download_count", material.optString("download_count", "0"));
        put(entry, "file_type", material.optString("file_type"));
        put(entry, "is_active", material.optString("is_active", "1"));
        put(entry, "is_accesible", !premium || paid ? "1" : "0");
        put(entry, "Rating", averageRating(matId));
        put(entry, "user_rating", own == null ? "0" : own.optString("rating"));
        put(entry, "Rate_By_People", String.valueOf(store.findAll("material_ratings", "mat_id", matId).size()));
        put(entry, "is_rated", own != null);
        put(entry, "added_to_watchlist", onWatchlist(userId, matId));
        put(entry, "discussion", String.valueOf(store.findAll("material_comments", "mat_id", matId).size()));
        put(entry, "file_name", material.optString("file_name"));
        put(entry, "extention", extension(material.optString("file_name")));
        return entry;
    }

    // ----- stores -----

    /**
     * Params user_id, class_id. Status 0 with info[] {store_id, class_id, user_id, store_name,
     * on_create, on_update, is_active, file_count, profile_picture and create_by (the creator's
     * picture and name), free_count, premium_count}; 101 with an empty info when there is none.
     */
    String stores(Request request) {
        JSONArray info = new JSONArray();
        for (JSONObject row : store.findAll("stores", "class_id", request.param("class_id", ""))) {
            if (row.optString("is_active", "1").equals("0")) continue;
            List<JSONObject> materials = activeMaterials("store_id", row.optString("store_id"));
            int premium = 0;
            for (JSONObject material : materials) {
                if (material.optString("is_premium").equals("1")) premium++;
            }
            JSONObject creator = store.user(row.optString("user_id"));
            JSONObject entry = new JSONObject();
            put(entry, "store_id", row.optString("store_id"));
            put(entry, "class_id", row.optString("class_id"));
            put(entry, "user_id", row.optString("user_id"));
            put(entry, "store_name", row.optString("store_name"));
            put(entry, "on_create", row.optString("on_create"));
            put(entry, "on_update", row.optString("on_update"));
            put(entry, "is_active", row.optString("is_active", "1"));
            put(entry, "file_count", String.valueOf(materials.size()));
            put(entry, "profile_picture", creator == null ? "" : creator.optString("profile_pic"));
            put(entry, "create_by", creator == null ? "" : creator.optString("name"));
            put(entry, "free_count", String.valueOf(materials.size() - premium));
            put(entry, "premium_count", String.valueOf(premium));
            info.put(entry);
        }
        return list(info, "No store found");
    }

    /**
     * Params user_id, class_id, store_name. Status 0 with store_id; 1 for an empty name or a user
     * whose role may not create stores; 101 for an unknown user or class.
     */
    String createStore(Request request) {
        JSONObject user = store.user(request.param("user_id"));
        JSONObject klass = store.find("classes", "class_id", request.param("class_id", ""));
        if (user == null || klass == null) return reply(101, "No such class");
        String name = request.param("store_name", "").trim();
        if (name.isEmpty()) return reply(1, "Please enter a store name");
        if (!canCreateStore(user, klass)) return reply(1, "You have no permission to create a store");
        JSONObject row = new JSONObject();
        put(row, "class_id", klass.optString("class_id"));
        put(row, "user_id", user.optString("user_id"));
        put(row, "store_name", name);
        put(row, "on_create", now());
        put(row, "on_update", now());
        put(row, "is_active", "1");
        String storeId = store.insert("stores", "store_id", row);
        JSONObject reply = new JSONObject();
        put(reply, "status", 0);
        put(reply, "msg", "Store created successfully");
        put(reply, "store_id", storeId);
        return reply.toString();
    }

    /** Params user_id, store_id, store_name (class_id is ignored). Status 0; 1 refused; 101 unknown. */
    String editStore(Request request) {
        JSONObject user = store.user(request.param("user_id"));
        JSONObject row = store.find("stores", "store_id", request.param("store_id", ""));
        if (user == null || row == null) return reply(101, "No such store");
        String name = request.param("store_name", "").trim();
        if (name.isEmpty()) return reply(1, "Please enter a store name");
        if (!isOwnerOrAdmin(user, row)) return reply(1, "Only the store's creator can rename it");
        put(row, "store_name", name);
        put(row, "on_update", now());
        return reply(0, "Store name updated successfully");
    }

    /** Params user_id, store_id. Removes the store with its materials. Status 0; 1 refused; 101 unknown. */
    String deleteStore(Request request) {
        JSONObject user = store.user(request.param("user_id"));
        JSONObject row = store.find("stores", "store_id", request.param("store_id", ""));
        if (user == null || row == null) return reply(101, "No such store");
        if (!isOwnerOrAdmin(user, row)) return reply(1, "Only the store's creator can delete it");
        for (JSONObject material : store.findAll("materials", "store_id", row.optString("store_id"))) {
            removeMaterial(material.optString("mat_id"));
        }
        remove("stores", "store_id", row.optString("store_id"));
        return reply(0, "Store deleted successfully");
    }

    // ----- materials -----

    /**
     * all_materials.php and search_mat_instore.php. Params user_id, store_id, keyword (search
     * only: matched in the name, description and keywords, ignoring case). Status 0 with info[]
     * materials; 101 with an empty info when none.
     */
    String storeMaterials(Request request) {
        String userId = request.param("user_id", "");
        String keyword = request.param("keyword", "");
        JSONArray info = new JSONArray();
        for (JSONObject material : activeMaterials("store_id", request.param("store_id", ""))) {
            if (matches(material, keyword)) info.put(materialJson(material, userId));
        }
        return list(info, "No material found");
    }

    /** Params user_id, class_id, keyword (optional). The class's matching materials, as above. */
    String classMaterials(Request request) {
        String userId = request.param("user_id", "");
        String keyword = request.param("keyword", "");
        JSONArray info = new JSONArray();
        for (JSONObject material : activeMaterials("class_id", request.param("class_id", ""))) {
            if (store.find("stores", "store_id", material.optString("store_id")) != null && matches(material, keyword)) {
                info.put(materialJson(material, userId));
            }
        }
        return list(info, "No material found");
    }

    /** May the user post materials to the store: a member of its class or staff who may create stores. */
    private boolean canPost(JSONObject user, JSONObject storeRow) {
        JSONObject klass = classOf(storeRow);
        return klass != null && (isMember(klass, user.optString("user_id")) || canCreateStore(user, klass));
    }

    private JSONObject newMaterial(JSONObject user, JSONObject storeRow, Request.Upload upload, String name,
                                   String fileType) {
        JSONObject row = new JSONObject();
        put(row, "store_id", storeRow.optString("store_id"));
        put(row, "class_id", storeRow.optString("class_id"));
        put(row, "user_id", user.optString("user_id"));
        put(row, "mat_name", name);
        put(row, "mat_description", "");
        put(row, "keyword", new JSONArray());
        put(row, "is_premium", "0");
        put(row, "file_type", fileType);
        put(row, "file_name", upload.file.getName());
        put(row, "file_path", upload.url);
        put(row, "download_count", "0");
        put(row, "on_create", now());
        put(row, "on_update", now());
        put(row, "is_active", "1");
        return row;
    }

    /**
     * Multipart: user_id, class_id, store_id, title, keyword (comma list), is_premium,
     * filetype, description, file_name, file "materalfile". Reply {status, msg}.
     */
    String addMaterial(Request request) {
        JSONObject user = store.user(request.param("user_id"));
        JSONObject storeRow = store.find("stores", "store_id", request.param("store_id", ""));
        if (user == null || storeRow == null) return reply(101, "No such store");
        if (!canPost(user, storeRow)) return reply(1, "Please join this class to add materials");
        List<Request.Upload> files = request.files("materalfile");
        String title = request.param("title", "").trim();
        if (files.isEmpty() || title.isEmpty()) return reply(1, "Please add a title and a file");
        JSONObject row = newMaterial(user, storeRow, files.get(0), title, request.param("filetype", ""));
        put(row, "mat_description", request.param("description", "").trim());
        put(row, "keyword", keywordList(request.param("keyword", "")));
        put(row, "is_premium", request.param("is_premium", "0").equals("1") ? "1" : "0");
        store.insert("materials", "mat_id", row);
        return reply(0, "Material added successfully");
    }

    /**
     * Multipart from the background upload: user_id, class_id, store_id, types (comma list, one
     * type per file: images, video, file, audio) and files "materalfile[]". Each file becomes a
     * free material named after the file. Reply {status, message, class_id}.
     */
    String addMaterials(Request request) {
        JSONObject user = store.user(request.param("user_id"));
        JSONObject storeRow = store.find("stores", "store_id", request.param("store_id", ""));
        JSONObject reply = new JSONObject();
        put(reply, "class_id", request.param("class_id", ""));
        if (user == null || storeRow == null || !canPost(user, storeRow)) {
            put(reply, "status", 1);
            put(reply, "message", "Material upload failed");
            return reply.toString();
        }
        List<Request.Upload> files = request.files("materalfile[]");
        String[] types = request.param("types", "").split(",");
        for (int i = 0; i < files.size(); i++) {
            Request.Upload upload = files.get(i);
            String name = new File(upload.fileName).getName();
            String type = i < types.length ? types[i].trim() : "file";
            store.insert("materials", "mat_id", newMaterial(user, storeRow, upload, name, type));
        }
        put(reply, "status", files.isEmpty() ? 1 : 0);
        put(reply, "message", files.isEmpty() ? "Please add attachment" : files.size() + " material(s) uploaded to " + storeRow.optString("store_name"));
        return reply.toString();
    }

    /** Multipart without file: user_id, mat_id, title, keyword, is_premium, mat_desc. Reply {status, msg}. */
    String editMaterial(Request request) {
        JSONObject user = store.user(request.param("user_id"));
        JSONObject material = store.find("materials", "mat_id", request.param("mat_id", ""));
        if (user == null || material == null) return reply(101, "No such material");
        if (!isOwnerOrAdmin(user, material)) return reply(1, "Only the uploader can edit this material");
        String title = request.param("title", "").trim();
        if (!title.isEmpty()) put(material, "mat_name", title);
        put(material, "mat_description", request.param("mat_desc", "").trim());
        put(material, "keyword", keywordList(request.param("keyword", "")));
        put(material, "is_premium", request.param("is_premium", "0").equals("1") ? "1" : "0");
        put(material, "on_update", now());
        return reply(0, "Material updated successfully");
    }

    /** Params user_id, mat_id. Status 0; 1 refused; 101 unknown. */
    String deleteMaterial(Request request) {
        JSONObject user = store.user(request.param("user_id"));
        JSONObject material = store.find("materials", "mat_id", request.param("mat_id", ""));
        if (user == null || material == null) return reply(101, "No such material");
        if (!isOwnerOrAdmin(user, material)) return reply(1, "Only the uploader can delete this material");
        removeMaterial(material.optString("mat_id"));
        return reply(0, "Material deleted successfully");
    }

    private void removeMaterial(String matId) {
        remove("materials", "mat_id", matId);
        remove("material_ratings", "mat_id", matId);
        remove("material_comments", "mat_id", matId);
        remove("watchlist_materials", "material_id", matId);
    }

    private void remove(String table, String key, String value) {
        JSONArray rows = store.table(table);
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (rows.optJSONObject(i).optString(key).equals(value)) rows.remove(i);
        }
    }

    /**
     * Params user_id, mat_id, rating (1-5, "4.0"). Keeps the user's latest rating. Status 0 with
     * new_rate (the average), rate_by_people, msg; 1 for a rating out of range; 101 unknown.
     */
    String rate(Request request) {
        JSONObject user = store.user(request.param("user_id"));
        JSONObject material = store.find("materials", "mat_id", request.param("mat_id", ""));
        if (user == null || material == null) return reply(101, "No such material");
        double value;
        try {
            value = Double.parseDouble(request.param("rating", ""));
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value < 1 || value > 5) return reply(1, "Please give a rating");
        String matId = material.optString("mat_id");
        JSONObject row = rating(user.optString("user_id"), matId);
        if (row == null) {
            row = new JSONObject();
            put(row, "mat_id", matId);
            put(row, "user_id", user.optString("user_id"));
            store.table("material_ratings").put(row);
        }
        put(row, "rating", String.valueOf(value));
        JSONObject reply = new JSONObject();
        put(reply, "status", 0);
        put(reply, "msg", "Thanks for rating");
        put(reply, "new_rate", averageRating(matId));
        put(reply, "rate_by_people", String.valueOf(store.findAll("material_ratings", "mat_id", matId).size()));
        return reply.toString();
    }

    /** Param mat_id. Counts one download. Status 0 with download_count, also as info[0].download_count. */
    String downloaded(Request request) {
        JSONObject material = store.find("materials", "mat_id", request.param("mat_id", ""));
        if (material == null) return reply(101, "No such material");
        String count = String.valueOf(material.optInt("download_count") + 1);
        put(material, "download_count", count);
        JSONObject reply = new JSONObject();
        put(reply, "status", 0);
        put(reply, "msg", "Download counted");
        put(reply, "download_count", count);
        put(reply, "info", new JSONArray().put(put(new JSONObject(), "download_count", count)));
        return reply.toString();
    }

    // ----- comments -----

    /** Param mat_id. Status 0 with info[] {user_id, profile_pic, PostedOn, posted_by, message, user_city}; 101 none. */
    String comments(Request request) {
        JSONArray info = new JSONArray();
        for (JSONObject comment : store.findAll("material_comments", "mat_id", request.param("mat_id", ""))) {
            JSONObject author = store.user(comment.optString("user_id"));
            JSONObject entry = new JSONObject();
            put(entry, "user_id", comment.optString("user_id"));
            put(entry, "profile_pic", author == null ? "" : author.optString("profile_pic"));
            put(entry, "PostedOn", comment.optString("posted_on"));
            put(entry, "posted_by", author == null ? "" : author.optString("name"));
            put(entry, "message", comment.optString("message"));
            put(entry, "user_city", author == null ? "" : author.optString("city"));
            info.put(entry);
        }
        return list(info, "No comments yet");
    }

    /** Params user_id, mat_id, message. Status 0; 1 empty message; 101 unknown. */
    String addComment(Request request) {
        JSONObject user = store.user(request.param("user_id"));
        JSONObject material = store.find("materials", "mat_id", request.param("mat_id", ""));
        if (user == null || material == null) return reply(101, "No such material");
        String message = request.param("message", "").trim();
        if (message.isEmpty()) return reply(1, "Please enter a comment");
        JSONObject row = new JSONObject();
        put(row, "mat_id", material.optString("mat_id"));
        put(row, "user_id", user.optString("user_id"));
        put(row, "message", message);
        put(row, "posted_on", now());
        store.insert("material_comments", "comment_id", row);
        return reply(0, "Comment posted");
    }

    // ----- watchlist -----

    /**
     * Params user_id. Status 0 with info[]: each watched material that is not deleted, as the
     * material lists read one, for that user; 101 with an empty info when there is none.
     */
    String watchlist(Request request) {
        String userId = request.param("user_id", "");
        JSONArray info = new JSONArray();
        for (JSONObject row : store.findAll("watchlist_materials", "user_id", userId)) {
            JSONObject material = store.find("materials", "mat_id", row.optString("material_id"));
            if (material != null && !material.optString("is_active", "1").equals("0")) {
                info.put(materialJson(material, userId));
            }
        }
        return list(info, "Your watchlist has no materials");
    }

    /** Params user_id, mat_id. Status 0 with the message under "info"; 1 when already listed; 101 unknown. */
    String addToWatchlist(Request request) {
        JSONObject user = store.user(request.param("user_id"));
        JSONObject material = store.find("materials", "mat_id", request.param("mat_id", ""));
        if (user == null || material == null) return watchlistReply(101, "No such material");
        if (onWatchlist(user.optString("user_id"), material.optString("mat_id"))) {
            return watchlistReply(1, "Already in your watchlist");
        }
        JSONObject row = new JSONObject();
        put(row, "user_id", user.optString("user_id"));
        put(row, "material_id", material.optString("mat_id"));
        store.table("watchlist_materials").put(row);
        return watchlistReply(0, "Added to your watchlist");
    }

    /** Params user_id, mat_id. Status 0 with the message under "info"; 1 when not listed. */
    String removeFromWatchlist(Request request) {
        String userId = request.param("user_id", "");
        String matId = request.param("mat_id", "");
        JSONArray rows = store.table("watchlist_materials");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row.optString("user_id").equals(userId) && row.optString("material_id").equals(matId)) {
                rows.remove(i);
                return watchlistReply(0, "Removed from your watchlist");
            }
        }
        return watchlistReply(1, "Not in your watchlist");
    }

    private static String watchlistReply(int status, String message) {
        JSONObject reply = new JSONObject();
        put(reply, "status", status);
        put(reply, "info", message);
        return reply.toString();
    }
}
