package com.dordazo.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.List;

import static com.dordazo.stubserver.Store.put;

/**
 * Attendance endpoints of the backend stand-in: the roster of chosen groups with each student's
 * mark for a day (view_attandance_admin.php), the faculty who can be named as taker
 * (class_member_info_faculty.php), the upload of a taken attendance (take_attandance.php) and the
 * day's list of groups with their totals (get_class_attandance_list.php). Marks are kept in the
 * "attendance" table {class_id, user_id, date yyyy-MM-dd, status 1 present | 2 absent | 3 leave,
 * created_by, time}, one row per group, day and student; "attendance_uploads" {timestamp_key}
 * keeps the uploads already applied. Replies echo api_key as API_key; success is status 0.
 */
public class AttendanceExamApi {

    private static final String NO_TIME = "0000-00-00 00:00:00";

    private final Store store;

    private AttendanceExamApi(Store store) {
        this.store = store;
    }

    public static void register(BackendServer server) {
        final AttendanceExamApi api = new AttendanceExamApi(server.store());
        server.on("view_attandance_admin.php", api::roster);
        server.on("class_member_info_faculty.php", api::faculty);
        server.on("take_attandance.php", api::takeAttendance);
        server.on("get_class_attandance_list.php", api::classAttendanceList);
    }

    /**
     * Params user_id, api_key, date ("yyyy-MM-dd HH:mm:ss"), class_ids ("1, 2"). The students of
     * the groups, each once (under the first group listing them), with status "0" when not yet
     * marked that day.
     */
    String roster(Request request) {
        JSONObject reply = CalendarApi.reply(request);
        LocalDate date = day(request.param("date"));
        if (store.user(request.param("user_id")) == null || date == null) {
            return CalendarApi.fail(reply, "No data found");
        }
        JSONArray info = CalendarApi.studentRows(store, CalendarApi.groups(store, request.param("class_ids", "")), true);
        for (int i = 0; i < info.length(); i++) {
            JSONObject row = info.optJSONObject(i);
            JSONObject mark = mark(row.optString("class_id"), row.optString("user_id"), date.toString());
            put(row, "status", mark == null ? "0" : mark.optString("status"));
        }
        return CalendarApi.list(reply, "info", info, "No students found");
    }

    /**
     * Params user_id, class_id ("1, 2", may be empty). The faculty (role 2) of the groups'
     * institute, or of the user's own when no group is given: info[{user_id, user_name}].
     */
    String faculty(Request request) {
        JSONObject reply = new JSONObject();
        JSONObject user = store.user(request.param("user_id"));
        List<JSONObject> groups = CalendarApi.groups(store, request.param("class_id", ""));
        String instituteId = !groups.isEmpty() ? groups.get(0).optString("institute_id")
                : user == null ? "" : user.optString("institute_id");
        return CalendarApi.ok(reply, "info", CalendarApi.faculty(store, instituteId));
    }

