package com.dordazo.activityViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.dordazo.R;
import com.dordazo.calenderModule.CalenderActivity;
import com.dordazo.calenderModule.ParentDashboard;
import com.dordazo.stubserver.Store;
import com.dordazo.testsupport.Backend;
import com.mpt.storage.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Store store;

    @Before
    public void setUp() {
        store = Backend.start().store();
        store.reset();
    }

    @Test
    public void studentLogsInToTheHomeWithTheDeviceRegistered() {
        Intent home = Backend.login("9000000003", "student123");
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        // only the success path of ckapiregdvcid.php passes the picture on
        assertTrue(home.hasExtra("profile_pic"));
        assertEquals(Backend.pushKey(), store.user("103").optString("dvcid"));
    }

    @Test
    public void parentAndCalendarOnlyMembersLandOnTheirHomes() {
        assertEquals(ParentDashboard.class.getName(), Backend.login("9000000005", "parent123").getComponent().getClassName());
        assertEquals(CalenderActivity.class.getName(), Backend.login("9000000007", "faculty123").getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndEmptyFieldsAreCaught() {
        Backend.login("9000000003", "student123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_btn_login).performClick();
        assertEquals(login.getString(R.string.activity_login_email_password_validation), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.activity_login_edt_user_name)).setText("9000000003");
        ((EditText) login.findViewById(R.id.activity_login_edt_password)).setText("wrong");
        login.findViewById(R.id.activity_login_btn_login).performClick();
        Backend.await(() -> "Incorrect password".equals(Backend.alertMessage()));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        // the failure reply's blank fields leave the earlier user's session as it was
        assertEquals("103 3", SharedPreferenceUtil.getString("user_id", "") + " " + SharedPreferenceUtil.getString("role", ""));
    }

    @Test
    public void backReturnsToTheSplashScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onBackPressed();
        assertEquals(SplashPagerActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetByOtpAndTheNewOneLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_btn_forgotpass).performClick();
        Dialog mobile = ShadowDialog.getLatestDialog();
        ((EditText) mobile.findViewById(R.id.dialog_forget_mail)).setText("9000000003");
        mobile.findViewById(R.id.dialog_forget_ok).performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Enter_otp) != null);

        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.dialog_Enter_otp)).setText("0000");
        otp.findViewById(R.id.dialog_enter_ok).performClick();
        Backend.await(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) otp.findViewById(R.id.dialog_Enter_otp)).setText(store.lastOtp("919000000003"));
        otp.findViewById(R.id.dialog_enter_ok).performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_change_password) != null);
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.dialog_change_password)).setText("fresh456");
        ((EditText) change.findViewById(R.id.dialog_change_password_confirm)).setText("Fresh456");
        change.findViewById(R.id.dialog_change_password_ok).performClick();
        assertSame(change, ShadowDialog.getLatestDialog()); // nothing is sent while the two differ
        ((EditText) change.findViewById(R.id.dialog_change_password_confirm)).setText("fresh456");
        change.findViewById(R.id.dialog_change_password_ok).performClick();
        Backend.await(() -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(StartActivity.class.getName(), Backend.login("9000000003", "fresh456").getComponent().getClassName());
    }
}
