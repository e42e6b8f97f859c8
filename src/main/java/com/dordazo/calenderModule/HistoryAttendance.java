/*
 * Lists class attendance for one date and lets the user pick another date or filter the list. The
 * date starts from the intent's date extra. The view's plain tag holds the date string sent to the
 * server and passed to the adapter, and its text holds the formatted date shown to the user.
 * getClassList posts the user id and that tag. onResponse replaces the adapter with a new one, or
 * empties the current one when the status is nonzero. Picking a date rewrites the tag and text,
 * then reloads.
 */
package com.dordazo.calenderModule;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.calenderModule.adapter.AdapterAdminView;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.webserviceConstant.AppController;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryAttendance extends AppCompatActivity implements Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Holds the date last picked and opens the picker there; it starts at the current time, not at
     * the intent's date.
     */
    private Calendar mCalendar = null;
    EditText etAdminViewSelectDate;
    ListView lvAdminView;
    AdapterAdminView adapterAdminView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_view);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCalendar = Calendar.getInstance();

        lvAdminView = (ListView) findViewById(R.id.lvAdminView);
        etAdminViewSelectDate = (EditText) findViewById(R.id.etAdminViewSelectDate);

        try {
            etAdminViewSelectDate.setText(CommonUtil.settingFormat.format(CommonUtil.gettingFormat.parse(getIntent().getStringExtra("date"))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The keyed tag starts with the raw date; after a pick it holds the settingFormat1 form
        // instead.
        etAdminViewSelectDate.setTag(R.drawable.ic_user, getIntent().getStringExtra("date"));

        // This plain tag is what getClassList sends as the date, so it must be set before the
        // first request.
        etAdminViewSelectDate.setTag(getIntent().getStringExtra("date"));

        getClassList();

        etAdminViewSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                datePicker();
            }
        });
    }

    public void datePicker() {

        // A one-element array lets the anonymous listener change the flag, so getClassList runs at
        // most once per dialog even if onDateSet is called again.
        final Boolean yes[] = {true};
        DatePickerDialog myStartDateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {

                // Set the Selected Date in Select date Calender
                mCalendar.set(Calendar.YEAR, selectedYear);
                mCalendar.set(Calendar.MONTH, selectedMonth);
                mCalendar.set(Calendar.DATE, selectedDay);

                // Months are zero-based and nothing is zero-padded: selectedMonth 2 and
                // selectedDay 5 give a tag ending in "-3-5".
                etAdminViewSelectDate.setTag(selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay);
                etAdminViewSelectDate.setText(CommonUtil.settingFormat.format(mCalendar.getTime()));
                etAdminViewSelectDate.setTag(R.drawable.ic_user, CommonUtil.settingFormat1.format(mCalendar.getTime()));

                if (yes[0] == true) {
                    getClassList();
                    yes[0] = false;
                }

            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));

        // Caps the picker at the present moment, so future dates cannot be chosen.
        myStartDateDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        myStartDateDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attendnece_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean check = true;
        switch (item.getItemId()) {
            case R.id.action_search_history:
                SearchView searchView = (SearchView) item.getActionView();

                if (searchView != null) {
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {

                            if (adapterAdminView != null) {
                                // Filtering happens inside the adapter; the query is lowercased
                                // first, and nothing is filtered before the first reply creates
                                // the adapter.
                                adapterAdminView.getFilter().filter(newText.toLowerCase());
                            }
                            return true;
                        }
                    });
                }
                check = super.onOptionsItemSelected(item);
                break;

            case android.R.id.home:
                // Home closes the screen directly, without going through onBackPressed.
                finish();
                check = true;
                break;
            default:
                check = super.onOptionsItemSelected(item);
                break;

        }
        return check;
    }

    public void getClassList() {

        String url = Constants.BASE_URL_CALENDER + "get_class_attandance_list.php";
        final Map<String, String> params = new HashMap<>();
        // The CareerKhojjLogin object is built and asked for its user id even when the preference
        // already exists, because Java evaluates the default argument first.
        params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()));
        params.put("api_key", "125");
        // Assumes the plain tag is a String, which every setTag call in this class ensures.
        params.put("date", (String) etAdminViewSelectDate.getTag());

        Log.i("params", params.toString());
        com.dordazo.common.utils.CommonUtil.showProgressDialog(this, "get data...");
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Like ExamWise, this uses a 20 second timeout with zero retries.
        AppController.getInstance().addToRequestQueue(dataRequest, "getClassList");
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
        // Unlike ExamWise, a failure also shows the internet error message.
        com.dordazo.common.utils.CommonUtil.internetError(this);
    }

    @Override
    public void onResponse(JSONObject response) {
        com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
        if (response.optInt("status") == 0) {

            JSONArray array = response.optJSONArray("info");

            // A new adapter is built for each successful reply, so any search text typed earlier
            // is no longer applied.
            adapterAdminView = new AdapterAdminView(this, array, (String) etAdminViewSelectDate.getTag());
            lvAdminView.setAdapter(adapterAdminView);
        } else {

            com.dordazo.common.utils.CommonUtil.noDataFound(this);

            if (adapterAdminView != null) {
                // Clears the rows already shown so that no other date's attendance stays on screen
                // after a failed lookup.
                adapterAdminView.updateAdapter(new JSONArray());
            }

        }
    }
}
