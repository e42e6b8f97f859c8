/*
 * Checks the typed comment on the device, then sends it as a form-encoded POST through the app's
 * shared Volley queue. The progress bar stays visible while the request runs and is hidden on both
 * the response and the error path. A status other than 0 shows the server's "msg" and keeps the
 * screen and its text open for another try; an empty or unparsable reply changes nothing beyond
 * hiding the bar.
 */
package com.dordazo.classroom;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dordazo.R;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Utility;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.RestApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a comment to the class discussion whose id comes in the extra "ID". It posts to
 * api.php?rquest=addComment like the details screen's rating and watchlist calls, and closes with
 * RESULT_OK on status 0 so that the details screen reloads.
 */
public class ClassAddCommentActivity extends AppCompatActivity {

    private String mDiscussionId;
    private String mUserId;
    private EditText etComment;
    private ProgressBar mPbLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_add_comment);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Add comment");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Read once here; getParams sends this value as discussion_id.
        mDiscussionId = getIntent().getStringExtra("ID");
        // The poster's id comes from the login store and is sent as user_id.
        mUserId = new CareerKhojjLogin(this).getUserId();
        etComment = (EditText) findViewById(R.id.etComment);
        mPbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        Button btnPostComment = (Button) findViewById(R.id.btnPostComment);
        btnPostComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a comment of only spaces counts as empty and is not sent.
                String comment = etComment.getText().toString().trim();
                if (TextUtils.isEmpty(comment)) {
                    Toast.makeText(ClassAddCommentActivity.this, "Please write a comment", Toast.LENGTH_SHORT).show();
                } else if (Utility.isOnline(ClassAddCommentActivity.this)) {
                    addComment(comment);
                } else {
                    Toast.makeText(ClassAddCommentActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void addComment(final String comment) {
        mPbLoading.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, RestApi.addClassDiscussionComment().toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mPbLoading.setVisibility(View.GONE);
                        // A null or empty reply hides the bar and leaves the screen as it was.
                        if (Utility.isNotNull(response)) {
                            try {
                                JSONObject jObject = new JSONObject(response);
                                if (jObject.optInt("status") == 0) {
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    Toast.makeText(ClassAddCommentActivity.this, jObject.optString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A malformed reply is only logged: no toast appears and the
                                // screen stays open.
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPbLoading.setVisibility(View.GONE);
                Toast.makeText(ClassAddCommentActivity.this, getString(R.string.msg_something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this while building the body; comment is final so the anonymous
                // request can capture it.
                Map<String, String> params = new HashMap<String, String>();
                params.put("discussion_id", mDiscussionId);
                params.put("user_id", mUserId);
                params.put("comment", comment);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Declares the form encoding that the parameters from getParams are sent in.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // 20-second timeout with no retries, so a POST that timed out after reaching the server is
        // not sent again as a duplicate comment.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        // Queued on the shared AppController queue under the tag "json_news_req".
        AppController.getInstance().addToRequestQueue(request, "json_news_req");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes without setting a result, so the caller sees RESULT_CANCELED and does not
        // reload.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
