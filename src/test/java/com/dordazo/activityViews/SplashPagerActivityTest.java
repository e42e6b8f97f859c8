/*
 * Checks that the splash screen's two buttons start the registration and login screens, reading
 * the class of each recorded intent.
 */
package com.dordazo.activityViews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dordazo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashPagerActivityTest {

    /**
     * A fresh activity is built for each button, so each check reads only the intent its own click
     * recorded.
     */
    private String opens(int button) {
        SplashPagerActivity activity = Robolectric.buildActivity(SplashPagerActivity.class).setup().get();
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void joinNowOpensRegistrationAndLoginOpensLogin() {
        assertEquals(RegistrationActivity.class.getName(), opens(R.id.activity_splash_pager_btn_join_now));
        assertEquals(LoginActivity.class.getName(), opens(R.id.activity_splash_pager_btn_login));
    }
}
