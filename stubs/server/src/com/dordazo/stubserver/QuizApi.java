package com.dordazo.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import static com.dordazo.stubserver.Store.put;
import static com.dordazo.stubserver.Store.reply;

/**
 * Class tests (the quiz) of the backend stand-in: a class's tests (test_module.php), "I will
 * appear" (test_appear.php), premium access requests (join_request.php), a test's questions
 * (question.php), the answers of a test and of a retest (add_test_ans.php, retest_ans_add.php),
 * the result steps after a submission (in_time_percentile.php, out_time_percentile.php,
 * update_retest.php), a user's result (result_final.php), the creator's insights (insights.php)
 * and the solutions (test_solution.php).
 *
 * Data: "tests" rows {test_id, class_id, test_name, create_by, test_duration (minutes),
 * totla_marks, test_description, premium "0"/"1", day (days from the day the data was loaded),
 * start, end_time (end of the in-time window), actual_end_time (when ranks are out), all
 * "HH:mm:ss" of that day, questions:[{question_id, question, option_A..option_D,
 * question_language, question_image, A_img..D_img, correct_ans, ans_description, sol_image}]};
 * "test_attempts" {test_id, user_id, in_time "1"/"0", answers:{question_id: letter},
 * retest_answers:{..}}; "test_starts" {test_id, user_id, in_time} (started, no answers yet);
 * "test_appears" {test_id, user_id}; "join_requests" {class_id, user_id}.
 * A test's moments are fixed on its first use after the data is loaded (kept in the row as
 * _start, _end, _result), so they stay put while a test runs across midnight. Dates go out as
 * "MM-dd-yyyy HH:mm:ss". Results are computed from the stored answers whenever they are asked
 * for. A premium test is open only to the creator and to users of a paid institute.
 */
public class QuizApi {

    private static final String DATE = "MM-dd-yyyy";
    private static final String TIME = "HH:mm:ss";

    private final Store store;

    private QuizApi(Store store) {
        this.store = store;
    }

    public static void register(BackendServer server) {
        final QuizApi api = new QuizApi(server.store());
        server.on("test_module.php", api::testList);
        server.on("test_appear.php", api::appear);
        server.on("join_request.php", api::joinRequest);
        server.on("question.php", api::questions);
        server.on("add_test_ans.php", request -> api.saveAnswers(request, "answers"));
        server.on("retest_ans_add.php", request -> api.saveAnswers(request, "retest_answers"));
        server.on("in_time_percentile.php", api::resultStep);
        server.on("out_time_percentile.php", api::resultStep);
        server.on("update_retest.php", api::resultStep);
        server.on("result_final.php", api::result);
        server.on("insights.php", api::insights);
        server.on("test_solution.php", api::solutions);
    }

