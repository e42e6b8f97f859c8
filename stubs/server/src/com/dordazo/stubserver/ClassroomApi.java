package com.dordazo.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.dordazo.stubserver.Store.put;
import static com.dordazo.stubserver.Store.contains;
import static com.dordazo.stubserver.Store.isMember;
import static com.dordazo.stubserver.Store.now;
import static com.dordazo.stubserver.Store.reply;

/**
 * Class room endpoints of the backend stand-in: create a class (create_class.php), a class with
 * its members (class_details.php), make or unmake a member admin (add_admin.php), remove a member
 * (remove_class_member.php), comment on a class discussion (api.php?rquest=addComment), the
 * class's practice tests (practice_module.php), which phone numbers belong to users
 * (Invite_list.php); the class lists (view_class.php, multi_search_class.php,
 * join_create_class_list.php), keyword suggestions (keyword_find.php), join, edit and delete a
 * class (join_class.php, edit_class_new.php), invite phone numbers to a class
 * (add_invited_user.php), the unseen notification count (new_notification_count.php) and the
 * switch of the user's current institute (update_institute.php).
 *
 * Data: the seed's "classes" rows ({class_id, class_name, class_desc, institute_id, create_by,
 * members:[user ids]}; rows created here also carry class_type "0"/"1", keywords:[..],
 * class_image, is_active, create_on), "class_admins" ({class_id, user_id}; the creator is always
 * an admin and is not listed), "discussion_comments" ({comment_id, discussion_id, user_id,
 * comment, created_at "yyyy-MM-dd HH:mm:ss"}) and "practice_tests" ({test_id, class_id,
 * test_name, questions:[{question_id, question, A..D, correct_ans, sol, question_img, A_img..,
 * sol_img}]}; image names are files of the seed's uploads folder), "class_invites" ({class_id,
 * mobile, invited_by}) and "notifications" ({notification_id, user_id, notification_type,
 * notification, class_id, action_id, is_read, view_status "0" unseen | "1", on_create}). A
 * class without class_type, keywords or is_active is public, has none and is active; a class
 * whose is_active is "0" is deleted and no list shows it. Materials, stores and tests are
 * counted from the rows of "materials" ({class_id, is_premium}), "stores" and "tests" that carry
 * the class's id.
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
        server.on("view_class.php", api::viewClasses);
        server.on("multi_search_class.php", api::searchClasses);
        server.on("join_create_class_list.php", api::myClasses);
        server.on("join_class.php", api::joinClass);
        server.on("edit_class_new.php", api::editClass);
        server.on("keyword_find.php", api::keywordFind);
        server.on("new_notification_count.php", api::newNotificationCount);
        server.on("update_institute.php", api::updateInstitute);
        server.on("add_invited_user.php", api::addInvitedUsers);
    }

    // ----- helpers -----

    private JSONObject classRow(String classId) {
        return classId == null ? null : store.find("classes", "class_id", classId);
    }

    private static void removeValue(JSONArray array, String value) {
        for (int i = array.length() - 1; i >= 0; i--) {
            if (array.optString(i).equals(value)) array.remove(i);
        }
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

    // ----- class lists -----

    private static boolean isActive(JSONObject klass) {
        return !klass.optString("is_active", "1").equals("0");
    }

    private static boolean isPublic(JSONObject klass) {
        return !klass.optString("class_type", "0").equals("1");
    }

    /** The institute's active public classes, in id order. */
    private List<JSONObject> publicClasses(String instituteId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject klass : store.findAll("classes", "institute_id", instituteId)) {
            if (isActive(klass) && isPublic(klass)) list.add(klass);
        }
        return list;
    }

    /**
     * One class as the class lists read it (ClassStatus and YouTabStatus): the creator (user_id,
     * Create_By, Profile_pic, user_status), names, keywords, place, counts, and the user's
     * membership and rights; is_joined, is_admin and is_premium are booleans.
     */
    private JSONObject classCard(JSONObject klass, String userId) {
        String classId = klass.optString("class_id");
        JSONObject institute = store.institute(klass.optString("institute_id"));
        JSONObject creator = store.user(klass.optString("create_by"));
        JSONObject creatorRole = creator == null ? null : store.role(store.roleIn(creator, institute.optString("institute_id")));
        JSONObject user = store.user(userId);
        JSONObject role = user == null ? null : store.role(store.roleIn(user, institute.optString("institute_id")));
        String countryId = klass.optString("country_id", institute.optString("country_id"));
        String city = klass.optString("city", institute.optString("city"));
        JSONArray members = klass.optJSONArray("members");
        int free = 0, paid = 0;
        for (JSONObject material : store.findAll("materials", "class_id", classId)) {
            if (material.optString("is_premium").equals("1")) paid++; else free++;
        }
        boolean member = isMember(klass, userId);

        JSONObject card = new JSONObject();
        put(card, "class_id", classId);
        put(card, "class_name", klass.optString("class_name"));
        put(card, "class_desc", klass.optString("class_desc"));
        put(card, "class_image", klass.optString("class_image"));
        put(card, "class_type", klass.optString("class_type", "0"));
        put(card, "keywords", klass.optJSONArray("keywords") == null ? new JSONArray() : klass.optJSONArray("keywords"));
        put(card, "user_id", klass.optString("create_by"));
        put(card, "Create_By", creator == null ? "" : creator.optString("name"));
        put(card, "Profile_pic", creator == null ? "" : creator.optString("profile_pic"));
        put(card, "user_status", creatorRole == null ? "" : creatorRole.optString("role"));
        put(card, "city", city);
        put(card, "city_ios", put(put(new JSONObject(), "city", city), "city_id", cityId(countryId, city)));
        put(card, "countrie_ios", put(new JSONObject(), "countrieId", countryId));
        put(card, "members", String.valueOf(1 + (members == null ? 0 : members.length())));
        put(card, "free_materials", String.valueOf(free));
        put(card, "paid_materials", String.valueOf(paid));
        put(card, "stores", String.valueOf(store.findAll("stores", "class_id", classId).size()));
        put(card, "tests", String.valueOf(store.findAll("tests", "class_id", classId).size()));
        put(card, "active_discussion", String.valueOf(store.findAll("discussions", "class_id", classId).size()));
        put(card, "is_joined", member);
        put(card, "is_admin", isAdmin(klass, userId));
        put(card, "is_premium", store.isPaid(institute.optString("institute_id")));
        put(card, "can_post_topic", member && role != null ? role.optString("can_discuss") : "0");
        put(card, "can_store_mat", member && role != null ? role.optString("can_create_store") : "0");
        put(card, "can_test", isAdmin(klass, userId) ? "1" : "0");
        put(card, "is_default", klass.optString("is_default", "0"));
        put(card, "create_on", klass.optString("create_on"));
        put(card, "verified", "1");
        put(card, "is_active", klass.optString("is_active", "1"));
        return card;
    }

    /**
     * Params limit, offset, institute_id, user_id. The institute's public classes, a page at a
     * time: status 0 with total_class and info[]; 1 when the offset is past the last class; 101
     * when the institute has none.
     */
    String viewClasses(Request request) {
        List<JSONObject> classes = publicClasses(request.param("institute_id", ""));
        int offset = Integer.parseInt(request.param("offset", "0"));
        int limit = Integer.parseInt(request.param("limit", "10"));
        JSONObject reply = new JSONObject();
        put(reply, "total_class", classes.size());
        if (classes.isEmpty()) {
            put(reply, "status", 101);
            put(reply, "msg", "No record");
            return reply.toString();
        }
        if (offset >= classes.size()) {
            put(reply, "status", 1);
            put(reply, "msg", "All classes loaded");
            return reply.toString();
        }
        JSONArray info = new JSONArray();
        for (JSONObject klass : classes.subList(offset, Math.min(classes.size(), offset + limit))) {
            info.put(classCard(klass, request.param("user_id", "")));
        }
        return classList(reply, info);
    }

    private static String classList(JSONObject reply, JSONArray info) {
        put(reply, "status", 0);
        put(reply, "msg", "Class list");
        put(reply, "info", info);
        return reply.toString();
    }

    /**
     * Params user_id, and any of name (part of the class name), keyword (comma list; one
     * matching keyword is enough) and city (a city id). The public classes of the user's
     * institute that match all given ones: status 0 with info[]; 101 when none does.
     */
    String searchClasses(Request request) {
        JSONObject user = store.user(request.param("user_id"));
        if (user == null) return reply(101, "No such user");
        String name = request.param("name", "").trim().toLowerCase();
        List<String> keywords = new ArrayList<>();
        for (String keyword : request.param("keyword", "").split(",")) {
            if (!keyword.trim().isEmpty()) keywords.add(keyword.trim().toLowerCase());
        }
        String cityId = request.param("city", "");
        JSONArray info = new JSONArray();
        for (JSONObject klass : publicClasses(user.optString("institute_id"))) {
            JSONObject card = classCard(klass, user.optString("user_id"));
            if (!card.optString("class_name").toLowerCase().contains(name)) continue;
            if (!cityId.isEmpty() && !card.optJSONObject("city_ios").optString("city_id").equals(cityId)) continue;
            if (!keywords.isEmpty()) {
                boolean found = false;
                JSONArray classKeywords = card.optJSONArray("keywords");
                for (int i = 0; i < classKeywords.length(); i++) {
                    if (keywords.contains(classKeywords.optString(i).toLowerCase())) found = true;
                }
                if (!found) continue;
            }
            info.put(card);
        }
        if (info.length() == 0) return reply(101, "No class room found");
        return classList(new JSONObject(), info);
    }

    /**
     * Param user_id. The user's classes in the current institute: default_class[] (those marked
     * is_default "1"), created_class[] and joined_class[]. Status 0; 101 unknown user.
     */
    String myClasses(Request request) {
        JSONObject user = store.user(request.param("user_id"));
        if (user == null) return reply(101, "No such user");
        String userId = user.optString("user_id");
        JSONArray defaults = new JSONArray(), created = new JSONArray(), joined = new JSONArray();
        for (JSONObject klass : store.findAll("classes", "institute_id", user.optString("institute_id"))) {
            if (!isActive(klass)) continue;
            if (klass.optString("is_default").equals("1")) {
                defaults.put(classCard(klass, userId));
            } else if (klass.optString("create_by").equals(userId)) {
                created.put(classCard(klass, userId));
            } else if (isMember(klass, userId)) {
                joined.put(classCard(klass, userId));
            }
        }
        JSONObject reply = new JSONObject();
        put(reply, "status", 0);
        put(reply, "msg", "Your classes");
        put(reply, "default_class", defaults);
        put(reply, "created_class", created);
        put(reply, "joined_class", joined);
        return reply.toString();
    }

    /**
     * Params user_id, class_id. Adds the user to a public class of the user's institute. Status
     * 0; 1 already a member, or a private class or one of another institute; 101 unknown class
     * or user.
     */
    String joinClass(Request request) {
        JSONObject klass = classRow(request.param("class_id"));
        JSONObject user = store.user(request.param("user_id"));
        if (klass == null || !isActive(klass) || user == null) return reply(101, "No such class");
        String userId = user.optString("user_id");
        if (isMember(klass, userId)) return reply(1, "You are already a member of this class");
        if (!isPublic(klass) || !klass.optString("institute_id").equals(user.optString("institute_id"))) {
            return reply(1, "You can't join this class");
        }
        klass.optJSONArray("members").put(userId);
        return reply(0, "You joined " + klass.optString("class_name"));
    }

    /**
     * Params className, classKeywords (comma list), classDescription, classType (0 public, 1
     * private), userId, classId, countryId, cityId (0 keeps the city), and is_active "0" to delete
     * the class. Only the class's admins may. Status 0 with keywords; 1 refused or no name; 101
     * unknown class.
     */
    String editClass(Request request) {
        JSONObject klass = classRow(request.param("classId"));
        if (klass == null || !isActive(klass)) return reply(101, "No such class");
        if (!isAdmin(klass, request.param("userId", ""))) return reply(1, "Only the class admins can change this class");
        if ("0".equals(request.param("is_active"))) {
            put(klass, "is_active", "0");
            JSONObject reply = new JSONObject();
            put(reply, "status", 0);
            put(reply, "msg", "Class deleted successfully");
            put(reply, "keywords", klass.optJSONArray("keywords") == null ? new JSONArray() : klass.optJSONArray("keywords"));
            return reply.toString();
        }
        String name = request.param("className", "").trim();
        if (name.isEmpty()) return reply(1, "Please enter the class name");
        put(klass, "class_name", name);
        put(klass, "class_desc", request.param("classDescription", "").trim());
        put(klass, "class_type", request.param("classType", "0").equals("1") ? "1" : "0");
        put(klass, "keywords", keywords(request.param("classKeywords", "")));
        String countryId = request.param("countryId", "0");
        JSONObject country = store.find("countries", "country_id", countryId);
        JSONArray cities = country == null ? null : country.optJSONArray("cities");
        for (int i = 0; cities != null && i < cities.length(); i++) {
            if (cities.optJSONObject(i).optString("city_id").equals(request.param("cityId", "0"))) {
                put(klass, "country_id", countryId);
                put(klass, "city", cities.optJSONObject(i).optString("city"));
            }
        }
        JSONObject reply = new JSONObject();
        put(reply, "status", 0);
        put(reply, "msg", "Class updated successfully");
        put(reply, "keywords", klass.optJSONArray("keywords"));
        return reply.toString();
    }

    /**
     * GET keyword. The keywords of active classes that start with it (ignoring case), each once:
     * status 0 with info[{keyword}]; 101 when none does.
     */
    String keywordFind(Request request) {
        String typed = request.param("keyword", "").trim().toLowerCase();
        Map<String, String> found = new LinkedHashMap<>();
        for (JSONObject klass : store.rows("classes")) {
            JSONArray words = klass.optJSONArray("keywords");
            for (int i = 0; isActive(klass) && words != null && i < words.length(); i++) {
                String word = words.optString(i);
                if (!typed.isEmpty() && word.toLowerCase().startsWith(typed)) found.put(word.toLowerCase(), word);
            }
        }
        if (found.isEmpty()) return reply(101, "No keyword found");
        JSONArray info = new JSONArray();
        for (String word : found.values()) info.put(put(new JSONObject(), "keyword", word));
        JSONObject reply = new JSONObject();
        put(reply, "status", 0);
        put(reply, "msg", "Keywords");
        put(reply, "info", info);
        return reply.toString();
    }

    // ----- invitations -----

    /**
     * Params mobile (comma list of numbers), class_id, user_id (who invites; an admin of the
     * class). Keeps each number against the class once. Status 0; 1 no number, unknown class or
     * not an admin.
     */
    String addInvitedUsers(Request request) {
        JSONObject klass = classRow(request.param("class_id"));
        String userId = request.param("user_id", "");
        if (klass == null || !isAdmin(klass, userId)) return reply(1, "Inviting failed");
        List<String> numbers = new ArrayList<>();
        for (String number : request.param("mobile", "").split(",")) {
            if (!Store.digits(number).isEmpty() && !numbers.contains(Store.digits(number))) numbers.add(Store.digits(number));
        }
        if (numbers.isEmpty()) return reply(1, "Inviting failed");
        for (String number : numbers) {
            boolean known = false;
            for (JSONObject row : store.findAll("class_invites", "class_id", klass.optString("class_id"))) {
                if (row.optString("mobile").equals(number)) known = true;
            }
            if (known) continue;
            JSONObject row = new JSONObject();
            put(row, "class_id", klass.optString("class_id"));
            put(row, "mobile", number);
            put(row, "invited_by", userId);
            store.table("class_invites").put(row);
        }
        return reply(0, numbers.size() + " invited");
    }

    // ----- notifications and institutes -----

    /** Param user_id. Status "0" with info[0].new_notification, the count of unseen ones. */
    String newNotificationCount(Request request) {
        int count = 0;
        for (JSONObject row : store.findAll("notifications", "user_id", request.param("user_id", ""))) {
            if (row.optString("view_status").equals("0")) count++;
        }
        JSONObject reply = new JSONObject();
        put(reply, "status", "0");
        put(reply, "msg", "New notifications");
        put(reply, "info", new JSONArray().put(put(new JSONObject(), "new_notification", String.valueOf(count))));
        return reply.toString();
    }

    /**
     * Params user_id, i_id. Makes the institute the user's current one. Status "0"; "1" when
     * the user is not a member of it.
     */
    String updateInstitute(Request request) {
        JSONObject user = store.user(request.param("user_id"));
        String instituteId = request.param("i_id", "");
        if (user == null || store.roleIn(user, instituteId).isEmpty()) {
            JSONObject reply = new JSONObject();
            put(reply, "status", "1");
            put(reply, "msg", "You are not a member of this institute");
            return reply.toString();
        }
        put(user, "institute_id", instituteId);
        JSONObject reply = new JSONObject();
        put(reply, "status", "0");
        put(reply, "msg", "Institute changed");
        return reply.toString();
    }
}
