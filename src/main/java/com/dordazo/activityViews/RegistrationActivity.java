/*
 * Runs a sign-up screen that collects a name, password, country code, city, mobile number, coupon
 * and registration type, then checks the mobile number with a one-time code before it creates the
 * account. A register click validates the fields and starts SendOTPTask. On status 0 that task
 * shows a code dialog, and a matching code calls registration. registration posts the form with a
 * double-MD5 check value, stores many response flags through SharedPreferenceUtil, then calls
 * register_gcm with the returned student id and the push key read in onCreate. Country and city
 * come back from two picker activities, and fields such as mobile, types, coupan, countryId,
 * cityId and jsonResponse carry state between these asynchronous steps.
 */
package com.dordazo.activityViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.common.GcmMessageHandler;
import com.dordazo.common.JSONParser;
import com.dordazo.common.StdSessionManager;
import com.dordazo.common.Utility;
import com.dordazo.model.CouserListModel;
import com.dordazo.sharedpefrence.UserSessionManager;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.AppResources;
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

public class RegistrationActivity extends Activity implements View.OnClickListener {
	private String TAG = RegistrationActivity.class.getSimpleName();
	/**
	 * Filled only by GetCourseList, which appends to it without clearing it first.
	 */
	private ArrayList<CouserListModel> courseArrayList = new ArrayList<>();
	/**
	 * Display strings built from courseArrayList; GetCourseList clears and rebuilds it from the
	 * whole list on each successful response.
	 */
	private ArrayList<String> courseFillList = new ArrayList<>();
	private Spinner spnType;
	private TextView tvPrivacyPolicy;
	private TextView tvTermsandCondition;
	private EditText edtName, edtPassword, edtCity, edtCouponCode, edtCountry;
	private ImageView btnRegister;
	private Context context;
	/**
	 * Stays 1 until the country picker returns. It is then replaced by the picker's "countryId"
	 * extra and sent as the numeric "country" form value.
	 */
	int countryId=1;
	/**
	 * Built once, when the activity is constructed, and used by registration when it calls
	 * register_gcm.
	 */
	String gcmUrl = RestApi.registerGCM_New().toString();
	/**
	 * Written on the background thread by SendOTPTask.doInBackground. If a request throws, it
	 * keeps whatever value it held before.
	 */
	JSONObject json;
	/**
	 * Both are set in onClick just before SendOTPTask starts, because doInBackground reads them.
	 * types is the numeric registration type as text.
	 */
	String coupan,types;
	String deviceId;
	/**
	 * Country code with '+' removed followed by the typed number, e.g. "+91" and "9876543210" give
	 * "919876543210". The OTP request, the registration hash and the login session all reuse this
	 * value.
	 */
	String mobile;
	
	private EditText edtMobileNumber;
	/**
	 * Holds the last registration response so that the welcome dialog in register_gcm can read
	 * institute fields from it later.
	 */
	JSONObject jsonResponse;
	UserSessionManager sessionManager;
	StdSessionManager session;
	
