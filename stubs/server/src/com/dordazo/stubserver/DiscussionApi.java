package com.dordazo.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.dordazo.stubserver.Store.put;
import static com.dordazo.stubserver.Store.contains;
import static com.dordazo.stubserver.Store.isMember;
import static com.dordazo.stubserver.Store.now;

/**
 * Class discussion endpoints of the backend stand-in: a class's discussions page by page
 * (api.php rquest=getDiscussion), one discussion with its comments (getDiscussionDetails), rating
 * a discussion or a comment (addRating), the watchlist toggle (addToWatchlist) and the user's
 * watch-listed discussions (getWatchlistDiscussion), starting one (add_new_discussion.php, form or
 * multipart with files), editing or deleting one (edit_discussion.php, form or multipart), the like
 * toggle (thank_unthank_discussion.php) and who liked (thanksby_list.php), and a class's cover
 * picture (add_class_image.php, multipart). The discussion screens read "code" (0 = ok), the older
 * classroom screens and the member list "status", so replies carry both; API_key echoes api_key.
 * Comments are added by ClassroomApi (rquest=addComment) into its "discussion_comments" table
 * {comment_id, discussion_id, user_id, comment, created_at}, which this reads.
 *
 * Table "discussions" {did, class_id, ID (author), c_title, c_desc, created_at, is_active "0" when
 * deleted, likes[user ids], viewers[user ids], watchers[user ids], attachements[{attachment_id,
 * attachment_type images | video | file | audio, attachment_file (a file under the uploads
 * url)}]}; table "discussion_ratings" {discussion_id or comment_id, user_id, rating}.
 */
public class DiscussionApi {

    private final Store store;

    private DiscussionApi(Store store) {
        this.store = store;
    }

    public static void register(BackendServer server) {
        final DiscussionApi api = new DiscussionApi(server.store());
        server.onApi("getDiscussionDetails", api::details);
        server.onApi("getDiscussion", api::classDiscussions);
        server.onApi("addRating", api::addRating);
        server.onApi("addToWatchlist", api::toggleWatchlist);
        server.onApi("getWatchlistDiscussion", api::watchlist);
        server.on("add_new_discussion.php", api::addDiscussion);
        server.on("edit_discussion.php", api::editDiscussion);
        server.on("thank_unthank_discussion.php", api::toggleLike);
        server.on("thanksby_list.php", api::likers);
        server.on("add_class_image.php", api::classImage);
    }

    // ----- reading -----

    /**
     * Params user_id, class_id, limit, offset, api_key (124 a page, 128 a refresh). The class's
     * discussions, newest first. Code 0 with total_discussion, members (the class's head count)
     * and data[]; code 1 when there are none from that offset; code 2 when the user is not a
     * member of the class.
     */
    String classDiscussions(Request request) {
        JSONObject reply = CalendarApi.reply(request);
        JSONObject klass = store.find("classes", "class_id", request.param("class_id", ""));
        JSONObject user = store.user(request.param("user_id"));
        if (klass == null || user == null) {
            return fail(reply, "No such class");
        }
        String userId = user.optString("user_id");
        if (!isMember(klass, userId) && !isInstituteAdmin(user, klass)) {
            put(reply, "code", 2);
            put(reply, "status", 2);
            put(reply, "message", "You are not a member of this class");
            return reply.toString();
        }
        List<JSONObject> discussions = activeDiscussions(klass.optString("class_id"));
        int offset = number(request.param("offset"), 0);
        int limit = number(request.param("limit"), 10);
        JSONArray data = new JSONArray();
        for (int i = offset; i < discussions.size() && data.length() < limit; i++) {
            data.put(discussionJson(discussions.get(i), userId));
        }
        put(reply, "total_discussion", discussions.size());
        put(reply, "members", memberCount(klass));
        put(reply, "data", data);
        if (data.length() == 0) {
            put(reply, "code", 1);
            put(reply, "status", 1);
            put(reply, "message", "There is no discussion in this class yet");
            return reply.toString();
        }
        put(reply, "code", 0);
        put(reply, "status", 0);
        put(reply, "message", "Discussions");
        return reply.toString();
    }

