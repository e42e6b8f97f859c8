/*
 * Robolectric tests of exam analysis (exam-wise ranking with sharing, a student-wise chart),
 * result cards for a student and for a parent's children, and the progress report. Native graphics
 * mode lets the bar chart and the shared picture actually be drawn. analysis opens the analysis
 * screen from the calendar with a from-date of 1 December 2026; weeklyQuiz inserts today's exam
 * and its marks, and card then opens that exam from a home screen's calendar. Navigation and view
 * reading come from AttendenceTest, CalenderActivityTest and ParentDashboardTest, and the store is
 * reset before each test.
 */
package com.dordazo.calenderModule;

import static com.dordazo.calenderModule.AttendenceTest.fromCalendar;
import static com.dordazo.calenderModule.AttendenceTest.text;
import static com.dordazo.calenderModule.AttendenceTest.viewRecord;
import static com.dordazo.calenderModule.CalenderActivityTest.findText;
import static com.dordazo.calenderModule.ParentDashboardTest.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dordazo.R;
import com.dordazo.activityViews.StartActivity;
import com.dordazo.classroom.Test.ShareResultActivity;
import com.dordazo.stubserver.Store;
import com.dordazo.testsupport.Backend;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamAnalysisTest {

    /**
     * The running backend's store; setUp resets it, so the exam inserted by weeklyQuiz does not
     * carry over to the next test.
     */
    final Store store = Backend.start().store();

    @Before
    public void setUp() {
        store.reset();
        // Entry "1" is flagged paid so that the calendar's add buttons open their screens instead
        // of showing the upgrade toast.
        store.setPaid("1", true);
        Backend.useTestDatabaseFolder();
    }

    /** The analysis screen of Rahul (faculty of Class 10 - A), from the first of December 2026. */
    static ExamAnalysis analysis() {
        ExamAnalysis analysis = Robolectric.buildActivity(ExamAnalysis.class,
                fromCalendar("9000000002", "faculty123", R.id.fabCalenderExamAnalysis)).setup().get();
        analysis.findViewById(R.id.etExamAnalysisFromDate).performClick();
        Backend.pickDate(2026, 12, 1);
        return analysis;
    }

    /**
     * Reads the text under id from a fresh row view built by the adapter at position, so the row
     * does not have to be laid out on screen.
     */
    static String row(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void examWiseResultOfTheClassIsRankedAndShared() {
        ExamAnalysis analysis = analysis();
        analysis.findViewById(R.id.btExamAnalysisView).performClick();
        ListView exams = (ListView) analysis.findViewById(R.id.lvExamAnalysisStudentWise);
        Backend.await(() -> exams.getAdapter() != null);
        assertEquals("Unit Test 1 - Mathematics", row(exams, 0, R.id.tvElementExamAnalysisExamName));
        exams.getAdapter().getView(0, null, exams).findViewById(R.id.llElementExamAnalysisMain).performClick();

        ExamWise wise = Robolectric.buildActivity(ExamWise.class, shadowOf(analysis).getNextStartedActivity()).setup().get();
        ListView results = (ListView) wise.findViewById(R.id.lvExamWiseExamList);
        Backend.await(() -> results.getAdapter() != null);
        // Rows are ordered by score: 84 ranks first and 70 second.
        assertEquals("Priya Sharma Score: 84  Rank: 1", row(results, 0, R.id.tvNameAdmin) + " " + row(results, 0, R.id.tvScoreAdmin));
        assertEquals("Aarav Sharma Score: 70  Rank: 2", row(results, 1, R.id.tvNameAdmin) + " " + row(results, 1, R.id.tvScoreAdmin));
        assertEquals("38.5", text(wise, R.id.etExamWiseAvg));
        shadowOf(wise).clickMenuItem(R.id.exam_share);
        Intent share = shadowOf(wise).getNextStartedActivity();
        assertEquals(ShareResultActivity.class.getName(), share.getComponent().getClassName());
        // The "picture" extra names a file written before the share screen starts; a non-empty
        // file shows that the result was drawn, which needs native graphics.
        assertTrue(new java.io.File(share.getStringExtra("picture")).length() > 0);
    }

    @Test
    public void studentWiseChartShowsAStudentsExams() {
        ExamAnalysis analysis = analysis();
        analysis.findViewById(R.id.rbExamAnalysisStudentWise).performClick();
        // Student-wise mode fills the class field on its own; the test waits for it before opening
        // the student dialog.
        Backend.await(() -> text(analysis, R.id.etExamAnalysisClass).equals("Class 10 - A"));
        analysis.findViewById(R.id.etExamAnalysisStudent).performClick();
        ListView students = (ListView) Backend.dialog().findViewById(R.id.lvDialogClass);
        students.getAdapter().getView(0, null, students).findViewById(R.id.tvElementExamAnalysisClassName).performClick();
        analysis.findViewById(R.id.btExamAnalysisSubmit).performClick();
        Backend.await(() -> shadowOf(analysis).peekNextStartedActivity() != null);

        StudentWise chart = Robolectric.buildActivity(StudentWise.class, shadowOf(analysis).getNextStartedActivity()).setup().get();
        BarData bars = ((BarChart) chart.findViewById(R.id.barChartStudentWise)).getData();
        IBarDataSet obtained = bars.getDataSetByIndex(1);
        // Data set 1 is labelled Obtained Marks, and its first two entries are the student's two
        // exams, 42 and 18.
        assertEquals("Obtained Marks 42.0 18.0", obtained.getLabel() + " " + obtained.getEntryForIndex(0).getVal()
                + " " + obtained.getEntryForIndex(1).getVal());
        assertEquals("Priya Sharma", chart.getSupportActionBar().getTitle());
    }

    @Test
    public void resultCardOfAStudentAndOfAParentsChildFromTheCalendar() throws Exception {
        weeklyQuiz();
        ExamResult card = card(Robolectric.buildActivity(StartActivity.class, Backend.login("9000000003", "student123")).setup().get(), R.id.btnStartCalendar);
        // Priya scored 12/20 and Aarav 16, so she ranks 2 out of 2 and Aarav heads the top-five
        // list.
        assertEquals("Your Rank 2 Out of 2 ", text(card, R.id.tvUserRankLeader));
        assertEquals("Your Score : \n12/20", text(card, R.id.tvScoreLeader));
        LinearLayout topFive = (LinearLayout) card.findViewById(R.id.llTopFive);
        assertEquals("Aarav Sharma 16", text(topFive.getChildAt(0), R.id.tvNameLeader) + " " + text(topFive.getChildAt(0), R.id.tvPerLeader));
        card.findViewById(R.id.btShareLeader).performClick();
        assertEquals("This is my result card for Weekly Quiz test in Dordazo App.",
                shadowOf(card).getNextStartedActivity().getStringExtra("text"));

        ParentDashboard dashboard = ParentDashboardTest.dashboard();
        choose(dashboard, "Aarav Sharma");
        card = card(dashboard, R.id.llParentDashboardCalender);
        // Choosing Aarav on the parent dashboard makes the card show his name and his 16/20.
        assertEquals("Aarav Sharma Your Score : \n16/20", text(card, R.id.tvUserNameLeader) + " " + text(card, R.id.tvScoreLeader));
    }

    @Test
    public void offlineAParentSeesTheChosenChildsOwnCard() throws Exception {
        weeklyQuiz();
        ParentDashboard dashboard = ParentDashboardTest.dashboard();
        ExamResult card = null;
        for (String child : new String[]{"Priya Sharma", "Aarav Sharma"}) {
            choose(dashboard, child);
            card = card(dashboard, R.id.llParentDashboardCalender);
        }
        // With all networks removed, the card is rebuilt from the intent of the last card opened,
        // Aarav's, yet it must show Priya, the child chosen after going offline.
        shadowOf((ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        choose(dashboard, "Priya Sharma");
        ExamResult offline = Robolectric.buildActivity(ExamResult.class, card.getIntent()).setup().get();
        assertEquals("Priya Sharma Your Score : \n12/20", text(offline, R.id.tvUserNameLeader) + " " + text(offline, R.id.tvScoreLeader));
    }

    /** A Weekly Quiz of Class 10 - A today: Priya (103) scored 12/20, Aarav (104) 16. */
    void weeklyQuiz() throws Exception {
        // The exam is dated today so the calendar's current month lists it.
        String id = store.insert("exams", "exam_id", new JSONObject("{exam_name: 'Weekly Quiz', start_time: '10:00:00', "
                + "total_mark: '20', class_id: '1', create_by: '102', exam_date: '" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "'}"));
        store.table("exam_marks").put(new JSONObject().put("exam_id", id).put("user_id", "103").put("Obtain_marks", "12"));
        // Aarav's marks are stored in parts, and the card shows 16, the sum of 9 and 7, so the -1
        // part adds nothing to his total.
        store.table("exam_marks").put(new JSONObject().put("exam_id", id).put("user_id", "104").put("Obtain_marks", "9, 7, -1"));
    }

    /** Opens the calendar from a home screen's button, then the Weekly Quiz in its list. */
    static ExamResult card(Activity home, int calendarButton) {
        home.findViewById(calendarButton).performClick();
        CalenderActivity calendar = Robolectric.buildActivity(CalenderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View list = calendar.findViewById(R.id.calender_listview);
        Backend.await(() -> findText(list, "Weekly Quiz") != null);
        ((View) findText(list, "Weekly Quiz").getParent().getParent()).performClick();
        ExamResult card = Robolectric.buildActivity(ExamResult.class, shadowOf(calendar).getNextStartedActivity()).setup().get();
        // The card is returned only once its rank text has been filled.
        Backend.await(() -> text(card, R.id.tvUserRankLeader).length() > 0);
        return card;
    }

    @Test
    public void progressReportListsAStudentsExamsWithTheTotal() {
        ProgressReport report = Robolectric.buildActivity(ProgressReport.class,
                fromCalendar("9000000002", "faculty123", R.id.fabCalenderProgressReport)).setup().get();
        // Position 1 picks the second student of the group; that student's one exam gives 35/50,
        // and 35 of 50 is the 70% the total shows.
        ListView exams = viewRecord(report, 1);
        assertEquals(1, exams.getAdapter().getCount());
        assertEquals("Unit Test 1 - Mathematics   04 December, 2026\nMarks : 35/50   Class Average : 38.5", exams.getAdapter().getItem(0));
        assertEquals("Total : 35/50 (70%)", text(report, R.id.tvProgressReportTotal));
    }
}
