/*
 * Shows one exam's result for the current user, either fetched with a Volley POST or, when
 * offline, read back from a JSON copy cached in SharedPreferenceUtil. The exam id comes from the
 * intent extra "examId" and the user from the "userId1" preference. A successful reply goes
 * through onResponse to fillData, which caches it, sets the title and fills the profile card
 * (rank, percentile seekbar, score pie) and the top-five row. The share button screenshots the
 * window, adds the institute name as a text strip under it, scales the image, saves it and opens
 * ShareResultActivity. The views found in onCreate must exist before getResultDats runs, and
 * menuItem1 stays null until the options menu has been created.
 */
package com.dordazo.calenderModule;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.calenderModule.utill.DeliveryReport;
import com.dordazo.chart.PieHelper;
import com.dordazo.chart.PieView;
import com.dordazo.classroom.Test.ShareResultActivity;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Utility;
import com.dordazo.common.utils.CircleImageView;
import com.dordazo.common.utils.DataRequest;
import com.dordazo.webserviceConstant.AppController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and its own Volley success and error listener, so replies
 * to the request built in getResultDats arrive in onResponse and onErrorResponse below.
 */
public class ExamResult extends AppCompatActivity implements View.OnClickListener,
        com.android.volley.Response.Listener<JSONObject>, com.android.volley.Response.ErrorListener {

    private static final String TAG = ExamResult.class.getSimpleName();
    /**
     * One disk-backed loader serves both the profile picture and every top-five avatar.
     */
    ImageLoader imageLoader = AppController.getInstance().getDiskImageLoader();

    CircleImageView ivUserImgLeader;
    TextView tvUserNameLeader, tvCorrectNoLeader, tvCorrectLeader, tvUserRankLeader, tvUserRescoreLeader,
            tvINCorrectNoLeader, tvINCorrectLeader, tvUnAttNoLeader, totalQuestionLeader, tvUnAttLeader, tvScoreLeader;
    SeekBar sbPercntileLeader;
    Button btShareLeader;
    PieView seekbar;
    Boolean checkData = true;
    /**
     * Assigned only in onCreateOptionsMenu, so it can still be null when fillData runs; fillData
     * checks for that before using it.
     */
    MenuItem menuItem1;
    LinearLayout llTopFive;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CommonUtil.eventCall("Result detail page");
        seekbar = (PieView) findViewById(R.id.circularSeekBar1);
        sbPercntileLeader = (SeekBar) findViewById(R.id.sbPercntileLeader);
        // Returning true consumes every touch, so the percentile bar is display-only and only code
        // (the animator in setDataProfile) moves it.
        sbPercntileLeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ivUserImgLeader = (CircleImageView) findViewById(R.id.ivUserImgLeader);
        tvUserNameLeader = (TextView) findViewById(R.id.tvUserNameLeader);
        totalQuestionLeader = (TextView) findViewById(R.id.totalQuestionLeader);
        tvUserRankLeader = (TextView) findViewById(R.id.tvUserRankLeader);
        tvUserRescoreLeader = (TextView) findViewById(R.id.tvUserRescoreLeader);
        tvCorrectNoLeader = (TextView) findViewById(R.id.tvCorrectNoLeader);
        tvCorrectLeader = (TextView) findViewById(R.id.tvCorrectLeader);
        tvINCorrectNoLeader = (TextView) findViewById(R.id.tvINCorrectNoLeader);
        tvINCorrectLeader = (TextView) findViewById(R.id.tvINCorrectLeader);
        tvUnAttNoLeader = (TextView) findViewById(R.id.tvUnAttNoLeader);
        tvUnAttLeader = (TextView) findViewById(R.id.tvUnAttLeader);
        tvScoreLeader = (TextView) findViewById(R.id.tvScoreLeader);
        btShareLeader = (Button) findViewById(R.id.btShareLeader);
        llTopFive = (LinearLayout) findViewById(R.id.llTopFive);
        // The field is declared further down the class; setData is the code that draws into it.
        mChart = (com.github.mikephil.charting.charts.PieChart) findViewById(R.id.pcElementViewAttendance);
        btShareLeader.setOnClickListener(this);
        // Called last because the response handlers write into the views looked up above.
        getResultDats();
    }

    /**
     * Decodes the thumb drawable and copies it to a mutable ARGB_8888 bitmap, because a Canvas can
     * only draw on a mutable bitmap. The text is centred horizontally at a fixed y taken from a
     * dimension resource; e.g. a 120px-wide bitmap and 30px of text put the text at x = 45.
     */
    private BitmapDrawable setSeekbarDrawableThumb(String text) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seeck_bar_full3);
        Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();

        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(getResources().getDimension(R.dimen.seek_text));
        paint.setColor(getResources().getColor(R.color.black));

        int width = (int) paint.measureText(text);
        int yPos = (int) getResources().getDimension(R.dimen.text_seek_y);

        canvas.drawText(text, (bmp.getWidth()-width)/2, yPos, paint);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
        return drawable;
    }

    /**
     * Online, it starts an asynchronous request whose result comes back through onResponse.
     * Offline, it renders the cached copy right away on the calling thread.
     */
    public void getResultDats() {
        if (Utility.isOnline(this)) {
            checkData = false;
            String url = Constants.BASE_URL_CALENDER + "get_exam_result.php";
            Map<String, String> params = new HashMap<>();
            params.put("user_id", SharedPreferenceUtil.getString("userId1", ""));
            params.put("exam_id", getIntent().getStringExtra("examId"));
            // The server echoes this value back as "API_key", and onResponse only renders replies
            // that carry 126.
            params.put("api_key", "126");
            Log.i("params", params.toString());

            // The dialog is dismissed in onResponse or in onErrorResponse, whichever Volley calls.
            com.dordazo.common.utils.CommonUtil.showProgressDialog(this, "get data...");
            DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
            // A 20 second timeout with zero retries, so a failing request reports one error after
            // at most one timeout.
            dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            AppController.getInstance().addToRequestQueue(dataRequest, "Result List");
        } else {
            // Offline: show the last cached result for this exam
            String examID=getIntent().getStringExtra("examId");
            // The key is written by fillData under the exam_id from the response and the user it
            // was fetched for. If nothing is cached or the text isn't valid JSON, parsing throws,
            // response stays null and the screen stays empty.
            String responseString = SharedPreferenceUtil.getString("exam_result_offline"+examID+SharedPreferenceUtil.getString("userId1", ""),"");
            JSONObject response = null;
            try {
                response = new JSONObject(responseString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (response != null) {
                fillData(response);
            }
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Lets the shared handler report the error first, then closes the dialog opened in
        // getResultDats.
        com.dordazo.common.utils.CommonUtil.volleyErrorHandler(error, this);
        com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
    }

    @Override
    public void onResponse(JSONObject response) {
        com.dordazo.common.utils.CommonUtil.cancelProgressDialog();

        // optInt yields 0 for a missing "status", so a reply with no status field is handled as a
        // success as well.
        if (response != null && response.optInt("status")==0) {
            Log.e(TAG, "data => " + response);
            // Replies with any other API_key are dropped silently, with no toast and no change to
            // the screen.
            switch (response.optInt("API_key")) {
                case 126:
                    fillData(response);
                    break;
                default:
                    break;
            }
        } else {
            Toast.makeText(this, "No Exam Found", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Receives the nested user object info.info and the exam's total_mark. Any exception is caught
     * and printed, so the fields set before the failure keep their new values.
     */
    public void setDataProfile(JSONObject jsonObject, int total) {

        try {
            // optInt gives 0 for missing rank or student count, so the line then reads "Your Rank
            // 0 Out of 0".
            tvUserRankLeader.setText(Html.fromHtml("Your Rank " + "<font color=#33a057>" + jsonObject.optInt("my_rank") + "</font> Out of " +
                    "<font color=#df662b>" + jsonObject.optInt("total_student") + "</font> " +
                    "<font color=#296da7></font>"));
            if (jsonObject.has("percentage")) {
                // The thumb is redrawn to show the percentage number itself, e.g. "72".
                sbPercntileLeader.setThumb(setSeekbarDrawableThumb("" + jsonObject.optInt("percentage")));
                sbPercntileLeader.setProgress(jsonObject.optInt("percentage"));
                sbPercntileLeader.setMax(100);
                // The animator then sweeps the progress from 0 up to the percentage over one
                // second, replacing the value set just above; for 72 the thumb moves from 0 to 72.
                ValueAnimator anim = ValueAnimator.ofInt(0, jsonObject.optInt("percentage"));
                anim.setDuration(1000);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animProgress = (Integer) animation.getAnimatedValue();
                        sbPercntileLeader.setProgress(animProgress);
                    }
                });
                anim.start();
            }
            tvUserNameLeader.setText(jsonObject.optString("user_name"));
            // With Obtain_marks "36" and total 50 this shows "Your Score :" followed by "36/50" on
            // the next line.
            tvScoreLeader.setText("Your Score : \n" + jsonObject.optString("Obtain_marks") + "/" + total);
            totalQuestionLeader.setText(" " + jsonObject.optString("Obtain_marks") + " ");
            // optDouble returns NaN when Obtain_marks is missing, and that NaN carries through the
            // pie percentages.
            pieChartData(total, jsonObject.optDouble("Obtain_marks"));

            ivUserImgLeader.setImageUrl(jsonObject.optString("profile_pic"),imageLoader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    com.github.mikephil.charting.charts.PieChart mChart;

    /**
     * Inflates one result_photo_element per array entry and appends it to llTopFive. The row is
     * not cleared first, so each call adds to what is already there.
     */
    public void topFive(JSONArray topFiveArray) {
        for (int j = 0; j < topFiveArray.length(); j++) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.result_photo_element, null);
            view.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are always overwritten by one of the two branches below; only the
            // weight survives.
            params.setMargins(3, 300, 3, 3);
            params.weight = 1.0f;
            // Alternate entries between top and bottom alignment
            if (j % 2 == 0) {
                // Even indexes (0, 2, 4) hang from the top with a 10px top margin, and odd ones
                // (1, 3) sit at the bottom with a 10px bottom margin, giving a zig-zag row.
                params.setMargins(0, 10, 0, 0);
                params.gravity = Gravity.TOP;
            } else {
                params.gravity = Gravity.BOTTOM;
                params.setMargins(0, 0, 0, 10);
            }
            view.setLayoutParams(params);
            CircleImageView ivUserImgLeader = (CircleImageView) view.findViewById(R.id.ivUserImgLeader);
            ivUserImgLeader.setDefaultImageResId(R.drawable.ic_user_class);
            ivUserImgLeader.setImageUrl(topFiveArray.optJSONObject(j).optString("profile_pic"),imageLoader);
            ImageView ivImgLeader = (ImageView) view.findViewById(R.id.ivImgLeader);
            if (topFiveArray.optJSONObject(j).has("rank")) {
                // Ranks 1 to 5 pick a medal background; any other rank, or no "rank" key, leaves
                // the image's default background.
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
            }
            TextView tvNameLeader = (TextView) view.findViewById(R.id.tvNameLeader);
            tvNameLeader.setTextSize(10);
            tvNameLeader.setText(topFiveArray.optJSONObject(j).optString("user_name"));
            TextView tvPerLeader = (TextView) view.findViewById(R.id.tvPerLeader);
            // Shows the raw Obtain_marks text as sent, with no total or percent added.
            tvPerLeader.setText(topFiveArray.optJSONObject(j).optString("Obtain_marks"));
            llTopFive.addView(view);
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btShareLeader:
                CommonUtil.eventCall("Student Result Share");
                // Captures the whole decor view, so the action bar and all visible result views
                // end up in the shared image.
                Bitmap bitmap = screenShot(getWindow().getDecorView());
                // The institute name is drawn at 50px and stretched by mergeBitmap to the
                // screenshot's width as a strip beneath it.
                Bitmap b2 = textAsBitmap(this, SharedPreferenceUtil.getString("institute_name", ""), 50);
                bitmap = mergeBitmap(bitmap, b2);
                Intent intent = new Intent(this, ShareResultActivity.class);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The merged image is scaled to 1200px wide keeping its aspect ratio, then 50px
                // shorter; e.g. 1080x2060 gives 0.524, 1200/0.524 rounds to 2289, and 2289 - 50 =
                // 2239.
                float aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
                int width = 1200;
                int hight = Math.round(width / aspectRatio)-50;
                bitmap = Bitmap.createScaledBitmap(bitmap, width, hight, false);

                // PNG is lossless, so the quality argument 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] food = stream.toByteArray();

                // test_name is stored by fillData when a result is shown; before that the default
                // "Name" is used.
                String title = "This is my result card for " + SharedPreferenceUtil.getString("test_name", "Name") + " test in " + getResources().getString(R.string.app_name) + " App.";
                intent.putExtra("text", title);
                // The bytes are written out by ShareResultActivity.savePicture, and only its
                // return value travels in the intent, not the image itself.
                intent.putExtra("picture", ShareResultActivity.savePicture(this, food));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Draws the view into a bitmap of its current size. The view must already be laid out, since
     * Bitmap.createBitmap throws for a width or height of 0.
     */
    public static Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Stacks secondBitmap under firstBitmap on a canvas as wide as the first. The second is
     * stretched to that width but keeps its own height; e.g. 1080x2000 plus 400x60 gives
     * 1080x2060.
     */
    public static Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
        int w = firstBitmap.getWidth();
        int h = firstBitmap.getHeight() + secondBitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(firstBitmap, 0f, 0f, null);
        secondBitmap = Bitmap.createScaledBitmap(secondBitmap, w, secondBitmap.getHeight(), false);
        canvas.drawBitmap(secondBitmap, 0f, firstBitmap.getHeight(), null);

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_exam_result, menu);
        menuItem1 = menu.findItem(R.id.action_report);
        // The report action starts out hidden, and fillData only ever hides it again.
        menuItem1.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_report:
                startActivity(new Intent(this, DeliveryReport.class).putExtra("Check", false).
                        putExtra("EventType", "result"));
                break;
        }
        // Returning the superclass result after handling leaves the default menu processing in
        // place for both items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders one line of text into a bitmap that fits it exactly. The baseline is set to -ascent
     * so the tallest glyphs start at y = 0, and the height covers ascent plus descent. The width
     * is at least 1, because createBitmap rejects a width of 0 and empty text would measure 0.
     */
    public static Bitmap textAsBitmap(Activity activity, String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(activity.getResources().getColor(R.color.darkred));
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = Math.max(1, (int) (paint.measureText(text) + 0.5f)); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    /**
     * Splits the pie into the percentage scored and the rest; e.g. marks 36 of total 50 gives 72
     * and 28. The division is floating point, so a total of 0 gives Infinity or NaN instead of
     * throwing.
     */
    public void pieChartData(double total, double marks) {
        try {
            Float ans1 = (float) (marks / total) * 100;
            Float ans2 = 100 - ans1;
            ArrayList<PieHelper> pieHelperArrayList = new ArrayList<PieHelper>();

            pieHelperArrayList.add(new PieHelper(ans1, getResources().getColor(R.color.bluelight)));
            pieHelperArrayList.add(new PieHelper(ans2, getResources().getColor(R.color.dark_gray)));
            // Hands both slices to the custom PieView, which owns the drawing.
            seekbar.setDate(pieHelperArrayList);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds an MPAndroidChart pie from the first count values of percentage, so count must not
     * exceed percentage.size(). Each value is converted from Double to float first.
     */
    private void setData(int count, ArrayList<Double> percentage) {
        ArrayList<Float> per = new ArrayList<>();
        for (int i = 0; i < percentage.size(); i++) {
            per.add((float) percentage.get(i).doubleValue());
        }
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        for (int i = 0; i < count; i++) {
            yVals1.add(new Entry(per.get(i), i));
        }

        ArrayList<String> xVals = new ArrayList<String>();
        String[] mParties = new String[]{
                "Marks",
        };
        for (int i = 0; i < count; i++) {
            // mParties has a single entry, so every slice is labelled "Marks".
            xVals.add(mParties[i % mParties.length]);
        }

        // create pie data set
        com.github.mikephil.charting.data.PieDataSet dataSet = new com.github.mikephil.charting.data.PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setXValuePosition(com.github.mikephil.charting.data.PieDataSet.ValuePosition.INSIDE_SLICE);

        // add many colors
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // The template palettes are joined into one list, and the chart cycles through it so
        // adjacent slices get different colours.
        for (int c : ColorTemplate.VORDIPLOM_COLORS) {
            colors.add(c);
        }

        for (int c : ColorTemplate.JOYFUL_COLORS) {
            colors.add(c);
        }

        for (int c : ColorTemplate.COLORFUL_COLORS) {
            colors.add(c);
        }

        for (int c : ColorTemplate.LIBERTY_COLORS) {
            colors.add(c);
        }

        for (int c : ColorTemplate.PASTEL_COLORS) {
            colors.add(c);
        }

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        // instantiate pie data object now
        com.github.mikephil.charting.data.PieData data = new com.github.mikephil.charting.data.PieData(xVals, dataSet);
        // PercentFormatter shows each value with a percent sign.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(9f);
        data.setValueTextColor(Color.BLACK);
        mChart.setData(data);
        // Passing null clears any highlighted slice before the chart redraws.
        mChart.highlightValues(null);
        mChart.invalidate();
    }

    /**
     * Expects a top-level "info" object holding exam_id, exam_name, total_mark, a nested "info"
     * with the user's own result, and an optional "top-5" array.
     */
    private void fillData(JSONObject response) {
        if (response != null) {
            // Cache the response for offline viewing
            String examId=response.optJSONObject("info").optString("exam_id");
            // Caches before rendering so the offline branch of getResultDats can show this
            // response later. The lookup only finds it when the examId extra equals exam_id here
            // and the same user (userId1) is chosen.
            SharedPreferenceUtil.putValue("exam_result_offline"+examId+SharedPreferenceUtil.getString("userId1", ""),response.toString());
            // Without the nested user object the title, stored test name and profile card are left
            // untouched, but the top-five row below can still be filled.
            if (response.optJSONObject("info").has("info")) {

                // The report action is hidden when the result's user_id matches the stored
                // "user_id", with the login helper's id as the fallback; the match ignores case.
                // The null check covers a reply that arrives before the menu is created.
                if(menuItem1 != null && response.optJSONObject("info").optJSONObject("info").optString("user_id").equalsIgnoreCase(SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()))){

                    menuItem1.setVisible(false);
                }
                getSupportActionBar().setTitle(response.optJSONObject("info").optString("exam_name")+"'s result");
                // Stored so the share text in onClick can name the exam; save() persists the
                // pending value.
                SharedPreferenceUtil.putValue("test_name",response.optJSONObject("info").optString("exam_name"));
                SharedPreferenceUtil.save();
                setDataProfile(response.optJSONObject("info").optJSONObject("info"),
                        response.optJSONObject("info").optInt("total_mark"));
            }

            // The key really contains a hyphen, so it has to be read by this exact string.
            if (response.optJSONObject("info").has("top-5")) {
                topFive(response.optJSONObject("info").optJSONArray("top-5"));
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
