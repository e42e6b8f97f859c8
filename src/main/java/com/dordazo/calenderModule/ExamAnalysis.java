/*
 * Lets the user pick a date range and then either list exams by class or fetch one student's exam
 * data, all through Volley POST requests. Every request passes this activity as both success and
 * error listener. onResponse branches on the reply's "API_key" number, which matches the api_key
 * each request method sends: 126 exam list, 124 students, 125 classes, 127 student data.
 * Selections are stored in each EditText's tag (ids and server-format dates), and the visible text
 * holds display values; requests read only the tags. The shared dialog field lets adapter rows
 * close the picker that created them.
 */
package com.dordazo.calenderModule;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamAnalysis extends AppCompatActivity implements View.OnClickListener,Response.Listener<JSONObject>,Response.ErrorListener {
    EditText etExamAnalysisFromDate,etExamAnalysisToDate,etExamAnalysisClass,etExamAnalysisStudent;
    RadioButton rbExamAnalysisExamWise,rbExamAnalysisStudentWise;
    ListView lvExamAnalysisStudentWise;
    Button btExamAnalysisSubmit,btExamAnalysisView;
    /**
     * True only after the student-wise radio is clicked. It decides whether a 125 class-list reply
     * fills the class field directly or opens the picker.
     */
    Boolean isStudent;
    /**
     * Holds "FromDate" or "ToDate" and is set by onClick just before datePicker(). datePicker()
     * calls equalsIgnoreCase on it, so it must be set first.
     */
    String which_date;
    /**
     * The picker dialog currently open. Row clicks in AdapterClass and the "all" option in
     * openClassSelectPopup dismiss it through this field.
     */
    public AlertDialog alert;
    /**
     * Supplies the initial date of each picker, and every picked date is written back into it. The
     * next picker therefore opens on the last date chosen.
     */
    private Calendar mCalendar = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_analysis);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CommonUtil.eventCall("Send report");
        etExamAnalysisFromDate =(EditText)findViewById(R.id.etExamAnalysisFromDate);
        etExamAnalysisToDate =(EditText)findViewById(R.id.etExamAnalysisToDate);
        etExamAnalysisClass =(EditText)findViewById(R.id.etExamAnalysisClass);
        etExamAnalysisStudent =(EditText)findViewById(R.id.etExamAnalysisStudent);
        rbExamAnalysisExamWise =(RadioButton)findViewById(R.id.rbExamAnalysisExamWise);
        rbExamAnalysisStudentWise =(RadioButton)findViewById(R.id.rbExamAnalysisStudentWise);
        lvExamAnalysisStudentWise =(ListView)findViewById(R.id.lvExamAnalysisStudentWise);
        btExamAnalysisSubmit =(Button)findViewById(R.id.btExamAnalysisSubmit);
        btExamAnalysisView =(Button)findViewById(R.id.btExamAnalysisView);
        isStudent =false;
        etExamAnalysisFromDate.setOnClickListener(this);
        etExamAnalysisClass.setOnClickListener(this);
        etExamAnalysisToDate.setOnClickListener(this);
        etExamAnalysisStudent.setOnClickListener(this);
        rbExamAnalysisExamWise.setOnClickListener(this);
        rbExamAnalysisStudentWise.setOnClickListener(this);
        btExamAnalysisView.setOnClickListener(this);
        btExamAnalysisSubmit.setOnClickListener(this);
        // setChecked does not fire the click listener, so the exam-wise branch of onClick is not
        // run here.
        rbExamAnalysisExamWise.setChecked(true);
        // The empty tag is what viewExamList sends as class_id for the "All Classes" choice, and
        // the exam-wise reset and the dialog's "all" option write the same pair.
        etExamAnalysisClass.setText("All Classes");
        etExamAnalysisClass.setTag("");
        mCalendar = Calendar.getInstance();
        mCalendar.get(Calendar.YEAR);
        mCalendar.get(Calendar.MONTH);
        // The default range runs from day 1 of the current month to today. If today is the 17th,
        // the range is the 1st to the 17th. The text uses settingFormat for display and the tag
        // uses gettingFormat for requests.
        mCalendar.set(Calendar.DATE, 1);
        etExamAnalysisFromDate.setText(CommonUtil.settingFormat.format(mCalendar.getTime()));
        etExamAnalysisFromDate.setTag(CommonUtil.gettingFormat.format(mCalendar.getTime()));
        etExamAnalysisToDate.setText(CommonUtil.settingFormat.format(System.currentTimeMillis()));
        etExamAnalysisToDate.setTag(CommonUtil.gettingFormat.format(System.currentTimeMillis()));
        // Reset to today so the first picker opens on today, not on the 1st.
        mCalendar = Calendar.getInstance();
        // Roles "3" and "4" see only their own results. The mode radios and class field are
        // hidden, student-wise mode is forced, and the student field is filled with the stored
        // user's name and id.
        if(SharedPreferenceUtil.getString("role","0").equalsIgnoreCase("4")||
                SharedPreferenceUtil.getString("role","0").equalsIgnoreCase("3")) {
            rbExamAnalysisStudentWise.setVisibility(View.GONE);
            rbExamAnalysisExamWise.setVisibility(View.GONE);
            etExamAnalysisClass.setVisibility(View.GONE);
            // performClick runs onClick's student-wise branch. That hides the list, shows submit,
            // sets isStudent and requests the class list, whose reply then fills the class field
            // automatically.
            rbExamAnalysisStudentWise.performClick();
            getSupportActionBar().setTitle(SharedPreferenceUtil.getString("userName1", "") + "'s Results");
            etExamAnalysisStudent.setText(SharedPreferenceUtil.getString("userName1", ""));
            etExamAnalysisStudent.setTag(SharedPreferenceUtil.getString("userId1", ""));
            // Hidden again because performClick just made it visible, so these roles cannot pick
            // another student.
            etExamAnalysisStudent.setVisibility(View.GONE);
            etExamAnalysisStudent.setEnabled(false);
            rbExamAnalysisExamWise.setVisibility(View.GONE);
        }else{
            // Other roles load the exam list at once for the default range and all classes.
            viewExamList();
        }
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        // Any request failure ends the same way: the progress dialog is closed and the internet
        // error is shown.
        com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
        com.dordazo.common.utils.CommonUtil.internetError(ExamAnalysis.this);
    }

    @Override
    public void onResponse(final JSONObject response) {
        com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
        // A status of 0 is treated as success. Any other status, or a null reply, shows no-data
        // and hides the exam list, whichever request it answered.
        if(response!=null && response.optInt("status")==0) {
            switch (response.optInt("API_key")) {
                // Exam-list reply: the info array becomes the list's adapter.
                case 126: {
                    AdapterExamList adapterExamList = new AdapterExamList(ExamAnalysis.this, response.optJSONArray("info"));
                    lvExamAnalysisStudentWise.setAdapter(adapterExamList);
                    lvExamAnalysisStudentWise.setVisibility(View.VISIBLE);
                    break;
                }
                // Student-list reply: opens the picker in student mode when the array has entries,
                // otherwise shows a toast.
                case 124: {
                    if(response.optJSONArray("info")!=null && response.optJSONArray("info").length()!=0) {
                        openClassSelectPopup(response, true);
                    }else{
                        Toast.makeText(ExamAnalysis.this,"No Students Found",Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Class-list reply: in student-wise mode the first class is filled in without
                // asking, otherwise the user picks one from the dialog.
                case 125: {
                    if(isStudent){
                        JSONArray classInfo = response.optJSONArray("info");
                        if(classInfo!=null && classInfo.optJSONObject(0)!=null) {
                            etExamAnalysisClass.setText(classInfo.optJSONObject(0).optString("class_name"));
                            etExamAnalysisClass.setTag(classInfo.optJSONObject(0).optString("class_id"));
                        }
                    }else{
                        openClassSelectPopup(response,false);
                    }

                    break;
                }
                // Student data reply: the first info object is passed as a JSON string to
                // StudentWise.
                case 127: {
                    startActivity(new Intent(ExamAnalysis.this,StudentWise.class)
                            .putExtra("jsonObject",response.optJSONArray("info").optJSONObject(0).toString()));
                    break;
                }
                case 123: {
                    Toast.makeText(ExamAnalysis.this,"Generated...",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                }
                default: {

                    break;
                }
            }
        }else{
            com.dordazo.common.utils.CommonUtil.noDataFound(ExamAnalysis.this);
            lvExamAnalysisStudentWise.setVisibility(View.GONE);
        }
    }
    /**
     * Requests the members of the given classes with unique_member set. class_ids is the class
     * field's tag. The retry policy used by every request here means a 20-second timeout and no
     * retries.
     */
    public void viewAttendence(String class_ids){
        String url = Constants.BASE_URL_CALENDER+"class_member_info.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", SharedPreferenceUtil.getString("userId1", ""));
        params.put("api_key", "124");
        params.put("unique_member", "1");
        params.put("class_ids", class_ids);
        Log.i("params", params.toString());
        com.dordazo.common.utils.CommonUtil.showProgressDialog(ExamAnalysis.this,"get data...");
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(dataRequest, "Exam Analysis");
    }
    /**
     * Requests the class list, reading the user id from the "user_id" key, while the other
     * requests read "userId1". Roles 3 and 4 also send created=1.
     */
    public void getClassList() {
        String url = Constants.BASE_URL_CALENDER + "get_class_list.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id", ""));
        params.put("api_key", "125");
        if(SharedPreferenceUtil.getString("role","0").equalsIgnoreCase("3")||
                SharedPreferenceUtil.getString("role","0").equalsIgnoreCase("4")){
            params.put("created", "1");
        }
        Log.i("params", params.toString());
        com.dordazo.common.utils.CommonUtil.showProgressDialog(ExamAnalysis.this, "get data...");
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(dataRequest, "getClassList");
    }
    /**
     * Builds the exam-list request only from tags, so it depends on onCreate or a picker having
     * set the class and both date tags.
     */
    public void viewExamList(){
        String url = Constants.BASE_URL_CALENDER+"get_exams_list.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", SharedPreferenceUtil.getString("userId1", ""));
        params.put("class_id", (String) etExamAnalysisClass.getTag());
        params.put("from", (String) etExamAnalysisFromDate.getTag());
        params.put("to", (String) etExamAnalysisToDate.getTag());
        params.put("api_key", "126");
        Log.i("params", params.toString());
        com.dordazo.common.utils.CommonUtil.showProgressDialog(ExamAnalysis.this,"get data...");
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(dataRequest, "Exam Analysis");
    }
    /**
     * Here user_id is the selected student's id from the student field's tag, not the logged-in
     * user's.
     */
    public void viewStudentExamData(){
        String url = Constants.BASE_URL_CALENDER+"get_exam_data.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", (String) etExamAnalysisStudent.getTag());
        params.put("from",(String) etExamAnalysisFromDate.getTag());
        params.put("to", (String) etExamAnalysisToDate.getTag());
        params.put("api_key", "127");
        Log.i("params", params.toString());
        com.dordazo.common.utils.CommonUtil.showProgressDialog(ExamAnalysis.this,"get data...");
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(dataRequest, "Exam Analysis");
    }
    /**
     * Shows a picker built from the reply's info array. itStudent chooses whether rows show class
     * or user fields, and the title changes to match. OK and Cancel are hidden, so a choice is
     * made only by tapping a row or the "all" option. Any exception is printed and no dialog
     * appears.
     */
    public void openClassSelectPopup(JSONObject jsonObject,boolean itStudent) {
        try {
            JSONArray jsonArray = jsonObject.optJSONArray("info");
            AlertDialog.Builder alertDialogs = new AlertDialog.Builder(ExamAnalysis.this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View dialog = (View) inflater.inflate(R.layout.dialog_select_class, null);
            TextView btDialogClassOK = (TextView) dialog.findViewById(R.id.tvDialogClassOK);
            TextView btDialogClassCancel = (TextView) dialog.findViewById(R.id.tvDialogClassCancel);
            final TextView tvDialogSelectClassAll = (TextView) dialog.findViewById(R.id.tvDialogSelectClassAll);
            TextView tvDialogClass = (TextView) dialog.findViewById(R.id.tvDialogClass);
            // "All" is offered only when picking a class in exam-wise mode. In student-wise mode a
            // specific class, with its id in the tag, is chosen before members are fetched.
            if (!itStudent&&!rbExamAnalysisStudentWise.isChecked()) {
                tvDialogSelectClassAll.setVisibility(View.VISIBLE);
            }
            if (!itStudent) {
                tvDialogClass.setText("Select Class");
            } else {
                tvDialogClass.setText("Select Student");
            }
            tvDialogSelectClassAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the option's label as text and uses the empty tag, the same pair
                    // onCreate sets for all classes.
                    etExamAnalysisClass.setText(tvDialogSelectClassAll.getText().toString());
                    etExamAnalysisClass.setTag("");
                    alert.dismiss();

                }
            });
            btDialogClassOK.setVisibility(View.GONE);
            btDialogClassCancel.setVisibility(View.GONE);
            ListView list_view = (ListView) dialog.findViewById(R.id.lvDialogClass);
            AdapterClass adapterClass = new AdapterClass(ExamAnalysis.this, jsonArray, itStudent);
            list_view.setAdapter(adapterClass);
            com.dordazo.common.utils.CommonUtil.setListViewHeightBasedOnChildren(list_view);
            alertDialogs.setView(dialog);
            alertDialogs.setCancelable(true);
            alert = alertDialogs.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        // Every view registered in onCreate routes here, and the view id selects the action.
        switch (v.getId()){
            case R.id.etExamAnalysisFromDate:{
                // Picking a from date clears the to date's text, because the to date's allowed
                // range depends on the from date.
                etExamAnalysisToDate.setText("");
                which_date="FromDate";
                datePicker();
                break;
            }
            case R.id.etExamAnalysisToDate:{
                which_date="ToDate";
                // The to picker needs a from date because its minimum is parsed from the from
                // field's tag.
                if(TextUtils.isEmpty(etExamAnalysisFromDate.getText().toString())){
                    Toast.makeText(ExamAnalysis.this,"Please Select From Date ",Toast.LENGTH_SHORT).show();
                }else {
                    datePicker();
                }
                break;
            }
            case R.id.etExamAnalysisClass:{
                // For roles other than 3 and 4, changing the class clears the chosen student.
                // Roles 3 and 4 keep their own stored identity.
                if((!SharedPreferenceUtil.getString("role","0").equalsIgnoreCase("4"))&&
                        (!SharedPreferenceUtil.getString("role","0").equalsIgnoreCase("3"))){
                    etExamAnalysisStudent.setText("");
                    etExamAnalysisStudent.setTag("");
                }
                // Forces the 125 reply to open the picker. In student-wise mode it then stays
                // false until the student-wise radio is clicked again.
                isStudent =false;
                getClassList();
                break;
            }
            case R.id.etExamAnalysisStudent:{
                if((!SharedPreferenceUtil.getString("role","0").equalsIgnoreCase("4"))&&
                        (!SharedPreferenceUtil.getString("role","0").equalsIgnoreCase("3"))){
                    etExamAnalysisStudent.setText("");
                    etExamAnalysisStudent.setTag("");
                }
                // Only the class text is checked. The class tag is what goes out as class_ids.
                if(TextUtils.isEmpty(etExamAnalysisClass.getText().toString())){
                    Toast.makeText(ExamAnalysis.this,"Please Select Class",Toast.LENGTH_SHORT).show();
                }else{
                    viewAttendence((String) etExamAnalysisClass.getTag());
                }
                break;
            }
            // Exam-wise mode hides the student field and submit, shows the view button, and resets
            // the class to all classes.
            case R.id.rbExamAnalysisExamWise:{
                btExamAnalysisView.setVisibility(View.VISIBLE);
                etExamAnalysisStudent.setVisibility(View.GONE);
                btExamAnalysisSubmit.setVisibility(View.GONE);
                if((!SharedPreferenceUtil.getString("role","0").equalsIgnoreCase("4"))&&
                        (!SharedPreferenceUtil.getString("role","0").equalsIgnoreCase("3"))){
                    etExamAnalysisStudent.setText("");
                    etExamAnalysisStudent.setTag("");
                }
                etExamAnalysisClass.setText("All Classes");
                etExamAnalysisClass.setTag("");
                isStudent =false;
                break;
            }
            // Student-wise mode hides the exam list and requests classes. With isStudent true, the
            // first class in the reply is filled in.
            case R.id.rbExamAnalysisStudentWise:{
                lvExamAnalysisStudentWise.setVisibility(View.GONE);
                etExamAnalysisStudent.setVisibility(View.VISIBLE);
                btExamAnalysisSubmit.setVisibility(View.VISIBLE);
                btExamAnalysisView.setVisibility(View.GONE);
                isStudent =true;
                getClassList();
                break;
            }
            case R.id.btExamAnalysisSubmit:{
                // The warning appears only when both the student text and tag are empty. Either
                // one being set lets the request go ahead.
                if(TextUtils.isEmpty(etExamAnalysisStudent.getText().toString())&&
                        TextUtils.isEmpty((String) etExamAnalysisStudent.getTag())){
                    Toast.makeText(ExamAnalysis.this,"Please Select Student",Toast.LENGTH_SHORT).show();
                }else{
                    viewStudentExamData();
                }
                break;
            }
            // Re-runs the exam-list request with the current class and date tags.
            case R.id.btExamAnalysisView:{
                viewExamList();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
    }
    /**
     * Opens a date dialog on mCalendar's date. The chosen date is written into mCalendar and into
     * the text and tag of the field named by which_date. A from date may be at most tomorrow at
     * the current time. A to date may not precede the from date, and its maximum depends on how
     * old the from date is.
     */
    public void datePicker() {
        DatePickerDialog DatePicker1 = new DatePickerDialog(ExamAnalysis.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker DatePicker, int year,int month,
                                  int dayOfMonth) {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, month);
                mCalendar.set(Calendar.DATE, dayOfMonth);
                if(which_date.equalsIgnoreCase("FromDate")) {
                    etExamAnalysisFromDate.setText(CommonUtil.settingFormat.format(mCalendar.getTime()));
                    etExamAnalysisFromDate.setTag(CommonUtil.gettingFormat.format(mCalendar.getTime()));
                }else{
                    etExamAnalysisToDate.setText(CommonUtil.settingFormat.format(mCalendar.getTime()));
                    etExamAnalysisToDate.setTag(CommonUtil.gettingFormat.format(mCalendar.getTime()));
                }
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
        // Tomorrow at the current time is the upper limit for the from date, and for a recent from
        // date's to date.
        Calendar cal = Calendar.getInstance();
        Date current;
        if(which_date.equalsIgnoreCase("FromDate")){
            cal.add(Calendar.DATE, 1);
            cal.add(Calendar.YEAR, 0);
            cal.add(Calendar.MONTH, 0);
            DatePicker1.getDatePicker().setMaxDate(cal.getTime().getTime());
        }else{
            cal = Calendar.getInstance();
            current =cal.getTime();
            try {
                // If the from tag cannot be parsed, current stays at now, so the minimum becomes
                // today.
                current = CommonUtil.gettingFormat.parse((String) etExamAnalysisFromDate.getTag());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cal.add(Calendar.DATE,0);
            // cal now holds the from date, for the one-month comparison below.
            cal.setTime(current);
            DatePicker1.getDatePicker().setMinDate(current.getTime());
            // new_cal is one month before now. If today is the 20th and the from date is the 10th
            // of the previous month, the 20th of that month is later, so the limit is the 10th of
            // this month. A from date of this month's 1st is later than new_cal, so the limit is
            // tomorrow.
            Calendar new_cal = Calendar.getInstance();
            new_cal.add(Calendar.DATE,0);
            new_cal.add(Calendar.YEAR, 0);
            new_cal.add(Calendar.MONTH, -1);
            // A from date older than a month limits the range to one month after it
            if(cal.getTime().getTime() <= new_cal.getTime().getTime())
            {
                cal.add(Calendar.MONTH, 1);
                current = cal.getTime();
                DatePicker1.getDatePicker().setMaxDate(current.getTime());
            }
            else
            {
                cal = Calendar.getInstance();
                cal.add(Calendar.DATE, 1);
                cal.add(Calendar.YEAR, 0);
                cal.add(Calendar.MONTH, 0);
                DatePicker1.getDatePicker().setMaxDate(cal.getTime().getTime());
            }
        }
        DatePicker1.show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves exactly like the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4")) {
            startActivity(new Intent(ExamAnalysis.this, ParentDashboard.class));
        } else {
            startActivity(new Intent(ExamAnalysis.this, CalenderActivity.class));
        }
    }
    /**
     * Rows for the picker dialog, either classes or students depending on userName. Tapping a row
     * copies its label and id into the class or student field and closes the dialog through the
     * alert field.
     */
    public class AdapterClass extends BaseAdapter{
        private LayoutInflater inflater = null;
        private JSONArray data;
        Activity activity;
        Boolean userName;
        public AdapterClass(Activity a, JSONArray d,boolean isUserName) {
            data = d;
            userName = isUserName;
            activity = a;
            inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public int getCount() {
            return data.length();
        }

        public Object getItem(int position) {
            return data.optJSONObject(position);
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            // A recycled row view is reused, so its text, tag and click listener are overwritten
            // on every bind.
            if(convertView==null)
                vi = inflater.inflate(R.layout.element_dialog_exam_analysis, null);
            final TextView tvElementExamAnalysisClassName = (TextView)vi.findViewById(R.id.tvElementExamAnalysisClassName);
            JSONObject object = data.optJSONObject(position);
            // Class rows read class_name and class_id, while student rows read user_name and
            // user_id. The id rides in the row's tag until it is clicked.
            if(!userName){
                tvElementExamAnalysisClassName.setText(object.optString("class_name"));
                tvElementExamAnalysisClassName.setTag(object.optString("class_id"));
            }else{
                tvElementExamAnalysisClassName.setText(object.optString("user_name"));
                tvElementExamAnalysisClassName.setTag(object.optString("user_id"));
            }
            // The listener reads the row's current text and tag when clicked, so a recycled row
            // hands over what it shows now.
            tvElementExamAnalysisClassName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!userName) {

                        etExamAnalysisClass.setText(tvElementExamAnalysisClassName.getText().toString());
                        etExamAnalysisClass.setTag((String)tvElementExamAnalysisClassName.getTag());
                    }else{
                        etExamAnalysisStudent.setText(tvElementExamAnalysisClassName.getText().toString());
                        etExamAnalysisStudent.setTag((String)tvElementExamAnalysisClassName.getTag());
                    }
                    alert.dismiss();
                }
            });
            return vi;
        }
    }
    /**
     * One row per exam shows its name, its date converted to display format, how many students
     * took it and its first class. Tapping the row opens ExamWise with the exam_id.
     */
    public class AdapterExamList extends BaseAdapter{
        private LayoutInflater inflater = null;
        private JSONArray data;
        Activity activity;
        public AdapterExamList(Activity a, JSONArray d) {
            data = d;
            activity = a;
            inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public int getCount() {
            return data.length();
        }

        public Object getItem(int position) {
            return data.optJSONObject(position);
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent)
        {

            View vi=convertView;

            if(convertView==null)
                vi = inflater.inflate(R.layout.element_exam_analysis, null);

            LinearLayout llElementExamAnalysisMain = (LinearLayout)vi.findViewById(R.id.llElementExamAnalysisMain);
            TextView tvElementExamAnalysisExamName = (TextView)vi.findViewById(R.id.tvElementExamAnalysisExamName);
            TextView tvElementExamAnalysisClassName = (TextView)vi.findViewById(R.id.tvElementExamAnalysisClassName);
            TextView tvElementExamAnalysisTotalStudent = (TextView)vi.findViewById(R.id.tvElementExamAnalysisTotalStudent);
            TextView tvElementExamAnalysisExamDate = (TextView)vi.findViewById(R.id.tvElementExamAnalysisExamDate);
            final JSONObject jsonObjectInfo = data.optJSONObject(position);
            tvElementExamAnalysisExamName.setText(jsonObjectInfo.optString("exam_name"));
            tvElementExamAnalysisExamName.setTag(jsonObjectInfo.optString("exam_id"));
            try {
                // The server date is parsed with gettingFormat and shown with settingFormat. A
                // parse error is only printed.
                tvElementExamAnalysisExamDate.setText(CommonUtil.settingFormat.format(CommonUtil.gettingFormat.parse(jsonObjectInfo.optString("exam_date"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // optInt returns 0 for a missing or non-numeric count, so that case shows "No
            // Students". A value of 1 gets the singular, and "5" shows "5 Students".
            if(jsonObjectInfo.optInt("total_gives_exam")!=0&&
                    !jsonObjectInfo.optString("total_gives_exam").equalsIgnoreCase("")){
                if(jsonObjectInfo.optInt("total_gives_exam")==1) {
                    tvElementExamAnalysisTotalStudent.setText(jsonObjectInfo.optString("total_gives_exam") + " Student");
                }else{
                    tvElementExamAnalysisTotalStudent.setText(jsonObjectInfo.optString("total_gives_exam") + " Students");
                }
            }else{
                tvElementExamAnalysisTotalStudent.setText("No Students");
            }
            try {
                // Only the first entry of the exam's "class" array is shown. If the array or entry
                // is missing, the resulting exception is caught and the class view is left
                // unchanged.
                tvElementExamAnalysisClassName.setText(jsonObjectInfo.optJSONArray("class").optJSONObject(0).optString("class_name"));
                tvElementExamAnalysisClassName.setTag(jsonObjectInfo.optJSONArray("class").optJSONObject(0).optString("class_id"));
            }catch(Exception e){
                e.printStackTrace();
            }
            // The exam object is captured per bind, so a recycled row opens the exam it currently
            // displays.
            llElementExamAnalysisMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ExamAnalysis.this,ExamWise.class)
                            .putExtra("examId",jsonObjectInfo.optString("exam_id")));
                }
            });
            return vi;
        }
    }
}
