/*
 * Shows exams fetched from the server in a list, lets the user narrow it by class with a spinner,
 * by a start date with a date picker and by exam name with the action-bar search, and hands a
 * picked exam back to the calling activity. onCreate wires the views and calls getClassList, whose
 * POST answer arrives in onResponse; that keeps the "info" array in jsonArrayData, and
 * examClassName fills the spinner and the first list. Spinner changes and from-date picks each
 * rebuild dataArray from jsonArrayData and install a new AdapterClass. Tapping a row or its edit
 * button returns that exam through editData.
 */
package com.dordazo.calenderModule;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.utils.CommonUtil;
import com.dordazo.webserviceConstant.AppController;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, Volley success, Volley error and spinner listener, so every
 * callback below lands on this instance and shares its fields.
 */
public class ExamList extends AppCompatActivity implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener, AdapterView.OnItemSelectedListener {

    EditText etAttendanceFromDate, etAttendanceToDate, etAttendanceSearch;
    Spinner etAttendanceClass;
    Button btAttendanceSubmit;
    ListView lvAttendanceList;

    /**
     * Shared by both date pickers: each pick writes into it, so the next dialog opens on the last
     * picked day.
     */
    private Calendar mCalendar = null;
    /**
     * Target of the search box; it stays null until listFillBySpinner or listFillByDate installs
     * an adapter, and the search listener skips filtering while it is null.
     */
    private AdapterClass adapterClass;
    /**
     * Full "info" array from the server, never filtered; both fill methods read from it, and the
     * from-date click refuses to open a picker while it is still null.
     */
    private JSONArray jsonArrayData;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exam_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCalendar = Calendar.getInstance();

        etAttendanceFromDate = (EditText) findViewById(R.id.etAttendanceFromDate);
        etAttendanceToDate = (EditText) findViewById(R.id.etAttendanceToDate);
        etAttendanceClass = (Spinner) findViewById(R.id.etClass);

        lvAttendanceList = (ListView) findViewById(R.id.lvAttendanceList);

        btAttendanceSubmit = (Button) findViewById(R.id.btAttendanceSubmit);

        etAttendanceSearch = (EditText) findViewById(R.id.etAttendanceSearch);

        etAttendanceFromDate.setOnClickListener(this);
        btAttendanceSubmit.setOnClickListener(this);
        etAttendanceClass.setOnItemSelectedListener(this);

        etAttendanceToDate.setOnClickListener(this);

        lvAttendanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through AdapterClass.getItem, so the object comes from
                // the adapter's current, possibly search-filtered, data.
                JSONObject jsonObject = (JSONObject) parent.getItemAtPosition(position);
                editData(ExamList.this, jsonObject);
            }
        });

        // Starts the network load at once; the views above must already be bound because
        // onResponse and examClassName write to them.
        getClassList();

        try {
            // Sets the private static sHasPermanentMenuKey field of ViewConfiguration to false
            // through reflection, so the action bar acts as if there is no hardware menu key; any
            // failure is swallowed and the menu keeps its default behaviour.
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

    /**
     * Returns the exam as a JSON string under the "jsonObject" extra with RESULT_OK and closes the
     * activity, so the caller reads it in its activity-result callback; it is static so the
     * adapter's edit button can call it with its own activity.
     */
    public static void editData(Activity activity, JSONObject jsonObject) {
        Intent intent = new Intent();
        intent.putExtra("jsonObject", jsonObject.toString());
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }

    public void getClassList() {
        String url = Constants.BASE_URL_CALENDER + "get_exams_list.php";
        Map<String, String> params = new HashMap<>();
        // The stored "user_id" preference wins; the login helper's user id is only the default
        // when nothing is stored.
        params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()));
        // onResponse treats a reply whose API_key is 125 as the exam list, so this value and that
        // switch case must stay in step.
        params.put("api_key", "125");
        Log.i("params", params.toString());

        CommonUtil.showProgressDialog(this, "get data...");

        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        // Twenty-second timeout with zero retries, so one failure goes straight to
        // onErrorResponse.
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(dataRequest, "getExamsList");
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The progress dialog is closed on both outcomes so it never stays up after the request
        // ends.
        CommonUtil.cancelProgressDialog();
        CommonUtil.internetError(this);
    }

    @Override
    public void onResponse(JSONObject response) {
        CommonUtil.cancelProgressDialog();
        // A null or empty reply leaves the progress dialog closed but changes nothing else on
        // screen.
        if (response != null && response.length() > 0) {
            // Only status 0 takes the data path; any other status shows the no-data message and
            // sets the spinner prompt instead.
            if (response.optInt("status") == 0) {
                Log.i("response", response.toString());
                // The reply's own API_key field picks the branch: 123 shows a toast and closes the
                // screen, 125 loads the list; any other value does nothing.
                switch (response.optInt("API_key")) {
                    case 123: {
                        Toast.makeText(this, "Generated...", Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    }
                    case 125: {
                        // optJSONArray yields null when "info" is absent or not an array, and
                        // examClassName reads its length directly.
                        jsonArrayData = response.optJSONArray("info");

                        examClassName(jsonArrayData);
                        break;
                    }
                }
            } else
                {
                    CommonUtil.noDataFound(this);
                    etAttendanceClass.setPrompt("No Data");
                }
        }
    }

    public void examClassName(JSONArray jsonArray) {
        // Class names for the spinner: "All" always sits at index 0, then each distinct name taken
        // from the first entry of an exam's "class" array, in first-seen order.
        class_name = new ArrayList<>();
        class_name.add("All");

        // Rebuilt here as a copy of every exam, the same set the fill methods start from.
        dataArray = new JSONArray();
        for(int i = 0; i < jsonArray.length(); i++){
            JSONObject jsonObject = jsonArray.optJSONObject(i);

            dataArray.put(jsonObject);

            JSONArray jsonArray1 = jsonObject.optJSONArray("class");

            // Only the first class of each exam is used; an exam with an empty "class" array adds
            // no name but still stays in dataArray.
            if(jsonArray1.length() > 0){
                JSONObject jsonObject1 = jsonArray1.optJSONObject(0);

                // contains uses exact String equality, so names differing only in case become
                // separate spinner entries, while the filters below compare ignoring case.
                if(!class_name.contains(jsonObject1.optString("class_name")))
                    class_name.add(jsonObject1.optString("class_name"));

            }
        }


        // This first adapter shows every exam but is not stored in adapterClass.
        lvAttendanceList.setAdapter(new AdapterClass(this, jsonArray));

        ArrayAdapter<String> classes = new ArrayAdapter<>(ExamList.this, android.R.layout.simple_spinner_item, class_name);
        classes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        etAttendanceClass.setAdapter(classes);

    }

    /**
     * Spinner labels built by examClassName; position 0 is always "All".
     */
    ArrayList<String> class_name;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etAttendanceFromDate: {
                // Records which field the picker will fill; datePicker and its callback both
                // branch on it.
                which_date = "FromDate";
                // The from-date picker opens only once the server list has arrived, because
                // picking a date at once filters jsonArrayData.
                if (jsonArrayData != null) {
                   datePicker();
                } else {
                    Toast.makeText(ExamList.this, "No Data available", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.etAttendanceToDate: {
                which_date = "ToDate";
                // The to-date bounds are computed from the from-date text, so that text has to be
                // filled in first.
                if (TextUtils.isEmpty(etAttendanceFromDate.getText().toString())) {
                    Toast.makeText(ExamList.this, "Please Select From Date ", Toast.LENGTH_SHORT).show();
                } else {
                    datePicker();
                }
                break;
            }

        }
    }

    /**
     * Either "FromDate" or "ToDate", compared ignoring case; it must be set before datePicker is
     * called.
     */
    String which_date;

    public void datePicker() {

        DatePickerDialog datePickerDialog = new DatePickerDialog(ExamList.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker DatePicker, int year, int month, int dayOfMonth) {
                // mCalendar takes the picked day first, so the display text below formats that day
                // and the next dialog opens on it.
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, month);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                if (which_date.equalsIgnoreCase("FromDate")) {
                    // The tag keeps the raw date as year-month-day with the month turned 1-based
                    // and no zero padding, e.g. month index 2, day 5 ends in "-3-5".
                    etAttendanceFromDate.setTag(year + "-" + (month + 1) + "-" + dayOfMonth);
                    etAttendanceFromDate.setText(com.dordazo.classroom.utill.CommonUtil.gettingFormat.format(mCalendar.getTime()));
                    // Only a from-date pick filters the list; picking a to-date only fills its
                    // field.
                    listFillByDate();

                } else {
                    etAttendanceToDate.setTag(year + "-" + (month + 1) + "-" + dayOfMonth);
                    etAttendanceToDate.setText(com.dordazo.classroom.utill.CommonUtil.gettingFormat.format(mCalendar.getTime()));
                }

            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        if (which_date.equalsIgnoreCase("FromDate")) {
            // A from-date may be today or any earlier day.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        else {
            // A to-date starts at today; the one-second margin keeps the current moment inside the
            // range.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            Calendar cal = Calendar.getInstance();
            Date date = null;
            try {
                // The from-date text is parsed back with the same format that wrote it, giving the
                // start of the to-date window.
                date = com.dordazo.classroom.utill.CommonUtil.gettingFormat.parse(etAttendanceFromDate.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cal.setTime(date);
            // The to-date can be at most 30 days after the from-date; Calendar.add rolls over
            // month and year ends.
            cal.add(Calendar.DATE, 30);
            date = cal.getTime();
            datePickerDialog.getDatePicker().setMaxDate(date.getTime());
        }
        datePickerDialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Every spinner change rebuilds the list for the chosen class.
        listFillBySpinner(position);
    }

    public void listFillBySpinner(int position) {
        // Starts empty on each call, so the list shows only this pass's matches.
        dataArray = new JSONArray();

        for(int i = 0; i < jsonArrayData.length(); i++){
            JSONObject jsonObject = jsonArrayData.optJSONObject(i);

            JSONArray jsonArray1 = jsonObject.optJSONArray("class");
            // Choosing "All" keeps every exam, even one with an empty "class" array.
            if(etAttendanceClass.getItemAtPosition(position).toString().equalsIgnoreCase("All")){
                dataArray.put(jsonObject);
            }
            else if(jsonArray1.length() > 0 && etAttendanceClass.getItemAtPosition(position).toString().equalsIgnoreCase(jsonArray1.optJSONObject(0).optString("class_name"))){
                dataArray.put(jsonObject);
            }
        }

        // adapterClass is also assigned in listFillByDate, so search always works on the adapter
        // currently shown.
        adapterClass = new AdapterClass(ExamList.this, dataArray);
        lvAttendanceList.setAdapter(adapterClass);

        // Clearing the from-date means a class change always shows the whole class and requires a
        // new from-date pick to filter by date again.
        etAttendanceFromDate.setText("");

    }

    public void listFillByDate() {
        // Filtering starts again from the full server list, not from what is shown now.
        dataArray = new JSONArray();
        for(int i = 0; i < jsonArrayData.length(); i++){
            JSONObject jsonObject = jsonArrayData.optJSONObject(i);

            JSONArray jsonArray1 = jsonObject.optJSONArray("class");

            // For a named class, an exam passes when its first class entry matches the spinner and
            // its exam_date is on or after the from-date.
            if(jsonArray1.length() > 0){

                JSONObject jsonObject1 = jsonArray1.optJSONObject(0);

                if (etAttendanceClass.getSelectedItem().toString().equalsIgnoreCase(jsonObject1.optString("class_name"))) {

                    try {
                        // Both sides are parsed as yyyy-MM-dd, so time of day plays no part in the
                        // comparison.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        String attendance = etAttendanceFromDate.getText().toString();
                        Date date1 = formatter.parse(attendance);
                        String examDate = jsonObject.optString("exam_date");
                        Date date2 = formatter.parse(examDate);
                        Log.i("date2", date1 + "==>" + date2 + "==>" + etAttendanceClass.getSelectedItem().toString() + "==>" + jsonObject1.optString("class_name"));

                        // compareTo of zero or more keeps exams on the from-date itself as well as
                        // later ones.
                        if (date2.compareTo(date1) >= 0) {
                            Log.i("DAet", date1 + "==>" + date2 + "==>" + jsonObject.toString());
                            dataArray.put(jsonObject);
                        }
                    } catch (ParseException e) {
                        // An exam whose date fails to parse is skipped and the loop moves on.
                        e.printStackTrace();
                    }
                }
            }
            // With "All" chosen the class check is dropped and only the date decides; the loop
            // runs once per class entry, but break stops at the first pass, so each exam is added
            // at most once.
            if (etAttendanceClass.getSelectedItem().toString().equalsIgnoreCase("all")) {

                // An exam with an empty "class" array never enters this loop, so under "All" it is
                // never shown after a date filter.
                for (int j = 0; j < jsonArray1.length(); j++) {
                    try {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        String attendance = etAttendanceFromDate.getText().toString();
                        Date date1 = formatter.parse(attendance);
                        String examDate = jsonObject.optString("exam_date");
                        Date date2 = formatter.parse(examDate);

                        if (date2.compareTo(date1) >= 0) {
                            dataArray.put(jsonObject);
                            break;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        adapterClass = new AdapterClass(ExamList.this, dataArray);
        lvAttendanceList.setAdapter(adapterClass);

    }

    /**
     * The working list both fill methods rebuild from jsonArrayData and hand to a new adapter.
     */
    public JSONArray dataArray;

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_attendnece_history, menu);
        // Returning true makes the inflated menu, including the search action, appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.action_search_history: {
                // The listener is attached when the search item is tapped, so filtering starts
                // only after that first tap.
                SearchView searchView = (SearchView) item.getActionView();
                if (null != searchView) {
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            // The query is lowercased here and again inside performFiltering, so
                            // matching ignores case.
                            if (null != adapterClass)
                                adapterClass.getFilter().filter(newText.toLowerCase());
                            return true;
                        }
                    });
                }
                break;
            }

        }
        // The base call also runs after the home case has already called finish.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds a JSON array of exams to rows; data is what is shown now, and tempList is the fixed
     * set the search filters from.
     */
    public class AdapterClass extends BaseAdapter implements Filterable {

        /**
         * Filled once in the constructor and never changed, so clearing the search brings back
         * every row this adapter started with.
         */
        ArrayList<JSONObject> tempList;
        private JSONArray data;
        private LayoutInflater inflater = null;
        SearchFilter searchFilter;
        Activity activity;

        /**
         * tempList is filled from the data passed in, the exams of the picked class and date, so
         * search only narrows what is shown.
         */
        public AdapterClass(Activity activity, JSONArray data) {
            this.data = data;
            this.activity = activity;
            tempList = new ArrayList<>();
            Log.e("json data", "faculty name??" + data.toString());
            // An entry that is not a JSON object throws in getJSONObject and is left out of
            // tempList only.
            for (int i = 0; i < data.length(); i++) {
                try {
                    tempList.add(data.getJSONObject(i));
                } catch (JSONException e) {
                }
            }
            // Row views are inflated through the inflater of the activity passed in.
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Counts data, not tempList, so the row count follows the last search result.
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            // Gives the row's JSON object, which the list's click listener hands to editData.
            return data.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // Recycled rows are reused, so both branches below set every text field to stop old
            // values showing through.
            if (convertView == null)
                vi = inflater.inflate(R.layout.element_exam_list, null);

            final JSONObject obj = data.optJSONObject(position);

            TextView tvElementExamName = (TextView) vi.findViewById(R.id.tvElementExamName);
            tvElementExamName.setText(obj.optString("exam_name"));

            TextView tvElementFacultyName = (TextView) vi.findViewById(R.id.tvElementFacultyName);

            JSONArray jsonArray = obj.optJSONArray("class");

            // Class name and exam date share one line; without a class entry the class and creator
            // lines are blanked.
            if(jsonArray.length() > 0){
                JSONObject jsonObject = jsonArray.optJSONObject(0);

                TextView tvElementClassName = (TextView) vi.findViewById(R.id.tvElementClassName);
                tvElementClassName.setText(jsonObject.optString("class_name") + " " + obj.optString("exam_date"));

                tvElementFacultyName.setText(obj.optString("creator_name"));
                tvElementFacultyName.setVisibility(View.VISIBLE);
            } else {
                ((TextView) vi.findViewById(R.id.tvElementClassName)).setText("");
                tvElementFacultyName.setText("");
            }

            Button btElementExamListEdit = (Button) vi.findViewById(R.id.btElementExamListEdit);
            // Each row's edit button returns that row's own exam, the same result as tapping the
            // row.
            btElementExamListEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editData(activity, obj);
                }
            });
            return vi;
        }

        @Override
        public Filter getFilter() {
            // One filter per adapter, created on first use, because a new adapter is built on
            // every class or date change.
            if (searchFilter == null)
                searchFilter = new SearchFilter(this);
            return searchFilter;
        }

        /**
         * Filters by exam_name: it reads the adapter's tempList and writes the matches back into
         * the adapter's data.
         */
        public class SearchFilter extends Filter {

            AdapterClass adapter;

            public SearchFilter(AdapterClass adapter) {
                this.adapter = adapter;
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                // Filter runs this off the main thread; an empty query is contained in every name,
                // so it matches all rows.
                String filterSeq = constraint.toString().toLowerCase();

                ArrayList<JSONObject> filterList = new ArrayList<>();
                for (JSONObject object : adapter.tempList) {

                    // Substring match against the lowercased exam name, e.g. "mat" matches "Maths
                    // Test".
                    if (object.optString("exam_name").toLowerCase().contains(filterSeq)) {
                        filterList.add(object);
                    }

                    // Count and values are set each time round the loop, so they end up holding
                    // the full match list.
                    result.count = filterList.size();
                    result.values = filterList;
                }

                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread; data is replaced by a new array of the matches while
                // tempList is left as it was.
                if (results != null) {
                    ArrayList<JSONObject> memberList = (ArrayList<JSONObject>) results.values;
                    // Replacing data changes getCount and getItem, and notifyDataSetChanged
                    // redraws the list from them.
                    adapter.data = new JSONArray(memberList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
