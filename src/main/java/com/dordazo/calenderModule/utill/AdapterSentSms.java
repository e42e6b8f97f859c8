/*
 * Shows a list of JSON user records in a RecyclerView, one row per object with its user_name and
 * user_city, and lets the list be narrowed by name. The constructor stores one array as both the
 * shown list (dataArray) and the full source list (tempArrayFilter). getFilter returns a single
 * lazily built SearchFilter. Its performFiltering builds a new array from tempArrayFilter, and its
 * publishResults swaps that array into dataArray and calls notifyDataSetChanged, so binding and
 * item counts then follow the filtered list. The type string given at construction picks every
 * row's background drawable.
 */
package com.dordazo.calenderModule.utill;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordazo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

class AdapterSentSms extends RecyclerView.Adapter<AdapterSentSms.ViewHolder> implements Filterable{

         /**
          * Rows currently shown. getItemCount and onBindViewHolder read it, and each filter
          * publish replaces it as a whole instead of editing it.
          */
         JSONArray dataArray;

    private Activity mContext;

    /**
     * Compared ignoring case in onBindViewHolder to choose the row background, so every row gets
     * the same one.
     */
    String event_type;
    /**
     * Full list that every filter pass searches, which is why clearing the query brings back all
     * rows.
     */
    JSONArray tempArrayFilter;

    private SearchFilter mSearchFilter;


    /**
     * Provide a suitable constructor (depends on the kind of dataset)
     *
     * @param dataArray
     */


    public AdapterSentSms(JSONArray dataArray, Activity activity , String type) {
        // Both fields start as the same array, so before any filtering the shown list and the full
        // list are identical.
        this.dataArray = dataArray;
        this.mContext = activity;
        this.tempArrayFilter = dataArray;
        this.event_type = type ;

    }
    @Override
    public Filter getFilter() {

        // Built on the first request and reused for all later calls.
        if (mSearchFilter == null) {
            mSearchFilter = new SearchFilter(this);
        }
        return mSearchFilter;
    }

    /* * Special adapter for filtering of JSONObject
    *
    * */
    private class SearchFilter extends Filter {

        AdapterSentSms adapter;

        public SearchFilter(AdapterSentSms adapter) {
            super();
            this.adapter = adapter;

        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults result = new FilterResults();
            JSONArray tempFilterArray = new JSONArray();



            // A null or empty query skips matching and publishes tempArrayFilter itself.
            if (constraint != null && constraint.length() > 0) {


                for(int i=0;i < tempArrayFilter.length();i++)
                {
                    try {

                        // Case-insensitive substring match on user_name. For example, query "ra"
                        // keeps "Rahul" and "Kiran" but not "Sam". A missing user_name reads as an
                        // empty string and never matches a non-empty query. An entry that is not a
                        // JSON object makes this line throw, and the catch skips that entry.
                        if (tempArrayFilter.optJSONObject(i).optString("user_name").toLowerCase().contains(constraint.toString().toLowerCase())) {
                            tempFilterArray.put(tempArrayFilter.optJSONObject(i));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }



                // Holds only the matches, in source order, and count mirrors their number.
                result.values = tempFilterArray;
                result.count = tempFilterArray.length();

            } else {
                result.values = tempArrayFilter;
                result.count = tempArrayFilter.length();

            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread after performFiltering. Replacing dataArray changes what
            // getItemCount and onBindViewHolder read, and notifyDataSetChanged makes the list
            // rebind its visible rows.
            dataArray = (JSONArray) results.values;
            notifyDataSetChanged();
        }

    }
    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(mContext).inflate(R.layout.element_sent_sms, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }
    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        if(dataArray != null) {
            // optJSONObject returns null for an index that holds no JSON object, and that case is
            // logged instead of bound.
            JSONObject dataObj = dataArray.optJSONObject(position);
            if (dataObj != null) {

                if (holder.ll_read_sms_layout != null) {
                    // Any other value, such as "exam", falls back to corner_result. Case is
                    // ignored, so "HomeWork" selects corner_homework.
                    if (event_type.equalsIgnoreCase("note")) {
                        holder.ll_read_sms_layout.setBackgroundResource(R.drawable.corner_note);
                    } else if (event_type.equalsIgnoreCase("homework")) {
                        holder.ll_read_sms_layout.setBackgroundResource(R.drawable.corner_homework);
                    } else if (event_type.equalsIgnoreCase("event")) {
                        holder.ll_read_sms_layout.setBackgroundResource(R.drawable.corner_event);
                    } else {
                        holder.ll_read_sms_layout.setBackgroundResource(R.drawable.corner_result);
                    }

                    // Name and city are set only when the row layout was found, and missing keys
                    // show as empty text.
                    holder.tv_viewer_name.setText(dataObj.optString("user_name"));
                    holder.tv_viewer_city.setText(dataObj.optString("user_city"));
                }
            }else{
                Log.e("SMS","null");
            }
            }
        }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts the current list, which may be filtered, so the count drops once a filter pass
        // narrows dataArray.
        return dataArray.length();
    }
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_viewer_name;
        TextView tv_viewer_city;
        TextView tv_viewer_role;
        LinearLayout ll_read_sms_layout;
        TextView tv_sms_delivered_time;
        CircleImageView ci_viewer_image;

        public ViewHolder(View itemView) {

            super(itemView);
            if(itemView!=null) {

                // Each child view is looked up once per holder, so binding a recycled row needs no
                // new lookups.
                ll_read_sms_layout = (LinearLayout) itemView.findViewById(R.id.ll_read_sms_layout);
                tv_viewer_name = (TextView) itemView.findViewById(R.id.tv_viewer_name);
                tv_viewer_city = (TextView) itemView.findViewById(R.id.tv_viewer_city);
                tv_viewer_role = (TextView) itemView.findViewById(R.id.tv_viewer_role);
                tv_sms_delivered_time = (TextView) itemView.findViewById(R.id.tv_delivered_time);
                ci_viewer_image = (CircleImageView) itemView.findViewById(R.id.row_insight_img_circle);
            }
        }
    }
}
