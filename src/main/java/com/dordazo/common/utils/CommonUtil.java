/*
 * Shared Android helpers for activities: progress, toast and alert dialogs, list-height and
 * dp-to-pixel sizing, connectivity and GPS checks, a rounded-corner bitmap, a list picker that
 * writes a code into an EditText tag, and instance methods for raw SQLite access through a
 * DataBaseHelper. The progress helpers share one static dialog, so each show must be paired with
 * cancelProgressDialog. The database methods share the instance field sqLiteDatabase.
 * changeInstitute confirms a switch and posts it to the server through Volley; on success,
 * saveInstituteDetail stores the choice and restarts into the screen chosen from the stored role
 * and flags. redirectToBack makes the same choice without a server call.
 */
package com.dordazo.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.activityViews.LoginActivity;
import com.dordazo.activityViews.SharedPreferenceClass;
import com.dordazo.activityViews.StartActivity;
import com.dordazo.calenderModule.CalenderActivity;
import com.dordazo.calenderModule.ParentDashboard;
import com.dordazo.calenderModule.utill.DataBaseHelper;
import com.dordazo.classroom.ClassroomActivity;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.StdSessionManager;
import com.dordazo.common.Utility;
import com.dordazo.webserviceConstant.AppController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static UI helpers sit beside instance database helpers; only rawQuery, execSQL, insert and
 * update need an instance, because they share the sqLiteDatabase field.
 */
public class CommonUtil {

    /**
     * Holds the most recent dialog from either show method; a second show before a cancel replaces
     * the reference, leaving the earlier dialog on screen with nothing here to cancel it.
     */
    static ProgressDialog pDialog;
    /**
     * Set by every database method on this instance to the database it just opened, and read again
     * by that same call right after.
     */
    SQLiteDatabase sqLiteDatabase;