    /** Params user_id. The discussions the user watches, newest first: code 0 with data[], code 1 when none. */
    String watchlist(Request request) {
        JSONObject reply = CalendarApi.reply(request);
        String userId = request.param("user_id", "");
        JSONArray data = new JSONArray();
        for (JSONObject discussion : sorted(store.rows("discussions"))) {
            if (!discussion.optString("is_active").equals("0") && contains(ids(discussion, "watchers"), userId)) {
                data.put(discussionJson(discussion, userId));
            }
        }
        put(reply, "data", data);
        put(reply, "code", data.length() == 0 ? 1 : 0);
        put(reply, "status", data.length() == 0 ? 1 : 0);
        put(reply, "message", data.length() == 0 ? "Your watchlist has no discussions" : "Watchlist");
        return reply.toString();
    }

    /**
     * Params user_id, discussion_id, api_key. Counts the user as a viewer. Code 0 with data: the
     * discussion as the class list shows it, plus comments[].
     */
    String details(Request request) {
        JSONObject reply = CalendarApi.reply(request);
        JSONObject discussion = store.find("discussions", "did", request.param("discussion_id", ""));
        JSONObject user = store.user(request.param("user_id"));
        if (discussion == null || user == null || discussion.optString("is_active").equals("0")) {
            return fail(reply, "Discussion not found");
        }
        addOnce(discussion, "viewers", user.optString("user_id"));
        JSONObject data = discussionJson(discussion, user.optString("user_id"));
        JSONArray comments = new JSONArray();
        for (JSONObject comment : store.findAll("discussion_comments", "discussion_id", discussion.optString("did"))) {
            comments.put(commentJson(comment));
        }
        put(data, "comments", comments);
        put(reply, "code", 0);
        put(reply, "status", 0);
        put(reply, "message", "Discussion details");
        put(reply, "data", data);
        return reply.toString();
    }

    /** One discussion as a list item of rquest=getDiscussion, for the user asking. */
    JSONObject discussionJson(JSONObject discussion, String userId) {
        JSONObject author = store.user(discussion.optString("ID"));
        JSONObject data = new JSONObject();
        put(data, "did", discussion.optString("did"));
        put(data, "class_id", discussion.optString("class_id"));
        put(data, "ID", discussion.optString("ID"));
        put(data, "user_name", author == null ? "" : author.optString("name"));
        put(data, "user_pic", author == null ? "" : author.optString("profile_pic"));
        put(data, "c_title", discussion.optString("c_title"));
        put(data, "c_desc", discussion.optString("c_desc"));
        put(data, "created_at", discussion.optString("created_at"));
        put(data, "avg_rating", average(ratings("discussion_id", discussion.optString("did"))));
        put(data, "user_rating", userRating("discussion_id", discussion.optString("did"), userId));
        put(data, "comment_count", store.findAll("discussion_comments", "discussion_id", discussion.optString("did")).size());
        put(data, "views", ids(discussion, "viewers").length());
        put(data, "likes", ids(discussion, "likes").length());
        put(data, "user_like", contains(ids(discussion, "likes"), userId) ? 1 : 0);
        put(data, "watchlist_status", contains(ids(discussion, "watchers"), userId));
        JSONArray attachments = new JSONArray();
        JSONArray stored = discussion.optJSONArray("attachements");
        for (int i = 0; stored != null && i < stored.length(); i++) {
            JSONObject file = stored.optJSONObject(i);
            JSONObject entry = new JSONObject();
            put(entry, "attachment_id", file.optString("attachment_id"));
            put(entry, "attachment_type", file.optString("attachment_type"));
            put(entry, "attachment_file", file.optString("attachment_file"));
            put(entry, "attachment_url", BackendServer.UPLOAD_URL);
            put(entry, "thumb_url", BackendServer.UPLOAD_URL);
            put(entry, "thumb_file", file.optString("attachment_file"));
            attachments.put(entry);
        }
        put(data, "attachements", attachments);
        // The names the older classroom detail screen reads.
        put(data, "title", discussion.optString("c_title"));
        put(data, "n_desc", discussion.optString("c_desc"));
        put(data, "posted_by", author == null ? "" : author.optString("name"));
        return data;
    }

    /** A comment as both detail screens read it (the older one parses the two rating counts). */
    JSONObject commentJson(JSONObject comment) {
        JSONObject author = store.user(comment.optString("user_id"));
        JSONObject entry = new JSONObject();
        put(entry, "cid", comment.optString("comment_id"));
        put(entry, "ID", comment.optString("user_id"));
        put(entry, "user_id", comment.optString("user_id"));
        put(entry, "posted_by", author == null ? "" : author.optString("name"));
        put(entry, "posted_by_pic", author == null ? "" : author.optString("profile_pic"));
        put(entry, "city", author == null ? "" : author.optString("city"));
        put(entry, "ctext", comment.optString("comment"));
        put(entry, "created_at", comment.optString("created_at"));
        List<JSONObject> ratings = ratings("comment_id", comment.optString("comment_id"));
        put(entry, "avg_rating", average(ratings));
        put(entry, "num_of_rating", String.valueOf(ratings.size()));
        put(entry, "attachements", new JSONArray());
        return entry;
    }

