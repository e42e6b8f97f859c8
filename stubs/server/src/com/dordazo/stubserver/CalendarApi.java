package com.dordazo.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.dordazo.stubserver.Store.put;

/**
 * Calendar-module endpoints of the backend stand-in used by the exam-marks, progress-report and
 * attendance screens: the user's groups (get_class_list.php) and their students
 * (class_member_info.php), exams and marks (get_exams_list.php, get_exam_result.php,
 * get_exam_data.php, add_exam_details.php, edit_marks.php) and one student's attendance
 * (get_attandance_data.php). Replies echo the request's api_key as API_key, since the screens
 * route replies by it; success is status 0.
 *
 * Tables: "classes" (seed; members = student ids), "exams" {exam_id, exam_name, description,
 * exam_date, start_time, total_mark, class_id, create_by}, "exam_marks" {exam_id, user_id,
 * Obtain_marks: the marks as typed, "m1, m2, m3" with -1 for an empty field, or one number},
 * "exam_mark_uploads" {timestamp_key, exam_id} (uploads already applied) and "attendance"
 * {class_id, user_id, date yyyy-MM-dd, status 1 present | 2 absent | 3 leave, created_by}.
 */
public class CalendarApi {

    private static final DateTimeFormatter DAY_IN = DateTimeFormatter.ofPattern("yyyy-M-d");

    private final Store store;

    private CalendarApi(Store store) {
        this.store = store;
    }

    public static void register(BackendServer server) {
        final CalendarApi api = new CalendarApi(server.store());
        server.on("get_class_list.php", api::classList);
        server.on("class_member_info.php", api::classMembers);
        server.on("get_exams_list.php", api::examsList);
        server.on("get_exam_result.php", api::examResult);
        server.on("get_exam_data.php", api::examData);
        server.on("add_exam_details.php", api::addExamDetails);
        server.on("edit_marks.php", api::editMarks);
        server.on("get_attandance_data.php", api::attendanceData);
    }

    // ----- groups and members -----

    /** Params user_id, api_key (created is implied by the role). Status 0 with info[{class_id, class_name}]. */
    String classList(Request request) {
        JSONObject reply = reply(request);
        JSONObject user = store.user(request.param("user_id"));
        if (user == null) {
            return fail(reply, "No such user");
        }
        JSONArray info = new JSONArray();
        for (JSONObject group : classesOf(store, user, user.optString("institute_id"))) {
            JSONObject entry = new JSONObject();
            put(entry, "class_id", group.optString("class_id"));
            put(entry, "class_name", group.optString("class_name"));
            info.put(entry);
        }
        if (info.length() == 0) {
            return fail(reply, "No class found");
        }
        put(reply, "status", 0);
        put(reply, "info", info);
        return reply.toString();
    }

    /**
     * Params user_id, api_key, class_ids ("1, 2"; empty = every group of the user), unique_member
     * ("1" lists a student once). Status 0 with info[] of student rows.
     */
    String classMembers(Request request) {
        JSONObject reply = reply(request);
        JSONObject user = store.user(request.param("user_id"));
        if (user == null) {
            return fail(reply, "No such user");
        }
        List<JSONObject> groups = new ArrayList<>();
        String classIds = request.param("class_ids", "").trim();
        if (classIds.isEmpty()) {
            groups = classesOf(store, user, user.optString("institute_id"));
        } else {
            for (String id : classIds.split(",")) {
                JSONObject group = store.find("classes", "class_id", id.trim());
                if (group != null) groups.add(group);
            }
        }
        boolean unique = "1".equals(request.param("unique_member"));
        List<String> listed = new ArrayList<>();
        JSONArray info = new JSONArray();
        for (JSONObject group : groups) {
            for (String studentId : members(group)) {
                JSONObject student = store.user(studentId);
                if (student == null || (unique && listed.contains(studentId))) continue;
                listed.add(studentId);
                info.put(studentRow(student, group.optString("class_id")));
            }
        }
        put(reply, "status", 0);
        put(reply, "info", info);
        return reply.toString();
    }

