/*
 * Robolectric tests drive the parent dashboard against a stub backend whose store is reset before
 * each test, so every test starts from the same seeded data. Four static helpers are the shared
 * building blocks. dashboard logs the parent in and checks that login lands on ParentDashboard.
 * open builds the activity and blocks until the institute reply is saved to shared preferences.
 * choose selects a child row and drains the main looper, and started clicks a tile and reads back
 * the short class name of the activity it launched. The tests cover switching child, switching
 * institute, the notification badge, exiting with back, and logout.
 */
package com.dordazo.calenderModule;

import static com.dordazo.calenderModule.AttendenceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;

import com.dordazo.R;
import com.dordazo.common.StdSessionManager;
import com.dordazo.stubserver.Store;
import com.dordazo.testsupport.Backend;
import com.mpt.storage.SharedPreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParentDashboardTest {

    /**
     * The store returned here is the data the stub server answers from, and tests also read it
     * back to check what the app wrote.
     */
    final Store store = Backend.start().store();

    @Before
    public void setUp() {
        // Without this reset, data written by one test, such as a switched institute or an
        // inserted notification, would carry into the next.
        store.reset();
    }

    /** Logs Sunita (parent of Priya and Aarav) in and waits for her institutes' reply. */
    static ParentDashboard dashboard() {
        // login returns the intent of the home screen the app would start; asserting its class
        // guards the rest of each test against a login that routes elsewhere.
        Intent home = Backend.login("9000000005", "parent123");
        assertEquals(ParentDashboard.class.getName(), home.getComponent().getClassName());
        return open(home);
    }

    static ParentDashboard open(Intent intent) {
        ParentDashboard dashboard = Robolectric.buildActivity(ParentDashboard.class, intent).setup().get();
        // The institute list arrives asynchronously, so callers get a dashboard only after the
        // "multi_institute_response" key exists in preferences.
        Backend.await(() -> SharedPreferenceUtil.contains("multi_institute_response"));
        return dashboard;
    }

    /** Chooses a child in the dashboard's spinner. */
    static void choose(ParentDashboard dashboard, String child) {
        Spinner children = (Spinner) dashboard.findViewById(R.id.spinnerParentDashBoardParentName);
        // The spinner holds exactly two children, so any name not in row 0 selects row 1,
        // including a name in neither row.
        children.setSelection(child.equals(children.getItemAtPosition(0)) ? 0 : 1);
        // Idling runs the work the selection posted, so the selection listener has acted before
        // the caller asserts.
        shadowOf(dashboard.getMainLooper()).idle();
    }

    static String started(ParentDashboard dashboard, int tile) {
        dashboard.findViewById(tile).performClick();
        // getNextStartedActivity consumes the recorded intent, so each call sees only the activity
        // launched by its own click.
        return shadowOf(dashboard).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void parentSwitchesChildAndOpensTheTiles() {
        ParentDashboard dashboard = dashboard();
        Spinner children = (Spinner) dashboard.findViewById(R.id.spinnerParentDashBoardParentName);
        assertEquals(View.VISIBLE, children.getVisibility());
        assertEquals(2, children.getCount());
        // through the other child, so that choosing Priya is a change whichever row was shown
        choose(dashboard, "Aarav Sharma");
        choose(dashboard, "Priya Sharma");
        // The chosen child is stored under userId1 and userName1; joining both into one string
        // checks id 103 and the name together.
        assertEquals("103 Priya Sharma", SharedPreferenceUtil.getString("userId1", "") + " " + SharedPreferenceUtil.getString("userName1", ""));

        dashboard.findViewById(R.id.llParentDashboardAttendance).performClick();
        // The attendance screen is built from the intent the tile started, so it receives exactly
        // the extras the dashboard set for the chosen child.
        ViewAttendance attendance = Robolectric.buildActivity(ViewAttendance.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        assertEquals("Priya Sharma's Attendance", attendance.getSupportActionBar().getTitle());
        attendance.findViewById(R.id.etViewAttendanceFromDate).performClick();
        Backend.pickDate(2026, 12, 1);
        attendance.findViewById(R.id.btViewAttendanceView).performClick();
        // The totals line is filled after the stub replies, so the test polls until it reads three
        // present, one absent and no leave.
        Backend.await(() -> text(attendance, R.id.tvViewAttendanceTotal).equals("Present : 3 Absent : 1 Leave : 0"));

        assertEquals(".calenderModule.ExamAnalysis", started(dashboard, R.id.llParentDashboardResult));
        assertEquals(".calenderModule.CalenderActivity", started(dashboard, R.id.llParentDashboardCalender));
        dashboard.findViewById(R.id.llParentDashboardHomework).performClick();
        // The homework tile is identified by its "homework" boolean extra rather than by its
        // target class.
        assertTrue(shadowOf(dashboard).getNextStartedActivity().getBooleanExtra("homework", false));
        assertEquals(".galleryModule.GalleryList", started(dashboard, R.id.llParentDashboardGallary));
        assertEquals(".activityViews.ProfileActivity", started(dashboard, R.id.llParentDashboardProfile));
        assertEquals(".activityViews.InstituteName", started(dashboard, R.id.tvParentDashBoardInstituteProfile));
    }

    @Test
    public void switchingInstituteShowsOnlyTheTilesItAllows() {
        ParentDashboard dashboard = dashboard();
        Spinner institutes = (Spinner) dashboard.findViewById(R.id.spinner_drawer);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.llSpinnerDrawer).getVisibility());
        assertEquals("Sunrise Tuition Centre", institutes.getItemAtPosition(1));
        // Selecting the second institute raises a confirmation dialog; its positive button starts
        // the switch, and the test waits until a new activity has been started.
        institutes.setSelection(1);
        shadowOf(dashboard.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> shadowOf(dashboard).peekNextStartedActivity() != null);

        // open waits again for an institute reply, this time as the restarted dashboard for the
        // second institute.
        ParentDashboard sunrise = open(shadowOf(dashboard).getNextStartedActivity());
        // The switch is persisted on user row 105, whose institute_id becomes "2".
        assertEquals("2", store.user("105").optString("institute_id"));
        // Under the second institute the attendance tile and the child spinner are gone while
        // results stay, and the heading names one child.
        assertEquals(View.GONE, sunrise.findViewById(R.id.llParentDashboardAttendance).getVisibility());
        assertEquals(View.VISIBLE, sunrise.findViewById(R.id.llParentDashboardResult).getVisibility());
        assertEquals(View.GONE, sunrise.findViewById(R.id.spinnerParentDashBoardParentName).getVisibility());
        assertEquals("Aarav Sharma's Dashboard", text(sunrise, R.id.tvParentDashBoardStudentName1));
    }

    @Test
    public void badgeCountsUnseenNotificationsAndOpensThem() throws Exception {
        // The notification is unseen (view_status "0") and belongs to user 105, and it is inserted
        // before login so the count fetched at start-up is 1.
        store.table("notifications").put(new JSONObject().put("notification_id", "3").put("user_id", "105")
                .put("notification_type", "erd").put("notification", "Result of Science Quiz is declared for Priya Sharma").put("view_status", "0"));
        ParentDashboard dashboard = dashboard();
        // The count field is read straight from the activity; idling afterwards lets posted UI
        // work finish before the toolbar icon is checked for a LayerDrawable.
        Backend.await(() -> dashboard.mNotificationsCount == 1);
        shadowOf(dashboard.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) dashboard.findViewById(R.id.my_awesome_toolbar_parent_dashboard);
        assertTrue(toolbar.getMenu().findItem(R.id.action_notification).getIcon() instanceof LayerDrawable);
        shadowOf(dashboard).clickMenuItem(R.id.action_notification);
        assertEquals(".classroom.NotificationActivity", shadowOf(dashboard).getNextStartedActivity().getComponent().getShortClassName());
    }

    @Test
    public void twoBacksLeaveAndLogoutEndsTheSession() {
        ParentDashboard dashboard = dashboard();
        dashboard.onBackPressed();
        // The first back press only shows a toast and starts nothing; the second starts an intent
        // in the home category.
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        dashboard.onBackPressed();
        assertTrue(shadowOf(dashboard).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // Logout opens the splash screen, finishes the dashboard and clears the session, so the
        // stored "id" reads back as null.
        shadowOf(dashboard).clickMenuItem(R.id.action_logout);
        assertEquals(".activityViews.SplashPagerActivity", shadowOf(dashboard).getNextStartedActivity().getComponent().getShortClassName());
        assertTrue(dashboard.isFinishing());
        assertNull(new StdSessionManager(dashboard).getUserDetails().get("id"));
    }
}
