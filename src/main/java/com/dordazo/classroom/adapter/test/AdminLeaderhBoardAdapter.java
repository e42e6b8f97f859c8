/*
 * Shows a leaderboard from a JSONArray, one row per element, with name, city, score, rank and a
 * profile picture loaded through Volley's NetworkImageView. getView reuses a ViewHolder stored in
 * the row's tag and reads each field with optString, so a missing key shows as an empty string.
 * The check flag fixed at construction decides whether the score gets a percent sign.
 */
package com.dordazo.classroom.adapter.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dordazo.R;
import com.dordazo.webserviceConstant.AppController;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminLeaderhBoardAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	JSONArray dataArray;
	/**
	 * A single disk-backed ImageLoader from the AppController singleton serves the
	 * NetworkImageView in every row.
	 */
	ImageLoader imageLoader = AppController.getInstance().getDiskImageLoader();
	class ViewHolder {
		TextView tvNameAdmin,tvLocAdmin, tvScoreAdmin;

		NetworkImageView ivImgAdmin;
		
	}

	
	Boolean check;
	public AdminLeaderhBoardAdapter(Context context, JSONArray dataArray, Boolean check) {
		
		this.dataArray = dataArray;
        this.check = check;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataArray.length();
	}

	@Override
	public Object getItem(int position) {
		return dataArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.admin_leader_board_element,
					parent, false);
			
			holder.tvNameAdmin = (TextView) view.findViewById(R.id.tvNameAdmin);
			holder.tvLocAdmin = (TextView) view.findViewById(R.id.tvLocAdmin);
			holder.tvScoreAdmin = (TextView) view.findViewById(R.id.tvScoreAdmin);
			
			holder.ivImgAdmin = (NetworkImageView) view.findViewById(R.id.ivImgAdmin);
			
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		
		JSONObject testJson=dataArray.optJSONObject(position);
		String s=testJson.optString("percentage");
        // With check true, a percentage of 82 and a rank of 3 give "Score: 82%  Rank: 3"; with
        // check false, they give "Score: 82  Rank: 3".
        if(check)
            s=testJson.optString("percentage")+"%";
		holder.tvScoreAdmin.setText("Score: "+s+"  Rank: "+testJson.optString("rank"));
		holder.tvLocAdmin.setText(testJson.optString("city"));
		holder.tvNameAdmin.setText(testJson.optString("user_name"));
		holder.ivImgAdmin.setImageUrl(testJson.optString("profile_pic"), imageLoader);
		return view;
	}

}
