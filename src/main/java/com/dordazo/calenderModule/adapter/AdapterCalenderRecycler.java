/*
 * Renders a day-by-day calendar in a RecyclerView, one item per day object holding a "date" and an
 * "events" array. onBindViewHolder formats the date, clears the item's event container and feeds
 * each event to fillData. fillData applies the class filter and the same-start-time check, then
 * calls linear, which builds each event row or the ad row in code. The field time carries the last
 * shown start time between fillData calls within one bind, so events must arrive in display order.
 * If no event survives the filters, the whole day item is hidden. When ads are enabled, one
 * Facebook ad row is appended after a day's events, and its AdView is tracked per holder so a
 * rebind can destroy it.
 */
package com.dordazo.calenderModule.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;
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

public class AdapterCalenderRecycler extends RecyclerView.Adapter<AdapterCalenderRecycler.ViewHolder>  {

    /**
     * Day list shown; updateAdapter swaps it and getItemCount reads its length.
     */
    private JSONArray data;
    /**
     * Set to the constructor's array and not changed by updateAdapter.
     */
    private JSONArray tempArraySearch;
    Activity activity;
    /**
     * Start time of the last event drawn in the current bind; reset to "" at the start of each
     * bind so the first event always shows its time.
     */
    String time = "";
    /**
     * When true, only events whose schedule_type is "4" are shown, and linear labels that type
     * "Homework".
     */
    Boolean check1 = false;
    private LayoutInflater inflater = null;
    private ViewGroup viewGroup;
    /**
     * 0 shows every event; any other value keeps only events whose class_list contains a matching
     * class_id.
     */
    int classId;
    /**
     * Last holder bound, overwritten on every onBindViewHolder.
     */
    public ViewHolder viewHolder;
    /**
     * Most recent AdView created by linear; earlier ones stay reachable only through adviewList
     * and their holders.
     */
    AdView adView;
    int AD_TYPE = 0;
    int CONTENT_TYPE;
    /**
     * Every AdView created for an ad row is added here, and one is removed again when its holder
     * is rebound.
     */
    public List<AdView> adviewList;
    private RecyclerView calendaeListView;

    public AdapterCalenderRecycler(Activity activity, JSONArray jsonArray, int classId, Boolean check1,RecyclerView calenderRecycler) {
        this.data = jsonArray;
        this.activity = activity;
        this.check1 = check1;
        this.classId = classId;
        this.tempArraySearch = jsonArray;
        Log.e("Error","create"+classId);
        inflater = LayoutInflater.from(activity);
        adviewList = new ArrayList<>();
        this.calendaeListView = calenderRecycler;

    }

    /**
     * Replaces the day list and class filter, then redraws every item; check1 and the ad setting
     * stay as they were.
     */
    public void updateAdapter(JSONArray dataArray, int classIdd) {
        this.data = dataArray;
        this.classId = classIdd;
        Log.e("Error","update"+classIdd);
        notifyDataSetChanged();
    }

    @Override
    public  ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Keeps the most recent parent passed in by the RecyclerView.
        this.viewGroup = viewGroup;
        // Inflated with the parent so the item layout's own parameters apply, but not attached, as
        // RecyclerView adds it itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.element_calender,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each position is one day object, and its "events" array supplies the rows built below.
        final JSONObject jsonObject=data.optJSONObject(position);
        viewHolder = holder;

