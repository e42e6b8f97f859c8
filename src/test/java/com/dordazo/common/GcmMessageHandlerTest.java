/*
 * Drives push notifications end to end under Robolectric. Each test logs in through Backend, then
 * push broadcasts a GCM receive intent and picks out the GcmMessageHandler service start that the
 * broadcast caused. It runs that service, fires the single notification's content intent and
 * returns the activity that intent starts. The tests check which screen opened and, where the
 * screen loads data, build it and wait through Backend.await for the stub server's content. setUp
 * resets the store and a static flag, so earlier pushes leave nothing behind.
 */
package com.dordazo.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.calenderModule.ExamResult;
import com.dordazo.classroom.ClassRoomDetaiilActivity;
import com.dordazo.classroom.NotificationActivity;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.discussionModule.DiscussionDetails;
import com.dordazo.testsupport.Backend;
import com.mpt.storage.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes as GCM delivers them: the receiver starts the handler, whose notification opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class GcmMessageHandlerTest {

    @Before
    public void setUp() {
        // Restores the stub server's seed data, so rows changed by other tests are gone.
        Backend.start().store().reset();
        // A static field keeps its value between tests in the same JVM, so it is set back to "0"
        // before each test.
        Constants.CHECK_DISCUSSION_CLASS = "0";
    }

    /** Broadcasts a push (extras as name, value pairs), runs the service it starts and opens its notification. */
    private static Intent push(String... extras) throws PendingIntent.CanceledException {
        Application app = RuntimeEnvironment.getApplication();
        // GCM addresses a RECEIVE broadcast to an app by using the app's package name as the
        // category.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        // Extras are read two at a time as name then value, so ("type", "erd") becomes
        // putExtra("type", "erd"); an odd count throws at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) push.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(push);
        // The broadcast reaches the receiver only when the main looper runs, and the receiver then
        // starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        // Starts that have no component, or that name some other class, are skipped until the
        // handler's start turns up.
        while (service.getComponent() == null || !service.getComponent().getClassName().equals(GcmMessageHandler.class.getName())) {
            service = shadowOf(app).getNextStartedService(); // the ads SDK starts services of its own
        }
        // handleIntent runs the service's work on the test thread, so the notification exists once
        // this returns.
        Robolectric.buildIntentService(GcmMessageHandler.class, service).create().handleIntent();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // After the second push of the same class this is still 1, because the later notification
        // stands in for both pushes.
        assertEquals(1, shadowOf(manager).size());
        // Sending the content intent starts its activity, and idling the looper lets the start be
        // recorded.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aPushedDiscussionOpensItAndTheNextTopicTheClassPage() throws Exception {
        Backend.login("9000000003", "student123");
        // A discussion push of type "cd" with its class fields; the same extras are pushed twice
        // to reach the grouped case.
        String[] topic = {"type", "cd", "subject", "Class 10 - A", "message", "Group study this Saturday?",
                "class_id", "1", "ID", "2", "class_name", "Class 10 - A", "class_desc", "Science", "class_type", "0",
                "is_admin", "0", "is_discussion", "1", "is_store", "1", "is_test", "1"};
        Intent opened = push(topic);
        assertEquals(DiscussionDetails.class.getName(), opened.getComponent().getClassName());
        DiscussionDetails discussion = Robolectric.buildActivity(DiscussionDetails.class, opened).setup().get();
        Backend.await(() -> text(discussion, R.id.tvDiscussionDetailsTitle).equals("Group study this Saturday?"));
        discussion.finish();

        // A second topic of the class: one notification for both, opening the class page.
        Intent page = push(topic);
        assertEquals(ClassRoomDetaiilActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1", page.getStringExtra("class_id"));
        // Opening the grouped notification also stores the class id in shared preferences, under
        // both of these keys.
        assertEquals("1", SharedPreferenceUtil.getString("class_id", ""));
        assertEquals("1", SharedPreferenceUtil.getString("test111", ""));
    }

    @Test
    public void aPushedExamResultOpensTheResult() throws Exception {
        Backend.login("9000000003", "student123");
        // For an "erd" push, the "data" value travels on to the result screen as its "examId"
        // extra.
        Intent opened = push("type", "erd", "subject", "Result declared", "message", "Unit Test 1 - Mathematics", "data", "1");
        assertEquals(ExamResult.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("examId"));
        ExamResult result = Robolectric.buildActivity(ExamResult.class, opened).setup().get();
        // The score comes from the stub server's seeded result, with a newline after the label.
        Backend.await(() -> text(result, R.id.tvScoreLeader).equals("Your Score : \n42/50"));
    }

    @Test
    public void anyOtherPushOpensTheNotificationList() throws Exception {
        Backend.login("9000000002", "faculty123");
        // "ndpc" matches no dedicated case, so the notification falls back to the notification
        // list.
        Intent opened = push("type", "ndpc", "subject", "Class 10 - A", "message", "New discussion", "data", "");
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
    }
}
