/*
 * Collects a country code and mobile number as the first registration step, asks the server for an
 * OTP and then opens RegistrationActivityPhase2. onCreate stores the default country id 1 in
 * SharedPreferenceUtil and fires a Volley POST whose reply keeps India's cities, as JSON text, in
 * countryResponse. Picking a country through CountrySelectActivity replaces the code shown,
 * countyID, countryName and countryResponse, but not the stored preference. Submit validates both
 * fields and runs SendOTPTask: it posts the number through JSONParser off the UI thread, then
 * branches on the reply's status. Continuing forwards the server fields plus the country state to
 * the next screen.
 */
package com.dordazo.activityViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.common.JSONParser;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.RestApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// this class is to capture the user entered phone number
public class RegistrationActivityPhase1 extends Activity implements View.OnClickListener {
    // Declaration
    private ImageView iv_button_submit;
    private EditText et_registation_country, et_registration_mobile;
    /**
     * Country id forwarded to phase 2. It starts at 1 to go with the default +91 entry, and
     * onActivityResult overwrites it with the picked id, or 0 if that extra is absent.
     */
    private int countyID = 1;
    private String countryName = "India";
    /**
     * JSON array text of cities. It comes from the India entry of the country-list reply or from
     * the picker's cities extra, and is an empty string after a request error. It stays null until
     * one of these happens.
     */
    private String countryResponse;
    private String phoneCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set the view from xml
        setContentView(R.layout.activity_registration_phase1);

        // initialization
        et_registration_mobile = (EditText) findViewById(R.id.activity_register_phase1_edt_mobile_number);

        // set default country
        et_registation_country = (EditText) findViewById(R.id.activity_register_edt_country);
        // This text is also the code source for the OTP number: SendOTPTask strips the plus sign
        // and prefixes it to the mobile digits.
        et_registation_country.setText("+91");

        // initiate the bottom button
        iv_button_submit = (ImageView) findViewById(R.id.activity_register_phase1_btn_submit);
        iv_button_submit.setOnClickListener(this);
        // The country field opens the picker on click instead of taking typed input; see the
        // second branch of onClick.
        et_registation_country.setOnClickListener(this);
        // store the default country id in shared pref
        SharedPreferenceUtil.putValue("countryId", countyID);
        SharedPreferenceUtil.save();
        // call to the getDefaultCountryResponse method
        getDefaultCountryResponse();