        JSONArray jsonArray = jsonObject.optJSONArray("events");
        // Both views are made visible first, because a recycled holder may still be hidden from a
        // previous day with no shown events.
        holder.llElementCalenderList.setVisibility(View.VISIBLE);
        holder.tvElementCalenderDate.setVisibility(View.VISIBLE);
        try {
            // The stored date is parsed with CommonUtil.gettingFormat and redisplayed as weekday,
            // month name and day. If parsing fails, the holder keeps its previous date text.
            holder.tvElementCalenderDate.setText(new SimpleDateFormat("EEEE, MMMM dd").format(CommonUtil.gettingFormat.parse(jsonObject.optString("date"))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The holder's ad from its last bind is destroyed and dropped from adviewList before its
        // views are removed, so a recycled holder never keeps two live ads.
        if (holder.holderAdView != null) {
            adviewList.remove(holder.holderAdView);
            holder.holderAdView.destroy();
            holder.holderAdView = null;
        }
        // Rows are built from scratch on every bind, so the old day's rows must be cleared first.
        holder.llElementCalenderList.removeAllViews();
        // Stays true until fillData reports that at least one event passed the class filter.
        Boolean masterCheck = true;
        time = "";
        int arrayLength;
        // One extra slot for the ad row when ads are enabled and the device is online
        if (SharedPreferenceUtil.getString("ad_calender_event_list", "").equalsIgnoreCase("0") && com.dordazo.common.utils.CommonUtil.isInternetAvailabel(activity)) {
            // Example: 3 events with ads on gives arrayLength 4; j from 0 to 2 draws events, and j
            // = 3 draws the ad row.
            arrayLength = (jsonArray.length() + 1);
        } else {
            arrayLength = jsonArray.length();
        }
        for (int j = 0; j < arrayLength; j++) {

            if (j < jsonArray.length()) {
                // Events that fail the type check never reach fillData, so they neither clear
                // masterCheck nor update time.
                if (check1) {
                    if (jsonArray.optJSONObject(j).optString("schedule_type").equalsIgnoreCase("4")) {
                        masterCheck = fillData(jsonArray, masterCheck, j, holder, false);
                    }
                } else {
                    masterCheck = fillData(jsonArray, masterCheck, j, holder, false);
                }
            } else {
                // The ad call's return value is ignored, so the ad row alone never keeps a day
                // visible.
                fillData(null, false, j, holder, true);
            }
        }
        // No event passed the filters, so the date and the list are hidden, including any ad row
        // just added.
        if (masterCheck) {
            holder.llElementCalenderList.setVisibility(View.GONE);
            holder.tvElementCalenderDate.setVisibility(View.GONE);
        }
    }

    /**
     * Returns masterCheck unchanged when the event is filtered out, or false once it is drawn. For
     * an ad it draws the ad row and returns true.
     */
    public Boolean fillData(final JSONArray jsonArray,Boolean masterCheck, int j,ViewHolder holder, Boolean advertise) {
        Boolean check;
        if (!advertise) {
            check = false;
            if (classId != 0) {
                Log.e("classIds","classid"+classId);
                // Linear scan of the event's classes; the first class_id equal to classId accepts
                // the event.
                JSONArray jsonArray_class = jsonArray.optJSONObject(j).optJSONArray("class_list");
                for (int i = 0; i < jsonArray_class.length(); i++) {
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
                // An event starting at the same time as the previous drawn one is passed with
                // dateSameCheck true, so its time label is hidden. The raw start_time strings are
                // compared.
                if (jsonArray.optJSONObject(j).optString("start_time").equalsIgnoreCase(time)) {
                    linear(j, jsonArray, true, holder.llElementCalenderList, advertise, holder);
                } else {
                    // Only shown events update time, so a skipped event between two equal times
                    // does not break the grouping.
                    time = jsonArray.optJSONObject(j).optString("start_time");
                    linear(j, jsonArray, false, holder.llElementCalenderList, advertise, holder);
                }
            }
        } else {
            linear(j, jsonArray, false, holder.llElementCalenderList, advertise, holder);
            masterCheck = true;
        }

        return masterCheck;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // One item per day; events inside a day are not counted separately.
        return data.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView tvElementCalenderDate;
        LinearLayout llElementCalenderList;
        /**
         * AdView placed in this holder's list by its last bind, or null when that bind drew no ad.
         */
        AdView holderAdView;

        public ViewHolder(View vi)
        {
            super(vi);
            tvElementCalenderDate=(TextView)vi.findViewById(R.id.tvElementCalenderDate);
            llElementCalenderList=(LinearLayout)vi.findViewById(R.id.llElementCalenderList);
        }
    }


    /**
     * Builds one event row in code: a top separator, a time column with the start time and type
     * label, a divider, and a coloured card with title, classes and creator. advertsie true builds
     * a Facebook ad container instead, and jsonArray and dateSameCheck are then unused.
     */
    public void linear(final int j, final JSONArray jsonArray, Boolean dateSameCheck, LinearLayout llElementCalenderList, final boolean advertsie, final ViewHolder holder) {
        if (!advertsie) {
            List<String> Class_name = new ArrayList<>();
            final JSONObject jsonObject = jsonArray.optJSONObject(j);
            JSONArray jsonArray_class = jsonObject.optJSONArray("class_list");
            for (int i = 0; i < jsonArray_class.length(); i++) {
                JSONObject jsonObject1 = jsonArray_class.optJSONObject(i);
                Class_name.add(jsonObject1.optString("class_name"));

            }
            // List.toString gives "[A, B]"; stripping the brackets leaves "A, B" for the card.
            String event_classes = Class_name.toString().replace("[", "");
            event_classes = event_classes.replace("]", "");

            String time = null;
            try {
                // Converts a 24-hour start time to 12-hour form, e.g. "14:30:00" becomes "02:30
                // PM". On a parse failure time stays null and the label shows no text.
                time = new SimpleDateFormat("hh:mm aa").format(new SimpleDateFormat("HH:mm:ss").parse(jsonObject.optString("start_time")));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            LinearLayout viewVertical_top = new LinearLayout(activity);
            viewVertical_top.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension(R.dimen.View1)));
            viewVertical_top.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

            LinearLayout horizontal = new LinearLayout(activity);
            horizontal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            horizontal.setOrientation(LinearLayout.HORIZONTAL);
            horizontal.setPadding(0, 2, 0, 0);

            LinearLayout viewVerticalTime = new LinearLayout(activity);
            viewVerticalTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            viewVerticalTime.setGravity(Gravity.CENTER);
            viewVerticalTime.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            viewVerticalTime.setOrientation(LinearLayout.VERTICAL);

            TextView event_time = new TextView(activity);
            event_time.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            event_time.setTextColor(ContextCompat.getColor(activity, R.color.black));
            event_time.setGravity(Gravity.CENTER);
            event_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            event_time.setTypeface(null, Typeface.BOLD);
            event_time.setPadding(10, 10, 10, 10);
            event_time.setText(time);
            if (!dateSameCheck) {
                event_time.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the time column's width, so grouped rows stay
                // aligned with the first one.
                event_time.setVisibility(View.INVISIBLE);
            }


            TextView eventNote = new TextView(activity);
            eventNote.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            eventNote.setTextColor(ContextCompat.getColor(activity, R.color.black));
            eventNote.setGravity(Gravity.CENTER);
            eventNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            eventNote.setTypeface(null, Typeface.BOLD);


            LinearLayout viewHorizontal = new LinearLayout(activity);
            viewHorizontal.setLayoutParams(new LinearLayout.LayoutParams((int) activity.getResources().getDimension(R.dimen.View1), LinearLayout.LayoutParams.MATCH_PARENT));
            viewHorizontal.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

            LinearLayout horizontal1 = new LinearLayout(activity);
            // Zero width with weight 3 lets the card take the row width the time column and
            // divider leave.
            horizontal1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f));
            String s;
            // Types "1", "2" and "3" get their own label and background, and every other value,
            // including an empty one, falls through to Homework.
            if (jsonObject.optString("schedule_type").equalsIgnoreCase("1")) {
                s = "Event";
                horizontal1.setBackgroundResource(R.drawable.corner_event);
            } else if (jsonObject.optString("schedule_type").equalsIgnoreCase("2")) {
                horizontal1.setBackgroundResource(R.drawable.corner_note);
                s = "Note";
            } else if (jsonObject.optString("schedule_type").equalsIgnoreCase("3")) {
                horizontal1.setBackgroundResource(R.drawable.corner_result);
                s = "Exam";
            } else {
                horizontal1.setBackgroundResource(R.drawable.corner_homework);
                s = "Homework";
            }

            eventNote.setText(s);
            horizontal1.setOrientation(LinearLayout.VERTICAL);

            TextView event_title = new TextView(activity);
            event_title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            event_title.setTextColor(ContextCompat.getColor(activity, R.color.white));
            event_title.setTextSize(18);
            event_title.setTypeface(null, Typeface.BOLD);
            event_title.setText(jsonObject.optString("title"));
            event_title.setPadding(10, 10, 10, 0);

            TextView event_class = new TextView(activity);
            event_class.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            event_class.setTextColor(ContextCompat.getColor(activity, R.color.white));
            event_class.setText(event_classes + " - " + "By : " + jsonObject.optString("create_by"));
            event_class.setPadding(10, 10, 10, 10);

            TextView event_by_name = new TextView(activity);
            event_by_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            event_by_name.setTextColor(ContextCompat.getColor(activity, R.color.white));
            event_by_name.setText("By : " + jsonObject.optString("create_by"));
            event_by_name.setTextSize(12);
            event_by_name.setPadding(10, 10, 10, 10);

            LinearLayout viewVertical = new LinearLayout(activity);
            // Built with the rows' views but not added to the list below.
            viewVertical.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension(R.dimen.View)));
            viewVertical.setBackgroundColor(ContextCompat.getColor(activity, R.color.black));

