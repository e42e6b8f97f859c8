package com.dordazo.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.classroom.utill.RetriveFile;
import com.dordazo.testsupport.Backend;
import com.mpt.storage.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;

/** The Practice tab of a class page: start a practice test, answer, see the result and a solution. */
@RunWith(RobolectricTestRunner.class)
public class PracticeModuleFragmentTest {

    @Before
    public void setUp() {
        Backend.start().store().reset();
        delete(new File(RetriveFile.downloadUnZipPath));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
        file.delete();
    }

    /** Logs in as a member of class 1 and opens its page the way the class list does. */
    private static ActivityController<ClassRoomDetaiilActivity> classPage() {
        Backend.login("9000000003", "student123");
        SharedPreferenceUtil.putValue("class_id", "1");
        SharedPreferenceUtil.putValue("is_member", true);
        SharedPreferenceUtil.save();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassRoomDetaiilActivity.class).putExtra("class_id", "1");
        return Robolectric.buildActivity(ClassRoomDetaiilActivity.class, intent).setup();
    }

    /** The page's practice list, once it has loaded. */
    private static ListView practiceList(ClassRoomDetaiilActivity page) {
        ListView list = null;
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PracticeModuleFragment) list = (ListView) fragment.getView().findViewById(R.id.lvPractice);
        }
        ListView tests = list;
        Backend.await(() -> tests.getChildCount() > 0);
        return tests;
    }

    /**
     * Taps the page's first practice test and returns the practice screen it starts. The screen is
     * created, started and resumed but not made visible: its clock reposts itself with no delay
     * while an unanswered question is open, so the main looper is not run until it is answered.
     */
    private static ActivityController<PracticeDrawerActivity> startPractice(ClassRoomDetaiilActivity page) {
        ListView tests = practiceList(page);
        assertEquals("Numbers warm-up", ((TextView) tests.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        tests.performItemClick(tests.getChildAt(0), 0, 0);
        Backend.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(PracticeDrawerActivity.class, shadowOf(page).getNextStartedActivity())
                .create().start().postCreate(null).resume();
    }

    /** Jumps through the drawer's grid to a question. */
    private static View jump(PracticeDrawerActivity drawer, int position) {
        ((GridView) drawer.findViewById(R.id.drawer_list_right)).performItemClick(null, position, position);
        drawer.getSupportFragmentManager().executePendingTransactions();
        return question(drawer);
    }

    private static View question(PracticeDrawerActivity drawer) {
        return drawer.getSupportFragmentManager().findFragmentById(R.id.Frame_Layout).getView();
    }

    @Test
    public void studentAnswersTwoQuestionsSeesTheirSolutionsAndTheResult() {
        ActivityController<PracticeDrawerActivity> practice = startPractice(classPage().get());
        PracticeDrawerActivity drawer = practice.get();
        View question = question(drawer);
        assertEquals("1", ((TextView) question.findViewById(R.id.tvQueNoQuestion)).getText().toString());
        question.findViewById(R.id.tvAnsTwoHeaderQuestion).performClick();            // 12: right
        Solution right = Robolectric.buildActivity(Solution.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, right.findViewById(R.id.ivSolutionYourAnsRight).getVisibility());

        question.findViewById(R.id.btNextQuestions).performClick();
        question.findViewById(R.id.tvAnsOneHeaderQuestion).performClick();            // 9 is not prime
        Solution wrong = Robolectric.buildActivity(Solution.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, wrong.findViewById(R.id.llSolutionCorrect).getVisibility());

        drawer.onBackPressed();
        practice.pause().stop().destroy();
        Result result = Robolectric.buildActivity(Result.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
        assertEquals("Right: 1", ((TextView) result.findViewById(R.id.tvResultRight)).getText().toString());
        assertEquals("Wrong: 1", ((TextView) result.findViewById(R.id.tvResultWrong)).getText().toString());
        assertEquals("Answered: 2", ((TextView) result.findViewById(R.id.tvResultTotal)).getText().toString());
    }

    @Test
    public void answersAndReviewMarksAreKeptAndTheNextPracticeGoesOnFromThere() {
        ClassRoomDetaiilActivity page = classPage().get();
        ActivityController<PracticeDrawerActivity> practice = startPractice(page);
        question(practice.get()).findViewById(R.id.tvAnsTwoHeaderQuestion).performClick();
        jump(practice.get(), 2).findViewById(R.id.cbMarkQuestion).performClick();
        practice.get().onBackPressed();
        practice.pause().stop().destroy();

        PracticeDrawerActivity again = startPractice(page).get();
        assertEquals("2", ((TextView) question(again).findViewById(R.id.tvQueNoQuestion)).getText().toString());
        assertTrue(((CheckBox) jump(again, 2).findViewById(R.id.cbMarkQuestion)).isChecked());
    }

    @Test
    public void aDownloadCutShortIsFetchedAgainOnTheNextTap() throws Exception {
        ClassRoomDetaiilActivity page = classPage().get();
        ListView tests = practiceList(page);
        File zip = new File(Backend.start().uploadDir(), "practice_1.zip");
        byte[] whole = Files.readAllBytes(zip.toPath());
        String text = new String(whole, StandardCharsets.ISO_8859_1);
        // the connection drops a few bytes into the image, after details.json
        Files.write(zip.toPath(), Arrays.copyOf(whole, text.indexOf("PK\u0003\u0004", 1) + 60));
        tests.performItemClick(tests.getChildAt(0), 0, 0);
        Backend.await(() -> page.getString(R.string.msg_something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3 questions - tap to download", ((TextView) tests.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());

        Files.write(zip.toPath(), whole);
        startPractice(page);
        assertEquals(new ZipFile(zip).getEntry("1/logo_green_valley.png").getSize(), new File(RetriveFile.downloadUnZipPath, "1/logo_green_valley.png").length());
    }

    @Test
    public void aTestStillDownloadingWhenThePageIsLeftOpensNothing() {
        ActivityController<ClassRoomDetaiilActivity> page = classPage();
        ListView tests = practiceList(page.get());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);      // unpacked at the tap; its end comes after the page is left
        tests.performItemClick(tests.getChildAt(0), 0, 0);
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(page.get()).getNextStartedActivity());
        assertTrue(new File(RetriveFile.downloadUnZipPath, "1/details.json").exists());
    }
}
