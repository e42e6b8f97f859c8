/*
 * Shows a fixed list of 24 hour rows for one day and fills each row with event cards from the
 * static CalenderActivity.data. For each row, getView scans every day entry whose date equals
 * only_date and, for each event whose start_time begins with the row's two-digit hour, calls
 * layout to add a colored card. layout adds to whatever container getView last stored in
 * llElementDatePageEvent, so it has to run right after getView sets that field. Tapping a card
 * opens event details, or an exam screen chosen by the stored role.
 */
package com.dordazo.calenderModule.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.calenderModule.CalenderActivity;
import com.dordazo.calenderModule.EventDetails;
import com.dordazo.calenderModule.ExamResult;
import com.dordazo.calenderModule.ExamWise;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// Adapter Class for DatePage Listview
public class AdapterDatePage extends BaseAdapter {

    Activity context;
    /**
     * Points to the event container of the row built most recently; layout and addClass add their
     * cards here.
     */
    private LinearLayout llElementDatePageEvent;
    private LayoutInflater inflater = null;
    JSONArray jsonArray1;
    /**
     * Compared case-insensitively with each entry's "date" string, so both must use the same
     * format.
     */
    private String only_date;

    // Initizalize Adapter And Constructor
    public AdapterDatePage(Activity context, String only_date) {
        super();
        this.only_date = only_date;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Always 24 rows, one per hour, however many events exist.
        return time_array.length;
    }

    @Override
    public Object getItem(int position) {
        return time_array[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Display labels; the same index in time_array1 holds the 24-hour time, so both arrays must
     * keep the same length and order.
     */
    String time_array[] = {"12 am", "1 am", "2 am", "3 am", "4 am",
            "5 am", "6 am", "7 am", "8 am", "9 am", "10 am", "11 am", "12 pm", "1 pm", "2 pm", "3 pm", "4 pm",
            "5 pm", "6 pm", "7 pm", "8 pm", "9 pm", "10 pm", "11 pm"};

    String time_array1[] = {"00:00:00", "01:00:00", "02:00:00", "03:00:00", "04:00:00",
            "05:00:00", "06:00:00", "07:00:00", "08:00:00", "09:00:00", "10:00:00", "11:00:00", "12:00:00", "13:00:00"
            , "14:00:00", "15:00:00", "16:00:00", "17:00:00", "18:00:00", "19:00:00", "20:00:00", "21:00:00", "22:00:00", "23:00:00"};

    // Listview Set Data
    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Rows are recycled, which is why the container is cleared below before new cards are
        // added.
        if (convertView == null)
            vi = inflater.inflate(R.layout.element_date_page, null);

        llElementDatePageEvent = (LinearLayout) vi.findViewById(R.id.llElementDatePageEvent);
        LinearLayout llElementDatePageEvent1 = (LinearLayout) vi.findViewById(R.id.llElementDatePageEvent1);
        TextView tvElementDatePageTime = (TextView) vi.findViewById(R.id.tvElementDatePageTime);

        tvElementDatePageTime.setText("" + time_array[position]);
        tvElementDatePageTime.setTag(time_array1[position]);

        // Re-read for every row, so changes to CalenderActivity.data appear on the next redraw.
        jsonArray1 = CalenderActivity.data;
        llElementDatePageEvent.removeAllViews();
        // Each row starts with the empty placeholder shown, and switches only when some event
        // matches its hour.
        llElementDatePageEvent.setVisibility(View.GONE);
        llElementDatePageEvent1.setVisibility(View.VISIBLE);
        if (jsonArray1 != null && jsonArray1.length() > 0) {
            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject jsonObject1 = jsonArray1.optJSONObject(i);
                String json_date = jsonObject1.optString("date");
                Log.i("data", json_date + "==>" + only_date);
                if (json_date.equalsIgnoreCase(only_date)) {
                    // Each matching day entry is expected to hold an events array, and each event
                    // a class_list array.
                    if (jsonObject1.optJSONArray("events").length() > 0) {
                        for (int j = 0; j < jsonObject1.optJSONArray("events").length(); j++) {
                            String title = jsonObject1.optJSONArray("events").optJSONObject(j).optString("title");

                            JSONObject jsonObject = jsonObject1.optJSONArray("events").optJSONObject(j);

                            String event_classes = "";

                            // Joins class names by stripping the brackets from the list's text
                            // form, so ["7A", "7B"] becomes "7A, 7B"; a bracket inside a name is
                            // stripped too.
                            ArrayList<Object> class_name = new ArrayList<Object>();

                            for (int k = 0; k < jsonObject.optJSONArray("class_list").length(); k++) {
                                class_name.add(jsonObject.optJSONArray("class_list").optJSONObject(k).optString("class_name"));
                                event_classes = class_name.toString().replace("[", "").replace("]", "");
                            }

                            // Matches on the first two characters of start_time. For example,
                            // "09:30:00" gives "09" and lands on the "09:00:00" (9 am) row. A
                            // start_time shorter than two characters matches no row.
                            if (jsonObject1.optJSONArray("events").optJSONObject(j).optString("start_time").startsWith(time_array1[position].substring(0, 2))) {
                                llElementDatePageEvent1.setVisibility(View.GONE);
                                llElementDatePageEvent.setVisibility(View.VISIBLE);
                                // Several events in the same hour stack in the same container, one
                                // card each.
                                layout(title,event_classes,jsonObject);
                            }
                        }
                    }
                }
            }
        }
        return vi;
    }

