/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, v2 API), which no registry
 * serves: a pie chart View. It draws one slice per entry of the PieData it is given, sized by
 * the entry's share of the total, in the data set's colours with its slice spacing, and writes
 * each slice's value (as a percentage when a PercentFormatter is set) and x label inside the
 * slice. Highlighted slices are moved out by the data set's selection shift. Written from the
 * app's calls (ExamResult).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends View {

    private PieData data;
    private int[] highlighted;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    /** Highlights the slices with these x indices; null highlights none. */
    public void highlightValues(int[] xIndices) {
        this.highlighted = xIndices;
    }

    private boolean isHighlighted(int xIndex) {
        if (highlighted == null)
            return false;
        for (int i : highlighted)
            if (i == xIndex)
                return true;
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float sum = data == null ? 0f : data.getDataSet().getYValueSum();
        if (sum <= 0f) {
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextSize(12 * density);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        PieDataSet set = data.getDataSet();
        float shift = set.getSelectionShift() * density;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - shift;
        if (radius <= 0)
            return;
        // The slice space is a gap of that many dp on the rim, turned into degrees.
        float gapAngle = (float) Math.toDegrees(set.getSliceSpace() * density / radius);

        textPaint.setColor(data.getValueTextColor());
        textPaint.setTextSize(data.getValueTextSize() * density);
        paint.setStyle(Paint.Style.FILL);

        float start = 270f;
        for (int i = 0; i < set.getYVals().size(); i++) {
            Entry entry = set.getYVals().get(i);
            float sweep = 360f * entry.getVal() / sum;
            double middle = Math.toRadians(start + sweep / 2f);
            float dx = 0f, dy = 0f;
            if (isHighlighted(entry.getXIndex())) {
                dx = (float) Math.cos(middle) * shift;
                dy = (float) Math.sin(middle) * shift;
            }
            RectF oval = new RectF(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy);
            paint.setColor(set.getColor(i));
            float drawnSweep = set.getYVals().size() > 1 ? Math.max(0f, sweep - gapAngle) : sweep;
            canvas.drawArc(oval, start + (sweep - drawnSweep) / 2f, drawnSweep, true, paint);

            float tx = cx + dx + (float) Math.cos(middle) * radius * 0.6f;
            float ty = cy + dy + (float) Math.sin(middle) * radius * 0.6f;
            String value = data.getValueFormatter() != null
                    ? data.getValueFormatter().getFormattedValue(100f * entry.getVal() / sum)
                    : String.valueOf(entry.getVal());
            canvas.drawText(value, tx, ty, textPaint);
            if (set.getXValuePosition() == PieDataSet.ValuePosition.INSIDE_SLICE
                    && entry.getXIndex() < data.getXVals().size())
                canvas.drawText(data.getXVals().get(entry.getXIndex()), tx, ty + textPaint.getTextSize() * 1.2f, textPaint);
            start += sweep;
        }
    }
}
