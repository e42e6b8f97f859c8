/*
 * Supplies StudentRecordActivity with this screen's endpoint, title, layout and view ids, and
 * turns the server's JSON reply into display rows. fill maps each entry of "info" to a line of
 * shown date, class name and status label, writes the three totals into tvTotal, then hands the
 * rows to showRows together with the text to use when the list is empty.
 */
package com.dordazo.calenderModule;

import android.os.Bundle;

import com.dordazo.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One student's attendance over a date range (get_attandance_data.php): each marked day with its
 * group and status, and the present, absent and leave totals.
 */
public class ViewAttendance extends StudentRecordActivity {

    public ViewAttendance() {
        super("get_attandance_data.php", "128", "View Attendance");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the activity exists before its layout and view ids are
        // handed to setUp.
        setUp(R.layout.activity_view_attendance, "View attendance", "'s Attendance",
                R.id.etViewAttendanceClass, R.id.etViewAttendanceStudent, R.id.etViewAttendanceFromDate,
                R.id.etViewAttendanceToDate, R.id.btViewAttendanceView, R.id.tvViewAttendanceTotal, R.id.lvViewAttendance);
    }

    /**
     * One line per marked day: date, group and status (1 present, 2 absent, 3 leave).
     */
    @Override
    void fill(JSONObject response) {
        JSONArray info = response.optJSONArray("info");
        ArrayList<String> rows = new ArrayList<>();
        // A missing or non-array "info" skips the loop, so only the totals and an empty list reach
        // showRows.
        for (int i = 0; info != null && i < info.length(); i++) {
            JSONObject object = info.optJSONObject(i);
            String status;
            // Any status other than "1" or "2" becomes Leave, including a missing one, which
            // optString reads as "".
            if (object.optString("status").equalsIgnoreCase("1")) {
                status = "Present";
            } else if (object.optString("status").equalsIgnoreCase("2")) {
                status = "Absent";
            } else {
                status = "Leave";
            }
            rows.add(shownDate(object.optString("date")) + "   " + object.optString("class_name") + "   " + status);
        }
        // optInt gives 0 for a missing total, so the line still shows e.g. "Present : 0 Absent : 0
        // Leave : 0".
        tvTotal.setText("Present : " + response.optInt("total_p") + " Absent : " + response.optInt("total_a") + " Leave : " + response.optInt("total_l"));
        showRows(rows, "No attendance in these dates");
    }
}
