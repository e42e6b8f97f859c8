/*
 * Uploads records queued offline in three local SQLite tables to the calendar server: attendance
 * first, then events, then exam marks. Each table runs in a fixed order through nested finally
 * blocks, so a failure in one stage still lets the later stages run. Each row becomes one POST
 * that the background thread blocks on. When the server replies with status "0", the row is
 * deleted and a notification is posted; any other reply keeps the row and posts a retry
 * notification. The cursor, future and queue fields are reused across all stages, and the optional
 * progress dialog opened by the constructor is closed in onPostExecute.
 */
package com.dordazo.calenderModule.utill;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.utils.CommonUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Object parameters passed to execute are never read; the String result is only handed on to
 * onPostExecute.
 */
public class SyncProcess extends AsyncTask<Object, Void, String> {
    Context ctx;
    Cursor cursor;
    CommonUtil commonUtil = new CommonUtil();
    ProgressDialog progressDialog;
    /**
     * Chooses whether the constructor opens a blocking progress dialog; it has no effect on the
     * upload itself.
     */
    Boolean data = false;
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    Calendar mCalendar = Calendar.getInstance();
    DataBaseHelper dbHelper;
    /**
     * Replaced before every request, so each row waits only on its own response.
     */
    RequestFuture<JSONObject> future;
    RequestQueue queue;
    /**
     * Set by every catch block in doInBackground and never reset within this task.
     */
    Boolean fail = false;
    private String TAG = SyncProcess.class.getSimpleName();

