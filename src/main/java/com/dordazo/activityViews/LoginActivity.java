/*
 * Runs the login screen and its forgot-password flow over Volley POST requests. A successful login
 * stores the returned profile and feature flags in SharedPreferenceUtil and StdSessionManager,
 * then chains a user-detail request and a device-ID registration; the last of these picks the next
 * screen. Forgot-password is a chain of dialogs: the username request returns a user id kept in
 * Forget_User_Id, then an OTP is sent, the OTP is checked, and a new password is posted, each step
 * opening from the previous response's status 0. Every request goes through AppController's queue
 * with a 20-second timeout and no retries, and the callbacks share the dialog fields. App Indexing
 * runs between onStart and onStop on the client built in onCreate.
 */
package com.dordazo.activityViews;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dordazo.calenderModule.CalenderActivity;
import com.dordazo.calenderModule.ParentDashboard;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.common.GcmMessageHandler;
import com.dordazo.common.StdSessionManager;
import com.dordazo.common.Utility;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.RestApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so one onClick handles the login, register, forgot-password and
 * tvLogin views by comparing the tapped view's identity.
 */
public class LoginActivity extends Activity implements View.OnClickListener {


    private TextView tvLogin;
    private EditText edtUserName, edtPassword;
    ImageView btnLogin;
    /**
     * Kept as a field so the forgot-password response callback can dismiss it once the server
     * accepts the username.
     */
    Dialog dialog_Forget_Password;
    private Context context;
    ImageView ivBG;
    private Button btnForgotPassword, btnRegister;
    /**
     * Set only from a status-0 forgot-password response and read later by the Check_OTP and
     * Change_Password parameter maps, so those two steps depend on that earlier response having
     * arrived.
     */
    private String Forget_User_Id;
    /**
     * Fields rather than locals because each dialog is created in one response callback and
     * dismissed in the next step's callback.
     */
    Dialog dialog_Enter_Otp, dialog_Change_Password;
    private String TAG= LoginActivity.class.getSimpleName();
    private Animation animation;
    /**
     * Push key read once during setup and sent to the server by register_gcm as the last step of a
     * successful login.
     */
    String deviceId;
    StdSessionManager session;
    /**
     * Built in onCreate but connected only in onStart and disconnected in onStop, matching the App
     * Indexing start and end calls.
     */
    private GoogleApiClient client;
    /**
     * Its selected item, with any '+' removed, is prefixed to the typed mobile number to form the
     * login username.
     */
    private Spinner spnCountryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Keeps the activity itself as the context because the dialogs built later need an
        // activity window, not the application context.
        context = LoginActivity.this;

        // Views must be bound and listeners set before the user can tap anything, so this runs
        // right after setContentView.
        intiComponent();

