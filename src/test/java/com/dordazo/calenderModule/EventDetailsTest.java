package com.dordazo.calenderModule;

import static com.dordazo.calenderModule.CalenderActivityTest.findText;
import static com.dordazo.calenderModule.CalenderActivityTest.schedule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.testsupport.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EventDetailsTest {

    @Before
    public void setUp() {
        Backend.start().store().reset();
        Backend.useTestDatabaseFolder();
    }

    /** Opens the item from the month list, as the user taps it. */
    static EventDetails openFromMonth(String title) {
        CalenderActivity calendar = Robolectric.buildActivity(CalenderActivity.class).setup().get();
        View list = calendar.findViewById(R.id.calender_listview);
        Backend.await(() -> findText(list, title) != null);
        ((View) findText(list, title).getParent().getParent()).performClick();
        Intent open = shadowOf(calendar).getNextStartedActivity();
        EventDetails details;
        // The server waits until the toolbar has built its menu, a frame later, as on a device.
        synchronized (Backend.start().store()) {
            details = Robolectric.buildActivity(EventDetails.class, open).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Backend.await(() -> details.jsonObject != null);
        return details;
    }

    static MenuItem deleteItem(EventDetails details) {
        return ((Toolbar) details.findViewById(R.id.tbcEventDetails)).getMenu().findItem(R.id.action_delete);
    }

    @Test
    public void studentAnswersGoingAndSeesWhoIsGoing() {
        schedule("1", "102", "1", "Science fair", 2, "11:00:00");
        Backend.login("9000000003", "student123");
        EventDetails details = openFromMonth("Science fair");
        assertEquals("Science fair", ((TextView) details.findViewById(R.id.tvEventDetailsTitle)).getText().toString());
        assertEquals("11:00 AM to 11:00 AM", ((TextView) details.findViewById(R.id.tvEventDetailsStartTime)).getText().toString());
        assertFalse(deleteItem(details).isVisible());
        assertEquals(View.GONE, details.findViewById(R.id.cvEventDetails).getVisibility());

        details.findViewById(R.id.rbEventDetailsMaybe).performClick();
        TextView count = (TextView) details.findViewById(R.id.tvEventDetailsCount);
        Backend.await(() -> count.getText().toString().equals("0") && details.jsonObject.optInt("event_going_status") == 2);
        details.findViewById(R.id.rbEventDetailsYes).performClick();
        Backend.await(() -> count.getText().toString().equals("1"));

        details.findViewById(R.id.llEventDetailsPeopleGoing).performClick();
        AudienceVisit audience = Robolectric.buildActivity(AudienceVisit.class, shadowOf(details).getNextStartedActivity()).setup().get();
        ListView people = (ListView) audience.findViewById(R.id.lvAudienceVisit);
        Backend.await(() -> people.getAdapter() != null);
        View row = people.getAdapter().getView(0, null, people);
        assertNotNull(findText(row, "Priya Sharma"));
        assertNotNull(findText(row, "Yes"));
    }

    @Test
    public void creatorDeletesTheItem() {
        schedule("1", "102", "2", "Return the library books", 2, "08:30:00");
        Backend.login("9000000002", "faculty123");
        EventDetails details = openFromMonth("Return the library books");
        assertEquals(View.VISIBLE, details.findViewById(R.id.cvEventDetails).getVisibility());
        assertTrue(deleteItem(details).isVisible());
        details.onOptionsItemSelected(deleteItem(details));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> details.isFinishing());
        assertEquals("Note deleted", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(CalenderActivity.class.getName(), next.getComponent().getClassName());
        assertNull(Backend.start().store().find("schedules", "title", "Return the library books"));
    }
}
