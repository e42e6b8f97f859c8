/*
 * Robolectric tests of member sign-up against the stub backend. A screen opened from the splash
 * screen's Join Now is filled in, with country and city chosen through picker activities. The test
 * then submits, waits for the OTP dialog, and enters the code the store last sent. The success
 * alert then leads to RegistrationPhaseTwoo and on to login. A two-step flow through
 * RegistrationActivityPhase1 and Phase2 must attach the device's push key. Wrong codes, a taken
 * number, a mismatched OTP and empty fields must be refused. The policy links must load real pages
 * from the server.
 */
package com.dordazo.activityViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dordazo.R;
import com.dordazo.stubserver.Store;
import com.dordazo.testsupport.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    private Store store;

    @Before
    public void setUp() {
        // The store is reset so that users registered by one test do not collide with the same
        // number in another.
        store = Backend.start().store();
        store.reset();
    }

    /** The registration screen as the splash screen's Join Now opens it. */
    private RegistrationActivity open() {
        // A push key is put in place before any screen reads it. Later calls return the same key,
        // which the tests compare with the stored dvcid.
        Backend.pushKey();
        SplashPagerActivity splash = Robolectric.buildActivity(SplashPagerActivity.class).setup().get();
        splash.findViewById(R.id.activity_splash_pager_btn_join_now).performClick();
        // The registration screen is built from the intent the Join Now click recorded, just as
        // the app would start it.
        return Robolectric.buildActivity(RegistrationActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Clicks a field that opens a picker, picks a row there and hands the result back. */
    private static void pick(Activity screen, int field, Class<? extends Activity> picker, int listId, int row) {
        screen.findViewById(field).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        // The field must start exactly the expected picker; otherwise building the wrong activity
        // would fail in a less obvious way.
        assertEquals(picker.getName(), request.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(picker, request).setup().get();
        ListView list = (ListView) chooser.findViewById(listId);
        // The picker fills its list asynchronously, so the test waits until the wanted row exists.
        // For example, row 1 needs at least two items.
        Backend.await(() -> list.getAdapter().getCount() > row);
        // The view is null and the id equals the position; the picker sets its result from the
        // clicked row.
        list.performItemClick(null, row, row);
        // The picker's result code and intent are handed back by hand, since Robolectric does not
        // return results between activities.
        shadowOf(screen).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /**
     * The password is always "secret99", which the first test later uses to log in.
     */
    private static void fill(RegistrationActivity screen, String name, String mobile, String code) {
        ((EditText) screen.findViewById(R.id.activity_register_edt_name)).setText(name);
        ((EditText) screen.findViewById(R.id.activity_register_edt_password)).setText("secret99");
        ((EditText) screen.findViewById(R.id.activity_register_edt_mobile_number)).setText(mobile);
        ((EditText) screen.findViewById(R.id.activity_register_phase_two_edt_enter_code)).setText(code);
    }

    private static String text(Activity screen, int id) {
        // Every field read through this helper is an EditText, including the country and city
        // fields filled by pickers.
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void newMemberRegistersWithThePickedCountryAndCityThenLogsIn() {
        RegistrationActivity screen = open();
        pick(screen, R.id.activity_register_edt_country, CountrySelectActivity.class, R.id.lvCountryList, 0);
        // Row 0 of the country list is expected to fill in the dialling prefix.
        assertEquals("+91", text(screen, R.id.activity_register_edt_country));
        pick(screen, R.id.activity_register_edt_city, CitySelectActivity.class, R.id.lvCityList, 1);
        assertEquals("Mumbai", text(screen, R.id.activity_register_edt_city));
        fill(screen, "Meera Nair", "9000000010", "GVA2024");
        screen.findViewById(R.id.activity_register_btn_submit).performClick();

        Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.popup_edt_otp) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.popup_edt_otp)).setText(store.lastOtp("919000000010"));
        otp.findViewById(R.id.popup_otp_verify).performClick();
        // Verification is asynchronous; the success alert's message shows that the server accepted
        // the OTP.
        Backend.await(() -> "Registration Successfully Completed".equals(Backend.alertMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The welcome screen starts only after the alert's button is handled, so the test waits
        // for the recorded intent.
        Backend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent welcome = shadowOf(screen).getNextStartedActivity();
        assertEquals(RegistrationPhaseTwoo.class.getName(), welcome.getComponent().getClassName());
        // The name typed on the form is passed on to the welcome screen.
        assertEquals("Meera Nair", welcome.getStringExtra("name"));
        RegistrationPhaseTwoo done = Robolectric.buildActivity(RegistrationPhaseTwoo.class, welcome).setup().get();
        done.findViewById(R.id.btnRegistrationLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());

        // The stored city must be the picked one, not a typed one.
        assertEquals("Mumbai", store.userByMobile("919000000010").optString("city"));
        // The device's push key must be saved on the new user.
        assertEquals(Backend.pushKey(), store.userByMobile("919000000010").optString("dvcid"));
        // Login with the new credentials must lead to the home screen.
        assertEquals(StartActivity.class.getName(), Backend.login("9000000010", "secret99").getComponent().getClassName());
    }

    @Test
    public void aNumberRegisteredInTwoStepsHasThisDeviceAdded() {
        Backend.pushKey();
        RegistrationActivityPhase1 first = Robolectric.buildActivity(RegistrationActivityPhase1.class).setup().get();
        ((EditText) first.findViewById(R.id.activity_register_phase1_edt_mobile_number)).setText("9000000010");
        first.findViewById(R.id.activity_register_phase1_btn_submit).performClick();
        // The phase-one check asks the server about the number and offers to continue when it is
        // unknown.
        Backend.await(() -> "+919000000010 is not registered yet. Continue to register it.".equals(Backend.alertMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> shadowOf(first).peekNextStartedActivity() != null);
        // The second phase is built from the intent phase one started once the alert was
        // confirmed.
        RegistrationActivityPhase2 second = Robolectric.buildActivity(RegistrationActivityPhase2.class, shadowOf(first).getNextStartedActivity()).setup().get();
        ((EditText) second.findViewById(R.id.activity_register_edt_name)).setText("Meera Nair");
        ((EditText) second.findViewById(R.id.activity_register_edt_password)).setText("secret99");
        ((EditText) second.findViewById(R.id.activity_register_phase_two_edt_enter_code)).setText("GVA2024");
        second.findViewById(R.id.activity_register_btn_submit).performClick();

        Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.popup_edt_otp) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.popup_edt_otp)).setText(store.lastOtp("919000000010"));
        otp.findViewById(R.id.popup_otp_verify).performClick();
        Backend.await(() -> "Registration Successfully Completed".equals(Backend.alertMessage()));
        // Registering in two steps must still store this device's push key on the user.
        assertEquals(Backend.pushKey(), store.userByMobile("919000000010").optString("dvcid"));
    }

    @Test
    public void wrongCodeRegisteredMobileWrongOtpAndEmptyFieldsAreRefused() {
        RegistrationActivity screen = open();
        ((EditText) screen.findViewById(R.id.activity_register_edt_country)).setText("+91");
        ((EditText) screen.findViewById(R.id.activity_register_edt_city)).setText("Pune");
        // With only country and city set, the form's own check refuses the submit without any
        // server call. That is why the alert is read at once rather than awaited.
        screen.findViewById(R.id.activity_register_btn_submit).performClick();
        assertEquals("Make sure all fields are correct!", Backend.alertMessage());

        fill(screen, "Meera Nair", "9000000010", "WRONG1");
        screen.findViewById(R.id.activity_register_btn_submit).performClick();
        // The server rejects the registration code, and its message is shown as a toast.
        Backend.await(() -> "Invalid registration code".equals(ShadowToast.getTextOfLatestToast()));

        // This number already belongs to the student account seeded in the store.
        fill(screen, "Meera Nair", "9000000003", "GVA2024");
        screen.findViewById(R.id.activity_register_btn_submit).performClick();
        Backend.await(() -> "Mobile Number Already Exsist".equals(ShadowToast.getTextOfLatestToast()));

        fill(screen, "Meera Nair", "9000000010", "GVA2024");
        screen.findViewById(R.id.activity_register_btn_submit).performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.popup_edt_otp) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.popup_edt_otp)).setText("0000");
        // A code that does not match gives an immediate toast.
        otp.findViewById(R.id.popup_otp_verify).performClick();
        assertEquals("OOPS! OTP does not match.", ShadowToast.getTextOfLatestToast());
        // After the refused OTP, the number must still be unregistered on the server.
        assertNull(store.userByMobile("919000000010"));
    }

    @Test
    public void privacyPolicyAndTermsLinksOpenTheServersPages() throws Exception {
        RegistrationActivity screen = open();
        // Both links are checked the same way; only the expected page heading differs.
        for (int link : new int[]{R.id.tv_privacy_policy, R.id.tv_terms_condition}) {
            screen.findViewById(link).performClick();
            Intent browse = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browse.getAction());
            // The intent's URL is really fetched from the stub server, and try-with-resources
            // closes the stream.
            try (InputStream in = new URL(browse.getDataString()).openStream()) {
                String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // The page text is the failure message, so a wrong page shows its content in the
                // test output.
                assertTrue(page, page.contains(link == R.id.tv_privacy_policy ? "<h1>Privacy policy" : "<h1>Terms &"));
            }
        }
    }
}
