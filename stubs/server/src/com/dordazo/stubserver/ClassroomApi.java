package com.dordazo.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.dordazo.stubserver.Store.put;

/**
 * Class room endpoints of the backend stand-in: create a class (create_class.php), a class with
 * its members (class_details.php), make or unmake a member admin (add_admin.php), remove a member
 * (remove_class_member.php), comment on a class discussion (api.php?rquest=addComment), the
 * class's practice tests (practice_module.php) and which phone numbers belong to users
 * (Invite_list.php).
 *
 * Data: the seed's "classes" rows ({class_id, class_name, class_desc, institute_id, create_by,
 * members:[user ids]}; rows created here also carry class_type "0"/"1", keywords:[..],
 * class_image, is_active, create_on), "class_admins" ({class_id, user_id}; the creator is always
 * an admin and is not listed), "discussion_comments" ({comment_id, discussion_id, user_id,
 * comment, created_at "yyyy-MM-dd HH:mm:ss"}) and "practice_tests" ({test_id, class_id,
 * test_name, questions:[{question_id, question, A..D, correct_ans, sol, question_img, A_img..,
 * sol_img}]}; image names are files of the seed's uploads folder).
 */
public class ClassroomApi {

    private final Store store;
    private final File uploadDir;

    private ClassroomApi(Store store, File uploadDir) {
        this.store = store;
        this.uploadDir = uploadDir;
    }

    public static void register(BackendServer server) {
        final ClassroomApi api = new ClassroomApi(server.store(), server.uploadDir());
        server.on("create_class.php", api::createClass);
        server.on("class_details.php", api::classDetails);
        server.on("add_admin.php", api::toggleAdmin);
        server.on("remove_class_member.php", api::removeMember);
        server.onApi("addComment", api::addComment);
        server.on("practice_module.php", api::practiceTests);
        server.on("Invite_list.php", api::appUsers);
    }

    // ----- helpers -----

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String reply(int status, String msg) {
        JSONObject reply = new JSONObject();
        put(reply, "status", status);
        put(reply, "msg", msg);
        return reply.toString();
    }

