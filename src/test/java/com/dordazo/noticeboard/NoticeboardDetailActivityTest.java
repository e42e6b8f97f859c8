/*
 * Checks, under Robolectric, that the notice detail screen opened with a title but an empty
 * description shows the app's generic error string as its latest toast.
 */
package com.dordazo.noticeboard;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dordazo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeboardDetailActivityTest {

    private NoticeboardDetailActivity open(String title, String desc) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeboardDetailActivity.class)
                .putExtra("nb_title", title).putExtra("nb_desc", desc).putExtra("full_image_path", "http://main-server.example/n.png");
        // setup() takes the activity through create, start and resume, so any toast posted while
        // the screen starts is recorded before open returns.
        return Robolectric.buildActivity(NoticeboardDetailActivity.class, intent).setup().get();
    }

    @Test
    public void noticeWithoutTextShowsTheAppMessage() {
        NoticeboardDetailActivity activity = open("Sports day", "");
        assertEquals(activity.getString(R.string.msg_something_went_wrong), ShadowToast.getTextOfLatestToast());
    }
}
