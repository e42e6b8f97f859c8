/*
 * Hosts the classroom screen inside the inherited drawer layout, prefetches data into
 * SharedPreferenceUtil for offline use, and routes notification intents to the matching detail
 * screen. onCreate inflates the layout, may start the prefetch in getClassList, and fills the
 * institute spinner either from the network through multiInstituteDetail or from cached names. It
 * then reads the intent's "type" and "data" extras and either calls redirectionProcess with the
 * pushed JSON or first fetches member info by class id. onResume refreshes the cached notification
 * list and the badge count that onCreateOptionsMenu draws. Every network call is a form-encoded
 * Volley POST queued on AppController, and the callbacks write preference keys, some of which this
 * class reads back.
 */
package com.dordazo.classroom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.appevents.AppEventsLogger;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.activityViews.InstituteName;
import com.dordazo.activityViews.LoginActivity;
import com.dordazo.activityViews.MainActivity;
import com.dordazo.activityViews.SharedPreferenceClass;
import com.dordazo.activityViews.StartActivity;
import com.dordazo.calenderModule.CalenderActivity;
import com.dordazo.classroom.materialstore.FragmentHelperActivity;
import com.dordazo.classroom.model.MaterialListModel;
import com.dordazo.classroom.model.MaterialStoreModel;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Constants;
import com.dordazo.common.StdSessionManager;
import com.dordazo.common.Utility;
import com.dordazo.common.utils.CommonUtil;
import com.dordazo.common.utils.Utils;
import com.dordazo.galleryModule.GalleryList;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.AppResources;
import com.dordazo.webserviceConstant.RestApi;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry activity of the classroom module. Hosts the classroom list and
 * redirects to the matching screen when opened from a notification.
 */

public class ClassroomActivity extends MainActivity {


    /**
     * Profile picture in the drawer header; it starts as the dummy image and is reloaded from the
     * "pic111" preference each time the drawer opens.
     */
    public ImageView downloadedImg;
    private final String TAG = ClassroomActivity.class.getSimpleName();
    /**
     * Session helper created in onCreate with the application context.
     */
    StdSessionManager session;
    /**
     * Custom title view in the toolbar; tapping it opens the institute name screen.
     */
    public TextView mTvActionBarTitle;
    FragmentManager fm = getSupportFragmentManager();
    /**
     * Assigned in onCreate before redirectionProcess and the onResume requests read it to build
     * intents and look up the user id.
     */
    private Context mContext;
    /**
     * Read from the login helper in onCreate and sent as the "user_id" form field by the
     * badge-count and member-info requests.
     */
    private String userId;
    private ArrayAdapter spinnerAdapter;
    /**
     * Institute names backing the drawer spinner; indices here match spinner positions, which the
     * selection listener relies on.
     */
    private List<String> insNameArrayList = new ArrayList<String>();
    /**
     * Unread count drawn as the badge on the notification icon; onCreateOptionsMenu draws a badge
     * only when this is non-zero.
     */
    int mNotificationsCount = 0;
    private Boolean exit = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen's own layout is inflated without a parent and added to the drawer layout by
        // hand rather than set as the content view.
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View classView = inflater.inflate(R.layout.classroom, null, false);

        // DrawerLayout treats its first child as the main content, so index 0 puts the classroom
        // view under the drawer panel instead of after it.
        mDrawerLayout.addView(classView, 0);
        // The static flag is cleared before the call, so later creations of this activity skip the
        // prefetch unless the flag is set to true again.
        if (Constants.CHECKONETIME) {
            Constants.CHECKONETIME = false;
            getClassList();
        }

        // Online, the institute list is fetched and the drawer is filled from its callback;
        // offline, the drawer is built straight from the names cached by an earlier fetch.
        if (Utility.isOnline(ClassroomActivity.this)) {
            multiInstituteDetail();
        } else {
            setInstituteDetailInDrawer();
        }