    /**
     * The request queue is created per task instance and stopped at the end of doInBackground, so
     * an instance can run only one sync.
     */
    public SyncProcess(Context context, Boolean dataProcess) {
        data = dataProcess;
        ctx = context;
        queue = Volley.newRequestQueue(context);

        if (data) {
            // The dialog is indeterminate and not cancelable, so the user cannot dismiss it with
            // back; only onPostExecute closes it.
            this.progressDialog = ProgressDialog.show(context, "Please Wait", "Syncing Process Running...", true, false);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        dbHelper = new DataBaseHelper(ctx);
        String queryStoreOrder = "SELECT * FROM attendence";
        // A null or empty cursor skips the attendance loop entirely and goes straight to the
        // finally block that starts the event stage.
        cursor = commonUtil.rawQuery(dbHelper, queryStoreOrder);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                Log.v("Cursor Object", DatabaseUtils.dumpCursorToString(cursor));
                // Each pass reads the current row before moving, so the loop relies on rawQuery
                // returning the cursor already positioned on the first row.
                for (int i = 0; i < cursor.getCount(); i++) {
                    try {
                        //  Perform API Here
                        String url = Constants.BASE_URL_CALENDER + "take_attandance.php";
                        Map<String, String> params1 = new HashMap<>();
                        params1.put("user_id", cursor.getString(cursor.getColumnIndexOrThrow("attendence_user_id")));
                        params1.put("api_key", "123");
                        // The attendance timestamp is sent as the server key and is also the value
                        // used later to delete the row locally.
                        params1.put("timestamp_key", cursor.getString(cursor.getColumnIndexOrThrow("attendence_timestamp")));
                        params1.put("total_sms", cursor.getString(cursor.getColumnIndexOrThrow("attendence_totalsms")));
                        params1.put("data", cursor.getString(cursor.getColumnIndexOrThrow("att_data")));
                        params1.put("send_sms", cursor.getString(cursor.getColumnIndexOrThrow("attendence_send_sms_student")));
                        params1.put("send_sms_parent", cursor.getString(cursor.getColumnIndexOrThrow("attendence_send_sms_parant")));
                        params1.put("send_sms_non", cursor.getString(cursor.getColumnIndexOrThrow("attendence_send_sms_non")));
                        params1.put("attandence_date",cursor.getString(cursor.getColumnIndexOrThrow("attendence_date")));

                        Log.e("Params","Param:  "+params1);

                        // The same future is passed as both success and error listener, so either
                        // outcome completes it and unblocks the get call below.
                        future = RequestFuture.newFuture();
                        DataRequest request = new DataRequest(Request.Method.POST, url, params1, future, future);
                        // Gives a 100000 ms timeout with zero retries, so a slow server gets
                        // exactly one attempt of up to 100 seconds per row.
                        request.setRetryPolicy(new DefaultRetryPolicy(100000,
                                0,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        queue.add(request);

                        // Blocks this background thread until the request finishes; a network or
                        // HTTP error surfaces here as an exception and lands in the per-row catch.
                        JSONObject response = future.get();
                        // Only the string "0" in the status field counts as success; a missing
                        // status gives an empty string and takes the failure branch.
                        if (response.optString("status").equalsIgnoreCase("0")) {

                            com.dordazo.classroom.utill.CommonUtil.Notification(ctx, response.optString("msg"), "", "12", "");
                            // Deletes by timestamp, so every queued attendance row sharing the
                            // value, say "1600000000", goes together.
                            String deleQuery = "Delete from attendence WHERE attendence_timestamp='" + cursor.getString(cursor.getColumnIndexOrThrow("attendence_timestamp")) + "'";

                            commonUtil.execSQL(dbHelper, deleQuery);
                        } else {
                            // On failure the row stays in the table, so the next sync run sends it
                            // again.
                            com.dordazo.classroom.utill.CommonUtil.NotificationWithButton(ctx, "Attendence update failed. Click to retry.", "10", response.toString());
                        }
                    } catch (Exception e) {
                        // Catching per row lets one bad row be skipped while the loop continues
                        // with the next.
                        fail = true;
                        e.printStackTrace();
                    }

                    // Runs after the catch, so a row that threw is still stepped past rather than
                    // retried in this loop.
                    cursor.moveToNext();
                }

                cursor.close();
            }
        } catch (Exception e) {
            fail = true;
            e.printStackTrace();
        } finally {
            // Closing here and then querying inside this finally makes the event stage run whether
            // the attendance stage succeeded or threw.
            if (cursor != null) cursor.close();
            try {
                queryStoreOrder = "SELECT * FROM event";
                cursor = commonUtil.rawQuery(dbHelper, queryStoreOrder);

                if (cursor != null && cursor.getCount() > 0) {

                    for (int i = 0; i < cursor.getCount(); i++) {
                        try {
                        Log.v("Cursor Object", DatabaseUtils.dumpCursorToString(cursor));
                        //  Perform API Here
                        String url;

                        Map<String, String> params1 = new HashMap<>();
                        params1.put("user_id", cursor.getString(cursor.getColumnIndexOrThrow("addevent_userid")));
                        params1.put("api_key", "123");
                        params1.put("schedule_type", cursor.getString(cursor.getColumnIndexOrThrow("schdual_type")));
                        params1.put("schedule_date", cursor.getString(cursor.getColumnIndexOrThrow("addevent_date_id")));
                        params1.put("title", cursor.getString(cursor.getColumnIndexOrThrow("addevent_tital")));
                        params1.put("description", cursor.getString(cursor.getColumnIndexOrThrow("addevent_description")));
                        params1.put("start_time", cursor.getString(cursor.getColumnIndexOrThrow("addevent_startdate_id")));
                        params1.put("send_sms", cursor.getString(cursor.getColumnIndexOrThrow("addevenet_send_sms")));
                        params1.put("send_sms_non", cursor.getString(cursor.getColumnIndexOrThrow("addevenet_send_sms_non")));

                        // Schedule type "1" adds an end time; other types send only a start time.
                        if (cursor.getString(cursor.getColumnIndexOrThrow("schdual_type")).equalsIgnoreCase("1")) {

                            params1.put("end_time", cursor.getString(cursor.getColumnIndexOrThrow("addevent_enddate_id")));
                            // Latitude, longitude and address are sent only when the latitude
                            // column is non-empty, so a type "1" row without a location posts no
                            // coordinates.
                            if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow("addevent_location_latitute")))) {

                                params1.put("e_lat", cursor.getString(cursor.getColumnIndexOrThrow("addevent_location_latitute")));
                                params1.put("e_long", cursor.getString(cursor.getColumnIndexOrThrow("addevent_location_longitute")));
                                params1.put("address", cursor.getString(cursor.getColumnIndexOrThrow("address")));
                            }
                        }
                        // The local event id doubles as the server timestamp key and as the delete
                        // key after success.
                        params1.put("timestamp_key", cursor.getString(cursor.getColumnIndexOrThrow("addevent_id")));

                        // If this column is NULL, getString returns null and the call throws,
                        // which the per-row catch turns into a skipped row with fail set.
                        if (!cursor.getString(cursor.getColumnIndexOrThrow("addevent_notification_id")).equalsIgnoreCase("")) {
                            params1.put("notify_at", cursor.getString(cursor.getColumnIndexOrThrow("addevent_notification_id")));
                        }

                        // A row flagged "1" goes to the edit endpoint with the server schedule id
                        // and attachment-deletion flag; any other value creates a new entry with
                        // class, data and SMS count.
                        if (cursor.getString(cursor.getColumnIndexOrThrow("edit")).equalsIgnoreCase("1")) {
                            url = Constants.BASE_URL_CALENDER + "edit_schedule.php";
                            params1.put("del_attachments", cursor.getString(cursor.getColumnIndexOrThrow("delete_all_attechedment")));
                            params1.put("schedule_id", cursor.getString(cursor.getColumnIndexOrThrow("schdual_id")));
                        } else {
                            url = Constants.BASE_URL_CALENDER + "create_event_notes.php";
                            params1.put("class_id", cursor.getString(cursor.getColumnIndexOrThrow("addevenet_class_id")));
                            params1.put("data", cursor.getString(cursor.getColumnIndexOrThrow("data")));
                            params1.put("total_sms", cursor.getString(cursor.getColumnIndexOrThrow("total_sms")));
                        }

                        future = RequestFuture.newFuture();

                        Log.i(TAG, "doInBackground: >> "+params1);

                        // Rows without attachments go as a plain form POST; otherwise the
                        // attachment column is parsed as a JSON array of objects, each giving a
                        // file_path.
                        if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow("attechment")))) {
                            DataRequest request = new DataRequest(Request.Method.POST, url, params1, future, future);
                            request.setRetryPolicy(new DefaultRetryPolicy(100000,
                                    0,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            queue.add(request);
                        } else {
                            JSONArray uploadFileArray = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow("attechment")));
                            // An element that is not an object, or has no file_path, yields a File
                            // built from an empty path.
                            File[] file = new File[uploadFileArray.length()];
                            for (int j = 0; j < uploadFileArray.length(); j++) {
                                Log.i("file",uploadFileArray.optJSONObject(j).optString("file_path"));
                                file[j] = new File(uploadFileArray.optJSONObject(j).optString("file_path"));
                            }

                            params1.put("types", cursor.getString(cursor.getColumnIndexOrThrow("att_type")));
                            Log.i("param",""+params1);
                            // Files are sent under the repeated field name "attachment[]", and the
                            // "types" value rides along with the other form fields.
                            MultipartRequestJson multipartRequest = new MultipartRequestJson(url, future, future, file, params1, "attachment[]");
                            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(100000,
                                    0,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            queue.add(multipartRequest);
                        }
                        // RequestFuture keeps its result once completed, so the second get on the
                        // next line returns the same response without another request.
                        Log.e(TAG, "doInBackground: reponse >>> "+String.valueOf(future.get()));
                        JSONObject response = future.get();
                        if (response.optString("status").equalsIgnoreCase("0")) {

                            // Success passes the server's schedule id and type to the
                            // notification, using category "10".
                            com.dordazo.classroom.utill.CommonUtil.Notification(ctx, response.optString("msg"), response.optString("schedule_id"), "10", response.optString("schedule_type"));

                            String deleQuery = "Delete from event WHERE "
                                    + "addevent_id"
                                    + "='" + cursor.getString(cursor.getColumnIndexOrThrow("addevent_id")) + "'";
                            boolean result = commonUtil.execSQL(dbHelper, deleQuery);

                            // notify receivers about the uploaded event
                            Thread.sleep(5000);
                            // The broadcast goes out only after the five-second pause above, which
                            // holds the background thread and delays every later row by that much;
                            // setPackage keeps it within this app.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("evetnt_upload");
                            broadcastIntent.setPackage(ctx.getPackageName());
                            broadcastIntent.putExtra("evetnt_upload", response.toString());
                            ctx.sendBroadcast(broadcastIntent);
                        } else {

                            // Maps server type "1" to Event, "2" to Note and "4" to Homework; any
                            // other value leaves event_type null, so the message reads "null
                            // posting failed. Click to retry."
                            String event_type = null;
                            String type = response.optString("schedule_type");
                            if (type.equalsIgnoreCase("1")) {
                                event_type = "Event";
                            } else {
                                if (type.equalsIgnoreCase("2")) {
                                    event_type = "Note";
                                } else {
                                    if (type.equalsIgnoreCase("4")) {
                                        event_type = "Homework";
                                    }
                                }
                            }
                            com.dordazo.classroom.utill.CommonUtil.NotificationWithButton(ctx, event_type + " posting failed. Click to retry.", "10", response.toString());

                        }
                        } catch (Exception e) {
                            fail = true;
                            e.printStackTrace();
                        }

                        cursor.moveToNext();
                    }
                    cursor.close();


                }
            } catch (Exception e) {
                fail = true;
                e.printStackTrace();
            } finally {
                // The marks stage is nested in this finally for the same reason: it runs even if
                // the event stage threw.
                if (cursor != null) cursor.close();
                try {
                    queryStoreOrder = "SELECT * FROM marks";
                    cursor = commonUtil.rawQuery(dbHelper, queryStoreOrder);

                    if (cursor != null && cursor.getCount() > 0) {
                        for (int i = 0; i < cursor.getCount(); i++) {
                            try {
                            Log.v("Cursor Object", DatabaseUtils.dumpCursorToString(cursor));
                            //  Perform API Here
                            String url;
                            Map<String, String> params2 = new HashMap<>();
                            params2.put("api_key", "123");
                            params2.put("data", cursor.getString(cursor.getColumnIndexOrThrow("exam_marks_data")));
                            params2.put("timestamp_key", cursor.getString(cursor.getColumnIndexOrThrow("exam_marks_id")));
                            params2.put("send_sms", cursor.getString(cursor.getColumnIndexOrThrow("exam_marks_sms_student")));
                            params2.put("send_sms_parent", cursor.getString(cursor.getColumnIndexOrThrow("exam_marks_parent")));
                            params2.put("send_sms_non", cursor.getString(cursor.getColumnIndexOrThrow("exam_marks_sms_non")));

                            // A row flagged "1" updates existing marks; any other value adds new
                            // exam details.
                            if (cursor.getString(cursor.getColumnIndexOrThrow("exam_marks_add_edit")).equalsIgnoreCase("1")) {
                                url = Constants.BASE_URL_CALENDER + "edit_marks.php";
                            } else {
                                url = Constants.BASE_URL_CALENDER + "add_exam_details.php";
                            }
                            Log.i("Parmas:","Exam Marks Sync:"+params2);
                            future = RequestFuture.newFuture();
                            DataRequest request = new DataRequest(Request.Method.POST, url, params2, future, future);
                            request.setRetryPolicy(new DefaultRetryPolicy(100000,
                                    0,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            queue.add(request);
                            // This waits like the other stages: up to 100 seconds, then the
                            // per-row catch.
                            JSONObject response = future.get();
                            if (response.optString("status").equalsIgnoreCase("0")) {
                                // Marks successes use notification category "11" and carry the
                                // server's exam id.
                                com.dordazo.classroom.utill.CommonUtil.Notification(ctx, response.optString("msg"), response.optString("exam_id"), "11", "");

                                // Deletes by exam_marks_id, the same value sent as timestamp_key.
                                String deleQuery = "Delete from marks WHERE exam_marks_id='" + cursor.getString(cursor.getColumnIndexOrThrow("exam_marks_id")) + "'";
                                commonUtil.execSQL(dbHelper, deleQuery);
                            } else {
                                com.dordazo.classroom.utill.CommonUtil.NotificationWithButton(ctx, "Exam result posting failed. Click to retry.", "10", response.toString());
                            }
                            } catch (Exception e) {
                                fail = true;
                                e.printStackTrace();
                            }
                            cursor.moveToNext();
                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                    fail = true;
                    e.printStackTrace();
                } finally {
                    if (cursor != null) cursor.close();
                }

            }
        }
        // Stops this task's queue after all three stages, so requests added after this point are
        // not processed.
        queue.stop();
        return "Executed";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The dialog exists only when the task was built with dataProcess true, so a null check
        // guards runs without it.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
