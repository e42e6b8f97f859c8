/*
 * Robolectric tests for the classroom home screen, run against a stub backend whose Store is reset
 * before each test. The helper open logs in through StartActivity, taps Classroom and builds
 * ClassroomActivity from the intent that tap started. Unless told otherwise, it then waits until
 * both class lists have adapters. The helpers list, row and started read list rows and the next
 * screen started, so each test can drive menus, search, joining, creating, switching institute and
 * log-out. Results are checked against both the started intents and the Store's records. Because
 * started consumes the intent it reads, successive calls return successive screens in order.
 */
package com.dordazo.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.activityViews.StartActivity;
import com.dordazo.classroom.model.Keyword;
import com.dordazo.common.widget.ContactsCompletionView;
import com.dordazo.stubserver.Store;
import com.dordazo.testsupport.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The classroom home and its two class lists; the institute switch and the forced log-out. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomActivityTest {

    /**
     * The stub backend's data, reset in setUp so that one test's joins, classes and notifications
     * never leak into the next.
     */
    private Store store;

    @Before
    public void setUp() {
        // Starting the backend and then resetting its store gives every test the same seeded
        // users, classes and notifications.
        store = Backend.start().store();
        store.reset();
    }

    /** Logs in, taps Classroom on the home screen and, unless told not to, waits for both tabs. */
    static ClassroomActivity open(String mobile, String password, boolean lists) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, Backend.login(mobile, password)).setup().get();
        start.findViewById(R.id.btnStartClassroom).performClick();
        // The classroom is built from the intent StartActivity actually started, so any extras
        // that screen adds are present.
        ClassroomActivity activity = Robolectric.buildActivity(ClassroomActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        // Since && binds tighter than ||, this reads as !lists || (both adapters set). When lists
        // is false the wait ends at once, which lets tests reach screens that never load the
        // lists, such as the log-out case.
        Backend.await(() -> !lists || list(activity, R.id.list_classroom).getAdapter() != null
                && list(activity, R.id.list_youtab).getAdapter() != null);
        return activity;
    }

    /**
     * Both class lists share this cast, keyed by their view ids.
     */
    static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** The row a class list shows for the class of this name, or null. */
    static View row(ListView list, String className) {
        // The loop checks the adapter on every pass, so a list with no adapter yet yields null
        // instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row is inflated fresh from the adapter rather than taken from the ListView's
            // children, so rows scrolled out of view are still found. Clicks on views inside such
            // a row still run the adapter's listeners.
            View row = list.getAdapter().getView(i, null, list);
            // The name is matched exactly against the row's class-name text; the first match wins.
            if (className.equals(((TextView) row.findViewById(R.id.tvClassRoomName)).getText().toString())) return row;
        }
        return null;
    }

    static String started(Activity activity) {
        // Idling the main looper runs any startActivity the click posted before the shadow is
        // read.
        shadowOf(activity.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so a second call reports the
        // screen started after it. It returns the short class name, for example
        // ".classroom.NotificationActivity".
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void homeOpensTheClassroomWithTabsBadgeAndMenu() {
        // In this seed, the faculty login sees "Class 9 - B" under list_classroom and "Class 10 -
        // A" under list_youtab.
        ClassroomActivity activity = open("9000000002", "faculty123", true);
        assertNotNull(row(list(activity, R.id.list_classroom), "Class 9 - B"));
        assertNotNull(row(list(activity, R.id.list_youtab), "Class 10 - A"));
        // The unread count arrives from the server, so the test waits for it to reach 1 before
        // checking the badge.
        Backend.await(() -> activity.mNotificationsCount == 1);
        shadowOf(activity.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.my_awesome_toolbar);
        // A count of 1 turns the notification icon into a LayerDrawable, which carries the badge
        // drawn over the bell.
        assertTrue(toolbar.getMenu().findItem(R.id.action_notification).getIcon() instanceof LayerDrawable);
        assertTrue(toolbar.getMenu().findItem(R.id.action_calender).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_notification);
        assertEquals(".classroom.NotificationActivity", started(activity));
        // Opening notifications resets the unread count from 1 to 0.
        assertEquals(0, activity.mNotificationsCount);
        shadowOf(activity).clickMenuItem(R.id.action_watchlist);
        assertEquals(".galleryModule.GalleryList", started(activity));
        shadowOf(activity).clickMenuItem(R.id.action_calender);
        assertEquals(".calenderModule.CalenderActivity", started(activity));
        activity.findViewById(R.id.tvActionBarTitle).performClick();
        assertEquals(".activityViews.InstituteName", started(activity));
        // Back from the classroom goes to StartActivity rather than simply closing.
        activity.onBackPressed();
        assertEquals(".activityViews.StartActivity", started(activity));
    }

    @Test
    public void classesAreSearchedByKeywordCityAndName() {
        // Tagging class 1 with the keyword before the screen opens means the keyword search below
        // can match it.
        Store.put(store.find("classes", "class_id", "1"), "keywords", new JSONArray().put("Algebra"));
        ClassroomActivity activity = open("9000000003", "student123", true);
        ListView other = list(activity, R.id.list_classroom);
        // Before any search, both classes of this login are shown.
        assertEquals(2, other.getAdapter().getCount());

        // Typing a class name narrows the shown list as it is typed; deleting it shows every class again.
        activity.findViewById(R.id.ivSearchClass).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.et_search_ClassRoom);
        // The lowercase query "9 - b" still matches "Class 9 - B", so matching ignores case and
        // the list drops from 2 rows to 1.
        name.setText("9 - b");
        // Filtering happens as text changes, so the test waits instead of asserting at once.
        Backend.await(() -> other.getAdapter().getCount() == 1 && row(other, "Class 9 - B") != null);
        name.setText("");
        Backend.await(() -> other.getAdapter().getCount() == 2);
        dialog.dismiss();

        activity.findViewById(R.id.ivSearchClass).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((ContactsCompletionView) dialog.findViewById(R.id.popup_post_class_search_keyword)).addObject(new Keyword("algebra"));
        ((EditText) dialog.findViewById(R.id.popup_search_classroom_city_name)).setText("Pune");
        // Keyword and city are sent together; only "Class 10 - A" matches both.
        dialog.findViewById(R.id.btn_search_classroom).performClick();
        Backend.await(() -> other.getAdapter().getCount() == 1 && row(other, "Class 10 - A") != null);

        activity.findViewById(R.id.ivSearchClass).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_search_ClassRoom)).setText("9 - b");
        dialog.findViewById(R.id.btn_search_classroom).performClick();
        Backend.await(() -> other.getAdapter().getCount() == 1 && row(other, "Class 9 - B") != null);
        // The close icon drops the filter and brings back both classes.
        activity.findViewById(R.id.iv_search_class_close).performClick();
        Backend.await(() -> other.getAdapter().getCount() == 2);
    }

    @Test
    public void offlineTheListComesFromTheCache() {
        // An online visit first fills the cache that the offline visit reads.
        open("9000000003", "student123", true);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // With no active network and no intent, the list can only come from the cache written by
        // the earlier visit.
        ClassroomActivity activity = Robolectric.buildActivity(ClassroomActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        assertNotNull(row(list(activity, R.id.list_classroom), "Class 9 - B"));
    }

    @Test
    public void studentJoinsAClassAndItsPageOpens() {
        ClassroomActivity activity = open("9000000004", "student123", true);
        // The join button of the row, inflated through the adapter, runs the same listener as the
        // on-screen row.
        row(list(activity, R.id.list_classroom), "Class 9 - B").findViewById(R.id.btn_join_class).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("2", shadowOf(activity).peekNextStartedActivity().getStringExtra("class_id"));
        assertEquals(".classroom.ClassRoomDetaiilActivity", started(activity));
        // The joining user's id is stored in members as the quoted string "104", so the JSON text
        // is searched for it with its quotes.
        assertTrue(store.find("classes", "class_id", "2").optJSONArray("members").toString().contains("\"104\""));
        assertEquals("You joined Class 9 - B", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facultyCreatesAClassInvitesAndLandsOnIt() {
        ClassroomActivity activity = open("9000000002", "faculty123", true);
        activity.findViewById(R.id.btnStartNewDiscussion).performClick();
        IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        CreateClassRoomActivity form = Robolectric.buildActivity(CreateClassRoomActivity.class, create.intent).setup().get();
        form.findViewById(R.id.popup_post_job_btn_create).performClick();
        // Tapping create with empty fields only shows this toast, and nothing is sent.
        assertEquals("Enter Remain Field", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.popup_job_appaly_edt_classroom)).setText("Physics Club");
        ((EditText) form.findViewById(R.id.etAboutClassroom)).setText("Experiments after school");
        form.findViewById(R.id.popup_post_job_btn_create).performClick();
        // The form finishes itself once the server has created the class.
        Backend.await(form::isFinishing);
        JSONObject created = store.find("classes", "class_name", "Physics Club");
        // The creator is recorded as the faculty login's user id, "102".
        assertEquals("102", created.optString("create_by"));
        Intent invite = shadowOf(form).getNextStartedActivity();
        assertEquals(".classroom.contactfetch.ContactFetchActivity", invite.getComponent().getShortClassName());
        assertEquals(created.optString("class_id"), invite.getStringExtra("class_id"));
        // FLAG_ACTIVITY_FORWARD_RESULT passes the form's pending result on to the invite screen,
        // so its result reaches the classroom.
        assertTrue((invite.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        // The invite screen's result is forwarded to the classroom under the create request.
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, new Intent());
        // On that result, the classroom opens the page of the class just created, taking class_id
        // from the Store record.
        assertEquals(created.optString("class_id"), shadowOf(activity).peekNextStartedActivity().getStringExtra("class_id"));
        assertEquals(".classroom.ClassRoomDetaiilActivity", started(activity));
        // The new class also appears in list_youtab once the list refreshes.
        Backend.await(() -> row(list(activity, R.id.list_youtab), "Physics Club") != null);
    }

    @Test
    public void studentCannotCreateAndSeesACreatorsPictureAndProfile() {
        ClassroomActivity activity = open("9000000003", "student123", true);
        // For a student the create button is INVISIBLE rather than GONE, so it keeps its space in
        // the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnStartNewDiscussion).getVisibility());
        // Tapping the creator's picture opens a dialog with two actions: full picture and profile.
        row(list(activity, R.id.list_classroom), "Class 10 - A").findViewById(R.id.civUser).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_full_profile_img_dialog).performClick();
        Intent picture = shadowOf(activity).getNextStartedActivity();
        assertEquals("Rahul Mehta", picture.getStringExtra("create_user_name"));
        // Building FullProfilePic from the captured intent checks that it can start from those
        // extras.
        Robolectric.buildActivity(FullProfilePic.class, picture).setup();
        row(list(activity, R.id.list_classroom), "Class 10 - A").findViewById(R.id.civUser).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_view_profile_img).performClick();
        // The profile is opened with the creator's user id, "102".
        assertEquals("102", shadowOf(activity).peekNextStartedActivity().getStringExtra("create_user_id"));
        assertEquals(".activityViews.ProfileActivity", started(activity));
    }

    @Test
    public void switchingInstituteOpensTheHomeOfTheChosenOne() {
        // Lists are not awaited here; only the institute spinner matters for this test.
        ClassroomActivity activity = open("9000000004", "student123", false);
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_drawer);
        // The drawer's spinner row becomes visible only after the institutes load.
        Backend.await(() -> activity.findViewById(R.id.llSpinnerDrawer).getVisibility() == View.VISIBLE);
        // Position 1 holds the second institute, and selecting it asks for confirmation.
        assertEquals("Sunrise Tuition Centre", spinner.getItemAtPosition(1));
        spinner.setSelection(1);
        shadowOf(activity.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(".calenderModule.CalenderActivity", started(activity));
        // The switch is saved on the server and in SharedPreferenceUtil, both as institute id "2".
        assertEquals("2", store.user("104").optString("institute_id"));
        assertEquals("2", com.mpt.storage.SharedPreferenceUtil.getString("institute_id", ""));
    }

    @Test
    public void deactivatedUserIsLoggedOut() {
        ClassroomActivity activity = open("9000000009", "student123", false);
        // String.valueOf turns a null message into "null", so the wait keeps polling instead of
        // throwing before an alert appears.
        Backend.await(() -> String.valueOf(Backend.alertMessage()).contains("deactivated"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(".activityViews.LoginActivity", started(activity));
        // Logging out also finishes the classroom, so back cannot return to it.
        assertTrue(activity.isFinishing());
    }
}
