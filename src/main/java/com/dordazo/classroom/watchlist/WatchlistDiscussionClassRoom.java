/*
 * Shows the user's watchlisted discussions in a pull-to-refresh list. It POSTs the user id to the
 * watchlist endpoint, caches the raw response in shared preferences under a per-user key, and
 * renders the response's data array through an inner adapter that reads the JSON directly. When
 * offline, the cached response is replayed through the same fillDiscussion path on create, on
 * swipe and after a successful return from the detail screen. Each row shows author, title,
 * description, date, counts and a like toggle that edits the JSON first and then sends a
 * like/unlike request. A preview of the first attachment is drawn after layout.
 */
package com.dordazo.classroom.watchlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melnykov.fab.FloatingActionButton;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.calenderModule.AudienceVisit;
import com.dordazo.classroom.ClassDiscussionDetailActivity;
import com.dordazo.classroom.model.ClassDiscussion;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Utility;
import com.dordazo.discussionModule.DiscussionDetails;
import com.dordazo.discussionModule.EmojiMapUtil;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.RestApi;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class room discussion fragment
 */
public class WatchlistDiscussionClassRoom extends Fragment {

    private static final String TAG = WatchlistDiscussionClassRoom.class.getSimpleName();
    private ListView mlvDiscussion;
    private Context mContext;
    /**
     * Request code used when a row card opens the detail screen; onActivityResult reloads the list
     * only when that screen returns with RESULT_OK.
     */
    private static final int ADD_DISCUSSION = 1;
    private String mUserId;
    private TextView mTvMessage;
    private ProgressBar mPbLoading, mPbLoadingMoreData;
    /**
     * Filled from the "class_id" fragment argument and forwarded to the class detail activity on
     * item click; it stays null when no arguments were supplied.
     */
    public String classId;
    private boolean isFabToCenter = false;
    private FloatingActionButton mFabStartNewDiscussion;
    private boolean mIsFabVisible = true;
    private Animation anim_to_bottom;
    /**
     * Cleared before every reload; setWatchListStatus and the watchlist removal callback index
     * into it by row position.
     */
    public List<ClassDiscussion> mDiscussionList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True while a pull-to-refresh load is in flight, so getDiscussion keeps the centre spinner
     * hidden; reset whenever a response, cached replay or error is handled.
     */
    private boolean mIsSwiped = false;
    /**
     * Set at the start of every fetch and cleared by both fillDiscussion and the request's error
     * listener.
     */
    private boolean mIsMoreDataLoading = false;
    /**
     * Becomes true once a response carries code 1, the empty-list status.
     */
    private boolean mIsAllDataLoaded = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discussion_fragment, container, false);
        // The host activity is captured once here; later click listeners, toasts and image loads
        // use this reference.
        mContext = getActivity();
        ((RelativeLayout) view.findViewById(R.id.rlJoinBtn)).setVisibility(View.GONE);
        mTvMessage = (TextView) view.findViewById(R.id.tvMessage1);
        // Read once per view creation; it is both the POST parameter for the list request and the
        // suffix of the cache key.
        mUserId = new CareerKhojjLogin(mContext).getUserId();
        mPbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
        mPbLoadingMoreData = (ProgressBar) view.findViewById(R.id.pbLoadingMoreData);
        mlvDiscussion = (ListView) view.findViewById(R.id.lvDiscussion);
        // getItemAtPosition returns the adapter's JSONObject for the row, so the cast holds only
        // while a DiscussionAdapter is attached.
        mlvDiscussion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mContext, ClassDiscussionDetailActivity.class);
                intent.putExtra("ID", ((JSONObject) adapterView.getItemAtPosition(i)).optString("did"));
                intent.putExtra("class_id", classId);
                intent.putExtra("position", i);
                startActivity(intent);
            }
        });
        // Arguments are read after the listener is installed, which is fine because the listener
        // reads classId only at click time.
        Bundle bundle = getArguments();
        if (bundle != null) {
            classId = bundle.getString("class_id");
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);

        // Set the color scheme of the SwipeRefreshLayout
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_1, R.color.color_2);

        // Set a listener to be invoked when the list should be refreshed.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before loading so the swipe indicator alone shows progress and the centre
                // spinner stays hidden.
                mIsSwiped = true;
                mDiscussionList.clear();


                if (Utility.isOnline(mContext)) {

                    // Online, the list is refetched; the response replaces both the cached copy
                    // and the list adapter.
                    String discussionUrl = RestApi.getWatchlistDiscussion().toString();
                    getDiscussion(discussionUrl, "5", "0");

                } else {
                    // Offline, the last cached response is replayed. Without a cache the list
                    // stays empty and the swipe indicator is stopped.
                    if (SharedPreferenceUtil.contains("watchlist1" + mUserId)) {
                        try {
                            // The cached body goes through the same parser as a live response, so
                            // the offline view matches the last successful fetch.
                            fillDiscussion(SharedPreferenceUtil.getString("watchlist1" + mUserId, ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // No cache and no network: the indicator must be stopped here because no
                        // callback will do it.
                        mSwipeRefreshLayout.setRefreshing(false);
                        mIsSwiped = false;
                    }
                }
            }
        });


        mFabStartNewDiscussion = (FloatingActionButton) view.findViewById(R.id.btnStartNewDiscussion);
        // Starting a new discussion is not offered from this screen.
        mFabStartNewDiscussion.setVisibility(View.GONE);

        // The first load follows the same online/cache choice as a refresh; offline with no cache,
        // the list stays empty and no message is shown.
        if (Utility.isOnline(mContext)) {

            String discussionUrl = RestApi.getWatchlistDiscussion().toString();
            getDiscussion(discussionUrl, "5", "0");

        } else {
            if (SharedPreferenceUtil.contains("watchlist1" + mUserId)) {
                try {
                    fillDiscussion(SharedPreferenceUtil.getString("watchlist1" + mUserId, ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return view;
    }

    /**
     * Sends a form-encoded POST with user_id to discussionUrl. On success the raw body is cached
     * and parsed by fillDiscussion. On failure the loading state is reset and a retry hint is
     * shown. The request is tagged "json_news_req" in the shared queue.
     */
    private void getDiscussion(String discussionUrl, String limit, final String offset) {
        String tag_json_obj = "json_news_req";

        mIsMoreDataLoading = true;

        // The spinner is touched only while the fragment is attached and not being removed, and
        // never for swipe-initiated loads.
        if (!mIsSwiped && isAdded() && !isRemoving())
            mPbLoading.setVisibility(View.VISIBLE);

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                discussionUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // The body is cached before it is parsed, so whatever the server returned,
                // including a code 1 response, becomes the offline copy.
                SharedPreferenceUtil.putValue("watchlist1" + mUserId, response);
                SharedPreferenceUtil.save();
                fillDiscussion(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The more-data spinner and loading flag are reset outside the attach guard; all
                // other view changes happen only while the fragment is still attached.
                if (mPbLoadingMoreData.getVisibility() == View.VISIBLE) {
                    mPbLoadingMoreData.setVisibility(View.GONE);
                }
                mIsMoreDataLoading = false;

                if (isAdded() && !isRemoving()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (mIsSwiped) {
                        mIsSwiped = false;
                    }
                    mPbLoading.setVisibility(View.GONE);
                    // Points the user to swipe-to-refresh, because the error path sets up no
                    // automatic retry.
                    mTvMessage.setText("Something is not right, please swipe down to load discussions again.");
                    mTvMessage.setVisibility(View.VISIBLE);
                }
            }
        }) {

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The user id is the only form field sent with the list request.
                params.put("user_id", mUserId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Declares the body as form-encoded, matching the key/value pairs getParams
                // supplies.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // The request has a 20-second timeout and zero retries, so a slow server produces one
        // error callback after about 20 seconds instead of repeated POSTs.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Shared by the network, cache and activity-result paths. It stops every loading indicator,
     * then parses the body. Code 0 with a "data" array installs a fresh adapter over that array.
     * Code 1 shows the empty-state message. Any other code, or malformed JSON, leaves the list as
     * it was. Example: {"code":0,"data":[{…},{…}]} gives two rows, and {"code":1} gives the
     * message.
     */
    public void fillDiscussion(String response) {
        if (mPbLoadingMoreData.getVisibility() == View.VISIBLE) {
            mPbLoadingMoreData.setVisibility(View.GONE);
        }
        // Hidden first so a previous error or empty-state text disappears once new data arrives.
        mTvMessage.setVisibility(View.GONE);

        mIsMoreDataLoading = false;

        // The views are touched only while the fragment is attached, because the network callback
        // can arrive after the fragment has been removed.
        if (isAdded() && !isRemoving()) {

            mPbLoading.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            if (mIsSwiped) {
                mIsSwiped = false;
            }

            if (Utility.isNotNull(response)) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // optInt returns 0 when "code" is absent or not numeric, so a body without a
                    // code but with a data array is treated as success.
                    int statusCode = jsonResponse.optInt("code");
                    if (statusCode == 0) {
                        try {
                            JSONArray jsonDataArray = jsonResponse.optJSONArray("data");

                            if (jsonDataArray != null) {
                                // A new adapter is built on each fill, so the list always reflects
                                // exactly the latest array; a missing "data" key leaves the
                                // previous rows in place.
                                mlvDiscussion.setAdapter(new DiscussionAdapter(getActivity(), jsonDataArray));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (statusCode == 1) {
                        // Records that the server reported no discussions, then explains the empty
                        // list to the user.
                        mIsAllDataLoaded = true;
                        Log.e("ABCD", "status Code:" + statusCode);
                        mTvMessage.setVisibility(View.VISIBLE);
                        mTvMessage.setText("There is no discussion in this class room yet, click the \"+\" button and be the first to start!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Triggered when DiscussionDetails, started from a row card, finishes with RESULT_OK; the
        // whole list is then reloaded so counts and likes match the server.
        if (requestCode == ADD_DISCUSSION && resultCode == Activity.RESULT_OK) {
            String discussionUrl = RestApi.getWatchlistDiscussion().toString();

            // Cleared before the reload so position-indexed lookups don't see stale entries.
            mDiscussionList.clear();

            if (Utility.isOnline(mContext)) {
                getDiscussion(discussionUrl, "5", "0");
            } else {
                if (SharedPreferenceUtil.contains("watchlist1" + mUserId)) {
                    try {
                        fillDiscussion(SharedPreferenceUtil.getString("watchlist1" + mUserId, ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        }
        // Passed on so the base class and nested fragments also see the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * POSTs discussion_id and user_id to watchlistUrl. A "status" of 0 means the discussion was
     * removed: a toast confirms it, the entry at position is dropped and the list redraws. Unlike
     * the list request, this response is judged by its "status" key, not "code".
     */
    private void addToWatchlist(String watchlistUrl, final String discussionId, final boolean mIsAlreadyWatchlist, final ImageView imageView, final int position) {
        String tag_json_obj = "json_news_req";

        // The centre spinner is shown for the duration of the request and hidden in both
        // callbacks.
        mPbLoading.setVisibility(View.VISIBLE);
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                watchlistUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                mPbLoading.setVisibility(View.GONE);
                if (Utility.isNotNull(response)) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // optInt defaults to 0, so a JSON reply with no "status" key is also
                        // treated as a successful removal.
                        int status = jsonResponse.optInt("status");
                        if (status == 0) {
                            Toast.makeText(mContext, "Discussion was successfully removed from your watchlist", Toast.LENGTH_SHORT).show();
                            // The entry is removed by row position, then the adapter attached to
                            // the list, cast to DiscussionAdapter, is told to redraw.
                            mDiscussionList.remove(position);
                            ((DiscussionAdapter) mlvDiscussion.getAdapter()).notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the spinner is hidden; no message is shown and the list is
                // unchanged.
                mPbLoading.setVisibility(View.GONE);

            }
        }) {

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The discussion id comes from the caller, captured as final so the anonymous
                // request can read it when params are built.
                params.put("discussion_id", discussionId);
                params.put("user_id", mUserId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Same single-attempt, 20-second policy as the list request.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

    }

    /**
     * Flips the watchlist flag of the entry at position and redraws. The position must be valid
     * for mDiscussionList, and the list must currently hold a DiscussionAdapter.
     */
    public void setWatchListStatus(int position, boolean status) {
        mDiscussionList.get(position).setAlreadyInWatchList(status);
        ((DiscussionAdapter) mlvDiscussion.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Adapter over the response's JSON array itself, not a copy; addDiscussionLike edits the same
     * objects that getView reads, so a redraw shows local edits immediately.
     */
    private class DiscussionAdapter extends BaseAdapter {
        Activity activity;
        private LayoutInflater mInflater;

        JSONArray jsonDataArray;

        public DiscussionAdapter(Activity mContext, JSONArray data) {
            activity = mContext;
            jsonDataArray = data;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // One row per array element, including elements that are not objects.
            return jsonDataArray.length();
        }

        @Override
        public Object getItem(int i) {
            // Returns null for a slot that is not a JSON object; the item-click listener casts
            // this value.
            return jsonDataArray.optJSONObject(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        /**
         * Caches view lookups for one row layout; it is stored in the row's tag and reused when
         * ListView recycles the view.
         */
        class ViewHolder {
            TextView tvTopicBy, tvTopicDate, tvTitle, tvDesc, tvCommentCount, tvElementDiscussionListItemMoreCount, tvElementDiscussionListItemLikeCount, tvElementDiscussionListItemLike, tvElementDiscussionListItemCommentcount, tvElementDiscussionListItemViewcount, tvElementAttachmentListItemName;
            RatingBar rbAvgRating;
            ImageView ivUserImage, ivAddToWatchlist, ivElementDiscussionListItemLike, ivElementAttachmentListItemPicture, ivElementAttachmentListItemThumbnail;
            LinearLayout lvCardView, lnElementDiscussionListItemLikeLinear, llElementAttachmentListItemAttachment, llElementDiscussionListItemPictureName;
        }

        /**
         * Applies a like or unlike locally before any server call. The row's "user_like" becomes 1
         * or 0 and "likes" moves by one, then the list redraws. Example: likes 4 with check true
         * becomes user_like 1 and likes 5; with check false it becomes user_like 0 and likes 3.
         */
        public void addDiscussionLike(final int pos, final boolean check) {
            JSONObject obj = jsonDataArray.optJSONObject(pos);
            int likeCount = obj.optInt("likes");
            obj.remove("likes");
            obj.remove("user_like");
            try {
                obj.put("user_like", check ? 1 : 0);
                if (check)
                    likeCount++;
                else
                    likeCount--;
                obj.put("likes", likeCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Redraws so getView rereads "likes" and "user_like" and restyles the like icon and
            // counter.
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // View Holder objects to prevent unnecessary findViewById calls
            ViewHolder holder;

            // A view is inflated and its child views looked up only when there is none to recycle;
            // otherwise the holder stored in the tag is reused.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.element_discussion_list_item, parent, false);

                holder = new ViewHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
                holder.tvTopicBy = (TextView) convertView.findViewById(R.id.tvTopicBy);
                holder.tvTopicDate = (TextView) convertView.findViewById(R.id.tvDate);
                holder.tvCommentCount = (TextView) convertView.findViewById(R.id.tvCommentCounts);
                holder.ivUserImage = (ImageView) convertView.findViewById(R.id.ivUserImage);
                holder.ivElementDiscussionListItemLike = (ImageView) convertView.findViewById(R.id.ivElementDiscussionListItemLike);
                holder.tvElementDiscussionListItemLikeCount = (TextView) convertView.findViewById(R.id.tvElementDiscussionListItemLikeCount);
                holder.ivElementAttachmentListItemPicture = (ImageView) convertView.findViewById(R.id.ivElementAttachmentListItemPicture);
                holder.ivElementAttachmentListItemThumbnail = (ImageView) convertView.findViewById(R.id.ivElementAttachmentListItemThumbnail);
                holder.tvElementAttachmentListItemName = (TextView) convertView.findViewById(R.id.tvElementAttachmentListItemName);
                holder.tvElementDiscussionListItemMoreCount = (TextView) convertView.findViewById(R.id.tvElementDiscussionListItemMoreCount);
                holder.tvElementDiscussionListItemLike = (TextView) convertView.findViewById(R.id.tvElementDiscussionListItemLike);
                holder.tvElementDiscussionListItemCommentcount = (TextView) convertView.findViewById(R.id.tvElementDiscussionListItemCommentcount);
                holder.tvElementDiscussionListItemViewcount = (TextView) convertView.findViewById(R.id.tvElementDiscussionListItemViewcount);
                holder.lnElementDiscussionListItemLikeLinear = (LinearLayout) convertView.findViewById(R.id.lnElementDiscussionListItemLikeLinear);
                holder.llElementDiscussionListItemPictureName = (LinearLayout) convertView.findViewById(R.id.llElementDiscussionListItemPictureName);
                holder.lvCardView = (LinearLayout) convertView.findViewById(R.id.lvCardView);
                holder.llElementAttachmentListItemAttachment = (LinearLayout) convertView.findViewById(R.id.llElementAttachmentListItemAttachment);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // The array is non-empty whenever rows are requested, because getCount returns its
            // length; positions therefore stay within range.
            if (jsonDataArray.length() > 0) {
                final JSONObject jsonObject = jsonDataArray.optJSONObject(position);
                // Opens DiscussionDetails for a result under ADD_DISCUSSION, so returning
                // RESULT_OK triggers a full reload in onActivityResult.
                holder.lvCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        startActivityForResult(new Intent(mContext, DiscussionDetails.class).putExtra("discussionId", jsonObject.optString("did")), ADD_DISCUSSION);
                    }
                });
                // A missing or blank user name is shown as "No Name".
                if (Utility.isNull(jsonObject.optString("user_name"))) {
                    holder.tvTopicBy.setText("No Name");
                } else {
                    holder.tvTopicBy.setText(jsonObject.optString("user_name"));
                }
                holder.tvTitle.setText(jsonObject.optString("c_title"));
                // The description's emoji codes are substituted before display.
                holder.tvDesc.setText(EmojiMapUtil.replaceCheatSheetEmojis(jsonObject.optString("c_desc")));
                holder.tvCommentCount.setText(jsonObject.optString("comment_count"));

                try {

                    // The server timestamp pattern is rewritten as an abbreviated month and day. A
                    // parse failure is only logged.
                    DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    DateFormat targetFormat = new SimpleDateFormat("MMM dd");
                    Date date = originalFormat.parse(jsonObject.optString("created_at"));
                    holder.tvTopicDate.setText(targetFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // No "attachements" array hides the whole attachment block. Otherwise the block is
                // shown, and an extra-count label appears from two attachments up. Example: three
                // attachments give "+2  More", one gives no label, and an empty array shows the
                // block with no preview.
                JSONArray jsonArrayAttachment = jsonObject.optJSONArray("attachements");
                if (jsonArrayAttachment == null || TextUtils.isEmpty(jsonArrayAttachment.toString())) {
                    holder.llElementAttachmentListItemAttachment.setVisibility(View.GONE);
                } else {
                    holder.llElementAttachmentListItemAttachment.setVisibility(View.VISIBLE);
                    if (jsonArrayAttachment.length() > 0) {
                        if (jsonArrayAttachment.length() >= 2) {
                            holder.tvElementDiscussionListItemMoreCount.setVisibility(View.VISIBLE);
                            holder.tvElementDiscussionListItemMoreCount.setText("+" + (jsonArrayAttachment.length() - 1) + "  More");
                        } else {
                            holder.tvElementDiscussionListItemMoreCount.setVisibility(View.GONE);
                        }
                        final JSONObject jsonObjectAttachment = jsonArrayAttachment.optJSONObject(0);
                        final ViewHolder queryProfile = holder;
                        // Posted so the preview is drawn after layout; only then does the
                        // attachment container report its real width, which is passed on as the
                        // image size.
                        holder.lvCardView.post(new Runnable() {
                            @Override
                            public void run() {
                                checkImageDisplayCondition(queryProfile.tvElementAttachmentListItemName, jsonObjectAttachment, queryProfile.ivElementAttachmentListItemPicture, queryProfile.ivElementAttachmentListItemThumbnail, queryProfile.llElementAttachmentListItemAttachment.getWidth(), queryProfile.llElementDiscussionListItemPictureName, jsonObject.optString("user_name"));
                            }
                        });
                    } else {
                        holder.tvElementDiscussionListItemMoreCount.setVisibility(View.GONE);
                    }

                }
                holder.tvElementDiscussionListItemViewcount.setText((jsonObject.optString("views")));
                // The like count is shown in parentheses; a missing "likes" key shows as "(0)".
                holder.tvElementDiscussionListItemLikeCount.setText("(" + jsonObject.optInt("likes") + ")");
                holder.tvElementDiscussionListItemCommentcount.setText((jsonObject.optString("comment_count")));

                // A user_like of 1 selects the blue icon, bold text and highlight colour; any
                // other value selects the grey icon with normal text. Both branches set every
                // property so recycled rows are fully restyled.
                if (jsonObject.optInt("user_like") == 1) {
                    holder.ivElementDiscussionListItemLike.setImageResource(R.drawable.ic_like_blue);
                    holder.tvElementDiscussionListItemLike.setTypeface(null, Typeface.BOLD);
                    holder.tvElementDiscussionListItemLikeCount.setTypeface(null, Typeface.BOLD);
                    holder.tvElementDiscussionListItemLike.setTextColor(ContextCompat.getColor(activity, R.color.text_que_selected_bg));
                    holder.tvElementDiscussionListItemLikeCount.setTextColor(ContextCompat.getColor(activity, R.color.text_que_selected_bg));
                } else {
                    holder.ivElementDiscussionListItemLike.setImageResource(R.drawable.ic_like_gray);
                    holder.tvElementDiscussionListItemLike.setTypeface(null, Typeface.NORMAL);
                    holder.tvElementDiscussionListItemLikeCount.setTypeface(null, Typeface.NORMAL);
                    holder.tvElementDiscussionListItemLikeCount.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
                    holder.tvElementDiscussionListItemLike.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
                }

                // The like toggle works only while the network is available when the row is bound;
                // otherwise the listener is cleared so a recycled view doesn't keep an old
                // handler.
                if (com.dordazo.common.utils.CommonUtil.isInternetAvailabel(getActivity())) {
                    final ViewHolder holder1 = holder;
                    holder.lnElementDiscussionListItemLikeLinear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Toggle the like according to the icon currently shown
                            if (holder1.ivElementDiscussionListItemLike.getDrawable().getConstantState().equals(ContextCompat.getDrawable(mContext, R.drawable.ic_like_blue).getConstantState())) {
                                addDiscussionLike(position, false);

                            } else {
                                addDiscussionLike(position, true);
                            }
                            // The server request goes out after the local toggle; its response is
                            // ignored, so the local count is not reconciled with the server.
                            getLikeUnLike(jsonObject.optString("did"));
                        }
                    });
                } else {
                    holder.lnElementDiscussionListItemLikeLinear.setOnClickListener(null);
                }

                // The like label and like count both open AudienceVisit for this discussion id,
                // with both boolean extras set to true.
                holder.tvElementDiscussionListItemLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), AudienceVisit.class).putExtra("eventId", jsonObject.optString("did")).putExtra("check", true).putExtra("comment", true));
                    }
                });

                holder.tvElementDiscussionListItemLikeCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), AudienceVisit.class).putExtra("eventId", jsonObject.optString("did")).putExtra("check", true).putExtra("comment", true));
                    }
                });

                // A non-empty picture URL is loaded with a placeholder. Otherwise any pending load
                // for this recycled view is cancelled, so an older request can't replace the
                // default image.
                if (!jsonObject.optString("user_pic").equalsIgnoreCase("")) {
                    Picasso.with(mContext)
                            .load(jsonObject.optString("user_pic"))
                            .fit()
                            .placeholder(R.drawable.user)
                            .into(holder.ivUserImage);
                } else {
                    Picasso.with(mContext).cancelRequest(holder.ivUserImage);
                    holder.ivUserImage.setImageResource(R.drawable.user);
                }
            }
            return convertView;
        }

    }

    /**
     * Fills the first attachment's preview. The attachment's file name is looked for under the
     * discussion path plus the poster's user name. The view is then chosen from "attachment_type",
     * trimmed and compared case-insensitively. "images" shows a local scaled bitmap or a remote
     * thumbnail. "video" shows a frame from the local file or a placeholder. "file" and "audio"
     * show the name row with a matching icon. Any other type only updates the name text.
     */
    public void checkImageDisplayCondition(TextView tvElementAttachmentListItemName, JSONObject jsonObject, ImageView ivElementAttachmentListItemPicture, ImageView ivElementAttechmentThumbnail, int imgSize, LinearLayout llElementDiscussionListItemPictureName, String user_name) {
        tvElementAttachmentListItemName.setText(jsonObject.optString("attachment_file"));
        // The local folder is per poster: the discussion path followed by the user name and a
        // slash.
        String sdCardPath = CommonUtil.setDiscussionPath() + user_name + "/";

        File dir = new File(sdCardPath);

        // The file name is read back from the TextView set just above, so it equals the
        // attachment's "attachment_file" value.
        File DBFile = new File(dir, tvElementAttachmentListItemName.getText().toString());

        if (!TextUtils.isEmpty(jsonObject.optString("attachment_type").trim()) && jsonObject.optString("attachment_type").trim().equalsIgnoreCase("images")) {
            llElementDiscussionListItemPictureName.setVisibility(View.GONE);
            ivElementAttachmentListItemPicture.setVisibility(View.VISIBLE);
            ivElementAttechmentThumbnail.setImageResource(R.drawable.ic_image_photo_album);
            if (DBFile.exists()) {
                // The local image is decoded and scaled to the container width measured in the
                // posted runnable.
                ivElementAttachmentListItemPicture.setImageBitmap(CommonUtil.imageSizeInBitmap(ivElementAttachmentListItemPicture, imgSize, CommonUtil.imageSizeFromLocal(DBFile)));
            } else {
                // The remote thumbnail URL is "thumb_url" and "thumb_file" concatenated as given.
                Picasso.with(getActivity())
                        .load(jsonObject.optString("thumb_url") + jsonObject.optString("thumb_file"))
                        .into(ivElementAttachmentListItemPicture);

            }
        } else if (!TextUtils.isEmpty(jsonObject.optString("attachment_type").trim()) && jsonObject.optString("attachment_type").trim().equalsIgnoreCase("video")) {
            ivElementAttechmentThumbnail.setImageResource(R.drawable.ic_video);
            if (DBFile.exists()) {
                ivElementAttachmentListItemPicture.setVisibility(View.VISIBLE);
                llElementDiscussionListItemPictureName.setVisibility(View.GONE);
                // The video frame is extracted synchronously on the UI thread inside the posted
                // runnable; a null result from ThumbnailUtils leaves the picture view empty.
                Bitmap b = ThumbnailUtils.createVideoThumbnail(DBFile.toString(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                ivElementAttachmentListItemPicture.setImageBitmap(b);
            } else {
                ivElementAttachmentListItemPicture.setVisibility(View.VISIBLE);
                ivElementAttachmentListItemPicture.setImageResource(R.drawable.video_place);
                llElementDiscussionListItemPictureName.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(jsonObject.optString("attachment_type").trim()) && jsonObject.optString("attachment_type").trim().equalsIgnoreCase("file")) {
            // File attachments show the name row with a generic file icon in place of a picture.
            llElementDiscussionListItemPictureName.setVisibility(View.VISIBLE);
            ivElementAttechmentThumbnail.setImageResource(R.drawable.ic_post_file);
        } else if (!TextUtils.isEmpty(jsonObject.optString("attachment_type").trim()) && jsonObject.optString("attachment_type").trim().equalsIgnoreCase("audio")) {
            // Audio attachments get the audio icon and the name row.
            ivElementAttechmentThumbnail.setImageResource(R.drawable.ic_audio_new_small);
            llElementDiscussionListItemPictureName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the like/unlike POST for a discussion id to the base URL's thank/unthank script. The
     * user id comes from the "user_id" preference, falling back to the login's stored id. Both
     * listeners are empty, so the outcome never changes the UI; addDiscussionLike has already
     * updated the row.
     */
    public void getLikeUnLike(final String did) {
        final String url1 =
                Constants.BASE_URL + "thank_unthank_discussion.php";

        // Queue tag for this request type.
        final String CANCEL = "Like and Unlike";

        Map<String, String> params = new HashMap<>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(getActivity()).getUserId()));
        params.put("did", did);
        params.put("api_key", "123");

        Log.i("params", params.toString());
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url1, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Same single-attempt, 20-second timeout as the other requests in this fragment.
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued under the tag declared above rather than the list request's tag.
        AppController.getInstance().addToRequestQueue(dataRequest, CANCEL);
    }
}