    /**
     * The groups a user sees in an institute: all of them for admins (roles 1, 5), the ones a
     * faculty member created or belongs to, a student's own groups, a parent's children's groups.
     */
    static List<JSONObject> classesOf(Store store, JSONObject user, String instituteId) {
        String role = store.roleIn(user, instituteId);
        List<String> ids = new ArrayList<>();
        ids.add(user.optString("user_id"));
        if (role.equals("4")) {
            for (JSONObject child : store.children(user, instituteId)) ids.add(child.optString("user_id"));
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject group : store.findAll("classes", "institute_id", instituteId)) {
            boolean member = false;
            for (String id : ids) member |= members(group).contains(id);
            if (role.equals("1") || role.equals("5") || member
                    || (role.equals("2") && group.optString("create_by").equals(user.optString("user_id")))) {
                found.add(group);
            }
        }
        return found;
    }

    static List<String> members(JSONObject group) {
        List<String> ids = new ArrayList<>();
        JSONArray array = group.optJSONArray("members");
        for (int i = 0; array != null && i < array.length(); i++) ids.add(array.optString(i));
        return ids;
    }

    /** A student as the attendance and marks lists show it, with the parent who gets the SMS. */
    JSONObject studentRow(JSONObject student, String classId) {
        JSONObject parent = parentOf(student.optString("user_id"));
        JSONObject row = new JSONObject();
        put(row, "user_id", student.optString("user_id"));
        put(row, "user_name", student.optString("name"));
        put(row, "city", student.optString("city"));
        put(row, "profile_pic", student.optString("profile_pic"));
        put(row, "mobile", student.optString("mobile"));
        put(row, "class_id", classId);
        put(row, "parent_id", parent == null ? "" : parent.optString("user_id"));
        put(row, "parent_mobile", parent == null ? "" : parent.optString("mobile"));
        return row;
    }

    JSONObject parentOf(String studentId) {
        for (JSONObject user : store.rows("users")) {
            JSONArray children = user.optJSONArray("children");
            for (int i = 0; children != null && i < children.length(); i++) {
                if (children.optString(i).equals(studentId)) return user;
            }
        }
        return null;
    }

    // ----- exams -----

