package com.dordazo.calenderModule;

import static com.dordazo.calenderModule.CalenderActivityTest.dots;
import static com.dordazo.calenderModule.CalenderActivityTest.findText;
import static com.dordazo.calenderModule.CalenderActivityTest.schedule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordazo.R;
import com.mpt.storage.SharedPreferenceUtil;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AddEventTest {

    private final Store store = Backend.start().store();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        store.reset();
        store.setPaid("2", true);
        Backend.useTestDatabaseFolder();
        com.dordazo.common.Constants.CHECKONETIME = true;
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
    }

    private CalenderActivity calendar() {
        Intent home = Backend.login("9000000007", "faculty123");
        CalenderActivity calendar = Robolectric.buildActivity(CalenderActivity.class, home).setup().get();
        Backend.await(() -> calendar.findViewById(R.id.famCalender).getVisibility() == View.VISIBLE);
        return calendar;
    }

    private static Calendar tomorrow() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        return day;
    }

    private static Dialog dialog(int viewId) {
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void pickTime(AddEvent add, int field, int hour, int minute) {
        add.findViewById(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickFromList(AddEvent add, int field, int listId, int position) {
        add.findViewById(field).performClick();
        ListView list = (ListView) dialog(listId).findViewById(listId);
        list.performItemClick(null, position, position);
    }

    /** Ticks the first group and, in the audience picker, every student of it. */
    private static void pickGroupAndAudience(AddEvent add) {
        add.findViewById(R.id.etAddEventClass).performClick();
        Dialog groups = dialog(R.id.lvDialogClass);
        ListView list = (ListView) groups.findViewById(R.id.lvDialogClass);
        list.getAdapter().getView(0, null, list).findViewById(R.id.cbElementClassName).performClick();
        groups.findViewById(R.id.tvDialogClassOK).performClick();
        add.findViewById(R.id.etAddEventCustomizeAudience).performClick();
        Intent open = shadowOf(add).getNextStartedActivity();
        CustomizeAudience audience = Robolectric.buildActivity(CustomizeAudience.class, open).setup().get();
        Backend.await(() -> ((ListView) audience.findViewById(R.id.lvCustomizeAudience)).getAdapter() != null);
        assertFalse(audience.findViewById(R.id.cbCustomizeAudienceParent).isEnabled());
        audience.findViewById(R.id.cbCustomizeAudienceChild).performClick();
        audience.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        shadowOf(add).receiveResult(open, Activity.RESULT_OK, shadowOf(audience).getResultIntent());
    }

    /** SyncProcess tells the calendar about each upload (5 s after it), its last step. */
    private void awaitUploadBroadcast() {
        Backend.await(() -> {
            for (Intent sent : shadowOf((android.app.Application) app).getBroadcastIntents())
                if ("evetnt_upload".equals(sent.getAction())) return true;
            return false;
        });
    }

    @Test
    public void eventCreatedOnlineShowsInTheMonth() {
        CalenderActivity calendar = calendar();
        calendar.findViewById(R.id.fabCalenderNewEvent).performClick();
        AddEvent add = Robolectric.buildActivity(AddEvent.class, shadowOf(calendar).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.btAddEventSave).performClick();
        assertEquals("Please Enter Title", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etAddEventTitle)).setText("Science fair");
        ((EditText) add.findViewById(R.id.etAddEventDescription)).setText("Projects in the hall");
        pickGroupAndAudience(add);
        assertEquals("2 Audience Selected", ((TextView) add.findViewById(R.id.etAddEventCustomizeAudience)).getText().toString());
        Calendar day = tomorrow();
        add.findViewById(R.id.etAddEventDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickTime(add, R.id.etAddEventStartTime, 9, 5);
        pickTime(add, R.id.etAddEventEndTime, 8, 0);
        assertEquals("Select Time Should be Greater than Start Time", ShadowToast.getTextOfLatestToast());
        pickTime(add, R.id.etAddEventEndTime, 11, 30);
        pickFromList(add, R.id.etAddEventSms, R.id.lvAddEventSMS, 1);
        add.findViewById(R.id.btAddEventSave).performClick();
        assertEquals("Data uploading in background", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        Backend.await(() -> store.find("schedules", "title", "Science fair") != null);
        JSONObject saved = store.find("schedules", "title", "Science fair");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 09:05:00 11:30:00 [\"3\"]",
                saved.optString("schedule_date") + " " + saved.optString("start_time") + " " + saved.optString("end_time") + " " + saved.optJSONArray("class_ids"));
        awaitUploadBroadcast();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Event posted successfully", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());

        SharedPreferenceUtil.remove("sms11");
        CalenderActivity month = Robolectric.buildActivity(CalenderActivity.class).setup().get();
        Backend.await(() -> SharedPreferenceUtil.contains("sms11"));
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) CalenderActivity.materialCalendarView.goToNext();
        Backend.await(() -> findText(month.findViewById(R.id.calender_listview), "Science fair") != null);
        assertFalse(dots(CalenderActivity.materialCalendarView, day.get(Calendar.DAY_OF_MONTH)).isEmpty());
    }

    @Test
    public void noteSavedOfflineUploadsWhenTheConnectionReturns() {
        CalenderActivity calendar = calendar();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivity.getAllNetworks()[0];
        android.net.NetworkInfo info = connectivity.getNetworkInfo(network);
        shadowOf(connectivity).clearAllNetworks();

        calendar.findViewById(R.id.fabCalenderNewNote).performClick();
        AddEvent add = Robolectric.buildActivity(AddEvent.class, shadowOf(calendar).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.etAddEventTitle)).setText("Bring the atlas");
        ((EditText) add.findViewById(R.id.etAddEventDescription)).setText("Geography period");
        pickGroupAndAudience(add);
        pickFromList(add, R.id.etAddEventSms, R.id.lvAddEventSMS, 1);
        add.findViewById(R.id.btAddEventSave).performClick();
        assertEquals("Data Saved when network connected it will sync automatically.", ShadowToast.getTextOfLatestToast());

        CalenderActivity month = Robolectric.buildActivity(CalenderActivity.class).setup().get();
        Backend.await(() -> findText(month.findViewById(R.id.calender_listview), "Bring the atlas") != null);
        assertEquals(null, store.find("schedules", "title", "Bring the atlas"));

        shadowOf(connectivity).addNetwork(network, info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitUploadBroadcast();
        assertEquals("2", store.find("schedules", "title", "Bring the atlas").optString("schedule_type"));
    }

    @Test
    public void noteEditedFromItsDetailsKeepsItsTypeAndAttachments() throws Exception {
        String id = schedule("3", "107", "2", "Revise chapter 3", 2, "08:30:00");
        JSONObject note = store.find("schedules", "schedule_id", id);
        Store.put(note, "attachments", new JSONArray().put(new JSONObject().put("attachment_id", "7")
                .put("attachment_type", "document").put("attachment_file", "old.pdf")));
        Backend.login("9000000007", "faculty123");
        EventDetails details = EventDetailsTest.openFromMonth("Revise chapter 3");
        details.findViewById(R.id.cvEventDetails).performClick();
        Intent open = shadowOf(details).getNextStartedActivity();
        AddEvent edit = Robolectric.buildActivity(AddEvent.class, open).setup().get();
        ((EditText) edit.findViewById(R.id.etAddEventTitle)).setText("Revise chapters 3 and 4");
        ListView stored = (ListView) edit.findViewById(R.id.lvAddEvent);
        stored.getAdapter().getView(0, null, stored).findViewById(R.id.ivElementAttechmentDelete).performClick();

        File photo = new File(app.getCacheDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        edit.findViewById(R.id.btAddEventImage).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent picker = shadowOf(edit).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
        pickFromList(edit, R.id.etAddEventSms, R.id.lvAddEventSMS, 1);
        edit.findViewById(R.id.btAddEventSave).performClick();

        Backend.await(() -> edit.isFinishing());
        assertEquals("Note updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Revise chapters 3 and 4 2", note.optString("title") + " " + note.optString("schedule_type"));
        JSONArray attachments = note.optJSONArray("attachments");
        assertEquals(1, attachments.length());
        assertEquals("image", attachments.optJSONObject(0).optString("attachment_type"));
        assertEquals(2, shadowOf(edit).getNextStartedActivity().getIntExtra("compare", 0));
    }

    @Test
    public void reminderFiresAndOpensTheEvent() {
        Calendar day = tomorrow();
        String id = schedule("3", "107", "1", "Revision class", day, "10:00:00");
        Store.put(store.find("schedules", "schedule_id", id), "notify_at", "3");
        calendar();
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) CalenderActivity.materialCalendarView.goToNext();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Backend.await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        assertEquals(day.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);

        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Revision class", shadowOf(reminder).getContentText());
        EventDetails details = EventDetailsTest.details(shadowOf(reminder.contentIntent).getSavedIntent());
        assertEquals("Revision class", ((TextView) details.findViewById(R.id.tvEventDetailsTitle)).getText().toString());
    }
}
