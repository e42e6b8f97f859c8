/*
 * Draws one question into the views and moves through the test by changing position inside the
 * same fragment rather than swapping fragments. Its state lives in PracticeDrawerActivity's static
 * fields: the shared question array, the timer's start time, handler and runnable, and the
 * right-hand drawer list that the question grid is rebuilt into after each change. showQuestion
 * reads the answer and review lists again each time, so every redraw reflects the latest pick or
 * mark.
 */
package com.dordazo.classroom;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.classroom.utill.RetriveFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One practice question of PracticeDrawerActivity (argument "position"). Options are the keys "A"
 * to "D" of the question, images ("question_img", "A_img" ...) are files of the unzipped test. The
 * first pick is the answer: it goes to PracticeDrawerActivity.addAns, counts in the "right" or
 * "wrong" preference and opens its Solution; later taps only show that Solution again. The
 * question's answer and review state is also kept in "test_questions_temp", which the drawer
 * merges back into "test_questions" when it is created again.
 */
public class ActivityQuestion extends Fragment implements View.OnClickListener {

    /**
     * LETTERS and the four arrays below run in parallel: index i in each is the same option, so
     * they must keep the same order and length.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D"};
    private static final int[] HEADERS = {R.id.tvAnsOneHeaderQuestion, R.id.tvAnsTwoHeaderQuestion,
            R.id.tvAnsThreeHeaderQuestion, R.id.tvAnsFourHeaderQuestion};
    private static final int[] OPTIONS = {R.id.tvAnsOneQuestion, R.id.tvAnsTwoQuestion,
            R.id.tvAnsThreeQuestion, R.id.tvAnsFourQuestion};
    private static final int[] IMAGES = {R.id.ivAnsOneQuestion, R.id.ivAnsTwoQuestion,
            R.id.ivAnsThreeQuestion, R.id.ivAnsFourQuestion};
    private static final int[] SELECTED = {R.drawable.a_selected, R.drawable.b_selected,
            R.drawable.c_selected, R.drawable.d_selected};

    private View view;
    private int position;
    private JSONArray questionArray;
    private CheckBox cbMarkQuestion;
    private Button btNextQuestions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.question_fragment, container, false);
        // Assigned from the drawer's static field, so this fragment works on the same array object
        // the drawer holds.
        questionArray = PracticeDrawerActivity.questionArray;
        // Without a "position" argument the first question is shown.
        position = getArguments().getInt("position", 0);

        for (int header : HEADERS) {
            view.findViewById(header).setOnClickListener(this);
        }
        cbMarkQuestion = (CheckBox) view.findViewById(R.id.cbMarkQuestion);
        cbMarkQuestion.setOnClickListener(this);
        view.findViewById(R.id.btPreviousQuestions).setOnClickListener(this);
        btNextQuestions = (Button) view.findViewById(R.id.btNextQuestions);
        btNextQuestions.setOnClickListener(this);

        showQuestion();
        return view;
    }

    private void showQuestion() {
        JSONObject question = questionArray.optJSONObject(position);
        ((TextView) view.findViewById(R.id.tvQueNoQuestion)).setText("" + (position + 1));
        fillWebView((WebView) view.findViewById(R.id.tvQueQuestion), question.optString("question"));
        showImage((ImageView) view.findViewById(R.id.ivQuestionImage), question.optString("question_img"));

        // Null while the question is unanswered, so no header gets its selected background.
        String answer = answerOf(question);
        for (int i = 0; i < LETTERS.length; i++) {
            fillWebView((WebView) view.findViewById(OPTIONS[i]), question.optString(LETTERS[i]));
            showImage((ImageView) view.findViewById(IMAGES[i]), question.optString(LETTERS[i] + "_img"));
            // The match ignores case: a stored answer "b" highlights index 1 with b_selected.
            view.findViewById(HEADERS[i]).setBackgroundResource(
                    LETTERS[i].equalsIgnoreCase(answer) ? SELECTED[i] : R.drawable.round_bg_blue);
        }
        JSONArray review = question.optJSONArray("is_review");
        // Checked only when the first is_review entry has review true; an empty list leaves it
        // unchecked.
        cbMarkQuestion.setChecked(review.length() > 0 && review.optJSONObject(0).optBoolean("review"));
        // With 10 questions, position 9 shows FINISH and the earlier ones show NEXT.
        btNextQuestions.setText(position == questionArray.length() - 1 ? "FINISH" : "NEXT");

        // The drawer's timer measures the time taken to answer, so it runs on unanswered
        // questions only.
        if (answer == null) {
            PracticeDrawerActivity.starttime = SystemClock.uptimeMillis();
            // Removing any queued updateTimer before posting keeps a single pending copy on the
            // handler when questions are revisited.
            PracticeDrawerActivity.handler.removeCallbacks(PracticeDrawerActivity.updateTimer);
            PracticeDrawerActivity.handler.post(PracticeDrawerActivity.updateTimer);
        } else {
            PracticeDrawerActivity.resetTime();
        }
        // The grid adapter is rebuilt with the current position, so the drawer reflects the
        // question now shown.
        refreshGrid();
    }

    private void refreshGrid() {
        PracticeDrawerActivity.mDrawerList_Right.setAdapter(
                new PracticeDrawerActivity.QuestionAdapter(getActivity(), questionArray, position));
    }

    /**
     * The first answer given to the question, or null.
     */
    private static String answerOf(JSONObject question) {
        // Only the first is_read entry counts; an empty list means unanswered.
        JSONArray read = question.optJSONArray("is_read");
        return read.length() > 0 ? read.optJSONObject(0).optString("ans") : null;
    }