        // When the intent carries a "push" bundle, the open is reported to the Facebook app events
        // logger together with the intent's action.
        final Intent pushadata = getIntent();
        if (pushadata != null) {
            final Bundle pushBundle = pushadata.getBundleExtra("push");
            if (pushBundle != null) {
                AppEventsLogger logger = AppEventsLogger.newLogger(this);
                Log.e("intent", "action" + pushadata.getAction());
                logger.logPushNotificationOpen(pushBundle, pushadata.getAction());
            }
        }
        // Set before any code below that builds intents from mContext, including
        // redirectionProcess.
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        super.setSupportActionBar(toolbar);
        mTvActionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        mTvActionBarTitle.setText(getString(R.string.title_name));
        // The title click listener is attached only when the support action bar exists.
        if (super.getSupportActionBar() != null) {
            mTvActionBarTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ClassroomActivity.this,
                            InstituteName.class));
                }
            });
        }

        super.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        session = new StdSessionManager(getApplicationContext());
        session.getUserDetails();

        // Puts ClassRoomFragment in the main container under its simple class name, the tag
        // onActivityResult uses to find it again.
        handleClick(0);

        downloadedImg = (ImageView) findViewById(R.id.propic);
        // The dummy image shows until the drawer is opened and a stored picture URL is loaded.
        downloadedImg.setImageResource(R.drawable.pic_dummy);

        // The toggle ties the toolbar's hamburger icon to the drawer and refreshes the title, menu
        // and drawer list on open and close.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // When no picture URL is stored the load is skipped, so the dummy image set in
                // onCreate stays; Picasso also falls back to it on error and shows it while
                // loading.
                if (!TextUtils.isEmpty(SharedPreferenceUtil.getString("pic111", ""))) {
                    Picasso.with(ClassroomActivity.this)
                            .load(SharedPreferenceUtil.getString("pic111", ""))
                            .error(R.drawable.pic_dummy)
                            .placeholder(R.drawable.pic_dummy)
                            .into(downloadedImg);
                }
                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
                updateDrawerList();
            }
        };

        // syncState must follow the listener so the toggle icon matches the drawer's current open
        // or closed state.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        CareerKhojjLogin loginUserEntip = new CareerKhojjLogin(ClassroomActivity.this);
        // The id is kept in the field for request parameters and also stored under "user_id",
        // which getClassList and multiInstituteDetail read back from preferences.
        userId = loginUserEntip.getUserId();
        Log.e("ACT", "UID >>" + userId);

        // getClassList ran earlier in onCreate, before this write, so it falls back to the login
        // helper's id when "user_id" is not yet stored.
        SharedPreferenceUtil.putValue("user_id", userId);
        SharedPreferenceUtil.save();

        if (getIntent().getExtras() != null) {
            try {
                // A boolean extra named "true" only resets the title and skips notification
                // routing.
                if (getIntent().getBooleanExtra("true", false)) {
                    mTvActionBarTitle.setText(getString(R.string.title_name));
                } else if (getIntent().getStringExtra("data") != null) {
                    // The "data" extra is a JSON string whose "info" array holds the notification
                    // payload; only element 0 is used.
                    JSONObject jsonObj = new JSONObject(getIntent().getStringExtra("data"));

                    // These types carry enough in the pushed payload to route directly; every
                    // other type needs the class record fetched by class_id first. The "type"
                    // extra is read on each comparison.
                    if (getIntent().getStringExtra("type").equals("codc") || getIntent().getStringExtra("type").equals("nmp")
                            || getIntent().getStringExtra("type").equals("com") || getIntent().getStringExtra("type").equals("codd") ||
                            getIntent().getStringExtra("type").equals("toc") || getIntent().getStringExtra("type").equals("ndpd") ||
                            getIntent().getStringExtra("type").equals("tru") || getIntent().getStringExtra("type").equals("tra")) {
                        redirectionProcess(jsonObj.getJSONArray("info").getJSONObject(0), getIntent().getStringExtra("type"));
                    } else {
                        // The member-info response, not the pushed payload, is what
                        // redirectionProcess receives for these types.
                        String url = RestApi.memberInfo().toString();
                        getMemberInfo(url, jsonObj.getJSONArray("info").getJSONObject(0).getString("class_id"), getIntent().getStringExtra("type"));
                    }

                }
            } catch (JSONException e) {
                // Malformed JSON or a missing "info" array or "class_id" ends routing here, and
                // the classroom list stays on screen.
                e.printStackTrace();
            }
        }
    }


    /**
     * Only position 0 is handled; it replaces whatever is in R.id.main with a new
     * ClassRoomFragment, so any other position commits nothing.
     */
    private void handleClick(int position) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (position) {
            case 0:
                ClassRoomFragment homeFragment = new ClassRoomFragment();
                fragmentTransaction.replace(R.id.main, homeFragment, ClassRoomFragment.class.getSimpleName());
                fragmentTransaction.commit();
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        // Result 888 opens class detail 0 and result 889 opens class detail 1 in the hosted
        // ClassRoomFragment. Both need that fragment attached under its class-name tag, or the
        // lookup returns null. The tabs start CreateClassRoomActivity with 1 and 555; it hands
        // its result on to the contact invite screen, whose result then comes back under them.
        if (requestCode == 888 || requestCode == 1) {

            // Make sure the request was successful
            if (resultCode == RESULT_OK) {

                ((ClassRoomFragment) getSupportFragmentManager().findFragmentByTag(ClassRoomFragment.class.getSimpleName())).takeToClassDetail(0);

            }
        }
        if (requestCode == 889 || requestCode == 555) {

            // Make sure the request was successful
            if (resultCode == RESULT_OK) {

                ((ClassRoomFragment) getSupportFragmentManager().findFragmentByTag(ClassRoomFragment.class.getSimpleName())).takeToClassDetail(1);


            }
        }
        // Passing the result on lets FragmentActivity deliver results for requests started from
        // its fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // Both notification requests run on every resume, so the badge and the cached list refresh
        // each time the screen returns to the foreground.
        super.onResume();

        String url = RestApi.getNewNotificationCount().toString();
        // Offline, nothing is fetched; the badge keeps its last value and a short toast is shown.
        if (Utility.isInternetAvailabel(this)) {
            getNotificationList();
            getNotificationList_New(url);


        } else {
            Toast.makeText(this,
                    getString(R.string.msg_no_internet), Toast.LENGTH_SHORT)
                    .show();
        }
    }


    /**
     * Fetches the unread count, stores it under "notification_count", and redraws the badge;
     * network errors are ignored and leave the badge unchanged.
     */
    private void getNotificationList_New(String url) {
        String tag_json_arry = "json_news_req";

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (Utility.isNotNull(response)) {
                    try {
                        // Parsing json object response
                        JSONObject jsonResponse = new JSONObject(response);
                        // Only a response whose "status" is "0" updates the count; any other
                        // status leaves the badge as it was.
                        if (jsonResponse.optString("status").equalsIgnoreCase("0")) {

                            // The count arrives as a string in info[0].new_notification; for
                            // example "7" becomes 7 and is drawn on the icon, while a non-numeric
                            // value throws NumberFormatException and is caught, so nothing
                            // changes.
                            int newNotification = Integer.parseInt(jsonResponse.optJSONArray("info").optJSONObject(0).optString("new_notification"));
                            StdSessionManager.setPreference(ClassroomActivity.this, "notification_count", newNotification);
                            updateNotificationsBadge(newNotification);
                            Log.d(TAG, "onResponse: "+newNotification);

                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            /**
             * Passing the request parameters
             */
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                // Volley's StringRequest sends these as the form-encoded POST body; userId is read
                // when the request is sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // Matches the form encoding Volley uses for getParams bodies.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }


        };


        // 20-second timeout with zero retries and a backoff multiplier of 1.0, so a slow or failed
        // request is dropped after one attempt.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_arry);


    }

    /**
     * The count is stored in the field that onCreateOptionsMenu reads; invalidating the menu makes
     * that method rebuild the icon with the new badge.
     */
    private void updateNotificationsBadge(int count) {
        mNotificationsCount = count;
        Log.d(TAG, "updateNotificationsBadge " + mNotificationsCount);

        // force the ActionBar to relayout its MenuItems.
        // onCreateOptionsMenu(Menu) will be called again.
        invalidateOptionsMenu();

    }

    /**
     * Rebuilt after each invalidateOptionsMenu call, so the calendar visibility and badge reflect
     * current preferences and mNotificationsCount.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {

        getMenuInflater().inflate(R.menu.menu_activity_classroom, menu);

        MenuItem calender = menu.findItem(R.id.action_calender);

        // The calendar item is shown unless "calender" equals "0"; a missing preference reads as
        // "" and therefore also shows it.
        if (!SharedPreferenceUtil.getString("calender", "").equalsIgnoreCase("0")) {
            calender.setVisible(true);
        }

        // With a count of 0 the icon is left as inflated, so no badge is drawn;
        // Utils.setBadgeCount expects the icon to be a LayerDrawable, which the cast requires.
        if (mNotificationsCount != 0) {
            MenuItem item = menu.findItem(R.id.action_notification);
            LayerDrawable icon = (LayerDrawable) item.getIcon();

            LayerDrawable icon1 = (LayerDrawable) item.getIcon();

            // Update LayerDrawable's BadgeDrawable
            Utils.setBadgeCount(this, icon, mNotificationsCount);
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clickss here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        Intent intent;

        switch (id) {
            // Opening the notification list clears the badge in memory and in the stored
            // "notification_count" so both stay at 0 until the next count fetch.
            case R.id.action_notification:
                intent = new Intent(this.mContext,
                        NotificationActivity.class);
                startActivity(intent);
                updateNotificationsBadge(0);
                StdSessionManager.setPreference(this, "notification_count", 0);

                break;

            case R.id.action_watchlist:
                intent = new Intent(this.mContext,
                        GalleryList.class);
                startActivity(intent);
                break;

            case R.id.action_calender:
                startActivity(new Intent(this, CalenderActivity.class));
                break;
        }

        // Each handled item still falls through to the superclass, which handles items not listed
        // here, such as those from the inherited menu setup.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back opens the start screen instead of finishing; super is not called, so this activity
     * stays in the task beneath it.
     */
    @Override
    public void onBackPressed() {
       startActivity(new Intent(this,StartActivity.class));
    }

    /**
     * Returns true so the menu is always displayed; no items are changed here.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        return true;
    }


    /**
     * Chooses the destination from the notification type and builds its intent extras from the
     * given JSON, then closes this activity. Branches read with optString and tolerate missing
     * keys, while branches read with getString throw JSONException, caught below, which skips both
     * startActivity and finish.
     */
    private void redirectionProcess(JSONObject jsonObject, String nType) {

        try {

            if (nType.equals("nmp")) {
                // The store model is filled entirely with optString, so absent keys become empty
                // strings and the screen still opens with "from" 2.
                MaterialStoreModel objMaterialStore = new MaterialStoreModel();
                objMaterialStore.setIndex("1");
                objMaterialStore.setStoreId(jsonObject.optString("store_id"));
                objMaterialStore.setClassId(jsonObject.optString("class_id"));
                objMaterialStore.setUserId(jsonObject.optString("user_id"));
                objMaterialStore.setStoreName(jsonObject.optString("store_name"));
                objMaterialStore.setOnCreate(jsonObject.optString("on_create"));
                objMaterialStore.setOnUpdate(jsonObject.optString("on_update"));
                objMaterialStore.setIsActive(jsonObject.optString("is_active"));
                objMaterialStore.setFileCount(jsonObject.optString("file_count"));
                objMaterialStore.setUserImage(jsonObject.optString("profile_picture"));
                objMaterialStore.setUserName(jsonObject.optString("create_by"));
                objMaterialStore.setFreeCount(jsonObject.optString("free_count"));
                objMaterialStore.setPremiumCount(jsonObject.optString("premium_count"));

                Intent intent = new Intent(mContext,
                        FragmentHelperActivity.class);
                intent.putExtra("from", 2);
                intent.putExtra("MaterialStoreList", objMaterialStore);
                startActivity(intent);
            } else if (nType.equals("njcf")) {
                // Class-type branches store class_id with is_member true and is_admin false before
                // reading the remaining keys; if a later key is missing, these saved preferences
                // remain even though no screen starts.
                SharedPreferenceUtil.putValue("class_id", jsonObject.getString("class_id"));
                SharedPreferenceUtil.putValue("is_member", true);
                SharedPreferenceUtil.putValue("is_admin", false);
                SharedPreferenceUtil.save();

                Intent intent = new Intent(mContext, MemberDetailActivity.class);
                intent.putExtra("class_name", jsonObject.getString("class_name"));
                intent.putExtra("class_id", jsonObject.getString("class_id"));
                intent.putExtra("class_catid", jsonObject.getJSONObject("cat_ios").getString("cat_id"));
                intent.putExtra("class_cat", jsonObject.getJSONObject("cat_ios").getString("cat_name"));
                intent.putExtra("class_city", jsonObject.getJSONObject("city_ios").getString("city"));
                ArrayList<String> kwords = new ArrayList<String>();
                // Copies each keyword of the "keywords" array as a string into the list extra; a
                // missing array throws and aborts the branch.
                for (int i = 0; i < jsonObject.getJSONArray("keywords").length(); i++) {
                    kwords.add(jsonObject.getJSONArray("keywords").get(i).toString());
                }
                intent.putStringArrayListExtra("class_keywords", kwords);
                intent.putExtra("class_desc", jsonObject.getString("class_desc"));
                intent.putExtra("class_type", jsonObject.getString("class_type"));
                intent.putExtra("class_countryid", jsonObject.getJSONObject("countrie_ios").getString("countrieId"));
                intent.putExtra("class_cityid", jsonObject.getJSONObject("city_ios").getString("city_id"));
                startActivity(intent);
            } else if (nType.equals("nsc")) {
                SharedPreferenceUtil.putValue("class_id", jsonObject.getString("class_id"));
                SharedPreferenceUtil.putValue("is_member", true);
                SharedPreferenceUtil.putValue("is_admin", false);
                SharedPreferenceUtil.save();
                Intent intent = new Intent(mContext, ClassRoomDetaiilActivity.class);
                intent.putExtra("class_id", jsonObject.getString("class_id"));
                intent.putExtra("from", 5);
                intent.putExtra("class_name", jsonObject.getString("class_name"));
                intent.putExtra("class_catid", jsonObject.getJSONObject("cat_ios").getString("cat_id"));
                intent.putExtra("class_cat", jsonObject.getJSONObject("cat_ios").getString("cat_name"));
                intent.putExtra("class_city", jsonObject.getJSONObject("city_ios").getString("city"));
                ArrayList<String> kwords = new ArrayList<String>();
                for (int i = 0; i < jsonObject.getJSONArray("keywords").length(); i++) {
                    kwords.add(jsonObject.getJSONArray("keywords").get(i).toString());
                }
                intent.putStringArrayListExtra("class_keywords", kwords);
                intent.putExtra("class_desc", jsonObject.getString("class_desc"));
                intent.putExtra("class_type", jsonObject.getString("class_type"));
                intent.putExtra("class_countryid", jsonObject.getJSONObject("countrie_ios").getString("countrieId"));
                intent.putExtra("class_cityid", jsonObject.getJSONObject("city_ios").getString("city_id"));
                startActivity(intent);
                Log.i("nsc", "nsc");
            } else if (nType.equals("ndpc")) {
                SharedPreferenceUtil.putValue("class_id", jsonObject.getString("class_id"));
                SharedPreferenceUtil.putValue("is_member", true);
                SharedPreferenceUtil.putValue("is_admin", false);
                SharedPreferenceUtil.save();
                Intent intent = new Intent(mContext, ClassRoomDetaiilActivity.class);
                intent.putExtra("class_id", jsonObject.getString("class_id"));
                intent.putExtra("from", 7);
                intent.putExtra("class_name", jsonObject.getString("class_name"));
                intent.putExtra("class_catid", jsonObject.getJSONObject("cat_ios").getString("cat_id"));
                intent.putExtra("class_cat", jsonObject.getJSONObject("cat_ios").getString("cat_name"));
                intent.putExtra("class_city", jsonObject.getJSONObject("city_ios").getString("city"));
                ArrayList<String> kwords = new ArrayList<String>();
                for (int i = 0; i < jsonObject.getJSONArray("keywords").length(); i++) {
                    kwords.add(jsonObject.getJSONArray("keywords").get(i).toString());
                }
                intent.putStringArrayListExtra("class_keywords", kwords);
                intent.putExtra("class_desc", jsonObject.getString("class_desc"));
                intent.putExtra("class_type", jsonObject.getString("class_type"));
                intent.putExtra("class_countryid", jsonObject.getJSONObject("countrie_ios").getString("countrieId"));
                intent.putExtra("class_cityid", jsonObject.getJSONObject("city_ios").getString("city_id"));
                startActivity(intent);
                Log.i("ndpc", "ndpc");
            } else if (nType.equals("ijc")) {
                SharedPreferenceUtil.putValue("class_id", jsonObject.getString("class_id"));
                SharedPreferenceUtil.putValue("is_member", true);
                SharedPreferenceUtil.putValue("is_admin", false);
                SharedPreferenceUtil.save();
                Intent intent = new Intent(mContext, ClassRoomDetaiilActivity.class);
                intent.putExtra("class_id", jsonObject.getString("class_id"));
                intent.putExtra("from", 1);
                intent.putExtra("class_name", jsonObject.getString("class_name"));
                intent.putExtra("class_catid", jsonObject.getJSONObject("cat_ios").getString("cat_id"));
                intent.putExtra("class_cat", jsonObject.getJSONObject("cat_ios").getString("cat_name"));
                intent.putExtra("class_city", jsonObject.getJSONObject("city_ios").getString("city"));
                ArrayList<String> kwords = new ArrayList<String>();
                for (int i = 0; i < jsonObject.getJSONArray("keywords").length(); i++) {
                    kwords.add(jsonObject.getJSONArray("keywords").get(i).toString());
                }
                intent.putStringArrayListExtra("class_keywords", kwords);
                intent.putExtra("class_desc", jsonObject.getString("class_desc"));
                intent.putExtra("class_type", jsonObject.getString("class_type"));
                intent.putExtra("class_countryid", jsonObject.getJSONObject("countrie_ios").getString("countrieId"));
                intent.putExtra("class_cityid", jsonObject.getJSONObject("city_ios").getString("city_id"));
                startActivity(intent);
                Log.i("ijc", "ijc");
            } else if (nType.equals("njcp")) {
                SharedPreferenceUtil.putValue("class_id", jsonObject.getString("class_id"));
                SharedPreferenceUtil.putValue("is_member", true);
                SharedPreferenceUtil.putValue("is_admin", false);
                SharedPreferenceUtil.save();

                Intent intent = new Intent(mContext, MemberDetailActivity.class);
                intent.putExtra("class_name", jsonObject.getString("class_name"));
                intent.putExtra("class_id", jsonObject.getString("class_id"));
                intent.putExtra("class_catid", jsonObject.getJSONObject("cat_ios").getString("cat_id"));
                intent.putExtra("class_cat", jsonObject.getJSONObject("cat_ios").getString("cat_name"));
                intent.putExtra("class_city", jsonObject.getJSONObject("city_ios").getString("city"));
                ArrayList<String> kwords = new ArrayList<String>();
                for (int i = 0; i < jsonObject.getJSONArray("keywords").length(); i++) {
                    kwords.add(jsonObject.getJSONArray("keywords").get(i).toString());
                }
                intent.putStringArrayListExtra("class_keywords", kwords);
                intent.putExtra("class_desc", jsonObject.getString("class_desc"));
                intent.putExtra("class_type", jsonObject.getString("class_type"));
                intent.putExtra("class_countryid", jsonObject.getJSONObject("countrie_ios").getString("countrieId"));
                intent.putExtra("class_cityid", jsonObject.getJSONObject("city_ios").getString("city_id"));
                startActivity(intent);
            } else if (nType.equals("njcra")) {
                SharedPreferenceUtil.putValue("class_id", jsonObject.getString("class_id"));
                SharedPreferenceUtil.putValue("is_member", true);
                SharedPreferenceUtil.putValue("is_admin", false);
                SharedPreferenceUtil.save();

                Intent intent = new Intent(mContext, MemberDetailActivity.class);
                intent.putExtra("class_name", jsonObject.getString("class_name"));
                intent.putExtra("class_id", jsonObject.getString("class_id"));
                intent.putExtra("class_catid", jsonObject.getJSONObject("cat_ios").getString("cat_id"));
                intent.putExtra("class_cat", jsonObject.getJSONObject("cat_ios").getString("cat_name"));
                intent.putExtra("class_city", jsonObject.getJSONObject("city_ios").getString("city"));
                ArrayList<String> kwords = new ArrayList<String>();
                for (int i = 0; i < jsonObject.getJSONArray("keywords").length(); i++) {
                    kwords.add(jsonObject.getJSONArray("keywords").get(i).toString());
                }
                intent.putStringArrayListExtra("class_keywords", kwords);
                intent.putExtra("class_desc", jsonObject.getString("class_desc"));
                intent.putExtra("class_type", jsonObject.getString("class_type"));
                intent.putExtra("class_countryid", jsonObject.getJSONObject("countrie_ios").getString("countrieId"));
                intent.putExtra("class_cityid", jsonObject.getJSONObject("city_ios").getString("city_id"));
                startActivity(intent);
            } else if (nType.equals("cno")) {
                SharedPreferenceUtil.putValue("class_id", jsonObject.getString("class_id"));
                SharedPreferenceUtil.putValue("is_member", true);
                SharedPreferenceUtil.putValue("is_admin", false);
                SharedPreferenceUtil.save();
                Intent intent = new Intent(mContext, ClassRoomDetaiilActivity.class);
                intent.putExtra("class_id", jsonObject.getString("class_id"));
                intent.putExtra("from", 1);
                intent.putExtra("class_name", jsonObject.getString("class_name"));
                intent.putExtra("class_catid", jsonObject.getJSONObject("cat_ios").getString("cat_id"));
                intent.putExtra("class_cat", jsonObject.getJSONObject("cat_ios").getString("cat_name"));
                intent.putExtra("class_city", jsonObject.getJSONObject("city_ios").getString("city"));
                ArrayList<String> kwords = new ArrayList<String>();
                for (int i = 0; i < jsonObject.getJSONArray("keywords").length(); i++) {
                    kwords.add(jsonObject.getJSONArray("keywords").get(i).toString());
                }
                intent.putStringArrayListExtra("class_keywords", kwords);
                intent.putExtra("class_desc", jsonObject.getString("class_desc"));
                intent.putExtra("class_type", jsonObject.getString("class_type"));
                intent.putExtra("class_countryid", jsonObject.getJSONObject("countrie_ios").getString("countrieId"));
                intent.putExtra("class_cityid", jsonObject.getJSONObject("city_ios").getString("city_id"));
                startActivity(intent);
                Log.i("cno", "cno");
            } else if (nType.equals("cna")) {
                SharedPreferenceUtil.putValue("class_id", jsonObject.getString("class_id"));
                SharedPreferenceUtil.putValue("is_member", true);
                SharedPreferenceUtil.putValue("is_admin", false);
                SharedPreferenceUtil.save();
                Intent intent = new Intent(mContext, ClassRoomDetaiilActivity.class);
                intent.putExtra("class_id", jsonObject.getString("class_id"));
                intent.putExtra("from", 1);
                intent.putExtra("class_name", jsonObject.getString("class_name"));
                intent.putExtra("class_catid", jsonObject.getJSONObject("cat_ios").getString("cat_id"));
                intent.putExtra("class_cat", jsonObject.getJSONObject("cat_ios").getString("cat_name"));
                intent.putExtra("class_city", jsonObject.getJSONObject("city_ios").getString("city"));
                ArrayList<String> kwords = new ArrayList<String>();
                for (int i = 0; i < jsonObject.getJSONArray("keywords").length(); i++) {
                    kwords.add(jsonObject.getJSONArray("keywords").get(i).toString());
                }
                intent.putStringArrayListExtra("class_keywords", kwords);
                intent.putExtra("class_desc", jsonObject.getString("class_desc"));
                intent.putExtra("class_type", jsonObject.getString("class_type"));
                intent.putExtra("class_countryid", jsonObject.getJSONObject("countrie_ios").getString("countrieId"));
                intent.putExtra("class_cityid", jsonObject.getJSONObject("city_ios").getString("city_id"));
                startActivity(intent);
                Log.i("cna", "cna");
            } else if (nType.equals("com")) {
                MaterialListModel objMaterial = new MaterialListModel();
                objMaterial.setMaterialId(jsonObject.optString("mat_id"));
                objMaterial.setMaterialName(jsonObject.optString("mat_name"));
                ArrayList<String> KeywordList = new ArrayList<String>();
                JSONArray keywordArray = jsonObject.optJSONArray("keyword");
                // A missing or empty "keyword" array leaves an empty keyword list instead of
                // failing.
                if (keywordArray != null && keywordArray.length() > 0) {
                    for (int j = 0; j < keywordArray.length(); j++) {
                        KeywordList.add(keywordArray.optString(j));
                    }
                }
                Log.e("KeywordLIst", "=>" + KeywordList.size());
                objMaterial.setMaterialKeywords(KeywordList);
                objMaterial.setMaterialDescription(jsonObject.optString("mat_description"));
                objMaterial.setStoreId(jsonObject.optString("store_id"));
                objMaterial.setClassId(jsonObject.optString("class_id"));
                objMaterial.setUserId(jsonObject.optString("user_id"));
                objMaterial.setUserImage(jsonObject.optString("profile_picture"));
                objMaterial.setUserName(jsonObject.optString("upload_by"));
                objMaterial.setOnCreate(jsonObject.optString("on_create"));
                objMaterial.setOnUpdate(jsonObject.optString("on_update"));
                objMaterial.setIsPremium(jsonObject.optString("is_premium"));
                objMaterial.setFilePath(jsonObject.optString("file_path"));

                // optString returns "" for a missing key and the text "null" for a JSON null, so
                // both cases store "0"; for example {"download_count":null} gives "0" and
                // {"download_count":"12"} keeps "12".
                if (jsonObject.optString("download_count") != null && jsonObject.optString("download_count").length() > 0 && !jsonObject.optString("download_count").equals("null")) {
                    objMaterial.setDownloadCount(jsonObject.optString("download_count"));
                } else {
                    objMaterial.setDownloadCount("0");
                }

                objMaterial.setFileType(jsonObject.optString("file_type"));
                objMaterial.setIsActive(jsonObject.optString("is_active"));
                objMaterial.setIsAccessible(jsonObject.optString("is_accesible"));
                objMaterial.setRatings(jsonObject.optString("Rating"));
                objMaterial.setUserRating(jsonObject.optString("user_rating"));
                objMaterial.setRateByPeople(jsonObject.optString("Rate_By_People"));
                objMaterial.setRated(jsonObject.optBoolean("is_rated"));
                objMaterial.setIsAddedToWatchlist(jsonObject.optBoolean("added_to_watchlist"));
                objMaterial.setDiscussionCount(jsonObject.optString("discussion"));

                // For a path such as a/b/notes.pdf, the part after the last '/' gives
                // "CC/MaterialStore/notes.pdf" under public external storage, and the material is
                // marked downloaded only if that file exists. An empty path leaves the downloaded
                // flag untouched.
                String FileURL = objMaterial.getFilePath();

                if (FileURL != null && FileURL.length() > 0) {
                    String Local_File_Path = "CC/MaterialStore/" + FileURL.substring((FileURL.lastIndexOf('/') + 1), FileURL.length());
                    Log.e("Full Path", "" + FileURL);
                    Log.e("Local Image Path", "" + Local_File_Path);
                    File mFile = Environment.getExternalStoragePublicDirectory(Local_File_Path);
                    if (mFile.exists()) {
                        objMaterial.setDownloaded(true);
                    } else {
                        objMaterial.setDownloaded(false);
                    }
                }

                MaterialStoreModel objMaterialStore = new MaterialStoreModel();
                objMaterialStore.setStoreId(jsonObject.optString("store_id"));
                objMaterialStore.setClassId(jsonObject.optString("class_id"));
                objMaterialStore.setUserId(jsonObject.optString("user_id"));
                objMaterialStore.setStoreName(jsonObject.optString("store_name"));

                objMaterialStore.setOnCreate(jsonObject.optString("on_create"));
                objMaterialStore.setOnUpdate(jsonObject.optString("on_update"));
                objMaterialStore.setIsActive(jsonObject.optString("is_active"));

                objMaterialStore.setFileCount(jsonObject.optString("file_count"));
                objMaterialStore.setUserImage(jsonObject.optString("profile_picture"));
                objMaterialStore.setUserName(jsonObject.optString("create_by"));
                objMaterialStore.setFreeCount(jsonObject.optString("free_count"));
                objMaterialStore.setPremiumCount(jsonObject.optString("premium_count"));

                Intent intent = new Intent(mContext,
                        FragmentHelperActivity.class);
                intent.putExtra("from", 1);
                intent.putExtra("objMaterialStore", objMaterialStore);
                intent.putExtra("objMaterial", objMaterial);
                // "from" 1 tells the helper activity to show a single material with its store,
                // while the "nmp" branch above sends "from" 2 with only the store.
                mContext.startActivity(intent);

            } else if (nType.equals("codc")) {
                // Opens the discussion by its id with position 0; getString makes "discussion_id"
                // and "class_id" required.
                Intent intent = new Intent(mContext,
                        ClassDiscussionDetailActivity.class);
                intent.putExtra("ID", jsonObject.getString("discussion_id"));
                intent.putExtra("class_id", jsonObject.getString("class_id"));
                intent.putExtra("position", 0);
                startActivity(intent);
            } else if (nType.equals("ntp")) {
                // Opens the class detail screen with "from" 2.
                SharedPreferenceUtil.putValue("class_id", jsonObject.getString("class_id"));
                SharedPreferenceUtil.putValue("is_member", true);
                SharedPreferenceUtil.putValue("is_admin", false);
                SharedPreferenceUtil.save();
                Intent intent = new Intent(mContext, ClassRoomDetaiilActivity.class);
                intent.putExtra("class_id", jsonObject.getString("class_id"));
                intent.putExtra("from", 2);
                intent.putExtra("class_name", jsonObject.getString("class_name"));
                intent.putExtra("class_catid", jsonObject.getJSONObject("cat_ios").getString("cat_id"));
                intent.putExtra("class_cat", jsonObject.getJSONObject("cat_ios").getString("cat_name"));
                intent.putExtra("class_city", jsonObject.getJSONObject("city_ios").getString("city"));
                ArrayList<String> kwords = new ArrayList<String>();
                for (int i = 0; i < jsonObject.getJSONArray("keywords").length(); i++) {
                    kwords.add(jsonObject.getJSONArray("keywords").get(i).toString());
                }
                intent.putStringArrayListExtra("class_keywords", kwords);
                intent.putExtra("class_desc", jsonObject.getString("class_desc"));
                intent.putExtra("class_type", jsonObject.getString("class_type"));
                intent.putExtra("class_countryid", jsonObject.getJSONObject("countrie_ios").getString("countrieId"));
                intent.putExtra("class_cityid", jsonObject.getJSONObject("city_ios").getString("city_id"));
                startActivity(intent);
                Log.i("ntp", "ntp");
            } else if (nType.equals("tra")) {

                // Stores the test details that the test helper screen reads; getInt throws if
                // "test_duration" is missing or not numeric.
                SharedPreferenceUtil.putValue("test_duration", jsonObject.getInt("test_duration"));
                SharedPreferenceUtil.putValue("test_name", jsonObject.getString("test_name"));
                SharedPreferenceUtil.putValue("test_id", jsonObject.getString("test_id"));
                SharedPreferenceUtil.putValue("test_given", 1);
                // Only the part of "test_date" before its first space is kept, then joined by a
                // space with "actualEndTime" to form the stored end time.
                String[] separated = jsonObject.getString("test_date").split(" ");
                SharedPreferenceUtil.putValue("test_end_time", separated[0] + " " + jsonObject.getString("actualEndTime"));
                SharedPreferenceUtil.save();
                // "tra" and "tru" store the same preferences and differ only in the "identifier"
                // extra, 1 here and 0 below.
                startActivity(new Intent(mContext, com.dordazo.classroom.Test.FragmentHelperActivity.class).putExtra("identifier", 1));
            } else if (nType.equals("tru")) {

                SharedPreferenceUtil.putValue("test_duration", jsonObject.getInt("test_duration"));
                SharedPreferenceUtil.putValue("test_name", jsonObject.getString("test_name"));
                SharedPreferenceUtil.putValue("test_id", jsonObject.getString("test_id"));
                SharedPreferenceUtil.putValue("test_given", 1);
                String[] separated = jsonObject.getString("test_date").split(" ");
                SharedPreferenceUtil.putValue("test_end_time", separated[0] + " " + jsonObject.getString("actualEndTime"));

                SharedPreferenceUtil.save();
                startActivity(new Intent(mContext, com.dordazo.classroom.Test.FragmentHelperActivity.class).putExtra("identifier", 0));
            }
            // Runs after any branch that finished without an exception, including a type that
            // matches no branch, so this activity closes with nothing new started.
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Posts user_id and class_id and passes info[0] of the reply with the original notification
     * type to redirectionProcess; errors and non-zero statuses drop the notification silently.
     */
    private void getMemberInfo(String city_url, final String class_id, final String notificationType) {
        // Tag used to cancel the request
        String tag_json_obj = "member_info";

        final StringRequest json_obj_request = new StringRequest(Request.Method.POST, city_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (Utility.isNotNull(response)) {
                    try {
                        JSONObject jsonObject_Response = new JSONObject(response);
                        // optInt yields 0 when "status" is absent, so a reply without a status is
                        // treated like status 0 and then depends on "info" being present.
                        final int statusCode = jsonObject_Response.optInt("status");
                        if (statusCode == 0) {
                            JSONObject jsonResponse = jsonObject_Response.getJSONArray("info").getJSONObject(0);
                            redirectionProcess(jsonResponse, notificationType);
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

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", userId);
                params.put("class_id", class_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        json_obj_request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
// Adding request to request queue

        AppController.getInstance().addToRequestQueue(json_obj_request, tag_json_obj);
    }


    /**
     * Caches the first page of notifications, 20 items from offset 0, so the notification screen
     * has data to show; the raw response is stored without parsing.
     */
    private void getNotificationList() {

        String url = RestApi.getNotifications().toString();
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // The cache key ends in the user id, so each user on the device gets a separate
                // cached list.
                SharedPreferenceUtil.putValue("notification1" + new CareerKhojjLogin(mContext).getUserId(), response);

                SharedPreferenceUtil.save();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            /**
             * Passing the request parameters
             */
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", new CareerKhojjLogin(mContext).getUserId());
                params.put("limit", 20 + "");
                params.put("offset", 0 + "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }


        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }


    /**
     * Runs up to three independent prefetches, each guarded by its own online check: class member
     * data for certain roles, this month's schedules and the class list. Each response is written
     * to preferences, and errors are ignored, leaving the previous cache in place.
     */
    public void getClassList() {
        // Role is read from preferences with "0" as default, so a user without a stored role skips
        // the member prefetch.
        if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("2") ||
                SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("1") ||
                SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("2") ||
                SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("5")) {
            if (Utility.isOnline(ClassroomActivity.this)) {
                String url = com.dordazo.classroom.utill.Constants.BASE_URL_CALENDER + "class_member_info_offline.php";

                final Map<String, String> params = new HashMap<>();
                // Falls back to the login helper's id when "user_id" has not been stored yet.
                params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(ClassroomActivity.this).getUserId()));
                params.put("api_key", "1");

                Log.i("params", params.toString());
                DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The member "info" array is stored only for status "0", under a key
                        // ending in the user id.
                        if (response.optString("status").equalsIgnoreCase("0")) {
                            Log.e("Resp", "offline" + response.toString());
                            if (response.has("info") && response.optJSONArray("info") != null) {
                                SharedPreferenceUtil.putValue("class_member_offline1" + SharedPreferenceUtil.getString("user_id", ""), response.optJSONArray("info").toString());
                            }
                        }
                        // "f_info" is checked whatever the status, so it can be cached even when
                        // "info" is not.
                        if (response.has("f_info") && response.optJSONArray("f_info") != null) {
                            SharedPreferenceUtil.putValue("faculty_select_response", response.optJSONArray("f_info").toString());
                            SharedPreferenceUtil.save();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                });
                // This request gets a 60-second timeout, three times the others, still with no
                // retries.
                dataRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
                AppController.getInstance().addToRequestQueue(dataRequest, "getClassList");
            }
        }

        if (Utility.isOnline(ClassroomActivity.this)) {

            Calendar c = Calendar.getInstance();

            final DecimalFormat mFormat = new DecimalFormat("00");

            String url = com.dordazo.classroom.utill.Constants.BASE_URL_CALENDER + "all_schedules.php";

            final Map<String, String> params = new HashMap<>();
            params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(ClassroomActivity.this).getUserId()));
            params.put("api_key", "126");
            // Calendar.MONTH is zero-based, hence the +1; in March it returns 2 and "3" is sent.
            params.put("month", String.valueOf((c.get(Calendar.MONTH) + 1)));
            params.put("year", String.valueOf(c.get(Calendar.YEAR)));


            Log.i("params", params.toString());
            DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    Log.i("offline", "yes" + response.optString("month"));
                    try {
                        // The reply's month is formatted with two digits to build the key, so "3"
                        // becomes 3.0 and then "calender_module03"; a missing or non-numeric month
                        // throws NumberFormatException, which is caught, and nothing is stored.
                        SharedPreferenceUtil.putValue("calender_module" + mFormat.format(Double.valueOf(response.optString("month"))), response.toString());
                        SharedPreferenceUtil.save();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {


                }
            });
            dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            AppController.getInstance().addToRequestQueue(dataRequest, "getEventList");
        }

        if (Utility.isOnline(ClassroomActivity.this)) {
            String url = com.dordazo.classroom.utill.Constants.BASE_URL_CALENDER + "get_class_list.php";
            final Map<String, String> params = new HashMap<>();
            params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(ClassroomActivity.this).getUserId()));
            params.put("api_key", "125");
            // Roles "3" and "4" add created=1 to the request.
            if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("3") || SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4")) {
                params.put("created", "1");
            }
            Log.i("params", params.toString());
            DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    // The whole response is cached under "class_list1", whatever its status.
                    SharedPreferenceUtil.putValue("class_list1", response.toString());
                    SharedPreferenceUtil.save();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {


                }
            });
            dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            AppController.getInstance().addToRequestQueue(dataRequest, "getClassList");
        }

    }


    /**
     * Fetches the user's institutes, which either logs the user out or caches the institute names
     * and rebuilds the drawer spinner; on a network error the spinner is built from the cached
     * names instead.
     */
    private void multiInstituteDetail() {
        String urlString = AppResources.CK_BASE_SERVER_URL + "multi_institute.php";

        // The URL is parsed and rebuilt without changes, so the final URL equals urlString.
        Uri.Builder urlBuilder = Uri.parse(urlString).buildUpon();
        String url = urlBuilder.build().toString();
        String tag = "institute_detail";
        Log.e("Multi", "request  " + url);

        StringRequest multiInstitiuteDetailRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    Log.e("Response", "MultiInstitute" + response);
                    JSONObject instDetailObject = new JSONObject(response);
                    // Nothing is done unless "status" is "0"; a user_status of "0" then forces
                    // logout, and any other value is taken as active.
                    if (instDetailObject.optString("status").equals("0")) {
                        if (instDetailObject.optString("user_status").equalsIgnoreCase("0")) {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ClassroomActivity.this);
                            alertBuilder.setMessage(instDetailObject.optString("display_message"));
                            alertBuilder.setTitle("Alert");
                            // The dialog cannot be dismissed, so the only way out is OK, which
                            // clears the session, opens login and finishes this screen.
                            alertBuilder.setCancelable(false);
                            alertBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    StdSessionManager session = new StdSessionManager(ClassroomActivity.this);
                                    session.logoutUser();
                                    startActivity(new Intent(ClassroomActivity.this, LoginActivity.class));
                                    ClassroomActivity.this.finish();
                                }
                            });
                            alertBuilder.create();
                            alertBuilder.show();
                        } else {
                            JSONArray instArray = instDetailObject.optJSONArray("institutes");
                            String instNameString = "";
                            if (instArray != null && instArray.length() > 0) {
                                for (int i = 0; i < instArray.length(); i++) {
                                    String instName = instArray.optJSONObject(i).optString("institute_name");

                                    // Names are joined with a trailing comma, so two institutes
                                    // give "A,B,"; String.split drops the trailing empty entry
                                    // when it is read back.
                                    instNameString = instNameString + instName + ",";
                                }
                            }
                            SharedPreferenceUtil.putValue("institute_name_array", instNameString);
                            SharedPreferenceUtil.putValue("multi_institute_response", response);
                            SharedPreferenceUtil.save();
                            // Advertising flags follow the institute currently selected in
                            // preferences, not necessarily the first one in the reply.
                            SharedPreferenceClass.saveAdvertiseFlags(SharedPreferenceUtil.getString("selected_institute_name", ""));

                            // The spinner is rebuilt only after the names are saved, because
                            // setInstituteDetailInDrawer reads them from preferences.
                            setInstituteDetailInDrawer();

                        }

                    }


                } catch (Exception energy_save_exception) {
                    energy_save_exception.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Request", "Institute Detail Response with error" + error.getMessage());
                Toast.makeText(ClassroomActivity.this, "Could not load institute details", Toast.LENGTH_SHORT).show();
                // Falls back to the names cached by the last successful fetch, so the spinner
                // still appears offline.
                setInstituteDetailInDrawer();


            }
        }) {

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {


                Map<String, String> params = new HashMap<String, String>();
                // Both values come from preferences and default to empty strings when absent.
                params.put("ID", SharedPreferenceUtil.getString("user_id", ""));
                params.put("i_id", SharedPreferenceUtil.getString("institute_id", ""));
                Log.e("multi ", "params:  " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };
        multiInstitiuteDetailRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(multiInstitiuteDetailRequest, tag);
    }

    /**
     * Builds the institute spinner in the drawer from the comma-separated names cached under
     * "institute_name_array", restores the saved selection, and switches institutes when the user
     * picks a different one.
     */
    private void setInstituteDetailInDrawer() {

        // An empty cache gives one empty entry, so the list is never empty and get(0) below always
        // has an element.
        String[] instNameArray = SharedPreferenceUtil.getString("institute_name_array", "").split(",");

        for (int i = 0; i < instNameArray.length; i++) {
            insNameArrayList.add(instNameArray[i]);
        }
        // With fewer than two names there is nothing to switch between, so the spinner row is
        // hidden; for example "A," gives one name and the row stays hidden.
        if (instNameArray.length < 2) {
            llSpinnerDrawer.setVisibility(View.GONE);
        } else {
            llSpinnerDrawer.setVisibility(View.VISIBLE);
        }

        spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, insNameArrayList);
        if (spinner_drawer != null) {
            spinner_drawer.setAdapter(spinnerAdapter);
            // With no selection stored, the "institute_name" preference is used, or the first list
            // entry if that is absent.
            if (SharedPreferenceUtil.getString("selected_institute_name", "").equalsIgnoreCase("")) {
                SharedPreferenceUtil.putValue("selected_institute_name", SharedPreferenceUtil.getString("institute_name", insNameArrayList.get(0)));
                SharedPreferenceUtil.save();
            }
            // indexOf returns -1 when the stored name is not in the list.
            spinner_drawer.setSelection(insNameArrayList.indexOf(SharedPreferenceUtil.getString("selected_institute_name", "")));
            spinner_drawer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // Restyles the selected view each time a choice is made: white text, no
                    // padding, centered.
                    if (parent.getChildAt(0) != null) {
                        ((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(ClassroomActivity.this, R.color.white));
                        parent.getChildAt(0).setPadding(0, 0, 0, 0);
                        ((TextView) parent.getChildAt(0)).setGravity(Gravity.CENTER);
                    }
                    // The spinner also reports its initial selection; comparing with the stored
                    // name makes that callback do nothing, so changeInstitute runs only for a
                    // different pick.
                    if (!SharedPreferenceUtil.getString("selected_institute_name", "").equalsIgnoreCase(insNameArrayList.get(position))) {

                        CommonUtil.changeInstitute(ClassroomActivity.this, insNameArrayList, position, spinner_drawer, mDrawerLayout);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }
}
