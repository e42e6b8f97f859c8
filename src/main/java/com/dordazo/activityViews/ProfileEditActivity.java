/*
 * Lets a signed-in user edit one section of their profile (about me, personal, professional or
 * additional), chosen by the edit_mode Intent extra. onCreate reads the stored user details from
 * StdSessionManager and the section values from the launching Intent, then shows only that
 * section's fields. Personal mode also starts CityTask, which loads cities from the server into
 * the city spinner and fills the standard spinner. Pressing save runs UpdateProfileData, which
 * posts every profile field plus a hashed request token, taking the edited section from the screen
 * and the rest from session or Intent values. On a success flag of "1" it copies eight of the sent
 * fields back into the session, returns RESULT_OK and finishes; otherwise it shows the server
 * message or a connection notice.
 */
package com.dordazo.activityViews;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dordazo.R;
import com.dordazo.common.JSONParser;
import com.dordazo.common.StdSessionManager;
import com.dordazo.common.Utility;
import com.dordazo.webserviceConstant.AppResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditActivity extends Activity {

	private Context mContext;
	private EditText mEtAboutMe, mEtContact, mEtSchool, mEtPrefCareer, mEtHobby, mEtAwards; 
	private EditText mEtLocation, mEtQualification, mEtWorkProfile, mEtInstitute;

	private TextView mTvAboutMe, mTvLocation, mTvContact, mTvStandard, mTvSchool, mtvPrefCareer; 
	private TextView mTvHobby, mTvAwards, mTvQualification, mTvWorkProfile, mTvInstitute;
	private Spinner mSpnCity, mSpnStandard;
	/**
	 * Values passed in by the launching Intent. They are re-sent unchanged when a different
	 * section is being edited.
	 */
	private String mAboutMe, mLocation, mContact, mPrefCareer, mHobbies, mAwards;
	private String mQualification, mWorkProfile, mInstitute ; 
	private String mStandard, mSchool ;
	/**
	 * mEditMode selects both which fields onCreate shows and which fields UpdateProfileData reads
	 * from the screen, so the two branch chains must use the same four strings.
	 */
	private String  mEditMode, is_verified ;
	private Button mBtnSaveChanges;
	private HashMap<String, String> user;
	/**
	 * Copies of the session's stored profile. They supply the fields of every section not being
	 * edited, so a save does not overwrite them with blanks.
	 */
	private String stdid, country, name, email, propic, city, number, state,
	standard, school, career, hobbies, awards;
	private StdSessionManager session;
	/**
	 * Fixed list of standards for mSpnStandard. It is only attached to the spinner by CityTask, so
	 * it appears only in personal mode.
	 */
	private ArrayList<String> std;
	
	/**
	 * City names collected by CityTask. 1000 is only the initial capacity, not a limit; the list
	 * grows past it if the server sends more.
	 */
	private ArrayList<String> items = new ArrayList<String>(1000);
	/**
	 * Shared by both tasks: it holds the last server reply, and the tasks set it to null when
	 * reading the reply fails, so each onPostExecute treats null as failure.
	 */
	private JSONObject json;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_profile_edit);
		mContext = this;
		
		ImageView ivClose = (ImageView) findViewById(R.id.ivClose);
		ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mEtAboutMe = (EditText) findViewById(R.id.etAboutMe);
		// The order here is the order the standard spinner shows. The saved value must match one
		// of these strings exactly for the preselection in CityTask to find it.
		std = new ArrayList<String>();
		std.add("Below 8th");
		std.add("8th");
		std.add("9th");
		std.add("10th");
		std.add("Diploma");
		std.add("11th Science");
		std.add("11th General Stream");
		std.add("12th Science");
		std.add("12 General Stream");
		std.add("Graduation");
		std.add("Post Graduation");
		std.add("Working professional/Job");

		mSpnCity = (Spinner) findViewById(R.id.spnCity);
		mSpnStandard = (Spinner) findViewById(R.id.spnStandard);
		mEtContact = (EditText) findViewById(R.id.etContact);
		mEtSchool = (EditText) findViewById(R.id.etSchool);
		mEtPrefCareer = (EditText) findViewById(R.id.etPrefCareer);
		mEtHobby = (EditText) findViewById(R.id.etHobbies);
		mEtAwards = (EditText) findViewById(R.id.etAwards);
		
		mEtQualification = (EditText) findViewById(R.id.etQualification);
		mEtWorkProfile = (EditText) findViewById(R.id.etWorkProfile);
		mEtInstitute = (EditText) findViewById(R.id.etInstitute);
		
		
		mTvAboutMe = (TextView) findViewById(R.id.tvAboutMe);
		mTvLocation = (TextView) findViewById(R.id.tvLocation);
		mTvContact = (TextView) findViewById(R.id.tvContact);
		mTvStandard = (TextView) findViewById(R.id.tvStandard);
		mTvSchool = (TextView) findViewById(R.id.tvSchool);
		mtvPrefCareer = (TextView) findViewById(R.id.tvPrefCareer);
		mTvHobby = (TextView) findViewById(R.id.tvHobbies);
		mTvAwards = (TextView) findViewById(R.id.tvAwards);
		mTvQualification = (TextView) findViewById(R.id.tvQualification);
		mTvWorkProfile = (TextView) findViewById(R.id.tvWorkProfile);
		mTvInstitute = (TextView) findViewById(R.id.tvInstitute);
		
		// get user session data
		session = new StdSessionManager(getApplicationContext());
		// Session keys are read once here; the later task branches send these copies, not fresh
		// session reads.
		user = session.getUserDetails();
		stdid = user.get("id");
		name = user.get("name");
		email = user.get("email");
		propic = user.get("propic");
		city = user.get("city");
		number = user.get("phone");
		state = user.get("state");
		country = user.get("country");
		standard = user.get("std");
		school = user.get("school");
		career = user.get("preferred career");
		hobbies = user.get("hobbies");
		awards = user.get("awards");
		
		mBtnSaveChanges = (Button) findViewById(R.id.btnSaveChanges);
		mBtnSaveChanges.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task is created on each click, because an AsyncTask instance can be
				// executed only once.
				new UpdateProfileData().execute();
			}
		});
		
		Intent previousIntent = getIntent();
	        if (previousIntent != null) {
	        	mAboutMe = previousIntent.getStringExtra("about_me");
	        	mEditMode = previousIntent.getStringExtra("edit_mode");
	        	is_verified = previousIntent.getStringExtra("is_verified");
	        	
	        	mQualification = previousIntent.getStringExtra("qualification");
	        	mWorkProfile = previousIntent.getStringExtra("work_profile");
	        	mInstitute = previousIntent.getStringExtra("institute");
	        }
	        
	        // The layout's default visibility appears to suit the about_me section, since that
	        // branch only fills the text and hides nothing.
	        if( mEditMode.equals("about_me") ) {
	        	mEtAboutMe.setText(mAboutMe);
	        } else if( mEditMode.equals("personal") ) {
	        	
	        	// Started before the fields are made visible; the spinners stay empty until
	        	// onPostExecute attaches adapters on the UI thread.
	        	new CityTask().execute();
	        	
	        	mTvAboutMe.setVisibility(View.GONE);
	        	mEtAboutMe.setVisibility(View.GONE);
	        	mTvHobby.setVisibility(View.GONE);
	        	mEtHobby.setVisibility(View.GONE);
	        	mTvAwards.setVisibility(View.GONE);
	        	mEtAwards.setVisibility(View.GONE);
	        	
	        	mTvLocation.setVisibility(View.VISIBLE);
	        	mSpnCity.setVisibility(View.VISIBLE);
	        	mTvContact.setVisibility(View.VISIBLE);
	        	mEtContact.setVisibility(View.VISIBLE);
	        	mTvStandard.setVisibility(View.VISIBLE);
	        	mSpnStandard.setVisibility(View.VISIBLE);
	        	mTvSchool.setVisibility(View.VISIBLE);
	        	mEtSchool.setVisibility(View.VISIBLE);
	        	mtvPrefCareer.setVisibility(View.VISIBLE);
	        	mEtPrefCareer.setVisibility(View.VISIBLE);
	        	
	        	// The city and standard spinners are not set here because they have no items yet;
	        	// CityTask selects the stored values once the lists are loaded.
	        	mEtContact.setText(number);
	        	mEtPrefCareer.setText(career);
	        	mEtSchool.setText(school);
	        	
	        	// verified phone numbers cannot be edited
	        	if( is_verified.equalsIgnoreCase("1") ) {
	        		// The number stays on screen but cannot take input. In personal mode its
	        		// unchanged text is still sent as phone on save.
	        		mEtContact.setFocusable(false);
		        	mEtContact.setFocusableInTouchMode(false);
		        	mEtContact.setClickable(false);
		        	mEtContact.setCursorVisible(false);
		        	mEtContact.setKeyListener(null);
	        	}
	        	
	        }
	        else if( mEditMode.equals("professional") ) {
	        	// Each non-about mode hides the about-me pair and sets every other section's
	        	// fields explicitly, so only the chosen section shows.
	        	mTvAboutMe.setVisibility(View.GONE);
	        	mEtAboutMe.setVisibility(View.GONE);
	        	mTvQualification.setVisibility(View.VISIBLE);
	        	mEtQualification.setVisibility(View.VISIBLE);
	        	mTvWorkProfile.setVisibility(View.VISIBLE);
	        	mEtWorkProfile.setVisibility(View.VISIBLE);
	        	mTvInstitute.setVisibility(View.VISIBLE);
	        	mEtInstitute.setVisibility(View.VISIBLE);
	        	
	        	mTvLocation.setVisibility(View.GONE);
	        	mSpnCity.setVisibility(View.GONE);
	        	mTvContact.setVisibility(View.GONE);
	        	mEtContact.setVisibility(View.GONE);
	        	mTvStandard.setVisibility(View.GONE);
	        	mSpnStandard.setVisibility(View.GONE);
	        	mTvSchool.setVisibility(View.GONE);
	        	mEtSchool.setVisibility(View.GONE);
	        	mtvPrefCareer.setVisibility(View.GONE);
	        	mEtPrefCareer.setVisibility(View.GONE);
	        	mTvHobby.setVisibility(View.GONE);
	        	mEtHobby.setVisibility(View.GONE);
	        	mTvAwards.setVisibility(View.GONE);
	        	mEtAwards.setVisibility(View.GONE);
	        	
	        	// Professional values come from the Intent extras, not from the session.
	        	mEtQualification.setText(mQualification);
	        	mEtWorkProfile.setText(mWorkProfile);
	        	mEtInstitute.setText(mInstitute);
	        	
	        } else if( mEditMode.equals("additional") ) {
	        	mTvAboutMe.setVisibility(View.GONE);
	        	mEtAboutMe.setVisibility(View.GONE);
	        	mTvHobby.setVisibility(View.VISIBLE);
	        	mEtHobby.setVisibility(View.VISIBLE);
	        	mTvAwards.setVisibility(View.VISIBLE);
	        	mEtAwards.setVisibility(View.VISIBLE);
	        	
	        	mTvQualification.setVisibility(View.GONE);
	        	mEtQualification.setVisibility(View.GONE);
	        	mTvWorkProfile.setVisibility(View.GONE);
	        	mEtWorkProfile.setVisibility(View.GONE);
	        	mTvInstitute.setVisibility(View.GONE);
	        	mEtInstitute.setVisibility(View.GONE);
	        	
	        	mTvLocation.setVisibility(View.GONE);
	        	mSpnCity.setVisibility(View.GONE);
	        	mTvContact.setVisibility(View.GONE);
	        	mEtContact.setVisibility(View.GONE);
	        	mTvStandard.setVisibility(View.GONE);
	        	mSpnStandard.setVisibility(View.GONE);
	        	mTvSchool.setVisibility(View.GONE);
	        	mEtSchool.setVisibility(View.GONE);
	        	mtvPrefCareer.setVisibility(View.GONE);
	        	mEtPrefCareer.setVisibility(View.GONE);
	        	
	        	// Hobbies and awards are prefilled from the session copies read above.
	        	mEtHobby.setText(hobbies);
	        	mEtAwards.setText(awards);
	        	
	        }
	        
	        
	}

	
	// Fetch city list
	public class CityTask extends AsyncTask<String[], String[], String[]> {
		ProgressDialog pDialog1;

		final String[] result = new String[60];

		final String TAG = "AsyncTaskParseJson.java";

		// JSON parser class
		JSONParser jsonParser = new JSONParser();

		/**
		 * Runs on the UI thread before the request. The dialog is not cancelable, so the user
		 * waits until onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog1 = new ProgressDialog(mContext);
			pDialog1.setMessage("Fetching Cities..");
			pDialog1.setIndeterminate(false);
			pDialog1.setCancelable(false);
			pDialog1.show();
		}

		/**
		 * Posts an empty parameter list to the city endpoint and appends each entry's city string
		 * to the shared items list. A failure anywhere in reading the reply is logged and clears
		 * json.
		 */
		@Override
		protected String[] doInBackground(String[]... args) {
			String URL = AppResources.CK_BASE_SERVER_URL
					+ "ckapicity.php";
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			try {
				json = jsonParser.makeHttpRequest(URL, "POST", params);
				// The reply is expected to hold a JSON array under "cat" whose objects each carry
				// a "city" field.
				JSONArray list = json.optJSONArray("cat");
				Log.e("TAG", String.valueOf(list.length()));

				for (int i = 0; i < list.length(); i++) {
					JSONObject obj = list.getJSONObject(i);

					String city = obj.optString("city");
					// optString returns an empty string when an entry lacks "city", so such
					// entries are added as blank items.
					items.add(city);

				}// for loop ends

			} catch (Exception e) {
				Log.e(TAG, "error : " + e.getMessage());
				json = null;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Sorts alphabetically before the adapter is built, so the spinner lists cities in
			// order rather than in server order.
			Collections.sort(items);
			if (json != null ) {
				pDialog1.dismiss();
				
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
						mContext, R.layout.spinner_item, items);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mSpnCity.setAdapter(dataAdapter);

				ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(
						mContext, R.layout.spinner_item, std);
				dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mSpnStandard.setAdapter(dataAdapter2);	
				
				// getPosition returns the index of the stored value, or -1 when it is not in the
				// list. For example, a stored std of "10th" selects index 3 of the fixed list.
				mSpnStandard.setSelection(dataAdapter2.getPosition(standard), true);
				// This city is the activity's session value, not the loop variable from
				// doInBackground.
				mSpnCity.setSelection(dataAdapter.getPosition(city), true);
			} else {
				// The dialog is dismissed on both paths; here the spinners keep no adapter, and
				// saving then falls back to the session city and standard.
				pDialog1.dismiss();
				Toast toast = Toast.makeText(mContext,getString(R.string.msg_no_internet), Toast.LENGTH_LONG);
				toast.show();
			}
		}

	}

	
	// update API
	public class UpdateProfileData extends AsyncTask<String[], String[], String[] > {

		private ProgressDialog pDialog1;
		

		final String[] result = new String[20];
		final String TAG = "AsyncTaskParseJson.java";
		private String URL;
		


		// JSON parser class
		JSONParser jsonParser = new JSONParser();
		/**
		 * Replaced in onPreExecute; doInBackground and sent() both read the list built there.
		 */
		private List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		

		/**
		 * Builds the whole request on the UI thread, because it reads EditText and Spinner
		 * contents, which must not be touched from doInBackground.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog1 = new ProgressDialog(mContext);
			pDialog1.setMessage("Updating details...");
			pDialog1.setIndeterminate(false);
			pDialog1.setCancelable(false);
			pDialog1.show();
			
			URL = AppResources.Update_profile;
			params = new ArrayList<NameValuePair>();
			// request token: double md5 of the salted student id
			String pori = stdid + "%" + "editpro" + "%" + "SALT_PLACEHOLDER";
			// The token sent as pauvo is the MD5 of the MD5 of the student id joined with fixed
			// text by percent signs.
			String pori1 = Utility.md5(pori);
			String pori2 = Utility.md5(pori1);
			
			
			
			// stu_id is added before the mode branch, and editpro and pauvo after it, so every
			// request carries them whatever the mode.
			params.add(new BasicNameValuePair("stu_id", stdid));
			// Each branch sends the same fourteen keys; only the edited section's values are read
			// from the screen, the rest from the session or Intent copies.
			if( mEditMode.equals("about_me") ) {
				params.add(new BasicNameValuePair("reg_about_me", mEtAboutMe.getText().toString()));
				params.add(new BasicNameValuePair("name", name));
				params.add(new BasicNameValuePair("city", city));
				params.add(new BasicNameValuePair("phone", number));
				params.add(new BasicNameValuePair("school", school));
				params.add(new BasicNameValuePair("career", career));
				params.add(new BasicNameValuePair("std", standard));
				params.add(new BasicNameValuePair("hobbies", hobbies));
				params.add(new BasicNameValuePair("awards", awards));
				
				params.add(new BasicNameValuePair("user_qualification", mQualification));
				params.add(new BasicNameValuePair("user_current_work", mWorkProfile));
				params.add(new BasicNameValuePair("user_company", mInstitute));
				
			} else if( mEditMode.equals("personal") ) {
				params.add(new BasicNameValuePair("reg_about_me", mAboutMe));
				params.add(new BasicNameValuePair("name", name));
				// Falls back to the session city when the spinner has no selection, for example
				// when the city list failed to load.
				params.add(new BasicNameValuePair("city", mSpnCity.getSelectedItem() != null ? mSpnCity.getSelectedItem().toString() : city));
				params.add(new BasicNameValuePair("phone", mEtContact.getText().toString()));
				params.add(new BasicNameValuePair("school", mEtSchool.getText().toString()));
				params.add(new BasicNameValuePair("career", mEtPrefCareer.getText().toString()));
				// Same fallback for the standard, whose spinner is likewise only filled by
				// CityTask.
				params.add(new BasicNameValuePair("std", mSpnStandard.getSelectedItem() != null ? mSpnStandard.getSelectedItem().toString() : standard));
				params.add(new BasicNameValuePair("hobbies", hobbies));
				params.add(new BasicNameValuePair("awards", awards));
				
				params.add(new BasicNameValuePair("user_qualification", mQualification));
				params.add(new BasicNameValuePair("user_current_work", mWorkProfile));
				params.add(new BasicNameValuePair("user_company", mInstitute));
				
			} else if( mEditMode.equals("professional") ) {
				params.add(new BasicNameValuePair("reg_about_me", mAboutMe));
				params.add(new BasicNameValuePair("name", name));
				params.add(new BasicNameValuePair("city", city));
				params.add(new BasicNameValuePair("phone", number));
				params.add(new BasicNameValuePair("school", school));
				params.add(new BasicNameValuePair("career", career));
				params.add(new BasicNameValuePair("std", standard));
				params.add(new BasicNameValuePair("hobbies", hobbies));
				params.add(new BasicNameValuePair("awards", awards));
				
				params.add(new BasicNameValuePair("user_qualification", mEtQualification.getText().toString()));
				params.add(new BasicNameValuePair("user_current_work", mEtWorkProfile.getText().toString()));
				params.add(new BasicNameValuePair("user_company", mEtInstitute.getText().toString()));
				
			} else if( mEditMode.equals("additional") ) {
				params.add(new BasicNameValuePair("reg_about_me", mAboutMe));
				params.add(new BasicNameValuePair("name", name));
				params.add(new BasicNameValuePair("city", city));
				params.add(new BasicNameValuePair("phone", number));
				params.add(new BasicNameValuePair("school", school));
				params.add(new BasicNameValuePair("career", career));
				params.add(new BasicNameValuePair("std", standard));
				params.add(new BasicNameValuePair("hobbies", mEtHobby.getText().toString()));
				params.add(new BasicNameValuePair("awards", mEtAwards.getText().toString()));
				
				params.add(new BasicNameValuePair("user_qualification", mQualification));
				params.add(new BasicNameValuePair("user_current_work", mWorkProfile));
				params.add(new BasicNameValuePair("user_company", mInstitute));
				
			}
			
			// editpro is sent both as the field name and as its value.
			params.add(new BasicNameValuePair("editpro", "editpro"));
			params.add(new BasicNameValuePair("pauvo", pori2));
			

			
		}
		/**
		 * Sends the request, stores success at index 1 and message at index 2 of result, and on
		 * success updates the session from the values actually posted.
		 */
		@Override
		protected String[] doInBackground(String[]... args) {
			try {
				json = jsonParser.makeHttpRequest(URL, "POST", params);
				try {
					// getString throws when either key is missing; that is caught below and nulls
					// json, which onPostExecute treats as no connection.
					String success = json.getString("success");
					String message = json.getString("message");
					
					
					result[1] = success;
					result[2] = message;
					
					// Update session data once the server has saved it
					if ("1".equals(success)) {
						// sent() reads the posted value rather than the widgets, since widgets
						// must not be accessed off the UI thread. In personal mode, for example,
						// city is the spinner choice or the fallback.
						session.createUserCity(sent("city"));
						session.createUserName(sent("name"));

						session.createUserStd(sent("std"));
						session.createUserSchool(sent("school"));
						session.createUserAwards(sent("awards"));
						session.createUserPrecareer(sent("career"));
						session.createUserHobbies(sent("hobbies"));
						session.createUserPhone(sent("phone"));
					}

				} catch (JSONException e) {
					Log.e("JSONError", "error : " + e.getMessage());
					json = null;
				}
			} catch (Exception e) {
				Log.e("Exception", "error : " + e.getMessage());
			}
			return result;
		}

		// the value sent for a param, so the session keeps what was saved
		private String sent(String name) {
			// Returns the first pair with a matching name, or null when none was added; each key
			// appears once in the list built in onPreExecute.
			for (NameValuePair pair : params) {
				if (pair.getName().equals(name)) {
					return pair.getValue();
				}
			}
			return null;
		}
			

			@Override
			protected void onPostExecute(String result[]) {
				
				// Success needs both a parsed reply and a success value of "1"; any other value
				// counts as failure.
				if (json != null && "1".equals(result[1])) {
						pDialog1.dismiss();
						
						Toast toast = Toast.makeText(mContext,"Updated Successfully", Toast.LENGTH_SHORT);
						toast.show();
						
						Intent intent = new Intent();
						// RESULT_OK tells the launching activity the save went through; the Intent
						// carries no data.
						setResult(RESULT_OK, intent);
						finish();
						
					
					
				} else {
					pDialog1.dismiss();
					pDialog1.dismiss();
					// With a parsed reply the server's own message is shown; with json null, the
					// fixed connection message is shown instead.
					Toast toast = Toast.makeText(mContext, json != null ? result[2] : "No connection, Try again", Toast.LENGTH_LONG);
					toast.show();
					
				}

}
	}

	
	
}
