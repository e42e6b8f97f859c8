/*
 * RecyclerView version of the student mark list. Each row shows a roll number or position, name,
 * city, picture and three mark fields. Typed marks are written into the shared
 * TakeExamMarks.tempArray and tempArray1. onBindViewHolder clears focus on the fields before
 * filling them from the full list. Each watcher acts only while one of its row's fields has focus,
 * so writes made during binding are not recorded. Stored Obtain_marks are read as three comma
 * parts; once updateAdapter has set newData, a value without commas goes whole into the first
 * field.
 */
package com.dordazo.calenderModule.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterTakeExamMarks1 extends RecyclerView.Adapter<AdapterTakeExamMarks1.ViewHolder> implements Filterable {
    Activity activity;
    private LayoutInflater inflater = null;
    /**
     * Rows currently shown; replaced by the filter and by updateAdapter.
     */
    private JSONArray data;
    /**
     * Full list that filtering searches and from which binding reads stored marks, so marks are
     * found under an active filter.
     */
    private JSONArray tempArrayFilter;
    Boolean check;
    /**
     * When true, binding accepts a comma-free Obtain_marks as a single mark. It is false after
     * construction whatever is passed in, and true once updateAdapter runs.
     */
    boolean newData;

    /**
     * Views are looked up once per inflated row. watchersAdded makes sure each holder gets its
     * three watchers only once across rebinds.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView cvElementAttendanceList;
        TextView etElementAttendanceListName;
        TextView tvElementAttendanceList;
        EditText etElementTakeExam1;
        EditText etElementTakeExam2;
        EditText etElementTakeExam3;
        TextView etElementAttendanceListCityName;
        boolean watchersAdded;

        public ViewHolder(View itemView) {
            super(itemView);
            cvElementAttendanceList = (ImageView) itemView.findViewById(R.id.cvElementAttendanceList);
            etElementAttendanceListName = (TextView) itemView.findViewById(R.id.tvElementAttendanceListName);
            tvElementAttendanceList = (TextView) itemView.findViewById(R.id.tvElementAttendanceList);
            etElementTakeExam1 = (EditText) itemView.findViewById(R.id.etElementTakeExam1);
            etElementTakeExam2 = (EditText) itemView.findViewById(R.id.etElementTakeExam2);
            etElementTakeExam3 = (EditText) itemView.findViewById(R.id.etElementTakeExam3);
            etElementAttendanceListCityName = (TextView) itemView.findViewById(R.id.tvElementAttendanceListCityName);
        }
    }

    public AdapterTakeExamMarks1(Activity activity, JSONArray data, boolean check,boolean newData) {
        this.data = data;
        this.activity = activity;
        tempArrayFilter = data;
        this.check = check;
        this.newData = false;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    @Override
    public AdapterTakeExamMarks1.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the layout's params apply and
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_take_exam_list, parent, false);
        return new AdapterTakeExamMarks1.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final JSONObject test = data.optJSONObject(position);
        // A roll_no, when present, replaces the position-based number.
        if (test.has("roll_no")) {
            holder.tvElementAttendanceList.setText(test.optString("roll_no"));
        } else {
            holder.tvElementAttendanceList.setText((position + 1) + "");
        }


        // All three fields share the row object as their tag, which tells the watchers which
        // student they edit.
        holder.etElementTakeExam3.setTag(test);
        holder.etElementTakeExam2.setTag(test);
        holder.etElementTakeExam1.setTag(test);

        // The watchers act only on a focused field, so clearing focus first makes them ignore the
        // setText calls below. Without it, rebinding the focused row would record the filled text
        // as an edit.
        holder.etElementTakeExam1.clearFocus();
        holder.etElementTakeExam2.clearFocus();
        holder.etElementTakeExam3.clearFocus();

        // Scans the full list for the same user_id, ignoring case; with duplicate ids the last
        // matching entry decides what is shown.
        for (int i = 0; i < tempArrayFilter.length(); i++) {
            try {
                if (tempArrayFilter.optJSONObject(i).optString("user_id").equalsIgnoreCase(test.optString("user_id"))) {

                    if (check) {
                        if (tempArrayFilter.optJSONObject(i).has("Obtain_marks")) {
                            String[] s1 = tempArrayFilter.optJSONObject(i).optString("Obtain_marks").split(",");
                            // Stored marks are read in field order 1, 2, 3, which matches what
                            // the watcher writes: "45, -1, 80" shows 45, empty, 80 in fields 1 to
                            // 3. Only after updateAdapter is a value without commas taken as one
                            // mark.
                            if (!newData) {
                                // Field 3 is set before fields 1 and 2. A value with fewer than
                                // three parts therefore throws before any mark is shown, leaving
                                // fields 1 and 2 empty.
                                holder.etElementTakeExam2.setText("");
                                holder.etElementTakeExam1.setText("");
                                holder.etElementTakeExam3.setText(s1[2].trim().equalsIgnoreCase("-1") ? "" : s1[2].trim());
                                holder.etElementTakeExam2.setText(s1[1].trim().equalsIgnoreCase("-1") ? "" : s1[1].trim());
                                holder.etElementTakeExam1.setText(s1[0].trim().equalsIgnoreCase("-1") ? "" : s1[0].trim());
                            }  else {
                                // After updateAdapter, a comma-free value such as "72" is one
                                // mark: field 1 shows 72 and the other two are emptied.
                                if (!tempArrayFilter.optJSONObject(i).optString("Obtain_marks").contains(",")) {
                                    holder.etElementTakeExam3.setText("");
                                    holder.etElementTakeExam2.setText("");
                                    holder.etElementTakeExam1.setText(tempArrayFilter.optJSONObject(i).optString("Obtain_marks"));
                                } else {
                                    holder.etElementTakeExam3.setText(s1[2].trim().equalsIgnoreCase("-1")?"":s1[2].trim());
                                    holder.etElementTakeExam2.setText(s1[1].trim().equalsIgnoreCase("-1")?"":s1[1].trim());
                                    holder.etElementTakeExam1.setText(s1[0].trim().equalsIgnoreCase("-1")?"":s1[0].trim());
                                }
                            }
                        }  else {
                            // A matching student without Obtain_marks gets three empty fields, so
                            // a recycled row does not keep the earlier student's marks.
                            holder.etElementTakeExam3.setText("");
                            holder.etElementTakeExam2.setText("");
                            holder.etElementTakeExam1.setText("");
                        }
                    } else {
                        // In percentage mode only the first field is filled.
                        String s1 = tempArrayFilter.optJSONObject(i).optString("percentage");
                        holder.etElementTakeExam1.setText(s1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Watchers are attached once per holder; on later binds they read the new tag and so
        // follow the new student.
        if (!holder.watchersAdded) {
            holder.watchersAdded = true;
            holder.etElementTakeExam3.addTextChangedListener(new CustomTextWatcher(holder.etElementTakeExam1, holder.etElementTakeExam2, holder.etElementTakeExam3));
            holder.etElementTakeExam2.addTextChangedListener(new CustomTextWatcher(holder.etElementTakeExam1, holder.etElementTakeExam2, holder.etElementTakeExam3));
            holder.etElementTakeExam1.addTextChangedListener(new CustomTextWatcher(holder.etElementTakeExam1, holder.etElementTakeExam2, holder.etElementTakeExam3));
        }


        holder.etElementAttendanceListName.setText(test.optString("user_name"));
        holder.etElementAttendanceListCityName.setText(test.optString("city"));

        // An empty profile_pic skips loading and shows the default icon.
        if (!test.optString("profile_pic").equalsIgnoreCase("")) {
            try {
                Picasso.with(activity).load(test.optString("profile_pic")).error(R.drawable.ic_user_class).placeholder(R.drawable.ic_user_class).into(holder.cvElementAttendanceList);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Cancelling first stops a pending load for the holder's earlier student from
            // replacing the default icon.
            Picasso.with(activity).cancelRequest(holder.cvElementAttendanceList);
            holder.cvElementAttendanceList.setImageResource(R.drawable.ic_user_class);
        }
    }


    AttendenceFilter studentAttendence;

    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards.
        if (studentAttendence == null) {
            studentAttendence = new AttendenceFilter();
        }
        return studentAttendence;
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so the row count follows the filter.
        return data.length();
    }

    private class AttendenceFilter extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();
            JSONArray tempFilterResult = new JSONArray();
            // A null or empty query leaves results.values null, which publishResults turns back
            // into the full list.
            if (constraint != null) {
                if (constraint.length() > 0) {
                    for (int i = 0; i < tempArrayFilter.length(); i++) {
                        try {
                            // Case-insensitive substring match on user_name: the query "b" matches
                            // "AbC".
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
     * Replaces both the shown list and the full list, and lets binding take stored marks without
     * commas as one mark.
     */
    public void updateAdapter(JSONArray newDataArray, Boolean check, Boolean newData) {
        data = newDataArray;
        tempArrayFilter = newDataArray;
        // check follows the argument, while newData is set true whatever value is passed.
        this.check = check;
        this.newData = true;
        notifyDataSetChanged();
    }

    boolean edit;

    /**
     * One watcher per field, each holding all three of its row's fields, so an edit in any field
     * rebuilds the full mark set.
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
            try {
                // The student comes from the tag set during binding, so a reused holder acts for
                // the row it currently shows.
                JSONObject test = (JSONObject) etElementTakeExam1.getTag();
                // Only react to user edits, not to text set while binding
                if (etElementTakeExam1.hasFocus() || etElementTakeExam2.hasFocus() || etElementTakeExam3.hasFocus()) {

                    // The student's earlier entry is removed from tempArray here and from
                    // tempArray1 below. Each focused edit therefore leaves one fresh entry per
                    // list.
                    if (TakeExamMarks.tempArray != null) {
                        for (int i = 0; i < TakeExamMarks.tempArray.length(); i++) {
                            Log.i("tst", test.toString() + " " + TakeExamMarks.tempArray.getJSONObject(i).toString());
                            // Ids are compared as ints. getInt also reads the string ids this
                            // watcher stores, and a non-numeric stored id throws into the catch,
                            // ending the edit.
                            if (test.optInt("user_id") == TakeExamMarks.tempArray.getJSONObject(i).getInt("user_id")) {
                                TakeExamMarks.tempArray = Utility.remove(i, TakeExamMarks.tempArray);
                                break;
                            }
                        }
                    }
                    if (etElementTakeExam1.hasFocus() || etElementTakeExam2.hasFocus() || etElementTakeExam3.hasFocus()) {
                        if (TakeExamMarks.tempArray1 != null) {
                            for (int i = 0; i < TakeExamMarks.tempArray1.length(); i++) {
                                Log.i("tst", test.toString() + " " + TakeExamMarks.tempArray1.getJSONObject(i).toString());
                                if (test.optInt("user_id") == TakeExamMarks.tempArray1.getJSONObject(i).getInt("user_id")) {
                                    TakeExamMarks.tempArray1 = Utility.remove(i, TakeExamMarks.tempArray1);
                                    break;
                                }
                            }
                        }
                        // Empty fields are stored as "-1"
                        classSelectesValues = new ArrayList<>();
                        // An edit that empties all three fields still stores "-1, -1, -1" rather
                        // than dropping the student, unlike the watcher in AdapterTakeExamMarks.
                        if (TextUtils.isEmpty(etElementTakeExam1.getText().toString())) {
                            classSelectesValues.add("-1");
                        } else {
                            classSelectesValues.add(etElementTakeExam1.getText().toString());
                        }
                        if (TextUtils.isEmpty(etElementTakeExam2.getText().toString())) {
                            classSelectesValues.add("-1");
                        } else {
                            classSelectesValues.add(etElementTakeExam2.getText().toString());
                        }
                        if (TextUtils.isEmpty(etElementTakeExam3.getText().toString())) {
                            classSelectesValues.add("-1");
                        } else {
                            classSelectesValues.add(etElementTakeExam3.getText().toString());
                        }
                        {
                            // Besides the marks, the entry copies roll_no, profile_pic, city and
                            // user_name, the fields that binding reads to draw a row.
                            JSONObject tempObject = new JSONObject();
                            tempObject.put("user_id", test.optString("user_id"));
                            tempObject.put("parent_id", test.optString("parent_id"));
                            if (test.has("roll_no")) {
                                tempObject.put("roll_no", test.optString("roll_no"));
                            }
                            tempObject.put("profile_pic", test.optString("profile_pic"));
                            tempObject.put("city", test.optString("city"));
                            tempObject.put("user_name", test.optString("user_name"));


                            // The list prints as "[45, -1, 80]"; stripping the brackets leaves
                            // "45, -1, 80", the form binding splits and trims.
                            String s = classSelectesValues.toString().replace("[", "").replace("]", "");
                            tempObject.put("Obtain_marks", s);
                            tempObject.put("NewData", true);
                            if (!test.optString("parent_mobile").equalsIgnoreCase(""))
                                tempObject.put("parent_mobile", test.optString("parent_mobile"));
                            tempObject.put("mobile", test.optString("mobile"));
                            // The same object is appended to both lists, so a change made to it
                            // through one list also shows in the other.
                            TakeExamMarks.tempArray1.put(tempObject);
                            TakeExamMarks.tempArray.put(tempObject);
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
