/*
 * Builds the reminder notification when the alarm broadcast arrives. The eventId and compare
 * extras are copied into an intent for EventDetails, which is wrapped in a PendingIntent keyed by
 * the numeric event id. An auto-cancelling notification with the app name as title and the alarm's
 * "title" extra as text is then posted. The same parsed id is the notification id, so a second
 * reminder for one event replaces the first instead of stacking.
 */
package com.dordazo.calenderModule.utill;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dordazo.R;
import com.dordazo.calenderModule.EventDetails;

/**
 * Raises the reminder set by AlarmUtil. A tap opens the event in EventDetails (extras eventId and
 * compare, the schedule_type).
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // eventId must be a decimal integer string: it is parsed twice below, and a null or
        // non-numeric value throws NumberFormatException.
        String eventId = intent.getStringExtra("eventId");
        Intent eventIntent = new Intent(context, EventDetails.class);
        eventIntent.putExtra("eventId", eventId);
        // When the alarm carried no "compare" extra, EventDetails receives 1.
        eventIntent.putExtra("compare", intent.getIntExtra("compare", 1));
        // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP removes
        // activities stacked above an EventDetails that is already open.
        eventIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // One request code per event, so reminders of different events keep their own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(eventId), eventIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(intent.getStringExtra("title"))
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(Integer.parseInt(eventId), notification);
    }
}
