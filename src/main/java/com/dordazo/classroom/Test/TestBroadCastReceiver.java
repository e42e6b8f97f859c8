/*
 * Receives a broadcast with test and class details, stores them in shared preferences for later
 * screens such as SolutionFragment, and posts a notification. A type of 0 builds a results-ready
 * notice that opens FragmentHelperActivity. A type of 1 builds a start reminder that opens
 * ClassRoomDetaiilActivity for the class. Every notification uses id 0, so a new one replaces the
 * previous one.
 */
package com.dordazo.classroom.Test;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.ClassRoomDetaiilActivity;
import com.dordazo.common.CareerKhojjLogin;

public class TestBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		String test_id = intent.getStringExtra("test_id");
		String test_name = intent.getStringExtra("test_name");
		String end_time = intent.getStringExtra("end_time");
		String class_id = intent.getStringExtra("class_id");
		String class_name = intent.getStringExtra("class_name");
		// type defaults to 0, so a broadcast without it produces the results notice.
		int type = intent.getIntExtra("type", 0);
		// The user id comes from CareerKhojjLogin rather than from the intent, and is stored so
		// that the solution request uses it.
		String user_id = new CareerKhojjLogin(context).getUserId();

		SharedPreferenceUtil.putValue("test_id", test_id);
		SharedPreferenceUtil.putValue("test_name", test_name);
		SharedPreferenceUtil.putValue("user_id", user_id);
		SharedPreferenceUtil.putValue("test_end_time", end_time);
		SharedPreferenceUtil.putValue("class_id", class_id);
		SharedPreferenceUtil.putValue("class_name", class_name);
		// save runs once, after all the puts.
		SharedPreferenceUtil.save();

		Intent intent1 = null;
		String notificationMessage = "";
		if (type == 0) {
			intent1 = new Intent(context, FragmentHelperActivity.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// FragmentHelperActivity receives identifier 0 when is_admin is true, and 1 otherwise.
			if (intent.getBooleanExtra("is_admin", false)) {
				intent1.putExtra("identifier", 0);
			} else {
				intent1.putExtra("identifier", 1);
			}
			// Avoids writing "Test" twice: "Unit Test" stays as is, while "Algebra" gets " Test"
			// appended. Only these two spellings are checked, so "TEST" still gets the word added.
			if (test_name.contains("test") || test_name.contains("Test")) {
				notificationMessage = "Results are ready for \"" + test_name + "\" click here to check! Best Of Luck";
			} else {
				notificationMessage = "Results are ready for \"" + test_name
						+ "\" Test, click here to check! Best Of Luck";
			}

		} else if (type == 1) {
			intent1 = new Intent(context, ClassRoomDetaiilActivity.class);
			intent1.putExtra("class_name", "");
			intent1.putExtra("flag", true);
			intent1.putExtra("class_id", class_id);
			if (test_name.contains("test") || test_name.contains("Test")) {
				notificationMessage = "Get ready, " + test_name + " will start in 10 minutes!";
			} else {
				notificationMessage = "Get ready, " + test_name + " Test will start in 10 minutes!";
			}

		}

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras with those of the latest broadcast.
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0, intent1,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Notification notification = builder.setContentIntent(pendingNotificationIntent)
				.setSmallIcon(R.mipmap.ic_launcher).setTicker(class_name).setWhen(System.currentTimeMillis())
				.setAutoCancel(true).setContentTitle(test_name).setContentText(notificationMessage).build();

		// The defaults and flags are combined with OR after build(), adding sound, vibration,
		// lights and auto-cancel to whatever the builder set.
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mManager.notify(0, notification);

	}

}
