/*
 * Shows one exam's result: its name, date, total marks, average and a list of entries built by a
 * leaderboard adapter. When online, getStudentExam posts the exam id to the result endpoint and
 * the reply reaches onResponse. Offline, it reloads the last reply cached in shared preferences
 * under a key built from the exam id. Both paths end in fillData, which fills the views and also
 * rewrites that cache, so the offline path can only show an exam that was loaded online before.
 * The share menu item screenshots the window, adds the institute name, scales the image and passes
 * it to ShareResultActivity.
 */
package com.dordazo.calenderModule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.Test.ShareResultActivity;
import com.dordazo.classroom.adapter.test.AdminLeaderhBoardAdapter;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.Utility;
import com.dordazo.webserviceConstant.AppController;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamWise extends AppCompatActivity implements Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Filled only by fillData; they stay empty until a reply or a cached result is applied.
     */
    TextView etExamWiseTitle, etExamWisDate, etExamWiseTotalMarks, etExamWiseAvg;
    ListView lvExamWiseExamList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_wise);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etExamWiseTitle = (TextView) findViewById(R.id.etExamWiseTitle);
        etExamWisDate = (TextView) findViewById(R.id.etExamWisDate);
        etExamWiseTotalMarks = (TextView) findViewById(R.id.etExamWiseTotalMarks);
        etExamWiseAvg = (TextView) findViewById(R.id.etExamWiseAvg);
        lvExamWiseExamList = (ListView) findViewById(R.id.lvExamWiseExamList);

        getStudentExam();
    }

    /**
     * Chooses between a network request and the cached copy, depending on Utility.isOnline.
     */
    public void getStudentExam() {

        if (Utility.isOnline(this)) {

            String url = Constants.BASE_URL_CALENDER + "get_exam_result.php";
            final Map<String, String> params = new HashMap<>();
            params.put("exam_id", getIntent().getStringExtra("examId"));
            // onResponse handles only replies whose API_key field is 125, so this value and that
            // switch must change together.
            params.put("api_key", "125");

            Log.i("params", params.toString());
            // The dialog is dismissed in onResponse or onErrorResponse, whichever Volley calls.
            CommonUtil.showProgressDialog(this, "get data...");
            DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
            // Sets a 20 second timeout with zero retries, so a single failure goes straight to
            // onErrorResponse.
            dataRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(dataRequest, "Exam Wise");
        } else {

            String examID = getIntent().getStringExtra("examId");

            // Uses the same key that fillData writes; with nothing cached the empty default fails
            // to parse, response stays null and nothing is shown.
            String responseString = SharedPreferenceUtil.getString("exam_wise_result_offline" + examID, "");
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_exam_wise, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.exam_share:

                CommonUtil.eventCall("Admin Result Share");

                // Captures the whole decor view, including the action bar, as it is drawn right
                // now.
                Bitmap bitmap = ExamResult.screenShot(getWindow().getDecorView());

                // Renders the institute name as text at size 50 and merges it into the screenshot.
                bitmap = ExamResult.mergeBitmap(bitmap, ExamResult.textAsBitmap(this, SharedPreferenceUtil.getString("institute_name", ""), 50));

                Intent intent = new Intent(this, ShareResultActivity.class);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                // Scale the bitmap to a width of 1200, keeping the aspect ratio
                float aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                int width = 1200;
                // For a merged image of 1080 by 2160, the ratio is 0.5, so the height is 2400 - 50
                // = 2350 at width 1200.
                int height = Math.round((float) width / aspectRatio) - 50;
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

                // Convert to byte array
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] picturesBytes = stream.toByteArray();

                intent.putExtra("text", "Hey, i just took " + SharedPreferenceUtil.getString("test_name", "Name") + " test on " + getResources().getString(R.string.app_name) + " App. Here is the result.");
                // The picture extra is whatever savePicture returns for these bytes, not the bytes
                // themselves.
                intent.putExtra("picture", ShareResultActivity.savePicture(this, picturesBytes));
                startActivity(intent);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // The super result is returned even after the share or home case has been handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only dismisses the dialog; the screen keeps whatever it showed before.
        CommonUtil.cancelProgressDialog();
    }

    @Override
    public void onResponse(JSONObject response) {
        CommonUtil.cancelProgressDialog();
        // Replies with a nonzero status or an empty info array are ignored without any message.
        if (response.optInt("status") == 0 && response.optJSONArray("info").length() > 0) {
            Log.i("Exam Wise ", "Result" + response);
            switch (response.optInt("API_key")) {
                case 125:
                    fillData(response);
                    break;
            }
        }
    }

    /**
     * Each entry in info overwrites the same views, so the last entry is the one left on screen.
     */
    private void fillData(JSONObject response) {

        for (int i = 0; i < response.optJSONArray("info").length(); i++) {

            JSONObject jsonObjectInfo = response.optJSONArray("info").optJSONObject(i);

            etExamWiseTitle.setText(jsonObjectInfo.optString("exam_name"));

            // The cache key always comes from the first entry, so every pass writes the whole
            // reply to the same key.
            String examID = response.optJSONArray("info").optJSONObject(0).optString("exam_id");

            SharedPreferenceUtil.putValue("exam_wise_result_offline" + examID, response.toString());
            // test_name is read later by the share text in onOptionsItemSelected.
            SharedPreferenceUtil.putValue("test_name", jsonObjectInfo.optString("exam_name"));
            SharedPreferenceUtil.save();

            getSupportActionBar().setTitle(jsonObjectInfo.optString("exam_name") + "'s result");

            try {
                // Converts the date from gettingFormat to settingFormat; if parsing fails, the
                // date view keeps its previous text.
                etExamWisDate.setText(CommonUtil.settingFormat.format(CommonUtil.gettingFormat.parse(jsonObjectInfo.optString("exam_date"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            etExamWiseAvg.setText("" + jsonObjectInfo.optString("average"));
            etExamWiseTotalMarks.setText("" + jsonObjectInfo.optString("total_mark"));

            // The nested info array inside each entry becomes the rows of the list.
            JSONArray jsonArrayInfo = jsonObjectInfo.optJSONArray("info");

            AdminLeaderhBoardAdapter adapterExamWise = new AdminLeaderhBoardAdapter(this, jsonArrayInfo, false);
            lvExamWiseExamList.setAdapter(adapterExamWise);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When the caller set the check extra to true, CalenderActivity is opened after this
        // screen closes.
        if (getIntent().getBooleanExtra("check", false)) {
            startActivity(new Intent(this, CalenderActivity.class));
        }
        finish();
    }
}
