/*
 * Drives a chat-style list of discussion comments held in a JSONArray. Each comment uses one of
 * two row layouts, picked by whether its "ID" matches the "user111" preference. getItemViewType
 * and getView apply the same test so that a recycled row always has the right layout. getView
 * fills the avatar, relative date, author and emoji-converted text. If the comment has
 * attachments, it posts checkImageDisplayCondition to run after layout, so the first attachment is
 * drawn using the row's width. The file-existence check there picks between a local preview and a
 * remote thumbnail, and also decides whether the download icon appears.
 * addDiscussionDetailsComments appends to the same array and refreshes the list.
 */
package com.dordazo.discussionModule.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.common.Utility;
import com.dordazo.discussionModule.EmojiMapUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterDiscussionDetailsComments extends BaseAdapter {
    /**
     * Held by reference: addDiscussionDetailsComments appends to this array and every count and
     * lookup reads it directly.
     */
    private JSONArray data;
    Activity context;
    private LayoutInflater inflater = null;

    public AdapterDiscussionDetailsComments(Activity context, JSONArray data) {
        this.data = data;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only forwards to notifyDataSetChanged, for callers that change the array themselves.
     */
    public void notifyDiscussionDetailsComments() {
        notifyDataSetChanged();
    }

    /**
     * The new comment becomes the last row. No duplicate check is made, so adding the same object
     * twice shows it twice.
     */
    public void addDiscussionDetailsComments(JSONObject jsonObject) {
        data.put(jsonObject);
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

    /**
     * Two types are declared so the list recycles the own-comment and other-comment layouts
     * separately.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is for comments whose ID equals the "user111" preference, compared
        // case-insensitively. This test must stay identical to the layout choice in getView, or
        // recycled rows would get the wrong layout.
        return data.optJSONObject(position).optString("ID").equalsIgnoreCase(SharedPreferenceUtil.getString("user111", "")) ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final JSONObject commentsObject = data.optJSONObject(position);
        // A new row is inflated only when nothing is recycled. A recycled row already has the
        // matching layout because of getItemViewType.
        if (vi == null) {
            if (commentsObject.optString("ID").equalsIgnoreCase(SharedPreferenceUtil.getString("user111", ""))) {
                vi = inflater.inflate(R.layout.custom_discussion_comment_layout, null);
            } else {
                vi = inflater.inflate(R.layout.custom_discussion_comment_layout_reverse, null);
            }
        }

        final CircleImageView ivUserImage = (CircleImageView) vi.findViewById(R.id.ivUserImage);
        final TextView tvCommentDate = (TextView) vi.findViewById(R.id.tvCommentDate);
        final TextView tvCommentBy = (TextView) vi.findViewById(R.id.tvCommentBy);
        final TextView tvCommentDesc = (TextView) vi.findViewById(R.id.tvCommentDesc);
        final TextView tvLocation = (TextView) vi.findViewById(R.id.tvLocation);
        final TextView tvRatingBy = (TextView) vi.findViewById(R.id.tvRatingBy);
        RatingBar ratingBar = (RatingBar) vi.findViewById(R.id.rbCommentRatings);
        // The attachment widgets sit inside the included sub-layout, so they are looked up from it
        // rather than from the row.
        View includeLayout=(View)vi.findViewById(R.id.include);
        final ImageView ivElementAttachment=(ImageView)includeLayout.findViewById(R.id.ivElementAttachment);
        final ImageView ivElementAttechmentThumbnail=(ImageView)includeLayout.findViewById(R.id.ivElementAttechmentThumbnail);
        final LinearLayout llElementAttachmentPicture=(LinearLayout)includeLayout.findViewById(R.id.llElementAttachmentPicture);
        final LinearLayout llUser = (LinearLayout)vi.findViewById(R.id.llUser);
        final TextView tvElementAttechmentName=(TextView)includeLayout.findViewById(R.id.tvElementAttechmentName);
        final ImageView ivElementAttechmentDelete=(ImageView)includeLayout.findViewById(R.id.ivElementAttechmentDelete);

        // The avatar is loaded only when posted_by_pic is non-empty. Otherwise the default user
        // image is shown.
        if (!commentsObject.optString("posted_by_pic").equalsIgnoreCase("")) {
            Picasso.with(context).load(commentsObject.optString("posted_by_pic")).placeholder(R.drawable.img_placeholder).into(ivUserImage);
        } else {
            // Cancelling the pending Picasso load stops a previous comment's avatar from arriving
            // on a recycled row after the default image is set.
            Picasso.with(context).cancelRequest(ivUserImage);
            ivUserImage.setImageResource(R.drawable.user);
        }

        // Only the first entry of "attachements" is displayed, even when the array holds more.
        if (commentsObject.optJSONArray("attachements") != null && commentsObject.optJSONArray("attachements").length() > 0) {
            includeLayout.setVisibility(View.VISIBLE);

            // Layout width is only known after the row is laid out
            llUser.post(new Runnable() {

                @Override
                public void run() {
                    // llUser's width is read inside the runnable, after layout, and used as the
                    // target width for scaling a local image.
                    checkImageDisplayCondition(tvElementAttechmentName, commentsObject.optJSONArray("attachements").optJSONObject(0), ivElementAttachment, ivElementAttechmentThumbnail, llUser.getWidth(), llElementAttachmentPicture,ivElementAttechmentDelete);

                }
            });
        } else {
            includeLayout.setVisibility(View.GONE);
        }

        Date date = Utility.sqlStringToDate(commentsObject.optString("created_at"));
        // The timestamp is shown relative to now, e.g. a comment from five minutes ago reads " 5
        // minutes ago", with a leading space.
        tvCommentDate.setText(" " + DateUtils.getRelativeTimeSpanString(context, date.getTime(), false).toString());
        tvCommentBy.setText(commentsObject.optString("posted_by"));
        // The comment id "cid" is kept on the author view's tag.
        tvCommentBy.setTag(commentsObject.optString("cid"));
        // ctext goes through EmojiMapUtil.replaceCheatSheetEmojis before display.
        tvCommentDesc.setText(EmojiMapUtil.replaceCheatSheetEmojis(commentsObject.optString("ctext")));
        return vi;
    }

    /**
     * Handles two attachment shapes. One with "attachment_id" is named by attachment_file and
     * looked up under the discussion path plus "Comments/". Any other object is labelled with
     * attachment_name and treated as a local path in attachment_file.
     */
    public void checkImageDisplayCondition(TextView fileName, JSONObject jsonObject, final ImageView fileImage, ImageView fileThumb, int getWidth, LinearLayout fileNameLayout,ImageView ivElementAttechmentDelete) {
        File DBFile = null;
        if(jsonObject.has("attachment_id")) {
            fileName.setText(jsonObject.optString("attachment_file"));
            String path = CommonUtil.setDiscussionPath()+"Comments/";
            File dir = new File(path);
            DBFile = new File(dir, fileName.getText().toString());
        }else{
            fileName.setText(jsonObject.optString("attachment_name"));
            // The regex "\\\\" matches one backslash, so an escaped value like "\/sdcard\/a.jpg"
            // becomes "/sdcard/a.jpg".
            String jsonFormattedString = jsonObject.optString("attachment_file").replaceAll("\\\\", "");
            Log.i("path",jsonFormattedString);
            DBFile = new File(jsonFormattedString);
        }
        // Only the plural "images" matches here, trimmed and case-insensitive.
        if (!TextUtils.isEmpty(jsonObject.optString("attachment_type").trim()) && jsonObject.optString("attachment_type").trim().equalsIgnoreCase("images")) {
            fileNameLayout.setVisibility(View.GONE);
            fileImage.setVisibility(View.VISIBLE);
            fileThumb.setImageResource(R.drawable.ic_image_photo_album);
            if (DBFile.exists()) {
                fileImage.setImageBitmap(CommonUtil.imageSizeInBitmap(fileImage,getWidth,CommonUtil.imageSizeFromLocal(DBFile)));
            } else {
                // The Target is stored as the view's tag so it stays strongly referenced, because
                // Picasso keeps only a weak reference to targets.
                final Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        try {
                            fileImage.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                fileImage.setTag(target);
                // The remote thumbnail address is com_thumb_url + com_thumb_file.
                Picasso.with(context).load(jsonObject.optString("com_thumb_url") + jsonObject.optString("com_thumb_file")).placeholder(R.drawable.img_placeholder).into(target);
            }
        } else if (!TextUtils.isEmpty(jsonObject.optString("attachment_type").trim()) && jsonObject.optString("attachment_type").trim().equalsIgnoreCase("video")) {
            fileThumb.setImageResource(R.drawable.ic_video);
            // With a local video, a frame is taken with thumbnail kind 2 and the name strip is
            // hidden; without one, only the name strip shows.
            if(DBFile.exists()){
                fileImage.setVisibility(View.VISIBLE);
                fileNameLayout.setVisibility(View.GONE);
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(DBFile.toString(), 2);
                fileImage.setImageBitmap(bitmap);
            }else{
                fileNameLayout.setVisibility(View.VISIBLE);
                fileImage.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(jsonObject.optString("attachment_type").trim()) && jsonObject.optString("attachment_type").trim().equalsIgnoreCase("document")) {
            fileThumb.setImageResource(R.drawable.ic_post_file);
            fileNameLayout.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(jsonObject.optString("attachment_type").trim()) && jsonObject.optString("attachment_type").trim().equalsIgnoreCase("audio")) {
            fileThumb.setImageResource(R.drawable.ic_audio_new_small);
            fileNameLayout.setVisibility(View.VISIBLE);
        }
        // As in the attachment adapter, a missing local file shows the download icon for every
        // type.
        if (!DBFile.exists()) {
            ivElementAttechmentDelete.setVisibility(View.VISIBLE);
            ivElementAttechmentDelete.setImageResource(R.drawable.ic_download1);
        } else {
            ivElementAttechmentDelete.setVisibility(View.GONE);
        }
    }
}
