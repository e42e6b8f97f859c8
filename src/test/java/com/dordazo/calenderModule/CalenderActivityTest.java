package com.dordazo.calenderModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.stubserver.Store;
import com.dordazo.testsupport.Backend;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Calendar;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CalenderActivityTest {

    @Before
    public void setUp() {
        Backend.start().store().reset();
        Backend.useTestDatabaseFolder();
    }

    /** Adds a schedule of a group, by a user, on a day of this month. */
    static String schedule(String classId, String creator, String type, String title, int dayOfMonth, String time) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        JSONObject row = new JSONObject();
        Store.put(row, "institute_id", Backend.start().store().find("classes", "class_id", classId).optString("institute_id"));
        Store.put(row, "schedule_type", type);
        Store.put(row, "title", title);
        Store.put(row, "schedule_date", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
        Store.put(row, "start_time", time);
        Store.put(row, "end_time", time);
        Store.put(row, "create_by", creator);
        Store.put(row, "class_ids", new org.json.JSONArray().put(classId));
        return Backend.start().store().insert("schedules", "schedule_id", row);
    }

    static CalenderActivity calendar(String mobile, String password) {
        long t = System.currentTimeMillis();
        Intent home = Backend.login(mobile, password);
        System.out.println("T login " + (System.currentTimeMillis() - t));
        assertEquals(CalenderActivity.class.getName(), home.getComponent().getClassName());
        CalenderActivity a = Robolectric.buildActivity(CalenderActivity.class, home).setup().get();
        System.out.println("T cal " + (System.currentTimeMillis() - t));
        return a;
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The colours of the dots drawn under a day of the shown month. */
    static Set<Integer> dots(View view, int dayOfMonth) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        final Set<Integer> colors = new HashSet<>();
        if (view instanceof TextView && CalendarDay.from(day).equals(view.getTag())) {
            Spanned text = (Spanned) ((TextView) view).getText();
            Canvas canvas = new Canvas() {
                @Override
                public void drawCircle(float cx, float cy, float radius, Paint paint) {
                    if (radius > 0) colors.add(paint.getColor());
                }
            };
            for (DotSpan dot : text.getSpans(0, text.length(), DotSpan.class))
                dot.drawBackground(canvas, new Paint(), 0, 10, 0, 8, 10, text, 0, text.length(), 0);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            colors.addAll(dots(((ViewGroup) view).getChildAt(i), dayOfMonth));
        return colors;
    }

    @Test
    public void monthListsTheItemsWithDotsByType() {
        schedule("3", "107", "2", "Bring the atlas", 1, "08:00:00");
        schedule("3", "107", "4", "Map work", 1, "16:00:00");
        schedule("3", "107", "1", "Science fair", 2, "11:00:00");
        CalenderActivity activity = calendar("9000000007", "faculty123");
        View list = activity.findViewById(R.id.calender_listview);
        Backend.await(() -> findText(list, "Science fair") != null);
        assertTrue(findText(list, "Map work") != null);
        assertEquals("[" + activity.getResources().getColor(R.color._red) + "]", dots(CalenderActivity.materialCalendarView, 1).toString());
        assertEquals("[" + activity.getResources().getColor(R.color.event) + "]", dots(CalenderActivity.materialCalendarView, 2).toString());
        assertTrue(dots(CalenderActivity.materialCalendarView, 3).isEmpty());
    }

    @Test
    public void aDayOpensItsHourByHourPage() {
        String id = schedule("3", "107", "1", "Science fair", 2, "11:00:00");
        CalenderActivity activity = calendar("9000000007", "faculty123");
        Backend.await(() -> findText(activity.findViewById(R.id.calender_listview), "Science fair") != null);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 2);
        findTag(CalenderActivity.materialCalendarView, CalendarDay.from(day)).performClick();
        DatePage page = Robolectric.buildActivity(DatePage.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView hours = (ListView) page.findViewById(R.id.lvDatePage);
        assertEquals(null, findText(hours.getAdapter().getView(10, null, hours), "Science fair"));
        View row = hours.getAdapter().getView(11, null, hours);
        ((View) findText(row, "Science fair").getParent()).performClick();
        Intent details = shadowOf(page).getNextStartedActivity();
        assertEquals(EventDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(id, details.getStringExtra("eventId"));
    }

    static View findTag(View view, Object tag) {
        if (tag.equals(view.getTag())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findTag(((ViewGroup) view).getChildAt(i), tag);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void planFlagsGateTheAddButtons() {
        CalenderActivity activity = calendar("9000000007", "faculty123");
        Backend.await(() -> CalenderActivity.data != null);
        activity.findViewById(R.id.fabCalenderNewEvent).performClick();
        assertEquals("You can't access this service please upgrade your account.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        Backend.start().store().setPaid("2", true);
        activity = calendar("9000000007", "faculty123");
        CalenderActivity paid = activity;
        Backend.await(() -> paid.findViewById(R.id.famCalender).getVisibility() == View.VISIBLE && CalenderActivity.data != null);
        activity.findViewById(R.id.fabCalenderNewNote).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddEvent.class.getName(), add.getComponent().getClassName());
        assertEquals(1, add.getIntExtra("note", 0));

        Backend.login("9000000003", "student123");
        CalenderActivity student = Robolectric.buildActivity(CalenderActivity.class).setup().get();
        Backend.await(() -> CalenderActivity.data != null);
        assertEquals(null, student.findViewById(R.id.fabCalenderNewEvent));
    }
}
