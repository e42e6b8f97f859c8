package com.dordazo.discussionModule;

import static com.dordazo.discussionModule.DiscussionClassRoomFragmentTest.openClass;
import static com.dordazo.discussionModule.DiscussionClassRoomFragmentTest.row;
import static com.dordazo.discussionModule.DiscussionClassRoomFragmentTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.classroom.ClassRoomDetaiilActivity;
import com.dordazo.stubserver.Store;
import com.dordazo.testsupport.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AddDiscussionTest {

    private Store store;

    @Before
    public void setUp() {
        store = Backend.start().store();
        store.reset();
        // Fresco's SoLoader reads the native library folder, which the host leaves unset.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
    }

    /** From the class page's "+" button; returns the screen and the request the page made. */
    private AddDiscussion startFrom(ClassRoomDetaiilActivity page, ShadowActivity.IntentForResult[] request) {
        page.findViewById(R.id.btnStartNewDiscussion).performClick();
        request[0] = shadowOf(page).getNextStartedActivityForResult();
        return Robolectric.buildActivity(AddDiscussion.class, request[0].intent).setup().get();
    }

    private static void type(AddDiscussion screen, String title, String description) {
        ((EditText) screen.findViewById(R.id.etDiscussionAttachmentTital)).setText(title);
        ((EditText) screen.findViewById(R.id.etDiscussionAttachmentDescription)).setText(description);
        screen.findViewById(R.id.btDiscussionAttachmentPost).performClick();
    }

    @Test
    public void aDiscussionWithoutFilesIsPostedAtOnceAndListed() {
        ClassRoomDetaiilActivity page = openClass();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        AddDiscussion screen = startFrom(page, request);
        type(screen, "Maths quiz", "Who is in? \uD83D\uDE00");
        Backend.await(screen::isFinishing);
        assertEquals("Your discussion has been posted", ShadowToast.getTextOfLatestToast());
        shadowOf(page).receiveResult(request[0].intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ListView list = (ListView) page.findViewById(R.id.lvDiscussion);
        Backend.await(() -> titles(list).contains("Maths quiz"));
        assertEquals("Who is in? \uD83D\uDE00", ((TextView) row(list, "Maths quiz").findViewById(R.id.tvDesc)).getText().toString());
    }

    @Test
    public void aDiscussionWithAPictureUploadsInTheBackground() throws Exception {
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "board.png");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        ClassRoomDetaiilActivity page = openClass();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        AddDiscussion screen = startFrom(page, request);

        screen.findViewById(R.id.btDiscussionAttachmentImage).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(null, 1, 1); // "Choose from Gallery"
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        droidninja.filepicker.FilePickerActivity picker = Robolectric.buildActivity(droidninja.filepicker.FilePickerActivity.class, pick.intent).setup().get();
        pickFirst(picker);
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        type(screen, "Board work", "Photo of today's board");
        shadowOf(page).receiveResult(request[0].intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ListView list = (ListView) page.findViewById(R.id.lvDiscussion);
        // Until the upload's reply is handled on the main thread, row 0 is the placeholder with its spinner.
        View placeholder = list.getAdapter().getView(0, null, list);
        assertEquals("Board work", ((TextView) placeholder.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, placeholder.findViewById(R.id.pbCommentss).getVisibility());

        // The upload's reply clears the placeholder and its broadcast reloads the tab with the stored discussion.
        Backend.await(() -> ((JSONObject) list.getAdapter().getItem(0)).has("did"));
        assertEquals("Board work", ((JSONObject) list.getAdapter().getItem(0)).optString("c_title"));
        JSONObject attachment = store.find("discussions", "c_title", "Board work").optJSONArray("attachements").optJSONObject(0);
        assertEquals("images", attachment.optString("attachment_type"));
        assertEquals(7, new File(Backend.start().uploadDir(), attachment.optString("attachment_file")).length());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals("Your discussion has been posted", shadowOf(shadowOf(notifications).getNotification(5)).getContentText().toString());
    }

    private static void pickFirst(droidninja.filepicker.FilePickerActivity picker) {
        android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) layout.getChildAt(0);
        list.performItemClick(null, 0, 0);
        list.setItemChecked(0, true);
        layout.getChildAt(2).performClick();
    }

    /** Attaches a file through the audio button's document picker. */
    static void attachAudio(AddDiscussion screen, File file) {
        screen.findViewById(R.id.btDiscussionAttachmentAudio).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, AddDiscussion.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static File file(String name, int bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    @Test
    public void atMostFiveAttachmentsOfUnderFiveMegabytes() throws Exception {
        AddDiscussion screen = startFrom(openClass(), new ShadowActivity.IntentForResult[1]);
        attachAudio(screen, file("talk.mp3", 5 * 1024 * 1024));
        assertEquals("Can't Add More Then 5mb File", ShadowToast.getTextOfLatestToast());
        for (int i = 1; i <= 5; i++) attachAudio(screen, file("part" + i + ".mp3", 1000));
        screen.findViewById(R.id.btDiscussionAttachmentAudio).performClick();
        assertEquals("Can't Add More Audio", ShadowToast.getTextOfLatestToast());
        assertEquals(5, ((ListView) screen.findViewById(R.id.lvDiscussionAttachmentList)).getAdapter().getCount());
    }

    @Test
    public void anEmptyTitleIsCaughtByTheScreen() {
        ClassRoomDetaiilActivity page = openClass();
        AddDiscussion screen = startFrom(page, new ShadowActivity.IntentForResult[1]);
        type(screen, "  ", "Something");
        assertEquals("Please Enter Title", ShadowToast.getTextOfLatestToast());
        assertNull(store.find("discussions", "c_desc", "Something"));
    }
}
