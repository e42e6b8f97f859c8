/*
 * Reads the current institute's name and logo URL from SharedPreferences under "institute_name"
 * and "institute_logo", shows them, and opens InstituteDetailActivity from its button.
 */
package com.dordazo.activityViews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.InstituteDetailActivity;
import com.squareup.picasso.Picasso;

/**
 * The institute's profile: the name and logo of the current institute, as the login (or the last
 * institute switch) stored them, and a link to the institute's details (InstituteDetailActivity).
 */
public class InstituteName extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institute_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView ivInstituteLogo = (ImageView) findViewById(R.id.ivInstituteLogo);
        TextView tvInstituteName = (TextView) findViewById(R.id.tvInstituteName);

        // A missing name shows as empty text.
        tvInstituteName.setText(SharedPreferenceUtil.getString("institute_name", ""));
        // With no stored logo URL Picasso is not called, and the image view keeps whatever the
        // layout gives it.
        if (!TextUtils.isEmpty(SharedPreferenceUtil.getString("institute_logo", ""))) {
            Picasso.with(this).load(SharedPreferenceUtil.getString("institute_logo", ""))
                    .into(ivInstituteLogo);
        }
        findViewById(R.id.btnInstituteDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InstituteName.this, InstituteDetailActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and just closes this
        // screen, returning to whichever screen started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
