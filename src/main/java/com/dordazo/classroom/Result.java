/*
 * Reads the practice session's tallies and elapsed time from the starting intent and shows each on
 * its own line; the up arrow closes the screen.
 */
package com.dordazo.classroom;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.dordazo.R;

/**
 * Score of a practice session, from PracticeDrawerActivity: extras "right", "wrong", "total"
 * (questions answered) and "sec" (seconds spent answering).
 */
public class Result extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the title and up
        // arrow are skipped then.
        if (actionBar != null) {
            actionBar.setTitle("Result");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A missing extra gives 0, so a bare intent shows zeros and "Time: 0:00".
        int right = getIntent().getIntExtra("right", 0);
        int wrong = getIntent().getIntExtra("wrong", 0);
        int total = getIntent().getIntExtra("total", 0);
        // The float is cut toward zero: 125.9 becomes 125, shown as "2:05" (125 / 60 = 2, and 125
        // % 60 = 5, padded to two digits).
        int sec = (int) getIntent().getFloatExtra("sec", 0);

        ((TextView) findViewById(R.id.tvResultRight)).setText("Right: " + right);
        ((TextView) findViewById(R.id.tvResultWrong)).setText("Wrong: " + wrong);
        ((TextView) findViewById(R.id.tvResultTotal)).setText("Answered: " + total);
        ((TextView) findViewById(R.id.tvResultTime)).setText("Time: " + (sec / 60) + ":" + String.format("%02d", sec % 60));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes this screen, returning to whatever started it rather than to
        // a fixed parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
