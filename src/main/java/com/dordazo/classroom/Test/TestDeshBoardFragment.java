/*
 * Shows a class's scheduled tests, each with a live countdown and buttons to start a test, see its
 * result or invite others. onResume either posts test_module.php through getTestDats, whose reply
 * arrives in onResponse, or, when offline, rebuilds the list from the JSON cached under "test"
 * plus the class id. Both paths end in fillClassAll, which builds a new TestDeshBoardAdapter. The
 * adapter's one-second Timer posts to a main-thread Handler that refreshes every row holder's
 * countdown, and a countdown passing zero calls getTestDats again. A start tap encodes the
 * position and timing flags in the view tag; onClick decodes them for openPopup, which either
 * fetches questions and launches RightDrawerActivity or stores the test in shared preferences and
 * opens a leaderboard screen.
 */
package com.dordazo.classroom.Test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.adapter.ClassRoomDetailTabsAdapter;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Constants;
import com.dordazo.common.Utility;
import com.dordazo.common.fab.FloatingActionButton;
import com.dordazo.common.utils.DataRequest;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.AppResources;
import com.dordazo.webserviceConstant.RestApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both listener and error listener for its own list request. It also implements the tab
 * adapter's update callback, which pushes search text into the adapter filter.
 */
public class TestDeshBoardFragment extends Fragment implements Response.Listener<JSONObject>, Response.ErrorListener, ClassRoomDetailTabsAdapter.UpdateableFragmentListener {
    Context mContext;
    /**
     * Holds the dialog shown most recently by openPopup, openAppear or the clock check in
     * onResponse. Later callbacks (question load, appear confirmation, countdown ticks) dismiss
     * whichever dialog it holds at that moment.
     */
    AlertDialog alert;
    private ListView lvtestdeshboard;
    private TestDeshBoardAdapter testDeshBoardAdapter;
    private ProgressBar mPbLoading;
    private TextView mTvNoData;
    FragmentManager fragmentManager;
    /**
     * Read from shared preferences with a default of "1" and compared with each test's create_by
     * to decide whether the current user created the test.
     */
    private String mUserId;
    public Fragment parentFragment;
    /**
     * Read once in onCreateView. It gates both the "Will you appear?" prompt and the start button
     * in the adapter.
     */
    private boolean mIsMember;
    /**
     * Taken from the login object. Only RequestAccessPermission sends this id; the other requests
     * read user_id from shared preferences.
     */
    private String user_id;
    private static String TAG = TestDeshBoardFragment.class
            .getSimpleName();
    /**
     * Written by the adapter's start-button handler just before it calls openPopup, then read by
     * the popup's label and click logic. Any caller of openPopup must set it first.
     */
    private String is_accesible;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_desh_board_fragment, container, false);

        lvtestdeshboard = (ListView) view.findViewById(R.id.lvtestdeshboard);
        CommonUtil.eventCall("Quiz page tab");
        mContext = getActivity();
        mPbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
        mTvNoData = (TextView) view.findViewById(R.id.tvNoData);
        fragmentManager = getFragmentManager();

        parentFragment = getParentFragment();
        mUserId = SharedPreferenceUtil.getString("user_id", "1");

        user_id = new CareerKhojjLogin(mContext).getUserId();
        FloatingActionButton fabAddNewTest = (FloatingActionButton) view.findViewById(R.id.btnAddNewTest);
        // The add button is hidden only when the stored "test111" value equals "0", ignoring case.
        // A missing key yields "", which leaves the button visible.
        if(SharedPreferenceUtil.getString("test111", "").equalsIgnoreCase("0")){
            fabAddNewTest.setVisibility(View.GONE);
        }
        TextView et_search = (TextView) view.findViewById(R.id.et_search);
        // Each text change filters the current adapter by test name. Typing before the first
        // adapter exists does nothing, and the typed text is not reapplied once the list arrives.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if(testDeshBoardAdapter!=null)
                    testDeshBoardAdapter.getFilter().filter(arg0);
            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
            @Override
            public void afterTextChanged(Editable arg0) {}
        });

        mIsMember = SharedPreferenceUtil.getBoolean("is_member", false);
        SharedPreferenceUtil.getBoolean("is_admin", false);
        SharedPreferenceUtil.getBoolean("is_premium", false);

        // Instead of creating a test in the app, this shows a dialog that points the user to the
        // web address in AppResources.CK_BASE_TEST.
        fabAddNewTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Two newlines set the address apart from the sentence. Linkify then turns it into
                // a URL span that the dialog can make tappable.
                String param = "\n\n" + AppResources.CK_BASE_TEST;

                String message = "Hi, please open the link below in browser to create new test" + param;

                SpannableString s = new SpannableString(message);

                Linkify.addLinks(s, Linkify.ALL);

                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle("Create New Test")
                        .setMessage(s)
                        .setPositiveButton("OK", null).show();

                // Making the link clickable
                ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
        return view;
    }

    /**
     * A true test_given means the user may still take the test, so a details dialog is shown. A
     * false value means the test was already taken or was created by this user: the test is stored
     * in preferences and FragmentHelperActivity opens with identifier 0 for the creator's
     * leaderboard or 1 for a participant's. intime is the string "1" or "0" from the tag's third
     * field.
     */
    public void openPopup(final Activity con, final JSONObject testData, Boolean test_given, FragmentManager fmanager, Boolean test_created, Boolean timeCheck, final String intime){
        if(test_given){
            try{
                AlertDialog.Builder alertDialogs = new AlertDialog.Builder(con);
                LayoutInflater inflater2 = (LayoutInflater) con.getSystemService(con.LAYOUT_INFLATER_SERVICE);
                View dialog2 = inflater2.inflate(R.layout.test_desh_board_popup, null);
                TextView tvPopupHeaderPop = (TextView) dialog2.findViewById(R.id.tvPopupHeaderPop);
                TextView tvQuePop = (TextView) dialog2.findViewById(R.id.tvQuePop);
                TextView tvMarksPop = (TextView) dialog2.findViewById(R.id.tvMarksPop);
                TextView tvTimePop = (TextView) dialog2.findViewById(R.id.tvTimePop);
                TextView tvDurationPop = (TextView) dialog2.findViewById(R.id.tvDurationPop);
                TextView tvDescriptionPop = (TextView) dialog2.findViewById(R.id.tvDescriptionPop);
                Button tvPopupCancel = (Button) dialog2.findViewById(R.id.btStatPop);
                Log.i("pre",""+SharedPreferenceUtil.getString("premiumButton",""));

                Log.e("OPEN POPUP AFTER CALLED", "is_accesible >>" + is_accesible);

                // "1" from the server's is_accesible lets the user start the test. Any other value
                // turns the same button into a premium request.
                if (is_accesible.equalsIgnoreCase("1")) {
                    tvPopupCancel.setText("START");
                } else
                    tvPopupCancel.setText("BECOME PREMIUM MEMBER");

                // timeCheck is true once the server time has reached the test start. Before that
                // the button stays disabled, so the dialog cannot begin a test early.
                if(timeCheck){
                    tvPopupCancel.setEnabled(true);
                }else{
                    tvPopupCancel.setEnabled(false);
                }

                tvPopupHeaderPop.setText(testData.optString("test_name"));
                tvQuePop.setText(testData.optString("no_of_ques"));
                tvMarksPop.setText(testData.optString("totla_marks"));
                // test_date is expected to be "date time" separated by one space. Index 1 is the
                // time part, for example "10:30:00".
                tvTimePop.setText(testData.optString("test_date").split(" ")[1]);
                tvDurationPop.setText(testData.optString("test_duration")+" min.");
                tvDescriptionPop.setText(testData.optString("test_description"));

                tvPopupCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The accessible path posts question.php. The other path asks the user to
                        // confirm a premium access request.
                        if (is_accesible.equalsIgnoreCase("1")) {

                            com.dordazo.common.utils.CommonUtil.showProgressDialog(con, "get data...");

                            String url = Constants.BASE_URL + "question.php";
                            Log.e("test pop up", " question url>>" + url);

                            Map<String, String> params = new HashMap<>();
                            params.put("test_id", testData.optString("test_id"));
                            params.put("user_id", SharedPreferenceUtil.getString("user_id", "1"));
                            // Tells the server whether the tap came inside the test window: "1"
                            // when the server time was after the start and before the end,
                            // otherwise "0".
                            params.put("in_time", intime);

                            Log.e("test pop up", "params>>" + params.toString());

                            DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params,
                                    new Response.Listener<JSONObject>() {

                                        @Override
                                        public void onResponse(JSONObject response) {
                                            com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
                                            if (response != null) {
                                                // Status 0 means questions came back. The info array
                                                // is stored as a string for the test activity to
                                                // read.
                                                if (response.optInt("status") == 0) {
                                                    if (alert != null) {
                                                        if (alert.isShowing()) {
                                                            alert.dismiss();
                                                        }
                                                    }
                                                    // These keys form the handoff to
                                                    // RightDrawerActivity. test_given 0 marks a fresh
                                                    // attempt, unlike the 1 written on the leaderboard
                                                    // path below.
                                                    SharedPreferenceUtil.putValue("rescore", false);
                                                    SharedPreferenceUtil.putValue("test_questions", response.optJSONArray("info").toString());
                                                    SharedPreferenceUtil.putValue("test_duration", testData.optInt("test_duration"));
                                                    SharedPreferenceUtil.putValue("test_name", testData.optString("test_name"));
                                                    SharedPreferenceUtil.putValue("test_id", testData.optString("test_id"));
                                                    SharedPreferenceUtil.putValue("test_given", 0);
                                                    // The "1" or "0" string becomes the int 1 or 0.
                                                    // Integer.valueOf throws on anything else, which the
                                                    // outer try never sees because this runs later in a
                                                    // callback.
                                                    SharedPreferenceUtil.putValue("in_time", Integer.valueOf(intime).intValue());
                                                    String[] separated = testData.optString("test_date").split(" ");
                                                    // The end moment is rebuilt from the date part of
                                                    // test_date plus actual_end_time, so the end is
                                                    // taken to fall on the start day.
                                                    SharedPreferenceUtil.putValue("test_end_time", separated[0] + " " + testData.optString("actual_end_time"));
                                                    // save() comes after all the puts and before the
                                                    // launch, so the launched activity finds the new
                                                    // values. The result returns to the host activity
                                                    // under request code 1.
                                                    SharedPreferenceUtil.save();
                                                    Intent intent = new Intent(con, RightDrawerActivity.class);
                                                    con.startActivityForResult(intent, 1);
                                                } else
                                                    Toast.makeText(con, "Question Not Available", Toast.LENGTH_LONG).show();
                                            } else
                                                Toast.makeText(con, "Request Error", Toast.LENGTH_LONG).show();
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
                                    Toast.makeText(con, "Question Not Available", Toast.LENGTH_LONG).show();
                                    Log.e("Volley Request Error", "Error");
                                }
                            });
                            // The arguments are a 20000 ms timeout, 0 retries and the default
                            // backoff. A slow or failed post is reported once and not resent.
                            dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                                    0,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            AppController.getInstance().addToRequestQueue(dataRequest, "testList");
                        } else {
                            new AlertDialog.Builder(con)
                                    .setTitle("Request For Premium Access")
                                    .setMessage(R.string.requset_for_premium_member)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // On confirmation, RequestAccessPermission posts this
                                            // user and class to the permission endpoint and
                                            // reports the server's message.
                                            String url = RestApi.requestPermissionAccess().toString();
                                            RequestAccessPermission(url);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }
                });
                alertDialogs.setView(dialog2);
                alertDialogs.setCancelable(true);
                // Replaces the reference in alert, so later dismiss calls reach this dialog rather
                // than any earlier one.
                alert = alertDialogs.create();
                alert.show();
            }catch(Exception ie){
                ie.printStackTrace();
            }
        }else{
            try{
                Fragment fragment1;
                int identi;
                // Only the creator gets identifier 0. Every other user who already took the test
                // gets 1.
                if(test_created){
                    fragment1 = new AdminLeaderBoardFragment();
                    identi = 0;
                }else{
                    fragment1 = new LeaderBoardFragment();
                    identi = 1;
                    Log.e("Test","USER LEADER PAGE SHOULD BE OPENEED");
                }
                SharedPreferenceUtil.putValue("test_duration", testData.optInt("test_duration"));
                SharedPreferenceUtil.putValue("test_name", testData.optString("test_name"));
                SharedPreferenceUtil.putValue("test_id", testData.optString("test_id"));
                // Marks the stored test as already taken, unlike the 0 written before a new
                // attempt.
                SharedPreferenceUtil.putValue("test_given", 1);
                String[] separated = testData.optString("test_date").split(" ");
                SharedPreferenceUtil.putValue("test_end_time", separated[0]+" "+testData.optString("actual_end_time"));
                SharedPreferenceUtil.save();
                con.startActivity(new Intent(con, FragmentHelperActivity.class)
                        .putExtra("identifier", identi)
                        .putExtra("quizBack", true)
                );
            }catch(Exception ie){
                ie.printStackTrace();
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Stops the adapter's timer so its ticks stop touching row views of a view hierarchy that
        // is going away.
        if(testDeshBoardAdapter!=null)
            testDeshBoardAdapter.tmr.cancel();
        super.onDestroyView();
    }

    /**
     * Asks the user to confirm they will appear for test_id. Yes posts test_appear.php and then
     * reloads the whole list, so the row switches to "Appearing" from fresh server data.
     */
    public void openAppear(final Activity con, final String test_id){
        AlertDialog.Builder alertDialogs = new AlertDialog.Builder(con);
        LayoutInflater inflater2 = (LayoutInflater) con.getSystemService(con.LAYOUT_INFLATER_SERVICE);
        View dialog2 = inflater2.inflate(R.layout.test_desh_board_appear_popup, null);
        Button tvYesPopApp = (Button) dialog2.findViewById(R.id.tvYesPopApp);
        tvYesPopApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.dordazo.common.utils.CommonUtil.showProgressDialog(con, "Wait...");
                String url = Constants.BASE_URL + "test_appear.php";

                Map<String, String> params = new HashMap<>();
                params.put("test_id", test_id);
                params.put("user_id", SharedPreferenceUtil.getString("user_id", "1"));

                DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
                                if (alert != null) {
                                    if (alert.isShowing()) {
                                        alert.dismiss();
                                    }
                                }
                                // Runs for any reply, whatever its status. On a failed request
                                // only the progress dialog closes and the confirmation dialog
                                // stays open.
                                getTestDats();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
                        Log.e("Volley Request Error", "Error");
                    }
                });
                dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance().addToRequestQueue(dataRequest, "testList");
            }
        });
        alertDialogs.setView(dialog2);
        alertDialogs.setCancelable(true);
        alert = alertDialogs.create();
        alert.show();
    }
    /**
     * Set to false when a list request starts and back to true when a reply with status 0 arrives.
     */
    Boolean checkData = true;
    /**
     * Posts user_id and class_id (default "17" when none is stored) to test_module.php. Called
     * from onResume, after an appear confirmation and when a countdown passes zero.
     */
    public void getTestDats(){
        checkData = false;
        String url = Constants.BASE_URL + "test_module.php";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id", "1"));
        params.put("class_id", SharedPreferenceUtil.getString("class_id", "17"));

        mPbLoading.setVisibility(View.VISIBLE);
        // Passing this fragment twice routes the reply to onResponse and failures to
        // onErrorResponse below.
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(dataRequest, "testList");
    }
    /**
     * The old adapter's timer is cancelled first. Otherwise its holders would keep ticking and
     * could call getTestDats again after the list was replaced.
     */
    public void fillClassAll(JSONObject response){
        if(testDeshBoardAdapter!=null)
            testDeshBoardAdapter.tmr.cancel();
        testDeshBoardAdapter = new TestDeshBoardAdapter(getActivity(), response.optJSONArray("info"), fragmentManager);
        lvtestdeshboard.setAdapter(testDeshBoardAdapter);
    }
    /**
     * Hides the spinner and shows a generic toast. The list keeps whatever it last displayed.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        com.dordazo.common.utils.CommonUtil.volleyErrorHandler(volleyError, getActivity());
        mPbLoading.setVisibility(View.GONE);

        Toast.makeText(getActivity(), "Request Error", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(JSONObject response) {
        mPbLoading.setVisibility(View.GONE);

        // Status 0 carries a list. Any other status shows the no-data text, but only while the
        // fragment is attached and not being removed, since that view belongs to it.
        switch(response.optInt("status")){
            case 0:
                checkData = true;
                mTvNoData.setVisibility(View.GONE);

                Date d1 = null;
                // Dashes become slashes so the value matches the MM/dd/yyyy HH:mm:ss pattern; for
                // example "MM-dd-yyyy 10:30:00" is parsed as "MM/dd/yyyy 10:30:00".
                String serverDate = response.optString("server_date_time").replace("-", "/");
                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                try {
                    d1 = format.parse(serverDate);
                }
                catch (ParseException e) {
                    e.printStackTrace();
                }

                // The check is symmetric in direction. A device 6 minutes fast gives 360000 ms,
                // above the 300000 ms limit, so the date-settings prompt appears. In that case the
                // list is neither cached nor shown, because countdowns and start windows rely on
                // the device clock.
                long diff = Math.abs(d1.getTime() - System.currentTimeMillis());

                // device clock more than five minutes off the server time
                if (diff > 5 * 60 * 1000) {

                    AlertDialog.Builder alertDialogs = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
                    View dialog2 = inflater2.inflate(R.layout.date_time_popup, null);
                    Button tvYesPopApp = (Button) dialog2.findViewById(R.id.tvDatePopApp);
                    tvYesPopApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (alert != null) {
                                if (alert.isShowing()) {
                                            alert.dismiss();
                                                    }
                            }

                            // Opens the system date and time settings. When the user comes back,
                            // onResume runs and fetches the list again.
                            startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                        }
                    });
                    alertDialogs.setView(dialog2);
                    alertDialogs.setCancelable(true);
                    alert = alertDialogs.create();
                    alert.show();

                } else {
                    // Cached per class, for example under "test17" for class "17". onResume reads
                    // the same key when offline.
                    SharedPreferenceUtil.putValue("test" + SharedPreferenceUtil.getString("class_id", "17"), response.toString());
                    SharedPreferenceUtil.save();
                    fillClassAll(response);
                }

                break;

            default:
                if(isAdded() && !isRemoving()) {
                    mTvNoData.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume while online refetches the list. Offline with no cache for the class, the
        // list is left as it was.
        if(Utility.isOnline(mContext)){
            getTestDats();
        }else{
            if(SharedPreferenceUtil.contains("test"+SharedPreferenceUtil.getString("class_id", "17"))){
                try {
                    // The cached reply goes straight to fillClassAll, skipping both the status
                    // check and the clock check done in onResponse.
                    JSONObject mObj = new JSONObject(SharedPreferenceUtil.getString("test"+SharedPreferenceUtil.getString("class_id", "17"),""));
                    fillClassAll(mObj);
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * testArray is what the list shows and tempArray is the full list from the server. Filtering
     * always searches tempArray and replaces testArray with the matches.
     */
    public class TestDeshBoardAdapter extends BaseAdapter implements View.OnClickListener, Filterable{
        JSONArray testArray;
        JSONArray tempArray;
        Activity context;
        FragmentManager fmanager;
        SimpleDateFormat format;
        /**
         * Records every holder created for this adapter so the timer can refresh every visible
         * countdown. Holders are reused with their views, so the list grows only with inflated
         * rows.
         */
        private List<ViewHolder> lstHolders;
        private LayoutInflater inflater;
        Boolean globletimeChack = false;
        ValueFilter valueFilter = new ValueFilter();

        /**
         * Created on the thread that builds the adapter, which is the main thread when
         * fillClassAll runs from a network callback or onResume. The Timer thread posts here
         * because it may not touch views itself.
         */
        private Handler mHandler = new Handler();
        private Timer tmr;
        /**
         * Dims a tapped button from full opacity to 0.8 as click feedback.
         */
        private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);


        public TestDeshBoardAdapter(Activity context, JSONArray testArray, FragmentManager fmanager) {
            this.testArray = testArray;
            tempArray = testArray;
            this.context = context;
            this.fmanager = fmanager;
            lstHolders = new ArrayList<>();

            try {
                inflater = LayoutInflater.from(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            startUpdateTimer();
        }

        /**
         * First tick after 1 s, then one every 1000 ms. Each tick only posts the refresh runnable
         * to the Handler.
         */
        private void startUpdateTimer() {
            tmr = new Timer();
            tmr.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(updateRemainingTimeRunnable);
                }
            }, 1000, 1000);
        }

        /**
         * Counts testArray, so the list length follows the current filter.
         */
        @Override
        public int getCount() {
            return testArray.length();
        }

        @Override
        public Object getItem(int position) {
            return testArray.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Besides filling the row, each bind of an upcoming test also (re)schedules that test's
         * start reminder and recomputes the start-button tag from the server time carried in the
         * row.
         */
        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Each new holder is added under the same lock the timer runnable takes while
                // iterating the list.
                convertView = inflater.inflate(R.layout.test_desh_board_element, parent, false);
                holder.tvExamNameTestDesh = (TextView) convertView.findViewById(R.id.tvExamNameTestDesh);
                holder.tvTimeRemaingTestDesh = (TextView) convertView.findViewById(R.id.tvTimeRemaingTestDesh);
                holder.tvDateTestDesh = (TextView) convertView.findViewById(R.id.tvDateTestDesh);
                holder.tvTimeTestDesh = (TextView) convertView.findViewById(R.id.tvTimeTestDesh);
                holder.tvMinTestDesh = (TextView) convertView.findViewById(R.id.tvMinTestDesh);
                holder.tvQueTestDesh = (TextView) convertView.findViewById(R.id.tvQueTestDesh);

                holder.tvAppearTestDesh = (TextView) convertView.findViewById(R.id.tvAppearTestDesh);
                holder.tvAppearingTestDesh = (TextView) convertView.findViewById(R.id.tvAppearingTestDesh);

                holder.btStartTestDesh = (LinearLayout) convertView.findViewById(R.id.btStartTestDesh);
                holder.btInviteTestDesh = (LinearLayout) convertView.findViewById(R.id.btInviteTestDesh);
                holder.ivStartTestDesh = (ImageView) convertView.findViewById(R.id.ivStartTestDesh);
                holder.ivInviteTestDesh = (ImageView) convertView.findViewById(R.id.ivInviteTestDesh);
                holder.tvStartTestDesh = (TextView) convertView.findViewById(R.id.tvStartTestDesh);
                holder.tvInviteTestDesh = (TextView) convertView.findViewById(R.id.tvInviteTestDesh);

                convertView.setTag(holder);
                synchronized (lstHolders) {
                    lstHolders.add(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            JSONObject testJson = testArray.optJSONObject(position);

            holder.tvExamNameTestDesh.setText(testJson.optString("test_name"));
            holder.tvTimeRemaingTestDesh.setText(testJson.optString("test_timing"));
            holder.tvMinTestDesh.setText(testJson.optString("test_duration")+" min.");
            holder.tvQueTestDesh.setText(testJson.optString("no_of_ques")+" Total no. of Ques");

            holder.tvAppearingTestDesh.setText(testJson.optString("total_appear"));
            final String test_id = testJson.optString("test_id");
            // Rows are recycled, so the listener is cleared first. Only the "Will you appear?"
            // state below sets a new one.
            holder.tvAppearTestDesh.setOnClickListener(null);
            // test_given "1" shows "Appeared" whatever is_appear says. Otherwise is_appear "1"
            // shows "Appearing", and anything else shows a tappable prompt.
            if(testJson.optString("is_appear").equalsIgnoreCase("1")){
                if(testJson.optString("test_given").equalsIgnoreCase("1")){
                    holder.tvAppearTestDesh.setText("Appeared");
                    holder.tvAppearTestDesh.setBackgroundColor(getResources().getColor(R.color.color_primary_dark1));
                }else{
                    holder.tvAppearTestDesh.setText("Appearing");
                    holder.tvAppearTestDesh.setBackgroundColor(getResources().getColor(R.color.green_dark));
                }
            }else{
                if(testJson.optString("test_given").equalsIgnoreCase("1")){
                    holder.tvAppearTestDesh.setText("Appeared");
                    holder.tvAppearTestDesh.setBackgroundColor(getResources().getColor(R.color.color_primary_dark1));
                }else{
                    holder.tvAppearTestDesh.setText("Will you appear?");
                    holder.tvAppearTestDesh.setBackgroundColor(getResources().getColor(R.color.blue));
                    holder.tvAppearTestDesh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mIsMember){
                                openAppear(context, test_id);
                            } else{
                                Toast.makeText(context, "You can't appear for the test as you are not member!", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }



            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            // Same dash-to-slash conversion as the server time in onResponse, so the MM/dd/yyyy
            // HH:mm:ss pattern matches.
            String notifyAt = testJson.optString("test_date");
            Log.e("TestDash", "notifiy_at => " + notifyAt);
            notifyAt = notifyAt.replace("-", "/");
            Log.e("TestDash", "notifyTime => " + notifyAt);
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            try {
                Date d1 = format.parse(notifyAt);
                Log.e("TestDash", "d1 => " + d1);
                Log.e("TestDash", "d1.getTime() => " + d1.getTime());
                Log.e("TestDash", "currentTimeMillis => " + System.currentTimeMillis());

                long timeDiff = d1.getTime() - System.currentTimeMillis();
                Log.e("TestDash", "timeDiff => " + timeDiff);

                // schedule a reminder at the test start time
                if (d1.getTime() > System.currentTimeMillis()) {
                    Log.e("TestDesh", "call TestBroadcast receiver");

                    // The reminder fires at the test start time taken from test_date, read on the
                    // device clock.
                    calendar.setTime(d1);
                    Intent myIntent = new Intent(getActivity(), TestBroadCastReceiver.class);

                    myIntent.putExtra("test_id", testJson.optString("test_id"));
                    myIntent.putExtra("test_name", testJson.optString("test_name"));
                    myIntent.putExtra("user_id", mUserId);
                    myIntent.putExtra("end_time", testJson.optString("end_time"));
                    myIntent.putExtra("class_id", testJson.optString("class_id"));
                    myIntent.putExtra("class_name", "");
                    myIntent.putExtra("is_admin", false);
                    myIntent.putExtra("type", 1);
                    // Each test builds this PendingIntent with a request code taken from its
                    // test_id, so every test keeps its own PendingIntent. FLAG_UPDATE_CURRENT
                    // refreshes that test's extras, and each set() replaces only that test's
                    // pending alarm.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), testJson.optString("test_id").hashCode(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // RTC_WAKEUP uses wall-clock time and wakes the device. Rebinding the row sets
                    // the alarm again at the same time.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            testJson.optString("create_by");

            // The creator sees INSIGHTS, a user who already took the test sees RESULT, and
            // everyone else sees START TEST. What the tap then does is decided in onClick, not by
            // this label.
            if (testJson.optString("create_by").equalsIgnoreCase(mUserId)) {
                holder.tvStartTestDesh.setText("INSIGHTS");
                // setBackground exists from API 16; older versions use the deprecated
                // setBackgroundDrawable.
                if(Build.VERSION.SDK_INT>=16)
                    holder.ivStartTestDesh.setBackground(getResources().getDrawable(R.drawable.exam));
                else
                    holder.ivStartTestDesh.setBackgroundDrawable(getResources().getDrawable(R.drawable.exam));
            } else if (testJson.optString("test_given").equalsIgnoreCase("1")) {

                holder.tvStartTestDesh.setText("RESULT");
                if (Build.VERSION.SDK_INT >= 16) {
                    holder.ivStartTestDesh.setBackground(getResources().getDrawable(R.drawable.exam));
                    holder.btStartTestDesh.setBackgroundColor(getResources().getColor(R.color.skylight));
                    holder.btInviteTestDesh.setBackgroundColor(getResources().getColor(R.color.skylight));
                } else {
                    holder.ivStartTestDesh.setBackgroundDrawable(getResources().getDrawable(R.drawable.exam));
                    holder.btStartTestDesh.setBackgroundColor(getResources().getColor(R.color.skylight));
                    holder.btInviteTestDesh.setBackgroundColor(getResources().getColor(R.color.skylight));
                }
            } else {
                holder.tvStartTestDesh.setText("START TEST");
                if (Build.VERSION.SDK_INT >= 16) {
                    holder.ivStartTestDesh.setBackground(getResources().getDrawable(R.drawable.arrow));
                    holder.btStartTestDesh.setBackgroundColor(getResources().getColor(R.color.skylight1));
                    holder.btInviteTestDesh.setBackgroundColor(getResources().getColor(R.color.skylight1));
                } else {
                    holder.ivStartTestDesh.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow));
                    holder.btStartTestDesh.setBackgroundColor(getResources().getColor(R.color.skylight1));
                    holder.btInviteTestDesh.setBackgroundColor(getResources().getColor(R.color.skylight1));
                }
            }
            // The adapter itself handles both buttons; onClick tells them apart by view id.
            holder.btStartTestDesh.setOnClickListener(this);
            holder.btInviteTestDesh.setTag(position);
            holder.btInviteTestDesh.setOnClickListener(this);

            // Splits "date time" on the single space into the date and time fields of the row.
            String[] separated = testJson.optString("test_date").split(" ");
            holder.tvDateTestDesh.setText(separated[0]);
            holder.tvTimeTestDesh.setText(separated[1]);


                // The window's end combines the start's date with end_time, so a window is taken
                // to end on its start day.
                String enddatetime = separated[0]+" "+testJson.optString("end_time");
                enddatetime = enddatetime.replace("-","/");
                // "Now" here is the server's time at fetch, carried in each row, not the device
                // clock. The start flags stay fixed until the list reloads.
                String currentdatetime = testJson.optString("server_date") + " " + testJson.optString("server_time");
                currentdatetime = currentdatetime.replace("-","/");
                String datetime = testJson.optString("test_date");
                datetime = datetime.replace("-","/");

                Date d1 = null;
                Date d2 = null;
                Date d3 = null;
                SimpleDateFormat format1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                try {
                    d1 = format1.parse(datetime);
                    d2 = format1.parse(currentdatetime);
                    d3 = format1.parse(enddatetime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The countdown target is the test start. Ticks measure it against the device
                // clock, which onResponse checked to be within five minutes of the server.
                holder.setData(d1.getTime(), d2.getTime());

                // tag: "<position> <started> <within test window>"
                if(d2.compareTo(d1) >= 0){

                    if(d2.after(d1) && d2.before(d3)){
                        holder.btStartTestDesh.setTag(position + " 1 1");
                    }else{
                        holder.btStartTestDesh.setTag(position + " 1 0");
                    }
                }else{
                    holder.btStartTestDesh.setTag(position + " 0 0");
                }

            return convertView;
        }

        @Override
        public Filter getFilter() {
            return valueFilter;
        }

        /**
         * Every tap plays the dim animation before the id switch picks the action.
         */
        @Override
        public void onClick(View v) {
            v.startAnimation(buttonClick);
            switch (v.getId()) {
                case R.id.btStartTestDesh:
                    // Non-members get only a toast. The start button does nothing else for them.
                    if (mIsMember) {
                        Boolean given_test=true;
                        Boolean created_test=false;
                        Boolean timeCheck=false;
                        String[] separated = ((String) v.getTag()).split(" ");
                        JSONObject testJson = testArray.optJSONObject(Integer.valueOf(separated[0]));
                        // given_test false sends openPopup down the leaderboard path. That happens
                        // when the test is already given or when this user created it, so creators
                        // never see the start dialog.
                        if(testJson.optString("test_given").equalsIgnoreCase("1") || testJson.optString("create_by").equalsIgnoreCase(SharedPreferenceUtil.getString("user_id","1"))){
                            given_test=false;
                        }
                        if(testJson.optString("create_by").equalsIgnoreCase(SharedPreferenceUtil.getString("user_id", "1"))){
                            created_test = true;
                        }
                        // Field 1 of the tag enables the dialog's button and field 2 becomes
                        // in_time. Both were set in getView from the server time at fetch.
                        if(separated[1].equalsIgnoreCase("1")) timeCheck = true;
                        String intimeCheck = "0";
                        if(separated[2].equalsIgnoreCase("1")) intimeCheck = "1";

                        // Stored in the fragment field because openPopup and its button listener
                        // read it from there.
                        is_accesible = testJson.optString("is_accesible");
                        Log.i("POPUP BEFORE CALLED", "is_accesible >>" + is_accesible);

                        openPopup(context, testJson, given_test, fragmentManager, created_test, timeCheck, intimeCheck);
                    } else {
                        Toast.makeText(context, "You can't appear for the test as you are not member!", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Shares a fixed text through ACTION_SEND to any app that accepts text/plain. The
                // position tag on this button is not read here.
                case R.id.btInviteTestDesh:
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                    break;
            }
        }

        /**
         * Beyond the row views, it keeps the countdown target in time and a counting flag that
         * lets a reload fire once when the start passes.
         */
        class ViewHolder {
            TextView tvExamNameTestDesh;
            TextView tvTimeRemaingTestDesh;
            TextView tvDateTestDesh;
            TextView tvTimeTestDesh;
            TextView tvMinTestDesh;
            TextView tvQueTestDesh;

            TextView tvAppearTestDesh;
            TextView tvAppearingTestDesh;

            LinearLayout btStartTestDesh, btInviteTestDesh;
            ImageView ivStartTestDesh, ivInviteTestDesh;
            TextView tvStartTestDesh, tvInviteTestDesh;

            long time;
            boolean counting;

            /**
             * counting resets to false on every bind, so a row bound after its start does not
             * trigger a reload. The immediate update shows the right text before the first tick.
             */
            public void setData(long timing, long currentdt) {
                this.time = timing;
                counting = false;
                updateTimeRemaining(System.currentTimeMillis());
            }

            public void updateTimeRemaining(long currentTime) {
                long timeDiff = time - currentTime;

                // The timer ticks about once a second. The (0, 1000) ms window closes the open
                // dialog on the last tick before start, only if a tick lands inside it. The first
                // tick after the start reloads the list when this holder was counting down to it.
                if (timeDiff > 0) {
                    counting = true;

                    if(timeDiff < 1000 && timeDiff > 0){
                        if (alert != null) {
                            if (alert.isShowing()) {
                                alert.dismiss();
                            }
                        }
                    }

                    // Example: 90061000 ms left gives 1 day, 1 hour, 1 minute and 1 second, shown
                    // as "1 Days + 1:1:1". Fields are not zero-padded, so 5 minutes shows "0 Days
                    // + 0:5:0".
                    int seconds = (int) (timeDiff / 1000) % 60;
                    int minutes = (int) ((timeDiff / (1000 * 60)) % 60);
                    int hours = (int) ((timeDiff / (1000 * 60 * 60)) % 24);
                    int days = (int) ((timeDiff) / (1000 * 60 * 60 * 24));

                    tvTimeRemaingTestDesh.setVisibility(View.VISIBLE);
                    tvTimeRemaingTestDesh.setText(days + " Days" + " + " + hours + ":" + minutes + ":" + seconds + "");
                } else {
                    // reload the list once, right after the test start time passes
                    if(counting) {
                         counting = false;
                         getTestDats();
                    }
                    // The text is set, but the view is hidden right after, so no countdown is
                    // visible once the start has passed.
                    tvTimeRemaingTestDesh.setText("Start!!");
                    tvTimeRemaingTestDesh.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Takes one timestamp per tick so every row counts from the same instant. Runs on the
         * Handler's thread under the same lock used by getView.
         */
        private Runnable updateRemainingTimeRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (lstHolders) {
                    long currentTime = System.currentTimeMillis();
                    for (ViewHolder holder : lstHolders) {
                        holder.updateTimeRemaining(currentTime);
                    }
                }
            }
        };

        /**
         * performFiltering runs on a Filter worker thread and matches a case-insensitive substring
         * of test_name; for example "math" matches "Maths Quiz". An empty or null constraint
         * restores the full tempArray.
         */
        private class ValueFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                JSONArray tempjson = tempArray;
                if (constraint != null && constraint.length() > 0) {
                    int count = tempjson.length();
                    JSONArray newj = new JSONArray();
                    for (int i = 0; i < count; i++) {
                        JSONObject tempobj = tempjson.optJSONObject(i);

                        if (tempobj.optString("test_name").toLowerCase()
                                .contains(constraint.toString().toLowerCase())) {

                            newj.put(tempobj);
                        }
                    }

                    results.values = newj;
                    results.count = newj.length();
                } else {
                    results.values = tempjson;
                    results.count = tempjson.length();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Runs on the UI thread. Swapping testArray changes the count and the positions,
                // so tags set afterward refer to filtered positions.
                testArray = (JSONArray) results.values;
                Log.i("datafilter", "" + testArray);
                notifyDataSetChanged();
            }
        }
    }
    /**
     * Posts a form with user_id and class_id as a plain string request and shows a non-cancelable
     * loader while waiting. Its reply is parsed as JSON here.
     */
    private void RequestAccessPermission(String url) {

        Log.e(TAG, "INTO RE PERMISSION");

        String tag_json_obj = "json_news_req";

        final ProgressDialog mLoader = new ProgressDialog(mContext);
        mLoader.setMessage("Please Wait");
        mLoader.setCancelable(false);
        mLoader.show();

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e(TAG, "INTO RESPONSE PERMISSION");

                if (Utility.isNotNull(response)) {

                    mLoader.dismiss();

                    try {

                        final JSONObject jsonResponse = new JSONObject(response);

                        final int statusCode = jsonResponse.optInt("status");
                        final String strMessage = jsonResponse.optString("msg");
                        // Status 0 confirms the request was sent and 101 reports the server's
                        // message without a title. Any other status shows nothing.
                        if (statusCode == 0) {

                            Log.e(TAG, "SUCCESS");
                            new android.app.AlertDialog.Builder(mContext)
                                    .setTitle("Request Sent for Approval !")
                                    .setMessage(strMessage)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("CANCEL", null)
                                    .show();

                        } else if (statusCode == 101) {

                            Log.e(TAG, "NO RECORD");


                            new android.app.AlertDialog.Builder(mContext)
                                    .setMessage(strMessage)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("CANCEL", null)
                                    .show();
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Failures only close the loader; the user gets no message.
                mLoader.dismiss();
            }
        }) {

            // Volley calls this when it builds the request body, so class_id is read from
            // preferences at that moment.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", user_id);
                params.put("class_id", SharedPreferenceUtil.getString("class_id","17"));

                Log.e(TAG, "PARAMETER INTO REQUEST PERMISSION " + params.toString());

                return params;
            }

            // Declares the body as form-encoded, matching the key-value pairs from getParams.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };
        // retry policy
        int socketTimeout = 20000;
        // Same 20 s timeout and zero retries as the other requests in this class.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);

        // add the request object to the queue to be executed
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Called through the tab adapter's listener with search text. It applies the same name filter
     * as the search box, and does nothing before the first adapter exists.
     */
    @Override
    public void update(String s) {
        Log.i("Test","Test");
        if(testDeshBoardAdapter!=null)
        testDeshBoardAdapter.getFilter().filter(s);
    }
}
