package com.dordazo.calenderModule;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.webserviceConstant.AppController;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One student's exam results over a date range (get_exam_data.php, the same per-student reply the
 * student-wise exam analysis charts): each exam with its marks and the class average, and the
 * overall total. Students and parents see their own (or the child's) report; other roles pick a
 * group and then a student. Replies are routed by the API_key they echo.
 */
public class ProgressReport extends AppCompatActivity implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    EditText etProgressReportClass, etProgressReportStudent, etProgressReportFromDate, etProgressReportToDate;
    Button btProgressReportView;
    TextView tvProgressReportTotal;
    ListView lvProgressReport;
    private Calendar mCalendar;
    String which_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CommonUtil.eventCall("Progress report");

        etProgressReportClass = (EditText) findViewById(R.id.etProgressReportClass);
        etProgressReportStudent = (EditText) findViewById(R.id.etProgressReportStudent);
        etProgressReportFromDate = (EditText) findViewById(R.id.etProgressReportFromDate);
        etProgressReportToDate = (EditText) findViewById(R.id.etProgressReportToDate);
        btProgressReportView = (Button) findViewById(R.id.btProgressReportView);
        tvProgressReportTotal = (TextView) findViewById(R.id.tvProgressReportTotal);
        lvProgressReport = (ListView) findViewById(R.id.lvProgressReport);

        etProgressReportClass.setOnClickListener(this);
        etProgressReportStudent.setOnClickListener(this);
        etProgressReportFromDate.setOnClickListener(this);
        etProgressReportToDate.setOnClickListener(this);
        btProgressReportView.setOnClickListener(this);

        // The range starts on the first day of the current month and ends today. Text is for
        // display, the tag ("yyyy-MM-dd") is sent.
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.DATE, 1);
        etProgressReportFromDate.setText(CommonUtil.settingFormat.format(mCalendar.getTime()));
        etProgressReportFromDate.setTag(CommonUtil.gettingFormat.format(mCalendar.getTime()));
        etProgressReportToDate.setText(CommonUtil.settingFormat.format(System.currentTimeMillis()));
        etProgressReportToDate.setTag(CommonUtil.gettingFormat.format(System.currentTimeMillis()));
        mCalendar = Calendar.getInstance();

        // Students and parents see only their own (or the selected child's) report.
        if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4") ||
                SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("3")) {
            getSupportActionBar().setTitle(SharedPreferenceUtil.getString("userName1", "") + "'s Progress Report");
            etProgressReportStudent.setText(SharedPreferenceUtil.getString("userName1", ""));
            etProgressReportStudent.setTag(SharedPreferenceUtil.getString("userId1", ""));
            etProgressReportClass.setVisibility(View.GONE);
            etProgressReportStudent.setVisibility(View.GONE);
            viewReport();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etProgressReportClass:
                getClassList();
                break;
            case R.id.etProgressReportStudent:
                if (TextUtils.isEmpty(etProgressReportClass.getText().toString())) {
                    Toast.makeText(this, "Please Select Class", Toast.LENGTH_SHORT).show();
                } else {
                    getClassMembers((String) etProgressReportClass.getTag());
                }
                break;
            case R.id.etProgressReportFromDate:
                which_date = "FromDate";
                datePicker();
                break;
            case R.id.etProgressReportToDate:
                which_date = "ToDate";
                datePicker();
                break;
            case R.id.btProgressReportView:
                if (TextUtils.isEmpty((String) etProgressReportStudent.getTag())) {
                    Toast.makeText(this, "Please Select Student", Toast.LENGTH_SHORT).show();
                } else {
                    viewReport();
                }
                break;
        }
    }

    public void getClassList() {
        String url = Constants.BASE_URL_CALENDER + "get_class_list.php";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id", ""));
        params.put("api_key", "125");
        Log.i("params", params.toString());
        com.dordazo.common.utils.CommonUtil.showProgressDialog(this, "get data...");
        DataRequest loginRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(loginRequest, "getClassList");
    }

    public void getClassMembers(String classId) {
        String url = Constants.BASE_URL_CALENDER + "class_member_info.php";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id", ""));
        params.put("api_key", "124");
        params.put("unique_member", "1");
        params.put("class_ids", classId);
        Log.i("params", params.toString());
        com.dordazo.common.utils.CommonUtil.showProgressDialog(this, "get data...");
        DataRequest loginRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(loginRequest, "getClassMembers");
    }

    public void viewReport() {
        String url = Constants.BASE_URL_CALENDER + "get_exam_data.php";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", (String) etProgressReportStudent.getTag());
        params.put("from", (String) etProgressReportFromDate.getTag());
        params.put("to", (String) etProgressReportToDate.getTag());
        params.put("api_key", "127");
        Log.i("params", params.toString());
        com.dordazo.common.utils.CommonUtil.showProgressDialog(this, "get data...");
        DataRequest loginRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(loginRequest, "Progress Report");
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
        com.dordazo.common.utils.CommonUtil.internetError(this);
    }

    @Override
    public void onResponse(JSONObject response) {
        com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
        if (response.optInt("status") == 0) {
            switch (response.optInt("API_key")) {
                case 124:
                    openSelectPopup(response.optJSONArray("info"), true);
                    break;
                case 125:
                    openSelectPopup(response.optJSONArray("info"), false);
                    break;
                case 127:
                    fillReport(response.optJSONArray("info").optJSONObject(0));
                    break;
            }
        } else {
            com.dordazo.common.utils.CommonUtil.noDataFound(this);
            lvProgressReport.setAdapter(null);
            tvProgressReportTotal.setText("");
        }
    }

    /**
     * A list of groups, or of the group's students when student is true. Picking a group clears
     * the student.
     */
    public void openSelectPopup(final JSONArray jsonArray, final boolean student) {
        if (jsonArray == null || jsonArray.length() == 0) {
            Toast.makeText(this, student ? "No Students Found" : "No Class Found", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            names[i] = jsonArray.optJSONObject(i).optString(student ? "user_name" : "class_name");
        }
        AlertDialog.Builder alertDialogs = new AlertDialog.Builder(this);
        alertDialogs.setTitle(student ? "Select Student" : "Select Class");
        alertDialogs.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JSONObject object = jsonArray.optJSONObject(which);
                if (student) {
                    etProgressReportStudent.setText(object.optString("user_name"));
                    etProgressReportStudent.setTag(object.optString("user_id"));
                } else {
                    etProgressReportClass.setText(object.optString("class_name"));
                    etProgressReportClass.setTag(object.optString("class_id"));
                    etProgressReportStudent.setText("");
                    etProgressReportStudent.setTag("");
                }
            }
        });
        alertDialogs.create().show();
    }

    /**
     * One line per exam: name, date, obtained out of total marks and the class average; then the
     * sum of all exams as marks and a percentage.
     */
    public void fillReport(JSONObject student) {
        JSONArray info = student == null ? null : student.optJSONArray("info");
        ArrayList<String> rows = new ArrayList<>();
        double obtained = 0, total = 0;
        for (int i = 0; info != null && i < info.length(); i++) {
            JSONObject object = info.optJSONObject(i);
            String date = object.optString("exam_date");
            try {
                date = CommonUtil.settingFormat.format(CommonUtil.gettingFormat.parse(object.optString("exam_date")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            rows.add(object.optString("exam_name") + "   " + date + "\nMarks : " + object.optString("Obtain_marks") + "/" + object.optString("total_mark") + "   Class Average : " + object.optString("average"));
            obtained += object.optDouble("Obtain_marks", 0);
            total += object.optDouble("total_mark", 0);
        }
        if (total > 0) {
            tvProgressReportTotal.setText("Total : " + new DecimalFormat("#.##").format(obtained) + "/" + new DecimalFormat("#.##").format(total) + " (" + new DecimalFormat("#.##").format(obtained * 100 / total) + "%)");
        } else {
            tvProgressReportTotal.setText("");
        }
        lvProgressReport.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        if (rows.isEmpty()) {
            Toast.makeText(this, "No Exam Found", Toast.LENGTH_SHORT).show();
        }
    }

    public void datePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, month);
                mCalendar.set(Calendar.DATE, dayOfMonth);
                if (which_date.equalsIgnoreCase("FromDate")) {
                    etProgressReportFromDate.setText(CommonUtil.settingFormat.format(mCalendar.getTime()));
                    etProgressReportFromDate.setTag(CommonUtil.gettingFormat.format(mCalendar.getTime()));
                } else {
                    etProgressReportToDate.setText(CommonUtil.settingFormat.format(mCalendar.getTime()));
                    etProgressReportToDate.setTag(CommonUtil.gettingFormat.format(mCalendar.getTime()));
                }
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4")) {
            startActivity(new Intent(this, ParentDashboard.class));
        } else {
            startActivity(new Intent(this, CalenderActivity.class));
        }
    }
}
