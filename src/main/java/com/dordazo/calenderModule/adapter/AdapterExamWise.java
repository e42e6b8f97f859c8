/*
 * Lists exam results, one row per JSONObject in data, with a student's name, city, obtained marks
 * and a round profile picture. Recycled rows are reused, and every field is set again on each
 * getView call.
 */
package com.dordazo.calenderModule.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordazo.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

// Adapter Class for Exam Wise Listview
public class AdapterExamWise extends BaseAdapter {
    /**
     * Set only in the constructor; no method here replaces it.
     */
    private JSONArray data;
    private LayoutInflater inflater = null;
    Activity context;

    // Constructor And Set Adapter
    public AdapterExamWise(Activity context, JSONArray data) {
        super();
        this.data = data;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            vi = inflater.inflate(R.layout.element_exam_wise, null);

        CircleImageView ivElementExamWisePic = (CircleImageView) vi.findViewById(R.id.ivElementExamWisePic);
        TextView tvElementExamWiseName = (TextView) vi.findViewById(R.id.tvElementExamWiseName);
        TextView tvElementExamWiseLocation = (TextView) vi.findViewById(R.id.tvElementExamWiseLocation);
        TextView tvElementExamWiseObtainMarks = (TextView) vi.findViewById(R.id.tvElementExamWiseObtainMarks);


        JSONObject jsonObjectData = data.optJSONObject(position);

        tvElementExamWiseName.setText(jsonObjectData.optString("user_name"));
        // The user_id rides along as the name view's tag, and the marks come from the key spelled
        // exactly "Obtain_marks".
        tvElementExamWiseName.setTag(jsonObjectData.optString("user_id"));
        tvElementExamWiseObtainMarks.setText(jsonObjectData.optString("Obtain_marks"));
        tvElementExamWiseLocation.setText(jsonObjectData.optString("city"));

        String profilePic = jsonObjectData.optString("profile_pic");
        // Picasso rejects an empty path, so an empty profile_pic is turned into null, which leaves
        // the placeholder in place; fit scales the image to the view size.
        Picasso.with(context).load(profilePic.isEmpty() ? null : profilePic).fit().placeholder(ContextCompat.getDrawable(context, R.drawable.ic_user_class)).into(ivElementExamWisePic);

        return vi;
    }
}
