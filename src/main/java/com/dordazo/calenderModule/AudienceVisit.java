/*
 * Shows a list of users fetched from a server for one event or item. onCreate reads intent extras
 * to choose between two POST requests, each with its own api_key value. Both requests use this
 * activity as the Volley success and error listener. onResponse reads the API_key echoed in the
 * reply to choose which array to read and which adapter mode to use, so the request values and the
 * switch cases must stay in step. The adapter is rebuilt on each successful reply.
 */
package com.dordazo.calenderModule;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.calenderModule.adapter.AdapterAudienceVisit;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.utils.CommonUtil;
import com.dordazo.webserviceConstant.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudienceVisit extends AppCompatActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener {

	ListView lvAudienceVisit;
	AdapterAudienceVisit adapterCustomizeAudience;
	JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audience_visit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		lvAudienceVisit = (ListView) findViewById(R.id.lvAudienceVisit);
		// With check true, the title becomes Likes and the thanks list is loaded. Otherwise the
		// layout's default title stays and list_going_notgoing.php is queried for eventId.
		if (getIntent().getBooleanExtra("check", false)) {
			getSupportActionBar().setTitle("Likes");
			thanxList(getIntent().getStringExtra("eventId"),
					getIntent().getBooleanExtra("comment", false));
		} else {
			audienceVisit(getIntent().getStringExtra("eventId"));
		}
	}

	public void audienceVisit(String eventId) {
		String url = Constants.BASE_URL_CALENDER + "list_going_notgoing.php";
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", SharedPreferenceUtil.getString("user_id",
				new CareerKhojjLogin(AudienceVisit.this).getUserId()));
		// The reply must echo this value in API_key, because case 123 in onResponse depends on it.
		params.put("api_key", "123");
		params.put("event_id", eventId);
		Log.i("params", params.toString());
		// The dialog stays up until onResponse or onErrorResponse cancels it.
		CommonUtil.showProgressDialog(AudienceVisit.this, "get data...");
		DataRequest dataRequest = new DataRequest(Request.Method.POST, url,
				params, this, this);
		// There is a 20-second timeout and zero retries, so a slow or failed request goes to
		// onErrorResponse after a single attempt.
		dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(dataRequest,
				"getEventList");
	}

	/**
	 * check true sends the id as did and false sends it as comment_id. api_key 128 routes the
	 * reply to case 128 in onResponse.
	 */
	public void thanxList(String did, Boolean check) {
		String url = Constants.BASE_URL + "thanksby_list.php";
		Map<String, String> params = new HashMap<String, String>();
		params.put("api_key", "128");
		if (check) {
			params.put("did", did);
		} else {
			params.put("comment_id", did);
		}
		Log.i("params", params.toString());
		CommonUtil.showProgressDialog(AudienceVisit.this, "get data...");
		DataRequest dataRequest = new DataRequest(Request.Method.POST, url,
				params, this, this);
		dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance()
				.addToRequestQueue(dataRequest, "thanksby_list");

	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		CommonUtil.cancelProgressDialog();
		CommonUtil.internetError(this);
	}

	@Override
	public void onResponse(JSONObject response) {
		CommonUtil.cancelProgressDialog();
		// optInt returns 0 when status is missing, so a reply without status is also treated as
		// success. Any other value shows the no-data message.
		if (response.optInt("status") == 0) {
			// A reply whose API_key matches neither case leaves the list as it was.
			switch (response.optInt("API_key")) {
			case 123:
				jsonArray = response.optJSONArray("user_list");
				adapterCustomizeAudience = new AdapterAudienceVisit(
						AudienceVisit.this, jsonArray, false);
				lvAudienceVisit.setAdapter(adapterCustomizeAudience);
				break;
			case 128:
				jsonArray = response.optJSONArray("info");
				// The third argument is true here and false in case 123, which lets the adapter
				// tell the two lists apart.
				adapterCustomizeAudience = new AdapterAudienceVisit(
						AudienceVisit.this, jsonArray, true);
				lvAudienceVisit.setAdapter(adapterCustomizeAudience);
				break;
			}
		} else {
			CommonUtil.noDataFound(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items leaves the action bar with only the up button.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Pressing Up in the action bar closes this activity.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