    /* A progress dialog */
    public static void showProgressDialog(Activity mContext, String message) {
        // Any exception while creating or showing the dialog is printed and swallowed, so callers
        // get no signal that it did not appear.
        try {
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage(message);
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showProgressDialogNotDismiss(Activity mContext, String message) {
        try {
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage(message);
            // Unlike showProgressDialog, back presses and outside touches cannot close this one,
            // so the caller must reach cancelProgressDialog on every path.
            pDialog.setCancelable(false);
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* cancel a progress dialog */
    public static void cancelProgressDialog() {
        // Does nothing before the first show; the reference is kept after cancel, so a second call
        // cancels the same dialog again, as changeInstitute does.
        if (pDialog != null) {
            try {
                pDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* internet error */
    public static void internetError(Activity mContext) {
        Toast.makeText(mContext, "Internet Error", Toast.LENGTH_SHORT).show();
    }


    public static void noDataFound(Activity mContext) {
        Toast.makeText(mContext, "No data found", Toast.LENGTH_SHORT).show();
    }


    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        // Sums the padding, every row's natural height and the dividers between rows; e.g. 8+8
        // padding, three 50-pixel rows and a 2-pixel divider give 16+150+2*2 = 170 pixels.
        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // Rows that are ViewGroups get WRAP_CONTENT params so their measure pass has layout
            // params to read.
            if (listItem instanceof ViewGroup) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
            // whatever the list's width.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one, clamped to zero for an empty
        // adapter.
        layoutParams.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(layoutParams);
    }


    /* simple alert dialog */
    public static void alertBox(Context context, String title, String str) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(str);
        // A null listener makes OK simply close the dialog.
        alert.setPositiveButton("OK", null);
        alert.show();
    }

    /* for Email Validation */
    public static boolean isValidEmail(CharSequence strEmail) {
        // Null or empty input returns false before the pattern is applied.
        return !TextUtils.isEmpty(strEmail) && Patterns.EMAIL_ADDRESS.matcher(strEmail).matches();
    }


    /* to check gps on or off */
    public static boolean isGPS(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports whether the GPS provider is switched on, not whether a location fix is
        // available.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

    }


    /* volley network error handling */
    public static void volleyErrorHandler(
            VolleyError error, final Activity mContext) {
        NetworkResponse response = null;
        // Each listed Volley error type contributes its networkResponse; a ParseError leaves
        // response null, so nothing is shown for it.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            response = error.networkResponse;
        } else if (error instanceof AuthFailureError) {
            response = error.networkResponse;
        } else if (error instanceof ServerError) {
            response = error.networkResponse;
        } else if (error instanceof NetworkError) {
            response = error.networkResponse;
        } else if (error instanceof ParseError) {
        }

        // Only a 404 that carried a body produces a message; every other failure, including one
        // without a response, ends silently.
        if (response != null && response.data != null) {
            switch (response.statusCode) {
                case 404:
                    Toast.makeText(mContext, "Page not found ERROR 404", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    }

    // converting dp to pixel
    public static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi/160 scales against the 160 dpi baseline, e.g. 10 dp at 480 dpi gives 30 px.
        // The cast truncates, so 1.5 dp at 240 dpi gives 2.25 and returns 2.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;


    }


    /* checking internet connection is available or not */
    public static boolean isInternetAvailabel(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From Lollipop on, every network is checked and any one in CONNECTED state returns true;
        // older versions read getAllNetworkInfo instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = cm.getAllNetworks();
            for (Network mNetwork : networks) {
                NetworkInfo networkInfo = cm.getNetworkInfo(mNetwork);
                if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        } else {
            if (cm != null) {
                NetworkInfo[] info = cm.getAllNetworkInfo();
                if (info != null) {
                    for (NetworkInfo anInfo : info) {
                        if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }


        // Reached when no network is connected, including when the list of networks is empty.
        return false;
    }


    public static Bitmap getRoundedCornerImage(Bitmap bitmap) {
        // ARGB_8888 gives the output an alpha channel, so the cut-away corners can stay
        // transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // draw the rounded mask on a transparent background
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectf = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);

        // Corner radii are a fixed 100 pixels, so a side of 200 pixels or less comes out fully
        // rounded.
        canvas.drawRoundRect(rectf, 100f, 100f, paint);
        // change paint for drawing bitmap
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps bitmap pixels only where the mask drawn above has alpha, so only the mask's
        // alpha matters and its grey never shows.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }


    /**
     * Latest dialog from openDialogs; the item listener dismisses whatever this holds at click
     * time.
     */
    private static android.support.v7.app.AlertDialog alert;

    /**
     * List items come from the inflated layout itself, since no adapter is set here; each item
     * must be a String, because the click handler casts it.
     */
    public static void openDialogs(final Activity mContext, final EditText getTagText, int layout, int list_id, final Boolean firstCharOnly, final Boolean statusnotify) {

        try {
            AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mContext);
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View mView = mInflater.inflate(
                    layout, null);
            ListView listview = (ListView) mView.findViewById(list_id);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    String getDropDownText = (String) parent
                            .getItemAtPosition(position);
                    String status = null;
                    // Reminder mode maps the four labels to codes "1" to "4", e.g. "15 min Before"
                    // sets tag "2"; a label outside those four leaves the tag null.
                    if (statusnotify) {
                        if (getDropDownText.equalsIgnoreCase("5 min Before")) {
                            status = "1";
                        } else if (getDropDownText.equalsIgnoreCase("15 min Before")) {
                            status = "2";

                        } else if (getDropDownText.equalsIgnoreCase("1 hour Before")) {
                            status = "3";
                            Log.i("stasf", "" + status);

                        } else if (getDropDownText.equalsIgnoreCase("1 day Before")) {

                            status = "4";
                            Log.i("sta", "" + status);

                        }
                        getTagText.setTag(status);
                        Log.i("notification tag", (String) getTagText.getTag());
                    } else {
                        // Otherwise "Yes" sets "1" and "No" sets "0", compared ignoring case.
                        if (getDropDownText.equalsIgnoreCase("Yes")) {
                            status = "1";
                            Log.i("yes sms", "" + status);

                        } else if (getDropDownText.equalsIgnoreCase("No")) {
                            status = "0";
                            Log.i("No sms", "" + status);

                        }
                        getTagText.setTag(status);
                        Log.i("sms tag", (String) getTagText.getTag());

                    }

                    // The shown text is set independently of the tag, e.g. "Yes" with
                    // firstCharOnly shows "Y" while the tag is "1".
                    if (firstCharOnly) {

                        getTagText.setText("" + getDropDownText.substring(0, 1));

                    } else {

                        getTagText.setText("" + getDropDownText);
                    }

                    // alert is assigned before show, so it already holds this dialog when any item
                    // can be clicked; one choice closes the picker.
                    alert.dismiss();
                }
            });
            mAlertDialog.setView(mView);
            mAlertDialog.setCancelable(true);
            alert = mAlertDialog.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // Getting data from DB
    public Cursor rawQuery(DataBaseHelper dbHelper, String sqlQuery) {

        // Returns a cursor already moved to its first row. It returns null when the database could
        // not be opened or the query threw. Closing the cursor closes the database.
        Log.i("sqlQuery", sqlQuery);

        Cursor curs = null;


        try {
            sqLiteDatabase = dbHelper.openDataBase();

            if (sqLiteDatabase != null) {
                // Captured in a final local because the field is overwritten by later calls, so
                // closing the wrapper closes the database this cursor came from.
                final SQLiteDatabase database = sqLiteDatabase;
                // Rows past the cursor's first window are read from the database, so it stays
                // open until the cursor is closed.
                curs = new CursorWrapper(sqLiteDatabase.rawQuery(sqlQuery, null)) {
                    @Override
                    public void close() {
                        super.close();
                        database.close();
                    }
                };
                // Positions on the first row so callers can read it at once; on an empty result
                // this returns false, so callers must check getCount before reading.
                curs.moveToFirst();


            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return curs;
    }

    // executes any SQL statement except "SELECT" queries
    public Boolean execSQL(DataBaseHelper dbHelper, String sqlQuery) {
        // Returns true only when execSQL finished without throwing; the finally block closes the
        // database either way.
        Boolean check = false;
        try {

            sqLiteDatabase = dbHelper.getWritableDatabase();
            sqLiteDatabase.execSQL(sqlQuery);

            check = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }


        return check;
    }


    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails; with a
     * null nullColumnHack an empty ContentValues cannot be inserted.
     */
    public long insert(DataBaseHelper dbHelper, String DATABASE_TABLE, ContentValues cv) {

        sqLiteDatabase = dbHelper.getReadableDatabase();

        long id = 0l;

        String nullColumnHack = null;

        id = sqLiteDatabase.insert(DATABASE_TABLE, nullColumnHack, cv);

        return id;
    }

    public long update(DataBaseHelper dbHelper, String DATABASE_TABLE, ContentValues cv, String id) {

        long rowsAffected;

        sqLiteDatabase = dbHelper.getReadableDatabase();

        // Targets the single row whose _id equals id, e.g. id "7" gives the clause _id=7; the
        // returned count is 0 when no row matches.
        String where = "_id=" + id;

        rowsAffected = sqLiteDatabase.update(DATABASE_TABLE, cv, where, null);

        return rowsAffected;
    }

    /**
     * Confirms and then performs a switch to the institute at position in insNameArrayList; the
     * CANCEL, offline and failure paths put the spinner back on the stored selected institute,
     * found by name with indexOf.
     */
    public static void changeInstitute(final Activity mContext, final List<String> insNameArrayList,
                                       final int position, final Spinner spinner, final DrawerLayout drawer) {

        if (isInternetAvailabel(mContext)) {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(mContext);
            // Not cancelable, so the dialog closes only through OK or CANCEL.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage("Are you sure you want change Institute?");
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (Utility.isOnline(mContext)) {
                        // update the selected institute at the server

                        drawer.closeDrawers();
                        CommonUtil.showProgressDialog(mContext, "get data..");
                        String url = com.dordazo.classroom.utill.Constants.BASE_URL + "update_institute.php";
                        final Map<String, String> params = new HashMap<>();
                        // Sends the stored user id under the key's own name and the institute id
                        // looked up by its display name.
                        params.put(Constants.PrefKeys.PREF_USER_ID, SharedPreferenceUtil.getString(Constants.PrefKeys.PREF_USER_ID, ""));
                        params.put("i_id", SharedPreferenceClass.getInstituteId(insNameArrayList.get(position)));

                        Log.i("params", params.toString());
                        final DataRequest dataRequest = new DataRequest(
                                Request.Method.POST, url, params,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(
                                            JSONObject response) {
                                        CommonUtil.cancelProgressDialog();
                                        // Status "0" means success here, after which the choice is
                                        // saved and the activity restarted; any other status
                                        // restores the spinner and shows the server's msg.
                                        if (response.optString("status").equalsIgnoreCase("0")) {
                                            CommonUtil.cancelProgressDialog();
                                            saveInstituteDetail(insNameArrayList.get(position), mContext);
                                        } else {
                                            spinner.setSelection(insNameArrayList.indexOf(SharedPreferenceUtil.getString(Constants.PrefKeys.SELECTED_INST, "")));
                                            Toast.makeText(mContext, response.optString("msg"), Toast.LENGTH_LONG).show();
                                            CommonUtil.cancelProgressDialog();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                CommonUtil.cancelProgressDialog();
                                spinner.setSelection(insNameArrayList.indexOf(SharedPreferenceUtil.getString(Constants.PrefKeys.SELECTED_INST, "")));
                            }
                        });

                        int socketTimeout = 20000;
                        // 20-second timeout with zero retries, so a slow server fails once instead
                        // of sending the switch again.
                        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                        dataRequest.setRetryPolicy(policy);
                        AppController.getInstance().addToRequestQueue(dataRequest,
                                "getClassList");
                    }
                }
            });

            alertDialogBuilder.setNeutralButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    spinner.setSelection(insNameArrayList.indexOf(SharedPreferenceUtil.getString(Constants.PrefKeys.SELECTED_INST, "")));
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.create();
            alertDialogBuilder.show();
        } else {
            // Offline, no dialog is shown and the spinner just returns to the saved institute.
            spinner.setSelection(insNameArrayList.indexOf(SharedPreferenceUtil.getString(Constants.PrefKeys.SELECTED_INST, "")));
        }

    }

    /**
     * Stores the new institute in both preference stores, then restarts into the screen matching
     * the stored flags; every branch finishes the current activity.
     */
    private static void saveInstituteDetail(String instituteName, Activity
            mContext) {
        // save the selected Institute name
        SharedPreferenceClass.saveInstituteDetail(instituteName);
        SharedPreferenceUtil.putValue(Constants.PrefKeys.SELECTED_INST, instituteName);
        SharedPreferenceUtil.save();

        // is_logout_user "1" takes priority: the session ends and the login screen opens.
        if (SharedPreferenceUtil.getString("is_logout_user", "0").equalsIgnoreCase("1")) {
            StdSessionManager session = new StdSessionManager(mContext);
            session.logoutUser();
            mContext.startActivity(new Intent(mContext, LoginActivity.class));
            mContext.finish();

        } else {

            // Role "4" opens ParentDashboard in both branches; otherwise a calendar-only institute
            // opens CalenderActivity and any other opens ClassroomActivity.
            if (SharedPreferenceUtil.getString("is_calender_only", "0").equalsIgnoreCase("1")) {
                // calendar-only institute
                if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4")) {
                    mContext.startActivity(new Intent(mContext, ParentDashboard.class));
                    mContext.finish();
                } else {
                    mContext.startActivity(new Intent(mContext, CalenderActivity.class));
                    mContext.finish();
                }
            } else {
                if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4")) {
                    mContext.startActivity(new Intent(mContext, ParentDashboard.class));
                    mContext.finish();

                } else {
                    Intent mIntent = new Intent(mContext, ClassroomActivity.class);
                    mContext.startActivity(mIntent);
                    mContext.finish();
                }
            }
        }
    }

    /**
     * Uses the same role and calendar-only routing as saveInstituteDetail, but the default screen
     * is StartActivity. The current activity is finished only on the non-calendar-only branch, so
     * on the calendar-only branch it stays beneath the new screen.
     */
    public static void redirectToBack(Activity mContext) {

        if (SharedPreferenceUtil.getString("is_calender_only", "0").equalsIgnoreCase("1")) {
            if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4")) {
                mContext.startActivity(new Intent(mContext, ParentDashboard.class));
            } else {
                mContext.startActivity(new Intent(mContext, CalenderActivity.class));
            }
        } else {
            if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4")) {
                mContext.startActivity(new Intent(mContext, ParentDashboard.class));
            } else {
                mContext.startActivity(new Intent(mContext, StartActivity.class));
            }
            mContext.finish();
        }

    }

}
