/*
 * Gives today's calendar cell a selector drawable as its selection background and leaves every
 * other day alone, logging each call.
 */
package com.dordazo.calenderModule.utill;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.dordazo.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class SelectDecorator implements DayViewDecorator {

    /**
     * Loaded once in the constructor and reused for every decorated day.
     */
    private final Drawable drawable;

    public SelectDecorator(Activity context) {
        Log.e("event", "select decore new");
        drawable = context.getResources().getDrawable(R.drawable.ic_my_selector);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        Log.e("event", "select decore condition");
        // CalendarDay.today() is evaluated on each call, so after midnight the next check matches
        // the new day.
        return day.equals(CalendarDay.today());
    }

    /**
     * Does no per-day work; decorate alone applies the drawable.
     */
    @Override public void newDecorate(DayViewFacade view, CalendarDay day) {
    }

    @Override
    public void decorate(DayViewFacade view) {
        Log.e("event", "select view");
        view.setSelectionDrawable(drawable);
    }
}