	/**
	 * cityJson is the city list returned by the country picker and passed unchanged to the city
	 * picker. cityId is the id the city picker returns.
	 */
	String cityJson, cityId;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		context = this;
		session = new StdSessionManager(getApplicationContext());
		// The push key is read once here and later sent as "dvcid" by register_gcm.
		deviceId = GcmMessageHandler.getSessionPushKey(context);
		initializeView();
	}

	private void initializeView() {
		sessionManager = new UserSessionManager(context);
		edtName = findViewById(R.id.activity_register_edt_name);
		edtCountry = findViewById(R.id.activity_register_edt_country);
		edtPassword = findViewById(R.id.activity_register_edt_password);
		edtCity = findViewById(R.id.activity_register_edt_city);
		edtMobileNumber = findViewById(R.id.activity_register_edt_mobile_number);
		btnRegister = findViewById(R.id.activity_register_btn_submit);
		spnType = findViewById(R.id.activity_register_spn_type);
		edtCouponCode =  findViewById(R.id.activity_register_phase_two_edt_enter_code);
		tvPrivacyPolicy = findViewById(R.id.tv_privacy_policy);
		tvTermsandCondition = findViewById(R.id.tv_terms_condition);
		btnRegister.setOnClickListener(this);
		edtCountry.setOnClickListener(this);
		edtCity.setOnClickListener(this);
		
		
		// Set up spnr for type selection
		String[] type_name = { "Karobari Sabhy","Member"};
		// The order of these two entries matters: onClick turns the selected position into the
		// reg_type value.
		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, type_name);
		spnType.setAdapter(dataAdapter2);
		
		
		String htmlStringPrivacyText="Privacy policy, ";
		String htmlStringTermsText="Terms & Conditions";

		SpannableString spanStringPrivacy = new SpannableString(htmlStringPrivacyText);
		// The underline runs from index 0 to length minus 2, i.e. 0 to 14 of the 16-character
		// text, so it covers "Privacy policy" but not the trailing ", ".
		spanStringPrivacy.setSpan(new UnderlineSpan(), htmlStringPrivacyText.indexOf("Privacy"), (htmlStringPrivacyText.length()-2), 0);
		SpannableString spanStringTerms = new SpannableString(htmlStringTermsText);
		spanStringTerms.setSpan(new UnderlineSpan(), htmlStringTermsText.indexOf("Terms"), htmlStringTermsText.length(), 0);
		tvPrivacyPolicy.setText(spanStringPrivacy);
		tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the server's privacy page in whatever app handles ACTION_VIEW for the URL.
				// The terms link below works the same way with "Terms".
				String htmlString= AppResources.CK_BASE_SERVER_URL+"Privacy";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(htmlString));
				startActivity(i);
			}
		});
		tvTermsandCondition.setText(spanStringTerms);
		tvTermsandCondition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String htmlString= AppResources.CK_BASE_SERVER_URL+"Terms";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(htmlString));
				startActivity(i);
			}
		});
	}

	private void getCourseDetail() {
		String course_list = RestApi.getCourse().toString();
		GetCourseList(course_list);
	}

	@Override
	public void onClick(View v) {

		if (v == btnRegister) {
			// ArrayAdapter item ids equal positions, so "Karobari Sabhy" (position 0) gives
			// reg_type "2" and "Member" (position 1) gives "3".
			types = String.valueOf(spnType.getSelectedItemId() + 2);
			mobile = edtCountry.getText().toString().replace("+", "") + edtMobileNumber.getText().toString();

			// Rejects names made only of digits. An empty name also yields true here, but the
			// emptiness checks below already catch it.
			boolean digitsOnly = TextUtils.isDigitsOnly(edtName.getText().toString().trim());
			// Name, password, city, mobile number and coupon are all required. The country code is
			// not checked directly, but the city can only be picked after a country (see the
			// edtCity branch).
			if (edtName.getText().toString().trim().isEmpty() ||
					edtPassword.getText().toString().trim().isEmpty() ||
					edtCity.getText().toString().trim().isEmpty()||
					edtMobileNumber.getText().toString().trim().isEmpty()|| 
					edtCouponCode.getText().toString().trim().isEmpty() ||
					digitsOnly) {
				Utility.showMessage(context, getResources().getString(R.string.app_name), "Make sure all fields are correct!");
			} else {
				coupan = edtCouponCode.getText().toString().trim();
				// For the "Member" type the typed name is stored early under "userName1";
				// registration later overwrites that key with its own value.
				if(spnType.getSelectedItem().toString().equalsIgnoreCase("member")){
					SharedPreferenceUtil.putValue("userName1", edtName.getText().toString());
				}
				// The OTP request runs off the main thread. Its result decides whether the
				// verification dialog appears.
				new SendOTPTask().execute();
			}
		}
		else if(v== edtCity){
			// The city picker needs cityJson, which only the country picker supplies, so a country
			// code must be present first.
			if(TextUtils.isEmpty(edtCountry.getText().toString())){
				Toast.makeText(this, "Select Country Code", Toast.LENGTH_SHORT).show();
			}
			else{
				Intent intent = new Intent(this, CitySelectActivity.class);
				
				intent.putExtra("cities", cityJson);
				startActivityForResult(intent, 1);
			}
		}
		else if(v== edtCountry){
			Intent intent = new Intent(this, CountrySelectActivity.class);
			startActivityForResult(intent, 2);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 1 is the city picker and 2 is the country picker, matching the
		// startActivityForResult calls in onClick.
		if(requestCode == 1 && resultCode== Activity.RESULT_OK){
			String cityName = data.getStringExtra("city");
			edtCity.setText(cityName);
			
			cityId = data.getStringExtra("cityId");
			Log.d(TAG, "onActivityResult: "+cityId);
			
		}
		else if(requestCode == 2 && resultCode== Activity.RESULT_OK){
			String country = data.getStringExtra("country");
			edtCountry.setText(country);
			
			Log.i("countryId", ""+countryId);
			cityJson = data.getStringExtra("cities");
			// Falls back to 0 when the picker sends no id. The value is persisted so other screens
			// can read the chosen country.
			countryId= data.getIntExtra("countryId", 0);
			SharedPreferenceUtil.putValue("countryId", countryId);
			// The old city belongs to the previous country, so the field is emptied and a city
			// must be picked again.
			edtCity.setText("");
		}
	}

	/**
	 * Posts to the course endpoint with no form values. Each entry of the "course" array becomes a
	 * CouserListModel, and malformed JSON is only printed. Network errors are ignored.
	 */
	private void GetCourseList(String courseList_url) {
		String tag_json_obj = "course_list";
		StringRequest json_obj_request = new StringRequest(Request.Method.POST, courseList_url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (Utility.isNotNull(response)) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								JSONArray courseList = jsonObject.optJSONArray("course");
								if (courseList != null) {
									for (int i = 0; i < courseList.length(); i++) {
										courseArrayList.add(new CouserListModel(courseList.getJSONObject(i)));
									}
								}
								courseFillList.clear();
								if (courseArrayList.size() > 0) {
									for (int i = 0; i < courseArrayList.size(); i++) {
										courseFillList.add(courseArrayList.get(i).getCourseList());
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}
		};

		// 20-second timeout and zero retries, so the backoff multiplier of 1.0 never takes effect.
		json_obj_request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		AppController.getInstance().addToRequestQueue(json_obj_request, tag_json_obj);
	}

	/**
	 * Uses the application context, so the toast does not depend on any dialog being in front.
	 */
	private void showToastMethod(String s) {
		Toast toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * A non-static inner task, so it reads the activity's mobile, coupan and types fields directly
	 * and shows dialogs on the activity.
	 */
	public class SendOTPTask extends AsyncTask<String[], Void, JSONObject> {

		JSONParser jsonParser = new JSONParser();
		private ProgressDialog pDialog1;
		final String[] result = new String[8];
		final String TAG = "AsyncTaskParseJson.java";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog1 = new ProgressDialog(RegistrationActivity.this);
			pDialog1.setMessage("Registering up.. wait..");
			pDialog1.setIndeterminate(false);
			// Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
			pDialog1.setCancelable(false);
			pDialog1.show();

		}

		@Override
		protected JSONObject doInBackground(String[]... inputs) {

			// The execute() arguments are ignored; all inputs come from the activity's fields set
			// in onClick.
			String URL = RestApi.Send_OTP_NEW().toString();

			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("mobile", mobile));
			params.add(new BasicNameValuePair("coupon_no", coupan));
			params.add(new BasicNameValuePair("reg_type", types));

			// Any exception from the request is swallowed here. onPostExecute then handles a null
			// or stale json through its own catch.
			try {

				json = jsonParser.makeHttpRequest(URL, "POST", params);

			} catch (Exception e) {

			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Dismiss the progress dialog after receiving data from API
			try {
				// The response carries the OTP, so only the status is logged
				Log.e("REG RESULT", String.valueOf(result.optInt("status")));
				// Status 0 means a code was sent and the verification dialog opens. 101 means the
				// number is already registered. Any other status shows the server's "msg". A null
				// result or a missing key falls into the catch and shows "Server Error".
				if ((result.getInt("status")) == 0) {
					Toast.makeText(getApplicationContext(), "You will get short code on your mobile shortly. Please verify your mobile number", Toast.LENGTH_LONG).show();
					final Dialog dialog = new Dialog(RegistrationActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCancelable(false);
					dialog.setContentView(R.layout.dialog_sms_verify);
					// Copies the dialog's current window attributes and changes only width and
					// height to wrap content, leaving the other window settings as they were.
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(dialog.getWindow().getAttributes());
					lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
					lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					dialog.getWindow().setAttributes(lp);

					dialog.show();

					final EditText popup_edt_otp = dialog.findViewById(R.id.popup_edt_otp);
					Button btnSubmit = dialog.findViewById(R.id.popup_otp_verify);
					btnSubmit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// An empty entry only prompts. Otherwise the raw typed text,
								// untrimmed, must equal the "OTP" string in the task's response
								// exactly.
								if (popup_edt_otp.getText().toString().trim().isEmpty())
									showToastMethod("Please Enter OTP");
								else if (popup_edt_otp.getText().toString().equals(result.getString("OTP"))) {
									Log.d("Here1", "registration");
									String url = RestApi.registration_NEW().toString();
									// The form values are read again when the code is submitted.
									// Any edits made while the dialog is open are therefore what
									// gets registered.
									registration(url, edtName.getText().toString().trim(),
											edtCountry.getText().toString().trim(),
											edtPassword.getText().toString().trim(),
											edtCity.getText().toString().trim(), mobile, types,
											edtCouponCode.getText().toString().trim());
									dialog.dismiss();
									dialog.setCancelable(false);

								} else {
									showToastMethod("OOPS! OTP does not match.");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

					Button btnCancel = (Button) dialog.findViewById(R.id.popup_otp_skip);
					// With the skip button hidden and the dialog not cancelable, the user cannot
					// dismiss it without entering a matching code.
					btnCancel.setVisibility(View.GONE);

				} else if ((result.getInt("status")) == 101) {
					showToastMethod("Mobile Number Already Exsist");

					YoYo.with(Techniques.Shake)
							.duration(700)
							.playOn(edtMobileNumber);
				} else {
					showToastMethod(result.getString("msg"));
				}

			} catch (Exception e) {
				showToastMethod("Server Error");
			}

			// Runs after every branch, including the catch, so the blocking progress dialog is
			// always closed.
			pDialog1.setCancelable(false);
			pDialog1.dismiss();

		}

	}

	/**
	 * The country and city arguments are not put in the request; the form uses the countryId and
	 * cityId fields instead. On success it stores the response flags, then hands off to
	 * register_gcm.
	 */
	private void registration(String url, final String user_name, final String country, final String password, final String city,
							  final String mobile_number, final String types, final String coupon) {

		String tag_json_obj = "registration";

		final ProgressDialog mLoader = new ProgressDialog(context);
		mLoader.setMessage("Please Wait");
		mLoader.setCancelable(false);
		mLoader.show();
		Log.d("Here", "registration");
		StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (Utility.isNotNull(response)) {
							Log.d("response => ", response);
							try {
								// Dismissed before parsing, so a later JSONException leaves no
								// loader on screen.
								if (mLoader.isShowing()) {
									mLoader.dismiss();
								}


								jsonResponse = new JSONObject(response);
								// Status is compared as text, so only "1" (any case) counts as
								// success. Anything else shows the server's "msg".
								String success = jsonResponse.getString("status");
								String message = jsonResponse.getString("msg");
								if (success.equalsIgnoreCase("1")) {


									// Keys read with getString are required: a missing one throws
									// and skips all later storing and the push step. Keys read
									// with optString default to "" when absent.
									String stud_id = jsonResponse.getString("stud_id");
									SharedPreferenceUtil.putValue("calender", jsonResponse.getString("is_calander"));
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
									SharedPreferenceUtil.putValue("ad_quize_result_back_preseed", jsonResponse.optString("ad_quiz_result_back_button"));
									SharedPreferenceUtil.putValue("ad_parent_dashboard_bottom", jsonResponse.optString("ad_parent_dashboard_bottom"));
									SharedPreferenceUtil.putValue("ad_discussion_list_page_card_page_bottom", jsonResponse.optString("ad_discussion_list_page_card"));

									SharedPreferenceUtil.putValue("classMemberBlueBox", jsonResponse.getString("is_class_member_blue_box"));
									SharedPreferenceUtil.putValue("institute_name", jsonResponse.getString("institute_name"));
									SharedPreferenceUtil.putValue("institute_id", jsonResponse.getString("institute_id"));
									SharedPreferenceUtil.putValue("drawer_gallery", jsonResponse.optString("drawer_gallery"));
									SharedPreferenceUtil.putValue("drawer_dashboard", jsonResponse.optString("drawer_dashboard"));
									SharedPreferenceUtil.putValue("drawer_institute_profile", jsonResponse.optString("drawer_insti_profile"));
									SharedPreferenceUtil.putValue("drawer_watchlist", jsonResponse.optString("drawer_watchlist"));
									SharedPreferenceUtil.putValue("drawer_notice", jsonResponse.optString("drawer_notice"));
									SharedPreferenceUtil.putValue("drawer_institute_code", jsonResponse.optString("drawer_institutecode"));
									SharedPreferenceUtil.save();

									// Stored after the first save(), so it is only persisted by
									// the second save() below.
									SharedPreferenceUtil.putValue("user111", stud_id);

									// Role "4" stores the student name and id from the response
									// under the "userName1"/"userId1" keys. Any other role stores
									// the registering user's own id and name.
									if(jsonResponse.getString("role_id").trim().equalsIgnoreCase("4")){
										SharedPreferenceUtil.putValue("userName1", jsonResponse.getString("student_name"));
										SharedPreferenceUtil.putValue("userId1",jsonResponse.getString("student_id"));
									}else{
										SharedPreferenceUtil.putValue("userId1",stud_id);
										SharedPreferenceUtil.putValue("userName1", user_name);
									}
									SharedPreferenceUtil.save();
									register_gcm(gcmUrl, stud_id, deviceId);

								} else {
									Utility.showMessage(context,
											getResources().getString(R.string.app_name),
											message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							if (mLoader.isShowing()) {
								mLoader.dismiss();
							}
							Utility.showMessage(context,
									getResources().getString(R.string.app_name),
									"Server Error");
						}

					}

				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mLoader.isShowing()) {
					mLoader.dismiss();
				}
				Utility.showMessage(context,
						getResources().getString(R.string.app_name),
						"Server Error");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				// The check value is MD5 of name, mobile, password, type, "register" and a fixed
				// suffix joined with '*', then MD5 again of that first hex digest. It uses the
				// mobile field, which holds the same value as mobile_number here.
				String pauvo1 = Utility.md5(user_name + "*" + mobile + "*" + password + "*" + types + "*register*SECRET_SALT_PLACEHOLDER");
				String pauvo = Utility.md5(pauvo1);
				params.put("name", user_name);
				params.put("country", String.valueOf(countryId));
				// cityId stays null until the city picker returns. String.valueOf then sends the
				// text "null".
				params.put("city", String.valueOf(cityId));
				params.put("mobile", mobile_number);
				params.put("coupon_no", coupon);
				params.put("pwd", password);
				params.put("reg_type", types);
				params.put("register", "register");
				params.put("pauvo", pauvo);
				// Only the keys are logged, so the password and check value stay out of the log.
				Log.i("params",params.keySet().toString());
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<>();
				params.put("Content-Type",
						"application/x-www-form-urlencoded");
				return params;
			}
		};

		jsonObjReq
				.setRetryPolicy(new DefaultRetryPolicy(
						20000, 0,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
	}

	/**
	 * Posts the student id and push key with an empty "add_dvcid". The success and error listeners
	 * both save the login session and show the same welcome dialog. Only the success path copies
	 * institute name, logo and id into preferences before opening RegistrationPhaseTwoo.
	 */
	private void register_gcm(String url, final String id, final String deviceID) {
		String tag_json_obj = "json_news_req";
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getString(R.string.please_wait));
		progressDialog.show();

		StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The response body is never inspected; any reply counts as completion.
						progressDialog.dismiss();
						// The session takes the combined country-code-plus-number string and the
						// student id from registration.
						session.createUserLoginSession(mobile, id);
						session.createUserName(edtName.getText().toString());
						session.createUserCity(edtCity.getText().toString());
						AlertDialog alertDialog = new AlertDialog.Builder(context).create();
						alertDialog.setTitle(context.getResources().getString(R.string.app_name));
						alertDialog.setMessage("Registration Successfully Completed");
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "WelCome to "+getResources().getString(R.string.app_name), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Called before the institute values are written and the next
								// screen opens. The writes below therefore come after whatever
								// logoutUser changes.
								sessionManager.logoutUser();
								// Reads the registration response kept in jsonResponse. optString
								// leaves "" for a key that is absent.
								SharedPreferenceUtil.putValue("institute_name", jsonResponse.optString("institute_name"));
								SharedPreferenceUtil.putValue("institute_logo", jsonResponse.optString("institute_logo"));
								SharedPreferenceUtil.putValue("institute_id", jsonResponse.optString("institute_id"));
								SharedPreferenceUtil.save();
								Intent intent = new Intent(RegistrationActivity.this, RegistrationPhaseTwoo.class);
								intent.putExtra("name",edtName.getText().toString().trim());
								startActivity(intent);
								// Finishing here keeps back navigation from returning to the
								// completed sign-up form.
								finish();

							}
						});

						alertDialog.show();

					}

				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A push-registration failure is treated like success, so sign-up still finishes
				// with the same session and dialog. The institute fields are not copied on this
				// path.
				progressDialog.dismiss();
				session.createUserLoginSession(mobile, id);
				session.createUserName(edtName.getText().toString());
				session.createUserCity(edtCity.getText().toString());
				AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle(context.getResources().getString(R.string.app_name));
				alertDialog.setMessage("Registration Successfully Completed");
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "WelCome to "+getResources().getString(R.string.app_name), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sessionManager.logoutUser();
						Intent intent = new Intent(RegistrationActivity.this, RegistrationPhaseTwoo.class);
						intent.putExtra("name",edtName.getText().toString().trim());
						startActivity(intent);
						finish();

					}
				});

				alertDialog.show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// No header override here, so Volley sends these values form-encoded with its
				// default body type.
				Map<String, String> params = new HashMap<>();
				params.put("id", id);
				params.put("dvcid", deviceID);
				params.put("add_dvcid", "");
				return params;
			}
		};

		jsonObjReq
				.setRetryPolicy(new DefaultRetryPolicy(
						20000, 0,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
	}

	@Override
	public void onBackPressed() {
		// super finishes this activity; LoginActivity is then started so that back leads to login
		// rather than to whatever screen was below.
		super.onBackPressed();
		Intent intent = new Intent(context, LoginActivity.class);
		startActivity(intent);
		finish();
	}
}
