package com.dordazo.calenderModule.Calender;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A compact month view. CalenderActivity only declares a field of this type and never shows it;
 * the month shown is its MaterialCalendarView.
 */
public class CompactCalendarView extends View {

    public CompactCalendarView(Context context) {
        super(context);
    }

    public CompactCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
