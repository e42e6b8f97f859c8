/*
 * Second registration screen. It shows only the form fields that the previous screen switched on
 * through intent extras, lets the user pick a city in CitySelectActivity, and checks the mobile
 * number by OTP before posting the registration. The work runs as a chain of Volley requests:
 * makeOTPRequest posts the mobile number, a matching code typed into the popup calls registration,
 * and a successful registration stores many server flags in SharedPreferenceUtil and then calls
 * register_gcm with the push key. The jsonResponse field joins the last two steps, because
 * register_gcm's dialog reads the registration reply from it. Both outcomes of register_gcm end by
 * opening RegistrationPhaseTwoo and finishing this screen.
 */
package com.dordazo.activityViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.common.GcmMessageHandler;
import com.dordazo.common.StdSessionManager;
import com.dordazo.common.Utility;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.AppResources;
import com.dordazo.webserviceConstant.RestApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivityPhase2 extends Activity implements View.OnClickListener {
    /**
     * Push key read in onCreate from GcmMessageHandler and sent as dvcid by register_gcm.
     */
    String deviceId;
    /**
     * Resolved once when the activity is constructed and passed to register_gcm after a successful
     * registration.
     */
    String gcmUrl = RestApi.registerGCM_New().toString();
    private String registration_name;
    private EditText et_register_name;
    private EditText et_register_password;
    private EditText et_register_city;
    private Spinner spinner_role;
    private EditText et_register_institute_code;
    private ImageView ivButtonRegister;
    private LinearLayout llRoolSelectLayout;
    /**
     * Raw extra from the previous screen, passed unchanged to CitySelectActivity as the cities
     * extra.
     */
    private String countryResponse;
    private String countryName;
    /**
     * Set from the registration reply and read later by the dialog that register_gcm shows on
     * success. The OTP handler declares its own local of the same name and does not touch this
     * field.
     */
    private JSONObject jsonResponse;
    /**
     * Filled only by onActivityResult after a city is picked. Until then it is null, and
     * registration sends the text "null" for city.
     */
    private String cityId;
    private StdSessionManager session;
    private String mobile;
    /**
     * Spinner labels. The chosen position plus two becomes reg_type, so indexes 0, 1 and 2 send
     * "2", "3" and "4".
     */
    private String[] type_name = {"karobari Sabhy", "member", "Parent"};
    /**
     * Sent as the country parameter of the registration request.
     */
    private String countryId;
    /**
     * App indexing client built in onCreate, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;
    private TextView tvPrivacyPolicy;
    private TextView tvTermsandCondition;

    /**
     * Reads the previous screen's extras, binds the views and shows or hides each optional field
     * according to its flag. It then sets up the two underlined policy links and the indexing
     * client. Views are bound and flags applied only when getIntent() returns an intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_phase2);
        Intent receivedFlags = getIntent();
        if (receivedFlags != null) {
            receivedFlags.getStringExtra("field_name");
            String field_Password = receivedFlags.getStringExtra("field_password");
            String field_City = receivedFlags.getStringExtra("field_city");
            String field_role = receivedFlags.getStringExtra("field_role");
            String field_institute_code = receivedFlags.getStringExtra("field_institute_code");
            countryName = receivedFlags.getStringExtra("countryName");
            countryResponse = receivedFlags.getStringExtra("countryResponse");
            countryId = receivedFlags.getStringExtra("countryId");
            mobile = receivedFlags.getStringExtra("mobile");
            registration_name = receivedFlags.getStringExtra("name");
            // The session is later used by register_gcm to store the name, city and, on its error
            // path, the login.
            session = new StdSessionManager(this);
            deviceId = GcmMessageHandler.getSessionPushKey(this);
            llRoolSelectLayout = (LinearLayout) findViewById(R.id.llrool_type_linear);
            et_register_name = (EditText) findViewById(R.id.activity_register_edt_name);
            et_register_password = (EditText) findViewById(R.id.activity_register_edt_password);
            et_register_city = (EditText) findViewById(R.id.activity_register_edt_city);
            spinner_role = (Spinner) findViewById(R.id.activity_register_spn_type);
            et_register_institute_code = (EditText) findViewById(R.id.activity_register_phase_two_edt_enter_code);
            ivButtonRegister = (ImageView) findViewById(R.id.activity_register_btn_submit);
            ivButtonRegister.setOnClickListener(this);
            tvPrivacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);
            tvTermsandCondition = (TextView) findViewById(R.id.tv_terms_condition);
            tvPrivacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);
            // A name carried over from the previous screen is shown read-only, so that name is the
            // one sent at registration.
            if (!TextUtils.isEmpty(registration_name)) {
                et_register_name.setText(registration_name);
                et_register_name.setEnabled(false);
            }
            // Each flag extra must equal "1" (case-insensitive) to show its field; any other value
            // hides it. Hidden fields are still read and sent by registration.
            if (field_Password.equalsIgnoreCase("1")) {
                et_register_password.setVisibility(View.VISIBLE);
            } else {
                et_register_password.setVisibility(View.GONE);
            }
            if (field_City.equalsIgnoreCase("1")) {
                et_register_city.setVisibility(View.VISIBLE);
            } else {
                et_register_city.setVisibility(View.GONE);
            }
            if (field_role.equalsIgnoreCase("1")) {
                llRoolSelectLayout.setVisibility(View.VISIBLE);
            } else {
                llRoolSelectLayout.setVisibility(View.GONE);
            }
            if (field_institute_code.equalsIgnoreCase("1")) {
                et_register_institute_code.setVisibility(View.VISIBLE);
            } else {
                et_register_institute_code.setVisibility(View.GONE);
            }
            // Tapping the city field opens CitySelectActivity through onClick, and the picked city
            // fills the field in onActivityResult.
            et_register_city.setOnClickListener(this);

            // ArrayAdapter reports each item's position as its id, which the reg_type arithmetic
            // in the OTP popup relies on.
            ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, type_name);
            spinner_role.setAdapter(dataAdapter2);
            // Index 2 is "Parent", so unless the user changes it, reg_type is sent as "4".
            spinner_role.setSelection(2);
        }

        String htmlStringTerms = "Terms & Conditions";
        String htmlStringPrivacy = "Privacy policy, ";
        SpannableString spanStringPrivacy = new SpannableString(htmlStringPrivacy);
        SpannableString spanStringTerms = new SpannableString(htmlStringTerms);
        // indexOf gives 0 and the end is 16 - 2 = 14, so "Privacy policy" is underlined without
        // the trailing comma and space.
        spanStringPrivacy.setSpan(new UnderlineSpan(), htmlStringPrivacy.indexOf("Privacy"), htmlStringPrivacy.length() - 2, 0);

        // Underlines the whole label, from 0 to 18.
        spanStringTerms.setSpan(new UnderlineSpan(), htmlStringTerms.indexOf("Terms"), htmlStringTerms.length(), 0);
        tvPrivacyPolicy.setText(spanStringPrivacy);
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the server's /Privacy page in whichever app handles ACTION_VIEW for that
                // address.
                String htmlString = AppResources.CK_BASE_SERVER_URL + "/Privacy";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(htmlString));
                startActivity(i);
            }
        });

        tvTermsandCondition.setText(spanStringTerms);
        tvTermsandCondition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same pattern as the privacy link, pointing at the server's /Terms page.
                String htmlString = AppResources.CK_BASE_SERVER_URL + "/Terms";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(htmlString));
                startActivity(i);
            }
        });
        // Only the AppIndex API is added; onStart and onStop drive the connection.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void onClick(View v) {
        // Request code 1 ties the picker's result to the matching branch in onActivityResult.
        if (v == et_register_city) {
            Intent intent = new Intent(RegistrationActivityPhase2.this, CitySelectActivity.class);
            intent.putExtra("cities", countryResponse);
            startActivityForResult(intent, 1);
        }
        // The register button only starts OTP verification; registration itself waits for a
        // matching code.
        if (v == ivButtonRegister) {
            makeOTPRequest();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so a cancelled picker leaves the city text and cityId
        // unchanged.
        if (resultCode == -1) {
            if (requestCode == 1) {
                // The picker's reply must carry both a city label and a cityId extra; the label is
                // for display and the id is what gets sent.
                et_register_city.setText(data.getStringExtra("city"));
                cityId = data.getStringExtra("cityId");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the mobile number to the OTP endpoint and, when status is 0, opens a popup that cannot
     * be cancelled, where the user types the code. The code is checked on the device against the
     * reply's OTP field, and only a match calls registration and closes the popup. Nothing happens
     * when mobile is empty or null.
     */
    private void makeOTPRequest() {
        if (!TextUtils.isEmpty(mobile)) {
            String URL = RestApi.Verify_OTP().toString();
            StringRequest otpVerifyRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                Log.e("Response", "otpResponse received");
                                JSONObject jsonResponse = new JSONObject(response);
                                // optInt yields 0 when status is missing or not a number, so such
                                // a reply also opens the popup. Any other value shows the server's
                                // msg as a toast.
                                int status = jsonResponse.optInt("status");
                                if (status == 0) {
                                    Dialog dialog = new Dialog(RegistrationActivityPhase2.this);
                                    // remove title of dialog
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                    // set cancelable yes or no
                                    dialog.setCancelable(false);

                                    // set content view with layout
                                    dialog.setContentView(R.layout.dialog_sms_verify);

                                    // set width and height of popup
                                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                    // The current window attributes are copied before the size is
                                    // changed, so the other attributes keep their values.
                                    // WRAP_CONTENT then sizes the popup to its layout.
                                    lp.copyFrom(dialog.getWindow().getAttributes());
                                    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    dialog.getWindow().setAttributes(lp);

                                    // show dialog
                                    dialog.show();

                                    // finding views and set
                                    // listener to it
                                    final EditText popup_edt_otp = (EditText) dialog.findViewById(R.id.popup_edt_otp);

                                    Button btnSubmit = (Button) dialog.findViewById(R.id.popup_otp_verify);
                                    Button btnSkip = (Button) dialog.findViewById(R.id.popup_otp_skip);
                                    // Skip is hidden and cancelling is disabled, so the popup
                                    // closes only after a matching OTP.
                                    btnSkip.setVisibility(View.GONE);
                                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {

                                                // Blank input is detected after trimming, but the
                                                // match below compares the untrimmed text, so a code
                                                // typed with surrounding spaces is rejected.
                                                if (popup_edt_otp.getText().toString().trim().isEmpty()) {
                                                    showToastMethod("Please Enter OTP");
                                                } else if (popup_edt_otp.getText().toString().equals(jsonResponse.optString("OTP"))) {
                                                    Log.d("Here1", "registration");
                                                    String url = RestApi.registration_NEW().toString();
                                                    // Item ids equal positions, so adding 2 maps indexes
                                                    // 0–2 to reg_type "2"–"4". The text of hidden fields
                                                    // is sent as well.
                                                    registration(url, et_register_name.getText().toString().trim(), countryName, et_register_password.getText().toString().trim(), et_register_city.getText().toString().trim(), mobile, String.valueOf(spinner_role.getSelectedItemId() + 2), et_register_institute_code.getText().toString().trim());
                                                    dialog.dismiss();
                                                } else {
                                                    showToastMethod("OOPS! OTP does not match.");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                } else {
                                    showToastMethod(jsonResponse.optString("msg"));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // Reached when the reply is not valid JSON or when building the
                                // popup throws.
                                showToastMethod("Server Error");
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Request", " Response with error" + error.getMessage());
                    showToastMethod("Server Error");
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Form-encoded body, matching the Content-Type header below.
                    params.put("mobile", mobile);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };
            // 2000 ms timeout with zero retries, so a slow OTP endpoint fails quickly into the
            // error listener.
            otpVerifyRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0,
                    1.0f));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(otpVerifyRequest, "otp_verify");

        }
    }

    /**
     * Shows a blocking progress dialog and posts the registration form. On status "1" it copies
     * feature, ad and drawer flags from the reply into SharedPreferenceUtil, then chains to
     * register_gcm with the returned stud_id. Any other status shows the server's msg. An empty
     * reply or a network error shows "Server Error". The parsed reply is kept in the jsonResponse
     * field for register_gcm's dialog.
     */
    private void registration(String url, final String user_name, String country, final String password, final String city, final String mobile_number, final String types, final String coupon) {
        // Tag used to cancel the request
        String tag_json_obj = "registration";

        final ProgressDialog mLoader = new ProgressDialog(RegistrationActivityPhase2.this);
        mLoader.setMessage("Please Wait");

        mLoader.setCancelable(false);

        mLoader.show();
        Log.d("Here", "registration");
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (Utility.isNotNull(response)) {
                    Log.d("response => ", response);
                    try {
                        // The loader is dismissed before parsing so that a JSONException below
                        // does not leave it on screen.
                        if (mLoader.isShowing())
                            mLoader.dismiss();
                        jsonResponse = new JSONObject(response);
                        // getString throws when a key is absent, and the catch only prints the
                        // trace, so the remaining writes and register_gcm are skipped with no
                        // message. Keys read with optString fall back to an empty string instead.
                        String success = jsonResponse.getString("status");
                        String message = jsonResponse.getString("msg");
                        // status is compared as text; getString turns a numeric 1 in the JSON into
                        // "1", so that also matches.
                        if (success.equalsIgnoreCase("1")) {
                            String stud_id = jsonResponse.optString("stud_id");
                            SharedPreferenceUtil.putValue("calender", jsonResponse.optString("is_calander"));

                            SharedPreferenceUtil.putValue("discuss", jsonResponse.getString("is_discussion"));

                            SharedPreferenceUtil.putValue("practice", jsonResponse.getString("is_practice"));
                            SharedPreferenceUtil.putValue("user_name", user_name);
                            SharedPreferenceUtil.putValue("user_id", stud_id);
                            SharedPreferenceUtil.putValue("store", jsonResponse.getString("is_store"));
                            SharedPreferenceUtil.putValue("test", jsonResponse.getString("is_test"));
                            SharedPreferenceUtil.putValue("role", jsonResponse.getString("role_id"));
                            SharedPreferenceUtil.putValue("premiumButton", jsonResponse.getString("is_premium_button"));
                            SharedPreferenceUtil.putValue("classStrip", jsonResponse.getString("is_class_strip"));
                            SharedPreferenceUtil.putValue("inviteButton", jsonResponse.getString("is_invite_button"));
                            SharedPreferenceUtil.putValue("classMemberBlueBox", jsonResponse.getString("is_class_member_blue_box"));
                            SharedPreferenceUtil.putValue("institute_name", jsonResponse.getString("institute_name"));
                            SharedPreferenceUtil.putValue("flag_adv_show", jsonResponse.optString("institute_status"));
                            SharedPreferenceUtil.putValue("ad_classroom_list", jsonResponse.optString("ad_classroom_list"));
                            SharedPreferenceUtil.putValue("ad_calender_event_list", jsonResponse.optString("ad_calender_event_list"));
                            SharedPreferenceUtil.putValue("ad_discussion_detail_list", jsonResponse.optString("ad_discussion_detail_list"));

                            SharedPreferenceUtil.putValue("ad_gallary_list_adapter", jsonResponse.optString("ad_gallary_list_adapter"));
                            SharedPreferenceUtil.putValue("ad_result_back_button", jsonResponse.optString("ad_result_back_button"));
                            SharedPreferenceUtil.putValue("ad_image_view_pager", jsonResponse.optString("ad_image_view_pager"));
                            SharedPreferenceUtil.putValue("ad_material_list", jsonResponse.optString("ad_material_list"));
                            SharedPreferenceUtil.putValue("ad_open_material_list", jsonResponse.optString("ad_open_material_list"));
                            SharedPreferenceUtil.putValue("ad_gallary_view_bottom", jsonResponse.optString("ad_gallary_view_bottom"));
                            SharedPreferenceUtil.putValue("ad_event_detail", jsonResponse.optString("ad_event_detail"));
                            SharedPreferenceUtil.putValue("ad_notification_activity", jsonResponse.optString("ad_notification_activity"));

                            SharedPreferenceUtil.putValue("ad_practice_qpage", jsonResponse.optString("ad_practice_qpage"));
                            SharedPreferenceUtil.putValue("ad_quiz_qpage", jsonResponse.optString("ad_quiz_qpage"));
                            SharedPreferenceUtil.putValue("ad_discussion_detail_page_open", jsonResponse.optString("ad_discussion_detail_page_open"));
                            // Several stored keys differ from the reply keys they copy, here, on
                            // the next two ad lines and in the drawer keys below, so code reading
                            // them must use the stored names.
                            SharedPreferenceUtil.putValue("ad_quize_result_back_preseed", jsonResponse.optString("ad_quiz_result_back_button"));
                            SharedPreferenceUtil.putValue("ad_parent_dashboard_bottom", jsonResponse.optString("ad_parent_dashboard_bottom"));
                            SharedPreferenceUtil.putValue("ad_discussion_list_page_card_page_bottom", jsonResponse.optString("ad_discussion_list_page_card"));

                            SharedPreferenceUtil.putValue("institute_id", jsonResponse.getString("institute_id"));

                            SharedPreferenceUtil.putValue("drawer_gallery", jsonResponse.optString("drawer_gallery"));
                            SharedPreferenceUtil.putValue("drawer_dashboard", jsonResponse.optString("drawer_dashboard"));
                            SharedPreferenceUtil.putValue("drawer_institute_profile", jsonResponse.optString("drawer_insti_profile"));
                            SharedPreferenceUtil.putValue("drawer_watchlist", jsonResponse.optString("drawer_watchlist"));
                            SharedPreferenceUtil.putValue("drawer_notice", jsonResponse.optString("drawer_notice"));
                            SharedPreferenceUtil.putValue("drawer_institute_code", jsonResponse.optString("drawer_institutecode"));
                            // This save covers the keys above; the keys written after it are
                            // covered by the second save.
                            SharedPreferenceUtil.save();
                            SharedPreferenceUtil.putValue("user111", stud_id);
                            // For role "4", the reply's student_name and student_id become
                            // userName1 and userId1. Any other role stores the registering user's
                            // own name and stud_id.
                            if (jsonResponse.getString("role_id").trim().equalsIgnoreCase("4")) {
                                SharedPreferenceUtil.putValue("userName1", jsonResponse.getString("student_name"));
                                SharedPreferenceUtil.putValue("userId1", jsonResponse.getString("student_id"));
                            } else {
                                SharedPreferenceUtil.putValue("userId1", stud_id);
                                SharedPreferenceUtil.putValue("userName1", user_name);
                            }
                            SharedPreferenceUtil.save();
                            // Called only after both saves, so the preference writes are done
                            // before the push key request starts.
                            register_gcm(gcmUrl, stud_id, deviceId);


                        } else {
                            Utility.showMessage(RegistrationActivityPhase2.this, getResources().getString(R.string.app_name), message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A reply that Utility.isNotNull rejects ends here with a generic error.
                    if (mLoader.isShowing())
                        mLoader.dismiss();
                    Utility.showMessage(RegistrationActivityPhase2.this, getResources().getString(R.string.app_name), "Server Error");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The network error path also closes the loader before showing its message.
                if (mLoader.isShowing())
                    mLoader.dismiss();
                Utility.showMessage(RegistrationActivityPhase2.this, getResources().getString(R.string.app_name), "Server Error");
            }
        }

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // Request signature: name, mobile, password, reg_type and a fixed suffix are
                // joined with "*" and passed through Utility.md5 twice, and the result is sent as
                // pauvo. The hash uses the mobile field while the mobile parameter uses
                // mobile_number; this activity passes the same value for both.
                String md5 = Utility.md5(user_name + "*" + mobile + "*" + password + "*"
                        + types + "*" + "register*SALT_PLACEHOLDER");
                String md5_2 = Utility.md5(md5);
                params.put("name", user_name);
                params.put("country", String.valueOf(countryId));
                // String.valueOf turns a null cityId into the text "null".
                params.put("city", String.valueOf(cityId));
                params.put("mobile", mobile_number);
                params.put("coupon_no", coupon);
                params.put("pwd", password);
                params.put("reg_type", types);
                params.put("register", "register");
                params.put("pauvo", md5_2);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };
        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        // 20-second timeout with zero retries, much longer than the 2-second OTP request.
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Short toast used by the OTP steps for validation and server messages.
     */
    private void showToastMethod(String s) {
        Toast toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Sends stud_id and the push key to the push registration endpoint. Either outcome saves the
     * name and city in the session and shows the same completion dialog, whose button opens
     * RegistrationPhaseTwoo with the name and finishes this screen. Only the error path also calls
     * createUserLoginSession, and only the success path copies the institute name, logo and id
     * from jsonResponse into preferences.
     */
    private void register_gcm(final String url, final String id, final String deviceID) {
        // Tag used to cancel the request
        String tag_json_obj = "json_news_req";

        // Unlike the registration loader, this dialog is left cancelable.
        final ProgressDialog progressDialog = new ProgressDialog(RegistrationActivityPhase2.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                // Name and city come from the on-screen fields, not from the registration reply.
                session.createUserName(et_register_name.getText().toString());
                session.createUserCity(et_register_city.getText().toString());
                AlertDialog alertDialog = new AlertDialog.Builder(RegistrationActivityPhase2.this).create();
                alertDialog.setTitle(getResources().getString(R.string.app_name));
                alertDialog.setMessage("Registration Successfully Completed");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "WelCome to" + " " + getResources().getString(R.string.app_name), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // In this handler the institute values are written after logoutUser and
                        // then saved, before the next screen opens.
                        session.logoutUser();
                        SharedPreferenceUtil.putValue("institute_name", jsonResponse.optString("institute_name"));
                        SharedPreferenceUtil.putValue("institute_logo", jsonResponse.optString("institute_logo"));
                        SharedPreferenceUtil.putValue("institute_id", jsonResponse.optString("institute_id"));
                        SharedPreferenceUtil.save();
                        Intent intent = new Intent(RegistrationActivityPhase2.this, RegistrationPhaseTwoo.class);
                        intent.putExtra("name", et_register_name.getText().toString().trim());
                        startActivity(intent);
                        finish();
                    }
                });
                alertDialog.show();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Only this path stores a login session, built from the mobile number and stud_id.
                session.createUserLoginSession(mobile, id);
                session.createUserName(et_register_name.getText().toString());
                session.createUserCity(et_register_city.getText().toString());
                AlertDialog alertDialog = new AlertDialog.Builder(RegistrationActivityPhase2.this).create();
                alertDialog.setTitle(getResources().getString(R.string.app_name));
                alertDialog.setMessage("Registration Successfully Completed");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "WelCome to" + " " + getResources().getString(R.string.app_name), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        session.logoutUser();
                        Intent intent = new Intent(RegistrationActivityPhase2.this, RegistrationPhaseTwoo.class);
                        intent.putExtra("name", et_register_name.getText().toString().trim());
                        startActivity(intent);
                        finish();
                    }
                });
                alertDialog.show();
            }
        }


        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                params.put("dvcid", deviceID);
                // add_dvcid is always sent as an empty string.
                params.put("add_dvcid", "");
                return params;
            }

        };
        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        // Same 20-second, no-retry policy as registration; the tag groups this request under
        // "json_news_req".
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                tag_json_obj);
    }

    /**
     * Goes back to phase one carrying the mobile number, then finishes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, RegistrationActivityPhase1.class);
        intent.putExtra("mobile", mobile);
        startActivity(intent);
        finish();
    }

    /**
     * Describes this screen as a completed VIEW action for app indexing; onStart and onStop each
     * build a fresh copy to pass to start and end.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("RegistrationActivityPhase2 Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client is connected before start is called with it.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        // end is called before disconnect, reversing the order used in onStart.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
