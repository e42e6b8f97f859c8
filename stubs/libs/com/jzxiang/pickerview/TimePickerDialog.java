/*
 * Stand-in for jzxiang TimePickerDialog (com.jzxiang.pickerview:TimePickerDialog), which no
 * registry serves: a dialog (a support DialogFragment) that asks for a date and a time and
 * hands the picked moment, in milliseconds, to its OnDateSetListener. The library's wheels are
 * replaced by the platform DatePicker and TimePicker, built in code. Written from the Builder
 * chain the app calls (AddEvent, Attendence).
 */
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * Each Builder setter writes straight into one dialog instance, and build() returns that same
 * instance, so the values are read only when onCreateDialog runs. The pickers start at
 * currentMillseconds, and the time picker follows the device's 12- or 24-hour setting. A positive
 * maxMillseconds caps both the date picker and the reported moment; for example, a pick one hour
 * past the maximum is reported as the maximum itself. Only the Sure button calls the listener, and
 * the theme colour tints the title and both buttons.
 */
public class TimePickerDialog extends DialogFragment {

    private OnDateSetListener callBack;
    private String cancelString = "Cancel";
    private String sureString = "Sure";
    private String titleString = "";
    private long currentMillseconds = System.currentTimeMillis();
    private long maxMillseconds;
    private int themeColor = Color.rgb(0x3f, 0x51, 0xb5);
    private Type type = Type.ALL;

    public static class Builder {

        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setCallBack(OnDateSetListener callBack) {
            dialog.callBack = callBack;
            return this;
        }

        public Builder setCancelStringId(String cancel) {
            dialog.cancelString = cancel;
            return this;
        }

        public Builder setSureStringId(String sure) {
            dialog.sureString = sure;
            return this;
        }

        public Builder setTitleStringId(String title) {
            dialog.titleString = title;
            return this;
        }

        // The unit texts, wheel looping and wheel text looks belong to the library's own wheels;
        // the platform pickers used here label and draw their fields themselves.
        public Builder setYearText(String text) {
            return this;
        }

        public Builder setMonthText(String text) {
            return this;
        }

        public Builder setDayText(String text) {
            return this;
        }

        public Builder setHourText(String text) {
            return this;
        }

        public Builder setMinuteText(String text) {
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            dialog.currentMillseconds = millseconds;
            return this;
        }

        /** The latest moment that can be picked. */
        public Builder setMaxMillseconds(long millseconds) {
            dialog.maxMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            dialog.themeColor = color;
            return this;
        }

        public Builder setType(Type type) {
            dialog.type = type;
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentMillseconds);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        final DatePicker datePicker = new DatePicker(getActivity());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        if (maxMillseconds > 0)
            datePicker.setMaxDate(maxMillseconds);
        layout.addView(datePicker);

        final TimePicker timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        if (type == Type.ALL)
            layout.addView(timePicker);

        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(layout);

        TextView title = new TextView(getActivity());
        title.setText(titleString);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setBackgroundColor(themeColor);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCustomTitle(title)
                .setView(scrollView)
                .setNegativeButton(cancelString, null)
                .setPositiveButton(sureString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar picked = Calendar.getInstance();
                        picked.clear();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        long millseconds = picked.getTimeInMillis();
                        if (maxMillseconds > 0 && millseconds > maxMillseconds)
                            millseconds = maxMillseconds;
                        callBack.onDateSet(TimePickerDialog.this, millseconds);
                    }
                })
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColor);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(themeColor);
            }
        });
        return dialog;
    }
}
