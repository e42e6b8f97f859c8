/*
 * Tests class 1's member list, opened from the class page's menu by the faculty user who created
 * the class. setUp logs in, opens the page, starts the member screen from the menu's intent and
 * waits until three members are listed and laid out. The tests then change the class picture
 * through a picked image, filter members with the toolbar search, and remove a member through a
 * row's popup menu. Each outcome is checked on screen and, where it is saved, in the stub server's
 * store.
 */
package com.dordazo.discussionModule;

import static com.dordazo.discussionModule.DiscussionClassRoomFragmentTest.openClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.classroom.ClassRoomDetaiilActivity;
import com.dordazo.classroom.MemberDetailActivity;
import com.dordazo.stubserver.Store;
import com.dordazo.testsupport.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Class 1's members from the class page's menu, as its creator (faculty 102, an admin of it); making admins and the class editor are in ClassPageTest. */
@RunWith(RobolectricTestRunner.class)
public class MemberListActivityTest {

    private Store store;
    private MemberListActivity members;
    private RecyclerView list;

    @Before
    public void setUp() {
        store = Backend.start().store();
        store.reset();
        ClassRoomDetaiilActivity page = openClass("9000000002", "faculty123", "Class 10 - A", true);
        shadowOf(page).clickMenuItem(R.id.action_members);
        members = Robolectric.buildActivity(MemberDetailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        list = (RecyclerView) members.findViewById(R.id.rvMemberList);
        // Waiting for more than one laid-out child as well as three items lets row() read child
        // views right away; the adapter can be set before any row is drawn.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.getChildCount() > 1);
    }

    /**
     * position is a child index among the rows currently laid out, not an adapter position, so it
     * only works for visible rows.
     */
    private TextView row(int position, int view) {
        return (TextView) list.getChildAt(position).findViewById(view);
    }

    @Test
    public void anAdminChangesTheClassPicture() {
        members.findViewById(R.id.ivMemberList).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(members).getNextStartedActivityForResult();
        Bitmap cover = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The pick result carries a 4×4 bitmap under "data", as a camera or picker return would,
        // and the screen uploads it.
        shadowOf(members).receiveResult(pick.intent, MemberListActivity.RESULT_OK, new Intent().putExtra("data", cover));
        Backend.await(() -> "Class picture updated".equals(ShadowToast.getTextOfLatestToast()));
        // The stored class image must now be a URL under the server's uploads path.
        assertTrue(store.find("classes", "class_id", "1").optString("class_image").startsWith("http://main-server.example/myccapi/uploads/"));
    }

    @Test
    public void searchTheMembers() {
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) members.findViewById(R.id.tbMemberList)).getMenu();
        // The search view must be expanded through its menu item before a query can be set on it.
        menu.performIdentifierAction(R.id.action_search2, 0);
        ((android.support.v7.widget.SearchView) menu.findItem(R.id.action_search2).getActionView()).setQuery("priya", false);
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Priya Sharma", row(0, R.id.textView).getText().toString());
    }

    @Test
    public void anAdminTakesAMemberOut() {
        // The third member may be off screen, so the list is scrolled and the holder is awaited
        // before tapping its image.
        list.scrollToPosition(2);
        Backend.await(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivImage).performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's row at index 1 is chosen; after it the list drops to two members and id 104
        // must be gone from the class's stored members array.
        items.performItemClick(null, 1, 1); // "Remove admin"
        Backend.await(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(store.find("classes", "class_id", "1").optJSONArray("members").toString().contains("104"));
    }
}
