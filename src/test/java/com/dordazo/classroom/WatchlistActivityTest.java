/*
 * Robolectric tests that drive the watchlist screen reached from the home drawer, as a student
 * whose watchlist holds one material and one discussion. setUp resets the shared store and the
 * download shadow, then seeds a material, links student 103 to it in watchlist_materials, and adds
 * 103 to discussion 1's watchers. Each test builds the screen through open(), which logs in,
 * clicks the drawer's "Watchlist" row and waits until the materials grid has rows. The materials,
 * discussions and row helpers then reach into the two pager pages. Assertions read the store,
 * toasts, dialogs and started intents.
 */
package com.dordazo.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.activityViews.StartActivity;
import com.dordazo.calenderModule.AudienceVisit;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.discussionModule.DiscussionDetails;
import com.dordazo.stubserver.Store;
import com.dordazo.testsupport.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import java.util.List;

/**
 * The watchlist from the home's drawer, as student 103 who has put a material and discussion 1 on
 * it elsewhere (the material store, the class's Discussion tab).
 */
@RunWith(RobolectricTestRunner.class)
public class WatchlistActivityTest {

    /**
     * Shared handle to the backend data; setUp resets it before seeding, so rows from earlier
     * tests do not carry over.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = Backend.start().store();
        // The reset must come before the inserts below, or it would wipe them; resetting the
        // download shadow too puts this test's first request at index 0.
        store.reset();
        ShadowDownloadManager.reset();
        // insert returns the generated mat_id, which the watchlist row needs; download_count
        // starts at "2", so one completed download must show "3".
        String matId = store.insert("materials", "mat_id", new JSONObject().put("store_id", "1").put("class_id", "1")
                .put("user_id", "102").put("mat_name", "Algebra notes").put("mat_description", "Chapter 4").put("is_premium", "0")
                .put("file_type", "File").put("file_name", "algebra.pdf").put("keyword", new JSONArray())
                .put("file_path", "http://main-server.example/myccapi/uploads/algebra.pdf").put("download_count", "2"));
        // Puts the material on student 103's watchlist directly in the table, as the material
        // store would.
        store.table("watchlist_materials").put(new JSONObject().put("user_id", "103").put("material_id", matId));
        // Relies on discussion 1 being present after reset; if find returned null, optJSONArray
        // would throw here.
        store.find("discussions", "did", "1").optJSONArray("watchers").put("103");
    }

    /** Home, drawer "Watchlist", both pages loaded. */
    private static WatchlistActivity open() {
        return open("9000000003", "student123");
    }

    /**
     * Takes credentials so a test can open the screen as the uploader as well; the drawer intent
     * must carry from=dashboard for the screen to open this way.
     */
    private static WatchlistActivity open(String mobile, String password) {
        StartActivity home = Robolectric.buildActivity(StartActivity.class, Backend.login(mobile, password)).setup().get();
        Intent intent = Backend.clickRow((AdapterView<?>) home.findViewById(R.id.lvDrawerList), "Watchlist");
        assertEquals("dashboard", intent.getStringExtra("from"));
        WatchlistActivity watchlist = Robolectric.buildActivity(WatchlistActivity.class, intent).setup().get();
        // Only the materials page is awaited here; the discussions page loads on its own and is
        // awaited by discussions().
        Backend.await(() -> materials(watchlist).getAdapter().getCount() > 0);
        return watchlist;
    }

    private static GridView materials(WatchlistActivity watchlist) {
        return (GridView) watchlist.findViewById(R.id.fragment_watchlist_lv_watchlist);
    }

