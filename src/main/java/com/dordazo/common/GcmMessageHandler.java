/*
 * Turns each incoming push intent into a system notification, an in-app broadcast, or nothing,
 * depending on its extras. onHandleIntent first looks for a non-empty "title" extra and, if there
 * is one, posts a single notification under a fixed id. Otherwise it reads the "subject",
 * "message", "data" and "type" extras and branches on the type string. Several branches keep a
 * running JSON list of message lines in SharedPreferenceUtil, keyed by a prefix plus an id from
 * the push, and redraw that list as one inbox-style notification whose id is derived from the same
 * value. When no exception escapes, the method ends by calling
 * GcmBroadcastReceiver.completeWakefulIntent on the intent; static helpers store and read a push
 * key in the default shared preferences.
 */
package com.dordazo.common;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.activityViews.LoginActivity;
import com.dordazo.calenderModule.CalenderActivity;
import com.dordazo.calenderModule.EventDetails;
import com.dordazo.calenderModule.ExamResult;
import com.dordazo.calenderModule.ExamWise;
import com.dordazo.classroom.ClassRoomDetaiilActivity;
import com.dordazo.classroom.ClassroomActivity;
import com.dordazo.classroom.NotificationActivity;
import com.dordazo.discussionModule.DiscussionDetails;
import com.dordazo.discussionModule.EmojiMapUtil;
import com.dordazo.webserviceConstant.AppController;

import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService, it handles queued intents one at a time on a single worker thread, so the
 * SharedPreferenceUtil read-modify-write sequences below never run concurrently inside this
 * service.
 */
public class GcmMessageHandler extends IntentService {

    public static final String MESSAGE = "pushMSG";

    public static final String SUBJECT = "pushSUB";
    public static final String URL = "pushURL";
    /**
     * Key for the push key that setSessionPushKey writes and getSessionPushKey reads in the
     * default shared preferences.
     */
    public static final String PUSH_KEY = "push_key";
    public static final String MSG_NEW_APP = "new app";
    public static final String MSG_UPDATE = "update";
    public static final String MSG_NOTIFICATION = "message";
    /**
     * Keys used by addNewNotification in the "myPref" preferences file for the latest subject, the
     * latest message and a boolean flag.
     */
    public static final String PUSH_NOT_SUBJECT = "notSubject";
    public static final String PUSH_NOT_MSG = "notMsg";
    public static final String PUSH_NOT_READ = "notRead";
    public static String TAG = "GcmMessageHandler";
    private Handler handler;
    String mes;

