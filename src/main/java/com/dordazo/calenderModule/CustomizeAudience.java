/*
 * Lets the user pick which class members, and optionally their parents, are included, and returns
 * the picks to the calling activity as a JSON string. onCreate resets the shared static selection
 * tempArray and may preload it from the intent. viewAttendence then loads the member list from the
 * server or, offline, from a cached preference; both paths end in fillAudience, which binds
 * AdapterCustomizeAudience. Row checkboxes and the two bulk checkboxes all rewrite tempArray,
 * while the search box drives the adapter's name filter, and the done menu item returns tempArray
 * with RESULT_OK.
 */
package com.dordazo.calenderModule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.calenderModule.Calender.CircleImageView1;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Utility;
import com.dordazo.common.utils.CommonUtil;
import com.dordazo.webserviceConstant.AppController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Volley listener: viewAttendence passes this activity to DataRequest, so
 * onResponse or onErrorResponse runs for each request, and each must dismiss the progress dialog
 * shown before the request is queued.
 */
public class CustomizeAudience extends AppCompatActivity implements Response.Listener<JSONObject>, Response.ErrorListener {
    EditText etCustomizeAudienceSearch;
    ListView lvCustomizeAudience;
    AdapterCustomizeAudience adapterCustomizeAudience;
    /**
     * Current selection, one JSON object per chosen user with the keys user_id, parent_id,
     * student_send_status, parent_send_status, class_id, parent_mobile and mobile; statuses are
     * the strings "1" or "0", and the click handlers never add an entry whose two statuses are
     * both "0". It is static so the inner adapter and the activity share one list, and onCreate
     * replaces it so an earlier screen's picks do not carry over.
     */
    public static JSONArray tempArray;
    CheckBox cbCustomizeAudienceChild, cbCustomizeAudienceParent;
    /**
     * Scratch values for the bulk checkbox handlers; the child handler overwrites statusParent
     * once per member, so after a run it holds the last member's parent status.
     */
    String statusChild;
    String statusParent;
    /**
     * Full member list from the server or offline cache; the bulk handlers walk this list rather
     * than the adapter's filtered rows, so a bulk click also covers members hidden by the search.
     */
    JSONArray jsonArray;
    /**
     * Read from the "event" extra; when true, all parent checkboxes are disabled and
     * viewAttendence sends api_key "124" instead of "1".
     */
    Boolean checkFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_audience);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        checkFlag = getIntent().getBooleanExtra("event", false);

        // Reset before the intent preload below, so the static selection starts empty unless
        // checkJson supplies one.
        tempArray = new JSONArray();
        etCustomizeAudienceSearch = (EditText) findViewById(R.id.etCustomizeAudienceSearch);
        lvCustomizeAudience = (ListView) findViewById(R.id.lvCustomizeAudience);
        cbCustomizeAudienceChild = (CheckBox) findViewById(R.id.cbCustomizeAudienceChild);
        cbCustomizeAudienceParent = (CheckBox) findViewById(R.id.cbCustomizeAudienceParent);
        if (checkFlag) {
            cbCustomizeAudienceParent.setEnabled(false);
        }
        etCustomizeAudienceSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Forwards the typed text to the adapter's filter; before the member list has
                // loaded the adapter is null and typing has no effect, and clearing the box
                // reaches the filter with an empty constraint, which restores the full list.
                if (!s.equals("")) {
                    if (adapterCustomizeAudience != null) {
                        adapterCustomizeAudience.getFilter().filter(s);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Force the overflow menu to show even on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                // Any reflection failure is swallowed by the catch below, so where this field does
                // not exist the menu keeps its default behaviour.
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
        // Rebuilds tempArray from the full jsonArray: every member gets student_send_status from
        // this checkbox, keeps the parent_send_status found in the old selection (default "0"),
        // and is dropped if both end up "0". Example: checking it while member 12 already has
        // parent "1" gives member 12 the statuses "1" and "1"; unchecking it with no parents
        // selected leaves tempArray empty.
        cbCustomizeAudienceChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbCustomizeAudienceChild.isChecked()) {
                    statusChild = "1";
                } else {
                    statusChild = "0";
                }
                JSONArray tempArray1 = new JSONArray();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject test = jsonArray.optJSONObject(i);
                        // Reset for each member so that one missing from the old selection gets
                        // parent status "0" instead of the previous member's value.
                        statusParent = "0";
                        for (int j = 0; j < tempArray.length(); j++) {
                            if (tempArray.optJSONObject(j).optString("user_id").equalsIgnoreCase(test.optString("user_id"))) {
                                statusParent = tempArray.optJSONObject(j).optString("parent_send_status");
                                Log.i("statusChild_user_id", statusParent + " " + test.optString("user_id"));
                                break;
                            }
                        }
                        JSONObject tempObject = new JSONObject();
                        try {
                            tempObject.put("user_id", test.optString("user_id"));
                            tempObject.put("parent_id", test.optString("parent_id"));
                            tempObject.put("student_send_status", statusChild);
                            tempObject.put("parent_send_status", statusParent);
                            tempObject.put("class_id", test.optString("class_id"));
                            tempObject.put("parent_mobile", test.optString("parent_mobile"));
                            tempObject.put("mobile", test.optString("mobile"));

                            if (statusChild.equalsIgnoreCase("0") && statusParent.equalsIgnoreCase("0")) {
                                Log.i("if check", "" + (statusChild.equalsIgnoreCase("0")));
                            } else {
                                tempArray1.put(tempObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Setting the same adapter again makes every visible row rebind, and getView reads
                // the new tempArray to redraw its checkboxes.
                tempArray = tempArray1;
                Log.i("new TempArray", "" + tempArray);
                lvCustomizeAudience.setAdapter(adapterCustomizeAudience);
            }
        });
        // Mirror of the child handler: sets parent_send_status for every member from this
        // checkbox, keeps each member's student_send_status from the old selection, and drops
        // members left with both statuses "0".
        cbCustomizeAudienceParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbCustomizeAudienceParent.isChecked()) {
                    statusParent = "1";
                } else {
                    statusParent = "0";
                }
                JSONArray tempArray1 = new JSONArray();
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Default for members that have no entry in the old selection.
                            statusChild = "0";
                            JSONObject test = jsonArray.optJSONObject(i);
                            for (int j = 0; j < tempArray.length(); j++) {
                                Log.i("for check", tempArray.length() + "");
                                if (tempArray.optJSONObject(j).optString("user_id").equalsIgnoreCase(test.optString("user_id"))) {
                                    statusChild = tempArray.optJSONObject(j).optString("student_send_status");
                                    Log.i("statusChild_user_id", statusChild + " " + test.optString("user_id"));
                                    break;
                                }
                            }

                            JSONObject tempObject = new JSONObject();
                            try {
                                tempObject.put("user_id", test.optString("user_id"));
                                tempObject.put("parent_id", test.optString("parent_id"));
                                tempObject.put("student_send_status", statusChild);
                                tempObject.put("parent_send_status", statusParent);
                                tempObject.put("class_id", test.optString("class_id"));
                                tempObject.put("parent_mobile", test.optString("parent_mobile"));
                                tempObject.put("mobile", test.optString("mobile"));
                                if (statusChild.equalsIgnoreCase("0") && statusParent.equalsIgnoreCase("0")) {

                                } else {
                                    tempArray1.put(tempObject);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                tempArray = tempArray1;
                Log.i("new TempArray Parent", "" + tempArray);
                // Rebinding redraws each row's parent box from the rebuilt selection.
                lvCustomizeAudience.setAdapter(adapterCustomizeAudience);
            }
        });
        try {
            // When the caller passes checkJson, a previous selection stored in jsonArrayAudience
            // is restored so its rows start checked; a parse failure is printed and leaves the
            // selection empty.
            Boolean checkJson = getIntent().getBooleanExtra("checkJson", false);
            if (checkJson) {
                tempArray = new JSONArray(getIntent().getStringExtra("jsonArrayAudience"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // className is sent as the class_ids list; the offline path splits it on ", ", so it is
        // expected as comma-space separated ids.
        viewAttendence(getIntent().getStringExtra("className"));
    }

    /**
     * Loads the members of the given classes, stores them in jsonArray for the bulk checkboxes,
     * and hands them to fillAudience. Online it posts to class_member_info.php and the result
     * arrives asynchronously in onResponse; offline it reads the cached list synchronously inside
     * this call.
     */
    public void viewAttendence(String data) {
        if (CommonUtil.isInternetAvailabel(CustomizeAudience.this)) {
            String url = Constants.BASE_URL_CALENDER+"class_member_info.php";
            Map<String, String> params = new HashMap<String, String>();
            String userId = SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(CustomizeAudience.this).getUserId());

            params.put("user_id", userId);
            String apiKey = "1";
            if (checkFlag) {
                apiKey = "124";
            }
            params.put("api_key", apiKey);
            params.put("unique_member", "1");
            params.put("class_ids", data);
            Log.i("params", params.toString());
            CommonUtil.showProgressDialog(CustomizeAudience.this, "get data...");

            DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, CustomizeAudience.this, CustomizeAudience.this);
            // 20000 ms timeout with zero retries, so a slow server fails once into onErrorResponse
            // instead of the request being resent.
            dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(dataRequest, "viewAttendence");
        } else {
            String value = "";
            if (checkFlag) {
                value = SharedPreferenceUtil.getString(("class_member_offline1" + SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(CustomizeAudience.this).getUserId())), "");
            } else {
                value = SharedPreferenceUtil.getString(("class_member_offline1" + SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(CustomizeAudience.this).getUserId())), "");
            }
            String str = "class_member_offline1" + SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(CustomizeAudience.this).getUserId());
            if (checkFlag) {
                str = "class_member_offline1" + SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(CustomizeAudience.this).getUserId());
            }
            // Without a cached list for this user nothing is shown and jsonArray keeps its initial
            // null, so a bulk click then builds an empty selection.
            if (SharedPreferenceUtil.contains(str)) {
                try {
                    JSONArray finalArray = new JSONArray();
                    // Keeps cached members whose class_id matches any requested id, at most once
                    // per user_id. Example: data "3, 7" gives classIds {"3", "7"}; a cached row
                    // with class_id "7" and user_id "12" is added unless an earlier row already
                    // added user 12.
                    String[] classIds = data.split(", ");
                    // This local array shadows the static selection, so the offline read never
                    // changes tempArray.
                    JSONArray tempArray = new JSONArray(value);
                    for (int i = 0; i < tempArray.length(); i++) {
                        for (int j = 0; j < classIds.length; j++) {
                            if (tempArray.optJSONObject(i).optString("class_id").equalsIgnoreCase(classIds[j])) {
                                if (finalArray.length() > 0) {
                                    Boolean check = false;
                                    for (int k = 0; k < finalArray.length(); k++) {

                                        Log.i("userId", tempArray.optJSONObject(i).optString("user_id") + " " + finalArray.optJSONObject(k).optString("user_id"));
                                        if (tempArray.optJSONObject(i).optString("user_id").equalsIgnoreCase(finalArray.optJSONObject(k).optString("user_id"))) {
                                            Log.i("viewAttendence: ", "if");
                                            check = true;
                                            break;
                                        }
                                    }
                                    if (!check) {
                                        finalArray.put(tempArray.optJSONObject(i));
                                    }
                                    // After the first matching class id the inner loop stops,
                                    // since one match is enough to decide this row.
                                    break;
                                } else {
                                    finalArray.put(tempArray.optJSONObject(i));
                                    break;
                                }

                            }
                        }

                    }
                    jsonArray = finalArray;
                    fillAudience(finalArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Failure path: dismisses the dialog shown in viewAttendence; the list stays unbound and
     * jsonArray is left unchanged.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        CommonUtil.cancelProgressDialog();
        CommonUtil.internetError(CustomizeAudience.this);
    }

    /**
     * Binds a new adapter only for a non-empty array; an empty list leaves any earlier adapter in
     * place, and a null array (a response without info) throws inside the try and is printed.
     */
    public void fillAudience(JSONArray array) {
        try {
            if (array.length() > 0) {
                adapterCustomizeAudience = new AdapterCustomizeAudience(CustomizeAudience.this, array);
                lvCustomizeAudience.setAdapter(adapterCustomizeAudience);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        CommonUtil.cancelProgressDialog();

        // Status 0 carries the member array in info; any other status keeps the screen empty and
        // calls noDataFound.
        if (response.optInt("status") == 0) {
            jsonArray = response.optJSONArray("info");
            fillAudience(jsonArray);
        } else {
            CommonUtil.noDataFound(CustomizeAudience.this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.customize_audience, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns RESULT_CANCELED with no data; done returns the selection only when it holds
        // at least one entry, otherwise a toast asks for a choice and the screen stays open.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
                break;

            case R.id.action_done:
                Log.i("test1", "demo");
                if (tempArray.length() > 0) {
                    Log.i("test10", "demo");
                    Intent i = new Intent();
                    // The caller reads the selection back from the "array" extra as a JSON array
                    // string.
                    i.putExtra("array", tempArray.toString());
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    Toast.makeText(CustomizeAudience.this, "Please select audience", Toast.LENGTH_SHORT).show();
                }


        }
        // Reached for every item, including after finish() has been called above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the member rows; data is the currently displayed, possibly filtered list, while
     * tempArrayFilter keeps the full list passed in, which the filter always searches. Row
     * checkboxes read and write the activity's static tempArray and update the activity's bulk
     * checkboxes.
     */
    class AdapterCustomizeAudience extends BaseAdapter implements Filterable {
        Activity activity;
        private JSONArray data;
        private LayoutInflater inflater = null;
        /**
         * The adapter's own status values, separate from the activity fields of the same name;
         * each row click sets them from that row's two checkboxes before building the entry.
         */
        String statusParent = "0";
        String statusChild = "0";
        private JSONArray tempArrayFilter;
        AudienceNameFilter AudienceName;

        public AdapterCustomizeAudience(Activity a, JSONArray d) {
            data = d;
            activity = a;
            // Both start as the same array; only data is reassigned later, by publishResults.
            tempArrayFilter = d;
            inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Counts the displayed rows, so after filtering both getCount and the header checkbox
            // checks use the filtered size.
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            return data.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through convertView, so every bind clears both checkboxes, re-applies
         * them from tempArray by user_id and installs fresh click listeners that replace those of
         * the member shown before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (convertView == null) {
                vi = inflater.inflate(R.layout.element_customize_audience, null);
            }
            CircleImageView1 cvElementCustomizeAudience = (CircleImageView1) vi.findViewById(R.id.cvElementCustomizeAudience);
            LinearLayout llElementCustomizeAudienceParent = (LinearLayout) vi.findViewById(R.id.llElementCustomizeAudienceParent);
            LinearLayout llElementCustomizeAudienceChild = (LinearLayout) vi.findViewById(R.id.llElementCustomizeAudienceChild);
            TextView etElementCustomizeAudienceName = (TextView) vi.findViewById(R.id.etElementCustomizeAudienceName);
            TextView etElementCustomizeAudienceCityName = (TextView) vi.findViewById(R.id.etElementCustomizeAudienceCityName);
            final CheckBox cbElementCustomizeAudienceChild = (CheckBox) vi.findViewById(R.id.cbElementCustomizeAudienceChild);
            final CheckBox cbElementCustomizeAudienceParent = (CheckBox) vi.findViewById(R.id.cbElementCustomizeAudienceParent);
            if (checkFlag) {
                cbElementCustomizeAudienceParent.setEnabled(false);
            }
            // Cleared first because a recycled view may still show another member's ticks.
            cbElementCustomizeAudienceChild.setChecked(false);
            cbElementCustomizeAudienceParent.setChecked(false);

            final JSONObject test = data.optJSONObject(position);
            Log.i("Test", test.toString());
            etElementCustomizeAudienceName.setText(test.optString("user_name"));
            // A box is ticked only for a status equal to "1" in this member's selection entry; a
            // member without an entry shows both boxes clear.
            for (int i = 0; i < tempArray.length(); i++) {
                if (tempArray.optJSONObject(i).optString("user_id").equalsIgnoreCase(test.optString("user_id"))) {
                    if (tempArray.optJSONObject(i).optString("student_send_status").equalsIgnoreCase("1")) {
                        cbElementCustomizeAudienceChild.setChecked(true);
                    }
                    if (tempArray.optJSONObject(i).optString("parent_send_status").equalsIgnoreCase("1")) {
                        cbElementCustomizeAudienceParent.setChecked(true);
                    }
                }
            }

            etElementCustomizeAudienceCityName.setText(test.optString("city"));

            // Rebuilds this member's whole entry from the current state of both row checkboxes, so
            // the status not being clicked is taken from the other box rather than from tempArray.
            cbElementCustomizeAudienceParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cbElementCustomizeAudienceParent.isChecked()) {
                        statusParent = "1";
                    } else {
                        statusParent = "0";
                    }
                    if (cbElementCustomizeAudienceChild.isChecked()) {
                        statusChild = "1";
                    } else {
                        statusChild = "0";
                    }
                    try {
                        // Scans for this user's entry; on a match tempArray becomes
                        // Utility.remove(i, tempArray) and the rebuilt object is appended unless
                        // both statuses are "0". check ends true only when the last element looked
                        // at belongs to another user, and then the rebuilt entry is appended.
                        // Example: with tempArray [A, B] and a click on B's parent box, A sets
                        // check, B matches and is replaced, and the loop breaks with check false.
                        if (tempArray.length() > 0) {
                            boolean check = false;
                            for (int i = 0; i < tempArray.length(); i++) {
                                Log.i("status", test.optString("user_id") + " " + tempArray.optJSONObject(i).optString("user_id"));
                                if (tempArray.optJSONObject(i).optString("user_id").equalsIgnoreCase(test.optString("user_id"))) {
                                    Log.i("condition check Absent", "" + tempArray);

                                    JSONObject tempObject = new JSONObject();
                                    tempObject.put("user_id", test.optString("user_id"));
                                    tempObject.put("parent_id", test.optString("parent_id"));
                                    tempObject.put("student_send_status", statusChild);
                                    tempObject.put("parent_send_status", statusParent);
                                    tempObject.put("class_id", test.optString("class_id"));
                                    tempObject.put("parent_mobile", test.optString("parent_mobile"));
                                    tempObject.put("mobile", test.optString("mobile"));
                                    check = false;
                                    tempArray = Utility.remove(i, tempArray);
                                    if (statusChild.equalsIgnoreCase("0") && statusParent.equalsIgnoreCase("0")) {

                                    } else {
                                        tempArray.put(tempObject);
                                        break;
                                    }
                                } else {
                                    check = true;
                                }
                            }
                            if (check) {
                                JSONObject tempObject = new JSONObject();
                                tempObject.put("user_id", test.optString("user_id"));
                                tempObject.put("parent_id", test.optString("parent_id"));
                                tempObject.put("student_send_status", statusChild);
                                tempObject.put("parent_send_status", statusParent);
                                tempObject.put("class_id", test.optString("class_id"));
                                tempObject.put("parent_mobile", test.optString("parent_mobile"));
                                tempObject.put("mobile", test.optString("mobile"));
                                if (statusChild.equalsIgnoreCase("0") && statusParent.equalsIgnoreCase("0")) {

                                } else {
                                    tempArray.put(tempObject);
                                }
                            }
                        } else {
                            // Empty selection: the rebuilt entry becomes the first one, added
                            // unless both statuses are "0".
                            JSONObject tempObject = new JSONObject();
                            tempObject.put("user_id", test.optString("user_id"));
                            tempObject.put("parent_id", test.optString("parent_id"));
                            tempObject.put("student_send_status", statusChild);
                            tempObject.put("parent_send_status", statusParent);
                            tempObject.put("class_id", test.optString("class_id"));
                            tempObject.put("parent_mobile", test.optString("parent_mobile"));
                            tempObject.put("mobile", test.optString("mobile"));

                            if (statusChild.equalsIgnoreCase("0") && statusParent.equalsIgnoreCase("0")) {

                            } else {
                                tempArray.put(tempObject);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The header parent checkbox is ticked only when the number of entries with
                    // parent status "1" reaches the number of rows in data. Example: 5 rows shown
                    // and 5 parent entries ticks it, 4 clears it; with a filter active, data is
                    // the filtered list while entries for hidden members still count.
                    int j = 0;
                    for (int i = 0; i < tempArray.length(); i++) {
                        if (tempArray.optJSONObject(i).optString("parent_send_status").equalsIgnoreCase("1")) {
                            j++;
                        }
                    }
                    if (j < data.length()) {
                        cbCustomizeAudienceParent.setChecked(false);
                    } else {
                        cbCustomizeAudienceParent.setChecked(true);
                    }
                    Log.i("tempArray Parent", "" + tempArray);
                }
            });
            // Same rebuild as the parent listener, started from the child box; the match and
            // append rules are identical, and afterwards the child header checkbox is updated.
            cbElementCustomizeAudienceChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (cbElementCustomizeAudienceChild.isChecked()) {
                        statusChild = "1";
                    } else {
                        statusChild = "0";
                    }
                    if (cbElementCustomizeAudienceParent.isChecked()) {
                        statusParent = "1";
                    } else {
                        statusParent = "0";
                    }
                    try {
                        if (tempArray.length() > 0) {
                            Boolean chBoolean = false;
                            for (int i = 0; i < tempArray.length(); i++) {
                                Log.i("status", tempArray.optJSONObject(i).optString("user_id") + "");
                                if (tempArray.optJSONObject(i).optString("user_id").equalsIgnoreCase(test.optString("user_id"))) {

                                    Log.i("condition check Absent", "" + tempArray);
                                    JSONObject tempObject = new JSONObject();
                                    tempObject.put("user_id", test.optString("user_id"));
                                    tempObject.put("parent_id", test.optString("parent_id"));
                                    tempObject.put("student_send_status", statusChild);
                                    tempObject.put("parent_send_status", statusParent);
                                    tempObject.put("class_id", test.optString("class_id"));
                                    tempObject.put("parent_mobile", test.optString("parent_mobile"));
                                    tempObject.put("mobile", test.optString("mobile"));
                                    tempArray = Utility.remove(i, tempArray);
                                    chBoolean = false;
                                    if (statusChild.equalsIgnoreCase("0") && statusParent.equalsIgnoreCase("0")) {

                                    } else {
                                        tempArray.put(tempObject);
                                        break;
                                    }
                                } else {
                                    chBoolean = true;

                                }
                            }
                            if (chBoolean) {
                                JSONObject tempObject = new JSONObject();
                                tempObject.put("user_id", test.optString("user_id"));
                                tempObject.put("parent_id", test.optString("parent_id"));
                                tempObject.put("student_send_status", statusChild);
                                tempObject.put("parent_send_status", statusParent);
                                tempObject.put("class_id", test.optString("class_id"));
                                tempObject.put("parent_mobile", test.optString("parent_mobile"));
                                tempObject.put("mobile", test.optString("mobile"));

                                if (statusChild.equalsIgnoreCase("0") && statusParent.equalsIgnoreCase("0")) {

                                } else {
                                    tempArray.put(tempObject);
                                }

                            }

                        } else {
                            JSONObject tempObject = new JSONObject();
                            tempObject.put("user_id", test.optString("user_id"));
                            tempObject.put("parent_id", test.optString("parent_id"));
                            tempObject.put("student_send_status", statusChild);
                            tempObject.put("parent_send_status", statusParent);
                            tempObject.put("class_id", test.optString("class_id"));
                            tempObject.put("parent_mobile", test.optString("parent_mobile"));
                            tempObject.put("mobile", test.optString("mobile"));
                            if (statusChild.equalsIgnoreCase("0") && statusParent.equalsIgnoreCase("0")) {

                            } else {
                                tempArray.put(tempObject);
                            }
                        }
                        Log.i("tempArray child", "" + tempArray);
                        // Counted inside the try here, so a JSONException while building the entry
                        // also skips the header update.
                        int j = 0;
                        for (int i = 0; i < tempArray.length(); i++) {
                            if (tempArray.optJSONObject(i).optString("student_send_status").equalsIgnoreCase("1")) {
                                j++;
                            }
                        }
                        Log.i("check ChildCount", j + "");
                        if (j < data.length()) {
                            cbCustomizeAudienceChild.setChecked(false);
                        } else {
                            cbCustomizeAudienceChild.setChecked(true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return vi;
        }

        /**
         * Created once and reused, so every keystroke goes through the same filter instance.
         */
        @Override
        public Filter getFilter() {
            if (AudienceName == null) {
                AudienceName = new AudienceNameFilter();
            }
            return AudienceName;
        }

        private class AudienceNameFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();

                JSONArray tempFilterArray = new JSONArray();

                if (constraint != null && constraint.length() > 0) {
                    for (int i = 0; i < tempArrayFilter.length(); i++) {
                        try {
                            if (tempArrayFilter.optJSONObject(i).optString("user_name").toLowerCase().contains(constraint.toString().toLowerCase())) {
                                tempFilterArray.put(tempArrayFilter.optJSONObject(i));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    result.values = tempFilterArray;
                    result.count = tempFilterArray.length();
                } else {

                    result.values = tempArrayFilter;
                    result.count = tempArrayFilter.length();
                }


                return result;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swapping data only changes which rows show; tempArray keeps the selections of
                // members hidden by the filter.
                data = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }
}
