/*
 * Shows the entry screen for a user who is not signed in: an auto-scrolling pager with a fixed
 * background image and two buttons. onCreate logs a Dashboard analytics event and wires both
 * buttons to this activity's onClick. That handler starts registration or login and then finishes
 * this activity, so Back does not return to it.
 */
package com.dordazo.activityViews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.autoscroll.AutoScrollViewPager;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.stylecommon.CustomButton;

public class SplashPagerActivity extends Activity implements View.OnClickListener {
    private CustomButton btnJoinNow,btnLogin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh_pager);



        CommonUtil.eventCall("Dashboard");
        initializeComponent();
    }

    private void initializeComponent() {

        AutoScrollViewPager viewPager = (AutoScrollViewPager) findViewById(R.id.viewpager);

        // The pager starts on its first page and carries one fixed background image.
        viewPager.setCurrentItem(0);

        viewPager.setBackgroundResource(R.mipmap.jon_now_screen_image);

        btnJoinNow=(CustomButton)findViewById(R.id.activity_splash_pager_btn_join_now);
        btnLogin=(CustomButton)findViewById(R.id.activity_splash_pager_btn_login);

        btnJoinNow.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Buttons are told apart by reference against the fields set in initializeComponent.
        if (v == btnJoinNow) {

            Intent i;
            // Both branches open RegistrationActivity, so registration_cons (default "0") does not
            // change the target.
            if(SharedPreferenceUtil.getString("registration_cons","0").equalsIgnoreCase("1")){
                i= new Intent(SplashPagerActivity.this, RegistrationActivity.class);

            }else {
                i = new Intent(SplashPagerActivity.this, RegistrationActivity.class);
            }
            startActivity(i);
            // Finishing after the start removes this screen from the back stack.
            finish();
        } else if (v == btnLogin) {
            Intent i = new Intent(SplashPagerActivity.this, LoginActivity.class);
            startActivity(i);
           finish();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