    // Set Dynamic View of Event Data
    public void layout(String title,String event_classes,final JSONObject jsonObject) {
        // The card's background follows schedule_type: "1" event, "2" note, "4" homework, and
        // anything else, including "3", the result style.
        LinearLayout viewAddData = new LinearLayout(context);
        viewAddData.setOrientation(LinearLayout.VERTICAL);

        if(jsonObject.optString("schedule_type").equalsIgnoreCase("1")){
            viewAddData.setBackgroundResource(R.drawable.corner_event);
        }else if(jsonObject.optString("schedule_type").equalsIgnoreCase("2")){
            viewAddData.setBackgroundResource(R.drawable.corner_note);
        }else if(jsonObject.optString("schedule_type").equalsIgnoreCase("4")){
            viewAddData.setBackgroundResource(R.drawable.corner_homework);
        }else{
            viewAddData.setBackgroundResource(R.drawable.corner_result);
        }

        LinearLayout.LayoutParams ls = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ls.setMargins(0, 0, 0, 10);
        viewAddData.setLayoutParams(ls);
        // setMinimumHeight takes pixels, not dp.
        viewAddData.setMinimumHeight(40);

        LinearLayout viewHorizontal = new LinearLayout(context);
        viewHorizontal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.dynamic_View)));
        viewHorizontal.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        TextView event_title = new TextView(context);
        event_title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        event_title.setTextColor(ContextCompat.getColor(context, R.color.white));
        event_title.setText(title);
        event_title.setTextSize(18);
        event_title.setTypeface(null, Typeface.BOLD);
        event_title.setPadding(10, 10, 10, 0);

        TextView event_class = new TextView(context);
        // Zero height with weight 1 lets the class line fill the card's remaining height.
        event_class.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1));
        event_class.setTextColor(ContextCompat.getColor(context, R.color.white));
        event_class.setText(event_classes + " - By : " + jsonObject.optString("create_by"));
        event_class.setPadding(10, 10, 10, 10);

        TextView event_by_name = new TextView(context);
        event_by_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        event_by_name.setTextColor(ContextCompat.getColor(context, R.color.white));
        event_by_name.setText("By : " + jsonObject.optString("create_by"));
        event_by_name.setTextSize(12);
        event_by_name.setPadding(10, 10, 10, 10);

        // The card joins the row first; the title and then the class line go inside it in that
        // order.
        llElementDatePageEvent.addView(viewAddData);
        viewAddData.addView(event_title);
        viewAddData.addView(event_class);

        // on Click On Data Handle Intent
        viewAddData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every type except "3" opens EventDetails with schedule_id and the numeric type
                // as "compare". For type "3", role "3" or "4" opens ExamResult, and any other
                // role, including the default "0", opens ExamWise, both with exam_id.
                if (!jsonObject.optString("schedule_type").equalsIgnoreCase("3")) {
                    context.startActivity(new Intent(context, EventDetails.class).putExtra("eventId", jsonObject.optString("schedule_id")).putExtra("compare", jsonObject.optInt("schedule_type")));
                } else {
                    if (SharedPreferenceUtil.getString("role","0").equalsIgnoreCase("3") || SharedPreferenceUtil.getString("role","0").equalsIgnoreCase("4")) {
                        context.startActivity(new Intent(context, ExamResult.class).putExtra("examId", jsonObject.optString("exam_id")));
                    } else {
                        context.startActivity(new Intent(context, ExamWise.class).putExtra("examId", jsonObject.optString("exam_id")));
                    }
                }
            }
        });

    }
    // Set Layout of Class Listview
    public void addClass() {

        LinearLayout viewAddData = new LinearLayout(context);
        viewAddData.setOrientation(LinearLayout.VERTICAL);

        viewAddData.setBackgroundResource(R.drawable.corner_result);

        LinearLayout.LayoutParams ls = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ls.setMargins(0, 0, 0, 10);
        viewAddData.setLayoutParams(ls);
        viewAddData.setMinimumHeight(40);

        viewAddData.setBackgroundResource(R.drawable.round_element_calender_title);
        llElementDatePageEvent.addView(viewAddData);
    }
}
