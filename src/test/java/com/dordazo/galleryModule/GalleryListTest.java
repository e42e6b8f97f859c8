/*
 * Tests the album list and the album form against the test backend, reaching both from the home
 * screen's drawer after a login. Helpers open the list, read the grid's titles, open a group
 * picker and tick or tap a group in it; the picker is re-tapped until its list has loaded from the
 * server. The tests cover filtering by group and showing the list with no network, creating and
 * then editing an album, and the form's checks on an empty name or an empty group choice. setUp
 * resets the store, so every test starts from the same three seeded albums.
 */
package com.dordazo.galleryModule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryListTest {

    @Before
    public void setUp() {
        Backend.start().store().reset();
    }

    /** Logs in and opens the albums from the home's drawer; waits for the grid. */
    static GalleryList openAlbums(String mobile, String password) {
        StartActivity home = Robolectric.buildActivity(StartActivity.class, Backend.login(mobile, password)).setup().get();
        Intent intent = Backend.clickRow((ListView) home.findViewById(R.id.lvDrawerList), "Gallery");
        GalleryList albums = Robolectric.buildActivity(GalleryList.class, intent).setup().get();
        // The albums come from the server, so the list is only returned once the grid has an
        // adapter.
        Backend.await(() -> albums.gvGalleryList.getAdapter() != null);
        return albums;
    }

    private static String titles(GridView grid) {
        // The grid titles are turned into a list string such as "[A, B]", so the tests compare
        // order and content in one assertion.
        return Backend.rowTexts(grid, R.id.tvElementGalleryTitle).toString();
    }

    /** Taps a group field until its picker shows (the group list comes from the server). */
    private static void openPicker(View field) {
        // Each retry clicks the field again; the check needs the dialog to be showing and to
        // contain the group list, so an earlier or empty dialog does not end the wait.
        Backend.await(() -> {
            field.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.lvDialogClass) != null;
        });
    }

    /** Clicks a group of the open picker: a checkbox (album form) or a name (filter). */
    private static void pick(String group) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvDialogClass);
        // Every row whose name matches is clicked, with no early exit, so duplicate names would
        // all be toggled.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter rather than read from the laid-out list, so groups
            // outside the visible area can still be clicked.
            View row = list.getAdapter().getView(i, null, list);
            View name = row.findViewById(R.id.cbElementClassName);
            if (name == null) name = row.findViewById(R.id.tvElementExamAnalysisClassName);
            if (group.equals(((TextView) name).getText().toString())) name.performClick();
        }
    }

    private static void dialogButton(int id) {
        // Always acts on the most recent dialog, so a picker must be open.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void albumsAreListedFilteredByGroupAndShownOffline() {
        GalleryList albums = openAlbums("9000000003", "student123");
        // The student sees all three seeded albums, sorted by title here, and no add-album button.
        assertEquals("[Annual Day 2026, Science Fair, Sports Meet]", titles(albums.gvGalleryList));
        assertEquals(View.GONE, albums.fbGalleryListAddAlbum.getVisibility());
        openPicker(albums.etGalleryListClassFilter);
        pick("Class 9 - B");
        // Choosing "Class 9 - B" in the filter leaves only the two albums shared with that class.
        assertEquals("[Annual Day 2026, Sports Meet]", titles(albums.gvGalleryList));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        // Built with no intent and no network, the list must still show all three albums, not the
        // filtered two left on the earlier screen.
        GalleryList offline = Robolectric.buildActivity(GalleryList.class).setup().get();
        assertEquals("[Annual Day 2026, Science Fair, Sports Meet]", titles(offline.gvGalleryList));
    }

    @Test
    public void anAlbumIsCreatedThenEdited() {
        GalleryList albums = openAlbums("9000000001", "admin123");
        // The add button only becomes visible for the admin after an asynchronous step, so it is
        // awaited before the click.
        Backend.await(() -> albums.fbGalleryListAddAlbum.getVisibility() == View.VISIBLE);
        albums.fbGalleryListAddAlbum.performClick();
        GalleryCreateAlbum create = Robolectric.buildActivity(GalleryCreateAlbum.class, shadowOf(albums).getNextStartedActivity()).setup().get();
        // A new album's group field starts as "All Classes" once the groups have loaded.
        Backend.await(() -> "All Classes".equals(create.etGalleryCreateAlbumClass.getText().toString()));
        openPicker(create.etGalleryCreateAlbumClass);
        pick("Class 10 - A");
        dialogButton(R.id.tvDialogClassOK);
        create.etGalleryCreateAlbumName.setText("Sports Meet 2026");
        create.btGalleryCreateAlbumSubmit.performClick();
        // The form starts the album screen when the save succeeds; peeking leaves that intent in
        // the queue for the next step to build Gallery from.
        Backend.await(() -> shadowOf(create).peekNextStartedActivity() != null);
        assertEquals("Album created", ShadowToast.getTextOfLatestToast());

        Gallery gallery = Robolectric.buildActivity(Gallery.class, shadowOf(create).getNextStartedActivity()).setup().get();
        Backend.await(() -> "Sports Meet 2026".equals(gallery.getSupportActionBar().getTitle()));
        shadowOf(gallery).clickMenuItem(R.id.action_edit_album);
        GalleryCreateAlbum edit = Robolectric.buildActivity(GalleryCreateAlbum.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        // The edit form opens with the class chosen at creation.
        assertEquals("Class 10 - A", edit.etGalleryCreateAlbumClass.getText().toString());
        openPicker(edit.etGalleryCreateAlbumClass);
        // Ticking "Class 9 - B" adds to the already ticked "Class 10 - A", so the saved ids are
        // "1" and "2" (the next test shows "Class 10 - A" saves as "1").
        pick("Class 9 - B");
        dialogButton(R.id.tvDialogClassOK);
        edit.etGalleryCreateAlbumName.setText("Sports Meet 2026 Photos");
        edit.btGalleryCreateAlbumSubmit.performClick();
        Backend.await(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals("Album updated", ShadowToast.getTextOfLatestToast());
        assertEquals("[\"1\",\"2\"]", Backend.start().store().find("gallery_albums", "name", "Sports Meet 2026 Photos").optJSONArray("class_ids").toString());
    }

    // An album saved for all groups, edited to one ticked class, keeps only that class id.
    @Test
    public void anAllGroupsAlbumEditedToOneClassKeepsOnlyThatClass() {
        GalleryList albums = openAlbums("9000000001", "admin123");
        Backend.await(() -> albums.fbGalleryListAddAlbum.getVisibility() == View.VISIBLE);
        albums.fbGalleryListAddAlbum.performClick();
        GalleryCreateAlbum create = Robolectric.buildActivity(GalleryCreateAlbum.class, shadowOf(albums).getNextStartedActivity()).setup().get();
        Backend.await(() -> "All Classes".equals(create.etGalleryCreateAlbumClass.getText().toString()));
        create.etGalleryCreateAlbumName.setText("Open Day");
        create.btGalleryCreateAlbumSubmit.performClick();
        Backend.await(() -> shadowOf(create).peekNextStartedActivity() != null);

        Gallery gallery = Robolectric.buildActivity(Gallery.class, shadowOf(create).getNextStartedActivity()).setup().get();
        Backend.await(() -> "Open Day".equals(gallery.getSupportActionBar().getTitle()));
        shadowOf(gallery).clickMenuItem(R.id.action_edit_album);
        GalleryCreateAlbum edit = Robolectric.buildActivity(GalleryCreateAlbum.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        // Starting from "All Classes", ticking only "Class 10 - A" must save just ["1"], not that
        // id alongside every other class.
        openPicker(edit.etGalleryCreateAlbumClass);
        pick("Class 10 - A");
        dialogButton(R.id.tvDialogClassOK);
        edit.btGalleryCreateAlbumSubmit.performClick();
        Backend.await(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals("[\"1\"]", Backend.start().store().find("gallery_albums", "name", "Open Day").optJSONArray("class_ids").toString());
    }

    @Test
    public void anEmptyGroupOrNameIsRefusedAndCancelKeepsAllClasses() {
        Backend.login("9000000001", "admin123");
        // Opens the form directly with update set to false, as for a new album; only the login is
        // needed first.
        GalleryCreateAlbum create = Robolectric.buildActivity(GalleryCreateAlbum.class, new Intent().putExtra("update", false)).setup().get();
        EditText groups = create.etGalleryCreateAlbumClass;
        Backend.await(() -> "All Classes".equals(groups.getText().toString()));
        // With the name empty the name check fires first, even though "All Classes" is set.
        create.btGalleryCreateAlbumSubmit.performClick();
        assertEquals("Enter Album Name", ShadowToast.getTextOfLatestToast());

        openPicker(groups);
        // Cancel leaves the field's "All Classes" text unchanged.
        dialogButton(R.id.tvDialogClassCancel);
        assertEquals("All Classes", groups.getText().toString());
        openPicker(groups);
        // Pressing OK with nothing ticked clears the group choice, so a submit with a name now
        // fails on the group instead.
        dialogButton(R.id.tvDialogClassOK);
        create.etGalleryCreateAlbumName.setText("Trip");
        create.btGalleryCreateAlbumSubmit.performClick();
        assertEquals("Select Group Name", ShadowToast.getTextOfLatestToast());
    }
}
