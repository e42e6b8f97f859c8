/*
 * Shows the user's notifications as a paged list, routes a tapped notification to the matching
 * screen, and keeps the last responses in SharedPreferenceUtil so the list and the redirect still
 * work offline. getNotificationList_New loads the first page, caches the raw response under
 * "notification1" plus the user id, and hands it to fillNotification, which appends rows to
 * mNotificationsList and attaches or refreshes NotificationsAdapter. When the adapter binds the
 * last row, updateAdapter calls getNotificationList_NewAdd, which asks for the next page at offset
 * equal to the current list size. A tap posts a read call through readNotifications, caches that
 * reply under "notificationread" plus the notification id, and fillreadNotification then either
 * starts a screen itself or passes the first "info" object to redirectionProcess, directly or
 * after a getMemberInfo request. mNotificationsList is shared by the adapter and every loader, and
 * mIsMoreDataLoading keeps paging requests from overlapping.
 */
package com.dordazo.classroom;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.dordazo.calenderModule.EventDetails;
import com.dordazo.calenderModule.ExamResult;
import com.dordazo.calenderModule.ExamWise;
import com.dordazo.classroom.materialstore.FragmentHelperActivity;
import com.dordazo.classroom.model.MaterialListModel;
import com.dordazo.classroom.model.MaterialStoreModel;
import com.dordazo.classroom.model.Notifications;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Utility;
import com.dordazo.discussionModule.DiscussionDetails;
import com.dordazo.discussionModule.MemberListActivity;
import com.dordazo.galleryModule.Gallery;
import com.dordazo.galleryModule.GalleryList;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.RestApi;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {
    private static final String TAG = NotificationActivity.class.getSimpleName();
    private TextView mTvNoNotification;
    private ListView mLvNotifications;
    private ProgressBar mPbLoading, mPbLoadingAdd;
    private Context mContext;
    /**
     * The one list behind the adapter. Full reloads clear it and parsing appends to it, and the
     * adapter and click listener read it by position, so each change must be followed by
     * notifyDataSetChanged on the attached adapter.
     */
    private ArrayList<Notifications> mNotificationsList = new ArrayList<Notifications>();
    private String mUserId;
    /**
     * Page size sent as "limit". The first page always uses offset 0, and each later page uses the
     * current row count, so with 20 rows loaded the next request sends limit 20 and offset 20.
     */
    private int mlimit = 20;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    /**
     * Set to true when a next-page request is queued and cleared when that page is parsed with
     * status 0 or the request fails. While it is true, updateAdapter queues no further page.
     */
    private boolean mIsMoreDataLoading = false;
    /**
     * Taken from "total_notifications" in the first-page response. optInt gives 0 when the key is
     * missing or not numeric, and the offline fill path never updates it. Paging stops once the
     * row count equals this value.
     */
    private int totalNotification;
    /**
     * Colour resource ids added in onCreate. getRandomCard reads from this list, so it must be
     * filled before any row is bound.
     */
    ArrayList<Integer> itemsimg = new ArrayList<Integer>();
    private NotificationsAdapter notificationsAdapter;

    /**
     * nextInt(3) returns 0, 1 or 2, so only the first three colours added in onCreate are picked.
     * A new pick is made on every bind.
     */
    public int getRandomCard() {
        return itemsimg.get(r1.nextInt(3));
    }

    private Random r1 = new Random();
    /**
     * Class id of the last tapped row of type "ld". It is read by the "ld" branch of
     * fillreadNotification, starts as "0", and keeps its last value across taps of other types.
     */
    String flagClassId="0";

    /**
     * Created only when the ad preference allows it. Otherwise it stays null and is passed to
     * CommonUtil.destroyAdview like that in onDestroy.
     */
    private AdView adView;
    private RelativeLayout ad_view_container;

    /**
     * Wires the views, the ad, the row tap handler, the toolbar and pull-to-refresh, then loads
     * the first page from the network or the offline cache. The listeners read mContext and
     * mUserId only when they fire, after both are set further down.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificatios);
        // Filled first because NotificationsAdapter.getView picks row colours from this list.
        itemsimg.add(R.color.color1);
        itemsimg.add(R.color.color2);
        itemsimg.add(R.color.color3);
        itemsimg.add(R.color.color4);

        ad_view_container=(RelativeLayout)findViewById(R.id.ad_container_layout);
        // The default "" is not "0", so the banner ad is built only when the stored value is
        // exactly "0", ignoring case.
        if (SharedPreferenceUtil.getString("ad_notification_activity","").equalsIgnoreCase("0")) {
            adView = CommonUtil.facebookAdLayout(ad_view_container, NotificationActivity.this, getString(R.string.notification_activity_placement_id));
        }

        mTvNoNotification = (TextView) findViewById(R.id.tvNoNotifications);
        mLvNotifications = (ListView) findViewById(R.id.lvNotifications);

        CommonUtil.eventCall("Notification page");
        // A tap posts a read call for the row and redirects from its reply when online. Offline,
        // it redirects from the cached reply of an earlier read of the same notification, and does
        // nothing if no such reply was stored.
        mLvNotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CommonUtil.eventCall("Redirect from notification");
                String url = RestApi.readNotifications().toString();
                // The class id is recorded before the read request so that fillreadNotification's
                // "ld" branch can pass it on once the reply arrives.
                if (mNotificationsList.get(position).getNotificationType().equalsIgnoreCase("ld")){
                    flagClassId= mNotificationsList.get(position).getClassId();
                }

                if (Utility.isOnline(mContext)) {
                    Log.i("Yes", mNotificationsList.get(position).notificationType);
                    // Type, action id and report URL come from the tapped row, not from the server
                    // reply, and are carried through to fillreadNotification.
                    readNotifications(url, mNotificationsList.get(position).notificationId, mNotificationsList.get(position).notificationType, mNotificationsList.get(position).getActionId(), mNotificationsList.get(position).getReportUrl());
                    ((NotificationsAdapter) mLvNotifications.getAdapter()).notifyDataSetChanged();

                } else {
                    // Uses the key readNotifications writes ("notificationread" plus the
                    // notification id), so only notifications already opened online can be opened
                    // offline.
                    if (SharedPreferenceUtil.contains("notificationread" + mNotificationsList.get(position).notificationId)) {
                        fillreadNotification(SharedPreferenceUtil.getString("notificationread" + mNotificationsList.get(position).notificationId, ""), mNotificationsList.get(position).notificationType, mNotificationsList.get(position).getActionId(), mNotificationsList.get(position).getReportUrl());
                    }
                }
            }
        });

        mPbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        mPbLoadingAdd = (ProgressBar) findViewById(R.id.pbLoadingAdd);
        mPbLoadingAdd.setVisibility(View.GONE);
        // Set here, before getUserId and the online checks below use it. The tap handler
        // registered above reads it only when a tap happens.
        mContext = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Notifications");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        }

        // Read once. Every request built later in this activity sends this value as "user_id"
        // (except the premium approval request).
        mUserId = new CareerKhojjLogin(mContext).getUserId();
        final String url = RestApi.getNotifications().toString();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.popup_red, R.color.popup_yellowGreen, R.color.popup_orange, R.color.popup_sky);

        // Online, a fresh first page is requested. Offline, the cached first-page response is
        // parsed instead, and with no cache nothing is loaded.
        if (Utility.isOnline(mContext)) {
            getNotificationList_New(url);
        } else {
            if (SharedPreferenceUtil.contains("notification1" + new CareerKhojjLogin(mContext).getUserId())) {
                fillNotification(SharedPreferenceUtil.getString("notification1" + new CareerKhojjLogin(mContext).getUserId(), ""));
            }
        }

        // Refresh reloads the first page. getNotificationList_New clears the list itself, while
        // the offline path clears it here, because fillNotification only appends.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                final String url = RestApi.getNotifications().toString();
                /*Refresh the List*/

                if (Utility.isOnline(mContext)) {
                    Log.e("Refresh", "onRefresh Called");
                    getNotificationList_New(url);
                } else {
                    if (SharedPreferenceUtil.contains("notification1" + new CareerKhojjLogin(mContext).getUserId())) {
                        mNotificationsList.clear();
                        // The adapter is notified only if one was created, because before the
                        // first non-empty fill the ListView has no adapter to cast.
                        if (notificationsAdapter != null) {
                            ((NotificationsAdapter) mLvNotifications.getAdapter()).notifyDataSetChanged();
                        }
                        fillNotification(SharedPreferenceUtil.getString("notification1" + new CareerKhojjLogin(mContext).getUserId(), ""));
                    } else {
                        // With no cache there is no fill call to stop the spinner, so it is
                        // stopped here.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    /**
     * Posts user_id and notification_id as a form body. On a non-empty reply it caches the raw
     * text per notification and redirects through fillreadNotification. A network error produces
     * no redirect and no message.
     */
    private void readNotifications(String url, final String notificationId, final String notificationType, final String actionId, final String reportURL) {
        // tag used to cancel the request
        String tag_json_obj = "json_news_req";

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (Utility.isNotNull(response)) {
                    // Stored before parsing, even if the reply later fails to parse or carries a
                    // non-zero status.
                    SharedPreferenceUtil.putValue("notificationread" + notificationId, response);
                    SharedPreferenceUtil.save();
                    fillreadNotification(response, notificationType, actionId, reportURL);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // "" + notificationId turns a null id into the text "null" rather than throwing.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", mUserId);
                params.put("notification_id", "" + notificationId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // A 20-second timeout with zero retries. The 1.0 backoff multiplier has no effect because
        // no retry is made.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, (float) 1.0));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    @Override
    protected void onDestroy() {
        CommonUtil.destroyAdview(adView);
        super.onDestroy();
    }

    // Types "codc", "nmp", "com", "codd", "toc", "ndpd", "tru", "tra", "nsc" redirect straight from the read response
    public void fillreadNotification(String response, String notificationType, String actionId,String reportUrl) {
        // Only a reply with status 0 leads anywhere. Any other status, or a body that is not a
        // JSON object, leaves the user on this screen, and parse errors are only printed.
        try {
            JSONObject jsonResponse = new JSONObject(response);
            int statusCode = jsonResponse.optInt("status");
            if (statusCode == 0) {
                // These codes are compared case-sensitively, unlike the later branches. "codd",
                // "toc" and "ndpd" have no branch in redirectionProcess, so for them it only
                // closes this activity. The reply must hold a non-empty "info" array, or
                // getJSONArray and getJSONObject throw and the catch below ends the method.
                if (notificationType.equals("codc") || notificationType.equals("nmp") || notificationType.equals("com") || notificationType.equals("codd") || notificationType.equals("toc") || notificationType.equals("ndpd") || notificationType.equals("tru") || notificationType.equals("tra") || notificationType.equals("nsc")) {
                    redirectionProcess(jsonResponse.getJSONArray("info").getJSONObject(0), notificationType);
                }

                else if (notificationType.equalsIgnoreCase("nenc")) {
                    // Event screens use the row's action id, so the "info" content of the reply is
                    // not read here.
                    startActivity(new Intent(mContext, EventDetails.class).putExtra("eventId", actionId));
                }

                else if (notificationType.equalsIgnoreCase("nnp")) {
                    startActivity(new Intent(mContext, EventDetails.class).putExtra("eventId", actionId).putExtra("compare", 2));

                }

                else if (notificationType.equalsIgnoreCase("niu")) {

                    startActivity(new Intent(this, Gallery.class).putExtra("albumId", actionId));

                }

                else if (notificationType.equalsIgnoreCase("nac")) {

                    startActivity(new Intent(mContext, GalleryList.class));
                }

                else if (notificationType.equalsIgnoreCase("ld")) {

                    // The class id comes from flagClassId, set by the tap handler for this same
                    // type.
                    Intent noteIntent = new Intent(getApplicationContext(), DiscussionDetails.class);
                    noteIntent.putExtra("discussionId", actionId);
                    noteIntent.putExtra("class_id", flagClassId);
                    noteIntent.putExtra("position", 0);
                    noteIntent.putExtra("back", true);
                    startActivity(noteIntent);

                }

                else if (notificationType.equalsIgnoreCase("erd")) {

                    // Role "3" or "4" opens ExamResult. Any other value, including a missing role
                    // (default "0"), opens ExamWise.
                    if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("3") || SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4")) {

                        startActivity(new Intent(mContext, ExamResult.class).putExtra("examId", actionId));

                    } else {

                        startActivity(new Intent(mContext, ExamWise.class).putExtra("examId", actionId));
                    }


                }

                // Report download: open the report URL
                else if (notificationType.equalsIgnoreCase("rdl")) {
                    // Both attempts build the same ACTION_VIEW intent for the report URL. Because
                    // finish sits in finally, this activity closes whether a viewer was found or
                    // not.
                    try {
                        Intent myWebLink = new Intent(Intent.ACTION_VIEW);
                        myWebLink.setData(Uri.parse(reportUrl));
                        startActivity(myWebLink);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(reportUrl));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e1) {
                            e.printStackTrace();
                        }
                    } finally {
                        finish();
                    }
                }

                else {

                    // Every other code, for example "njcf", "ijc" or "ntp", needs the class
                    // details first. The class id from the first "info" entry is sent to
                    // getMemberInfo, which calls redirectionProcess once its reply arrives.
                    final String url = RestApi.memberInfo().toString();
                    Log.e("Class Details9", "" + url);

                    getMemberInfo(url, jsonResponse.getJSONArray("info").getJSONObject(0).getString("class_id"), notificationType);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the screen for a notification type from one JSON object, which is either the read
     * reply's first "info" entry or the member info reply's. Class-type branches first store
     * membership and feature flags in SharedPreferenceUtil and then copy class fields into extras.
     * After any branch, including an unmatched type, this activity finishes. Any exception, such
     * as a missing key read with getString or getJSONObject, skips both the redirect and finish.
     * Values put into SharedPreferenceUtil before the failing read have already been handed over.
     */
    private void redirectionProcess(JSONObject jsonObject, String nType) {
        try {
            if (nType.equals("nmp")) {
                MaterialStoreModel objMaterialStore = new MaterialStoreModel();

                // Opened with "from" 2 and the store under "MaterialStoreList". The "com" branch
                // opens the same activity with "from" 1 and different extra keys.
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


                Intent intent = new Intent(mContext, FragmentHelperActivity.class);
                intent.putExtra("from", 2);
                intent.putExtra("MaterialStoreList", objMaterialStore);
                startActivity(intent);
            }

            else if(nType.equalsIgnoreCase("nenc")){

                startActivity(new Intent(mContext, EventDetails.class).putExtra("eventId",jsonObject.optString("action_id")));
            }

            else if (nType.equals("njcf")) {
                // Membership is set to member and not admin whatever the reply says. The class id
                // is stored before the category, city and keyword reads that can throw.
                SharedPreferenceUtil.putValue("class_id", jsonObject.getString("class_id"));
                SharedPreferenceUtil.putValue("is_member", true);
                SharedPreferenceUtil.putValue("is_admin", false);
                SharedPreferenceUtil.save();
                Intent intent = new Intent(mContext, MemberListActivity.class);

                intent.putExtra("class_name", jsonObject.getString("class_name"));
                intent.putExtra("class_id", jsonObject.getString("class_id"));

                // "cat_ios", "city_ios" and "countrie_ios" must be nested objects. If any is
                // missing, getJSONObject throws, the catch skips startActivity and finish, and the
                // preference values above stay put.
                intent.putExtra("class_catid", jsonObject.getJSONObject("cat_ios").getString("cat_id"));

                intent.putExtra("class_cat", jsonObject.getJSONObject("cat_ios").getString("cat_name"));

                intent.putExtra("class_city", jsonObject.getJSONObject("city_ios").getString("city"));
                ArrayList<String> kwords = new ArrayList<String>();
                // get(i).toString() turns numeric keywords into text too. A missing "keywords"
                // array throws, so the array is required even when empty.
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
                // The three feature keys are written twice before save. The "is_discussion",
                // "is_store" and "is_test" values put below replace these, so only "is_default"
                // keeps a value from this first group.
                SharedPreferenceUtil.putValue("discussion111", jsonObject.optString("can_post_topic"));
                SharedPreferenceUtil.putValue("material111", jsonObject.optString("can_store_mat"));
                SharedPreferenceUtil.putValue("test111", jsonObject.optString("can_test"));
                SharedPreferenceUtil.putValue("is_default", jsonObject.optString("is_default"));
                SharedPreferenceUtil.putValue("class_id", jsonObject.optString("class_id"));
                // Any value other than "0" counts as true. optString returns "" for a missing key,
                // so a missing "is_joined" stores true.
                SharedPreferenceUtil.putValue("is_member", !jsonObject.optString("is_joined").equalsIgnoreCase("0"));
                SharedPreferenceUtil.putValue("is_admin", !jsonObject.optString("is_admin").equalsIgnoreCase("0"));
                SharedPreferenceUtil.putValue("discussion111", jsonObject.optString("is_discussion"));
                SharedPreferenceUtil.putValue("material111", jsonObject.optString("is_store"));
                SharedPreferenceUtil.putValue("test111", jsonObject.optString("is_test"));
                SharedPreferenceUtil.save();
                Intent intent = new Intent(mContext, ClassRoomDetaiilActivity.class);
                intent.putExtra("class_id", jsonObject.getString("class_id"));
                // The "from" value differs by type: 5 for "nsc", 7 for "ndpc", 1 for "ijc", "cno"
                // and "cna", and 2 with "flag" true for "ntp". ClassRoomDetaiilActivity decides
                // what each value means.
                intent.putExtra("from", 5);

                intent.putExtra("class_name", jsonObject.getString("class_name"));
                // The category is read with getJSONObject here but with optJSONObject on the next
                // line. A missing "cat_ios" already throws here, and the broad catch below also
                // covers a null from optJSONObject.
                intent.putExtra("class_catid", jsonObject.getJSONObject("cat_ios").optString("cat_id"));
                intent.putExtra("class_cat", jsonObject.optJSONObject("cat_ios").optString("cat_name"));
                intent.putExtra("class_city", jsonObject.optJSONObject("city_ios").optString("city"));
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
            } else if (nType.equals("ndpc")) {

                // Same flag storage and extras as "nsc", but without "is_default" and the first
                // group of feature values, and opened with "from" 7.
                SharedPreferenceUtil.putValue("class_id", jsonObject.getString("class_id"));
                SharedPreferenceUtil.putValue("is_member", !jsonObject.optString("is_joined").equalsIgnoreCase("0"));
                SharedPreferenceUtil.putValue("is_admin", !jsonObject.optString("is_admin").equalsIgnoreCase("0"));
                SharedPreferenceUtil.putValue("discussion111", jsonObject.optString("is_discussion"));
                SharedPreferenceUtil.putValue("material111", jsonObject.optString("is_store"));
                SharedPreferenceUtil.putValue("test111", jsonObject.optString("is_test"));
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
            } else if (nType.equals("ijc")) {

                // Identical to the "cno" and "cna" branches, opening the class screen with "from"
                // 1.
                SharedPreferenceUtil.putValue("class_id", jsonObject.getString("class_id"));
                SharedPreferenceUtil.putValue("is_member", !jsonObject.optString("is_joined").equalsIgnoreCase("0"));
                SharedPreferenceUtil.putValue("is_admin", !jsonObject.optString("is_admin").equalsIgnoreCase("0"));
                SharedPreferenceUtil.putValue("discussion111", jsonObject.optString("is_discussion"));
                SharedPreferenceUtil.putValue("material111", jsonObject.optString("is_store"));
                SharedPreferenceUtil.putValue("test111", jsonObject.optString("is_test"));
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

            } else if (nType.equals("njcp")) {

                // Same handling as "njcf": forced member, non-admin flags and the member list
                // screen.
                SharedPreferenceUtil.putValue("class_id", jsonObject.getString("class_id"));
                SharedPreferenceUtil.putValue("is_member", true);
                SharedPreferenceUtil.putValue("is_admin", false);
                SharedPreferenceUtil.save();
                Intent intent = new Intent(mContext, MemberListActivity.class);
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

                // Same handling as "njcf" and "njcp".
                SharedPreferenceUtil.putValue("class_id", jsonObject.getString("class_id"));
                SharedPreferenceUtil.putValue("is_member", true);
                SharedPreferenceUtil.putValue("is_admin", false);
                SharedPreferenceUtil.save();
                Intent intent = new Intent(mContext, MemberListActivity.class);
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

                // Same preference writes and extras as "ijc", also with "from" 1.
                SharedPreferenceUtil.putValue("class_id", jsonObject.getString("class_id"));
                SharedPreferenceUtil.putValue("is_member", !jsonObject.optString("is_joined").equalsIgnoreCase("0"));
                SharedPreferenceUtil.putValue("is_admin", !jsonObject.optString("is_admin").equalsIgnoreCase("0"));
                SharedPreferenceUtil.putValue("discussion111", jsonObject.optString("is_discussion"));
                SharedPreferenceUtil.putValue("material111", jsonObject.optString("is_store"));
                SharedPreferenceUtil.putValue("test111", jsonObject.optString("is_test"));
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
            } else if (nType.equals("cna")) {
                // Same as "cno": flags from the reply, class screen with "from" 1.
                SharedPreferenceUtil.putValue("class_id", jsonObject.getString("class_id"));
                SharedPreferenceUtil.putValue("is_member", !jsonObject.optString("is_joined").equalsIgnoreCase("0"));
                SharedPreferenceUtil.putValue("is_admin", !jsonObject.optString("is_admin").equalsIgnoreCase("0"));
                SharedPreferenceUtil.putValue("discussion111", jsonObject.optString("is_discussion"));
                SharedPreferenceUtil.putValue("material111", jsonObject.optString("is_store"));
                SharedPreferenceUtil.putValue("test111", jsonObject.optString("is_test"));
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
            }


            else if (nType.equals("com")) {
                // Builds a material model and its store model from the same flat object, then
                // opens FragmentHelperActivity with both. Reads here use opt methods, so missing
                // keys give "" or false instead of throwing.
                MaterialListModel objMaterial = new MaterialListModel();
                objMaterial.setMaterialId(jsonObject.optString("mat_id"));
                objMaterial.setMaterialName(jsonObject.optString("mat_name"));

                ArrayList<String> KeywordList = new ArrayList<>();
                // The key here is "keyword", not "keywords" as in the class branches. A missing or
                // empty array leaves the keyword list empty.
                JSONArray keywordArray = jsonObject.optJSONArray("keyword");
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

                // optString returns the text "null" for a JSON null and "" for a missing key. Both
                // cases, and an empty value, store "0", so a reply with "download_count": null
                // sets the count to "0".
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

                /* Check if Material is Already Downloaded or NOT */
                String FileURL = objMaterial.getFilePath();
                // The local path is "CC/MaterialStore/" plus the part after the last '/'. For
                // example, file_path "a/b/notes.pdf" is checked as "CC/MaterialStore/notes.pdf"
                // under public external storage. With no '/', lastIndexOf gives -1 and the whole
                // value is used. An empty path leaves the downloaded flag unset.
                if (FileURL != null && FileURL.length() > 0) {
                    String Local_File_Path = "CC/MaterialStore/" + FileURL.substring(FileURL.lastIndexOf('/') + 1, FileURL.length());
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
                Intent intent = new Intent(mContext, FragmentHelperActivity.class);
                // "from" 1 with "objMaterialStore" and "objMaterial" is the material-detail entry,
                // unlike the store-only entry of the "nmp" branch.
                intent.putExtra("from", 1);
                intent.putExtra("objMaterialStore", objMaterialStore);
                intent.putExtra("objMaterial", objMaterial);
                mContext.startActivity(intent);
            }
            else if (nType.equals("codc")) {

                // Unlike the "ld" path, discussion and class ids both come from the reply, and the
                // "back" extra is not set.
                Intent intent = new Intent(mContext, DiscussionDetails.class);
                intent.putExtra("discussionId", jsonObject.getString("discussion_id"));
                intent.putExtra("class_id", jsonObject.getString("class_id"));
                intent.putExtra("position", 0);
                startActivity(intent);
            } else if (nType.equals("ntp")) {
                // Same flag storage as the other class branches. It opens the class screen with
                // "from" 2 and "flag" true.
                SharedPreferenceUtil.putValue("class_id", jsonObject.getString("class_id"));
                SharedPreferenceUtil.putValue("is_member", !jsonObject.optString("is_joined").equalsIgnoreCase("0"));
                SharedPreferenceUtil.putValue("is_admin", !jsonObject.optString("is_admin").equalsIgnoreCase("0"));
                SharedPreferenceUtil.putValue("discussion111", jsonObject.optString("is_discussion"));
                SharedPreferenceUtil.putValue("material111", jsonObject.optString("is_store"));
                SharedPreferenceUtil.putValue("test111", jsonObject.optString("is_test"));
                SharedPreferenceUtil.save();
                Intent intent = new Intent(mContext, ClassRoomDetaiilActivity.class);
                intent.putExtra("class_id", jsonObject.getString("class_id"));
                intent.putExtra("from", 2);
                intent.putExtra("flag", true);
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
            } else if (nType.equals("tra")) {
                // getInt throws when "test_duration" is missing or not numeric, which cancels the
                // redirect. The stored end time joins the part of "test_date" before its first
                // space with "actualEndTime", so "D 10:00" with actualEndTime "11:30" stores "D
                // 11:30".
                SharedPreferenceUtil.putValue("test_duration", jsonObject.getInt("test_duration"));
                SharedPreferenceUtil.putValue("test_name", jsonObject.getString("test_name"));
                SharedPreferenceUtil.putValue("test_id", jsonObject.getString("test_id"));
                SharedPreferenceUtil.putValue("test_given", 1);
                String[] separated = jsonObject.getString("test_date").split(" ");
                SharedPreferenceUtil.putValue("test_end_time", separated[0] + " " + jsonObject.getString("actualEndTime"));
                SharedPreferenceUtil.save();
                // The test screen's "identifier" is 1 for "tra" and 0 for "tru". The stored
                // preferences are the same for both.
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
            // Runs after every branch, including a type with no branch, so this activity closes
            // whenever no exception was thrown.
            finish();
        } catch (Exception e) {
            // Catches any exception, so a missing field, a null from an opt call or an index error
            // ends the redirect silently.
            e.printStackTrace();
        }
    }

    /**
     * Fetches class details for a notification whose read reply lacked them. It posts user_id and
     * class_id to the URL it is given, and on status 0 passes the first "info" entry to
     * redirectionProcess with the original type. Errors and other statuses leave the user on this
     * screen.
     */
    private void getMemberInfo(String city_url, final String class_id, final String notificationType) {
        // tag used to cancel the request
        String tag_json_obj = "member_info";

        StringRequest json_obj_request = new StringRequest(Request.Method.POST, city_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (Utility.isNotNull(response)) {
                    try {

                        JSONObject jsonObject_Response = new JSONObject(response);
                        int statusCode = jsonObject_Response.optInt("status");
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

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", mUserId);
                params.put("class_id", class_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // Same policy as the other requests here: 20-second timeout and no retries.
        json_obj_request.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                (float) 1.0));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(json_obj_request, tag_json_obj);
    }

    /**
     * Reloads the first page. The list is cleared and the adapter notified before sending, so old
     * rows vanish while the spinner shows, and rows arrive only through fillNotification's append.
     */
    private void getNotificationList_New(String url) {
        // tag used to cancel the request
        Log.e("notif", "url" + url);
        String tag_json_obj = "json_news_req";
        mPbLoading.setVisibility(View.VISIBLE);
        mNotificationsList.clear();
        if (notificationsAdapter != null) {
            ((NotificationsAdapter) mLvNotifications.getAdapter()).notifyDataSetChanged();
        }
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw body is cached before any parsing, so a reply with a non-zero status or
                // bad JSON also replaces the offline copy.
                SharedPreferenceUtil.putValue("notification1" + new CareerKhojjLogin(mContext).getUserId(), response.toString());
                SharedPreferenceUtil.save();
                try {
                    JSONObject respObject = new JSONObject(response);
                    // A parse failure here only leaves totalNotification unchanged.
                    // fillNotification parses the same text again and handles its own errors.
                    totalNotification = respObject.optInt("total_notifications");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fillNotification(response);
                // Runs after fillNotification, which may already have stopped the refresh spinner.
                // A second call is harmless.
                mSwipeRefreshLayout.setRefreshing(false);
                mPbLoading.setVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list stays cleared on a network error, and nothing from the cache is shown
                // in its place.
                mSwipeRefreshLayout.setRefreshing(false);
                mPbLoading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", mUserId);
                params.put("limit", "" + mlimit);
                // Always the first page, so a refresh restarts paging from the top.
                params.put("offset", "0");
                Log.e("notif", "params" + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                (float) 1.0));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }


    /**
     * Appends the status-0 "info" rows of a response to mNotificationsList without clearing it, so
     * callers clear first when replacing the list. The first non-empty fill attaches an adapter;
     * later fills notify the adapter read back from the ListView. An empty result shows the
     * no-notifications text, while a non-zero status or bad JSON changes nothing but the progress
     * bar.
     */
    public void fillNotification(String response) {
        mPbLoading.setVisibility(View.GONE);
        mLvNotifications.setVisibility(View.VISIBLE);
        if (Utility.isNotNull(response)) {
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            try {
                JSONObject jsonResponse = new JSONObject(response);
                int statusCode = jsonResponse.optInt("status");
                if (statusCode == 0) {
                    try {
                        JSONArray jsonData = jsonResponse.optJSONArray("info");
                        if (jsonData != null) {
                            // getJSONObject throws if an entry is not an object. Rows parsed
                            // before that entry remain in the list, and the adapter step below is
                            // skipped.
                            for (int i = 0; i < jsonData.length(); i++) {
                                mNotificationsList.add(new Notifications(jsonData.getJSONObject(i)));
                            }
                        }
                        mPbLoading.setVisibility(View.GONE);
                        if (mNotificationsList.size() > 0) {
                            mTvNoNotification.setVisibility(View.GONE);
                            if (notificationsAdapter == null) {
                                notificationsAdapter = new NotificationsAdapter(mContext);
                                mLvNotifications.setAdapter(new NotificationsAdapter(mContext));

                            } else {
                                ((NotificationsAdapter) mLvNotifications.getAdapter()).notifyDataSetChanged();

                            }

                        } else {
                            // The text is shown but the list stays visible, now showing no rows.
                            mTvNoNotification.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests notifications with only user_id, with no limit or offset, and sets a fresh adapter
     * on each non-empty status-0 reply. Unlike getNotificationList_New, it neither caches the
     * response nor stops the refresh spinner.
     */
    private void getNotificationList(String url) {
        // tag used to cancel the request
        String tag_json_obj = "json_news_req";
        mPbLoading.setVisibility(View.VISIBLE);
        mNotificationsList.clear();
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPbLoading.setVisibility(View.GONE);
                mLvNotifications.setVisibility(View.VISIBLE);
                if (Utility.isNotNull(response)) {

                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        int statusCode = jsonResponse.optInt("status");
                        if (statusCode == 0) {
                            try {
                                JSONArray jsonData = jsonResponse.optJSONArray("info");
                                if (jsonData != null) {
                                    for (int i = 0; i < jsonData.length(); i++) {
                                        mNotificationsList.add(new Notifications(jsonData.getJSONObject(i)));
                                    }
                                }
                                mPbLoading.setVisibility(View.GONE);
                                if (mNotificationsList.size() > 0) {
                                    mLvNotifications.setAdapter(new NotificationsAdapter(mContext));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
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
                mPbLoading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", mUserId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                (float) 1.0));

        // Adding request to request queue

        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Requests the next page and appends it. The flag is raised before queueing, so repeated binds
     * of the last row send only one request. A reply with a non-zero status or unparsable body
     * leaves the flag set, and updateAdapter then requests no further page.
     */
    private void getNotificationList_NewAdd(String url) {
        // tag used to cancel the request
        String tag_json_obj = "json_news_req";
        mIsMoreDataLoading = true;
        mPbLoadingAdd.setVisibility(View.VISIBLE);
        Log.e("notif new", "new" + url);
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only the small bottom progress bar is used here, so the full-screen one stays as
                // it was.
                mPbLoadingAdd.setVisibility(View.GONE);
                mLvNotifications.setVisibility(View.VISIBLE);
                if (Utility.isNotNull(response)) {

                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        int statusCode = jsonResponse.optInt("status");
                        if (statusCode == 0) {
                            try {
                                JSONArray jsonData = jsonResponse.optJSONArray("info");
                                if (jsonData != null) {
                                    for (int i = 0; i < jsonData.length(); i++) {
                                        mNotificationsList.add(new Notifications(jsonData.getJSONObject(i)));
                                    }
                                }
                                mPbLoadingAdd.setVisibility(View.GONE);
                                // The flag is cleared here, after a status-0 page has been
                                // parsed, and in the error listener.
                                mIsMoreDataLoading = false;
                                if (mNotificationsList.size() > 0) {
                                    // The adapter is notified only when this page added rows. An
                                    // empty page leaves the list and its last row unchanged.
                                    if (jsonData != null && jsonData.length() > 0) {
                                        ((NotificationsAdapter) mLvNotifications.getAdapter()).notifyDataSetChanged();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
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
                // The full-screen bar is hidden as well, in case a first-page load is also showing
                // it.
                mPbLoading.setVisibility(View.GONE);
                mPbLoadingAdd.setVisibility(View.GONE);
                mIsMoreDataLoading = false;
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", mUserId);
                params.put("limit", "" + mlimit);
                // Computed when Volley builds the request body, from the row count at that moment.
                // With 40 rows loaded and a limit of 20, this sends offset "40".
                params.put("offset", "" + mNotificationsList.size());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                (float) 1.0));

        // Adding request to request queue

        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts class_id, not_id and is_approve, without user_id, and shows the server's "msg" as a
     * toast. mNotificationsList is emptied before sending, and this method neither reloads nor
     * notifies the adapter.
     */
    private void approvePremiumRequest(String url, final String classId, final String approveStatus, final String notificationId) {
        // tag used to cancel the request
        String tag_json_obj = "json_news_req";
        mPbLoading.setVisibility(View.VISIBLE);
        mNotificationsList.clear();
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPbLoading.setVisibility(View.GONE);
                mLvNotifications.setVisibility(View.VISIBLE);
                if (Utility.isNotNull(response)) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        String msg = jsonResponse.optString("msg");
                        // optString gives "" when "msg" is missing, so the toast is then empty.
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPbLoading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("class_id", classId);
                params.put("not_id", notificationId);
                params.put("is_approve", approveStatus);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                (float) 1.0));

        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Inner adapter that reads the outer mNotificationsList directly rather than holding its own
     * copy, so its row count always tracks that list. Binding the last row is also the trigger for
     * loading the next page.
     */
    public class NotificationsAdapter extends BaseAdapter {

        Context context;
        private LayoutInflater mInflater;

        public NotificationsAdapter(Context context) {
            this.context = context;
            Log.e("notif", "Response" + String.valueOf(mNotificationsList));
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mNotificationsList.size();
        }

        /**
         * The click listener and getView look rows up in mNotificationsList by position, not
         * through this method.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder h;
            if (convertView == null) {
                mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.notification_list_item, arg2, false);
                h = new ViewHolder();
                /*Save View References*/
                h.llParent = (LinearLayout) convertView.findViewById(R.id.llParent);
                h.civUser = (CircleImageView) convertView.findViewById(R.id.ivNotification);
                h.tvNotificationText = (TextView) convertView.findViewById(R.id.tvNotificationText);
                h.tvNotificationDate = (TextView) convertView.findViewById(R.id.tvNotificationDate);
                h.tvNotification = (TextView) convertView.findViewById(R.id.tvNotification);
                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }

            // A new random colour is chosen on every bind, so a row's avatar colour can change
            // when it scrolls back into view.
            h.civUser.setBackgroundColor(ContextCompat.getColor(NotificationActivity.this, getRandomCard()));

            // View status is checked first, so a row with view status "0" is tinted whatever its
            // read flag. Otherwise unread ("0") rows are light grey and read rows white.
            if (mNotificationsList.get(position).getViewStatus().equals("0")) {
                h.llParent.setBackgroundColor(getResources().getColor(R.color.blue_tabBar_opacity_50));
            } else {

                if (mNotificationsList.get(position).getIsRead().equals("0")) {
                    h.llParent.setBackgroundColor(Color.LTGRAY);
                } else {
                    h.llParent.setBackgroundColor(Color.WHITE);
                }
            }


            // The full text is rendered as HTML. The avatar letter below is the first character of
            // the raw text, so the text must be non-empty or substring throws.
            h.tvNotificationText.setText(Html.fromHtml(mNotificationsList.get(position).getNotification()));
            h.tvNotificationDate.setText(mNotificationsList.get(position).getOnCreate());
            h.tvNotification.setText(mNotificationsList.get(position).getNotification().substring(0, 1));

            // Last row shown: load the next page
            if (position + 1 == mNotificationsList.size()) {
                Log.e("Notif", "Position:" + position);
                Log.e("Notif", "ListSize:" + mNotificationsList.size());
                // updateAdapter repeats the last-row test and adds the total, network and
                // in-flight checks before requesting more.
                updateAdapter(position);
            }

            return convertView;
        }

        /**
         * Requests the next page only for the last row, when fewer rows than the server total are
         * loaded, the device is online and no page request is in flight. With a total of 45 and
         * pages of 20: binding row 19 fetches offset 20, binding row 39 fetches offset 40, and at
         * 45 rows the size equals the total and paging stops.
         */
        private void updateAdapter(int position) {
            if (position + 1 == mNotificationsList.size() && mNotificationsList.size() != totalNotification) {
                Log.e("notif", "position  " + position + " total  " + totalNotification);
                String url = RestApi.getNotifications().toString();

                if (Utility.isOnline(mContext) && !mIsMoreDataLoading) {
                    getNotificationList_NewAdd(url);

                }
            }

        }

        /**
         * Holds the row's views, created once per inflated row and reused through the view tag.
         */
        class ViewHolder {
            LinearLayout llParent;
            CircleImageView civUser;
            TextView tvNotificationText, tvNotificationDate;
            TextView tvNotification;
        }
    }

}
