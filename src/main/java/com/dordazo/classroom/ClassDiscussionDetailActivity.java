/*
 * Shows one classroom discussion, chosen by the "ID" extra, with its rating, watchlist state and
 * comments, and lets the user rate the discussion or a comment, add a comment and change the
 * watchlist. onCreate wires the views and loads the details by a Volley POST. A status-0 reply is
 * cached in SharedPreferenceUtil under "discussion_detail" plus the id and passed to
 * fillDiscusstion, which reads that same cache when the device is offline. fillDiscusstion
 * rebuilds llComments from scratch: one header row, then one row per comment, each built by
 * addCommentArea. A successful rating or a returned new comment reloads the details, while a
 * watchlist change only flips mIsAddedToWatchlist and swaps the icon.
 */
package com.dordazo.classroom;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.dordazo.classroom.model.ClassDiscussionComment;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Utility;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.RestApi;
import com.dordazo.webserviceConstant.WakeLocker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields shared by the network callbacks: mDiscussionId and mUserId go into every request body,
 * mCommentList mirrors the rows in llComments, and mUserRating and mIsAddedToWatchlist hold what
 * the server last reported.
 */
public class ClassDiscussionDetailActivity extends AppCompatActivity {

    private static final String TAG = ClassDiscussionDetailActivity.class.getSimpleName();
    /**
     * The add-comment click handler passes the literal 1, which equals this value;
     * onActivityResult reloads only when the code matches and the result is RESULT_OK.
     */
    private static final int ADD_COMMENT = 1;
    AdView adview;
    RelativeLayout adViewLayout;
    ScrollView svClassDiscussion;
    LinearLayout llAddComment;
    public View llContent;
    public LinearLayout llComments;
    public TextView tvTopicName, tvTopicDesc, tvTopicBy, tvTopicDate, tvAvgRating;
    public RatingBar rbUserRating;
    private Context mContext;
    /**
     * Starts as "0" and is replaced by the "ID" extra in onCreate before any request is built; it
     * also forms the cache key and the receiver's action.
     */
    private String mDiscussionId = "0";
    /**
     * Rebuilt in fillDiscusstion; index i holds the comment shown in row i + 1 of llComments,
     * because row 0 is the header.
     */
    private List<ClassDiscussionComment> mCommentList = new ArrayList<>();
    /**
     * The user's rating as last returned by the server; the top rating bar snaps back to it on
     * every touch, so the bar only changes after a reload.
     */
    private float mUserRating = 0;
    private String mUserId;
    private int mDiscussionPositionOnPreviousScreen;
    /**
     * True when the server reports the discussion in the user's watchlist; it decides which dialog
     * the watchlist icon opens and which message a successful request shows.
     */
    private boolean mIsAddedToWatchlist;
    private ImageView mIvAddToWatchlist;
    private ProgressBar mPbLoading;
    /**
     * Receives broadcasts whose action is the discussion id; it holds a wake lock only while
     * onReceive runs and releases it after the logging step.
     */
    private final BroadcastReceiver tripMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WakeLocker.acquire(context);

            try {
                Log.i("Yes", "here");
            } catch (Exception e) {
                e.printStackTrace();
            }

