/*
 * Stand-in for jzxiang TimePickerDialog (com.jzxiang.pickerview:TimePickerDialog), which no
 * registry serves: told the picked moment when the user confirms the picker.
 */
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {

    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
