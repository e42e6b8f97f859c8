/*
 * Robolectric tests for the Tests tab of class 1's page, against a stub backend reset before each
 * test. classPage logs in, stores class and membership in SharedPreferenceUtil, then builds
 * ClassRoomDetaiilActivity. tab, tests and row find the Tests fragment, wait for its list, and
 * pick a laid-out row by exam name. Tapping a row opens a dialog or a FragmentHelperActivity,
 * where board waits for a score. fireNextAlarm fires the earliest alarm and returns the
 * notification it posts. Tests cover listing, search, the offline cache, appearing, premium
 * access, taking a test, results, sharing, solutions, insights and reminders.
 */
package com.dordazo.classroom.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.classroom.ClassRoomDetaiilActivity;
import com.dordazo.stubserver.Store;
import com.dordazo.testsupport.Backend;
import com.mpt.storage.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/** The Tests tab of a class page: the list, taking a test, results, solutions, insights, reminders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TestDeshBoardFragmentTest {

    /**
     * The backend's data, reset in setUp; tests edit it to change what the next screen loads.
     */
    private Store store;

    @Before
    public void setUp() {
        // Starting the backend and then resetting its store gives every test the same seeded
        // classes, tests and users.
        store = Backend.start().store();
        store.reset();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in and opens class 1's page the way the class list does: class and membership stored first. */
    private static ClassRoomDetaiilActivity classPage(String mobile, String password) {
        // Class and membership are stored before the page is built, because the page is opened the
        // way the class list opens it.
        Backend.login(mobile, password);
        SharedPreferenceUtil.putValue("class_id", "1");
        SharedPreferenceUtil.putValue("is_member", true);
        SharedPreferenceUtil.save();
        Intent page = new Intent(app(), ClassRoomDetaiilActivity.class).putExtra("class_id", "1");
        return Robolectric.buildActivity(ClassRoomDetaiilActivity.class, page).setup().get();
    }

    /** The Tests tab's view once its list has come. */
    private static View tab(ClassRoomDetaiilActivity page) {
        // The page holds several fragments, and only the Tests tab is looked up here.
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TestDeshBoardFragment) {
                View tab = fragment.getView();
                // The wait ends once at least one row is laid out, not when the whole list has
                // loaded.
                Backend.await(() -> ((ListView) tab.findViewById(R.id.lvtestdeshboard)).getChildCount() > 0);
                return tab;
            }
        }
        // If the page has no Tests fragment, the helper fails at once rather than returning null.
        throw new AssertionError("no Tests tab");
    }

    private static ListView tests(ClassRoomDetaiilActivity page) {
        return (ListView) tab(page).findViewById(R.id.lvtestdeshboard);
    }

    /**
     * Only laid-out children are searched, so a row off screen reads as missing; the class-wide
     * h1000dp qualifier gives the list room for every row.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tvExamNameTestDesh).equals(name)) return list.getChildAt(i);
        }
        // Callers read from the result directly, so a missing row ends in a NullPointerException.
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The result screen a row or a submission opened, once its score has come. */
    private static View board(FragmentHelperActivity helper) {
        // The result screen's fragment sits in frameContainer.
        View board = helper.getSupportFragmentManager().findFragmentById(R.id.frameContainer).getView();
        // An empty score text means the result has not come yet.
        Backend.await(() -> text(board, R.id.tvScoreLeader).length() > 0);
        return board;
    }

    private static Notification fireNextAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Firing the next scheduled alarm sends its broadcast, and idling the looper lets the
        // receiver post its notification.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(app().getMainLooper()).idle();
        // The notification is read under id 0.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void studentSeesTheClassTestsFindsThemByNameAndOfflineFromTheCache() {
        ClassRoomDetaiilActivity page = classPage("9000000003", "student123");
        ListView list = tests(page);
        // Student 103 sees all four tests of class 1.
        assertEquals(4, list.getAdapter().getCount());
        // The button label depends on state: START TEST for a test not yet taken, RESULT for one
        // already taken.
        assertEquals("START TEST", text(row(list, "Algebra basics"), R.id.tvStartTestDesh));
        assertEquals("RESULT", text(row(list, "Fractions quiz"), R.id.tvStartTestDesh));
        // For a test still ahead, the remaining time is shown in days plus a smaller unit.
        assertTrue(text(row(list, "Geometry test"), R.id.tvTimeRemaingTestDesh).contains(" Days + "));

        ((TextView) tab(page).findViewById(R.id.et_search)).setText("GEO");
        // Searching "GEO" matches "Geometry test", so matching ignores case and the list drops
        // from 4 rows to 1.
        Backend.await(() -> list.getAdapter().getCount() == 1 && row(list, "Geometry test") != null);

        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        // With the network gone and a test removed from the server, a count of 4 can only come
        // from the cache.
        store.table("tests").remove(0);
        ClassRoomDetaiilActivity offline = Robolectric.buildActivity(ClassRoomDetaiilActivity.class, page.getIntent()).setup().get();
        assertEquals(4, tests(offline).getAdapter().getCount());
    }

    @Test
    public void studentSaysHeWillAppear() {
        ListView list = tests(classPage("9000000003", "student123"));
        // Before answering, the row shows the question "Will you appear?".
        assertEquals("Will you appear?", text(row(list, "Geometry test"), R.id.tvAppearTestDesh));
        row(list, "Geometry test").findViewById(R.id.tvAppearTestDesh).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYesPopApp).performClick();
        // The row is looked up again inside the wait because the list redraws after the answer and
        // the old row view may be gone.
        Backend.await(() -> row(list, "Geometry test") != null && text(row(list, "Geometry test"), R.id.tvAppearTestDesh).equals("Appearing"));
        // The appearing count rises to 2 once this student says yes.
        assertEquals("2", text(row(list, "Geometry test"), R.id.tvAppearingTestDesh));
    }

    @Test
    public void premiumTestIsLockedUntilTheInstituteIsPaidAndAccessCanBeAskedFor() {
        ClassRoomDetaiilActivity page = classPage("9000000003", "student123");
        row(tests(page), "Olympiad mock").findViewById(R.id.btStartTestDesh).performClick();
        Button button = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btStatPop);
        // While class 1's institute is unpaid, the premium test's dialog offers membership instead
        // of START.
        assertEquals("BECOME PREMIUM MEMBER", button.getText().toString());
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> "Request Sent for Approval !".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // Confirming the request stores a join request from user "103" for class 1.
        assertEquals("103", store.find("join_requests", "class_id", "1").optString("user_id"));

        // Once the institute is marked paid, a rebuilt page shows START for the same test.
        store.setPaid("1", true);
        page = Robolectric.buildActivity(ClassRoomDetaiilActivity.class, page.getIntent()).setup().get();
        row(tests(page), "Olympiad mock").findViewById(R.id.btStartTestDesh).performClick();
        assertEquals("START", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btStatPop)).getText().toString());
    }

    @Test
    public void studentTakesATestAndItsScoreComesFromTheAnswersGiven() throws Exception {
        ClassRoomDetaiilActivity page = classPage("9000000003", "student123");
        row(tests(page), "Algebra basics").findViewById(R.id.btStartTestDesh).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btStatPop).performClick();
        Backend.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        // The test screen is built from the intent the START tap produced.
        RightDrawerActivity drawer = Robolectric.buildActivity(RightDrawerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        View question = drawer.getSupportFragmentManager().findFragmentById(R.id.Frame_Layout).getView();
        question.findViewById(R.id.tvAnsTwoHeaderQuestion).performClick();    // B, right
        question.findViewById(R.id.btNextQuestions).performClick();
        // Questions are shown in a WebView; the HTML loaded for the second question embeds a font
        // from the assets.
        String html = shadowOf((WebView) question.findViewById(R.id.tvQueQuestion)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("url(\"file:///android_asset/Shruti.ttf\")"));  // its question_language's font
        // Opening the font asset proves the file that the HTML refers to exists.
        app().getAssets().open("Shruti.ttf").close();
        question.findViewById(R.id.tvAnsOneHeaderQuestion).performClick();    // A, wrong
        question.findViewById(R.id.cbMarkQuestion).performClick();
        GridView grid = (GridView) drawer.findViewById(R.id.drawer_list_right);
        // Jumping to the third question leaves it unanswered, making one right, one wrong and one
        // unattempted.
        grid.performItemClick(grid.getChildAt(2), 2, 2);                      // the third is left open
        shadowOf(app().getMainLooper()).idle();
        question = drawer.getSupportFragmentManager().findFragmentById(R.id.Frame_Layout).getView();
        // On the last question, the next button reads SUBMIT.
        assertEquals("SUBMIT", text(question, R.id.btNextQuestions));
        question.findViewById(R.id.btNextQuestions).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btYesSubmit).performClick();
        // The result dialog appears only after the server accepts the submission, so the test
        // waits for it.
        Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btResultCom) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btResultCom).performClick();

        View board = board(Robolectric.buildActivity(FragmentHelperActivity.class, shadowOf(drawer).getNextStartedActivity()).setup().get());
        // The score is correct answers over all questions as a percentage: 1 of 3 gives 33.33.
        assertEquals("Your Score : 33.33", text(board, R.id.tvScoreLeader));
        assertEquals("1", text(board, R.id.tvCorrectNoLeader));
        assertEquals("1", text(board, R.id.tvINCorrectNoLeader));
        assertEquals("1", text(board, R.id.tvUnAttNoLeader));
        // Solutions stay disabled until the result time.
        assertFalse(board.findViewById(R.id.btSolutionLeader).isEnabled());   // until the result time

        // Submitting schedules an alarm, and firing it posts the results-ready notification.
        Notification ready = fireNextAlarm();
        assertEquals("Results are ready for \"Algebra basics\" Test, click here to check! Best Of Luck",
                ready.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Its tap intent carries identifier 1.
        assertEquals(1, shadowOf(ready.contentIntent).getSavedIntent().getIntExtra("identifier", 0));
    }

    @Test
    public void afterTheResultTimeStudentSeesRankSolutionsAndSharesTheResult() {
        ClassRoomDetaiilActivity page = classPage("9000000003", "student123");
        row(tests(page), "Fractions quiz").findViewById(R.id.btStartTestDesh).performClick();
        FragmentHelperActivity helper = Robolectric.buildActivity(FragmentHelperActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        View board = board(helper);
        // The rank arrives separately from the score, so the test waits for it too.
        Backend.await(() -> text(board, R.id.tvUserRankLeader).length() > 0);
        assertEquals("Your Rank 2 Out of 2 (In Time Rank)", text(board, R.id.tvUserRankLeader));
        assertEquals("Your Score : 66.67", text(board, R.id.tvScoreLeader));

        board.findViewById(R.id.btShareLeader).performClick();
        Intent share = shadowOf(helper).getNextStartedActivity();
        assertEquals(ShareResultActivity.class.getName(), share.getComponent().getClassName());
        // Share writes the result as a picture file and passes its path to ShareResultActivity.
        assertTrue(new java.io.File(share.getStringExtra("picture")).length() > 0);
        ShareResultActivity shown = Robolectric.buildActivity(ShareResultActivity.class, share).setup().get();
        // ShareResultActivity starts a chooser, and the real share intent travels inside it as
        // EXTRA_INTENT.
        Intent sent = shadowOf(shown).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("result.png"));

        board.findViewById(R.id.btSolutionLeader).performClick();
        shadowOf(app().getMainLooper()).idle();
        View solution = helper.getSupportFragmentManager().findFragmentById(R.id.frameContainer).getView();
        // Solutions load from the server, so the test waits for question 1 before moving on to
        // question 2.
        Backend.await(() -> text(solution, R.id.tvQueNoSolution).equals("1"));
        solution.findViewById(R.id.btNextSolution).performClick();
        // For question 2 the first header shows the right answer A, and the second shows the
        // answer given, X.
        assertEquals("A", text(solution, R.id.tvAnsOneHeaderSolution));       // the right answer
        assertEquals("X", text(solution, R.id.tvAnsTwoHeaderSolution));       // the one given
    }

    @Test
    public void solutionsThatFailAfterTheResultIsLeftCloseNothing() throws Exception {
        ClassRoomDetaiilActivity page = classPage("9000000003", "student123");
        row(tests(page), "Fractions quiz").findViewById(R.id.btStartTestDesh).performClick();
        ActivityController<FragmentHelperActivity> helper = Robolectric.buildActivity(FragmentHelperActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        Backend.await(() -> text(board(helper.get()), R.id.tvUserRankLeader).length() > 0);
        Dialog loading;
        // ServerSocket(0) binds a free port, and HTTP is pointed at it as the proxy port; closing
        // the socket after the helper is destroyed makes the solutions request fail.
        try (ServerSocket lost = new ServerSocket(0)) {                     // the connection drops once the result is left
            System.setProperty("http.proxyPort", String.valueOf(lost.getLocalPort()));
            board(helper.get()).findViewById(R.id.btSolutionLeader).performClick();
            helper.get().getSupportFragmentManager().executePendingTransactions();
            loading = ShadowDialog.getLatestDialog();
            helper.pause().stop().destroy();
        }
        // The test passes once the loading dialog has been dismissed after the failure, even
        // though its screen is already destroyed.
        Backend.await(() -> !loading.isShowing());
    }

    @Test
    public void creatorSeesTheInsightsOfHisTest() {
        ClassRoomDetaiilActivity page = classPage("9000000002", "faculty123");
        View row = row(tests(page), "Fractions quiz");
        // For the test's creator, the row's label reads INSIGHTS instead of START TEST or RESULT.
        assertEquals("INSIGHTS", text(row, R.id.tvStartTestDesh));
        row.findViewById(R.id.btStartTestDesh).performClick();
        FragmentHelperActivity helper = Robolectric.buildActivity(FragmentHelperActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        View insights = helper.getSupportFragmentManager().findFragmentById(R.id.frameContainer).getView();
        ListView attendees = (ListView) insights.findViewById(R.id.lvLeaderboard);
        Backend.await(() -> attendees.getChildCount() == 2);
        assertEquals("Attendees : 2", text(insights, R.id.tvAttAdmin));
        // Attendees are listed by rank, each with their score percentage.
        assertEquals("Score: 100%  Rank: 1", text(attendees.getChildAt(0), R.id.tvScoreAdmin));
        assertEquals("Score: 66.67%  Rank: 2", text(attendees.getChildAt(1), R.id.tvScoreAdmin));
        insights.findViewById(R.id.llbutton2).performClick();
        // Tapping the second button switches the count from 2 to 0.
        assertEquals("Attendees : 0", text(insights, R.id.tvAttAdmin));
    }

    @Test
    public void reminderNotificationBeforeATestOpensTheTestsTab() {
        tests(classPage("9000000003", "student123"));
        // Opening the tab schedules a reminder alarm for the upcoming test, set ten minutes before
        // it starts.
        Notification reminder = fireNextAlarm();
        assertEquals("Get ready, Geometry test will start in 10 minutes!", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(ClassRoomDetaiilActivity.class.getName(), open.getComponent().getClassName());
        // The reminder's intent opens the class page with flag set to true.
        assertTrue(open.getBooleanExtra("flag", false));
    }
}
