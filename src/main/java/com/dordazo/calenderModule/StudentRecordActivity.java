package com.dordazo.calenderModule;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.classroom.utill.DataRequest;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One student's record over a date range (ViewAttendance, ProgressReport): pick a group, then a
 * student, then the dates, and the record is fetched and shown. Students and parents see their own
 * (or the selected child's) record; other roles pick a group and then a student. Replies are
 * routed by the API_key they echo; the record's own key goes to fill().
 */
public abstract class StudentRecordActivity extends AppCompatActivity implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    EditText etClass, etStudent, etFromDate, etToDate;
    Button btView;
    TextView tvTotal;
    ListView lvRecord;
    private Calendar mCalendar;
    private final String page, apiKey, requestTag;

    /** The record's endpoint, the api_key it is asked (and answers) with, and the request's queue tag. */
    StudentRecordActivity(String page, String apiKey, String requestTag) {
        this.page = page;
        this.apiKey = apiKey;
        this.requestTag = requestTag;
    }

    /** Shows the record's rows and total; response is the record's reply. */
    abstract void fill(JSONObject response);

    /**
     * Sets up the screen from its layout and views: group, student, from date, to date, view
     * button, total and list ids, in that order. title follows the student's name in the title bar.
     */
    void setUp(int layout, String event, String title, int... ids) {
        setContentView(layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CommonUtil.eventCall(event);

        etClass = (EditText) findViewById(ids[0]);
        etStudent = (EditText) findViewById(ids[1]);
        etFromDate = (EditText) findViewById(ids[2]);
        etToDate = (EditText) findViewById(ids[3]);
        btView = (Button) findViewById(ids[4]);
        tvTotal = (TextView) findViewById(ids[5]);
        lvRecord = (ListView) findViewById(ids[6]);

        etClass.setOnClickListener(this);
        etStudent.setOnClickListener(this);
        etFromDate.setOnClickListener(this);
        etToDate.setOnClickListener(this);
        btView.setOnClickListener(this);

        // The range starts on the first day of the current month and ends today. Text is for
        // display, the tag ("yyyy-MM-dd") is sent.
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.DATE, 1);
        etFromDate.setText(CommonUtil.settingFormat.format(mCalendar.getTime()));
        etFromDate.setTag(CommonUtil.gettingFormat.format(mCalendar.getTime()));
        etToDate.setText(CommonUtil.settingFormat.format(System.currentTimeMillis()));
        etToDate.setTag(CommonUtil.gettingFormat.format(System.currentTimeMillis()));
        mCalendar = Calendar.getInstance();

        // Students and parents see only their own (or the selected child's) record.
        if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4") ||
                SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("3")) {
            getSupportActionBar().setTitle(SharedPreferenceUtil.getString("userName1", "") + title);
            etStudent.setText(SharedPreferenceUtil.getString("userName1", ""));
            etStudent.setTag(SharedPreferenceUtil.getString("userId1", ""));
            etClass.setVisibility(View.GONE);
            etStudent.setVisibility(View.GONE);
            viewRecord();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == etClass) {
            getClassList();
        } else if (v == etStudent) {
            if (TextUtils.isEmpty(etClass.getText().toString())) {
                Toast.makeText(this, "Please Select Class", Toast.LENGTH_SHORT).show();
            } else {
                getClassMembers((String) etClass.getTag());
            }
        } else if (v == etFromDate || v == etToDate) {
            CommonUtil.pickDate(this, mCalendar, (EditText) v);
        } else if (v == btView) {
            if (TextUtils.isEmpty((String) etStudent.getTag())) {
                Toast.makeText(this, "Please Select Student", Toast.LENGTH_SHORT).show();
            } else {
                viewRecord();
            }
        }
    }

    public void getClassList() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id", ""));
        params.put("api_key", "125");
        DataRequest.post(this, Constants.BASE_URL_CALENDER + "get_class_list.php", params, "getClassList", this, this);
    }

    public void getClassMembers(String classId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id", ""));
        params.put("api_key", "124");
        params.put("unique_member", "1");
        params.put("class_ids", classId);
        DataRequest.post(this, Constants.BASE_URL_CALENDER + "class_member_info.php", params, "getClassMembers", this, this);
    }

    public void viewRecord() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", (String) etStudent.getTag());
        params.put("from", (String) etFromDate.getTag());
        params.put("to", (String) etToDate.getTag());
        params.put("api_key", apiKey);
        DataRequest.post(this, Constants.BASE_URL_CALENDER + page, params, requestTag, this, this);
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
            int key = response.optInt("API_key");
            if (key == 124) {
                openSelectPopup(response.optJSONArray("info"), true);
            } else if (key == 125) {
                openSelectPopup(response.optJSONArray("info"), false);
            } else if (key == Integer.parseInt(apiKey)) {
                fill(response);
            }
        } else {
            com.dordazo.common.utils.CommonUtil.noDataFound(this);
            lvRecord.setAdapter(null);
            tvTotal.setText("");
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
                    etStudent.setText(object.optString("user_name"));
                    etStudent.setTag(object.optString("user_id"));
                } else {
                    etClass.setText(object.optString("class_name"));
                    etClass.setTag(object.optString("class_id"));
                    etStudent.setText("");
                    etStudent.setTag("");
                }
            }
        });
        alertDialogs.create().show();
    }

    /** A sent date ("yyyy-MM-dd") as the screen shows it; as it is when it is not one. */
    static String shownDate(String date) {
        try {
            return CommonUtil.settingFormat.format(CommonUtil.gettingFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /** Lists the record's rows; empty is said when there is none. */
    void showRows(ArrayList<String> rows, String empty) {
        lvRecord.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        if (rows.isEmpty()) {
            Toast.makeText(this, empty, Toast.LENGTH_SHORT).show();
        }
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
