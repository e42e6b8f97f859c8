/*
 * Tests the new-discussion screen that is reached from the Discussion tab of a class page. setUp
 * opens class 1 through DiscussionClassRoomFragmentTest.openClass, taps the start button and
 * builds AddDiscussion from the for-result request the page recorded. post fills in the title and
 * description and taps Post. back feeds the screen's result into the page and returns the page's
 * discussion list. attachAudio and file are static so that the edit test in
 * DiscussionClassRoomFragmentTest can reuse them.
 */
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
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.activityViews.ShareActivity;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Starting a discussion from the "+" of class 1's Discussion tab, as student 103. */
@RunWith(RobolectricTestRunner.class)
public class AddDiscussionTest {

    /**
     * The stub server's store, queried directly to check what a post saved.
     */
    private Store store;
    /**
     * The class page that started the screen; it receives the screen's result in back.
     */
    private ClassRoomDetaiilActivity page;
    /**
     * The recorded for-result request; its intent builds the screen and identifies the result when
     * it is handed back.
     */
    private IntentForResult request;
    private AddDiscussion screen;

    @Before
    public void setUp() {
        // Backend.start() returns the running stub server, whose store is reset to the seed data.
        store = Backend.start().store();
        store.reset();
        // Fresco's SoLoader reads the native library folder, which the host leaves unset.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        page = openClass();
        page.findViewById(R.id.btnStartNewDiscussion).performClick();
        // The start button launches AddDiscussion for a result, so the launch is read from the
        // for-result queue.
        request = shadowOf(page).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(AddDiscussion.class, request.intent).setup().get();
    }

    private void post(String title, String description) {
        ((EditText) screen.findViewById(R.id.etDiscussionAttachmentTital)).setText(title);
        ((EditText) screen.findViewById(R.id.etDiscussionAttachmentDescription)).setText(description);
        screen.findViewById(R.id.btDiscussionAttachmentPost).performClick();
    }

    /** The screen's result handed back to the tab. */
    private ListView back() {
        // receiveResult pairs the result with the original request intent, then hands over
        // whatever result code and intent the screen set.
        shadowOf(page).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return (ListView) page.findViewById(R.id.lvDiscussion);
    }

    /** Attaches a file through the audio button's document picker. */
    static void attachAudio(AddDiscussion screen, File file) {
        screen.findViewById(R.id.btDiscussionAttachmentAudio).performClick();
        // The audio button opens a document picker for a result; the picker never runs, and its
        // answer is faked below.
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, AddDiscussion.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static File file(String name, int bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Only the size matters to the screen's checks; 5 * 1024 * 1024 bytes, for example, trips
        // the 5 MB limit.
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    @Test
    public void withoutFilesItIsPostedAtOnceAndListed() {
        // The emoji is a surrogate pair, so the test checks that both halves survive the trip to
        // the server and back.
        post("Maths quiz", "Who is in? \uD83D\uDE00");
        // The screen finishes only after the server has replied to the post.
        Backend.await(screen::isFinishing);
        assertEquals("Your discussion has been posted", ShadowToast.getTextOfLatestToast());
        ListView list = back();
        Backend.await(() -> titles(list).contains("Maths quiz"));
        assertEquals("Who is in? \uD83D\uDE00", ((TextView) row(list, "Maths quiz").findViewById(R.id.tvDesc)).getText().toString());
    }

    @Test
    public void aPostedDiscussionOffersToShareItUntilTurnedOff() {
        post("Maths quiz", "Who is in?");
        Backend.await(screen::isFinishing);
        // After a successful post the screen starts the share popup.
        Intent popup = shadowOf(screen).getNextStartedActivity();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, popup).setup().get();
        share.findViewById(R.id.ivWhatsapp).performClick();
        Intent send = shadowOf(share).getNextStartedActivity();
        // The WhatsApp icon sends ACTION_SEND aimed at the WhatsApp package, so action and package
        // are compared in one string.
        assertEquals(Intent.ACTION_SEND + " com.whatsapp", send.getAction() + " " + send.getPackage());
        // The shared text shows the title in upper case and names the class of the page.
        assertEquals("I just started new Discussion in My CC App : \n \"MATHS QUIZ\" in \"Class 10 - A\"  category.\n"
                + "Topic Description : \"Who is in?\"\n\nParticipate and share your knowledge, Even your single opinion matters.",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // A fresh popup is built from the same intent; ticking the box and closing it turns the
        // offer off for later posts.
        share = Robolectric.buildActivity(ShareActivity.class, popup).setup().get();
        ((CheckBox) share.findViewById(R.id.check)).setChecked(true);
        share.findViewById(R.id.ivClose).performClick();
        screen = Robolectric.buildActivity(AddDiscussion.class, request.intent).setup().get();
        // Earlier starts are cleared, so the null check below sees only what the second post
        // starts.
        shadowOf(screen).clearNextStartedActivities();
        post("Science quiz", "Anyone?");
        Backend.await(screen::isFinishing);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void withAFileItUploadsInTheBackground() throws Exception {
        attachAudio(screen, file("lecture.mp3", 7));
        post("Today's lecture", "Recording attached");
        // The result is handed back at once, before the background upload has had its reply.
        ListView list = back();
        // Until the upload's reply is handled on the main thread, row 0 is the placeholder with its spinner.
        View placeholder = list.getAdapter().getView(0, null, list);
        assertEquals("Today's lecture", ((TextView) placeholder.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, placeholder.findViewById(R.id.pbCommentss).getVisibility());
        // The reply clears the placeholder and its broadcast reloads the tab.
        Backend.await(() -> ((JSONObject) list.getAdapter().getItem(0)).has("did"));
        JSONObject attachment = store.find("discussions", "c_title", "Today's lecture").optJSONArray("attachements").optJSONObject(0);
        assertEquals("audio", attachment.optString("attachment_type"));
        // The file stored by the server is as long as the 7-byte file that was attached.
        assertEquals(7, new File(Backend.start().uploadDir(), attachment.optString("attachment_file")).length());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The upload reports completion in a notification with id 5.
        assertEquals("Your discussion has been posted", shadowOf(shadowOf(notifications).getNotification(5)).getContentText().toString());
    }

    @Test
    public void atMostFiveAttachmentsOfUnderFiveMegabytes() throws Exception {
        // A file of exactly 5 MB is refused, so the limit is strictly under 5 MB.
        attachAudio(screen, file("talk.mp3", 5 * 1024 * 1024));
        assertEquals("Can't Add More Then 5mb File", ShadowToast.getTextOfLatestToast());
        for (int i = 1; i <= 5; i++) attachAudio(screen, file("part" + i + ".mp3", 1000));
        // A sixth tap is refused before any picker opens, leaving five attachments in the list.
        screen.findViewById(R.id.btDiscussionAttachmentAudio).performClick();
        assertEquals("Can't Add More Audio", ShadowToast.getTextOfLatestToast());
        assertEquals(5, ((ListView) screen.findViewById(R.id.lvDiscussionAttachmentList)).getAdapter().getCount());
    }

    @Test
    public void anEmptyTitleIsCaughtByTheScreen() {
        // A title of blanks counts as empty, so nothing reaches the store.
        post("  ", "Something");
        assertEquals("Please Enter Title", ShadowToast.getTextOfLatestToast());
        assertNull(store.find("discussions", "c_desc", "Something"));
    }
}
