/*
 * Stand-in for material-calendarview (com.prolificinteractive:material-calendarview), replaced as
 * a whole because the app calls a changed copy of it: told when the calendar shows another month,
 * with the first day of that month.
 */
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {

    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
