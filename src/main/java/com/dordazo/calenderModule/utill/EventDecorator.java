/*
 * Marks calendar days with dots coloured by the type of entry on each day. The constructor copies
 * each model's CalendarDay into a HashSet for fast membership tests and keeps the original list so
 * it can look up entry types. shouldDecorate checks the set, and newDecorate scans the list for
 * every entry on the given day and adds one coloured dot per match. With events false every day is
 * accepted, but the dots added have radius 0.
 */
package com.dordazo.calenderModule.utill;

import android.app.Activity;

import com.dordazo.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class EventDecorator implements DayViewDecorator {

    private int color;
    private HashSet<CalendarDay> dates;
    private Activity context;
    /**
     * Kept in its original order; duplicate days are allowed here and each one adds its own dot in
     * newDecorate, while the set collapses them.
     */
    private List<CalendarDaysModel> CalendarDaysList;
    private boolean events;
    int i = 0;
    private MaterialCalendarView mvc;

    /**
     * dates must not be null; an empty list gives an empty set, so no day is decorated when events
     * is true.
     */
    public EventDecorator(int color, List<CalendarDaysModel> dates, Activity context, Boolean events) {
        this.color = color;
        this.CalendarDaysList = dates;
        Collection<CalendarDay> calDays = new ArrayList<>();

        for (int i = 0; i < dates.size(); i++) {
            calDays.add(dates.get(i).getCalendarDay());
        }
        this.dates = new HashSet<>(calDays);
        this.context = context;
        this.events = events;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // With events false this returns true for every day.
        return this.events ? dates.contains(day) : true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        if (this.events)
            view.addSpan(new DotSpan(0, 0));
        else
            view.addSpan(new DotSpan(0, 0));
    }

    @Override
    public void newDecorate(DayViewFacade view, CalendarDay mDay) {
        if (events) {
            if (dates.contains(mDay)) {
                // Linear scan of the whole list for each day. Example: a day with a note entry and
                // a homework entry gets two radius-5 dot spans, one in the note colour and one in
                // the homework colour.
                for (int i = 0; i < CalendarDaysList.size(); i++)
                    if (CalendarDaysList.get(i).getCalendarDay().equals(mDay)) {
                        String event = CalendarDaysList.get(i).getEvent();
                        // Matching ignores case; "multi" uses the red colour and any type not
                        // recognised falls back to the result colour.
                        if (event.equalsIgnoreCase("note"))
                            view.addSpan(new DotSpan(5, this.context.getResources().getColor(R.color.note)));
                        else if (event.equalsIgnoreCase("homework"))
                            view.addSpan(new DotSpan(5, this.context.getResources().getColor(R.color.homework)));
                        else if (event.equalsIgnoreCase("event"))
                            view.addSpan(new DotSpan(5, this.context.getResources().getColor(R.color.event)));
                        else if (event.equalsIgnoreCase("multi"))
                            view.addSpan(new DotSpan(5, this.context.getResources().getColor(R.color._red)));
                        else
                            view.addSpan(new DotSpan(5, this.context.getResources().getColor(R.color.result)));
                    }
            }
        } else {
            // With events false each day gets only a radius-0 white dot.
            view.addSpan(new DotSpan(0, this.context.getResources().getColor(R.color.white)));
        }
    }
}
