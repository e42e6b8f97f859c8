/*
 * Shows a ListView of calendar days, each row a date header above a stack of event blocks that are
 * built in code. For each day, getView walks its events and keeps those whose class_list holds
 * classId, or all of them when classId is 0. It calls linear for each kept event, and linear
 * builds the block and its click handler. A day with no kept event hides its header and list. The
 * filter matches top-level entries by title against the array given to the constructor. Tapping an
 * event opens its details, or for an exam one of two result screens chosen by the stored role.
 */
package com.dordazo.calenderModule.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.calenderModule.EventDetails;
import com.dordazo.calenderModule.ExamResult;
import com.dordazo.calenderModule.ExamWise;
import com.dordazo.classroom.utill.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterCalender extends BaseAdapter implements Filterable {
    Activity activity;
    private JSONArray data;
    /**
     * These fields are reassigned on every getView, and linear appends to llElementCalenderList,
     * so linear must only run after getView has set it to the current row.
     */
    TextView tvElementCalenderDate;
    LinearLayout llElementCalenderList;
    private JSONArray tempArraySearch;
    CalenderTitalNameFilter titalName;
    int classId;
    private LayoutInflater inflater = null;
    /**
     * Holds the previous kept event's start_time within one getView; it is reset per row so the
     * first event of each day always shows its time.
     */
    String time = "";

    public AdapterCalender(Activity activity, JSONArray data, int classId) {
        this.data = data;
        this.activity = activity;
        this.classId = classId;
        tempArraySearch = data;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.element_calender, null);
        final JSONObject jsonObject = data.optJSONObject(position);
        JSONArray jsonArray = jsonObject.optJSONArray("events");
        tvElementCalenderDate = (TextView) vi.findViewById(R.id.tvElementCalenderDate);
        llElementCalenderList = (LinearLayout) vi.findViewById(R.id.llElementCalenderList);
        llElementCalenderList.setVisibility(View.VISIBLE);
        tvElementCalenderDate.setVisibility(View.VISIBLE);
        try {
            // Parses date with CommonUtil.gettingFormat and shows it like "Monday, March 05"; on a
            // parse failure the exception is logged and the header text is left unchanged.
            tvElementCalenderDate.setText(new SimpleDateFormat("EEEE, MMMM dd").format(CommonUtil.gettingFormat.parse(jsonObject.optString("date"))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears event blocks left in a recycled row before this day's blocks are added.
        llElementCalenderList.removeAllViews();
        time = "";
        // Stays true only if no event of the day passes the class check.
        Boolean masterCheck = true;
        for (int j = 0; j < jsonArray.length(); j++) {
            Boolean check = false;
            // classId 0 means no class filter, so every event is kept.
            if (classId != 0) {
                JSONArray jsonArray_class = jsonArray.optJSONObject(j).optJSONArray("class_list");
                for (int i = 0; i < jsonArray_class.length(); i++) {
                    // The first class_id in the event's class_list equal to classId is enough to
                    // keep the event.
                    if (classId == jsonArray_class.optJSONObject(i).optInt("class_id")) {
                        check = true;
                        masterCheck = false;
                        break;
                    }
                }
            } else {
                check = true;
                masterCheck = false;
            }
            if (check) {
                // events sharing the previous start time hide their time label
                if (jsonArray.optJSONObject(j).optString("start_time").equalsIgnoreCase(time))
                    linear(j, jsonArray, true);
                else {
                    // Only kept events update time, so the comparison is with the last shown
                    // event; start times 09:00, 09:00, 10:00 give labels shown, hidden, shown.
                    time = jsonArray.optJSONObject(j).optString("start_time");
                    linear(j, jsonArray, false);
                }
            }
        }
        // With no kept event, both header and list are hidden, so the day takes no visible space.
        if (masterCheck) {
            llElementCalenderList.setVisibility(View.GONE);
            tvElementCalenderDate.setVisibility(View.GONE);
        }

        return vi;
    }

    /**
     * Builds one event block and appends it to the current row's list: a time-and-type column, a
     * thin divider, then a colored block with title and class names. dateSameCheck hides the time
     * label.
     */
    public void linear(int j, JSONArray jsonArray, Boolean dateSameCheck) {
        String finalTime = null;
        List<String> Class_name = new ArrayList<String>();
        final JSONObject jsonObject = jsonArray.optJSONObject(j);
        JSONArray jsonArray_class = jsonObject.optJSONArray("class_list");
        for (int i = 0; i < jsonArray_class.length(); i++) {
            JSONObject jsonObject1 = jsonArray_class.optJSONObject(i);
            Class_name.add(jsonObject1.optString("class_name"));
        }

        // List.toString gives "[A, B]", and stripping the brackets leaves "A, B"; any bracket
        // inside a class name is stripped too.
        String event_classes = Class_name.toString().replace("[", "");
        event_classes = event_classes.replace("]", "");

        try {
            // Converts a 24-hour start_time such as "14:30:00" to "02:30 PM"; if parsing fails,
            // finalTime stays null.
            finalTime = new SimpleDateFormat("hh:mm aa")
                    .format(new SimpleDateFormat("HH:mm:ss").parse(jsonObject.optString("start_time")));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Thin white spacer of height R.dimen.View1 placed above each event block.
        LinearLayout viewVertical_top = new LinearLayout(activity);
        viewVertical_top.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension(R.dimen.View1)));
        viewVertical_top.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));


        LinearLayout horizontal = new LinearLayout(activity);
        horizontal.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        horizontal.setOrientation(LinearLayout.HORIZONTAL);
        horizontal.setPadding(0, 2, 0, 0);

        LinearLayout viewVerticalTime = new LinearLayout(activity);
        viewVerticalTime.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        viewVerticalTime.setGravity(Gravity.CENTER);
        viewVerticalTime.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        viewVerticalTime.setOrientation(LinearLayout.VERTICAL);

        TextView event_time = new TextView(activity);
        event_time.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        event_time.setTextColor(ContextCompat.getColor(activity, R.color.black));
        event_time.setGravity(Gravity.CENTER);
        event_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        event_time.setTypeface(null, Typeface.BOLD);
        event_time.setPadding(10, 10, 10, 10);
        final String time = finalTime;
        event_time.setText(time);
        // INVISIBLE rather than GONE keeps the time column's height, so the type label sits in the
        // same place in every block.
        if (!dateSameCheck)
            event_time.setVisibility(View.VISIBLE);
        else
            event_time.setVisibility(View.INVISIBLE);

        TextView eventNote = new TextView(activity);
        eventNote.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        eventNote.setTextColor(ContextCompat.getColor(activity, R.color.black));
        eventNote.setGravity(Gravity.CENTER);
        eventNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        eventNote.setTypeface(null, Typeface.BOLD);
        String s;
        // schedule_type "1" is Event, "2" Note and "3" Exam, and any other value is Homework; the
        // same mapping picks the background below.
        if (jsonObject.optString("schedule_type").equalsIgnoreCase("1"))
            s = "Event";
        else if (jsonObject.optString("schedule_type").equalsIgnoreCase("2"))
            s = "Note";
        else if (jsonObject.optString("schedule_type").equalsIgnoreCase("3"))
            s = "Exam";
        else
            s = "Homework";
        eventNote.setText(s);

        LinearLayout viewHorizontal = new LinearLayout(activity);
        viewHorizontal.setLayoutParams(new LinearLayout.LayoutParams
                ((int) activity.getResources().getDimension(R.dimen.View1), LinearLayout.LayoutParams.MATCH_PARENT));
        viewHorizontal.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

        LinearLayout horizontal1 = new LinearLayout(activity);
        horizontal1.setLayoutParams(new LinearLayout.LayoutParams
                (0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));

        Log.i("schedule_type", "" + jsonObject.optString("schedule_type"));
        if (jsonObject.optString("schedule_type").equalsIgnoreCase("1")) {
            horizontal1.setBackgroundResource(R.drawable.corner_event);
        } else if (jsonObject.optString("schedule_type").equalsIgnoreCase("2")) {
            horizontal1.setBackgroundResource(R.drawable.corner_note);
        } else if (jsonObject.optString("schedule_type").equalsIgnoreCase("3")) {
            horizontal1.setBackgroundResource(R.drawable.corner_result);
        } else {
            horizontal1.setBackgroundResource(R.drawable.corner_homework);
        }
        horizontal1.setOrientation(LinearLayout.VERTICAL);

        TextView event_title = new TextView(activity);
        event_title.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        event_title.setTextColor(ContextCompat.getColor(activity, R.color.white));
        // setTextSize without a unit uses sp, so the title is 18sp.
        event_title.setTextSize(18);
        event_title.setTypeface(null, Typeface.BOLD);
        event_title.setText(jsonObject.optString("title"));
        event_title.setPadding(10, 10, 10, 0);

        TextView event_class = new TextView(activity);
        event_class.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        event_class.setTextColor(ContextCompat.getColor(activity, R.color.white));
        event_class.setText(event_classes);
        event_class.setPadding(10, 10, 10, 10);

        LinearLayout viewVertical = new LinearLayout(activity);
        viewVertical.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension(R.dimen.View)));
        viewVertical.setBackgroundColor(ContextCompat.getColor(activity, R.color.black));

        // The order of addView sets the layout: the spacer first, then one horizontal row of time
        // column, divider and title block.
        llElementCalenderList.addView(viewVertical_top);
        viewVerticalTime.addView(event_time);
        viewVerticalTime.addView(eventNote);
        horizontal.addView(viewVerticalTime);
        horizontal.addView(viewHorizontal);
        horizontal1.addView(event_title);
        horizontal1.addView(event_class);
        horizontal.addView(horizontal1);

        llElementCalenderList.addView(horizontal);
        horizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-exam entries open EventDetails with schedule_id and schedule_type. Exams go
                // to ExamResult when the stored role is "3" or "4", and to ExamWise otherwise; a
                // missing role defaults to "0".
                if (!jsonObject.optString("schedule_type").equalsIgnoreCase("3")) {
                    activity.startActivity(new Intent(activity, EventDetails.class)
                            .putExtra("eventId", jsonObject.optString("schedule_id"))
                            .putExtra("check", true)
                            .putExtra("compare", jsonObject.optInt("schedule_type")));

                } else {
                    CommonUtil.eventCall("Result Analysis");
                    if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("3") ||
                            SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4")) {
                        activity.startActivity(new Intent(activity, ExamResult.class)
                                .putExtra("examId", jsonObject.optString("exam_id")));
                    } else
                        activity.startActivity(new Intent(activity, ExamWise.class)
                                .putExtra("examId", jsonObject.optString("exam_id"))
                                .putExtra("check", true));
                }
            }
        });
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused for every later search.
        if (titalName == null) {
            titalName = new CalenderTitalNameFilter();
        }
        return titalName;
    }

    private class CalenderTitalNameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults result = new FilterResults();
            JSONArray tempFilterArray = new JSONArray();
            if (constraint != null && constraint.length() > 0) {
                for (int i = 0; i < tempArraySearch.length(); i++) {
                    try {
                        // Case-insensitive substring match on the title key of each top-level
                        // entry in the constructor's array.
                        if (tempArraySearch.optJSONObject(i).optString("title").toLowerCase().contains(constraint.toString().toLowerCase()))
                            tempFilterArray.put(tempArraySearch.optJSONObject(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                result.values = tempFilterArray;
                result.count = tempFilterArray.length();
            } else {
                // An empty or null constraint restores the full array passed to the constructor.
                result.values = tempArraySearch;
                result.count = tempArraySearch.length();
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the main thread; data is replaced, and getCount and getView then use the
            // filtered array.
            data = (JSONArray) filterResults.values;
            notifyDataSetChanged();

        }
    }
}
