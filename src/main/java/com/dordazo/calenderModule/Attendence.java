/*
 * Takes attendance: the user picks groups, a date and, for roles "1" and "5", a faculty member,
 * then marks each loaded member present, absent or leave. Volley replies return to onResponse,
 * which branches on the reply's "API_key": 125 opens the group picker, 124 fills the member list
 * and 123 confirms a direct submission. Members as loaded stay in jsonArray, while the edited copy
 * lives in the static tempArray. Sorting and bulk status changes rebuild tempArray, and submission
 * keeps only the rows whose status differs from jsonArray. Submission stores one row in the local
 * "attendence" table, then runs SyncProcess when online.
 */
package com.dordazo.calenderModule;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.calenderModule.adapter.AdapterAttendance2;
import com.dordazo.calenderModule.utill.DataBaseHelper;
import com.dordazo.calenderModule.utill.SyncProcess;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Utility;
import com.dordazo.common.utils.CommonUtil;
import com.dordazo.common.utils.Utils;
import com.dordazo.webserviceConstant.AppController;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every view wired on this screen and as both listeners of each
 * DataRequest it queues, so all three request kinds share onResponse and onErrorResponse.
 */
public class Attendence extends AppCompatActivity implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {
    /**
     * The date field carries two tags. The plain tag holds year-month-day with unpadded numbers,
     * and the tag keyed by R.drawable.ic_user holds the settingFormat2 text that is sent as the
     * date. The faculty field's tag holds the chosen user_id.
     */
    EditText etAttendanceDate, etAttendanceClass, etAttendanceSearch,
            etAttendanceFaculty, etAttendanceSort;
    /**
     * Shared by both pickers: the picked time is written into it, then formatted into the date
     * field and its tags.
     */
    private Calendar mCalendar = null;
    Button btAttendanceSubmit;
    /**
     * list_view is the list inside the group dialog, reassigned each time that dialog is built.
     */
    ListView lvAttendanceList, list_view;
    /**
     * tvAttendanceSelect's text ("P", "A" or "L") drives the bulk status cycle, and
     * tvAttendenceSelectAllStauts shows the matching word.
     */
    TextView tvAttendanceSelect, tvAttendenceSelectAllStauts;
    /**
     * These three are parallel lists for the selected groups: names, ids, and ids again. Index i
     * refers to the same group in each, so every add or remove must touch all three together.
     */
    ArrayList<String> classSelectesValues;
    ArrayList<String> classSelectesValues1;
    private ArrayList<String> classSelectedValues2;
    /**
     * Shared handle for whichever dialog was opened last. The group picker, sort menu, faculty
     * picker and submit summary each overwrite it, and their buttons and rows dismiss through it.
     */
    AlertDialog alert;
    CommonUtil commonUtil = new CommonUtil();
    DataBaseHelper dbHelper;
    private AdapterClass adapterClass;
    /**
     * Sent as "all_status" with every submission; nothing here changes it from "0".
     */
    public static String checkStatus = "0";
    /**
     * Counts of changed rows per status, reset and recomputed each time the submit summary opens.
     */
    int abs = 0, prs = 0, late = 0;
    /**
     * Member rows as the server or offline cache returned them; this is the baseline that
     * submission compares tempArray against.
     */
    private JSONArray jsonArray;
    /**
     * Working copy handed to the member list adapter. Sorting, bulk status and submission replace
     * it with a new array rather than editing it in place.
     */
    public static JSONArray tempArray;
    /**
     * Seeded once with the current time and shared by every generateRandomColor call.
     */
    public static final Random mRandom = new Random(System.currentTimeMillis());
    /**
     * Holds "classId@_color" per selected group in selection order, rebuilt whenever the group
     * text is rebuilt.
     */
    private String[] colorArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendence);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The lists are created before the intent prefill and the group adapter touch them.
        classSelectesValues = new ArrayList<>();
        classSelectesValues1 = new ArrayList<>();
        classSelectedValues2=new ArrayList<>();
        mCalendar = Calendar.getInstance();
        etAttendanceDate = (EditText) findViewById(R.id.etAttendanceDate);
        tvAttendanceSelect = (TextView) findViewById(R.id.tvAttendanceSelect);
        etAttendanceClass = (EditText) findViewById(R.id.etAttendanceClass);
        lvAttendanceList = (ListView) findViewById(R.id.lvAttendanceList);
        btAttendanceSubmit = (Button) findViewById(R.id.btAttendanceSubmit);
        etAttendanceSearch = (EditText) findViewById(R.id.etAttendanceSearch);
        // Filters the member list as the user types. Before any members load there is no adapter,
        // so typing does nothing.
        etAttendanceSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (recyclerAdapter != null)
                    recyclerAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etAttendanceFaculty = (EditText) findViewById(R.id.etAttendanceFaculty);
        etAttendanceSort = (EditText) findViewById(R.id.etAttendanceSort);
        tvAttendenceSelectAllStauts = (TextView) findViewById(R.id.tvAttendenceSelectAllStauts);

        etAttendanceSort.setOnClickListener(this);
        etAttendanceFaculty.setOnClickListener(this);
        tvAttendanceSelect.setTag("0");
        etAttendanceDate.setOnClickListener(this);
        btAttendanceSubmit.setOnClickListener(this);
        etAttendanceClass.setOnClickListener(this);
        // Starts empty because no group is selected yet.
        colorArray=new String[classSelectesValues.size()];
        // Only roles "1" and "5" pick a faculty. For them submit requires one and insertData
        // stores its tag as the attendance owner; other roles use their own user id.
        if (SharedPreferenceUtil.getString("role","0").equalsIgnoreCase("1")||SharedPreferenceUtil.getString("role","0").equalsIgnoreCase("5")) {

            etAttendanceFaculty.setVisibility(View.VISIBLE);
        } else {
            etAttendanceFaculty.setVisibility(View.GONE);
        }
        // Linear list whose size is not fixed, because the row count changes with each load.
        recycleViewAttendance= (RecyclerView) findViewById(R.id.recycleAttendenceList);
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(this);
        recycleViewAttendance.setLayoutManager(layoutManager);
        recycleViewAttendance.setNestedScrollingEnabled(false);
        recycleViewAttendance.setHasFixedSize(false);
        // When started with "check" true, the screen is prefilled from the intent extras with a
        // single group, its date and its creator. That group's members load at once, skipping the
        // pickers.
        if (getIntent().getBooleanExtra("check", false)) {
            classSelectesValues.add(getIntent().getStringExtra("class_name"));
            classSelectesValues1.add(getIntent().getStringExtra("class_id"));
            classSelectedValues2.add(getIntent().getStringExtra("class_id"));
            etAttendanceDate.setText(getIntent().getStringExtra("date"));
            etAttendanceFaculty.setText(getIntent().getStringExtra("creator"));
            // The creator id goes in the tag because insertData reads the owner from the tag, not
            // the text.
            etAttendanceFaculty.setTag(getIntent().getStringExtra("creator_id"));
            String dateString = getIntent().getStringExtra("date");
            // The incoming date is parsed as "yyyy-MM-dd hh:mm:ss" and re-formatted with
            // settingFormat2 into the keyed tag that viewAttendence and insertData send. A parse
            // failure leaves that tag unset, and this path never sets the plain tag.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            try {
                Date date = format.parse(dateString);
                etAttendanceDate.setTag(R.drawable.ic_user, com.dordazo.classroom.utill.CommonUtil.settingFormat2.format(date));
            } catch (Exception e) {
                e.getMessage();
            }
            // oldColor starts at 0, which generateRandomColor cannot return because its alpha is
            // opaque and every channel is at least 127, so the first group is always added. Each
            // later group is added only when its colour differs from the one before. Names go one
            // per line with a white background span.
            int oldColor = 0;
            SpannableStringBuilder builder = new SpannableStringBuilder();
            colorArray=new String[classSelectesValues.size()];
            for (int i = 0; i < classSelectesValues.size(); i++) {
                int newColor = generateRandomColor();
                if (oldColor != newColor) {
                    oldColor = newColor;

                    colorArray[i]=classSelectesValues1.get(i).trim() + "@_" + newColor;
                    String s;
                    if (i == 0) {
                        s = classSelectesValues.get(i).trim();
                    } else {
                        s = "\n" + classSelectesValues.get(i).trim();
                    }
                    SpannableString whiteSpannable = new SpannableString(s);
                    whiteSpannable.setSpan(new BackgroundColorSpan(Color.WHITE), 0, s.length(), 0);
                    builder.append(whiteSpannable);

                }
            }

            etAttendanceClass.setText(builder, TextView.BufferType.SPANNABLE);
            // The intent's single class_id is passed as is, so no joining is needed here.
            viewAttendence(getIntent().getStringExtra("class_id"));
        }
        // Clears ViewConfiguration's private sHasPermanentMenuKey flag through reflection so the
        // action bar shows its overflow menu even on devices with a hardware menu key. Any failure
        // is ignored and leaves the default behaviour.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_attendence, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up always opens CalenderActivity and closes this screen instead of relying on
                // the back stack.
                startActivity(new Intent(this, CalenderActivity.class));
                finish();
                break;
            case R.id.history:
                // The history date joins CalenderActivity.date with today's day of month padded to
                // two digits, so day 5 becomes "05"; Locale.US keeps the digits ASCII.
                startActivity(new Intent(this, HistoryAttendance.class).putExtra("date", CalenderActivity.date + "-" + new SimpleDateFormat("dd", Locale.US).format(Calendar.getInstance().getTime())));
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * When online, requests the group list with api_key 125; roles "3" and "4" add created=1.
     * Separately, if "class_list1" is cached, it opens the dialog from that cache at once. When
     * the live reply arrives, onResponse calls openClassSelectPopup again, which only swaps the
     * data if that dialog is still showing.
     */
    public void getClassList() {
        if (CommonUtil.isInternetAvailabel(this)) {
            String url = Constants.BASE_URL_CALENDER + "get_class_list.php";
            Map<String, String> params = new HashMap<>();
            params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()));
            params.put("api_key", "125");
            if (SharedPreferenceUtil.getString("role","0").equalsIgnoreCase("3")||SharedPreferenceUtil.getString("role","0").equalsIgnoreCase("4")) {
                params.put("created", "1");
            }
            Log.i("params", params.toString());

            // The progress dialog is closed in onResponse or onErrorResponse, whichever runs.
            CommonUtil.showProgressDialog(this, "get data...");
            DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
            // 20 second timeout with no retries.
            dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(dataRequest, "getClassList");

        }

        try {
            if (SharedPreferenceUtil.contains("class_list1"))
                openClassSelectPopup(new JSONObject(SharedPreferenceUtil.getString("class_list1", "")));
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        CommonUtil.cancelProgressDialog();
        NetworkResponse response = error.networkResponse;
        if (error instanceof ServerError && response != null) {
            try {
                String res = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                JSONObject obj = new JSONObject(res);
            } catch (UnsupportedEncodingException e1) {
                // Couldn't properly decode data to string
                e1.printStackTrace();
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        CommonUtil.internetError(this);
    }

    @Override
    public void onResponse(JSONObject response) {
        CommonUtil.cancelProgressDialog();
        // A "status" of 0 marks success. optInt returns 0 when the key is missing, so a reply
        // without it is also treated as success.
        if (response.optInt("status") == 0) {
            Log.i("responel", response.toString());
            // The reply's API_key selects the handler; the three cases match the api_key values
            // that takeAttendence, viewAttendence and getClassList send.
            switch (response.optInt("API_key")) {
                case 123:
                    com.dordazo.classroom.utill.CommonUtil.eventCall("Actual attendance take");
                    Toast.makeText(this, "Attendence Saved.", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, CalenderActivity.class));
                    finish();


                    break;
                case 124:
                    // The raw rows are kept as the comparison baseline before fillAttData builds
                    // the editable copy. The bulk status toggle is wired only now because
                    // openDialogs needs the adapter.
                    jsonArray = response.optJSONArray("info");
                    fillAttData(jsonArray);
                    tvAttendanceSelect.setOnClickListener(this);

                    break;
                case 125:
                    openClassSelectPopup(response);


                    break;
            }
        } else {
            CommonUtil.noDataFound(this);
        }
    }

    /**
     * If the group dialog is open, only its data is swapped, so a list first shown from cache is
     * replaced by the live one without a second dialog. Otherwise a new dialog is built whose OK
     * and Cancel clicks reach this activity's onClick. Exceptions are only logged.
     */
    public void openClassSelectPopup(JSONObject jsonObject) {
        try{
        if (alert != null && alert.isShowing()) {
            adapterClass.updateData(jsonObject.optJSONArray("info"));
        } else {
            final JSONArray jsonArray = jsonObject.optJSONArray("info");
            AlertDialog.Builder alertDialogs = new AlertDialog.Builder(this);
            View dialog = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_select_class, null);
            TextView btDialogClassOK = (TextView) dialog.findViewById(R.id.tvDialogClassOK);
            TextView btDialogClassCancel = (TextView) dialog.findViewById(R.id.tvDialogClassCancel);
            btDialogClassOK.setOnClickListener(this);
            btDialogClassCancel.setOnClickListener(this);

            list_view = (ListView) dialog.findViewById(R.id.lvDialogClass);
            adapterClass = new AdapterClass(this, jsonArray, false);
            list_view.setAdapter(adapterClass);
            CommonUtil.setListViewHeightBasedOnChildren(list_view);
            alertDialogs.setView(dialog);
            alertDialogs.setCancelable(true);
            alert = alertDialogs.create();
            alert.show();
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each row into a new tempArray with a fixed field set, turning status "0" into "1" so
     * unmarked members start as present, then installs a new adapter. Because of that mapping, a
     * member loaded with "0" always differs from jsonArray and counts as changed on submission. A
     * null array changes nothing, and a row that fails to copy is skipped.
     */
    public void fillAttData(JSONArray array) {
        if (array != null) {
            try {
                tempArray = new JSONArray();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject test = array.optJSONObject(i);
                    JSONObject tempObject = new JSONObject();
                    try {
                        tempObject.put("profile_pic", test.optString("profile_pic"));

                        tempObject.put("city", test.optString("city"));
                        if (test.has("roll_no"))
                            tempObject.put("roll_no", test.optString("roll_no"));
                        tempObject.put("user_name", test.optString("user_name"));
                        tempObject.put("class_id", test.optString("class_id"));
                        tempObject.put("user_id", test.optString("user_id"));
                        tempObject.put("parent_id", test.optString("parent_id"));
                        tempObject.put("status", test.optString("status").equalsIgnoreCase("0") ? "1" : test.optString("status"));
                        tempObject.put("class_id", test.optString("class_id"));
                        tempObject.put("parent_mobile", test.optString("parent_mobile"));
                        tempObject.put("mobile", test.optString("mobile"));
                        tempArray.put(tempObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                recyclerAdapter = new AdapterAttendance2(this, tempArray);
                recycleViewAttendance.setAdapter(recyclerAdapter);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Submit checks the group, the date and, when the faculty field is visible, the
            // faculty, in that order, so only the first missing one is reported.
            case R.id.btAttendanceSubmit:
                if (TextUtils.isEmpty(etAttendanceClass.getText().toString())) {
                    Toast.makeText(this, "Please Select Group", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etAttendanceDate.getText().toString())) {
                    Toast.makeText(this, "Please Select Date", Toast.LENGTH_SHORT).show();
                } else if (etAttendanceFaculty.getVisibility() == View.VISIBLE && TextUtils.isEmpty(etAttendanceFaculty.getText().toString())) {
                    Toast.makeText(this, "Please Select Faculty", Toast.LENGTH_SHORT).show();
                } else {
                    openDialogsAttendance();
                }
                break;
            case R.id.etAttendanceClass:
                // The dialog opens either from cache right away or from the reply.
                getClassList();
                break;
            case R.id.etAttendanceDate:
                // The date must come after the group because picking a date immediately loads that
                // group's members.
                if (TextUtils.isEmpty(etAttendanceClass.getText().toString())) {
                    Toast.makeText(this, "Please Select Group", Toast.LENGTH_SHORT).show();
                } else {
                    datePicker1();
                }
                break;

            case R.id.etAttendanceFaculty:
                // Double taps are blocked before the checks so the faculty list is not requested
                // twice.
                Utils.preventDoubleClick(v);
                if (TextUtils.isEmpty(etAttendanceClass.getText().toString())) {
                    Toast.makeText(this, "Please Select Group", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etAttendanceDate.getText().toString())) {
                    Toast.makeText(this, "Please Select Date", Toast.LENGTH_SHORT).show();
                } else {
                    getFacultyList();
                }


                break;
            case R.id.etAttendanceSort:
                // The sort choices come from the layout; only "Name" and "Roll no" act, matched
                // ignoring case. Both sorts do nothing until members are loaded and the adapter
                // exists.
                if (TextUtils.isEmpty(etAttendanceClass.getText().toString())) {
                    Toast.makeText(this, "Please Select Group", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etAttendanceDate.getText().toString())) {
                    Toast.makeText(this, "Please Select Date", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder alertDialogs = new AlertDialog.Builder(this);
                    View dialog = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_attendance, null);
                    ListView listView = (ListView) dialog.findViewById(R.id.lvAttendance);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String a = (String) parent.getItemAtPosition(position);
                            if (a.equalsIgnoreCase("Name")) {
                                try {
                                    sortAttandenceByName();
                                    etAttendanceSort.setText("Name");
                                } catch (JSONException e) {
                                }
                            } else if (a.equalsIgnoreCase("Roll no")) {
                                try {
                                    sortAttendanceByRollno();
                                    etAttendanceSort.setText("Roll no");
                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }
                            }
                            alert.dismiss();

                        }
                    });
                    alertDialogs.setView(dialog);
                    alertDialogs.setCancelable(true);
                    alert = alertDialogs.create();
                    alert.show();
                }
                break;
            case R.id.tvAttendanceSelect:
                // Cycles the bulk status P → A → L → P. Any text other than "P" or "L", including
                // "A", moves to "L". Each step rewrites every row through openDialogs: 1 present,
                // 2 absent, 3 leave.
                if (tvAttendanceSelect.getText().toString().trim().equals("P")) {
                    tvAttendanceSelect.setText("A");
                    tvAttendanceSelect.setBackgroundResource(R.drawable.round_bg_red_x);
                    tvAttendenceSelectAllStauts.setText("Absent");
                    openDialogs(2);
                } else if (tvAttendanceSelect.getText().toString().trim().equals("L")) {
                    tvAttendanceSelect.setText("P");
                    tvAttendanceSelect.setBackgroundResource(R.drawable.round_green_dark);
                    tvAttendenceSelectAllStauts.setText("Present");
                    openDialogs(1);

                } else {
                    tvAttendanceSelect.setText("L");
                    tvAttendanceSelect.setBackgroundResource(R.drawable.round_bg_yellow);
                    tvAttendenceSelectAllStauts.setText("Leave");
                    openDialogs(3);

                }
                break;
            case R.id.tvDialogClassOK:
                // Confirming groups removes the bulk toggle's listener and clears the date, so
                // members must be reloaded by picking a date again. The group text is then rebuilt
                // from the three lists.
                tvAttendanceSelect.setOnClickListener(null);
                etAttendanceDate.setText("");
                SpannableStringBuilder builder = new SpannableStringBuilder();
                int oldColor = 0;
                colorArray=new String[classSelectesValues.size()];
                // Same colour rule as in onCreate: the first group is always added, and each later
                // one only when its colour differs from the previous one.
                for (int i = 0; i < classSelectesValues.size(); i++) {
                    int newColor = generateRandomColor();
                    if (oldColor != newColor) {
                        oldColor = newColor;

                        colorArray[i]=(classSelectesValues1.get(i).trim() + "@_" +
                                newColor);
                        String s;
                        if (i == 0) {
                            s = classSelectesValues.get(i).trim();
                        } else {
                            s = "\n" + classSelectesValues.get(i).trim();
                        }
                        SpannableString whiteSpannable = new SpannableString(s);

                        whiteSpannable.setSpan(new BackgroundColorSpan(Color.WHITE), 0, s.length(), 0);
                        builder.append(whiteSpannable);

                    }
                }

                etAttendanceClass.setText(builder, TextView.BufferType.SPANNABLE);
                alert.dismiss();
                break;
            case R.id.tvDialogClassCancel:
                alert.dismiss();
                break;
        }
    }

    /**
     * Platform date picker capped at now. It writes the picked month and day into mCalendar, sets
     * only the plain tag and the settingFormat text, and loads members. The one-element array lets
     * the anonymous listener flip a flag, so viewAttendence runs at most once per dialog.
     */
    public void datePicker() {
        final Boolean[] yes = {true};
        DatePickerDialog DatePicker1 = new DatePickerDialog(Attendence.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker DatePicker, int year, int month, int dayOfMonth) {
                mCalendar.set(Calendar.MONTH, month);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                etAttendanceDate.setTag(year + "-" + (month + 1) + "-" + dayOfMonth);
                etAttendanceDate.setText(com.dordazo.classroom.utill.CommonUtil.settingFormat.format(mCalendar.getTime()));
                // ArrayList.toString gives "[7, 9]"; stripping the brackets leaves "7, 9", the
                // form viewAttendence splits on ", ".
                String s=classSelectesValues1.toString().replace("[", "").replace("]", "");
                if (yes[0]) {
                    viewAttendence(s);
                    yes[0] = false;
                }
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        DatePicker1.getDatePicker().setMaxDate(System.currentTimeMillis());
        DatePicker1.show();
    }

    /**
     * Averages each channel of white (255) with a random 0–255 draw, so every channel lands in
     * 127–255 and the colour is a light tint. For example, a draw of 100 gives (255+100)/2 = 177.
     * The fixed light blue is used only if building the colour throws.
     */
    public static int generateRandomColor() {
        int rgb;
        try {
            int baseRed = Color.red(Color.WHITE);
            int baseGreen = Color.green(Color.WHITE);
            int baseBlue = Color.blue(Color.WHITE);
            final int red = (baseRed + mRandom.nextInt(256)) / 2;
            final int green = (baseGreen + mRandom.nextInt(256)) / 2;
            final int blue = (baseBlue + mRandom.nextInt(256)) / 2;
            rgb = Color.rgb(red, green, blue);
        } catch (Exception e) {
            e.printStackTrace();
            rgb = Color.rgb(204, 229, 255);
        }
        return rgb;
    }


    /**
     * Serves two dialogs. With faculty false, each row is a group checkbox that edits the three
     * selection lists. With faculty true, each row is a tappable name that fills the faculty field
     * and closes the dialog.
     */
    public class AdapterClass extends BaseAdapter {
        Activity a;
        private JSONArray data;
        private LayoutInflater inflater = null;
        boolean faculty;

        public AdapterClass(Activity a, JSONArray d, boolean faculty) {
            data = d;
            this.a = a;
            this.faculty = faculty;
            inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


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

        @Override
        public View getView(final int position, View vi, ViewGroup parent) {
            // Rows are recycled, so the checked state is reset to false and then recomputed from
            // the selection instead of kept from the previous row.
            if (vi == null) {
                vi = inflater.inflate(R.layout.element_select_class, null);
            }
            final CheckBox cbElementClassName = (CheckBox) vi.findViewById(R.id.cbElementClassName);
            TextView tvFacultySelect = (TextView) vi.findViewById(R.id.tvElementFacultyName);
            final JSONObject object = data.optJSONObject(position);
            if (!faculty) {
                cbElementClassName.setVisibility(View.VISIBLE);
                cbElementClassName.setText(object.optString("class_name"));
                cbElementClassName.setChecked(false);
                // Group names are matched ignoring case; a row is checked if its name appears
                // anywhere in the selection.
                for (int i = 0; i < classSelectesValues.size(); i++) {
                    if (classSelectesValues.get(i).equalsIgnoreCase(object.optString("class_name"))) {
                        cbElementClassName.setChecked(true);
                    }
                }
                cbElementClassName.setTag(object.optString("class_id"));
                cbElementClassName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the group at its first matching index from all three lists at
                        // once, then re-adds it at the end if it is now checked. This keeps the
                        // lists aligned and stops repeated taps from adding duplicates. The match
                        // is by name, while the id is read from the row's tag.
                        for (int i = 0; i < classSelectesValues.size(); i++) {
                            if (classSelectesValues.get(i).equalsIgnoreCase(cbElementClassName.getText().toString())) {
                                classSelectesValues.remove(i);
                                classSelectesValues1.remove(i);
                                classSelectedValues2.remove(i);
                                break;
                            }
                        }
                        if (cbElementClassName.isChecked()) {
                            classSelectesValues.add(cbElementClassName.getText().toString());
                            classSelectesValues1.add((String) cbElementClassName.getTag());
                            classSelectedValues2.add((String) cbElementClassName.getTag());
                        }
                    }
                });
            } else {
                tvFacultySelect.setVisibility(View.VISIBLE);
                tvFacultySelect.setText(object.optString("user_name"));
                // The user_id goes in the field's tag, which insertData saves as the attendance
                // owner for roles "1" and "5".
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("Attandance", "object" + object);
                        etAttendanceFaculty.setText(object.optString("user_name"));
                        etAttendanceFaculty.setTag(object.optString("user_id"));
                        alert.dismiss();
                    }
                });
            }

            return vi;
        }

        /**
         * Replaces the backing array and redraws while the group dialog stays open.
         */
        private void updateData(JSONArray jsonArray) {
            this.data = jsonArray;
            notifyDataSetChanged();
        }
    }

    /**
     * When online, posts the user and the selected group ids, caches the reply's "info" array
     * under "faculty_select_response" and opens the picker. When offline, reopens the picker from
     * that cache if it has rows, or shows an error when there is no cache.
     */
    private void getFacultyList() {

        if (Utility.isInternetAvailabel(this)) {

            String urlString = Constants.BASE_URL_CALENDER + "class_member_info_faculty.php";

            Uri.Builder urlBuilder = Uri.parse(urlString).buildUpon();

            urlString = urlBuilder.build().toString();

            StringRequest versionCheckRequest = new StringRequest(com.android.volley.Request.Method.POST, urlString, new com.android.volley.Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray fInfo = jsonObject.optJSONArray("info");
                        // A reply without "info" throws here and is only logged, so no picker
                        // opens and the cache keeps its previous value.
                        SharedPreferenceUtil.putValue("faculty_select_response", fInfo.toString());
                        SharedPreferenceUtil.save();
                        successFacultyFill(fInfo);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Request", " Response with error" + error.getMessage());
                }
            }) {

                // Volley builds these parameters when it sends the request, so the group ids are
                // read at that moment, not when the request is created.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<String, String>();

                    params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(Attendence.this).getUserId()));
                    String classIds=classSelectedValues2.toString().replace("[","").replace("]","");
                    Log.e("Class Id","Id"+classIds);
                    params.put("class_id",classIds);

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };

            // 2 second timeout with no retries.
            versionCheckRequest.setRetryPolicy(new DefaultRetryPolicy(
                    2000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(versionCheckRequest, "Faculty_List");
        } else {
            if (SharedPreferenceUtil.contains("faculty_select_response")) {
                String jsonResponse = SharedPreferenceUtil.getString("faculty_select_response", "");
                try {

                    JSONArray array = new JSONArray(jsonResponse);
                    if (array.length() > 0) {
                        successFacultyFill(array);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void successFacultyFill(JSONArray array) {

        // A null or empty list opens nothing.
        if (array != null && array.length() > 0) {
            openFacultyDialog(array);
        }
    }
    /**
     * Uses the group dialog's layout but hides OK and Cancel, because tapping a name completes the
     * choice in AdapterClass. Replacing the shared alert handle lets that tap dismiss this dialog.
     */
    private void openFacultyDialog(JSONArray jsonArray) {
        AlertDialog.Builder alertDialogs = new AlertDialog.Builder(this);
        View dialog = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_select_class, null);
        TextView btDialogClassOK = (TextView) dialog.findViewById(R.id.tvDialogClassOK);
        TextView btDialogClassCancel = (TextView) dialog.findViewById(R.id.tvDialogClassCancel);
        btDialogClassOK.setVisibility(View.GONE);
        btDialogClassCancel.setVisibility(View.GONE);
        TextView text=(TextView)dialog.findViewById(R.id.tvDialogClass);
        text.setText("Select Leader");

        ListView list_view = (ListView) dialog.findViewById(R.id.lvDialogClass);
        AdapterClass adapterClass = new AdapterClass(this, jsonArray, true);
        list_view.setAdapter(adapterClass);
        CommonUtil.setListViewHeightBasedOnChildren(list_view);
        alertDialogs.setView(dialog);
        alertDialogs.setCancelable(true);
        alert = alertDialogs.create();
        alert.show();
    }

    /**
     * Collects rows of tempArray whose user_id matches a row of jsonArray with a different status,
     * counts them by status and shows the counts with SMS options. For example, if three members
     * are loaded as "1" and one is switched to "2", the summary reads Present : 0 Absent : 1 Leave
     * : 0. Every pair of rows is compared.
     */
    public void openDialogsAttendance() {
        abs = 0;
        prs = 0;
        late = 0;
        JSONArray tempArray1 = new JSONArray();
        Log.e("Attendence", "JSON ARRAY:" + jsonArray);
        // If nothing has loaded, jsonArray is null and no rows count.
        for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
            for (int i = 0; i < tempArray.length(); i++) {
                if ((tempArray.optJSONObject(i).optString("user_id").equalsIgnoreCase(jsonArray.optJSONObject(j).optString("user_id"))) && !(tempArray.optJSONObject(i).optString("status").equalsIgnoreCase(jsonArray.optJSONObject(j).optString("status")))) {
                    try {
                        JSONObject test = tempArray.optJSONObject(i);
                        JSONObject tempObject = new JSONObject();
                        tempObject.put("user_name", test.optString("user_name"));
                        tempObject.put("user_id", test.optString("user_id"));
                        tempObject.put("status", test.optString("status"));
                        tempObject.put("profile_pic", test.optString("profile_pic"));
                        tempObject.put("city", test.optString("city"));
                        if (test.has("roll_no"))
                            tempObject.put("roll_no", test.optString("roll_no"));
                        tempObject.put("parent_id", test.optString("parent_id"));
                        tempObject.put("class_id", test.optString("class_id"));
                        tempObject.put("parent_mobile", test.optString("parent_mobile"));
                        tempObject.put("mobile", test.optString("mobile"));
                        tempArray1.put(tempObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        // tempArray1 holds only the changed rows. insertData filters tempArray against
        // jsonArray in the same way.
        for (int i = 0; i < tempArray1.length(); i++) {
            JSONObject test = tempArray1.optJSONObject(i);
            // Any status other than "1" or "2" counts as leave.
            if (test.optString("status").equalsIgnoreCase("1")) {
                prs++;
            } else if (test.optString("status").equalsIgnoreCase("2")) {
                abs++;
            } else
                late++;
        }
        try {
            AlertDialog.Builder alertDialogs = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialog = inflater.inflate(R.layout.dialog_attendance_submit, null);
            Button btElementSubmit = (Button) dialog.findViewById(R.id.btElementSubmit);
            TextView tvElementShowResult = (TextView) dialog.findViewById(R.id.tvElementShowResult);
            tvElementShowResult.setVisibility(View.VISIBLE);
            tvElementShowResult.setText("Present : " + prs + " Absent : " + abs + " Leave : " + late);
            final CheckBox cbElementSendSMS = (CheckBox) dialog.findViewById(R.id.cbElementSendStudent);
            final CheckBox cbElementSendParent = (CheckBox) dialog.findViewById(R.id.cbElementSendParent);
            final CheckBox cbElementSendNon = (CheckBox) dialog.findViewById(R.id.cbElementSendNonApp);
            TextView tvElementSms = (TextView) dialog.findViewById(R.id.tvElementSms);
            // Shows the stored "sms11" value, or nothing if it was never saved.
            tvElementSms.setText("Balance Sms : " + SharedPreferenceUtil.getString("sms11", ""));
            SharedPreferenceUtil.getString("sms11", "");
            // Both branches store the record through insertData, which also finishes this
            // activity; when online, SyncProcess is started to push stored rows. Each checkbox
            // becomes "1" or "0".
            btElementSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtil.isInternetAvailabel(Attendence.this)) {
                        insertData(cbElementSendSMS.isChecked() ? "1" : "0", cbElementSendParent.isChecked() ? "1" : "0", cbElementSendNon.isChecked() ? "1" : "0");
                        Toast.makeText(Attendence.this, "Data updating in background", Toast.LENGTH_LONG).show();
                        SyncProcess sync = new SyncProcess(Attendence.this, false);
                        sync.execute(Attendence.this);

                    } else {
                        insertData(cbElementSendSMS.isChecked() ? "1" : "0", cbElementSendParent.isChecked() ? "1" : "0", cbElementSendNon.isChecked() ? "1" : "0");
                        Toast.makeText(Attendence.this, "Data Saved when network connected it will sync automatically.", Toast.LENGTH_LONG).show();
                    }
                    alert.dismiss();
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
     * Sets every member to the given status by rebuilding tempArray from fresh row objects, then
     * hands it to the adapter. The toggle is wired only after members load, so the adapter exists;
     * if it were null, the exception would be caught and logged.
     */
    public void openDialogs(int status) {

        try {
            JSONArray tempArray1 = new JSONArray();
            for (int i = 0; tempArray != null && i < tempArray.length(); i++) {
                try {
                    JSONObject test = tempArray.optJSONObject(i);
                    JSONObject tempObject = new JSONObject();
                    tempObject.put("profile_pic", test.optString("profile_pic"));
                    tempObject.put("city", test.optString("city"));
                    if (test.has("roll_no"))
                        tempObject.put("roll_no", test.optString("roll_no"));
                    tempObject.put("user_name", test.optString("user_name"));
                    tempObject.put("class_id", test.optString("class_id"));
                    tempObject.put("user_id", test.optString("user_id"));
                    tempObject.put("parent_id", test.optString("parent_id"));
                    tempObject.put("status", "" + status);
                    tempObject.put("class_id", test.optString("class_id"));
                    tempObject.put("parent_mobile", test.optString("parent_mobile"));
                    tempObject.put("mobile", test.optString("mobile"));
                    tempArray1.put(tempObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            tempArray = tempArray1;
            recyclerAdapter.setNewData(tempArray);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Sorts by user_name lowercased and trimmed. Collections.sort is stable, so equal names keep
     * their order. The same row objects go into a new tempArray that is given to the adapter.
     */
    private void sortAttandenceByName() throws JSONException {
        ArrayList<JSONObject> tempList = new ArrayList<JSONObject>();
        if (tempArray != null && recyclerAdapter != null) {
            for (int i = 0; i < tempArray.length(); i++) {
                tempList.add(tempArray.getJSONObject(i));
            }
            Collections.sort(tempList, new Comparator<JSONObject>() {

                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {

                    String lid = lhs.optString("user_name").toLowerCase().trim();
                    String rid = rhs.optString("user_name").toLowerCase().trim();

                    return lid.compareTo(rid);
                }
            });
            JSONArray tempArray1 = new JSONArray();
            for (int i = 0; i < tempList.size(); i++) {
                tempArray1.put(tempList.get(i));
            }
            tempArray = tempArray1;
            recyclerAdapter.setNewData(tempArray);
        }
    }

    /**
     * Stores one pending attendance record in the local "attendence" table and closes the screen.
     * The owner is the chosen faculty for roles "1" and "5" and the current user otherwise. Only
     * changed rows are kept, reduced to ids, status and contacts, then wrapped with the SMS flags
     * and both date tags into the JSON saved in att_data.
     */
    public void insertData(String sendSms, String smsParent, String non) {

        dbHelper = new DataBaseHelper(this);
        ContentValues values = new ContentValues();
        // Seconds since the epoch; for example, 12345678 ms becomes 12345.
        Long tsLong = System.currentTimeMillis() / 1000;

        String ext_key = tsLong.toString();
        if (SharedPreferenceUtil.getString("role","0").equalsIgnoreCase("1")||SharedPreferenceUtil.getString("role","0").equalsIgnoreCase("5")) {
            values.put("attendence_user_id", (String) etAttendanceFaculty.getTag());

        } else {
            values.put("attendence_user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()));

        }


        values.put("attendence_user_id1", ext_key);
        values.put("attendence_timestamp", com.dordazo.classroom.utill.CommonUtil.getID());
        values.put("attendence_send_sms_student", sendSms);
        values.put("attendence_send_sms_non", non);
        values.put("attendence_send_sms_parant", smsParent);
        values.put("attendence_date", (String) etAttendanceDate.getTag(R.drawable.ic_user));
        JSONArray tempArray1 = new JSONArray();
        for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
            for (int i = 0; i < tempArray.length(); i++) {
                if ((tempArray.optJSONObject(i).optString("user_id").equalsIgnoreCase(jsonArray.optJSONObject(j).optString("user_id"))) && !(tempArray.optJSONObject(i).optString("status").equalsIgnoreCase(jsonArray.optJSONObject(j).optString("status")))) {
                    try {
                        JSONObject test = tempArray.optJSONObject(i);
                        JSONObject tempObject = new JSONObject();
                        tempObject.put("user_id", test.optString("user_id"));
                        tempObject.put("status", test.optString("status"));
                        tempObject.put("parent_id", test.optString("parent_id"));
                        tempObject.put("class_id", test.optString("class_id"));
                        tempObject.put("parent_mobile", test.optString("parent_mobile"));
                        Log.e("Attandence", "TempArray" + tempArray);
                        tempObject.put("mobile", test.optString("mobile"));
                        tempArray1.put(tempObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        // The static tempArray now holds only the reduced changed rows; finish follows, so the
        // list is not redrawn from it.
        tempArray = tempArray1;
        // Holds the count of changed rows, taken after tempArray is filtered above.
        values.put("attendence_totalsms", "" + tempArray.length());
        JSONObject obj = new JSONObject();
        try {
            // "date" is the unpadded plain tag and "attandence_date" is the settingFormat2 keyed
            // tag. A null tag leaves its key out of obj, as happens for "date" on the
            // intent-prefilled path.
            obj.put("date", (String) etAttendanceDate.getTag());
            obj.put("attandence_date", (String) etAttendanceDate.getTag(R.drawable.ic_user));
            obj.put("send_sms", sendSms);
            obj.put("send_sms_parent", smsParent);
            obj.put("send_sms_non", non);
            obj.put("all_status", checkStatus);
            obj.put("info", tempArray);
        } catch (Exception e) {

            e.printStackTrace();
        }

        values.put("att_data", obj.toString());
        // Finishing right after the insert means every submit path ends this screen.
        commonUtil.insert(dbHelper, "attendence", values);
        finish();

    }

    /**
     * Compares roll_no as integers. optInt yields 0 when the field is missing or not numeric, so
     * such rows sort first; roll numbers "10", "2" and a missing one sort as missing, 2, 10.
     */
    private void sortAttendanceByRollno() throws JSONException {
        ArrayList<JSONObject> tempList = new ArrayList<JSONObject>();
        if (tempArray != null && recyclerAdapter != null) {
            for (int i = 0; i < tempArray.length(); i++) {
                tempList.add(tempArray.getJSONObject(i));
            }
            Collections.sort(tempList, new Comparator<JSONObject>() {

                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {

                    int lhtInt = lhs.optInt("roll_no");
                    int rhsInt = rhs.optInt("roll_no");

                    return lhtInt < rhsInt ? -1 : (lhtInt == rhsInt ? 0 : 1);
                }
            });
            JSONArray tempArray1 = new JSONArray();
            for (int i = 0; i < tempList.size(); i++) {
                tempArray1.put(tempList.get(i));
            }
            tempArray = tempArray1;
            recyclerAdapter.setNewData(tempArray);
        }

    }


    /**
     * Posts the changed rows straight to the server with api_key 123 instead of storing them
     * locally; onResponse then confirms and opens CalenderActivity. It builds the same changed-row
     * set and "data" JSON as insertData, sends the row count as "total_sms", and logs an event
     * when non-app SMS is chosen.
     */
    public void takeAttendence(String sendSms, String smsParent, String non) {
        String url = Constants.BASE_URL_CALENDER + "take_attandance.php";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()));
        params.put("api_key", "123");
        params.put("timestamp_key", com.dordazo.classroom.utill.CommonUtil.getID());
        params.put("send_sms", sendSms);
        params.put("send_sms_parent", smsParent);
        params.put("send_sms_non", non);
        JSONArray tempArray1 = new JSONArray();
        for (int j = 0; j < jsonArray.length(); j++) {
            for (int i = 0; tempArray != null && i < tempArray.length(); i++) {
                if ((tempArray.optJSONObject(i).optString("user_id").equalsIgnoreCase(jsonArray.optJSONObject(j).optString("user_id"))) && !(tempArray.optJSONObject(i).optString("status").equalsIgnoreCase(jsonArray.optJSONObject(j).optString("status")))) {
                    try {
                        JSONObject test = tempArray.optJSONObject(i);
                        JSONObject tempObject = new JSONObject();
                        tempObject.put("user_id", test.optString("user_id"));
                        tempObject.put("status", test.optString("status"));
                        tempObject.put("parent_id", test.optString("parent_id"));
                        tempObject.put("class_id", test.optString("class_id"));
                        tempObject.put("parent_mobile", test.optString("parent_mobile"));
                        tempObject.put("mobile", test.optString("mobile"));
                        tempArray1.put(tempObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        tempArray = tempArray1;
        params.put("total_sms", "" + tempArray.length());
        JSONObject obj = new JSONObject();
        try {
            obj.put("date", (String) etAttendanceDate.getTag());
            obj.put("send_sms", sendSms);
            obj.put("send_sms_parent", smsParent);
            obj.put("send_sms_non", non);
            obj.put("all_status", checkStatus);
            obj.put("info", tempArray);
            if (non.equalsIgnoreCase("1")) {
                com.dordazo.classroom.utill.CommonUtil.eventCall("Dont send app sms checkbox");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("data", obj.toString());
        CommonUtil.showProgressDialog(this, "get data...");
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        // 20 second timeout with up to two retries.
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(dataRequest, "takeAttendence");
    }

    /**
     * Loads the members of the comma-joined group ids for the keyed date tag. When online, it
     * posts api_key 124 and the reply reaches onResponse. When offline, it reads the cache stored
     * under "class_member_offline1" plus the user id and keeps rows whose class_id is among the
     * ids. With no cache, nothing happens.
     */
    public void viewAttendence(String classId) {
        if (CommonUtil.isInternetAvailabel(this)) {
            String url = Constants.BASE_URL_CALENDER + "view_attandance_admin.php";
            Map<String, String> params = new HashMap<>();
            params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()));
            params.put("api_key", "124");
            params.put("date", (String) etAttendanceDate.getTag(R.drawable.ic_user));
            params.put("class_ids", classId);
            Log.i("params", params.toString());

            CommonUtil.showProgressDialog(this, "get data...");
            DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
            dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(dataRequest, "viewAttendence");

        } else if (SharedPreferenceUtil.contains("class_member_offline1" + SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()))) {
            try {
                JSONArray finalArray = new JSONArray();
                // Splits on ", " as produced when the ids were joined; "7, 9" becomes "7" and "9".
                String[] classIds = classId.split(", ");
                // This local tempArray shadows the static field and holds the whole cache, not the
                // edited list.
                JSONArray tempArray =
                        new JSONArray(SharedPreferenceUtil.
                                getString("class_member_offline1" + SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()), ""));
                for (int i = 0; i < tempArray.length(); i++) {

                    for (int j = 0; j < classIds.length; j++) {
                        if (tempArray.optJSONObject(i).optString("class_id").equalsIgnoreCase(classIds[j])) {
                            // A member cached under both group 7 and group 9 is kept once, at its
                            // first row. The break stops checking further ids once the row's class
                            // has matched.
                            if (finalArray.length() > 0) {
                                Boolean check = false;
                                for (int k = 0; k < finalArray.length(); k++) {
                                    if (tempArray.optJSONObject(i).optString("user_id").equalsIgnoreCase(finalArray.optJSONObject(k).optString("user_id"))) {
                                        check = true;
                                        break;
                                    }
                                }
                                if (!check) {
                                    finalArray.put(tempArray.optJSONObject(i));
                                }
                                break;
                            } else {
                                finalArray.put(tempArray.optJSONObject(i));
                                break;
                            }
                        }
                    }
                }
                // The filtered cache becomes the baseline, so offline submissions compare against
                // cached statuses.
                jsonArray = finalArray;
                fillAttData(finalArray);
                Log.e("Fill Data", "OFFLINE" + jsonArray);
                tvAttendanceSelect.setOnClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the default handling finishes this activity, CalenderActivity is opened as well.
        super.onBackPressed();
        startActivity(new Intent(this, CalenderActivity.class));
        finish();

    }

    /**
     * Date-and-time wheel picker that opens on the current time and is capped at now. On confirm
     * it sets both date tags and the visible settingFormat1 text, then loads members for the
     * selected groups. Unlike datePicker, it loads on every confirm.
     */
    private void datePicker1() {
        Calendar.getInstance();
        TimePickerDialog mDialogAll = new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        mCalendar.setTimeInMillis(millseconds);
                        etAttendanceDate.setTag(mCalendar.get(Calendar.YEAR) + "-" + (mCalendar.get(Calendar.MONTH) + 1) + "-" + mCalendar.get(Calendar.DAY_OF_MONTH));
                        etAttendanceDate.setTag(R.drawable.ic_user, com.dordazo.classroom.utill.CommonUtil.settingFormat2.format(mCalendar.getTime()));
                        etAttendanceDate.setText(com.dordazo.classroom.utill.CommonUtil.settingFormat1.format(mCalendar.getTime()));
                        String s=classSelectesValues1.toString().replace("[", "").replace("]", "");
                        viewAttendence(s);
                    }
                })
                .setCancelStringId("CANCEL")
                .setSureStringId("OK")
                .setTitleStringId("Select Date and Time")
                .setYearText("")
                .setMonthText("")
                .setDayText("")
                .setHourText("")
                .setMinuteText("")
                .setCyclic(true)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(ActivityCompat.getColor(this, R.color.primary))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(ActivityCompat.getColor(this, R.color.primary))
                .setWheelItemTextSize(12)
                .setMaxMillseconds(System.currentTimeMillis())
                .build();
        mDialogAll.show(getSupportFragmentManager(), "all");
    }

    /**
     * The member list's adapter stays null until the first load; search checks for that, and
     * sorting and the bulk toggle depend on it.
     */
    private AdapterAttendance2 recyclerAdapter;
    private RecyclerView recycleViewAttendance;
}
