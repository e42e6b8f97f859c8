package com.dordazo.testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dordazo.R;
import com.dordazo.activityViews.LoginActivity;
import com.dordazo.calenderModule.utill.DataBaseHelper;
import com.dordazo.common.GcmMessageHandler;

import com.dordazo.stubserver.BackendServer;
import com.dordazo.webserviceConstant.AppController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test support: one backend stand-in per JVM, used as the app's HTTP proxy, and a wait that keeps
 * the main looper running while Volley answers on its own threads.
 */
public final class Backend {

    private static BackendServer server;
    private static RequestQueue queue;

    private Backend() {
    }

    /** Starts the server on first use, points HTTP at it and returns it (data as left; store().reset() reloads the seed). */
    public static synchronized BackendServer start() {
        // Spinners report a selection when they lay it out, as on a device, not at setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        if (server == null) {
            server = BackendServer.start(0);
        }
        server.useAsProxy();
        // Answers still due to an earlier test's screens are dropped, not delivered into this one.
        RequestQueue current = AppController.getInstance().getRequestQueue();
        if (queue != null && queue != current) queue.cancelAll(request -> true);
        queue = current;
        return server;
    }

    /**
     * Logs in through the real login screen (country code +91) and returns the Intent of the home
     * screen it starts; the session and preferences are then as the app left them.
     */
    public static Intent login(String mobile, String password) {
        pushKey();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_login_edt_user_name)).setText(mobile);
        ((EditText) activity.findViewById(R.id.activity_login_edt_password)).setText(password);
        activity.findViewById(R.id.activity_login_btn_login).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The device push key, once the app has stored it: AppController registers it on a background
     * thread at start, and the login and registration screens read it when they are created.
     */
    public static String pushKey() {
        Context app = RuntimeEnvironment.getApplication();
        await(() -> GcmMessageHandler.getSessionPushKey(app) != null);
        return GcmMessageHandler.getSessionPushKey(app);
    }

    /** The message of the latest alert (Utility.showMessage, ProgressDialog), or null. */
    public static String alertMessage() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence message = dialog == null ? null : shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    /** Runs the main looper until the condition holds; fails after about 30 seconds (a slow machine still passes). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("Condition not met within 30 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Points the calendar's local queue (DataBaseHelper, which keeps the path it read when its
     * class first loaded) at this test's data folder: each Robolectric test has its own.
     */
    public static void useTestDatabaseFolder() {
        try {
            Field path = DataBaseHelper.class.getDeclaredField("DB_PATH");
            path.setAccessible(true);
            path.set(null, RuntimeEnvironment.getApplication().getApplicationInfo().dataDir + "/databases/");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dialog shown last that still shows, once one does (a reply may be what opens it); progress dialogs aside. */
    public static Dialog dialog() {
        Dialog[] showing = new Dialog[1];
        await(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && showing[0] == null; i--) {
                if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) showing[0] = shown.get(i);
            }
            return showing[0] != null;
        });
        return showing[0];
    }

    /** Sets the date picker dialog shown last to a day (month 1-12) and presses its OK. */
    public static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Measures and lays a view out 480 px wide, so a list's rows exist as child views. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 480, view.getMeasuredHeight());
    }

    /**
     * Waits for the notification with this id (the background sync posts one per upload once the
     * server has answered, so its blocking request is done by then) and returns it.
     */
    public static Notification awaitNotification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(manager).getNotification(id) != null);
        return shadowOf(manager).getNotification(id);
    }

    /** The text of the view with this id in each row of a list or grid, as its adapter draws them. */
    public static List<String> rowTexts(AdapterView<?> list, int textViewId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textViewId)).getText().toString());
        }
        return texts;
    }

    /** Clicks the first row showing this text and returns the Intent it started (or null). */
    public static Intent clickRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return shadowOf((Activity) list.getContext()).getNextStartedActivity();
            }
        }
        fail("No row shows " + text);
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
