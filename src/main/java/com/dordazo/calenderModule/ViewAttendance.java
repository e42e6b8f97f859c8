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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One student's attendance over a date range: each marked day with its group and status, and the
 * present, absent and leave totals. Students and parents see their own (or the child's) record;
 * other roles pick a group and then a student. Replies are routed by the API_key they echo.
 */
public class ViewAttendance extends AppCompatActivity implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    EditText etViewAttendanceClass, etViewAttendanceStudent, etViewAttendanceFromDate, etViewAttendanceToDate;
    Button btViewAttendanceView;
    TextView tvViewAttendanceTotal;
    ListView lvViewAttendance;
    private Calendar mCalendar;
    String which_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_attendance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CommonUtil.eventCall("View attendance");

        etViewAttendanceClass = (EditText) findViewById(R.id.etViewAttendanceClass);
        etViewAttendanceStudent = (EditText) findViewById(R.id.etViewAttendanceStudent);
        etViewAttendanceFromDate = (EditText) findViewById(R.id.etViewAttendanceFromDate);
        etViewAttendanceToDate = (EditText) findViewById(R.id.etViewAttendanceToDate);
        btViewAttendanceView = (Button) findViewById(R.id.btViewAttendanceView);
        tvViewAttendanceTotal = (TextView) findViewById(R.id.tvViewAttendanceTotal);
        lvViewAttendance = (ListView) findViewById(R.id.lvViewAttendance);

        etViewAttendanceClass.setOnClickListener(this);
        etViewAttendanceStudent.setOnClickListener(this);
        etViewAttendanceFromDate.setOnClickListener(this);
        etViewAttendanceToDate.setOnClickListener(this);
        btViewAttendanceView.setOnClickListener(this);

        // The range starts on the first day of the current month and ends today. Text is for
        // display, the tag ("yyyy-MM-dd") is sent.
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.DATE, 1);
        etViewAttendanceFromDate.setText(CommonUtil.settingFormat.format(mCalendar.getTime()));
        etViewAttendanceFromDate.setTag(CommonUtil.gettingFormat.format(mCalendar.getTime()));
        etViewAttendanceToDate.setText(CommonUtil.settingFormat.format(System.currentTimeMillis()));
        etViewAttendanceToDate.setTag(CommonUtil.gettingFormat.format(System.currentTimeMillis()));
        mCalendar = Calendar.getInstance();

        // Students and parents see only their own (or the selected child's) attendance.
        if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4") ||
                SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("3")) {
            getSupportActionBar().setTitle(SharedPreferenceUtil.getString("userName1", "") + "'s Attendance");
            etViewAttendanceStudent.setText(SharedPreferenceUtil.getString("userName1", ""));
            etViewAttendanceStudent.setTag(SharedPreferenceUtil.getString("userId1", ""));
            etViewAttendanceClass.setVisibility(View.GONE);
            etViewAttendanceStudent.setVisibility(View.GONE);
            viewAttendance();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etViewAttendanceClass:
                getClassList();
                break;
            case R.id.etViewAttendanceStudent:
                if (TextUtils.isEmpty(etViewAttendanceClass.getText().toString())) {
                    Toast.makeText(this, "Please Select Class", Toast.LENGTH_SHORT).show();
                } else {
                    getClassMembers((String) etViewAttendanceClass.getTag());
                }
                break;
            case R.id.etViewAttendanceFromDate:
                which_date = "FromDate";
                datePicker();
                break;
            case R.id.etViewAttendanceToDate:
                which_date = "ToDate";
                datePicker();
                break;
            case R.id.btViewAttendanceView:
                if (TextUtils.isEmpty((String) etViewAttendanceStudent.getTag())) {
                    Toast.makeText(this, "Please Select Student", Toast.LENGTH_SHORT).show();
                } else {
                    viewAttendance();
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

    public void viewAttendance() {
        String url = Constants.BASE_URL_CALENDER + "get_attandance_data.php";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", (String) etViewAttendanceStudent.getTag());
        params.put("from", (String) etViewAttendanceFromDate.getTag());
        params.put("to", (String) etViewAttendanceToDate.getTag());
        params.put("api_key", "128");
        Log.i("params", params.toString());
        com.dordazo.common.utils.CommonUtil.showProgressDialog(this, "get data...");
        DataRequest loginRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(loginRequest, "View Attendance");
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
                case 128:
                    fillAttendance(response);
                    break;
            }
        } else {
            com.dordazo.common.utils.CommonUtil.noDataFound(this);
            lvViewAttendance.setAdapter(null);
            tvViewAttendanceTotal.setText("");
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
                    etViewAttendanceStudent.setText(object.optString("user_name"));
                    etViewAttendanceStudent.setTag(object.optString("user_id"));
                } else {
                    etViewAttendanceClass.setText(object.optString("class_name"));
                    etViewAttendanceClass.setTag(object.optString("class_id"));
                    etViewAttendanceStudent.setText("");
                    etViewAttendanceStudent.setTag("");
                }
            }
        });
        alertDialogs.create().show();
    }

    /**
     * One line per marked day: date, group and status (1 present, 2 absent, 3 leave).
     */
    public void fillAttendance(JSONObject response) {
        JSONArray info = response.optJSONArray("info");
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; info != null && i < info.length(); i++) {
            JSONObject object = info.optJSONObject(i);
            String status;
            if (object.optString("status").equalsIgnoreCase("1")) {
                status = "Present";
            } else if (object.optString("status").equalsIgnoreCase("2")) {
                status = "Absent";
            } else {
                status = "Leave";
            }
            String date = object.optString("date");
            try {
                date = CommonUtil.settingFormat.format(CommonUtil.gettingFormat.parse(object.optString("date")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            rows.add(date + "   " + object.optString("class_name") + "   " + status);
        }
        tvViewAttendanceTotal.setText("Present : " + response.optInt("total_p") + " Absent : " + response.optInt("total_a") + " Leave : " + response.optInt("total_l"));
        lvViewAttendance.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        if (rows.isEmpty()) {
            Toast.makeText(this, "No attendance in these dates", Toast.LENGTH_SHORT).show();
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
                    etViewAttendanceFromDate.setText(CommonUtil.settingFormat.format(mCalendar.getTime()));
                    etViewAttendanceFromDate.setTag(CommonUtil.gettingFormat.format(mCalendar.getTime()));
                } else {
                    etViewAttendanceToDate.setText(CommonUtil.settingFormat.format(mCalendar.getTime()));
                    etViewAttendanceToDate.setTag(CommonUtil.gettingFormat.format(mCalendar.getTime()));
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
