/*
 * Builds one list row per attachment in a JSONArray, showing its name, a type icon and, for images
 * and videos, a preview, and lets the user delete or open it. The flag check picks between two
 * entry shapes: local picks with file_name, file_path and a numeric type, or server entries with
 * attachment_file, attachment_type and attachment_url. Deleting removes the entry by position from
 * this adapter's array and also from static arrays on AddEvent or GallerySelectPictures, chosen by
 * fromWhere, so those arrays must stay index-aligned with this one. Inside EventDetails, tapping a
 * row opens a cached copy of the file or passes the download to RetriveFile.
 */
package com.dordazo.calenderModule.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.calenderModule.AddEvent;
import com.dordazo.calenderModule.EventDetails;
import com.dordazo.calenderModule.utill.RetriveFile;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.common.Utility;
import com.dordazo.discussionModule.DiscussionDetails;
import com.dordazo.galleryModule.GallerySelectPictures;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

// Adapter Class for Customise Upload Data Listview
public class AdapterCustomiseUploadData extends BaseAdapter {

    Activity context;
    JSONArray jsonArray;

    public LayoutInflater inf = null;
    /**
     * Reassigned on every getView call, so it always holds the attachment image of the row built
     * most recently.
     */
    public ImageView ivElementAttachment;
    /**
     * True for locally picked files and false for server attachments; it chooses the row layout
     * and also what a delete records.
     */
    Boolean check;
    /**
     * Compared case-insensitively with "AddEvent", "GallerySelectPictures" and "EventDetails"; any
     * other value turns delete into a plain removal from this adapter's array.
     */
    String fromWhere;

