/*
 * Shows the admin view of a test's results: attendee lists for the "in_time" and "out_time"
 * groups, plus a row of top-five profile cards. getResultDats either POSTs to insights.php or,
 * when offline, reads the last response cached in shared preferences under "test_inside" plus the
 * test id. Both paths end in fillTestData, which stores the two arrays in fields, shows the
 * in_time list and builds the top-five row. The two tab buttons later swap the same ListView
 * between those stored arrays. Views are looked up in onCreateView before the fetch starts,
 * because the offline path fills them immediately.
 */
package com.dordazo.classroom.Test;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.adapter.test.AdminLeaderhBoardAdapter;
import com.dordazo.common.Constants;
import com.dordazo.common.utils.CircleImageView;
import com.dordazo.common.utils.CommonUtil;
import com.dordazo.common.utils.DataRequest;
import com.dordazo.webserviceConstant.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminLeaderBoardFragment extends Fragment implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {
    /**
     * Disk-backed image loader from AppController, used for the top-five profile pictures.
     */
    ImageLoader imageLoader = AppController.getInstance().getDiskImageLoader();
    private ListView lvLeaderboard;
    /**
     * Null until fillTestData runs; onClick treats null the same as an empty array and shows the
     * no-data text.
     */
    JSONArray intime,outtime;
    View View01, View02;
    TextView tvAttAdmin;
    private TextView mTvNoData;
    LinearLayout llTopFivel,button1,button2;
    AdminLeaderhBoardAdapter adminLeaderhBoardAdapter;
    Bundle bundle;
    /**
     * Press feedback played on a tab button, fading from full opacity to 0.8.
     */
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

    public static Fragment newInstance() {
        AdminLeaderBoardFragment adminLeaderBoardFragment = new AdminLeaderBoardFragment();
        return adminLeaderBoardFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admin_leader_board_fragment, container, false);
        // Title comes from the stored "test_name", falling back to "Name"; getActionBar requires
        // the host to be an AppCompatActivity.
        getActionBar().setTitle(SharedPreferenceUtil.getString("test_name", "Name"));
        llTopFivel = (LinearLayout) view.findViewById(R.id.llTopFiveAdmin);
        tvAttAdmin = (TextView) view.findViewById(R.id.tvAttAdmin);
        View01 = (View) view.findViewById(R.id.View01);
        View02 = (View) view.findViewById(R.id.View02);
        // The first tab starts selected, so only its marker view (View01) is visible.
        View02.setVisibility(View.INVISIBLE);
        button1=(LinearLayout)view.findViewById(R.id.llbutton1);
        button2=(LinearLayout)view.findViewById(R.id.llbutton2);
        button2.setOnClickListener(this);
        button1.setOnClickListener(this);
        lvLeaderboard = (ListView) view.findViewById(R.id.lvLeaderboard);
        mTvNoData = (TextView) view.findViewById( R.id.tvNoData );
        lvLeaderboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            }
        });
        bundle = getArguments();
        try {
            // The test id is read from preferences with fallback "1"; onResponse rebuilds its
            // cache key from the same preference, so the online and offline paths use one cache
            // entry.
            getResultDats(SharedPreferenceUtil.getString("test_id", "1"));

        } catch (Exception e) {

            e.printStackTrace();
        }


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

    }
    @Override
    public void onClick(View v) {
        // Every tap plays the fade animation before the switch decides which tab was hit.
        v.startAnimation(buttonClick);
        switch (v.getId()) {
            case R.id.llbutton1:
                // A new adapter over the chosen array is built on every tap, and the count label
                // shows its length; null or empty falls through to a zero count and the no-data
                // text.
                if (intime != null ){
                    if (intime.length() > 0 ) {
                        lvLeaderboard.setVisibility( View.VISIBLE );
                        mTvNoData.setVisibility( View.GONE );
                        adminLeaderhBoardAdapter = new AdminLeaderhBoardAdapter(getActivity(), intime, true);
                        lvLeaderboard.setAdapter(adminLeaderhBoardAdapter);
                        tvAttAdmin.setText("Attendees : " + intime.length());
                        lvLeaderboard.setVisibility( View.VISIBLE );
                    } else {
                        lvLeaderboard.setVisibility( View.INVISIBLE );
                        tvAttAdmin.setText("Attendees : " +0);
                        lvLeaderboard.setVisibility( View.GONE );
                        mTvNoData.setVisibility( View.VISIBLE );
                    }
                } else {
                    lvLeaderboard.setVisibility( View.INVISIBLE );
                    tvAttAdmin.setText("Attendees : " +0);
                    lvLeaderboard.setVisibility( View.GONE );
                    mTvNoData.setVisibility( View.VISIBLE );
                }
                // The two marker views are toggled so exactly one is visible, showing which tab is
                // active.
                View02.setVisibility(View.INVISIBLE);
                View01.setVisibility(View.VISIBLE);
                break;
            case R.id.llbutton2:
                // Same handling as the first tab but over the out_time array, and it shows the
                // second marker view.
                if(outtime != null ){
                    if(outtime.length() > 0 ){
                        lvLeaderboard.setVisibility( View.VISIBLE );
                        mTvNoData.setVisibility( View.GONE );
                        adminLeaderhBoardAdapter = new AdminLeaderhBoardAdapter(getActivity(),outtime,true);
                        lvLeaderboard.setAdapter(adminLeaderhBoardAdapter);
                        tvAttAdmin.setText("Attendees : "+ outtime.length());
                        lvLeaderboard.setVisibility( View.VISIBLE );
                    }else{
                        lvLeaderboard.setVisibility( View.INVISIBLE );
                        tvAttAdmin.setText("Attendees : "+ 0);
                        lvLeaderboard.setVisibility( View.GONE );
                        mTvNoData.setVisibility( View.VISIBLE );
                    }
                } else {
                    lvLeaderboard.setVisibility( View.INVISIBLE );
                    tvAttAdmin.setText("Attendees : "+ 0);
                    lvLeaderboard.setVisibility( View.GONE );
                    mTvNoData.setVisibility( View.VISIBLE );
                }
                View02.setVisibility(View.VISIBLE);
                View01.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }
    /**
     * Online: sends user_id (stored value, fallback "1") and test_id as POST parameters, shows a
     * progress dialog, and lets this fragment receive the result through onResponse or
     * onErrorResponse. Offline: draws from the cached JSON if an entry exists; otherwise nothing
     * is drawn and no dialog is shown.
     */
    public void getResultDats(String test_id) {
        if(CommonUtil.isInternetAvailabel(getActivity())) {
            String url = Constants.BASE_URL + "insights.php";
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", SharedPreferenceUtil.getString("user_id", "1"));
            params.put("test_id", test_id);
            CommonUtil.showProgressDialog(getActivity(), "get data...");
            DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
            // A 20000 ms timeout with 0 retries and a backoff multiplier of 1, so a slow server
            // produces a single error callback after 20 s.
            dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(dataRequest, "insights");
        }else {
            try {
                if (SharedPreferenceUtil.contains("test_inside" + test_id)) {
                    // A cached string that does not parse raises JSONException, which is caught
                    // and printed; the screen stays unfilled.
                    fillTestData(new JSONObject(SharedPreferenceUtil.getString("test_inside" + test_id, "")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The error is passed to the shared handler first, then the progress dialog opened in
        // getResultDats is dismissed.
        CommonUtil.volleyErrorHandler(volleyError, getActivity());
        CommonUtil.cancelProgressDialog();
    }

    @Override
    public void onResponse(JSONObject response) {
        CommonUtil.cancelProgressDialog();
        if (response != null) {
            // The raw response is cached before drawing, so a later offline visit can show the
            // same data.
            SharedPreferenceUtil.putValue("test_inside" + SharedPreferenceUtil.getString("test_id", "1"), response.toString());
            SharedPreferenceUtil.save();
            fillTestData(response);
        }
    }

    /**
     * Clears the top-five container first, so calling this again replaces the cards instead of
     * appending to them. The list defaults to the in_time array, matching the tab that starts
     * selected. Any exception while parsing or inflating is caught, leaving whatever was drawn up
     * to that point.
     */
    public void fillTestData(JSONObject response) {
        try {
            llTopFivel.removeAllViews();
            intime = response.optJSONArray("in_time");
            outtime = response.optJSONArray("out_time");
            // The adapter is set only when in_time has rows, but the attendee label is set even
            // when the count is 0.
            if(intime.length() >0) {
                adminLeaderhBoardAdapter = new AdminLeaderhBoardAdapter(getActivity(), intime, true);
                lvLeaderboard.setAdapter(adminLeaderhBoardAdapter);
            }
            tvAttAdmin.setText("Attendees : "+ intime.length());

            JSONArray topFiveArray = response.optJSONArray("top_5");
            if (topFiveArray.length() > 0){
                for (int j = 0; j < topFiveArray.length(); j++) {
                    // One result_photo_element card is inflated per top_5 entry, with no parent,
                    // and given its layout params explicitly.
                    LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.result_photo_element, null);
                    view.setOrientation(LinearLayout.VERTICAL);
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    layoutParams.setMargins(3, 300, 3, 3);
                    // Weight 1 on every card splits the row's width equally between the entries.
                    layoutParams.weight = 1;
                    // Cards alternate to form a zigzag: indices 0, 2 and 4 sit at the top with a
                    // 10 px top margin, and indices 1 and 3 sit at the bottom with a 10 px bottom
                    // margin.
                    if(j%2==0){
                        layoutParams.setMargins(0, 10, 0, 0);
                        layoutParams.gravity = Gravity.TOP;
                    }else{
                        layoutParams.gravity = Gravity.BOTTOM;
                        layoutParams.setMargins(0, 0, 0, 10);
                    }
                    view.setLayoutParams(layoutParams);
                    CircleImageView ivUserImgLeader = (CircleImageView) view.findViewById(R.id.ivUserImgLeader);
                    ivUserImgLeader.setImageUrl(topFiveArray.optJSONObject(j).optString("profile_pic"), imageLoader);
                    ImageView ivImgLeader = (ImageView) view.findViewById(R.id.ivImgLeader);
                    // The entry's "rank" picks the badge drawable for ranks 1 to 5; any other rank
                    // leaves the badge without a background.
                    switch(topFiveArray.optJSONObject(j).optInt("rank")) {
                        case 1:
                            ivImgLeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.first));
                            break;
                        case 2:
                            ivImgLeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.second));
                            break;
                        case 3:
                            ivImgLeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.third));
                            break;
                        case 4:
                            ivImgLeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.forth));
                            break;
                        case 5:
                            ivImgLeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.fifth));
                            break;
                    }
                    TextView tvNameLeader = (TextView) view.findViewById(R.id.tvNameLeader);
                    tvNameLeader.setText(topFiveArray.optJSONObject(j).optString("user_name"));
                    TextView tvPerLeader = (TextView) view.findViewById(R.id.tvPerLeader);
                    // The percentile string is shown as sent, with "%" appended, for example
                    // "87.5" becomes "87.5%".
                    tvPerLeader.setText(topFiveArray.optJSONObject(j).optString("percentile")+"%");
                    llTopFivel.addView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

}
