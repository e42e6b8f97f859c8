/*
 * Shows a searchable list of viewers, titled with the total count passed in the launching intent's
 * "count" extra. The list adapter is built from a two-entry JSON array of user_name and user_city
 * objects together with the intent's "ScheduleType" extra. Each keystroke in the search box is
 * passed to the adapter's filter. The home button closes the screen, and the done menu item only
 * shows a toast.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.dordazo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalViewsStatus extends AppCompatActivity {

    private RecyclerView rv_total_view_list;
    private AdapterTotalViews adapterTotalViews;
    private EditText et_search_text;
    private String event_type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_views);
        rv_total_view_list = (RecyclerView)findViewById(R.id.rv_total_vies_list);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        rv_total_view_list.setLayoutManager(mLinearLayoutManager);
        rv_total_view_list.setAdapter(adapterTotalViews);
        et_search_text = (EditText) findViewById(R.id.etCustomizeAudienceSearch);

        // Needs the theme to supply an action bar; without one getSupportActionBar returns null
        // and this call throws.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String count = getIntent().getStringExtra("count");
        // A missing "count" extra shows the title "Total Views : null".
        getSupportActionBar().setTitle("Total Views : "+count);

        event_type = getIntent().getStringExtra("ScheduleType");

        et_search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This listener is registered before the adapter is assigned below; it still works
                // because typing can only happen after onCreate has finished.
                adapterTotalViews.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        JSONArray array = null;
        try {
            array = new JSONArray();
            JSONObject obj1 = new JSONObject();
            obj1.put("user_name","demo_user");
            obj1.put("user_city","Ahmedabad");
            array.put(obj1);
            JSONObject obj2 = new JSONObject();
            obj2.put("user_name","ABCDE");
            obj2.put("user_city","Surat");
            array.put(obj2);
        }
        catch (JSONException e){}

        adapterTotalViews = new AdapterTotalViews(array,this,event_type);
        // The adapter is set again here because the one attached earlier was created before the
        // field was assigned.
        rv_total_view_list.setAdapter(adapterTotalViews);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.customize_audience, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.action_done) {
            Toast.makeText(this, "Done", Toast.LENGTH_SHORT).show();
        }
        // Neither branch returns early, so every selection, including home and done, also reaches
        // the superclass handler and its result is returned.
        return super.onOptionsItemSelected(item);
    }
}
