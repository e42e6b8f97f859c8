/*
 * Shows one student's name, picture and a grouped bar chart comparing total, obtained and average
 * marks for each exam. onCreate parses the JSON string passed in the launching intent into four
 * parallel lists, one entry per exam, and then hands them to setData. setData turns those lists
 * into three bar series that share x positions, either refreshing series already on the chart or
 * creating them. The legend and axes are styled only after setData has run.
 */
package com.dordazo.calenderModule;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.dordazo.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentWise extends AppCompatActivity {

    /**
     * Shared by onCreate and setData, so it must be looked up before setData is called.
     */
    private BarChart mChart;
    CircleImageView cvStudentWisePic;
    TextView tvStudentWiseName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_wise);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cvStudentWisePic = (CircleImageView) findViewById(R.id.cvStudentWisePic);
        tvStudentWiseName = (TextView) findViewById(R.id.tvStudentWiseName);

        mChart = (BarChart) findViewById(R.id.barChartStudentWise);
        mChart.setDescription("");

        mChart.setPinchZoom(true);
        mChart.setDrawBarShadow(false);
        mChart.setDrawGridBackground(false);
        mChart.setEnabled(true);
        mChart.enableScroll();
        mChart.setTouchEnabled(true);
        mChart.setScaleEnabled(true);


        // Parallel lists: index i in each one describes the same exam, and setData assumes all
        // four lists have the same length.
        final ArrayList<String> exam_name = new ArrayList<>();
        ArrayList<Integer> total_mark = new ArrayList<>();
        ArrayList<Integer> Obtain_marks = new ArrayList<>();
        ArrayList<Integer> average = new ArrayList<>();

        try {
            // Only this constructor can throw JSONException here, because the opt calls below do
            // not; on malformed input the lists stay empty and an empty chart is still built.
            JSONObject jsonObjectInfo = new JSONObject(getIntent().getStringExtra("jsonObject"));

            tvStudentWiseName.setText(jsonObjectInfo.optString("student_name"));
            getSupportActionBar().setTitle(jsonObjectInfo.optString("student_name"));

            // The picture is requested only for a non-empty URL; the default user icon shows while
            // it loads and if it fails.
            if (!TextUtils.isEmpty(jsonObjectInfo.optString("profile_pic")))
                Picasso.with(getApplicationContext())
                        .load(jsonObjectInfo.optString("profile_pic"))
                        .error(R.drawable.ic_user_class)
                        .placeholder(R.drawable.ic_user_class)
                        .into(cvStudentWisePic);


            JSONArray jsonArray = jsonObjectInfo.optJSONArray("info");
            // The null check sits in the loop condition, so a missing "info" array gives zero
            // iterations instead of a crash.
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // The x label puts the exam name on the first line and its date on the second.
                exam_name.add(jsonObject.optString("exam_name") + "\n" + jsonObject.optString("exam_date"));
                // optInt yields 0 for a missing or non-numeric field, so such an exam plots as a
                // zero-height bar.
                total_mark.add(jsonObject.optInt("total_mark"));
                Obtain_marks.add(jsonObject.optInt("Obtain_marks"));
                average.add(jsonObject.optInt("average"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On a freshly created activity the chart holds no data yet, so setData takes its creation
        // branch.
        setData(exam_name, total_mark, Obtain_marks, average);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        l.setYOffset(0f);
        l.setYEntrySpace(0f);
        l.setTextSize(8f);

        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Skipping zero labels forces every exam's label to be drawn, even when they are crowded.
        xl.setLabelsToSkip(0);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setSpaceTop(30f);
        // Bars start from zero, and setSpaceTop adds headroom above the tallest bar.
        leftAxis.setAxisMinValue(0f);


        // Only the left axis carries values; the right one would repeat it.
        mChart.getAxisRight().setEnabled(false);


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one x label and three BarEntry objects per exam, each entry tied to the exam's index.
     * For two exams, xVals has two labels and every series has entries at x indices 0 and 1.
     */
    public void setData(ArrayList<String> examName, ArrayList<Integer> total_mark, ArrayList<Integer> obtain_marks, ArrayList<Integer> avg) {
        ArrayList<String> xVals = new ArrayList<String>();

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yVals3 = new ArrayList<BarEntry>();

        for (int i = 0; i < examName.size(); i++) {
            xVals.add(examName.get(i));
            yVals1.add(new BarEntry(total_mark.get(i), i));
            yVals2.add(new BarEntry(obtain_marks.get(i), i));
            yVals3.add(new BarEntry(avg.get(i), i));
        }

        BarDataSet set1, set2, set3;

        // Reuse assumes datasets exist at indices 0, 1 and 2, which holds when the else branch
        // below created them.
        if (mChart.getData() != null &&
                ((BarData) mChart.getData()).getDataSetCount() > 0) {
            set1 = (BarDataSet) ((BarData) mChart.getData()).getDataSetByIndex(0);
            set2 = (BarDataSet) ((BarData) mChart.getData()).getDataSetByIndex(1);
            set3 = (BarDataSet) ((BarData) mChart.getData()).getDataSetByIndex(2);
            set1.setYVals(yVals1);
            set2.setYVals(yVals2);
            set3.setYVals(yVals3);
            ((BarData) mChart.getData()).setXVals(xVals);

            ((BarData) mChart.getData()).notifyDataChanged();
            // The chart recalculates its bounds from the replaced values before the redraw.
            mChart.notifyDataSetChanged();
        } else {
            set1 = new BarDataSet(yVals1, "Total Marks");
            set1.setColor(Color.rgb(0x58, 0x11, 0xce));
            set2 = new BarDataSet(yVals2, "Obtained Marks");
            set2.setColor(Color.rgb(0x1c, 0x8e, 0x3e));
            set3 = new BarDataSet(yVals3, "Average");
            set3.setColor(Color.rgb(0xbb, 0x58, 0x37));

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            dataSets.add(set2);
            dataSets.add(set3);


            // All three series use the same x indices, so each exam shows its three bars side by
            // side under one label.
            BarData data = new BarData(xVals, dataSets);
            data.setGroupSpace(30);
            mChart.setData(data);
        }

        // Redraws after either branch so the new values appear.
        mChart.invalidate();
    }
}
