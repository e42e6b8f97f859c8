/*
 * Settings screen with two switches bound to the boolean preference keys sound1 and vibrate1. Both
 * switches default to on when nothing is stored, and each toggle is written back straight away.
 * The up arrow behaves like back and closes the screen.
 */
package com.dordazo.activityViews;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.utill.CommonUtil;

public class SettingActivity extends AppCompatActivity {
    SwitchCompat switchMyReminder;
    SwitchCompat switchMyReminder1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        switchMyReminder=(SwitchCompat) findViewById(R.id.switchMyReminder);
        switchMyReminder1=(SwitchCompat) findViewById(R.id.switchMyReminder1);
        CommonUtil.eventCall("Settings");


        // The stored state is applied before the listener is attached, so loading it does not
        // trigger a write.
        switchMyReminder.setChecked(SharedPreferenceUtil.getBoolean("sound1",true));
        switchMyReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Saved on every toggle, so the value survives even if the screen is closed
                // abruptly.
                SharedPreferenceUtil.putValue("sound1",b);
                SharedPreferenceUtil.save();
            }
        });

        // vibrate1 follows the same load-then-listen order as sound1.
        switchMyReminder1.setChecked(SharedPreferenceUtil.getBoolean("vibrate1",true));
        switchMyReminder1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferenceUtil.putValue("vibrate1",b);
                SharedPreferenceUtil.save();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar up arrow, enabled in onCreate, is routed to onBackPressed, which
            // finishes the screen.
            case android.R.id.home:

                onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

}