    private void fillWebView(WebView webView, String html) {
        // With a null base URL the question text is rendered as HTML on its own.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private void showImage(ImageView imageView, String fileName) {
        // An empty name hides the view. Otherwise the file is read from the unzip folder of the
        // current test: test_id "42" and "q1.png" give downloadUnZipPath + "42/q1.png".
        // BitmapFactory returns null when the file cannot be decoded, which leaves the view empty.
        if (fileName.isEmpty()) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageBitmap(BitmapFactory.decodeFile(RetriveFile.downloadUnZipPath
                    + SharedPreferenceUtil.getString("test_id", null) + "/" + fileName));
            imageView.setVisibility(View.VISIBLE);
        }
    }

    private void choose(String letter) {
        JSONObject question = questionArray.optJSONObject(position);
        String answer = answerOf(question);
        // Only the first pick is recorded; taps on an answered question skip straight to the
        // Solution.
        if (answer == null) {
            answer = letter;
            PracticeDrawerActivity.addAns(answer, position);
            // The key is trimmed and compared ignoring case, so a stored " a " matches the pick
            // "A".
            String counter = answer.equalsIgnoreCase(question.optString("correct_ans").trim()) ? "right" : "wrong";
            // Adds one to the stored count, e.g. right 3 becomes 4; save then writes the
            // preferences.
            SharedPreferenceUtil.putValue(counter, SharedPreferenceUtil.getInt(counter, 0) + 1);
            SharedPreferenceUtil.save();
            // The temp copy is written before the redraw, so the pick survives even if the screen
            // is left at once.
            saveTemp(question);
            showQuestion();
        }
        // Runs on every tap with the recorded answer rather than the tapped letter: after
        // answering A, a tap on C still sends A's number.
        startActivity(new Intent(getActivity(), Solution.class)
                .putExtra("Data", question.toString())
                .putExtra("userAns", CommonUtil.getNumber(answer)));
    }

    /**
     * Replaces this question's entry in "test_questions_temp" with its current is_read and
     * is_review lists.
     */
    private void saveTemp(JSONObject question) {
        try {
            // "[]" as default lets the first save start from an empty array.
            JSONArray temp = new JSONArray(SharedPreferenceUtil.getString("test_questions_temp", "[]"));
            JSONArray kept = new JSONArray();
            // Entries of any other question are kept and this one's is dropped, so each
            // question_id appears at most once, with the new entry appended last.
            for (int i = 0; i < temp.length(); i++) {
                if (!temp.optJSONObject(i).optString("question_id").equals(question.optString("question_id"))) {
                    kept.put(temp.optJSONObject(i));
                }
            }
            JSONObject entry = new JSONObject();
            entry.put("question_id", question.optString("question_id"));
            entry.put("is_read", question.optJSONArray("is_read"));
            entry.put("is_review", question.optJSONArray("is_review"));
            kept.put(entry);
            SharedPreferenceUtil.putValue("test_questions_temp", kept.toString());
            SharedPreferenceUtil.save();
        } catch (JSONException e) {
            // On a parse failure nothing is written and the stored list stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAnsOneHeaderQuestion:
                choose("A");
                break;
            case R.id.tvAnsTwoHeaderQuestion:
                choose("B");
                break;
            case R.id.tvAnsThreeHeaderQuestion:
                choose("C");
                break;
            case R.id.tvAnsFourHeaderQuestion:
                choose("D");
                break;
            case R.id.cbMarkQuestion:
                // Passes the box's state after the click, then stores the question's lists and
                // redraws the grid so its review mark updates.
                PracticeDrawerActivity.addReview(cbMarkQuestion.isChecked(), position);
                saveTemp(questionArray.optJSONObject(position));
                refreshGrid();
                break;
            case R.id.btPreviousQuestions:
                // On the first question Previous does nothing.
                if (position > 0) {
                    position--;
                    showQuestion();
                }
                break;
            case R.id.btNextQuestions:
                // After the last question the drawer's back handling shows the Result.
                if (position < questionArray.length() - 1) {
                    position++;
                    showQuestion();
                } else {
                    getActivity().onBackPressed();
                }
                break;
        }
    }
}
