/*
 * Robolectric tests open the class discussion page directly with the extras ID, class_id and
 * position, logged in as a student, and check reading, rating, watchlisting and commenting against
 * the stub store. setUp resets the store, logs in, builds the page and waits until the comments
 * container has children, so every test starts with the discussion loaded. rate fills in and
 * submits whichever dialog opened last, and serves for both the discussion rating and a comment
 * rating.
 */
package com.dordazo.classroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.stubserver.Store;
import com.dordazo.testsupport.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The class discussion page as a push or the watchlist opens it (extras ID, class_id, position). */
@RunWith(RobolectricTestRunner.class)
public class ClassDiscussionDetailActivityTest {

    private Store store;
    private ClassDiscussionDetailActivity page;
    private LinearLayout comments;

    @Before
    public void setUp() {
        store = Backend.start().store();
        store.reset();
        Backend.login("9000000003", "student123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassDiscussionDetailActivity.class)
                .putExtra("ID", "1").putExtra("class_id", "1").putExtra("position", 0);
        page = Robolectric.buildActivity(ClassDiscussionDetailActivity.class, intent).setup().get();
        comments = (LinearLayout) page.findViewById(R.id.llComments);
        Backend.await(() -> comments.getChildCount() > 0);
    }

    private void rate(float stars) {
        // Takes the most recent dialog, so it must be called right after the action that opens a
        // rating dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rbRating)).setRating(stars);
        dialog.findViewById(R.id.btnSubmitRating).performClick();
    }

    @Test
    public void readTheDiscussionWithItsComments() {
        assertEquals("Doubts in quadratic equations", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Rahul Mehta", ((TextView) page.findViewById(R.id.tvTopicBy)).getText().toString());
        assertEquals(3, comments.getChildCount()); // the header row and two comments
    }

    @Test
    public void rateTheDiscussionAndAComment() {
        RatingBar mine = (RatingBar) page.findViewById(R.id.rbUserRating);
        // The listener is called directly with fromUser set to true, as a user's change would, and
        // this opens the rating dialog that rate then fills.
        mine.getOnRatingBarChangeListener().onRatingChanged(mine, 4, true);
        rate(4);
        TextView average = (TextView) page.findViewById(R.id.tvAvgRating);
        // With a single rating of 4, the average text becomes "4.0" once the stub replies.
        Backend.await(() -> average.getText().toString().equals("4.0"));

        // Child 0 is the header, so child 2 is the second comment; a bare ACTION_DOWN on its
        // rating bar opens the comment rating dialog.
        comments.getChildAt(2).findViewById(R.id.rbCommentRatings).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        rate(3);
        // The rater count reads "(1)" after the single rating is saved, and the bar then shows the
        // 3 stars given.
        Backend.await(() -> ((TextView) comments.getChildAt(2).findViewById(R.id.tvRatingBy)).getText().toString().equals("(1)"));
        assertEquals(3f, ((RatingBar) comments.getChildAt(2).findViewById(R.id.rbCommentRatings)).getRating(), 0);
    }

    @Test
    public void putItOnTheWatchlist() {
        page.findViewById(R.id.ivAddToWatchlist).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> "Discussion successfully added to your watchlist".equals(ShadowToast.getTextOfLatestToast()));
        // The logged-in student's id 103 becomes the first entry in the discussion's watchers
        // array.
        assertEquals("103", store.find("discussions", "did", "1").optJSONArray("watchers").optString(0));
    }

    @Test
    public void addAComment() {
        page.findViewById(R.id.btnAddComment).performClick();
        // The add-comment screen is started for a result, and the same request intent is later
        // used to return that result.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        ClassAddCommentActivity add = Robolectric.buildActivity(ClassAddCommentActivity.class, request.intent).setup().get();
        ((EditText) add.findViewById(R.id.etComment)).setText("Is it in the syllabus?");
        add.findViewById(R.id.btnPostComment).performClick();
        Backend.await(add::isFinishing);
        // The page gets the add screen's result code with no data intent, and then reloads to four
        // children with the new comment last.
        shadowOf(page).receiveResult(request.intent, shadowOf(add).getResultCode(), null);
        Backend.await(() -> comments.getChildCount() == 4);
        assertEquals("Is it in the syllabus?", ((TextView) comments.getChildAt(3).findViewById(R.id.tvCommentDesc)).getText().toString());
    }
}
