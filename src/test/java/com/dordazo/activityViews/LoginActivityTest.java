package com.dordazo.activityViews;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dordazo.testsupport.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        Backend.start().store().reset();
    }

    @Test
    public void studentLogsInToTheHome() {
        Intent home = Backend.login("9000000003", "student123");
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
    }
}
