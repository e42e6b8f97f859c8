/*
 * Stand-in for material-calendarview (com.prolificinteractive:material-calendarview), replaced as
 * a whole because the app calls a changed copy of it: collects what the decorators ask for one
 * day (text spans such as DotSpan, a selection drawable), which MaterialCalendarView then applies
 * to that day's cell. Written from EventDecorator and SelectDecorator.
 */
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class DayViewFacade {

    private final List<Object> spans = new ArrayList<>();
    private Drawable selectionDrawable;

    DayViewFacade() {
    }

    /** A span set over the day's number. */
    public void addSpan(Object span) {
        spans.add(span);
    }

    /** The drawable shown behind the day while it is selected. */
    public void setSelectionDrawable(Drawable drawable) {
        this.selectionDrawable = drawable;
    }

    List<Object> getSpans() {
        return spans;
    }

    Drawable getSelectionDrawable() {
        return selectionDrawable;
    }
}
