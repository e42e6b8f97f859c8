package com.dordazo.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.dordazo.stubserver.Store.put;

/**
 * Gallery endpoints of the backend stand-in: the albums a user sees (gallery_albumList.php),
 * creating and editing an album (gallery_createAlbum.php, gallery_updateAlbum.php) and adding
 * photos and videos to one (gallery_uploadImages.php, multipart "image[]"; the others who see
 * the album get an "niu" notification). Admins, sub-admins and faculty (roles 1, 5, 2) may
 * create, edit and upload. API_key echoes api_key; success is status 0.
 *
 * Table "gallery_albums" {albumId, name, desc, institute_id, create_by, class_ids[] ("0" = every
 * group), images[{name (file url), thumb_path (the file url: no thumbnails are made), type image |
 * video}]}.
 */
public class GalleryApi {

    private final Store store;

    private GalleryApi(Store store) {
        this.store = store;
    }

    public static void register(BackendServer server) {
        final GalleryApi api = new GalleryApi(server.store());
        server.on("gallery_albumList.php", api::albumList);
        server.on("gallery_createAlbum.php", api::createAlbum);
        server.on("gallery_updateAlbum.php", api::updateAlbum);
        server.on("gallery_uploadImages.php", api::uploadImages);
    }

    /**
     * Params api_key, user_id, instituteId. The institute's albums shared with every group or with
     * one of the user's groups (admins and the album's creator see all), with isCreate 1 when the
     * user may create albums.
     */
    String albumList(Request request) {
        JSONObject reply = CalendarApi.reply(request);
        JSONObject user = store.user(request.param("user_id"));
        String instituteId = request.param("instituteId", "");
        if (user == null || store.institute(instituteId) == null) {
            return fail(reply, "No albums found");
        }
        String role = store.roleIn(user, instituteId);
        JSONArray albums = new JSONArray();
        for (JSONObject album : store.findAll("gallery_albums", "institute_id", instituteId)) {
            if (sees(user, album)) albums.put(albumJson(album));
        }
        put(reply, "status", 0);
        put(reply, "isCreate", canCreate(role) ? 1 : 0);
        put(reply, "albums", albums);
        put(reply, "msg", albums.length() == 0 ? "No albums yet" : "Albums");
        return reply.toString();
    }

    /** Params api_key, userId, name, desc, classId ("1,2"; "0" = every group), instituteId. */
    String createAlbum(Request request) {
        JSONObject reply = CalendarApi.reply(request);
        JSONObject user = store.user(request.param("userId"));
        String instituteId = request.param("instituteId", "");
        if (user == null || !canCreate(store.roleIn(user, instituteId))) {
            return fail(reply, "You can't create an album");
        }
        if (request.param("name", "").trim().isEmpty()) {
            return fail(reply, "Enter Album Name");
        }
        JSONObject album = new JSONObject();
        put(album, "name", request.param("name").trim());
        put(album, "desc", request.param("desc", ""));
        put(album, "institute_id", instituteId);
        put(album, "create_by", user.optString("user_id"));
        put(album, "class_ids", idList(request.param("classId", "0")));
        put(album, "images", new JSONArray());
        String albumId = store.insert("gallery_albums", "albumId", album);
        put(reply, "status", 0);
        put(reply, "album", new JSONArray().put(put(new JSONObject(), "albumId", albumId)));
        put(reply, "message", "Album created");
        return reply.toString();
    }

    /** Params api_key, albumId, title, desc, class_id ("1,2"), instituteId, userId. */
    String updateAlbum(Request request) {
        JSONObject reply = CalendarApi.reply(request);
        JSONObject user = store.user(request.param("userId"));
        JSONObject album = store.find("gallery_albums", "albumId", request.param("albumId", "").trim());
        if (album == null) {
            return fail(reply, "No such album");
        }
        if (user == null || !canCreate(store.roleIn(user, album.optString("institute_id")))) {
            return fail(reply, "You can't edit this album");
        }
        if (request.param("title", "").trim().isEmpty()) {
            return fail(reply, "Enter Album Name");
        }
        put(album, "name", request.param("title").trim());
        put(album, "desc", request.param("desc", ""));
        put(album, "class_ids", idList(request.param("class_id", "0")));
        put(reply, "status", 0);
        put(reply, "message", "Album updated");
        return reply.toString();
    }