    private JSONObject classRow(String classId) {
        return classId == null ? null : store.find("classes", "class_id", classId);
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(value)) return true;
        }
        return false;
    }

    private static void removeValue(JSONArray array, String value) {
        for (int i = array.length() - 1; i >= 0; i--) {
            if (array.optString(i).equals(value)) array.remove(i);
        }
    }

    private static boolean isMember(JSONObject klass, String userId) {
        return klass.optString("create_by").equals(userId) || contains(klass.optJSONArray("members"), userId);
    }

    private boolean isAdmin(JSONObject klass, String userId) {
        if (klass.optString("create_by").equals(userId)) return true;
        for (JSONObject row : store.findAll("class_admins", "class_id", klass.optString("class_id"))) {
            if (row.optString("user_id").equals(userId)) return true;
        }
        return false;
    }

    /** The id of a city of the country, by name; "0" when unknown. */
    private String cityId(String countryId, String cityName) {
        JSONObject country = store.find("countries", "country_id", countryId);
        JSONArray cities = country == null ? null : country.optJSONArray("cities");
        for (int i = 0; cities != null && i < cities.length(); i++) {
            if (cities.optJSONObject(i).optString("city").equalsIgnoreCase(cityName)) {
                return cities.optJSONObject(i).optString("city_id");
            }
        }
        return "0";
    }

    /** Keywords from a comma list: trimmed, empty and repeated (ignoring case) ones dropped. */
    private static JSONArray keywords(String list) {
        Map<String, String> kept = new LinkedHashMap<>();
        for (String keyword : list.split(",")) {
            String word = keyword.trim();
            if (!word.isEmpty() && !kept.containsKey(word.toLowerCase())) kept.put(word.toLowerCase(), word);
        }
        return new JSONArray(kept.values());
    }

    // ----- classes -----

    /**
     * Params className, classKeywords (comma list), classDescription, classType (0 public,
     * 1 private), userId. The user's role in the current institute must allow class_create.
     * Status 0 with class_id and keywords; 1 refused; 101 unknown user.
     */
    String createClass(Request request) {
        JSONObject user = store.user(request.param("userId"));
        if (user == null) return reply(101, "No such user");
        String instituteId = user.optString("institute_id");
        JSONObject role = store.role(store.roleIn(user, instituteId));
        if (role == null || !role.optString("class_create").equals("1")) {
            return reply(1, "You have no permission to create a class");
        }
        String name = request.param("className", "").trim();
        if (name.isEmpty()) return reply(1, "Please enter the class name");
        JSONObject institute = store.institute(instituteId);
        JSONObject row = new JSONObject();
        put(row, "class_name", name);
        put(row, "class_desc", request.param("classDescription", "").trim());
        put(row, "institute_id", instituteId);
        put(row, "create_by", user.optString("user_id"));
        put(row, "members", new JSONArray());
        put(row, "class_type", request.param("classType", "0").equals("1") ? "1" : "0");
        put(row, "keywords", keywords(request.param("classKeywords", "")));
        put(row, "country_id", institute.optString("country_id"));
        put(row, "city", institute.optString("city"));
        put(row, "class_image", "");
        put(row, "is_active", "1");
        put(row, "create_on", now());
        String classId = store.insert("classes", "class_id", row);
        JSONObject reply = new JSONObject();
        put(reply, "status", 0);
        put(reply, "msg", "Class created successfully");
        put(reply, "class_id", classId);
        put(reply, "keywords", row.optJSONArray("keywords"));
        return reply.toString();
    }

    /**
     * Params user_id, class_id. Status 0 with info[0] (the class as the notification and member
     * screens read it: ids, names, keywords, type, the user's membership and rights, the
     * institute's feature flags) and member[] (the creator first, then the members); 101 unknown
     * class.
     */
    String classDetails(Request request) {
        JSONObject klass = classRow(request.param("class_id"));
        if (klass == null) return reply(101, "No such class");
        String userId = request.param("user_id", "");
        JSONObject user = store.user(userId);
        JSONObject institute = store.institute(klass.optString("institute_id"));
        JSONObject features = institute.optJSONObject("features");
        JSONObject role = user == null ? null : store.role(store.roleIn(user, institute.optString("institute_id")));
        String countryId = klass.optString("country_id", institute.optString("country_id"));
        String city = klass.optString("city", institute.optString("city"));

        JSONObject info = new JSONObject();
        put(info, "class_id", klass.optString("class_id"));
        put(info, "class_name", klass.optString("class_name"));
        put(info, "class_desc", klass.optString("class_desc"));
        put(info, "class_type", klass.optString("class_type", "0"));
        put(info, "class_image", klass.optString("class_image"));
        put(info, "keywords", klass.optJSONArray("keywords") == null ? new JSONArray() : klass.optJSONArray("keywords"));
        put(info, "cat_ios", put(put(new JSONObject(), "cat_id", "0"), "cat_name", ""));
        put(info, "city_ios", put(put(new JSONObject(), "city", city), "city_id", cityId(countryId, city)));
        put(info, "countrie_ios", put(new JSONObject(), "countrieId", countryId));
        put(info, "is_joined", isMember(klass, userId) ? "1" : "0");
        put(info, "is_admin", isAdmin(klass, userId) ? "1" : "0");
        put(info, "is_discussion", features.optString("is_discussion"));
        put(info, "is_store", features.optString("is_store"));
        put(info, "is_test", features.optString("is_test"));
        put(info, "can_post_topic", role == null ? "0" : role.optString("can_discuss"));
        put(info, "can_store_mat", role == null ? "0" : role.optString("can_create_store"));
        put(info, "can_test", isAdmin(klass, userId) ? "1" : "0");
        put(info, "is_default", "0");

        List<String> memberIds = new ArrayList<>();
        memberIds.add(klass.optString("create_by"));
        JSONArray members = klass.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) memberIds.add(members.optString(i));
        JSONArray memberList = new JSONArray();
        for (String memberId : memberIds) {
            JSONObject member = store.user(memberId);
            if (member == null) continue;
            JSONObject memberRole = store.role(store.roleIn(member, institute.optString("institute_id")));
            JSONObject row = new JSONObject();
            put(row, "ID", memberId);
            put(row, "User", member.optString("name"));
            put(row, "profile_pic", member.optString("profile_pic"));
            put(row, "class_img", klass.optString("class_image"));
            put(row, "class_name", klass.optString("class_name"));
            put(row, "city", member.optString("city"));
            put(row, "Premium User", "0");
            put(row, "join_date", klass.optString("create_on"));
            put(row, "Admin", isAdmin(klass, memberId) ? "1" : "0");
            put(row, "user_status", memberRole == null ? "" : memberRole.optString("role"));
            put(row, "mobile", Store.fullMobile(member));
            put(row, "parent_mobile", parentMobile(memberId));
            memberList.put(row);
        }

        JSONObject reply = new JSONObject();
        put(reply, "status", 0);
        put(reply, "msg", "Class details");
        put(reply, "info", new JSONArray().put(info));
        put(reply, "member", memberList);
        return reply.toString();
    }

    /** The full mobile of a parent who lists this user among its children, or "". */
    private String parentMobile(String childId) {
        for (JSONObject user : store.rows("users")) {
            if (contains(user.optJSONArray("children"), childId)) return Store.fullMobile(user);
        }
        return "";
    }

    /**
     * Params user_id (the member), class_id. Makes a member an admin, or an admin a member again.
     * Status 0; 1 for the creator, who stays admin; 101 unknown class or not a member.
     */
    String toggleAdmin(Request request) {
        JSONObject klass = classRow(request.param("class_id"));
        String userId = request.param("user_id", "");
        JSONObject user = store.user(userId);
        if (klass == null || user == null || !isMember(klass, userId)) {
            return reply(101, "This user is not a member of the class");
        }
        if (klass.optString("create_by").equals(userId)) {
            return reply(1, "The class owner is always an admin");
        }
        JSONArray admins = store.table("class_admins");
        for (int i = 0; i < admins.length(); i++) {
            JSONObject row = admins.optJSONObject(i);
            if (row.optString("class_id").equals(klass.optString("class_id")) && row.optString("user_id").equals(userId)) {
                admins.remove(i);
                return reply(0, user.optString("name") + " is no longer an admin");
            }
        }
        JSONObject row = new JSONObject();
        put(row, "class_id", klass.optString("class_id"));
        put(row, "user_id", userId);
        admins.put(row);
        return reply(0, user.optString("name") + " is now an admin");
    }

    /**
     * Params user_id (the member), class_id. Takes the member, and any admin right, out of the
     * class. Status 0; 1 for the creator; 101 unknown class or not a member.
     */
    String removeMember(Request request) {
        JSONObject klass = classRow(request.param("class_id"));
        String userId = request.param("user_id", "");
        JSONObject user = store.user(userId);
        if (klass == null || user == null || !isMember(klass, userId)) {
            return reply(101, "This user is not a member of the class");
        }
        if (klass.optString("create_by").equals(userId)) {
            return reply(1, "The class owner can't be removed");
        }
        removeValue(klass.optJSONArray("members"), userId);
        JSONArray admins = store.table("class_admins");
        for (int i = admins.length() - 1; i >= 0; i--) {
            JSONObject row = admins.optJSONObject(i);
            if (row.optString("class_id").equals(klass.optString("class_id")) && row.optString("user_id").equals(userId)) {
                admins.remove(i);
            }
        }
        return reply(0, user.optString("name") + " was removed from the class");
    }

    // ----- discussion comments -----

    /**
     * Params discussion_id, user_id, comment. Status 0 with comment_id; 1 empty comment or no
     * discussion; 101 unknown user.
     */
    String addComment(Request request) {
        JSONObject user = store.user(request.param("user_id"));
        if (user == null) return reply(101, "No such user");
        String discussionId = request.param("discussion_id", "").trim();
        String comment = request.param("comment", "").trim();
        if (discussionId.isEmpty() || comment.isEmpty()) return reply(1, "Please write a comment");
        JSONObject row = new JSONObject();
        put(row, "discussion_id", discussionId);
        put(row, "user_id", user.optString("user_id"));
        put(row, "comment", comment);
        put(row, "created_at", now());
        String commentId = store.insert("discussion_comments", "comment_id", row);
        notifyComment(user, discussionId);
        JSONObject reply = new JSONObject();
        put(reply, "status", 0);
        put(reply, "msg", "Comment added");
        put(reply, "comment_id", commentId);
        return reply.toString();
    }

    /** The discussion's author and earlier commenters, but not the commenter, get a "codc" notification. */
    private void notifyComment(JSONObject user, String discussionId) {
        JSONObject discussion = store.find("discussions", "did", discussionId);
        if (discussion == null) return;
        Set<String> told = new LinkedHashSet<>();
        told.add(discussion.optString("ID"));
        for (JSONObject comment : store.findAll("discussion_comments", "discussion_id", discussionId)) {
            told.add(comment.optString("user_id"));
        }
        told.remove(user.optString("user_id"));
        for (String userId : told) {
            store.addNotification(userId, "codc", user.optString("name") + " commented on <b>"
                    + discussion.optString("c_title") + "</b>", discussion.optString("class_id"), discussionId);
        }
    }

    // ----- practice tests -----

    /**
     * Params user_id, class_id. Status 0 with info[] {test_id, test_name, no_of_ques, test_file}:
     * test_file is the url of a zip made from the test's row, holding "<test_id>/details.json"
     * (the questions, each with empty is_read and is_review lists) and the images the questions
     * name. 101 when the class has none.
     */
    String practiceTests(Request request) throws IOException, JSONException {
        List<JSONObject> tests = store.findAll("practice_tests", "class_id", request.param("class_id", ""));
        if (tests.isEmpty()) {
            JSONObject reply = new JSONObject();
            put(reply, "status", 101);
            put(reply, "msg", "No practice tests yet");
            put(reply, "info", new JSONArray());
            return reply.toString();
        }
        JSONArray info = new JSONArray();
        for (JSONObject test : tests) {
            String testId = test.optString("test_id");
            String zipName = "practice_" + testId + ".zip";
            writeZip(test, new File(uploadDir, zipName));
            JSONObject entry = new JSONObject();
            put(entry, "test_id", testId);
            put(entry, "test_name", test.optString("test_name"));
            put(entry, "no_of_ques", String.valueOf(test.optJSONArray("questions").length()));
            put(entry, "test_file", BackendServer.UPLOAD_URL + zipName);
            info.put(entry);
        }
        JSONObject reply = new JSONObject();
        put(reply, "status", 0);
        put(reply, "msg", "Practice tests");
        put(reply, "info", info);
        return reply.toString();
    }

    private static final String[] IMAGE_KEYS = {"question_img", "A_img", "B_img", "C_img", "D_img", "sol_img"};

    private static void writeZip(JSONObject test, File file) throws IOException, JSONException {
        String testId = test.optString("test_id");
        JSONArray questions = new JSONArray(test.optJSONArray("questions").toString());
        List<String> images = new ArrayList<>();
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.optJSONObject(i);
            put(question, "is_read", new JSONArray());
            put(question, "is_review", new JSONArray());
            for (String key : IMAGE_KEYS) {
                String name = question.optString(key);
                if (!name.isEmpty() && !images.contains(name)) images.add(name);
            }
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(testId + "/details.json"));
            zip.write(questions.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            for (String name : images) {
                try (InputStream in = ClassroomApi.class.getClassLoader().getResourceAsStream("backend/uploads/" + name)) {
                    if (in == null) continue;
                    zip.putNextEntry(new ZipEntry(testId + "/" + name));
                    zip.write(in.readAllBytes());
                    zip.closeEntry();
                }
            }
        }
    }

    // ----- contacts -----

    /**
     * Params user_id, mobile (comma list of phone numbers, with or without country code). Status
     * 0 with info[] {mobile (as sent), user_id, name} for the numbers of registered users.
     */
    String appUsers(Request request) {
        JSONArray info = new JSONArray();
        for (String number : request.param("mobile", "").split(",")) {
            String digits = Store.digits(number);
            if (digits.isEmpty()) continue;
            for (JSONObject user : store.rows("users")) {
                if (digits.equals(Store.fullMobile(user)) || digits.equals(Store.digits(user.optString("mobile")))) {
                    JSONObject entry = new JSONObject();
                    put(entry, "mobile", number.trim());
                    put(entry, "user_id", user.optString("user_id"));
                    put(entry, "name", user.optString("name"));
                    info.put(entry);
                    break;
                }
            }
        }
        JSONObject reply = new JSONObject();
        put(reply, "status", 0);
        put(reply, "msg", "Registered numbers");
        put(reply, "info", info);
        return reply.toString();
    }
}
