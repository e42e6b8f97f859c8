/*
 * Logs in, opens settings from the home screen, and flips the sound and vibration switches. It
 * then checks that both are stored as false and that a fresh settings screen built from the same
 * intent shows them off.
 */
package com.dordazo.activityViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SwitchCompat;

import com.dordazo.R;
import com.dordazo.testsupport.Backend;
import com.mpt.storage.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        // A reset store gives the login below a known student account.
        Backend.start().store().reset();
    }

    @Test
    public void soundAndVibrationSwitchesAreStored() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class, Backend.login("9000000003", "student123")).setup().get();
        home.findViewById(R.id.btnStartSettings).performClick();
        android.content.Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        SwitchCompat sound = (SwitchCompat) settings.findViewById(R.id.switchMyReminder);
        // The test expects sound to be on before any change is made.
        assertTrue(sound.isChecked());
        // Each click toggles a switch, and the screen is expected to store the new state right
        // away.
        sound.performClick();
        ((SwitchCompat) settings.findViewById(R.id.switchMyReminder1)).performClick();
        // The default passed here is true, so reading false proves a stored false rather than a
        // missing key.
        assertFalse(SharedPreferenceUtil.getBoolean("sound1", true));
        assertFalse(SharedPreferenceUtil.getBoolean("vibrate1", true));

        // A second instance built from the same intent must take its switch states from the stored
        // values.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.switchMyReminder)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.switchMyReminder1)).isChecked());
    }
}
