/*
 * A fragment that lists the user's classrooms as cards and shows the ones in the JSON object's
 * three arrays "default_class", "created_class" and "joined_class". It posts the user id with
 * Volley, caches the raw reply under "myClass" in SharedPreferenceUtil, and rebuilds the list from
 * that cache at start-up and when offline. fillClassAll appends to the shared mClassList, so every
 * caller replaces that list first, and then hands it to the inner CustomListadapter. That adapter
 * can pad the list with null native-ad slots and filters by class name. A search dialog loads city
 * names and keyword suggestions through further requests, and the floating button opens class
 * creation when the stored permission allows it.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.activityViews.ProfileActivity;
import com.dordazo.classroom.adapter.ClassRoomTabsAdapter;
import com.dordazo.classroom.contactfetch.ContactFetchActivity;
import com.dordazo.classroom.db.DatabaseHandler;
import com.dordazo.classroom.model.CityData;
import com.dordazo.classroom.model.Keyword;
import com.dordazo.classroom.model.YouTabStatus;
import com.dordazo.classroom.service.Contactfetch;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.common.CareerKhojjLogin;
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

/**
 * The fragment owns the list view, the swipe-to-refresh layout and the adapter. Network callbacks
 * update the list on the main thread, where Volley delivers them.
 */
public class MyClassRoomListTab extends Fragment {

    private static final String TAG = MyClassRoomListTab.class.getSimpleName();

    private ListView mLvCommon;
    /**
     * Accumulates parsed class entries. fillClassAll only appends to it, so each reload assigns a
     * fresh list before filling. Otherwise the entries of two replies would be stacked together.
     */
    ArrayList<YouTabStatus> mClassList = new ArrayList<>();
    /**
     * Stays null until the first fill yields at least one class. After that it is reused, and
     * later fills pass the new list through updateDate.
     */
    CustomListadapter customListadapter;
    /**
     * Read from StdSessionManager in onCreateView. The button's visibility is decided from the
     * SharedPreferenceUtil value instead.
     */
    String is_admin, class_create;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the most recently parsed class-list reply, overwritten by both getClassList and
     * fillClassAll.
     */
    JSONObject jsonObject1;
    private ProgressBar mPbLoading;
    EditText etSearch;
    View mView;
    AutoCompleteTextView mClassCityAuto_Suggestion;
    /**
     * City objects parsed from the latest city reply. Their keyword names are copied into
     * city_search in the same order.
     */
    private List<CityData> mResultList = new ArrayList<>();
    private Context mContext;
    private String mUser_id;
    /**
     * Request code used when the contact-fetch screen is opened after a class is created.
     */
    private int CONTACTREQUEST = 889;
    ImageView ivClear_search_class_room;
    private String mUserId;
    ArrayList<Keyword> mList = new ArrayList<Keyword>();
    /**
     * Set to true while the city field holds text and to false when it is empty or cleared. The
     * watcher added in GetCityName and the clear icon keep it in step.
     */
    private Boolean cancel = false;
    /**
     * Built over city_search in onCreateView, so refilling city_search in GetCityName changes what
     * the city suggestions can offer.
     */
    private ArrayAdapter dataAdapter = null;
    /**
     * City names used both for suggestions and for the search button's index lookup, so their
     * order matters.
     */
    private List<String> city_search = new ArrayList<>();