    // ----- writing -----

    /**
     * add_new_discussion.php. Params user_id, class_id, title, desc, rquest=addDiscussion; the form
     * post has api_key 123, the multipart post files "attatchments[]" with their kinds in types
     * ("images,video,file,audio", in file order). The user must be a member of the class. Code 0
     * with message and discussion_id; 1 when refused.
     */
    String addDiscussion(Request request) {
        JSONObject reply = CalendarApi.reply(request);
        JSONObject klass = store.find("classes", "class_id", request.param("class_id", ""));
        JSONObject user = store.user(request.param("user_id"));
        if (klass == null || user == null || !isMember(klass, user.optString("user_id"))) {
            return fail(reply, "You are not a member of this class");
        }
        String title = request.param("title", "").trim();
        String desc = request.param("desc", "").trim();
        if (title.isEmpty() || desc.isEmpty()) {
            return fail(reply, "Please enter the title and the description");
        }
        JSONObject row = new JSONObject();
        put(row, "class_id", klass.optString("class_id"));
        put(row, "ID", user.optString("user_id"));
        put(row, "c_title", title);
        put(row, "c_desc", desc);
        put(row, "created_at", now());
        put(row, "is_active", "1");
        put(row, "likes", new JSONArray());
        put(row, "viewers", new JSONArray());
        put(row, "watchers", new JSONArray());
        put(row, "attachements", new JSONArray());
        addAttachments(row, request.files("attatchments[]"), request.param("types", ""));
        String did = store.insert("discussions", "did", row);
        JSONArray members = new JSONArray().put(klass.optString("create_by"));
        JSONArray joined = klass.optJSONArray("members");
        for (int i = 0; joined != null && i < joined.length(); i++) members.put(joined.optString(i));
        for (int i = 0; i < members.length(); i++) {
            if (!members.optString(i).equals(user.optString("user_id"))) {
                store.addNotification(members.optString(i), "ndpc", user.optString("name") + " started a discussion in <b>"
                        + klass.optString("class_name") + "</b>", klass.optString("class_id"), did);
            }
        }
        put(reply, "code", 0);
        put(reply, "status", 0);
        put(reply, "message", "Your discussion has been posted");
        put(reply, "discussion_id", did);
        return reply.toString();
    }

    /**
     * edit_discussion.php. Params user_id, class_id, did, is_active. "0" deletes the discussion
     * (api_key 127). "1" saves c_title, c_desc, drops the attachments whose ids are listed in
     * del_attachments ("12,15") and, in the multipart post, adds the files "attachment[]" of the
     * kinds in attchment_type. Only the author or an admin of the institute may. Code 0 with msg
     * and discussion_id; 1 when refused.
     */
    String editDiscussion(Request request) {
        JSONObject reply = CalendarApi.reply(request);
        JSONObject discussion = store.find("discussions", "did", request.param("did", ""));
        JSONObject user = store.user(request.param("user_id"));
        if (discussion == null || user == null || discussion.optString("is_active").equals("0")) {
            return fail(reply, "Discussion not found");
        }
        JSONObject klass = store.find("classes", "class_id", discussion.optString("class_id"));
        if (!discussion.optString("ID").equals(user.optString("user_id")) && !isInstituteAdmin(user, klass)) {
            return fail(reply, "You can only change your own discussions");
        }
        if (request.param("is_active", "1").equals("0")) {
            put(discussion, "is_active", "0");
            return done(reply, "Discussion deleted", discussion);
        }
        String title = request.param("c_title", "").trim();
        String desc = request.param("c_desc", "").trim();
        if (title.isEmpty() || desc.isEmpty()) {
            return fail(reply, "Please enter the title and the description");
        }
        put(discussion, "c_title", title);
        put(discussion, "c_desc", desc);
        List<String> deleted = new ArrayList<>();
        for (String id : request.param("del_attachments", "").split(",")) deleted.add(id.trim());
        JSONArray attachments = ids(discussion, "attachements");
        for (int i = attachments.length() - 1; i >= 0; i--) {
            if (deleted.contains(attachments.optJSONObject(i).optString("attachment_id"))) attachments.remove(i);
        }
        addAttachments(discussion, request.files("attachment[]"), request.param("attchment_type", ""));
        return done(reply, "Discussion updated", discussion);
    }

