package com.dordazo.calenderModule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.calenderModule.adapter.AdapterCalenderNew;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches the titles of the month loaded on the calendar (CalenderActivity.data). The adapter's
 * filter builds one row per matching event and class and sets a new adapter on lvSearch itself.
 */
public class Search extends AppCompatActivity {

    /**
     * Static because AdapterCalenderNew replaces its adapter after each filter run.
     */
    public static ListView lvSearch;
    EditText etSearch;
    AdapterCalenderNew adapterCalenderNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etSearch = (EditText) findViewById(R.id.etSearch);
        lvSearch = (ListView) findViewById(R.id.lvSearch);

        // No rows until something is typed.
        adapterCalenderNew = new AdapterCalenderNew(this, CalenderActivity.data, new JSONArray());
        lvSearch.setAdapter(adapterCalenderNew);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter on the list changes after every filter run, so the current one is
                // asked each time.
                ((AdapterCalenderNew) lvSearch.getAdapter()).getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Opens the item the same way the day page does: exams by exam_id, everything else by
        // schedule_id with its type.
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject = (JSONObject) parent.getItemAtPosition(position);
                if (!jsonObject.optString("schedule_type").equalsIgnoreCase("3")) {
                    startActivity(new Intent(Search.this, EventDetails.class).putExtra("eventId", jsonObject.optString("schedule_id")).putExtra("compare", jsonObject.optInt("schedule_type")));
                } else {
                    if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("3") || SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4")) {
                        startActivity(new Intent(Search.this, ExamResult.class).putExtra("examId", jsonObject.optString("exam_id")));
                    } else {
                        startActivity(new Intent(Search.this, ExamWise.class).putExtra("examId", jsonObject.optString("exam_id")));
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
