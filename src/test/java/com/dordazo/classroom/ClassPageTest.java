/*
 * Robolectric tests follow a faculty member from the classroom list into one class's page, its
 * member list and the class editor. They check the tabs, promote a member to admin, edit the class
 * and delete it. Each navigation helper builds on the one before: openPage clicks the class row in
 * the list of the user's own classes, openMembers uses the page's members menu item and waits for
 * three members, and openEditor uses the member list's edit item. Every test starts from a reset
 * store, and results are checked both on screen and in the rows the stub server wrote.
 */
package com.dordazo.classroom;

import static com.dordazo.classroom.ClassroomActivityTest.list;
import static com.dordazo.classroom.ClassroomActivityTest.open;
import static com.dordazo.classroom.ClassroomActivityTest.row;
import static com.dordazo.classroom.ClassroomActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.classroom.Test.TestDeshBoardFragment;
import com.dordazo.classroom.adapter.ClassRoomDetailTabsAdapter;
import com.dordazo.classroom.materialstore.MaterialStoreListFragment;
import com.dordazo.discussionModule.DiscussionClassRoomFragment;
import com.dordazo.stubserver.Store;
import com.dordazo.testsupport.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A class's page with its tabs, its members and admins, and editing and deleting the class. */
@RunWith(RobolectricTestRunner.class)
public class ClassPageTest {

    private Store store;

    @Before
    public void setUp() {
        store = Backend.start().store();
        store.reset();
    }

    /** Faculty 102 opens its class "Class 10 - A" from "Your classes". */
    private static ClassRoomDetaiilActivity openPage() {
        ClassroomActivity activity = open("9000000002", "faculty123", true);
        row(list(activity, R.id.list_youtab), "Class 10 - A").findViewById(R.id.ll_classroom_list).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // Asserting class_id "1" ties the opened page to the row that was clicked.
        assertEquals("1", page.getStringExtra("class_id"));
        return Robolectric.buildActivity(ClassRoomDetaiilActivity.class, page).setup().get();
    }

    /** The member list as the page's members item opens it. */
    private static MemberDetailActivity openMembers() {
        ClassRoomDetaiilActivity page = openPage();
        shadowOf(page).clickMenuItem(R.id.action_members);
        MemberDetailActivity members = Robolectric.buildActivity(MemberDetailActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) members.findViewById(R.id.rvMemberList);
        // Waiting for all three members before returning lets callers index rows by adapter
        // position.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        return members;
    }

    private static EditClassRoomActivity openEditor() {
        MemberDetailActivity members = openMembers();
        shadowOf(members).clickMenuItem(R.id.action_edit);
        return Robolectric.buildActivity(EditClassRoomActivity.class, shadowOf(members).getNextStartedActivity()).setup().get();
    }

    @Test
    public void classPageShowsItsFourTabs() {
        ClassRoomDetaiilActivity page = openPage();
        ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
        ClassRoomDetailTabsAdapter tabs = (ClassRoomDetailTabsAdapter) pager.getAdapter();
        assertEquals(4, tabs.getCount());
        assertTrue(tabs.getItem(0) instanceof DiscussionClassRoomFragment);
        assertTrue(tabs.getItem(1) instanceof TestDeshBoardFragment);
        assertTrue(tabs.getItem(2) instanceof PracticeModuleFragment);
        assertTrue(tabs.getItem(3) instanceof MaterialStoreListFragment);
        // After setup, the first tab's fragment must already be added, as the initially shown
        // page.
        assertTrue(tabs.getItem(0).isAdded());
    }

    @Test
    public void creatorMakesAMemberAdmin() {
        MemberDetailActivity members = openMembers();
        RecyclerView list = (RecyclerView) members.findViewById(R.id.rvMemberList);
        // Idling lets the RecyclerView lay out its rows, so findViewHolderForAdapterPosition
        // returns a holder instead of null.
        shadowOf(members.getMainLooper()).idle();
        RecyclerView.ViewHolder priya = list.findViewHolderForAdapterPosition(1);
        assertEquals("Priya Sharma", ((TextView) priya.itemView.findViewById(R.id.textView)).getText().toString());
        priya.itemView.findViewById(R.id.ivImage).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        while (!(content instanceof ListView)) content = ((ViewGroup) content).getChildAt(0);
        ListView items = (ListView) content;
        assertEquals("Make Priya Sharma as an Admin", items.getAdapter().getItem(0).toString());
        // The first action promotes the member; the store gains one class_admins row for user 103,
        // and the row's user-type label becomes visible.
        items.performItemClick(null, 0, 0);
        Backend.await(() -> store.findAll("class_admins", "user_id", "103").size() == 1);
        Backend.await(() -> ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.fragment_btn_user_type)).getVisibility() == View.VISIBLE);
    }

    @Test
    public void adminEditsTheClass() {
        EditClassRoomActivity editor = openEditor();
        assertEquals("Class 10 - A", ((EditText) editor.findViewById(R.id.popup_job_appaly_edt_classroom)).getText().toString());
        ((EditText) editor.findViewById(R.id.popup_job_appaly_edt_classroom)).setText("Class 10 - A (Science)");
        // Choosing private is stored as class_type "1".
        editor.findViewById(R.id.rbPrivate).performClick();
        editor.findViewById(R.id.popup_post_job_btn_create).performClick();
        Backend.await(editor::isFinishing);
        assertEquals("Class 10 - A (Science)", store.find("classes", "class_id", "1").optString("class_name"));
        assertEquals("1", store.find("classes", "class_id", "1").optString("class_type"));
    }

    @Test
    public void adminDeletesTheClass() {
        EditClassRoomActivity editor = openEditor();
        shadowOf(editor).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(".classroom.ClassroomActivity", started(editor));
        Backend.await(() -> store.find("classes", "class_id", "1").optString("is_active").equals("0"));
        // A freshly built classroom list no longer contains the class, so the row lookup returns
        // null.
        ClassroomActivity activity = Robolectric.buildActivity(ClassroomActivity.class).setup().get();
        Backend.await(() -> list(activity, R.id.list_classroom).getAdapter() != null);
        assertNull(row(list(activity, R.id.list_classroom), "Class 10 - A"));
    }
}
