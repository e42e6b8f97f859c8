/*
 * Robolectric tests for the notification list, against a stub backend reset before each test. open
 * builds NotificationActivity and waits until its list shows an exact row count. texts reads each
 * row's text, and tap clicks the row with a given text and returns the screen it started. Tests
 * create notifications through the Store or through another screen's action, log in as the
 * recipient, and check listing, opening by type, paging and the offline cache.
 */
package com.dordazo.classroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.dordazo.R;
import com.dordazo.activityViews.StartActivity;
import com.dordazo.discussionModule.DiscussionDetails;
import com.dordazo.stubserver.Store;
import com.dordazo.testsupport.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The notification list: listed, opened by type, paged, and offline from the cache. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /**
     * The backend's data, reset in setUp so that each test sees only its own notifications.
     */
    private Store store;

    @Before
    public void setUp() {
        store = Backend.start().store();
        store.reset();
    }

    /** Opens the list as its callers do (no extras) and waits for this many rows. */
    private static NotificationActivity open(Intent intent, int rows) {
        // A null intent is allowed; the screen then runs with no extras, as it does when its
        // callers start it.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        // The wait ends only on the exact count, so a test waits through paging until that number
        // of rows is shown.
        Backend.await(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == rows);
        return activity;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.lvNotifications);
    }

    private static List<String> texts(Activity activity) {
        return Backend.rowTexts(list(activity), R.id.tvNotificationText);
    }

    /** Taps the row showing the text; returns the screen it opens. */
    private static Intent tap(Activity activity, String text) {
        ListView list = list(activity);
        // indexOf gives -1 for a text not shown, so the text must be on a row already loaded.
        int position = texts(activity).indexOf(text);
        // The row is inflated through the adapter and passed with its position, which fires the
        // list's item-click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Opening may follow a server call, so the test waits for a started intent before
        // consuming it.
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void storedNotificationIsListedAndOpensItsClass() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, Backend.login("9000000002", "faculty123")).setup().get();
        start.findViewById(R.id.btnStartClassroom).performClick();
        ClassroomActivity classroom = Robolectric.buildActivity(ClassroomActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        shadowOf(classroom).clickMenuItem(R.id.action_notification);
        // Reached through the classroom's menu, the list shows two stored notifications for this
        // login.
        NotificationActivity activity = open(shadowOf(classroom).getNextStartedActivity(), 2);
        String text = "Priya Sharma started the discussion Group study this Saturday? in Class 10 - A";
        assertEquals(List.of(text, "Aarav Sharma joined Class 10 - A"), texts(activity));

        Intent page = tap(activity, text);
        assertEquals(ClassRoomDetaiilActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1", page.getStringExtra("class_id"));
        // Tapping a row marks that notification read on the server, setting is_read to "1".
        assertEquals("1", store.find("notifications", "notification_id", "1").optString("is_read"));
        // Building the class page from that intent checks that it can start with the extras given.
        Robolectric.buildActivity(ClassRoomDetaiilActivity.class, page).setup();
    }

    @Test
    public void aCommentNotifiesTheAuthorAndOpensTheDiscussion() {
        Backend.login("9000000002", "faculty123");
        DiscussionDetails discussion = Robolectric.buildActivity(DiscussionDetails.class,
                new Intent().putExtra("discussionId", "2")).setup().get();
        ((EditText) discussion.findViewById(R.id.etDiscussionDetailsComment)).setText("Yes, 10 am at the library");
        discussion.findViewById(R.id.btDiscussionDetailsSend).performClick();
        // Sending the comment creates exactly one notification for user "103", the discussion's
        // author.
        Backend.await(() -> store.findAll("notifications", "user_id", "103").size() == 1);

        // Logging in again as the author makes the list show that user's notification.
        Backend.login("9000000003", "student123");
        Intent opened = tap(open(null, 1), "Rahul Mehta commented on Group study this Saturday?");
        assertEquals(DiscussionDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("discussionId"));
        // The discussion notification carries its class_id as well as its discussionId.
        assertEquals("1", opened.getStringExtra("class_id"));
    }

    @Test
    public void theNextPageLoadsAtTheLastRow() {
        // 23 extra notifications plus the 2 seeded ones give user "102" 25 in all.
        for (int i = 1; i <= 23; i++) store.addNotification("102", "nac", "Album " + i + " created", "0", "1");
        Backend.login("9000000002", "faculty123");
        // The first page holds 20 rows, newest first, so the last one added is at the top.
        NotificationActivity activity = open(null, 20);
        assertEquals("Album 23 created", texts(activity).get(0));
        // No scrolling is done; showing the last of the 20 rows loads the remaining 5, for 25 in
        // total.
        Backend.await(() -> list(activity).getAdapter().getCount() == 25);
        // Index 24, the last row, is the oldest seeded notification.
        assertEquals("Aarav Sharma joined Class 10 - A", texts(activity).get(24));
    }

    @Test
    public void offlineTheCachedListIsShown() {
        Backend.login("9000000002", "faculty123");
        // The online visit fills the cache, and finishing it leaves nothing on screen.
        open(null, 2).finish();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // With no network, a new list built without an intent still shows the 2 cached rows.
        assertEquals(2, list(Robolectric.buildActivity(NotificationActivity.class).setup().get()).getAdapter().getCount());
    }
}
