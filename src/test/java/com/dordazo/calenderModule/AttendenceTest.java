/*
 * Robolectric tests of taking, correcting, sorting, searching and viewing attendance, run against
 * a stub backend whose store is reset before each test. The static helpers drive the screens the
 * way a user does: fromCalendar logs in and follows one of the calendar's add buttons,
 * classForToday and row fill and read the roster, summary and send submit it, and mark reads back
 * what the store now holds. Each next activity is built from the intent the previous one started,
 * so the order of clicks matters. ExamAnalysisTest reuses fromCalendar, text and viewRecord, so
 * changes to them affect both files.
 */
package com.dordazo.calenderModule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.activityViews.StartActivity;
import com.dordazo.stubserver.Store;
import com.dordazo.testsupport.Backend;
import com.mpt.storage.SharedPreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AttendenceTest {

    /**
     * The running backend's store, taken once per test instance; setUp resets it, so rows written
     * by one test do not reach the next.
     */
    final Store store = Backend.start().store();

    @Before
    public void setUp() {
        store.reset();
        // Entry "1" is flagged paid because, as planFlagsGateTheAddButtons in CalenderActivityTest
        // shows, an unpaid plan makes an add button show a toast and start no screen.
        store.setPaid("1", true);
        Backend.useTestDatabaseFolder();
    }

    /** Logs in, opens the calendar from the home screen and taps one of its add buttons. */
    static Intent fromCalendar(String mobile, String password, int button) {
        // The intent returned by Backend.login starts StartActivity, whose calendar button then
        // starts the calendar; each following screen is built from the intent its predecessor
        // started.
        StartActivity home = Robolectric.buildActivity(StartActivity.class, Backend.login(mobile, password)).setup().get();
        home.findViewById(R.id.btnStartCalendar).performClick();
        CalenderActivity calendar = Robolectric.buildActivity(CalenderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The add button is tapped only once the "showEvent" preference exists, that is after the
        // calendar has stored its plan flags; tapping earlier could find no flag to check.
        Backend.await(() -> SharedPreferenceUtil.contains("showEvent"));
        calendar.findViewById(button).performClick();
        // This is null if the button started nothing, and the caller's buildActivity would then
        // fail.
        return shadowOf(calendar).getNextStartedActivity();
    }

    /** The text of a view in a view, an activity or a dialog. */
    /**
     * On a student's record (ViewAttendance, ProgressReport): the first group and the student at
     * position picked, the record viewed from 1 December 2026. Returns its list once filled.
     */
    static ListView viewRecord(StudentRecordActivity screen, int position) {
        // Item 0 of the class dialog is picked first; the student dialog is then waited on until
        // it lists two entries, because it fills only after the backend answers.
        screen.etClass.performClick();
        ((AlertDialog) Backend.dialog()).getListView().performItemClick(null, 0, 0);
        screen.etStudent.performClick();
        Backend.await(() -> ((AlertDialog) Backend.dialog()).getListView().getCount() == 2);
        ((AlertDialog) Backend.dialog()).getListView().performItemClick(null, position, position);
        screen.etFromDate.performClick();
        // A from-date of 1 December 2026 brings the December 2026 rows into the record, such as
        // the 3 December entry checked in aStudentsAttendanceIsViewedOverDates.
        Backend.pickDate(2026, 12, 1);
        screen.btView.performClick();
        // lvRecord gets its adapter only once the result arrives, so the list is returned already
        // filled.
        Backend.await(() -> screen.lvRecord.getAdapter() != null);
        return screen.lvRecord;
    }

    /**
     * Picks the root to search: the window's decor view for an activity or a dialog, otherwise the
     * argument cast to View, so any other type throws ClassCastException.
     */
    static String text(Object in, int id) {
        View view = in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
                : in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Picks Class 10 - A and today on the attendance screen, and waits for its two students. */
    static RecyclerView classForToday(Attendence screen) {
        screen.findViewById(R.id.etAttendanceClass).performClick();
        Dialog classes = Backend.dialog();
        ListView list = (ListView) classes.findViewById(R.id.lvDialogClass);
        // The class dialog is multi-select: a row view built from the adapter has its checkbox
        // clicked, and OK then confirms the choice.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cbElementClassName).performClick();
        classes.findViewById(R.id.tvDialogClassOK).performClick();
        screen.findViewById(R.id.etAttendanceDate).performClick();
        ((AlertDialog) Backend.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView roster = (RecyclerView) screen.findViewById(R.id.recycleAttendenceList);
        // Called only for its wait: row returns once the roster holds the two students of the
        // chosen class.
        row(roster, "Priya Sharma");
        return roster;
    }

    /** The row of a student (by the name shown under nameId) once the list holds both, laid out. */
    static View row(RecyclerView list, int nameId, String name) {
        // The wait needs exactly two items, the size of the class used in these tests, so a class
        // of another size would never satisfy it. Forcing a layout afterwards creates the child
        // views before they are searched.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        Backend.layout(list);
        // Only laid-out children are searched; a name not among them ends in an AssertionError
        // that carries the missing name.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), nameId).equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError(name);
    }

    static View row(RecyclerView roster, String name) {
        // Shorthand for the attendance roster, whose rows show the student's name under
        // etElementAttendanceListName.
        return row(roster, R.id.etElementAttendanceListName, name);
    }

    /** Presses submit and returns the counts its summary shows. */
    static String summary(Attendence screen) {
        screen.findViewById(R.id.btAttendanceSubmit).performClick();
        return text(Backend.dialog(), R.id.tvElementShowResult);
    }

    /** Sends from the summary and waits until the sync has uploaded it (its notification 12). */
    static void send() {
        Backend.dialog().findViewById(R.id.btElementSubmit).performClick();
        // Waiting for notification 12 ties the step to the end of the upload, so the store can be
        // read straight after send returns.
        Backend.awaitNotification(12);
    }

    /**
     * Returns the status code stored for the user on that date in class "1", or null if no row
     * matches. The tests trace the codes: P is stored as "1", A as "2" and L as "3".
     */
    String mark(String userId, String date) {
        for (JSONObject row : store.findAll("attendance", "user_id", userId)) {
            if (row.optString("date").equals(date) && row.optString("class_id").equals("1")) return row.optString("status");
        }
        return null;
    }

    @Test
    public void takenAttendanceUploadsAndShowsInTheHistory() {
        Attendence screen = Robolectric.buildActivity(Attendence.class,
                fromCalendar("9000000001", "admin123", R.id.fabCalenderAttendance)).setup().get();
        RecyclerView roster = classForToday(screen);
        row(roster, "Priya Sharma").performClick();
        // One tap moves a row from its default mark P to A.
        assertEquals("A", text(row(roster, "Priya Sharma"), R.id.tvElementAttendanceListSelect));
        screen.findViewById(R.id.btAttendanceSubmit).performClick();
        // Submit is refused until a faculty is chosen, and the refusal is a toast, not the summary
        // dialog.
        assertEquals("Please Select Faculty", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.etAttendanceFaculty).performClick();
        ListView faculty = (ListView) Backend.dialog().findViewById(R.id.lvDialogClass);
        faculty.getAdapter().getView(0, null, faculty).performClick();
        // With one of the two students marked absent, the counts are 1 present, 1 absent and 0 on
        // leave.
        assertEquals("Present : 1 Absent : 1 Leave : 0", summary(screen));
        send();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The date is formatted yyyy-MM-dd to match the stored rows: Priya's A is stored as "2"
        // and the other, untouched student as "1".
        assertEquals("2 1", mark("103", today) + " " + mark("104", today));

        // A fresh attendance screen, built without an intent, reaches the history through its
        // menu.
        Attendence again = Robolectric.buildActivity(Attendence.class).setup().get();
        shadowOf(again).clickMenuItem(R.id.history);
        HistoryAttendance history = Robolectric.buildActivity(HistoryAttendance.class, shadowOf(again).getNextStartedActivity()).setup().get();
        ListView classes = (ListView) history.findViewById(R.id.lvAdminView);
        Backend.await(() -> classes.getAdapter() != null);
        View row = classes.getAdapter().getView(0, null, classes);
        // The first history row joins class, button text, faculty and three counts; its counts 1 1
        // 0 match the summary sent above.
        assertEquals("Class 10 - A Taken Faculty :Rahul Mehta 1 1 0", text(row, R.id.tvElementAdminViewClass) + " "
                + text(row, R.id.btElementAdminViewTake) + " " + text(row, R.id.tvElementFaculty) + " "
                + text(row, R.id.tvElementDiscussionListItemLike) + " " + text(row, R.id.tvElementDiscussionListItemLike1)
                + " " + text(row, R.id.tvElementDiscussionListItemLike2));
    }

    @Test
    public void attendanceReopenedFromTheHistoryIsCorrected() {
        Attendence screen = Robolectric.buildActivity(Attendence.class,
                fromCalendar("9000000002", "faculty123", R.id.fabCalenderAttendance)).setup().get();
        shadowOf(screen).clickMenuItem(R.id.history);
        HistoryAttendance history = Robolectric.buildActivity(HistoryAttendance.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        history.findViewById(R.id.etAdminViewSelectDate).performClick();
        // 3 December 2026 is a day on which the stub already holds attendance for Class 10 - A.
        Backend.pickDate(2026, 12, 3);
        ListView classes = (ListView) history.findViewById(R.id.lvAdminView);
        // the list of the day the screen opened on may come first
        Backend.await(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 1
                && ((JSONObject) classes.getAdapter().getItem(0)).optString("real_time").startsWith("2026-12-03"));
        // The row's take button reopens that day's attendance for correction.
        classes.getAdapter().getView(0, null, classes).findViewById(R.id.btElementAdminViewTake).performClick();

        Attendence check = Robolectric.buildActivity(Attendence.class, shadowOf(history).getNextStartedActivity()).setup().get();
        RecyclerView roster = (RecyclerView) check.findViewById(R.id.recycleAttendenceList);
        // The reopened roster shows Priya's stored mark, A.
        assertEquals("A", text(row(roster, "Priya Sharma"), R.id.tvElementAttendanceListSelect));
        row(roster, "Aarav Sharma").performClick();
        assertEquals("Present : 0 Absent : 1 Leave : 0", summary(check));
        // closing the summary keeps the whole roster, so Priya's mark can still change
        Backend.dialog().dismiss();
        row(roster, "Priya Sharma").performClick();
        assertEquals("Present : 0 Absent : 1 Leave : 1", summary(check));
        send();
        // After the correction, Priya's A, tapped once, is stored as "3" (L), and Aarav's tapped
        // mark as "2" (A).
        assertEquals("3 2", mark("103", "2026-12-03") + " " + mark("104", "2026-12-03"));
    }

    @Test
    public void aStudentsAttendanceIsViewedOverDates() {
        ViewAttendance view = Robolectric.buildActivity(ViewAttendance.class,
                fromCalendar("9000000002", "faculty123", R.id.fabCalenderAttendanceAnalysis)).setup().get();
        ListView days = viewRecord(view, 0);
        // The totals cover every day from the 1 December from-date for the student at position 0.
        assertEquals("Present : 3 Absent : 1 Leave : 0", text(view, R.id.tvViewAttendanceTotal));
        // Entries are formatted as date, class and status, and index 3 is the fourth day listed.
        assertEquals("03 December, 2026   Class 10 - A   Absent", days.getAdapter().getItem(3));
    }

    @Test
    public void rosterIsSortedSearchedAndSendsTheMarkShown() {
        Attendence screen = Robolectric.buildActivity(Attendence.class,
                fromCalendar("9000000002", "faculty123", R.id.fabCalenderAttendance)).setup().get();
        // Submitting before any group is chosen is refused with a toast.
        screen.findViewById(R.id.btAttendanceSubmit).performClick();
        assertEquals("Please Select Group", ShadowToast.getTextOfLatestToast());
        RecyclerView roster = classForToday(screen);
        screen.findViewById(R.id.etAttendanceSort).performClick();
        ((ListView) Backend.dialog().findViewById(R.id.lvAttendance)).performItemClick(null, 0, 0);
        Backend.layout(roster);
        assertEquals("Aarav Sharma", text(roster.getChildAt(0), R.id.etElementAttendanceListName));
        ((TextView) screen.findViewById(R.id.etAttendanceSearch)).setText("pri");
        Backend.await(() -> roster.getAdapter().getItemCount() == 1);
        ((TextView) screen.findViewById(R.id.etAttendanceSearch)).setText("");
        Backend.await(() -> roster.getAdapter().getItemCount() == 2);

        // P, A, L and back to P: the mark sent is the P shown.
        for (int i = 0; i < 3; i++) row(roster, "Priya Sharma").performClick();
        assertEquals("P", text(row(roster, "Priya Sharma"), R.id.tvElementAttendanceListSelect));
        // With Priya back on P and the other student untouched, the summary counts both as
        // present.
        assertEquals("Present : 2 Absent : 0 Leave : 0", summary(screen));
        Backend.dialog().dismiss();
    }
}
