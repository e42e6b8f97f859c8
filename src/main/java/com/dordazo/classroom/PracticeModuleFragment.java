/*
 * Loads the class's practice list from practice_module.php when online, or from the copy cached
 * under "practice" + classId when offline, and shows it through PracticeAdapter. onResponse caches
 * only responses with status 0, but it passes every response to fillPracticeList. A tap checks
 * whether the test's details.json exists. If it does, openPractice copies the file into the
 * preferences and starts the practice screen. If it does not and the device is online, a
 * DownloadPractice task streams and unpacks the zip off the main thread and calls openPractice on
 * success. The rows show a download hint based on the same file check, so the list is redrawn
 * after each download attempt.
 */
package com.dordazo.classroom;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.classroom.utill.RetriveFile;
import com.dordazo.common.Constants;
import com.dordazo.common.Utility;
import com.dordazo.common.utils.DataRequest;
import com.dordazo.webserviceConstant.AppController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Practice tab of a class (argument "class_id"): the class's practice tests. A practice test is a
 * zip holding "<test_id>/details.json" (the questions, each with "is_read" and "is_review" lists)
 * and its images. Tapping a test downloads and unzips it once into RetriveFile.downloadUnZipPath;
 * then its details.json, which also keeps the answers given so far, becomes the "test_questions"
 * preference and PracticeDrawerActivity opens with the session counters cleared.
 */
