/*
 * Tests the notice board: listing notices after a login, opening one, showing the last list with
 * no network, and the message for an institute with no notices. openFromDrawer logs in, taps the
 * drawer's "Notice Board" row, checks that it targets NoticeboardActivity and builds the board
 * from that intent. setUp resets the store so every test sees the same seeded notices.
 */
package com.dordazo.noticeboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.activityViews.StartActivity;
import com.dordazo.testsupport.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeboardActivityTest {

    @Before
    public void setUp() {
        Backend.start().store().reset();
    }

    /** Logs in and opens the notice board from the home's drawer; waits for the list. */
    private NoticeboardActivity openFromDrawer(String mobile, String password) {
        StartActivity home = Robolectric.buildActivity(StartActivity.class, Backend.login(mobile, password)).setup().get();
        Intent intent = Backend.clickRow((ListView) home.findViewById(R.id.lvDrawerList), "Notice Board");
        // Ensures the drawer row really leads to this screen before the board is built from its
        // intent.
        assertEquals(NoticeboardActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NoticeboardActivity.class, intent).setup().get();
    }

    @Test
    public void noticesAreListedAndOneOpensWithItsText() {
        NoticeboardActivity board = openFromDrawer("9000000003", "student123");
        ListView list = board.findViewById(R.id.lvNoticeList);
        Backend.await(() -> list.getAdapter() != null);
        // The student's institute has two seeded notices, in this order.
        assertEquals("[Sports Day, Winter Break]", Backend.rowTexts(list, R.id.tvNoticeTitle).toString());

        Intent intent = Backend.clickRow(list, "Sports Day");
        NoticeboardDetailActivity detail = Robolectric.buildActivity(NoticeboardDetailActivity.class, intent).setup().get();
        assertEquals("Sports day is on Friday, 9 am. Wear house colours & bring water.",
                ((TextView) detail.findViewById(R.id.tvNoticeDesc)).getText().toString());
        // Clicking the row puts the notice's image into the intent as a full URL under the uploads
        // path, not a bare file name.
        assertEquals("http://main-server.example/myccapi/uploads/notice_sports.png", intent.getStringExtra("full_image_path"));
    }

    @Test
    public void offlineTheLastListIsShown() {
        // A first online load is awaited so the screen has loaded the list once before the network
        // goes.
        ListView online = openFromDrawer("9000000003", "student123").findViewById(R.id.lvNoticeList);
        Backend.await(() -> online.getAdapter() != null);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();

        // The second board is built with no intent and no network, yet must list the same two
        // notices.
        ListView list = Robolectric.buildActivity(NoticeboardActivity.class).setup().get().findViewById(R.id.lvNoticeList);
        Backend.await(() -> list.getAdapter() != null);
        assertEquals("[Sports Day, Winter Break]", Backend.rowTexts(list, R.id.tvNoticeTitle).toString());
    }

    @Test
    public void anInstituteWithoutNoticesSaysSo() {
        // This faculty user belongs to an institute with no seeded notices; only the login is
        // needed before building the board directly.
        Backend.login("9000000007", "faculty123");
        Robolectric.buildActivity(NoticeboardActivity.class).setup();
        // The empty result is reported through a toast rather than an empty list, so the test
        // waits for that text.
        Backend.await(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