        // getting the intent and setting it to the edittext field
        if (getIntent() != null) {
            // A caller may prefill the number through a mobile extra. A missing or empty extra
            // leaves the field as the layout defines it.
            String mobileNo = getIntent().getStringExtra("mobile");
            if (!TextUtils.isEmpty(mobileNo)) {
                et_registration_mobile.setText(mobileNo);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // creating an intent to move from one activity to another
        if (v == iv_button_submit) {
            if (TextUtils.isEmpty(et_registation_country.getText().toString())) {
                Toast.makeText(RegistrationActivityPhase1.this, "Select Country Code", Toast.LENGTH_SHORT).show();
            } else {
                // The raw text must be non-empty and the trimmed text digits only. For example "
                // 9876543210 " passes, while "98765 43210" fails because of the inner space.
                if (TextUtils.isEmpty(et_registration_mobile.getText().toString()) || !TextUtils.isDigitsOnly(et_registration_mobile.getText().toString().trim())) {
                    Toast.makeText(this, "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
                }
                else {
                    // A fresh task is built on each valid click because an AsyncTask instance runs
                    // only once. Its mobile field reads both inputs at this moment.
                    new SendOTPTask().execute();
                }
            }
        }
        if (v == et_registation_country) {
            Intent intent = new Intent(this, CountrySelectActivity.class);
            // Request code 1 is the only one onActivityResult acts on.
            startActivityForResult(intent, 1);
        }


    }

    /*
    toast message
     */
    private void showToastMethod(String msg) {
        // The application context is used so the toast does not hold this activity.
        Toast toast = Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();

    }

    /*
    this is to capture all the phone code and country name
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is applied only when it is RESULT_OK and has request code 1. The same country
        // extra fills both the code field and countryName.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                et_registation_country.setText(data.getStringExtra("country"));
                countryResponse = data.getStringExtra("cities");
                // If the picker sends no countryId, the id becomes 0.
                countyID = data.getIntExtra("countryId", 0);
                countryName = data.getStringExtra("country");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
    * call to webservice to get the country list and keep the cities of India
    * */
    private void getDefaultCountryResponse() {
        String url = RestApi.getCountryName().toString();
        String tag_json_obj = "view_job_intership";
        StringRequest mEduRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Logs the whole reply at error level on every success.
                        Log.e("Registration:", "Response:" + response);
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            JSONArray countryJSONArr = jsonObject1.optJSONArray("data");
                            // The loop runs to the end, so a later entry named India would
                            // overwrite an earlier one. A missing data array skips the loop and
                            // leaves countryResponse unchanged.
                            for (int i = 0; countryJSONArr != null && i < countryJSONArr.length(); i++) {
                                // The match ignores case, so India and INDIA both match. A
                                // matching entry without a cities array leaves the previous value.
                                if (countryJSONArr.optJSONObject(i).optString("countryName").equalsIgnoreCase("INDIA")) {
                                    JSONArray citiesArr = countryJSONArr.optJSONObject(i).optJSONArray("cities");
                                    if (citiesArr != null) {
                                        countryResponse = citiesArr.toString();
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // On a parse failure only the stack trace is printed, and
                            // countryResponse keeps whatever it held.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        countryResponse = "";
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The POST sends no form fields, so the server returns the full list.
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // A 20000 ms timeout with 0 retries means one attempt. After that the error listener sets
        // countryResponse to an empty string.
        mEduRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request runs through the shared queue held by AppController under the given tag.
        AppController.getInstance().addToRequestQueue(mEduRequest, tag_json_obj);
    }

    /*
    handling back press button
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always returns to LoginActivity and finishes, so this screen is not left on the
        // stack.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * As an inner class, SendOTPTask reads the activity's fields. onPreExecute and onPostExecute
     * run on the UI thread around doInBackground, which does the network call.
     */
    public class SendOTPTask extends AsyncTask<String[], Void, JSONObject> {

        final String TAG = "AsyncTaskParseJson.java";

        /**
         * This field initializer runs when the task is constructed in onClick, so the number is
         * read once at click time, after the picked country code. For example, +91 and input
         * 9876543210 become 919876543210.
         */
        String mobile = et_registation_country.getText().toString().replace("+", "") + et_registration_mobile.getText().toString().trim();

        final String[] result = new String[8];
        private ProgressDialog pDialog1;
        /**
         * Each task gets its own parser, used once in doInBackground.
         */
        JSONParser jsonParser = new JSONParser();

        public SendOTPTask() {
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it blocks input until onPostExecute dismisses it
            // on every outcome.
            pDialog1 = new ProgressDialog(RegistrationActivityPhase1.this);
            pDialog1.setMessage("Registering up.. wait..");
            pDialog1.setIndeterminate(false);
            pDialog1.setCancelable(false);
            pDialog1.show();

        }

        protected JSONObject doInBackground(String[]... args) {

            String URL = RestApi.Send_OTP_NEW().toString();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONObject json = new JSONObject();
            // The only posted field is mobile, holding the code-prefixed number built when the
            // task was constructed.
            params.add(new BasicNameValuePair("mobile", mobile));

            // getting JSON Object
            // Note that create product url accepts POST method
            try {
                // If this throws, the empty JSONObject created above is returned. It has no status
                // key, so onPostExecute falls into its catch, which shows "Server Error".
                json = jsonParser.makeHttpRequest(URL, "POST", params);
            } catch (Exception e) {
            }
            return json;
        }

        protected void onPostExecute(final JSONObject result) {
            try {
                Log.e("REG RESULT", result.toString());
                // Status 0 means the OTP step succeeded and 101 means the number is already
                // registered. Any other status shows the server's msg. A missing key or null
                // result shows "Server Error".
                if (result.getInt("status") == 0) {
                    // The keyboard is hidden first so it does not cover the alert. There is
                    // nothing to hide when no view has focus.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    //Find the currently focused view, so we can grab the correct window token from it.
                    View view = getCurrentFocus();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    // The alert cannot be cancelled, so only Continue or Cancel closes it.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RegistrationActivityPhase1.this);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setTitle("Alert");
                    alertDialogBuilder
                            .setMessage(result.optString("display_message"))
                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, close
                                    // current activity
                                    Intent intent = new Intent(RegistrationActivityPhase1.this, RegistrationActivityPhase2.class);
                                    // optString yields an empty string for any key the reply
                                    // lacks, so phase 2 always gets a string for each field.
                                    // countryResponse, by contrast, can still be null.
                                    intent.putExtra("field_name", result.optString("field_name"));
                                    intent.putExtra("field_password", result.optString("field_password"));
                                    intent.putExtra("field_city", result.optString("field_city"));
                                    intent.putExtra("field_role", result.optString("field_role"));
                                    intent.putExtra("field_institute_code", result.optString("field_institute_code"));
                                    intent.putExtra("name", result.optString("name"));
                                    // The id is sent as a String, so phase 2 must read it with
                                    // getStringExtra.
                                    intent.putExtra("countryId", String.valueOf(countyID));
                                    intent.putExtra("countryName", countryName);
                                    intent.putExtra("countryResponse", countryResponse);
                                    intent.putExtra("mobile", mobile);
                                    dialog.dismiss();
                                    startActivity(intent);
                                    // Finishing removes this screen once phase 2 has started.
                                    finish();
                                }
                            })

                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel keeps this screen open with its inputs, so the user
                                    // can edit and submit again.
                                    dialog.dismiss();
                                }
                            });

                    // create alert dialog
                    alertDialogBuilder.create();

                    // show it
                    alertDialogBuilder.show();
                } else if(result.getInt("status") == 101) {
                    showToastMethod("Mobile Number Already Exsist");
                    // The number field shakes for 700 ms, next to the toast.
                    YoYo.with(Techniques.Shake)
                            .duration(700)
                            .playOn(et_registration_mobile);
                }
                else {
                    // getString throws if msg is absent, which sends this branch to the Server
                    // Error toast.
                    showToastMethod(result.getString("msg"));
                }
            } catch (Exception e) {
                showToastMethod("Server Error");
            }
            // This runs after the try/catch, so the progress dialog is dismissed on success, on
            // error statuses and on exceptions alike.
            pDialog1.setCancelable(false);
            pDialog1.dismiss();
        }
    }
}