    /**
     * Params user_id, api_key; optional class_id, from, to (yyyy-MM-dd, inclusive). Exams of the
     * user's groups, newest first. Status 0 with info[{exam_id, exam_name, description, exam_date,
     * start_time, total_mark, creator_name, total_gives_exam, class[{class_id, class_name}]}];
     * status 1 when there is none.
     */
    String examsList(Request request) {
        JSONObject reply = reply(request);
        JSONObject user = store.user(request.param("user_id"));
        if (user == null) {
            return fail(reply, "No such user");
        }
        List<String> classIds = new ArrayList<>();
        for (JSONObject group : classesOf(store, user, user.optString("institute_id"))) classIds.add(group.optString("class_id"));
        String classId = request.param("class_id", "").trim();
        LocalDate from = day(request.param("from"));
        LocalDate to = day(request.param("to"));
        List<JSONObject> exams = new ArrayList<>();
        for (JSONObject exam : store.rows("exams")) {
            LocalDate date = day(exam.optString("exam_date"));
            if (!classIds.contains(exam.optString("class_id"))) continue;
            if (!classId.isEmpty() && !classId.equals(exam.optString("class_id"))) continue;
            if (from != null && (date == null || date.isBefore(from))) continue;
            if (to != null && (date == null || date.isAfter(to))) continue;
            exams.add(exam);
        }
        if (exams.isEmpty()) {
            return fail(reply, "No exam found");
        }
        Collections.sort(exams, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("exam_date").compareTo(a.optString("exam_date"));
            }
        });
        JSONArray info = new JSONArray();
        for (JSONObject exam : exams) info.put(examJson(exam));
        put(reply, "status", 0);
        put(reply, "info", info);
        return reply.toString();
    }

    JSONObject examJson(JSONObject exam) {
        JSONObject entry = new JSONObject();
        for (String key : new String[]{"exam_id", "exam_name", "description", "exam_date", "start_time", "total_mark"}) {
            put(entry, key, exam.optString(key));
        }
        JSONObject creator = store.user(exam.optString("create_by"));
        put(entry, "creator_name", creator == null ? "" : creator.optString("name"));
        put(entry, "total_gives_exam", store.findAll("exam_marks", "exam_id", exam.optString("exam_id")).size());
        JSONObject group = store.find("classes", "class_id", exam.optString("class_id"));
        JSONObject classEntry = new JSONObject();
        put(classEntry, "class_id", exam.optString("class_id"));
        put(classEntry, "class_name", group == null ? "" : group.optString("class_name"));
        put(entry, "class", new JSONArray().put(classEntry));
        return entry;
    }

    /**
     * Params exam_id, api_key; with api_key 126 also user_id. 126: one student's result card
     * {exam_id, exam_name, total_mark, info{user_id, user_name, my_rank, total_student, percentage,
     * Obtain_marks, profile_pic}, top-5[{user_name, Obtain_marks, profile_pic, rank}]}. Otherwise
     * the whole class: info[{exam_id, exam_name, exam_date, average, total_mark, info[student rows
     * with Obtain_marks, percentage, rank]}], best first; with api_key 127 (the marks editor)
     * Obtain_marks is given as typed ("20, 15, -1"). Ranks are shared on equal marks. A parent's
     * card (126) is that of their first child who sat the exam.
     */
    String examResult(Request request) {
        JSONObject reply = reply(request);
        JSONObject exam = store.find("exams", "exam_id", request.param("exam_id", ""));
        if (exam == null) {
            return fail(reply, "No Exam Found");
        }
        List<JSONObject> marks = rankedMarks(exam);
        double total = number(exam.optString("total_mark"));
        if ("126".equals(request.param("api_key"))) {
            JSONObject mine = null;
            List<String> ids = new ArrayList<>();
            ids.add(request.param("user_id", ""));
            JSONObject user = store.user(request.param("user_id"));
            if (user != null && store.roleIn(user, user.optString("institute_id")).equals("4")) {
                for (JSONObject child : store.children(user, user.optString("institute_id"))) ids.add(child.optString("user_id"));
            }
            for (String id : ids) {
                for (JSONObject mark : marks) {
                    if (mine == null && mark.optString("user_id").equals(id)) mine = mark;
                }
            }
            if (mine == null) {
                return fail(reply, "No Exam Found");
            }
            JSONObject student = store.user(mine.optString("user_id"));
            JSONObject own = new JSONObject();
            put(own, "user_id", student.optString("user_id"));
            put(own, "user_name", student.optString("name"));
            put(own, "my_rank", rank(marks, mine));
            put(own, "total_student", marks.size());
            put(own, "percentage", plain(percent(obtained(mine), total)));
            put(own, "Obtain_marks", plain(obtained(mine)));
            put(own, "profile_pic", student.optString("profile_pic"));
            JSONArray top = new JSONArray();
            for (int i = 0; i < marks.size() && i < 5; i++) {
                JSONObject other = store.user(marks.get(i).optString("user_id"));
                JSONObject entry = new JSONObject();
                put(entry, "user_name", other == null ? "" : other.optString("name"));
                put(entry, "Obtain_marks", plain(obtained(marks.get(i))));
                put(entry, "profile_pic", other == null ? "" : other.optString("profile_pic"));
                put(entry, "rank", rank(marks, marks.get(i)));
                top.put(entry);
            }
            JSONObject info = new JSONObject();
            put(info, "exam_id", exam.optString("exam_id"));
            put(info, "exam_name", exam.optString("exam_name"));
            put(info, "total_mark", exam.optString("total_mark"));
            put(info, "info", own);
            put(info, "top-5", top);
            put(reply, "status", 0);
            put(reply, "info", info);
            return reply.toString();
        }
        JSONArray rows = new JSONArray();
        for (JSONObject mark : marks) {
            JSONObject student = store.user(mark.optString("user_id"));
            if (student == null) continue;
            JSONObject row = studentRow(student, exam.optString("class_id"));
            put(row, "Obtain_marks", "127".equals(request.param("api_key")) ? mark.optString("Obtain_marks") : plain(obtained(mark)));
            put(row, "percentage", plain(percent(obtained(mark), total)));
            put(row, "rank", rank(marks, mark));
            rows.put(row);
        }
        JSONObject entry = new JSONObject();
        put(entry, "exam_id", exam.optString("exam_id"));
        put(entry, "exam_name", exam.optString("exam_name"));
        put(entry, "exam_date", exam.optString("exam_date"));
        put(entry, "total_mark", exam.optString("total_mark"));
        put(entry, "average", plain(average(marks)));
        put(entry, "info", rows);
        put(reply, "status", 0);
        put(reply, "info", new JSONArray().put(entry));
        return reply.toString();
    }

    /**
     * Params user_id (the student), from, to, api_key. The student's exams in the range, oldest
     * first: info[{student_name, profile_pic, info[{exam_id, exam_name, exam_date, total_mark,
     * Obtain_marks, average}]}].
     */
    String examData(Request request) {
        JSONObject reply = reply(request);
        JSONObject student = store.user(request.param("user_id"));
        if (student == null) {
            return fail(reply, "No such student");
        }
        LocalDate from = day(request.param("from"));
        LocalDate to = day(request.param("to"));
        List<JSONObject> exams = new ArrayList<>();
        for (JSONObject mark : store.findAll("exam_marks", "user_id", student.optString("user_id"))) {
            JSONObject exam = store.find("exams", "exam_id", mark.optString("exam_id"));
            LocalDate date = exam == null ? null : day(exam.optString("exam_date"));
            if (date == null || (from != null && date.isBefore(from)) || (to != null && date.isAfter(to))) continue;
            exams.add(exam);
        }
        Collections.sort(exams, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optString("exam_date").compareTo(b.optString("exam_date"));
            }
        });
        JSONArray list = new JSONArray();
        for (JSONObject exam : exams) {
            JSONObject mine = mark(exam.optString("exam_id"), student.optString("user_id"));
            JSONObject entry = new JSONObject();
            put(entry, "exam_id", exam.optString("exam_id"));
            put(entry, "exam_name", exam.optString("exam_name"));
            put(entry, "exam_date", exam.optString("exam_date"));
            put(entry, "total_mark", plain(number(exam.optString("total_mark"))));
            put(entry, "Obtain_marks", plain(obtained(mine)));
            put(entry, "average", plain(average(store.findAll("exam_marks", "exam_id", exam.optString("exam_id")))));
            list.put(entry);
        }
        JSONObject entry = new JSONObject();
        put(entry, "student_name", student.optString("name"));
        put(entry, "profile_pic", student.optString("profile_pic"));
        put(entry, "info", list);
        put(reply, "status", 0);
        put(reply, "info", new JSONArray().put(entry));
        return reply.toString();
    }

    /**
     * Params api_key, timestamp_key, send_sms, send_sms_parent, send_sms_non, data: {user_id,
     * exam_name, description, exam_date, start_time, total_mark, class_id, info[{user_id,
     * Obtain_marks, ...}]}. Creates the exam with its marks. A timestamp_key already applied
     * answers as before without adding twice. Status "0" with msg and exam_id.
     */
    String addExamDetails(Request request) throws JSONException {
        JSONObject reply = new JSONObject();
        String done = applied(request.param("timestamp_key"));
        if (done != null) {
            return saved(reply, "Exam marks saved", done);
        }
        JSONObject data = new JSONObject(request.param("data", "{}"));
        JSONObject creator = store.user(data.optString("user_id"));
        JSONObject group = store.find("classes", "class_id", data.optString("class_id"));
        if (creator == null || group == null) {
            return failText(reply, "Exam result posting failed: unknown user or group");
        }
        if (data.optString("exam_name").trim().isEmpty() || number(data.optString("total_mark")) <= 0) {
            return failText(reply, "Exam result posting failed: exam name and total marks are needed");
        }
        JSONObject exam = new JSONObject();
        put(exam, "exam_name", data.optString("exam_name").trim());
        put(exam, "description", data.optString("description"));
        put(exam, "exam_date", normalDay(data.optString("exam_date")));
        put(exam, "start_time", data.optString("start_time"));
        put(exam, "total_mark", data.optString("total_mark"));
        put(exam, "class_id", group.optString("class_id"));
        put(exam, "create_by", creator.optString("user_id"));
        String examId = store.insert("exams", "exam_id", exam);
        putMarks(examId, data.optJSONArray("info"));
        remember(request.param("timestamp_key"), examId);
        return saved(reply, "Exam marks saved for " + exam.optString("exam_name"), examId);
    }

    /**
     * Same params as add_exam_details.php, with data.exam_id. Updates the exam's details that are
     * sent and replaces the marks of the students sent. Status "0" with msg and exam_id.
     */
    String editMarks(Request request) throws JSONException {
        JSONObject reply = new JSONObject();
        String done = applied(request.param("timestamp_key"));
        if (done != null) {
            return saved(reply, "Exam marks updated", done);
        }
        JSONObject data = new JSONObject(request.param("data", "{}"));
        JSONObject exam = store.find("exams", "exam_id", data.optString("exam_id"));
        if (exam == null) {
            return failText(reply, "Exam result posting failed: no such exam");
        }
        if (!data.optString("exam_name").trim().isEmpty()) put(exam, "exam_name", data.optString("exam_name").trim());
        if (data.has("description")) put(exam, "description", data.optString("description"));
        if (!data.optString("exam_date").isEmpty()) put(exam, "exam_date", normalDay(data.optString("exam_date")));
        if (number(data.optString("total_mark")) > 0) put(exam, "total_mark", data.optString("total_mark"));
        putMarks(exam.optString("exam_id"), data.optJSONArray("info"));
        remember(request.param("timestamp_key"), exam.optString("exam_id"));
        return saved(reply, "Exam marks updated for " + exam.optString("exam_name"), exam.optString("exam_id"));
    }

    private void putMarks(String examId, JSONArray info) {
        for (int i = 0; info != null && i < info.length(); i++) {
            JSONObject entry = info.optJSONObject(i);
            if (entry == null || store.user(entry.optString("user_id")) == null) continue;
            JSONObject mark = mark(examId, entry.optString("user_id"));
            if (mark == null) {
                mark = new JSONObject();
                put(mark, "exam_id", examId);
                put(mark, "user_id", entry.optString("user_id"));
                store.table("exam_marks").put(mark);
            }
            put(mark, "Obtain_marks", entry.optString("Obtain_marks"));
        }
    }

    private String applied(String timestampKey) {
        if (timestampKey == null || timestampKey.isEmpty()) return null;
        JSONObject upload = store.find("exam_mark_uploads", "timestamp_key", timestampKey);
        return upload == null ? null : upload.optString("exam_id");
    }

    private void remember(String timestampKey, String examId) {
        if (timestampKey == null || timestampKey.isEmpty()) return;
        JSONObject upload = new JSONObject();
        put(upload, "timestamp_key", timestampKey);
        put(upload, "exam_id", examId);
        store.table("exam_mark_uploads").put(upload);
    }

    private static String saved(JSONObject reply, String msg, String examId) {
        put(reply, "status", "0");
        put(reply, "msg", msg);
        put(reply, "exam_id", examId);
        return reply.toString();
    }

    private JSONObject mark(String examId, String userId) {
        for (JSONObject mark : store.findAll("exam_marks", "exam_id", examId)) {
            if (mark.optString("user_id").equals(userId)) return mark;
        }
        return null;
    }

    /** The exam's marks, best first. */
    private List<JSONObject> rankedMarks(JSONObject exam) {
        List<JSONObject> marks = store.findAll("exam_marks", "exam_id", exam.optString("exam_id"));
        Collections.sort(marks, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(obtained(b), obtained(a));
            }
        });
        return marks;
    }

    private static int rank(List<JSONObject> ranked, JSONObject mark) {
        int better = 0;
        for (JSONObject other : ranked) {
            if (obtained(other) > obtained(mark)) better++;
        }
        return better + 1;
    }

    /** The obtained marks: the sum of the typed parts, leaving out empty ones ("-1"). */
    static double obtained(JSONObject mark) {
        double sum = 0;
        if (mark == null) return sum;
        for (String part : mark.optString("Obtain_marks").split(",")) {
            double value = number(part);
            if (value > 0) sum += value;
        }
        return sum;
    }

    private static double average(List<JSONObject> marks) {
        if (marks.isEmpty()) return 0;
        double sum = 0;
        for (JSONObject mark : marks) sum += obtained(mark);
        return Math.round(sum * 100 / marks.size()) / 100.0;
    }

    private static double percent(double obtained, double total) {
        return total <= 0 ? 0 : Math.round(obtained * 10000 / total) / 100.0;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Whole numbers without ".0", others as they are: 42, 42.5. */
    static Object plain(double value) {
        return value == Math.rint(value) ? (Object) (long) value : (Object) value;
    }

    // ----- attendance -----

    /**
     * Params user_id (the student), from, to, api_key. The student's marked days in the range,
     * oldest first: info[{date, class_id, class_name, status}], with total_p, total_a, total_l.
     */
    String attendanceData(Request request) {
        JSONObject reply = reply(request);
        JSONObject student = store.user(request.param("user_id"));
        if (student == null) {
            return fail(reply, "No such student");
        }
        LocalDate from = day(request.param("from"));
        LocalDate to = day(request.param("to"));
        List<JSONObject> days = new ArrayList<>();
        for (JSONObject row : store.findAll("attendance", "user_id", student.optString("user_id"))) {
            LocalDate date = day(row.optString("date"));
            if (date == null || (from != null && date.isBefore(from)) || (to != null && date.isAfter(to))) continue;
            days.add(row);
        }
        Collections.sort(days, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return normalDay(a.optString("date")).compareTo(normalDay(b.optString("date")));
            }
        });
        int present = 0, absent = 0, leave = 0;
        JSONArray info = new JSONArray();
        for (JSONObject row : days) {
            JSONObject group = store.find("classes", "class_id", row.optString("class_id"));
            JSONObject entry = new JSONObject();
            put(entry, "date", normalDay(row.optString("date")));
            put(entry, "class_id", row.optString("class_id"));
            put(entry, "class_name", group == null ? "" : group.optString("class_name"));
            put(entry, "status", row.optString("status"));
            info.put(entry);
            if (row.optString("status").equals("1")) present++;
            else if (row.optString("status").equals("2")) absent++;
            else leave++;
        }
        put(reply, "status", 0);
        put(reply, "info", info);
        put(reply, "total_p", present);
        put(reply, "total_a", absent);
        put(reply, "total_l", leave);
        return reply.toString();
    }

    // ----- helpers -----

    /** A reply that echoes api_key as API_key (a number when it is one). */
    static JSONObject reply(Request request) {
        JSONObject reply = new JSONObject();
        String apiKey = request.param("api_key", "");
        try {
            put(reply, "API_key", Integer.parseInt(apiKey.trim()));
        } catch (NumberFormatException e) {
            put(reply, "API_key", apiKey);
        }
        return reply;
    }

    private static String fail(JSONObject reply, String msg) {
        put(reply, "status", 1);
        put(reply, "msg", msg);
        return reply.toString();
    }

    private static String failText(JSONObject reply, String msg) {
        put(reply, "status", "1");
        put(reply, "msg", msg);
        return reply.toString();
    }

    /** A day sent as yyyy-MM-dd or unpadded yyyy-M-d; null when empty or not a date. */
    static LocalDate day(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        try {
            return LocalDate.parse(text.trim(), DAY_IN);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A day as yyyy-MM-dd (the form the calendar compares), or the text as sent if not a date. */
    static String normalDay(String text) {
        LocalDate date = day(text);
        return date == null ? text : date.toString();
    }
}
