package com.dordazo.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Pie chart: the slices given to setDate are drawn clockwise from the top, each taking its
 * percentage of the circle. A slice whose percentage is not a number (e.g. from dividing by 0) is
 * left out.
 */
public class PieView extends View {

    private ArrayList<PieHelper> slices = new ArrayList<PieHelper>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setDate(ArrayList<PieHelper> pieHelperList) {
        slices = pieHelperList;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        float left = getPaddingLeft() + (width - size) / 2f;
        float top = getPaddingTop() + (height - size) / 2f;
        oval.set(left, top, left + size, top + size);

        float start = -90f;
        for (PieHelper slice : slices) {
            if (Float.isNaN(slice.getPercent()) || Float.isInfinite(slice.getPercent())) {
                continue;
            }
            float sweep = slice.getPercent() * 360f / 100f;
            paint.setColor(slice.getColor());
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