    /**
     * The name passed to IntentService becomes the name of the worker thread that runs
     * onHandleIntent.
     */
    public GcmMessageHandler() {
        super("GcmMessageHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so this Handler is bound to the main looper rather
        // than to the worker thread.
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A push carrying a non-empty "title" takes this short path and skips all type-based
        // dispatch. A missing or empty title falls through to the else branch, even if a "body" is
        // present.
        if (intent.getStringExtra("title") != null && !intent.getStringExtra("title").equalsIgnoreCase("")) {
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");
            // The whole extras bundle travels to ClassroomActivity under the "push" extra, so the
            // activity receives every field of the original payload.
            Bundle bundle = intent.getExtras();
            Intent intentACT = new Intent(getApplicationContext(), ClassroomActivity.class)
                    .setAction(Intent.ACTION_VIEW)
                    .putExtra("push", bundle);
            Log.e("title", "title" + title);
            Log.e("body", "body" + body);
            // The content intent uses request code 0 with FLAG_UPDATE_CURRENT, so a later title
            // push replaces the extras held by any earlier PendingIntent of this kind. A null body
            // is shown as fixed fallback text.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getApplicationContext())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(title == null ? "" : title)
                            .setContentText(body == null ? "Hello world" : body)
                            .setAutoCancel(true)
                            .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intentACT, PendingIntent.FLAG_UPDATE_CURRENT));
            // Add as notification
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 123 makes each title push replace the previous one in the shade instead
            // of stacking.
            mNotificationManager.notify(123, mBuilder.build());
        } else {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            gcm.getMessageType(intent);
            Bundle extras = intent.getExtras();
            Log.i("Push##", "" + extras);
            String msgSubject = intent.getStringExtra("subject");
            String msg = intent.getStringExtra("message");
            // The raw "data" string is reused further down, as an exam id, an event id, a URI, or
            // an extra for the fallback screens, depending on the type.
            String data = intent.getStringExtra("data");
            String type = intent.getStringExtra("type");
            Log.e("TYPE", "type => " + type);
            String result;
            String topic_id;
            String topic_name;
            String topic_desc;
            String category_name;
            String topic_by;
            String created_date;
            String attach_name;
            String attatch_type;
            String avg_rating;
            try {
                // The parsed fields only feed the log line below. If data is absent or not a JSON
                // object, the exception is printed and processing continues unchanged.
                JSONObject jsonObj = new JSONObject(data);
                topic_id = jsonObj.optString("topic_id");
                topic_name = jsonObj.optString("topic_name");
                topic_desc = jsonObj.optString("topic_desc");
                category_name = jsonObj.optString("category_name");
                topic_by = jsonObj.optString("user_name");
                created_date = jsonObj.optString("created_at");
                attach_name = jsonObj.optString("attach_name");
                attatch_type = jsonObj.optString("attach_type");
                avg_rating = jsonObj.optString("avg_rating");
                result = "========== notif data ===========" + "\n" + "topic_id = "
                        + topic_id + "\n" + "topic_name = " + topic_name + "\n" + "topic_desc = "
                        + topic_desc + "\n" + "topic_category = " + category_name
                        + "\n" + "topic_by = " + topic_by + "\n" + "topic_date = "
                        + created_date + "\n" + "attach_name = " + attach_name
                        + "\n" + "attach_type= " + attatch_type + "\n" + "avg_rating = "
                        + avg_rating;
                Log.e(TAG, result);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            Log.w(TAG, "SUBJECT: " + msgSubject + " \nMESSAGE: " + msg);

            NotificationManager noteManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // The login helper is only consulted in the final fallback branch, to choose between
            // the login screen and the notification screen.
            CareerKhojjLogin ckLogin = new CareerKhojjLogin(this);
            // The null test must come first: every later branch calls type.equals, which would
            // throw on null. Types "c" and "t" are accepted but produce no notification and no
            // broadcast.
            if (type == null || type.equals("c") || type.equals("t")) {
                // Do Nothing
            } else if (type.equals("n")) {
                // Type "n" posts a plain notification that opens ClassroomActivity. The CLEAR_TOP
                // and SINGLE_TOP flags reuse an existing instance instead of stacking a new one.
                Intent noteIntent = new Intent(getApplicationContext(), ClassroomActivity.class);
                noteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                        noteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Resources res = getApplicationContext().getResources();
                Notification.Builder builder = new Notification.Builder(getApplicationContext());

                builder.setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(msgSubject)
                        .setContentText(msg);
                Notification note;
                // Notification.Builder.build() exists from API 16, so the deprecated
                // getNotification() covers API 15 and below.
                if (Build.VERSION.SDK_INT > 15) {
                    note = builder.build();
                } else {
                    note = builder.getNotification();
                }
                // The sound, vibrate and lights defaults are forced here, unlike the inbox
                // branches, which honour the "sound1" and "vibrate1" preferences.
                note.defaults |= Notification.DEFAULT_SOUND;
                note.defaults |= Notification.DEFAULT_VIBRATE;
                note.defaults |= Notification.DEFAULT_LIGHTS;
                note.flags |= Notification.FLAG_AUTO_CANCEL;

                // Notification id from the last five digits of the current time
                String tmpStr = String.valueOf(new Date().getTime());
                String last4Str = tmpStr.substring(tmpStr.length() - 5);
                int notificationId = Integer.valueOf(last4Str);

                noteManager.notify(notificationId, note);
            } else if (type.equals("cd")) {
                // For type "cd", when the static Constants.CHECK_DISCUSSION_CLASS matches this
                // class_id (ignoring case), only a "cd_<class_id>" broadcast is sent through
                // AppController and no notification is posted.
                if (com.dordazo.classroom.utill.Constants.CHECK_DISCUSSION_CLASS.equalsIgnoreCase(intent.getStringExtra("class_id"))) {
                    Intent intentBroadCast = new Intent("cd_" + intent.getStringExtra("class_id"));
                    AppController.getInstance().sendBroadcast(intentBroadCast);
                } else {
                    String summaryMsg = "";
                    String chatMsg = intent.getStringExtra("message");
                    JSONArray chatData = null;
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    // "Topic" plus class_id holds a JSON array of earlier message lines for this
                    // class. Old lines are re-added to the inbox style first, then the new message
                    // is appended and the list is saved back. Example: stored ["a","b"] plus "c"
                    // shows three lines with summary "3 topics" and stores ["a","b","c"].
                    if (SharedPreferenceUtil.contains("Topic" + intent.getStringExtra("class_id"))) {
                        try {
                            chatData = new JSONArray(SharedPreferenceUtil.getString("Topic" + intent.getStringExtra("class_id"), ""));
                            for (int i = 0; i < chatData.length(); i++) {
                                inboxStyle.addLine(EmojiMapUtil.replaceCheatSheetEmojis(chatData.getString(i)));
                            }
                            chatData.put(chatMsg);
                            if (chatData.length() == 1) {
                                summaryMsg = "1 topic";
                            } else {
                                summaryMsg = chatData.length() + " topics";
                            }
                            inboxStyle.addLine(EmojiMapUtil.replaceCheatSheetEmojis(chatMsg));
                            SharedPreferenceUtil.putValue("Topic" + intent.getStringExtra("class_id"), chatData.toString());
                            SharedPreferenceUtil.save();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        // The first message for a class starts a one-element list, so the summary
                        // is always "1 topic" here.
                        chatData = new JSONArray();
                        chatData.put(chatMsg);
                        summaryMsg = "1 topic";
                        inboxStyle.addLine(EmojiMapUtil.replaceCheatSheetEmojis(chatMsg));
                        SharedPreferenceUtil.putValue("Topic" + intent.getStringExtra("class_id"), chatData.toString());
                        SharedPreferenceUtil.save();
                    }
                    inboxStyle.setSummaryText(summaryMsg);
                    Intent noteIntent;
                    // The tap target depends on the size of the list after appending. A single
                    // stored line opens DiscussionDetails for the pushed "ID"; two or more open
                    // the class screen with the class fields from the push.
                    if (chatData.length() == 1) {
                        noteIntent = new Intent(getApplicationContext(), DiscussionDetails.class);
                        noteIntent.putExtra("discussionId", intent.getStringExtra("ID"));
                        noteIntent.putExtra("position", 0);
                        noteIntent.putExtra("back", true);
                        intent.setAction(Long.toString(System.currentTimeMillis()));
                        noteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    } else {
                        noteIntent = new Intent(getApplicationContext(), ClassRoomDetaiilActivity.class);
                        noteIntent.putExtra("class_id", intent.getStringExtra("class_id"));
                        noteIntent.putExtra("class_name", intent.getStringExtra("class_name"));
                        noteIntent.putExtra("class_desc", intent.getStringExtra("class_desc"));
                        noteIntent.putExtra("class_type", intent.getStringExtra("class_type"));
                        // These preference writes happen when the notification is built, not when
                        // it is tapped, so they overwrite the stored class values as soon as the
                        // push arrives. "is_admin" is true only when the extra equals "1",
                        // ignoring case.
                        SharedPreferenceUtil.putValue("class_id", intent.getStringExtra("class_id"));
                        SharedPreferenceUtil.putValue("is_member", true);
                        SharedPreferenceUtil.putValue("is_admin", intent.getStringExtra("is_admin").equalsIgnoreCase("1") ? true : false);
                        SharedPreferenceUtil.putValue("is_premium", false);
                        SharedPreferenceUtil.putValue("discussion111", intent.getStringExtra("is_discussion"));
                        SharedPreferenceUtil.putValue("material111", intent.getStringExtra("is_store"));
                        SharedPreferenceUtil.putValue("test111", intent.getStringExtra("is_test"));
                        SharedPreferenceUtil.putValue("is_default", intent.getStringExtra("is_test"));
                        SharedPreferenceUtil.save();
                    }
                    // A random request code, in the range 0 to 543253, keeps this PendingIntent
                    // separate from those of other notifications, so FLAG_UPDATE_CURRENT does not
                    // overwrite another notification's extras unless two codes happen to collide.
                    Random generator = new Random();
                    int dummyuniqueInt = generator.nextInt(543254);
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), dummyuniqueInt, noteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // This Notification is used only to collect a defaults bitmask. "sound1" and
                    // "vibrate1" count as enabled when they were never stored.
                    Notification notification = new Notification();
                    if (SharedPreferenceUtil.getBoolean("sound1", true)) {
                        notification.defaults |= Notification.DEFAULT_SOUND;
                    }
                    if (SharedPreferenceUtil.getBoolean("vibrate1", true)) {
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                    }
                    // The title is the class name, the collapsed text is the count summary, and
                    // the inbox style shows the stored lines when expanded.
                    Notification inboxStyleNotification = new NotificationCompat.Builder(this)
                            .setContentTitle(intent.getStringExtra("class_name"))
                            .setContentText(summaryMsg)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setContentIntent(pendingIntent)
                            .setCategory(Notification.CATEGORY_MESSAGE)
                            .setAutoCancel(true)
                            .setStyle(inboxStyle)
                            .setDefaults(notification.defaults)
                            .build();
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    // Using class_id as the id makes every later message for the same class update
                    // this one notification. class_id must parse as an int, or Integer.valueOf
                    // throws NumberFormatException before notify.
                    notificationManager.notify(Integer.valueOf(intent.getStringExtra("class_id")), inboxStyleNotification);

                }
            } else if (type.equals("toc") || type.equals("ld")) {
                // For types "toc" and "ld", nothing happens when the push's user_id equals the
                // stored "user111" value (ignoring case).
                if (!intent.getStringExtra("user_id").equalsIgnoreCase(SharedPreferenceUtil.getString("user111", ""))) {
                    Log.i("comment Like ", SharedPreferenceUtil.getString("user111", ""));
                    // When the static CHECK_CHAT_OPEN flag is set and CHECK_CHAT_CLASS matches
                    // discussion_id, a broadcast whose action is the discussion id carries the
                    // type, the comment "ID", and "check" (true unless is_like is "0") instead of
                    // a notification.
                    if (com.dordazo.classroom.utill.Constants.CHECK_CHAT_OPEN && intent.getStringExtra("discussion_id").equalsIgnoreCase(com.dordazo.classroom.utill.Constants.CHECK_CHAT_CLASS)) {
                        Intent intentBroadCast = new Intent(intent.getStringExtra("discussion_id"));
                        intentBroadCast.putExtra("type", type);
                        intentBroadCast.putExtra("cid", intent.getStringExtra("ID"));
                        intentBroadCast.putExtra("check", !intent.getStringExtra("is_like").equalsIgnoreCase("0"));
                        AppController.getInstance().sendBroadcast(intentBroadCast);
                    } else {
                        // Outside that case, a matching CHECK_DISCUSSION_CLASS sends the "cd_"
                        // broadcast, and the code still goes on to the notification below, so both
                        // can occur for one push.
                        if (com.dordazo.classroom.utill.Constants.CHECK_DISCUSSION_CLASS.equalsIgnoreCase(intent.getStringExtra("class_id"))) {
                            Intent intentBroadCast = new Intent("cd_" + intent.getStringExtra("class_id"));
                            intentBroadCast.putExtra("type", type);
                            AppController.getInstance().sendBroadcast(intentBroadCast);
                        }
                        // Only is_like "1" produces a notification. Any other value, such as "0",
                        // posts nothing here.
                        if (intent.getStringExtra("is_like").equalsIgnoreCase("1")) {
                            int noNotification;
                            if (type.equals("ld")) {
                                // For "ld", the id concatenates the digits of discussion_id and
                                // class_id. Example: 12 and 345 give "12345" and id 12345. Values
                                // above the int range keep their low 32 bits, so "3000000000"
                                // becomes -1294967296. Text longer than a long, or any non-digit,
                                // throws NumberFormatException.
                                noNotification = (int) Long.parseLong(intent.getStringExtra("discussion_id") + intent.getStringExtra("class_id"));
                            } else {
                                // For "toc", the comment "ID" itself is the notification id and
                                // must parse as an int.
                                noNotification = Integer.valueOf(intent.getStringExtra("ID"));
                            }
                            String summaryMsg = "";
                            String chatMsg = msg;
                            JSONArray chatData = null;
                            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                            // "Like" plus the notification id holds the accumulated lines, so
                            // separate targets keep separate lists. Counting works as in the
                            // "Topic" branch, with the summary "n likes".
                            if (SharedPreferenceUtil.contains("Like" + noNotification)) {
                                try {
                                    chatData = new JSONArray(SharedPreferenceUtil.getString("Like" + noNotification, "[]"));
                                    for (int i = 0; i < chatData.length(); i++) {
                                        inboxStyle.addLine(EmojiMapUtil.replaceCheatSheetEmojis(chatData.getString(i)));
                                    }
                                    chatData.put(chatMsg);
                                    if (chatData.length() == 1) {
                                        summaryMsg = "1 like";
                                    } else {
                                        summaryMsg = chatData.length() + " likes";
                                    }
                                    inboxStyle.addLine(EmojiMapUtil.replaceCheatSheetEmojis(chatMsg));
                                    SharedPreferenceUtil.putValue("Like" + noNotification, chatData.toString());
                                    SharedPreferenceUtil.save();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                chatData = new JSONArray();
                                chatData.put(chatMsg);
                                summaryMsg = "1 like";
                                inboxStyle.addLine(EmojiMapUtil.replaceCheatSheetEmojis(chatMsg));
                                SharedPreferenceUtil.putValue("Like" + noNotification, chatData.toString());
                                SharedPreferenceUtil.save();
                            }
                            inboxStyle.setSummaryText(summaryMsg);
                            // Tapping opens DiscussionDetails at position 0 for the pushed
                            // discussion and class, whatever the list size.
                            Intent noteIntent = new Intent(getApplicationContext(), DiscussionDetails.class);
                            noteIntent.putExtra("discussionId", intent.getStringExtra("discussion_id"));
                            noteIntent.putExtra("class_id", intent.getStringExtra("class_id"));
                            noteIntent.putExtra("position", 0);
                            noteIntent.putExtra("back", true);
                            intent.setAction(Long.toString(System.currentTimeMillis()));
                            noteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            Random generator = new Random();
                            int dummyuniqueInt = generator.nextInt(543254);
                            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), dummyuniqueInt, noteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            Notification notification = new Notification();
                            if (SharedPreferenceUtil.getBoolean("sound1", true)) {
                                notification.defaults |= Notification.DEFAULT_SOUND;
                            }
                            if (SharedPreferenceUtil.getBoolean("vibrate1", true)) {
                                notification.defaults |= Notification.DEFAULT_VIBRATE;
                            }
                            // The push's "message" text is the title here, and the like count is
                            // the collapsed text.
                            Notification inboxStyleNotification = new NotificationCompat.Builder(this)
                                    .setContentTitle(msg)
                                    .setContentText(summaryMsg)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setPriority(Notification.PRIORITY_HIGH)
                                    .setContentIntent(pendingIntent)
                                    .setCategory(Notification.CATEGORY_MESSAGE)
                                    .setAutoCancel(true)
                                    .setDefaults(notification.defaults)
                                    .setStyle(inboxStyle)
                                    .build();
                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                            // Reusing the derived id makes further likes on the same target redraw
                            // the same inbox notification with the longer list.
                            notificationManager.notify(noNotification, inboxStyleNotification);
                        }
                    }
                }
            } else if (type.equals("cdc")) {
                // For type "cdc", pushes whose com_user_id equals the stored "user111" value are
                // ignored.
                if (!intent.getStringExtra("com_user_id").equalsIgnoreCase(SharedPreferenceUtil.getString("user111", ""))) {
                    Log.i("Yes", "HereInbox");
                    // When the chat flag is set and CHECK_CHAT_CLASS matches "ID", the raw
                    // comment_data JSON is broadcast under the "ID" action as "msg", with no
                    // notification.
                    if (com.dordazo.classroom.utill.Constants.CHECK_CHAT_OPEN && intent.getStringExtra("ID").equalsIgnoreCase(com.dordazo.classroom.utill.Constants.CHECK_CHAT_CLASS)) {
                        Intent intentBroadCast = new Intent(intent.getStringExtra("ID"));
                        intentBroadCast.putExtra("msg", intent.getStringExtra("comment_data"));
                        intentBroadCast.putExtra("type", type);
                        AppController.getInstance().sendBroadcast(intentBroadCast);
                    } else {
                        String summaryMsg = "";
                        String chatMsg = intent.getStringExtra("content");
                        // Example: comment_data {"attachements":[{"attachment_type":"image"}]}
                        // with empty content gives the line "image". A missing array or element
                        // raises an exception that the catch absorbs, and chatMsg stays "".
                        if (chatMsg.equalsIgnoreCase("")) {
                            // Comment without text: show the type of its first attachment
                            try {
                                chatMsg = new JSONObject(intent.getStringExtra("comment_data"))
                                        .optJSONArray("attachements")
                                        .optJSONObject(0)
                                        .optString("attachment_type");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                        // "Chat" plus "ID" holds this discussion's comment lines. The rules are
                        // the same as for the topic and like lists, with the summary "n comments".
                        if (SharedPreferenceUtil.contains("Chat" + intent.getStringExtra("ID"))) {
                            try {
                                JSONArray chatData = new JSONArray(SharedPreferenceUtil.getString("Chat" + intent.getStringExtra("ID"), "[]"));
                                for (int i = 0; i < chatData.length(); i++) {
                                    inboxStyle.addLine(EmojiMapUtil.replaceCheatSheetEmojis(chatData.getString(i)));
                                }
                                chatData.put(chatMsg);
                                if (chatData.length() == 1) {
                                    summaryMsg = "1 comment";
                                } else {
                                    summaryMsg = chatData.length() + " comments";
                                }
                                inboxStyle.addLine(EmojiMapUtil.replaceCheatSheetEmojis(chatMsg));
                                SharedPreferenceUtil.putValue("Chat" + intent.getStringExtra("ID"), chatData.toString());
                                SharedPreferenceUtil.save();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            JSONArray chatData = new JSONArray();
                            chatData.put(chatMsg);
                            summaryMsg = "1 comment";
                            inboxStyle.addLine(EmojiMapUtil.replaceCheatSheetEmojis(chatMsg));
                            SharedPreferenceUtil.putValue("Chat" + intent.getStringExtra("ID"), chatData.toString());
                            SharedPreferenceUtil.save();
                        }
                        inboxStyle.setSummaryText(summaryMsg);
                        // Tapping opens DiscussionDetails for the pushed "ID" at position 0, with
                        // "back" set.
                        Intent noteIntent = new Intent(getApplicationContext(), DiscussionDetails.class);
                        noteIntent.putExtra("discussionId", intent.getStringExtra("ID"));
                        noteIntent.putExtra("position", 0);
                        noteIntent.putExtra("back", true);
                        intent.setAction(Long.toString(System.currentTimeMillis()));
                        noteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        Random generator = new Random();
                        int dummyuniqueInt = generator.nextInt(543254);
                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), dummyuniqueInt, noteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Notification notification = new Notification();
                        if (SharedPreferenceUtil.getBoolean("sound1", true)) {
                            notification.defaults |= Notification.DEFAULT_SOUND;
                        }
                        if (SharedPreferenceUtil.getBoolean("vibrate1", true)) {
                            notification.defaults |= Notification.DEFAULT_VIBRATE;
                        }
                        Notification inboxStyleNotification = new NotificationCompat.Builder(this)
                                .setContentTitle(msg)
                                .setContentText(summaryMsg)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setPriority(Notification.PRIORITY_HIGH)
                                .setContentIntent(pendingIntent)
                                .setCategory(Notification.CATEGORY_MESSAGE)
                                .setAutoCancel(true)
                                .setDefaults(notification.defaults)
                                .setStyle(inboxStyle)
                                .build();
                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                        // "ID" serves as the notification id, so comments on one discussion share
                        // a single notification. It must parse as an int.
                        notificationManager.notify(Integer.valueOf(intent.getStringExtra("ID")), inboxStyleNotification);
                    }
                }
            } else if (type.equals("erd")) {
                // For type "erd", the stored "role" (default "0") selects the target: any role
                // other than "3" or "4" opens ExamWise, while those two open ExamResult. Both
                // receive the raw data string as "examId".
                if (!SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("3") && !SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4")) {
                    Intent noteIntent = new Intent(getApplicationContext(), ExamWise.class);
                    noteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    noteIntent.putExtra("examId", data);
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                            noteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Resources res = getApplicationContext().getResources();
                    Notification.Builder builder = new Notification.Builder(getApplicationContext());

                    builder.setContentIntent(pendingIntent)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setContentTitle(msgSubject)
                            .setContentText(msg);
                    Notification note;
                    if (Build.VERSION.SDK_INT > 15)
                        note = builder.build();
                    else
                        note = builder.getNotification();
                    note.defaults |= Notification.DEFAULT_SOUND;
                    note.defaults |= Notification.DEFAULT_VIBRATE;
                    note.defaults |= Notification.DEFAULT_LIGHTS;
                    note.flags |= Notification.FLAG_AUTO_CANCEL;

                    // Id 0 is shared by the "erd", "nnp", "nenc", "rdl" and "at" branches, so each
                    // of these replaces whichever of them was shown last.
                    noteManager.notify(0, note);
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                } else {
                    Intent noteIntent = new Intent(getApplicationContext(), ExamResult.class);
                    noteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    noteIntent.putExtra("examId", data);
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                            noteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Resources res = getApplicationContext().getResources();
                    Notification.Builder builder = new Notification.Builder(getApplicationContext());

                    builder.setContentIntent(pendingIntent)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setContentTitle(msgSubject)
                            .setContentText(msg);
                    Notification note;
                    if (Build.VERSION.SDK_INT > 15)
                        note = builder.build();
                    else
                        note = builder.getNotification();
                    note.defaults |= Notification.DEFAULT_SOUND;
                    note.defaults |= Notification.DEFAULT_VIBRATE;
                    note.defaults |= Notification.DEFAULT_LIGHTS;
                    note.flags |= Notification.FLAG_AUTO_CANCEL;

                    noteManager.notify(0, note);
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                }
            } else if (type.equals("nnp")) {
                // For type "nnp", the "flags" extra is parsed and handed to
                // CalenderActivity.notificationTime. A missing or malformed value is printed and
                // the notification is still posted.
                try {
                    CalenderActivity.notificationTime(getApplicationContext(), new JSONObject(intent.getStringExtra("flags")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The event screen receives the raw data string as "eventId", with "compare" 2 and
                // "check" true.
                Intent attendanceIntent = new Intent(getApplicationContext(), EventDetails.class);
                attendanceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                attendanceIntent.putExtra("eventId", data);
                attendanceIntent.putExtra("compare", 2);
                attendanceIntent.putExtra("check", true);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                        attendanceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Resources res = getApplicationContext().getResources();
                Notification.Builder builder = new Notification.Builder(getApplicationContext());

                builder.setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(msgSubject)
                        .setContentText(msg);
                Notification note;
                if (Build.VERSION.SDK_INT > 15)
                    note = builder.build();
                else
                    note = builder.getNotification();
                note.defaults |= Notification.DEFAULT_SOUND;
                note.defaults |= Notification.DEFAULT_VIBRATE;
                note.defaults |= Notification.DEFAULT_LIGHTS;
                note.flags |= Notification.FLAG_AUTO_CANCEL;

                noteManager.notify(0, note);
                GcmBroadcastReceiver.completeWakefulIntent(intent);
            } else if (type.equals("nenc")) {
                // Type "nenc" follows the "nnp" steps, except that the event intent carries no
                // "compare" extra.
                try {
                    CalenderActivity.notificationTime(getApplicationContext(), new JSONObject(intent.getStringExtra("flags")));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent attendanceIntent = new Intent(getApplicationContext(), EventDetails.class);
                attendanceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                attendanceIntent.putExtra("eventId", data);
                attendanceIntent.putExtra("check", true);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                        attendanceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Resources res = getApplicationContext().getResources();
                Notification.Builder builder = new Notification.Builder(getApplicationContext());

                builder.setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(msgSubject)
                        .setContentText(msg);
                Notification note;
                if (Build.VERSION.SDK_INT > 15)
                    note = builder.build();
                else
                    note = builder.getNotification();
                note.defaults |= Notification.DEFAULT_SOUND;
                note.defaults |= Notification.DEFAULT_VIBRATE;
                note.defaults |= Notification.DEFAULT_LIGHTS;
                note.flags |= Notification.FLAG_AUTO_CANCEL;

                noteManager.notify(0, note);
                GcmBroadcastReceiver.completeWakefulIntent(intent);
            } else if (type.equals("rdl")) {
                // For type "rdl", the data string is used as a URI for an ACTION_VIEW intent, so
                // tapping hands the link to whichever app handles that URI.
                try {
                    Intent myWebLink = new Intent(Intent.ACTION_VIEW);
                    myWebLink.setData(Uri.parse(data));
                    myWebLink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                            myWebLink, PendingIntent.FLAG_UPDATE_CURRENT);
                    Resources res = getApplicationContext().getResources();
                    Notification.Builder builder = new Notification.Builder(getApplicationContext());

                    builder.setContentIntent(pendingIntent)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setContentTitle(msgSubject)
                            .setContentText(msg);
                    Notification note;
                    if (Build.VERSION.SDK_INT > 15)
                        note = builder.build();
                    else
                        note = builder.getNotification();
                    note.defaults |= Notification.DEFAULT_SOUND;
                    note.defaults |= Notification.DEFAULT_VIBRATE;
                    note.defaults |= Notification.DEFAULT_LIGHTS;
                    note.flags |= Notification.FLAG_AUTO_CANCEL;

                    noteManager.notify(0, note);
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                } catch (ActivityNotFoundException e) {
                    // The fallback posts the same notification again, building the view intent
                    // with setAction instead of the constructor.
                    e.printStackTrace();
                    try {
                        final Intent intentprogress = new Intent();
                        intentprogress.setAction(Intent.ACTION_VIEW);
                        intentprogress.setData(Uri.parse(data));
                        intentprogress.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                                intentprogress, PendingIntent.FLAG_UPDATE_CURRENT);
                        Resources res = getApplicationContext().getResources();
                        Notification.Builder builder = new Notification.Builder(getApplicationContext());

                        builder.setContentIntent(pendingIntent)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                                .setWhen(System.currentTimeMillis())
                                .setAutoCancel(true)
                                .setContentTitle(msgSubject)
                                .setContentText(msg);
                        Notification note;
                        if (Build.VERSION.SDK_INT > 15)
                            note = builder.build();
                        else
                            note = builder.getNotification();
                        note.defaults |= Notification.DEFAULT_SOUND;
                        note.defaults |= Notification.DEFAULT_VIBRATE;
                        note.defaults |= Notification.DEFAULT_LIGHTS;
                        note.flags |= Notification.FLAG_AUTO_CANCEL;

                        noteManager.notify(0, note);
                        GcmBroadcastReceiver.completeWakefulIntent(intent);
                    } catch (ActivityNotFoundException e1) {
                        e.printStackTrace();
                    }
                }
            } else if (type.equals("at")) {
                // Type "at" opens CalenderActivity with no extras.
                Intent attendanceIntent = new Intent(getApplicationContext(), CalenderActivity.class);
                attendanceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                        attendanceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Resources res = getApplicationContext().getResources();
                Notification.Builder builder = new Notification.Builder(getApplicationContext());

                builder.setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(msgSubject)
                        .setContentText(msg);
                Notification note;
                if (Build.VERSION.SDK_INT > 15)
                    note = builder.build();
                else
                    note = builder.getNotification();
                note.defaults |= Notification.DEFAULT_SOUND;
                note.defaults |= Notification.DEFAULT_VIBRATE;
                note.defaults |= Notification.DEFAULT_LIGHTS;
                note.flags |= Notification.FLAG_AUTO_CANCEL;

                noteManager.notify(0, note);
                GcmBroadcastReceiver.completeWakefulIntent(intent);
            } else {
                Intent noteIntent;
                // Any unlisted type ends here. An empty user id from the login helper sends the
                // tap to LoginActivity; otherwise it goes to NotificationActivity. Both receive
                // the raw data and type.
                if (ckLogin.getUserId().equals("") || ckLogin == null) {
                    noteIntent = new Intent(getApplicationContext(), LoginActivity.class);
                    noteIntent.putExtra("data", data);
                    noteIntent.putExtra("type", type);
                    noteIntent.putExtra("true", false);
                } else {
                    noteIntent = new Intent(getApplicationContext(), NotificationActivity.class);
                    noteIntent.putExtra("data", data);
                    noteIntent.putExtra("type", type);
                    noteIntent.putExtra("true", false);
                    noteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }

                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                        noteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Resources res = getApplicationContext().getResources();
                // This branch uses NotificationCompat, so BigTextStyle lets a long message expand,
                // and setGroup(type) groups notifications that share the same type string.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

                builder.setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(msgSubject)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setGroup(type)
                        .setContentText(msg);
                Notification note;
                if (Build.VERSION.SDK_INT > 15)
                    note = builder.build();
                else
                    note = builder.getNotification();
                note.defaults |= Notification.DEFAULT_SOUND;
                note.defaults |= Notification.DEFAULT_VIBRATE;
                note.defaults |= Notification.DEFAULT_LIGHTS;
                note.flags |= Notification.FLAG_AUTO_CANCEL;

                // Notification id from the last five digits of the current time
                String tmpStr = String.valueOf(new Date().getTime());
                String last4Str = tmpStr.substring(tmpStr.length() - 5);
                int notificationId = Integer.valueOf(last4Str);

                noteManager.notify(notificationId, note);
                GcmBroadcastReceiver.completeWakefulIntent(intent);
            }
        }
        // Runs after every branch, including the title path and the silent types, telling
        // GcmBroadcastReceiver that handling of this intent is finished.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Overwrites the previous subject and message in the private "myPref" file (mode 0) and sets
     * the flag to true. apply() updates memory at once and writes to disk in the background.
     */
    public void addNewNotification(Context context, String notSubject, String notMsg) {
        SharedPreferences settings = context.getSharedPreferences("myPref", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PUSH_NOT_SUBJECT, notSubject);
        editor.putString(PUSH_NOT_MSG, notMsg);
        editor.putBoolean(PUSH_NOT_READ, true);
        editor.apply();
    }

    /**
     * Stores the push key in the default shared preferences.
     *
     * @param push_key the push key to store
     */
    public static void setSessionPushKey(Context context, String push_key) {

        // The key is written to the default shared preferences, a separate file from the "myPref"
        // file used by addNewNotification. apply() makes the new value visible to readers at once
        // and persists it asynchronously.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(PUSH_KEY, push_key);
        editor.apply();
    }

    /**
     * Returns the push key stored in the default shared preferences, or null if none is stored.
     */
    public static String getSessionPushKey(Context context) {
        // Reads the same default preferences file that setSessionPushKey writes, so a value just
        // applied is returned even before it reaches disk.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PUSH_KEY, null);
    }
}
