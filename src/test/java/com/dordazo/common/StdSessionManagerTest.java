package com.dordazo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dordazo.testsupport.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StdSessionManagerTest {

    @Test
    public void loginKeepsTheSessionAndLogoutClearsIt() {
        Backend.start().store().reset();
        Backend.login("9000000003", "student123");
        StdSessionManager session = new StdSessionManager(RuntimeEnvironment.getApplication());
        assertEquals("103", session.getUserDetails().get("id"));
        assertEquals("103", new CareerKhojjLogin(RuntimeEnvironment.getApplication()).getUserId());

        session.logoutUser();
        assertNull(session.getUserDetails().get("id"));
        assertEquals("", new CareerKhojjLogin(RuntimeEnvironment.getApplication()).getUserId());
    }
}
