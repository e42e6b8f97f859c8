/*
 * Builds the home screen on top of MainActivity's drawer. It inflates its own layout into the
 * drawer layout, installs that layout's toolbar with a drawer toggle, fills the header from
 * SharedPreferences and routes each button through onClick. Opening the drawer rebuilds its
 * entries, so flags changed while this screen is alive are picked up.
 */
package com.dordazo.activityViews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.calenderModule.CalenderActivity;
import com.dordazo.classroom.ClassroomActivity;
import com.dordazo.common.StdSessionManager;
import com.squareup.picasso.Picasso;

/**
 * The logged-in home of members of full institutes (not calendar-only, not parents). Shows the
 * user's picture and name with the drawer of MainActivity, and opens the classroom, the calendar
 * (when the institute has it), the own profile and the settings; logs out.
 */
public class StartActivity extends MainActivity implements View.OnClickListener {

    private Button btnStartClassroom, btnStartCalendar, btnStartProfile, btnStartSettings, btnStartLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated without a parent and attached by the addView below. The
        // findViewById calls that follow can only find these views because they are then part of
        // the content view.
        View startView = LayoutInflater.from(this).inflate(R.layout.activity_start, null, false);
        // index 0: the main content of the drawer layout
        mDrawerLayout.addView(startView, 0);

        // The toolbar belongs to the inflated layout, so it can only be found after the addView
        // above.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_start);
        super.setSupportActionBar(toolbar);

        ImageView ivStartProfilePic = (ImageView) findViewById(R.id.ivStartProfilePic);
        TextView tvStartUserName = (TextView) findViewById(R.id.tvStartUserName);
        TextView tvStartInstituteName = (TextView) findViewById(R.id.tvStartInstituteName);
        btnStartClassroom = (Button) findViewById(R.id.btnStartClassroom);
        btnStartCalendar = (Button) findViewById(R.id.btnStartCalendar);
        btnStartProfile = (Button) findViewById(R.id.btnStartProfile);
        btnStartSettings = (Button) findViewById(R.id.btnStartSettings);
        btnStartLogout = (Button) findViewById(R.id.btnStartLogout);

        // The login passes the picture of the device-registration reply; otherwise the one
        // user_details.php gave at login.
        String profilePic = getIntent().getStringExtra("profile_pic");
        if (TextUtils.isEmpty(profilePic)) {
            profilePic = SharedPreferenceUtil.getString("pic111", "");
        }
        // The dummy picture shows when no URL is known, while Picasso loads, and after a failed
        // load.
        ivStartProfilePic.setImageResource(R.drawable.pic_dummy);
        if (!TextUtils.isEmpty(profilePic)) {
            Picasso.with(this).load(profilePic)
                    .placeholder(R.drawable.pic_dummy)
                    .error(R.drawable.pic_dummy)
                    .into(ivStartProfilePic);
        }
        tvStartUserName.setText(SharedPreferenceUtil.getString("user_name", ""));
        tvStartInstituteName.setText(SharedPreferenceUtil.getString("institute_name", ""));

        // the calendar is shown unless the institute's "calender" flag is "0"
        if (!SharedPreferenceUtil.getString("calender", "").equalsIgnoreCase("0")) {
            // An absent flag reads as the default "", which also shows the button.
            btnStartCalendar.setVisibility(View.VISIBLE);
        }

        btnStartClassroom.setOnClickListener(this);
        btnStartCalendar.setOnClickListener(this);
        btnStartProfile.setOnClickListener(this);
        btnStartSettings.setOnClickListener(this);
        btnStartLogout.setOnClickListener(this);

        // The toggle lets the toolbar's navigation icon open and close the drawer; both
        // description strings are the app name.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Restores the title that MainActivity saved, once the drawer closes.
                getSupportActionBar().setTitle(mTitle);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The entries are rebuilt on every opening so they follow the current drawer_*
                // flags.
                updateDrawerList();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Matches the icon to the drawer's current open or closed state, after the listener is in
        // place.
        mDrawerToggle.syncState();
    }

    @Override
    public void onClick(View v) {
        if (v == btnStartClassroom) {
            startActivity(new Intent(this, ClassroomActivity.class));
        } else if (v == btnStartCalendar) {
            startActivity(new Intent(this, CalenderActivity.class));
        } else if (v == btnStartProfile) {
            // no create_user_id: ProfileActivity shows the logged-in user
            startActivity(new Intent(this, ProfileActivity.class));
        } else if (v == btnStartSettings) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (v == btnStartLogout) {
            // Logout ends the session through StdSessionManager.logoutUser, opens
            // SplashPagerActivity and finishes this screen so Back cannot return to it.
            StdSessionManager session = new StdSessionManager(getApplicationContext());
            session.logoutUser();
            startActivity(new Intent(getApplicationContext(), SplashPagerActivity.class));
            finish();
        }
    }
}
