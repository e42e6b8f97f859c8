/*
 * On create the screen registers a receiver whose action is the discussion id. It then either
 * requests the details or, offline, fills itself from the reply saved under DISCUSSION_DETAIL1
 * plus the id. Each accepted details reply is saved and passed to fillDiscussion, which rebuilds
 * the header and a new comment adapter. Adding a comment posts separately and, on success,
 * requests the details again. onResume sets the static chat flags that route pushes here and
 * onPause clears the open flag; the receiver is removed in onDestroy.
 */
package com.dordazo.discussionModule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Utility;
import com.dordazo.discussionModule.Adapter.AdapterDiscussionDetailsComments;
import com.dordazo.webserviceConstant.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One discussion (extra "discussionId"): its text, its attachments (listed by
 * DiscussionAttachment) and its comments, with a field to add a comment. Both requests go to
 * api.php; after a comment is added the details are loaded again. While the screen is shown,
 * pushes about this discussion are broadcast to it (action = the discussion id) instead of
 * notified.
 */
public class DiscussionDetails extends AppCompatActivity implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    TextView tvDiscussionDetailsTitle, tvDiscussionDetailsBy, tvDiscussionDetailsDate, tvDiscussionDetailsDesc,
            tvDiscussionDetailsCount;
    Button btDiscussionDetailsAttachment, btDiscussionDetailsSend;
    EditText etDiscussionDetailsComment;
    ListView lvDiscussionDetailsComments;
    /**
     * Taken from the intent; serves as the receiver's action, the cache key suffix and the
     * discussion_id of both requests.
     */
    private String discussionId;
    /**
     * The "data" object of the last reply filled in; the attachment button reads its array.
     */
    private JSONObject discussionObject;
    /**
     * Null until the first fill; the receiver falls back to a full reload while it is null.
     */
    private AdapterDiscussionDetailsComments adapterComments;

    /**
     * "cdc" carries a new comment (extra "msg"); a like ("toc", "ld") reloads the details.
     */
    private final BroadcastReceiver commentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calling equalsIgnoreCase on the literal means a missing "type" is not an error; it
            // simply takes the reload branch, as any type other than "cdc" does.
            if ("cdc".equalsIgnoreCase(intent.getStringExtra("type")) && adapterComments != null) {
                try {
                    // If "msg" is missing or is not JSON, the exception is only logged and no
                    // comment is added.
                    adapterComments.addDiscussionDetailsComments(new JSONObject(intent.getStringExtra("msg")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                getDiscussionDetails();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Discussion");
        CommonUtil.eventCall("Discussion detail page");

        tvDiscussionDetailsTitle = (TextView) findViewById(R.id.tvDiscussionDetailsTitle);
        tvDiscussionDetailsBy = (TextView) findViewById(R.id.tvDiscussionDetailsBy);
        tvDiscussionDetailsDate = (TextView) findViewById(R.id.tvDiscussionDetailsDate);
        tvDiscussionDetailsDesc = (TextView) findViewById(R.id.tvDiscussionDetailsDesc);
        tvDiscussionDetailsCount = (TextView) findViewById(R.id.tvDiscussionDetailsCount);
        btDiscussionDetailsAttachment = (Button) findViewById(R.id.btDiscussionDetailsAttachment);
        btDiscussionDetailsSend = (Button) findViewById(R.id.btDiscussionDetailsSend);
        etDiscussionDetailsComment = (EditText) findViewById(R.id.etDiscussionDetailsComment);
        lvDiscussionDetailsComments = (ListView) findViewById(R.id.lvDiscussionDetailsComments);
        btDiscussionDetailsAttachment.setOnClickListener(this);
        btDiscussionDetailsSend.setOnClickListener(this);

        discussionId = getIntent().getStringExtra("discussionId");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity, not only while it is resumed.
        registerReceiver(commentReceiver, new IntentFilter(discussionId));

        // Offline with no saved copy, the screen stays empty.
        if (Utility.isOnline(this)) {
            getDiscussionDetails();
        } else if (SharedPreferenceUtil.contains(com.dordazo.common.Constants.saveEvents.DISCUSSION_DETAIL1 + discussionId)) {
            try {
                fillDiscussion(new JSONObject(SharedPreferenceUtil.getString(com.dordazo.common.Constants.saveEvents.DISCUSSION_DETAIL1 + discussionId, "")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GcmMessageHandler broadcasts comments and likes of the open discussion to this screen.
        Constants.CHECK_CHAT_OPEN = true;
        Constants.CHECK_CHAT_CLASS = discussionId;
    }

    @Override
    protected void onPause() {
        // Only the open flag is cleared; CHECK_CHAT_CLASS keeps the id until the next onResume
        // replaces it.
        Constants.CHECK_CHAT_OPEN = false;
        super.onPause();
    }

    public void getDiscussionDetails() {
        String url = Constants.BASE_URL + "api.php";
        Map<String, String> params = new HashMap<String, String>();
        // The stored user id is used, with the login helper's id as the default when none is
        // stored.
        params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()));
        params.put("api_key", "124");
        params.put("rquest", "getDiscussionDetails");
        params.put("discussion_id", discussionId);
        Log.i("params", params.toString());
        com.dordazo.common.utils.CommonUtil.showProgressDialog(this, "Getting data");
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        // 20 s timeout with zero retries, so Volley sends each request once.
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, (float) 1.0));
        AppController.getInstance().addToRequestQueue(dataRequest, "Discussion Details");
    }

    public void addComment(String comment) {
        String url = Constants.BASE_URL + "api.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()));
        params.put("rquest", "addComment");
        params.put("discussion_id", discussionId);
        // Emoji are sent as cheat-sheet codes, as for the discussion text.
        params.put("comment", EmojiMapUtil.replaceUnicodeEmojis(comment));
        Log.i("params", params.toString());
        com.dordazo.common.utils.CommonUtil.showProgressDialog(this, "Please wait");
        // A separate listener is used because this reply is judged by status and code rather than
        // by API_key; errors still go to this activity's onErrorResponse.
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
                // The reply carries no API_key; a failure has a non-zero status.
                if (response.optInt("status") == 0 && response.optInt("code") == 0) {
                    etDiscussionDetailsComment.setText("");
                    // The list behind this screen reloads to show the new comment count.
                    setResult(RESULT_OK);
                    // The reload builds a new adapter from the server's list, which now holds the
                    // new comment.
                    getDiscussionDetails();
                } else {
                    Toast.makeText(DiscussionDetails.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, (float) 1.0));
        AppController.getInstance().addToRequestQueue(dataRequest, "Discussion Comment");
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Shared by both requests: the progress dialog is closed and the generic network error
        // shown.
        com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
        com.dordazo.common.utils.CommonUtil.internetError(this);
    }

    @Override
    public void onResponse(JSONObject response) {
        com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
        // Acceptance needs code 0 and the same key that was sent as api_key; a missing code reads
        // as 0 through optInt.
        if (response.optInt("code") == 0 && response.optInt("API_key") == 124) {
            // The whole reply is stored, so the offline path in onCreate can pass it to
            // fillDiscussion unchanged.
            SharedPreferenceUtil.putValue(com.dordazo.common.Constants.saveEvents.DISCUSSION_DETAIL1 + discussionId, response.toString());
            SharedPreferenceUtil.save();
            fillDiscussion(response);
        } else {
            Toast.makeText(this, response.optString("message"), Toast.LENGTH_SHORT).show();
        }
    }

    public void fillDiscussion(JSONObject response) {
        discussionObject = response.optJSONObject("data");
        // Without "data", the views keep what they already show.
        if (discussionObject == null) {
            return;
        }
        tvDiscussionDetailsTitle.setText(discussionObject.optString("c_title"));
        // The description comes with emoji as cheat-sheet codes and is shown with the emoji
        // characters.
        tvDiscussionDetailsDesc.setText(EmojiMapUtil.replaceCheatSheetEmojis(discussionObject.optString("c_desc")));
        tvDiscussionDetailsBy.setText(Utility.isNull(discussionObject.optString("user_name")) ? "No Name" : discussionObject.optString("user_name"));
        try {
            // Reformats the server timestamp to a month abbreviation and day; if parsing fails,
            // the date view keeps its previous text.
            tvDiscussionDetailsDate.setText(new SimpleDateFormat("MMM dd").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(discussionObject.optString("created_at"))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Absent counts read as 0, for example "0 Likes  0 Views".
        tvDiscussionDetailsCount.setText(discussionObject.optInt("likes") + " Likes  " + discussionObject.optInt("views") + " Views");

        // The key is read as "attachements", the same spelling onClick uses.
        JSONArray attachments = discussionObject.optJSONArray("attachements");
        if (attachments != null && attachments.length() > 0) {
            btDiscussionDetailsAttachment.setText("Attachments (" + attachments.length() + ")");
            btDiscussionDetailsAttachment.setVisibility(View.VISIBLE);
        } else {
            btDiscussionDetailsAttachment.setVisibility(View.GONE);
        }

        JSONArray comments = discussionObject.optJSONArray("comments");
        // A missing comments array gives an empty adapter, so the receiver can still append to it.
        adapterComments = new AdapterDiscussionDetailsComments(this, comments != null ? comments : new JSONArray());
        lvDiscussionDetailsComments.setAdapter(adapterComments);
        // Scrolls to the last item, the newest comment.
        lvDiscussionDetailsComments.setSelection(adapterComments.getCount() - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btDiscussionDetailsAttachment:
                // The attachments are passed as a JSON string; the button is only made visible
                // when that array exists and is not empty.
                startActivity(new Intent(this, DiscussionAttachment.class).putExtra("attachmentArray", discussionObject.optJSONArray("attachements").toString()));
                break;
            case R.id.btDiscussionDetailsSend:
                // Text made of only spaces is rejected, and the same trimmed text is what
                // addComment sends.
                if (TextUtils.isEmpty(etDiscussionDetailsComment.getText().toString().trim())) {
                    Toast.makeText(this, "Please Enter Comment", Toast.LENGTH_SHORT).show();
                } else if (!Utility.isOnline(this)) {
                    com.dordazo.common.utils.CommonUtil.internetError(this);
                } else {
                    addComment(etDiscussionDetailsComment.getText().toString().trim());
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opened from a notification there is no screen behind this one, so the app's home opens.
        if (getIntent().getBooleanExtra("back", false)) {
            com.dordazo.common.utils.CommonUtil.redirectToBack(this);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered; that exception is only
            // logged, so the activity is still destroyed.
            unregisterReceiver(commentReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
