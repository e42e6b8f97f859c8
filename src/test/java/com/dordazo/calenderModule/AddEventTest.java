/*
 * Robolectric tests of creating and editing calendar events and notes through AddEvent, against
 * the stub backend. Setup resets the store, turns on the paid flag for "2", and points the app's
 * databases at a test folder. The helpers open the calendar as a faculty member and press a
 * floating button to open AddEvent. They then fill the form, including the SMS choice, the class,
 * and the audience picked in CustomizeAudience. Uploads are detected through the app's
 * "evetnt_upload" broadcast. The tests follow saved items into the store, notifications, the month
 * view, DatePage, and alarms.
 */
package com.dordazo.calenderModule;

import static com.dordazo.calenderModule.CalenderActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.dordazo.R;
import com.dordazo.stubserver.Store;
import com.dordazo.testsupport.Backend;
import com.mpt.storage.SharedPreferenceUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.io.*;
import java.text.SimpleDateFormat;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AddEventTest {

    /**
     * JUnit makes a new instance for each test, so these fields are set up again before every
     * test.
     */
    private final Store store = Backend.start().store();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        store.reset();
        // The offline test switches this flag off to make an upload fail, then back on for the
        // retry.
        store.setPaid("2", true);
        Backend.useTestDatabaseFolder();
        com.dordazo.common.Constants.CHECKONETIME = true;
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
    }

    private static CalenderActivity calendar() {
        CalenderActivity calendar = CalenderActivityTest.calendar("9000000007", "faculty123");
        // The calendar writes showEvent as it loads its events; tests start only after it is 1.
        Backend.await(() -> SharedPreferenceUtil.getInt("showEvent", 0) == 1);
        return calendar;
    }

    private static AddEvent open(CalenderActivity calendar, int button) {
        calendar.findViewById(button).performClick();
        // The floating button records its intent, and AddEvent is built from that intent.
        return Robolectric.buildActivity(AddEvent.class, shadowOf(calendar).getNextStartedActivity()).setup().get();
    }

    private static Dialog dialog(int viewId) {
        // Dialogs appear asynchronously. Requiring the given view also skips an older dialog that
        // is still the latest.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog picker) {
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the callbacks the OK button posted, such as updating the
        // form field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(AddEvent add, int field, int hour, int minute) {
        add.findViewById(field).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
        ok((AlertDialog) ShadowDialog.getLatestDialog());
    }

    /** Title, description, "No" SMS; for a new item also the first group and all its students. */
    private static void fill(AddEvent add, String title, boolean groups) {
        ((EditText) add.findViewById(R.id.etAddEventTitle)).setText(title);
        ((EditText) add.findViewById(R.id.etAddEventDescription)).setText(title + " in the hall");
        add.findViewById(R.id.etAddEventSms).performClick();
        ((ListView) dialog(R.id.lvAddEventSMS).findViewById(R.id.lvAddEventSMS)).performItemClick(null, 1, 1);
        // Edits of existing items keep their groups, so only new items go through class and
        // audience selection.
        if (!groups) return;
        add.findViewById(R.id.etAddEventClass).performClick();
        Dialog dialog = dialog(R.id.lvDialogClass);
        ListView list = (ListView) dialog.findViewById(R.id.lvDialogClass);
        // The first row is built straight from the adapter, and its checkbox is clicked to select
        // the first class.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cbElementClassName).performClick();
        dialog.findViewById(R.id.tvDialogClassOK).performClick();
        add.findViewById(R.id.etAddEventCustomizeAudience).performClick();
        Intent open = shadowOf(add).getNextStartedActivity();
        CustomizeAudience audience = Robolectric.buildActivity(CustomizeAudience.class, open).setup().get();
        // The audience list loads asynchronously, and the test waits for its adapter.
        Backend.await(() -> ((ListView) audience.findViewById(R.id.lvCustomizeAudience)).getAdapter() != null);
        // The parent checkbox is expected to be disabled for this class.
        assertFalse(audience.findViewById(R.id.cbCustomizeAudienceParent).isEnabled());
        audience.findViewById(R.id.cbCustomizeAudienceChild).performClick();
        // The done action is triggered through a RoboMenuItem, since no real menu is shown.
        audience.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        shadowOf(add).receiveResult(open, Activity.RESULT_OK, shadowOf(audience).getResultIntent());
        // Ticking the child checkbox is expected to select two audience members.
        assertEquals("2 Audience Selected", ((TextView) add.findViewById(R.id.etAddEventCustomizeAudience)).getText().toString());
    }

    /** SyncProcess tells the calendar of each upload (5 s after it), its last step. */
    private void awaitUpload() {
        // The action is matched exactly as the app spells it, "evetnt_upload".
        Backend.await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "evetnt_upload".equals(i.getAction())));
    }

    private static Calendar tomorrow() {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so tomorrow can fall in the next month. The
        // tests check for that before reading the month view.
        day.add(Calendar.DAY_OF_MONTH, 1);
        return day;
    }

    @Test
    public void eventCreatedOnlineShowsInTheMonth() {
        AddEvent add = open(calendar(), R.id.fabCalenderNewEvent);
        add.findViewById(R.id.btAddEventSave).performClick();
        // An empty title is refused before anything else is checked.
        assertEquals("Please Enter Title", ShadowToast.getTextOfLatestToast());
        fill(add, "Science fair", true);
        Calendar day = tomorrow();
        add.findViewById(R.id.etAddEventDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ok((AlertDialog) ShadowDialog.getLatestDialog());
        pickTime(add, R.id.etAddEventStartTime, 9, 5);
        pickTime(add, R.id.etAddEventEndTime, 8, 0);
        // An end time of 8:00 before a start of 9:05 is refused with a toast. The later 11:30 is
        // accepted.
        assertEquals("Select Time Should be Greater than Start Time", ShadowToast.getTextOfLatestToast());
        pickTime(add, R.id.etAddEventEndTime, 11, 30);
        add.findViewById(R.id.btAddEventSave).performClick();
        // The save returns at once and the upload continues in the background.
        assertEquals("Data uploading in background", ShadowToast.getTextOfLatestToast());

        awaitUpload();
        JSONObject saved = store.find("schedules", "title", "Science fair");
        // Times are stored with seconds: the picked 9:05 becomes 09:05:00. class_ids is the JSON
        // array holding the first group's id.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 09:05:00 11:30:00 [\"3\"]", saved.optString("schedule_date")
                + " " + saved.optString("start_time") + " " + saved.optString("end_time") + " " + saved.optJSONArray("class_ids"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification must report the successful post.
        assertEquals("Event posted successfully", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());

        SharedPreferenceUtil.remove("sms11");
        CalenderActivity month = Robolectric.buildActivity(CalenderActivity.class).setup().get();
        // The key is removed first, so its return shows that the new calendar has finished
        // fetching.
        Backend.await(() -> SharedPreferenceUtil.contains("sms11"));
        // When tomorrow is in the next month, the static calendar view is moved forward before the
        // list is searched.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) CalenderActivity.materialCalendarView.goToNext();
        Backend.await(() -> findText(month.findViewById(R.id.calender_listview), "Science fair") != null);
        // The event's day must carry at least one dot in the month view.
        assertFalse(dots(day.get(Calendar.DAY_OF_MONTH)).isEmpty());
    }

    @Test
    public void noteSavedOfflineShowsOnItsDayAndUploadsWhenTheConnectionReturnsAndOnRetry() {
        CalenderActivity calendar = calendar();
        Calendar day = tomorrow();
        // The same check decides the month for both the first calendar and the one built after
        // saving.
        boolean nextMonth = day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH);
        if (nextMonth) CalenderActivity.materialCalendarView.goToNext();
        // The wait uses a per-month cache key made from the two-digit month, for example
        // "calender_module07".
        Backend.await(() -> SharedPreferenceUtil.contains("calender_module" + new SimpleDateFormat("MM").format(day.getTime())));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivity.getAllNetworks()[0];
        // The network and its info are kept so the same connection can be restored later.
        android.net.NetworkInfo info = connectivity.getNetworkInfo(network);
        // With no networks, the app treats itself as offline and saves the note locally.
        shadowOf(connectivity).clearAllNetworks();
        AddEvent add = open(calendar, R.id.fabCalenderNewNote);
        fill(add, "Bring the atlas", true);
        add.findViewById(R.id.etAddEventDate).performClick();
        // Backend.pickDate takes a 1-based month, while Calendar.MONTH is 0-based, hence the +1.
        Backend.pickDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        pickTime(add, R.id.etAddEventStartTime, 9, 5);
        add.findViewById(R.id.btAddEventSave).performClick();
        assertEquals("Data Saved when network connected it will sync automatically.", ShadowToast.getTextOfLatestToast());

        CalenderActivity month = Robolectric.buildActivity(CalenderActivity.class).setup().get();
        if (nextMonth) CalenderActivity.materialCalendarView.goToNext();
        Backend.await(() -> findText(month.findViewById(R.id.calender_listview), "Bring the atlas") != null);
        // The note is shown from local storage but has not reached the server yet.
        assertNull(store.find("schedules", "title", "Bring the atlas"));
        // The day cell is found by its CalendarDay tag, and clicking it opens DatePage for that
        // day.
        find(CalenderActivity.materialCalendarView, v -> CalendarDay.from(day).equals(v.getTag())).performClick();
        DatePage page = Robolectric.buildActivity(DatePage.class, shadowOf(month).getNextStartedActivity()).setup().get();
        ListView hours = (ListView) page.findViewById(R.id.lvDatePage);
        // Row 9 is expected to hold the note that starts at 9:05.
        assertNotNull(findText(hours.getAdapter().getView(9, null, hours), "Bring the atlas"));

        // With the paid flag off, the upload triggered by the returning connection fails.
        store.setPaid("2", false);
        shadowOf(connectivity).addNetwork(network, info);
        // Restoring the network and broadcasting CONNECTIVITY_ACTION is what starts the sync.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Backend.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification failed = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Note posting failed. Click to retry.", shadowOf(failed).getContentText());
        store.setPaid("2", true);
        // The retry is triggered by sending the notification's saved intent as a broadcast, after
        // the flag is turned back on.
        app.sendBroadcast(shadowOf(failed.contentIntent).getSavedIntent());
        awaitUpload();
        // The uploaded note keeps schedule_type "2".
        assertEquals("2", store.find("schedules", "title", "Bring the atlas").optString("schedule_type"));
    }

    @Test
    public void noteEditedFromItsDetailsKeepsItsTypeAndSwapsAttachments() throws Exception {
        String id = schedule("3", "107", "2", "Revise chapter 3", 2, "08:30:00");
        JSONObject note = store.find("schedules", "schedule_id", id);
        // The note is seeded with one document attachment, which the edit below deletes.
        Store.put(note, "attachments", new JSONArray("[{attachment_id:'7', attachment_type:'document', attachment_file:'a.pdf'}]"));
        Backend.login("9000000007", "faculty123");
        EventDetails details = openFromMonth("Revise chapter 3");
        details.findViewById(R.id.cvEventDetails).performClick();
        AddEvent edit = Robolectric.buildActivity(AddEvent.class, shadowOf(details).getNextStartedActivity()).setup().get();
        fill(edit, "Revise chapters 3 and 4", false);
        ListView stored = (ListView) edit.findViewById(R.id.lvAddEvent);
        // Row 0 of the stored attachments is the seeded document.
        stored.getAdapter().getView(0, null, stored).findViewById(R.id.ivElementAttechmentDelete).performClick();

        File photo = new File(app.getCacheDir(), "board.png");
        // A real 4×4 PNG is written so the picker result points at an existing file.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        edit.findViewById(R.id.btAddEventImage).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent picker = shadowOf(edit).getNextStartedActivity();
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new ArrayList<>(Collections.singletonList(photo.getPath()))));
        edit.findViewById(R.id.btAddEventSave).performClick();

        Backend.await(edit::isFinishing);
        assertEquals("Note updated successfully", ShadowToast.getTextOfLatestToast());
        // The title changes while the schedule_type stays "2".
        assertEquals("Revise chapters 3 and 4 2", note.optString("title") + " " + note.optString("schedule_type"));
        assertEquals("image", note.optJSONArray("attachments").optJSONObject(0).optString("attachment_type"));
        // Only the new image remains after the document is deleted.
        assertEquals(1, note.optJSONArray("attachments").length());
        // After saving, the editor starts another screen with a compare extra of 2.
        assertEquals(2, shadowOf(edit).getNextStartedActivity().getIntExtra("compare", 0));
    }

    @Test
    public void eventWithoutAPlaceIsEditedAndItsReminderShowsTheNewTitle() {
        String id = schedule("3", "107", "1", "Parents meeting", 2, "10:00:00");
        JSONObject event = store.find("schedules", "schedule_id", id);
        // A notify_at value is set so that the edit keeps a reminder scheduled.
        Store.put(event, "notify_at", "3");
        Backend.login("9000000007", "faculty123");
        EventDetails details = openFromMonth("Parents meeting");
        details.findViewById(R.id.cvEventDetails).performClick();
        AddEvent edit = Robolectric.buildActivity(AddEvent.class, shadowOf(details).getNextStartedActivity()).setup().get();
        fill(edit, "Parents and teachers meeting", false);
        edit.findViewById(R.id.btAddEventSave).performClick();

        Backend.await(edit::isFinishing);
        assertEquals("Event updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Parents and teachers meeting", event.optString("title"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm is fired by broadcasting its saved intent, and the looper is idled
        // so the receiver runs.
        app.sendBroadcast(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The reminder notification is found by the schedule id parsed as an int, and must show
        // the edited title.
        assertEquals("Parents and teachers meeting", shadowOf(Backend.awaitNotification(Integer.parseInt(id))).getContentText());
    }

    @Test
    public void reminderFiresAndOpensTheEvent() {
        Calendar day = tomorrow();
        Store.put(store.find("schedules", "schedule_id", schedule("3", "107", "1", "Revision class", day, "10:00:00")), "notify_at", "3");
        calendar();
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) CalenderActivity.materialCalendarView.goToNext();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The calendar schedules reminders while it loads, so the test waits for the alarm.
        Backend.await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 9, 0, 0);
        // day.set leaves the current milliseconds in place, so both sides are compared in whole
        // seconds. For example, 09:00:00.000 and 09:00:00.437 give the same value.
        assertEquals(day.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);

        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        // Idling the looper lets the receiver post the reminder notification before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Revision class", shadowOf(reminder).getContentText());
        // The notification's content intent must open EventDetails for the same event.
        EventDetails details = details(shadowOf(reminder.contentIntent).getSavedIntent());
        assertEquals("Revision class", ((TextView) details.findViewById(R.id.tvEventDetailsTitle)).getText().toString());
    }
}
