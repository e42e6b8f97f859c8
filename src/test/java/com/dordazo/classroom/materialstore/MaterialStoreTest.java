/*
 * Tests of the class page's Store tab, a store's materials screen and a material's comments, run
 * as a student, a faculty member or an admin. The navigation helpers build on each other:
 * storeTab(mobile) logs in, opens "Class 10 - A" and keeps its intent in page. storeTab() rebuilds
 * the class page from that intent and returns the store fragment once its list has an adapter, and
 * openStore taps a store and keeps the resulting screen in the field store. So storeTab() and
 * openStore only work after a storeTab(mobile) call. The reading helpers idle the main looper and
 * walk attached child views, while awaitTexts and awaitToast poll until the wanted state appears.
 */
package com.dordazo.classroom.materialstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.activityViews.StartActivity;
import com.dordazo.classroom.ClassRoomDetaiilActivity;
import com.dordazo.classroom.ClassroomActivity;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.discussionModule.AddDiscussion;
import com.dordazo.testsupport.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The class page's Store tab, a store's materials and a material's comments, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MaterialStoreTest {

    /**
     * The login mobile picks the role: student, faculty member, or the admin who is no member of
     * the class.
     */
    private static final String STUDENT = "9000000003", FACULTY = "9000000002", ADMIN = "9000000001";
    /**
     * Text views that identify a material row and a store row when searching by text.
     */
    private static final int NAME = R.id.raw_material_list_tv_material_name, STORE = R.id.raw_store_list_tv_store_name;
    /**
     * page is set by storeTab(mobile) and reopened by storeTab(); classPage is the latest class
     * page, whose started activities openStore reads; store is the latest store screen.
     */
    private Intent page;
    private Activity classPage;
    private FragmentHelperActivity store;

    @Before
    public void setUp() {
        Backend.start().store().reset();
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
    }

    /** Logs in and opens "Class 10 - A" from the classroom's lists (the admin is no member: the public list). */
    private MaterialStoreListFragment storeTab(String mobile) {
        // Any mobile other than the student's or the faculty member's gets the admin password.
        Intent home = Backend.login(mobile, mobile.equals(STUDENT) ? "student123" : mobile.equals(FACULTY) ? "faculty123" : "admin123");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, home).setup().get();
        start.findViewById(R.id.btnStartClassroom).performClick();
        ClassroomActivity classroom = Robolectric.buildActivity(ClassroomActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // A member finds the class in list_youtab; the admin, who is no member, finds it in the
        // public list_classroom.
        ListView classes = (ListView) classroom.findViewById(mobile.equals(ADMIN) ? R.id.list_classroom : R.id.list_youtab);
        Backend.await(() -> classes.getAdapter() != null);
        // Every row whose name matches is clicked; if none matches, nothing starts and page ends
        // up null.
        for (int i = 0; i < classes.getAdapter().getCount(); i++) {
            View row = classes.getAdapter().getView(i, null, classes);
            if (((TextView) row.findViewById(R.id.tvClassRoomName)).getText().toString().equals("Class 10 - A")) {
                row.findViewById(R.id.ll_classroom_list).performClick();
            }
        }
        page = shadowOf(classroom).getNextStartedActivity();
        return storeTab();
    }

    /** Opens the class page again, as last opened. */
    private MaterialStoreListFragment storeTab() {
        // A freshly built class page reloads its lists, from the server or, offline, from the
        // cache.
        classPage = Robolectric.buildActivity(ClassRoomDetaiilActivity.class, page).setup().get();
        // Searches the page's fragments for the store tab; if none is found, the AssertionError
        // below is thrown.
        for (Fragment tab : ((ClassRoomDetaiilActivity) classPage).getSupportFragmentManager().getFragments()) {
            if (tab instanceof MaterialStoreListFragment) {
                RecyclerView stores = ((MaterialStoreListFragment) tab).rvMaterialStore;
                Backend.await(() -> stores.getAdapter() != null);
                return (MaterialStoreListFragment) tab;
            }
        }
        throw new AssertionError("no store tab");
    }

    /** Taps a store in the tab and waits for its materials. */
    private ViewGroup openStore(MaterialStoreListFragment tab, String name) {
        row(tab.rvMaterialStore, STORE, name).performClick();
        // The screen is built from classPage's next started activity, so the store tap must be the
        // latest start.
        store = Robolectric.buildActivity(FragmentHelperActivity.class, shadowOf(classPage).getNextStartedActivity()).setup().get();
        ViewGroup grid = (ViewGroup) store.findViewById(R.id.fragment_material_lv_material);
        Backend.await(() -> grid.getChildCount() > 0);
        return grid;
    }

    /** The shown text (for other views, the visibility) of one view in each row, skipping ad rows. */
    private static String texts(View list, int id) {
        // Idling the main looper runs pending layout and adapter work, so the child views show the
        // latest data.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View view = ((ViewGroup) list).getChildAt(i).findViewById(id);
            // A TextView adds its text only while shown, which skips ad rows; any other view adds
            // "shown" or "hidden" from its own visibility; a row without the view adds nothing, so
            // two store rows with the icon visible and gone give "[shown, hidden]".
            if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
            else if (view != null && !(view instanceof TextView)) texts.add(view.getVisibility() == View.VISIBLE ? "shown" : "hidden");
        }
        // List.toString gives the "[a, b]" form that the assertions compare against.
        return texts.toString();
    }

    private static View row(View list, int id, String text) {
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            // Returns the first attached row whose text matches; a child without that view makes
            // getText throw a NullPointerException.
            if (((TextView) row.findViewById(id)).getText().toString().equals(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    private static void awaitTexts(View list, int id, String texts) {
        // Polls until the whole list, order included, equals the expected string.
        Backend.await(() -> texts(list, id).equals(texts));
    }

    private static void awaitToast(String text) {
        Backend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Dialog dialogOk(int field, String text, int ok) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The field is filled only when text is non-null, so callers pass 0 and null for plain
        // confirmation dialogs.
        if (text != null) ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(ok).performClick();
        // The dialog is returned so a caller can check it stayed open after a rejected input.
        return dialog;
    }

    private static View popup(int id) {
        // Edit and delete menus open as popup windows, so items are looked up in the latest one's
        // content.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Puts the material's file where a finished download leaves it. */
    private static void downloaded() throws Exception {
        // Writes a one-byte file under the material's file name into the material folder, so the
        // screens treat Quadratic Equations as downloaded.
        File file = new File(CommonUtil.getMaterialPath(RuntimeEnvironment.getApplication()) + "material_quadratics.pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
    }

    /** Opens a material's more-actions menu (offered for a downloaded one) and returns one of its items. */
    private static View moreAction(ViewGroup grid, String material, int id) {
        row(grid, NAME, material).findViewById(R.id.raw_material_list_iv_action).performClick();
        // Returns the item view without clicking it, so callers can check its visibility first.
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
    }

    @Test
    public void storeTabListsFiltersAndSearchesTheClassMaterials() {
        MaterialStoreListFragment tab = storeTab(STUDENT);
        assertEquals("[Algebra Notes, Previous Papers]", texts(tab.rvMaterialStore, STORE));
        // Material counts per store, in the same order as the store names.
        assertEquals("[2, 0]", texts(tab.rvMaterialStore, R.id.raw_store_list_tv_material_count));
        tab.etSearch.setText("pap");
        // Typing alone filters the store names in place, case-insensitively, with no server call
        // and so no wait.
        assertEquals("[Previous Papers]", texts(tab.rvMaterialStore, STORE));
        tab.etSearch.setText("board");
        // The IME done action searches materials instead, and the hits replace the store rows in
        // the same list.
        tab.etSearch.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitTexts(tab.rvMaterialStore, NAME, "[Board Exam Solutions]");
    }

    @Test
    public void theUploaderEditsAMaterialFoundInTheStoreTab() {
        MaterialStoreListFragment tab = storeTab(FACULTY);
        tab.etSearch.setText("quadratics");
        tab.etSearch.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitTexts(tab.rvMaterialStore, NAME, "[Quadratic Equations]");
        row(tab.rvMaterialStore, NAME, "Quadratic Equations").findViewById(R.id.raw_material_list_iv_action).performClick();
        // In this popup the entry with id popup_edit_delete_tv_share opens the material's edit
        // form.
        popup(R.id.popup_edit_delete_tv_share).performClick();
        FragmentHelperActivity form = Robolectric.buildActivity(FragmentHelperActivity.class, shadowOf(classPage).getNextStartedActivity()).setup().get();
        EditText title = (EditText) form.findViewById(R.id.fragment_add_edit_material_et_title);
        assertEquals("Quadratic Equations", title.getText().toString());
        // A title of only a space counts as empty: the post is refused with a toast and the form
        // stays open.
        title.setText(" ");
        form.findViewById(R.id.fragment_add_edit_material_btn_post).performClick();
        assertEquals(form.getString(R.string.v_please_enter_title), ShadowToast.getTextOfLatestToast());
        title.setText("Quadratic Equations (revised)");
        form.findViewById(R.id.fragment_add_edit_material_btn_post).performClick();
        awaitToast("Material updated successfully");
        assertTrue(form.isFinishing());
        // The class page and store are reopened so the new title is read back from the server.
        assertEquals("[Quadratic Equations (revised), Board Exam Solutions]", texts(openStore(storeTab(), "Algebra Notes"), NAME));
    }

    @Test
    public void offlineTheStoreTabShowsTheLastList() {
        storeTab(STUDENT);
        // Clearing every network makes the rebuilt class page see the device as offline.
        shadowOf((ConnectivityManager) classPage.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        // Removing a store on the server would change the list if it were fetched, so an unchanged
        // list proves it comes from the cache.
        Backend.start().store().table("stores").remove(0);
        assertEquals("[Algebra Notes, Previous Papers]", texts(storeTab().rvMaterialStore, STORE));
    }

    @Test
    public void facultyCreatesRenamesAndDeletesAStoreButNotABlankOne() {
        MaterialStoreListFragment tab = storeTab(FACULTY);
        tab.ivAddStore.performClick();
        // A name of only spaces is refused with a toast, and the dialog stays open for another
        // try.
        Dialog dialog = dialogOk(R.id.popup_create_store_et_store_name, "  ", R.id.popup_create_store_btn_create);
        assertEquals(classPage.getString(R.string.v_please_enter_store_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialogOk(R.id.popup_create_store_et_store_name, "Geometry", R.id.popup_create_store_btn_create);
        awaitTexts(tab.rvMaterialStore, STORE, "[Algebra Notes, Previous Papers, Geometry]");
        // The faculty member gets the action icon on the first and the new store but not on
        // "Previous Papers".
        assertEquals("[shown, hidden, shown]", texts(tab.rvMaterialStore, R.id.raw_store_list_iv_action));
        row(tab.rvMaterialStore, STORE, "Geometry").findViewById(R.id.raw_store_list_iv_action).performClick();
        // In the store popup, tv_share renames the store and tv_flag below deletes it after a
        // confirmation.
        popup(R.id.popup_edit_delete_tv_share).performClick();
        dialogOk(R.id.popup_create_store_et_store_name, "Geometry Notes", R.id.popup_create_store_btn_create);
        awaitTexts(tab.rvMaterialStore, STORE, "[Algebra Notes, Previous Papers, Geometry Notes]");
        row(tab.rvMaterialStore, STORE, "Geometry Notes").findViewById(R.id.raw_store_list_iv_action).performClick();
        popup(R.id.popup_edit_delete_tv_flag).performClick();
        dialogOk(0, null, R.id.popup_create_store_btn_create);
        awaitTexts(tab.rvMaterialStore, STORE, "[Algebra Notes, Previous Papers]");
    }

    @Test
    public void aStoreListsSearchesAndIsRenamedByItsCreator() {
        ViewGroup grid = openStore(storeTab(FACULTY), "Algebra Notes");
        assertEquals("[Quadratic Equations, Board Exam Solutions]", texts(grid, NAME));
        EditText search = (EditText) store.findViewById(R.id.et_search);
        search.setText("quadratics");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitTexts(grid, NAME, "[Quadratic Equations]");
        // The edit link is shown to this store's creator.
        assertTrue(store.findViewById(R.id.material_store_tv_edit).isShown());
        store.findViewById(R.id.material_store_tv_edit).performClick();
        dialogOk(R.id.popup_create_store_et_store_name, "Algebra Basics", R.id.popup_create_store_btn_create);
        awaitToast("Store name updated successfully");
        assertEquals("Algebra Basics", ((TextView) store.findViewById(R.id.material_store_tv_store_name)).getText().toString());
    }

    @Test
    public void filesPostedToAStoreUploadInTheBackground() throws Exception {
        ViewGroup grid = openStore(storeTab(FACULTY), "Algebra Notes");
        store.findViewById(R.id.fragment_material_store_iv_post_material).performClick();
        AddDiscussion post = Robolectric.buildActivity(AddDiscussion.class, shadowOf(store).getNextStartedActivity()).setup().get();
        // The posting screen offers a document attachment when opened from a store.
        assertTrue(post.findViewById(R.id.btDiscussionAttachmentDocument).isShown());
        post.findViewById(R.id.btDiscussionAttachmentDocument).performClick();
        File paper = File.createTempFile("paper", ".pdf");
        Files.write(paper.toPath(), "%PDF-1.4 paper".getBytes());
        // The picker result is delivered by hand, with the temp file's path in the SELECTED_PHOTOS
        // list.
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(paper.getPath()))));
        post.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // The post screen closes at once; the upload goes on afterwards, and the new material
        // appears under the file's name.
        assertTrue(post.isFinishing());
        awaitTexts(grid, NAME, "[Quadratic Equations, Board Exam Solutions, " + paper.getName() + "]");
    }

    @Test
    public void aMaterialDownloadsIsCountedAndOpens() throws Exception {
        ViewGroup grid = openStore(storeTab(STUDENT), "Algebra Notes");
        // Tapping a material that is not yet downloaded enqueues a download.
        row(grid, NAME, "Quadratic Equations").performClick();
        DownloadManager manager = (DownloadManager) store.getSystemService(Context.DOWNLOAD_SERVICE);
        try (InputStream in = new URL(shadowOf(shadowOf(manager).getRequest(0)).getUri().toString()).openStream()) {
            // Fetching the request's URI must return data beginning with the PDF header, so the
            // server really serves the file.
            assertEquals("%PDF", new String(in.readAllBytes(), 0, 4));
        }
        downloaded();
        store.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // After the file is in place and the broadcast for id 0 arrives, the downloaded material's
        // count reads 4 and the other stays 0.
        awaitTexts(grid, R.id.raw_material_list_tv_download_count, "[4, 0]");
        row(grid, NAME, "Quadratic Equations").performClick();
        Intent open = shadowOf(store).getNextStartedActivity();
        // With the file present, the same tap opens it with a VIEW intent typed application/pdf
        // instead of downloading.
        assertEquals(Intent.ACTION_VIEW + " application/pdf", open.getAction() + " " + open.getType());
    }

    @Test
    public void aMaterialDownloadedFromTheStoreTabsSearchIsSavedWhereTheListsLook() throws Exception {
        MaterialStoreListFragment tab = storeTab(STUDENT);
        tab.etSearch.setText("quadratics");
        tab.etSearch.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitTexts(tab.rvMaterialStore, NAME, "[Quadratic Equations]");
        row(tab.rvMaterialStore, NAME, "Quadratic Equations").findViewById(R.id.raw_material_list_tv_download_open).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_confirmation_btn_download).performClick();
        DownloadManager manager = (DownloadManager) classPage.getSystemService(Context.DOWNLOAD_SERVICE);
        // The file is written to the exact destination the request names, which is where the lists
        // look later.
        File saved = new File(shadowOf(shadowOf(manager).getRequest(0)).getDestination().getPath());
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[]{1});
        classPage.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        awaitTexts(tab.rvMaterialStore, R.id.raw_material_list_tv_download_count, "[4]");
        MaterialStoreListFragment again = storeTab();
        again.etSearch.setText("quadratics");
        again.etSearch.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // On a fresh tab the same search offers "Open", so the file saved from the search is found
        // by the list.
        awaitTexts(again.rvMaterialStore, R.id.raw_material_list_tv_download_open, "[Open]");
    }

    @Test
    public void twoDownloadsInOneStoreAreEachCountedOnce() {
        // Marks the student as paid, so the premium Board Exam Solutions can be downloaded.
        Backend.start().store().setPaid("1", true);
        ViewGroup grid = openStore(storeTab(STUDENT), "Algebra Notes");
        // Each step gives a material, the expected counts and the download id; ids 0 and 1 follow
        // the order the requests were enqueued.
        for (String[] step : new String[][]{{"Quadratic Equations", "[4, 0]", "0"}, {"Board Exam Solutions", "[4, 1]", "1"}}) {
            row(grid, NAME, step[0]).performClick();
            store.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Long.parseLong(step[2])));
            awaitTexts(grid, R.id.raw_material_list_tv_download_count, step[1]);
            // another app's finished download is not counted
            store.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 9L));
        }
    }

    @Test
    public void aPremiumMaterialStaysLockedUntilPaid() {
        row(openStore(storeTab(STUDENT), "Algebra Notes"), NAME, "Board Exam Solutions").performClick();
        // Unpaid, a premium material only shows this toast.
        assertEquals(store.getString(R.string.v_premium_material), ShadowToast.getTextOfLatestToast());
        Backend.start().store().setPaid("1", true);
        // storeTab() reopens the page so the paid state is loaded fresh.
        row(openStore(storeTab(), "Algebra Notes"), NAME, "Board Exam Solutions").performClick();
        assertEquals("Download Started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMaterialIsRatedSharedAndWatchlisted() throws Exception {
        downloaded();
        ViewGroup grid = openStore(storeTab(STUDENT), "Algebra Notes");
        View row = row(grid, NAME, "Quadratic Equations");
        row.findViewById(R.id.raw_material_list_ratingBar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.popup_give_rating_ratingBar)).setRating(2);
        dialogOk(0, null, R.id.popup_give_rating_btn_submit);
        awaitToast("Thanks for rating");
        // The row then shows 3.0, not the 2 that was given, so the bar shows the figure the server
        // returns after rating.
        assertEquals(3.0f, ((RatingBar) row.findViewById(R.id.raw_material_list_ratingBar)).getRating(), 0);
        row.findViewById(R.id.raw_material_list_iv_share).performClick();
        Intent share = shadowOf(store).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing goes through a chooser; the subject line starts the shared text.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Quadratic Equations available on"));
        // Each step pairs the dialog title that must appear with the toast that follows: first
        // add, then discard.
        for (String[] step : new String[][]{{"ADD TO WATCHLIST", "Added to your watchlist"},
                {"DISCARD FROM WATCHLIST", "Removed from your watchlist"}}) {
            // the list reloads after each change: ask again until the reloaded material is offered
            Backend.await(() -> {
                moreAction(grid, "Quadratic Equations", R.id.tvElementStorePopupAddTo).performClick();
                AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
                if (step[0].equals(String.valueOf(shadowOf(confirm).getTitle()))) return true;
                confirm.dismiss();
                return false;
            });
            // Confirms the step that matched its title, then waits for its toast.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            awaitToast(step[1]);
        }
    }

    @Test
    public void storeAndMaterialActionsAreForTheCreatorAndRoleOne() throws Exception {
        downloaded();
        MaterialStoreListFragment tab = storeTab(STUDENT);
        // The student gets no action icon on either store, and the delete entry in a material's
        // menu is GONE.
        assertEquals("[hidden, hidden]", texts(tab.rvMaterialStore, R.id.raw_store_list_iv_action));
        assertEquals(View.GONE, moreAction(openStore(tab, "Algebra Notes"), "Quadratic Equations", R.id.tvElementStorePopupDelete).getVisibility());
        tab = storeTab(ADMIN);
        // The admin is no member, yet gets the action icon on both stores.
        assertEquals("[shown, shown]", texts(tab.rvMaterialStore, R.id.raw_store_list_iv_action));
        ViewGroup grid = openStore(tab, "Algebra Notes");
        View delete = moreAction(grid, "Quadratic Equations", R.id.tvElementStorePopupDelete);
        assertTrue(delete.isShown());
        delete.performClick();
        dialogOk(0, null, R.id.popup_create_store_btn_create);
        // After the confirmation only the other material remains, and the store header's count
        // drops to 1.
        awaitTexts(grid, NAME, "[Board Exam Solutions]");
        assertEquals("1", ((TextView) store.findViewById(R.id.material_store_tv_material_count)).getText().toString());
    }

    @Test
    public void commentsOnAMaterialAreReadAndAdded() {
        ViewGroup grid = openStore(storeTab(STUDENT), "Algebra Notes");
        row(grid, NAME, "Quadratic Equations").findViewById(R.id.raw_material_list_ll_discuss).performClick();
        // The material's discuss control opens its comment screen as another helper activity.
        FragmentHelperActivity material = Robolectric.buildActivity(FragmentHelperActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
        View comments = material.findViewById(R.id.fragment_discuss_lv_comments);
        awaitTexts(comments, R.id.tvCommentDesc, "[Very helpful notes, thank you!]");
        material.findViewById(R.id.fragment_discuss_list_btn_post_comment).performClick();
        dialogOk(R.id.popup_post_comment_et_comment, "Thanks, sir", R.id.popup_post_comment_btn_post_comment);
        awaitToast("Comment posted");
        // The new comment is listed after the one already there.
        awaitTexts(comments, R.id.tvCommentDesc, "[Very helpful notes, thank you!, Thanks, sir]");
    }
}
