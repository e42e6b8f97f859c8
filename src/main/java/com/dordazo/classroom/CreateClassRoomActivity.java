/*
 * Collects the group form, suggests keywords from the server as the user types, and posts the form
 * when the create button is pressed. Each change to the token field calls getKeyword with the word
 * after the last comma, and getKeyword adds names not yet seen to mList, the list behind the
 * filtered suggestion adapter. The create button joins the tokens and the typed word into one
 * comma-separated string, checks both text fields and the connection, and only then calls
 * createClassRoom. On success that POST writes the new class to the preferences before it starts
 * the invite screen and closes this one, and it may also start the contact fetch service.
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
import android.view.LayoutInflater;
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
import com.dordazo.classroom.contactfetch.ContactFetchActivity;
import com.dordazo.classroom.db.DatabaseHandler;
import com.dordazo.classroom.model.Keyword;
import com.dordazo.classroom.service.Contactfetch;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Utility;
import com.dordazo.common.tokenautocomplete.FilteredArrayAdapter;
import com.dordazo.common.widget.ContactsCompletionView;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.AppResources;
import com.dordazo.webserviceConstant.RestApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for a new group: name, description, keyword tokens and Public/Private. It uses the edit
 * screen's layout and sends the same fields as the edit call, without a class id, to
 * create_class.php. On success the new class becomes the current one in the preferences, with
 * the creator as member and admin, and the contact invite screen takes this screen's place.
 */
public class CreateClassRoomActivity extends AppCompatActivity {

