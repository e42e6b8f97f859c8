/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, v2 API), which no registry
 * serves: a grouped bar chart View. It draws, from the BarData it is given, one group of bars per
 * x label (one bar per series, side by side), the left and right value axes, the x labels under
 * the groups, the legend and the description. Written from the app's calls (StudentWise); the
 * touch settings are kept but this stand-in does not zoom or scroll.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends View {

    private static final int Y_LABEL_COUNT = 5;

    private BarData data;
    private String description = "Description";
    private boolean pinchZoom;
    private boolean drawBarShadow;
    private boolean drawGridBackground = true;
    private boolean scrollEnabled;
    private boolean touchEnabled = true;
    private boolean scaleEnabled = true;

    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    // Taken from the data by notifyDataSetChanged.
    private int xCount;
    private float yMax;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.DKGRAY);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPinchZoom(boolean pinchZoom) {
        this.pinchZoom = pinchZoom;
    }

    public void setDrawBarShadow(boolean drawBarShadow) {
        this.drawBarShadow = drawBarShadow;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    public void enableScroll() {
        this.scrollEnabled = true;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Takes the number of x positions and the highest value from the (changed) data. */
    public void notifyDataSetChanged() {
        xCount = 0;
        yMax = 0f;
        if (data == null)
            return;
        xCount = data.getXVals().size();
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++)
                xCount = Math.max(xCount, set.getEntryForIndex(i).getXIndex() + 1);
        }
        yMax = data.getYMax();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = 10 * density;
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        if (data == null || xCount == 0) {
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        float min = axisLeft.getAxisMinValue();
        float max = Math.max(yMax, min);
        max += (max - min) * axisLeft.getSpaceTop() / 100f;
        if (max <= min)
            max = min + 1f;

        float labelWidth = textPaint.measureText(formatValue(max)) + 6 * density;
        RectF content = new RectF(
                getPaddingLeft() + (axisLeft.isEnabled() ? labelWidth : 4 * density),
                getPaddingTop() + textSize,
                getWidth() - getPaddingRight() - (axisRight.isEnabled() ? labelWidth : 4 * density),
                getHeight() - getPaddingBottom() - maxLabelLines() * (textSize + 2 * density) - 4 * density
                        - (description.length() > 0 ? textSize + 4 * density : 0));
        if (content.width() <= 0 || content.height() <= 0)
            return;

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }

        drawValueAxes(canvas, content, min, max, labelWidth);
        drawBars(canvas, content, min, max);
        drawXLabels(canvas, content, textSize);
        drawLegend(canvas, content);

        if (description.length() > 0) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - 4 * density,
                    getHeight() - getPaddingBottom() - 4 * density, textPaint);
        }
    }

    private void drawValueAxes(Canvas canvas, RectF content, float min, float max, float labelWidth) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        // Six labels are spread evenly from min to max with no rounding of the step, whereas
        // MPAndroidChart rounds its label step to a significant figure, so its labels can fall at
        // other values; for example min 0 and max 11 give 0, 2.2, 4.4, 6.6, 8.8 and 11 here.
        for (int i = 0; i <= Y_LABEL_COUNT; i++) {
            float value = min + (max - min) * i / Y_LABEL_COUNT;
            float y = content.bottom - content.height() * i / Y_LABEL_COUNT;
            if (axisLeft.isDrawGridLinesEnabled() || (axisRight.isEnabled() && axisRight.isDrawGridLinesEnabled())) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (axisLeft.isEnabled()) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(formatValue(value), content.left - 3 * density, y + textPaint.getTextSize() / 3, textPaint);
            }
            if (axisRight.isEnabled()) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(formatValue(value), content.right + 3 * density, y + textPaint.getTextSize() / 3, textPaint);
            }
        }
        paint.setColor(Color.GRAY);
        if (axisLeft.isEnabled())
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        if (axisRight.isEnabled())
            canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
    }

    private void drawBars(Canvas canvas, RectF content, float min, float max) {
        int setCount = data.getDataSetCount();
        float groupWidth = content.width() / xCount;
        // The group space is given in percent of one bar and split on both sides of the group.
        float barWidth = groupWidth / (setCount + data.getGroupSpace() / 100f);
        float groupOffset = (groupWidth - barWidth * setCount) / 2f;

        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < setCount; s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float left = content.left + entry.getXIndex() * groupWidth + groupOffset + s * barWidth;
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, content.top, left + barWidth, content.bottom, paint);
                }
                float value = Math.max(min, Math.min(max, entry.getVal()));
                float top = content.bottom - content.height() * (value - min) / (max - min);
                paint.setColor(set.getColor());
                canvas.drawRect(left, top, left + barWidth, content.bottom, paint);
            }
        }
    }

    private void drawXLabels(Canvas canvas, RectF content, float textSize) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        float groupWidth = content.width() / xCount;
        int step = xAxis.getLabelsToSkip() + 1;
        for (int i = 0; i < data.getXVals().size(); i += step) {
            String[] lines = data.getXVals().get(i).split("\n");
            float x = content.left + (i + 0.5f) * groupWidth;
            for (int l = 0; l < lines.length; l++)
                canvas.drawText(lines[l], x, content.bottom + (l + 1) * (textSize + 2 * density), textPaint);
        }
    }

    private void drawLegend(Canvas canvas, RectF content) {
        float size = legend.getTextSize() * density;
        Paint legendText = new Paint(textPaint);
        legendText.setTextSize(size);
        legendText.setTextAlign(Paint.Align.RIGHT);
        float right = content.right - 4 * density;
        float y = content.top + legend.getYOffset() * density;
        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            y += size;
            float textWidth = legendText.measureText(set.getLabel());
            paint.setColor(set.getColor());
            float boxRight = right - textWidth - 4 * density;
            canvas.drawRect(boxRight - size * 0.8f, y - size * 0.8f, boxRight, y, paint);
            canvas.drawText(set.getLabel(), right, y, legendText);
            y += legend.getYEntrySpace() * density + 2 * density;
        }
    }

    private int maxLabelLines() {
        int lines = 1;
        for (String label : data.getXVals())
            lines = Math.max(lines, label.split("\n").length);
        return lines;
    }

    private static String formatValue(float value) {
        if (value == Math.round(value))
            return String.valueOf(Math.round(value));
        return String.format("%.1f", value);
    }
}