            WakeLocker.release();

        }

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_discussion_details);
        mContext = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        svClassDiscussion = (ScrollView) findViewById(R.id.svClassDiscussion);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setTitle("Discussion details");

            // enable the "up" arrow
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDefaultDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

        }


        tvTopicName = (TextView) findViewById(R.id.tvTitle);
        tvTopicDesc = (TextView) findViewById(R.id.tvDesc);
        tvTopicBy = (TextView) findViewById(R.id.tvTopicBy);
        tvTopicDate = (TextView) findViewById(R.id.tvDate);
        tvAvgRating = (TextView) findViewById(R.id.tvAvgRating);
        rbUserRating = (RatingBar) findViewById(R.id.rbUserRating);

        // Dragging the bar gives fromUser true, so the bar is reset and the dialog opens. The
        // reset calls setRating from code, which re-enters this listener with fromUser false, so
        // there is no loop. The ObjectAnimator in fillDiscusstion also passes through here without
        // opening a dialog.
        rbUserRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    // keep the stored rating until the user submits a new one in the dialog
                    rbUserRating.setRating(mUserRating);
                    showRatingDialog("discussion", mDiscussionId);
                }
            }
        });

        Button btnAddComment = (Button) findViewById(R.id.btnAddComment);
        btnAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comment editor for this discussion; request code 1 equals ADD_COMMENT,
                // which onActivityResult checks before reloading.
                Intent intent = new Intent(mContext, ClassAddCommentActivity.class);
                intent.putExtra("ID", mDiscussionId);
                startActivityForResult(intent, 1);
            }
        });

        mPbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        llComments = (LinearLayout) findViewById(R.id.llComments);
        llContent = findViewById(R.id.llContent);


        Intent previousIntent = getIntent();
        if (previousIntent != null) {
            // The id must be read before the receiver is registered and before any request or
            // cache lookup, because all of them use it.
            mDiscussionId = previousIntent.getStringExtra("ID");
            // Registration happens only when an intent exists; the unregister call in onDestroy
            // sits in a try for the case where it never happened.
            registerReceiver(tripMessageReceiver, new IntentFilter(mDiscussionId));
            mDiscussionPositionOnPreviousScreen = previousIntent.getIntExtra("position", 0);
        }

        CareerKhojjLogin login = new CareerKhojjLogin(mContext);
        // mUserId goes into every request body and decides which comment rows use the reversed
        // layout.
        mUserId = login.getUserId();

        mIvAddToWatchlist = (ImageView) findViewById(R.id.ivAddToWatchlist);
        mIvAddToWatchlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding and removing both post to this one endpoint with the same parameters;
                // only the dialog wording and the reported outcome differ.
                final String url = RestApi.addToWatchlistClass().toString();

                // The flag holds the state from the last details load or watchlist success: false
                // offers to add, true offers to remove.
                if (!mIsAddedToWatchlist) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("Add to your watchlist")
                            .setMessage("Are you sure want to add this topic to your watchlist?")
                            .setPositiveButton("ADD TO WATCHLIST", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Utility.isOnline(mContext)) {
                                        // mIsAddedToWatchlist is read when the button is pressed
                                        // and passed on, so the response handler knows which
                                        // action it confirms.
                                        addToWatchlist(url, mDiscussionId, mIsAddedToWatchlist, mIvAddToWatchlist);
                                    } else {
                                        // Offline, nothing is sent and both the flag and the icon
                                        // stay as they were.
                                        Toast.makeText(mContext, getString(R.string.msg_add_to_watchlist_failed), Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else {
                    new AlertDialog.Builder(mContext)
                            .setTitle(getString(R.string.msg_remove_from_watchlist_dialog_title))
                            .setMessage(getString(R.string.msg_remove_from_watchlist_dialog_message))
                            .setPositiveButton(getString(R.string.btn_remove_from_watchlist_dialog_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Utility.isOnline(mContext)) {
                                        addToWatchlist(url, mDiscussionId, mIsAddedToWatchlist, mIvAddToWatchlist);
                                    } else {
                                        Toast.makeText(mContext, getString(R.string.msg_add_to_watchlist_failed), Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.btn_remove_from_watchlist_dialog_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            }
        });


        // Initial load: online fetches from the server, offline falls back to the cached copy for
        // this id; with neither, no details are filled in.
        final String url = RestApi.getClassroomDiscussionDetails().toString();
        Log.i("url", url);
        if (Utility.isOnline(mContext)) {
            getDiscussionDetails(url);
        } else {

            // The same online-or-cache choice is repeated in onActivityResult and in the success
            // path of addRating.
            if (SharedPreferenceUtil.contains("discussion_detail" + mDiscussionId)) {
                fillDiscusstion(SharedPreferenceUtil.getString("discussion_detail" + mDiscussionId, ""));
            }
        }
    }

    /**
     * Posts discussion_id and user_id; on a status-0 reply it caches the raw JSON and renders it.
     * The progress bar shows during the request and is hidden on both success and error, and an
     * error leaves the cache and views untouched.
     */
    private void getDiscussionDetails(String url) {
        Log.d(TAG, "getDiscussionDetails: ");
        // Tag used to cancel the request
        String tag_json_obj = "json_news_req";

        mPbLoading.setVisibility(View.VISIBLE);


        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        mPbLoading.setVisibility(View.GONE);

                        // Content is revealed for any reply Utility.isNotNull accepts, even one
                        // with an error status, so data already rendered stays on screen.
                        if (Utility.isNotNull(response)) {
                            llContent.setVisibility(View.VISIBLE);
                            try {
                                JSONObject jObject = new JSONObject(response);
                                // optInt returns 0 when "status" is missing or not numeric, so a
                                // reply without that key is treated like status 0 and cached.
                                int statusCode = jObject.optInt("status");

                                if (statusCode == 0) {

                                    // cache the discussion details for offline use
                                    SharedPreferenceUtil.putValue("discussion_detail" + mDiscussionId, response);
                                    SharedPreferenceUtil.save();
                                    fillDiscusstion(response);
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
                // Sent as the form-encoded POST body; the explicit Content-Type header below
                // matches that encoding.
                params.put("discussion_id", mDiscussionId);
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

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

    }

    /**
     * Renders a details reply from the server or from the cache. The progress bar is hidden and
     * the content shown first, so even a reply that fails to parse leaves the content area
     * visible.
     */
    public void fillDiscusstion(String response) {
        mPbLoading.setVisibility(View.GONE);
        llContent.setVisibility(View.VISIBLE);
        Log.d(TAG, "onCreate: " + response);
        try {
            JSONObject jObject = new JSONObject(response);
            // getJSONObject throws when "data" is missing, so nothing below runs; the opt* reads
            // after it return empty strings or false instead of throwing.
            JSONObject jsonData = jObject.getJSONObject("data");
            String title = jsonData.optString("title");
            String desc = jsonData.optString("n_desc");
            String postedBy = jsonData.optString("posted_by");
            String createdAt = jsonData.optString("created_at");
            String userRating = jsonData.optString("user_rating");
            String avgRating = jsonData.optString("avg_rating");
            // optBoolean returns false when the key is missing, so such a reply shows the add
            // icon.
            mIsAddedToWatchlist = jsonData.optBoolean("watchlist_status");

            // The icon shows the action available: the add icon while the topic is not in the
            // watchlist, the remove icon once it is.
            if (!mIsAddedToWatchlist) {
                mIvAddToWatchlist.setImageResource(R.drawable.ic_content_added);
            } else {
                mIvAddToWatchlist.setImageResource(R.drawable.ic_content_remove);
            }

            if (Utility.isNotNull(userRating)) {
                // A value such as "3.5" becomes 3.5; a non-numeric string throws and skips the
                // rest of the rendering.
                mUserRating = Float.parseFloat(userRating);
                // Animates the bar's "rating" property from its current value to mUserRating over
                // 600 ms.
                ObjectAnimator anim = ObjectAnimator.ofFloat(rbUserRating, "rating", mUserRating);
                anim.setDuration(600);
                anim.start();
            }


            Date date = Utility.sqlStringToDate(createdAt);
            // Shows the creation time relative to now, such as " 5 minutes ago", with a leading
            // space.
            tvTopicDate.setText(" " + DateUtils.getRelativeTimeSpanString(mContext, date.getTime(), false).toString());

            // An average missing from the reply is shown as "0.0".
            if (Utility.isNotNull(avgRating)) {
                tvAvgRating.setText(avgRating);
            } else {
                tvAvgRating.setText("0.0");
            }


            if (Utility.isNull(postedBy)) {
                postedBy = "No Name";
            }
            tvTopicBy.setText(postedBy);
            tvTopicName.setText(title);
            tvTopicDesc.setText(desc);

            // Both the list and the view are emptied first, so a reload after rating or commenting
            // replaces the rows instead of adding to them.
            mCommentList.clear();

            llComments.removeAllViews();
            JSONArray commentArray = jsonData.optJSONArray("comments");

            // With no comments, llComments stays empty and its visibility is not changed here.
            if (commentArray != null && commentArray.length() > 0) {
                for (int i = 0; i < commentArray.length(); i++) {
                    mCommentList.add(new ClassDiscussionComment(commentArray.getJSONObject(i)));
                }

                if (mCommentList.size() > 0) {

                    llComments.setVisibility(View.VISIBLE);
                    // one extra row: index 0 is the header row
                    for (int i = 0; i < mCommentList.size() + 1; i++) {
                        // Three comments give four views at positions 0 to 3; positions 1 to 3 map
                        // to list indexes 0 to 2.
                        llComments.addView(addCommentArea(i));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one row of llComments. Position 0 returns the header layout unchanged; any other
     * position fills a comment layout from mCommentList at position - 1 and gives it its own
     * slide-in animation and rating handler.
     */
    private View addCommentArea(final int position) {
        View v;
        Animation animation;
        // comment rows start after the header row at position 0
        final int temp = position - 1;
        // Returning here keeps temp, which is -1 for the header, from being used as an index.
        if (position == 0) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.custom_comment_row, null);
            return v;
        } else {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Comments by other users slide in from the left; the user's own comments use the
            // mirrored layout and slide in from the right.
            if (!mCommentList.get(temp).getUserId().equals(mUserId)) {
                v = inflater.inflate(R.layout.custom_discussion_comment_layout, null);
                animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
            } else {
                v = inflater.inflate(R.layout.custom_discussion_comment_layout_reverse, null);
                animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
            }

            // Each row starts 100 ms after the one before it, so the third comment (temp 2) begins
            // at 200 ms and the rows appear in a cascade.
            long startOffset = temp * 100;
            animation.setStartOffset(startOffset);
            v.startAnimation(animation);

        }


        TextView tvCommentDesc = (TextView) v.findViewById(R.id.tvCommentDesc);
        final String commentText = mCommentList.get(temp).getCommentText();
        tvCommentDesc.setText(commentText);


        TextView tvCommentBy = (TextView) v.findViewById(R.id.tvCommentBy);
        String text = "<b>" + mCommentList.get(temp).getPostedBy() + "</b>";
        // Wrapping the name in b tags and passing it through Html.fromHtml makes it bold; any
        // markup in the name itself is interpreted as well.
        tvCommentBy.setText(Html.fromHtml(text));

        TextView tvCommentDate = (TextView) v.findViewById(R.id.tvCommentDate);
        final Date date = Utility.sqlStringToDate(mCommentList.get(temp).getCreatedAt());
        String formatted_date = DateUtils.getRelativeTimeSpanString(mContext, date.getTime(), false).toString();
        tvCommentDate.setText(Html.fromHtml(formatted_date));

        final RatingBar ratingBar = (RatingBar) v.findViewById(R.id.rbCommentRatings);
        // The comment's average arrives as a string; Float.parseFloat throws on a non-numeric
        // value, which ends row building in fillDiscusstion.
        ratingBar.setRating(Float.parseFloat(mCommentList.get(temp).getAvgRating()));

        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only the initial press opens the dialog, so one tap opens one dialog and not one
                // per move or release event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // temp is captured for this row, so the dialog rates the comment shown in it.
                    showRatingDialog("comment", mCommentList.get(temp).getCommentId());
                }
                // Returning true keeps the rating bar from changing its own rating on touch.
                return true;
            }
        });

        TextView tvLocation = (TextView) v.findViewById(R.id.tvLocation);
        String strLocation = "<b>" + mCommentList.get(temp).getCity() + "</b>";

        tvLocation.setText(Html.fromHtml(strLocation));

        TextView tvRatingBy = (TextView) v.findViewById(R.id.tvRatingBy);
        // Any count of one or more is shown in parentheses, so "3" becomes "(3)"; zero or a
        // negative count shows "(0)", and a non-numeric count throws.
        if (Integer.parseInt(mCommentList.get(temp).getNumOfRating()) == 1) {
            tvRatingBy.setText("(" + mCommentList.get(temp).getNumOfRating() + ")");
        } else if (Integer.parseInt(mCommentList.get(temp).getNumOfRating()) > 0) {
            tvRatingBy.setText("(" + mCommentList.get(temp).getNumOfRating() + ")");
        } else {
            tvRatingBy.setText("(0)");
        }
        final ImageView ivUserImage = (ImageView) v.findViewById(R.id.ivUserImage);

        final String profilePic = mCommentList.get(temp).getPostedByPic();
        // Without a picture URL, the image view keeps whatever its layout defines.
        if (Utility.isNotNull(profilePic)) {
            // fit() sizes the image to the view's measured bounds, and the placeholder shows while
            // the image loads.
            Picasso.with(mContext).load(profilePic).fit().
                    placeholder(R.drawable.user)
                    .into(ivUserImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            // A failed download falls back to the same drawable used as the
                            // placeholder.
                            ivUserImage.setImageResource(R.drawable.user);
                        }
                    });
        }

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reloads only after ClassAddCommentActivity reports RESULT_OK for ADD_COMMENT, so a
        // cancelled editor leaves the screen as it is.
        if (requestCode == ADD_COMMENT && resultCode == RESULT_OK) {
            final String url = RestApi.getClassroomDiscussionDetails().toString();
            if (Utility.isOnline(mContext)) {
                getDiscussionDetails(url);
            } else {

                // Only getDiscussionDetails writes this cache, so offline it holds the details as
                // they were last fetched.
                if (SharedPreferenceUtil.contains("discussion_detail" + mDiscussionId)) {
                    fillDiscusstion(SharedPreferenceUtil.getString("discussion_detail" + mDiscussionId, ""));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Shows the rating dialog for the discussion or for one comment; via is "discussion" or
     * "comment", and commentId is the id of the item being rated.
     */
    private void showRatingDialog(final String via, final String commentId) {
        final Dialog mDialog;

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.rating_dialog);
        mDialog.show();


        TextView tvRtngTitle = (TextView) mDialog
                .findViewById(R.id.tvRtngTitle);
        tvRtngTitle.setText("Hi , Thanks for rating");

        final RatingBar rbRating = (RatingBar) mDialog.findViewById(R.id.rbRating);

        Button btnSubmitRating = (Button) mDialog.findViewById(R.id.btnSubmitRating);
        btnSubmitRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero rating is refused with a toast and the dialog stays open; any other value
                // closes the dialog, whether or not it could be sent.
                if (rbRating.getRating() != 0) {

                    if (Utility.isOnline(mContext)) {
                        final String url = RestApi.addClassRating().toString();
                        // The float is sent as text, so four stars goes out as "4.0".
                        addRating(url, via, commentId, rbRating.getRating() + "");
                    } else {
                        Toast.makeText(mContext, getString(R.string.msg_no_internet), Toast.LENGTH_LONG).show();
                    }

                    mDialog.dismiss();
                } else {
                    Toast.makeText(mContext, getString(R.string.msg_no_rating), Toast.LENGTH_SHORT).show();
                }
            }

        });


        Button btnCancelRating = (Button) mDialog.findViewById(R.id.btnCancelRating);
        btnCancelRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }

        });
    }

    /**
     * Posts a rating and, on status 0, reloads the details so the averages and counts refresh; the
     * wait dialog is dismissed on both success and error.
     */
    private void addRating(String url, final String ratingType, final String commentId, final String rating) {
        // Tag used to cancel the request
        String tag_json_obj = "json_news_req";


        final ProgressDialog pbDialog = new ProgressDialog(mContext);
        pbDialog.setMessage("Please Wait");
        // The user can close the wait dialog by touching outside it; the request keeps running.
        pbDialog.setCanceledOnTouchOutside(true);
        // Skipping show on a finishing activity avoids attaching a dialog window to an activity
        // that is closing; the isShowing checks below then make dismiss a no-op.
        if (!isFinishing()) {

            pbDialog.show();
        }

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        if (pbDialog.isShowing()) {
                            pbDialog.dismiss();
                        }
                        if (Utility.isNotNull(response)) {
                            llContent.setVisibility(View.VISIBLE);
                            try {
                                JSONObject jObject = new JSONObject(response);
                                int statusCode = jObject.optInt("status");

                                // optInt gives 0 for a missing status, so such replies also
                                // trigger the reload.
                                if (statusCode == 0) {

                                    final String url = RestApi.getClassroomDiscussionDetails().toString();
                                    if (Utility.isOnline(mContext)) {
                                        getDiscussionDetails(url);
                                    } else {

                                        if (SharedPreferenceUtil.contains("discussion_detail" + mDiscussionId)) {
                                            fillDiscusstion(SharedPreferenceUtil.getString("discussion_detail" + mDiscussionId, ""));
                                        }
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
                if (pbDialog.isShowing()) {
                    pbDialog.dismiss();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Any type other than "discussion", compared without regard to case, is sent as a
                // comment rating under commentId.
                if (ratingType.equalsIgnoreCase("discussion")) {
                    params.put("discussion_id", mDiscussionId);
                } else {
                    params.put("comment_id", commentId);
                }
                params.put("user_id", mUserId);
                params.put("rating", rating);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

    }

    /**
     * Sends one watchlist change for discussionId. wasAddedToWatchlist is the state before the
     * change; on status 0 the handler flips mIsAddedToWatchlist and swaps the icon on ivTarget to
     * the opposite action. Errors and non-zero statuses change neither.
     */
    private void addToWatchlist(String url, final String discussionId, final boolean wasAddedToWatchlist, final ImageView ivTarget) {
        String tag_json_obj = "json_news_req";

        mPbLoading.setVisibility(View.VISIBLE);


        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        mPbLoading.setVisibility(View.GONE);

                        if (Utility.isNotNull(response)) {
                            try {
                                JSONObject jObject = new JSONObject(response);
                                int statusCode = jObject.optInt("status");

                                if (statusCode == 0) {

                                    // Going from not added to added shows the remove icon, the
                                    // same rule fillDiscusstion uses.
                                    if (!wasAddedToWatchlist) {
                                        Toast.makeText(mContext, "Discussion successfully added to your watchlist", Toast.LENGTH_SHORT).show();
                                        ivTarget.setImageResource(R.drawable.ic_content_remove);
                                        mIsAddedToWatchlist = true;
                                    } else {
                                        Toast.makeText(mContext, "Discussion was successfully removed from your watchlist", Toast.LENGTH_SHORT).show();
                                        ivTarget.setImageResource(R.drawable.ic_content_added);
                                        mIsAddedToWatchlist = false;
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
                Map<String, String> params = new HashMap<>();
                params.put("discussion_id", discussionId);
                params.put("user_id", mUserId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

    }


    /**
     * The toolbar's up arrow has the id android.R.id.home; it is handled like the back button and
     * reported as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean b;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                b = true;
                break;

            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, and the catch absorbs it.
            unregisterReceiver(tripMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();

        }

        if (adview != null) {
            adview.destroy();
        }

        // super.onDestroy runs last, after the receiver and the ad view are cleaned up.
        super.onDestroy();
    }

}
