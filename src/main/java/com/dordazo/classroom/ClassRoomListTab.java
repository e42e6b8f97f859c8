/*
 * Shows a paged list of classrooms that the user can browse, filter, search and join, fetched over
 * Volley and drawn by the inner CustomListadapter. onCreateView wires the views, the search
 * dialog, pull-to-refresh and the create button, then calls getClassList for the first page.
 * fillClassList1 parses that page into the shared mClassList and installs a new adapter. When the
 * adapter's getView reaches the last row, it asks getClassListAdd for the next page, which
 * fillClassList appends to the same list. Each response is cached in SharedPreferenceUtil so the
 * same parse paths can replay offline. A search sends the dialog's fields through
 * getSearchClassList and shows the hits in a separate list until the close icon reloads the main
 * one.
 */
package com.dordazo.classroom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.activityViews.ProfileActivity;
import com.dordazo.classroom.adapter.ClassRoomTabsAdapter;
import com.dordazo.classroom.contactfetch.ContactFetchActivity;
import com.dordazo.classroom.db.DatabaseHandler;
import com.dordazo.classroom.model.CityData;
import com.dordazo.classroom.model.ClassStatus;
import com.dordazo.classroom.model.Keyword;
import com.dordazo.classroom.service.Contactfetch;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.MultiAutocomplete.ChipsAdapter;
import com.dordazo.common.StdSessionManager;
import com.dordazo.common.Utility;
import com.dordazo.common.fab.FloatingActionButton;
import com.dordazo.common.tokenautocomplete.FilteredArrayAdapter;
import com.dordazo.common.tokenautocomplete.TokenCompleteTextView;
import com.dordazo.common.widget.ContactsCompletionView;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.RestApi;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassRoomListTab extends Fragment {
    private static final String TAG = ClassRoomListTab.class.getSimpleName();
    /**
     * Request code used when ContactFetchActivity is opened after a class is created;
     * onActivityResult matches it to switch the pager to the first tab and reload the other list
     * tab.
     */
    private int CONTACTREQUEST = 888;

    /**
     * Backing list of the main browse view. getClassList clears it, and fillClassList1 and
     * fillClassList append to it. Its size is both the offset of the next page request and the row
     * index at which getView asks for more.
     */
    ArrayList<ClassStatus> mClassList = new ArrayList<>();
    /**
     * Holds only the rows of the last search, kept apart from mClassList so that the offset and
     * paging flags of the main list are not changed by search hits.
     */
    ArrayList<ClassStatus> mSearchClassList = new ArrayList<>();
    CustomListadapter customListadapter;
    /**
     * Parsed cities from GetCityName; city_search below holds their names in the same order, and
     * that order is what turns a typed city name into the id sent with a search.
     */
    private List<CityData> mResultList = new ArrayList<>();
    private List<String> city_search = new ArrayList<>();
    private Boolean cancel = false;
    /**
     * Suggestion adapter for the city field, built over city_search, so refilling that list in
     * GetCityName changes what the field offers.
     */
    private ArrayAdapter dataAdapter = null;
    ArrayAdapter<Keyword> adapter;
    /**
     * Keyword suggestions collected by getKeyword across lookups; nothing in this class removes
     * entries, so earlier suggestions stay offered.
     */
    ArrayList<Keyword> mList = new ArrayList<>();
    Animation anim_to_bottom;
    boolean isFabToCenter = false;
    View mView;
    public ChipsAdapter mChipsAdapter;
    JSONObject jsonObject;
    String class_create, is_admin;
    FloatingActionButton mFabCreateClass;
    ImageView ivClear_search_class_room, iv_search_class_close;

    private ListView mLvCommon;
    private ProgressBar mPbLoading, mPbLoadingAdd;
    private TextView mTvTotalClassCount, tvText;
    TextView tvNoResponse;
    private String mUser_id;
    private Context mContext;

    AutoCompleteTextView mClassCityAuto_Suggestion;
    /**
     * Set by the search button from the city's position in city_search, and read by
     * getSearchClassList when it builds its request.
     */
    private int in_sp_city_id;
    private String st_search_class_room;
    private String st_search_keyword;

    // for search view of keyword multiple selection tags
    ContactsCompletionView completionView;

    /**
     * Guard that stops getView from sending a second page request while one is pending. It starts
     * true, so no page-two request can fire until fillClassList1 has handled the first page and
     * cleared it.
     */
    private boolean mIsMoreDataLoading = true;
    /**
     * Set once the server answers a page request with status 1; after that, getView stops asking
     * for more pages while online.
     */
    private boolean mIsAllDataLoaded = false;
    /**
     * Page size sent as "limit" by both the first-page and follow-up requests. Follow-ups take
     * their offset from mClassList.size(), so with 10 rows already loaded the second request
     * carries offset 10.
     */
    private int mlimit = 10;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The container is passed only for layout params; the fragment framework attaches the
        // returned view itself, hence false.
        final View view = inflater.inflate(R.layout.classroom_listview, container, false);
        mView = view;
        mContext = getActivity();

        // The user id is read once here and is sent as user_id with every request this fragment
        // makes.
        mUser_id = new CareerKhojjLogin(mContext).getUserId();
        mChipsAdapter = new ChipsAdapter(mContext);
        dataAdapter = new ArrayAdapter(mContext, R.layout.row_list_city, city_search);
        CommonUtil.eventCall("Other class TAB");

        mPbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
        mPbLoadingAdd = (ProgressBar) view.findViewById(R.id.pbLoadingAdd);
        mPbLoadingAdd.setVisibility(View.GONE);

        mLvCommon = (ListView) mView.findViewById(R.id.list_classroom);
        tvNoResponse = (TextView) mView.findViewById(R.id.tvNoResponse);
        mTvTotalClassCount = (TextView) view.findViewById(R.id.tvTotalClassCount);
        tvText = (TextView) view.findViewById(R.id.tvText);
        // These eight card backgrounds are what getRandomCard draws from with nextInt(8), so the
        // list must hold at least eight entries before any row is drawn.
        itemsimg.add(R.drawable.ic_dashboard1);
        itemsimg.add(R.drawable.ic_dashboard2);
        itemsimg.add(R.drawable.ic_dashboard3);
        itemsimg.add(R.drawable.ic_dashboard4);
        itemsimg.add(R.drawable.ic_dashboard5);
        itemsimg.add(R.drawable.ic_dashboard6);
        itemsimg.add(R.drawable.ic_dashboard7);
        itemsimg.add(R.drawable.ic_dashboard8);

        iv_search_class_close = (ImageView) mView.findViewById(R.id.iv_search_class_close);

        ImageView ivSearchClass = (ImageView) view.findViewById(R.id.ivSearchClass);

        // count holds the total_class value from the last fillClassList1. On the first inflation
        // it is 0, so the list starts invisible until fillClassList1 makes it visible.
        if (count > 0) {
            mLvCommon.setVisibility(View.VISIBLE);
        } else {
            mLvCommon.setVisibility(View.INVISIBLE);
        }

        ivSearchClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search dialog is rebuilt on every tap. The fragment fields
                // mClassCityAuto_Suggestion, ivClear_search_class_room and completionView are
                // repointed to this instance's views, which is what GetCityName and getKeyword
                // later update.
                final Dialog dialog = new Dialog(mContext);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.search_classroom_activity);

                final EditText et_search_ClassRoom = (EditText) dialog.findViewById(R.id.et_search_ClassRoom);
                // Typing a name here filters the rows already on screen through the current
                // adapter's Filter, with no request. It only narrows whichever list, main or
                // search, that adapter shows.
                et_search_ClassRoom.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        if (customListadapter != null) {
                            customListadapter.getFilter().filter(arg0);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

                    @Override
                    public void afterTextChanged(Editable arg0) {}
                });
                mClassCityAuto_Suggestion = (AutoCompleteTextView) dialog.findViewById(R.id.popup_search_classroom_city_name);
                ivClear_search_class_room = (ImageView) dialog.findViewById(R.id.ivClear_search_class_room);

                //for suggesting multiple keyword in next search
                adapter = new FilteredArrayAdapter<Keyword>(mContext, R.layout.person_layout, mList) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        if (convertView == null) {
                            LayoutInflater l = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                            convertView = l.inflate(R.layout.person_layout, parent, false);
                        }

                        Keyword p = getItem(position);
                        ((TextView) convertView.findViewById(R.id.email)).setText(p.getKeywordName());
                        return convertView;
                    }

                    @Override
                    protected boolean keepObject(Keyword person, String mask) {
                        mask = mask.toLowerCase();
                        return person.getKeywordName().toLowerCase().startsWith(mask);
                    }
                };

                //for searching with multiple keyword completion
                completionView = (ContactsCompletionView) dialog.findViewById(R.id.popup_post_class_search_keyword);
                completionView.setTokenListener(new TokenCompleteTextView.TokenListener() {
                    @Override
                    public void onTokenAdded(Object token) {
                        updateTokenConfirmation();
                    }

                    @Override
                    public void onTokenRemoved(Object token) {
                        updateTokenConfirmation();
                    }
                });

                completionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
                completionView.setThreshold(0); // suggestions start from the first typed character
                if (savedInstanceState == null) { }
                completionView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Only the part after the last comma is looked up, with spaces removed.
                        // "Math, Organic Chem" gives " Organic Chem", sent as "OrganicChem". Text
                        // ending in a comma, like "Math,", leaves an empty keyword, so no request
                        // is made. Lookups are also skipped while offline.
                        String myString = completionView.getText().toString().trim();
                        String keyword = "";
                        if (myString.contains(",")) {
                            keyword = myString.substring(myString.lastIndexOf(",") + 1);
                            Log.e("keyword if >>", "" + keyword);
                        } else {
                            keyword = myString;
                            Log.e("keyword else >> ", "" + keyword);
                        }
                        String finalString = keyword.trim().replaceAll(" ", "");

                        if (keyword.length() > 0 && Utility.isOnline(mContext)) {
                            getKeyword(finalString);
                        } else {
                            Log.e("Keyword Length", "=>" + keyword.length());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) { }
                });

                final Button btn_search_classroom = (Button) dialog.findViewById(R.id.btn_search_classroom);

                cancel = false;
                if (!cancel) {
                    // The clear icon empties the city field. The watcher added in GetCityName then
                    // sees empty text and hides the icon again.
                    ivClear_search_class_room.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mClassCityAuto_Suggestion.setText("");
                            ivClear_search_class_room.setVisibility(View.GONE);
                            cancel = false;
                        }
                    });
                }

                mClassCityAuto_Suggestion.setThreshold(0);
                // City names are fetched again each time the dialog opens. Until that response
                // arrives, the field offers whatever city_search held from an earlier fetch.
                String city_url = RestApi.getCityName().toString();
                GetCityName(city_url);
                mClassCityAuto_Suggestion.setAdapter(dataAdapter);

                btn_search_classroom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        st_search_class_room = et_search_ClassRoom.getText().toString();
                        // The city id is the name's index in city_search plus one. "Pune" at index
                        // 2 gives 3. A name not in the list, including an empty field, gives
                        // indexOf -1, so the id is 0 and getSearchClassList leaves "city" out.
                        int i = city_search.indexOf(mClassCityAuto_Suggestion.getText().toString());
                        Log.e("On Search class room", "CITY SEARCH INDEX >>> " + i);

                        in_sp_city_id = 1 + i;
                        Log.e(TAG, "in_sp_city_id  >>> " + in_sp_city_id);

                        String keywordDataGet = "";
                        // Tokens are joined with bare commas: "Math" and "Physics" give
                        // "Math,Physics". With no tokens, the string stays empty and the keyword
                        // is not sent.
                        for(Object token: completionView.getObjects()) {
                            if(keywordDataGet.equalsIgnoreCase("")) {
                                keywordDataGet = token.toString();
                            } else {
                                keywordDataGet = keywordDataGet+","+token.toString();
                            }
                        }
                        Log.e(TAG, "keywordDataGet   >>>" + keywordDataGet);
                        st_search_keyword = keywordDataGet;

                        if (Utility.isOnline(mContext)) {
                            // The search runs if any one of name, keywords or a matched city is
                            // given; otherwise an alert asks for input. The dialog is dismissed
                            // only when the request is sent, so the user can correct the fields.
                            if (Utility.isNotNull(st_search_class_room) || Utility.isNotNull(st_search_keyword) || in_sp_city_id > 0) {
                                String url = RestApi.getSearchClassRoomList().toString();
                                getSearchClassList(url);
                                dialog.dismiss();
                            } else {
                                new AlertDialog.Builder(mContext)
                                        .setMessage("Enter Details First")
                                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }
                        } else {
                            // When offline, the main list is hidden behind a message and the
                            // search dialog stays open.
                            mLvCommon.setVisibility(View.GONE);
                            tvNoResponse.setVisibility(View.VISIBLE);
                            tvNoResponse.setText("NO INTERNET CONNECTION");
                        }
                    }
                });
                dialog.show();
            }
        });

        // The close icon appears only after a search response. Tapping it hides the icon and
        // reloads the first page, which clears mClassList and installs a fresh adapter, leaving
        // search mode.
        iv_search_class_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_search_class_close.setVisibility(View.GONE);
                String url = RestApi.getClassList().toString();
                Log.e(TAG, "getClassList >> " + url);
                getClassList(url);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.popup_red, R.color.popup_yellowGreen, R.color.popup_orange, R.color.popup_sky);
        // A new list object is assigned before getClassList runs. The refresh spinner is stopped
        // by fillClassList1 on success or by the error listener in getClassList.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String url = RestApi.getClassList().toString();
                Log.e(TAG, "getClassList >> " + url);
                mClassList = new ArrayList<>();
                getClassList(url);
            }
        });

        // transfer animation for fab btn
        anim_to_bottom = AnimationUtils.loadAnimation(mContext, R.anim.move_to_bottom);
        // When the move-to-bottom animation ends, isFabToCenter is reset to false. setFillAfter
        // keeps the button at its final position.
        anim_to_bottom.setInterpolator(new AccelerateDecelerateInterpolator());
        anim_to_bottom.setFillAfter(true);
        anim_to_bottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                isFabToCenter = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.move_to_center);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });


        is_admin = StdSessionManager.getPreference(getActivity(), "isadmin", "0");
        class_create = StdSessionManager.getPreference(getActivity(), "class_create", "0");
        // FAB to create a new classroom
        mFabCreateClass = (FloatingActionButton) view.findViewById(R.id.btnStartNewDiscussion);

        // The create button is shown only when the stored "class_create" value is "1"; createClass
        // checks the same value again on tap.
        if (SharedPreferenceUtil.getString("class_create", "0").equalsIgnoreCase("1")) {
            mFabCreateClass.setVisibility(View.VISIBLE);
        } else {
            mFabCreateClass.setVisibility(View.INVISIBLE);
        }

        mFabCreateClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createClass();
            }
        });

        // The first page is requested each time the view is created, online or from the offline
        // cache.
        String url = RestApi.getClassList().toString();
        Log.e(TAG, "getClassList >> " + url);
        getClassList(url);
        return view;
    }

    /**
     * Opens CreateClassRoomActivity through the host activity with request code 1 when the stored
     * "class_create" value is "1"; otherwise shows a permission alert and opens nothing.
     */
    private void createClass() {
        if (SharedPreferenceUtil.getString("class_create", "0").equalsIgnoreCase("1")) {
            Intent myIntent = new Intent(getActivity(), CreateClassRoomActivity.class);
            getActivity().startActivityForResult(myIntent, 1);
        } else {
            new AlertDialog.Builder(mContext)
                    .setMessage("You can't create class room as you have no permission to create classroom.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Starts the Contactfetch service only when the local contacts table is empty and the service
     * is not already running, so repeated calls do not start it twice.
     */
    private void contactFetch() {
        // for automatic refresh data contact fetching
        DatabaseHandler db = new DatabaseHandler(mContext);

        if ((db.getContactsCount()) <= 0 && !Utility.isServiceRunning(Contactfetch.class, mContext)) {
            mContext.startService(new Intent(mContext, Contactfetch.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts with no body fields and reads the "cat" array into CityData objects. The cities' names
     * are then copied into city_search in server order, and that order decides the city id that a
     * search sends.
     */
    private void GetCityName(String city_url) {
        String tag_json_obj = "view_city";

        StringRequest json_obj_request = new StringRequest(Request.Method.POST, city_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Utility.isNotNull(response)) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONArray info_city_array = obj.optJSONArray("cat");

                                // Both lists are cleared before refilling, so reopening the dialog
                                // does not duplicate cities. A response without "cat" leaves them
                                // empty.
                                mResultList.clear();
                                if (info_city_array != null) {
                                    for (int i = 0; i < info_city_array.length(); i++) {
                                        mResultList.add(new CityData(info_city_array.getJSONObject(i)));
                                    }
                                }
                                city_search.clear();

                                if (mResultList.size() > 0) {
                                    for (int i = 0; i < mResultList.size(); i++) {
                                        city_search.add(mResultList.get(i).getKeyword_name());
                                    }
                                }
                                // The watcher is attached to the city field of whichever dialog is
                                // current when the response arrives. It filters the suggestions
                                // and shows the clear icon while there is text, with cancel
                                // tracking that state.
                                mClassCityAuto_Suggestion.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        dataAdapter.getFilter().filter(s.toString());
                                        if (s.length() > 0) {
                                            ivClear_search_class_room.setVisibility(View.VISIBLE);
                                            cancel = true;
                                        } else {
                                            ivClear_search_class_room.setVisibility(View.GONE);
                                            cancel = false;
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) { }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) { }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // 20-second timeout with zero retries, the same policy every request here uses, so a
        // timed-out POST is not sent again.
        json_obj_request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(json_obj_request, tag_json_obj);
    }

    /**
     * Posts a new classroom. On status 0, the returned class_id is stored as the current class
     * with member and admin flags set, and ContactFetchActivity is opened with CONTACTREQUEST. Any
     * other status only shows the server's message.
     */
    private void CreateClassRoom(String create_room_url, final int city, final String classRoomName, final String classRoomKeywords) {
        String tag_json_obj = "create class room";
        StringRequest json_obj_request = new StringRequest(Request.Method.POST, create_room_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Utility.isNotNull(response)) {
                            try {
                                JSONObject jsonObject_Response = new JSONObject(response);
                                int statusCode = jsonObject_Response.optInt("status");
                                String msg = jsonObject_Response.optString("msg");

                                if (statusCode == 0) {  //0 means success
                                    String classId = jsonObject_Response.optString("class_id");

                                    SharedPreferenceUtil.putValue("class_id", classId);
                                    SharedPreferenceUtil.putValue("class_name", "Class Room");
                                    SharedPreferenceUtil.putValue("is_member", true);
                                    SharedPreferenceUtil.putValue("is_admin", true);
                                    SharedPreferenceUtil.save();

                                    Intent myIntent = new Intent(getActivity(), ContactFetchActivity.class);
                                    myIntent.putExtra("class_id", classId);
                                    myIntent.putExtra("user_id", mUser_id);
                                    getActivity().startActivityForResult(myIntent, CONTACTREQUEST);

                                    Toast.makeText(mContext, "" + msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, "" + msg, Toast.LENGTH_SHORT).show();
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

                // The "pauvo" value is the MD5 of the MD5 of a string made from the user id, the
                // class name and fixed text, joined by "*". Changing the order, the separator or
                // the name sent changes the value.
                String md5 = Utility.md5(mUser_id + "*" + classRoomName + "*cls_crtn*YOUR_SALT_HERE");
                String md5_2 = Utility.md5(md5);

                params.put("city", String.valueOf(city));
                Log.e("Sam Test", "City" + city);
                params.put("class_name", classRoomName);
                params.put("keyword", classRoomKeywords);
                params.put("user_id", mUser_id);
                params.put("pauvo", md5_2);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        json_obj_request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(json_obj_request, tag_json_obj);
    }

    /**
     * Loads the first page. Offline, it replays the cached "allClass2" response if one exists.
     * Online, it clears mClassList, shows the spinner and posts limit, offset 0, institute_id and
     * user_id.
     */
    private void getClassList(String url) {
        if (!Utility.isOnline(mContext)) {
            if (SharedPreferenceUtil.contains("allClass2")) {
                fillClassList1(SharedPreferenceUtil.getString("allClass2", ""));
            }
        } else {
            flag = true;
            final String tag_json_obj = "json_news_req";
            mPbLoading.setVisibility(View.VISIBLE);
            mClassList.clear();
            StringRequest jsonObjReq = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (Utility.isNotNull(response)) {
                        // The raw response is cached before parsing, so an offline replay goes
                        // through the same fillClassList1 path. Only the latest first page is kept
                        // under this key.
                        SharedPreferenceUtil.putValue("allClass2", response.toString());
                        SharedPreferenceUtil.save();
                        fillClassList1(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    mPbLoading.setVisibility(View.GONE);
                }
            }) {

                // Volley reads getParams when it builds the request body, so the values used are
                // those current at send time.
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("limit", "" + mlimit);
                    params.put("offset", "0");
                    params.put("institute_id", SharedPreferenceUtil.getString("institute_id", ""));
                    params.put("user_id", mUser_id);

                    Log.e(TAG, " params main => " + params.toString());
                    return params;
                }

                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };

            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        }
    }

    /**
     * Parses the "info" array into mClassList and asks the list's current adapter to redraw. The
     * cast expects that adapter to be a CustomListadapter.
     */
    private void fillClassAll(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            JSONArray jsonData = jsonResponse.optJSONArray("info");
            if (jsonData != null) {
                for (int i = 0; i < jsonData.length(); i++) {
                    ClassStatus aMSS = new ClassStatus(jsonData.getJSONObject(i));
                    mClassList.add(aMSS);
                    customListadapter = new CustomListadapter(mContext, mClassList);
                    Log.i("ok2", mClassList.get(i).toString());
                }
            }
            ((CustomListadapter) mLvCommon.getAdapter()).notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the next page, using mClassList.size() as the offset. Each page is cached under
     * "allClass1" plus that size; with 20 rows loaded, the key is "allClass120". Offline, the
     * cached page for the current size is replayed if present.
     */
    private void getClassListAdd(String url) {
        if (!Utility.isOnline(mContext)) {
            if (SharedPreferenceUtil.contains("allClass1" + mClassList.size())) {
                flag = true;
                mIsMoreDataLoading = true;
                fillClassList(SharedPreferenceUtil.getString("allClass1" + mClassList.size(), ""));
            }
        } else {
            // The guard is raised before the request so getView does not send another while this
            // one is pending. fillClassList or the error listener lowers it.
            flag = true;
            mIsMoreDataLoading = true;
            Log.e(TAG, "GET CLASS LIST ADD VOLLEY CALLED");
            mIsMoreDataLoading = true;
            final String tag_json_obj = "json_news_req";
            mPbLoadingAdd.setVisibility(View.VISIBLE);

            StringRequest jsonObjReq = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (Utility.isNotNull(response)) {
                        Log.e(TAG, "response add GET CLASS LIST ADD => " + response);
                        // The key uses the size at response time, before fillClassList appends. As
                        // long as mClassList was not changed meanwhile, this matches the offset
                        // the request was sent with, and offline replay at that size finds it.
                        SharedPreferenceUtil.putValue("allClass1" + mClassList.size(), response.toString());
                        SharedPreferenceUtil.save();
                        fillClassList(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mIsMoreDataLoading = false;
                    // The error can arrive after the fragment has left its activity, so the
                    // progress view is touched only while the fragment is still added.
                    if (isAdded() && !isRemoving()) {
                        mPbLoadingAdd.setVisibility(View.GONE);
                    }
                }
            }) {
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("limit", "" + mlimit);
                    params.put("offset", "" + mClassList.size());
                    params.put("user_id", mUser_id);
                    params.put("institute_id", SharedPreferenceUtil.getString("institute_id", ""));
                    Log.e("FillClassList", " params add => " + params.toString());
                    return params;
                }

                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        }
    }

    /**
     * Handles a first page: it hides the spinners and the refresh indicator and stores total_class
     * in count. On status 0 it appends the rows and installs a new adapter. On status 101 it shows
     * "No record"; status 1 leaves the list as it was.
     */
    public void fillClassList1(String response) {
        mPbLoading.setVisibility(View.GONE);
        tvNoResponse.setVisibility(View.GONE);
        mLvCommon.setVisibility(View.VISIBLE);
        // Lowering the guard here is what first allows getView to request page two.
        mIsMoreDataLoading = false;
        Log.e("FillClassList", "response => " + response);
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        try {
            JSONObject jsonResponse = new JSONObject(response);
            int statusCode = jsonResponse.optInt("status");
            int totalCount = jsonResponse.optInt("total_class");
            // count is stored before the status is checked, so even a status-101 reply updates
            // what onActivityResult uses to choose the list's visibility.
            count = totalCount;
            if (statusCode == 0) {
                mTvTotalClassCount.setVisibility(View.VISIBLE);
                try {
                    JSONArray jsonData = jsonResponse.optJSONArray("info");
                    if (jsonData != null) {
                        // With total_class 25, the label reads "25" Class Rooms Available,
                        // including the quotes.
                        mTvTotalClassCount.setText("\"" + jsonResponse.optInt("total_class") + "\" Class Rooms Available");
                        for (int i = 0; i < jsonData.length(); i++) {
                            ClassStatus aMSS = new ClassStatus(jsonData.getJSONObject(i));
                            mClassList.add(aMSS);

                            customListadapter = new CustomListadapter(mContext, mClassList);
                        }
                    }
                    mPbLoading.setVisibility(View.GONE);
                    // A new adapter is installed on each first-page load, so its filter base is
                    // the current mClassList. With no rows, tvText is shown instead and the
                    // previous adapter stays on the list.
                    if (mClassList.size() > 0) {
                        customListadapter = new CustomListadapter(mContext, mClassList);
                        mLvCommon.setAdapter(customListadapter);
                        tvText.setVisibility(View.GONE);
                    } else {
                        tvText.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (statusCode == 1) {

            } else if (statusCode == 101) {
                tvNoResponse.setVisibility(View.VISIBLE);
                tvNoResponse.setText("No record");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a follow-up page to mClassList and redraws the existing adapter, which shares that
     * list. Status 1 marks everything loaded. A status-0 reply without "info" raises
     * mIsMoreDataLoading again, which blocks further page requests.
     */
    public void fillClassList(String response) {
        mIsMoreDataLoading = false;
        mPbLoadingAdd.setVisibility(View.GONE);
        try {
            JSONObject jsonResponse = new JSONObject(response);
            int statusCode = jsonResponse.optInt("status");
            if (statusCode == 0) {
                try {
                    JSONArray jsonData = jsonResponse.optJSONArray("info");
                    if (jsonData != null) {
                        mTvTotalClassCount.setText("\"" + jsonResponse.optInt("total_class") + "\" Class Rooms Available");
                        for (int i = 0; i < jsonData.length(); i++) {
                            ClassStatus aMSS = new ClassStatus(jsonData.getJSONObject(i));
                            mClassList.add(aMSS);
                        }
                    } else {
                        mIsMoreDataLoading = true;
                    }
                    ((CustomListadapter) mLvCommon.getAdapter()).notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (statusCode == 1) {
                mIsAllDataLoaded = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts only the search fields that are filled in, plus user_id. On status 0 the hits go into
     * mSearchClassList and a new adapter over it. On status 101 the server's msg replaces the
     * list. The close icon is shown on any non-empty response.
     */
    private void getSearchClassList(String url) {
        Log.e(TAG, "GET SEARCH CLASS LIST VOLLEY METHOD CALL");
        final String tag_json_obj = "json_news_req";
        mPbLoading.setVisibility(View.VISIBLE);
        tvNoResponse.setVisibility(View.GONE);
        mTvTotalClassCount.setVisibility(View.GONE);
        mSearchClassList.clear();

        StringRequest jsonObjReq = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPbLoading.setVisibility(View.GONE);

                if (Utility.isNotNull(response)) {
                    iv_search_class_close.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        int statusCode = jsonResponse.optInt("status");
                        Log.e("getSearchClassList >> ", "" + statusCode);

                        if (statusCode == 0) {  //0 means success
                            mLvCommon.setVisibility(View.VISIBLE);
                            tvNoResponse.setVisibility(View.GONE);

                            try {
                                JSONArray jsonData = jsonResponse.optJSONArray("info");

                                if (jsonData != null) {
                                    for (int i = 0; i < jsonData.length(); i++) {
                                        ClassStatus aMSS = new ClassStatus(jsonData.getJSONObject(i));
                                        mSearchClassList.add(aMSS);
                                    }
                                }
                                mPbLoading.setVisibility(View.GONE);

                                // A status-0 reply with no hits leaves the previous adapter and
                                // its rows on screen.
                                if (mSearchClassList.size() > 0) {
                                    mLvCommon.setAdapter(new CustomListadapter(mContext, mSearchClassList));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("getSearchClasList", ">>> CATCH BLOCK");
                            }
                        } else if (statusCode == 1) {

                        } else if (statusCode == 101) {
                            mLvCommon.setVisibility(View.INVISIBLE);
                            tvNoResponse.setVisibility(View.VISIBLE);
                            tvNoResponse.setText(jsonResponse.optString("msg"));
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

            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Name and keywords are added only when Utility.isNotNull accepts them, and the
                // city only when its id is above 0, so unused criteria are absent from the body
                // rather than sent empty.
                if(Utility.isNotNull(st_search_class_room)) {
                    params.put("name", st_search_class_room);
                }
                if(Utility.isNotNull(st_search_keyword)) {
                    params.put("keyword", st_search_keyword);
                }
                if (in_sp_city_id > 0) {
                    params.put("city", "" + in_sp_city_id);
                }
                params.put("user_id", mUser_id);
                return params;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Draws ClassStatus rows and filters them by classroom name. mVoiceStatusList is what is shown
     * and mAllStatusList is the unfiltered base. Both start as the list that was passed in, not a
     * copy, so rows appended to mClassList appear after notifyDataSetChanged.
     */
    public class CustomListadapter extends BaseAdapter implements Filterable {
        ValueFilter valueFilter = new ValueFilter();
        Context context;
        private LayoutInflater mInflater;
        private ArrayList<ClassStatus> mVoiceStatusList;
        private ArrayList<ClassStatus> mAllStatusList;

        public CustomListadapter(Context context, ArrayList<ClassStatus> mVoiceStatusArrayList) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
            this.mVoiceStatusList = mVoiceStatusArrayList;
            this.mAllStatusList = mVoiceStatusArrayList;
            getFilter();
        }

        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }

        public int getCount() {
            return mVoiceStatusList.size();
        }

        /**
         * Returns the classroom name at that position rather than the ClassStatus itself.
         */
        public Object getItem(int position) {
            return mVoiceStatusList.get(position).getClassroomName();
        }

        public long getItemId(int position) {
            return 0;
        }

        private AlphaAnimation animation;

        /**
         * Inflates a row and a ViewHolder on first use and reuses them afterwards. Because rows
         * are recycled across positions, every bind sets all texts and reattaches every listener
         * for the current position.
         */
        public View getView(final int position, View convertView, ViewGroup arg2) {
            final ViewHolder h;
            if (convertView == null) {
                mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.classroom_card_list, null);

                h = new ViewHolder();
                h.ll_classroom_list = (LinearLayout) convertView.findViewById(R.id.ll_classroom_list);
                h.civUser = (CircleImageView) convertView.findViewById(R.id.civUser);
                h.tvClassRoomName = (TextView) convertView.findViewById(R.id.tvClassRoomName);
                h.tvClassRoomMember = (TextView) convertView.findViewById(R.id.tvClassRoomMember);
                h.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
                h.tvUserLocation = (TextView) convertView.findViewById(R.id.tvUserLocation);
                h.tvTestMaterial = (TextView) convertView.findViewById(R.id.tvTestMaterial);

                h.free_material_no = (TextView) convertView.findViewById(R.id.tvFreeMaterials);
                h.paid_material_no = (TextView) convertView.findViewById(R.id.tvPaidMaterials);
                h.tvStudentJoined = (TextView) convertView.findViewById(R.id.tvStudentJoined);
                h.btn_invite_class = (LinearLayout) convertView.findViewById(R.id.btn_invite_class);
                h.llMessageList = (LinearLayout) convertView.findViewById(R.id.llMessageList);
                h.vClassRoomCardList = (View) convertView.findViewById(R.id.vClassRoomCardList);
                h.btn_join_now_class = (LinearLayout) convertView.findViewById(R.id.btn_join_class);
                h.iv_class_dash =(ImageView)convertView.findViewById(R.id.iv_class_dash);
                // hide the classroom strip when it is turned off
                if(SharedPreferenceUtil.getString("classStrip", "1").equalsIgnoreCase("0")){
                    h.llMessageList.setVisibility(View.GONE);
                    h.btn_invite_class.setVisibility(View.GONE);
                    h.vClassRoomCardList.setVisibility(View.GONE);
                }

                // A new row gets a random card background. A recycled row gets a fresh random one
                // on every bind in the branch below, so backgrounds can change while scrolling.
                if(h.iv_class_dash.getBackground() == null){
                    h.iv_class_dash.setBackgroundDrawable(getResources().getDrawable(getRandomCard()));
                }

                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();

                h.tvClassRoomName.setText(mVoiceStatusList.get(position).getClassroomName());
                h.tvClassRoomName.setTag(mVoiceStatusList.get(position).getClassId());
                h.tvUserLocation.setText(mVoiceStatusList.get(position).getCityName());
                h.tvUserName.setText(mVoiceStatusList.get(position).getByUserName());
                h.iv_class_dash.setBackgroundDrawable(getResources().getDrawable(getRandomCard()));
            }

            mVoiceStatusList.get(position).getClassId();
            final String mCreate_user_id = mVoiceStatusList.get(position).getmCreateUser_id();
            final String created_user_name = mVoiceStatusList.get(position).getByUserName();
            h.tvUserName.setText("" + created_user_name);
            final String mUserStatus = mVoiceStatusList.get(position).getmUserStatus();
            Log.e(TAG, "CREATE USER ID >> " + mCreate_user_id);

            h.tvClassRoomName.setText(mVoiceStatusList.get(position).getClassroomName());

            String str;
            // A value of "1" gives "1 member"; anything else, such as "0" or "12", gives
            // "members".
            if (mVoiceStatusList.get(position).getStudentJoinedNo().equalsIgnoreCase("1")) {
                str = " member";
            } else {
                str = " members";
            }
            h.tvClassRoomMember.setText(mVoiceStatusList.get(position).getStudentJoinedNo() + str);

            h.tvUserName.setText("" + mVoiceStatusList.get(position).getByUserName());
            h.tvUserLocation.setText("" + mVoiceStatusList.get(position).getCityName());
            h.tvTestMaterial.setText(mVoiceStatusList.get(position).getmTestMaterial());
            h.free_material_no.setText(mVoiceStatusList.get(position).getFreeMaterial());
            h.paid_material_no.setText(mVoiceStatusList.get(position).getPaidMaterial());
            h.tvStudentJoined.setText(mVoiceStatusList.get(position).getStudentJoinedNo());

            //for circular user image loading
            try {

                // An exception anywhere in this block, such as a null picture path, is printed and
                // skips the listeners set after it. The join button setup below the block still
                // runs.
                if (!mVoiceStatusList.get(position).getProfilePic().equalsIgnoreCase("")) {
                    Picasso.with(mContext).load(mVoiceStatusList.get(position).getProfilePic()).fit().placeholder(mContext.getResources().getDrawable(R.drawable.ic_user_class)).into(h.civUser);
                }
                final String ProfilePicPath = mVoiceStatusList.get(position).getProfilePic();
                if (!ProfilePicPath.equalsIgnoreCase("")) {
                    Picasso.with(mContext).load(ProfilePicPath).fit().placeholder(mContext.getResources().getDrawable(R.drawable.ic_user_class)).into(h.civUser);
                }

                // Tapping the avatar opens a dialog with the creator's name, status and large
                // picture. Tapping the picture opens FullProfilePic, and the other icon opens
                // ProfileActivity with the creator's id and from set to 1.
                h.civUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final Dialog dialog = new Dialog(mContext);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_profile_full_image);
                        CommonUtil.eventCall("profile pic view");

                        ImageView iv_full_profile_img_dialog = (ImageView) dialog.findViewById(R.id.iv_full_profile_img_dialog);
                        TextView tvdialogProfileUsername = (TextView) dialog.findViewById(R.id.tvdialogProfileUsername);
                        TextView tvStudentStatus_dialog = (TextView) dialog.findViewById(R.id.tvStudentStatus_dialog);
                        ImageView iv_dialog_view_profile_img = (ImageView) dialog.findViewById(R.id.iv_dialog_view_profile_img);
                        tvdialogProfileUsername.setText(created_user_name);
                        if (!ProfilePicPath.equalsIgnoreCase("")) {
                            Picasso.with(mContext).load(ProfilePicPath).fit().placeholder(mContext.getResources().getDrawable(R.drawable.ic_user_class)).into(iv_full_profile_img_dialog);
                        }
                        tvStudentStatus_dialog.setText(mUserStatus);

                        iv_full_profile_img_dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, FullProfilePic.class);
                                intent.putExtra("profile_pic_path", ProfilePicPath);
                                intent.putExtra("create_user_name", created_user_name);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        iv_dialog_view_profile_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, ProfileActivity.class);
                                intent.putExtra("create_user_id", "" + mCreate_user_id);
                                intent.putExtra("create_user_name", created_user_name);
                                intent.putExtra("from", 1);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });

                h.ll_classroom_list.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Alpha values above 1 are clamped when drawn, so the tap effect is a fade
                        // from half to full opacity over 2.5 seconds.
                        animation = new AlphaAnimation(0.5f, 1.2f);
                        animation.setDuration(2500);
                        v.startAnimation(animation);

                        String class_id = mVoiceStatusList.get(position).getClassId();

                        Bundle b = new Bundle();
                        b.putString("class_id", class_id);
                        b.putString("class_name", mVoiceStatusList.get(position).getClassroomName());

                        // The selected class is written to preferences (id, membership, admin
                        // false, counts) and saved once, before ClassRoomDetaiilActivity opens.
                        // The request code is 1, so a RESULT_OK reloads this list in
                        // onActivityResult.
                        SharedPreferenceUtil.putValue("class_id", class_id);

                        if (!mVoiceStatusList.get(position).isJoined()) {
                            SharedPreferenceUtil.putValue("is_member", false);
                        } else {
                            SharedPreferenceUtil.putValue("is_member", true);
                        }

                        SharedPreferenceUtil.putValue("is_admin", false);
                        SharedPreferenceUtil.putValue("total_student1", mVoiceStatusList.get(position).getStudentJoinedNo());
                        SharedPreferenceUtil.putValue("discussion111", mVoiceStatusList.get(position).getDiscussion());
                        SharedPreferenceUtil.putValue("material111", mVoiceStatusList.get(position).getMaterial());
                        SharedPreferenceUtil.putValue("test111", mVoiceStatusList.get(position).getTest());
                        SharedPreferenceUtil.save();

                        Intent intent = new Intent(mContext, ClassRoomDetaiilActivity.class);
                        intent.putExtra("class_id", class_id);
                        intent.putExtra("class_name", mVoiceStatusList.get(position).getClassroomName());
                        intent.putExtra("class_coverphoto", mVoiceStatusList.get(position).getClass_image());
                        intent.putExtra("class_desc", mVoiceStatusList.get(position).getClass_desc());
                        intent.putStringArrayListExtra("class_keywords", mVoiceStatusList.get(position).getKeywords());
                        startActivityForResult(intent, 1);

                    }
                });

                // share an invite to this classroom
                h. btn_invite_class.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shares a plain-text invite naming the classroom through the system
                        // chooser, so the user picks the app.
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = (String) "hi! I am inviting you to Join My ClassRoom "+mVoiceStatusList.get(position).getClassroomName()+" On My CC App.";
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share via"));
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The join button is shown only for classes the user has not joined.
            if (!mVoiceStatusList.get(position).isJoined()) {
                h.btn_join_now_class.setVisibility(View.VISIBLE);
            } else {
                h.btn_join_now_class.setVisibility(View.GONE);
            }

            h.btn_join_now_class.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The class id is read at tap time from the list the adapter currently shows.
                    final String class_ids = mVoiceStatusList.get(position).getClassId();

                    new AlertDialog.Builder(mContext)
                            .setTitle("JOIN NOW")
                            .setMessage("Are you sure to join this ClassRoom?")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String url = RestApi.joinNownewClass().toString();
                                    Log.e(TAG, ""+url);
                                    CommonUtil.eventCall("Join class");
                                    joinNow(url, class_ids, mVoiceStatusList.get(position).getClassroomName());
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            });

            Log.e("getAdd Class list size", "" + mClassList.size());
            // Reaching the last row of mClassList requests the next page; with 10 rows loaded,
            // drawing position 9 triggers it. Online, the request waits on both flags. Offline,
            // getClassListAdd is called each time and replays a cached page only if one exists for
            // the current size. The position is compared with mClassList even when the adapter
            // shows a filtered or search list.
            if ((position + 1) == mClassList.size()) {
                String url = RestApi.getClassList().toString();

                if (Utility.isOnline(mContext)) {
                    if (!mIsMoreDataLoading && !mIsAllDataLoaded) {
                        getClassListAdd(url);
                    }
                    Log.e(TAG, "getClassListAdd url => " + mIsMoreDataLoading);
                } else {
                    getClassListAdd(url);
                }
            }
            return convertView;
        }

        /**
         * Matches rows whose name contains the typed text, ignoring case: "bio" matches "Biology
         * Batch". A null or empty constraint restores the whole base list. Filter runs
         * performFiltering off the UI thread and publishResults on it.
         */
        private class ValueFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {

                    ArrayList<ClassStatus> filterList = new ArrayList<>();

                    for (int i = 0; i < mAllStatusList.size(); i++) {

                        if ((mAllStatusList.get(i).getClassroomName().toUpperCase()).contains(constraint.toString().toUpperCase())) {

                            filterList.add(mAllStatusList.get(i));
                        }
                    }

                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = mAllStatusList.size();
                    results.values = mAllStatusList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the shown list is replaced. mAllStatusList is kept, so each new filter
                // starts again from the full list.
                mVoiceStatusList = (ArrayList<ClassStatus>) results.values;
                notifyDataSetChanged();
            }

        }

        /**
         * Caches the row's child views so getView does not repeat findViewById on recycled rows;
         * it is stored as the row's tag.
         */
        class ViewHolder {
            LinearLayout ll_classroom_list;
            LinearLayout llMessageList;
            LinearLayout btn_invite_class;
            TextView tvUserName;
            TextView tvUserLocation;
            TextView tvClassRoomName, tvStudentJoined;
            TextView tvClassRoomMember;
            View vClassRoomCardList;
            TextView tvTestMaterial;
            TextView free_material_no;
            TextView paid_material_no;
            CircleImageView civUser;
            LinearLayout btn_join_now_class;
            ImageView you_tab_image_admin, iv_class_dash;
        }
    }

    /**
     * The server's total_class from the latest fillClassList1, read by onCreateView and
     * onActivityResult to decide whether the list is visible.
     */
    int count;

    Boolean flag = false;

    ArrayList<Integer> itemsimg = new ArrayList<Integer>();
    Random r1 = new Random();

    /**
     * nextInt(8) yields 0 to 7, picking one of the eight drawables added in onCreateView.
     */
    public int getRandomCard() {
        return itemsimg.get(r1.nextInt(8));
    }
    /**
     * Posts user_id and class_id to join a class. On status 0, it marks the class as current in
     * preferences, opens its detail screen with from set to 1 and reloads the first page. Statuses
     * 1 and 101 only show the server's message, and a network error shows a retry toast.
     */
    private void joinNow(String url, final String classRoomId, final String classRoomName) {
        String tag_json_obj = "join_now";

        mPbLoading.setVisibility(View.VISIBLE);
        StringRequest jsonObjReq = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPbLoading.setVisibility(View.GONE);
                boolean notNull = Utility.isNotNull(response);
                try {
                    if (notNull) {
                        JSONObject json = new JSONObject(response);
                        jsonObject = json;
                        int statusCode = jsonObject.optInt("status");
                        String msg = jsonObject.optString("msg");

                        if (statusCode == 0) { //0 means success

                            Bundle b = new Bundle();
                            b.putString("class_id", classRoomId);
                            b.putString("class_name", classRoomName);
                            b.putInt("from", 1);

                            // Membership true and admin false are saved before the detail screen
                            // opens, so anything reading these preferences there sees the new
                            // membership.
                            SharedPreferenceUtil.putValue("class_id", classRoomId);
                            SharedPreferenceUtil.putValue("is_member", true);
                            SharedPreferenceUtil.putValue("is_admin", false);
                            SharedPreferenceUtil.save();

                            Intent intent = new Intent(mContext, ClassRoomDetaiilActivity.class);
                            intent.putExtra("class_id", classRoomId);
                            intent.putExtra("class_name", classRoomName);
                            intent.putExtra("from", 1);

                            startActivityForResult(intent, 1);

                            // After the detail screen is started, the list is reloaded from the
                            // first page so the joined row no longer offers a join button.
                            customListadapter.notifyDataSetChanged();
                            mClassList = new ArrayList<>();
                            String url = RestApi.getClassList().toString();
                            Log.e(TAG, "getClassList >> " + url);
                            getClassList(url);

                            Toast.makeText(mContext, "" + msg, Toast.LENGTH_LONG).show();
                        } else if (statusCode == 1) {
                            Toast.makeText(mContext, "" + msg, Toast.LENGTH_LONG).show();
                        } else if (statusCode == 101) {
                            Toast.makeText(mContext, "" + msg, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mPbLoading.setVisibility(View.GONE);
                Toast.makeText(mContext, "Unable to join. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", mUser_id);
                params.put("class_id", classRoomId);

                return params;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    private void updateTokenConfirmation() {
        StringBuilder sb = new StringBuilder("Current tokens:\n");
        for (Object token : completionView.getObjects()) {
            sb.append(token.toString());
            sb.append("\n");
        }
    }

    /**
     * Sends a GET with the keyword in the URL and no body fields. Each "keyword" in the "info"
     * array is added to mList unless an entry with the same text, ignoring case, is already there;
     * with "Math" stored, "math" is skipped.
     */
    private void getKeyword(final String keyword) {
        Log.e(TAG, "GET KEYWORD LIST ADD VOLLEY CALLED with keyword => "+keyword);
        final String tag_json_obj = "json_news_req";
        String url = RestApi.getKeywords(keyword).toString();
        Log.e(TAG, "KEYWORD FIND url >>> " + url);

        StringRequest jsonObjReq = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (Utility.isNotNull(response)) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        int statusCode = jsonResponse.optInt("status");

                        if (statusCode == 0) { //0 means success
                            JSONArray TagsArray = jsonResponse.optJSONArray("info");
                            if (TagsArray != null) {
                                if (TagsArray.length() > 0) {
                                    for (int i = 0; i < TagsArray.length(); i++) {
                                        String name = TagsArray.optJSONObject(i).optString("keyword");

                                        // Avoid suggesting the same item which is already added
                                        boolean isAlreadyAvailable = false;
                                        for (int j = 0; j < mList.size(); j++) {
                                            if (mList.get(j).getKeywordName().equalsIgnoreCase(name)) {
                                                isAlreadyAvailable = true;
                                                break;
                                            }
                                        }

                                        if (!isAlreadyAvailable) {
                                            mList.add(new Keyword(name));
                                        }
                                    }
                                }
                            }
                            Log.i("TagList Size", "" + mList.size());

                            // The adapter exists only after the search dialog has built it. It is
                            // set on the token field after notifying, so the field shows the
                            // updated suggestions.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                completionView.setAdapter(adapter);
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

            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * For request code 1 with RESULT_OK, the list's visibility is chosen from count and the first
     * page is reloaded. For CONTACTREQUEST with RESULT_OK, it finds ClassRoomFragment by tag in
     * the parent's fragment manager, moves its pager to the first tab and reloads the tab at index
     * 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (count < 1) {
                mLvCommon.setVisibility(View.GONE);
            } else {
                mLvCommon.setVisibility(View.VISIBLE);
            }
            String url = RestApi.getClassList().toString();
            Log.e(TAG, "getClassList >> " + url);
            getClassList(url);
        } else if (requestCode == CONTACTREQUEST && resultCode == Activity.RESULT_OK) {
            FragmentManager fragmentManager = getParentFragment().getFragmentManager();
            ClassRoomFragment classRoomFragment = (ClassRoomFragment) fragmentManager.findFragmentByTag(ClassRoomFragment.class.getSimpleName());
            ViewPager viewPager = classRoomFragment.mViewPager;
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
                ClassRoomTabsAdapter adapter = (ClassRoomTabsAdapter) viewPager.getAdapter();
                MyClassRoomListTab myClassRoomListTab = (MyClassRoomListTab) adapter.getItem(1);
                if (myClassRoomListTab != null) {
                    myClassRoomListTab.reloadData();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Moves the parent's pager to tab 1 and reloads that tab. It then opens the detail screen for
     * the class id and name stored in preferences, with request code 1 so a RESULT_OK reloads this
     * list. A fixed id is used when no class id is stored.
     */
    public void takeToClassDetail(String classRoomId, String classRoomName) {
        FragmentManager fragmentManager = getParentFragment().getFragmentManager();
        ClassRoomFragment classRoomFragment = (ClassRoomFragment) fragmentManager.findFragmentByTag(ClassRoomFragment.class.getSimpleName());
        ViewPager viewPager = classRoomFragment.mViewPager;
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
            ClassRoomTabsAdapter adapter = (ClassRoomTabsAdapter) viewPager.getAdapter();
            MyClassRoomListTab myClassRoomListTab = (MyClassRoomListTab) adapter.getItem(1);
            if (myClassRoomListTab != null) {
                myClassRoomListTab.reloadData();
            }
        }

        String classId = SharedPreferenceUtil.getString("class_id", "17");
        String className = SharedPreferenceUtil.getString("class_name", "");

        Intent intent = new Intent(mContext, ClassRoomDetaiilActivity.class);
        intent.putExtra("class_id", classId);
        intent.putExtra("class_name", className);
        intent.putExtra("from", 1);
        startActivityForResult(intent, 1);
    }
}
