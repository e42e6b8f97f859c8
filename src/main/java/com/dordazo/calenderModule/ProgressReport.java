package com.dordazo.calenderModule;

import android.os.Bundle;

import com.dordazo.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One student's exam results over a date range (get_exam_data.php, the same per-student reply the
 * student-wise exam analysis charts): each exam with its marks and the class average, and the
 * overall total.
 */
public class ProgressReport extends StudentRecordActivity {

    public ProgressReport() {
        super("get_exam_data.php", "127", "Progress Report");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(R.layout.activity_progress_report, "Progress report", "'s Progress Report",
                R.id.etProgressReportClass, R.id.etProgressReportStudent, R.id.etProgressReportFromDate,
                R.id.etProgressReportToDate, R.id.btProgressReportView, R.id.tvProgressReportTotal, R.id.lvProgressReport);
    }

    /**
     * One line per exam of the reply's student: name, date, obtained out of total marks and the
     * class average; then the sum of all exams as marks and a percentage.
     */
    @Override
    void fill(JSONObject response) {
        JSONObject student = response.optJSONArray("info").optJSONObject(0);
        JSONArray info = student == null ? null : student.optJSONArray("info");
        ArrayList<String> rows = new ArrayList<>();
        double obtained = 0, total = 0;
        for (int i = 0; info != null && i < info.length(); i++) {
            JSONObject object = info.optJSONObject(i);
            rows.add(object.optString("exam_name") + "   " + shownDate(object.optString("exam_date")) + "\nMarks : " + object.optString("Obtain_marks") + "/" + object.optString("total_mark") + "   Class Average : " + object.optString("average"));
            obtained += object.optDouble("Obtain_marks", 0);
            total += object.optDouble("total_mark", 0);
        }
        if (total > 0) {
            tvTotal.setText("Total : " + new DecimalFormat("#.##").format(obtained) + "/" + new DecimalFormat("#.##").format(total) + " (" + new DecimalFormat("#.##").format(obtained * 100 / total) + "%)");
        } else {
            tvTotal.setText("");
        }
        showRows(rows, "No Exam Found");
    }
}