    /**
     * The eight card backgrounds that getRandomCard picks from. They are added in onCreateView, so
     * the adapter must not draw cards before that.
     */
    ArrayList<Integer> itemsimg = new ArrayList<Integer>();
    ContactsCompletionView completionView;
    ArrayAdapter<Keyword> adapter;
    /**
     * Shared random source for card backgrounds.
     */
    Random r1 = new Random();
    FloatingActionButton mFabCreateClass;
    /**
     * Inflates the layout, wires the widgets and shows cached classes at once if an earlier reply
     * was saved. onResume then triggers a fresh load. Both mContext and mUser_id are set here
     * before any listener can use them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.you_tab_listview, container, false);
        mView = view;
        mContext = getActivity();
        mPbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
        mLvCommon = (ListView) mView.findViewById(R.id.list_youtab);
        ImageView ivSearch = (ImageView) mView.findViewById(R.id.ivSearch);
        etSearch = (EditText) mView.findViewById(R.id.etSearch);
        ImageView iv_search_close = (ImageView) mView.findViewById(R.id.iv_search_close);
        CommonUtil.eventCall("Class page");
        mUser_id = new CareerKhojjLogin(mContext).getUserId();
        // The adapter keeps city_search as its backing list, so it can be created before any city
        // has been fetched.
        dataAdapter = new ArrayAdapter<String>(mContext, R.layout.row_list_city, city_search);
        itemsimg.add(R.drawable.ic_dashboard1);
        itemsimg.add(R.drawable.ic_dashboard2);
        itemsimg.add(R.drawable.ic_dashboard3);
        itemsimg.add(R.drawable.ic_dashboard4);
        itemsimg.add(R.drawable.ic_dashboard5);
        itemsimg.add(R.drawable.ic_dashboard6);
        itemsimg.add(R.drawable.ic_dashboard7);
        itemsimg.add(R.drawable.ic_dashboard8);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_you_tab);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.popup_red,
                R.color.popup_yellowGreen,
                R.color.popup_orange,
                R.color.popup_sky
        );
        // Fills from the cached reply before the network answers. mClassList is still its empty
        // initial list here, so nothing is duplicated.
        if (SharedPreferenceUtil.contains("myClass")) {
            fillClassAll(SharedPreferenceUtil.getString("myClass", ""));
        }
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new list is assigned before reloading because fillClassAll appends.
                mClassList = new ArrayList<>();
                reloadData();

            }
        });
        /*
         * when user search key from edit text and filter list from adapter.*/
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // The text goes to the adapter's ValueFilter only once an adapter exists, that is,
                // after a fill has produced at least one class.
                if (arg0 != null && customListadapter != null) {
                    customListadapter.getFilter().filter(arg0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog with new views. The fields that point at its
                // widgets are reassigned on every opening.
                final Dialog dialog = new Dialog(mContext);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.search_classroom_activity);
                final EditText et_search_ClassRoom = (EditText) dialog.findViewById(R.id.et_search_ClassRoom);
                // Typing in the dialog's name field filters the same card list as the inline
                // search box.
                et_search_ClassRoom.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        if (customListadapter != null) {
                            customListadapter.getFilter().filter(arg0);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1,
                                                  int arg2, int arg3) {
                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {
                    }
                });
                et_search_ClassRoom.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void afterTextChanged(Editable s) {
                    }
                });
                // These fields now point at the current dialog's widgets, which GetCityName's
                // callback and the clear listener use later.
                mClassCityAuto_Suggestion = (AutoCompleteTextView) dialog.findViewById(R.id.popup_search_classroom_city_name);
                ivClear_search_class_room = (ImageView) dialog.findViewById(R.id.ivClear_search_class_room);
                // Suggestion adapter for keyword tokens, backed by mList, which getKeyword keeps
                // extending. Each row shows only the keyword name.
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
                // Adding or removing a token calls updateTokenConfirmation.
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
                // A threshold of 0 lets suggestions appear without typing a minimum number of
                // characters.
                completionView.setThreshold(0);
                if (savedInstanceState == null) {

                }
                completionView.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Only the text after the last comma is looked up, because earlier parts
                        // are already finished tokens. For "Java, Andr oid" the keyword is " Andr
                        // oid" and the query is "Android". For "Java," the keyword is empty, so no
                        // request is sent.
                        String keyword = "";
                        String myString = completionView.getText().toString().trim();
                        if (myString.contains(",")) {
                            keyword = myString.substring(myString.lastIndexOf(",") + 1);
                            Log.e("keyword if >>", keyword + "");
                        } else {
                            keyword = myString;
                            Log.e("keyword else >> ", keyword + "");
                        }
                        // Every space is removed from the query, not just the ones at the ends.
                        String finalString = keyword.trim().replaceAll(" ", "");
                        // The length test uses the untrimmed keyword. Utility.isOnline must also
                        // pass before getKeyword is called.
                        if (keyword.length() > 0 && Utility.isOnline(mContext)) {
                            getKeyword(finalString);
                        } else {
                            Log.e("Keyword Length", "=>" + keyword.length());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                Button btn_search_classroom = (Button) dialog.findViewById(R.id.btn_search_classroom);
                // The new dialog's city field starts empty.
                cancel = false;
                if (!cancel) {
                    ivClear_search_class_room.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mClassCityAuto_Suggestion.setText("");
                            ivClear_search_class_room.setVisibility(View.GONE);
                            cancel = false;
                        }
                    });
                }
                // Threshold 0 lets the city list drop down with no characters typed.
                mClassCityAuto_Suggestion.setThreshold(0);

                // The city list is fetched again on every dialog opening. Its callback also
                // attaches the city text watcher, so that watcher exists only after a successful
                // reply.
                String city_url = RestApi.getCityName().toString();
                GetCityName(city_url);


                // The adapter shares city_search, so names that arrive later can appear in the
                // suggestions.
                mClassCityAuto_Suggestion.setAdapter(dataAdapter);
                btn_search_classroom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The typed city must equal a fetched name exactly, because indexOf uses
                        // equals. Otherwise i is -1.
                        int i = city_search.indexOf(mClassCityAuto_Suggestion.getText().toString());
                        Log.e("On Search class room", "CITY SEARCH INDEX >>> " + i);
                        // The index is turned into a 1-based id. A city at index 2 gives 3, and an
                        // unknown city gives 0, which the check below treats as "no city chosen".
                        int in_sp_city_id = i + 1;
                        Log.e(TAG, "in_sp_city_id  >>> " + in_sp_city_id);
                        String keywordDataGet = "";

                        // Tokens are joined with commas and no spaces. Tokens "Java" and "SQL"
                        // give "Java,SQL".
                        for (Object token : completionView.getObjects()) {
                            if (keywordDataGet.equalsIgnoreCase("")) {
                                keywordDataGet = token.toString();
                            } else {
                                keywordDataGet = keywordDataGet + "," + token.toString();
                            }

                        }
                        Log.e(TAG, "keywordDataGet   >>>" + keywordDataGet);
                        if (Utility.isOnline(mContext)) {
                            // At least one criterion must be present: the name text, a keyword
                            // token, or a matched city. Only then does the dialog close. Otherwise
                            // an alert asks for details.
                            if (Utility.isNotNull(et_search_ClassRoom.getText().toString()) || Utility.isNotNull(keywordDataGet) || in_sp_city_id > 0) {
                                String getSearchClassRoomListUrl = RestApi.getSearchClassRoomList().toString();
                                dialog.dismiss();
                            } else {
                                new AlertDialog.Builder(mContext).setMessage("Enter Details First").setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            }

                        } else {
                            // When offline, the list itself is hidden and a toast is shown.
                            mLvCommon.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "NO INTERNET CONNECTION", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.show();
            }
        });
        // Closing the search hides the close icon and reloads the class list from the getClassList
        // endpoint. reloadData uses the getYouTabList endpoint instead.
        iv_search_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_search_close.setVisibility(View.GONE);
                String url = RestApi.getClassList().toString();
                Log.e(TAG, "getClassList >> " + url);
                getClassList(url);
            }
        });
        is_admin = StdSessionManager.getPreference(getActivity(), "isadmin", "0");
        class_create = StdSessionManager.getPreference(getActivity(), "class_create", "0");

        mFabCreateClass = (FloatingActionButton) view.findViewById(R.id.btnCreate_New_class);

        // The create button is visible only when the stored "class_create" flag is "1". It is made
        // INVISIBLE rather than GONE, so it still takes up layout space.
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

        // mUserId is the id sent with the list request and compared with each card's creator. It
        // comes from the same login helper as mUser_id.
        mUserId = new CareerKhojjLogin(mContext).getUserId();
        return view;
    }

    /**
     * Starts the Contactfetch service only when the local contact table is empty and the service
     * is not already running. This avoids a second fetch.
     */
    private void contactFetch() {
        DatabaseHandler db = new DatabaseHandler(mContext);
        if (db.getContactsCount() <= 0) {
            if (!Utility.isServiceRunning(Contactfetch.class, mContext)) {
                mContext.startService(new Intent(mContext, Contactfetch.class));
            }
        }
    }

    /**
     * The same "class_create" flag that hides the button is checked again here, so a click without
     * permission shows an alert instead.
     */
    private void createClass() {
        if (SharedPreferenceUtil.getString("class_create", "0").equalsIgnoreCase("1")) {
            Intent myIntent = new Intent(getActivity(), CreateClassRoomActivity.class);
            // The activity is started through the host activity, so result 555 reaches the
            // activity's onActivityResult and not this fragment's.
            getActivity().startActivityForResult(myIntent, 555);
        } else {
            new AlertDialog.Builder(mContext).setMessage("You can't create class room as you have no permission to create classroom.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Posts the user id to the given endpoint. A reply with status 0 is cached under "myClass" and
     * shown through fillClassAll. Whether the call succeeds or fails, the spinner and the
     * pull-to-refresh indicator are cleared.
     */
    private void getClassList(String url) {
        String tag_json_obj = "json_news_req";
        // Clearing the search box first makes the refreshed list appear unfiltered.
        etSearch.setText("");
        // A fresh list is needed because fillClassAll appends. It is replaced before the request
        // is sent, while the adapter still shows the old entries.
        mClassList = new ArrayList<YouTabStatus>();
        mPbLoading.setVisibility(View.VISIBLE);
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mPbLoading.setVisibility(View.GONE);
                        // Both callbacks stop the refresh indicator, so a pull-to-refresh never
                        // stays spinning after a reply or an error.
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (Utility.isNotNull(response)) {
                            Log.d(TAG, "response => " + response);
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                jsonObject1 = jsonResponse;
                                // optInt gives 0 when "status" is missing. A reply without that
                                // key therefore takes the success branch too.
                                int statusCode = jsonResponse.optInt("status");
                                // Only a successful reply replaces the cache, so the offline path
                                // in reloadData always has the last good list.
                                if (statusCode == 0) {
                                    SharedPreferenceUtil.putValue("myClass", response);
                                    SharedPreferenceUtil.save();
                                    fillClassAll(response);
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
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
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
        // 20 second timeout with 0 retries, so a slow server fails once instead of sending the
        // request again. The same policy is used for every request in this class.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Parses a class-list reply and appends its entries to mClassList in a fixed order: default,
     * created, then joined. A malformed reply is caught, and any entries added before the error
     * remain.
     */
    public void fillClassAll(String response)
    {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            jsonObject1 = jsonResponse;
        Log.i("add3", jsonResponse.toString());
        // optJSONArray returns null for a missing key, so any of the three arrays may be absent
        // without failing.
        JSONArray jsonDataDefault = jsonResponse.optJSONArray("default_class");
        if (jsonDataDefault != null) {
            for (int i = 0; i < jsonDataDefault.length(); i++) {
                mClassList.add(new YouTabStatus(jsonDataDefault.getJSONObject(i)));
                Log.i("list", SharedPreferenceUtil.getString("class_name", ""));
            }
        }

        // Created classes come after default ones. The card order on screen follows this order of
        // appending.
        JSONArray jsonData = jsonResponse.optJSONArray("created_class");
        if (jsonData != null) {
            for (int i = 0; i < jsonData.length(); i++) {
                mClassList.add(new YouTabStatus(jsonData.getJSONObject(i)));
            }
        }


        // Joined classes come last. A class listed in two arrays is shown twice, because nothing
        // removes duplicates.
        JSONArray jsonJoinedData = jsonResponse.optJSONArray("joined_class");
        if (jsonJoinedData != null) {
            for (int i = 0; i < jsonJoinedData.length(); i++) {
                mClassList.add(new YouTabStatus(jsonJoinedData.getJSONObject(i)));
            }
        }

        Log.e(TAG, " list size => " + mClassList.size());
        // If all three arrays are empty and no adapter exists yet, none is created. The adapter
        // is created once; later fills go through updateDate.
        if (mClassList.size() > 0 || customListadapter != null) {
            if (customListadapter == null) {
                customListadapter = new CustomListadapter(mContext, mClassList, getActivity());
                mLvCommon.setAdapter(customListadapter);
            } else {
                customListadapter.updateDate(mClassList);
            }
        }
            } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * nextInt(8) yields 0 to 7, matching the eight drawables added in onCreateView. Changing that
     * list means changing this bound too.
     */
    public int getRandomCard() {

        return itemsimg.get(r1.nextInt(8));
    }
    /**
     * Reloads online from getYouTabList, or offline from the "myClass" cache. With neither
     * available, it only stops the refresh indicator.
     */
    public void reloadData() {
        String url = RestApi.getYouTabList().toString();
        if (Utility.isInternetAvailabel(getActivity())) {
            getClassList(url);
        } else {
            // The offline path repeats what getClassList does before a fill: it hides the spinner,
            // clears the search box, replaces mClassList and stops refreshing.
            if (SharedPreferenceUtil.contains("myClass")) {
                mPbLoading.setVisibility(View.GONE);
                etSearch.setText("");
                mClassList = new ArrayList<YouTabStatus>();
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                fillClassAll(SharedPreferenceUtil.getString("myClass", ""));
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }

        }
    }

    /**
     * Posts a new class's city id, name and keywords with a signature value. On status 0 it stores
     * the new class as the current one and opens the contact-fetch screen. A message toast from
     * the server is shown either way.
     */
    private void CreateClassRoom(String create_room_url, final int city,  final String classRoomName, final String classRoomKeywords) {
        String tag_json_obj = "create class room";
        StringRequest json_obj_request = new StringRequest(Request.Method.POST, create_room_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (Utility.isNotNull(response)) {
                    try {
                        JSONObject jsonObject_Response = new JSONObject(response);
                        int statusCode = jsonObject_Response.optInt("status");
                        String msg = jsonObject_Response.optString("msg");
                        // On success the new class becomes the stored current class. The user is
                        // marked as its member and admin, and the name stored is the fixed text
                        // "Class Room".
                        if (statusCode == 0) {
                            String classId = jsonObject_Response.optString("class_id");
                            SharedPreferenceUtil.putValue("class_id", classId);
                            SharedPreferenceUtil.putValue("class_name", "Class Room");
                            SharedPreferenceUtil.putValue("is_member", true);
                            SharedPreferenceUtil.putValue("is_admin", true);
                            SharedPreferenceUtil.save();
                            // The class and user ids are passed on. The result comes back to the
                            // host activity with request code CONTACTREQUEST.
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
                // The "pauvo" value joins the user id and class name with '*' and fixed text, then
                // passes the result through Utility.md5 twice.
                String md5 = Utility.md5(mUser_id + "*" + classRoomName + "*cls_crtn*YOUR_SALT_HERE");
                String md5_2 = Utility.md5(md5);
                params.put("city", String.valueOf(city));
                Log.e("Alex Test","City"+city);
                params.put("class_name", classRoomName);
                params.put("keyword", classRoomKeywords);
                params.put("user_id", mUser_id);
                params.put("pauvo", md5_2);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        json_obj_request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(json_obj_request, tag_json_obj);
    }




    /**
     * Fetches all city names with a POST that has no parameters. mResultList is refilled from
     * the response, and city_search is rebuilt from it.
     */
    private void GetCityName(String city_url) {
        String tag_json_obj = "view_city";
        StringRequest json_obj_request = new StringRequest(Request.Method.POST, city_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (Utility.isNotNull(response)) {
                    try {
                        JSONObject jsonObject_data = new JSONObject(response);
                        JSONArray info_city_array = jsonObject_data.optJSONArray("cat");
                        // The old results are cleared even when "cat" is missing, so a reply
                        // without cities empties the suggestions.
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

                        // The watcher is attached only after a successful reply, and to the city
                        // field of the dialog open at that time.
                        mClassCityAuto_Suggestion.addTextChangedListener(new TextWatcher() {
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                // Each keystroke filters the shared city adapter with the current
                                // text.
                                dataAdapter.getFilter().filter(s.toString());
                                // Any text shows the clear icon and sets cancel. Empty text hides
                                // the icon and resets cancel.
                                if (s.length() > 0) {
                                    ivClear_search_class_room.setVisibility(View.VISIBLE);
                                    cancel = true;
                                } else {
                                    ivClear_search_class_room.setVisibility(View.GONE);
                                    cancel = false;
                                }
                            }

                            public void afterTextChanged(Editable s) {
                            }
                        });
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
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };
        json_obj_request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(json_obj_request, tag_json_obj);

    }

    /**
     * Looks up keyword suggestions with a GET request to a URL built from the keyword. New names
     * are merged into mList, and the token field's adapter is refreshed.
     */
    private void getKeyword(String keyword) {
        Log.e(TAG, "GET KEYWORD LIST ADD VOLLEY CALLED with keyword => " + keyword);
        String tag_json_obj = "json_news_req";
        String url = RestApi.getKeywords(keyword).toString();
        Log.e(TAG, "KEYWORD FIND url >>> " + url);
        StringRequest jsonObjReq = new StringRequest(StringRequest.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Utility.isNotNull(response)) {
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                int statusCode = jsonResponse.optInt("status");
                                if (statusCode == 0) {
                                    // Each "info" entry supplies its "keyword" string. A missing
                                    // "keyword" gives an empty string from optString.
                                    JSONArray TagsArray = jsonResponse.optJSONArray("info");
                                    if (TagsArray != null && TagsArray.length() > 0) {
                                        for (int i = 0; i < TagsArray.length(); i++) {
                                            String name = TagsArray.optJSONObject(i).optString("keyword");
                                            // The check is a linear, case-insensitive scan. If
                                            // mList holds "Java", the name "JAVA" is skipped, so
                                            // mList grows without duplicates across lookups.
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
                                    Log.i("TagList Size", "" + mList.size());
                                    // The adapter exists only after the search dialog has been
                                    // opened once. It is set on the token field again after each
                                    // reply, so new suggestions are offered.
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
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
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
     * Each return to the fragment clears the search and reloads. The first load right after
     * onCreateView also happens here.
     */
    @Override
    public void onResume() {
        etSearch.setText("");
        reloadData();
        super.onResume();
    }

    /**
     * Moves the parent ViewPager to page 1 and reloads the tab shown there. It then opens the
     * detail screen for the class id and name stored in preferences. The parent's fragment manager
     * must hold a ClassRoomFragment tagged with its simple class name.
     */
    public void takeToClassDetail(String classRoomId, String classRoomName) {
        FragmentManager fragmentManager = getParentFragment().getFragmentManager();
        // findFragmentByTag returns null if no fragment has this tag, and reading mViewPager would
        // then throw.
        ClassRoomFragment classRoomFragment = (ClassRoomFragment) fragmentManager.findFragmentByTag(ClassRoomFragment.class.getSimpleName());
        ViewPager viewPager = classRoomFragment.mViewPager;
        if (viewPager != null) {
            // Page 1 of ClassRoomTabsAdapter is taken to be a MyClassRoomListTab, so it is
            // reloaded after switching.
            viewPager.setCurrentItem(1);
            MyClassRoomListTab myClassRoomListTab = (MyClassRoomListTab) ((ClassRoomTabsAdapter) viewPager.getAdapter()).getItem(1);
            if (myClassRoomListTab != null) {
                myClassRoomListTab.reloadData();
            }
        }
        // The id and name come from the last stored selection, with the literal "17" as the
        // default id when none is stored.
        String classId = SharedPreferenceUtil.getString("class_id", "17");
        String className = SharedPreferenceUtil.getString("class_name", "");
        Intent intent = new Intent(mContext, ClassRoomDetaiilActivity.class);
        intent.putExtra("class_id", classId);
        intent.putExtra("class_name", className);
        intent.putExtra("from", 1);
        startActivityForResult(intent, 1);
    }

    /**
     * Card adapter holding two lists: mVoiceStatusList is what is displayed, possibly with null ad
     * slots, and mVoiceStatusList1 is the plain list the filter searches.
     */
    public class CustomListadapter extends BaseAdapter implements Filterable {
        Context context;
        Activity activity;

        /**
         * One filter instance is reused for every search query.
         */
        ValueFilter valueFilter = new ValueFilter();
        private LayoutInflater mInflater;
        /**
         * Every count and position read uses mVoiceStatusList. mVoiceStatusList1 is kept only as
         * the source for filtering.
         */
        private ArrayList<YouTabStatus> mVoiceStatusList, mVoiceStatusList1;
        Animation animation;

        RelativeLayout nativeAdContainer;
        @Override
        public Filter getFilter() {
            return valueFilter;
        }


        /**
         * Pads the list with ad slots only when "ad_classroom_list" is "0" and the internet is
         * available. Otherwise the given list is displayed as it is.
         */
        public CustomListadapter(Context context,
                                 ArrayList<YouTabStatus> mVoiceStatusArrayList, Activity activity) {
            this.context = context;
            if (SharedPreferenceUtil.getString("ad_classroom_list","").equalsIgnoreCase("0") && com.dordazo.common.utils.CommonUtil.isInternetAvailabel(activity)) {
                ArrayList<YouTabStatus> llList = updateList(mVoiceStatusArrayList);
                Log.e("Arr", "newList" + llList.size());
                mVoiceStatusList = llList;
            } else {
                mVoiceStatusList = mVoiceStatusArrayList;
            }

            mInflater = LayoutInflater.from(context);

            // The filter source is always the unpadded list, so filtering never returns null ad
            // slots.
            mVoiceStatusList1 = mVoiceStatusArrayList;
            this.activity = activity;
        }

        /**
         * Applies the same padding rule as the constructor to a new list, resets the filter source
         * and redraws.
         */
        public void updateDate(ArrayList<YouTabStatus> mClassList) {

            if (SharedPreferenceUtil.getString("ad_classroom_list","").equalsIgnoreCase("0") && com.dordazo.common.utils.CommonUtil.isInternetAvailabel(activity)) {
                mVoiceStatusList = updateList(mClassList);
            } else {
                mVoiceStatusList = mClassList;
            }
            // The filter source is reset to the new list, so later searches cover the latest
            // reply.
            mVoiceStatusList1 = mClassList;
            Log.i("classList", "update");

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mVoiceStatusList.size();
        }

        @Override
        public Object getItem(int position) {
            return mVoiceStatusList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds either a class card or, for a null entry, an ad slot. Click handlers capture
         * position and read mVoiceStatusList again when clicked, so they see the list as it is at
         * that moment.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder h;

            // Views are inflated and looked up only once per row. Reused rows get their holder
            // back from the tag.
            if (convertView == null) {
                mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.you_card_list, null);
                h = new ViewHolder();
                h.fl_main_content_layout = (FrameLayout) convertView.findViewById(R.id.fl_main_content_layout);
                h.ll_main_ad_layout = (LinearLayout) convertView.findViewById(R.id.ll_advertise_main_layout);
                h.rl_container_layout = (RelativeLayout) convertView.findViewById(R.id.rl_advertise_container_ayout);

                h.ll_classroom_list = (LinearLayout) convertView.findViewById(R.id.ll_classroom_list);
                h.youCardListInvite = (LinearLayout) convertView.findViewById(R.id.youCardListInvite);
                h.civUser = (CircleImageView) convertView.findViewById(R.id.civ);
                h.tvClassRoomName = (TextView) convertView.findViewById(R.id.tvClassRoomName);
                h.tvClassRoomMember = (TextView) convertView.findViewById(R.id.tvClassRoomMember);
                h.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
                h.tvUserLocation = (TextView) convertView.findViewById(R.id.tvUserLocation);
                h.free_material_no = (TextView) convertView.findViewById(R.id.tvFreeMaterials);
                h.paid_material_no = (TextView) convertView.findViewById(R.id.tvPaidMaterials);
                h.tvTestMaterial = (TextView) convertView.findViewById(R.id.tvTestMaterial);
                h.tvStudentJoined = (TextView) convertView.findViewById(R.id.tvStudentJoined);
                h.btn_invite_class = (LinearLayout) convertView.findViewById(R.id.btn_invite_class);
                h.you_tab_image_admin = (ImageView) convertView.findViewById(R.id.you_tab_image_admin);
                h.iv_class_dash = (ImageView) convertView.findViewById(R.id.iv_class_dash);
                // The random background is chosen only when the row is first inflated. A recycled
                // row keeps its background, so cards do not change colour while scrolling.
                if (h.iv_class_dash.getBackground() == null) {
                    h.iv_class_dash.setBackgroundDrawable(
                            getResources().getDrawable(getRandomCard()));
                }
                // "classStrip" set to "0" hides the invite strip. Its default is "1", so the strip
                // shows when the key is unset.
                if (SharedPreferenceUtil.getString("classStrip","1").equalsIgnoreCase("0")) {
                    h.youCardListInvite.setVisibility(View.GONE);
                }
                convertView.setTag(h);

            } else {
                h = (ViewHolder) convertView.getTag();
            }

            // Each bind sets the visibility of both the content and ad containers. This keeps a
            // recycled row from showing the wrong one.
            if (mVoiceStatusList.get(position) != null) {
                h.ll_main_ad_layout.setVisibility(View.GONE);
                h.fl_main_content_layout.setVisibility(View.VISIBLE);
                h.tvClassRoomName.setText("" + mVoiceStatusList.get(position).getClassroomName());
                // The label is singular only for exactly "1". "1" gives "1 member" and "12" gives
                // "12 members".
                String str = mVoiceStatusList.get(position).getStudentjoinedNo().equalsIgnoreCase("1") ? " member" : " members";
                h.tvClassRoomMember.setText(mVoiceStatusList.get(position).getStudentjoinedNo() + str);
                h.tvUserName.setText("" + mVoiceStatusList.get(position).getByUserName());
                h.tvUserLocation.setText("" + mVoiceStatusList.get(position).getCityName());
                h.free_material_no.setText("" + mVoiceStatusList.get(position).getFreeMaterial());
                h.tvTestMaterial.setText(mVoiceStatusList.get(position).getTests());
                h.paid_material_no.setText("" + mVoiceStatusList.get(position).getPaidMaterial());
                h.tvStudentJoined.setText("" + mVoiceStatusList.get(position).getStudentjoinedNo());

                // The admin badge appears on cards whose creator id equals the logged-in user's
                // id, ignoring case.
                String userId = mVoiceStatusList.get(position).getUser_id();
                if (userId.equalsIgnoreCase(mUserId)) {
                    h.you_tab_image_admin.setVisibility(View.VISIBLE);
                } else {
                    h.you_tab_image_admin.setVisibility(View.GONE);
                }
                // Picasso fits the photo to the circle view and shows the default user icon until
                // it loads.
                Picasso.with(mContext).load(mVoiceStatusList.get(position).getProfile_pic()).fit().placeholder(mContext.getResources().getDrawable(R.drawable.ic_user_class)).into(h.civUser);

                // A tap plays an alpha animation from 0.5 to 1.2 over 2500 ms. It then stores the
                // class's details in preferences and opens its detail screen. Those stored values
                // are what later screens and takeToClassDetail read.
                h.ll_classroom_list.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animation = new AlphaAnimation(0.5f, 1.2f);
                        animation.setDuration(2500);
                        v.startAnimation(animation);
                        try {

                            // The class id sent on is read from the entry's getUserId(). The admin
                            // badge above compares getUser_id() instead.
                            String classRoomId = mVoiceStatusList.get(position).getUserId();
                            Bundle b = new Bundle();
                            b.putString("class_id", classRoomId);
                            b.putString("class_name", mVoiceStatusList.get(position).getClassroomName());

                            SharedPreferenceUtil.putValue("class_id", classRoomId);
                            SharedPreferenceUtil.putValue("is_member", true);
                            SharedPreferenceUtil.putValue("total_student1", mVoiceStatusList.get(position).getStudentjoinedNo());
                            SharedPreferenceUtil.putValue("is_admin", mVoiceStatusList.get(position).isAdmin());
                            SharedPreferenceUtil.putValue("is_premium", mVoiceStatusList.get(position).isPremium());
                            SharedPreferenceUtil.putValue("discussion111", mVoiceStatusList.get(position).getDiscussion());
                            SharedPreferenceUtil.putValue("material111", mVoiceStatusList.get(position).getMaterial());
                            SharedPreferenceUtil.putValue("test111", mVoiceStatusList.get(position).getTest());
                            SharedPreferenceUtil.putValue("is_default", mVoiceStatusList.get(position).getIsDefault());
                            SharedPreferenceUtil.save();
                            Log.i("position",
                                    mVoiceStatusList.get(position).getDiscussion() + "==>" +
                                            mVoiceStatusList.get(position).getMaterial() + "==>" +
                                            mVoiceStatusList.get(position).getTest()
                            );
                            // The keyword string is stored as "class_keywords111" and also passed
                            // in the intent.
                            String s = mVoiceStatusList.get(position).getKeyword();
                            Log.i("jsonArray", s);
                            SharedPreferenceUtil.putValue("class_type", mVoiceStatusList.get(position).getClassType());
                            SharedPreferenceUtil.putValue("class_room_name",mVoiceStatusList.get(position).getClassroomName());
                            SharedPreferenceUtil.putValue("class_keywords111", s);
                            SharedPreferenceUtil.putValue("class_desc", mVoiceStatusList.get(position).getDescription());
                            SharedPreferenceUtil.save();


                            // The intent repeats most stored values as extras, including the cover
                            // photo, city id and country id. Request code 1 returns to this
                            // fragment.
                            Intent intent = new Intent(mContext, ClassRoomDetaiilActivity.class);
                            intent.putExtra("class_id", classRoomId);
                            intent.putExtra("class_name", mVoiceStatusList.get(position).getClassroomName());
                            intent.putExtra("class_coverphoto", mVoiceStatusList.get(position).getProfile_pic());
                            intent.putExtra("class_desc", mVoiceStatusList.get(position).getDescription());
                            intent.putExtra("class_type", mVoiceStatusList.get(position).getClassType());
                            intent.putExtra("class_keywords", s);
                            intent.putExtra("class_cityid", mVoiceStatusList.get(position).getCityId());
                            intent.putExtra("class_countryid", mVoiceStatusList.get(position).getCountryId());
                            startActivityForResult(intent, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                final String mCreate_user_id = mVoiceStatusList.get(position).getUser_id();
                final String created_user_name = mVoiceStatusList.get(position).getByUserName();
                final String ProfilePicPath = mVoiceStatusList.get(position).getProfile_pic();
                h.tvUserName.setText("" + created_user_name);
                // Tapping the creator's photo opens a dialog with the name, status and photo.
                // Tapping the photo opens it full size, and the view-profile icon opens the
                // creator's profile.
                h.civUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.eventCall("profile pic view");
                        final Dialog dialog = new Dialog(mContext);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_profile_full_image);
                        // The status is read at tap time from the current list, while the name and
                        // photo path were captured when the row was bound.
                        String mUserStatus = mVoiceStatusList.get(position).getUserStatus();

                        ImageView iv_full_profile_img_dialog = (ImageView) dialog.findViewById(R.id.iv_full_profile_img_dialog);
                        TextView tvdialogProfileUsername = (TextView) dialog.findViewById(R.id.tvdialogProfileUsername);
                        TextView tvStudentStatus_dialog = (TextView) dialog.findViewById(R.id.tvStudentStatus_dialog);
                        ImageView iv_dialog_view_profile_img = (ImageView) dialog.findViewById(R.id.iv_dialog_view_profile_img);

                        tvdialogProfileUsername.setText(created_user_name);
                        Picasso.with(mContext).load(ProfilePicPath).fit().placeholder(mContext.getResources().getDrawable(R.drawable.ic_user_class)).into(iv_full_profile_img_dialog);
                        tvStudentStatus_dialog.setText(mUserStatus);
                        // The name is read again here from the current list. The outer captured
                        // name is not used for this intent.
                        iv_full_profile_img_dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String created_user_name = mVoiceStatusList.get(position).getByUserName();
                                Intent intent = new Intent(mContext, FullProfilePic.class);
                                intent.putExtra("profile_pic_path", ProfilePicPath);
                                intent.putExtra("create_user_name", created_user_name);
                                startActivity(intent);
                            }
                        });

                        // The dialog is dismissed after the profile screen starts, so returning
                        // does not show it again.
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
                // Sharing uses a plain-text ACTION_SEND chooser whose invitation text contains the
                // class name.
                h.btn_invite_class.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String shareBody;
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        shareBody = "hi! I am inviting you to Join My ClassRoom " + mVoiceStatusList.get(position).getClassroomName() + " On My CC App.";
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share via"));
                    }
                });
            } else {
                // A null entry marks a native ad slot.
                h.ll_main_ad_layout.setVisibility(View.VISIBLE);
                h.fl_main_content_layout.setVisibility(View.GONE);
                // The ad container is looked up again on each bind and kept in a field shared by
                // all rows. It holds whichever ad slot was bound last.
                nativeAdContainer = (RelativeLayout) convertView.findViewById(R.id.rl_advertise_container_ayout);
                nativeAdContainer.setVisibility(View.VISIBLE);
                CommonUtil.showNativeAd(nativeAdContainer, activity, null, getString(R.string.classroom_card_list_placement_id));
            }
            return convertView;
        }

        // Copies the class list, inserting null entries as native ad slots.
        private ArrayList<YouTabStatus> updateList(ArrayList<YouTabStatus> classList) {
            // A null classList gives an empty list, not an exception.
            ArrayList<YouTabStatus> newList = new ArrayList<>();
            if (classList != null) {
                int size = classList.size();
                Log.i("Arr", "classList Size" + size);
                // Fewer than four classes get a single slot at the end. Three classes give c0, c1,
                // c2, then null.
                if (size < 4) {
                    Log.i("Arr", "size less than 4");
                    // The loop runs size + 1 times, and the extra pass adds the null slot.
                    for (int i = 0; i < classList.size() + 1; i++) {
                        if (i < classList.size()) {
                            YouTabStatus youTabStatus = classList.get(i);
                            newList.add(youTabStatus);
                        } else {
                            newList.add(null);
                        }
                    }
                } else {
                    // The padded length comes from CommonUtil.calculateSize. With newSize 6 and
                    // five classes the layout is c0, c1, c2, c3, null, c4.
                    int newSize = CommonUtil.calculateSize(classList.size(), 4);
                    Log.e("Arr", "new Size" + newSize);
                    int j = 0;
                    for (int i = 0; i < newSize; i++) {
                        // Every index that is a non-zero multiple of 4 becomes a null slot, and j
                        // advances only when a class is copied. No class is skipped, and indexes
                        // left over once j runs out add nothing.
                        if (i % 4 == 0 && i != 0) {
                            Log.e("Arr", "multiple of 4  " + i);
                            newList.add(null);
                            continue;
                        } else if (j < classList.size()) {
                            Log.e("Arr", "copy " + i);
                            YouTabStatus youTabStatus = classList.get(j++);
                            newList.add(youTabStatus);
                        } else {
                            Log.e("Arr", "copyerror");
                        }
                    }
                }
            }
            return newList;
        }

        /**
         * Filters by classroom name. Filter runs performFiltering on a worker thread and
         * publishResults on the main thread.
         */
        private class ValueFilter extends Filter {

            /**
             * A non-empty query keeps entries whose name contains it, ignoring case. "ma" keeps
             * both "Maths Batch" and "Grammar". An empty or null query returns the whole unpadded
             * list.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The search always starts from the unpadded list, so a second query is not
                // narrowed by the results of the first.
                ArrayList<YouTabStatus> mVoiceStatusLisTempnew = mVoiceStatusList1;
                if (constraint != null && constraint.length() > 0) {
                    List<YouTabStatus> filterList = new ArrayList<>();
                    for (int i = 0; i < mVoiceStatusLisTempnew.size(); i++) {
                        if (mVoiceStatusLisTempnew != null && mVoiceStatusLisTempnew.get(i).getClassroomName().toUpperCase()
                                .contains((constraint.toString()).toUpperCase())) {
                            filterList.add(mVoiceStatusLisTempnew.get(i));
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    // An empty query returns the filter source list itself, not a copy, so the
                    // display then shares it without ad slots.
                    results.count = mVoiceStatusLisTempnew.size();
                    results.values = mVoiceStatusLisTempnew;
                }
                return results;

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The filtered list replaces the displayed one, so getCount and getView follow the
                // results until the next fill or updateDate.
                mVoiceStatusList = (ArrayList<YouTabStatus>) results.values;
                Log.i("datafilter", "" + String.valueOf(mVoiceStatusList));
                notifyDataSetChanged();
            }

        }

        /**
         * Caches one row's view lookups. It is stored in the row's tag on inflation and fetched
         * again when the row is reused.
         */
        class ViewHolder {
            FrameLayout fl_main_content_layout;
            LinearLayout ll_main_ad_layout;
            RelativeLayout rl_container_layout;
            LinearLayout ll_classroom_list;
            TextView free_material_no, paid_material_no;
            LinearLayout youCardListInvite;
            LinearLayout btn_invite_class;
            CircleImageView civUser;
            TextView tvClassRoomName;
            TextView tvClassRoomMember;
            TextView tvUserName;
            TextView tvUserLocation;
            TextView tvTestMaterial,
                    tvStudentJoined;
            ImageView you_tab_image_admin;
            ImageView iv_class_dash;
        }
    }

}
