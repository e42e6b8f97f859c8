/*
 * Lists JSON user records in a RecyclerView, showing each object's user_name and user_city on a
 * background chosen by one event type string, with name search through Filterable. The constructor
 * keeps a single array as both the shown list and the searchable source. SearchFilter reads only
 * the source list and builds a new result array. publishResults makes that result the shown list
 * and refreshes the view, so getItemCount and onBindViewHolder follow whatever the latest filter
 * produced.
 */
package com.dordazo.calenderModule.utill;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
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

class AdapterTotalViews extends RecyclerView.Adapter<AdapterTotalViews.ViewHolder> implements Filterable{

    /**
     * Shown rows. Only publishResults replaces it, so it points to the full list until a filter
     * result arrives.
     */
    JSONArray dataArray; //Dataset

    private Activity mContext;

    // Filter
    JSONArray tempArrayFilter;

    private SearchFilter mSearchFilter;

    /**
     * Same type string for every row, matched ignoring case against three known values.
     */
    String event_type;

    // END

    /**
     * Provide a suitable constructor (depends on the kind of dataset)
     *
     * @param dataArray
     */
    public AdapterTotalViews(JSONArray dataArray, Activity activity , String type) {
        this.dataArray = dataArray;
        this.mContext = activity;

        // Same reference as dataArray at first, and no copy is made.
        this.tempArrayFilter = dataArray;
        this.event_type = type ;


    }

    // Filter
    @Override
    public Filter getFilter() {

        // Created once on demand and then reused for every later call.
        if (mSearchFilter == null) {
            mSearchFilter = new SearchFilter(this);
        }
        return mSearchFilter;
    }


    /**
     * Special adapter for filtering of JSONObject
     */

    private class SearchFilter extends Filter {

        private AdapterTotalViews adapter;

        public SearchFilter(AdapterTotalViews adapter) {
            super();
            this.adapter = adapter;

        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults result = new FilterResults();
            JSONArray tempFilterArray = new JSONArray();

            // Without a query the result is the source list itself, for example showing all ten
            // rows of a ten-row list.
            if (constraint != null && constraint.length() > 0) {

                for(int i=0;i < tempArrayFilter.length();i++)
                {
                    try {

                        // Matching ignores case and looks anywhere in user_name, so "AN" keeps
                        // "Anita" and "Rohan". An item that is not an object throws, and the catch
                        // skips it.
                        if (tempArrayFilter.optJSONObject(i).optString("user_name").toLowerCase().contains(constraint.toString().toLowerCase())) {
                            tempFilterArray.put(tempArrayFilter.optJSONObject(i));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }



                // New array of matches only, keeping their source order.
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

            // Runs on the UI thread. After this, item count and binding use the filtered list
            // until the next publish.
            dataArray = (JSONArray) results.values;

            notifyDataSetChanged();
        }

    }
// END Filter


    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view

        View v = LayoutInflater.from(mContext).inflate(R.layout.element_total_views_adapter, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        if(dataArray != null){
            // Indices past the end or non-object entries give null here, and such rows are left as
            // they were.
            JSONObject dataObj = dataArray.optJSONObject(position);
            if(dataObj != null) {
                // optString gives an empty string for an absent key, so a record without a city
                // shows blank text.
                holder.tv_viewer_name.setText(dataObj.optString("user_name"));
                holder.tv_viewer_city.setText(dataObj.optString("user_city"));


                // "note", "homework" and "event" each map to their own drawable, ignoring case,
                // and anything else maps to corner_result.
                if (event_type.equalsIgnoreCase("note")){
                    holder.ll_read_layout.setBackgroundResource(R.drawable.corner_note);
                }else if (event_type.equalsIgnoreCase("homework")){
                    holder.ll_read_layout.setBackgroundResource(R.drawable.corner_homework);
                }else if (event_type.equalsIgnoreCase("event")){
                    holder.ll_read_layout.setBackgroundResource(R.drawable.corner_event);
                }else{
                    holder.ll_read_layout.setBackgroundResource(R.drawable.corner_result);
                }



            }
        }
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Size of the current, possibly filtered, list rather than the source list.
        return dataArray.length();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_viewer_name;
        TextView tv_viewer_city;
        TextView tv_viewer_role;
        TextView tv_read_time;

        CircleImageView ci_viewer_image;
        LinearLayout ll_read_layout;

        public ViewHolder(View itemView) {

            super(itemView);
            if(itemView!=null) {
                // Looked up once when the holder is made, and reused on every rebind.
                ll_read_layout = (LinearLayout) itemView.findViewById(R.id.ll_read_layout);
                tv_viewer_name = (TextView) itemView.findViewById(R.id.tv_viewer_name);
                tv_viewer_city = (TextView) itemView.findViewById(R.id.tv_viewer_city);
                tv_viewer_role = (TextView) itemView.findViewById(R.id.tv_viewer_role);
                tv_read_time = (TextView) itemView.findViewById(R.id.tv_read_time);
                ci_viewer_image = (CircleImageView) itemView.findViewById(R.id.row_insight_img_circle);
            }
        }
    }

}