    // ----- helpers -----

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    private JSONObject test(String testId) {
        JSONObject test = testId == null ? null : store.find("tests", "test_id", testId);
        if (test != null && !test.has("_start")) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, test.optInt("day"));
            put(test, "_start", at(day, test.optString("start")));
            put(test, "_end", at(day, test.optString("end_time")));
            put(test, "_result", at(day, test.optString("actual_end_time")));
        }
        return test;
    }

    /** The moment of a "HH:mm:ss" time on the calendar's day. */
    private static long at(Calendar day, String time) {
        String[] parts = time.split(":");
        Calendar moment = (Calendar) day.clone();
        moment.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        moment.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        moment.set(Calendar.SECOND, Integer.parseInt(parts[2]));
        moment.set(Calendar.MILLISECOND, 0);
        return moment.getTimeInMillis();
    }

    private boolean accessible(JSONObject test, String userId) {
        if (!test.optString("premium").equals("1") || test.optString("create_by").equals(userId)) return true;
        JSONObject klass = store.find("classes", "class_id", test.optString("class_id"));
        return klass != null && store.isPaid(klass.optString("institute_id"));
    }

    /** The row of a table for this test and user, or null. */
    private JSONObject row(String table, String testId, String userId) {
        for (JSONObject row : store.findAll(table, "test_id", testId)) {
            if (row.optString("user_id").equals(userId)) return row;
        }
        return null;
    }

    private JSONObject attempt(String testId, String userId) {
        return row("test_attempts", testId, userId);
    }

    private boolean appears(String testId, String userId) {
        return row("test_appears", testId, userId) != null;
    }

    private static JSONObject newRow(String testId, String userId) {
        JSONObject row = new JSONObject();
        put(row, "test_id", testId);
        put(row, "user_id", userId);
        return row;
    }

    /** Counts of right, wrong and unanswered questions of the test for these answers. */
    private static int[] score(JSONObject test, JSONObject answers) {
        int[] counts = new int[3];
        JSONArray questions = test.optJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.optJSONObject(i);
            String answer = answers == null ? "" : answers.optString(question.optString("question_id"));
            if (answer.isEmpty()) counts[2]++;
            else if (answer.equalsIgnoreCase(question.optString("correct_ans"))) counts[0]++;
            else counts[1]++;
        }
        return counts;
    }

    private static double percentage(JSONObject test, JSONObject answers) {
        int total = test.optJSONArray("questions").length();
        return total == 0 ? 0 : Math.round(score(test, answers)[0] * 10000.0 / total) / 100.0;
    }

    /** The attempts of one group (in time "1" or out of time "0"), best first, earlier first on a tie. */
    private List<JSONObject> ranking(final JSONObject test, String inTime) {
        List<JSONObject> group = new ArrayList<>();
        for (JSONObject row : store.findAll("test_attempts", "test_id", test.optString("test_id"))) {
            if (row.optString("in_time").equals(inTime)) group.add(row);
        }
        Collections.sort(group, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(percentage(test, b.optJSONObject("answers")), percentage(test, a.optJSONObject("answers")));
            }
        });
        return group;
    }

    /** 1 + how many in the group scored more. */
    private static int rank(JSONObject test, List<JSONObject> group, JSONObject attempt) {
        double mine = percentage(test, attempt.optJSONObject("answers"));
        int rank = 1;
        for (JSONObject row : group) {
            if (percentage(test, row.optJSONObject("answers")) > mine) rank++;
        }
        return rank;
    }

    /** The share of the group that scored at most as much, in percent. */
    private static double percentile(JSONObject test, List<JSONObject> group, JSONObject attempt) {
        double mine = percentage(test, attempt.optJSONObject("answers"));
        int below = 0;
        for (JSONObject row : group) {
            if (percentage(test, row.optJSONObject("answers")) <= mine) below++;
        }
        return Math.round(below * 10000.0 / group.size()) / 100.0;
    }

    // ----- the class's tests -----

    /**
     * Params user_id, class_id. Status 0 with server_date_time and info[] (one row per test, the
     * user's appear/given state and whether the test is open to the user); 101 when the class has
     * no tests.
     */
    String testList(Request request) {
        String userId = request.param("user_id", "");
        long now = System.currentTimeMillis();
        JSONArray info = new JSONArray();
        for (JSONObject row : store.findAll("tests", "class_id", request.param("class_id", ""))) {
            JSONObject test = test(row.optString("test_id"));
            String testId = test.optString("test_id");
            List<JSONObject> attempts = store.findAll("test_attempts", "test_id", testId);
            int appearing = attempts.size();
            for (JSONObject appear : store.findAll("test_appears", "test_id", testId)) {
                if (attempt(testId, appear.optString("user_id")) == null) appearing++;
            }
            JSONObject entry = new JSONObject();
            put(entry, "test_id", testId);
            put(entry, "test_name", test.optString("test_name"));
            put(entry, "test_timing", test.optString("start"));
            put(entry, "test_duration", test.optInt("test_duration"));
            put(entry, "no_of_ques", String.valueOf(test.optJSONArray("questions").length()));
            put(entry, "totla_marks", test.optString("totla_marks"));
            put(entry, "test_description", test.optString("test_description"));
            put(entry, "total_appear", String.valueOf(appearing));
            put(entry, "is_appear", appears(testId, userId) ? "1" : "0");
            put(entry, "test_given", attempt(testId, userId) != null ? "1" : "0");
            put(entry, "test_date", format(DATE + " " + TIME, test.optLong("_start")));
            put(entry, "end_time", test.optString("end_time"));
            put(entry, "actual_end_time", test.optString("actual_end_time"));
            put(entry, "server_date", format(DATE, now));
            put(entry, "server_time", format(TIME, now));
            put(entry, "class_id", test.optString("class_id"));
            put(entry, "create_by", test.optString("create_by"));
            put(entry, "is_accesible", accessible(test, userId) ? "1" : "0");
            info.put(entry);
        }
        JSONObject reply = new JSONObject();
        put(reply, "status", info.length() == 0 ? 101 : 0);
        put(reply, "msg", info.length() == 0 ? "No tests yet" : "Tests");
        put(reply, "server_date_time", format(DATE + " " + TIME, now));
        put(reply, "info", info);
        return reply.toString();
    }

    /** Params test_id, user_id. Status 0; 101 unknown test. */
    String appear(Request request) {
        JSONObject test = test(request.param("test_id"));
        if (test == null) return reply(101, "No such test");
        String userId = request.param("user_id", "");
        if (!appears(test.optString("test_id"), userId)) {
            store.table("test_appears").put(newRow(test.optString("test_id"), userId));
        }
        return reply(0, "All the best for " + test.optString("test_name"));
    }

    /** Params user_id, class_id: asks the class for premium access. Status 0; 101 asked before or unknown class. */
    String joinRequest(Request request) {
        String classId = request.param("class_id", "");
        String userId = request.param("user_id", "");
        if (store.find("classes", "class_id", classId) == null || store.user(userId) == null) {
            return reply(101, "No such class");
        }
        for (JSONObject row : store.findAll("join_requests", "class_id", classId)) {
            if (row.optString("user_id").equals(userId)) {
                return reply(101, "You have already asked for premium access to this class.");
            }
        }
        JSONObject row = new JSONObject();
        put(row, "class_id", classId);
        put(row, "user_id", userId);
        store.table("join_requests").put(row);
        return reply(0, "The class admin will let you know when your premium access is approved.");
    }

    // ----- taking a test -----

    /**
     * Params test_id, user_id, in_time ("1" when started inside the test's window). Status 0
     * with info[] (the questions, without their solutions); 1 when the test has not started or
     * is locked for the user; 101 unknown test. Until the answers come, the start's in_time is
     * kept in "test_starts" for the result; a retest does not change it.
     */
    String questions(Request request) {
        JSONObject test = test(request.param("test_id"));
        if (test == null) return reply(101, "No such test");
        String userId = request.param("user_id", "");
        if (!accessible(test, userId)) return reply(1, "This test is for premium members");
        if (System.currentTimeMillis() < test.optLong("_start")) return reply(1, "The test has not started yet");
        String testId = test.optString("test_id");
        if (attempt(testId, userId) == null) {
            JSONObject start = row("test_starts", testId, userId);
            if (start == null) {
                start = newRow(testId, userId);
                store.table("test_starts").put(start);
            }
            put(start, "in_time", request.param("in_time", "0").equals("1") ? "1" : "0");
        }
        JSONArray info = new JSONArray();
        JSONArray questions = test.optJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.optJSONObject(i);
            JSONObject entry = new JSONObject();
            for (String key : new String[]{"question_id", "question", "option_A", "option_B", "option_C", "option_D",
                    "question_language", "question_image", "A_img", "B_img", "C_img", "D_img", "correct_ans"}) {
                put(entry, key, question.opt(key));
            }
            info.put(entry);
        }
        JSONObject reply = new JSONObject();
        put(reply, "status", 0);
        put(reply, "msg", "Questions");
        put(reply, "info", info);
        return reply.toString();
    }

    /**
     * Params test_id, user_id, answer (JSON [{question_id, correct_ans, user_answer}]). Keeps the
     * letters given to the test's questions under "answers" (the test) or "retest_answers".
     * Status 0; 1 bad answer list or a retest before the test; 101 unknown test.
     */
    String saveAnswers(Request request, String key) {
        JSONObject test = test(request.param("test_id"));
        if (test == null) return reply(101, "No such test");
        String testId = test.optString("test_id");
        String userId = request.param("user_id", "");
        JSONArray given;
        try {
            given = new JSONArray(request.param("answer", "[]"));
        } catch (JSONException e) {
            return reply(1, "Your answers could not be read");
        }
        JSONObject answers = new JSONObject();
        JSONArray questions = test.optJSONArray("questions");
        for (int i = 0; i < given.length(); i++) {
            JSONObject entry = given.optJSONObject(i);
            for (int j = 0; entry != null && j < questions.length(); j++) {
                if (questions.optJSONObject(j).optString("question_id").equals(entry.optString("question_id"))) {
                    put(answers, entry.optString("question_id"), entry.optString("user_answer").trim().toUpperCase());
                }
            }
        }
        JSONObject attempt = attempt(testId, userId);
        if (key.equals("retest_answers")) {
            if (attempt == null) return reply(1, "Please give the test first");
        } else if (attempt == null) {
            JSONObject start = row("test_starts", testId, userId);
            attempt = newRow(testId, userId);
            put(attempt, "in_time", start == null ? "0" : start.optString("in_time"));
            store.table("test_attempts").put(attempt);
        }
        put(attempt, key, answers);
        return reply(0, "Your answers are saved");
    }

    /**
     * Params test_id, user_id. The step the app takes after saving answers; results are computed
     * from the answers when asked for, so this only checks that there is something to rank.
     * Status 0; 101 no answers from the user.
     */
    String resultStep(Request request) {
        if (attempt(request.param("test_id", ""), request.param("user_id", "")) == null) {
            return reply(101, "You have not given this test");
        }
        return reply(0, "Result updated");
    }

    // ----- results -----

    /**
     * Params user_id, test_id. Status 0 with info[0] (the user's counts, percentage, percentile,
     * rank within the in-time or out-of-time group, retest score), intime_result (true once the
     * test's result time has passed) and top5[] (the best five in time); 101 no answers.
     */
    String result(Request request) {
        JSONObject test = test(request.param("test_id"));
        String userId = request.param("user_id", "");
        JSONObject attempt = test == null ? null : attempt(test.optString("test_id"), userId);
        if (attempt == null) {
            JSONObject reply = new JSONObject();
            put(reply, "status", 101);
            put(reply, "msg", "You have not given this test");
            put(reply, "info", new JSONArray());
            return reply.toString();
        }
        JSONObject user = store.user(userId);
        JSONObject answers = attempt.optJSONObject("answers");
        int[] counts = score(test, answers);
        List<JSONObject> group = ranking(test, attempt.optString("in_time"));
        JSONObject retest = attempt.optJSONObject("retest_answers");

        JSONObject info = new JSONObject();
        put(info, "user_name", user == null ? "" : user.optString("name"));
        put(info, "profile_pic", user == null ? "" : user.optString("profile_pic"));
        put(info, "in_time", Integer.parseInt(attempt.optString("in_time", "0")));
        put(info, "correct_ans", counts[0]);
        put(info, "in_correct_ans", counts[1]);
        put(info, "unattempt", counts[2]);
        put(info, "total_question", test.optJSONArray("questions").length());
        put(info, "percentage", percentage(test, answers));
        put(info, "percentile", percentile(test, group, attempt));
        put(info, "your_rank", rank(test, group, attempt));
        put(info, "total_people", group.size());
        put(info, "is_retest", retest == null ? 0 : 1);
        put(info, "rescore", retest == null ? 0 : percentage(test, retest));

        JSONObject reply = new JSONObject();
        put(reply, "status", 0);
        put(reply, "msg", "Result");
        put(reply, "intime_result", System.currentTimeMillis() >= test.optLong("_result"));
        put(reply, "info", new JSONArray().put(info));
        put(reply, "top5", topFive(test, "percentage"));
        return reply.toString();
    }

    /** The best five in time: {profile_pic, rank, user_name} and the score under scoreKey. */
    private JSONArray topFive(JSONObject test, String scoreKey) {
        List<JSONObject> group = ranking(test, "1");
        JSONArray top = new JSONArray();
        for (int i = 0; i < group.size() && i < 5; i++) {
            JSONObject row = group.get(i);
            JSONObject user = store.user(row.optString("user_id"));
            JSONObject entry = new JSONObject();
            put(entry, "user_name", user == null ? "" : user.optString("name"));
            put(entry, "profile_pic", user == null ? "" : user.optString("profile_pic"));
            put(entry, "rank", rank(test, group, row));
            put(entry, scoreKey, scoreKey.equals("percentile") ? percentile(test, group, row) : percentage(test, row.optJSONObject("answers")));
            top.put(entry);
        }
        return top;
    }

    /**
     * Params user_id (the test's creator), test_id. Status 0 with in_time[] and out_time[]
     * ({user_name, city, percentage, rank, profile_pic}, best first) and top_5[]; 101 unknown test
     * or not the creator.
     */
    String insights(Request request) {
        JSONObject test = test(request.param("test_id"));
        if (test == null || !test.optString("create_by").equals(request.param("user_id", ""))) {
            return reply(101, "Only the test's creator can see its insights");
        }
        JSONObject reply = new JSONObject();
        put(reply, "status", 0);
        put(reply, "msg", "Insights");
        for (String inTime : new String[]{"1", "0"}) {
            List<JSONObject> group = ranking(test, inTime);
            JSONArray list = new JSONArray();
            for (JSONObject row : group) {
                JSONObject user = store.user(row.optString("user_id"));
                JSONObject entry = new JSONObject();
                put(entry, "user_name", user == null ? "" : user.optString("name"));
                put(entry, "city", user == null ? "" : user.optString("city"));
                put(entry, "profile_pic", user == null ? "" : user.optString("profile_pic"));
                put(entry, "percentage", percentage(test, row.optJSONObject("answers")));
                put(entry, "rank", rank(test, group, row));
                list.put(entry);
            }
            put(reply, inTime.equals("1") ? "in_time" : "out_time", list);
        }
        put(reply, "top_5", topFive(test, "percentile"));
        return reply.toString();
    }

    /**
     * Params user_id, test_id. Status 0 with info[] (each question with its options, solution,
     * correct answer and the user's answer, "" when left); 101 unknown test or no answers.
     */
    String solutions(Request request) {
        JSONObject test = test(request.param("test_id"));
        JSONObject attempt = test == null ? null : attempt(test.optString("test_id"), request.param("user_id", ""));
        if (attempt == null) return reply(101, "Solutions open once you have given the test");
        JSONObject answers = attempt.optJSONObject("answers");
        JSONArray info = new JSONArray();
        JSONArray questions = test.optJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.optJSONObject(i);
            JSONObject entry = new JSONObject();
            for (Iterator<String> keys = question.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("question_id") && !key.equals("question_language")) put(entry, key, question.opt(key));
            }
            put(entry, "user_answer", answers == null ? "" : answers.optString(question.optString("question_id")));
            info.put(entry);
        }
        JSONObject reply = new JSONObject();
        put(reply, "status", 0);
        put(reply, "msg", "Solutions");
        put(reply, "info", info);
        return reply.toString();
    }
}