public class PracticeModuleFragment extends Fragment implements Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Read from the arguments. It is sent to the server and also forms the cache key, e.g.
     * "practice12".
     */
    private String classId;
    private ListView lvPractice;
    private ProgressBar mPbLoading;
    private TextView mTvNoData;
    /**
     * Starts empty so the adapter has zero rows before data arrives; fillPracticeList replaces it
     * rather than adding to it.
     */
    private JSONArray practiceArray = new JSONArray();
    private PracticeAdapter practiceAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_practice_module, container, false);
        // The fragment needs its arguments; without them this call fails.
        classId = getArguments().getString("class_id");
        lvPractice = (ListView) view.findViewById(R.id.lvPractice);
        mPbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
        mTvNoData = (TextView) view.findViewById(R.id.tvNoData);

        practiceAdapter = new PracticeAdapter();
        lvPractice.setAdapter(practiceAdapter);
        lvPractice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row position indexes practiceArray directly; getItemId returns the same
                // position.
                JSONObject test = practiceArray.optJSONObject(position);
                // An existing details.json counts as a downloaded test.
                if (new File(detailsPath(test.optString("test_id"))).exists()) {
                    openPractice(test);
                } else if (Utility.isOnline(getActivity())) {
                    CommonUtil.eventCall(com.dordazo.common.utils.Constants.Events.PREF_PRACTICE_DOWNLOAD);
                    // The task receives the test's "test_file" URL.
                    new DownloadPractice(test).execute(test.optString("test_file"));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // When online the list is always fetched again. When offline with no cache, nothing is
        // filled.
        if (Utility.isOnline(getActivity())) {
            getPracticeList();
        } else if (SharedPreferenceUtil.contains("practice" + classId)) {
            try {
                // A cache that fails to parse leaves the list as it was.
                fillPracticeList(new JSONObject(SharedPreferenceUtil.getString("practice" + classId, "")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    private static String detailsPath(String testId) {
        // For test id "42" this yields downloadUnZipPath followed by "42/details.json".
        return RetriveFile.downloadUnZipPath + testId + "/details.json";
    }

    private void getPracticeList() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id", ""));
        params.put("class_id", classId);
        mPbLoading.setVisibility(View.VISIBLE);
        // This fragment acts as both the success and the error listener.
        DataRequest request = new DataRequest(Request.Method.POST, Constants.BASE_URL + "practice_module.php", params, this, this);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, "practiceList");
    }

    @Override
    public void onResponse(JSONObject response) {
        mPbLoading.setVisibility(View.GONE);
        // Only status 0 is cached, so offline use shows the last good list.
        if (response.optInt("status") == 0) {
            SharedPreferenceUtil.putValue("practice" + classId, response.toString());
            SharedPreferenceUtil.save();
        }
        // A non-zero status still reaches fillPracticeList; without "info" the list empties and
        // the no-data text shows.
        fillPracticeList(response);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        mPbLoading.setVisibility(View.GONE);
        // The bar is hidden first; the toast needs an attached activity for getString.
        if (!isAdded()) return;
        Toast.makeText(getActivity(), getString(R.string.msg_something_went_wrong), Toast.LENGTH_SHORT).show();
    }

    private void fillPracticeList(JSONObject response) {
        // A missing "info" becomes an empty array, so getCount never sees null.
        practiceArray = response.optJSONArray("info") != null ? response.optJSONArray("info") : new JSONArray();
        mTvNoData.setVisibility(practiceArray.length() == 0 ? View.VISIBLE : View.GONE);
        practiceAdapter.notifyDataSetChanged();
    }

    private void openPractice(JSONObject test) {
        try {
            String testId = test.optString("test_id");
            File details = new File(detailsPath(testId));
            // The buffer is sized to the file's length, cast to int.
            byte[] bytes = new byte[(int) details.length()];
            FileInputStream fis = new FileInputStream(details);
            fis.read(bytes);
            fis.close();
            // The file bytes are decoded as UTF-8 into the preference string that
            // PracticeDrawerActivity is opened to use.
            SharedPreferenceUtil.putValue("test_questions", new String(bytes, "UTF-8"));
            SharedPreferenceUtil.putValue("test_id", testId);
            SharedPreferenceUtil.putValue("test_name", test.optString("test_name"));
            // details.json already holds the answers; the counters count this session only.
            SharedPreferenceUtil.remove("test_questions_temp");
            SharedPreferenceUtil.putValue("right", 0);
            SharedPreferenceUtil.putValue("wrong", 0);
            SharedPreferenceUtil.putValue("SEC", 0);
            SharedPreferenceUtil.save();
            CommonUtil.eventCall(com.dordazo.common.utils.Constants.Events.PREF_PRACTICE_OPEN);
            startActivity(new Intent(getActivity(), PracticeDrawerActivity.class));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the test's zip and unpacks it into RetriveFile.downloadUnZipPath, then opens it.
     */
    private class DownloadPractice extends AsyncTask<String, Void, Boolean> {
        /**
         * Kept so onPostExecute can open the same test.
         */
        JSONObject test;

        DownloadPractice(JSONObject test) {
            this.test = test;
        }

        @Override
        protected void onPreExecute() {
            mPbLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                // Creates the unzip folder when missing; it is a no-op when the folder exists.
                File dir = new File(RetriveFile.downloadUnZipPath);
                dir.mkdirs();
                // Ending the base with a separator stops a sibling such as "/x/tests2/a" from
                // passing a prefix check against "/x/tests".
                String base = dir.getCanonicalPath() + File.separator;
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                ZipInputStream zis = new ZipInputStream(connection.getInputStream());
                byte[] buffer = new byte[4096];
                ZipEntry entry;
                // Entries are written in stream order; each read returns data from the current
                // entry only.
                while ((entry = zis.getNextEntry()) != null) {
                    File file = new File(dir, entry.getName());
                    // An entry such as "../x" would land outside the folder.
                    if (!file.getCanonicalPath().startsWith(base)) {
                        throw new IOException("Invalid entry " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        file.mkdirs();
                    } else {
                        // A file entry can come before its folder entry, so the parent folders are
                        // made here.
                        file.getParentFile().mkdirs();
                        FileOutputStream fos = new FileOutputStream(file);
                        int n;
                        // read returns -1 at the end of the current entry, which ends this loop.
                        while ((n = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, n);
                        }
                        fos.close();
                    }
                }
                zis.close();
                // Success means details.json now exists. A zip without "<test_id>/details.json"
                // returns false even if it unpacked.
                return new File(detailsPath(test.optString("test_id"))).exists();
            } catch (IOException e) {
                e.printStackTrace();
                // A test cut short is not taken as downloaded: the next tap fetches it again.
                new File(detailsPath(test.optString("test_id"))).delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mPbLoading.setVisibility(View.GONE);
            // Redraws the rows so the download hint follows the new file state.
            practiceAdapter.notifyDataSetChanged();
            // A tab already left opens nothing; the test stays unpacked for the next tap.
            if (!isAdded()) return;
            if (success) {
                openPractice(test);
            } else {
                Toast.makeText(getActivity(), getString(R.string.msg_something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class PracticeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per practice test.
            return practiceArray.length();
        }

        @Override
        public Object getItem(int position) {
            return practiceArray.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            JSONObject test = practiceArray.optJSONObject(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(test.optString("test_name"));
            // The hint appears only while details.json is missing, e.g. "20 questions - tap to
            // download".
            String state = new File(detailsPath(test.optString("test_id"))).exists() ? "" : " - tap to download";
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(test.optString("no_of_ques") + " questions" + state);
            return convertView;
        }
    }
}
