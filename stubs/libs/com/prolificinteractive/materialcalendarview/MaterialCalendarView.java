/*
 * Stand-in for material-calendarview (com.prolificinteractive:material-calendarview). Version
 * 1.4.3 is served, but the app calls a changed copy (getTitleText(),
 * DayViewDecorator.newDecorate), so the library as called is replaced as a whole. A View built
 * in code: a title with the month and previous/next arrows, a row of week day names and a grid of
 * day cells: six weeks for a month page, or one week (CalendarMode.WEEKS, set through
 * state().edit()). The user pages with the arrows and selects a day by tapping it; every shown
 * day is decorated by the decorators that want it (their spans set on the day number, their
 * selection drawable shown while the day is selected). Written from the app's calls
 * (CalenderActivity, EventDecorator, SelectDecorator, common/utils/Utils); it can be inflated
 * from XML.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MaterialCalendarView extends LinearLayout {

    /** Flag of setShowOtherDates: write the neighbouring months' days in the first and last week. */
    private static final int SHOW_OTHER_MONTHS = 1;

    private static final int WEEKS = 6;

    private final TextView title;
    private final List<TextView> weekDayViews = new ArrayList<>();
    private final List<CheckedTextView> dayViews = new ArrayList<>();
    private final List<LinearLayout> rows = new ArrayList<>();

    // The first day of the shown page: the 1st of the month, or the first day of the week.
    private final Calendar currentPage = Calendar.getInstance();
    private CalendarMode calendarMode = CalendarMode.MONTHS;
    private CalendarDay selectedDate;
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private int showOtherDates;
    private int tileWidth = LayoutParams.MATCH_PARENT;
    private int tileHeight;
    private OnDateSelectedListener onDateSelectedListener;
    private OnMonthChangedListener onMonthChangedListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tileHeight = dp(44);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = arrow("\u2039");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPrevious();
            }
        });
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        TextView next = arrow("\u203A");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNext();
            }
        });
        header.addView(previous, new LayoutParams(dp(48), dp(48)));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next, new LayoutParams(dp(48), dp(48)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        String[] names = new DateFormatSymbols().getShortWeekdays();
        LinearLayout weekDays = row();
        for (int i = 0; i < 7; i++) {
            TextView weekDay = new TextView(context);
            weekDay.setGravity(Gravity.CENTER);
            weekDay.setText(names[(currentPage.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
            weekDayViews.add(weekDay);
            weekDays.addView(weekDay);
        }

        OnClickListener dayClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDate = (CalendarDay) v.getTag();
                updateSelection();
                if (onDateSelectedListener != null)
                    onDateSelectedListener.onDateSelected(MaterialCalendarView.this, selectedDate, true);
            }
        };
        for (int w = 0; w < WEEKS; w++) {
            LinearLayout week = row();
            for (int d = 0; d < 7; d++) {
                CheckedTextView dayView = new CheckedTextView(context);
                dayView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                dayView.setOnClickListener(dayClick);
                dayViews.add(dayView);
                week.addView(dayView);
            }
        }
        applyTileSize();

        currentPage.set(Calendar.DAY_OF_MONTH, 1);
        showPage();
    }

    private TextView arrow(String text) {
        TextView arrow = new TextView(getContext());
        arrow.setText(text);
        arrow.setTextSize(24);
        arrow.setGravity(Gravity.CENTER);
        return arrow;
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        rows.add(row);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public TextView getTitleText() {
        return title;
    }

    public void setHeaderTextAppearance(int resId) {
        title.setTextAppearance(getContext(), resId);
    }

    public void setWeekDayTextAppearance(int resId) {
        for (TextView weekDay : weekDayViews)
            weekDay.setTextAppearance(getContext(), resId);
    }

    public void setDateTextAppearance(int resId) {
        for (TextView dayView : dayViews)
            dayView.setTextAppearance(getContext(), resId);
        applyTileSize();
    }

    public void setTileWidthDp(int width) {
        tileWidth = dp(width);
        applyTileSize();
    }

    public void setTileHeightDp(int height) {
        tileHeight = dp(height);
        applyTileSize();
    }

    private void applyTileSize() {
        for (int r = 0; r < rows.size(); r++) {
            LinearLayout row = rows.get(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                // Until a width is set the seven tiles share the calendar's width.
                LayoutParams params = tileWidth == LayoutParams.MATCH_PARENT
                        ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                        : new LayoutParams(tileWidth, LayoutParams.WRAP_CONTENT);
                if (r > 0)
                    params.height = tileHeight;
                row.getChildAt(i).setLayoutParams(params);
            }
        }
        // The day number sits a little above the middle of its tile, leaving room under it for
        // the decorators' dots (a TextView does not draw into its bottom padding).
        for (TextView dayView : dayViews)
            dayView.setPadding(0, Math.max(0, (tileHeight - dayView.getLineHeight() - dp(6)) / 2), 0, 0);
    }

    /**
     * Flags for the days outside the shown month: SHOW_OTHER_MONTHS writes them in the first and
     * last week, without it those cells stay empty. Other flags change nothing here.
     */
    public void setShowOtherDates(int showOtherDates) {
        this.showOtherDates = showOtherDates;
        showPage();
    }

    /** The first day of the shown month (or week). */
    public CalendarDay getCurrentDate() {
        return CalendarDay.from(currentPage);
    }

    public void goToNext() {
        currentPage.add(calendarMode == CalendarMode.WEEKS ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, 1);
        pageChanged();
    }

    public void goToPrevious() {
        currentPage.add(calendarMode == CalendarMode.WEEKS ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, -1);
        pageChanged();
    }

    private void pageChanged() {
        showPage();
        if (onMonthChangedListener != null)
            onMonthChangedListener.onMonthChanged(this, getCurrentDate());
    }

    /** Selects the day without changing the shown month. */
    public void setSelectedDate(CalendarDay date) {
        selectedDate = date;
        updateSelection();
    }

    public void setSelectedDate(Date date) {
        setSelectedDate(CalendarDay.from(date));
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.onDateSelectedListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        this.onMonthChangedListener = listener;
    }

    public void addDecorators(DayViewDecorator... decorators) {
        Collections.addAll(this.decorators, decorators);
        invalidateDecorators();
    }

    public void removeDecorators() {
        decorators.clear();
        invalidateDecorators();
    }

    /** Asks every decorator again about every shown day. */
    public void invalidateDecorators() {
        for (CheckedTextView dayView : dayViews) {
            CalendarDay day = (CalendarDay) dayView.getTag();
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (dayView.getVisibility() == VISIBLE && decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                    decorator.newDecorate(facade, day);
                }
            }
            SpannableString text = new SpannableString(String.valueOf(day.getDay()));
            for (Object span : facade.getSpans())
                text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dayView.setText(text);
            dayView.setBackground(selectionBackground(facade.getSelectionDrawable()));
        }
        updateSelection();
    }

    /** The given drawable, or a grey circle, shown while the day is selected. */
    private Drawable selectionBackground(Drawable selection) {
        if (selection != null && selection.getConstantState() != null)
            selection = selection.getConstantState().newDrawable(getResources());
        if (selection != null && selection.isStateful())
            return selection;
        if (selection == null) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.argb(60, 0, 0, 0));
            selection = circle;
        }
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_checked}, selection);
        return background;
    }

    /** The calendar's settings, to be changed with edit().commit(). */
    public State state() {
        return new State(calendarMode);
    }

    public class State {

        private final CalendarMode calendarMode;

        private State(CalendarMode calendarMode) {
            this.calendarMode = calendarMode;
        }

        public StateBuilder edit() {
            return new StateBuilder(calendarMode);
        }
    }

    public class StateBuilder {

        private CalendarMode calendarMode;

        private StateBuilder(CalendarMode calendarMode) {
            this.calendarMode = calendarMode;
        }

        public StateBuilder setCalendarDisplayMode(CalendarMode calendarMode) {
            this.calendarMode = calendarMode;
            return this;
        }

        /**
         * Applies the settings. Switching to weeks shows the week holding the first day of the
         * shown month; switching to months shows the month of the shown week's first day.
         */
        public void commit() {
            MaterialCalendarView.this.calendarMode = calendarMode;
            if (calendarMode == CalendarMode.WEEKS)
                currentPage.add(Calendar.DAY_OF_MONTH, -daysIntoWeek(currentPage));
            else
                currentPage.set(Calendar.DAY_OF_MONTH, 1);
            showPage();
        }
    }

    private static int daysIntoWeek(Calendar day) {
        return (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
    }

    private void showPage() {
        boolean weeks = calendarMode == CalendarMode.WEEKS;
        title.setText(new SimpleDateFormat("MMMM yyyy").format(currentPage.getTime()));
        for (int r = 1; r < rows.size(); r++)
            rows.get(r).setVisibility(weeks && r > 1 ? GONE : VISIBLE);
        Calendar day = (Calendar) currentPage.clone();
        day.add(Calendar.DAY_OF_MONTH, -daysIntoWeek(day));
        for (int i = 0; i < dayViews.size(); i++) {
            CheckedTextView dayView = dayViews.get(i);
            boolean inMonth = weeks || day.get(Calendar.MONTH) == currentPage.get(Calendar.MONTH);
            boolean shown = (inMonth || (showOtherDates & SHOW_OTHER_MONTHS) != 0) && (!weeks || i < 7);
            dayView.setTag(CalendarDay.from(day));
            dayView.setVisibility(shown ? VISIBLE : INVISIBLE);
            dayView.setEnabled(shown);
            dayView.setAlpha(inMonth ? 1f : 0.4f);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        invalidateDecorators();
    }

    private void updateSelection() {
        for (CheckedTextView dayView : dayViews) {
            boolean selected = dayView.getTag().equals(selectedDate);
            dayView.setChecked(selected);
            dayView.setSelected(selected);
        }
    }
}
