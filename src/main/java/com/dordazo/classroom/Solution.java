/*
 * Shows the review of one answered question. It reads the question as JSON from the "Data" intent
 * extra and the chosen option index from "userAns", then fills WebViews with HTML text and loads
 * option and solution images from files under RetriveFile.downloadUnZipPath plus the saved
 * "test_id". It marks the answer right or wrong, and when wrong it also shows the correct option.
 * Tapping any of the three images opens a dialog where the image can be dragged and pinch-zoomed
 * by onTouch, which keeps its gesture state in fields shared across touch events.
 */
package com.dordazo.classroom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.classroom.utill.RetriveFile;

import org.json.JSONException;
import org.json.JSONObject;

public class Solution extends ActionBarActivity implements View.OnTouchListener, View.OnClickListener {

    TextView tvSolutionOfficial;
    WebView tvSolutionYourOption, tvSolutionCorrectOption,
            tvSolutionExplain, tvSolutionExplainAns, tvSolutionCorrectAns,
            tvSolutionYourAns;
    ImageView ivSolutionYourAns, ivSolutionYourAnsRight, ivSolutionCorrectAns,
            ivSolutionYourAnsWrong, ivSolutionExplanation, ivSolutionCorrectAnsRight;
    LinearLayout llSolutionCorrect;

    private AlertDialog alert;

