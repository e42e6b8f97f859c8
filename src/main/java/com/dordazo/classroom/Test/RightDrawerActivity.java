/*
 * Runs a timed test: it loads the question list from the stored "test_questions" JSON, shows one
 * QuestionFragment for the selected position, and offers a right-hand drawer grid of numbered
 * cells for jumping between questions. The question array, the answered and marked-for-review
 * arrays, and the countdown timer are public static fields, reachable from other classes while the
 * test runs. The grid adapter colours each cell from those arrays. onCreate resets the two answer
 * arrays before the first selectItem builds the adapter, then starts the countdown whose ticks
 * update the action-bar label.
 */
package com.dordazo.classroom.Test;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RightDrawerActivity extends ActionBarActivity {
    DrawerLayout mDrawerlayout;
    /**
     * Static so it can be reached outside the instance; onDestroy clears it only while it still
     * points at this activity's own grid.
     */
    static GridView mDrawerList_Right;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Reset on each onCreate to a fresh question list and two empty answer arrays; QuestionAdapter
     * reads the answer arrays when colouring cells.
     */
    public static JSONArray questionArray;
    public static JSONArray reviewArrayMs;
    public static JSONArray ansArrayMs;
    QuestionAdapter questionAdapter;
    ImageButton imgRightMenu;
    TextView testNameMenu, testTimerMenu;
    public static CounterClass timer;
    /**
     * Keeps this instance's timer, so onDestroy can cancel its own countdown even if another
     * instance has since replaced the static timer.
     */
    private CounterClass ownTimer;
    LinearLayout drawerview;
    ArrayList<String> dataArray_right = new ArrayList<String>();
    ArrayList<Object> objectArray_right = new ArrayList<Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_right_drawer);
        mDrawerlayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList_Right = (GridView) findViewById(R.id.drawer_list_right);
        drawerview = (LinearLayout) findViewById(R.id.drawerview);
        mDrawerlayout.setDrawerListener(mDrawerToggle);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A custom header (drawer button, test name, timer label) is inflated without a parent and
        // later installed as the action bar's custom view.
        final View v = inflator.inflate(R.layout.activity_right_drawer_head, null);
        imgRightMenu = (ImageButton) v.findViewById(R.id.imgRightMenu);
        testNameMenu = (TextView) v.findViewById(R.id.testNameMenu);
        testNameMenu.setText(SharedPreferenceUtil.getString("test_name", null));

        testTimerMenu = (TextView) v.findViewById(R.id.testTimerMenu);
        // Shows the raw stored duration, in minutes, until the first tick replaces it with an
        // hh:mm:ss value.
        testTimerMenu.setText(SharedPreferenceUtil.getInt("test_duration", 0) + "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));

            getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            getSupportActionBar().setCustomView(v);
        }

        imgRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerlayout.openDrawer(drawerview);
            }
        });
        try {
            reviewArrayMs = new JSONArray();
            ansArrayMs = new JSONArray();
            questionArray = new JSONArray(SharedPreferenceUtil.getString("test_questions", null));
            if (questionArray != null){
                selectItem(0,questionArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The stored duration is in minutes (fallback 1 here); for example 30 becomes 1,800,000
        // ms, counted down in 1000 ms ticks.
        long timerMin = TimeUnit.MINUTES.toMillis(SharedPreferenceUtil.getInt("test_duration", 1));
        timer = new CounterClass(timerMin, 1000);
        ownTimer = timer;
        timer.start();

        // Drops any value left under "ans" from an earlier attempt, so the new run starts clean.
        SharedPreferenceUtil.remove("ans");
        SharedPreferenceUtil.save();

        mDrawerList_Right.setOnItemClickListener(new RightDrawerActivity.DrawerItemClickListener());

    }

    /**
     * Left empty, so the back key cannot leave the running test.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Replaces the main frame with a new QuestionFragment whose "position" argument is the chosen
     * index. It also rebuilds the grid adapter so the new position is highlighted, then closes the
     * drawer. Called with 0 at start and again on every grid tap.
     */
    private void selectItem(int position,JSONArray questionArray1) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        QuestionFragment questionFragment = new QuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        questionFragment.setArguments(bundle);
        ft.replace(R.id.Frame_Layout, questionFragment);
        ft.commit();
        questionAdapter = new QuestionAdapter(this,questionArray1,position);
        mDrawerList_Right.setAdapter(questionAdapter);
        mDrawerlayout.closeDrawer(drawerview);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from opening the popup after the activity is gone. Clearing
        // the static fields drops the references when they still belong to this activity.
        ownTimer.cancel();
        if (timer == ownTimer) {
            timer = null;
        }
        if (mDrawerList_Right == findViewById(R.id.drawer_list_right)) {
            mDrawerList_Right = null;
        }
    }

    /**
     * Static nested, so it has no outer instance and reads the static answer arrays directly; pos
     * is the index currently shown.
     */
    public static class QuestionAdapter extends BaseAdapter {
        Context context;
        JSONArray questionArray;
        private LayoutInflater inflater;
        Boolean check;
        int pos = 0;

        public QuestionAdapter(Context context, JSONArray questionArray, int pos) {
            this.questionArray = questionArray;
            this.pos = pos;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return questionArray.length();
        }

        public Object getItem(int position) {
            return questionArray.optJSONObject(position);
        }

        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView tvQuestionNumber;
        }

        /**
         * Cell colours are reset to black-bordered first because a recycled view still carries the
         * previous cell's colours. Colours are then applied in order, so later rules win: answered
         * (green), then marked for review (yellow), then the current position (blue). For example,
         * a question in both arrays shows yellow, or blue if it is the open one.
         */
        public View getView(final int position, View view, ViewGroup parent) {
            final QuestionAdapter.ViewHolder holder;
            if (view == null) {
                holder = new QuestionAdapter.ViewHolder();
                view = inflater.inflate(R.layout.activity_right_drawer_element, parent, false);
                holder.tvQuestionNumber = (TextView) view.findViewById(R.id.tvQuestionNumber);
                view.setTag(holder);
            } else {
                holder = (QuestionAdapter.ViewHolder) view.getTag();
            }

            try {
                holder.tvQuestionNumber.setBackgroundResource(R.drawable.round_bg_black_border);
                holder.tvQuestionNumber.setTextColor(context.getResources().getColor(R.color.black));
                final JSONObject testJson = questionArray.optJSONObject(position);

                for (int i = 0; i < ansArrayMs.length(); i++) {
                    // Matching is by question_id, not by position; an answer entry without that
                    // key throws, is caught below, and leaves the cell with the colour reached so
                    // far.
                    if (testJson.optInt("question_id") == ansArrayMs.getJSONObject(i).getInt("question_id")) {
                        holder.tvQuestionNumber.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_bg_green));
                        holder.tvQuestionNumber.setTextColor(context.getResources().getColor(R.color.white));
                    }
                }
                for (int i = 0; i < reviewArrayMs.length(); i++) {
                    if (testJson.optInt("question_id") == reviewArrayMs.getJSONObject(i).getInt("question_id")) {
                        holder.tvQuestionNumber.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_bg_yellow));
                        holder.tvQuestionNumber.setTextColor(context.getResources().getColor(R.color.white));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pos == position) {
                holder.tvQuestionNumber.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_bg_blue));
                holder.tvQuestionNumber.setTextColor(context.getResources().getColor(R.color.white));
            }
            // Cells are labelled 1-based, so position 0 shows "1".
            holder.tvQuestionNumber.setText("" + (position + 1));

            return view;
        }
    }

    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position,questionArray);
        }
    }

    /**
     * An inner, non-static class so the callbacks can update the action-bar label and pass the
     * activity on.
     */
    public class CounterClass extends CountDownTimer {
        public CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When time runs out, a fresh QuestionFragment's openPopup is handed this activity;
            // the fragment is not added through a transaction.
            testTimerMenu.setText("Completed.");
            final QuestionFragment questionFragment = new QuestionFragment();
            questionFragment.openPopup(RightDrawerActivity.this);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time into hours, minutes and seconds; for example, 3,725,000 ms
            // gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, shown as "01:02:05".
            String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
            testTimerMenu.setText(hms);
        }
    }
}
