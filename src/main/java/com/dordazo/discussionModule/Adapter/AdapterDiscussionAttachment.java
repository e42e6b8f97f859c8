/*
 * Renders a list of discussion attachments, one row per JSON object in the array passed in,
 * showing a name, a type icon and a preview where one can be made. For each row, getView inflates
 * a fresh layout and sets the name text. It then builds the expected local file path from the
 * discussion directory and the "posted_by" preference. It posts a runnable to the row so that the
 * image scaling, which needs the row's laid-out width, runs after layout. Whether that local file
 * exists decides both the preview source and whether the download icon is shown.
 */
package com.dordazo.discussionModule.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.utill.CommonUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterDiscussionAttachment extends BaseAdapter {
    Activity context;
    /**
     * Backing data read directly by getCount, getItem and getView, so its length is the row count.
     */
    JSONArray jsonArray;
    public LayoutInflater inf = null;


    /**
     * The inflater comes from the given activity's system services, so a null activity fails here
     * rather than later in getView.
     */
    public AdapterDiscussionAttachment(Activity con,  JSONArray uploadFileArray) {
        this.context=con;
        this.jsonArray=uploadFileArray;
        inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject gives null for an index that is out of range or not a JSON object, so
        // callers of getItem must handle null.
        return jsonArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // convertView is ignored and a new row is inflated on every call, with no parent passed,
        // so no row state carries over between positions.
        View rowview = inf.inflate(R.layout.element_discussion_attechment,null);
        ImageView ivElementAttechmentThumbnail=(ImageView)rowview.findViewById(R.id.ivElementAttechmentThumbnail);
        final ImageView ivElementAttachment=(ImageView)rowview.findViewById(R.id.ivElementAttachment);
        final TextView tvElementAttechmentName=(TextView)rowview.findViewById(R.id.tvElementAttechmentName);
        final LinearLayout llElementAttachmentPicture=(LinearLayout)rowview.findViewById(R.id.llElementAttachmentPicture);
        final LinearLayout llElementDiscussionAttachment=(LinearLayout)rowview.findViewById(R.id.llElementDiscussionAttachment);
        final ImageView ivElementAttechmentDelete=(ImageView)rowview.findViewById(R.id.ivElementAttechmentDelete);


        // If this entry is not a JSON object, jsonObject is null and the next line throws a
        // NullPointerException.
        final JSONObject jsonObject=jsonArray.optJSONObject(position);

        // Audio rows get a fixed label; every other type shows the raw attachment_file value.
        if(jsonObject.optString("attachment_type").trim().equalsIgnoreCase("audio")){
            tvElementAttechmentName.setText("AUDIO FILE");
        }else{
            tvElementAttechmentName.setText(jsonObject.optString("attachment_file"));
        }


        // The local copy is looked up under a per-poster folder, e.g. base "D/", posted_by "42"
        // and attachment_file "a.jpg" give D/42/a.jpg.
        String path = CommonUtil.setDiscussionPath() + SharedPreferenceUtil.getString("posted_by", "") + "/";
        File dir = new File(path);
        final File DBFile = new File(dir, jsonObject.optString("attachment_file"));
        // Layout width is only known after the row is laid out
        llElementDiscussionAttachment.post(new Runnable() {
            @Override
            public void run() {
                // Both "image" and "images" are accepted, trimmed and case-insensitive. A local
                // file is scaled to the row width; otherwise the remote thumbnail thumb_url +
                // thumb_file is loaded, but only when attachment_url and attachment_file are both
                // non-empty.
                if (jsonObject.optString("attachment_type").trim().equalsIgnoreCase("image") || jsonObject.optString("attachment_type").trim().equalsIgnoreCase("images")) {
                    ivElementAttachment.setVisibility(View.VISIBLE);
                    llElementAttachmentPicture.setVisibility(View.GONE);
                    ivElementAttechmentThumbnail.setImageResource(R.drawable.ic_image_photo_album);
                    if (DBFile.exists()) {
                        ivElementAttachment.setImageBitmap(CommonUtil.imageSizeInBitmap(ivElementAttachment,llElementDiscussionAttachment.getWidth(),CommonUtil.imageSizeFromLocal(DBFile)));
                    }else{
                        if (!TextUtils.isEmpty(jsonObject.optString("attachment_url")) && !TextUtils.isEmpty(jsonObject.optString("attachment_file"))) {
                            Picasso.with(context).load(jsonObject.optString("thumb_url") + jsonObject.optString("thumb_file")).into(ivElementAttachment);
                        }
                    }
                } else if (jsonObject.optString("attachment_type").trim().equalsIgnoreCase("video")) {
                    // For video, a frame is taken from the local file with thumbnail kind 2;
                    // without the file, a placeholder drawable is shown instead.
                    if (DBFile.exists()) {
                        ivElementAttachment.setVisibility(View.VISIBLE);
                        llElementAttachmentPicture.setVisibility(View.GONE);
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(DBFile.toString(), 2);
                        ivElementAttachment.setImageBitmap(bitmap);
                    } else {
                        ivElementAttachment.setImageResource(R.drawable.video_place);
                        llElementAttachmentPicture.setVisibility(View.GONE);
                        ivElementAttachment.setVisibility(View.VISIBLE);
                    }
                    // Runs after either video branch and makes the picture strip visible again,
                    // overriding the GONE set just above.
                    ivElementAttechmentThumbnail.setVisibility(View.VISIBLE);
                    llElementAttachmentPicture.setVisibility(View.VISIBLE);
                    ivElementAttechmentThumbnail.setImageResource(R.drawable.ic_video);
                } else if (jsonObject.optString("attachment_type").trim().equalsIgnoreCase("file")) {
                    ivElementAttechmentThumbnail.setVisibility(View.VISIBLE);
                    llElementAttachmentPicture.setVisibility(View.VISIBLE);
                    ivElementAttechmentThumbnail.setImageResource(R.drawable.ic_post_file);
                } else if (jsonObject.optString("attachment_type").trim().equalsIgnoreCase("audio")) {
                    ivElementAttechmentThumbnail.setVisibility(View.VISIBLE);
                    llElementAttachmentPicture.setVisibility(View.VISIBLE);
                    ivElementAttechmentThumbnail.setImageResource(R.drawable.ic_audio_new_small);
                }
                // Runs for every type, unknown ones included: a missing local file turns this view
                // into a visible download icon.
                if (!DBFile.exists()) {
                    ivElementAttechmentDelete.setVisibility(View.VISIBLE);
                    ivElementAttechmentDelete.setImageResource(R.drawable.ic_download1);
                } else {
                    ivElementAttechmentDelete.setVisibility(View.GONE);
                }
            }
        });
        return rowview;
    }
}
