/*
 * Binds each album object of a JSONArray to a grid cell showing its name, creator, image count and
 * a square thumbnail loaded with Picasso. GalleryList builds a new adapter for every full or
 * filtered list and reads the clicked album back through getItem.
 */
package com.dordazo.galleryModule;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordazo.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryListAdapter extends BaseAdapter {
    Activity activity;
    private LayoutInflater inflater = null;
    JSONArray data;
    /**
     * Shared by all cells. It starts at 0 and keeps the last nonzero measured thumbnail width, so
     * a cell bound before any measure gets a zero-height thumbnail.
     */
    private int height;
    public GalleryListAdapter(Activity activity, JSONArray data) {
        this.data = data;
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the album JSONObject itself, from which GalleryList reads albumId on click.
        return data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled view is reused as is, and every field below is rewritten so that no value
        // from the previous album stays.
        if (convertView == null)
            vi = inflater.inflate(R.layout.element_gallery_list, null);
        JSONObject jsonObject = data.optJSONObject(position);
        TextView tvElementGalleryTitle = (TextView) vi.findViewById(R.id.tvElementGalleryTitle);
        TextView tvElementGalleryTotalMaterial = (TextView) vi.findViewById(R.id.tvElementGalleryTotalMaterial);
        TextView tvElementGalleryCreator = (TextView) vi.findViewById(R.id.tvElementGalleryCreator);
        ImageView ivElementGalleryImageThumbnail = (ImageView) vi.findViewById(R.id.ivElementGalleryImageThumbnail);
        // Square thumbnail: height follows the last measured width
        if(ivElementGalleryImageThumbnail.getMeasuredWidth() != 0)
         height = ivElementGalleryImageThumbnail.getMeasuredWidth();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        ivElementGalleryImageThumbnail.setLayoutParams(layoutParams);
        tvElementGalleryTitle.setText(jsonObject.optString("name"));
        tvElementGalleryCreator.setText("By : " + jsonObject.optString("creator_name"));
        // Cancels any load still pending for this recycled ImageView so an earlier album's picture
        // cannot land in this cell. It then shows the placeholder.
        Picasso.with(activity.getApplication()).cancelRequest(ivElementGalleryImageThumbnail);
        ivElementGalleryImageThumbnail.setImageResource(R.drawable.image_place);
        // Without imageDetails, the count shows (0) and the placeholder stays; with it,
        // totalImages 12 shows as "(12)".
        if (jsonObject.optJSONObject("imageDetails") != null) {
            tvElementGalleryTotalMaterial.setText("(" + jsonObject.optJSONObject("imageDetails").optString("totalImages") + ")");
            if (jsonObject.optJSONObject("imageDetails").optJSONArray("images") != null) {
                // The URL comes from album_thumbnail, but it is loaded only when imageDetails has
                // an images array. The placeholder also serves as the error image.
                Picasso.with(activity.getApplication()).load(jsonObject.optString("album_thumbnail"))
                        .placeholder(ContextCompat.getDrawable(activity, R.drawable.image_place))
                        .error(ContextCompat.getDrawable(activity, R.drawable.image_place))
                        .into(ivElementGalleryImageThumbnail);
            }

        } else {
            tvElementGalleryTotalMaterial.setText("(0)");
        }
        return vi;
    }
}
