/*
 * Binds a JSON array of students to RecyclerView rows that show name, roll number, city, photo and
 * an attendance mark, and lets a tap cycle that mark. Each bind reads the student's current status
 * from the static Attendence.tempArray, matched by user_id. Each tap writes the new status back
 * into that shared array through openDialogs. Filtering by user_name swaps the array the rows read
 * from, while tempArrayFilter keeps the source array set by the constructor or setNewData. Because
 * the status array is static and shared, a change made elsewhere shows up at the next bind here.
 */
package com.dordazo.calenderModule.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.calenderModule.Attendence;
import com.dordazo.common.Utility;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterAttendance2 extends RecyclerView.Adapter<AdapterAttendance2.ViewHolder> implements Filterable {
    private Activity mContenxt;
    /**
     * Rows are read from this array, which may be a filtered subset; tempArrayFilter below stays
     * the full set that every filter pass searches.
     */
    private JSONArray data;
    private JSONArray tempArrayFilter;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private AttendenceFilter1 studentAttendence;

    /**
     * This and the constructor set the filter source, so filtering searches whatever array was
     * last passed here or to the constructor.
     */
    public void setNewData(JSONArray dataArray) {
        data = dataArray;
        tempArrayFilter = dataArray;
        notifyDataSetChanged();
    }

    /**
     * Caches the child lookups once per inflated row; view is the whole row, whose background and
     * click listener carry the attendance state.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView etElementAttendanceListName;
        private ImageView cvElementAttendanceList;
        private TextView tvElementAttendanceList;
        private TextView tvElementAttendanceListSelect;
        private TextView etElementAttendanceListCityName;
        private View view;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            etElementAttendanceListName = (TextView) itemView.findViewById(R.id.etElementAttendanceListName);
            cvElementAttendanceList = (ImageView) itemView.findViewById(R.id.cvElementAttendanceList);
            tvElementAttendanceList = (TextView) itemView.findViewById(R.id.tvElementAttendanceList);
            tvElementAttendanceListSelect = (TextView) itemView.findViewById(R.id.tvElementAttendanceListSelect);
            etElementAttendanceListCityName = (TextView) itemView.findViewById(R.id.etElementAttendanceListCityName);
        }

        private View getView() {
            return view;
        }
    }

    public AdapterAttendance2(Activity activity, JSONArray dataArray) {
        mContenxt = activity;
        data = dataArray;
        tempArrayFilter = dataArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_attendance_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Position indexes the current, possibly filtered, data, so after filtering it counts
        // within the matches.
        final JSONObject test = data.optJSONObject(position);
        holder.etElementAttendanceListName.setText(test.optString("user_name"));
        // Without roll_no the label falls back to a one-based position, e.g. the third row shows
        // "3"; in a filtered list this is the position among the matches.
        if (test.has("roll_no"))
            holder.tvElementAttendanceList.setText(test.optString("roll_no"));
        else
            holder.tvElementAttendanceList.setText("" + (position + 1));

        holder.etElementAttendanceListCityName.setText(test.optString("city"));

        if (!test.optString("profile_pic").equalsIgnoreCase("")) {
            try {
                Picasso.with(mContenxt).load(test.optString("profile_pic"))
                        .error(R.drawable.ic_user_class) //will be displayed if the image cannot be loaded
                        .placeholder(R.drawable.ic_user_class)
                        .into(holder.cvElementAttendanceList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Cancelling stops a load started by an earlier bind of this recycled view from later
            // replacing the default icon.
            Picasso.with(mContenxt).cancelRequest(holder.cvElementAttendanceList);
            holder.cvElementAttendanceList.setImageResource(R.drawable.ic_user_class);
        }

        final View view = holder.getView();
        // This is a linear scan by user_id, compared case-insensitively. Status "1" gives P, "2"
        // gives A and "3" gives L. Any other status, or no match, shows no label and no
        // backgrounds.
        holder.tvElementAttendanceListSelect.setText("");
        holder.tvElementAttendanceListSelect.setBackgroundResource(0);
        view.setBackgroundResource(0);
        // The loop never breaks, so if a user_id appears more than once, the last matching entry
        // with status 1 to 3 sets the mark.
        for (int i = 0; i < Attendence.tempArray.length(); i++) {
            if (Attendence.tempArray.optJSONObject(i).optString("user_id").equalsIgnoreCase(test.optString("user_id"))) {
                if (Attendence.tempArray.optJSONObject(i).optString("status").equalsIgnoreCase("1")) {
                    holder.tvElementAttendanceListSelect.setText("P");
                    view.setBackgroundResource(R.drawable.border_green);
                    holder.tvElementAttendanceListSelect.setBackgroundResource(R.drawable.round_green_dark);
                } else if (Attendence.tempArray.optJSONObject(i).optString("status").equalsIgnoreCase("2")) {
                    holder.tvElementAttendanceListSelect.setText("A");
                    holder.tvElementAttendanceListSelect.setBackgroundResource(R.drawable.round_bg_red_x);
                    view.setBackgroundResource(R.drawable.border_red);
                } else if (Attendence.tempArray.optJSONObject(i).optString("status").equalsIgnoreCase("3")) {
                    holder.tvElementAttendanceListSelect.setText("L");
                    view.setBackgroundResource(R.drawable.border_yello);
                    holder.tvElementAttendanceListSelect.setBackgroundResource(R.drawable.round_bg_yellow);
                }
            }
        }
        if (view != null) {
            // The listener is replaced on every bind and captures this holder and this student's
            // object, so a tap always acts on the student now shown.
            view.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Fades the tapped row in from half opacity over 1200 ms as tap
                            // feedback.
                            Animation animation = new AlphaAnimation(0.5f, 1.2f);
                            animation.setDuration(1200);
                            v.startAnimation(animation);
                            // The label cycles P to A (status 2), L to P (status 1), and anything
                            // else, A or blank, to L (status 3). So a blank row tapped three times
                            // goes L, P, A.
                            if (holder.tvElementAttendanceListSelect.getText().toString().trim().equals("P")) {
                                holder.tvElementAttendanceListSelect.setText("A");
                                holder.tvElementAttendanceListSelect.setBackgroundResource(R.drawable.round_bg_red_x);
                                v.setBackgroundResource(R.drawable.border_red);
                                openDialogs(2, test);
                            } else if (holder.tvElementAttendanceListSelect.getText().toString().trim().equals("L")) {
                                holder.tvElementAttendanceListSelect.setText("P");
                                holder.tvElementAttendanceListSelect.setBackgroundResource(R.drawable.round_green_dark);
                                v.setBackgroundResource(R.drawable.border_green);
                                openDialogs(1, test);
                            } else {
                                // Here the shared array is updated before the label changes;
                                // openDialogs never reads the label, so the order has no effect.
                                openDialogs(3, test);
                                holder.tvElementAttendanceListSelect.setText("L");
                                holder.tvElementAttendanceListSelect.setBackgroundResource(R.drawable.round_bg_yellow);
                                v.setBackgroundResource(R.drawable.border_yello);
                            }
                        }
                    }
            );
        }
    }

    @Override
    public int getItemCount() {
        // Counts the current data, so after filtering only the matches are shown.
        return data.length();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public Filter getFilter() {
        if (studentAttendence == null) {
            studentAttendence = new AttendenceFilter1();
        }
        return studentAttendence;
    }

    public class AttendenceFilter1 extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            JSONArray tempFilterResult = new JSONArray();
            // Case-insensitive substring match on user_name; e.g. "an" keeps both "Anita" and
            // "Rohan".
            if (constraint != null && constraint.length() > 0) {
                for (int i = 0; i < tempArrayFilter.length(); i++) {
                    try {
                        // A non-object entry gives null from optJSONObject; the exception this
                        // causes is caught, so that entry is skipped and the scan goes on.
                        if (tempArrayFilter.optJSONObject(i).optString("user_name").toLowerCase().contains(constraint.toString().toLowerCase()))
                            tempFilterResult.put(tempArrayFilter.optJSONObject(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                results.values = tempFilterResult;
                results.count = tempFilterResult.length();
            } else if (tempArrayFilter != null) {
                results.values = tempArrayFilter;
                results.count = tempArrayFilter.length();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (filterResults != null) {
                // Filter publishes on the main thread; only data is replaced, so tempArrayFilter
                // still holds everything for the next search.
                data = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }

    // Replaces the student's entry in Attendence.tempArray with one carrying the new status
    public void openDialogs(int status, JSONObject test) {
        try {
            // Set to "0" on every call, before the lookup and whether or not a match is found.
            Attendence.checkStatus = "0";
                // Only an existing entry is replaced, so a student with no entry in tempArray gets
                // no record even though the row's label changes.
                for (int i = 0; i < Attendence.tempArray.length(); i++) {
                    try {
                        if (Attendence.tempArray.optJSONObject(i).optString("user_id").equalsIgnoreCase(test.optString("user_id"))) {
                            // A fresh object is built from the row's JSON. status is stored as an
                            // int, and the bind loop reads it with optString, so a stored 2 reads
                            // back as "2" and matches.
                            JSONObject tempObject = new JSONObject();
                            tempObject.put("user_id", test.optString("user_id"));
                            tempObject.put("status", status);
                            tempObject.put("parent_id", test.optString("parent_id"));
                            tempObject.put("class_id", test.optString("class_id"));
                            tempObject.put("parent_mobile", test.optString("parent_mobile"));
                            if (test.has("roll_no"))
                                tempObject.put("roll_no", test.optString("roll_no"));
                            tempObject.put("user_name", test.optString("user_name"));
                            tempObject.put("profile_pic", test.optString("profile_pic"));
                            tempObject.put("city", test.optString("city"));
                            tempObject.put("mobile", test.optString("mobile"));
                            // The old entry is dropped at index i, and the new one is appended
                            // with put, so the updated student ends up last in the returned array.
                            Attendence.tempArray = Utility.remove(i, Attendence.tempArray);
                            Attendence.tempArray.put(tempObject);
                            // Returns after the first match, so any later duplicate entries for
                            // the same user_id are left as they were.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
