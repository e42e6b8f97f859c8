/*
 * Shows a JSON array of people in a ListView row by row, each with name, photo and a going-status
 * label. The check flag chooses the name key: "User" when true, "name" otherwise. When check is
 * true the status label is also hidden. returnName turns the numeric going_status into that
 * label's text.
 */
package com.dordazo.calenderModule.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.calenderModule.Calender.CircleImageView1;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterAudienceVisit extends BaseAdapter {

	private JSONArray data;
	 Activity activity;
	Boolean check;
	private LayoutInflater inflater = null;

	public AdapterAudienceVisit(Activity activity, JSONArray data,Boolean check) {

		this.data = data;
      this.activity=activity;
		this.check=check;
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
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		View vi = convertView;
		// A new row is inflated only when no recycled view is passed in.
		if (convertView == null)
			vi = inflater.inflate(R.layout.element_audience_visit, null);

		CircleImageView1 cvElementAudienceVisit=(CircleImageView1)vi.findViewById(R.id.cvElementAudienceVisit);
		TextView etElementAudienceVisitName=(TextView) vi.findViewById(R.id.etElementAudienceVisitName);
		TextView etElementAudienceVisitCityName=(TextView) vi.findViewById(R.id.etElementAudienceVisitCityName);
		TextView tvElementAudienceVisitSelected=(TextView) vi.findViewById(R.id.tvElementAudienceVisitSelected);
		JSONObject test=data.optJSONObject(position);
	if(check) {
		tvElementAudienceVisitSelected.setVisibility(View.GONE);
		etElementAudienceVisitName.setText(test.optString("User"));
	}else{
		etElementAudienceVisitName.setText(test.optString("name"));
	}
		etElementAudienceVisitCityName.setVisibility(View.GONE);
				// optInt gives 0 when going_status is missing or not numeric, and 0 falls to
				// returnName's default "Yes".
				tvElementAudienceVisitSelected.setText(returnName(test.optInt("going_status")));

		// If Picasso throws while the request is being set up, the catch cancels it and shows the
		// default icon; a failed download instead shows the error drawable.
		try {
			Picasso.with(activity).load(test.optString("profile_pic"))
					.error(R.drawable.ic_user_class) //will be displayed if the image cannot be loaded
					.placeholder(R.drawable.ic_user_class)
					.into(cvElementAudienceVisit);
		} catch (Exception e) {
			e.printStackTrace();
			Picasso.with(activity).cancelRequest(cvElementAudienceVisit);
			cvElementAudienceVisit.setImageResource(R.drawable.ic_user_class);
		}
		return vi;
	}

	/**
	 * Maps 1 to "Yes", 2 to "May be" and 3 to "No"; any other code, 0 included, also gives "Yes".
	 */
	public String returnName(int Id)
	{
		String status;
		switch(Id)
		{
			case 1:status="Yes";
				break;
				case 2:status="May be";
				break;
				case 3:status="No";
				break;
			default:status="Yes";
		}
		return status;
	}
}
