/*
 * Shows a delivery report screen and sends taps on its three summary panels to detail screens.
 * onCreate reads the "Check" flag and the "EventType" string from the launch Intent. It tints four
 * panels by event type and picks the title and the visible checkboxes by the flag. onClick later
 * passes the same two values on to TotalViewsStatus, CustomizeAudience or SentSmsStatus. The click
 * listeners are registered in onCreate, so clicks only arrive after both fields have been set.
 */
package com.dordazo.calenderModule.utill;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.calenderModule.CustomizeAudience;

public class DeliveryReport extends AppCompatActivity implements View.OnClickListener{
    private TextView tvEventTitle, tvEventDetail, tvAppView_count, tvSelectedAudience_count, tvSMSDelivered_count;
    private LinearLayout ll_app_views, ll_audience_selected, ll_sms_delivered, ll_evetn_type_layout;
    /**
     * True selects the "Event" layout and false the "Result" layout; read from the launch Intent
     * and forwarded unchanged on every panel click.
     */
    private boolean check;
    /**
     * Comes from the "EventType" extra and is null when that extra is absent, in which case the
     * panels keep the backgrounds from the layout.
     */
    private String event_type;
    private CheckBox cbParent,cbMember, cbNonAppUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_report);
        cbParent = (CheckBox)findViewById(R.id.cbSMSParants);
        cbMember = (CheckBox)findViewById(R.id.cbSMStoStud);
        cbNonAppUser = (CheckBox)findViewById(R.id.cbSMSnonApp);
        tvEventTitle = (TextView) findViewById(R.id.tv_event_title);
        tvEventDetail = (TextView) findViewById(R.id.tv_event_detail);
        tvAppView_count = (TextView) findViewById(R.id.tv_app_views_count);
        tvSelectedAudience_count = (TextView) findViewById(R.id.tv_selected_audience_count);
        tvSMSDelivered_count = (TextView) findViewById(R.id.tv_sms_delivered_count);
        ll_evetn_type_layout = (LinearLayout) findViewById(R.id.ll_event_type_layout);

        ll_app_views = (LinearLayout) findViewById(R.id.ll_app_views_layout);
        // The activity itself listens to all three panels, and onClick tells them apart by view
        // id.
        ll_app_views.setOnClickListener(this);
        ll_audience_selected = (LinearLayout) findViewById(R.id.ll_selected_audience_layout);
        ll_audience_selected.setOnClickListener(this);
        ll_sms_delivered = (LinearLayout) findViewById(R.id.ll_sms_delivered_layout);
        ll_sms_delivered.setOnClickListener(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent() != null) {
            // A missing "Check" extra defaults to false, which gives the Result layout.
            check = getIntent().getBooleanExtra("Check", false);
            event_type = getIntent().getStringExtra("EventType");
        }
        if (event_type != null) {
            // Comparisons ignore case, so "Note" and "NOTE" both pick the note drawable; any other
            // non-null value, including an empty string, falls through to the result drawable.
            if (event_type.equalsIgnoreCase("note")) {
                ll_audience_selected.setBackgroundResource(R.drawable.corner_note);
                ll_app_views.setBackgroundResource(R.drawable.corner_note);
                ll_sms_delivered.setBackgroundResource(R.drawable.corner_note);
                ll_evetn_type_layout.setBackgroundResource(R.drawable.corner_note);
            }else if (event_type.equalsIgnoreCase("homework")) {
                ll_audience_selected.setBackgroundResource(R.drawable.corner_homework);
                ll_app_views.setBackgroundResource(R.drawable.corner_homework);
                ll_sms_delivered.setBackgroundResource(R.drawable.corner_homework);
                ll_evetn_type_layout.setBackgroundResource(R.drawable.corner_homework);
            } else if (event_type.equalsIgnoreCase("event")) {
                ll_audience_selected.setBackgroundResource(R.drawable.corner_event);
                ll_app_views.setBackgroundResource(R.drawable.corner_event);
                ll_sms_delivered.setBackgroundResource(R.drawable.corner_event);
                ll_evetn_type_layout.setBackgroundResource(R.drawable.corner_event);
            } else{
                ll_audience_selected.setBackgroundResource(R.drawable.corner_result);
                ll_app_views.setBackgroundResource(R.drawable.corner_result);
                ll_sms_delivered.setBackgroundResource(R.drawable.corner_result);
                ll_evetn_type_layout.setBackgroundResource(R.drawable.corner_result);
            }
        }

        // True gives title "Event" and shows only the member checkbox, relabelled "SMS"; false
        // gives title "Result" with the parent and member checkboxes shown and the member one
        // relabelled "Student". cbNonAppUser's visibility is not changed here.
        if (check) {
            tvEventTitle.setText("Event");
            cbMember.setVisibility(View.VISIBLE);
            cbMember.setText("SMS");
        } else {
            tvEventTitle.setText("Result");
            cbParent.setVisibility(View.VISIBLE);
            cbMember.setVisibility(View.VISIBLE);
            cbMember.setText("Student");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen; every item, handled or not, is still passed to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_app_views_layout:
                // Sends the event type under "ScheduleType", the fixed string "17" under "count"
                // and the flag under the lowercase key "check", which are the keys SentSmsStatus
                // reads.
                startActivity(new Intent(DeliveryReport.this, TotalViewsStatus.class)
                        .putExtra("ScheduleType", event_type).putExtra("count", String.valueOf(17))
                        .putExtra("check", check));
                break;
            case R.id.ll_selected_audience_layout:
                // Opens audience customisation with no preselected audience (empty JSON and class
                // name strings, checkJson false), passes the flag as "event" and asks for a result
                // with request code 0.
                startActivityForResult(new Intent(this, CustomizeAudience.class)
                        .putExtra("checkJson", false)
                        .putExtra("jsonArrayAudience", "").putExtra("className", "")
                        .putExtra("event", check), 0);
                break;
            case R.id.ll_sms_delivered_layout:
                startActivity(new Intent(DeliveryReport.this, SentSmsStatus.class)
                        .putExtra("ScheduleType", event_type).putExtra("count", String.valueOf(17))
                        .putExtra("check", check));
                break;
        }
    }
}
