package com.dordazo.testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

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
import android.widget.EditText;

import com.dordazo.R;
import com.dordazo.activityViews.LoginActivity;
import com.dordazo.calenderModule.utill.DataBaseHelper;

import com.dordazo.stubserver.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import java.util.function.BooleanSupplier;

/**
 * Test support: one backend stand-in per JVM, used as the app's HTTP proxy, and a wait that keeps
 * the main looper running while Volley answers on its own threads.
 */
public final class Backend {

    private static BackendServer server;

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
        return server;
    }

    /**
     * Logs in through the real login screen (country code +91) and returns the Intent of the home
     * screen it starts; the session and preferences are then as the app left them.
     */
    public static Intent login(String mobile, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_login_edt_user_name)).setText(mobile);
        ((EditText) activity.findViewById(R.id.activity_login_edt_password)).setText(password);
        activity.findViewById(R.id.activity_login_btn_login).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds; fails after about 10 seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("Condition not met within 10 s");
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

    /** The dialog shown last, once one shows (a reply may be what opens it). */
    public static Dialog dialog() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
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
}
