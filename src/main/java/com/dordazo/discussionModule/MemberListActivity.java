/*
 * Shows the members of a class room and its cover image. It loads them with a form-encoded POST
 * and caches the raw reply in shared preferences so it can be reused offline. onCreate reads the
 * class fields from the launching Intent, takes user_id from the login helper and class_id from
 * stored preferences, then calls getMemberInfo. getMemberInfo passes either the live or the cached
 * JSON through fillMemberList into the RecyclerView adapter. Admins, flagged by the stored
 * is_admin value, can tap the cover to upload a new image through onActivityResult and doUpload,
 * and can open the edit screen. MakeAdmin and RemoveAdmin post a role change and reload the list
 * on status 0.
 */
package com.dordazo.discussionModule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.calenderModule.utill.MultipartRequestJson;
import com.dordazo.classroom.EditClassRoomActivity;
import com.dordazo.classroom.adapter.MemberListAdapterRecycle;
import com.dordazo.classroom.model.MemberData;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Utility;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.AppResources;
import com.dordazo.webserviceConstant.RestApi;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberListActivity extends AppCompatActivity {

    Toolbar tbMemberList;
    String classRoomTitle;
    RecyclerView rvMemberList;
    /**
     * Backing list shared with the adapter; fillMemberList clears and refills it on every load, so
     * a reload replaces rows instead of appending to them.
     */
    private ArrayList<MemberData> mMemberList = new ArrayList<>();
    private String user_id;
    private String class_id;
    /**
     * Class details copied from the launching Intent only so they can be forwarded unchanged to
     * EditClassRoomActivity when the edit menu item is chosen; any that are null are left out of
     * that Intent.
     */
    String class_catid, class_cat, class_city, class_desc, class_type, class_amount, class_countryid, class_cityid;
    MemberListAdapterRecycle memberListAdapter;
    CoordinatorLayout coMemberList;
    ImageView ivMemberList;
    /**
     * Request code passed to the image picker and matched in onActivityResult to start the cover
     * upload.
     */
    private static final int ACTION_SELECT_IMAGE = 1;
    AppBarLayout app_bar;
    private String TAG = "yes";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list);

        // Records an analytics-style event with the page label before any view work happens.
        CommonUtil.eventCall("Member page");

        tbMemberList = (Toolbar) findViewById(R.id.tbMemberList);
        setSupportActionBar(tbMemberList);
        // Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home by
        // finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent() != null) {
            classRoomTitle = getIntent().getStringExtra("class_name");
            class_id = getIntent().getStringExtra("class_id");
            class_catid = getIntent().getStringExtra("class_catid");
            class_cat = getIntent().getStringExtra("class_cat");
            class_city = getIntent().getStringExtra("class_city");
            class_desc = getIntent().getStringExtra("class_desc");
            class_type = getIntent().getStringExtra("class_type");
            class_amount = getIntent().getStringExtra("class_amount");
            class_countryid = getIntent().getStringExtra("class_countryid");
            class_cityid = getIntent().getStringExtra("class_cityid");
            // The toolbar title comes from the class_name extra, so it stays null if the caller
            // did not supply one.
            getSupportActionBar().setTitle(classRoomTitle);
        }

        CareerKhojjLogin ckLogin = new CareerKhojjLogin(this);
        user_id = ckLogin.getUserId();
        // Replaces any class_id taken from the Intent with the value held in preferences, falling
        // back to "1" when none is stored; every request and cache key below uses this value.
        class_id = SharedPreferenceUtil.getString("class_id", "1");

        app_bar = (AppBarLayout) findViewById(R.id.app_bar);
        coMemberList = (CoordinatorLayout) findViewById(R.id.coMemberList);
        rvMemberList = (RecyclerView) findViewById(R.id.rvMemberList);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        rvMemberList.setLayoutManager(mLinearLayoutManager);
        ivMemberList = (ImageView) findViewById(R.id.ivMemberList);
        // Only admins get a click listener on the cover image, so for everyone else tapping it
        // does nothing and no upload path can start.
        if (SharedPreferenceUtil.getBoolean("is_admin", false)) {

            ivMemberList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtil.selectImageCrop(MemberListActivity.this, ACTION_SELECT_IMAGE);
                }
            });
        }


        // The first load runs as soon as the views are ready; it either posts to the server or,
        // with no connection, reads the cached copy.
        String url = RestApi.memberInfo().toString();
        Log.e("Class Details2", "" + url);
        getMemberInfo(url, MemberListActivity.this);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Two paths: online it posts user_id and class_id and caches the reply; offline it parses the
     * cached reply if one exists and otherwise leaves the list empty without any message.
     */
    private void getMemberInfo(String city_url, final Context mContext) {
        if (com.dordazo.common.utils.CommonUtil.isInternetAvailabel(this)) {
            final ProgressDialog mLoader = new ProgressDialog(mContext);
            mLoader.setMessage("Please Wait");
            mLoader.setCancelable(false);
            // The loader cannot be cancelled, so the screen stays blocked until the response or
            // error listener dismisses it.
            mLoader.show();

            String tag_json_obj = "member_info";
            StringRequest json_obj_request = new StringRequest(Request.Method.POST, city_url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            mLoader.dismiss();
                            if (Utility.isNotNull(response)) {
                                try {
                                    Log.d("Member1", response);
                                    JSONObject jsonObject_Response = new JSONObject(response);
                                    // Cache the response for offline use
                                    SharedPreferenceUtil.putValue("member_list" + class_id + user_id, response);
                                    SharedPreferenceUtil.save();
                                    // The reply is stored before parsing, so a body that is valid
                                    // JSON but lacks the expected arrays is still cached and
                                    // reused offline.
                                    fillMemberList(jsonObject_Response);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    mLoader.dismiss();
                    // Any network or server error shows a single-button dialog whose OK closes
                    // this screen, returning the user to the previous one.
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                    alertDialog.setTitle("Class Room");
                    alertDialog.setMessage("Error From Server");
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    alertDialog.show();
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", user_id);
                    params.put("class_id", class_id);

                    Log.e("params => ", params.toString());
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };

            // 20000 ms timeout with zero retries, so a slow server fails once after 20 seconds and
            // triggers the error dialog instead of resending the POST.
            json_obj_request.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The tag lets the shared queue in AppController identify requests of this kind.
            AppController.getInstance().addToRequestQueue(json_obj_request, tag_json_obj);
        } else {
            // Offline: fall back to the cached member list
            if (SharedPreferenceUtil.contains("member_list" + class_id + user_id)) {
                try {
                    JSONObject jsonObject = new JSONObject(SharedPreferenceUtil.getString("member_list" + class_id + user_id, ""));
                    fillMemberList(jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads two arrays: "info" supplies the cover image URL and "member" supplies one MemberData
     * per entry. A missing "info" array ends the method in the catch block before the member list
     * is cleared or filled.
     */
    private void fillMemberList(JSONObject jsonObject_Response) {

        try {
            JSONArray info_city_array = jsonObject_Response.optJSONArray("info");
            JSONArray info_class_member = jsonObject_Response.optJSONArray("member");
            Log.e("TAG", "" + info_city_array);
            Log.e("Member List", "Respo:" + jsonObject_Response.toString());

            for (int j = 0; j < info_city_array.length(); j++) {
                JSONObject innerElem = info_city_array.getJSONObject(j);
                // getString throws when class_image is absent, which also drops into the outer
                // catch; an empty URL simply skips the image load.
                if (innerElem != null && !innerElem.getString("class_image").equalsIgnoreCase("")) {

                    Log.e("Image Link", innerElem.optString("class_image"));
                    // Picasso loads asynchronously and shows cover_bg both while loading and on
                    // failure; if several info entries carry images, the last request to finish
                    // wins.
                    Picasso.with(getApplicationContext())
                            .load(innerElem.optString("class_image"))
                            .error(R.drawable.cover_bg)
                            .placeholder(R.drawable.cover_bg)
                            .into(ivMemberList);


                }
            }
            mMemberList.clear();
            // A missing "member" array leaves the list cleared but the adapter untouched, so
            // earlier rows remain on screen until the adapter is rebuilt.
            if (info_class_member != null) {
                for (int i = 0; i < info_class_member.length(); i++) {

                    // Each JSON member object is handed whole to the MemberData constructor, which
                    // does its own field parsing.
                    mMemberList.add(new MemberData(info_class_member.getJSONObject(i)));
                    memberListAdapter = new MemberListAdapterRecycle(this, mMemberList);
                    rvMemberList.setAdapter(memberListAdapter);

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts new_user_id with the current class_id to the make-admin endpoint. On status 0 it
     * reloads the list so the role change shows, and for status 1 or 101 it only shows the
     * server's msg text.
     */
    public void MakeAdmin(final String new_user_id, final Context mContext) {

        Log.e(TAG, "INTO MAKE ADMIN OWNER");
        String tag_json_obj = "json_news_req";

        String url = RestApi.makeAdmin().toString();
        Log.e(TAG, "MAKE ADMIN URL >>" + url);

        // The dialog is built on the passed Context, so the caller must supply one that can host a
        // dialog, such as this activity.
        final ProgressDialog mLoader = new ProgressDialog(mContext);
        mLoader.setMessage("Please Wait");
        mLoader.setCancelable(false);
        mLoader.show();
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty or null body keeps the loader showing, because dismissal only
                        // happens inside this branch or in the error listener.
                        if (Utility.isNotNull(response)) {
                            mLoader.dismiss();
                            Log.d("", "response => " + response);
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                // optInt returns 0 when "status" is missing or not a number, so
                                // such a reply takes the success branch and triggers a reload.
                                int statusCode = jsonResponse.optInt("status");
                                String strMessage = jsonResponse.optString("msg");
                                if (statusCode == 0) {
                                    Log.e(TAG, "SUCCESS");
                                    String url = RestApi.memberInfo().toString();
                                    Log.e(TAG, "memberInfo>>>" + url);
                                    // Reuses getMemberInfo, which opens its own loader and,
                                    // offline, falls back to the cache that still holds the list
                                    // from before this change.
                                    getMemberInfo(url, mContext);
                                    Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();


                                } else if (statusCode == 1) {
                                    Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();
                                } else if (statusCode == 101) {
                                    Log.e(TAG, "NO RECORD");
                                    Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures only close the loader; the user gets no message and the list is not
                // reloaded.
                mLoader.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The target member goes in the user_id field, not the logged-in user; the
                // endpoint gets no other identity from this request.
                params.put("user_id", new_user_id);
                params.put("class_id", class_id);

                Log.e(TAG, "PARAMETER INTO Addmin PERMISSION " + params.toString());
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

    /**
     * Mirror of MakeAdmin against the remove-admin endpoint, with the same params, status handling
     * and reload on status 0.
     */
    public void RemoveAdmin(final String new_user_id, final Context mContext) {
        Log.e(TAG, "INTO REMOVE USER");
        String tag_json_obj = "json_news_req";
        String url = RestApi.removeAdmin().toString();

        Log.e(TAG, "REMOVE URL >>" + url);

        final ProgressDialog mLoader = new ProgressDialog(mContext);
        mLoader.setMessage("Please Wait");
        mLoader.setCancelable(false);
        mLoader.show();
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Utility.isNotNull(response)) {
                            mLoader.dismiss();

                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                // As in MakeAdmin, a missing status reads as 0 and is handled as
                                // success.
                                int statusCode = jsonResponse.optInt("status");
                                String strMessage = jsonResponse.optString("msg");
                                if (statusCode == 0) {
                                    Log.e(TAG, "SUCCESS");
                                    String url = RestApi.memberInfo().toString();
                                    Log.e(TAG, "memberInfo>>>" + url);
                                    getMemberInfo(url, mContext);
                                    Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();

                                } else if (statusCode == 1) {
                                    Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();
                                } else if (statusCode == 101) {
                                    Log.e(TAG, "NO RECORD");
                                    Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are silent here too; only the loader is dismissed.
                mLoader.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", new_user_id);
                params.put("class_id", class_id);

                Log.e(TAG, "PARAMETER INTO Addmin PERMISSION " + params.toString());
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_memberlist, menu);
        MenuItem item = menu.findItem(R.id.action_edit);

        // The edit item is visible only when the stored is_admin flag is true, matching the
        // cover-image click rule in onCreate.
        if (SharedPreferenceUtil.getBoolean("is_admin", false)) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        // The superclass result is ignored; returning true always shows the menu.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;

            // Forwards each stored class field that is non-null to the edit screen; null ones are
            // simply omitted rather than sent as null extras.
            case R.id.action_edit:
                Intent myIntent = new Intent(this, EditClassRoomActivity.class);
                if (classRoomTitle != null) {
                    myIntent.putExtra("class_name", classRoomTitle);
                }
                if (class_id != null) {
                    myIntent.putExtra("class_id", class_id);
                }
                if (class_catid != null) {
                    myIntent.putExtra("class_catid", class_catid);
                }
                if (class_cat != null) {
                    myIntent.putExtra("class_cat", class_cat);
                }
                if (class_city != null) {
                    myIntent.putExtra("class_city", class_city);
                }
                if (class_desc != null) {
                    myIntent.putExtra("class_desc", class_desc);
                }
                if (class_type != null) {
                    myIntent.putExtra("class_type", class_type);
                }
                if (class_amount != null) {
                    myIntent.putExtra("class_amount", class_amount);
                }
                if (class_countryid != null) {
                    myIntent.putExtra("class_countryid", class_countryid);
                }
                if (class_cityid != null) {
                    myIntent.putExtra("class_cityid", class_cityid);
                }

                // Request code 555 is not matched in onActivityResult, so returning from the edit
                // screen does not reload the member list.
                startActivityForResult(myIntent, 555);
                break;

            case R.id.action_search2:

                // The search field comes from the menu item's action view; the filter listener is
                // attached only when this item is selected.
                SearchView searchView = (SearchView) item.getActionView();
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Filtering needs an adapter, which exists only after fillMemberList has
                        // added at least one member; before that, typed text is ignored.
                        if (memberListAdapter != null && memberListAdapter.getFilter() != null) {
                            memberListAdapter.getFilter().filter(newText);
                        }
                        // Returning true marks the change as handled so SearchView takes no
                        // default action of its own.
                        return true;
                    }
                });

            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }

        return flag;
    }

    /**
     * Sends the image at the given path as a multipart POST with user_id and class_id, using
     * "class_img" as the file field name.
     */
    public void doUpload(String mAttachmentPath) {

        Log.i("OK", mAttachmentPath);
        File[] file = new File[]{new File(mAttachmentPath)};
        // The endpoint is built from the base server URL rather than RestApi, so it follows
        // whatever value AppResources holds.
        String urlType = AppResources.CK_BASE_SERVER_URL + "add_class_image.php";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);
        params.put("class_id", class_id);

        Log.i("params_upload", params.toString());
        MultipartRequestJson multipartRequest = new MultipartRequestJson(urlType,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response => ", response.toString());
                        // Closes a progress dialog held by the shared utility class; this method
                        // never opens one itself.
                        com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
                        try {

                            // Both branches show the server's msg text, so the status only decides
                            // whether getInt throws when it is missing; the cover keeps the
                            // locally set bitmap either way.
                            int status = response.getInt("status");
                            if (status == 0) {
                                Toast.makeText(MemberListActivity.this, response.optString("msg"), Toast.LENGTH_LONG).show();

                            } else {
                                Toast.makeText(MemberListActivity.this, response.optString("msg"), Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
                        // On any upload failure the shared helper shows its connection-error
                        // message after the progress dialog is closed.
                        com.dordazo.common.utils.CommonUtil.internetError(MemberListActivity.this);
                    }
                }, file, params, "class_img");

        // Same single-attempt policy as the other requests: 20 seconds and no resend of the file.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(multipartRequest, "doUpload");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick for ACTION_SELECT_IMAGE is handled; cancelled picks and other
        // request codes fall through untouched.
        if (requestCode == ACTION_SELECT_IMAGE && resultCode == RESULT_OK) {

            try {
                // Expects the picker to return a Bitmap under the "data" extra; if data or its
                // extras are null the exception is caught and nothing is uploaded.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                // The bitmap is turned into a content Uri and then a file path because doUpload
                // sends a File, not in-memory pixels.
                Uri tempUri = CommonUtil.getImageUri(getApplicationContext(), photo);
                String realPath = CommonUtil.getRealPathFromURI(tempUri, this);
                // The new image is shown before the upload finishes, so the cover changes even if
                // the server later rejects it.
                ivMemberList.setImageBitmap(photo);
                doUpload(realPath);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
