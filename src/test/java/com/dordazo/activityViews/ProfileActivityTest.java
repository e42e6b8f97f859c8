/*
 * Robolectric tests of the profile screen against the stub backend, whose store is reset before
 * each test. The ownProfile helper logs in as the student, opens the profile from the home screen,
 * and waits until loading finishes. Tests read the profile's labels and open another user's
 * profile directly through intent extras. They also drive ProfileEditActivity and hand its result
 * back to the profile by hand. An accepted edit is checked in both the server store and the
 * session's saved details. A refused edit must leave the editor open and the session unchanged.
 */
package com.dordazo.activityViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.common.StdSessionManager;
import com.dordazo.stubserver.Store;
import com.dordazo.testsupport.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Handle to the stub server's data, used to read back saved users and to change one between
     * steps.
     */
    private Store store;

    @Before
    public void setUp() {
        // Resetting before every test keeps changes from one test, such as the altered user_id
        // below, out of the others.
        store = Backend.start().store();
        store.reset();
    }

    /** Logs in as the student and opens the own profile from the home. */
    private ProfileActivity ownProfile() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class, Backend.login("9000000003", "student123")).setup().get();
        home.findViewById(R.id.btnStartProfile).performClick();
        // Robolectric records started activities but does not launch them, so the recorded intent
        // is built into the next screen here.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The profile loads asynchronously; the test treats the edit button turning visible as the
        // sign that loading has finished.
        Backend.await(() -> profile.findViewById(R.id.btnProfileEditAdditional).getVisibility() == View.VISIBLE);
        return profile;
    }

    private static String text(Activity activity, int id) {
        // getText returns a CharSequence, so it is turned into a String before comparing or
        // searching it.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void ownAndOtherProfilesShowTheirDetails() {
        ProfileActivity own = ownProfile();
        assertEquals("Priya Sharma", text(own, R.id.tvProfileName));
        assertTrue(text(own, R.id.tvProfilePersonal).contains("City: Pune"));

        // as the class lists' profile dialogs open it
        Intent other = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("create_user_id", "102").putExtra("create_user_name", "Rahul Mehta").putExtra("from", 1);
        ProfileActivity faculty = Robolectric.buildActivity(ProfileActivity.class, other).setup().get();
        // The test waits for the institute label before asserting, because the details arrive
        // asynchronously.
        Backend.await(() -> text(faculty, R.id.tvProfileInstitute).equals("Green Valley Academy"));
        assertEquals("Rahul Mehta", text(faculty, R.id.tvProfileName));
        // A profile opened for another user must not offer the edit button.
        assertEquals(View.GONE, faculty.findViewById(R.id.btnProfileEditAdditional).getVisibility());
    }

    @Test
    public void editedSectionIsSavedAndShown() {
        ProfileActivity profile = ownProfile();
        profile.findViewById(R.id.btnProfileEditAdditional).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivity();
        // The additional-details button asks the editor for the "additional" section through the
        // edit_mode extra.
        assertEquals("additional", edit.getStringExtra("edit_mode"));

        ProfileEditActivity editor = Robolectric.buildActivity(ProfileEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.etHobbies)).setText("Chess");
        ((EditText) editor.findViewById(R.id.etAwards)).setText("Science fair winner");
        editor.findViewById(R.id.btnSaveChanges).performClick();
        // Saving is asynchronous, and the editor finishing marks the end of a successful save.
        Backend.await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // User 103 is the account behind the student login, so the new hobby must appear in the
        // server record.
        assertEquals("Chess", store.user("103").optString("hobbies"));
        // The session details must carry the saved value too, not just the server.
        assertEquals("Chess", new StdSessionManager(editor).getUserDetails().get("hobbies"));

        // Robolectric does not deliver results on its own, so the editor's result intent is passed
        // to the profile's result handler.
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        Backend.await(() -> text(profile, R.id.tvProfileAdditional).contains("Awards: Science fair winner"));
        assertTrue(text(profile, R.id.tvProfileAdditional).contains("Hobbies: Chess"));
    }

    @Test
    public void anEditTheServerRefusesIsNotKeptNorShownAsSaved() {
        ProfileActivity profile = ownProfile();
        profile.findViewById(R.id.btnProfileEditAdditional).performClick();
        ProfileEditActivity editor = Robolectric.buildActivity(ProfileEditActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        Store.put(store.user("103"), "user_id", "gone");       // the account is gone from the server meanwhile
        ((EditText) editor.findViewById(R.id.etHobbies)).setText("Chess");
        editor.findViewById(R.id.btnSaveChanges).performClick();
        // The server's refusal text arrives as a toast once the request fails.
        Backend.await(() -> "No such user".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the editor stays open, and the session must not keep the unsaved hobby.
        assertFalse(editor.isFinishing());
        assertNotEquals("Chess", new StdSessionManager(editor).getUserDetails().get("hobbies"));
    }
}