    /** Params user_id, did. Likes the discussion, or takes the like back. Code 0 with likes and user_like. */
    String toggleLike(Request request) {
        JSONObject reply = CalendarApi.reply(request);
        JSONObject discussion = store.find("discussions", "did", request.param("did", ""));
        JSONObject user = store.user(request.param("user_id"));
        if (discussion == null || user == null) {
            return fail(reply, "Discussion not found");
        }
        boolean liked = toggle(ids(discussion, "likes"), user.optString("user_id"));
        put(reply, "code", 0);
        put(reply, "status", 0);
        put(reply, "msg", liked ? "Liked" : "Like taken back");
        put(reply, "likes", ids(discussion, "likes").length());
        put(reply, "user_like", liked ? 1 : 0);
        return reply.toString();
    }

    /** Params did (or comment_id: comments have no likes). Status 0 with info[{User, profile_pic}]; 1 when nobody liked it. */
    String likers(Request request) {
        JSONObject reply = CalendarApi.reply(request);
        JSONObject discussion = store.find("discussions", "did", request.param("did", "-"));
        JSONArray info = new JSONArray();
        JSONArray likes = discussion == null ? new JSONArray() : ids(discussion, "likes");
        for (int i = 0; i < likes.length(); i++) {
            JSONObject liker = store.user(likes.optString(i));
            if (liker == null) continue;
            JSONObject entry = new JSONObject();
            put(entry, "user_id", liker.optString("user_id"));
            put(entry, "User", liker.optString("name"));
            put(entry, "profile_pic", liker.optString("profile_pic"));
            info.put(entry);
        }
        if (info.length() == 0) {
            return fail(reply, "No likes yet");
        }
        put(reply, "status", 0);
        put(reply, "code", 0);
        put(reply, "info", info);
        return reply.toString();
    }

    /**
     * Params discussion_id or comment_id, user_id, rating (0.5 to 5). Keeps the user's latest
     * rating. Status 0 with avg_rating; 1 for a rating out of range or an unknown target.
     */
    String addRating(Request request) {
        JSONObject reply = CalendarApi.reply(request);
        String key = request.param("comment_id") != null ? "comment_id" : "discussion_id";
        String target = request.param(key, "");
        String table = key.equals("comment_id") ? "discussion_comments" : "discussions";
        String idKey = key.equals("comment_id") ? "comment_id" : "did";
        JSONObject user = store.user(request.param("user_id"));
        double rating;
        try {
            rating = Double.parseDouble(request.param("rating", ""));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (user == null || store.find(table, idKey, target) == null || rating < 0.5 || rating > 5) {
            return fail(reply, "Please give a rating from 1 to 5");
        }
        JSONObject row = null;
        for (JSONObject existing : ratings(key, target)) {
            if (existing.optString("user_id").equals(user.optString("user_id"))) row = existing;
        }
        if (row == null) {
            row = new JSONObject();
            put(row, key, target);
            put(row, "user_id", user.optString("user_id"));
            store.table("discussion_ratings").put(row);
        }
        put(row, "rating", rating);
        put(reply, "code", 0);
        put(reply, "status", 0);
        put(reply, "msg", "Thanks for rating");
        put(reply, "avg_rating", average(ratings(key, target)));
        return reply.toString();
    }

    /**
     * Params user_id, discussion_id. Adds the discussion to the user's watchlist, or takes it off.
     * Code 0 with message and watchlist_status.
     */
    String toggleWatchlist(Request request) {
        JSONObject reply = CalendarApi.reply(request);
        JSONObject discussion = store.find("discussions", "did", request.param("discussion_id", ""));
        JSONObject user = store.user(request.param("user_id"));
        if (discussion == null || user == null || discussion.optString("is_active").equals("0")) {
            return fail(reply, "Discussion not found");
        }
        boolean watched = toggle(ids(discussion, "watchers"), user.optString("user_id"));
        put(reply, "code", 0);
        put(reply, "status", 0);
        put(reply, "message", watched ? "Discussion added to your watchlist" : "Discussion removed from your watchlist");
        put(reply, "watchlist_status", watched);
        return reply.toString();
    }

    /**
     * add_class_image.php, multipart: file class_img, user_id, class_id. Only an admin of the class
     * may change its cover. Status 0 with msg and class_image; 1 when refused.
     */
    String classImage(Request request) {
        JSONObject reply = new JSONObject();
        JSONObject klass = store.find("classes", "class_id", request.param("class_id", ""));
        JSONObject user = store.user(request.param("user_id"));
        List<Request.Upload> files = request.files("class_img");
        if (klass == null || user == null || !isClassAdmin(klass, user.optString("user_id"))) {
            return fail(reply, "Only an admin of the class can change its picture");
        }
        if (files.isEmpty()) {
            return fail(reply, "Please choose a picture");
        }
        put(klass, "class_image", files.get(0).url);
        put(reply, "status", 0);
        put(reply, "msg", "Class picture updated");
        put(reply, "class_image", files.get(0).url);
        return reply.toString();
    }

    // ----- helpers -----

    private String done(JSONObject reply, String msg, JSONObject discussion) {
        put(reply, "code", 0);
        put(reply, "status", 0);
        put(reply, "msg", msg);
        put(reply, "discussion_id", discussion.optString("did"));
        return reply.toString();
    }

    /** Adds uploaded files to a discussion; kinds come from a comma list in file order ("images" when missing). */
    private static void addAttachments(JSONObject discussion, List<Request.Upload> files, String types) {
        String[] kinds = types.split(",");
        JSONArray attachments = ids(discussion, "attachements");
        long next = 1;
        for (int i = 0; i < attachments.length(); i++) {
            next = Math.max(next, attachments.optJSONObject(i).optLong("attachment_id") + 1);
        }
        for (int i = 0; i < files.size(); i++) {
            Request.Upload file = files.get(i);
            String kind = i < kinds.length && !kinds[i].trim().isEmpty() ? kinds[i].trim() : "images";
            JSONObject attachment = new JSONObject();
            put(attachment, "attachment_id", String.valueOf(next++));
            put(attachment, "attachment_type", kind);
            put(attachment, "attachment_file", file.url.substring(BackendServer.UPLOAD_URL.length()));
            attachments.put(attachment);
        }
    }

    /** A class's discussions that are not deleted, newest first. */
    private List<JSONObject> activeDiscussions(String classId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject discussion : store.findAll("discussions", "class_id", classId)) {
            if (!discussion.optString("is_active").equals("0")) list.add(discussion);
        }
        return sorted(list);
    }

