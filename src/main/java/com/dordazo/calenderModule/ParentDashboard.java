/*
 * Builds the parent's home screen inside the navigation drawer inherited from MainActivity. It
 * shows tiles for attendance, results, calendar, gallery, homework and profile, plus a picker for
 * the parent's children. On creation it either fetches the parent's institutes from the server or
 * reuses the cached list, then fills the drawer's institute picker and the child picker from
 * shared preferences. Tile visibility comes from boolean flags in preferences, and the choice of
 * child is written back to preferences as userId1 and userName1. On every resume it asks the
 * server for the unread notification count and redraws the action bar badge.
 */
package com.dordazo.calenderModule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.AdView;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.activityViews.InstituteName;
import com.dordazo.activityViews.LoginActivity;
import com.dordazo.activityViews.MainActivity;
import com.dordazo.activityViews.ProfileActivity;
import com.dordazo.activityViews.SharedPreferenceClass;
import com.dordazo.activityViews.SplashPagerActivity;
import com.dordazo.classroom.NotificationActivity;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.StdSessionManager;
import com.dordazo.common.Utility;
import com.dordazo.common.utils.Utils;
import com.dordazo.galleryModule.GalleryList;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.AppResources;
import com.dordazo.webserviceConstant.RestApi;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends MainActivity, which supplies mDrawerLayout, the drawer institute spinner
 * (spinner_drawer, llSpinnerDrawer), mTitle and updateDrawerList; the dashboard layout is added
 * inside that drawer rather than set as the content view.
 */
public class ParentDashboard extends MainActivity implements View.OnClickListener {
    private String TAG = "Parent";
    LinearLayout llParentDashboardProfile, llParentDashboardCalender, llParentDashboardResult, llParentDashboardHomework, llParentDashboardAttendance, llParentDashboardGallary;
    TextView tvParentDashBoardInstituteName, tvParentDashBoardStudentName, tvParentDashBoardParentName, tvParentDashBoardInstituteProfile;
    TextView mTvActionBarTitle;
    private Spinner studentSpinner;
    private ArrayAdapter spinnerAdapter;
    private ArrayAdapter studentSpinnerAdapter;
    /**
     * Backs studentSpinnerAdapter, and the adapter keeps this same list, so it is only ever
     * cleared and refilled in place, followed by notifyDataSetChanged.
     */
    private List<String> studentNameList;
    /**
     * Backs the drawer institute spinner. setInstituteInDrawer appends to it and does not clear
     * it.
     */
    private List<String> insNameArrayList = new ArrayList<>();
    private RelativeLayout ad_view_layout;
    private AdView adView;
    /**
     * Maps each child's display name to that child's id, so two children with the same name would
     * share one entry. It holds the map last shown, so fillSudentSpinner can skip a rebuild when
     * nothing changed.
     */
    private HashMap<String, String> childMap = new HashMap<>();

    /**
     * Set by the first back press and cleared again five seconds later; a second press while it is
     * true leaves the app.
     */
    private boolean exit = false;
    ImageView ivParentDashboardInstitutePic;
    private TextView tvParentDashBoardStudentName1;
    private Context context;
    /**
     * Unread notification count shown as a badge; zero means no badge is drawn.
     */
    int mNotificationsCount = 0;