        // Only App Indexing is added to the client; connecting is deferred to onStart.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void intiComponent() {
        edtUserName = (EditText) findViewById(R.id.activity_login_edt_user_name);
        tvLogin = (TextView)findViewById(R.id.tvLogin);
        // tvLogin is made visible only when CommonUtil.ahuja is true; otherwise it keeps its
        // layout visibility, but its click listener is attached either way.
        if (CommonUtil.ahuja) {
            tvLogin.setVisibility(View.VISIBLE);
        }
        tvLogin.setOnClickListener(this);
        ivBG = (ImageView) findViewById(R.id.ivBG);
        edtPassword = (EditText) findViewById(R.id.activity_login_edt_password);
        spnCountryCode=(Spinner)findViewById(R.id.spCountryCode);
        btnLogin = (ImageView) findViewById(R.id.activity_login_btn_login);
        btnLogin.setOnClickListener(this);
        btnRegister = (Button) findViewById(R.id.activity_login_btn_register);
        btnRegister.setOnClickListener(this);
        // Loaded once here and replayed on every tvLogin tap in onClick.
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.touchmove);

        btnForgotPassword = (Button) findViewById(R.id.activity_login_btn_forgotpass);
        btnForgotPassword.setOnClickListener(this);
        // The key is captured at setup time, so register_gcm sends whatever value
        // GcmMessageHandler held when this screen opened.
        deviceId = GcmMessageHandler.getSessionPushKey(LoginActivity.this);
        // Session manager created with the application context so it outlives this activity's
        // dialogs.
        session = new StdSessionManager(getApplicationContext());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Views are matched by reference, so only the exact bound instances trigger each branch.
        if (v == btnLogin) {
            // Connectivity is checked here before validation; loginComplete checks again before it
            // sends.
            if (Utility.isInternetAvailabel(context)) {
                loginComplete();
            } else {
                Utility.showMessage(context, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.msg_no_internet));
            }
        } else if (v == btnRegister) {
            Intent intent;
            // Either value of registration_cons currently leads to RegistrationActivity.
            if(SharedPreferenceUtil.getString("registration_cons", "0").equalsIgnoreCase("0"))
            {
                intent=new Intent(this, RegistrationActivity.class);
            }else{
                intent=new Intent(this, RegistrationActivity.class);
            }
            // setFlags on the next line overwrites this CLEAR_TOP, and the line after adds
            // NEW_TASK and CLEAR_TASK, so registration opens in a fresh task with the old stack
            // removed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Finishes the login screen so it is not left under the registration screen.
            finish();
        }

        // A separate if instead of else-if; since a tap matches only one view, at most one branch
        // runs.
        if (v == btnForgotPassword) {
            dialogForgotPassword();
        }

        if (v == tvLogin) {
            // Only plays the touch animation; this tap triggers no request.
            tvLogin.startAnimation(animation);
        }
    }

    /**
     * Builds and shows the first forgot-password dialog; its OK button validates the number and
     * starts the Forget_Password request chain.
     */
    private void dialogForgotPassword() {

        //Forget_Password
        dialog_Forget_Password = new Dialog(context);
        // The title bar is removed so the custom layout fills the dialog.
        dialog_Forget_Password.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_Forget_Password.setContentView(R.layout.dialog_forgot_password);
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows around
        // the content.
        dialog_Forget_Password.getWindow()
            .setBackgroundDrawable(new ColorDrawable(0));
        // The window attributes are copied so only the width changes and the dialog's other
        // settings are kept.
        WindowManager.LayoutParams lp_forgot_password = new WindowManager.LayoutParams();
        lp_forgot_password.copyFrom(dialog_Forget_Password.getWindow().getAttributes());
        lp_forgot_password.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The widened attributes are applied after show() so they take effect on the window that
        // is now displayed.
        dialog_Forget_Password.show();
        dialog_Forget_Password.getWindow()
            .setAttributes(lp_forgot_password);
        final EditText dialog_forget_mail = (EditText) dialog_Forget_Password
            .findViewById(R.id.dialog_forget_mail);
        ImageView dialog_forget_ok = (ImageView) dialog_Forget_Password
            .findViewById(R.id.dialog_forget_ok);

        // Separate spinner inside the dialog, independent of the login screen's spnCountryCode.
        Spinner dialogSpCountryCode = (Spinner)dialog_Forget_Password.findViewById(R.id.dialogSpCountryCode);
        dialog_forget_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String username_mail = dialog_forget_mail.getText().toString();
                // Read on each tap, so a code changed after the dialog opened is still used.
                String username_code = dialogSpCountryCode.getSelectedItem().toString();
                // Checks run in order: not empty, digits only, valid mobile, then online; the
                // first failure shows its message and no request is made.
                if (Utility.isNotNull(username_mail)) {
                    if(Utility.isStringNumeric(username_mail)){
                        if(Utility.isValidMobile(username_mail)) {
                            if (Utility.isInternetAvailabel(context)) {
                                String url = RestApi.ForgetPassword().toString();
                                // Strips '+' from the code and prepends it, so "+91" with
                                // "9876543210" becomes the username "919876543210".
                                Forget_Password(url, username_code.replace("+","")+""+username_mail);

                            } else {
                                showToastMethod(getString(R.string.msg_no_internet));
                            }
                        }
                        else{
                            showToastMethod("Please enter valid mobile number");
                        }
                    } else {
                        showToastMethod("Please enter valid mobile number");
                    }

                } else {
                    // Shown when the number field is empty; the other checks are skipped.
                    Toast.makeText(context, "Please enter details first", Toast.LENGTH_SHORT)
                        .show();
                }
            }
        });
    }

    /**
     * Uses the application context so the toast does not depend on this activity staying alive.
     */
    private void showToastMethod(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message,
            Toast.LENGTH_SHORT);
        toast.show();
    }

    private void loginComplete() {
        // Both fields are compared after trimming, so input made only of spaces counts as empty
        // and shows the validation message.
        if (!edtUserName.getText().toString().trim().isEmpty()
            && !edtPassword.getText().toString().trim().isEmpty()) {
            // The username must be digits only; any letter or symbol shows the email_validation
            // message and stops the login.
            if (!TextUtils.isDigitsOnly(edtUserName.getText().toString().trim())) {
                showToastMethod(getResources().getString(R.string.email_validation));
            } else {
                String url = RestApi.login_New().toString();
                // When offline this branch shows no message; the caller in onClick has already
                // reported that case.
                if (Utility.isInternetAvailabel(context)) {
                    // Builds the username as the selected code without '+' plus the trimmed
                    // number, e.g. "+1" and "5551234" give "15551234"; the password is trimmed, so
                    // edge spaces are never sent.
                    login(url, spnCountryCode.getSelectedItem().toString().replace("+","")+ edtUserName.getText().toString().trim(), edtPassword.getText()
                        .toString().trim());
                }

            }

        } else {
            showToastMethod(getResources().getString(
                R.string.activity_login_email_password_validation));
        }
    }

    /**
     * Posts the credentials; on status "1" it stores the response fields and calls getUserDetail,
     * otherwise it shows the server message, and a network error shows "Server Error".
     */
    private void login(String url, final String user_name, final String password) {

        String tag_json_obj = "login";

        // Blocks the screen while the request runs; both the success and error listeners dismiss
        // it.
        final ProgressDialog mLoader;
        mLoader = new ProgressDialog(context);
        mLoader.setMessage("Please Wait");
        mLoader.setCancelable(false);
        mLoader.show();

        // Index 0 is never written; indexes 1 to 11 hold the parsed fields used below for the
        // session calls.
        final String[] result = new String[12];

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
            url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("LoginAct", "response => "+response);
                // A null or empty body skips all parsing, leaving the user on the login screen
                // with no message.
                boolean status = Utility.isNotNull(response);
                if (mLoader.isShowing()){
                    mLoader.dismiss();
                }
                try {
                    if (status){


                        // Parsing starts at the first '{', so text before the JSON, e.g.
                        // "notice{...}", is skipped; with no brace indexOf gives -1, Math.max
                        // makes it 0, and the whole string is parsed, which throws and is caught
                        // below.
                        JSONObject jsonResponse = new JSONObject(response.substring(Math.max(0, response.indexOf("{"))));

                        String city, success, message, stud_id, name, pro_pic,role_id,role,institute_id,institute_name, countryName;
                        // getString throws when "status" or "msg" is absent, which jumps to the
                        // catch with nothing stored.
                        success = jsonResponse.getString("status");
                        message = jsonResponse.getString("msg");
                        // Any status other than "1" shows the server's msg and returns, so nothing
                        // below runs for a rejected login.
                        if (!success.equalsIgnoreCase("1")) {
                            Utility.showMessage(context, getResources().getString(R.string.app_name), message);
                            return;
                        }
                        // These keys are required; a missing one throws before any preference is
                        // written.
                        city = jsonResponse.getString("city");
                        stud_id = jsonResponse.getString("ID");
                        name = jsonResponse.getString("name");
                        pro_pic = jsonResponse.getString("profile_pic");
                        role_id = jsonResponse.getString("role_id");
                        role = jsonResponse.getString("role");
                        institute_id = jsonResponse.getString("institute_id");
                        institute_name = jsonResponse.getString("institute_name");
                        countryName = jsonResponse.getString("countryName");
                        // A role_id of "2" fires an analytics event; the value is compared
                        // untrimmed here.
                        if(role_id.equalsIgnoreCase("2")){
                            CommonUtil.eventCall("Faculty Dashboard");
                        }

                        //COMMON
                        SharedPreferenceUtil.putValue("role", role_id);
                        // The user id is written under several keys ("user111", "user_id", and
                        // later "userId1") because other screens read it under different names.
                        SharedPreferenceUtil.putValue("user111", stud_id);
                        // getString on these flags throws if a key is missing, after earlier
                        // values were already put but before save() runs.
                        SharedPreferenceUtil.putValue("calender", jsonResponse.getString("is_calander"));
                        SharedPreferenceUtil.putValue("is_calender_only", jsonResponse.getString("is_only_calander"));

                        SharedPreferenceUtil.putValue("discuss", jsonResponse.getString("is_discussion"));
                        SharedPreferenceUtil.putValue("practice", jsonResponse.getString("is_practice"));

                        //UserName
                        SharedPreferenceUtil.putValue("user_name", name);
                        SharedPreferenceUtil.putValue("user_id", stud_id);
                        SharedPreferenceUtil.putValue("profilePicLogin", pro_pic);


                        // optString returns "" for absent keys, so these ad and drawer settings
                        // never abort the login.
                        Log.e("in Login", "user_status:"+jsonResponse.optString("institute_status"));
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
                        // Stored under a key that differs from the response key
                        // "ad_quiz_result_back_button"; readers must use the stored name.
                        SharedPreferenceUtil.putValue("ad_quize_result_back_preseed", jsonResponse.optString("ad_quiz_result_back_button"));
                        SharedPreferenceUtil.putValue("ad_parent_dashboard_bottom", jsonResponse.optString("ad_parent_dashboard_bottom"));
                        // Likewise stored under a longer key than the response's
                        // "ad_discussion_list_page_card".
                        SharedPreferenceUtil.putValue("ad_discussion_list_page_card_page_bottom", jsonResponse.optString("ad_discussion_list_page_card"));
                        // These feature flags use getString, so each of them is required in a
                        // successful response.
                        SharedPreferenceUtil.putValue("store", jsonResponse.getString("is_store"));

                        SharedPreferenceUtil.putValue("test", jsonResponse.getString("is_test"));
                        SharedPreferenceUtil.putValue("premiumButton", jsonResponse.getString("is_premium_button"));
                        SharedPreferenceUtil.putValue("classStrip", jsonResponse.getString("is_class_strip"));
                        SharedPreferenceUtil.putValue("inviteButton", jsonResponse.getString("is_invite_button"));
                        SharedPreferenceUtil.putValue("classMemberBlueBox", jsonResponse.getString("is_class_member_blue_box"));

                        SharedPreferenceUtil.putValue("institute_name", institute_name);
                        SharedPreferenceUtil.putValue("institute_id", institute_id);

                        SharedPreferenceUtil.putValue("drawer_gallery", jsonResponse.optString("drawer_gallery"));
                        SharedPreferenceUtil.putValue("drawer_dashboard", jsonResponse.optString("drawer_dashboard"));
                        SharedPreferenceUtil.putValue("drawer_institute_profile", jsonResponse.optString("drawer_insti_profile"));
                        SharedPreferenceUtil.putValue("drawer_watchlist", jsonResponse.optString("drawer_watchlist"));
                        SharedPreferenceUtil.putValue("drawer_notice", jsonResponse.optString("drawer_notice"));
                        SharedPreferenceUtil.putValue("drawer_institute_code", jsonResponse.optString("drawer_institutecode"));

                        // Persists everything put so far before the role-specific values are
                        // added.
                        SharedPreferenceUtil.save();

                        // Role "4" stores the linked student's id and name, any other role stores
                        // the user's own, so later screens can read "userId1" and "userName1" for
                        // either case.
                        if(role_id.trim().equalsIgnoreCase("4")){
                            SharedPreferenceUtil.putValue("userId1", jsonResponse.getString("student_id"));
                            SharedPreferenceUtil.putValue("userName1", jsonResponse.getString("student_name"));
                        }else{
                            SharedPreferenceUtil.putValue("userId1", stud_id);
                            SharedPreferenceUtil.putValue("userName1", name);
                        }

                        // Saved again so the role-specific values are persisted as well.
                        SharedPreferenceUtil.save();

                        result[1] = success;
                        result[2] = message;
                        result[3] = stud_id;
                        result[4] = city;
                        result[5] = name;
                        result[6] = pro_pic;
                        result[7] = role_id;
                        result[8] = role;
                        result[9] = institute_id;
                        result[10] = institute_name;
                        result[11] = countryName;
                        // The session's login name is the combined code-plus-number string, paired
                        // with the server user id.
                        session.createUserLoginSession(user_name,result[3]);
                        session.createUserCity(result[4]);
                        session.createUserName(result[5]);
                        session.createUserPic(result[6]);
                        session.createInstituteId(result[9]);
                        session.createInstituteName(result[10]);

                        if (success.equalsIgnoreCase("1")) {
                            // Next step of the login chain: the user-detail request, keyed by the
                            // server user id in result[3].
                            String url = RestApi.getUserDetail().toString();
                            getUserDetail(url, result[3]);
                        } else {
                            Utility.showMessage(
                                context,
                                getResources().getString(
                                    R.string.app_name),
                                message);
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed; the loader is already dismissed and the
                    // user stays on this screen with no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Dismisses the loader only if still shown, then reports a generic "Server Error"
                // for any network or HTTP failure.
                if (mLoader.isShowing()){
                    mLoader.dismiss();
                }

                Utility.showMessage(
                    context,
                    getResources().getString(
                        R.string.app_name),"Server Error");


            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // pauvo is the MD5 of the MD5 of username, password and fixed literals joined with
                // '@', all computed on the device for each request.
                String md5=Utility.md5(user_name+"@"+password+"@loginit"+"@YOUR_LOGIN_SALT");
                String md5_2=Utility.md5(md5);

                // Sent form-encoded, matching the Content-Type header set in getHeaders.
                params.put("mobile", user_name);
                params.put("pwd", password);
                params.put("loginit", "loginit");
                params.put("pauvo", md5_2);

                // Logs only the parameter names, never their values.
                Log.e(TAG, "PARAMS lOGIN" + params.keySet());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };

        // A 20000 ms timeout with zero retries, so each login is sent once; the multiplier 1.0 has
        // no effect without retries.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
            20000, 0,

            1.0f));
        // Queued on the app-wide Volley queue under the tag "login".
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * First forgot-password step: posts the username, and on status 0 stores the returned user id
     * and requests an OTP.
     */
    private void Forget_Password(String url, final String username) {

        Log.e(TAG,"Forget_Password CALLED >>");
        String tag_json_obj = "json_news_req";
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Verifying");
        // Unlike the login loader this one is cancelable; both listeners dismiss it.
        progressDialog.show();

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    progressDialog.dismiss();

                    boolean status = Utility.isNotNull(response);

                    try {
                        if (status) {
                            // Parsed without the brace trimming used in login, so any text before
                            // the JSON raises JSONException, which is only printed.
                            JSONObject jsonResponse = new JSONObject(response);
                            // optInt gives 0 when "status" is absent or not numeric, so such a
                            // response follows the status-0 branch, where getString("user_id") may
                            // then throw.
                            int statusCode=jsonResponse.optInt("status");
                            String msg=jsonResponse.optString("msg");

                            // Status 0 continues the chain, 1 and 101 show the server message, and
                            // any other code does nothing visible.
                            if(statusCode==0)
                            {
                                Log.e(TAG,"Forget_Password SUCCESS >>");
                                dialog_Forget_Password.dismiss();
                                // The user id must come back with status 0; it is the id every
                                // later OTP and password step sends.
                                Forget_User_Id = jsonResponse.getString("user_id");
                                // Overwrites "user_id", the same key the login response writes.
                                SharedPreferenceUtil.putValue("user_id", Forget_User_Id);
                                Log.e(TAG, "Forget_User_Id >>" + Forget_User_Id);
                                String url = RestApi.Send_OTP().toString();
                                Log.e(TAG, "Send_Forget_OTP url >>" + url);
                                // OTP Protocol for Chang Password...
                                Send_Forget_OTP(url, Forget_User_Id);
                            }
                            else if(statusCode==1)
                            {
                                Log.e(TAG,"Forget_Password FAIL >>");
                                Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
                            }
                            else if(statusCode==101)
                            {
                                Log.e(TAG,"Forget_Password NO_RECORD >>");
                                Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // A network error only closes the progress dialog; no message is shown and the
                    // forgot-password dialog stays open.
                    progressDialog.dismiss();
                }
            }){

            @Override
            protected Map<String, String> getParams()
                throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                params.put("username", username);

                Log.e(TAG, "Forget_Password PARAMS" + params.toString());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
            20000, 0,

            1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Second step: asks the server to send an OTP for the user id and, on status 0, shows the OTP
     * entry dialog whose button runs Check_OTP.
     */
    private void Send_Forget_OTP(String url, final String user_id) {

        Log.e(TAG,"Send_Forget_OTP CALLED >> ");
        String tag_json_obj = "json_news_req";
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // No progress dialog is shown for this request; the next dialog or a toast is
                    // the only feedback.
                    boolean status = Utility.isNotNull(response);

                    try {
                        if (status) {

                            JSONObject jsonResponse = new JSONObject(response);
                            int statusCode=jsonResponse.optInt("status");
                            String msg=jsonResponse.optString("msg");

                            if(statusCode==0){

                                // Built only after the server confirms the OTP was sent, and kept
                                // in a field so Check_OTP can dismiss it.
                                dialog_Enter_Otp = new Dialog(context);
                                dialog_Enter_Otp.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog_Enter_Otp.setContentView(R.layout.dialog_entere_otp);
                                // A tap outside does not close it, so the flow can only be left
                                // through the back key or the server steps.
                                dialog_Enter_Otp.setCanceledOnTouchOutside(false);
                                dialog_Enter_Otp.getWindow().setBackgroundDrawable(
                                    new ColorDrawable(0));
                                WindowManager.LayoutParams lp_enter_otp = new WindowManager.LayoutParams();
                                lp_enter_otp.copyFrom(dialog_Enter_Otp.getWindow().getAttributes());
                                lp_enter_otp.width = WindowManager.LayoutParams.MATCH_PARENT;

                                dialog_Enter_Otp.show();
                                dialog_Enter_Otp.getWindow()
                                    .setAttributes(lp_enter_otp);
                                final EditText dialog_Enter_OTP = (EditText) dialog_Enter_Otp
                                    .findViewById(R.id.dialog_Enter_otp);

                                ImageView dialog_enter_ok = (ImageView) dialog_Enter_Otp
                                    .findViewById(R.id.dialog_enter_ok);
                                dialog_enter_ok.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        String otp=dialog_Enter_OTP.getText().toString();
                                        // Requires a non-empty OTP and a connection before sending
                                        // it for checking.
                                        if(Utility.isNotNull(otp) && Utility.isInternetAvailabel(context))
                                        {
                                            String url = RestApi.Check_OTP().toString();
                                            Log.e(TAG, "Check_OTP url >>" + url);
                                            // Check OTP Protocol for Chang Password...
                                            Check_OTP(url, otp);

                                        } else {
                                            Toast.makeText(context,"NO INTERNET CONNECTION", Toast.LENGTH_SHORT)
                                                .show();
                                        }

                                    }
                                });
                                Log.e(TAG,"Send_Forget_OTP SUCCESS >> ");
                                // Shows the server's message, e.g. that the OTP was sent, on top
                                // of the new dialog.
                                Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
                            }
                            else if(statusCode==1)
                            {
                                Log.e(TAG,"Send_Forget_OTP FAIL >> ");
                                Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
                            }
                            else if(statusCode==101)
                            {
                                Log.e(TAG,"Send_Forget_OTP NO_RECORD >> ");
                                Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Shows the error's text form as the toast message.
                    Toast.makeText(context, "" + error, Toast.LENGTH_SHORT).show();

                }
            }){

            @Override
            protected Map<String, String> getParams()
                throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // Posts the id passed in, which comes from Forget_User_Id.
                params.put("user_id", user_id);

                Log.e(TAG, "SEND FORGET PARAMS >>" + params.toString());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
            20000,
            0,

            1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq,
            tag_json_obj);
    }

    /**
     * Third step: posts the stored user id with the typed OTP and, on status 0, replaces the OTP
     * dialog with the change-password dialog.
     */
    private void Check_OTP(String url, final String otp) {

        String tag_json_obj = "json_news_req";
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Verifying");
        progressDialog.show();
        // Set after show(); the flag still applies to the dialog already on screen.
        progressDialog.setCanceledOnTouchOutside(false);
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    progressDialog.dismiss();

                    boolean status = Utility.isNotNull(response);
                    try {
                        if (status) {

                            JSONObject jsonResponse = new JSONObject(response);
                            int statusCode=jsonResponse.optInt("status");
                            String msg=jsonResponse.optString("msg");
                            if(statusCode==0)
                            {
                                Log.e(TAG,"Check_OTP SUCCESS >> ");
                                // The OTP dialog is closed only on a status-0 answer, so a wrong
                                // OTP leaves it open for another try.
                                dialog_Enter_Otp.dismiss();
                                dialog_Change_Password = new Dialog(context);
                                dialog_Change_Password
                                    .requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog_Change_Password
                                    .setContentView(R.layout.dialog_change_password);
                                // A tap outside does not close it, matching the OTP dialog.
                                dialog_Change_Password.setCanceledOnTouchOutside(false);
                                dialog_Change_Password.getWindow().setBackgroundDrawable(
                                    new ColorDrawable(0));
                                WindowManager.LayoutParams lp_change_password = new WindowManager.LayoutParams();
                                lp_change_password
                                    .copyFrom(dialog_Change_Password.getWindow().getAttributes());
                                lp_change_password.width = WindowManager.LayoutParams.MATCH_PARENT;

                                dialog_Change_Password.show();
                                dialog_Change_Password.getWindow()
                                    .setAttributes(lp_change_password);
                                final EditText dialog_change_password = (EditText) dialog_Change_Password
                                    .findViewById(R.id.dialog_change_password);
                                final EditText dialog_change_password_confirm = (EditText) dialog_Change_Password
                                    .findViewById(R.id.dialog_change_password_confirm);
                                ImageView dialog_change_password_ok = (ImageView) dialog_Change_Password
                                    .findViewById(R.id.dialog_change_password_ok);
                                dialog_change_password_ok
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            String new_password = dialog_change_password.getText().toString();
                                            String new_password_confirm = dialog_change_password_confirm.getText().toString();
                                            // The request is sent only when both fields are
                                            // identical and not empty; a mismatch or empty entry
                                            // does nothing and shows no message.
                                            if (new_password.equals(new_password_confirm))
                                            {
                                                if(Utility.isNotNull(new_password))
                                                {
                                                    String url = RestApi.Change_Password().toString();
                                                    Log.e(TAG, "Change_Password url >>" + url);
                                                    // Final step, with the new password as typed,
                                                    // untrimmed.
                                                    Change_Password(url, new_password);
                                                }
                                            }

                                        }
                                    });
                            }
                            else if(statusCode==1)
                            {
                                Log.e(TAG,"Check_OTP FAIL >> ");
                                Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
                            }
                            else if(statusCode==101)
                            {
                                Log.e(TAG,"Check_OTP NO_RECORD >> ");
                                Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    progressDialog.dismiss();

                }
            }){

            @Override
            protected Map<String, String> getParams()
                throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // Taken from the field set by the forgot-password response rather than passed in.
                params.put("user_id", Forget_User_Id);
                params.put("otp", otp);

                // Logs names only, so the OTP is not written to the log.
                Log.e(TAG, "CHECK OTP PARAMS >>" + params.keySet());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
            20000, 0,

            1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq,
            tag_json_obj);
    }

    /**
     * Last step: posts the stored user id with the new password; status 0 closes the dialog and
     * shows the server message.
     */
    private void Change_Password(String url, final String new_password) {

        String tag_json_obj = "json_news_req";
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    progressDialog.dismiss();

                    boolean status = Utility.isNotNull(response);

                    try {
                        if (status) {

                            JSONObject jsonResponse = new JSONObject(response);
                            int statusCode=jsonResponse.optInt("status");
                            String msg=jsonResponse.optString("msg");
                            if(statusCode==0)
                            {
                                Log.e(TAG,"Change_Password SUCCESS");
                                // Only a successful change closes the dialog; on 1 or 101 it stays
                                // open so the user can retry.
                                dialog_Change_Password.dismiss();
                                Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
                            }
                            else if(statusCode==1)
                            {
                                Log.e(TAG,"Change_Password FAIL");
                                Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
                            }
                            else if(statusCode==101)
                            {
                                Log.e(TAG,"Change_Password NO_RECORD");
                                Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // A network error only dismisses the progress dialog, leaving the
                    // change-password dialog open.
                    progressDialog.dismiss();

                }
            }) {

            @Override
            protected Map<String, String> getParams()
                throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", Forget_User_Id);
                // Sent as typed in the dialog; confirmation was already checked before this call.
                params.put("new_pass", new_password);

                Log.e(TAG, "CHANGE PASSWORD PARAMS>>" + params.keySet());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
            20000, 0,

            1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq,
            tag_json_obj);
    }

    /**
     * Fetches the logged-in user's details after a successful login, stores them in both
     * preference stores, then starts register_gcm with the same id.
     */
    private void getUserDetail(String url,final String id)
    {
        Log.e(TAG, "Change_Password CALLED"+id);
        String tag_json_obj = "json_news_req";

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // No progress dialog here; the login loader was dismissed earlier, so the
                    // screen stays interactive while this runs.
                    Log.d(TAG, "pro response => " + response);
                    boolean status = Utility.isNotNull(response);
                    if (status)
                    {
                        try
                        {
                            // Same leading-brace trimming as the login response, so text before
                            // the JSON is ignored.
                            JSONObject mainJObj = new JSONObject(response.substring(Math.max(0, response.indexOf("{"))));

                            int statusCode=mainJObj.optInt("status");
                            // The message is read but not used.
                            mainJObj.optString("msg");

                            // Any non-zero status ends the chain silently, leaving the user on the
                            // login screen.
                            if(statusCode==0)
                            {
                                // Only the first element of the "info" array is read; an empty
                                // array throws JSONException.
                                JSONObject	jObj	=	mainJObj.getJSONArray("info").getJSONObject(0);
                                // These values go both to StdSessionManager preferences and to
                                // SharedPreferenceUtil because different screens read each store.
                                StdSessionManager.setPreference(LoginActivity.this, "countryid", jObj.getString("countrie_id"));
                                SharedPreferenceUtil.putValue("countryId", jObj.getString("countrie_id"));
                                // optString here tolerates a missing city, but getString on the
                                // next line throws in that case.
                                SharedPreferenceUtil.putValue("cityName1", jObj.optString("city"));
                                StdSessionManager.setPreference(LoginActivity.this, "cityid", jObj.getString("city"));
                                StdSessionManager.setPreference(LoginActivity.this, "institute_id", jObj.getString("institute_id"));
                                StdSessionManager.setPreference(LoginActivity.this,"isadmin",jObj.getString("is_admin"));
                                StdSessionManager.setPreference(LoginActivity.this, "class_create", jObj.getString("class_create"));
                                SharedPreferenceUtil.putValue("institute_logo", jObj.optString("institute_logo"));
                                SharedPreferenceUtil.putValue("pic111", jObj.optString("profile_pic"));
                                SharedPreferenceUtil.putValue("class_create", jObj.getString("class_create"));
                                SharedPreferenceUtil.putValue("can_discuss", jObj.getString("can_discuss"));
                                SharedPreferenceUtil.putValue("can_create_store", jObj.getString("can_create_store"));
                                StdSessionManager.setPreference(LoginActivity.this, "can_discuss", jObj.getString("can_discuss"));
                                Log.i("userProfilepic",jObj.optString("profile_pic"));
                                // Saved before the device registration so the details persist even
                                // if that request fails.
                                SharedPreferenceUtil.save();

                                //Register GCM

                                String url = RestApi.registerGCM().toString();
                                // deviceId is the push key captured when the screen was set up.
                                register_gcm(url,id,deviceId);

                            }

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }
                }
            },
            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Shown for any failure of the user-detail request; the chain stops here.
                    Toast.makeText(LoginActivity.this,"Device ID Registration Fail. Please try again...", Toast.LENGTH_SHORT).show();
                }
            }) {

            @Override
            protected Map<String, String> getParams()
                throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                // Only the user id is posted; no Content-Type header is overridden for this
                // request.
                params.put("user_id", id);

                return params;
            }

        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
            20000, 0,

            1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq,
            tag_json_obj);

    }
    /** Leaves the login for the parent dashboard or the home screen when the device id was not registered. */
    private void openHomeWithoutDeviceId() {
        // Role "4" is the value stored from the login response under "role"; any other role, or
        // none, goes to StartActivity.
        if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4")) {
            startActivity(new Intent(context, ParentDashboard.class));
        } else {
            startActivity(new Intent(context, StartActivity.class));
        }
        finish();
    }

    /**
     * Final login step: posts the user id and push key, then routes by the stored is_calender_only
     * and role flags; any failure still leads into the app through openHomeWithoutDeviceId.
     */
    private void register_gcm(String url, final String id, final String deviceID) {
        String tag_json_obj = "json_news_req";
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    try {
                        // The body must be JSON; otherwise the catch below still opens the home
                        // screen.
                        JSONObject jsonObject = new JSONObject(response);

                        // Calendar-only users without role "4" go to CalenderActivity; role "4"
                        // always goes to ParentDashboard.
                        if (SharedPreferenceUtil.getString("is_calender_only", "").equalsIgnoreCase("1")) {

                            // In this calendar-only branch finish() is not called, so the login
                            // screen stays on the back stack.
                            if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4")) {
                                startActivity(new Intent(context, ParentDashboard.class));
                            } else {
                                startActivity(new Intent(context, CalenderActivity.class));
                            }
                        } else {
                            if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4")) {
                                startActivity(new Intent(context, ParentDashboard.class));
                            } else {
                                // Hands the profile picture URL from this response to
                                // StartActivity, empty when absent.
                                startActivity(new Intent(context, StartActivity.class).putExtra("profile_pic", jsonObject.optString("profile_pic")));
                            }

                            finish(); // call finish() method only when request is success.
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A response that is not JSON is treated like a failed registration and
                        // still leaves the login screen.
                        openHomeWithoutDeviceId();
                    }

                }
            },
            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Navigation happens first and also finishes this activity; the toast uses the
                    // context captured earlier.
                    openHomeWithoutDeviceId();
                    Toast.makeText(context,"Device ID Registration Fail. Please try again...", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }) {

            @Override
            protected Map<String, String> getParams()
                throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // The fixed "add_dvcid" value is sent alongside the user id and device key.
                params.put("add_dvcid", "add_dvcid");
                params.put("id", id);
                params.put("dvcid", deviceID);
                Log.i("Registration", "params:" + params);
                return params;
            }

        };

        // Same single-attempt policy as the other requests: 20 s timeout, no retries.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
            20000, 0,

            1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and SplashPagerActivity is then started in its place.
        super.onBackPressed();
        startActivity(new Intent(context, SplashPagerActivity.class));
        finish();
    }


    /**
     * Builds the App Indexing view action for this screen.
     */
    public Action getIndexApiAction() {

        // The page is described by a fixed name and URL; the same Action is rebuilt for both start
        // and end calls.
        Thing object = new Thing.Builder()
            .setName("Login Page")
            .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
            .build();
        // A completed view action marks that the user has viewed this page.
        return new Action.Builder(Action.TYPE_VIEW)
            .setObject(object)
            .setActionStatus(Action.STATUS_TYPE_COMPLETED)
            .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before start so the indexing call has a connection to use.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        // Ended before disconnecting, the reverse of onStart's order.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