    /**
     * matrix is the transform shown on the zoom image; savedMatrix is its snapshot at the start of
     * a gesture, so each move rebuilds from that base instead of compounding. Neither is reset
     * when a new dialog opens, so a later dialog starts from the transform left by the previous
     * one.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Decides what ACTION_MOVE does; it is set by the finger-down events and reset to NONE when
     * any finger lifts.
     */
    int mode = NONE;
    // Remember some things for zooming
    PointF start = new PointF();
    /**
     * Midpoint of the two fingers at the second finger-down, used as the pivot for scaling.
     */
    PointF mid = new PointF();
    /**
     * Finger spacing at the second finger-down; the zoom factor is newDist / oldDist.
     */
    float oldDist = 1f;
    private static final String TAG = "Touch";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solution);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Solution");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.blue)));
            actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        }

        tvSolutionYourOption = (WebView) findViewById(R.id.tvSolutionYourOption);
        tvSolutionCorrectOption = (WebView) findViewById(R.id.tvSolutionCorrectOption);
        tvSolutionExplain = (WebView) findViewById(R.id.tvSolutionExplain);
        tvSolutionExplainAns = (WebView) findViewById(R.id.tvSolutionExplainAns);
        tvSolutionCorrectAns = (WebView) findViewById(R.id.tvSolutionCorrectAns);
        tvSolutionYourAns = (WebView) findViewById(R.id.tvSolutionYourAns);

        ivSolutionCorrectAns = (ImageView) findViewById(R.id.ivSolutionCorrectAns);
        ivSolutionCorrectAns.setOnClickListener(this);
        ivSolutionYourAns = (ImageView) findViewById(R.id.ivSolutionYourAns);
        ivSolutionYourAns.setOnClickListener(this);
        ivSolutionYourAnsRight = (ImageView) findViewById(R.id.ivSolutionYourAnsRight);
        ivSolutionYourAnsWrong = (ImageView) findViewById(R.id.ivSolutionYourAnsWrong);

        llSolutionCorrect = (LinearLayout) findViewById(R.id.llSolutionCorrect);

        tvSolutionOfficial = (TextView) findViewById(R.id.tvSolutionOfficial);
        ivSolutionExplanation = (ImageView) findViewById(R.id.ivSolutionExplanation);
        ivSolutionExplanation.setOnClickListener(this);

        JSONObject data;

        try {
            // If the extra does not parse, the JSONException is caught below and the remaining
            // views keep their layout defaults.
            data = new JSONObject(getIntent().getStringExtra("Data"));
            Log.i("data", data.toString());
            Log.i("id", getIntent().getIntExtra("userAns", 0) + "");

            // Defaults to 0 when the extra is absent.
            int userAns = getIntent().getIntExtra("userAns", 0);
            Log.i("userAns", data.optString(CommonUtil.getChar(userAns)));

            // Compared with userAns further down, so getNumber must map "correct_ans" onto the
            // same numbering that userAns uses.
            int ans = CommonUtil.getNumber(data.optString("correct_ans"));
            fillMathView(tvSolutionYourOption, CommonUtil.getChar(userAns));

            // optString returns "" for a missing key, so a missing option text leaves the view at
            // its layout visibility.
            if (!TextUtils.isEmpty(data.optString(CommonUtil.getChar(userAns)))) {
                Log.i("userAns", data.optString(CommonUtil.getChar(userAns)));
                tvSolutionYourAns.setVisibility(View.VISIBLE);
                fillMathView(tvSolutionYourAns, data.optString(CommonUtil.getChar(userAns)));
            }
            if (!data.optString(CommonUtil.getChar(userAns) + "_img").equalsIgnoreCase("")) {
                // The file path is downloadUnZipPath + saved test_id + "/" + the filename stored
                // under the option key plus "_img".
                Bitmap bitmap = BitmapFactory.decodeFile(RetriveFile.downloadUnZipPath + SharedPreferenceUtil.getString("test_id", null) + "/" + data.optString(CommonUtil.getChar(userAns) + "_img"));
                ivSolutionYourAns.setImageBitmap(bitmap);
                ivSolutionYourAns.setVisibility(View.VISIBLE);
            }
            // A match shows only the right mark; otherwise the wrong mark and the whole
            // correct-answer block are shown.
            if (userAns == ans) {
                ivSolutionYourAnsRight.setVisibility(View.VISIBLE);
            } else {
                ivSolutionYourAnsWrong.setVisibility(View.VISIBLE);
                llSolutionCorrect.setVisibility(View.VISIBLE);
                tvSolutionCorrectOption.setVisibility(View.VISIBLE);
                Log.i("ans", "" + CommonUtil.getChar(ans));
                // Shows the raw "correct_ans" value followed by a period.
                fillMathView(tvSolutionCorrectOption, data.optString("correct_ans") + ".");
                if (!data.optString(CommonUtil.getChar(ans)).equalsIgnoreCase("")) {
                    fillMathView(tvSolutionCorrectAns, data.optString(CommonUtil.getChar(ans)));
                    tvSolutionCorrectAns.setVisibility(View.VISIBLE);
                }
                if (!data.optString(CommonUtil.getChar(ans) + "_img").equalsIgnoreCase("")) {
                    Bitmap bitmap = BitmapFactory.decodeFile(RetriveFile.downloadUnZipPath + SharedPreferenceUtil.getString("test_id", null) + "/" + data.optString(CommonUtil.getChar(ans) + "_img"));
                    ivSolutionCorrectAns.setImageBitmap(bitmap);
                    ivSolutionCorrectAns.setVisibility(View.VISIBLE);
                }

            }

            if (!data.optString("sol").equalsIgnoreCase("")) {

                fillMathView(tvSolutionExplainAns, data.optString("sol"));
                tvSolutionExplain.setVisibility(View.VISIBLE);
                tvSolutionExplainAns.setVisibility(View.VISIBLE);
            } if (!data.optString("sol_img").equalsIgnoreCase("")) {

                tvSolutionExplain.setVisibility(View.VISIBLE);

                Bitmap bitmap = BitmapFactory.decodeFile(RetriveFile.downloadUnZipPath + SharedPreferenceUtil.getString("test_id", null) + "/" + data.optString("sol_img"));
                ivSolutionExplanation.setImageBitmap(bitmap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivSolutionExplanation:
                // Each of the three images opens the same zoom dialog with the drawable currently
                // shown in the tapped view.
                imageZoom(((ImageView) v).getDrawable());
                break;

            case R.id.ivSolutionCorrectAns:
                imageZoom(((ImageView) v).getDrawable());
                break;

            case R.id.ivSolutionYourAns:
                imageZoom(((ImageView) v).getDrawable());
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bl;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up/home button closes this screen and returns to the one that started it.
                finish();
                bl = true;
                break;
            default:
                bl = super.onOptionsItemSelected(item);
                break;
        }
        return bl;
    }

    /**
     * Inflates R.layout.main into a dialog, closes it with the cross image and makes the question
     * image draggable and zoomable by routing its touches to onTouch. alert is assigned before
     * show, so the cross handler always finds the dialog it belongs to. Any exception is only
     * printed.
     */
    public void imageZoom(final Drawable view) {

        try {
            AlertDialog.Builder alertDialogs = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialog = inflater.inflate(R.layout.main, null);
            alertDialogs.setView(dialog);

            ImageView imageView = (ImageView) dialog
                    .findViewById(R.id.activity_cross);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });

            imageView = (ImageView) dialog
                    .findViewById(R.id.activity_main_img_que);
            imageView.setImageDrawable(view);
            imageView.setOnTouchListener(this);

            alertDialogs.setCancelable(true);

            alert = alertDialogs.create();

            // ColorDrawable(0) is a fully transparent color, so only the inflated layout is
            // visible around the image.
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // make the image scalable as a matrix
        view.setScaleType(ImageView.ScaleType.MATRIX);
        float scale;
        // ACTION_MASK strips the pointer index bits, so POINTER_DOWN and POINTER_UP match
        // whichever finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:   //first finger down only
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                Log.d(TAG, "mode=DRAG"); // write to LogCat
                mode = DRAG;
                break;
            case MotionEvent.ACTION_UP: //first finger lifted
            // Lifting either finger ends the gesture; a finger still down does not resume dragging
            // until the next ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP: //second finger lifted
                mode = NONE;
                Log.d(TAG, "mode=NONE");
                break;
            case MotionEvent.ACTION_POINTER_DOWN: //first and second finger down
                oldDist = spacing(event);
                Log.d(TAG, "oldDist=" + oldDist);
                // Ignores finger pairs closer than 5 pixels, since dividing by such a small
                // distance would make the scale swing wildly.
                if (oldDist > 5f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                    Log.d(TAG, "mode=ZOOM");
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (mode == DRAG) { //movement of first finger
                    matrix.set(savedMatrix);
                    // The translation is applied only while the view's left edge is at least -392;
                    // otherwise the matrix stays at the saved base.
                    if (view.getLeft() >= -392){
                        // Example: start (100, 200), finger now at (130, 180) gives a translation
                        // of (30, -20) from the saved matrix.
                        matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); //create the transformation in the matrix of points
                    }
                } else if (mode == ZOOM) { //pinch zooming
                    float newDist = spacing(event);
                    Log.d(TAG, "newDist=" + newDist);
                    if (newDist > 5f) {
                        matrix.set(savedMatrix);
                        // Example: oldDist 100 and newDist 150 give scale 1.5 around mid; newDist
                        // 50 gives 0.5.
                        scale = (newDist / oldDist); //setting the scaling of the matrix...if scale > 1 means zoom in...if scale < 1 means zoom out
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
                break;
        }

        // Applied after every event, including down and up, which leave the matrix unchanged.
        view.setImageMatrix(matrix); //display the transformation on screen

        // Returning true keeps this view receiving the later events of the same gesture.
        return true; //indicate event was handled
    }

    private float spacing(MotionEvent event) {
        // Distance between pointers 0 and 1, truncated by the int cast: dx 1.5 and dy 2 give
        // sqrt(6.25) = 2.5, returned as 2.0.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (int) (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        // Average of the two pointer positions: (100, 300) and (300, 500) give (200, 400).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public void fillMathView(WebView MathView, String yourHtml) {
        // Blank or whitespace-only HTML is skipped, so the view keeps whatever it showed before.
        if (!yourHtml.trim().equalsIgnoreCase("")) {
            MathView.loadDataWithBaseURL(null, yourHtml, "text/html", "utf-8", null);
        }
    }

}