    /**
     * Order matters here. The network call only queues a request, and its callback later calls
     * setInstituteInDrawer and fillData, so the views looked up below are already bound by then.
     * fillData is also called at the end, so the tiles show at once from cached flags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View dashBoardView = LayoutInflater.from(this).inflate(R.layout.activity_parent_dashboard, null, false);
        // Offline, the drawer institute list is built from the comma-joined names cached by an
        // earlier successful multiInstituteDetail call.
        if (Utility.isOnline(ParentDashboard.this)) {
            multiInstituteDetail();
        } else {
            setInstituteInDrawer();
        }
        // Index 0 places the dashboard as the drawer layout's first child, which DrawerLayout
        // treats as the main content beneath the drawer.
        mDrawerLayout.addView(dashBoardView,0);


        context = ParentDashboard.this;

        CommonUtil.eventCall("Parent dashboard launch");

        // Copies the logged-in user's id into preferences, where fillData, getAllFlag and the
        // institute request read it back as "user_id".
        SharedPreferenceUtil.putValue("user_id", new CareerKhojjLogin(this).getUserId());
        SharedPreferenceUtil.save();

        RelativeLayout rl_advertise_layout_parent = (RelativeLayout) dashBoardView
                .findViewById(R.id.rl_advertise_layout_parent);
        // The ad is built only when the stored flag equals "0", ignoring case; adView stays null
        // otherwise, which onDestroy checks for.
        if (SharedPreferenceUtil.getString("ad_parent_dashboard_bottom", "")
                .equalsIgnoreCase("0")) {

            adView = CommonUtil
                    .facebookAdLayout(
                            rl_advertise_layout_parent,
                            ParentDashboard.this,
                            getString(R.string.parent_dashboard_bottom_placement_id));
        }

        llParentDashboardProfile = (LinearLayout) findViewById(R.id.llParentDashboardProfile);
        llParentDashboardCalender = (LinearLayout) findViewById(R.id.llParentDashboardCalender);
        llParentDashboardResult = (LinearLayout) findViewById(R.id.llParentDashboardResult);
        llParentDashboardAttendance = (LinearLayout) findViewById(R.id.llParentDashboardAttendance);
        llParentDashboardGallary = (LinearLayout) findViewById(R.id.llParentDashboardGallary);
        llParentDashboardHomework = (LinearLayout) findViewById(R.id.llParentDashboardHomework);
        tvParentDashBoardInstituteProfile = (TextView) findViewById(R.id.tvParentDashBoardInstituteProfile);
        tvParentDashBoardInstituteName = (TextView) findViewById(R.id.tvParentDashBoardInstituteName);
        tvParentDashBoardStudentName = (TextView) findViewById(R.id.tvParentDashBoardStudentName);
        tvParentDashBoardParentName = (TextView) findViewById(R.id.tvParentDashBoardParentName);
        studentSpinner = (Spinner) findViewById(R.id.spinnerParentDashBoardParentName);
        // Hidden until fillSudentSpinner finds more than one child; with one child the plain label
        // below shows that child's name instead.
        studentSpinner.setVisibility(View.GONE);
        tvParentDashBoardStudentName1 = (TextView) findViewById(R.id.tvParentDashBoardStudentName1);

        studentNameList = new ArrayList<>();
        studentSpinnerAdapter = new ArrayAdapter<String>(
                ParentDashboard.this,
                android.R.layout.simple_list_item_1, studentNameList);
        studentSpinner.setAdapter(studentSpinnerAdapter);
        // Each time a child is picked, the visible spinner text is restyled and " 's Dashboard" is
        // appended, and the child's id and name are saved. Other screens can then read "userId1"
        // and "userName1".
        studentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a selection callback arriving before the list or the map has been
                // filled.
                if (studentNameList != null && studentNameList.size() > 0 && childMap != null) {
                    ((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(ParentDashboard.this, R.color.white));
                    parent.getChildAt(0).setPadding(0, 0, 0, 0);
                    ((TextView) parent.getChildAt(0)).setGravity(Gravity.CENTER);
                    ((TextView) parent.getChildAt(0)).append("'s Dashboard");
                    String studentName = studentNameList.get(position);
                    // Looks up the id by display name in the current childMap, which
                    // fillSudentSpinner replaces right after refilling the list, so the name and
                    // the map match when this runs.
                    String studentId = childMap.get(studentName);
                    SharedPreferenceUtil.putValue("userId1", studentId);
                    SharedPreferenceUtil.putValue("userName1", studentName);
                    SharedPreferenceUtil.save();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ivParentDashboardInstitutePic = (ImageView) findViewById(R.id.ivParentDashboardInstitutePic);
        tvParentDashBoardInstituteProfile.setText(Html.fromHtml("<u>"
                + getResources().getString(R.string.view_profile) + "</u>"));
        tvParentDashBoardParentName.setText("Welcome "
                + SharedPreferenceUtil.getString("user_name", ""));
        tvParentDashBoardParentName.setTag(SharedPreferenceUtil.getString("user_id", ""));
        // Shows the last saved child, with the suffix "'s Dashboard"; for a stored name "Asha" the
        // label reads "Asha's Dashboard".
        tvParentDashBoardStudentName1.setText(SharedPreferenceUtil.getString("userName1", "") + "'s Dashboard");
        tvParentDashBoardStudentName1.setVisibility(View.VISIBLE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar_parent_dashboard);
        // Must come before getSupportActionBar below, which returns the toolbar-backed action bar
        // only once it has been set.
        super.setSupportActionBar(toolbar);
        mTvActionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle_parent_dashboard);
        mTvActionBarTitle.setText(getString(R.string.app_name));
        // Picasso rejects an empty path, so the logo is loaded only when a URL is stored;
        // otherwise the layout's default image stays.
        if (!TextUtils.isEmpty(SharedPreferenceUtil.getString("institute_logo",
                ""))) {
            Picasso.with(getApplicationContext()).load(
                    SharedPreferenceUtil.getString("institute_logo", ""))
                    .into(ivParentDashboardInstitutePic);
        }
        tvParentDashBoardInstituteName.setText(SharedPreferenceUtil
                .getString("institute_name", ""));
        tvParentDashBoardInstituteName.setTag(SharedPreferenceUtil
                .getString("institute_id", ""));
        tvParentDashBoardInstituteProfile.setOnClickListener(this);
        llParentDashboardAttendance.setOnClickListener(this);
		llParentDashboardResult.setOnClickListener(this);
		llParentDashboardCalender.setOnClickListener(this);
		llParentDashboardGallary.setOnClickListener(this);
        llParentDashboardProfile.setOnClickListener(this);
		llParentDashboardHomework.setOnClickListener(this);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Links the drawer to the toolbar's home button. Opening the drawer refreshes its list and
        // the menu; closing it restores the inherited title.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,R.string.app_name, R.string.app_name) {

            /** Called when a drawer has settled in a completely closed
             *  state */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state.*/
            public void onDrawerOpened(View drawerView) {
                ParentDashboard.super.updateDrawerList();
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Makes the toggle's icon match the drawer's current open or closed state.
        mDrawerToggle.syncState();
        // First pass from cached preferences; after a successful institute fetch,
        // multiInstituteDetail calls fillData again with fresh data.
        fillData();

    }


