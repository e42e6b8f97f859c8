/*
 * Tests the Discussion tab of the class page against the stub server's seeded store. openClass
 * walks the app from login through the home screen and class list to the class page, then waits
 * for the tab's first load. titles, row and menu read the list and drive a row's overflow menu,
 * and AddDiscussionTest reuses them. The tests cover order and counts, paging after a delete,
 * editing, the offline cache, the message shown to non-members, search, push reloads, likes and
 * the watchlist. Each test starts from a reset store, and some tests insert rows to shape the
 * pages.
 */
package com.dordazo.discussionModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.activityViews.StartActivity;
import com.dordazo.calenderModule.AudienceVisit;
import com.dordazo.classroom.ClassRoomDetaiilActivity;
import com.dordazo.classroom.ClassroomActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The Discussion tab of the class page (class 1: seed discussions 1 by faculty 102, 2 by student 103). */
@RunWith(RobolectricTestRunner.class)
public class DiscussionClassRoomFragmentTest {

    /**
     * The stub server's store; tests seed it and check it directly.
     */
    private Store store;

    @Before
    public void setUp() {
        store = Backend.start().store();
        store.reset();
    }

    /**
     * Logs in, opens Classroom from the home and taps the class in "Your classes" (or, for a class
     * the user has not joined, in "Other classes"); waits for the Discussion tab's first load.
     */
    static ClassRoomDetaiilActivity openClass(String mobile, String password, String className, boolean member) {
        // The intent returned by Backend.login is the one StartActivity is built from.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, Backend.login(mobile, password)).setup().get();
        start.findViewById(R.id.btnStartClassroom).performClick();
        ClassroomActivity home = Robolectric.buildActivity(ClassroomActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // Joined classes are listed under "Your classes" and the others under "Other classes".
        ListView classes = (ListView) home.findViewById(member ? R.id.list_youtab : R.id.list_classroom);
        // The adapter is set only once the class list reply has arrived.
        Backend.await(() -> classes.getAdapter() != null);
        // A class name that is not listed gives -1, and getView then fails.
        int row = Backend.rowTexts(classes, R.id.tvClassRoomName).indexOf(className);
        // getView builds a fresh row whose layout carries the click listener, so the row need not
        // be on screen.
        classes.getAdapter().getView(row, null, classes).findViewById(R.id.ll_classroom_list).performClick();
        ClassRoomDetaiilActivity page = Robolectric.buildActivity(ClassRoomDetaiilActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) page.findViewById(R.id.lvDiscussion);
        // For a non-member the condition holds at once, so callers wait for their own signal.
        Backend.await(() -> list.getAdapter() != null || !member);
        return page;
    }

    /** Student 103 opens "Class 10 - A". */
    static ClassRoomDetaiilActivity openClass() {
        return openClass("9000000003", "student123", "Class 10 - A", true);
    }

    /** The titles shown, ad slots left out. */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Ad slots have null items and are skipped.
            JSONObject row = (JSONObject) list.getAdapter().getItem(i);
            if (row != null) titles.add(row.optString("c_title"));
        }
        return titles;
    }

    /** The laid-out row of a discussion, scrolled into view. */
    static View row(ListView list, String title) {
        int position = 0;
        // Steps past ad slots to the first row with the title, so the title must be in the list.
        while (list.getAdapter().getItem(position) == null
                || !((JSONObject) list.getAdapter().getItem(position)).optString("c_title").equals(title)) position++;
        list.setSelection(position);
        Backend.await(() -> true);
        // getChildAt indexes only the laid-out children; for position 12 with first visible 8, the
        // child is 4.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Picks an item of a row's "⋮" menu; the watchlist and delete items then confirm. */
    static void menu(ListView list, String title, int item) {
        row(list, title).findViewById(R.id.ivElementDiscussionListItemDots).performClick();
        // The row's "⋮" opens a popup window, and the item is clicked inside its content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        // Edit opens the editor directly; the other items ask for confirmation first.
        if (item != R.id.tvElementDiscussionListEdit) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void membersReadTheClassDiscussionsNewestFirst() {
        ClassRoomDetaiilActivity page = openClass();
        ListView list = (ListView) page.findViewById(R.id.lvDiscussion);
        // Discussion 2 is newer than discussion 1, so it comes first.
        assertEquals(List.of("Group study this Saturday?", "Doubts in quadratic equations"), titles(list));
        assertEquals("3 members", ((TextView) page.findViewById(R.id.tvActionBarTitle1)).getText().toString());
        // The seeded likes on discussion 1 give a count of one.
        assertEquals("(1)", ((TextView) row(list, "Doubts in quadratic equations").findViewById(R.id.tvElementDiscussionListItemLikeCount)).getText().toString());
    }

    @Test
    public void afterADeleteTheNextPageNeitherSkipsNorBringsBackRows() throws Exception {
        // Eleven rows plus the two seeded ones make 13, more than the first page shows.
        for (int day = 1; day <= 11; day++) {
            store.insert("discussions", "did", new JSONObject().put("class_id", "1").put("ID", "104")
                    .put("c_title", "Topic " + day).put("c_desc", "Notes").put("created_at", "2026-11-" + (10 + day) + " 10:00:00"));
        }
        ListView list = (ListView) openClass().findViewById(R.id.lvDiscussion);
        // The first page holds ten discussions.
        assertEquals(10, titles(list).size());
        menu(list, "Group study this Saturday?", R.id.tvElementDiscussionListDelete);
        Backend.await(() -> "Discussion deleted".equals(ShadowToast.getTextOfLatestToast()));
        // Scrolling to the last row makes the tab load the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        Backend.await(() -> titles(list).contains("Topic 1"));
        List<String> titles = titles(list);
        // With one row deleted, 12 remain; all 12 without repeats and with Topic 3 and Topic 2
        // present means no row was skipped or shown twice.
        assertEquals(12, titles.size());
        assertFalse(titles.contains("Group study this Saturday?"));
        assertTrue(titles.containsAll(List.of("Topic 3", "Topic 2")));
    }

    @Test
    public void theAuthorEditsTextAndAttachments() throws Exception {
        // Fresco's SoLoader needs a native library folder here too, because the editor may load
        // images.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        // Discussion 1 was written by faculty 102, so only this user gets the Edit item.
        ClassRoomDetaiilActivity page = openClass("9000000002", "faculty123", "Class 10 - A", true);
        ListView list = (ListView) page.findViewById(R.id.lvDiscussion);
        menu(list, "Doubts in quadratic equations", R.id.tvElementDiscussionListEdit);
        AddDiscussion edit = Robolectric.buildActivity(AddDiscussion.class, shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) edit.findViewById(R.id.etDiscussionAttachmentTital)).setText("Doubts in chapter 4");
        ((ListView) edit.findViewById(R.id.lvDiscussionAttachmentList)).getChildAt(0).findViewById(R.id.ivElementAttechmentDelete).performClick();
        AddDiscussionTest.attachAudio(edit, AddDiscussionTest.file("explained.mp3", 2000));
        edit.findViewById(R.id.btDiscussionAttachmentPost).performClick();
        // With a new file the edit is uploaded in the background; its reply broadcasts to the tab, which reloads.
        Backend.await(() -> titles(list).contains("Doubts in chapter 4"));
        JSONArray files = store.find("discussions", "did", "1").optJSONArray("attachements");
        // One attachment is left, so the old file was removed and the new audio replaced it.
        assertEquals(1, files.length());
        assertEquals("audio", files.optJSONObject(0).optString("attachment_type"));
    }

    @Test
    public void offlineTheTabShowsTheCachedFirstPage() {
        // The first open caches the first page; its intent reopens the same class.
        Intent opened = openClass().getIntent();
        // With no active network the app treats itself as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // A row is removed from the store, so a list of two can only come from the cache.
        store.table("discussions").remove(0);
        ClassRoomDetaiilActivity page = Robolectric.buildActivity(ClassRoomDetaiilActivity.class, opened).setup().get();
        assertEquals(2, titles((ListView) page.findViewById(R.id.lvDiscussion)).size());
    }

    @Test
    public void nonMembersAreToldTheyCannotTakePart() {
        ClassRoomDetaiilActivity page = openClass("9000000004", "student123", "Class 9 - B", false);
        TextView message = (TextView) page.findViewById(R.id.tvMessage1);
        // The progress bar hides once the reply is in, so the message has been set by then.
        Backend.await(() -> page.findViewById(R.id.pbLoadingMoreData).getVisibility() == View.GONE); // the reply is in
        assertEquals("You can't participate in discussion as you are not member of this classroom", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
    }

    @Test
    public void searchFiltersAndAPushReloadsTheList() throws Exception {
        ClassRoomDetaiilActivity page = openClass();
        ListView list = (ListView) page.findViewById(R.id.lvDiscussion);
        ((EditText) page.findViewById(R.id.et_search)).setText("quadratic");
        // Filtering for "quadratic" leaves only discussion 1.
        Backend.await(() -> titles(list).size() == 1);
        ((EditText) page.findViewById(R.id.et_search)).setText("");
        store.insert("discussions", "did", new JSONObject().put("class_id", "1").put("ID", "102")
                .put("c_title", "Unit test on Monday").put("c_desc", "Chapters 3 and 4").put("created_at", "2026-12-09 08:00:00"));
        // The inserted row only shows after the broadcast "cd_1" reloads the list from the server.
        page.sendBroadcast(new Intent("cd_1"));
        Backend.await(() -> titles(list).contains("Unit test on Monday"));
    }

    @Test
    public void aTopicDeletedFromTheSearchResultsStaysGoneOnceTheSearchIsCleared() {
        // Deleting a row of the filtered list removes it there and from the full list behind it.
        ClassRoomDetaiilActivity page = openClass();
        ListView list = (ListView) page.findViewById(R.id.lvDiscussion);
        ((EditText) page.findViewById(R.id.et_search)).setText("group");
        Backend.await(() -> titles(list).size() == 1);
        menu(list, "Group study this Saturday?", R.id.tvElementDiscussionListDelete);
        Backend.await(() -> "Discussion deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(), titles(list));
        ((EditText) page.findViewById(R.id.et_search)).setText("");
        // The cleared search brings back the full list, minus the deleted row.
        Backend.await(() -> titles(list).size() != 0);
        assertEquals(List.of("Doubts in quadratic equations"), titles(list));
    }

    @Test
    public void likeThenSeeWhoLikedIt() {
        // The host plays no audio: the like sound (a real WAV) gets a length and nothing else.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ClassRoomDetaiilActivity page = openClass();
        ListView list = (ListView) page.findViewById(R.id.lvDiscussion);
        // Tapping the like area sends the like; the store then shows one like on discussion 2.
        row(list, "Group study this Saturday?").findViewById(R.id.lnElementDiscussionListItemLikeLinear).performClick();
        Backend.await(() -> store.find("discussions", "did", "2").optJSONArray("likes").length() == 1);
        // Tapping the like count opens the list of people who liked the discussion.
        row(list, "Group study this Saturday?").findViewById(R.id.tvElementDiscussionListItemLikeCount).performClick();
        Intent likers = shadowOf(page).getNextStartedActivity();
        AudienceVisit visit = Robolectric.buildActivity(AudienceVisit.class, likers).setup().get();
        ListView names = (ListView) visit.findViewById(R.id.lvAudienceVisit);
        Backend.await(() -> names.getAdapter() != null);
        // The liker shown is the logged-in student, named as in the store.
        assertEquals("Priya Sharma", ((JSONObject) names.getAdapter().getItem(0)).optString("User"));
    }

    @Test
    public void addToTheWatchlistAndRemoveAgain() {
        ListView list = (ListView) openClass().findViewById(R.id.lvDiscussion);
        menu(list, "Doubts in quadratic equations", R.id.tvElementDiscussionWatchList);
        Backend.await(() -> "Discussion added to your watchlist".equals(ShadowToast.getTextOfLatestToast()));
        // Row 1 is the quadratic equations discussion, whose watchlist flag flips to true once the
        // reply is in.
        Backend.await(() -> ((JSONObject) list.getAdapter().getItem(1)).optBoolean("watchlist_status"));
        // The same menu item now removes the discussion, and the store is left with no watchers.
        menu(list, "Doubts in quadratic equations", R.id.tvElementDiscussionWatchList);
        Backend.await(() -> "Discussion removed from your watchlist".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, store.find("discussions", "did", "1").optJSONArray("watchers").length());
    }
}
