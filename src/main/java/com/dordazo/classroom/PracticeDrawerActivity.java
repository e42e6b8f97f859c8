/*
 * Runs a practice test: a toolbar header shows the test name and a running m:ss timer, the main
 * frame holds one question fragment, and a right drawer grid shows numbered, colour-coded question
 * buttons. onCreate loads the question array from preferences, merges any pending temporary
 * answers into it, writes it to the test's details.json and opens the first unanswered question.
 * The static array, timer fields and handler are shared with the static addAns, addReview and
 * resetTime methods, which change the same array the drawer adapter draws and then rewrite
 * details.json. Back or up opens the result screen once any right or wrong count is stored.
 */
package com.dordazo.classroom;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.dordazo.classroom.utill.RetriveFile;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeDrawerActivity extends AppCompatActivity {


    DrawerLayout mDrawerlayout;
    /**
     * Each question object carries is_read and is_review arrays that the merge, addAns and
     * addReview append to; the adapter reads the same arrays to pick colours.
     */
    public static JSONArray questionArray;
    QuestionAdapter questionAdapter;
    static GridView mDrawerList_Right;
    LinearLayout drawerview;
    TextView mTvActionBarTitle;
    ActionBarDrawerToggle mDrawerToggle;

    TextView testNameMenu;
    ImageButton imgRightMenu;
    /**
     * Static so that the static updateTimer runnable can write the elapsed time into the header.
     */
    static TextView testTimerMenu;

    /**
     * Stopwatch state: the elapsed time is timeSwapBuff plus the uptime passed since starttime.
     * resetTime clears it, and addAns reads updatedtime.
     */
    static long starttime = 0;
    static long timeInMilliseconds = 0L;
    static long timeSwapBuff = 0L;
    static long updatedtime = 0L;
    static int t = 1;
    static int secs = 0;
    static int mins = 0;
    static int milliseconds = 0;
    static Handler handler = new Handler();
    /**
     * Each run turns elapsed milliseconds into minutes and zero-padded seconds; e.g. updatedtime
     * 75340 gives secs 75, so mins 1, secs 15, milliseconds 340, and the label shows "1:15".
     */
    public static Runnable updateTimer = new Runnable() {
        public void run() {

            timeInMilliseconds = SystemClock.uptimeMillis() - starttime;


            updatedtime = timeSwapBuff + timeInMilliseconds;


            secs = (int) (updatedtime / 1000);
            mins = secs / 60;
            secs = secs % 60;
            milliseconds = (int) (updatedtime % 1000);
            testTimerMenu.setText("" + mins + ":"
                    + String.format("%02d", secs) );
            // A zero delay reposts the runnable on the next pass of the looper, so the label keeps
            // updating until removeCallbacks takes it off the queue.
            handler.postDelayed(this, 0);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_right_drawer);
        mDrawerlayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList_Right = (GridView) findViewById(R.id.drawer_list_right);
        drawerview = (LinearLayout) findViewById(R.id.drawerview);
        mDrawerlayout.setDrawerListener(mDrawerToggle);


        //drawer code
        LayoutInflater inflater= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The header is inflated with no parent and later installed as the action bar's custom
        // view, so its children are looked up on v, not on the activity.
        View v=inflater.inflate(R.layout.activity_right_drawer_head,null);
        imgRightMenu=(ImageButton)v.findViewById(R.id.imgRightMenu);
        testNameMenu=(TextView) v.findViewById(R.id.testNameMenu);
        testTimerMenu=(TextView) v.findViewById(R.id.testTimerMenu);

        testNameMenu.setText(SharedPreferenceUtil.getString("test_name",null));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        // Zero insets let the custom header span the whole toolbar width.
        toolbar.setContentInsetsAbsolute(0, 0);
        ActionBar actionBar = getSupportActionBar();
        mTvActionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle);

        if (actionBar != null) {
            actionBar.setTitle("");
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
            // A transparent icon keeps the logo slot from showing anything.
            actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            actionBar.setCustomView(v, layout);
        }

        imgRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header button opens the drawer that holds the question grid.
                mDrawerlayout.openDrawer(drawerview);
            }
        });

        try {
            questionArray=new JSONArray(SharedPreferenceUtil.getString("test_questions",null));
            Boolean check=false;
            if(questionArray!=null) {
                // Pending answers under test_questions_temp are folded into the main array once,
                // then the key is removed so the merge does not run again.
                if(SharedPreferenceUtil.contains("test_questions_temp")){
                    JSONArray tempArray=new JSONArray(SharedPreferenceUtil.getString("test_questions_temp",null));
                    Log.i("tempArray",tempArray.toString());
                    for (int i=0;i<tempArray.length();i++){
                        Log.i("tempArray",tempArray.optJSONObject(i).optString("question_id"));
                        for(int j=0;j<questionArray.length();j++){
                            Log.i("PREF_TEST_QUESTIONS",questionArray.optJSONObject(j).optString("question_id"));
                            // Questions are matched by question_id ignoring case, so temp id "Q7"
                            // matches "q7".
                            if(tempArray.optJSONObject(i).optString("question_id").equalsIgnoreCase(questionArray.optJSONObject(j).optString("question_id"))){
                                // Only the first entry of each temp array is copied, and it is
                                // appended after any entries the question already has.
                                if(tempArray.optJSONObject(i).optJSONArray("is_review").length()>0){
                                    ((JSONArray)questionArray.optJSONObject(j).optJSONArray("is_review")).put(tempArray.optJSONObject(i).optJSONArray("is_review").optJSONObject(0));
                                }
                                if(tempArray.optJSONObject(i).optJSONArray("is_read").length()>0){
                                    ((JSONArray)questionArray.optJSONObject(j).optJSONArray("is_read")).put(tempArray.optJSONObject(i).optJSONArray("is_read").optJSONObject(0));
                                    Log.i("questionArray",questionArray.toString());
                                }
                                // Stops at the first match, so a later question with the same id
                                // gets nothing.
                                break;
                            }
                        }
                    }
                    // The merged array replaces details.json before the temp key is deleted.
                    saveTemp(questionArray.toString());
                    SharedPreferenceUtil.remove("test_questions_temp");
                }
                // Opens the first question whose is_read is empty; e.g. is_read lengths 1, 1, 0
                // select index 2. check ends true only when every question has been answered.
                for (int i=0;i<questionArray.length();i++){
                    if(questionArray.getJSONObject(i).optJSONArray("is_read").length()<=0){
                        selectItem(i,questionArray);
                        check=false;
                        break;
                    }else {
                        check=true;
                    }
                }
                // With every question answered, the first one opens; an empty array selects
                // nothing.
                if(check){
                    selectItem(0,questionArray);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mDrawerList_Right.setOnItemClickListener(new DrawerItemClickListener());
        // The stopwatch origin is set after the first question has been chosen.
        starttime = SystemClock.uptimeMillis();
    }

    @Override
    protected void onPause() {
        // Taking the runnable off the queue stops header updates while the screen is not in front.
        handler.removeCallbacks(updateTimer);
        super.onPause();
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(updateTimer);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The result screen opens only after at least one answer has been counted; e.g. right 3
        // and wrong 2 send total 5 and SEC as a float. The activity finishes either way.
        if((SharedPreferenceUtil.getInt("right",0)+SharedPreferenceUtil.getInt("wrong",0))!=0)
        startActivity(new Intent(PracticeDrawerActivity.this, Result.class)
                .putExtra("right",SharedPreferenceUtil.getInt("right",0))
                .putExtra("wrong",SharedPreferenceUtil.getInt("wrong",0))
                .putExtra("sec",Float.valueOf(SharedPreferenceUtil.getInt("SEC",0)))
                .putExtra("total",SharedPreferenceUtil.getInt("right",0)+SharedPreferenceUtil.getInt("wrong",0))

        );
        finish();
    }

    /**
     * Clears every stopwatch field and takes the runnable off the handler so the next question
     * starts from zero.
     */
    public static void resetTime() {
        starttime = 0;
        timeInMilliseconds = 0L;
        timeSwapBuff = 0L;
        updatedtime = 0L;
        t = 1;
        secs = 0;
        mins = 0;
        milliseconds = 0;
        handler.removeCallbacks(updateTimer);
    }

    /**
     * Records an answer for question pos: it adds the whole elapsed seconds to the SEC total,
     * appends {ans, time} to that question's is_read, and rewrites the full array to details.json.
     */
    public static void addAns(String ans,int pos){
        try {
            // The time is truncated to whole seconds; e.g. updatedtime 42900 adds 42 to SEC and
            // stores time 42.
            SharedPreferenceUtil.putValue("SEC",(SharedPreferenceUtil.getInt("SEC",0)+(int)(updatedtime/1000)));
            JSONObject ansObj=new JSONObject();
            ansObj.put("ans",ans);
            ansObj.put("time",(int)(updatedtime/1000));
            ((JSONArray)questionArray.optJSONObject(pos).optJSONArray("is_read")).put(ansObj);
            Log.i("yes",questionArray.optJSONObject(pos).toString());
            // The file sits in a folder named by test_id under the unzip path and is overwritten
            // each time, never appended.
            FileOutputStream fos = new FileOutputStream(RetriveFile.downloadUnZipPath +SharedPreferenceUtil.getString("test_id",null)+"/details.json");
            fos.write(questionArray.toString().getBytes());
            fos.close();
            // The reset runs only after a successful write, so any exception leaves the stopwatch
            // running.
            resetTime();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites details.json with the given text; failures are only printed.
     */
    public static void saveTemp(String temp){
        try {
            FileOutputStream fos = new FileOutputStream(RetriveFile.downloadUnZipPath +SharedPreferenceUtil.getString("test_id",null)+"/details.json");
            fos.write(temp.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=true;
        switch (item.getItemId()){
            case android.R.id.home:
                // The up arrow follows the same result-or-finish rule as onBackPressed.
                if((SharedPreferenceUtil.getInt("right",0)+SharedPreferenceUtil.getInt("wrong",0))!=0)
                startActivity(new Intent(PracticeDrawerActivity.this, Result.class)
                        .putExtra("right",SharedPreferenceUtil.getInt("right",0))
                        .putExtra("wrong",SharedPreferenceUtil.getInt("wrong",0))
                        .putExtra("sec",Float.valueOf(SharedPreferenceUtil.getInt("SEC",0)))
                        .putExtra("total",SharedPreferenceUtil.getInt("right",0)+SharedPreferenceUtil.getInt("wrong",0))

                );
                finish();
                break;
            default:
                result=super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Sets the review flag for question pos and rewrites details.json with the whole array.
     */
    public static void addReview(Boolean ans,int pos){
        try {
            // An existing first review entry has its flag replaced, so repeated calls do not grow
            // the array; only an empty array gets a new entry.
            if( questionArray.optJSONObject(pos).optJSONArray("is_review").length()>0 ){
                ( questionArray.optJSONObject(pos).optJSONArray("is_review").optJSONObject(0)).put("review",ans);
                Log.i("yes", questionArray.optJSONObject(pos).optJSONArray("is_review").toString());
                Log.i("yes","1"+ans);
            }else {
                Log.i("yes","2");
                JSONObject ansObj = new JSONObject();
                ansObj.put("review",ans);
                ((JSONArray) questionArray.optJSONObject(pos).optJSONArray("is_review")).put(ansObj);
            }
            FileOutputStream fos = new FileOutputStream(RetriveFile.downloadUnZipPath +SharedPreferenceUtil.getString("test_id",null)+"/details.json");
            fos.write( questionArray.toString().getBytes());
            fos.close();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position, questionArray);
        }
    }
    /**
     * Shows question position in the main frame, passing the index as the "position" argument, and
     * rebuilds the drawer grid so the highlight moves to that question.
     */
    private void selectItem(int position, JSONArray questions) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment questionFragment = new ActivityQuestion();
        Bundle b = new Bundle();
        b.putInt("position", position);
        questionFragment.setArguments(b);

        ft.replace(R.id.Frame_Layout, questionFragment);
        ft.commit();
        questionAdapter = new QuestionAdapter(PracticeDrawerActivity.this, questions, position);
        mDrawerList_Right.setAdapter(questionAdapter);
        // Closes the drawer so a tap in the grid goes straight to the question.
        mDrawerlayout.closeDrawer(drawerview);
    }

    /**
     * Draws one numbered circle per question; its colour shows the answer state, the review flag
     * and which question is open.
     */
    public static class QuestionAdapter extends BaseAdapter{
        int pos = 0;
        Context context;
        JSONArray questionArray;
        private LayoutInflater inflater;
        Boolean check;

        public QuestionAdapter(Context context, JSONArray qArray, int pos) {
            this.questionArray = qArray;
            this.pos = pos;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return questionArray.length();
        }

        @Override
        public Object getItem(int i) {
            return questionArray.optJSONObject(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Recycled views keep their holder in the tag, so findViewById runs only when a row is
            // first inflated.
            ViewHolder holder = null;
            if(view == null)
            {
                holder = new ViewHolder();

                view =inflater.inflate(R.layout.activity_right_drawer_element,viewGroup,false);
                holder.tvQuestionNumber=(TextView) view.findViewById(R.id.tvQuestionNumber);
                view.setTag(holder);
            }else
            {
                holder = (ViewHolder) view.getTag();
            }
            // A question missing is_read or is_review makes optJSONArray return null; the
            // resulting exception is caught, and the circle keeps the black default style.
            try {
                // Recycled views still carry the previous row's colours, so the default black
                // style is set first.
                holder.tvQuestionNumber.setBackgroundResource(R.drawable.round_bg_black_border);
                holder.tvQuestionNumber.setTextColor(context.getResources().getColor(R.color.black));

                JSONObject testJson=questionArray.optJSONObject(position);
                if(testJson.optJSONArray("is_read").length()>0 ){
                        // The first stored answer is compared, ignoring case, with the trimmed
                        // correct_ans; e.g. "B" against " b " is green, and "A" against it is red.
                        if (testJson.optJSONArray("is_read").optJSONObject(0).optString("ans").equalsIgnoreCase(testJson.optString("correct_ans").trim())) {
                            holder.tvQuestionNumber.setBackgroundResource(R.drawable.round_bg_green);
                        } else {
                            holder.tvQuestionNumber.setBackgroundResource(R.drawable.round_red_border);
                        }
                    holder.tvQuestionNumber.setTextColor(context.getResources().getColor(R.color.white));
                        // A true review flag overrides green or red with yellow.
                        if((testJson.optJSONArray("is_review").length()>0) && testJson.optJSONArray("is_review").optJSONObject(0).optBoolean("review")){
                            holder.tvQuestionNumber.setBackgroundResource(R.drawable.round_bg_yellow);
                            holder.tvQuestionNumber.setTextColor(context.getResources().getColor(R.color.white));
                        }

                }else {
                    if((testJson.optJSONArray("is_review").length()>0) && testJson.optJSONArray("is_review").optJSONObject(0).optBoolean("review")){
                        holder.tvQuestionNumber.setBackgroundResource(R.drawable.round_bg_yellow);
                        holder.tvQuestionNumber.setTextColor(context.getResources().getColor(R.color.white));
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            // The open question's blue overrides every other colour and is applied even after a
            // caught exception.
            if (pos == position) {
                holder.tvQuestionNumber.setBackgroundResource(R.drawable.round_bg_blue);
                holder.tvQuestionNumber.setTextColor(context.getResources().getColor(R.color.white));
            }

            // Labels are 1-based, so index 4 shows "5".
            holder.tvQuestionNumber.setText(""+(position+1));
            return view;
        }

        class ViewHolder{
            TextView tvQuestionNumber;
        }
    }
}
