/*
 * Shows a finished test one question at a time, with the user's chosen option and the correct one.
 * When the view is created, getSolution posts user_id and test_id from shared preferences to
 * test_solution.php through Volley. onResponse stores the "info" array and its length, then
 * getQuestions draws the entry at postion. The next and previous buttons move postion between 0
 * and solutionLength - 1, and next on the last entry leaves the screen. An error or an empty
 * response also pops the back stack and shows a toast.
 */
package com.dordazo.classroom.Test;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.common.Constants;
import com.dordazo.common.FullImageDialogFromURL;
import com.dordazo.common.Utility;
import com.dordazo.common.utils.CommonUtil;
import com.dordazo.common.utils.DataRequest;
import com.dordazo.webserviceConstant.AppController;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener and its own Volley success and error listener, which is
 * why getSolution passes this twice to DataRequest.
 */
public class SolutionFragment extends Fragment implements View.OnClickListener, Response.Listener<JSONObject>,
		Response.ErrorListener {

	/**
	 * Option labels A to D; getQuestions recolours them and may change their text to mark the
	 * user's answer and the correct answer.
	 */
	TextView tvQueNoSolution, tvAnsOneHeaderSolution, tvAnsTwoHeaderSolution, tvAnsThreeHeaderSolution,
			tvAnsFourHeaderSolution;
	/**
	 * WebViews, because question, option and explanation text arrive as HTML and are loaded
	 * through fillMathView.
	 */
	WebView tvQueSolution, tvAnsOneSolution, tvAnsTwoSolution, tvAnsThreeSolution, tvAnsFourSolution, tvAnsSolution;
	Button btNextSolutions, btPreviousSolutions;
	JSONArray solutionArray;
	/**
	 * solutionLength is the number of entries in solutionArray and postion is the index on screen;
	 * both stay 0 until a response arrives.
	 */
	int solutionLength = 0, postion = 0;
	Bundle bundle;
	ImageView ivQueSolution, ivAnsOneSolution, ivAnsTwoSolution, ivAnsThreeSolution, ivAnsFourSolution, ivAnsSolution;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.solution_fragment, container, false);
		tvQueNoSolution = (TextView) view.findViewById(R.id.tvQueNoSolution);
		tvQueSolution = (WebView) view.findViewById(R.id.tvQueSolution);
		tvAnsOneSolution = (WebView) view.findViewById(R.id.tvAnsOneSolution);
		ivQueSolution = (ImageView) view.findViewById(R.id.ivQueSolution);
		ivAnsOneSolution = (ImageView) view.findViewById(R.id.ivAnsOneSolution);
		tvAnsOneHeaderSolution = (TextView) view.findViewById(R.id.tvAnsOneHeaderSolution);
		tvAnsTwoSolution = (WebView) view.findViewById(R.id.tvAnsTwoSolution);
		ivAnsTwoSolution = (ImageView) view.findViewById(R.id.ivAnsTwoSolution);
		tvAnsTwoHeaderSolution = (TextView) view.findViewById(R.id.tvAnsTwoHeaderSolution);
		tvAnsThreeSolution = (WebView) view.findViewById(R.id.tvAnsThreeSolution);
		ivAnsThreeSolution = (ImageView) view.findViewById(R.id.ivAnsThreeSolution);
		tvAnsThreeHeaderSolution = (TextView) view.findViewById(R.id.tvAnsThreeHeaderSolution);
		tvAnsFourSolution = (WebView) view.findViewById(R.id.tvAnsFourSolution);
		ivAnsFourSolution = (ImageView) view.findViewById(R.id.ivAnsFourSolution);
		tvAnsFourHeaderSolution = (TextView) view.findViewById(R.id.tvAnsFourHeaderSolution);
		tvAnsSolution = (WebView) view.findViewById(R.id.tvAnsSolution);
		ivAnsSolution = (ImageView) view.findViewById(R.id.ivAnsSolution);
		btPreviousSolutions = (Button) view.findViewById(R.id.btPreviousSolution);
		btPreviousSolutions.setOnClickListener(this);
		btNextSolutions = (Button) view.findViewById(R.id.btNextSolution);
		btNextSolutions.setOnClickListener(this);
		bundle = getArguments();
		try {
			// The request runs asynchronously, so the views are empty until onResponse or
			// onErrorResponse is called.
			getSolution();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btNextSolution:
			// Example: with 5 entries, next advances only while postion is below 4, and at postion
			// 4 (labelled EXIT) it pops the back stack. Before any response solutionLength is 0,
			// so next closes the screen.
			if (solutionLength - 1 > postion) {
				postion++;
				getQuestions(postion);
			}else{
				FragmentManager fmanager = getFragmentManager();
				fmanager.popBackStack();
			}
			break;
		case R.id.btPreviousSolution:
			// Previous stops at the first entry and does not wrap around.
			if (postion > 0) {
				postion--;
				getQuestions(postion);
			}
			break;
		}
	}

	/**
	 * Draws the entry at the field postion in a fixed order: labels are reset to blue letters, the
	 * user's answer is marked with a red X, then the correct answer is painted green with its
	 * letter. When the user was right, the green step overwrites the red X on the same label.
	 * Example: user B and correct C leave B as a red X and C as a green C.
	 */
	public void getQuestions(int pos) {
		try {
			// The last entry's button reads EXIT with no arrow, matching onClick, which pops the
			// back stack there.
			if (solutionLength - 1 == postion) {
				btNextSolutions.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				btNextSolutions.setText("EXIT");
			} else {
				btNextSolutions.setText("NEXT");
				btNextSolutions.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rightarrow, 0);
			}
			// Shown numbers start at 1, so index 0 reads "1".
			tvQueNoSolution.setText("" + (postion + 1));
			// optString returns "" for a missing key, which fillMathView turns into a blank page.
			fillMathView(tvQueSolution, solutionArray.getJSONObject(postion).optString("question"));
			fillMathView(tvAnsOneSolution, solutionArray.getJSONObject(postion).optString("option_A"));
			fillMathView(tvAnsTwoSolution, solutionArray.getJSONObject(postion).optString("option_B"));
			fillMathView(tvAnsThreeSolution, solutionArray.getJSONObject(postion).optString("option_C"));
			fillMathView(tvAnsFourSolution, solutionArray.getJSONObject(postion).optString("option_D"));
			fillMathView(tvAnsSolution, solutionArray.getJSONObject(postion).optString("ans_description"));
			tvAnsOneHeaderSolution.setText("A");
			tvAnsTwoHeaderSolution.setText("B");
			tvAnsThreeHeaderSolution.setText("C");
			tvAnsFourHeaderSolution.setText("D");

			showImage(ivAnsOneSolution, "A_img", postion);
			showImage(ivAnsTwoSolution, "B_img", postion);
			showImage(ivAnsThreeSolution, "C_img", postion);
			showImage(ivAnsFourSolution, "D_img", postion);
			showImage(ivQueSolution, "question_image", postion);
			showImage(ivAnsSolution, "sol_image", postion);

			// setBackground exists only from API 16 (Jelly Bean); older devices need
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				tvAnsOneHeaderSolution.setBackground(getResources().getDrawable(R.drawable.round_bg_blue));
				tvAnsTwoHeaderSolution.setBackground(getResources().getDrawable(R.drawable.round_bg_blue));
				tvAnsThreeHeaderSolution.setBackground(getResources().getDrawable(R.drawable.round_bg_blue));
				tvAnsFourHeaderSolution.setBackground(getResources().getDrawable(R.drawable.round_bg_blue));
			}else{
				tvAnsOneHeaderSolution.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
				tvAnsTwoHeaderSolution.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
				tvAnsThreeHeaderSolution.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
				tvAnsFourHeaderSolution.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_blue));
			}

			// Unlike optString, getString throws when the key is missing; the catch below then
			// ends the update before any red or green marking.
			String user_ans = solutionArray.getJSONObject(postion).getString("user_answer");
			if (user_ans.equalsIgnoreCase("A")) {
				tvAnsOneHeaderSolution.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_red_x));
				tvAnsOneHeaderSolution.setText("X");
			} else if (user_ans.equalsIgnoreCase("B")) {
				tvAnsTwoHeaderSolution.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_red_x));
				tvAnsTwoHeaderSolution.setText("X");
			} else if (user_ans.equalsIgnoreCase("C")) {
				tvAnsThreeHeaderSolution.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_red_x));
				tvAnsThreeHeaderSolution.setText("X");
			} else if (user_ans.equalsIgnoreCase("D")) {
				tvAnsFourHeaderSolution.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_red_x));
				tvAnsFourHeaderSolution.setText("X");
			}

			// The variable is reused for the correct answer, and because this runs after the
			// user-answer step, green wins when both point to the same option.
			user_ans = solutionArray.getJSONObject(postion).getString("correct_ans");
			if (user_ans.equalsIgnoreCase("A")) {
				tvAnsOneHeaderSolution.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_green));
				tvAnsOneHeaderSolution.setText("A");
			} else if (user_ans.equalsIgnoreCase("B")) {
				tvAnsTwoHeaderSolution.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_green));
				tvAnsTwoHeaderSolution.setText("B");
			} else if (user_ans.equalsIgnoreCase("C")) {
				tvAnsThreeHeaderSolution.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_green));
				tvAnsThreeHeaderSolution.setText("C");
			} else if (user_ans.equalsIgnoreCase("D")) {
				tvAnsFourHeaderSolution.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_green));
				tvAnsFourHeaderSolution.setText("D");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the image at the URL stored under keyName when Utility.isNotNull accepts it; otherwise
	 * the view is set to GONE so an image from the previous entry does not stay visible. The tap
	 * listener reads the URL from solutionArray again and opens it full size.
	 */
	public void showImage(ImageView ivAnsOneQuestion, final String keyName, final int pos) {
		if (Utility.isNotNull(solutionArray.optJSONObject(pos).optString(keyName))) {
			ivAnsOneQuestion.setVisibility(View.VISIBLE);
			ivAnsOneQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FullImageDialogFromURL dialogFromURL = new FullImageDialogFromURL(getActivity(), solutionArray
							.optJSONObject(pos).optString(keyName));
					dialogFromURL.show();
				}
			});
			Picasso.with(getActivity()).load(solutionArray.optJSONObject(pos).optString(keyName))
					.into(ivAnsOneQuestion);
		} else {
			ivAnsOneQuestion.setVisibility(View.GONE);
		}
	}

	public void getSolution() {
		String url = Constants.BASE_URL + "test_solution.php";
		Map<String, String> params = new HashMap<String, String>();
		// Both values fall back to "1" when the preference is absent; TestBroadCastReceiver writes
		// them.
		params.put("user_id", SharedPreferenceUtil.getString("user_id", "1").trim());
		params.put("test_id", SharedPreferenceUtil.getString("test_id", "1").trim());
		Log.i("params", params.toString());
		// The dialog is closed in both onResponse and onErrorResponse.
		CommonUtil.showProgressDialog(getActivity(), "get data...");
		DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
		// A 20000 ms timeout with 0 retries and a backoff multiplier of 1.0, so the request is
		// tried only once.
		dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
		// Queued under the tag "SolutionList".
		AppController.getInstance().addToRequestQueue(dataRequest, "SolutionList");
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		// The error is reported before the progress dialog is closed.
		CommonUtil.volleyErrorHandler(volleyError, getActivity());
		CommonUtil.cancelProgressDialog();
		// On any network error the screen is closed, since there is nothing to show. A screen
		// already left has nothing to close.
		if (!isAdded()) return;
		FragmentManager fmanager = getFragmentManager();
		fmanager.popBackStack();
		Toast.makeText(getActivity(), "Soultion Not Available", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResponse(JSONObject response) {
		CommonUtil.cancelProgressDialog();
		// Any non-empty object is accepted here; the entries come from its "info" array.
		if (response != null && response.length() > 0) {
			try {
				solutionArray = response.optJSONArray("info");
				Log.i("solution", solutionArray.toString());
				solutionLength = solutionArray.length();
				// postion is still 0 on the first load, so the first entry is drawn.
				getQuestions(0);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			// A null or empty response closes the screen the same way the error path does.
			FragmentManager fmanager = getFragmentManager();
			fmanager.popBackStack();
			Toast.makeText(getActivity(), "Soultion Not Available", Toast.LENGTH_SHORT).show();
		}
	}

	public void fillMathView(WebView MathView, String yourHtml) {

		// Blank or whitespace-only HTML loads an empty page, so the WebView does not keep what
		// it last displayed.
		if (!yourHtml.trim().equalsIgnoreCase("")) {

			// loadDataWithBaseURL takes the HTML as is, whereas loadData would treat characters
			// such as '#' and '%' as URL encoding.
			MathView.loadDataWithBaseURL(null, yourHtml, "text/html", "utf-8", null);

		} else {
			MathView.loadData("", "text/html", "utf-8");
		}

	}
}
