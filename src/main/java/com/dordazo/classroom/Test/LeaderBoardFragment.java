/*
 * Shows a user's result for one test, using the test id, user id, test name and end time held in
 * SharedPreferenceUtil. getResultDats posts to the result endpoint, and onResponse fills the
 * answer counts, a pie chart, the percentile bar and, once no time remains, the rank line and
 * top-five strip. If the stored end time is still ahead, the solution and restart buttons stay
 * disabled and an alarm broadcast is set for that time. A one-second Timer posts countdown ticks
 * through a main-thread Handler; at zero, updateTimeRemaining enables the buttons and fetches
 * results again. The three buttons restart the test, share a screenshot or open the solutions.
 */
package com.dordazo.classroom.Test;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.chart.PieHelper;
import com.dordazo.chart.PieView;
import com.dordazo.common.Constants;
import com.dordazo.common.Utility;
import com.dordazo.common.utils.CircleImageView;
import com.dordazo.common.utils.CommonUtil;
import com.dordazo.common.utils.DataRequest;
import com.dordazo.webserviceConstant.AppController;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderBoardFragment extends Fragment implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {


    /**
     * Pie chart of the correct, incorrect and unattempted shares, filled in onResponse.
     */
    PieView seekbar;
    private static final String TAG=LeaderBoardFragment.class.getSimpleName();
    SeekBar sbPercntileLeader;
    CircleImageView ivUserImgLeader;
    TextView tvUserNameLeader;
    ProgressBar pbRankLeader;
    TextView tvUserRankLeader,tvUserRescoreLeader;
    TextView tvCorrectNoLeader,tvCorrectLeader,tvINCorrectNoLeader,tvINCorrectLeader;
    TextView tvUnAttNoLeader,tvUnAttLeader;
    TextView tvScoreLeader,totalQuestionLeader;
    Button btSolutionLeader, btRestartLeader, btShareLeader;
    /**
     * Loads the profile pictures of the user and of each top-five entry.
     */
    ImageLoader imageLoader = AppController.getInstance().getDiskImageLoader();
    LinearLayout llTopFivel;
    Bundle bundle;
    /**
     * Cleared when a result request is sent and set again when a non-null response arrives.
     */
    Boolean checkData = true;
    /**
     * Drives the countdown. It is cancelled when the wait ends and in onDestroy.
     */
    Timer tmr = new Timer();
    /**
     * Created in onCreateView on the main thread, so runnables posted from the Timer thread update
     * views on the UI thread.
     */
    private Handler mHandler;
    private TextView mTvTestAppearMessage;
    /**
     * True while the test end time is in the future. While set, onResponse skips the rank and top
     * five, and updateTimeRemaining uses it to run its end-of-wait work.
     */
    private boolean isTimeRemaining = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.leader_board_fragment, container, false);
        llTopFivel = (LinearLayout) view.findViewById(R.id.llTopFive);
        // The cast requires the host to be an AppCompatActivity. The title is the stored test
        // name, or "Name" when none is stored.
        ActionBar bar = getActionBar();
        bar.setTitle(SharedPreferenceUtil.getString("test_name", "Name"));
        mHandler = new Handler();


        seekbar =  (PieView) view.findViewById(R.id.circularSeekBar1);
        sbPercntileLeader = (SeekBar) view.findViewById(R.id.sbPercntileLeader);

        // the percentile bar is display-only, so all touches are consumed
        sbPercntileLeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        ivUserImgLeader = (CircleImageView) view.findViewById(R.id.ivUserImgLeader);
        tvUserNameLeader = (TextView) view.findViewById(R.id.tvUserNameLeader);
        totalQuestionLeader=(TextView)view.findViewById(R.id.totalQuestionLeader);
        tvUserRankLeader = (TextView) view.findViewById(R.id.tvUserRankLeader);
        tvUserRescoreLeader = (TextView) view.findViewById(R.id.tvUserRescoreLeader);

        tvCorrectNoLeader = (TextView) view.findViewById(R.id.tvCorrectNoLeader);
        tvCorrectLeader = (TextView) view.findViewById(R.id.tvCorrectLeader);
        tvINCorrectNoLeader = (TextView) view.findViewById(R.id.tvINCorrectNoLeader);
        tvINCorrectLeader = (TextView) view.findViewById(R.id.tvINCorrectLeader);
        tvUnAttNoLeader = (TextView) view.findViewById(R.id.tvUnAttNoLeader);
        tvUnAttLeader = (TextView) view.findViewById(R.id.tvUnAttLeader);
        tvScoreLeader = (TextView) view.findViewById(R.id.tvScoreLeader);
        btSolutionLeader = (Button) view.findViewById(R.id.btSolutionLeader);
        btSolutionLeader.setOnClickListener(this);

        btRestartLeader = (Button) view.findViewById(R.id.btRestartLeader);
        btRestartLeader.setOnClickListener(this);
        btShareLeader = (Button) view.findViewById(R.id.btShareLeader);
        btShareLeader.setOnClickListener(this);
        mTvTestAppearMessage = (TextView) view.findViewById(R.id.tvTestAppearMessage);

        bundle = getArguments();

        // The default is a past date, so with nothing stored the fragment takes the
        // no-time-remaining branch. Dashes become slashes to fit the pattern below, e.g.
        // "01-01-2000 00:00:00" becomes "01/01/2000 00:00:00".
        String testActualEndTime = SharedPreferenceUtil.getString("test_end_time", "01-01-2000 00:00:00");
        testActualEndTime=testActualEndTime.replace("-","/");
        Log.e(TAG,"testActualEndTime => "+testActualEndTime);

        // Month comes first, and parsing uses the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        try {
            // A ParseException skips everything below, including the result request, so the screen
            // stays unfilled.
            final Date testEndDate= format.parse(testActualEndTime);
            Runnable updateRemainingTimeRunnable = new Runnable() {
                @Override
                public void run() {
                    updateTimeRemaining(System.currentTimeMillis(),testEndDate.getTime());
                }
            };
            // A positive difference means the test window is still open.
            long timeDiff=testEndDate.getTime()-System.currentTimeMillis();
            isTimeRemaining= timeDiff > 0;
            if(isTimeRemaining){
                // The alarm fires at now plus timeDiff, which is the parsed end time. RTC_WAKEUP
                // wakes the device. Because the request code is 0 and FLAG_UPDATE_CURRENT is used,
                // setting this again reuses the same PendingIntent with new extras and replaces
                // the earlier alarm.
                AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.setTimeInMillis(calendar.getTimeInMillis() + timeDiff);
                Intent myIntent = new Intent(getActivity(), TestBroadCastReceiver.class);
                myIntent.putExtra ("test_id",SharedPreferenceUtil.getString("test_id","1"));
                myIntent.putExtra ("test_name", SharedPreferenceUtil.getString("test_name", ""));
                myIntent.putExtra ("user_id", SharedPreferenceUtil.getString("user_id", ""));
                myIntent.putExtra("end_time", SharedPreferenceUtil.getString("test_end_time", ""));
                myIntent.putExtra("class_id", SharedPreferenceUtil.getString("class_id", ""));
                myIntent.putExtra("class_name", "");
                myIntent.putExtra("type", 0);
                myIntent.putExtra("is_admin",false);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                // Solutions and restart stay locked, and the rank text stays hidden, until the end
                // time passes.
                btSolutionLeader.setEnabled(false);
                btSolutionLeader.setTextColor(Color.BLACK);
                btRestartLeader.setEnabled(false);
                btRestartLeader.setTextColor(Color.BLACK);
                tvUserRankLeader.setVisibility(View.INVISIBLE);
                // The first tick comes after 1000 ms, then one follows every 1000 ms. Each tick
                // posts to mHandler rather than touching the TextView from the Timer thread.
                tmr.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.post(updateRemainingTimeRunnable);
                    }
                }, 1000, 1000);
                // Fetches results now so the counts and chart show during the wait. onResponse
                // leaves the rank and top five out while isTimeRemaining is true.
                getResultDats(SharedPreferenceUtil.getString("test_id", "1"));
                 mTvTestAppearMessage.setVisibility(View.VISIBLE);


            }
            else{

                // After the window, the request is sent only when online. TRY AGAIN sends it
                // without checking connectivity again, and CANCEL closes the host activity.
                if (Utility.isOnline(getActivity())) {
                    getResultDats(SharedPreferenceUtil.getString("test_id", "1"));
                } else {

                    new AlertDialog.Builder(getActivity())
                            .setTitle("No internet connection!")
                            .setMessage("Please try again after turning on internet or after connecting to working internet connection")
                            .setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getResultDats(SharedPreferenceUtil.getString("test_id", "1"));
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            })
                            .show();
                }
                // In this branch the buttons are enabled at once, whatever is chosen in the
                // dialog.
                enableTestComponent();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Decodes the drawable and copies it to a mutable ARGB_8888 bitmap, since a Canvas needs a
     * mutable bitmap. It then draws bold black text at x 0 with its baseline at half the bitmap
     * height.
     */
    public BitmapDrawable writeOnDrawable(int drawableId, String text) {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);
        Paint p = new Paint();
        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setTextSize(getResources().getDimension(R.dimen.seek_text));
        p.setColor(getResources().getColor(R.color.black));
        Canvas canvas = new Canvas(bm);
        canvas.drawText(text, 0, bm.getHeight() / 2, p);
        return new BitmapDrawable(bm);
    }

    /**
     * Builds the seek-bar thumb: the thumb image with the text centred across it. x is (bitmap
     * width - text width) / 2, so a 120 px image and 40 px of text start at 40. The baseline comes
     * from the text_seek_y dimension.
     */
    private BitmapDrawable setSeekbarDrawableThumb(String text) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.seeck_bar_full3);
        Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(bmp);
        Paint p = new Paint();
        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setTextSize(getResources().getDimension(R.dimen.seek_text));
        p.setColor(getResources().getColor(R.color.black));

      int width = (int) p.measureText(text);
       int yPos = (int) getResources().getDimension(R.dimen.text_seek_y);

        c.drawText(text, (bmp.getWidth()-width)/2, yPos, p);
        return new BitmapDrawable(getResources(),bmp);
    }




    /**
     * POSTs the user id (default "1") and the given test id to result_final.php. The answer goes
     * to this fragment's onResponse or onErrorResponse, and both close the progress dialog shown
     * here.
     */
    public void getResultDats(String test_id) {
        checkData = false;
        String url = Constants.BASE_URL + "result_final.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id", "1"));
        params.put("test_id", test_id);
        CommonUtil.showProgressDialog(getActivity(), "get data...");
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        // Uses a 20-second timeout with zero retries, so a slow server gives one error callback
        // and no repeated posts.
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(dataRequest, "ResultList");
    }


    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Reports the error through the shared handler, then closes the dialog opened by
        // getResultDats.
        CommonUtil.volleyErrorHandler(volleyError, getActivity());
        CommonUtil.cancelProgressDialog();
    }

    @Override
    public void onResponse(JSONObject response) {
        // The dialog is closed before parsing, so a failure in parsing cannot leave it on screen.
        CommonUtil.cancelProgressDialog();
        if (response != null) {
            try {
                checkData = true;
                // The first element of "info" is treated as the current user's row. If "info" is
                // absent, userArray is null and the next line throws; the outer catch then leaves
                // every view as it was.
                JSONArray userArray = response.optJSONArray("info");
                Log.i("userArray", userArray.toString());

                tvUserNameLeader.setText(userArray.optJSONObject(0).optString("user_name"));
                String in_out_time_result = "";
                // in_time 0 labels the rank "Out Time" and 1 labels it "In Time". Any other value
                // leaves the label empty.
                int inTime = userArray.optJSONObject(0).optInt("in_time");
                if (inTime == 0)
                    in_out_time_result = "(Out Time Rank)";
                else if (inTime == 1) {
                    in_out_time_result = "(In Time Rank)";
                }
                tvCorrectNoLeader.setText(userArray.optJSONObject(0).optInt("correct_ans") + "");
                tvINCorrectNoLeader.setText(userArray.optJSONObject(0).optInt("in_correct_ans") + "");
                tvUnAttNoLeader.setText(userArray.optJSONObject(0).optInt("unattempt") + "");

                tvScoreLeader.setText("Your Score : " + userArray.optJSONObject(0).optString("percentage"));
                // The thumb shows the percentile string with "%" appended, while the progress uses
                // its integer value.
                sbPercntileLeader.setThumb(setSeekbarDrawableThumb(userArray.optJSONObject(0).optString("percentile")+"%"));
                sbPercntileLeader.setProgress(userArray.optJSONObject(0).optInt("percentile"));
                sbPercntileLeader.setMax(100);
                try {
                    // Each slice is a share of total_question as a percentage, so 6 correct of 20
                    // gives 30.0. Double division does not throw, so a zero or missing total gives
                    // infinite or NaN slices rather than reaching the catch.
                    Float ans1 = (float) (userArray.optJSONObject(0).optDouble("correct_ans") / userArray.optJSONObject(0).optDouble("total_question")) * 100;
                    Float ans2 = (float) (userArray.optJSONObject(0).optDouble("in_correct_ans") / userArray.optJSONObject(0).optDouble("total_question")) * 100;
                    Float ans3 = (float) (userArray.optJSONObject(0).optDouble("unattempt") / userArray.optJSONObject(0).optDouble("total_question")) * 100;

                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // Slice order and colour: correct bluelight, incorrect lightgrey, unattempted
                    // lightblue.
                    pieHelperArrayList.add(new PieHelper(ans1, getResources().getColor(R.color.bluelight)));
                    pieHelperArrayList.add(new PieHelper(ans2, getResources().getColor(R.color.lightgrey)));
                    pieHelperArrayList.add(new PieHelper(ans3, getResources().getColor(R.color.lightblue)));
                    seekbar.setDate(pieHelperArrayList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ivUserImgLeader.setImageUrl(userArray.optJSONObject(0).optString("profile_pic"), imageLoader);
                totalQuestionLeader.setText(userArray.optJSONObject(0).optString("total_question")+"Q");


                // optBoolean yields false when the key is absent, which takes the
                // percentile-generation path below.
                boolean isInTimeResultAvailable = response.optBoolean("intime_result");
                // Rank, rescore and top five are drawn only once the wait is over. When the server
                // has no in-time result yet, generateResultForInTimeGuys asks it to build one and
                // then calls getResultDats again. This repeats until intime_result comes back
                // true.
                if (!isTimeRemaining) {
                    if (isInTimeResultAvailable) {
                        // Clears earlier entries so a repeated response does not stack a second
                        // top-five row.
                        llTopFivel.removeAllViews();

                        // is_retest 1 stores rescore true and shows the rescore percentage. Any
                        // other value stores false and hides it.
                        if(userArray.optJSONObject(0).optInt("is_retest")==1){
                            SharedPreferenceUtil.putValue("rescore",true);
                            SharedPreferenceUtil.save();
                            tvUserRescoreLeader.setText("Rescore :"+userArray.optJSONObject(0).optString("rescore")+"%");
                            tvUserRescoreLeader.setVisibility(View.VISIBLE);
                        }
                        else{
                            SharedPreferenceUtil.putValue("rescore", false);
                            SharedPreferenceUtil.save();
                            tvUserRescoreLeader.setVisibility(View.INVISIBLE);
                        }

                        // Animates the bar from 0 to the percentile over one second, replacing the
                        // progress set above.
                        ValueAnimator anim = ValueAnimator.ofInt(0, userArray.optJSONObject(0).optInt("percentile"));
                        anim.setDuration(1000);
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int animProgress = (int) animation.getAnimatedValue();
                                sbPercntileLeader.setProgress(animProgress);
                            }
                        });
                        anim.start();


                        tvUserRankLeader.setVisibility(View.VISIBLE);
                        // The rank, the total and the in/out label each get their own colour
                        // through HTML font tags.
                        tvUserRankLeader.setText(Html.fromHtml("Your Rank " + "<font color=#33a057>" + userArray.optJSONObject(0).optInt("your_rank") + "</font> Out of <font color=#df662b>"
                                + userArray.optJSONObject(0).optInt("total_people") + "</font> <font color=#296da7>" + in_out_time_result + "</font>"));
                        // If "top5" is absent, the array is null and length() throws; the outer
                        // catch leaves the strip empty after the removeAllViews above.
                        JSONArray topFiveArray = response.optJSONArray("top5");

                        if (topFiveArray.length() > 0) {
                            // One inflated element per entry, each with weight 1 so they share the
                            // row width. Even indexes sit at the top with a 10 px top margin and
                            // odd ones at the bottom with a 10 px bottom margin, giving a
                            // staggered row. Both branches replace the 3, 300, 3, 3 margins.
                            for (int j = 0; j < topFiveArray.length(); j++) {
                                LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.result_photo_element, null);
                                view.setOrientation(LinearLayout.VERTICAL);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((ViewGroup.LayoutParams.WRAP_CONTENT), (ViewGroup.LayoutParams.WRAP_CONTENT));
                                params.setMargins(3, 300, 3, 3);
                                params.weight = 1.0f;
                                if (j % 2 == 0) {
                                    params.setMargins(0, 10, 0, 0);
                                    params.gravity = Gravity.TOP;

                                } else {
                                    params.gravity = Gravity.BOTTOM;
                                    params.setMargins(0, 0, 0, 10);
                                }
                                view.setLayoutParams(params);

                                // This local shadows the field and refers to the picture inside
                                // the inflated element.
                                CircleImageView ivUserImgLeader = (CircleImageView) view.findViewById(R.id.ivUserImgLeader);
                                ivUserImgLeader.setImageUrl(topFiveArray.optJSONObject(j).optString("profile_pic"), imageLoader);

                                ImageView ivImgLeader = (ImageView) view.findViewById(R.id.ivImgLeader);
                                // Ranks 1 to 5 pick a medal drawable. Any other rank leaves the
                                // background unset.
                                switch (topFiveArray.optJSONObject(j).optInt("rank")) {
                                    case 1:
                                        ivImgLeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.first));
                                        break;
                                    case 2:
                                        ivImgLeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.second));
                                        break;
                                    case 3:
                                        ivImgLeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.third));
                                        break;
                                    case 4:
                                        ivImgLeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.forth));
                                        break;
                                    case 5:
                                        ivImgLeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.fifth));
                                        break;
                                }
                                TextView tvNameLeader = (TextView) view.findViewById(R.id.tvNameLeader);

                                tvNameLeader.setText(topFiveArray.optJSONObject(j).optString("user_name"));

                                TextView tvPerLeader = (TextView) view.findViewById(R.id.tvPerLeader);
                                tvPerLeader.setText(topFiveArray.optJSONObject(j).optString("percentage") + "%");
                                llTopFivel.addView(view);
                            }
                        }

                    }
                    else{
                      generateResultForInTimeGuys(getActivity());
                    }
                }

            } catch (Exception Ex) {
                Ex.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Restart: POSTs the test id, user id and in_time "0" to question.php, after storing
            // rescore as true. Status 0 stores the question array as a JSON string under
            // test_questions and opens RightDrawerActivity. Any other status shows a toast, and an
            // error only closes the dialog and logs.
            case R.id.btRestartLeader:
                CommonUtil.showProgressDialog(getActivity(), "get data...");
                String url = Constants.BASE_URL + "question.php";
                Map<String, String> params = new HashMap<String, String>();
                params.put("test_id", SharedPreferenceUtil.getString("test_id", "1"));
                params.put("user_id", SharedPreferenceUtil.getString("user_id", "1"));
                SharedPreferenceUtil.putValue("rescore", true);
                SharedPreferenceUtil.save();
                params.put("in_time", 0+"");
                DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        CommonUtil.cancelProgressDialog();
                        if (response != null) {
                            if (response.optInt("status") == 0) {
                                SharedPreferenceUtil.putValue("test_questions", response.optJSONArray("info").toString());
                                SharedPreferenceUtil.save();
                                Intent intent = new Intent(getActivity(), RightDrawerActivity.class);
                                getActivity().startActivity(intent);
                            } else
                                Toast.makeText(getActivity(), "Question Not Available", Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(getActivity(), "Response Null", Toast.LENGTH_LONG).show();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtil.cancelProgressDialog();
                        Log.e("Volley Request Error", "Error");
                    }
                });

                Log.i("params", params.toString());
                dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance().addToRequestQueue(dataRequest, "testList");
                break;
            case R.id.btShareLeader:
                // Share: draws the whole window into a bitmap and scales it to 1200 px wide,
                // keeping its aspect ratio. For example, 1080x1920 gives a ratio of 0.5625 and a
                // height of round(1200 / 0.5625) = 2133.
                Bitmap bitmap = screenShot(getActivity().getWindow().getDecorView());
                Intent intent = new Intent(getActivity(), ShareResultActivity.class);
                Bitmap finalBitmap = bitmap;

                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                float aspectRatio = finalBitmap.getWidth() /
                        (float) finalBitmap.getHeight();
                int width = 1200;
                int height = Math.round(width / aspectRatio);

                finalBitmap = Bitmap.createScaledBitmap(
                        finalBitmap, width, height, false);


                // PNG is lossless, so the quality value of 100 does not change the output.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] food = stream.toByteArray();
                intent.putExtra("text", "Hey, i just gave " + SharedPreferenceUtil.getString("test_name", "Name") + " test on " + getResources().getString(R.string.app_name) + " App.");
                // ShareResultActivity.savePicture receives the PNG bytes, and its return value
                // goes into the "picture" extra next to the share text.
                intent.putExtra("picture", ShareResultActivity.savePicture(getActivity(), food));
                startActivity(intent);
                break;
            // Replaces the frameContainer content with SolutionFragment for the stored test id.
            // Adding it to the back stack lets Back return to this board.
            case R.id.btSolutionLeader:
                try {

                    Fragment solutionFragment = new SolutionFragment();
                    FragmentManager fmanager = getFragmentManager();
                    Bundle bundle = new Bundle();
                    bundle.putString("test_id", SharedPreferenceUtil.getString("test_id", "1"));
                    solutionFragment.setArguments(bundle);
                    FragmentTransaction transaction = fmanager.beginTransaction();
                    transaction.replace(R.id.frameContainer, solutionFragment).addToBackStack(null);
                    transaction.commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Called once a second from the timer. Fields are not zero-padded and hours wrap at 24, so
     * 3,725,000 ms left shows as "1:2:5"; whole days, when there are any, are shown in front. The
     * end-of-wait work runs once, on the first tick at or after the end time.
     */
    public void updateTimeRemaining(long currentTime, long time) {
        long timeDiff = time - currentTime;
        if (timeDiff > 0) {
            int seconds = (int) (timeDiff / 1000) % 60;
            int minutes = (int) ((timeDiff / (1000 * 60)) % 60);
            int hours = (int) ((timeDiff / (1000 * 60 * 60)) % 24);
            int days = (int) ((timeDiff / (1000 * 60 * 60 * 24)));
            mTvTestAppearMessage.setText("Please wait for  " + (days > 0 ? days + ":" : "") +
                    hours + ":" + minutes + ":" + seconds + " To get your rank & percentile");
        } else if (isTimeRemaining) {
            mTvTestAppearMessage.setVisibility(View.GONE);
            enableTestComponent();
            // Cancelling the Timer does not remove ticks already posted to mHandler. Those run
            // later, find the flag cleared and do nothing.
            tmr.cancel();
            // Cleared before getResultDats so that the response draws the rank and top five.
            isTimeRemaining = false;
            getResultDats(SharedPreferenceUtil.getString("test_id", "1"));
        }
    }

    /**
     * Re-enables the solution and restart buttons with white text and shows the rank line. It is
     * called at the end of the countdown and when no wait was needed.
     */
    private void enableTestComponent() {

        btSolutionLeader.setEnabled(true);
        btSolutionLeader.setTextColor(Color.WHITE);
        btRestartLeader.setEnabled(true);
        btRestartLeader.setTextColor(Color.WHITE);
        tvUserRankLeader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Stops the Timer thread so it no longer posts ticks for views that are gone.
        tmr.cancel();
        super.onDestroy();
    }

    /**
     * Asks in_time_percentile.php to produce the in-time result, then fetches the result again
     * through getResultDats. The dialog is shown and dismissed only while the fragment is added
     * and not being removed.
     */
    public void  generateResultForInTimeGuys(Activity con){
        final ProgressDialog progressDialog = new ProgressDialog(con);
        progressDialog.setMessage(con.getString(R.string.please_wait));
        if (LeaderBoardFragment.this.isAdded() && !LeaderBoardFragment.this.isRemoving())
            progressDialog.show();

        String url = Constants.BASE_URL + "in_time_percentile.php";
        Map<String, String> params = new HashMap<String, String>();
        // Unlike the other requests, this one has no default test id, so the map holds null when
        // none is stored.
        params.put("test_id", SharedPreferenceUtil.getString("test_id", null));
        params.put("user_id", SharedPreferenceUtil.getString("user_id","1"));
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (LeaderBoardFragment.this.isAdded() && !LeaderBoardFragment.this.isRemoving()) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                // A non-null response starts a fresh result request, whose onResponse redraws the
                // board.
                if (response != null) {
                    getResultDats(SharedPreferenceUtil.getString("test_id", "1"));
                } else
                    Toast.makeText(con, "Response Null", Toast.LENGTH_LONG).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (LeaderBoardFragment.this.isAdded() && !LeaderBoardFragment.this.isRemoving()) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                Log.e("Volley Request Error", "Error");
            }
        });

        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(dataRequest, "testList");
    }



    /**
     * Copies the root view's drawing cache into a new bitmap and turns caching off again. Any
     * Throwable gives null.
     */
    public Bitmap takeScreenshot() {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + now + ".jpg";

            // create bitmap screen capture
            View v1 = getActivity().getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            return bitmap;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the root view's own cache bitmap rather than a copy, and leaves caching turned on.
     */
    public Bitmap takeScreenshotNew() {
        View rootView = getView().getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }

    /**
     * Renders the view at its current size into a new ARGB_8888 bitmap. A view with zero width or
     * height makes createBitmap throw IllegalArgumentException.
     */
    public Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


    /**
     * Stacks sc below fr. The width is fr's, sc is scaled to that width at its own height, and the
     * heights add up. For example, fr 720x1280 and sc 1080x400 give 720x1680, with sc drawn at y
     * 1280.
     */
    public Bitmap mergeBitmap(Bitmap fr, Bitmap sc) {

        int width, height = 0;

        width = fr.getWidth();
        height = fr.getHeight() + sc.getHeight();

        Bitmap comboBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(comboBitmap);

        comboImage.drawBitmap(fr, 0f, 0f, null);
        comboImage.drawBitmap(Bitmap.createScaledBitmap(sc, width, sc.getHeight(), false), 0f, fr.getHeight(), null);

        return comboBitmap;
    }

}
