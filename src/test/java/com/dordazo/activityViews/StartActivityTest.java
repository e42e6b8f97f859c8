/*
 * Robolectric tests of the home screen's header and navigation drawer. The drawer's entries are
 * read from the adapter behind lvDrawerList. The test compares the drawer for a student at one
 * institute with the drawer for a faculty login that opens CalenderActivity.
 */
package com.dordazo.activityViews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.calenderModule.CalenderActivity;
import com.dordazo.testsupport.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() {
        // The reset restores the seeded accounts that both logins below rely on.
        Backend.start().store().reset();
    }

    private static List<String> drawer(Activity home) {
        ListView list = (ListView) home.findViewById(R.id.lvDrawerList);
        List<String> items = new ArrayList<>();
        // The drawer's adapter holds plain strings, so each item is cast and collected in order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add((String) list.getAdapter().getItem(i));
        return items;
    }

    @Test
    public void homeShowsTheUserAndTheDrawerEntriesTheFlagsAllow() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class, Backend.login("9000000003", "student123")).setup().get();
        assertEquals("Priya Sharma", ((TextView) home.findViewById(R.id.tvStartUserName)).getText().toString());
        assertEquals("Green Valley Academy", ((TextView) home.findViewById(R.id.tvStartInstituteName)).getText().toString());
        // The order matters, because the click below picks an entry by its position.
        assertEquals(Arrays.asList("Dashboard", "Notice Board", "Gallery", "Watchlist", "Institute Profile"), drawer(home));

        ListView list = (ListView) home.findViewById(R.id.lvDrawerList);
        // Position 4 is "Institute Profile" in the list just checked, so it must open
        // InstituteName.
        list.performItemClick(null, 4, 4);
        assertEquals(InstituteName.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Sunrise Tuition Centre leaves the watchlist out of the drawer
        CalenderActivity calendar = Robolectric.buildActivity(CalenderActivity.class, Backend.login("9000000007", "faculty123")).setup().get();
        // The same helper works on the calendar, since it only needs an activity holding
        // lvDrawerList.
        assertEquals(Arrays.asList("Dashboard", "Notice Board", "Gallery", "Institute Profile"), drawer(calendar));
    }
}
