package com.dordazo.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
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
 *
 * The calendar itself: a month of schedules (all_schedules.php), one schedule's details, the
 * "going" answers and their list, deleting (event_details.php, event_going.php,
 * list_going_notgoing.php, delete_event.php), creating and editing events, notes and homework,
 * form or multipart (create_event_notes.php, edit_schedule.php), and the members for use offline
 * (class_member_info_offline.php). Tables: "schedules" {schedule_id, institute_id, schedule_type 1
 * event | 2 note | 4 homework, title, description, schedule_date yyyy-MM-dd, start_time and
 * end_time HH:mm:ss, notify_at "" | 1-4, e_lat, e_long, address, create_by, class_ids[],
 * send_sms, send_sms_non, total_sms, audience (the picks as sent), attachments[{attachment_id,
 * attachment_type, attachment_file}], timestamp_key}, "schedule_uploads" {timestamp_key,
 * schedule_id} (uploads already stored), "schedule_going" {schedule_id, user_id, status 1 yes | 2
 * maybe | 3 no} and "sms_credits" {institute_id, credits}.
 */
public class CalendarApi {

    private static final DateTimeFormatter DAY_IN = DateTimeFormatter.ofPattern("yyyy-M-d");
    private static final DateTimeFormatter TIME_IN = DateTimeFormatter.ofPattern("H:m[:s]");
    private static final DateTimeFormatter TIME_OUT = DateTimeFormatter.ofPattern("HH:mm:ss");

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
        server.on("class_member_info_offline.php", api::classMembersOffline);
        server.on("all_schedules.php", api::allSchedules);
        server.on("event_details.php", api::eventDetails);
        server.on("event_going.php", api::eventGoing);
        server.on("list_going_notgoing.php", api::goingList);
        server.on("delete_event.php", api::deleteEvent);
        server.on("create_event_notes.php", api::createSchedule);
        server.on("edit_schedule.php", api::editSchedule);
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
        return list(reply, "info", info, "No class found");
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
        String classIds = request.param("class_ids", "").trim();
        List<JSONObject> groups = classIds.isEmpty() ? classesOf(store, user, user.optString("institute_id")) : groups(store, classIds);
        return ok(reply, "info", studentRows(store, groups, "1".equals(request.param("unique_member"))));
    }

    /** The groups of a comma list of class ids ("1, 2"), unknown ids left out. */
    static List<JSONObject> groups(Store store, String classIds) {
        List<JSONObject> groups = new ArrayList<>();
        for (String id : classIds.split(",")) {
            JSONObject group = store.find("classes", "class_id", id.trim());
            if (group != null) groups.add(group);
        }
        return groups;
    }

    /**
     * The groups' students as studentRow gives them, group by group; unique lists a student once
     * (under the first group listing them).
     */
    static JSONArray studentRows(Store store, List<JSONObject> groups, boolean unique) {
        List<String> listed = new ArrayList<>();
        JSONArray rows = new JSONArray();
        for (JSONObject group : groups) {
            for (String studentId : members(group)) {
                JSONObject student = store.user(studentId);
                if (student == null || (unique && listed.contains(studentId))) continue;
                listed.add(studentId);
                rows.put(studentRow(store, student, group.optString("class_id")));
            }
        }
        return rows;
    }

    /** The institute's faculty (role 2): [{user_id, user_name}]. */
    static JSONArray faculty(Store store, String instituteId) {
        JSONArray faculty = new JSONArray();
        for (JSONObject member : store.rows("users")) {
            if (store.roleIn(member, instituteId).equals("2")) {
                JSONObject entry = new JSONObject();
                put(entry, "user_id", member.optString("user_id"));
                put(entry, "user_name", member.optString("name"));
                faculty.put(entry);
            }
        }
        return faculty;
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
    static JSONObject studentRow(Store store, JSONObject student, String classId) {
        JSONObject parent = parentOf(store, student.optString("user_id"));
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

    static JSONObject parentOf(Store store, String studentId) {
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
        return ok(reply, "info", info);
    }

    JSONObject examJson(JSONObject exam) {
        JSONObject entry = new JSONObject();
        for (String key : new String[]{"exam_id", "exam_name", "description", "exam_date", "start_time", "total_mark"}) {
            put(entry, key, exam.optString(key));
        }
        JSONObject creator = store.user(exam.optString("create_by"));
        put(entry, "creator_name", creator == null ? "" : creator.optString("name"));
        put(entry, "total_gives_exam", store.findAll("exam_marks", "exam_id", exam.optString("exam_id")).size());
        put(entry, "class", classList(Collections.singletonList(exam.optString("class_id"))));
        return entry;
    }

    /**
     * Params exam_id, api_key; with api_key 126 also user_id. 126: one student's result card
     * {exam_id, exam_name, total_mark, info{user_id, user_name, my_rank, total_student, percentage,
     * Obtain_marks, profile_pic}, top-5[{user_name, Obtain_marks, profile_pic, rank}]}. Otherwise
     * the whole class: info[{exam_id, exam_name, exam_date, average, total_mark, info[student rows
     * with Obtain_marks, percentage, rank]}], best first; with api_key 127 (the marks editor)
     * Obtain_marks is given as typed ("20, 15, -1"). Ranks are shared on equal marks.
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
            for (JSONObject mark : marks) {
                if (mark.optString("user_id").equals(request.param("user_id", ""))) {
                    mine = mark;
                    break;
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
            return ok(reply, "info", info);
        }
        JSONArray rows = new JSONArray();
        for (JSONObject mark : marks) {
            JSONObject student = store.user(mark.optString("user_id"));
            if (student == null) continue;
            JSONObject row = studentRow(store, student, exam.optString("class_id"));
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
        return ok(reply, "info", new JSONArray().put(entry));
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
        return ok(reply, "info", new JSONArray().put(entry));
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
        JSONObject exam = store.find("exams", "exam_id", examId);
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
            notifyResult(exam, store.user(entry.optString("user_id")));
        }
    }

    /** The student whose marks were entered, and the student's parents, get an "erd" notification. */
    private void notifyResult(JSONObject exam, JSONObject student) {
        String text = "Result of <b>" + exam.optString("exam_name") + "</b> is declared";
        store.addNotification(student.optString("user_id"), "erd", text, exam.optString("class_id"), exam.optString("exam_id"));
        for (JSONObject parent : store.rows("users")) {
            JSONArray children = parent.optJSONArray("children");
            for (int i = 0; children != null && i < children.length(); i++) {
                if (children.optString(i).equals(student.optString("user_id"))) {
                    store.addNotification(parent.optString("user_id"), "erd", text + " for " + student.optString("name"),
                            exam.optString("class_id"), exam.optString("exam_id"));
                }
            }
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

    // ----- schedules: events, notes, homework -----

    /** Roles that create schedules and take attendance and marks: admin, faculty, sub admin. */
    private static boolean isStaff(String role) {
        return role.equals("1") || role.equals("2") || role.equals("5");
    }

    /**
     * Plan flag of one calendar feature: 0 where the role may not use it, 2 ("upgrade") where it
     * may but the institute has not paid, 1 where it has paid. Staff may use every feature;
     * students and parents only the analysis screens (their own results and attendance).
     */
    private int planFlag(String feature, String role, String instituteId) {
        boolean allowed = isStaff(role) || ((role.equals("3") || role.equals("4"))
                && (feature.equals("show_preport") || feature.equals("show_exam_analysis")
                || feature.equals("show_attendence_analysis")));
        return !allowed ? 0 : store.isPaid(instituteId) ? 1 : 2;
    }

    /**
     * Params user_id, api_key, month ("MM" or "M"), year. The month's schedules and exams of the
     * user's groups (and the schedules the user created), one entry per day in date order:
     * data[{date, events[...]}] with each day's events by start time; attandance[{class_id, date,
     * status}]: the absent (2) and leave (3) marks of the student, or of a parent's children.
     * Both arrays are always sent. Also month as "MM", remaining_sms and the show_* plan flags.
     */
    String allSchedules(Request request) {
        JSONObject reply = reply(request);
        JSONObject user = store.user(request.param("user_id"));
        int month, year;
        try {
            month = Integer.parseInt(request.param("month", "").trim());
            year = Integer.parseInt(request.param("year", "").trim());
        } catch (NumberFormatException e) {
            return fail(reply, "Month and year are needed");
        }
        if (user == null) {
            return fail(reply, "No such user");
        }
        String instituteId = user.optString("institute_id");
        String role = store.roleIn(user, instituteId);
        String prefix = String.format("%04d-%02d-", year, month);
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject schedule : store.findAll("schedules", "institute_id", instituteId)) {
            if (normalDay(schedule.optString("schedule_date")).startsWith(prefix) && canSee(user, schedule)) {
                events.add(eventJson(schedule, user.optString("user_id")));
            }
        }
        List<String> classIds = classIdsOf(user);
        for (JSONObject exam : store.rows("exams")) {
            if (normalDay(exam.optString("exam_date")).startsWith(prefix) && classIds.contains(exam.optString("class_id"))) {
                events.add(examEvent(exam));
            }
        }
        Collections.sort(events, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byDay = a.optString("schedule_date").compareTo(b.optString("schedule_date"));
                return byDay != 0 ? byDay : a.optString("start_time").compareTo(b.optString("start_time"));
            }
        });
        JSONArray data = new JSONArray();
        JSONObject day = null;
        for (JSONObject event : events) {
            if (day == null || !day.optString("date").equals(event.optString("schedule_date"))) {
                day = new JSONObject();
                put(day, "date", event.optString("schedule_date"));
                put(day, "events", new JSONArray());
                data.put(day);
            }
            day.optJSONArray("events").put(event);
        }
        List<String> students = new ArrayList<>();
        if (role.equals("3")) students.add(user.optString("user_id"));
        if (role.equals("4")) {
            for (JSONObject child : store.children(user, instituteId)) students.add(child.optString("user_id"));
        }
        JSONArray attendance = new JSONArray();
        for (JSONObject row : store.rows("attendance")) {
            if (students.contains(row.optString("user_id")) && classIds.contains(row.optString("class_id"))
                    && normalDay(row.optString("date")).startsWith(prefix) && !row.optString("status").equals("1")) {
                JSONObject mark = new JSONObject();
                put(mark, "class_id", row.optString("class_id"));
                put(mark, "date", normalDay(row.optString("date")));
                put(mark, "status", row.optInt("status"));
                attendance.put(mark);
            }
        }
        put(reply, "status", 0);
        put(reply, "month", String.format("%02d", month));
        put(reply, "year", String.valueOf(year));
        put(reply, "remaining_sms", remainingSms(instituteId));
        put(reply, "isAction", isStaff(role) ? 1 : 0);
        for (String feature : new String[]{"show_event", "show_note", "show_attendence", "show_homework", "show_exammarks",
                "show_preport", "show_exam_analysis", "show_attendence_analysis"}) {
            put(reply, feature, planFlag(feature, role, instituteId));
        }
        put(reply, "data", data);
        put(reply, "attandance", attendance);
        return reply.toString();
    }

    private List<String> classIdsOf(JSONObject user) {
        List<String> ids = new ArrayList<>();
        for (JSONObject group : classesOf(store, user, user.optString("institute_id"))) ids.add(group.optString("class_id"));
        return ids;
    }

    /** A schedule of the user's institute that is for one of the user's groups, or the user's own. */
    private boolean canSee(JSONObject user, JSONObject schedule) {
        if (!schedule.optString("institute_id").equals(user.optString("institute_id"))) return false;
        if (schedule.optString("create_by").equals(user.optString("user_id"))) return true;
        List<String> mine = classIdsOf(user);
        for (String id : ids(schedule, "class_ids")) {
            if (mine.contains(id)) return true;
        }
        return false;
    }

    /** The creator and the institute's admins may edit and delete a schedule. */
    private boolean canChange(JSONObject user, JSONObject schedule) {
        String role = store.roleIn(user, schedule.optString("institute_id"));
        return schedule.optString("create_by").equals(user.optString("user_id")) || role.equals("1") || role.equals("5");
    }

    /** A schedule as the month list shows it. */
    private JSONObject eventJson(JSONObject schedule, String userId) {
        JSONObject event = new JSONObject();
        for (String key : new String[]{"schedule_id", "schedule_type", "title", "description", "schedule_date", "start_time",
                "end_time", "notify_at", "e_lat", "e_long", "address", "timestamp_key"}) {
            put(event, key, schedule.optString(key));
        }
        JSONObject creator = store.user(schedule.optString("create_by"));
        put(event, "create_by", creator == null ? "" : creator.optString("name"));
        put(event, "class_list", classList(ids(schedule, "class_ids")));
        put(event, "attachment", attachments(schedule));
        put(event, "exam_id", "");
        put(event, "event_going_status", goingStatus(schedule.optString("schedule_id"), userId));
        put(event, "display_message", "");
        return event;
    }

    /** An exam shown as a result (schedule_type 3) on its day. */
    private JSONObject examEvent(JSONObject exam) {
        JSONObject event = new JSONObject();
        JSONObject creator = store.user(exam.optString("create_by"));
        put(event, "schedule_id", "");
        put(event, "schedule_type", "3");
        put(event, "exam_id", exam.optString("exam_id"));
        put(event, "title", exam.optString("exam_name"));
        put(event, "description", exam.optString("description"));
        put(event, "schedule_date", normalDay(exam.optString("exam_date")));
        put(event, "start_time", normalTime(exam.optString("start_time")));
        put(event, "end_time", normalTime(exam.optString("start_time")));
        put(event, "notify_at", "");
        put(event, "create_by", creator == null ? "" : creator.optString("name"));
        put(event, "class_list", classList(Collections.singletonList(exam.optString("class_id"))));
        put(event, "attachment", new JSONArray());
        put(event, "event_going_status", 0);
        put(event, "display_message", "");
        return event;
    }

    private JSONArray classList(List<String> classIds) {
        JSONArray list = new JSONArray();
        for (String id : classIds) {
            JSONObject group = store.find("classes", "class_id", id);
            JSONObject entry = new JSONObject();
            put(entry, "class_id", id);
            put(entry, "class_name", group == null ? "" : group.optString("class_name"));
            list.put(entry);
        }
        return list;
    }

    private JSONArray attachments(JSONObject schedule) {
        JSONArray list = new JSONArray();
        JSONArray stored = schedule.optJSONArray("attachments");
        for (int i = 0; stored != null && i < stored.length(); i++) {
            JSONObject entry = new JSONObject();
            put(entry, "attachment_id", stored.optJSONObject(i).optString("attachment_id"));
            put(entry, "attachment_type", stored.optJSONObject(i).optString("attachment_type"));
            put(entry, "attachment_file", stored.optJSONObject(i).optString("attachment_file"));
            put(entry, "attachment_url", BackendServer.UPLOAD_URL);
            list.put(entry);
        }
        return list;
    }

    private static List<String> ids(JSONObject row, String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = row.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optString(i));
        return list;
    }

    private int goingStatus(String scheduleId, String userId) {
        for (JSONObject answer : store.findAll("schedule_going", "schedule_id", scheduleId)) {
            if (answer.optString("user_id").equals(userId)) return answer.optInt("status");
        }
        return 0;
    }

    /** The institute's SMS credits less the SMS its schedules have sent. */
    private int remainingSms(String instituteId) {
        JSONObject credits = store.find("sms_credits", "institute_id", instituteId);
        int left = credits == null ? 0 : credits.optInt("credits");
        for (JSONObject schedule : store.findAll("schedules", "institute_id", instituteId)) {
            if (schedule.optString("send_sms").equals("1")) left -= schedule.optInt("total_sms");
        }
        return Math.max(left, 0);
    }

    /** The schedule asked for by event_id, if the user may see it; else null. */
    private JSONObject visibleSchedule(Request request, JSONObject user) {
        JSONObject schedule = store.find("schedules", "schedule_id", request.param("event_id", "").trim());
        return schedule == null || user == null || !canSee(user, schedule) ? null : schedule;
    }

    /**
     * Params user_id, api_key, event_id. One schedule with what the details screen reads: creator,
     * place, times, SMS options, going_count (answers "yes"), the user's event_going_status,
     * attachment[], and can_edit / can_delete / can_sms (the creator and the admins).
     */
    String eventDetails(Request request) {
        JSONObject reply = reply(request);
        JSONObject user = store.user(request.param("user_id"));
        JSONObject schedule = visibleSchedule(request, user);
        if (schedule == null) {
            return fail(reply, "No event found");
        }
        JSONObject event = eventJson(schedule, user.optString("user_id"));
        JSONArray names = event.names();
        for (int i = 0; i < names.length(); i++) put(reply, names.optString(i), event.opt(names.optString(i)));
        int going = 0;
        for (JSONObject answer : store.findAll("schedule_going", "schedule_id", schedule.optString("schedule_id"))) {
            if (answer.optString("status").equals("1")) going++;
        }
        int change = canChange(user, schedule) ? 1 : 0;
        put(reply, "creator_id", schedule.optString("create_by"));
        put(reply, "going_count", going);
        put(reply, "can_edit", change);
        put(reply, "can_delete", change);
        put(reply, "can_sms", change);
        put(reply, "send_sms", schedule.optString("send_sms"));
        put(reply, "send_sms_parent", "");
        put(reply, "send_sms_none", schedule.optString("send_sms_non"));
        put(reply, "sms_deducted", schedule.optString("send_sms").equals("1") ? schedule.optInt("total_sms") : 0);
        put(reply, "status", 0);
        return reply.toString();
    }

    /** Params user_id, api_key, event_id, status (1 yes, 2 maybe, 3 no). Keeps the user's answer. */
    String eventGoing(Request request) {
        JSONObject reply = reply(request);
        JSONObject user = store.user(request.param("user_id"));
        JSONObject schedule = visibleSchedule(request, user);
        String status = request.param("status", "").trim();
        if (schedule == null || !(status.equals("1") || status.equals("2") || status.equals("3"))) {
            return fail(reply, "No event found");
        }
        JSONObject answer = null;
        for (JSONObject row : store.findAll("schedule_going", "schedule_id", schedule.optString("schedule_id"))) {
            if (row.optString("user_id").equals(user.optString("user_id"))) answer = row;
        }
        if (answer == null) {
            answer = new JSONObject();
            put(answer, "schedule_id", schedule.optString("schedule_id"));
            put(answer, "user_id", user.optString("user_id"));
            store.table("schedule_going").put(answer);
        }
        put(answer, "status", status);
        return ok(reply, "msg", "Your answer is saved");
    }

    /** Params user_id, api_key, event_id. Who answered: user_list[{name, going_status, profile_pic}]; status 1 when nobody has. */
    String goingList(Request request) {
        JSONObject reply = reply(request);
        JSONObject schedule = visibleSchedule(request, store.user(request.param("user_id")));
        if (schedule == null) {
            return fail(reply, "No event found");
        }
        JSONArray list = new JSONArray();
        for (JSONObject answer : store.findAll("schedule_going", "schedule_id", schedule.optString("schedule_id"))) {
            JSONObject member = store.user(answer.optString("user_id"));
            if (member == null) continue;
            JSONObject entry = new JSONObject();
            put(entry, "name", member.optString("name"));
            put(entry, "going_status", answer.optString("status"));
            put(entry, "profile_pic", member.optString("profile_pic"));
            list.put(entry);
        }
        return list(reply, "user_list", list, "Nobody has answered yet");
    }

    /** Params user_id, api_key, event_id. Only the creator and the admins may delete. */
    String deleteEvent(Request request) {
        JSONObject reply = reply(request);
        JSONObject user = store.user(request.param("user_id"));
        JSONObject schedule = visibleSchedule(request, user);
        if (schedule == null) {
            return fail(reply, "No event found");
        }
        if (!canChange(user, schedule)) {
            return fail(reply, "You can't delete this event");
        }
        JSONArray table = store.table("schedules");
        for (int i = 0; i < table.length(); i++) {
            if (table.optJSONObject(i) == schedule) table.remove(i);
        }
        return ok(reply, "msg", typeName(schedule.optString("schedule_type")) + " deleted");
    }

    private static String typeName(String scheduleType) {
        return scheduleType.equals("2") ? "Note" : scheduleType.equals("4") ? "Homework" : "Event";
    }

    /**
     * Form or multipart (files in attachment[], their kinds in types: "image, video"). Params
     * user_id, api_key, schedule_type (1 event, 2 note, 4 homework), schedule_date, title,
     * description, start_time, [end_time, e_lat, e_long, address], send_sms, send_sms_non,
     * notify_at, timestamp_key, class_id ("1, 2"), data (the audience), total_sms. Dates and times
     * are kept as yyyy-MM-dd and HH:mm:ss. Staff only, and only once the institute has paid. A
     * timestamp_key already stored answers as before without storing twice. Status 0 with msg and
     * the saved schedule as all_schedules.php gives it; a refusal (status 1) names the
     * schedule_type too, which the upload's failure notice reads.
     */
    String createSchedule(Request request) {
        JSONObject reply = reply(request);
        String done = storedUpload(request.param("timestamp_key"));
        if (done != null) {
            return scheduleSaved(reply, store.find("schedules", "schedule_id", done), " posted", request.param("user_id", ""));
        }
        JSONObject user = store.user(request.param("user_id"));
        String type = request.param("schedule_type", "1").trim();
        put(reply, "schedule_type", type);
        if (user == null) {
            return fail(reply, "No such user");
        }
        String instituteId = user.optString("institute_id");
        String feature = type.equals("2") ? "show_note" : type.equals("4") ? "show_homework" : "show_event";
        int plan = planFlag(feature, store.roleIn(user, instituteId), instituteId);
        if (plan != 1) {
            return fail(reply, plan == 0 ? "You can't post on the calendar" : "You can't access this service please upgrade your account.");
        }
        List<String> mine = classIdsOf(user);
        JSONArray classIds = new JSONArray();
        for (String id : request.param("class_id", "").split(",")) {
            if (mine.contains(id.trim())) classIds.put(id.trim());
        }
        if (classIds.length() == 0) {
            return fail(reply, "Please Select Group");
        }
        JSONObject schedule = new JSONObject();
        put(schedule, "institute_id", instituteId);
        put(schedule, "schedule_type", type.equals("2") || type.equals("4") ? type : "1");
        put(schedule, "create_by", user.optString("user_id"));
        put(schedule, "class_ids", classIds);
        put(schedule, "audience", request.param("data", ""));
        put(schedule, "total_sms", request.param("total_sms", "0"));
        put(schedule, "attachments", new JSONArray());
        String error = fill(schedule, request);
        if (error != null) {
            return fail(reply, error);
        }
        String scheduleId = store.insert("schedules", "schedule_id", schedule);
        addUploads(schedule, request);
        remember(request.param("timestamp_key"), scheduleId, schedule);
        return scheduleSaved(reply, schedule, " posted", request.param("user_id", ""));
    }

    /**
     * Same params as create_event_notes.php without class_id, data and total_sms, plus schedule_id
     * and del_attachments ("3, 4"); the creator and the admins only. Status 0 with msg and the
     * saved schedule, as create_event_notes.php.
     */
    String editSchedule(Request request) {
        JSONObject reply = reply(request);
        String done = storedUpload(request.param("timestamp_key"));
        if (done != null) {
            return scheduleSaved(reply, store.find("schedules", "schedule_id", done), " updated", request.param("user_id", ""));
        }
        JSONObject user = store.user(request.param("user_id"));
        JSONObject schedule = store.find("schedules", "schedule_id", request.param("schedule_id", "").trim());
        put(reply, "schedule_type", request.param("schedule_type", "").trim());
        if (user == null || schedule == null) {
            return fail(reply, "No event found");
        }
        if (!canChange(user, schedule)) {
            return fail(reply, "You can't edit this event");
        }
        String type = request.param("schedule_type", "").trim();
        JSONObject edited = new JSONObject();
        put(edited, "schedule_type", type.equals("2") || type.equals("4") ? type : "1");
        String error = fill(edited, request);
        if (error != null) {
            return fail(reply, error);
        }
        JSONArray names = edited.names();
        for (int i = 0; i < names.length(); i++) put(schedule, names.optString(i), edited.opt(names.optString(i)));
        List<String> deleted = new ArrayList<>();
        for (String id : request.param("del_attachments", "").split(",")) deleted.add(id.trim());
        JSONArray kept = new JSONArray();
        JSONArray stored = schedule.optJSONArray("attachments");
        for (int i = 0; stored != null && i < stored.length(); i++) {
            if (!deleted.contains(stored.optJSONObject(i).optString("attachment_id"))) kept.put(stored.optJSONObject(i));
        }
        put(schedule, "attachments", kept);
        addUploads(schedule, request);
        remember(request.param("timestamp_key"), schedule.optString("schedule_id"), schedule);
        return scheduleSaved(reply, schedule, " updated", request.param("user_id", ""));
    }

    /** Copies the form's fields into the schedule, normalised; returns an error text or null. */
    private String fill(JSONObject schedule, Request request) {
        String date = normalDay(request.param("schedule_date", ""));
        String start = normalTime(request.param("start_time", ""));
        if (request.param("title", "").trim().isEmpty()) return "Please Enter Title";
        if (day(date) == null || start.isEmpty()) return "Please Select Date and Time";
        boolean event = schedule.optString("schedule_type").equals("1");
        String end = event ? normalTime(request.param("end_time", "")) : start;
        if (end.isEmpty()) return "Please Select EndTime";
        put(schedule, "title", request.param("title").trim());
        put(schedule, "description", request.param("description", ""));
        put(schedule, "schedule_date", date);
        put(schedule, "start_time", start);
        put(schedule, "end_time", end);
        put(schedule, "e_lat", event ? request.param("e_lat", "") : "");
        put(schedule, "e_long", event ? request.param("e_long", "") : "");
        put(schedule, "address", event ? request.param("address", "") : "");
        put(schedule, "notify_at", request.param("notify_at", "").trim());
        put(schedule, "send_sms", request.param("send_sms", "0"));
        put(schedule, "send_sms_non", request.param("send_sms_non", "0"));
        return null;
    }

    /** Keeps the files sent in attachment[] with their kinds from "types" (one per file, in order). */
    private void addUploads(JSONObject schedule, Request request) {
        String[] types = request.param("types", "").replace("[", "").replace("]", "").split(",");
        JSONArray stored = schedule.optJSONArray("attachments");
        long next = 0;
        for (JSONObject other : store.rows("schedules")) {
            JSONArray list = other.optJSONArray("attachments");
            for (int i = 0; list != null && i < list.length(); i++) next = Math.max(next, list.optJSONObject(i).optLong("attachment_id"));
        }
        List<Request.Upload> uploads = request.files("attachment[]");
        for (int i = 0; i < uploads.size(); i++) {
            JSONObject attachment = new JSONObject();
            put(attachment, "attachment_id", String.valueOf(++next));
            put(attachment, "attachment_type", i < types.length && !types[i].trim().isEmpty() ? types[i].trim() : "document");
            put(attachment, "attachment_file", uploads.get(i).file.getName());
            stored.put(attachment);
        }
    }

    private String storedUpload(String timestampKey) {
        if (timestampKey == null || timestampKey.trim().isEmpty()) return null;
        JSONObject upload = store.find("schedule_uploads", "timestamp_key", timestampKey.trim());
        return upload == null || store.find("schedules", "schedule_id", upload.optString("schedule_id")) == null
                ? null : upload.optString("schedule_id");
    }

    private void remember(String timestampKey, String scheduleId, JSONObject schedule) {
        if (timestampKey == null || timestampKey.trim().isEmpty()) return;
        put(schedule, "timestamp_key", timestampKey.trim());
        JSONObject upload = new JSONObject();
        put(upload, "timestamp_key", timestampKey.trim());
        put(upload, "schedule_id", scheduleId);
        store.table("schedule_uploads").put(upload);
    }

    /** Status 0 with msg and the saved schedule as the month list gives it (the edit's reminder reads its title). */
    private String scheduleSaved(JSONObject reply, JSONObject schedule, String how, String userId) {
        JSONObject event = eventJson(schedule, userId);
        JSONArray names = event.names();
        for (int i = 0; i < names.length(); i++) put(reply, names.optString(i), event.opt(names.optString(i)));
        put(reply, "status", 0);
        put(reply, "msg", typeName(schedule.optString("schedule_type")) + how + " successfully");
        return reply.toString();
    }

    /**
     * Params user_id, api_key. For use offline: info[] the students of every group of the user, one
     * row per group they are in (the offline pickers filter by class_id), and f_info[{user_id,
     * user_name}] the institute's faculty.
     */
    String classMembersOffline(Request request) {
        JSONObject reply = reply(request);
        JSONObject user = store.user(request.param("user_id"));
        if (user == null) {
            return fail(reply, "No such user");
        }
        String instituteId = user.optString("institute_id");
        put(reply, "status", 0);
        put(reply, "info", studentRows(store, classesOf(store, user, instituteId), false));
        put(reply, "f_info", faculty(store, instituteId));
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

    /** Status 0 with value under key. */
    static String ok(JSONObject reply, String key, Object value) {
        put(reply, "status", 0);
        put(reply, key, value);
        return reply.toString();
    }

    /** Status 0 with the list under key; status 1 with none as msg when the list is empty. */
    static String list(JSONObject reply, String key, JSONArray list, String none) {
        return list.length() == 0 ? fail(reply, none) : ok(reply, key, list);
    }

    static String fail(JSONObject reply, String msg) {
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

    /** A time sent as H:m:s (unpadded too) as HH:mm:ss; "" when it is not a time. */
    static String normalTime(String text) {
        try {
            return LocalTime.parse(text.trim(), TIME_IN).format(TIME_OUT);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** A day as yyyy-MM-dd (the form the calendar compares), or the text as sent if not a date. */
    static String normalDay(String text) {
        LocalDate date = day(text);
        return date == null ? text : date.toString();
    }
}
