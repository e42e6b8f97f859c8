/*
 * Shows one list row per student with a running number, name, city, picture and three mark fields,
 * and records typed marks in the shared TakeExamMarks.tempArray. getView fills a row by finding
 * the student's user_id in the full list. It then splits the stored Obtain_marks into the three
 * fields, or shows percentage when check is false. While it does this the binding flag is raised,
 * so the row's text watchers ignore these writes. Each watcher replaces the student's entry in
 * tempArray with one built from the current three fields. The filter narrows the shown rows by
 * name, while the full list stays in tempArrayFilter for lookups.
 */
package com.dordazo.calenderModule.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.calenderModule.TakeExamMarks;
import com.dordazo.common.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterTakeExamMarks extends BaseAdapter implements Filterable {
    Activity activity;
    private LayoutInflater inflater = null;
    /**
     * Rows currently shown; the filter and updateAdapter replace it, and getCount and getView read
     * it.
     */
    private JSONArray data;
    /**
     * Full, unfiltered list. Filtering always searches it, and getView reads stored marks from it,
     * so a student's marks are still found while a name filter is active.
     */
    private JSONArray tempArrayFilter;
    /**
     * True shows the three comma-separated Obtain_marks; false shows percentage in the first field
     * only.
     */
    Boolean check;
    /**
     * One flag for the whole adapter, set only while getView writes into fields. setText fires the
     * attached watchers at once on the same thread, so every row's watchers see it and skip those
     * writes.
     */
    private boolean binding;

    /**
     * Both list fields start as the same array object, so before any filtering the shown rows and
     * the lookup list are identical.
     */
    public AdapterTakeExamMarks(Activity activity, JSONArray data, Boolean check) {
        this.data = data;
        this.activity = activity;
        tempArrayFilter = data;
        this.check = check;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        return data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes when a filter changes which rows
        // are shown.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A row is inflated only when no recycled view is passed in; otherwise the old view and
        // its watchers are reused.
        if (convertView == null)
            vi = inflater.inflate(R.layout.element_take_exam_list, null);


        ImageView cvElementAttendanceList = (ImageView) vi.findViewById(R.id.cvElementAttendanceList);
        TextView etElementAttendanceListName = (TextView) vi.findViewById(R.id.etElementAttendanceListName);
        TextView tvElementAttendanceList = (TextView) vi.findViewById(R.id.tvElementAttendanceList);
        EditText etElementTakeExam1 = (EditText) vi.findViewById(R.id.etElementTakeExam1);
        EditText etElementTakeExam2 = (EditText) vi.findViewById(R.id.etElementTakeExam2);
        EditText etElementTakeExam3 = (EditText) vi.findViewById(R.id.etElementTakeExam3);
        TextView etElementAttendanceListCityName = (TextView) vi.findViewById(R.id.etElementAttendanceListCityName);


        // The row object becomes the tag of all three fields, which is how the shared watchers
        // learn which student they are editing.
        final JSONObject test = data.optJSONObject(position);

        // The number is the position in the shown list plus one, so under a filter the third match
        // shows 3, whatever its place in the full list.
        tvElementAttendanceList.setText((position+1)+"");


        etElementTakeExam3.setTag(test);
        etElementTakeExam2.setTag(test);
        etElementTakeExam1.setTag(test);

        // Raised before the clears and fills below, because on a recycled row those setText calls
        // fire the watchers already attached. Without it they would rewrite or drop the student's
        // entry in tempArray.
        binding = true;
        // A recycled view still holds the previous student's text, so the fields are emptied
        // first. A student with no stored match therefore shows empty fields.
        etElementTakeExam3.setText("");
        etElementTakeExam2.setText("");
        etElementTakeExam1.setText("");

        // Scans the full list for entries with the same user_id, compared ignoring case. With
        // duplicate ids, the last match that sets text wins.
        for (int i = 0; i < tempArrayFilter.length(); i++) {
            try {
                if (tempArrayFilter.optJSONObject(i).optString("user_id").equalsIgnoreCase(test.optString("user_id"))) {

                    if (check){
                        if (tempArrayFilter.optJSONObject(i).has("Obtain_marks")) {
                            // A value with fewer than three parts, such as "45", throws on the
                            // missing index. The catch below then leaves field 1 showing 45 and
                            // the others empty.
                            String[] s1 = tempArrayFilter.optJSONObject(i).optString("Obtain_marks").split(",");
                            Log.i("filter", Arrays.toString(s1));
                            // Stored marks are read in order, so the first comma part fills
                            // field 1 and the third fills field 3. For "45, -1, 80", field 1 shows
                            // 45, field 2 is empty and field 3 shows 80. trim drops the space left
                            // by the ", " separators.
                            etElementTakeExam1.setText(s1[0].trim().equalsIgnoreCase("-1")?"":s1[0].trim());
                            etElementTakeExam2.setText(s1[1].trim().equalsIgnoreCase("-1")?"":s1[1].trim());
                            etElementTakeExam3.setText(s1[2].trim().equalsIgnoreCase("-1")?"":s1[2].trim());

                        }
                    }else {
                        // In percentage mode only the first field is filled; fields 2 and 3 stay
                        // as cleared above.
                        String s1 = tempArrayFilter.optJSONObject(i).optString("percentage");
                        etElementTakeExam1.setText(s1);
                        }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Lowered again before returning, so that edits the user makes afterwards are recorded.
        binding = false;

        // Watchers are attached only to a freshly inflated row. A recycled view keeps its three
        // watchers, which read the tag set above and so act for the new student.
        if (convertView == null) {
            etElementTakeExam3.addTextChangedListener(new CustomTextWatcher(etElementTakeExam1, etElementTakeExam2, etElementTakeExam3));
            etElementTakeExam2.addTextChangedListener(new CustomTextWatcher(etElementTakeExam1, etElementTakeExam2, etElementTakeExam3));
            etElementTakeExam1.addTextChangedListener(new CustomTextWatcher(etElementTakeExam1, etElementTakeExam2, etElementTakeExam3));
        }

        etElementAttendanceListName.setText(test.optString("user_name"));
        etElementAttendanceListCityName.setText(test.optString("city"));

        // An empty profile_pic skips loading and falls to the default icon.
        if (!test.optString("profile_pic").equalsIgnoreCase("")) {
            try {
                Picasso.with(activity).load(test.optString("profile_pic")).error(R.drawable.ic_user_class).placeholder(R.drawable.ic_user_class).into(cvElementAttendanceList);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Cancelling first stops a load still pending for the recycled view's earlier student
            // from replacing the default icon afterwards.
            Picasso.with(activity).cancelRequest(cvElementAttendanceList);
            cvElementAttendanceList.setImageResource(R.drawable.ic_user_class);
        }
        return vi;
    }


    AttendenceFilter studentAttendence;

    @Override
    public Filter getFilter() {
        // One filter is created on first request and reused for later queries.
        if (studentAttendence == null) {
            studentAttendence = new AttendenceFilter();
        }
        return studentAttendence;
    }

    private class AttendenceFilter extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();
            JSONArray tempFilterResult = new JSONArray();
            // For a null or empty query, results.values stays null and count stays 0, which
            // publishResults treats as a request to show everything.
            if (constraint != null) {
                if (constraint.length() > 0) {
                    for (int i = 0; i < tempArrayFilter.length(); i++) {
                        try {
                            // Case-insensitive substring match on user_name: the query "b" matches
                            // "AbC", and so does "B".
                            if (tempArrayFilter.optJSONObject(i).optString("user_name").toLowerCase().contains(constraint.toString().toLowerCase())) {
                                tempFilterResult.put(tempArrayFilter.optJSONObject(i));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    results.values = tempFilterResult;
                    results.count = tempFilterResult.length();

                }


            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (filterResults != null) {
                // An empty query yields no values; show the full list again
                data = filterResults.values != null ? (JSONArray) filterResults.values : tempArrayFilter;
                notifyDataSetChanged();
            }

        }
    }


    /**
     * Replaces both the shown list and the full list used by filtering and the mark lookup.
     */
    public void updateAdapter(JSONArray newDataArray) {
        // The new array is shown unfiltered; a query entered earlier is not applied again until
        // the filter runs.
        data = newDataArray;
        tempArrayFilter = newDataArray;
        notifyDataSetChanged();
    }

    /**
     * Each of a row's three fields gets its own watcher holding all three fields, so an edit in
     * any one rewrites the whole mark set.
     */
    private class CustomTextWatcher implements TextWatcher {

private EditText etElementTakeExam1, etElementTakeExam2, etElementTakeExam3;

        ArrayList<String> classSelectesValues;

        public CustomTextWatcher(EditText etElementTakeExam1, EditText etElementTakeExam2, EditText etElementTakeExam3) {
            this.etElementTakeExam1 = etElementTakeExam1;
            this.etElementTakeExam2 = etElementTakeExam2;
            this.etElementTakeExam3 = etElementTakeExam3;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Writes made by getView are skipped, leaving tempArray unchanged.
            if (binding) {
                return;
            }
            try {
                // The student comes from the tag that getView set, not from the constructor, so a
                // recycled row acts for whoever it currently shows.
                JSONObject  test = (JSONObject)etElementTakeExam1.getTag();
                // Drop this student's previous entry before storing the current marks
                if (TakeExamMarks.tempArray != null) {
                    for (int i = 0; i < TakeExamMarks.tempArray.length(); i++) {
                        Log.i("tst", test.toString()+" " + TakeExamMarks.tempArray.getJSONObject(i).toString());
                        // Ids are compared as ints. getInt also reads numeric strings, such as the
                        // string ids this watcher stores. A non-numeric stored id throws, and the
                        // catch ends this edit.
                        if (test.optInt("user_id") == TakeExamMarks.tempArray.getJSONObject(i).getInt("user_id")) {
                            // Only the first match is removed, before anything is added, so each
                            // edit leaves at most one entry that this watcher wrote for the
                            // student.
                            TakeExamMarks.tempArray = Utility.remove(i, TakeExamMarks.tempArray);
                            break;
                        }
                    }
                }
                // The entry removed above is added back unless all three fields are empty.
                if (!(TextUtils.isEmpty(etElementTakeExam1.getText().toString())
                        && TextUtils.isEmpty(etElementTakeExam2.getText().toString())
                        && TextUtils.isEmpty(etElementTakeExam3.getText().toString()))) {
                    // Empty fields are stored as "-1"
                    classSelectesValues = new ArrayList<>();
                    // Example: typing 45 in field 1 and 80 in field 3, with field 2 empty, builds
                    // the list [45, -1, 80].
                    if (TextUtils.isEmpty(etElementTakeExam1.getText().toString())) {
                        classSelectesValues.add("-1");
                    }else {
                        classSelectesValues.add(etElementTakeExam1.getText().toString());
                    }
                    if (TextUtils.isEmpty(etElementTakeExam2.getText().toString())) {
                        classSelectesValues.add("-1");
                    }else {
                        classSelectesValues.add(etElementTakeExam2.getText().toString());
                    }
                    if (TextUtils.isEmpty(etElementTakeExam3.getText().toString())) {
                        classSelectesValues.add("-1");
                    }else {
                        classSelectesValues.add(etElementTakeExam3.getText().toString());
                    }
                    {
                        JSONObject tempObject = new JSONObject();
                        tempObject.put("user_id", test.optString("user_id"));
                        tempObject.put("parent_id", test.optString("parent_id"));


                        // The list prints as "[45, -1, 80]". Stripping the brackets leaves "45,
                        // -1, 80", the form getView splits and trims.
                        String s = classSelectesValues.toString().replace("[", "").replace("]", "");
                        tempObject.put("Obtain_marks", s);
                        // parent_mobile is stored only when non-empty, while mobile is always
                        // stored, possibly as an empty string.
                        if (!test.optString("parent_mobile").equalsIgnoreCase(""))
                            tempObject.put("parent_mobile", test.optString("parent_mobile"));
                        tempObject.put("mobile", test.optString("mobile"));
                        // Appended at the end, so an edited student's entry moves to the end of
                        // tempArray each time.
                        TakeExamMarks.tempArray.put(tempObject);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
