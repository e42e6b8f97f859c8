package com.dordazo.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.dordazo.stubserver.Store.put;

/**
 * Discussion-detail endpoint of the backend stand-in: one discussion with its attachments and
 * comments (api.php, rquest=getDiscussionDetails). The discussion module reads "code" (0 = ok),
 * the older classroom detail screen "status", so the reply carries both; API_key echoes api_key.
 * Comments are added by ClassroomApi (rquest=addComment) into its "discussion_comments" table
 * {comment_id, discussion_id, user_id, comment, created_at}, which this reads.
 *
 * Table "discussions" {did, class_id, ID (author), c_title, c_desc, created_at, likes[user ids],
 * viewers[user ids], watchers[user ids], attachements[{attachment_id, attachment_type images |
 * video | file | audio, attachment_file (a file under the uploads url)}]}.
 */
public class DiscussionApi {

    private final Store store;

    private DiscussionApi(Store store) {
        this.store = store;
    }

    public static void register(BackendServer server) {
        final DiscussionApi api = new DiscussionApi(server.store());
        server.onApi("getDiscussionDetails", api::details);
    }

    /**
     * Params user_id, discussion_id, api_key. Counts the user as a viewer. Code 0 with data: the
     * discussion as the class list shows it, plus comments[].
     */
    String details(Request request) {
        JSONObject reply = CalendarApi.reply(request);
        JSONObject discussion = store.find("discussions", "did", request.param("discussion_id", ""));
        JSONObject user = store.user(request.param("user_id"));
        if (discussion == null || user == null) {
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
        put(data, "avg_rating", "0");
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
        put(entry, "avg_rating", "0");
        put(entry, "num_of_rating", "0");
        put(entry, "attachements", new JSONArray());
        return entry;
    }

    private static JSONArray ids(JSONObject row, String key) {
        JSONArray array = row.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            put(row, key, array);
        }
        return array;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) return true;
        }
        return false;
    }

    private static void addOnce(JSONObject row, String key, String value) {
        JSONArray array = ids(row, key);
        if (!contains(array, value)) array.put(value);
    }

    private static String fail(JSONObject reply, String message) {
        put(reply, "code", 1);
        put(reply, "status", 1);
        put(reply, "message", message);
        return reply.toString();
    }
}
