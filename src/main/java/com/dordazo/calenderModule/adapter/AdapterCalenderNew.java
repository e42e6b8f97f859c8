/*
 * Shows calendar search results as a flat list and filters them by event title. getCount, getItem
 * and getView read only tempArray. The title filter rebuilds that array from the day list in
 * CalenderActivity.data, which it reads directly. It walks each day, each event in the day's
 * events array and each class in the event's class_list, and builds one flat object per matching
 * event and class. publishResults stores the result, notifies this adapter, then sets a new
 * adapter with the same context, data and results on Search.lvSearch.
 */
package com.dordazo.calenderModule.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.calenderModule.CalenderActivity;
import com.dordazo.calenderModule.Search;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterCalenderNew extends BaseAdapter implements Filterable {

    Context context;
    LayoutInflater inflater = null;
    /**
     * Rows actually shown: the count, the items and the views all come from this array, and
     * publishResults replaces it with each filter result.
     */
    JSONArray tempArray;
    /**
     * Read only in publishResults, which hands it to the replacement adapter; filtering uses
     * CalenderActivity.data instead.
     */
    JSONArray data;
    /**
     * Created on the first getFilter call and returned again on every later call.
     */
    CalenderTitalNameFilter titalName;



    public AdapterCalenderNew(Context con, JSONArray jsonArray,JSONArray temp)
    {
        context = con;
        data=jsonArray;
        tempArray=temp;
    }

    @Override
    public int getCount()
    {
        return  tempArray .length();
    }

    @Override
    public Object getItem(int position)
    {
        return tempArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so the same id can name a different event once a new filter
        // result replaces tempArray.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        // A new row is inflated for each call, and its three labels are filled from the flattened
        // object at this position. A missing key shows as empty text, because optString falls back
        // to an empty string.
        View rowview;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowview = inflater.inflate(R.layout.element_calender_new, null);

        TextView tvElementCalendeNewTital,tvElementCalendeNewClass,tvElementCalendeNewDate;

        tvElementCalendeNewTital=(TextView) rowview.findViewById(R.id.tvElementCalendeNewTital);
        tvElementCalendeNewClass=(TextView)rowview.findViewById(R.id.tvElementCalendeNewClass);
        tvElementCalendeNewDate=(TextView)rowview.findViewById(R.id.tvElementCalendeNewDate);

        JSONObject jsonObject=tempArray.optJSONObject(position);

        tvElementCalendeNewTital.setText(jsonObject.optString("title"));
        tvElementCalendeNewClass.setText(jsonObject.optString("class_list"));
        tvElementCalendeNewDate.setText(jsonObject.optString("date"));

        return rowview;
    }

    @Override
    public Filter getFilter() {
        if(titalName==null){
            titalName = new CalenderTitalNameFilter();
        }
        return titalName;
    }

    private class CalenderTitalNameFilter extends Filter
    {
        /**
         * Runs on the Filter's worker thread and reads the shared CalenderActivity.data directly,
         * so that array must already be loaded before a query is typed.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // We implement here the filter logic
            FilterResults result = new FilterResults();

            JSONArray tempFilterArray = new JSONArray();
            JSONObject temp;

            JSONArray    data=CalenderActivity.data;

            // An empty or null query matches every title, so the whole calendar is returned.
            if (constraint == null) {

                // No filter implemented we return all the list

                constraint = "";
            }
            {
                // We perform filtering operation

                Log.i("constrain", "" + constraint.length());

                // Example: a day holding one event titled "Math Test" with two classes, queried
                // with "math", yields two rows with that day's date, each carrying one class_name.
                for(int i=0;i< CalenderActivity.data.length();i++)
                {


                    for(int j = 0; j< CalenderActivity.data.optJSONObject(i).optJSONArray("events").length(); j++)
                    {
                        JSONObject evet=CalenderActivity.data.optJSONObject(i).optJSONArray("events").optJSONObject(j);

                        // One result row per class of a matching event
                        for(int k=0;k< CalenderActivity.data.optJSONObject(i).optJSONArray("events").optJSONObject(j).optJSONArray("class_list").length();k++) {


                            // Case-insensitive substring test on the event title. Because it sits
                            // inside the class loop, an event with an empty class_list never
                            // produces a row.
                            if (evet.optString("title").toLowerCase().contains(constraint.toString().toLowerCase())){

                                // put can throw a checked exception, so a failed row is logged and
                                // skipped while the search goes on.
                                try {
                                    temp = new JSONObject();
                                    temp.put("title", CalenderActivity.data.optJSONObject(i).optJSONArray("events").optJSONObject(j).optString("title"));
                                    temp.put("date", CalenderActivity.data.optJSONObject(i).optString("date"));
                                    temp.put("class_list", CalenderActivity.data.optJSONObject(i).optJSONArray("events").optJSONObject(j).optJSONArray("class_list").optJSONObject(k).optString("class_name"));
                                    temp.put("schedule_id", CalenderActivity.data.optJSONObject(i).optJSONArray("events").optJSONObject(j).optString("schedule_id"));
                                    temp.put("schedule_type", CalenderActivity.data.optJSONObject(i).optJSONArray("events").optJSONObject(j).optString("schedule_type"));
                                    temp.put("exam_id", CalenderActivity.data.optJSONObject(i).optJSONArray("events").optJSONObject(j).optString("exam_id"));
                                    tempFilterArray.put(temp);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                    }
                }

                // The count is set alongside the values so Filter consumers see the size of the
                // flat result, not the number of days.
                result.values = tempFilterArray;
                result.count = tempFilterArray.length();

            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {

            // Runs on the UI thread after performFiltering, so swapping the shown array here is
            // what changes getCount and getView.
            tempArray=(JSONArray)filterResults.values;

            AdapterCalenderNew.this.notifyDataSetChanged();

            // The search list gets a fresh adapter built with the same context, data and filtered
            // array, rather than keeping this instance.
            Search.lvSearch.setAdapter(new AdapterCalenderNew(context,data,tempArray));

        }

    }

}