    /**
     * Multipart: files "image[]", types ("image, video", one per file), albumId, instituteId,
     * user_id. The files are kept in the uploads folder and added to the album.
     */
    String uploadImages(Request request) {
        JSONObject reply = new JSONObject();
        JSONObject user = store.user(request.param("user_id"));
        JSONObject album = store.find("gallery_albums", "albumId", request.param("albumId", ""));
        if (album == null || user == null || !canCreate(store.roleIn(user, album.optString("institute_id")))) {
            return fail(reply, "Photos could not be added to this album");
        }
        String[] types = request.param("types", "").split(",");
        List<Request.Upload> files = request.files("image[]");
        JSONArray images = album.optJSONArray("images");
        if (images == null) {
            images = new JSONArray();
            put(album, "images", images);
        }
        for (int i = 0; i < files.size(); i++) {
            Request.Upload file = files.get(i);
            String type = i < types.length && !types[i].trim().isEmpty() ? types[i].trim()
                    : (file.contentType != null && file.contentType.startsWith("video") ? "video" : "image");
            JSONObject image = new JSONObject();
            put(image, "name", file.url);
            put(image, "thumb_path", file.url);
            put(image, "type", type);
            images.put(image);
        }
        for (JSONObject member : store.rows("users")) {
            if (member != user && !store.roleIn(member, album.optString("institute_id")).isEmpty() && sees(member, album)) {
                store.addNotification(member.optString("user_id"), "niu", user.optString("name") + " added "
                        + files.size() + (files.size() == 1 ? " file" : " files") + " to <b>" + album.optString("name") + "</b>",
                        "0", album.optString("albumId"));
            }
        }
        put(reply, "status", 0);
        put(reply, "message", files.size() + (files.size() == 1 ? " file" : " files") + " added to " + album.optString("name"));
        return reply.toString();
    }

    /**
     * A user sees an album shared with every group or with one of the user's groups; admins and
     * sub-admins (roles 1, 5) and its creator see it anyway.
     */
    private boolean sees(JSONObject user, JSONObject album) {
        String instituteId = album.optString("institute_id");
        String role = store.roleIn(user, instituteId);
        List<String> groups = new ArrayList<>();
        for (JSONObject group : CalendarApi.classesOf(store, user, instituteId)) groups.add(group.optString("class_id"));
        boolean shown = role.equals("1") || role.equals("5") || album.optString("create_by").equals(user.optString("user_id"));
        for (String classId : classIds(album)) shown |= classId.equals("0") || groups.contains(classId);
        return shown;
    }

    JSONObject albumJson(JSONObject album) {
        JSONObject creator = store.user(album.optString("create_by"));
        JSONArray images = album.optJSONArray("images") == null ? new JSONArray() : album.optJSONArray("images");
        JSONObject entry = new JSONObject();
        put(entry, "albumId", album.optString("albumId"));
        put(entry, "name", album.optString("name"));
        put(entry, "desc", album.optString("desc"));
        put(entry, "creator_name", creator == null ? "" : creator.optString("name"));
        String thumbnail = "";
        for (int i = images.length() - 1; i >= 0; i--) {
            if (images.optJSONObject(i).optString("type").equals("image")) thumbnail = images.optJSONObject(i).optString("thumb_path");
        }
        put(entry, "album_thumbnail", thumbnail.isEmpty() && images.length() > 0 ? images.optJSONObject(0).optString("thumb_path") : thumbnail);
        JSONObject details = new JSONObject();
        put(details, "totalImages", images.length());
        // An empty album has no images array: the album tile then loads no thumbnail.
        if (images.length() > 0) put(details, "images", images);
        put(entry, "imageDetails", details);
        JSONArray classes = new JSONArray();
        for (String classId : classIds(album)) {
            JSONObject group = store.find("classes", "class_id", classId);
            JSONObject item = new JSONObject();
            put(item, "classId", classId);
            put(item, "class_name", classId.equals("0") ? "All Groups" : group == null ? "" : group.optString("class_name"));
            classes.put(item);
        }
        put(entry, "class", classes);
        return entry;
    }

    private static List<String> classIds(JSONObject album) {
        List<String> ids = new ArrayList<>();
        JSONArray array = album.optJSONArray("class_ids");
        for (int i = 0; array != null && i < array.length(); i++) ids.add(array.optString(i));
        return ids;
    }

    private static JSONArray idList(String csv) {
        JSONArray ids = new JSONArray();
        for (String id : csv.split(",")) {
            if (!id.trim().isEmpty()) ids.put(id.trim());
        }
        if (ids.length() == 0) ids.put("0");
        return ids;
    }

    private static boolean canCreate(String role) {
        return role.equals("1") || role.equals("2") || role.equals("5");
    }

    private static String fail(JSONObject reply, String message) {
        put(reply, "status", 1);
        put(reply, "msg", message);
        put(reply, "message", message);
        return reply.toString();
    }
}
