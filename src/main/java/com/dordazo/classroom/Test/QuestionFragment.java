/*
 * Shows one quiz question at a time, taken from the static question, answer and review arrays held
 * by RightDrawerActivity, and records the user's answers and review marks. onCreateView binds the
 * views, reads the shared arrays and the start position from the arguments, then calls
 * getQuestions, which renders the question at postion and restores any saved answer and mark. Next
 * and Previous move postion and render again; on the last question Next becomes SUBMIT, which
 * leads through a confirm dialog to openPopup, a POST of the answers saved under the "ans"
 * preference, and then a completion dialog. Tapping an answer header toggles its background, and
 * ansSelect rewrites ansArray and saves it back to preferences.
 */
package com.dordazo.classroom.Test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.ads.AdView;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.common.Constants;
import com.dordazo.common.FullImageDialogFromURL;
import com.dordazo.common.Utility;
import com.dordazo.common.utils.DataRequest;
import com.dordazo.webserviceConstant.AppController;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionFragment extends Fragment implements OnClickListener,OnTouchListener,Html.ImageGetter {
	/**
	 * question holds one JSON object per question; ansArray holds saved answers and reviewArray
	 * holds marked questions, each entry matched to a question by its "question_id".
	 */
	JSONArray question,ansArray,reviewArray;
	/**
	 * test_lenght is the question count, read once in onCreateView; postion is the zero-based
	 * index of the question on screen, and getQuestions reads it rather than its own argument.
	 */
	int test_lenght,postion;
	/**
	 * Scratch objects that ansSelect and addReivew rebuild on each insert before appending them to
	 * their arrays.
	 */
	JSONObject ansObj , reviewObj;
	LinearLayout llAHeaderQuestion,llBHeaderQuestion,llCHeaderQuestion,llDHeaderQuestion;
	TextView tvQueNoQuestion;
	WebView tvQueQuestion;
	WebView tvAnsOneQuestion;
	ImageView ivAnsOneQuestion,ivAnsTwoQuestion,ivAnsThreeQuestion,ivAnsFourQuestion;
	TextView tvAnsOneHeaderQuestion;
	WebView tvAnsTwoQuestion;
	TextView tvAnsTwoHeaderQuestion;
	WebView tvAnsThreeQuestion;
	TextView tvAnsThreeHeaderQuestion;
	WebView tvAnsFourQuestion;
	TextView tvAnsFourHeaderQuestion;
	Button btPreviousQuestions,btNextQuestions;
	CheckBox cbMarkQuestion;
	/**
	 * Holds the most recently created dialog; the button listeners dismiss whatever this field
	 * holds when they are clicked.
	 */
	AlertDialog alert;
	private AdView adView;
	RelativeLayout ad_container_layout;
	private ImageView mIvQuestions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.question_fragment,	container, false);
		CommonUtil.eventCall("Quiz start page");
		tvQueNoQuestion=(TextView)view.findViewById(R.id.tvQueNoQuestion); 
		tvQueQuestion=(WebView)view.findViewById(R.id.tvQueQuestion);
		tvAnsOneQuestion=(WebView)view.findViewById(R.id.tvAnsOneQuestion);
		ivAnsOneQuestion=(ImageView)view.findViewById(R.id.ivAnsOneQuestion);
		tvAnsOneHeaderQuestion=(TextView)view.findViewById(R.id.tvAnsOneHeaderQuestion); 
		tvAnsTwoQuestion=(WebView)view.findViewById(R.id.tvAnsTwoQuestion); 
		ivAnsTwoQuestion=(ImageView)view.findViewById(R.id.ivAnsTwoQuestion); 
		tvAnsTwoHeaderQuestion=(TextView)view.findViewById(R.id.tvAnsTwoHeaderQuestion);
		tvAnsThreeQuestion=(WebView)view.findViewById(R.id.tvAnsThreeQuestion); 
		ivAnsThreeQuestion=(ImageView)view.findViewById(R.id.ivAnsThreeQuestion); 
		tvAnsThreeHeaderQuestion=(TextView)view.findViewById(R.id.tvAnsThreeHeaderQuestion); 
		tvAnsFourQuestion=(WebView)view.findViewById(R.id.tvAnsFourQuestion);
		ivAnsFourQuestion=(ImageView)view.findViewById(R.id.ivAnsFourQuestion); 
		tvAnsFourHeaderQuestion=(TextView)view.findViewById(R.id.tvAnsFourHeaderQuestion); 
		btPreviousQuestions= (Button)view.findViewById(R.id.btPreviousQuestions);
		btPreviousQuestions.setOnClickListener(this);
		btNextQuestions= (Button)view.findViewById(R.id.btNextQuestions);
		btNextQuestions.setOnClickListener(this);
		cbMarkQuestion= (CheckBox)view.findViewById(R.id.cbMarkQuestion);
		ad_container_layout=(RelativeLayout)view.findViewById(R.id.ad_container_layout);
		mIvQuestions=(ImageView)view.findViewById(R.id.ivQuestionImage);
		llAHeaderQuestion=(LinearLayout)view.findViewById(R.id.llAHeaderQuestion);
		llBHeaderQuestion=(LinearLayout)view.findViewById(R.id.llBHeaderQuestion);
		llCHeaderQuestion=(LinearLayout)view.findViewById(R.id.llCHeaderQuestion);
		llDHeaderQuestion=(LinearLayout)view.findViewById(R.id.llDHeaderQuestion);
		tvAnsOneHeaderQuestion.setOnClickListener(this);
		tvAnsTwoHeaderQuestion.setOnClickListener(this);
		tvAnsThreeHeaderQuestion.setOnClickListener(this);
		tvAnsFourHeaderQuestion.setOnClickListener(this);

		// The arrays are taken from RightDrawerActivity after the views are bound, and test_lenght
		// is fixed here, so questions added to the array later are not counted.
		question=RightDrawerActivity.questionArray;
		test_lenght=question.length();
		ansArray=RightDrawerActivity.ansArrayMs;
		reviewArray=RightDrawerActivity.reviewArrayMs;

		cbMarkQuestion.setOnClickListener(this);
		// Returning true consumes every touch so the WebView does not handle it; only ACTION_UP
		// forwards a click to the matching header, which runs the toggle in onClick. All four
		// answer WebViews are re-enabled and then the touched one is disabled.
		tvAnsOneQuestion.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) tvAnsOneHeaderQuestion.performClick();
				enabledRadioButton();
				tvAnsOneQuestion.setEnabled(false);
				return true;
			}
		});
		tvAnsTwoQuestion.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) tvAnsTwoHeaderQuestion.performClick();
				enabledRadioButton();
				tvAnsTwoQuestion.setEnabled(false);
				return true;
			}
		});
		tvAnsThreeQuestion.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) tvAnsThreeHeaderQuestion.performClick();
				enabledRadioButton();
				tvAnsThreeQuestion.setEnabled(false);
				return true;
			}
		});
		tvAnsFourQuestion.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) tvAnsFourHeaderQuestion.performClick();
				enabledRadioButton();
				tvAnsFourQuestion.setEnabled(false);
				return true;
			}
		});


		// The start index defaults to 0; if there are no arguments, getInt throws, the exception
		// is caught here, and no question is rendered.
		Bundle bundle = getArguments();
		try {
			postion=bundle.getInt("position", 0);
			getQuestions(postion); 
		} catch (Exception e) {
			e.printStackTrace(); 
		}

		// The banner ad is built only when the "ad_quiz_qpage" preference equals "0", ignoring
		// case; with the default "" no ad is made and adView stays null.
		if (SharedPreferenceUtil.getString("ad_quiz_qpage", "").equalsIgnoreCase("0")) {
			adView = CommonUtil.facebookAdLayout(ad_container_layout, getActivity(), getString(R.string.quiz_question_bottom_placement_id));
		}

		return view;
	}
	/**
	 * Enables all four answer WebViews again; the touch listeners call this before disabling the
	 * one that was touched.
	 */
	public void enabledRadioButton()
	{
		tvAnsFourQuestion.setEnabled(true);
		tvAnsThreeQuestion.setEnabled(true);
		tvAnsTwoQuestion.setEnabled(true);
		tvAnsOneQuestion.setEnabled(true);
	}
	/**
	 * Hands adView to the shared ad cleanup, including when no ad was built and it is still null.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		CommonUtil.destroyAdview(adView);
	}
	
	/**
	 * Renders the question at postion: the button label, number, HTML text and options, images,
	 * review mark and saved answer, then rebuilds the drawer list. Any exception is caught and
	 * printed, so a failure partway leaves the screen partly updated.
	 */
	public void getQuestions(int pos) { 
		try {
			// On the last index the button reads SUBMIT with no arrow; for example, with 10
			// questions postion 9 gives SUBMIT and postion 8 gives NEXT with the right arrow.
			if(test_lenght-1==postion){
				btNextQuestions.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
				btNextQuestions.setText("SUBMIT");
			}else{
				btNextQuestions.setText("NEXT");
				btNextQuestions.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.rightarrow, 0);
			}
			// The number is shown one-based, so index 0 displays "1".
			tvQueNoQuestion.setText(""+(postion+1));
			// The question id and the correct answer are kept as view tags; ansSelect and
			// addReivew read them back, so this must run before either is called. optInt yields 0
			// when the id is missing.
			tvQueNoQuestion.setTag(question.getJSONObject(postion).optInt("question_id"));
			tvQueQuestion.setTag(question.getJSONObject(postion).optString("correct_ans"));

			// Each text goes through fillWebView with the question's "question_language" value,
			// which picks the font; a missing value is read as 0 and gives plain HTML.
			fillWebView(tvQueQuestion, question.getJSONObject(postion).optString("question"),question.getJSONObject(postion).optInt("question_language"));
			fillWebView(tvAnsOneQuestion, question.getJSONObject(postion).optString("option_A"),question.getJSONObject(postion).optInt("question_language"));
			fillWebView(tvAnsTwoQuestion, question.getJSONObject(postion).optString("option_B"),question.getJSONObject(postion).optInt("question_language"));
			fillWebView(tvAnsThreeQuestion, question.getJSONObject(postion).optString("option_C"),question.getJSONObject(postion).optInt("question_language"));
			fillWebView(tvAnsFourQuestion, question.getJSONObject(postion).optString("option_D"),question.getJSONObject(postion).optInt("question_language"));


			// The question picture is shown and loaded through Picasso only when the URL passes
			// Utility.isNotNull; otherwise the view is hidden so a previous question's picture
			// does not stay on screen.
			final String imageUrl=question.getJSONObject(postion).optString("question_image");
			if(Utility.isNotNull(imageUrl))  {
				mIvQuestions.setVisibility(View.VISIBLE);
				// Tapping the picture opens a full-size dialog for the same URL captured here.
				mIvQuestions.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FullImageDialogFromURL dialog=new FullImageDialogFromURL(getActivity(), imageUrl);
						dialog.show();
					}
				});

				//Use for load image
				Picasso.with(getActivity())
				.load(imageUrl)
				.into(mIvQuestions);
			}
			else {
				mIvQuestions.setVisibility(View.GONE);
			}

			// Each option image is looked up under its own key, "A_img" to "D_img", in the current
			// question.
			showImage(ivAnsOneQuestion,"A_img",postion);
			showImage(ivAnsTwoQuestion,"B_img",postion);
			showImage(ivAnsThreeQuestion,"C_img",postion);
			showImage(ivAnsFourQuestion,"D_img",postion);
			// The checkbox is cleared first, then set only if reviewArray contains this question's
			// id, so a question that is not in the list never keeps a tick from the previous page.
			cbMarkQuestion.setChecked(false);
			int j=0;
			for (int i = 0; i < reviewArray.length(); i++) {  
				j=question.getJSONObject(postion).optInt("question_id");
				if ((j==reviewArray.getJSONObject(i).getInt("question_id"))) {
					cbMarkQuestion.setChecked(true);	
					break;
				}		
			}
			// All four headers are reset to the unselected background before a saved answer is
			// restored. onClick decides between select and deselect by comparing this background,
			// so the reset also sets the toggle state.
			tvAnsOneHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			tvAnsTwoHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			tvAnsThreeHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			tvAnsFourHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));


			// The first answer entry with this question's id decides the highlight, compared
			// case-insensitively; for example a saved user_answer of "c" paints the third header
			// with c_selected. An unknown letter leaves all four unselected.
			for (int i = 0; i < ansArray.length(); i++) {
				if (question.getJSONObject(postion).optInt("question_id") == ansArray.getJSONObject(i).getInt("question_id")) {
					String user_ans=ansArray.getJSONObject(i).getString("user_answer");
					if(user_ans.equalsIgnoreCase("A"))  tvAnsOneHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.a_selected)); 
					else if(user_ans.equalsIgnoreCase("B"))  tvAnsTwoHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.b_selected));
					else if(user_ans.equalsIgnoreCase("C"))  tvAnsThreeHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.c_selected));
					else if(user_ans.equalsIgnoreCase("D"))  tvAnsFourHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.d_selected));
					break;
				}
			}
			// The drawer list gets a fresh adapter over the same question array, built with pos,
			// after each render.
			RightDrawerActivity.QuestionAdapter questionAdapter = new RightDrawerActivity.QuestionAdapter(getActivity(), question, pos);
			RightDrawerActivity.mDrawerList_Right.setAdapter(questionAdapter);
			RightDrawerActivity.mDrawerList_Right.notifyAll();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the option image stored under keyName in question pos, or hides the view when there is
	 * none. The click listener reads the URL again at click time from the same question and key.
	 */
	public void showImage(ImageView ivAnsOneQuestion,final String keyName,final int pos) {
		if(Utility.isNotNull(question.optJSONObject(pos).optString(keyName)))  { 
			ivAnsOneQuestion.setVisibility(View.VISIBLE);
			ivAnsOneQuestion.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {   
						FullImageDialogFromURL dialog=new FullImageDialogFromURL(getActivity(), question.optJSONObject(pos).optString(keyName));
						dialog.show();
				}
			});

			//Use for load image
			Picasso.with(getActivity())
			.load(question.optJSONObject(pos).optString(keyName))
			.into(ivAnsOneQuestion);
		}
		else {
			ivAnsOneQuestion.setVisibility(View.GONE);
		}

	}
	/**
	 * Toggles the current question in reviewArray: the first entry with the same id is removed,
	 * then a fresh one is appended when insert is true, so the list holds one entry for the id
	 * after a mark. Unlike ansSelect, nothing is written to preferences here.
	 */
	public void addReivew(Boolean insert)
	{

		// The id comes from the tag set in getQuestions; unboxing throws if no question has been
		// rendered yet.
		int j=(Integer)tvQueNoQuestion.getTag();
		try {
			for (int i = 0; i < reviewArray.length(); i++) {
				if ((j==reviewArray.getJSONObject(i).getInt("question_id"))) {
					reviewArray=Utility.remove(i, reviewArray);
					break; 
				}		
			}
			if(insert) {
				reviewObj=new JSONObject();
				// The id is stored as an Integer here, while ansSelect stores it as a String.
				reviewObj.put("question_id",(Integer)tvQueNoQuestion.getTag());
				reviewArray.put(reviewObj); 
			}
		} catch (JSONException e) { 
			e.printStackTrace();
		}

	}
	/**
	 * Replaces the current question's answer: the first entry with the same id is removed, and
	 * when insert is true a new entry with the id, correct answer and chosen letter is appended.
	 * For example, choosing "B" after "A" leaves one entry with user_answer "B", and deselecting
	 * "B" leaves none.
	 */
	public void ansSelect(String ans,Boolean insert) {
		int j=(Integer)tvQueNoQuestion.getTag();
		try {
			for (int i = 0; i < ansArray.length(); i++) {
				// getInt also parses numeric strings, so entries whose ids were stored as Strings
				// below still match the Integer tag.
				if ((j==ansArray.getJSONObject(i).getInt("question_id"))) {
					ansArray=Utility.remove(i, ansArray);
					break; 
				}		
			}
			if(insert) {
				ansObj=new JSONObject();
				ansObj.put("question_id", String.valueOf(tvQueNoQuestion.getTag()));
				ansObj.put("correct_ans", (String)tvQueQuestion.getTag());
				ansObj.put("user_answer", ans); 
				ansArray.put(ansObj); 
			}
			// The whole answer array is saved under "ans" after each change; openPopup sends this
			// saved string, not the in-memory array.
			SharedPreferenceUtil.putValue("ans", ansArray.toString());
			SharedPreferenceUtil.save(); 

		} catch (Exception e) { 
			e.printStackTrace();
		}

	}
	@Override
	public void onClick(View v) {
		// Dispatches the navigation buttons, the review checkbox and the four answer headers, all
		// registered with this fragment in onCreateView.
		switch (v.getId()) {
		case R.id.btNextQuestions:
			// Next advances while another question remains; on the last one it opens the submit
			// confirmation instead of moving.
			if(test_lenght-1>postion){
				postion++;
				getQuestions(postion);
			}else {
				openSubmitPopupActivity(getActivity());
			}


			break;

		case R.id.btPreviousQuestions:
			// Previous stops at the first question and does not wrap.
			if(postion>0){
				postion--;
				getQuestions(postion);
			}
			break;

		case R.id.cbMarkQuestion:
			// The checkbox has already changed state when the click arrives, so isChecked gives
			// the new state.
			if(((CheckBox)v).isChecked()) addReivew(true);
			else addReivew(false); 
			break;

			// for check button of ans
		case R.id.tvAnsOneHeaderQuestion:
			// The header is treated as selected when its background shares a ConstantState with
			// the selected drawable; tapping a selected header clears it (insert false), tapping
			// any other selects it. The other three are always reset, so at most one header looks
			// selected afterwards.
			Boolean insert;
			if(tvAnsOneHeaderQuestion.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.a_selected).getConstantState())){
				insert=false;
				tvAnsOneHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			}else{
				insert=true;
				tvAnsOneHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.a_selected)); 
			}
			tvAnsTwoHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			tvAnsThreeHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			tvAnsFourHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			ansSelect("A",insert);
			break;

		case R.id.tvAnsTwoHeaderQuestion:
			// In this and the next two cases the headers are reset in order around the toggle; the
			// result matches case A: only the tapped header can end up selected.
			tvAnsOneHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			if(tvAnsTwoHeaderQuestion.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.b_selected).getConstantState())){
				insert=false;
				tvAnsTwoHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			}else{
				insert=true;
				tvAnsTwoHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.b_selected)); 
			}
			tvAnsThreeHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			tvAnsFourHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			ansSelect("B",insert);
			break;

		case R.id.tvAnsThreeHeaderQuestion:
			tvAnsOneHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			tvAnsTwoHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			if(tvAnsThreeHeaderQuestion.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.c_selected).getConstantState())){
				insert=false;
				tvAnsThreeHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			}else{
				insert=true;
				tvAnsThreeHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.c_selected)); 
			}
			tvAnsFourHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			ansSelect("C",insert);
			break;

		case R.id.tvAnsFourHeaderQuestion:
			tvAnsOneHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			tvAnsTwoHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			tvAnsThreeHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			if(tvAnsFourHeaderQuestion.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.d_selected).getConstantState())){
				insert=false;
				tvAnsFourHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			}else{
				insert=true;
				tvAnsFourHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.d_selected)); 
			}
			ansSelect("D",insert);
			break;
		default:
			break;
		} 
	}

	/**
	 * Asks the server for a result after submission. Its URL is update_retest.php when the
	 * "rescore" flag is set; otherwise in_time_percentile.php when "in_time" is 1 (the default)
	 * and out_time_percentile.php for any other value.
	 */
	public void requestCall(final Activity con) {
		String url;   
		if(SharedPreferenceUtil.getBoolean("rescore", false)) {
			url = Constants.BASE_URL+"update_retest.php"; 
		}else{
			if(SharedPreferenceUtil.getInt("in_time", 1)==1) url = Constants.BASE_URL+"in_time_percentile.php";
			else url = Constants.BASE_URL+"out_time_percentile.php";
		} 

		Map<String, String> params = new HashMap<String, String>();
		params.put("test_id", SharedPreferenceUtil.getString("test_id", null));
		params.put("user_id", SharedPreferenceUtil.getString("user_id", "1"));
		// Any non-null response opens the completion dialog; an error only closes the progress
		// dialog and logs, so the user stays on this screen.
		DataRequest dataRequest = new DataRequest(Method.POST, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
				if (response != null) {
					openPopupActivity(con);
				} else {
					Toast.makeText(con,"Response Null", Toast.LENGTH_LONG).show();
				} 
			}
		}, new Response.ErrorListener() { 
			@Override
			public void onErrorResponse(VolleyError error) {
				com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
				Log.e("Volley Request Error", "Error");
			}
		});
		// One 20-second attempt with no retries.
		dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,1f));
		AppController.getInstance().addToRequestQueue(dataRequest,"testList");
	}
	/**
	 * Submits the saved answers. It shows a progress dialog first and picks add_test_ans.php when
	 * "test_given" is 0 and retest_ans_add.php otherwise, sending the "ans" preference or "[]"
	 * when none is saved.
	 */
	public void openPopup(final Activity con) {
		com.dordazo.common.utils.CommonUtil.showProgressDialog(con, "Wait...");
		String url;  
		if(SharedPreferenceUtil.getInt("test_given", 0)==0) url = Constants.BASE_URL+"add_test_ans.php";
		else url = Constants.BASE_URL+"retest_ans_add.php";

		Map<String, String> params = new HashMap<String, String>();
		params.put("test_id", SharedPreferenceUtil.getString("test_id", "1"));
		params.put("user_id", SharedPreferenceUtil.getString("user_id", "1"));
		params.put("answer",SharedPreferenceUtil.getString("ans","[]"));
		DataRequest dataRequest = new DataRequest(Method.POST, url, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// When "in_time" is not 1 the progress dialog stays open and requestCall runs
				// next; that call closes it in both of its callbacks.
				if (response != null) {
					if(SharedPreferenceUtil.getInt("in_time", 1)==1) {
						com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
						openPopupActivity(con);
					}
					else requestCall(con);
				} else {
					com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
					Toast.makeText(con,"Response Null", Toast.LENGTH_LONG).show();
				} 
			}
		}, new Response.ErrorListener() { 
			@Override
			public void onErrorResponse(VolleyError error) {
				com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
				Log.e("Volley Request Error", "Error");
			}
		});
		dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,1f));
		AppController.getInstance().addToRequestQueue(dataRequest,"testList");
	}

	/**
	 * Shows a non-cancelable completion dialog with a fixed message. Its button sets "test_given"
	 * to 1, so a later openPopup uses the retest URL, then starts FragmentHelperActivity with
	 * identifier 1 and quizBack true and finishes the current activity.
	 */
	public void openPopupActivity(final Activity con) {
		AlertDialog.Builder alertDialogs = new AlertDialog.Builder(con);
		LayoutInflater li= (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialog = li.inflate(R.layout.test_completed_popup, null);
		TextView tvText= (TextView) dialog.findViewById(R.id.tvTextCom);
		tvText.setText("Your time is over and all answers have been saved. Thank you for giving test.");
		Button btComp= (Button)dialog.findViewById(R.id.btResultCom);
		btComp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				SharedPreferenceUtil.putValue("test_given", 1);
				SharedPreferenceUtil.save();
				Intent i=new Intent(con,FragmentHelperActivity.class);
				i.putExtra("identifier",1);
				i.putExtra("quizBack",true);
				con.startActivity(i); 
				con.finish();
			}
		});
		alertDialogs.setView(dialog);  
		alertDialogs.setCancelable(false);
		// The dialog is stored in alert before it is shown, so the button listener can dismiss it;
		// a failure to show is caught and printed.
		try {
			alert = alertDialogs.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Asks the user to confirm submission in a non-cancelable dialog; No only closes it.
	 */
	public void openSubmitPopupActivity(final Activity con) {
		AlertDialog.Builder alertDialogs = new AlertDialog.Builder(con);
		LayoutInflater li= (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialog = li.inflate(R.layout.test_submit_popup, null);
		Button btNoSubmit= (Button) dialog.findViewById(R.id.btNoSubmit);
		Button btYesSubmit= (Button) dialog.findViewById(R.id.btYesSubmit);
		btNoSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		btYesSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				// The upload starts only while the fragment is still added, not being removed, not
				// hidden and visible, so a fragment that has left the screen does not begin the
				// submission.
				if(isAdded() && !isRemoving() && !isHidden() && isVisible()) {
					openPopup(con);
				}
			}
		});

		alertDialogs.setView(dialog);  
		alertDialogs.setCancelable(false);
		alert = alertDialogs.create();
		try {
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Returns a placeholder at once for an HTML image source and fetches the real image in the
	 * background. The LevelListDrawable starts at level 0 with the launcher icon and its bounds;
	 * LoadImage later adds the bitmap as level 1 and switches to it.
	 */
	@Override
	public Drawable getDrawable(String source) {
		LevelListDrawable d = new LevelListDrawable();
		Drawable empty = getResources().getDrawable(R.mipmap.ic_launcher);
		d.addLevel(0, 0, empty);
		d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
		new LoadImage().execute(source, d);

		return d;
	}

	/**
	 * Downloads one image for getDrawable. The target drawable arrives as the second parameter and
	 * is kept in mDrawable until onPostExecute.
	 */
	class LoadImage extends AsyncTask<Object, Void, Bitmap> {

		private LevelListDrawable mDrawable;

		@Override
		protected Bitmap doInBackground(Object... params) {
			String source = (String) params[0];
			mDrawable = (LevelListDrawable) params[1];
			Log.d("", "doInBackground " + source);
			try {
				// The stream is opened and decoded off the main thread and is closed in the
				// finally block even if decoding fails; an IOException returns null.
				InputStream is = new URL(source).openStream();
				try {
					return BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			Log.d("", "onPostExecute drawable " + mDrawable);
			Log.d("", "onPostExecute bitmap " + bitmap);
			// A null bitmap leaves the placeholder at level 0. Otherwise the bounds are resized to
			// the bitmap, for example 300 by 200 pixels, before switching to level 1.
			if (bitmap != null) {
				BitmapDrawable d = new BitmapDrawable(bitmap);
				mDrawable.addLevel(1, 1, d);
				mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				mDrawable.setLevel(1);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) { 
		switch (v.getId()) {
		case R.id.llAHeaderQuestion:
			Boolean insert;
			if(tvAnsOneHeaderQuestion.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.a_selected).getConstantState())){
				insert=false;
				tvAnsOneHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			}else{
				insert=true;
				tvAnsOneHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.a_selected)); 
			}
			tvAnsTwoHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			tvAnsThreeHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			tvAnsFourHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			ansSelect("A",insert);
			break;

		case R.id.llBHeaderQuestion:
			tvAnsOneHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			if(tvAnsTwoHeaderQuestion.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.b_selected).getConstantState())){
				insert=false;
				tvAnsTwoHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			}else{
				insert=true;
				tvAnsTwoHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.b_selected)); 
			}
			tvAnsThreeHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			tvAnsFourHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			ansSelect("B",insert);
			break;

		case R.id.llCHeaderQuestion:
			tvAnsOneHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			tvAnsTwoHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			if(tvAnsThreeHeaderQuestion.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.c_selected).getConstantState())){
				insert=false;
				tvAnsThreeHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			}else{
				insert=true;
				tvAnsThreeHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.c_selected)); 
			}
			tvAnsFourHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			ansSelect("C",insert);
			break;

		case R.id.llDHeaderQuestion:
			tvAnsOneHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			tvAnsTwoHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			tvAnsThreeHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			if(tvAnsFourHeaderQuestion.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.d_selected).getConstantState())){
				insert=false;
				tvAnsFourHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			}else{
				insert=true;
				tvAnsFourHeaderQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.d_selected)); 
			}
			ansSelect("D",insert);
			break;

		default:
			break;
		} 
		return true;
	}
	/**
	 * Wraps an HTML fragment in a page and loads it into the WebView. flag values 1 to 7 each
	 * select one bundled font file and family; any other value, including the 0 that optInt gives
	 * for a missing key, produces a bare page with no style block.
	 */
	public void fillWebView(WebView webView, String yourHtml,int flag)
	{
		String myHtmlString = "";
		String pish="";
		String pas="";
		String body="";
		String keyword="";
		String fontFace="";
		String fontFamily="";
		String tempFontName="";
		// Every styled page uses the CSS keyword size "medium".
		String fontSize="medium";
		// Blank or whitespace-only HTML loads an empty page, so the WebView does not keep its
		// previous content.
		if(!yourHtml.trim().equalsIgnoreCase("")){

			switch (flag) {
			case 1:
				fontFamily = "GopikaTwo";
				tempFontName = "GopikaTwo.TTF";
				break;

			case 2:
				fontFamily = "Shruti";
				tempFontName = "Shruti.ttf";
				break;
			case 3:
				fontFamily = "EKLG-13B";
				tempFontName = "EKLG-13B.OTF";

				break; 
			case 4:
				fontFamily = "Gujrati_Saral-1";
				tempFontName = "Gujrati_Saral-1.ttf";

				break; 

			case 5:
				fontFamily = "ARPAN_H1";
				tempFontName = "ARPAN_H1.TTF";

				break; 
			case 6:
				fontFamily = "ARPAN_2";
				tempFontName = "ARPAN_2.TTF";

				break; 
			case 7:
				fontFamily = "EduTech-Normal";
				tempFontName = "EduTech-Normal.ttf";

				break; 
			default:
				break;
			}
			// The @font-face rule loads the chosen file from the app's assets by a file URL, and
			// the body rule applies that family, the size and justified text.
			if (!tempFontName.equalsIgnoreCase("")) {
				 fontFace = "@font-face {font-family: " + fontFamily + ";" + "src: url(\"file:///android_asset/" + tempFontName + "\")}";
				 keyword = "text-align: justify;";
				 body = "body {" + "font-family: " + fontFamily + ";"
						 + "font-size: " + fontSize + ";"
						 + keyword
						 + "}";
				 pish = "<html><head>"
						 + "<style type=\"text/css\">"
						 + fontFace
						 + body
						 + "</style></head>"
						 + "<body>";
				 pas = "</body></html>";
			}
			else{
				 pish = "<html><head></head>"
						 + "<body>";
				 pas = "</body></html>";
			}

			// The fragment is placed between the opening and closing markup unchanged, so any HTML
			// it holds, such as image tags, is rendered as given.
			myHtmlString = pish + yourHtml + pas;
			webView.loadDataWithBaseURL("file:///android_assets/",myHtmlString, "text/html", "utf-8", null);
		}
		else {
			webView.loadDataWithBaseURL("file:///android_assets/","", "text/html", "utf-8", null);
		}
	} 
	//For equation
	private String doubleEscapeTeX(String s) {
		String t="";
		for(int i=0 ; i<s.length() ;i++){
			if(s.charAt(i)=='\''){
				t=t+"\\";
			}
			if(s.charAt(i)!='\n'){
				t=t+s.charAt(i);
			}
			if(s.charAt(i)=='\\'){
				t=t+"\\";
			}
		}
		return t;
	}
}