    /**
     * Params user_id (the taker), api_key, timestamp_key, total_sms, send_sms, send_sms_parent,
     * send_sms_non, attandence_date ("yyyy-MM-dd HH:mm:ss") and data {date, attandance_date,
     * info[{user_id, status, class_id, ...}]}. Sets each sent student's mark for the group and
     * day; an upload whose timestamp_key was applied already is not applied twice. Status "0"
     * with msg.
     */
    String takeAttendance(Request request) throws JSONException {
        JSONObject reply = new JSONObject();
        String timestampKey = request.param("timestamp_key", "");
        if (!timestampKey.isEmpty() && store.find("attendance_uploads", "timestamp_key", timestampKey) != null) {
            return saved(reply, "Attendance already saved");
        }
        JSONObject data = new JSONObject(request.param("data", "{}"));
        JSONObject taker = store.user(request.param("user_id"));
        String time = request.param("attandence_date", data.optString("attandance_date"));
        LocalDate date = day(time);
        if (date == null) date = CalendarApi.day(data.optString("date"));
        if (taker == null || date == null) {
            put(reply, "status", "1");
            put(reply, "msg", "Attendance not saved: unknown taker or date");
            return reply.toString();
        }
        JSONArray info = data.optJSONArray("info");
        for (int i = 0; info != null && i < info.length(); i++) {
            JSONObject entry = info.optJSONObject(i);
            if (entry == null || store.user(entry.optString("user_id")) == null) continue;
            JSONObject mark = mark(entry.optString("class_id"), entry.optString("user_id"), date.toString());
            if (mark == null) {
                mark = new JSONObject();
                put(mark, "class_id", entry.optString("class_id"));
                put(mark, "user_id", entry.optString("user_id"));
                put(mark, "date", date.toString());
                store.table("attendance").put(mark);
            }
            put(mark, "status", entry.optString("status"));
            put(mark, "created_by", taker.optString("user_id"));
            put(mark, "time", time);
        }
        if (!timestampKey.isEmpty()) {
            store.table("attendance_uploads").put(put(new JSONObject(), "timestamp_key", timestampKey));
        }
        return saved(reply, "Attendance saved for " + date);
    }

    /**
     * Params user_id, api_key, date (yyyy-M-d). Each group of the user with whether attendance
     * was taken that day, by whom and when, and its present, absent and leave totals.
     */
    String classAttendanceList(Request request) {
        JSONObject reply = CalendarApi.reply(request);
        JSONObject user = store.user(request.param("user_id"));
        LocalDate date = CalendarApi.day(request.param("date"));
        if (user == null || date == null) {
            return CalendarApi.fail(reply, "No data found");
        }
        JSONArray info = new JSONArray();
        for (JSONObject group : CalendarApi.classesOf(store, user, user.optString("institute_id"))) {
            int present = 0, absent = 0, leave = 0;
            JSONObject last = null;
            for (JSONObject mark : store.findAll("attendance", "class_id", group.optString("class_id"))) {
                if (!date.equals(CalendarApi.day(mark.optString("date")))) continue;
                if (mark.optString("status").equals("1")) present++;
                else if (mark.optString("status").equals("2")) absent++;
                else leave++;
                if (last == null || mark.optString("time").compareTo(last.optString("time")) > 0) last = mark;
            }
            JSONObject taker = last == null ? null : store.user(last.optString("created_by"));
            String time = last == null || last.optString("time").isEmpty() ? NO_TIME : last.optString("time");
            JSONObject entry = new JSONObject();
            put(entry, "class_id", group.optString("class_id"));
            put(entry, "class_name", group.optString("class_name"));
            put(entry, "attendance_taken", last == null ? 0 : 1);
            put(entry, "created_by", taker == null ? "" : taker.optString("name"));
            put(entry, "created_id", taker == null ? "" : taker.optString("user_id"));
            put(entry, "time", time);
            put(entry, "real_time", time.equals(NO_TIME) ? date + " 00:00:00" : time);
            put(entry, "total_p", present);
            put(entry, "total_a", absent);
            put(entry, "total_l", leave);
            info.put(entry);
        }
        return CalendarApi.list(reply, "info", info, "No class found");
    }

    private JSONObject mark(String classId, String userId, String date) {
        for (JSONObject mark : store.findAll("attendance", "class_id", classId)) {
            if (mark.optString("user_id").equals(userId) && date.equals(CalendarApi.normalDay(mark.optString("date")))) {
                return mark;
            }
        }
        return null;
    }

    /** The day of "yyyy-MM-dd HH:mm:ss" (or of a bare day); null when it is not a date. */
    private static LocalDate day(String dateTime) {
        return dateTime == null ? null : CalendarApi.day(dateTime.trim().split(" ")[0]);
    }

    private static String saved(JSONObject reply, String msg) {
        put(reply, "status", "0");
        put(reply, "msg", msg);
        return reply.toString();
    }
}