    private static List<JSONObject> sorted(List<JSONObject> discussions) {
        discussions.sort((a, b) -> {
            int byDate = b.optString("created_at").compareTo(a.optString("created_at"));
            return byDate != 0 ? byDate : Long.compare(b.optLong("did"), a.optLong("did"));
        });
        return discussions;
    }

    private static int memberCount(JSONObject klass) {
        JSONArray members = klass.optJSONArray("members");
        return 1 + (members == null ? 0 : members.length());
    }

    private boolean isClassAdmin(JSONObject klass, String userId) {
        if (klass.optString("create_by").equals(userId)) return true;
        for (JSONObject row : store.findAll("class_admins", "class_id", klass.optString("class_id"))) {
            if (row.optString("user_id").equals(userId)) return true;
        }
        return false;
    }

    /** Role 1 (admin) in the class's institute. */
    private boolean isInstituteAdmin(JSONObject user, JSONObject klass) {
        return klass != null && store.roleIn(user, klass.optString("institute_id")).equals("1");
    }

    private List<JSONObject> ratings(String key, String id) {
        return store.findAll("discussion_ratings", key, id);
    }

    /** The mean of the ratings with one decimal ("3.5"), "0" when none. */
    private static String average(List<JSONObject> ratings) {
        if (ratings.isEmpty()) return "0";
        double sum = 0;
        for (JSONObject rating : ratings) sum += rating.optDouble("rating");
        return String.valueOf(Math.round(sum / ratings.size() * 10) / 10.0);
    }

    private String userRating(String key, String id, String userId) {
        for (JSONObject rating : ratings(key, id)) {
            if (rating.optString("user_id").equals(userId)) return String.valueOf(rating.optDouble("rating"));
        }
        return "";
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Adds the value when absent, removes it when present; true when it is now in. */
    private static boolean toggle(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                array.remove(i);
                return false;
            }
        }
        array.put(value);
        return true;
    }

    private static JSONArray ids(JSONObject row, String key) {
        JSONArray array = row.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            put(row, key, array);
        }
        return array;
    }


    private static void addOnce(JSONObject row, String key, String value) {
        JSONArray array = ids(row, key);
        if (!contains(array, value)) array.put(value);
    }

    private static String fail(JSONObject reply, String message) {
        put(reply, "code", 1);
        put(reply, "status", 1);
        put(reply, "message", message);
        put(reply, "msg", message);
        return reply.toString();
    }
}