    // Constructor and Set Adapter
    public AdapterCustomiseUploadData(Activity con, JSONArray uploadFileArray, Boolean check, String fromWhere) {
        context = con;
        this.jsonArray = uploadFileArray;
        this.check = check;
        this.fromWhere = fromWhere;
        inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // notify Adapter Method
    public void adapterCustomizeUploadData(JSONArray uploadFileArray) {
        jsonArray = uploadFileArray;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        return jsonArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // ListView Set Data
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // A fresh row is inflated on every call and the recycled view is ignored, so no listener
        // or bitmap from another position can linger.
        View rowview = inf.inflate(R.layout.element_attechment, null);

        ImageView ivElementAttechmentThumbnail = (ImageView) rowview.findViewById(R.id.ivElementAttechmentThumbnail);
        final LinearLayout llElementAttechmentThumbnail = (LinearLayout) rowview.findViewById(R.id.llElementAttechmentThumbnail);
        ivElementAttachment = (ImageView) rowview.findViewById(R.id.ivElementAttachment);
        TextView tvElementAttechmentName = (TextView) rowview.findViewById(R.id.tvElementAttechmentName);
        ImageView ivElementAttechmentDelete = (ImageView) rowview.findViewById(R.id.ivElementAttechmentDelete);

        final JSONObject jsonObject = jsonArray.optJSONObject(position);

        // on Click Delete File Button
        ivElementAttechmentDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the index captured when this row was built; the notifyDataSetChanged
                // below rebuilds every row, so the remaining rows get their new indices.
                jsonArray = Utility.remove(position, jsonArray);
                Log.i("jsonarray remove", "" + jsonArray);

                // Delete File from AddEvent Actitity Class
                if (fromWhere.equalsIgnoreCase("AddEvent")) {
                    boolean removedFromUpload = false;
                    // tempArraySelectFile is trimmed only if an entry was really removed from
                    // uploadFileArray, which keeps the two lists the same length.
                    if (AddEvent.uploadFileArray != null && AddEvent.uploadFileArray.length() > 0) {
                        AddEvent.uploadFileArray = Utility.remove(position, AddEvent.uploadFileArray);
                        adapterCustomizeUploadData(AddEvent.uploadFileArray);
                        removedFromUpload = true;
                    }
                    if (check) {
                        if (removedFromUpload) {
                            AddEvent.tempArraySelectFile.remove(position);
                            Log.i("temp remove", "" + AddEvent.tempArraySelectFile);
                        }
                    } else {
                        // With check false the entry came from the server, so its attachment_id is
                        // collected rather than trimming the local pick list.
                        AddEvent.deletedFiles.add(jsonObject.optString("attachment_id"));
                    }
                } else if (fromWhere.equalsIgnoreCase("GallerySelectPictures")) {
                    // Delete File from GallerySelectPicture Actitity Class
                    GallerySelectPictures.uploadFileArray = Utility.remove(position, GallerySelectPictures.uploadFileArray);
                    // Reads this adapter's already trimmed array; removing the last row hides the
                    // done action.
                    if (jsonArray.length() < 1) {
                        GallerySelectPictures.action_done.setVisible(false);
                    }
                    if (check) {
                        GallerySelectPictures.tempArraySelectFile.remove(position);
                        Log.i("temp remove", "" + GallerySelectPictures.tempArraySelectFile);
                    } else {
                        GallerySelectPictures.deletedFiles.add(jsonObject.optString("attachment_id"));
                    }
                }
                // Redraws from jsonArray; in the AddEvent path this is already the replaced array.
                notifyDataSetChanged();
            }
        });

        // Set Attachment Image File And Thumbnail
        if (check) {
            tvElementAttechmentName.setText(jsonObject.optString("file_name"));
            if (jsonObject.optInt("type") == 1) {
                // Decodes the whole image from disk, then center-crops and scales it to a 512 by
                // 512 bitmap.
                Bitmap thumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(jsonObject.optString("file_path")), 512, 512);
                ivElementAttachment.setImageBitmap(thumbImage);

                ivElementAttachment.setVisibility(View.VISIBLE);
                ivElementAttechmentThumbnail.setImageResource(R.drawable.ic_image_photo_album);
            } else if (jsonObject.optInt("type") == 2) {
                // Builds a preview frame for the video at the given path.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
                        new File(jsonObject.optString("file_path")).getAbsolutePath(),
                        2);
                ivElementAttachment.setImageBitmap(bitmap);

                ivElementAttachment.setVisibility(View.VISIBLE);
                ivElementAttechmentThumbnail.setImageResource(R.drawable.ic_video);
            } else if (jsonObject.optInt("type") == 3) {
                // Documents (3) and audio (4) get only a type icon and no preview.
                ivElementAttechmentThumbnail.setImageResource(R.drawable.ic_post_file);
            } else if (jsonObject.optInt("type") == 4) {
                ivElementAttechmentThumbnail.setImageResource(R.drawable.ic_audio_new_small);
            }
        } else {
            if (context instanceof AddEvent) {

            }
            tvElementAttechmentName.setText(jsonObject.optString("attachment_file"));
            // Matches "image" or "images" after trimming, ignoring case.
            if (jsonObject.optString("attachment_type").trim().equalsIgnoreCase("image") || jsonObject.optString("attachment_type").trim().equalsIgnoreCase("images")) {
                // OnEvent Details Hide Attachment Thumbnail
                if (fromWhere.equalsIgnoreCase("EventDetails")) {
                    llElementAttechmentThumbnail.setVisibility(View.GONE);
                }

                // An entry carrying file_name is loaded from that value as is; otherwise
                // attachment_url and attachment_file are joined, so "base/" and "a.jpg" give
                // "base/a.jpg". The placeholder shows while loading and the error drawable on
                // failure.
                Picasso.with(context)
                        .load(jsonObject.has("file_name")?jsonObject.optString("file_name"):jsonObject.optString("attachment_url").trim()+jsonObject.optString("attachment_file").trim())
                        .placeholder(ContextCompat.getDrawable(context, R.drawable.image_place))
                        .error(ContextCompat.getDrawable(context, R.drawable.action_done))
                        .into(ivElementAttachment);

                ivElementAttachment.setVisibility(View.VISIBLE);
                ivElementAttechmentThumbnail.setImageResource(R.drawable.ic_image_photo_album);
            } else if (jsonObject.optString("attachment_type").trim().equalsIgnoreCase("video")) {
                ivElementAttechmentThumbnail.setImageResource(R.drawable.ic_video);
            } else if (jsonObject.optString("attachment_type").trim().equalsIgnoreCase("document")) {
                ivElementAttechmentThumbnail.setImageResource(R.drawable.ic_post_file);
            } else if (jsonObject.optString("attachment_type").trim().equalsIgnoreCase("audio")) {
                ivElementAttechmentThumbnail.setImageResource(R.drawable.ic_audio_new_small);
            }
            // The delete button is hidden when the host is EventDetails or DiscussionDetails.
            if (context instanceof EventDetails || context instanceof DiscussionDetails) {
                ivElementAttechmentDelete.setVisibility(View.GONE);
            }

            // OnEvent Details Onclick Retrive And Open File Open Via other App
            if (context instanceof EventDetails) {
                rowview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("jsonObject", jsonObject.toString().trim());

                        // mkdir creates only the last folder level of the path.
                        File dir = new File(CommonUtil.getMyCCPath(context));
                        if (!dir.exists()) {
                            dir.mkdir();
                        }

                        File DBFile = new File(dir, jsonObject.optString("attachment_file").trim());
                        // A name such as "../x" would resolve outside the folder, so the tap does
                        // nothing in that case.
                        if (!isInsideDirectory(dir, DBFile)) {
                            return;
                        }

                        if (DBFile.exists()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri data = Uri.fromFile(DBFile);
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            String ext = MimeTypeMap.getFileExtensionFromUrl(DBFile
                                    .getName());
                            String type = mime.getMimeTypeFromExtension(ext);
                            if (type == null)
                                type = "*/*";
                            intent.setDataAndType(data, type);
                            context.startActivity(intent);
                        } else {
                            // Files not yet in the folder are passed to RetriveFile with their
                            // URL, file name and type.
                            RetriveFile retriveFile = new RetriveFile(context);
                            retriveFile.execute(context, jsonObject.optString("attachment_url").trim(), jsonObject.optString("attachment_file").trim(), jsonObject.optString("attachment_type").trim());
                        }
                    }
                });
            }
        }
        return rowview;
    }

    // Checks that the file resolves to a location within the given directory
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
