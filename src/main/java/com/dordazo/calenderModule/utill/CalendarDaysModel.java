package com.dordazo.calenderModule.utill;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * A calendar day to mark with a dot, and what is on it: "event", "note", "homework", "result" or
 * "multi" (EventDecorator picks the dot colour from it).
 */
public class CalendarDaysModel {

    private CalendarDay calendarDay;
    private String event;

    public CalendarDay getCalendarDay() {
        return calendarDay;
    }

    public void setCalendarDay(CalendarDay calendarDay) {
        this.calendarDay = calendarDay;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
