/*
 * Stand-in for material-calendarview (com.prolificinteractive:material-calendarview), replaced as
 * a whole because the app calls a changed copy of it: decides which shown days get decorated and
 * how. For every shown day for which shouldDecorate is true, MaterialCalendarView calls
 * decorate(facade) and then newDecorate(facade, day) (the changed copy's addition, which also
 * tells the decorator which day it is decorating). Written from EventDecorator and
 * SelectDecorator.
 */
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);

    void newDecorate(DayViewFacade view, CalendarDay day);
}
