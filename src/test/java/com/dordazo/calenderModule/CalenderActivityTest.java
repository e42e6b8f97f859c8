/*
 * Robolectric tests of the calendar and the screens it opens: the month list and its coloured
 * dots, the hour-by-hour day page, event details and replies, deletion by the creator, plan-gated
 * add buttons, account deactivation and switching institutes. schedule writes rows straight into
 * the stub store before a screen loads them; calendar, openFromMonth and details build the
 * activities; find, findText, day and dots read the resulting views. day and dots search the
 * static CalenderActivity.materialCalendarView, so a calendar must have been built first, and only
 * the month it currently shows can be searched.
 */
package com.dordazo.calenderModule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.view.*;
import android.widget.*;

import com.dordazo.R;
import com.dordazo.activityViews.LoginActivity;
import com.dordazo.stubserver.Store;
import com.dordazo.testsupport.Backend;
import com.dordazo.webserviceConstant.AppController;
import com.mpt.storage.SharedPreferenceUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class CalenderActivityTest {

    @Before
    public void setUp() {
        // Clears the stub store so the schedules inserted by one test do not appear in the next.
        Backend.start().store().reset();
        Backend.useTestDatabaseFolder();
    }

    /** Adds a schedule of a group by a user on a day (of this month). */
    static String schedule(String classId, String creator, String type, String title, Object day, String time) {
        // A Calendar argument is used as given; an Integer sets the day of the current month;
        // anything else keeps today. Calendar is lenient, so a day of 31 in a 30-day month rolls
        // over to the 1st of the next month.
        Calendar date = day instanceof Calendar ? (Calendar) day : Calendar.getInstance();
        if (day instanceof Integer) date.set(Calendar.DAY_OF_MONTH, (Integer) day);
        Store store = Backend.start().store();
        JSONObject row = new JSONObject();
        // The new row takes the institute_id of the class row it is scheduled for.
        Store.put(row, "institute_id", store.find("classes", "class_id", classId).optString("institute_id"));
        Store.put(row, "class_ids", new org.json.JSONArray().put(classId));
        Store.put(row, "create_by", creator);
        Store.put(row, "schedule_type", type);
        Store.put(row, "title", title);
        Store.put(row, "description", title);
        // Start and end share one time, so the details page shows for example "11:00 AM to 11:00
        // AM" for "11:00:00".
        Store.put(row, "schedule_date", new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()));
        Store.put(row, "start_time", time);
        Store.put(row, "end_time", time);
        // Returns the id that insert generates under schedule_id; aDayOpensItsHourByHourPage
        // expects this id as the "eventId" that the day page passes on.
        return store.insert("schedules", "schedule_id", row);
    }

    static CalenderActivity calendar(String mobile, String password) {
        Intent home = Backend.login(mobile, password);
        // The test fails here unless this user's login lands directly on the calendar.
        assertEquals(CalenderActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(CalenderActivity.class, home).setup().get();
    }

    /**
     * Depth-first, pre-order search: the view itself is tested first, then each child subtree in
     * order, and the first match or null is returned.
     */
    static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    static View findText(View view, String text) {
        return find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    static View day(int dayOfMonth) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // Day cells are matched by a tag equal to CalendarDay.from(day), and day always lies in
        // the current month, so a cell is found only while that month is on screen.
        return find(CalenderActivity.materialCalendarView, v -> CalendarDay.from(day).equals(v.getTag()));
    }

    /** The colours of the dots drawn under a day of the shown month. */
    static Set<Integer> dots(int dayOfMonth) {
        Set<Integer> colors = new HashSet<>();
        Spanned text = (Spanned) ((TextView) day(dayOfMonth)).getText();
        // This canvas draws nothing; it only records the paint colour of each circle of positive
        // radius.
        Canvas canvas = new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                if (radius > 0) colors.add(paint.getColor());
            }
        };
        for (DotSpan dot : text.getSpans(0, text.length(), DotSpan.class))
            dot.drawBackground(canvas, new Paint(), 0, 10, 0, 8, 10, text, 0, text.length(), 0);
        return colors;
    }

    /** Opens an item from the month list, as the user taps it. */
    static EventDetails openFromMonth(String title) {
        // Built with no intent; it relies on the login the caller has already made.
        CalenderActivity calendar = Robolectric.buildActivity(CalenderActivity.class).setup().get();
        View list = calendar.findViewById(R.id.calender_listview);
        Backend.await(() -> findText(list, title) != null);
        ((View) findText(list, title).getParent().getParent()).performClick();
        return details(shadowOf(calendar).getNextStartedActivity());
    }

    static EventDetails details(Intent open) {
        EventDetails details;
        // The server waits until the toolbar has built its menu, a frame later, as on a device.
        synchronized (Backend.start().store()) {
            details = Robolectric.buildActivity(EventDetails.class, open).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        EventDetails shown = details;
        // jsonObject is set once the details have loaded, so the returned screen is already
        // filled.
        Backend.await(() -> shown.jsonObject != null);
        return details;
    }

    static android.app.AlertDialog alert(String message) {
        // Every dialog shown so far is searched, not just the latest, for a framework AlertDialog
        // with exactly this message; support-library dialogs are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.AlertDialog
                    && message.equals(String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage())))
                return (android.app.AlertDialog) dialog;
        }
        return null;
    }

    @Test
    public void monthListsTheItemsWithDotsByType() {
        schedule("3", "107", "2", "Bring the atlas", 1, "08:00:00");
        schedule("3", "107", "4", "Map work", 1, "16:00:00");
        schedule("3", "107", "1", "Science fair", 2, "11:00:00");
        CalenderActivity activity = calendar("9000000007", "faculty123");
        View list = activity.findViewById(R.id.calender_listview);
        Backend.await(() -> findText(list, "Science fair") != null);
        assertNotNull(findText(list, "Map work"));
        // Day 1 holds items of types "2" and "4" and must show the _red colour only; day 2 holds a
        // type "1" item and shows the event colour; day 3 holds nothing and shows no dot.
        assertEquals(Collections.singleton(activity.getResources().getColor(R.color._red)), dots(1));
        assertEquals(Collections.singleton(activity.getResources().getColor(R.color.event)), dots(2));
        assertTrue(dots(3).isEmpty());
    }

    @Test
    public void aDayOpensItsHourByHourPage() {
        String id = schedule("3", "107", "1", "Science fair", 2, "11:00:00");
        CalenderActivity activity = calendar("9000000007", "faculty123");
        Backend.await(() -> findText(activity.findViewById(R.id.calender_listview), "Science fair") != null);
        day(2).performClick();
        DatePage page = Robolectric.buildActivity(DatePage.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView hours = (ListView) page.findViewById(R.id.lvDatePage);
        // Rows of the day page are indexed by hour: the 11:00 item is absent from row 10 and
        // present in row 11.
        assertNull(findText(hours.getAdapter().getView(10, null, hours), "Science fair"));
        ((View) findText(hours.getAdapter().getView(11, null, hours), "Science fair").getParent()).performClick();
        // Tapping the item opens its details with the schedule's id as "eventId".
        assertEquals(id, shadowOf(page).getNextStartedActivity().getStringExtra("eventId"));
    }

    @Test
    public void titleDatePickerShowsThePickedMonthOfAnotherYear() {
        calendar("9000000007", "faculty123");
        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.YEAR, 1);
        TextView title = (TextView) CalenderActivity.materialCalendarView.getTitleText();
        title.performClick();
        // Calendar.MONTH counts from 0 while pickDate takes 1-based months, hence the +1: January,
        // whose MONTH is 0, is passed as 1.
        Backend.pickDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH) + 1, 1);
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(picked.getTime()), title.getText().toString());
    }

    @Test
    public void backFromAnItemTheListHoldsTheMonthTheArrowsShow() {
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        schedule("3", "107", "1", "Annual day", nextYear, "10:00:00");
        ActivityController<CalenderActivity> controller = Robolectric.buildActivity(CalenderActivity.class, Backend.login("9000000007", "faculty123")).setup();
        View list = controller.get().findViewById(R.id.calender_listview);
        for (int i = 0; i < 12; i++) findText(CalenderActivity.materialCalendarView, "\u203A").performClick();
        Backend.await(() -> findText(list, "Annual day") != null);
        // Cancels the pending requests tagged getEventList, so a late answer cannot replace the
        // list before the item is tapped.
        AppController.getInstance().getRequestQueue().cancelAll("getEventList");
        ((View) findText(list, "Annual day").getParent().getParent()).performClick();
        // Adding a second item while the details screen is open, then restarting the calendar,
        // checks that the reload fetches the month the arrows show rather than the current one.
        schedule("3", "107", "1", "Sports meet", nextYear, "12:00:00");
        controller.pause().stop().restart().start().resume();
        Backend.await(() -> findText(list, "Sports meet") != null);
    }

    @Test
    public void studentAnswersGoingAndSeesWhoIsGoing() {
        schedule("1", "102", "1", "Science fair", 2, "11:00:00");
        Backend.login("9000000003", "student123");
        EventDetails details = openFromMonth("Science fair");
        // Start and end share one time, so both sides of the range are the same.
        assertEquals("11:00 AM to 11:00 AM", ((TextView) details.findViewById(R.id.tvEventDetailsStartTime)).getText().toString());
        Toolbar bar = (Toolbar) details.findViewById(R.id.tbcEventDetails);
        // For a user other than the creator, the delete action is hidden and the cvEventDetails
        // card is gone.
        assertFalse(bar.getMenu().findItem(R.id.action_delete).isVisible());
        assertEquals(View.GONE, details.findViewById(R.id.cvEventDetails).getVisibility());

        details.findViewById(R.id.rbEventDetailsMaybe).performClick();
        TextView count = (TextView) details.findViewById(R.id.tvEventDetailsCount);
        // "Maybe" is stored as going status 2 and leaves the going count at 0; "Yes" then raises
        // it to 1, and the going list shows the student with Yes.
        Backend.await(() -> details.jsonObject.optInt("event_going_status") == 2 && count.getText().toString().equals("0"));
        details.findViewById(R.id.rbEventDetailsYes).performClick();
        Backend.await(() -> count.getText().toString().equals("1"));
        details.findViewById(R.id.llEventDetailsPeopleGoing).performClick();
        AudienceVisit audience = Robolectric.buildActivity(AudienceVisit.class, shadowOf(details).getNextStartedActivity()).setup().get();
        ListView people = (ListView) audience.findViewById(R.id.lvAudienceVisit);
        Backend.await(() -> people.getAdapter() != null);
        View row = people.getAdapter().getView(0, null, people);
        assertNotNull(findText(row, "Priya Sharma"));
        assertNotNull(findText(row, "Yes"));
    }

    @Test
    public void creatorDeletesTheItem() {
        schedule("1", "102", "2", "Return the library books", 2, "08:30:00");
        Backend.login("9000000002", "faculty123");
        EventDetails details = openFromMonth("Return the library books");
        // The creator, unlike the student in the previous test, sees both the card and the delete
        // action.
        assertEquals(View.VISIBLE, details.findViewById(R.id.cvEventDetails).getVisibility());
        MenuItem delete = ((Toolbar) details.findViewById(R.id.tbcEventDetails)).getMenu().findItem(R.id.action_delete);
        assertTrue(delete.isVisible());
        details.onOptionsItemSelected(delete);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(details::isFinishing);
        assertEquals("Note deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(CalenderActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertNull(Backend.start().store().find("schedules", "title", "Return the library books"));
    }

    @Test
    public void planFlagsGateTheAddButtons() {
        CalenderActivity activity = calendar("9000000007", "faculty123");
        // Without a paid plan, "showEvent" becomes 2, and the new-event button shows the upgrade
        // toast and starts nothing.
        Backend.await(() -> SharedPreferenceUtil.getInt("showEvent", 0) == 2);
        activity.findViewById(R.id.fabCalenderNewEvent).performClick();
        assertEquals("You can't access this service please upgrade your account.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once entry "2" is paid, a new calendar stores "showNote" as 1, and the new-note button
        // starts a screen with extra "note" 1.
        Backend.start().store().setPaid("2", true);
        CalenderActivity paid = calendar("9000000007", "faculty123");
        Backend.await(() -> SharedPreferenceUtil.getInt("showNote", 0) == 1);
        paid.findViewById(R.id.fabCalenderNewNote).performClick();
        assertEquals(1, shadowOf(paid).getNextStartedActivity().getIntExtra("note", 0));

        Backend.login("9000000003", "student123");
        CalenderActivity student = Robolectric.buildActivity(CalenderActivity.class).setup().get();
        Backend.await(() -> SharedPreferenceUtil.getInt("showAttAna", 0) == 2);
        // Reading with a default of 1 proves that 0 was actually stored for the student; the
        // new-event button is not in the student's layout at all.
        assertEquals(0, SharedPreferenceUtil.getInt("showNote", 1));
        assertNull(student.findViewById(R.id.fabCalenderNewEvent));
    }

    @Test
    public void deactivatedAccountIsLoggedOut() {
        Intent home = Backend.login("9000000007", "faculty123");
        // The account is deactivated after login but before the calendar loads, so the calendar's
        // check finds status "0".
        Store.put(Backend.start().store().user("107"), "status", "0");
        CalenderActivity activity = Robolectric.buildActivity(CalenderActivity.class, home).setup().get();
        String message = "Your account has been deactivated. Please contact your institute.";
        Backend.await(() -> alert(message) != null);
        alert(message).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The idle lets the work posted by the neutral button run before the started login screen
        // and the emptied stored user id are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", new com.dordazo.common.CareerKhojjLogin(activity).getUserId());
    }

    @Test
    public void drawerSwitchesToTheCalendarOnlyInstitute() {
        schedule("3", "107", "1", "Board exam revision", 2, "09:00:00");
        Backend.login("9000000004", "student123");
        CalenderActivity activity = Robolectric.buildActivity(CalenderActivity.class).setup().get();
        Spinner institutes = (Spinner) activity.findViewById(R.id.spinner_drawer);
        Backend.await(() -> institutes.getCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        institutes.setSelection(1);
        Backend.await(() -> alert("Are you sure you want change Institute?") != null);
        alert("Are you sure you want change Institute?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(activity::isFinishing);
        // Confirming the switch writes institute "2" to user 104 and finishes the screen. The
        // restarted calendar shows that institute's name and lists the item scheduled for class
        // "3".
        assertEquals("2", Backend.start().store().user("104").optString("institute_id"));
        CalenderActivity switched = Robolectric.buildActivity(CalenderActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Sunrise Tuition Centre", ((TextView) switched.findViewById(R.id.textview_custom)).getText().toString());
        Backend.await(() -> findText(switched.findViewById(R.id.calender_listview), "Board exam revision") != null);
    }
}
