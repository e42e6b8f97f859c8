/*
 * Shows one row per class from a JSON array and marks each class as attendance pending or taken.
 * Pressing a row's button opens the Attendence screen for that class. The array passed in is kept
 * as data, which getCount, getItem and getView read, and its objects are also copied into
 * tempList, which only the filter searches. Filtering builds a new array from matching tempList
 * rows and swaps it in as data. updateAdapter replaces both, so the filter always searches the
 * latest full set rather than the last filtered result.
 */
package com.dordazo.calenderModule.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.calenderModule.Attendence;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterAdminView extends BaseAdapter implements Filterable {
    /**
     * Rows currently shown. Filter results replace it, so it can be a subset of tempList.
     */
    private JSONArray data;
    Activity activity;
    private LayoutInflater inflater = null;
    /**
     * Unfiltered row objects that the filter searches. Only the constructor and updateAdapter set
     * it.
     */
    private ArrayList<JSONObject> tempList;
    private SearchFilter filter;
    String date;

    public AdapterAdminView(Activity act, JSONArray ja, String date) {
        data = ja;
        activity = act;
        this.date = date;
        tempList = rowObjects(ja);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
        return position;
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {

        View rowView = null;
        if (vi == null) {
            // A recycled row is reused as it is, so every field below is set in both branches of
            // the taken check to clear values left from an earlier row.
            rowView = inflater.inflate(R.layout.element_admin_view, null);
        } else {
            rowView = vi;
        }
        final TextView tvElementAdminViewClass = (TextView) rowView.findViewById(R.id.tvElementAdminViewClass);
        final Button btElementAdminViewTake = (Button) rowView.findViewById(R.id.btElementAdminViewTake);

        final TextView tvElementPresent = (TextView) rowView.findViewById(R.id.tvElementDiscussionListItemLike);
        final TextView tvElementAbsent = (TextView) rowView.findViewById(R.id.tvElementDiscussionListItemLike1);
        final TextView tvElementAdminViewDate = (TextView) rowView.findViewById(R.id.tvElementAdminViewDate);
        final TextView tvElementLeave = (TextView) rowView.findViewById(R.id.tvElementDiscussionListItemLike2);
        final TextView tvElementFaculty = (TextView) rowView.findViewById(R.id.tvElementFaculty);
        final JSONObject jsonObject = data.optJSONObject(position);
        if (jsonObject != null) {
            tvElementAdminViewClass.setText(jsonObject.optString("class_name"));
            // The class id is kept in the tag so the button click can read it back along with the
            // visible class name.
            tvElementAdminViewClass.setTag(jsonObject.optString("class_id"));
            Log.e("Adapter", "Response:" + jsonObject);

            // A value of 0, or a missing key, which optInt also reads as 0, means pending: a red
            // Take button, no faculty line and blank date and totals.
            if (jsonObject.optInt("attendance_taken") == 0) {
                btElementAdminViewTake.setText("Take");
                btElementAdminViewTake.setBackgroundColor(ContextCompat.getColor(activity, R.color.light_red));
                tvElementFaculty.setVisibility(View.GONE);
                tvElementAdminViewDate.setText("");
                tvElementAbsent.setText("");
                tvElementPresent.setText("");
                tvElementLeave.setText("");
            } else {
                if (jsonObject.optString("created_by") != null && !jsonObject.optString("created_by").equalsIgnoreCase("")) {
                    tvElementFaculty.setVisibility(View.VISIBLE);
                    tvElementFaculty.setText("Faculty :" + jsonObject.optString("created_by"));
                } else
                    tvElementFaculty.setVisibility(View.GONE);
                // An all-zero timestamp is shown as blank; any other time is shown as received.
                tvElementAdminViewDate.setText(jsonObject.optString("time").equalsIgnoreCase("0000-00-00 00:00:00") ? "" : jsonObject.optString("time"));
                tvElementAbsent.setText(jsonObject.optString("total_a"));
                tvElementPresent.setText(jsonObject.optString("total_p"));
                tvElementLeave.setText(jsonObject.optString("total_l"));
                btElementAdminViewTake.setText("Taken");
                btElementAdminViewTake.setBackgroundColor(ContextCompat.getColor(activity, R.color.green_dark));
            }

            // The listener is set for both pending and taken rows, so either one opens the
            // Attendence screen. The check extra is always true, and the date comes from real_time
            // rather than the displayed time.
            btElementAdminViewTake.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, Attendence.class).putExtra("class_name", tvElementAdminViewClass.getText().toString()).putExtra("class_id", tvElementAdminViewClass.getTag().toString()).putExtra("date", jsonObject.optString("real_time")).putExtra("check", true).putExtra("creator", jsonObject.optString("created_by")).putExtra("creator_id", jsonObject.optString("created_id")));

                }
            });
        }
        return rowView;
    }

    @Override
    public Filter getFilter() {
        // One filter is created on first request and reused for later calls.
        if (filter == null) {
            filter = new SearchFilter(this);
        }
        return filter;
    }

    public class SearchFilter extends Filter {
        AdapterAdminView adapter;

        SearchFilter(AdapterAdminView adapter) {
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // Matching is case-insensitive on class name or creator. An empty constraint matches
            // every row, because every string contains the empty string.
            String filterSeq = constraint.toString().toLowerCase();
            ArrayList<JSONObject> filterList = new ArrayList<>();
            for (JSONObject member : adapter.tempList) {
                if (member.optString("class_name").toLowerCase().contains(filterSeq) || member.optString("created_by").toLowerCase().contains(filterSeq)) {
                    filterList.add(member);
                }
                result.count = filterList.size();
                result.values = filterList;
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results != null) {
                ArrayList<JSONObject> memberList = (ArrayList<JSONObject>) results.values;
                // The filtered list becomes a new data array while tempList is left untouched, so
                // clearing the search restores all rows.
                adapter.data = new JSONArray(memberList);
                adapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * This replaces the displayed rows and the rows the filter searches.
     */
    public void updateAdapter(JSONArray arrJson) {
        data = arrJson;
        tempList = rowObjects(arrJson);
        notifyDataSetChanged();
    }

    /**
     * Entries that are not JSON objects are logged and skipped, so the result can be shorter than
     * the array.
     */
    private static ArrayList<JSONObject> rowObjects(JSONArray ja) {
        ArrayList<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++) {
            try {
                rows.add(ja.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rows;
    }
}
