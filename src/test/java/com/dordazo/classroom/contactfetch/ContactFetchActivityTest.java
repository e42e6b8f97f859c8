/*
 * Tests the screen for inviting premium members that opens right after a faculty member creates a
 * class. The nested Phones provider is registered under the contacts authority and answers every
 * query from the static PHONES list, so a test changes the address book by editing that list
 * before a sync. setUp seeds three contacts, creates a class through the form, builds the invite
 * screen from the form's next started activity, then calls sync(3). sync runs the Contactfetch
 * service the screen started by hand and waits for the list to fill. Tests then read rows by
 * position, select them by item clicks, and check the store, toasts and result code.
 */
package com.dordazo.classroom.contactfetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.classroom.CreateClassRoomActivity;
import com.dordazo.classroom.service.Contactfetch;
import com.dordazo.stubserver.Store;
import com.dordazo.testsupport.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** "Add Premium Members" after creating a class: the address book split by app users, invite, refresh. */
@RunWith(RobolectricTestRunner.class)
public class ContactFetchActivityTest {

    /** The device's address book: name and number rows. */
    static final List<String[]> PHONES = new ArrayList<>();

    /**
     * Ignores the URI, projection, selection and order: every query gets a cursor of display name
     * and number with one row per PHONES entry, in list order.
     */
    public static class Phones extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports that the provider started.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            for (String[] phone : PHONES) cursor.addRow(phone);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The screen only reads contacts, so type lookup, insert, delete and update do
            // nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Store store;
    private ContactFetchActivity screen;
    private ListView list;

    /** Faculty 102 creates a class; the invite screen opens and the contacts sync fills it. */
    @Before
    public void setUp() {
        store = Backend.start().store();
        store.reset();
        // PHONES is static and so survives between tests; clearing it first keeps every test at
        // the same three contacts.
        PHONES.clear();
        PHONES.add(new String[]{"Asha K", "+91 90000 00001"});
        // Written with a country prefix and a dash; the row later shows it as the ten digits
        // 9876543210, so numbers are normalised on the way in.
        PHONES.add(new String[]{"Kavita Rao", "+91 98765-43210"});
        PHONES.add(new String[]{"Rahul", "9000000002"});
        // Registers the provider under the contacts authority, so the app's address-book queries
        // reach PHONES.
        Robolectric.buildContentProvider(Phones.class).create("com.android.contacts");

        Intent home = Backend.login("9000000002", "faculty123");
        CreateClassRoomActivity form = Robolectric.buildActivity(CreateClassRoomActivity.class, home).setup().get();
        ((EditText) form.findViewById(R.id.popup_job_appaly_edt_classroom)).setText("Physics Club");
        ((EditText) form.findViewById(R.id.etAboutClassroom)).setText("Experiments after school");
        form.findViewById(R.id.popup_post_job_btn_create).performClick();
        // Creating the class finishes the form; waiting for that makes sure the invite screen is
        // already the next started activity.
        Backend.await(form::isFinishing);
        screen = Robolectric.buildActivity(ContactFetchActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        list = (ListView) screen.findViewById(R.id.lvMain);
        sync(3);
    }

    /** Runs the contacts service that the screen last started, until the list has this many. */
    private void sync(int contacts) {
        // The started-service queue can hold intents without a component; these are skipped until
        // one with a component appears.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (service.getComponent() == null) service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Contactfetch.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is created and given
        // onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(Contactfetch.class, service).create().startCommand(0, 1);
        // Waits for the exact count given, so a refresh can ask for one more than before.
        Backend.await(() -> list.getAdapter().getCount() == contacts);
    }

    /**
     * Builds a fresh row view from the adapter for the given position.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.row_item_txt_name)).getText().toString();
    }

    @Test
    public void contactsAreListedAppUsersFirst() {
        // The address book lists the third name second; the two app users are moved ahead of the
        // contact who is not.
        assertEquals("Asha K", name(0));
        assertEquals("Rahul", name(1));
        assertEquals("Kavita Rao", name(2));
        assertEquals("9876543210", ((TextView) row(2).findViewById(R.id.row_item_txt_number)).getText().toString());
        // The SMS marker is hidden for an app user and shown for a contact who still has to be
        // invited by text.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.row_item_txt_sms).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.row_item_txt_sms).getVisibility());
    }

    @Test
    public void twoSelectedContactsAreInvited() {
        screen.findViewById(R.id.invite_list).performClick();
        // With nothing selected, inviting only shows this toast and the screen stays open.
        assertEquals("please select at least one person to invite!", ShadowToast.getTextOfLatestToast());
        // Selects one app user and one contact who is not.
        list.performItemClick(row(0), 0, 0);
        list.performItemClick(row(2), 2, 2);
        screen.findViewById(R.id.invite_list).performClick();
        Backend.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String classId = store.find("classes", "class_name", "Physics Club").optString("class_id");
        // Exactly two invite rows must exist for the new class, one per selection.
        assertEquals(2, store.findAll("class_invites", "class_id", classId).size());
        // The non-user's invite is stored under the normalised number.
        assertTrue(store.find("class_invites", "mobile", "9876543210") != null);
    }

    @Test
    public void refreshAddsNewContacts() {
        // Added after setUp's sync, so only a refresh can list it.
        PHONES.add(new String[]{"Zoya Khan", "9123456789"});
        // The refresh item starts the service again, and sync(4) picks up that new start.
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        sync(4);
        // The new contact comes after the three already listed.
        assertEquals("Zoya Khan", name(3));
        assertEquals("your contact list has been updated", ShadowToast.getTextOfLatestToast());
    }
}