            llElementCalenderList.addView(viewVertical_top);
            viewVerticalTime.addView(event_time);
            viewVerticalTime.addView(eventNote);
            // Events carrying an "edit" key show an extra clock icon under the type label, and
            // their rows ignore clicks.
            if (jsonObject.has("edit")) {
                ImageView iv_by_name = new ImageView(activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(40, 40);
                iv_by_name.setLayoutParams(lp);
                iv_by_name.setImageResource(R.drawable.ic_time_cal);
                iv_by_name.setPadding(0, 10, 0, 0);
                viewVerticalTime.addView(iv_by_name);
            }
            horizontal.addView(viewVerticalTime);

            horizontal.addView(viewHorizontal);

            horizontal1.addView(event_title);
            horizontal1.addView(event_class);
            horizontal.addView(horizontal1);

            llElementCalenderList.addView(horizontal);
            // Each row's listener captures its own event object, so a tap opens that event even
            // after later rows are built.
            horizontal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!jsonObject.has("edit")) {
                        // Exams go to a result screen: roles "3" and "4" open ExamResult, and
                        // other roles open ExamWise with check set.
                        if (jsonObject.optString("schedule_type").equalsIgnoreCase("3")) {
                            CommonUtil.eventCall("Result Analysis");
                            if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("3") || SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4")) {
                                activity.startActivity(new Intent(activity, ExamResult.class)
                                        .putExtra("examId", jsonObject.optString("exam_id")));
                            } else {
                                activity.startActivity(new Intent(activity, ExamWise.class).putExtra("examId", jsonObject.optString("exam_id"))
                                        .putExtra("check", true));
                            }
                        } else {
                            // Other types open EventDetails with the schedule id, and
                            // schedule_type as an int in compare.
                            activity.startActivity(new Intent(activity, EventDetails.class).putExtra("eventId", jsonObject.optString("schedule_id"))
                                    .putExtra("check", true)
                                    .putExtra("compare", jsonObject.optInt("schedule_type")));
                        }

                    }
                }
            });

        } else {
            LinearLayout layout = new LinearLayout(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            params.setMargins(0, 20, 0, 10);
            RelativeLayout layout2 = new RelativeLayout(activity);
            RelativeLayout.LayoutParams params2 =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            params2.setMargins(0, 0, 0, 0);
            layout2.setLayoutParams(params2);
            layout.addView(layout2);

            // The ad view is built inside layout2 through CommonUtil with this list's placement
            // id.
            adView = CommonUtil.facebookAdLayout(layout2, activity, activity.getString(R.string.calander_event_list_placement_id));
            // Every bind of a day with an ad slot adds another AdView here. The holder's previous
            // one is destroyed and removed on its next bind. adView keeps only the latest one.
            adviewList.add(adView);
            // Recorded on the holder so the next bind of this holder can destroy it.
            holder.holderAdView = adView;
            layout.setBackgroundResource(R.drawable.corner_white);

            llElementCalenderList.addView(layout);
        }
    }



}
