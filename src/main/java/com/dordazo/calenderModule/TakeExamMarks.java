/*
 * Two flows fill one screen. For new marks, a group is picked from a dialog built from
 * get_class_list.php or the stored list, and its students are loaded into AdapterTakeExamMarks1.
 * For an edit, picking an exam in ExamList fills the fields, locks the group and loads the saved
 * marks. In both flows the adapters write each typed mark into the static tempArray and
 * tempArray1. Submit validates the fields, then the confirm dialog calls insertData and may start
 * SyncProcess. examObject must be set before insertData runs, because it alone decides whether the
 * saved row is an add or an edit.
 */
package com.dordazo.calenderModule;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.calenderModule.adapter.AdapterTakeExamMarks1;
import com.dordazo.calenderModule.utill.DataBaseHelper;
import com.dordazo.calenderModule.utill.SyncProcess;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.utils.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enters the marks of one exam for the students of a group, or edits the marks of an exam picked
 * in ExamList. Like attendance, the marks are saved in the local "marks" table and SyncProcess
 * uploads them (add_exam_details.php, or edit_marks.php for an edit). One Volley listener pair
 * serves the three requests, told apart by the API_key the server echoes.
 */
public class TakeExamMarks extends AppCompatActivity implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * The group and date fields carry two values: the text is what is shown, and the tag
     * (class_id, or the "yyyy-MM-dd" date) is what insertData reads.
     */
    EditText etTakeExamMarksClass, etTakeExamMarksTitle, etTakeExamMarksDescription, etTakeExamMarksDate,
            etTakeExamMarksTotal, etTakeExamMarksSearch;
    /**
     * The Edit button is hidden once an exam is picked, so one screen handles at most one exam.
     */
    Button btTakeExamMarksEdit, btTakeExamMarksSubmit;
    RecyclerView recycleTakeExamMarksList;
    /**
     * One entry per student whose marks were typed: {user_id, parent_id, Obtain_marks, mobile, ...}.
     * The adapters rebuild a student's entry on every edit. This is the "info" sent to the server.
     */
    public static JSONArray tempArray;
    /**
     * The same entries with the fields a row shows (user_name, city, profile_pic, roll_no).
     */
    public static JSONArray tempArray1;
    /**
     * Replaced by every fillMarksData call and null until the first student list arrives, which is
     * why the search watcher checks it.
     */
    private AdapterTakeExamMarks1 adapter;
    /**
     * The exam returned by ExamList; null while new marks are entered.
     */
    private JSONObject examObject;
    private Calendar mCalendar;
    /**
     * Holds whichever dialog was created last, either the group picker or the submit dialog; the
     * submit button dismisses it, so openDialogsMarks assigns it before showing.
     */
    AlertDialog alert;
    DataBaseHelper dbHelper;
    CommonUtil commonUtil = new CommonUtil();
    /**
     * Matched against requestCode in onActivityResult to recognise the ExamList result.
     */
    final int reqCodeExamList = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_exam_marks);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The arrays are static, so they are reset here; otherwise marks typed on an earlier visit
        // to this screen would still be submitted.
        tempArray = new JSONArray();
        tempArray1 = new JSONArray();
        mCalendar = Calendar.getInstance();

        etTakeExamMarksClass = (EditText) findViewById(R.id.etTakeExamMarksClass);
        etTakeExamMarksTitle = (EditText) findViewById(R.id.etTakeExamMarksTitle);
        etTakeExamMarksDescription = (EditText) findViewById(R.id.etTakeExamMarksDescription);
        etTakeExamMarksDate = (EditText) findViewById(R.id.etTakeExamMarksDate);
        etTakeExamMarksTotal = (EditText) findViewById(R.id.etTakeExamMarksTotal);
        etTakeExamMarksSearch = (EditText) findViewById(R.id.etTakeExamMarksSearch);
        btTakeExamMarksEdit = (Button) findViewById(R.id.btTakeExamMarksEdit);
        btTakeExamMarksSubmit = (Button) findViewById(R.id.btTakeExamMarksSubmit);
        recycleTakeExamMarksList = (RecyclerView) findViewById(R.id.recycleTakeExamMarksList);
        recycleTakeExamMarksList.setLayoutManager(new LinearLayoutManager(this));
        recycleTakeExamMarksList.setNestedScrollingEnabled(false);

        etTakeExamMarksClass.setOnClickListener(this);
        etTakeExamMarksDate.setOnClickListener(this);
        btTakeExamMarksEdit.setOnClickListener(this);
        btTakeExamMarksSubmit.setOnClickListener(this);

        etTakeExamMarksSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before a group has been loaded there is no adapter, and typing in the search box
                // does nothing.
                if (adapter != null)
                    adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etTakeExamMarksClass:
                getClassList();
                break;
            case R.id.etTakeExamMarksDate:
                // Marks are taken for an exam already held. The text is for display, the tag
                // ("yyyy-MM-dd") is what is saved and sent.
                com.dordazo.classroom.utill.CommonUtil.pickDate(this, mCalendar, etTakeExamMarksDate);
                break;
            case R.id.btTakeExamMarksEdit:
                startActivityForResult(new Intent(this, ExamList.class), reqCodeExamList);
                break;
            case R.id.btTakeExamMarksSubmit:
                // Checks run in this order and stop at the first failure, for example empty title
                // and empty date give only "Please Enter Exam Name". The description is never
                // required.
                if (TextUtils.isEmpty(etTakeExamMarksClass.getText().toString())) {
                    Toast.makeText(this, "Please Select Group", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etTakeExamMarksTitle.getText().toString())) {
                    Toast.makeText(this, "Please Enter Exam Name", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etTakeExamMarksDate.getText().toString())) {
                    Toast.makeText(this, "Please Select Date", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etTakeExamMarksTotal.getText().toString())) {
                    Toast.makeText(this, "Please Enter Total Marks", Toast.LENGTH_SHORT).show();
                } else if (tempArray.length() == 0) {
                    Toast.makeText(this, "Please Enter Marks", Toast.LENGTH_SHORT).show();
                } else {
                    openDialogsMarks();
                }
                break;
        }
    }

    /**
     * Online the class list comes from the server; offline from the copy the calendar stored.
     */
    public void getClassList() {
        if (CommonUtil.isInternetAvailabel(this)) {
            Map<String, String> params = new HashMap<>();
            // The stored user_id is used when present; otherwise the id comes from the login
            // helper.
            params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()));
            params.put("api_key", "125");
            DataRequest.post(this, Constants.BASE_URL_CALENDER + "get_class_list.php", params, "getClassList", this, this);
        } else if (SharedPreferenceUtil.contains("class_list1")) {
            try {
                openClassSelectPopup(new JSONObject(SharedPreferenceUtil.getString("class_list1", "")).optJSONArray("info"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            CommonUtil.internetError(this);
        }
    }

    /**
     * Loads the students of one group. Offline it filters the member list the calendar stored.
     */
    public void getClassMembers(String classId) {
        if (CommonUtil.isInternetAvailabel(this)) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()));
            params.put("api_key", "124");
            params.put("unique_member", "1");
            params.put("class_ids", classId);
            DataRequest.post(this, Constants.BASE_URL_CALENDER + "class_member_info.php", params, "getClassMembers", this, this);
        } else if (SharedPreferenceUtil.contains("class_member_offline1" + SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()))) {
            try {
                JSONArray members = new JSONArray(SharedPreferenceUtil.getString("class_member_offline1" + SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()), ""));
                JSONArray finalArray = new JSONArray();
                // The stored array holds members of every group; only those whose class_id equals
                // the picked id, ignoring case, are kept. If none match, an empty list is shown.
                for (int i = 0; i < members.length(); i++) {
                    if (members.optJSONObject(i).optString("class_id").equalsIgnoreCase(classId)) {
                        finalArray.put(members.optJSONObject(i));
                    }
                }
                // Offline rows are always shown as new marks, because saved marks are only loaded
                // online through getExamMarks.
                fillMarksData(finalArray, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the marks already given in the exam being edited.
     */
    public void getExamMarks(String examId) {
        Map<String, String> params = new HashMap<>();
        params.put("exam_id", examId);
        // The reply echoes this key, and onResponse's case 127 reads it.
        params.put("api_key", "127");
        DataRequest.post(this, Constants.BASE_URL_CALENDER + "get_exam_result.php", params, "getExamMarks", this, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        CommonUtil.cancelProgressDialog();
        CommonUtil.internetError(this);
    }

    @Override
    public void onResponse(JSONObject response) {
        CommonUtil.cancelProgressDialog();
        // Any status other than 0 shows the no-data message, and the current list stays as it was.
        if (response.optInt("status") == 0) {
            Log.i("response", response.toString());
            switch (response.optInt("API_key")) {
                case 124:
                    // 124 is the member list for new marks; 125 is the group list for the picker.
                    fillMarksData(response.optJSONArray("info"), false);
                    break;
                case 125:
                    openClassSelectPopup(response.optJSONArray("info"));
                    break;
                case 127:
                    // In this reply, "info" holds one entry whose own "info" array lists the
                    // students with their saved marks. That inner array is shown in edit mode.
                    fillMarksData(response.optJSONArray("info").optJSONObject(0).optJSONArray("info"), true);
                    break;
            }
        } else {
            CommonUtil.noDataFound(this);
        }
    }

    public void openClassSelectPopup(final JSONArray jsonArray) {
        // A null list closes silently; an empty list still opens a picker with no items.
        if (jsonArray == null) {
            return;
        }
        String[] names = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            names[i] = jsonArray.optJSONObject(i).optString("class_name");
        }
        AlertDialog.Builder alertDialogs = new AlertDialog.Builder(this);
        alertDialogs.setTitle("Select Group");
        alertDialogs.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                etTakeExamMarksClass.setText(jsonArray.optJSONObject(which).optString("class_name"));
                // The class_id stored in the tag is what insertData later saves as the group.
                etTakeExamMarksClass.setTag(jsonArray.optJSONObject(which).optString("class_id"));
                // Marks typed for the previous group are dropped with its list.
                tempArray = new JSONArray();
                tempArray1 = new JSONArray();
                // The new group's students are requested right away, and the adapter that arrives
                // replaces the old list.
                getClassMembers(jsonArray.optJSONObject(which).optString("class_id"));
            }
        });
        alert = alertDialogs.create();
        alert.show();
    }

    /**
     * Shows the students with three mark fields each. Saved marks (edit) may be one number, which
     * only the binding after updateAdapter takes, so they go through it.
     */
    public void fillMarksData(JSONArray array, boolean edit) {
        // A null array leaves the previous adapter and its rows on screen.
        if (array != null) {
            adapter = new AdapterTakeExamMarks1(this, array, true, edit);
            if (edit) {
                adapter.updateAdapter(array, true, true);
            }
            recycleTakeExamMarksList.setAdapter(adapter);
        }
    }

    /**
     * Shows how many students got marks and the SMS choices before saving.
     */
    public void openDialogsMarks() {
        try {
            AlertDialog.Builder alertDialogs = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialog = inflater.inflate(R.layout.dialog_attendance_submit, null);
            Button btElementSubmit = (Button) dialog.findViewById(R.id.btElementSubmit);
            TextView tvElementShowResult = (TextView) dialog.findViewById(R.id.tvElementShowResult);
            tvElementShowResult.setVisibility(View.VISIBLE);
            // The count comes from tempArray1, the display entries, while tempArray is what gets
            // submitted; the adapters keep one entry per student in each.
            tvElementShowResult.setText("Marks entered : " + tempArray1.length());
            final CheckBox cbElementSendSMS = (CheckBox) dialog.findViewById(R.id.cbElementSendStudent);
            final CheckBox cbElementSendParent = (CheckBox) dialog.findViewById(R.id.cbElementSendParent);
            final CheckBox cbElementSendNon = (CheckBox) dialog.findViewById(R.id.cbElementSendNonApp);
            TextView tvElementSms = (TextView) dialog.findViewById(R.id.tvElementSms);
            // Shows the stored "sms11" value as it is, or an empty string when nothing is stored.
            tvElementSms.setText("Balance Sms : " + SharedPreferenceUtil.getString("sms11", ""));
            btElementSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saved locally in both cases; when online SyncProcess uploads it at once.
                    insertData(cbElementSendSMS.isChecked() ? "1" : "0", cbElementSendParent.isChecked() ? "1" : "0", cbElementSendNon.isChecked() ? "1" : "0");
                    if (CommonUtil.isInternetAvailabel(TakeExamMarks.this)) {
                        Toast.makeText(TakeExamMarks.this, "Data updating in background", Toast.LENGTH_LONG).show();
                        SyncProcess sync = new SyncProcess(TakeExamMarks.this, false);
                        sync.execute(TakeExamMarks.this);
                    } else {
                        Toast.makeText(TakeExamMarks.this, "Data Saved when network connected it will sync automatically.", Toast.LENGTH_LONG).show();
                    }
                    // The screen closes right after the local save, whether or not the background
                    // upload has finished.
                    alert.dismiss();
                    finish();
                }
            });
            alertDialogs.setView(dialog);
            alertDialogs.setCancelable(true);
            alert = alertDialogs.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the exam and its marks as one row of the local "marks" table. The calendar shows the
     * row as a pending exam until SyncProcess has sent it.
     */
    public void insertData(String sendSms, String smsParent, String non) {
        dbHelper = new DataBaseHelper(this);
        ContentValues values = new ContentValues();
        // One generated id serves as both the row key and its time stamp.
        String timestampKey = com.dordazo.classroom.utill.CommonUtil.getID();
        String userId = SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId());
        // The time of saving, not of the exam. Locale.US keeps the digits in ASCII whatever the
        // device language is.
        String startTime = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());

        values.put("exam_marks_id", timestampKey);
        // "1" sends the row to edit_marks.php, anything else to add_exam_details.php.
        values.put("exam_marks_add_edit", examObject != null ? "1" : "0");
        values.put("exam_marks_sms_student", sendSms);
        values.put("exam_marks_parent", smsParent);
        values.put("exam_marks_sms_non", non);
        values.put("take_marks_creator", SharedPreferenceUtil.getString("user_name", ""));
        values.put("take_marks_time_stamp", timestampKey);
        values.put("take_marks_user_id", userId);
        // The date tag, not the displayed text, so the stored date stays in "yyyy-MM-dd" whatever
        // format the screen shows.
        values.put("take_marks_schedul_date", (String) etTakeExamMarksDate.getTag());
        values.put("take_marks_class_id", (String) etTakeExamMarksClass.getTag());
        values.put("take_marks_class_name", etTakeExamMarksClass.getText().toString());
        values.put("take_marks_title", etTakeExamMarksTitle.getText().toString());
        values.put("take_marks_discription", etTakeExamMarksDescription.getText().toString());
        values.put("take_marks_start_time", startTime);

        // The request body for the upload, stored as one JSON string in exam_marks_data.
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", userId);
            // exam_id is sent only for an edit; a new exam has none until the server creates it.
            if (examObject != null)
                obj.put("exam_id", examObject.optString("exam_id"));
            obj.put("exam_name", etTakeExamMarksTitle.getText().toString());
            obj.put("description", etTakeExamMarksDescription.getText().toString());
            obj.put("exam_date", (String) etTakeExamMarksDate.getTag());
            obj.put("start_time", startTime);
            obj.put("total_mark", etTakeExamMarksTotal.getText().toString());
            obj.put("class_id", (String) etTakeExamMarksClass.getTag());
            obj.put("send_sms", sendSms);
            obj.put("send_sms_parent", smsParent);
            obj.put("send_sms_non", non);
            // tempArray goes in as the student entries; its contents at obj.toString() below are
            // what gets stored.
            obj.put("info", tempArray);
        } catch (JSONException e) {
            // A failed put is only logged, and the partly built object is still saved.
            e.printStackTrace();
        }
        values.put("exam_marks_data", obj.toString());
        commonUtil.insert(dbHelper, "marks", values);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == reqCodeExamList && resultCode == RESULT_OK) {
            try {
                // ExamList returns the exam as a JSON string under "jsonObject". If parsing fails,
                // examObject stays null and the screen stays in new-marks mode.
                examObject = new JSONObject(data.getStringExtra("jsonObject"));
                etTakeExamMarksTitle.setText(examObject.optString("exam_name"));
                etTakeExamMarksDescription.setText(examObject.optString("description"));
                etTakeExamMarksTotal.setText(examObject.optString("total_mark"));
                // The tag keeps the server's date untouched for sending. Only the shown text is
                // reformatted, and the raw value is shown when it will not parse.
                etTakeExamMarksDate.setTag(examObject.optString("exam_date"));
                try {
                    etTakeExamMarksDate.setText(com.dordazo.classroom.utill.CommonUtil.settingFormat.format(com.dordazo.classroom.utill.CommonUtil.gettingFormat.parse(examObject.optString("exam_date"))));
                } catch (ParseException e) {
                    etTakeExamMarksDate.setText(examObject.optString("exam_date"));
                }
                JSONArray classArray = examObject.optJSONArray("class");
                // Only the exam's first group is used. With no group entries, the group field
                // keeps its previous text and tag.
                if (classArray != null && classArray.length() > 0) {
                    etTakeExamMarksClass.setText(classArray.optJSONObject(0).optString("class_name"));
                    etTakeExamMarksClass.setTag(classArray.optJSONObject(0).optString("class_id"));
                }
                // The group of a saved exam stays as it is.
                etTakeExamMarksClass.setEnabled(false);
                btTakeExamMarksEdit.setVisibility(View.GONE);
                getSupportActionBar().setTitle("Edit Exam Marks");
                // Cleared before the saved marks load, so entries typed for an earlier exam or
                // group are not sent with this edit.
                tempArray = new JSONArray();
                tempArray1 = new JSONArray();
                getExamMarks(examObject.optString("exam_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up always opens a new calendar screen and closes this one, without going back
                // through the task's stack.
                startActivity(new Intent(this, CalenderActivity.class));
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the calendar is then opened in its
        // place.
        super.onBackPressed();
        startActivity(new Intent(this, CalenderActivity.class));
        finish();
    }
}
