/*
 * Stand-in for material-calendarview (com.prolificinteractive:material-calendarview), replaced as
 * a whole because the app calls a changed copy of it: reads the parts of a date from a Calendar.
 * Written from the app's calls (CalenderActivity).
 */
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;

public class CalendarUtils {

    public static int getYear(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    /** Counted from 0, like Calendar.MONTH. */
    public static int getMonth(Calendar calendar) {
        return calendar.get(Calendar.MONTH);
    }

    public static int getDay(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
