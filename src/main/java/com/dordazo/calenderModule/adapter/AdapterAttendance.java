/*
 * Lists the students of a class, each with a running number, name, city, photo and attendance
 * code, and lets the user change a student's code through a dialog. Codes are read from and
 * written to the static Attendence.tempArray, which holds status entries per student and is shared
 * with the Attendence screen; each row only shows what that array holds. The row background is
 * looked up in colorArray by class id. The filter narrows data by user name while tempArrayFilter
 * keeps the full array, so an empty search brings the whole list back.
 */
package com.dordazo.calenderModule.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.calenderModule.Attendence;
import com.dordazo.common.Utility;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterAttendance extends BaseAdapter implements Filterable {
    private JSONArray data;
    Activity activity;
    private LayoutInflater inflater = null;
    Dialog alert;
    AttendenceFilter studentAttendence;
    /**
     * Full unfiltered array that the filter searches. It starts as the same array object as data.
     */
    private JSONArray tempArrayFilter;
    /**
     * Each color part is parsed as a decimal int and used as the row background.
     */
    String[] colorArray;

    public AdapterAttendance(Activity act, JSONArray ja, String[] colorArray) {
        data = ja;
        activity = act;
        tempArrayFilter = ja;
        this.colorArray = colorArray;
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
    public View getView(final int position, View vi, ViewGroup parent) {

        View rowView = null;
        if (vi == null) {
            rowView = inflater.inflate(R.layout.element_attendance_list, null);
        } else {
            rowView = vi;
        }
        final ImageView cvElementAttendanceList = (ImageView) rowView.findViewById(R.id.cvElementAttendanceList);
        final TextView etElementAttendanceListName = (TextView) rowView.findViewById(R.id.etElementAttendanceListName);
        final TextView tvElementAttendanceList = (TextView) rowView.findViewById(R.id.tvElementAttendanceList);
        final EditText etElementAttendanceListSelect = (EditText) rowView.findViewById(R.id.etElementAttendanceListSelect);
        final TextView etElementAttendanceListCityName = (TextView) rowView.findViewById(R.id.etElementAttendanceListCityName);
        // The running number is the position in the current, possibly filtered, list plus one; for
        // example, position 0 shows 1.
        tvElementAttendanceList.setText("" + (position + 1));
        final JSONObject test = data.optJSONObject(position);
        // Each entry is "classId@_color"
        rowView.setBackgroundColor(Color.TRANSPARENT);
        // The first entry whose class id matches the row's trimmed class id, ignoring case, sets
        // the background. With no match the row stays transparent from the reset above, which
        // recycled rows need.
        for (String color : colorArray) {
            String data[] = color.split("@_");
            if (test.optString("class_id").trim().equalsIgnoreCase(data[0])) {
                // For example, an entry 12@_-65536 gives rows of class 12 the int color -65536.
                rowView.setBackgroundColor(Integer.valueOf(data[1]));
                break;
            }
        }
        etElementAttendanceListName.setText(test.optString("user_name"));
        // Status codes map as "1" to P, "2" to A and "3" to L. Any other code, or no match, leaves
        // the field empty.
        etElementAttendanceListSelect.setText("");
        // The loop does not stop at a match. If tempArray held several entries for one user, the
        // last one with a known code would set the field.
        for (int i = 0; i < Attendence.tempArray.length(); i++) {
            if (Attendence.tempArray.optJSONObject(i).optString("user_id").equalsIgnoreCase(test.optString("user_id"))) {
                if (Attendence.tempArray.optJSONObject(i).optString("status").equalsIgnoreCase("1")) {
                    etElementAttendanceListSelect.setText("P");
                } else if (Attendence.tempArray.optJSONObject(i).optString("status").equalsIgnoreCase("2")) {
                    etElementAttendanceListSelect.setText("A");
                } else if (Attendence.tempArray.optJSONObject(i).optString("status").equalsIgnoreCase("3")) {
                    etElementAttendanceListSelect.setText("L");
                }
            }
        }
        etElementAttendanceListCityName.setText(test.optString("city"));
        // The tapped field is passed to the dialog so the pick's first letter can be written
        // straight back into it.
        etElementAttendanceListSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialogs(activity, etElementAttendanceListSelect, R.layout.dialog_attendance, R.id.lvAttendance, test);
            }
        });
        // A row without a picture cancels any load still pending for the recycled image view
        // before setting the default icon, so an earlier row's photo cannot arrive late.
        if (!test.optString("profile_pic").equalsIgnoreCase("")) {
            try {
                Picasso.with(activity).load(test.optString("profile_pic")).error(R.drawable.ic_user_class).placeholder(R.drawable.ic_user_class).into(cvElementAttendanceList);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Picasso.with(activity).cancelRequest(cvElementAttendanceList);
            cvElementAttendanceList.setImageResource(R.drawable.ic_user_class);
        }
        return rowView;
    }

    /**
     * Builds and shows a dialog from the given layout, whose list offers the choices. A pick is
     * turned into a status code, stored in Attendence.tempArray for this student and echoed as a
     * single letter in editText. The dialog is kept in alert so the click handler can dismiss it.
     */
    public void openDialogs(Activity act, final EditText editText, int layout, int list_id, final JSONObject test) {
        try {
            final AlertDialog.Builder alertDialogs = new AlertDialog.Builder(act);
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialog = inflater.inflate(layout, null);
            ListView listView = (ListView) dialog.findViewById(list_id);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    String item = (String) parent.getItemAtPosition(position);
                    // Present maps to 1, Absent to 2 and Late to 3. Any other item keeps the
                    // default 1, while editText still shows that item's first letter.
                    int status = 1;
                    if (item.equalsIgnoreCase("Present")) {
                        status = 1;
                    } else if (item.equalsIgnoreCase("Absent")) {
                        status = 2;
                    } else if (item.equalsIgnoreCase("Late")) {
                        status = 3;
                    }
                    Log.i("String", Attendence.tempArray + " " + status);
                    // Every pick, changed or not, resets Attendence.checkStatus to 0.
                    Attendence.checkStatus = "0";
                    // The pick is compared with the student's current status in tempArray.
                    // Picking that same code leaves tempArray as it is.
                    if (!currentStatus(test).equalsIgnoreCase(String.valueOf(status))) {

                        // Only an existing entry for the user is replaced: it is removed and a
                        // rebuilt one with the new status is appended, so the entry moves to the
                        // end of tempArray. A user with no entry gets none added.
                        for (int j = 0; j < Attendence.tempArray.length(); j++) {
                            try {
                                Log.i("status", "" + Attendence.tempArray.optJSONObject(j).optString("user_id"));
                                if (Attendence.tempArray.optJSONObject(j).optString("user_id").equalsIgnoreCase(test.optString("user_id"))) {
                                    Log.i("condition check Absent", "" + Attendence.tempArray);
                                    JSONObject tempObject = new JSONObject();
                                    tempObject.put("user_id", test.optString("user_id"));
                                    tempObject.put("status", status);
                                    tempObject.put("parent_id", test.optString("parent_id"));
                                    tempObject.put("class_id", test.optString("class_id"));
                                    tempObject.put("parent_mobile", test.optString("parent_mobile"));
                                    tempObject.put("mobile", test.optString("mobile"));
                                    Attendence.tempArray = Utility.remove(j, Attendence.tempArray);
                                    Attendence.tempArray.put(tempObject);
                                    break;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    // For example, picking Absent writes A.
                    editText.setText("" + item.substring(0, 1));
                    alert.dismiss();
                }
            });
            alertDialogs.setView(dialog);
            alertDialogs.setCancelable(true);
            alert = alertDialogs.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the status from the user's first entry in tempArray. When there is none, it falls
     * back to the row object's own status field.
     */
    private String currentStatus(JSONObject test) {
        for (int i = 0; i < Attendence.tempArray.length(); i++) {
            JSONObject entry = Attendence.tempArray.optJSONObject(i);
            if (entry.optString("user_id").equalsIgnoreCase(test.optString("user_id"))) {
                return entry.optString("status");
            }
        }
        return test.optString("status");
    }

    @Override
    public Filter getFilter() {
        if (studentAttendence == null)
            studentAttendence = new AttendenceFilter();
        return studentAttendence;
    }

    private class AttendenceFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            JSONArray tempFilterResult = new JSONArray();
            // Case-insensitive substring match on user name against the full array, not the
            // currently shown one, so both narrowing and widening a search work.
            if (constraint != null && constraint.length() > 0) {
                for (int i = 0; i < tempArrayFilter.length(); i++) {
                    try {
                        if (tempArrayFilter.optJSONObject(i).optString("user_name").toLowerCase().contains(constraint.toString().toLowerCase())) {
                            tempFilterResult.put(tempArrayFilter.optJSONObject(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                results.values = tempFilterResult;
                results.count = tempFilterResult.length();
            } else {
                // No search text: show the full list again
                results.values = tempArrayFilter;
                results.count = tempArrayFilter.length();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            if (filterResults != null) {
                // Swapping data shifts positions, so the running numbers restart from 1 over the
                // filtered list.
                data = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }
}
