/*
 * Lists SMS recipients in a RecyclerView with a search box that filters the list as the user
 * types. onCreate reads the "ScheduleType", "check" and "count" extras. It builds a two-entry
 * sample JSONArray of user names and cities and hands it, with the schedule type, to
 * AdapterSentSms. Each text change is passed to the adapter's filter.
 */
package com.dordazo.calenderModule.utill;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.dordazo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SentSmsStatus extends AppCompatActivity {
    private RecyclerView rv_sent_sms_list;
    private AdapterSentSms mAdapterSentSms;
    private EditText et_search_audience;
    private boolean check;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent_sms);
        rv_sent_sms_list = (RecyclerView) findViewById(R.id.rv_sent_sms_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(SentSmsStatus.this);
        JSONArray jsonArraySentSMS;
        String event_type = getIntent().getStringExtra("ScheduleType");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Read under the lowercase key "check", which is what DeliveryReport sends.
        check = getIntent().getBooleanExtra("check", false);

        String count = getIntent().getStringExtra("count");
        // The count title is set only when check is true; otherwise the default title stays.
        if (check)
            getSupportActionBar().setTitle("Sent Sms : " + count);
        rv_sent_sms_list.setLayoutManager(layoutManager);
        jsonArraySentSMS = null;
        // The catch is empty, so the adapter gets whatever entries were added before any failure.
        try {
            jsonArraySentSMS = new JSONArray();
            JSONObject objJson = new JSONObject();
            objJson.put("user_name", "sampleuser");
            objJson.put("user_city", "Ahmedabad");
            jsonArraySentSMS.put(objJson);
            JSONObject objJson1 = new JSONObject();
            objJson1.put("user_name", "ABCDE");
            objJson1.put("user_city", "Surat");
            jsonArraySentSMS.put(objJson1);
        } catch (JSONException e) {
        }
        // event_type is null when the "ScheduleType" extra is absent.
        mAdapterSentSms = new AdapterSentSms(jsonArraySentSMS, this, event_type);
        rv_sent_sms_list.setAdapter(mAdapterSentSms);
        et_search_audience = (EditText) findViewById(R.id.etCustomizeAudienceSearch);
        et_search_audience.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Called on every change with the full current text, so clearing the box passes an
                // empty sequence to the filter.
                mAdapterSentSms.getFilter().filter(charSequence); // Search...
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.customize_audience, menu);
        // Returning false tells Android not to display the menu, even though it was inflated.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home and Done are checked separately, and every item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.action_done) { //Done Button on Click
            Toast.makeText(this, "Done", Toast.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);
    }
}