    /**
     * The ad view, when one was created, is released before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Sends each tile to its screen and logs an analytics event for most of them; the institute
     * profile link and the profile tile log nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvParentDashBoardInstituteProfile:
                startActivity(new Intent(ParentDashboard.this, InstituteName.class));

                break;
            case R.id.llParentDashboardAttendance:


                startActivity(new Intent(this,
                        ViewAttendance.class));
                CommonUtil.eventCall("Parent Dashboard Attendance Anaysis");
                break;

            case R.id.llParentDashboardResult:
                CommonUtil.eventCall("Parent Dashboard Result Analysis");


                // The extra tells ExamAnalysis that it was opened from the parent dashboard.
                startActivity(new Intent(this,
                        ExamAnalysis.class).putExtra("parentDashboard", true));
                break;
            case R.id.llParentDashboardCalender:
                CommonUtil.eventCall("Parent Dashboard Calendar");
                startActivity(new Intent(this,
                        CalenderActivity.class));

                break;

            case R.id.llParentDashboardGallary:
                CommonUtil.eventCall("Parent Dashboard Gallery");

                startActivity(new Intent(this,
                        GalleryList.class));

                break;

            case R.id.llParentDashboardHomework:
                CommonUtil.eventCall("Parent Dashboard Homework");

                // Homework opens the same calendar screen as the calendar tile, with the
                // "homework" extra set to true.
                startActivity(new Intent(this,
                        CalenderActivity.class).putExtra("homework", true));
                break;
            case R.id.llParentDashboardProfile:
                startActivity(new Intent(this,
                        ProfileActivity.class));
                break;

            default:
                break;
        }

    }

    /**
     * Two back presses within five seconds send the user to the home screen. The activity is not
     * finished, and super.onBackPressed is never called, so one press never closes it.
     */
    public void onBackPressed() {
        if (exit) {
            // An ACTION_MAIN intent with CATEGORY_HOME brings the launcher to the front;
            // FLAG_ACTIVITY_NEW_TASK is needed to start it as its own task.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else {
            Toast.makeText(ParentDashboard.this,
                    "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            exit = true;
            // The delay is 5 * 1000 = 5000 ms, after which a single press only shows the toast
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 5 * 1000);


        }


    }

