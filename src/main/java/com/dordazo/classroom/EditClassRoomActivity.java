/*
 * Edits an existing group. It fills the form from values saved in SharedPreferenceUtil and from
 * Intent extras, and lets the user build a keyword list in a token completion view. A Volley
 * keyword lookup runs on every text change and feeds the suggestions. On update, the form is
 * posted to the edit endpoint. On success, the returned keywords and the edited fields are written
 * back to shared preferences and the screen closes. The delete menu item sends the same post with
 * is_active set to "0". The text watcher, the keyword response and the update button share state
 * through mList, nonToken and keywordDataGet.
 */
package com.dordazo.classroom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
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
import com.dordazo.classroom.model.CityData;
import com.dordazo.classroom.model.Keyword;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Utility;
import com.dordazo.common.tokenautocomplete.FilteredArrayAdapter;
import com.dordazo.common.tokenautocomplete.TokenCompleteTextView;
import com.dordazo.common.widget.ContactsCompletionView;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.AppResources;
import com.dordazo.webserviceConstant.RestApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditClassRoomActivity extends AppCompatActivity {

    private static final String TAG = EditClassRoomActivity.class.getSimpleName();
    /**
     * Id of the logged-in user, read once in onCreate and sent as userId with every edit post.
     */
    private String mUser_id;
    EditText etAboutClassroom;
    EditText edtClassRoomName;
    /**
     * Filled only by GetCityName from the "cat" array; it is only appended to, so city_search is
     * rebuilt from every city received so far.
     */
    private List<CityData> mResultList = new ArrayList<>();
    private List<String> city_search = new ArrayList<>();
    /**
     * Rebuilt in onCreate from the saved keywords and again on each update click from tokens plus
     * free words; the post itself uses keywordDataGet, not this list.
     */
    private List<Keyword> updatedList = new ArrayList<>();
    ProgressBar mPbLoading;
    ArrayAdapter<Keyword> adapter;
    String create_room_url;

    /**
     * cityId and catId come from Intent extras and stay 0 when the extra is absent; classType is 0
     * for public and 1 for private.
     */
    int cityId, catId, classType;
    RadioButton rbPublic, rbPrivate;
    TextView category;
    EditText etAmount;

    //Keyword token view
    ContactsCompletionView completionView;

    private int CONTACTREQUEST = 888;
    private int CONTACTRESULT = 999;

    /**
     * Words typed after the last comma that are not yet tokens, deduplicated and joined with
     * single spaces plus a trailing space; rebuilt on every text change and read by the update
     * button.
     */
    String nonToken = "";

    /**
     * Defaults to "0" when the Intent carries no class_countryid, and is sent unchanged as
     * countryId.
     */
    String countryid = "0";
    /**
     * Comma-joined keyword string posted as classKeywords, for example "java,android".
     */
    String keywordDataGet = "";

    /**
     * Backing list of the suggestion adapter; it holds the saved keywords, server suggestions and
     * free words added on update, so suggestions grow over the screen's life.
     */
    ArrayList<Keyword> mList = new ArrayList<Keyword>();
    private MenuItem register;
    /**
     * Id of the group being edited, taken from the Intent and sent as classId; it stays null if
     * the extra is missing.
     */
    private String class_id;
    ImageView imageView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_class_room);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Update Group");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Must run before any edit post, because getParams reads mUser_id when Volley builds the
        // request body.
        mUser_id = new CareerKhojjLogin(EditClassRoomActivity.this).getUserId();


        new ArrayAdapter<String>(EditClassRoomActivity.this, R.layout.row_list_city, city_search);
        mPbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        edtClassRoomName = (EditText) findViewById(R.id.popup_job_appaly_edt_classroom);
        etAboutClassroom = (EditText) findViewById(R.id.etAboutClassroom);

        /****
         * show alert dialog
         */
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        // Tapping the info icon shows a dialog explaining public and private groups, titled with
        // the saved institute_name.
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building an AlertDialog
                AlertDialog alertDialog = new AlertDialog.Builder(EditClassRoomActivity.this).create();
                alertDialog.setTitle(SharedPreferenceUtil.getString("institute_name", ""));
                alertDialog.setMessage("Public means your group is visible to all. Private means no one can find your group in listing or search.");
                alertDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


                alertDialog.show();
            }

        });

        // The screen reuses the create layout, so only the button label marks it as an update.
        Button btnCreate = (Button) findViewById(R.id.popup_post_job_btn_create);
        btnCreate.setText("UPDATE");

        rbPublic = (RadioButton) findViewById(R.id.rbPublic);
        rbPrivate = (RadioButton) findViewById(R.id.rbPrivate);

        // The adapter filters mList with keepObject, a case-insensitive prefix match: mask "Ja"
        // keeps "java" but not "ajax". getView reuses convertView when given and shows only the
        // keyword name in the email view.
        adapter = new FilteredArrayAdapter<Keyword>(this, R.layout.person_layout, mList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = l.inflate(R.layout.person_layout, parent, false);
                }

                //in my case i have to show only name not email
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

        //Add Completion View
        completionView = (ContactsCompletionView) findViewById(R.id.popup_post_class_create_keyword);
        // Adding or removing a token both run updateTokenConfirmation.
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
        // A threshold of 0 asks for suggestions without a minimum typed length.
        completionView.setThreshold(0);
        completionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the part after the last comma counts as the word being typed: "java, andr"
                // gives " andr", and subFinal trims it to "andr".
                String myString = completionView.getText().toString().trim();
                String keyword;
                if (myString.contains(",")) {
                    keyword = myString.substring(myString.lastIndexOf(",") + 1);
                    Log.e("keyword if >>", "" + keyword);
                } else {
                    keyword = myString;
                    Log.e("keyword else >> ", "" + keyword);
                }

                final String fKeyword = keyword;

                String subFinal = fKeyword.trim();
                nonToken = subFinal;

                // The segment is split on whitespace and deduplicated through a HashSet, so order
                // is not kept: "c c java" may become "c java " or "java c ".
                String[] a = (nonToken.split("\\s+"));

                // Converting string array to string list
                ArrayList<String> splited = new ArrayList<>();

                //add all string array to list
                for (int i = 0; i < a.length; i++)

                {
                    splited.add(a[i]);
                }

                //remove duplicate string form list
                HashSet<String> hashSet = new HashSet<String>();
                hashSet.addAll(splited);
                splited.clear();
                splited.addAll(hashSet);

                //list to string
                StringBuilder listString = new StringBuilder();
                for (String s111 : splited) {
                    listString.append(s111).append(" ");

                }
                //add all string array to string like as abc ssd nm zamp
                nonToken = listString.toString();

                // A lookup is queued for each text change while there is text and a connection, so
                // fast typing can have several requests in flight.
                if (fKeyword.length() > 0 && Utility.isOnline(EditClassRoomActivity.this)) {
                    getKeyword(subFinal);
                } else {
                    Log.e("Keyword Length", "=>" + fKeyword.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // On update, keywordDataGet is rebuilt from scratch: the tokens are joined by commas in
        // view order, so tokens java and android give "java,android".
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updatedList = new ArrayList<Keyword>();
                keywordDataGet = "";
                for (Object token : completionView.getObjects()) {
                    updatedList.add(new Keyword(token.toString()));

                    if (keywordDataGet.equalsIgnoreCase("")) {
                        keywordDataGet = token.toString();
                    } else {
                        keywordDataGet = keywordDataGet + "," + token.toString();

                    }
                }

                // Free words are appended only when something untokenized was typed; a blank
                // nonToken leaves the tokens alone.
                if (!nonToken.trim().equalsIgnoreCase("")) {
                    String[] strings = nonToken.split(" ");
                    for (int i = 0; i < strings.length; i++) {
                        // nonToken ends with a space and split drops the trailing empty piece. For
                        // nonToken "java c ", the words are "java" and "c", and neither contains
                        // "java c ". Both are therefore appended, giving "...,java,c".
                        if (strings[i].contains(nonToken) == false) {

                            Log.i("not", strings[i] + "==>" + nonToken);

                            if (keywordDataGet.equalsIgnoreCase("")) {
                                keywordDataGet = strings[i];
                            } else {
                                keywordDataGet = keywordDataGet + "," + strings[i];
                            }

                            updatedList.add(new Keyword(strings[i]));
                            mList.add(new Keyword(strings[i]));
                            Log.i("oj", updatedList.get(i).toString());

                        }
                    }
                }
                Log.e(TAG, "final keywordDataGet   >>>" + keywordDataGet);

                // Name and description are both required; keywords may be empty, and then
                // classKeywords is sent as an empty string.
                if (TextUtils.isEmpty(edtClassRoomName.getText().toString()) || TextUtils.isEmpty(etAboutClassroom.getText().toString())) {
                    Toast.makeText(EditClassRoomActivity.this, "Enter Remain Field", Toast.LENGTH_SHORT).show();
                    Log.e("On Create class room", "IF CONDITION >>> ");
                } else {

                    Log.e("On Create class room", "ELSE CONDITION >>> ");

                    create_room_url = RestApi.editClassroomNew().toString();

                    Integer.valueOf(countryid);
                    // The radio state is read at click time, so a change made just before pressing
                    // update is what gets sent.
                    classType = (rbPublic.isChecked() == true) ? 0 : 1;

                    // check is false here, so is_active is left out and the post is a plain
                    // update.
                    EditClassRoom(create_room_url, edtClassRoomName.getText().toString(), keywordDataGet, etAboutClassroom.getText().toString(), classType, false);
                    Log.i("check", "" + SharedPreferenceUtil.getString("class_type", "") + "==>" + SharedPreferenceUtil.getString("class_room_name", "") + "==>" + SharedPreferenceUtil.getString("class_keywords111", "") + "==>" + SharedPreferenceUtil.getString("class_desc", ""));
                }
            }
        });

        //get intent get valuees
        if (getIntent().hasExtra("class_id")) {
            class_id = getIntent().getStringExtra("class_id");
        }

        if (getIntent().hasExtra("class_cityid")) {
            // Integer.parseInt throws NumberFormatException if the extra is null or not a decimal
            // integer, which would end onCreate.
            cityId = Integer.parseInt(getIntent().getStringExtra("class_cityid"));
        }
        if (getIntent().hasExtra("class_catid")) {
            catId = Integer.parseInt(getIntent().getStringExtra("class_catid"));
        }
        if (getIntent().hasExtra("class_cat") && category != null) {
            category.setText(getIntent().getStringExtra("class_cat"));
        }
        if (getIntent().hasExtra("class_amount") && etAmount != null) {
            // An amount of "0" is shown as an empty field rather than as 0.
            etAmount.setText(getIntent().getStringExtra("class_amount").equals("0") ? "" : getIntent().getStringExtra("class_amount"));
        }
        if (getIntent().hasExtra("class_countryid")) {
            countryid = getIntent().getStringExtra("class_countryid");
        }

        // Only a saved class_type of "0" selects public; any other value, including a missing one,
        // selects private.
        if (SharedPreferenceUtil.getString("class_type", "").equalsIgnoreCase("0")) {
            rbPublic.setChecked(true);
        } else {
            rbPrivate.setChecked(true);
        }
        edtClassRoomName.setText(SharedPreferenceUtil.getString("class_room_name", ""));
        etAboutClassroom.setText(SharedPreferenceUtil.getString("class_desc", ""));

        //show keywords
        try {

            updatedList = new ArrayList<Keyword>();
            Log.i("jsonArray", SharedPreferenceUtil.getString("class_keywords111", ""));

            // Saved keywords are a JSON array string written by EditClassRoom on success. An empty
            // or malformed value throws JSONException, which skips both the tokens and setAdapter
            // below; the adapter is then attached by the first keyword response.
            JSONArray jsonKeywords = new JSONArray(SharedPreferenceUtil.getString("class_keywords111", ""));
            for (int i = 0; i < jsonKeywords.length(); i++) {
                // Each saved keyword becomes a suggestion and a token unless contains reports it
                // already present; mList.get(mList.size() - 1) is the keyword just added.
                if (mList.contains(new Keyword(jsonKeywords.optString(i))) == false && updatedList.contains(new Keyword(jsonKeywords.optString(i))) == false) {
                    mList.add(new Keyword(jsonKeywords.optString(i)));
                    updatedList.add(new Keyword(jsonKeywords.optString(i)));
                    completionView.addObject(mList.get(mList.size() - 1));
                }
            }
            // The adapter is attached after mList is filled so the first dropdown already lists
            // the saved keywords.
            if (adapter != null) {
                completionView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Collects each current token's text, one per line, under a heading.
     */
    private void updateTokenConfirmation() {
        final StringBuilder sb = new StringBuilder("Current tokens:\n");
        for (Object token : completionView.getObjects()) {
            sb.append(token.toString());
            sb.append("\n");
        }
    }

    /*
     Looks up keywords matching the typed text and adds the new ones to the suggestion list.
     */
    private void getKeyword(final String keyword) {
        // A successful response has status 0 and an "info" array of objects with a "keyword"
        // field. A name is added to mList only when no entry matches it ignoring case: "Java" is
        // skipped if "java" is present.
        Log.e(TAG, "GET KEYWORD LIST ADD VOLLEY CALLED with keyword => " + keyword);

        String tag_json_obj = "json_news_req";
        String url = RestApi.getKeywords(keyword).toString();
        Log.e(TAG, "KEYWORD FIND url >>> " + url);
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (Utility.isNotNull(response)) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        int statusCode = jsonResponse.optInt("status");
                        if (statusCode == 0) {
                            JSONArray TagsArray = jsonResponse.optJSONArray("info");
                            // A null, empty or non-zero-status response, a JSON error or a network
                            // error leaves mList unchanged.
                            if (TagsArray != null && TagsArray.length() > 0) {
                                for (int i = 0; i < TagsArray.length(); i++) {

                                    String name = TagsArray.optJSONObject(i).optString("keyword");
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

                            // The adapter is reattached and notified so the new names appear in
                            // the open dropdown.
                            if (adapter != null) {
                                completionView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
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
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // Timeout of 20000 ms with 0 retries: a slow request fails once instead of being resent.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets requests in AppController's queue be grouped by purpose.
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Posts to city_url and turns each object in the response's "cat" array into a CityData; the
     * names then become city_search entries.
     */
    private void GetCityName(String city_url) {

        String tag_json_obj = "view_city";

        StringRequest json_obj_request = new StringRequest(Request.Method.POST, city_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (Utility.isNotNull(response)) {
                    try {
                        JSONObject jsonObject_Response = new JSONObject(response);
                        JSONArray info_city_array = jsonObject_Response.optJSONArray("cat");
                        if (info_city_array != null) {
                            for (int i = 0; i < info_city_array.length(); i++)

                            {
                                mResultList.add(new CityData(info_city_array.getJSONObject(i)));
                            }
                        }

                        // city_search is cleared and refilled from the whole of mResultList, so it
                        // mirrors that list after each response.
                        city_search.clear();

                        if (mResultList.size() > 0) {

                            for (int i = 0; i < mResultList.size(); i++) {
                                city_search.add(mResultList.get(i).getKeyword_name());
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
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        json_obj_request.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(json_obj_request, tag_json_obj);
    }

    /**
     * Sends the class room update; when check is true the class is also marked inactive.
     */
    private void EditClassRoom(final String create_room_url, final String classRoomName, final String classRoomKeywords, final String classDesc, final int classType, final Boolean check) {

        String tag_json_obj = "create class room";
        // The spinner stays visible until either listener hides it.
        mPbLoading.setVisibility(View.VISIBLE);
        // The request goes to AppResources.EDIT_CLASS_NEW; the form values are supplied later by
        // getParams.
        StringRequest json_obj_request = new StringRequest(Request.Method.POST, AppResources.EDIT_CLASS_NEW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is hidden first, so it disappears for any response, including a null
                // or unparsable one.
                mPbLoading.setVisibility(View.GONE);
                if (Utility.isNotNull(response)) {
                    try {

                        JSONObject jsonObject_Response = new JSONObject(response);
                        int statusCode = jsonObject_Response.optInt("status");
                        String msg = jsonObject_Response.optString("msg");


                        // Status 0 means saved. The server's "keywords" array and the current form
                        // values are stored under the keys that onCreate reads, so the next edit
                        // screen shows them. The screen then finishes. Any other status only shows
                        // msg and stays open.
                        if (statusCode == 0) {
                            String classId = class_id;

                            SharedPreferenceUtil.putValue("class_keywords111",
                                    jsonObject_Response.optJSONArray("keywords").toString());
                            SharedPreferenceUtil.putValue("class_type", classType + "");
                            // These read the fields at response time, not the values that were
                            // posted.
                            SharedPreferenceUtil.putValue("class_room_name", edtClassRoomName.getText().toString());
                            SharedPreferenceUtil.putValue("class_desc", etAboutClassroom.getText().toString());
                            SharedPreferenceUtil.save();
                            Toast.makeText(EditClassRoomActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(EditClassRoomActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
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
                Toast.makeText(EditClassRoomActivity.this, "Unable to save changes. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // All values are sent as form strings: classType 1 becomes "1", and cityId 0
                // becomes "0".
                Map<String, String> params = new HashMap<String, String>();
                params.put("className", classRoomName);
                params.put("classKeywords", classRoomKeywords);
                params.put("classDescription", classDesc);
                params.put("classType", String.valueOf(classType));
                params.put("userId", mUser_id);
                params.put("classId", class_id);
                params.put("countryId", countryid);
                params.put("cityId", cityId + "");

                // is_active "0" is added only for the delete path; check is unboxed here, so it
                // must not be null.
                if (check)
                    params.put("is_active","0");

                Log.i("params", params.toString());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        json_obj_request.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(json_obj_request, tag_json_obj);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_event_details1, menu);

        // The delete item is made visible, so this menu serves as the group's delete control.
        register = menu.findItem(R.id.action_delete);
        register.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        android.support.v7.app.AlertDialog.Builder builder1;
        android.support.v7.app.AlertDialog alert11;

        switch (item.getItemId()) {


            // Home acts like the back button and consumes the click.
            case android.R.id.home:
                onBackPressed();
                return true;
            // Delete asks for confirmation first; only Yes sends anything.
            case R.id.action_delete:
                builder1 = new android.support.v7.app.AlertDialog.Builder(EditClassRoomActivity.this);
                builder1.setMessage("Are you sure you want to delete this class.?");
                builder1.setCancelable(true);

                builder1.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Delete reuses the edit post with the current form values and
                                // check true. Its keywords are the tokens joined with
                                // TextUtils.join and do not include untokenized words.
                                classType = (rbPublic.isChecked() == true) ? 0 : 1;
                                EditClassRoom(create_room_url, edtClassRoomName.getText().toString(), TextUtils.join(",", completionView.getObjects()), etAboutClassroom.getText().toString(), classType, true);

                                // ClassroomActivity is started as soon as the request is queued,
                                // without waiting for the server's answer.
                                Intent intent=new Intent(EditClassRoomActivity.this,ClassroomActivity.class);
                                startActivity(intent);
                                dialog.cancel();

                            }
                        });

                builder1.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                alert11 = builder1.create();
                alert11.show();
            // The delete case has no return after show(), so it continues into default and returns
            // the superclass result.
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        // No request codes are handled here; results go straight to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
