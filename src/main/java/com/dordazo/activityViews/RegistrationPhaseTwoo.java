package com.dordazo.activityViews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dordazo.R;

/**
 * Shown after a successful registration (the session has been logged out again): welcomes the
 * new user by the extra "name" and leads to the login screen.
 */
public class RegistrationPhaseTwoo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_phase_twoo);

        TextView tvRegistrationWelcome = (TextView) findViewById(R.id.tvRegistrationWelcome);
        tvRegistrationWelcome.setText("Welcome " + getIntent().getStringExtra("name"));

        Button btnRegistrationLogin = (Button) findViewById(R.id.btnRegistrationLogin);
        btnRegistrationLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });
    }

    @Override
    public void onBackPressed() {
        openLogin();
    }

    private void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
