/*
 * Stand-in for material-calendarview (com.prolificinteractive:material-calendarview), replaced as
 * a whole because the app calls a changed copy of it: whether the calendar pages by month (a grid
 * of six weeks) or by week (one row). Written from the app's calls (common/utils/Utils).
 */
package com.prolificinteractive.materialcalendarview;

public enum CalendarMode {
    MONTHS,
    WEEKS
}
