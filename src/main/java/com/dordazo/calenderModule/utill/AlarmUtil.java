package com.dordazo.calenderModule.utill;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Schedules an event reminder: at the given time the intent (built for AlarmReceiver) is
 * broadcast with the event's schedule_id, schedule_type and title as extras.
 */
public class AlarmUtil {

    /**
     * The alarm is keyed by id (the schedule_id), so setting it again for the same event replaces
     * the earlier time and extras.
     */
    public static void setAlarm(Context context, Intent intent, int id, JSONObject event, Calendar calendar) {
        intent.putExtra("eventId", event.optString("schedule_id"));
        intent.putExtra("compare", event.optInt("schedule_type"));
        intent.putExtra("title", event.optString("title"));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }
}
