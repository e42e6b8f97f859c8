/*
 * Robolectric tests cover the exam-marks flow. A faculty member enters per-part marks for a class
 * and submits through a summary dialog, and the notification this posts opens the class result
 * with ranks. The tests also edit an existing exam through ExamList and filter that list by class
 * and search text. Each test starts from a reset store, with paid status set for "1" and a test
 * database folder in use. The helper type enters marks the way a user does, and send submits and
 * confirms the summary, returning the count the summary showed.
 */
package com.dordazo.calenderModule;

import static com.dordazo.calenderModule.AttendenceTest.fromCalendar;
import static com.dordazo.calenderModule.AttendenceTest.text;
import static com.dordazo.calenderModule.ExamAnalysisTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.dordazo.R;
import com.dordazo.stubserver.Store;
import com.dordazo.testsupport.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TakeExamMarksTest {

    final Store store = Backend.start().store();

    @Before
    public void setUp() {
        store.reset();
        // Both the paid flag and the database folder are set after the reset, so every test sees
        // them.
        store.setPaid("1", true);
        Backend.useTestDatabaseFolder();
    }

    static View student(RecyclerView list, String name) {
        // Finds a student's row by matching the name text view, reusing the row lookup from
        // AttendenceTest.
        return AttendenceTest.row(list, R.id.tvElementAttendanceListName, name);
    }

    /** Types into a mark field as a user does: focused first, so the screen records it. */
    static void type(View row, int field, String marks) {
        EditText edit = (EditText) row.findViewById(field);
        edit.requestFocus();
        edit.setText(marks);
    }

    /** Submits and sends from the summary; returns the counts the summary showed. */
    static String send(TakeExamMarks screen) {
        screen.findViewById(R.id.btTakeExamMarksSubmit).performClick();
        // The counts are read before the dialog's submit button is pressed, because that press
        // sends the marks.
        String counts = text(Backend.dialog(), R.id.tvElementShowResult);
        Backend.dialog().findViewById(R.id.btElementSubmit).performClick();
        return counts;
    }

    @Test
    public void enteredMarksGiveTheClassResultWithRanks() {
        TakeExamMarks screen = Robolectric.buildActivity(TakeExamMarks.class,
                fromCalendar("9000000002", "faculty123", R.id.fabCalenderExam)).setup().get();
        screen.findViewById(R.id.etTakeExamMarksClass).performClick();
        ((AlertDialog) Backend.dialog()).getListView().performItemClick(null, 0, 0);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycleTakeExamMarksList);
        type(student(list, "Priya Sharma"), R.id.etElementTakeExam1, "30");
        type(student(list, "Aarav Sharma"), R.id.etElementTakeExam1, "40");
        type(student(list, "Aarav Sharma"), R.id.etElementTakeExam2, "5");
        ((EditText) screen.findViewById(R.id.etTakeExamMarksTotal)).setText("50");
        // Submitting while the title is still empty is refused with a toast; the title and date
        // are filled in only after this check.
        screen.findViewById(R.id.btTakeExamMarksSubmit).performClick();
        assertEquals("Please Enter Exam Name", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etTakeExamMarksTitle)).setText("Algebra test");
        screen.findViewById(R.id.etTakeExamMarksDate).performClick();
        Backend.pickDate(2026, 12, 15);
        // Only the two students given marks are counted, so the summary reads 2.
        assertEquals("Marks entered : 2", send(screen));

        // Notification 11 is posted after sending; the result screen is built from the intent
        // saved in that notification's content PendingIntent.
        ExamWise wise = Robolectric.buildActivity(ExamWise.class,
                shadowOf(Backend.awaitNotification(11).contentIntent).getSavedIntent()).setup().get();
        ListView results = (ListView) wise.findViewById(R.id.lvExamWiseExamList);
        Backend.await(() -> results.getAdapter() != null);
        assertEquals("Algebra test", text(wise, R.id.etExamWiseTitle));
        // Scores are percentages of the total of 50: 40 + 5 = 45 gives 90 and ranks 1, while 30
        // gives 60 and ranks 2.
        assertEquals("Aarav Sharma Score: 90  Rank: 1", row(results, 0, R.id.tvNameAdmin) + " " + row(results, 0, R.id.tvScoreAdmin));
        assertEquals("Priya Sharma Score: 60  Rank: 2", row(results, 1, R.id.tvNameAdmin) + " " + row(results, 1, R.id.tvScoreAdmin));
    }

    @Test
    public void anExamPickedFromTheListIsEditedPartByPart() {
        TakeExamMarks screen = Robolectric.buildActivity(TakeExamMarks.class,
                fromCalendar("9000000002", "faculty123", R.id.fabCalenderExam)).setup().get();
        // Edit starts ExamList for a result; pressing edit on the single listed exam sets that
        // activity's result, which is then passed back to the marks screen through receiveResult.
        screen.findViewById(R.id.btTakeExamMarksEdit).performClick();
        ActivityController<ExamList> pick = Robolectric.buildActivity(ExamList.class, shadowOf(screen).getNextStartedActivity()).setup();
        ListView exams = (ListView) pick.get().findViewById(R.id.lvAttendanceList);
        Backend.await(() -> exams.getAdapter() != null && exams.getAdapter().getCount() == 1);
        exams.getAdapter().getView(0, null, exams).findViewById(R.id.btElementExamListEdit).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(pick.get()).getResultCode(), shadowOf(pick.get()).getResultIntent());

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycleTakeExamMarksList);
        View aarav = student(list, "Aarav Sharma");
        // The loaded row shows 20 and 15 in the first two parts and an empty third part, so the
        // joined text ends in a space.
        assertEquals("20 15 ", text(aarav, R.id.etElementTakeExam1) + " " + text(aarav, R.id.etElementTakeExam2)
                + " " + text(aarav, R.id.etElementTakeExam3));
        type(aarav, R.id.etElementTakeExam3, "8");
        // Only the row changed here counts as entered, so the summary reads 1.
        assertEquals("Marks entered : 1", send(screen));
        Backend.awaitNotification(11);
        String marks = "";
        for (JSONObject mark : store.findAll("exam_marks", "exam_id", "1")) marks += mark.optString("Obtain_marks") + "; ";
        // Each student's marks for exam 1 are stored as one string: a single-part entry stays
        // "42", while the edited row is saved as its parts joined by ", ".
        assertEquals("42; 20, 15, 8; ", marks);
    }

    @Test
    public void searchingTheExamsOfOnePickedClassShowsNoneOfAnother() {
        TakeExamMarks screen = Robolectric.buildActivity(TakeExamMarks.class,
                fromCalendar("9000000001", "admin123", R.id.fabCalenderExam)).setup().get();
        screen.findViewById(R.id.btTakeExamMarksEdit).performClick();
        ExamList pick = Robolectric.buildActivity(ExamList.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView exams = (ListView) pick.findViewById(R.id.lvAttendanceList);
        Backend.await(() -> exams.getAdapter() != null && exams.getAdapter().getCount() == 2);
        Spinner classes = (Spinner) pick.findViewById(R.id.etClass);
        // The class is chosen by its label rather than a fixed position, so a change in spinner
        // order does not break the test.
        for (int i = 0; i < classes.getCount(); i++) if ("Class 10 - A".equals(classes.getItemAtPosition(i))) classes.setSelection(i);
        shadowOf(pick.getMainLooper()).idle();
        // The toolbar is found by searching the view tree for a Toolbar. Its search item is
        // expanded and given the query "i" without submitting, and idling then lets the filter
        // apply.
        Menu menu = ((Toolbar) CalenderActivityTest.find(pick.getWindow().getDecorView(), view -> view instanceof Toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_search_history, 0);
        ((SearchView) menu.findItem(R.id.action_search_history).getActionView()).setQuery("i", false);
        shadowOf(pick.getMainLooper()).idle();
        // Only the exam of the picked class that matches "i" remains.
        assertEquals(List.of("Unit Test 1 - Mathematics"), Backend.rowTexts(exams, R.id.tvElementExamName));
    }
}