    /**
     * Refreshes the dashboard flags for the current institute, then shows each tile whose flag is
     * true. A tile is never hidden here, so one shown earlier stays visible. The homework and
     * profile tiles are not touched.
     */
    public void fillData() {
        SharedPreferenceClass.setParendDashboardFlags(SharedPreferenceUtil
                .getString("institute_name", ""));
        if (SharedPreferenceUtil.getBoolean("d_flag_analysis", false)) {
            llParentDashboardAttendance.setVisibility(View.VISIBLE);
        }

        if (SharedPreferenceUtil.getBoolean("d_flag_card_calendar", false)) {
            llParentDashboardCalender.setVisibility(View.VISIBLE);
        }

        if (SharedPreferenceUtil.getBoolean("d_flag_result", false)) {
            llParentDashboardResult.setVisibility(View.VISIBLE);
        }

        if (SharedPreferenceUtil.getBoolean("d_flag_gallery", false)) {
            llParentDashboardGallary.setVisibility(View.VISIBLE);
        }

        // Runs after the flags so the child picker reflects the institute just applied.
        fillSudentSpinner();
    }

    /**
     * Rebuilt each time invalidateOptionsMenu runs, which is how a new badge count reaches the
     * screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_refresh).setVisible(
                false);
        menu.findItem(R.id.action_search_1).setVisible(
                false);
        menu.findItem(R.id.action_report).setVisible(
                false);
        menu.findItem(R.id.action_logout).setVisible(
                true);
        menu.findItem(R.id.action_notification).setVisible(
                true);

        // setBadgeCount draws on the notification icon as a LayerDrawable, so that menu item's
        // icon must be a layer-list drawable or the cast fails.
        if (mNotificationsCount != 0) {
            MenuItem item = menu.findItem(R.id.action_notification);
            LayerDrawable icon = (LayerDrawable) item.getIcon();

            LayerDrawable icon1 = (LayerDrawable) item.getIcon();

            // Update LayerDrawable's BadgeDrawable
            Utils.setBadgeCount(this, icon1, mNotificationsCount);
        }

        return true;
    }

    /**
     * Logout ends the session, opens the splash pager and finishes this screen. Notifications
     * opens the list screen. Every item, handled or not, is still passed on to super so the drawer
     * toggle and parent menu code can react.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {

            case R.id.action_logout:

                StdSessionManager session = new StdSessionManager(
                        getApplicationContext());
                session.logoutUser();
                startActivity(new Intent(getApplicationContext(), SplashPagerActivity.class));
                finish();
                break;

            case R.id.action_notification:

                startActivity(new Intent(getApplicationContext(), NotificationActivity.class));

                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the user id as a form field and expects JSON shaped like
     * {"info":[{"new_notification":"3"}]}, which stores 3 and draws a badge of 3. The request has
     * a 20-second timeout and no retries.
     */
    private void getNotificationList_New(final String url) {
        String tag_json_obj = "json_news_req";

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (Utility.isNotNull(response)) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // optString gives "" when the key is missing; parseInt then throws, the
                        // catch below swallows it, and the badge keeps its old count.
                        int newNotification = Integer.parseInt(jsonObject.getJSONArray("info").getJSONObject(0).optString("new_notification"));

                        // The count is also saved under "notification_count" so other screens can
                        // read it without a request.
                        StdSessionManager.setPreference(ParentDashboard.this, "notification_count", newNotification);
                        updateNotificationsBadge(newNotification);

                        Log.d(TAG, "onResponse: " + newNotification);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {

            // Network errors are ignored, so the badge simply keeps its previous value.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            // Volley form-encodes this map as the POST body; the id is read when the request is
            // sent, not when it is queued.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", new CareerKhojjLogin(ParentDashboard.this).getUserId());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };

        // Arguments are timeout in ms (20000), retry count (0) and backoff multiplier; with no
        // retries, one timeout ends the request.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                tag_json_obj);

    }

    /**
     * The menu's current icon is not changed directly; the new count is stored and the menu is
     * rebuilt.
     */
    private void updateNotificationsBadge(int count) {
        mNotificationsCount = count;
        Log.d(TAG, "updateNotificationsBadge " + mNotificationsCount);

        // force the ActionBar to relayout its MenuItems.
        // onCreateOptionsMenu(Menu) will be called again.
        invalidateOptionsMenu();
    }

    /**
     * Refreshes the badge on every return to this screen, including the first start after
     * onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String url = RestApi.getNewNotificationCount().toString();

        // Offline, only a toast is shown and the badge keeps its last value.
        if (Utility.isInternetAvailabel(ParentDashboard.this))
            getNotificationList_New(url);
        else
            Toast.makeText(ParentDashboard.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the user id and the selected institute id to multi_institute.php. A progress dialog
     * that the user cannot dismiss is shown while the request runs. The user id falls back to the
     * login's id when none is stored.
     */
    public void getAllFlag() {
        String tag = "AllFlag";

        String url = Constants.BASE_URL + "multi_institute.php";
        Map<String, String> params = new HashMap<>();
        params.put("api_key", "API_KEY_PLACEHOLDER");
        params.put("ID", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()));
        params.put("i_id", SharedPreferenceUtil.getString("institute_id", ""));
        Log.i("params", params.toString());

        // Both the success and the error callbacks cancel this dialog, so it cannot stay on screen
        // after the request ends.
        com.dordazo.common.utils.CommonUtil.showProgressDialogNotDismiss(this, "Getting data");

        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        com.dordazo.common.utils.CommonUtil.cancelProgressDialog();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.dordazo.common.utils.CommonUtil.cancelProgressDialog();

            }
        }
        );

        // Same policy as the notification request: 20-second timeout and no retries.
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(dataRequest,
                tag);
    }

    /**
     * Fetches every institute linked to the user and caches them. The response is handled in one
     * of three ways: status other than "0" is ignored; user_status "0" forces a logout; anything
     * else is cached, and the drawer and dashboard are refilled. A network error falls back to the
     * cached institute names.
     */
    private void multiInstituteDetail() {
        String urlString = AppResources.CK_BASE_SERVER_URL + "multi_institute.php";
        Uri.Builder urlBuilder = Uri.parse(urlString).buildUpon();
        final String url = urlBuilder.build().toString();
        final String tag = "institute_detail";

        StringRequest multiInstitiuteDetailRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("Response", "Multi:" + response);
                    JSONObject instDetailObject = new JSONObject(response);
                    // Only a status of exactly "0" is acted on; any other value leaves the screen
                    // as it was.
                    if (instDetailObject.optString("status").equals("0")) {
                        // A user_status of "0" means the account must be signed out. The server's
                        // display_message is shown, and OK logs out and opens the login screen.
                        if (instDetailObject.optString("user_status").equalsIgnoreCase("0")) {

                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ParentDashboard.this);
                            alertBuilder.setMessage(instDetailObject.optString("display_message"));
                            alertBuilder.setTitle("Alert");
                            // The dialog cannot be cancelled, so dismissing it always goes through
                            // the OK button and the logout.
                            alertBuilder.setCancelable(false);
                            alertBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    StdSessionManager session = new StdSessionManager(
                                            ParentDashboard.this);
                                    session.logoutUser();
                                    startActivity(new Intent(ParentDashboard.this, LoginActivity.class));
                                    finish();

                                }
                            });
                            alertBuilder.create();
                            alertBuilder.show();

                        } else {

                            // Joins the names with a trailing comma, for example ["A","B"] gives
                            // "A,B,"; setInstituteInDrawer splits this back, and split drops the
                            // trailing empty piece.
                            JSONArray instArray = instDetailObject.optJSONArray("institutes");
                            String instNameString = "";
                            if (instArray != null && instArray.length() > 0) {
                                for (int i = 0; i < instArray.length(); i++) {
                                    String instName = instArray.optJSONObject(i).optString("institute_name");
                                    instNameString = instNameString + instName + ",";
                                }

                            }
                            SharedPreferenceUtil.putValue("institute_name_array", instNameString);

                            // The full response is cached so other screens can rebuild institute
                            // details offline.
                            SharedPreferenceUtil.putValue("multi_institute_response", response);
                            SharedPreferenceUtil.save();
                            // Ad flags are applied for the selected institute before the drawer is
                            // filled, since setInstituteInDrawer may set that selection for the
                            // first time.
                            SharedPreferenceClass
                                    .saveAdvertiseFlags(SharedPreferenceUtil.getString("selected_institute_name", ""));
                            setInstituteInDrawer();
                            fillData();
                            instDetailObject.optJSONArray("institutes");

                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Request", "Institute Detail Response with error" + error.getMessage());
                Toast.makeText(ParentDashboard.this, "Could not load institute details", Toast.LENGTH_SHORT).show();
                // The cached names from a previous fetch keep the drawer usable when the request
                // fails.
                setInstituteInDrawer();
            }

        }) {
            // Sends the stored user and institute ids as form fields, read when Volley builds the
            // request body.
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("ID", SharedPreferenceUtil.getString("user_id", ""));
                params.put("i_id", SharedPreferenceUtil.getString("institute_id", ""));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };
        multiInstitiuteDetailRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(multiInstitiuteDetailRequest, tag);


    }

    /**
     * Fills the drawer institute spinner from the cached comma-joined names and shows it only when
     * there are at least two institutes. If no institute has been selected yet, it stores a
     * default first. A later pick of a different institute is handed to
     * CommonUtil.changeInstitute.
     */
    public void setInstituteInDrawer() {
        // For "A,B," this yields ["A","B"]; for an empty cache it yields one empty string, so the
        // list has one entry and the spinner stays hidden.
        String[] instNameArrayString = SharedPreferenceUtil.getString("institute_name_array", "").split(",");
        for (int i = 0; i < instNameArrayString.length; i++) {
            insNameArrayList.add(instNameArrayString[i]);
        }
        if (insNameArrayList.size() < 2) {
            llSpinnerDrawer.setVisibility(View.GONE);
        } else {
            llSpinnerDrawer.setVisibility(View.VISIBLE);

        }
        spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, insNameArrayList);
        // With no selection stored yet, it defaults to the stored institute_name. The default
        // argument insNameArrayList.get(0) is evaluated even when that name exists, so the list
        // must already hold an entry here.
        if (SharedPreferenceUtil.getString("selected_institute_name", "").equalsIgnoreCase("")) {
            SharedPreferenceUtil.putValue("selected_institute_name", SharedPreferenceUtil.getString("institute_name", insNameArrayList.get(0)));
            SharedPreferenceUtil.save();
        }
        spinner_drawer.setAdapter(spinnerAdapter);
        // indexOf gives -1 when the saved name is not in the list.
        spinner_drawer.setSelection(
                insNameArrayList.indexOf(SharedPreferenceUtil.getString(
                        "selected_institute_name", "")));
        // The stored selection is set before this listener, so the first callback sees the same
        // name and does not switch institutes; only a different pick calls changeInstitute.
        spinner_drawer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(ParentDashboard.this, R.color.white));
                parent.getChildAt(0).setPadding(0, 0, 0, 0);
                ((TextView) parent.getChildAt(0)).setGravity(Gravity.CENTER);
                // The comparison ignores case, so names differing only in case count as the same
                // institute.
                if (!SharedPreferenceUtil.getString("selected_institute_name", "").equalsIgnoreCase(insNameArrayList.get(position))) {
                    com.dordazo.common.utils.CommonUtil.changeInstitute(ParentDashboard.this, insNameArrayList, position, spinner_drawer, mDrawerLayout);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Loads the children for the selected institute and rebuilds the picker only when that map
     * differs from the one shown. The null-safe comparison treats two nulls as equal. With more
     * than one child the spinner replaces the plain name label. With exactly one, the label set in
     * onCreate stays.
     */
    private void fillSudentSpinner() {
        HashMap<String, String> childMap1 = SharedPreferenceClass.getChildList(SharedPreferenceUtil.getString("selected_institute_name", ""));
        if (!(childMap1 == null ? childMap == null : childMap1.equals(childMap))) {
            // A null or empty map leaves the current list and spinner untouched, though childMap
            // is still replaced below.
            if (childMap1 != null && childMap1.size() > 0) {
                studentNameList.clear();
                // Names come out in the map's key iteration order, and position 0 of that order
                // becomes the default selection.
                studentNameList.addAll(childMap1.keySet());
                studentSpinnerAdapter.notifyDataSetChanged();
                if (studentSpinner != null)
                    studentSpinner.setSelection(0);
                // For one child, the label keeps the name saved in preferences and the spinner
                // stays hidden.
                if (studentNameList.size() > 1) {
                    tvParentDashBoardStudentName1.setVisibility(View.GONE);
                    studentSpinner.setVisibility(View.VISIBLE);
                }


            }
            // Stored even when null or empty, so the next call compares against what was last
            // loaded, and the selection listener looks ids up in this map.
            childMap = childMap1;
        }
    }

}
