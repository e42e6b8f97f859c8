/*
 * Shows one classroom's discussions as a paged, searchable list with native-ad slots, and sends
 * like, watchlist, delete and premium-join requests for its rows. Every request names this
 * fragment as its Volley listener, and onResponse tells the replies apart by their API_key field:
 * 124 loads a page, 128 reloads the top rows, and 125 and 127 report watchlist and delete results.
 * The fragment keeps the loaded rows ad-free in jsonDataArray, and DiscussionAdapter holds that
 * same array as tempArray while showing a copy with null ad slots; paging and search both work
 * from tempArray. A post still uploading is kept in shared preferences as a placeholder row shown
 * first, and the first page of each class is cached there for offline starts.
 */
package com.dordazo.discussionModule;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melnykov.fab.FloatingActionButton;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.calenderModule.AudienceVisit;
import com.dordazo.classroom.adapter.ClassRoomDetailTabsAdapter;
import com.dordazo.classroom.model.ClassDiscussion;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Utility;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.WakeLocker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionClassRoomFragment extends Fragment implements Response.Listener<JSONObject>, Response.ErrorListener, ClassRoomDetailTabsAdapter.UpdateableFragmentListener {
    private DiscussionAdapter discussionAdapter;
    /**
     * Static, so it is shared by every instance; likeSound releases the previous player before
     * creating the next, so it holds at most one player at a time.
     */
    static MediaPlayer player;
    private ListView mlvDiscussion;
    private FloatingActionButton mFabStartNewDiscussion;
    /**
     * Starts as the server's total from the first page. getView then sets it to the loaded row
     * count just before each next-page request, and onErrorResponse sets it to -1 after a failed
     * one. Paging goes on only while it differs from the number of loaded rows.
     */
    int total_discussion;
    /**
     * Ad-free rows loaded so far, with the uploading placeholder first when there is one. While
     * the full list is shown, the adapter's tempArray is this same object, and getView checks that
     * identity before paging. Next-page responses append to it in place.
     */
    JSONArray jsonDataArray;

    private Context mContext;

    public String classId, className, class_coverphoto, class_desc;
    /**
     * Both request codes are 1, so onActivityResult treats a finished add and a finished edit
     * alike.
     */
    private final int ADD_DISCUSSION = 1, EDIT_DISCUSSION = 1;
    ArrayList<String> class_keywords;
    boolean isAdmin, isMember, isPremium;
    Button fragment_btn_redeem_coupan;
    /**
     * The placeholder for a post still uploading; it is also saved under "jsonObjectTemp" +
     * classId so fillClassAll can put it back first after a reload.
     */
    private JSONObject jsonObjectTemp;
    ProgressBar pbLoadingMoreData;
    private TextView tvActionBarTitle1;
    EditText et_search;

    /**
     * Anonymous listeners start activities for result through this reference, so the result comes
     * back to this fragment's onActivityResult and not only to the host activity.
     */
    Fragment fragment = this;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTvMessage;
    /**
     * Within this class it is only cleared, never filled. Its size plus one ends the key under
     * which the first page is cached.
     */
    public List<ClassDiscussion> mDiscussionList = new ArrayList<>();
    /**
     * True means the next 124 response is a first page: it is cached and replaces the list through
     * fillClassAll. False, set by getView before a next-page request, means the response rows are
     * appended to jsonDataArray.
     */
    boolean checkOffsetCondition=false;

    /**
     * Default constructor.
     */
    public DiscussionClassRoomFragment() {

    }

    /**
     * static Instance for fragment.
     */
    public static DiscussionClassRoomFragment newInstance(String classid) {
        DiscussionClassRoomFragment fragment = new DiscussionClassRoomFragment();
        Bundle bundle = new Bundle();
        // Only class_id is put. onCreateView also reads class_name, class_coverphoto, class_desc
        // and class_keywords, which stay null when the fragment comes from here, and the keyword
        // line is then left empty.
        bundle.putString("class_id", classid);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the view, reads the membership flags, then either loads the first page (from the
     * server or from the cache) or shows the not-member message. It also wires the add button, the
     * premium bar and the search box. The member and premium visibility checks run in a fixed
     * order, so later checks override earlier ones.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discussion_fragment, container, false);
        // Kept as a field because the listeners, the adapter and the popup all need a context
        // after this method returns.
        mContext = getActivity();
        CommonUtil.eventCall("Discussion page");
        // The title view belongs to the host activity's toolbar. It is blanked here and later set
        // by fillClassAll to the member count.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.my_awesome_toolbar);
        tvActionBarTitle1 = (TextView) toolbar.findViewById(R.id.tvActionBarTitle1);
        tvActionBarTitle1.setText("");
        pbLoadingMoreData = (ProgressBar) view.findViewById(R.id.pbLoadingMoreData);
        // While AppController.requestPending is 0, the discussion_upload flag is dropped. This
        // keeps the add button and the placeholder row from being held back by that flag.
        if (AppController.requestPending ==0){
        SharedPreferenceUtil.remove("discussion_upload");}


        // Read once per view creation; isMember decides between loading the list and showing the
        // not-member message, and isPremium with isMember decides whether the premium bar appears.
        isMember = SharedPreferenceUtil.getBoolean("is_member", false);
        isAdmin = SharedPreferenceUtil.getBoolean("is_admin", false);
        isPremium=SharedPreferenceUtil.getBoolean("is_premium", false);
        mTvMessage = (TextView) view.findViewById(R.id.tvMessage1);
        et_search=(EditText)view.findViewById(R.id.et_search);
        mlvDiscussion = (ListView) view.findViewById(R.id.lvDiscussion);
        mFabStartNewDiscussion = (FloatingActionButton) view.findViewById(R.id.btnStartNewDiscussion);
        // Ties the floating button to the list so it reacts to the list's scrolling.
        mFabStartNewDiscussion.attachToListView(mlvDiscussion);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter exists only after the first non-empty page arrives, so typing before
                // that filters nothing. Each keystroke filters against the adapter's full ad-free
                // rows.
                if (discussionAdapter != null)
                        discussionAdapter.getFilter().filter(s);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Arguments are optional. Without them classId stays null and no broadcast receiver is
        // registered.
        Bundle bundle = getArguments();
        if (bundle != null) {
            classId = bundle.getString("class_id");
            className = bundle.getString("class_name");
            class_coverphoto = bundle.getString("class_coverphoto");
            class_desc = bundle.getString("class_desc");
            class_keywords = bundle.getStringArrayList("class_keywords");
            // Records which class is open; onDestroy sets it back to "0".
            Constants.CHECK_DISCUSSION_CLASS = classId;
            // These per-class keys are cleared each time the view is created.
            SharedPreferenceUtil.remove("Topic" + classId);
            SharedPreferenceUtil.remove("Like" + classId);
            // Broadcasts with the action "cd_" + classId reload the first page; see
            // tripMessageReceiver.
            getActivity().registerReceiver(tripMessageReceiver, new IntentFilter("cd_" + classId));

        }

        final RelativeLayout rlJoinBtn = (RelativeLayout) view.findViewById(R.id.rlJoinBtn);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_1, R.color.color_2);
        // Pull-to-refresh reloads the first page only for members who are online. For anyone else
        // it just stops the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isMember && Utility.isOnline(mContext)) {
                    // Emptied before the reload, so the cache key below again ends in 1.
                    mDiscussionList.clear();
                    if (Utility.isOnline(mContext)) {
                        // Set before the request is queued so the 124 response replaces and caches
                        // the list instead of appending.
                        checkOffsetCondition = true;
                        getDiscussionList("0");
                    } else {
                        if (SharedPreferenceUtil.contains("discussion" + classId + (mDiscussionList.size() + 1))) {
                            try {
                                fillClassAll(new JSONObject(SharedPreferenceUtil.getString("discussion" + classId + (mDiscussionList.size() + 1), "")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // fragment_btn_redeem_coupan is assigned further down in onCreateView. This
                    // listener runs only after a swipe, by which time the field is set.
                    if (isMember && !isPremium) {
                        if (Build.VERSION.SDK_INT < 21) {
                            fragment_btn_redeem_coupan.setBackgroundResource(R.drawable.btn_redeem);
                        } else {
                            fragment_btn_redeem_coupan.setBackground(getActivity().getDrawable(R.drawable.btn_redeem));
                        }
                        fragment_btn_redeem_coupan.setText("BECOME PREMIUM MEMBER");
                        // A "0" premiumButton preference keeps the bar hidden even for members
                        // without premium.
                        if (SharedPreferenceUtil.getString("premiumButton", "").equalsIgnoreCase("0")) {
                            rlJoinBtn.setVisibility(View.GONE);
                        } else {
                            rlJoinBtn.setVisibility(View.VISIBLE);
                        }
                    }
                    // Checked last, so hiding the bar wins over the premium logic above.
                    if (classId.equals("12345") || isAdmin) {
                        rlJoinBtn.setVisibility(View.GONE);
                    }
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // A "0" value under "discussion111" hides the add button for the life of this view.
        if (SharedPreferenceUtil.getString("discussion111", "").equalsIgnoreCase("0")) {
            mFabStartNewDiscussion.setVisibility(View.GONE);
        }
        mFabStartNewDiscussion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a previous post is still uploading, a new one cannot be started; the flag
                // is set elsewhere and dropped in onCreateView when no request is pending.
                if (!SharedPreferenceUtil.getBoolean("discussion_upload", false)) {
                    Intent intent = new Intent(mContext, AddDiscussion.class);
                    fragment.startActivityForResult(intent, ADD_DISCUSSION);
                } else {
                    Toast.makeText(getActivity(), "Please wait until previous discussion uploaded.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button btnJoinNow = (Button) view.findViewById(R.id.btnJoinNow);
        btnJoinNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ScrollView svClassDetail = (ScrollView) view.findViewById(R.id.svClassDetail);
        // Members do not see the join controls or the not-member message; the list itself is
        // loaded below.
        if (isMember) {
            rlJoinBtn.setVisibility(View.GONE);
            mTvMessage.setVisibility(View.GONE);
            btnJoinNow.setVisibility(View.GONE);
            if (Utility.isOnline(mContext)) {
                checkOffsetCondition = true;
                getDiscussionList("0");
            } else {
                // Offline, the first page cached from the last successful 124 response is shown
                // instead. A missing key leaves the list empty, and a malformed value is only
                // logged.
                if (SharedPreferenceUtil.contains("discussion" + classId + (mDiscussionList.size() + 1))) {
                    try {
                        fillClassAll(new JSONObject(SharedPreferenceUtil.getString("discussion" + classId + (mDiscussionList.size() + 1), "")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Non-members still get the first page loaded, above the class detail shown in
            // svClassDetail.
            mTvMessage.setText("You can't participate in discussion as you are not member of this classroom");
            mTvMessage.setVisibility(View.VISIBLE);
            // Offset "0" starts from the first discussion, so the blocking progress dialog is
            // shown while it loads.
            getDiscussionList("0");
            // The flag is set after queuing, but Volley delivers the response on the main thread
            // after this method returns, so it is already true when the 124 response arrives.
            checkOffsetCondition = true;
            btnJoinNow.setVisibility(View.GONE);
            svClassDetail.setVisibility(View.VISIBLE);
        }
        ImageView fragment_img_cover_change = (ImageView) view.findViewById(R.id.fragment_img_cover_change);
        // Picasso shows cover_bg while loading and again if the cover fails to load.
        Picasso.with(mContext)
                .load(class_coverphoto)
                .error(R.drawable.cover_bg)
                .placeholder(R.drawable.cover_bg)
                .into(fragment_img_cover_change);
        fragment_btn_redeem_coupan = (Button) view.findViewById(R.id.fragment_btn_redeem_coupan);

        // Runs before and again after the member block below, because that block sets the bar
        // visible; the second check makes a "0" value win.
        if (SharedPreferenceUtil.getString("premiumButton", "").equalsIgnoreCase("0")) {
            rlJoinBtn.setVisibility(View.GONE);
        }
        if (isMember && !isPremium) {
            if (Build.VERSION.SDK_INT < 21) {
                fragment_btn_redeem_coupan.setBackgroundResource(R.drawable.btn_redeem);
            } else {
                fragment_btn_redeem_coupan.setBackground(getActivity().getDrawable(R.drawable.btn_redeem));
            }
            fragment_btn_redeem_coupan.setText("BECOME PREMIUM MEMBER");
            rlJoinBtn.setVisibility(View.VISIBLE);
        }
        if (SharedPreferenceUtil.getString("premiumButton", "").equalsIgnoreCase("0")) {
            rlJoinBtn.setVisibility(View.GONE);
        }
        fragment_btn_redeem_coupan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label picks the action: the premium label only shows a toast, while
                // any other label opens the join dialog.
                if (fragment_btn_redeem_coupan.getText().toString().equals("BECOME PREMIUM MEMBER")) {
                    Toast.makeText(getActivity(),"Coming soon..",Toast.LENGTH_SHORT).show();
                } else {
                    final Dialog dialog = new Dialog(mContext);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_join_classroom);
                    Button btnSubmit = (Button) dialog.findViewById(R.id.btnJoin);
                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // joinAsPremium sends api_key 126. onResponse has no case for it, so
                            // only its shared cleanup of the dialog and spinners runs.
                            joinAsPremium();
                            dialog.dismiss();
                        }
                    });
                    Button coupon_b=(Button)dialog.findViewById(R.id.btnPremium);
                    coupon_b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(getActivity(),"Coming soon..",Toast.LENGTH_SHORT).show();
                        }
                    });
                    dialog.show();
                }
            }
        });
        ImageView ivClose = (ImageView) view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the bar only for this view; the next onCreateView or refresh can show it
                // again.
                rlJoinBtn.setVisibility(View.GONE);
            }
        });
        TextView tvAbout = (TextView) view.findViewById(R.id.tvAboutMe);
        tvAbout.setText(class_desc);
        TextView tvKeywords = (TextView) view.findViewById(R.id.tvKeywords);
        // Builds a hashtag line, e.g. ["java", "ui"] becomes "#java #ui ".
        String kwords = "";
        if (class_keywords != null) {
            for (int i = 0; i < class_keywords.size(); i++) {
                kwords += "#" + class_keywords.get(i).toString() + " ";
            }
            if (!kwords.equals("")) {
                // Drops the trailing space left by the loop, giving "#java #ui".
                kwords = kwords.substring(0, kwords.length() - 1);
            }
        }
        tvKeywords.setText(kwords);
        // Checked last, so it overrides every visibility set above.
        if (classId.equals("12345") || isAdmin) {
            rlJoinBtn.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Rebuilds the list from a 124-style response or cached copy: the placeholder goes first if an
     * upload is pending, followed by every row of "data". It also sets total_discussion and the
     * member-count title. It then either creates the adapter or hands the new array to whichever
     * adapter the list shows, or, if the array is empty, shows the empty-class message. Any
     * exception is only logged.
     */
    public void fillClassAll(JSONObject jsonResponse) {
        try {
            // A new array on each call, so the adapter and the paging identity check in getView
            // now point at this object.
            jsonDataArray = new JSONArray();
            // The placeholder goes in only while the upload flag is set and its JSON is stored, so
            // it is always at index 0.
            if (SharedPreferenceUtil.getBoolean("discussion_upload", false)) {
                if (SharedPreferenceUtil.contains("jsonObjectTemp" + classId)) {
                    jsonObjectTemp = new JSONObject(SharedPreferenceUtil.getString("jsonObjectTemp" + classId, ""));
                    jsonDataArray.put(jsonObjectTemp);
                }
            }
            // Without a "data" key nothing else changes, so the count, title and list stay as they
            // were and only the placeholder array is kept in jsonDataArray.
            if (jsonResponse.has("data")) {
                for (int i = 0; i < jsonResponse.optJSONArray("data").length(); i++) {
                    Log.i("i", "" + i);
                    jsonDataArray.put(jsonResponse.optJSONArray("data").optJSONObject(i));
                }
                // Only present in server responses, so a cached page without it keeps the previous
                // total.
                if (jsonResponse.has("total_discussion")) {
                    total_discussion = jsonResponse.optInt("total_discussion");
                }
                // Singular only for exactly 1: 1 gives "1 member", 0 or 5 give "0 members" and "5
                // members".
                if (jsonResponse.optInt("members") == 1) {
                    tvActionBarTitle1.setText(jsonResponse.optInt("members") + " " + "member");
                } else
                    tvActionBarTitle1.setText(jsonResponse.optInt("members") + " " + "members");
                if (jsonDataArray != null && jsonDataArray.length() > 0) {
                    mTvMessage.setVisibility(View.GONE);
                    View headerView = getActivity().getLayoutInflater().inflate(R.layout.view_listitem_header, null);
                    LinearLayout llClassDetail = (LinearLayout) headerView.findViewById(R.id.llClassDetail);
                    if ((isMember && !isPremium) || isPremium) {
                        llClassDetail.setVisibility(View.GONE);
                    }
                    TextView tvAbout = (TextView) headerView.findViewById(R.id.tvAboutMe);
                    tvAbout.setText("Short description");
                    TextView tvKeywords = (TextView) headerView.findViewById(R.id.tvKeywords);
                    tvKeywords.setText("class keywords");
                    // Once an adapter exists, the update goes to whichever adapter the list shows,
                    // which is a filtered copy after a search; that copy then takes this full
                    // array as its tempArray.
                    if (discussionAdapter != null) {
                        ((DiscussionAdapter) mlvDiscussion.getAdapter()).discussionAdapterUpdate(jsonDataArray);
                    } else {
                        discussionAdapter = new DiscussionAdapter(getActivity(), jsonDataArray);
                        mlvDiscussion.setAdapter(discussionAdapter);
                    }
                } else {
                    // The empty-class text is shown only when no adapter exists yet or the
                    // existing one has no rows, so an empty page never hides rows already on
                    // screen.
                    if (discussionAdapter == null) {
                        mTvMessage.setText("There is no discussion in this class yet, click the " + "\"" + "+" + "\"" + " button and be the first to start..! ");
                        mTvMessage.setVisibility(View.VISIBLE);
                    } else if (discussionAdapter.getCount() <= 0) {
                        mTvMessage.setText("There is no discussion in this class yet, click the " + "\"" + "+" + "\"" + " button and be the first to start..! ");
                        mTvMessage.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Both the modal dialog of a first-page load and the swipe spinner are stopped, whatever
        // request failed.
        CommonUtil.cancelProgressDialog();
        com.dordazo.common.utils.CommonUtil.internetError(getActivity());
        mSwipeRefreshLayout.setRefreshing(false);
        // A visible bottom spinner means a next-page load failed. Setting total_discussion to -1
        // makes it differ from the row count again: with 20 rows, the value set before the request
        // was 20, and it is now -1, so the next time the last row is bound the page is requested
        // again.
        if (pbLoadingMoreData.getVisibility() == View.VISIBLE) {
            pbLoadingMoreData.setVisibility(View.GONE);
            total_discussion = -1;
        }
    }

    /**
     * Every request in this class lands here; the reply's API_key field picks what to do. Replies
     * with a code other than 0 are ignored except the 124 code-1 case at the end.
     */
    @Override
    public void onResponse(JSONObject response) {
        CommonUtil.cancelProgressDialog();
        mSwipeRefreshLayout.setRefreshing(false);
        // The bottom spinner is shown only for next-page loads, so hiding it here covers that case
        // without knowing which request returned.
        if (pbLoadingMoreData.getVisibility() == View.VISIBLE)
        pbLoadingMoreData.setVisibility(View.GONE);
        if ( response.optInt("code") == 0) {
            switch (response.optInt("API_key")) {
                case 124:
                    // First-page path: the raw reply is cached under "discussion" + classId +
                    // (mDiscussionList.size() + 1), the key the offline branches read, before the
                    // list is replaced.
                    if (checkOffsetCondition) {
                        // The server total is stored as a string preference; this class itself
                        // only reads total_discussion from the reply.
                        SharedPreferenceUtil.putValue("responseArrayListLength", response.optString("total_discussion"));
                        SharedPreferenceUtil.putValue("discussion" + classId + (mDiscussionList.size() + 1), response.toString());
                        SharedPreferenceUtil.save();
                        fillClassAll(response);
                    } else {
                        // Next-page path: rows are appended in place to the fragment's array. That
                        // array is the tempArray of the list's adapter, so discussionAdapterUpdate
                        // only has to rebuild the ad-interleaved copy.
                        for (int i = 0; i < response.optJSONArray("data").length(); i++) {
                            jsonDataArray.put(response.optJSONArray("data").optJSONObject(i));
                        }
                        ((DiscussionAdapter) mlvDiscussion.getAdapter()).discussionAdapterUpdate(jsonDataArray);
                    }
                    break;
                case 125:
                    // After a watchlist change, the top getCount() entries are reloaded through
                    // the 128 request, so the row's watchlist_status is refreshed without dropping
                    // loaded pages.
                    if (discussionAdapter != null)
                        getDiscussionList(discussionAdapter.getCount());
                    Toast.makeText(getActivity(), response.optString("message"), Toast.LENGTH_SHORT).show();
                    break;
                case 127:
                    // Reply to the delete sent by editDiscussion; the row was already taken out
                    // locally, so only the server message is shown.
                    Toast.makeText(getActivity(), response.optString("msg"), Toast.LENGTH_SHORT).show();
                    break;
                case 128:
                    // The reloaded rows become the fragment's array and go into discussionAdapter.
                    // If the list shows a filtered copy, that copy gets them too, which puts the
                    // full list back on screen.
                    jsonDataArray = response.optJSONArray("data");
                    discussionAdapter.discussionAdapterUpdate(jsonDataArray);
                    if (mlvDiscussion.getAdapter() != discussionAdapter)
                        ((DiscussionAdapter) mlvDiscussion.getAdapter()).discussionAdapterUpdate(jsonDataArray);
                    break;

            }

        } else {
            // A 124 reply with code 1 still goes through fillClassAll. The empty-class text is set
            // after it, but it is made visible only where fillClassAll or onCreateView shows
            // mTvMessage.
            if ((response.optInt("API_key") == 124) && response.optInt("code") == 1) {
                fillClassAll(response);
                mTvMessage.setText("There is no discussion in this class yet, click the " + "\"" + "+" + "\"" + " button and be the first to start..! ");
            }
        }
    }

    /**
     * Sends one like toggle for the discussion did. The same request serves liking and unliking,
     * and the row's count and icon have already been changed locally by addDiscussionLike.
     */
    public void getLikeUnLike(String did) {
        String tag = "Like and Unlike";
        String url = Constants.BASE_URL + "thank_unthank_discussion.php";
        Map<String, String> params = new HashMap<String, String>();
        // The saved user_id is used, falling back to the id from CareerKhojjLogin when none is
        // stored.
        params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(getActivity()).getUserId()));
        params.put("did", did);
        params.put("api_key", "123");
        Log.i("params", params.toString());
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        // 20-second timeout, no retries, backoff multiplier 1, so a slow reply goes straight to
        // onErrorResponse.
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, (float) 1.0));
        AppController.getInstance().addToRequestQueue(dataRequest, tag);
    }

    /**
     * Requests ten discussions starting at offSet through api_key 124. Offset "0" starts a
     * first-page load, and any other offset is a next-page load appended by onResponse when
     * checkOffsetCondition is false.
     */
    public void getDiscussionList(String offSet) {
        String tag = "Discussion List";
        String url = Constants.BASE_URL + "api.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(getActivity()).getUserId()));
        params.put("api_key", "124");
        params.put("rquest", "getDiscussion");
        params.put("class_id", classId);
        params.put("limit", "10");
        params.put("offset", offSet);
        Log.i("params", params.toString());
        // Offset "0" blocks with a modal dialog, and any other offset only shows the bottom
        // spinner. onResponse and onErrorResponse use that spinner's visibility to tell a
        // next-page request apart.
        if (offSet.equalsIgnoreCase("0"))
            CommonUtil.showProgressDialog(getActivity(), "Getting data");
        else
            pbLoadingMoreData.setVisibility(View.VISIBLE);
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        // 30-second timeout with no retries, as for the other list request.
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, (float) 1.0));
        AppController.getInstance().addToRequestQueue(dataRequest, tag);
    }

    /**
     * Reloads the first limit entries in one request from offset 0 under api_key 128, with no
     * dialog or spinner. Callers pass the adapter's getCount(), which includes null ad slots, so
     * every loaded discussion is fetched again.
     */
    public void getDiscussionList(int limit) {
        String tag = "Discussion List";
        String url = Constants.BASE_URL + "api.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(getActivity()).getUserId()));
        params.put("api_key", "128");
        params.put("rquest", "getDiscussion");
        params.put("class_id", classId);
        params.put("limit", "" + limit);
        params.put("offset", "0");
        Log.i("params", params.toString());
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, (float) 1.0));
        AppController.getInstance().addToRequestQueue(dataRequest, tag);
    }

    /**
     * Sends api_key 125 for discussionId; the popup sends the same request for both adding and
     * removing, and the 125 reply triggers a reload of the loaded rows.
     */
    public void getDiscussionAddWatchList(String discussionId) {
        String tag = "Discussion to WatchList";
        String url = Constants.BASE_URL + "api.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(getActivity()).getUserId()));
        params.put("api_key", "125");
        params.put("rquest", "addToWatchlist");
        params.put("discussion_id", discussionId);
        Log.i("params", params.toString());
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, (float) 1.0));
        AppController.getInstance().addToRequestQueue(dataRequest, tag);
    }

    /**
     * Sends api_key 126 to join the class as premium; it is started from the join dialog's button.
     */
    public void joinAsPremium() {
        String tag = "Discussion Join As Premiuum";
        String url = Constants.BASE_URL + "join_class.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("api_key", "126");
        params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(getActivity()).getUserId()));
        params.put("class_id", classId);
        Log.i("params", params.toString());
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, (float) 1.0));
        AppController.getInstance().addToRequestQueue(dataRequest, tag);
    }

    /**
     * Used by the delete confirmation: it sends is_active "0" for the discussion, and the 127
     * reply only shows the server's message.
     */
    public void editDiscussion(String discussionId) {
        String tag = "Discussion Edit Delete";
        String url = Constants.BASE_URL + "edit_discussion.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("api_key", "127");
        params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(getActivity()).getUserId()));
        params.put("class_id", classId);
        params.put("did", discussionId);
        params.put("is_active", "0");
        Log.i("params", params.toString());
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, (float) 1.0));
        AppController.getInstance().addToRequestQueue(dataRequest, tag);
    }

    /**
     * Kept between calls so a second tap on a row's dots while a popup is showing closes it
     * instead of opening another.
     */
    PopupWindow pWindow = null;
    /**
     * Shows the edit, delete and watchlist menu for one row. Edit and delete appear only to role
     * "1" users or to the row's author, matched by the "ID" field against the current user id. pos
     * is the adapter position, counting ad slots, so it indexes the adapter's own array.
     */
    public void popUpEditDeleteSpam(final JSONObject jsonObject, final int pos, ImageView ivMore, final String discussionId, final String c_title, final String c_dec, final String attachments) {

        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.element_discussion_list_edit, null,false);
        // Toggles: a showing popup is dismissed; otherwise a new one is built around the freshly
        // inflated view and anchored under the dots icon.
        if (pWindow != null && pWindow.isShowing()) {
            pWindow.dismiss();
        }  else {
            pWindow = new PopupWindow(
                    v,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, false);
            pWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), ""));
            // Focusable with outside touches enabled, so a tap outside the popup or the back key
            // closes it.
            pWindow.setFocusable(true);
            pWindow.setOutsideTouchable(true);
            pWindow.showAsDropDown(ivMore);
        }
        TextView tvElementDiscussionListEdit = (TextView) v.findViewById(R.id.tvElementDiscussionListEdit);

        TextView tvElementDiscussionListDelete = (TextView) v.findViewById(R.id.tvElementDiscussionListDelete);
        TextView tvElementDiscussionWatchList = (TextView) v.findViewById(R.id.tvElementDiscussionWatchList);

        // A missing "role" reads as "0", so only the author branch can show edit and delete for
        // such users.
        if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("1") || (jsonObject.optString("ID").equalsIgnoreCase(SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(getActivity()).getUserId())))) {
            tvElementDiscussionListEdit.setVisibility(View.VISIBLE);
            tvElementDiscussionListDelete.setVisibility(View.VISIBLE);
        } else {
            tvElementDiscussionListEdit.setVisibility(View.GONE);
            tvElementDiscussionListDelete.setVisibility(View.GONE);
        }
        // The label follows the row's watchlist_status, which the 128 reload after a 125 reply
        // brings up to date.
        if (jsonObject.optBoolean("watchlist_status")) {
            tvElementDiscussionWatchList.setText("Remove from Watch List");
        } else {
            tvElementDiscussionWatchList.setText("Add to Watch List");
        }
        tvElementDiscussionListEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each action first closes the popup through the shared field.
                pWindow.dismiss();
                if (!SharedPreferenceUtil.getBoolean("discussion_upload", false)) {
                    // The edit screen gets the current title, description and attachments JSON
                    // string. Its result comes back as EDIT_DISCUSSION, which equals
                    // ADD_DISCUSSION.
                    startActivityForResult(new Intent(getActivity(), AddDiscussion.class).putExtra("class_id", classId).putExtra("did", discussionId).putExtra("c_title", c_title).putExtra("attachments", attachments).putExtra("c_dec", c_dec), EDIT_DISCUSSION);
                } else {
                    Toast.makeText(getActivity(), "Please wait until previous discussion uploaded.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tvElementDiscussionWatchList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pWindow.dismiss();
                // Both branches only confirm and send the same watchlist request; they differ in
                // wording.
                if (!jsonObject.optBoolean("watchlist_status")) {
                    new AlertDialog.Builder(mContext).setTitle("Add to your watchlist").setMessage("Are you sure want to add this topic to your watchlist?").setPositiveButton("ADD TO WATCHLIST", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CommonUtil.eventCall("Add to watchlist activity in discussion");
                            getDiscussionAddWatchList(jsonObject.optString("did"));
                        }
                    }).setNegativeButton(getString(R.string.btn_remove_from_watchlist_dialog_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    }).show();
                } else {
                    new AlertDialog.Builder(mContext).setTitle(getString(R.string.msg_remove_from_watchlist_dialog_title)).setMessage(getString(R.string.msg_remove_from_watchlist_dialog_message)).setPositiveButton(getString(R.string.btn_remove_from_watchlist_dialog_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            getDiscussionAddWatchList(jsonObject.optString("did"));
                        }
                    }).setNegativeButton(getString(R.string.btn_remove_from_watchlist_dialog_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    }).show();
                }
            }
        });

        tvElementDiscussionListDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pWindow.dismiss();
                new AlertDialog.Builder(mContext).setTitle("Delete Topic!")
                        .setMessage("Are you sure want to delete this topic?")
                        .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // continue with delete
                                editDiscussion(discussionId);
                                // The delete request is queued first; the row then leaves the
                                // screen at once, without waiting for the reply.
                                CommonUtil.eventCall("delete post");
                                // The list may show a filtered copy, so the row is taken from that
                                // adapter. It is read before removal, because afterwards pos would
                                // name the next row.
                                DiscussionAdapter shown = (DiscussionAdapter) mlvDiscussion.getAdapter();
                                Object deleted = shown.getItem(pos);
                                shown.discussionAdapter(pos);
                                // Also removed from discussionAdapter's full ad-free rows, matched
                                // by identity, so clearing the search does not bring the deleted
                                // row back.
                                discussionAdapter.removeFromTempArray(deleted);
                            }
                        })
                        .setNegativeButton(getString(R.string.btn_remove_from_watchlist_dialog_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .show();
            }

        });
    }

    /**
     * Binds discussion rows from jsonDataArray, which may hold null entries drawn as native ads,
     * while tempArray keeps the same rows without ads. Filtering reads tempArray, and paging in
     * getView runs only when tempArray is the fragment's own array.
     */
    public class DiscussionAdapter extends BaseAdapter implements Filterable {

        private LayoutInflater mInflater;
        private ItemFilter mFilter = new ItemFilter();
        /**
         * jsonDataArray is what the list draws, ad slots included; tempArray is the ad-free source
         * used for search, paging and rebuilds.
         */
        JSONArray jsonDataArray,tempArray;
        AlphaAnimation animation;
        Activity activity;

        public DiscussionAdapter(Activity mContext, JSONArray DiscussionData) {
            mInflater = LayoutInflater.from(mContext);
            // Ad slots are added only when the "ad_discussion_detail_list" preference is "0" and
            // the device is online; otherwise the rows are shown as given.
            if (SharedPreferenceUtil.getString("ad_discussion_detail_list","").equalsIgnoreCase("0") && com.dordazo.common.utils.CommonUtil.isInternetAvailabel(mContext))
                jsonDataArray = updateJSONArray(DiscussionData);
            else jsonDataArray=DiscussionData;
                // Always the array passed in, never the ad copy, so it can be the same object as
                // the fragment's jsonDataArray.
                tempArray=DiscussionData;
            activity = mContext;
        }

        /**
         * The row also leaves tempArray, the fragment's own ad-free array, so the next page's
         * offset counts discussions only and a later page appended to it does not bring the row
         * back.
         */
        public void discussionAdapter(int pos) {
            // Read before removal so the same object can be matched in tempArray afterwards.
            Object deleted = jsonDataArray.opt(pos);
            jsonDataArray = Utility.remove(pos, jsonDataArray);
            removeFromTempArray(deleted);
            notifyDataSetChanged();
        }

        /** Takes a row out of tempArray, matched by identity. */
        void removeFromTempArray(Object row) {
            // Walks backwards so removing an entry does not shift the indexes still to visit; ==
            // compares references, so a row with equal content but a different object stays.
            for (int i = tempArray.length() - 1; i >= 0; i--) {
                if (tempArray.opt(i) == row) tempArray.remove(i);
            }
        }

        /**
         * Same ad rule as the constructor. The passed array becomes tempArray, so passing the
         * fragment's array re-enables paging and passing a filtered one disables it.
         */
        public void discussionAdapterUpdate(JSONArray jsonArray) {
            if (SharedPreferenceUtil.getString("ad_discussion_detail_list","").equalsIgnoreCase("0") && com.dordazo.common.utils.CommonUtil.isInternetAvailabel(activity))
                jsonDataArray = updateJSONArray(jsonArray);
            else jsonDataArray=jsonArray;
            tempArray=jsonArray;
            notifyDataSetChanged();
        }

        public void discussionAdapterTemp(int pos, JSONObject jObj) {
            // Rebuilds the drawn rows as the placeholder followed by every tempArray row, but
            // leaves tempArray unchanged. Search and paging therefore never count the placeholder.
            jsonDataArray = new JSONArray();
            jsonDataArray.put(jObj);
            int jLen = tempArray.length();
            for (int i = 0; i < jLen; i++) {
                jsonDataArray.put(tempArray.optJSONObject(i));
            }
            // Ad slots are added after the placeholder is prepended, so the placeholder sits at
            // index 0 and counts toward the first ad's position.
            if (SharedPreferenceUtil.getString("ad_discussion_detail_list","").equalsIgnoreCase("0") && com.dordazo.common.utils.CommonUtil.isInternetAvailabel(activity))
                jsonDataArray = updateJSONArray(jsonDataArray);
            notifyDataSetChanged();
        }

        public void addDiscussionLike(int pos, boolean check) {
            // Changes the row object itself, which tempArray holds too, so the new count survives
            // a rebuild until the next server reload.
            JSONObject commentsObject = jsonDataArray.optJSONObject(pos);
            int total = commentsObject.optInt("likes");
            try {

                commentsObject.remove("likes");
                commentsObject.remove("user_like");
                try {
                    commentsObject.put("user_like", check ? 1 : 0);
                    // Example: likes 5 becomes 6 on like and 4 on unlike. The count never goes
                    // below 0, so unliking with 0 leaves 0.
                    if (check)
                        total = total + 1;
                    else if (total != 0) {
                        total = total - 1;
                    }
                    commentsObject.put("likes", total);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {

            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Counts ad slots as well, which is why the 128 reload limit covers every loaded
            // discussion.
            return jsonDataArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Null for an ad slot.
            return jsonDataArray.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            View vi;
            // A new row layout is inflated on every call and the recycled view is not used, so no
            // state carries over between rows.
            vi = mInflater.inflate(R.layout.element_discussion_list_item, null);

            RelativeLayout rl_advertise_layout = (RelativeLayout) vi.findViewById(R.id.rl_advertise_layout);
            RelativeLayout rl_content_layout = (RelativeLayout) vi.findViewById(R.id.rl_content_layout);
            RelativeLayout rl_advertise_container_layout = (RelativeLayout) vi.findViewById(R.id.rl_advertise_container_ayout);

            ProgressBar pbCommentss = (ProgressBar) vi.findViewById(R.id.pbCommentss);
            TextView tvTopicBy = (TextView) vi.findViewById(R.id.tvTopicBy);
            ImageView ivUserImage = (ImageView) vi.findViewById(R.id.ivUserImage);
            TextView tvTopicDate = (TextView) vi.findViewById(R.id.tvDate);
            TextView tvTitle = (TextView) vi.findViewById(R.id.tvTitle);
            TextView tvDesc = (TextView) vi.findViewById(R.id.tvDesc);
            RatingBar rbAvgRating = (RatingBar) vi.findViewById(R.id.rbAvgRating);
            TextView tvCommentCount = (TextView) vi.findViewById(R.id.tvCommentCounts);
            final ImageView ivElementDiscussionListItemLike = (ImageView) vi.findViewById(R.id.ivElementDiscussionListItemLike);
            final TextView tvElementDiscussionListItemLikeCount = (TextView) vi.findViewById(R.id.tvElementDiscussionListItemLikeCount);
            final ImageView ivElementAttachmentListItemPicture = (ImageView) vi.findViewById(R.id.ivElementAttachmentListItemPicture);
            final ImageView ivElementDiscussionListItemDots = (ImageView) vi.findViewById(R.id.ivElementDiscussionListItemDots);
            final ImageView ivElementAttachmentListItemThumbnail = (ImageView) vi.findViewById(R.id.ivElementAttachmentListItemThumbnail);
            final TextView tvElementAttachmentListItemName = (TextView) vi.findViewById(R.id.tvElementAttachmentListItemName);
            final TextView tvElementDiscussionListItemMoreCount = (TextView) vi.findViewById(R.id.tvElementDiscussionListItemMoreCount);
            TextView tvElementDiscussionListItemLike = (TextView) vi.findViewById(R.id.tvElementDiscussionListItemLike);
            TextView tvElementDiscussionListItemCommentcount = (TextView) vi.findViewById(R.id.tvElementDiscussionListItemCommentcount);
            TextView tvElementDiscussionListItemViewcount = (TextView) vi.findViewById(R.id.tvElementDiscussionListItemViewcount);
            final LinearLayout lnElementDiscussionListItemLikeLinear = (LinearLayout) vi.findViewById(R.id.lnElementDiscussionListItemLikeLinear);
            final LinearLayout llElementDiscussionListItemPictureName = (LinearLayout) vi.findViewById(R.id.llElementDiscussionListItemPictureName);
            LinearLayout lvCardView = (LinearLayout) vi.findViewById(R.id.lvCardView);
            final LinearLayout llElementAttachmentListItemAttachment = (LinearLayout) vi.findViewById(R.id.llElementAttachmentListItemAttachment);
            // A null entry is an ad slot: it shows the native ad and none of the content
            // listeners.
            if (jsonDataArray.optJSONObject(position) != null) {
                rl_content_layout.setVisibility(View.VISIBLE);
                rl_advertise_layout.setVisibility(View.GONE);
                final JSONObject jsonObject = jsonDataArray.optJSONObject(position);
                // The first row shows the discussion that is still uploading
                if (position == 0 && SharedPreferenceUtil.getBoolean("discussion_upload", false) && SharedPreferenceUtil.contains("jsonObjectTemp" + classId)) {
                    tvTopicBy.setText(jsonObject.optString("user_name"));
                    // The placeholder row gets a progress bar and no click, like or menu handlers,
                    // so it cannot be opened or deleted while uploading.
                    pbCommentss.setVisibility(View.VISIBLE);
                    tvTitle.setText(jsonObject.optString("c_title"));
                    tvDesc.setText(EmojiMapUtil.replaceCheatSheetEmojis(jsonObject.optString("c_desc")));
                    // The placeholder's date was already formatted as "MMM dd" in
                    // onActivityResult, so it is shown without parsing.
                    tvTopicDate.setText(jsonObject.optString("created_at"));
                    if (!jsonObject.optString("user_pic").equalsIgnoreCase(""))
                        Picasso.with(mContext)
                                .load(jsonObject.optString("user_pic"))
                                .fit()
                                .placeholder(R.drawable.user)
                                .into(ivUserImage);
                } else {
                    // Opens the details screen with request code 0. onActivityResult then reloads
                    // the loaded rows for code 0 whatever the result code.
                    lvCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            animation = new AlphaAnimation(0.5f, 1.2f);
                            animation.setDuration(2500);
                            view.startAnimation(animation);
                            fragment.startActivityForResult(new Intent(mContext, DiscussionDetails.class).putExtra("discussionId", jsonObject.optString("did")), 0);

                        }
                    });
                    rbAvgRating.setRating((float) jsonObject.optDouble("avg_rating"));
                    if (Utility.isNull(jsonObject.optString("user_name")))
                        tvTopicBy.setText("No Name");
                    else tvTopicBy.setText(jsonObject.optString("user_name"));
                    tvTitle.setText(jsonObject.optString("c_title"));
                    tvDesc.setText(EmojiMapUtil.replaceCheatSheetEmojis(jsonObject.optString("c_desc")));
                    tvCommentCount.setText(jsonObject.optString("comment_count"));

                    try {
                        // Server times in "yyyy-MM-dd HH:mm:ss" are shown as the short month name
                        // and day. If parsing fails, the date keeps the layout's text and the
                        // error is only logged.
                        tvTopicDate.setText((new SimpleDateFormat("MMM dd").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonObject.optString("created_at")))));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    ivElementDiscussionListItemDots.setVisibility(View.VISIBLE);

                    final JSONArray jsonArrayAttachment = jsonObject.optJSONArray("attachements");
                    // The key is read as "attachements", exactly as spelled here.
                    if (jsonArrayAttachment == null || TextUtils.isEmpty(jsonArrayAttachment.toString())) {
                        llElementAttachmentListItemAttachment.setVisibility(View.GONE);
                    } else {
                        if (jsonArrayAttachment.length() > 0) {
                            // Only the first attachment is drawn; the rest are counted, e.g. 3
                            // attachments show "+2  More".
                            if (jsonArrayAttachment.length() >= 2) {
                                tvElementDiscussionListItemMoreCount.setVisibility(View.VISIBLE);
                                tvElementDiscussionListItemMoreCount.setText("+" + (jsonArrayAttachment.length() - 1) + "  More");
                            } else {
                                tvElementDiscussionListItemMoreCount.setVisibility(View.GONE);
                            }
                            final JSONObject jsonObjectAttachment = jsonArrayAttachment.optJSONObject(0);
                            // Posted so it runs after the row is laid out, when getWidth returns
                            // the measured width instead of 0; that width sizes locally decoded
                            // images.
                            lvCardView.post(new Runnable() {
                                @Override
                                public void run() {
                                    checkImageDisplayCondition(tvElementAttachmentListItemName, jsonObjectAttachment, ivElementAttachmentListItemPicture, ivElementAttachmentListItemThumbnail, llElementAttachmentListItemAttachment.getWidth(), llElementDiscussionListItemPictureName, jsonObject.optString("user_name"));
                                }
                            });
                        } else {
                            tvElementDiscussionListItemMoreCount.setVisibility(View.GONE);
                        }
                    }
                    tvElementDiscussionListItemViewcount.setText(jsonObject.optString("views"));
                    // Example: 7 likes show as "(7)".
                    tvElementDiscussionListItemLikeCount.setText("(" + jsonObject.optInt("likes") + ")");
                    tvElementDiscussionListItemCommentcount.setText(jsonObject.optString("comment_count"));
                    int like = jsonObject.optInt("likes");
                    // The icon's tag records its state: the blue tag means liked, the gray tag
                    // means not liked.
                    if (jsonObject.optInt("user_like") == 1) {
                        ivElementDiscussionListItemLike.setImageResource(R.drawable.ic_like_blue);
                        ivElementDiscussionListItemLike.setTag(R.drawable.ic_like_blue);
                        tvElementDiscussionListItemLike.setTypeface(null, Typeface.BOLD);
                        tvElementDiscussionListItemLikeCount.setTypeface(null, Typeface.BOLD);
                        tvElementDiscussionListItemLike.setTextColor(ContextCompat.getColor(activity, R.color.text_que_selected_bg));
                        tvElementDiscussionListItemLikeCount.setTextColor(ContextCompat.getColor(activity, R.color.text_que_selected_bg));
                    } else {
                        ivElementDiscussionListItemLike.setImageResource(R.drawable.ic_like_gray);
                        ivElementDiscussionListItemLike.setTag(R.drawable.ic_like_gray);
                        tvElementDiscussionListItemLike.setTypeface(null, Typeface.NORMAL);
                        tvElementDiscussionListItemLikeCount.setTypeface(null, Typeface.NORMAL);
                        tvElementDiscussionListItemLikeCount.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
                        tvElementDiscussionListItemLike.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
                    }

                    // The like count carries the "liked" tag so the like icon's tag can be compared with it
                    tvElementDiscussionListItemLikeCount.setTag(R.drawable.ic_like_blue);


                    // The like handler is attached only if the device was online when the row was
                    // bound; rows bound offline stay unclickable until they are bound again.
                    if (com.dordazo.common.utils.CommonUtil.isInternetAvailabel(getActivity())) {
                        lnElementDiscussionListItemLikeLinear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The count view always carries the blue tag, so equal tags mean
                                // the row is liked and this tap unlikes it. The local count
                                // changes first and then the toggle request is sent.
                                if (ivElementDiscussionListItemLike.getTag().equals(tvElementDiscussionListItemLikeCount.getTag())) {
                                    addDiscussionLike(position, false);
                                    likeSound(getActivity(), true);
                                } else {
                                    addDiscussionLike(position, true);
                                    likeSound(getActivity(), true);
                                }
                                getLikeUnLike(jsonObject.optString("did"));

                            }
                        });
                    }
                    // Tapping the like label or its count opens AudienceVisit for this discussion
                    // instead of toggling the like.
                    tvElementDiscussionListItemLike.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(getActivity(), AudienceVisit.class).putExtra("eventId", jsonObject.optString("did")).putExtra("check", true).putExtra("comment", true));
                        }
                    });
                    tvElementDiscussionListItemLikeCount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(getActivity(), AudienceVisit.class).putExtra("eventId", jsonObject.optString("did")).putExtra("check", true).putExtra("comment", true));
                        }
                    });
                    // Passes the adapter position, ad slots included, so the popup's delete
                    // removes the right entry from this adapter's own array.
                    ivElementDiscussionListItemDots.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popUpEditDeleteSpam(jsonObject, position, ivElementDiscussionListItemDots, jsonObject.optString("did"), jsonObject.optString("c_title"), jsonObject.optString("c_desc"), jsonObject.optString("attachements"));

                        }
                    });
                    if (!jsonObject.optString("user_pic").equalsIgnoreCase(""))
                        Picasso.with(mContext)
                                .load(jsonObject.optString("user_pic"))
                                .fit()
                                .placeholder(R.drawable.user)
                                .into(ivUserImage);
                }
            } else {
                rl_content_layout.setVisibility(View.GONE);
                rl_advertise_layout.setVisibility(View.VISIBLE);
                // Fills the slot with the discussion-detail ad placement.
                CommonUtil.showNativeAd(rl_advertise_container_layout, activity, null, getString(R.string.discussion_detail_card_placement_id));
            }
            // Load the next page when the last row is shown
            if ((position+1)==jsonDataArray.length()&&total_discussion!=tempArray.length()&&tempArray==DiscussionClassRoomFragment.this.jsonDataArray) {
                // Cleared so the reply is appended, not treated as a first page.
                checkOffsetCondition = false;
                total_discussion = tempArray.length();
                getDiscussionList("" + tempArray.length());
            }
            return vi;
        }

        // Inserts a null slot (native ad) after every fourth discussion
        private JSONArray updateJSONArray(JSONArray dataArray) {
            // Returns a copy with null entries where ads go, or null when dataArray is null. Under
            // 5 rows, one null is added at the end, e.g. 3 rows give [r0, r1, r2, null] and 0 rows
            // give [null]. Otherwise indexes 5, 10, 15 and so on are null: five discussions come
            // before the first slot and four between later slots, up to the size from
            // CommonUtil.calculateSize.
            JSONArray newArray = null;
            if (dataArray != null) {
                int size = dataArray.length();
                newArray = new JSONArray();
                if (size < 5) {
                    for (int i = 0; i < (size + 1); i++) {
                        if (i < dataArray.length()) {
                            try {
                                newArray.put(i, dataArray.optJSONObject(i));
                            } catch (JSONException e) {
                            }
                        } else {
                            try {
                                newArray.put(i, null);
                            } catch (JSONException e) {
                            }
                        }
                    }
                } else {
                    // The final length comes from CommonUtil.calculateSize for the row count and
                    // step 5; the loop fills exactly that many entries.
                    int newSize = CommonUtil.calculateSize(dataArray.length(), 5);
                    int m = 0;
                    newArray = new JSONArray();
                    for (int i = 0; i < newSize; i++) {
                        // Index 0 is excluded so the list never starts with an ad.
                        if (i % 5 == 0 && i != 0) {
                            try {
                                newArray.put(i, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (m < dataArray.length()) {
                                try {
                                    newArray.put(i, dataArray.optJSONObject(m));
                                    m++;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Once all rows are placed, any remaining entries up to newSize
                                // are appended as null ad slots.
                                newArray.put(null);
                            }
                        }
                    }
                }
            }
            return newArray;
        }

        /**
         * Draws one attachment by its attachment_type: "images", "video", "file" or "audio",
         * compared case-insensitively after trimming. Images and videos use a local copy under
         * setDiscussionPath + userName when one exists, and fall back to the thumbnail URL or a
         * video placeholder otherwise. Any other type only sets the name text.
         */
        public void checkImageDisplayCondition(TextView tvElementAttachmentListItemName, JSONObject jsonObject, ImageView ivElementAttachmentListItemPicture, ImageView ivElementAttechmentThumbnail, int getWidth, LinearLayout llElementDiscussionListItemPictureName, String userName) {
            tvElementAttachmentListItemName.setText(jsonObject.optString("attachment_file"));
            // The local file is looked up in a folder named after the poster, under the
            // attachment_file name set just above.
            String path = CommonUtil.setDiscussionPath() + userName + "/";
            File dir = new File(path);
            File DBFile = new File(dir, tvElementAttachmentListItemName.getText().toString());
            if (!TextUtils.isEmpty(jsonObject.optString("attachment_type").trim()) && jsonObject.optString("attachment_type").trim().equalsIgnoreCase("images")) {
                llElementDiscussionListItemPictureName.setVisibility(View.GONE);
                ivElementAttachmentListItemPicture.setVisibility(View.VISIBLE);
                ivElementAttechmentThumbnail.setImageResource(R.drawable.ic_image_photo_album);
                // A local image is decoded and scaled to the row width measured after layout;
                // otherwise the server thumbnail is loaded from thumb_url plus thumb_file.
                if (DBFile.exists()) {
                    ivElementAttachmentListItemPicture.setImageBitmap(CommonUtil.imageSizeInBitmap(ivElementAttachmentListItemPicture, getWidth, CommonUtil.imageSizeFromLocal(DBFile)));
                } else {
                    Picasso.with(getActivity())
                            .load(jsonObject.optString("thumb_url") + jsonObject.optString("thumb_file"))
                            .placeholder(R.drawable.progress_animation)
                            .into(ivElementAttachmentListItemPicture);
                }
            } else if (!TextUtils.isEmpty(jsonObject.optString("attachment_type").trim()) && jsonObject.optString("attachment_type").trim().equalsIgnoreCase("video")) {

                ivElementAttechmentThumbnail.setImageResource(R.drawable.ic_video);

                // A local video gets a thumbnail built from the file itself; without one, a fixed
                // placeholder image is shown.
                if (DBFile.exists()) {
                    ivElementAttachmentListItemPicture.setVisibility(View.VISIBLE);
                    llElementDiscussionListItemPictureName.setVisibility(View.GONE);
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(DBFile.toString(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    ivElementAttachmentListItemPicture.setImageBitmap(bitmap);
                } else {
                    ivElementAttachmentListItemPicture.setVisibility(View.VISIBLE);
                    ivElementAttachmentListItemPicture.setImageResource(R.drawable.video_place);
                    llElementDiscussionListItemPictureName.setVisibility(View.GONE);
                }
            } else if (!TextUtils.isEmpty(jsonObject.optString("attachment_type").trim()) && jsonObject.optString("attachment_type").trim().equalsIgnoreCase("file")) {
                llElementDiscussionListItemPictureName.setVisibility(View.VISIBLE);
                ivElementAttechmentThumbnail.setImageResource(R.drawable.ic_post_file);
            } else if (!TextUtils.isEmpty(jsonObject.optString("attachment_type").trim()) && (jsonObject.optString("attachment_type").trim().equalsIgnoreCase("audio"))) {
                ivElementAttechmentThumbnail.setImageResource(R.drawable.ic_audio_new_small);
                llElementDiscussionListItemPictureName.setVisibility(View.VISIBLE);
                // Audio rows replace the file name with a fixed label.
                tvElementAttachmentListItemName.setText("AUDIO FILE");
            }
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        private class ItemFilter extends Filter {

            /**
             * Runs on Filter's worker thread and reads only tempArray, so results never include ad
             * slots or the placeholder added by discussionAdapterTemp. An empty constraint returns
             * tempArray itself, which can be the fragment's array and so turns paging back on.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                JSONArray tempjson=tempArray;

                if (constraint != null && constraint.length() > 0) {
                    int count = tempjson.length();
                    JSONArray newj=new JSONArray();
                     JSONObject tempobj;
                    for (int i = 0; i < count; i++) {
                         tempobj=tempjson.optJSONObject(i);
                                // Case-insensitive substring match on title or description, e.g.
                                // "java" matches a title "Learning Java".
                                if(tempjson.optJSONObject(i).optString("c_title").toLowerCase().contains(constraint.toString().toLowerCase())||tempjson.optJSONObject(i).optString("c_desc").toLowerCase().contains(constraint.toString().toLowerCase()))
                                        newj.put(tempobj);
                    }
                    results.values = newj;
                    results.count =newj.length();
                } else {
                    results.values = tempjson;
                    results.count = tempjson.length();
                }
                return results;
            }

            /**
             * Puts the result in this adapter, then sets a new adapter built from it on the list;
             * the new adapter adds its own ad slots and uses the result as its tempArray.
             * discussionAdapter keeps its own tempArray, so the next search still starts from the
             * full rows.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                jsonDataArray = (JSONArray) results.values;
                notifyDataSetChanged();
                if (jsonDataArray != null)
                mlvDiscussion.setAdapter(new DiscussionAdapter(getActivity(),jsonDataArray));
            }

        }
    }

    /**
     * Handles returns from AddDiscussion and from the details screen. A successful add or edit may
     * store a placeholder and then reload the first page. A return from details, or any other
     * successful result, reloads the loaded rows through the 128 request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ADD_DISCUSSION and EDIT_DISCUSSION are both 1, and -1 is Activity.RESULT_OK, so this
        // branch handles any successful return from AddDiscussion.
        if ((requestCode == ADD_DISCUSSION || requestCode == EDIT_DISCUSSION) && resultCode == -1) {
            // While the upload flag is set, a placeholder is built from the returned title and
            // description, today's "MMM dd" date and the stored user name and picture. It is saved
            // under "jsonObjectTemp" + classId, and fillClassAll and getView draw it first with a
            // progress bar while the flag stays set.
            if (SharedPreferenceUtil.getBoolean("discussion_upload", false)) {
                try {
                    jsonObjectTemp = new JSONObject();
                    jsonObjectTemp.put("c_title", data.getStringExtra("title"));
                    jsonObjectTemp.put("c_desc", data.getStringExtra("desc"));
                    jsonObjectTemp.put("created_at", new SimpleDateFormat("MMM dd").format(System.currentTimeMillis()));
                    jsonObjectTemp.put("user_name", SharedPreferenceUtil.getString("user_name", ""));
                    jsonObjectTemp.put("user_pic", SharedPreferenceUtil.getString("pic111", ""));
                    SharedPreferenceUtil.putValue("jsonObjectTemp" + classId, jsonObjectTemp.toString());
                    SharedPreferenceUtil.save();
                    // Without an adapter the placeholder goes through fillClassAll; with one it is
                    // prepended by discussionAdapterTemp, leaving tempArray untouched.
                    if (discussionAdapter == null) {
                        fillClassAll(jsonObjectTemp);
                    } else {
                        discussionAdapter.discussionAdapterTemp(0, jsonObjectTemp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A false or missing "check" extra reloads the first page, or shows the cached one
            // offline; true keeps the loaded rows as they are.
            if (!data.getBooleanExtra("check", false)) {
                if (Utility.isOnline(mContext)) {
                    mDiscussionList.clear();
                    checkOffsetCondition = true;
                    getDiscussionList("0");
                } else {
                    if (SharedPreferenceUtil.contains("discussion" + classId + (mDiscussionList.size() + 1))) {
                        try {
                            fillClassAll(new JSONObject(SharedPreferenceUtil.getString("discussion" + classId + (mDiscussionList.size() + 1), "")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (resultCode == -1 || requestCode == 0) {
            // Also taken for request code 0, the details screen, whatever its result; only online,
            // and only once an adapter exists, are the loaded rows reloaded with a limit equal to
            // getCount().
            Log.i("Here", "Yes");
            if (Utility.isOnline(mContext)) {
                mDiscussionList.clear();
                checkOffsetCondition = true;
                if (discussionAdapter != null) {
                    getDiscussionList(discussionAdapter.getCount());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Listens for "cd_" + classId broadcasts; each one reloads the first page and replaces the
     * list.
     */
    private final BroadcastReceiver tripMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The wake lock covers only queuing the request, since getDiscussionList returns once
            // the request is added to the Volley queue.
            WakeLocker.acquire(context);
            try {
                checkOffsetCondition = true;
                getDiscussionList("0");
            } catch (Exception e) {
                e.printStackTrace();
            }
            WakeLocker.release();
        }
    };

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws when the receiver was never registered, as when there were
            // no arguments; the catch below handles that, and the reset on the next line is then
            // skipped too.
            getActivity().unregisterReceiver(tripMessageReceiver);
            Constants.CHECK_DISCUSSION_CLASS = "0";
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called through the tabs adapter's listener with search text; it applies the same filter as
     * the search box, and does nothing before the adapter exists.
     */
    @Override
    public void update(String newText) {
        Log.i("Dis", "dis");
        if (discussionAdapter != null)
            discussionAdapter.getFilter().filter(newText);
    }

    /**
     * Plays like_comment when sound is true and like_main otherwise; the callers here always pass
     * true.
     */
    public static void likeSound(Context context, Boolean sound) {
        // The previous player is released first so repeated taps do not keep several MediaPlayer
        // instances alive.
        if (player != null) player.release();
        if (sound == true) {
            player = MediaPlayer.create(context, R.raw.like_comment);
        } else {
            player = MediaPlayer.create(context, R.raw.like_main);
        }
        player.start();
    }
}