    private static ListView discussions(WatchlistActivity watchlist) {
        // Waits for an adapter because the discussions page fills independently of the materials
        // grid.
        ListView list = (ListView) watchlist.findViewById(R.id.lvDiscussion);
        Backend.await(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Builds a fresh view for position 0 from the adapter, so clicks reach the adapter's
     * listeners; every test here has exactly one row.
     */
    private static View row(AdapterView<?> list) {
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void bothPagesListWhatWasPutOnTheWatchlist() {
        WatchlistActivity watchlist = open();
        // Two pages: materials and discussions.
        assertEquals(2, ((android.support.v4.view.ViewPager) watchlist.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(List.of("Algebra notes"), Backend.rowTexts(materials(watchlist), R.id.raw_material_list_tv_material_name));
        assertEquals(List.of("Doubts in quadratic equations"), Backend.rowTexts(discussions(watchlist), R.id.tvTitle));
    }

    @Test
    public void offlineBothPagesComeFromTheCache() {
        // Opening once and waiting for both pages makes sure both lists were fetched, and so
        // cached, before the device goes offline.
        WatchlistActivity online = open();
        discussions(online);
        Intent opened = online.getIntent();
        // A null active network makes the screen see the device as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Emptying the store shows that the second screen's rows can only come from the cache.
        store.reset();
        // Reuses the first screen's intent so the offline instance gets the same extras.
        WatchlistActivity watchlist = Robolectric.buildActivity(WatchlistActivity.class, opened).setup().get();
        assertEquals(List.of("Algebra notes"), Backend.rowTexts(materials(watchlist), R.id.raw_material_list_tv_material_name));
        assertEquals(List.of("Doubts in quadratic equations"), Backend.rowTexts(discussions(watchlist), R.id.tvTitle));
    }

    @Test
    public void shareDiscussAndDownloadAMaterial() {
        WatchlistActivity watchlist = open();
        View material = row(materials(watchlist));
        material.findViewById(R.id.raw_material_list_iv_share).performClick();
        // Sharing goes through a chooser, so the real share intent sits in the started intent's
        // EXTRA_INTENT.
        Intent share = shadowOf(watchlist).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Algebra notes available on " + watchlist.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));

        material.findViewById(R.id.raw_material_list_ll_discuss).performClick();
        Intent discuss = shadowOf(watchlist).getNextStartedActivity();
        assertEquals(com.dordazo.classroom.materialstore.FragmentHelperActivity.class.getName(), discuss.getComponent().getClassName());

        material.findViewById(R.id.raw_material_list_ll_download_open).performClick();
        DownloadManager downloads = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        // Index 0 is this material's request only because setUp reset the download shadow.
        assertEquals("http://main-server.example/myccapi/uploads/algebra.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // The finished download is counted and the list reloaded.
        watchlist.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Completion is broadcast with id 0, the first enqueued request; the count moving from 2
        // to 3 shows it was recorded and the list reloaded.
        Backend.await(() -> materials(watchlist).getCount() == 1 && "3".equals(((TextView) row(materials(watchlist))
                .findViewById(R.id.raw_material_list_tv_download_count)).getText().toString()));
    }

    /** A downloaded material's "⋮" options; the file is already in the download folder. */
    private static void options(WatchlistActivity watchlist, int item) {
        // The "⋮" icon opens an alert dialog; the wanted entry is clicked by its view id.
        row(materials(watchlist)).findViewById(R.id.raw_material_list_iv_action).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(item).performClick();
    }

    private static WatchlistActivity openDownloaded(String mobile, String password) throws Exception {
        // Writes a file named like the material's file_name into the material folder before
        // opening, so the screen treats it as downloaded and offers the options.
        File file = new File(CommonUtil.getMaterialPath(RuntimeEnvironment.getApplication()), "algebra.pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{'%', 'P', 'D', 'F'});
        return open(mobile, password);
    }

    @Test
    public void rateAMaterialThenTakeItOffTheWatchlist() throws Exception {
        WatchlistActivity watchlist = openDownloaded("9000000003", "student123");
        // A single ACTION_DOWN at (1, 1) on the row's bar opens the rating dialog rather than
        // setting a rating directly.
        row(materials(watchlist)).findViewById(R.id.raw_material_list_ratingBar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.popup_give_rating_ratingBar)).setRating(4);
        rating.findViewById(R.id.popup_give_rating_btn_submit).performClick();
        Backend.await(() -> "Thanks for rating".equals(ShadowToast.getTextOfLatestToast()));
        // Exact comparison (delta 0): after the submit the row's bar shows the 4 that was given.
        assertEquals(4f, ((RatingBar) row(materials(watchlist)).findViewById(R.id.raw_material_list_ratingBar)).getRating(), 0);

        // On a watched material the "add to" entry takes it off the watchlist once the positive
        // button confirms it.
        options(watchlist, R.id.tvElementStorePopupAddTo);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> watchlist.findViewById(R.id.fragment_watchlist_tv_no_watchlist_found).getVisibility() == View.VISIBLE);
        // The empty message alone is not enough; the store must also have no watchlist row left
        // for 103.
        assertEquals(0, store.findAll("watchlist_materials", "user_id", "103").size());
    }

    @Test
    public void theUploaderDeletesAWatchedMaterial() throws Exception {
        // Moves the watchlist row to user 102, who uploaded the material, so opening as 102 shows
        // it with the delete option.
        store.find("watchlist_materials", "user_id", "103").put("user_id", "102");
        WatchlistActivity watchlist = openDownloaded("9000000002", "faculty123");
        options(watchlist, R.id.tvElementStorePopupDelete);
        // Deletion is confirmed through the button that the create-store popup layout provides.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_create_store_btn_create).performClick();
        Backend.await(() -> materials(watchlist).getAdapter().getCount() == 0);
        // find returns null once the material row is gone.
        assertNull(store.find("materials", "mat_name", "Algebra notes"));
    }

    @Test
    public void likeSeeWhoLikedAndOpenADiscussion() {
        WatchlistActivity watchlist = open();
        ListView list = discussions(watchlist);
        // Tapping the like count opens the list of who liked the discussion.
        row(list).findViewById(R.id.tvElementDiscussionListItemLike).performClick();
        AudienceVisit likers = Robolectric.buildActivity(AudienceVisit.class, shadowOf(watchlist).getNextStartedActivity()).setup().get();
        ListView names = (ListView) likers.findViewById(R.id.lvAudienceVisit);
        Backend.await(() -> names.getAdapter() != null);
        // The likers' adapter holds JSONObject items; the first one's "User" field is checked.
        assertEquals("Priya Sharma", ((JSONObject) names.getAdapter().getItem(0)).optString("User"));
        row(list).findViewById(R.id.lnElementDiscussionListItemLikeLinear).performClick(); // she had liked it: now she does not
        // Waits until the server's likes array for discussion 1 is empty.
        Backend.await(() -> store.find("discussions", "did", "1").optJSONArray("likes").length() == 0);
        row(list).findViewById(R.id.lvCardView).performClick();
        // The card starts the details screen for a result, so it is read from the for-result
        // queue.
        Intent details = shadowOf(watchlist).getNextStartedActivityForResult().intent;
        assertEquals(DiscussionDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("discussionId"));
        list.performItemClick(row(list), 0, 0);                     // the row itself, beside its card
        Intent page = shadowOf(watchlist).getNextStartedActivity();
        // Class name and "ID" extra are joined so one assertion covers both.
        assertEquals(ClassDiscussionDetailActivity.class.getName() + " 1", page.getComponent().getClassName() + " " + page.getStringExtra("ID"));
    }
}