    /**
     * Read once in onCreate, then sent as the userId form field and passed to the invite screen as
     * "user_id".
     */
    private String mUserId;
    private EditText edtClassRoomName, etAboutClassroom;
    private RadioButton rbPublic;
    private ProgressBar mPbLoading;
    private ContactsCompletionView completionView;
    /**
     * Grows only through getKeyword, which skips names already present regardless of case. It is
     * never cleared, so suggestions from earlier lookups stay for the life of the screen.
     */
    private ArrayList<Keyword> mList = new ArrayList<Keyword>();
    /**
     * Suggestion source for the token field; it filters mList with keepObject.
     */
    private ArrayAdapter<Keyword> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_class_room);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Create Group");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mUserId = new CareerKhojjLogin(this).getUserId();
        mPbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        edtClassRoomName = (EditText) findViewById(R.id.popup_job_appaly_edt_classroom);
        etAboutClassroom = (EditText) findViewById(R.id.etAboutClassroom);
        rbPublic = (RadioButton) findViewById(R.id.rbPublic);
        // Public starts checked, so a form left untouched is sent with classType 0.
        rbPublic.setChecked(true);

        // The info icon explains Public and Private in a dialog titled with the stored institute
        // name, which is empty when none is stored.
        ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(CreateClassRoomActivity.this).create();
                alertDialog.setTitle(SharedPreferenceUtil.getString("institute_name", ""));
                alertDialog.setMessage("Public means your group is visible to all. Private means no one can find your group in listing or search.");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        // Each suggestion row shows only the keyword name, in the email text view of
        // person_layout, and reuses a recycled row when one is given.
        adapter = new FilteredArrayAdapter<Keyword>(this, R.layout.person_layout, mList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = l.inflate(R.layout.person_layout, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.email)).setText(getItem(position).getKeywordName());
                return convertView;
            }

            @Override
            protected boolean keepObject(Keyword keyword, String mask) {
                // A case-insensitive prefix match: the mask "And" keeps "android" but not
                // "Kotlin".
                return keyword.getKeywordName().toLowerCase().startsWith(mask.toLowerCase());
            }
        };

        completionView = (ContactsCompletionView) findViewById(R.id.popup_post_class_create_keyword);
        completionView.setThreshold(0);
        completionView.setAdapter(adapter);
        completionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires on every edit, so typing "kot" while online sends three lookups, for
                // "k", "ko" and "kot". An empty word after a comma sends none.
                String typed = typedKeyword();
                if (typed.length() > 0 && Utility.isOnline(CreateClassRoomActivity.this)) {
                    getKeyword(typed);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button btnCreate = (Button) findViewById(R.id.popup_post_job_btn_create);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tokens first, then the word still being typed, e.g. "java,android,kotlin".
                String keywords = "";
                // Each token adds its toString() text, with a comma before every token but the
                // first.
                for (Object token : completionView.getObjects()) {
                    keywords = keywords.isEmpty() ? token.toString() : keywords + "," + token.toString();
                }
                String typed = typedKeyword();
                if (!typed.isEmpty()) {
                    keywords = keywords.isEmpty() ? typed : keywords + "," + typed;
                }

                // Name and description are required, but keywords may be an empty string.
                if (TextUtils.isEmpty(edtClassRoomName.getText().toString()) || TextUtils.isEmpty(etAboutClassroom.getText().toString())) {
                    Toast.makeText(CreateClassRoomActivity.this, "Enter Remain Field", Toast.LENGTH_SHORT).show();
                } else if (!Utility.isOnline(CreateClassRoomActivity.this)) {
                    Toast.makeText(CreateClassRoomActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
                } else {
                    // Public sends classType 0; any other choice sends 1.
                    createClassRoom(edtClassRoomName.getText().toString(), keywords,
                            etAboutClassroom.getText().toString(), rbPublic.isChecked() ? 0 : 1);
                }
            }
        });
    }

    /**
     * The text after the last comma, i.e. the keyword being typed that is not a token yet.
     */
    private String typedKeyword() {
        String text = completionView.getText().toString();
        // When there is no comma, lastIndexOf returns -1 and +1 gives 0, so the whole text is
        // used; "java, andr" gives "andr".
        return text.substring(text.lastIndexOf(",") + 1).trim();
    }

    /**
     * Adds the keywords matching the typed text to the token field's suggestions.
     */
    private void getKeyword(String keyword) {
        // Failed lookups are ignored by the empty error listener, so the suggestions stay as they
        // were.
        StringRequest request = new StringRequest(Request.Method.GET, RestApi.getKeywords(keyword).toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // Only status 0 is read. A missing "info" array means the loop does
                            // not run, but the adapter is still notified.
                            if (jsonResponse.optInt("status") == 0) {
                                JSONArray tags = jsonResponse.optJSONArray("info");
                                for (int i = 0; tags != null && i < tags.length(); i++) {
                                    String name = tags.optJSONObject(i).optString("keyword");
                                    boolean isAlreadyAvailable = false;
                                    for (Keyword k : mList) {
                                        // Compared ignoring case, so "Java" is not added when
                                        // "java" is already listed.
                                        if (k.getKeywordName().equalsIgnoreCase(name)) {
                                            isAlreadyAvailable = true;
                                            break;
                                        }
                                    }
                                    if (!isAlreadyAvailable) {
                                        mList.add(new Keyword(name));
                                    }
                                }
                                // Without this the adapter's filter would not see the names just
                                // added.
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 20-second timeout with zero retries.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the tag "keyword_find".
        AppController.getInstance().addToRequestQueue(request, "keyword_find");
    }

    private void createClassRoom(final String className, final String keywords, final String classDesc, final int classType) {
        // The bar stays visible until one of the two listeners hides it.
        mPbLoading.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, AppResources.CREATE_CLASS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPbLoading.setVisibility(View.GONE);
                // When Utility.isNotNull rejects the response, the bar is hidden and nothing else
                // happens.
                if (Utility.isNotNull(response)) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        String msg = jsonResponse.optString("msg");
                        if (jsonResponse.optInt("status") == 0) {
                            // ClassRoomFragment.takeToClassDetail later reads "class_id" and
                            // "class_name" from the preferences to open the new class.
                            SharedPreferenceUtil.putValue("class_id", jsonResponse.optString("class_id"));
                            SharedPreferenceUtil.putValue("class_name", className);
                            SharedPreferenceUtil.putValue("is_member", true);
                            SharedPreferenceUtil.putValue("is_admin", true);
                            // Writes the values put above to storage before the next screen
                            // starts.
                            SharedPreferenceUtil.save();
                            Toast.makeText(CreateClassRoomActivity.this, msg, Toast.LENGTH_SHORT).show();
                            // Next the creator invites contacts; that screen's result goes to
                            // this screen's caller, which then opens the new class.
                            Intent intent = new Intent(CreateClassRoomActivity.this, ContactFetchActivity.class);
                            intent.putExtra("class_id", jsonResponse.optString("class_id"));
                            intent.putExtra("user_id", mUserId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            startActivity(intent);
                            // Its list comes from the contacts table; fill it when still empty.
                            if (new DatabaseHandler(CreateClassRoomActivity.this).getContactsCount() <= 0) {
                                startService(new Intent(CreateClassRoomActivity.this, Contactfetch.class));
                            }
                            // Closing here means pressing back on the invite screen does not
                            // return to the filled form.
                            finish();
                        } else {
                            Toast.makeText(CreateClassRoomActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON shows no message; the form stays open.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPbLoading.setVisibility(View.GONE);
                // The form keeps its text, so the user can press create again.
                Toast.makeText(CreateClassRoomActivity.this, getString(R.string.msg_something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Form fields of the POST, built when Volley sends the request, from the values
                // captured at the call.
                params.put("className", className);
                params.put("classKeywords", keywords);
                params.put("classDescription", classDesc);
                // Sent as the text "0" or "1".
                params.put("classType", String.valueOf(classType));
                params.put("userId", mUserId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // The same form-encoded body type that Volley uses for getParams.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // With zero retries, Volley sends the create POST once and does not resend it after a
        // timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, "create class room");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the form without sending anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
