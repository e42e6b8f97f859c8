/*
 * Tests the discussion screen end to end against the test backend, starting each time from the
 * class page that openClass returns. The open helper taps the discussion's card and builds
 * DiscussionDetails from the intent the page started for a result. setUp resets the shared store
 * and the download shadow, so each test sees the same seeded data and request ids. One test posts
 * a comment and passes the screen's result back to the page to check the refreshed count. The
 * other adds a file attachment to the store, then checks both the picture slider and the download
 * request.
 */
package com.dordazo.discussionModule;

import static com.dordazo.discussionModule.DiscussionClassRoomFragmentTest.openClass;
import static com.dordazo.discussionModule.DiscussionClassRoomFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.classroom.ClassRoomDetaiilActivity;
import com.dordazo.discussionModule.Adapter.SliderImageViewPager;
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
import org.robolectric.shadows.ShadowDownloadManager;

/** A discussion opened from its card in the class's Discussion tab. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionDetailsTest {

    /**
     * Seeded data of the stub server, shared with the running backend; tests change it directly to
     * set up cases and read it to check what the app saved.
     */
    private Store store;

    @Before
    public void setUp() {
        store = Backend.start().store();
        store.reset();
        ShadowDownloadManager.reset(); // the first request id is 0 again
    }

    /**
     * request is a one-slot out-parameter: the helper stores the started-for-result request there
     * so a caller can later feed the details screen's result back to the page; callers that don't
     * need it pass a fresh array.
     */
    private DiscussionDetails open(ClassRoomDetaiilActivity page, ShadowActivity.IntentForResult[] request) {
        ListView list = (ListView) page.findViewById(R.id.lvDiscussion);
        row(list, "Doubts in quadratic equations").findViewById(R.id.lvCardView).performClick();
        // The card starts DiscussionDetails for a result, so it is read from the for-result queue
        // rather than the plain started-activity queue.
        request[0] = shadowOf(page).getNextStartedActivityForResult();
        DiscussionDetails details = Robolectric.buildActivity(DiscussionDetails.class, request[0].intent).setup().get();
        ListView comments = (ListView) details.findViewById(R.id.lvDiscussionDetailsComments);
        // Comments load asynchronously, so the screen is only handed back once the comment list
        // has an adapter.
        Backend.await(() -> comments.getAdapter() != null);
        return details;
    }

    @Test
    public void readTheDiscussionAndAddAComment() {
        ClassRoomDetaiilActivity page = openClass();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        DiscussionDetails details = open(page, request);
        assertEquals("Doubts in quadratic equations", ((TextView) details.findViewById(R.id.tvDiscussionDetailsTitle)).getText().toString());
        // The seeded discussion has one attachment, so the label reads "(1)".
        assertEquals("Attachments (1)", ((TextView) details.findViewById(R.id.btDiscussionDetailsAttachment)).getText().toString());
        ListView comments = (ListView) details.findViewById(R.id.lvDiscussionDetailsComments);
        // Two seeded comments come before the one this test posts.
        assertEquals(2, comments.getAdapter().getCount());

        ((EditText) details.findViewById(R.id.etDiscussionDetailsComment)).setText("Thanks, see you Monday");
        details.findViewById(R.id.btDiscussionDetailsSend).performClick();
        // Sending appends the new comment at index 2 once the server replies, giving a count of 3.
        Backend.await(() -> comments.getAdapter().getCount() == 3);
        assertEquals("Thanks, see you Monday", ((JSONObject) comments.getAdapter().getItem(2)).optString("ctext"));

        // Back on the tab the list is fetched again with the new comment count.
        shadowOf(page).receiveResult(request[0].intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        ListView list = (ListView) page.findViewById(R.id.lvDiscussion);
        Backend.await(() -> ((TextView) row(list, "Doubts in quadratic equations").findViewById(R.id.tvCommentCounts)).getText().toString().equals("3"));
    }

    @Test
    public void openThePictureInTheSliderAndDownloadAFile() throws Exception {
        // Adds a second, non-picture attachment to seeded discussion 1 before opening it, so the
        // attachment list shows two rows: the seeded picture at 0 and this file at 1.
        store.find("discussions", "did", "1").optJSONArray("attachements").put(new JSONObject()
                .put("attachment_id", "2").put("attachment_type", "file").put("attachment_file", "chapter4.pdf"));
        DiscussionDetails details = open(openClass(), new ShadowActivity.IntentForResult[1]);
        details.findViewById(R.id.btDiscussionDetailsAttachment).performClick();
        DiscussionAttachment attachments = Robolectric.buildActivity(DiscussionAttachment.class, shadowOf(details).getNextStartedActivity()).setup().get();
        ListView files = (ListView) attachments.findViewById(R.id.lvDiscussionAttachment);
        assertEquals(2, files.getAdapter().getCount());

        // Tapping the picture row opens the slider with only the picture attachments, here one
        // page.
        files.performItemClick(files.getChildAt(0), 0, 0);
        Intent slide = shadowOf(attachments).getNextStartedActivity();
        SliderImageViewPager slider = Robolectric.buildActivity(SliderImageViewPager.class, slide).setup().get();
        assertEquals(1, ((ViewPager) slider.findViewById(R.id.pager)).getAdapter().getCount());

        // Tapping the file row queues a download rather than starting an activity.
        files.performItemClick(files.getChildAt(1), 1, 1);
        DownloadManager downloads = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        // Request 0 is the first download since setUp reset the shadow; its URI is the uploads
        // base plus the attachment_file name.
        assertEquals("http://main-server.example/myccapi/uploads/chapter4.pdf",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }
}
