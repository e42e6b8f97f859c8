/*
 * A sync is a chain of callbacks. ReadContacts reads the phone book off the main thread,
 * findAppUsers posts every number in one Volley request, and save rewrites the table and ends the
 * service. mSyncing is set in sync and cleared only in save, so a request that arrives during a
 * sync is dropped, not queued. mMyServiceHandler is a static handle that other code can post to
 * while the service is alive.
 */
package com.dordazo.classroom.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dordazo.classroom.db.DatabaseHandler;
import com.dordazo.classroom.model.ContactModel;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.RestApi;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies the address book's phone numbers into the "contacts" table of DatabaseHandler, each
 * marked as app user (1) or not (0) by the backend's Invite_list.php, then broadcasts
 * "SYNC_FINISH" and stops. A sync runs when the service starts and when mMyServiceHandler gets
 * message 0; without an answer from the backend every number is stored as a non-user.
 */
public class Contactfetch extends Service {

    /**
     * Null before onCreate and after onDestroy, so a sender must check it before posting.
     */
    public static Handler mMyServiceHandler = null;
    /**
     * Read and written only in main-thread callbacks (onStartCommand, the handler, onPostExecute
     * and Volley's listeners), so it needs no lock.
     */
    private boolean mSyncing = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // A Handler built without a looper binds to the thread running onCreate, the main thread,
        // so sync runs there.
        mMyServiceHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any other message code is ignored.
                if (msg.what == 0) {
                    sync();
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sync();
        // If the process is killed the service is not restarted, so an interrupted sync is not
        // resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mMyServiceHandler = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void sync() {
        // A second start during a sync is dropped; its caller gets the one SYNC_FINISH of the
        // running sync.
        if (mSyncing) {
            return;
        }
        mSyncing = true;
        new ReadContacts().execute();
    }

    /**
     * Reads number to name from the phone book, one entry per number, separators removed.
     */
    private class ReadContacts extends AsyncTask<Void, Void, Map<String, String>> {
        @Override
        protected Map<String, String> doInBackground(Void... voids) {
            Map<String, String> contacts = new LinkedHashMap<>();
            // Sorting by display name makes the LinkedHashMap keep name order. When a number is
            // repeated, the alphabetically first name wins.
            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "display_name ASC");
            // A null cursor yields an empty map, and the sync still continues: the table is
            // cleared and left empty.
            if (phones != null) {
                while (phones.moveToNext()) {
                    String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    // stripSeparators removes spaces, dashes and brackets, so "+1 555-0100"
                    // becomes "+15550100" and variants of one number collapse into one key.
                    String number = PhoneNumberUtils.stripSeparators(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    // Empty numbers are skipped, and a repeated number keeps its first name.
                    if (!TextUtils.isEmpty(number) && !contacts.containsKey(number)) {
                        contacts.put(number, name);
                    }
                }
                phones.close();
            }
            return contacts;
        }

        @Override
        protected void onPostExecute(Map<String, String> contacts) {
            // onPostExecute runs on the main thread, so the request and its listeners start from
            // there.
            findAppUsers(contacts);
        }
    }

    private void findAppUsers(final Map<String, String> contacts) {
        StringRequest request = new StringRequest(Request.Method.POST, RestApi.inviteList().toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Set<String> users = new HashSet<>();
                        try {
                            JSONArray info = new JSONObject(response).optJSONArray("info");
                            // With no "info" array the loop does not run, and every number is
                            // saved as 0.
                            for (int i = 0; info != null && i < info.length(); i++) {
                                // contains in save is an exact string match, so a number the
                                // backend returns in another form is stored as 0.
                                users.add(info.optJSONObject(i).optString("mobile"));
                            }
                        } catch (JSONException e) {
                            // An unparseable reply throws before anything is added, so users stays
                            // empty and every number is stored as 0.
                            e.printStackTrace();
                        }
                        save(contacts, users);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Saving even on error resets mSyncing and still sends SYNC_FINISH; otherwise
                // every later sync would be dropped.
                save(contacts, new HashSet<String>());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", new CareerKhojjLogin(Contactfetch.this).getUserId());
                // One comma-joined list for all numbers, e.g. keys "111" and "222" send "111,222".
                params.put("mobile", TextUtils.join(",", contacts.keySet()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // A 60-second timeout and zero retries allow one attempt: a slow backend reaches the error
        // listener after 60 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, "contact_sync");
    }

    private void save(Map<String, String> contacts, Set<String> users) {
        DatabaseHandler db = new DatabaseHandler(this);
        // The table is replaced wholesale, so numbers removed from the phone book disappear from
        // it too.
        db.deleteAllContact();
        for (Map.Entry<String, String> contact : contacts.entrySet()) {
            db.addContact(new ContactModel(contact.getValue(), contact.getKey(), users.contains(contact.getKey()) ? 1 : 0));
        }
        mSyncing = false;
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(new Intent("SYNC_FINISH").setPackage(getPackageName()));
        // Stopping triggers onDestroy, which nulls mMyServiceHandler, so a message needs the
        // service started again.
        stopSelf();
    }
}
