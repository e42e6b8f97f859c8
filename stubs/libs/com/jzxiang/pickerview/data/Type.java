/*
 * Stand-in for jzxiang TimePickerDialog (com.jzxiang.pickerview:TimePickerDialog), which no
 * registry serves: which parts of a moment the picker asks for. The app (AddEvent, Attendence)
 * only asks for ALL: year, month, day, hour and minute.
 */
package com.jzxiang.pickerview.data;

public enum Type {
    ALL
}
