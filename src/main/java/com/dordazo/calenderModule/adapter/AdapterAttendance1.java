/*
 * Lists students with a running number, name, city, photo and attendance letter. Tapping a row
 * steps that student's status and writes it into the static Attendence.tempArray, which is shared
 * with the Attendence screen. Each bind reads the student's entry in tempArray to choose the
 * letter, badge drawable and row color, so the list reflects that array. setNewData replaces both
 * the shown array and the array the filter searches. The filter narrows data by user name, and an
 * empty search restores the full array.
 */
package com.dordazo.calenderModule.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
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

public class AdapterAttendance1 extends BaseAdapter implements Filterable{
	private JSONArray data;
	Activity activity;
	private LayoutInflater inflater = null;
	Dialog alert;
	AttendenceFilter studentAttendence;
	/**
	 * Full array that the filter searches. It starts as the same object as data.
	 */
	private JSONArray tempArrayFilter;

	public AdapterAttendance1(Activity act, JSONArray ja) {
		data = ja;
		activity = act;
		tempArrayFilter = ja;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	/**
	 * This replaces the displayed rows and the array the filter searches.
	 */
	public void setNewData(JSONArray tempArray) {
		data = tempArray;
		tempArrayFilter = tempArray;
		notifyDataSetChanged();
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
		final ImageView cvElementAttendanceList = (ImageView) rowView
				.findViewById(R.id.cvElementAttendanceList);
		final TextView etElementAttendanceListName = (TextView) rowView
				.findViewById(R.id.etElementAttendanceListName);
		final TextView tvElementAttendanceList = (TextView) rowView
				.findViewById(R.id.tvElementAttendanceList);
        final TextView tvElementAttendanceListSelect = (TextView) rowView
				.findViewById(R.id.tvElementAttendanceListSelect);
		final TextView etElementAttendanceListCityName = (TextView) rowView
				.findViewById(R.id.etElementAttendanceListCityName);
		// The running number is the position in the current, possibly filtered, list plus one; for
		// example, position 2 shows 3.
		tvElementAttendanceList.setText("" + (position+1));
		final JSONObject test = data.optJSONObject(position);
        etElementAttendanceListName.setText(test.optString("user_name"));
         // The letter, badge and row background are cleared first. Otherwise a recycled row would
         // keep the previous student's look when this student has no entry or an unknown code.
         tvElementAttendanceListSelect.setText("");
         tvElementAttendanceListSelect.setBackgroundResource(0);
         rowView.setBackgroundResource(0);
         // Codes 1, 2 and 3 show P on green, A on red and L on yellow. The loop does not stop at a
         // match, so the last known code among several entries for one user wins.
         for (int i = 0; i < Attendence.tempArray.length(); i++) {
			if (Attendence.tempArray.optJSONObject(i).optString("user_id")
					.equalsIgnoreCase(test.optString("user_id"))) {
				if (Attendence.tempArray.optJSONObject(i).optString("status")
						.equalsIgnoreCase("1")) {
                    tvElementAttendanceListSelect.setText("P");
                    tvElementAttendanceListSelect.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.round_green_dark));
                    rowView.setBackgroundColor(activity.getResources().getColor(R.color.green_dark));


                }else if (Attendence.tempArray.optJSONObject(i).optString("status")
                        .equalsIgnoreCase("2")){
                    tvElementAttendanceListSelect.setText("A");
                    tvElementAttendanceListSelect.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.round_bg_red_x));
                    rowView.setBackgroundColor(activity.getResources().getColor(R.color.dark_red));


                }else if (Attendence.tempArray.optJSONObject(i).optString("status")
                        .equalsIgnoreCase("3")) {
                    tvElementAttendanceListSelect.setText("L");
                    tvElementAttendanceListSelect.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.round_bg_yellow));
                    rowView.setBackgroundColor(activity.getResources().getColor(R.color.yellow));
                }

			}
		}
		etElementAttendanceListCityName.setText(test.optString("city"));
        // Tapping a row cycles the status P -> A -> L -> P
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Briefly fades the tapped row as feedback. This has no effect on the stored
                // status.
                final Animation animAlpha = new AlphaAnimation(0.5f, 1.2f);
                animAlpha.setDuration(1200);
                v.startAnimation(animAlpha);

                // The next state is chosen from the letter currently shown, not from tempArray. A
                // blank letter, as for a student with no known code, falls to the last branch and
                // becomes L.
                if(tvElementAttendanceListSelect.getText().toString().trim().equals("P")){
                    tvElementAttendanceListSelect.setText("A");
                    tvElementAttendanceListSelect.setBackgroundResource(R.drawable.round_bg_red_x);
                    v.setBackgroundColor(activity.getResources().getColor(R.color.dark_red));
                    // Each branch passes the code for the new letter: 2 for A, 1 for P and 3 for
                    // L.
                    openDialogs(2,test);

                }
                else if(tvElementAttendanceListSelect.getText().toString().trim().equals("L")){
                    tvElementAttendanceListSelect.setText("P");
                    tvElementAttendanceListSelect.setBackgroundResource(R.drawable.round_green_dark);
                    v.setBackgroundColor(activity.getResources().getColor(R.color.green_dark));
                    openDialogs(1,test);

                }else{
                    openDialogs(3, test);
                    tvElementAttendanceListSelect.setText("L");
                    tvElementAttendanceListSelect.setBackgroundResource(R.drawable.round_bg_yellow);
                    v.setBackgroundColor(activity.getResources().getColor(R.color.yellow));

                }

            }
        });
		if (!test.optString("profile_pic").equalsIgnoreCase("")) {
			try {
				Picasso.with(activity).load(test.optString("profile_pic"))
						.error(R.drawable.ic_user_class)
						.placeholder(R.drawable.ic_user_class)
						.into(cvElementAttendanceList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		} else {
			// A row without a picture cancels any load still pending for the recycled image view
			// before setting the default icon, so an earlier row's photo cannot arrive late.
			Picasso.with(activity).cancelRequest(cvElementAttendanceList);
			cvElementAttendanceList.setImageResource(R.drawable.ic_user_class);
		}
		
		return rowView;
	}

	/**
	 * Stores status as the student's code in Attendence.tempArray without showing any dialog. It
	 * replaces only an existing entry, removing it and appending a rebuilt one, so the entry moves
	 * to the end; a student with no entry gets none added. Attendence.checkStatus is reset to 0 on
	 * every call.
	 */
	public void openDialogs(int status, final JSONObject test) {
		try {
			Log.i("String", Attendence.tempArray + " " + status);
			Attendence.checkStatus = "0";
			// Nothing is written when the code equals the status already stored for the student.
			if (!currentStatus(test.optString("user_id")).equalsIgnoreCase(String.valueOf(status))) {

				for (int j = 0; j < Attendence.tempArray.length(); j++) {
					try {
						Log.i("status",""+Attendence.tempArray.optJSONObject(j).optString("user_id"));
						if (Attendence.tempArray.optJSONObject(j).optString("user_id").equalsIgnoreCase(test.optString("user_id"))) {
							Log.i("condition check Absent", "" + Attendence.tempArray);
							JSONObject tempObject = new JSONObject();
							tempObject.put("user_id", test.optString("user_id"));
							tempObject.put("status", status);
							tempObject.put("parent_id", test.optString("parent_id"));
							tempObject.put("class_id", test.optString("class_id"));
							tempObject.put("parent_mobile", test.optString("parent_mobile"));
							tempObject.put("mobile", test.optString("mobile"));
							Attendence.tempArray= Utility.remove(j, Attendence.tempArray);
							Attendence.tempArray.put(tempObject);
							break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
 
	/**
	 * Returns the status of the first entry with this user id, skipping entries that are not
	 * objects. It returns an empty string when there is none, which differs from every code, but
	 * the update loop then finds no entry to replace.
	 */
	private String currentStatus(String userId) {
		for (int j = 0; j < Attendence.tempArray.length(); j++) {
			JSONObject entry = Attendence.tempArray.optJSONObject(j);
			if (entry != null && entry.optString("user_id").equalsIgnoreCase(userId)) {
				return entry.optString("status");
			}
		}
		return "";
	}

	@Override
	public Filter getFilter() {
		if(studentAttendence==null)
			studentAttendence = new AttendenceFilter();
		return studentAttendence;
	}
	private	 class AttendenceFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			JSONArray 	tempFilterResult=new JSONArray();
		    // Case-insensitive substring match on user name against the full array, so both
		    // narrowing and widening a search work.
		    if(constraint !=null && constraint.length()>0){
		    	for(int i=0;i<tempArrayFilter.length();i++){
		    		try {
		    			if(tempArrayFilter.optJSONObject(i).optString("user_name").toLowerCase().contains(constraint.toString().toLowerCase())){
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
			
			if(filterResults != null){
				// The shown array becomes the result while tempArrayFilter keeps the full set, and
				// running numbers restart from 1 over the filtered rows.
				data  = (JSONArray)filterResults.values;
				notifyDataSetChanged();
			}
		}
		
	}
}
