/*
 * Loads one user's profile from RestApi.getUserDetail() and renders it, with editing for the
 * logged-in user. onCreate works out which user to show, then getProfile posts the request.
 * onResponse keeps the first "info" object in the field info and fills the views through
 * showProfile; for the own profile it also copies fields into StdSessionManager and reveals the
 * edit buttons. An edit button starts ProfileEditActivity for result, and a RESULT_OK return
 * reloads the whole profile, so the views and the session follow the saved changes.
 */
package com.dordazo.activityViews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dordazo.R;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.StdSessionManager;
import com.dordazo.common.Utility;
import com.dordazo.common.utils.CommonUtil;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.RestApi;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user's profile, from user_details.php: picture, name, institute and the four sections that
 * ProfileEditActivity edits (about me, personal, professional, additional). Extra create_user_id
 * names the user (create_user_name is shown until the reply comes); without it, or for one's own
 * id, it is the logged-in user's profile, with an Edit button per section.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener,
        Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Request code that onActivityResult matches to know the edit screen has returned.
     */
    private static final int EDIT_PROFILE = 1;

    private ImageView ivProfilePic;
    private TextView tvProfileName, tvProfileInstitute, tvProfileAboutMe, tvProfilePersonal,
            tvProfileProfessional, tvProfileAdditional;
    private Button btnProfileEditAboutMe, btnProfileEditPersonal, btnProfileEditProfessional,
            btnProfileEditAdditional;
    private String userId;
    private boolean ownProfile;
    /**
     * First object of the reply's "info" array; null until a valid reply arrives, and replaced on
     * every reload.
     */
    private JSONObject info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ivProfilePic = (ImageView) findViewById(R.id.ivProfilePic);
        tvProfileName = (TextView) findViewById(R.id.tvProfileName);
        tvProfileInstitute = (TextView) findViewById(R.id.tvProfileInstitute);
        tvProfileAboutMe = (TextView) findViewById(R.id.tvProfileAboutMe);
        tvProfilePersonal = (TextView) findViewById(R.id.tvProfilePersonal);
        tvProfileProfessional = (TextView) findViewById(R.id.tvProfileProfessional);
        tvProfileAdditional = (TextView) findViewById(R.id.tvProfileAdditional);
        btnProfileEditAboutMe = (Button) findViewById(R.id.btnProfileEditAboutMe);
        btnProfileEditPersonal = (Button) findViewById(R.id.btnProfileEditPersonal);
        btnProfileEditProfessional = (Button) findViewById(R.id.btnProfileEditProfessional);
        btnProfileEditAdditional = (Button) findViewById(R.id.btnProfileEditAdditional);
        // Placeholder picture until the reply arrives and possibly replaces it.
        ivProfilePic.setImageResource(R.drawable.pic_dummy);

        String ownId = new CareerKhojjLogin(this).getUserId();
        userId = getIntent().getStringExtra("create_user_id");
        // A missing or empty create_user_id falls back to the logged-in user's id, so the screen
        // then shows one's own profile.
        if (TextUtils.isEmpty(userId)) {
            userId = ownId;
        }
        // Decided once here; it controls the session copy and the edit buttons after each reply.
        ownProfile = userId.equals(ownId);
        // The caller's name is shown right away and is overwritten when the reply gives the stored
        // name.
        if (getIntent().getStringExtra("create_user_name") != null) {
            tvProfileName.setText(getIntent().getStringExtra("create_user_name"));
        }

        btnProfileEditAboutMe.setOnClickListener(this);
        btnProfileEditPersonal.setOnClickListener(this);
        btnProfileEditProfessional.setOnClickListener(this);
        btnProfileEditAdditional.setOnClickListener(this);

        getProfile();
    }

    private void getProfile() {
        // When offline, no request is sent and no progress dialog is opened, so the screen keeps
        // what it already shows.
        if (!Utility.isOnline(this)) {
            CommonUtil.internetError(this);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        // Whichever of onResponse or onErrorResponse runs closes the dialog opened here.
        CommonUtil.showProgressDialog(this, getString(R.string.please_wait));
        DataRequest profileRequest = new DataRequest(Request.Method.POST,
                RestApi.getUserDetail().toString(), params, this, this);
        AppController.getInstance().addToRequestQueue(profileRequest, "profile");
    }

    @Override
    public void onResponse(JSONObject response) {
        // The dialog is closed first, so it ends even when the reply is rejected below.
        CommonUtil.cancelProgressDialog();
        JSONArray infoArray = response.optJSONArray("info");
        // A reply counts only when status is 0 and "info" holds at least one object. Otherwise its
        // "msg" is shown in a toast and the views are left as they were.
        if (response.optInt("status") != 0 || infoArray == null || infoArray.length() == 0) {
            Toast.makeText(this, response.optString("msg"), Toast.LENGTH_SHORT).show();
            return;
        }
        info = infoArray.optJSONObject(0);
        showProfile();

        if (ownProfile) {
            // ProfileEditActivity takes these fields from the session
            StdSessionManager session = new StdSessionManager(getApplicationContext());
            session.createUserName(info.optString("name"));
            session.createUserCity(info.optString("city"));
            session.createUserPhone(info.optString("phone"));
            session.createUserStd(info.optString("std"));
            session.createUserSchool(info.optString("school"));
            session.createUserPrecareer(info.optString("career"));
            session.createUserHobbies(info.optString("hobbies"));
            session.createUserAwards(info.optString("awards"));

            // The edit buttons appear only for one's own profile and only after a good reply, when
            // info is already set for onClick.
            btnProfileEditAboutMe.setVisibility(View.VISIBLE);
            btnProfileEditPersonal.setVisibility(View.VISIBLE);
            btnProfileEditProfessional.setVisibility(View.VISIBLE);
            btnProfileEditAdditional.setVisibility(View.VISIBLE);
        }
    }

    private void showProfile() {
        tvProfileName.setText(info.optString("name"));
        getSupportActionBar().setTitle(info.optString("name"));
        tvProfileInstitute.setText(info.optString("institute_name"));
        // An empty profile_pic leaves the dummy image, and a failed download also falls back to
        // it.
        if (!TextUtils.isEmpty(info.optString("profile_pic"))) {
            Picasso.with(this).load(info.optString("profile_pic"))
                    .placeholder(R.drawable.pic_dummy)
                    .error(R.drawable.pic_dummy)
                    .into(ivProfilePic);
        }
        tvProfileAboutMe.setText(info.optString("about_me"));
        // Each section is built into one text block, and missing keys show as empty values. For
        // example, a reply without "phone" gives the line "Contact: " with nothing after it.
        tvProfilePersonal.setText("City: " + info.optString("city")
                + "\nContact: " + info.optString("phone")
                + "\nStandard: " + info.optString("std")
                + "\nSchool: " + info.optString("school")
                + "\nPreferred career: " + info.optString("career"));
        tvProfileProfessional.setText("Qualification: " + info.optString("user_qualification")
                + "\nCurrent work: " + info.optString("user_current_work")
                + "\nCompany: " + info.optString("user_company"));
        tvProfileAdditional.setText("Hobbies: " + info.optString("hobbies")
                + "\nAwards: " + info.optString("awards"));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        CommonUtil.cancelProgressDialog();
        // Any network or server failure is reported through the same CommonUtil.internetError call
        // used when offline.
        CommonUtil.internetError(this);
    }

    @Override
    public void onClick(View v) {
        String editMode;
        if (v == btnProfileEditAboutMe) {
            editMode = "about_me";
        } else if (v == btnProfileEditPersonal) {
            editMode = "personal";
        } else if (v == btnProfileEditProfessional) {
            editMode = "professional";
        } else {
            editMode = "additional";
        }
        Intent intent = new Intent(this, ProfileEditActivity.class);
        intent.putExtra("edit_mode", editMode);
        // The edit screen gets its current values from the last reply: about me, verification
        // state and the three professional fields, each under its own extra name.
        intent.putExtra("about_me", info.optString("about_me"));
        intent.putExtra("is_verified", info.optString("is_verified"));
        intent.putExtra("qualification", info.optString("user_qualification"));
        intent.putExtra("work_profile", info.optString("user_current_work"));
        intent.putExtra("institute", info.optString("user_company"));
        startActivityForResult(intent, EDIT_PROFILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit (any result other than RESULT_OK) leaves the profile as shown; a saved
        // one reloads it from the server.
        if (requestCode == EDIT_PROFILE && resultCode == RESULT_OK) {
            getProfile();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
