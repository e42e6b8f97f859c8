/*
 * Binds a list of DiscussionModel comments to ListView rows, showing the signed-in user's own
 * comments in a reverse layout and everyone else's in the normal one. Both getItemViewType and
 * getView compare the session user id from CareerKhojjLogin with each comment's user id, ignoring
 * case, so the row type used for recycling matches the layout that was inflated. getView reuses a
 * ViewHolder cached in the view's tag, loads a round avatar through Picasso, and fills in the
 * name, message, location and a relative posting time. Rows come from the list passed in, which
 * the adapter holds by reference.
 */
package com.dordazo.classroom.adapter.material;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.classroom.model.DiscussionModel;
import com.dordazo.classroom.model.MaterialStoreModel;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Utility;
import com.dordazo.common.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

public class DiscussListAdapter extends BaseAdapter {
    private Activity mContext;
    private ArrayList<DiscussionModel> arrayList;
    public LayoutInflater mInflater;
    /**
     * This field and objDiscuss are overwritten by every getView call, so they only hold whatever
     * row was bound last.
     */
    ViewHolder holder;

    String mUserId;
	PopupWindow pWindow;

    /**
     * After the constructor runs, this is the caller's own list rather than a copy, so items the
     * caller adds appear once notifyDataSetChanged is called.
     */
    ArrayList<DiscussionModel> DiscussCommentList = new ArrayList<DiscussionModel>();
    DiscussionModel objDiscuss = new DiscussionModel();
    MaterialStoreModel objDiscussStore = new MaterialStoreModel();


    public DiscussListAdapter(Activity c,
                              ArrayList<DiscussionModel> discussList) {
        mContext = c;
        this.DiscussCommentList = discussList;
        // This is a separate snapshot taken at construction; getCount and getView read
        // DiscussCommentList, not this copy.
        this.arrayList = new ArrayList<DiscussionModel>();
        this.arrayList.addAll(DiscussCommentList);
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return DiscussCommentList.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // own comments and others' comments use different layouts
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returns 1 when the comment's user id matches the session user, ignoring case, and 0
     * otherwise; ListView only hands back a convertView of the same type, which keeps the layout
     * chosen in getView valid for recycled rows.
     */
    @Override
    public int getItemViewType(int position) {
        String userId = new CareerKhojjLogin(mContext).getUserId();
        return userId.equalsIgnoreCase(DiscussCommentList.get(position).getUserId()) ? 1 : 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // getting the discussion value from list
        objDiscuss = DiscussCommentList.get(position);

        // geting the user id from session
        mUserId = new CareerKhojjLogin(mContext).getUserId();
        String user_id = objDiscuss.getUserId();

        if (convertView == null) {
            if (mUserId.equalsIgnoreCase(user_id)) {
                convertView = mInflater.inflate(
                        R.layout.custom_discussion_comment_layout_reverse, null);
            } else {
                convertView = mInflater.inflate(
                        R.layout.custom_discussion_comment_layout, null);
            }
            holder = new ViewHolder();

            holder.ivUserImage = (ImageView) convertView
                    .findViewById(R.id.ivUserImage);

            holder.tvUserName = (TextView) convertView
                    .findViewById(R.id.tvCommentBy);

            holder.tvPostedOn = (TextView) convertView
                    .findViewById(R.id.tvCommentDate);

            holder.tvComment = (TextView) convertView
                    .findViewById(R.id.tvCommentDesc);
            holder.tvLocation = (TextView) convertView
                    .findViewById(R.id.tvLocation);


            holder.lnElementDiscussionListItemLikeLinear = (LinearLayout) convertView
                    .findViewById(R.id.lnElementDiscussionListItemLikeLinear);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The like bar is hidden on every bind, for new and recycled rows alike, so it never shows
        // in this list.
        holder.lnElementDiscussionListItemLikeLinear
                .setVisibility(View.GONE);

        String image = objDiscuss.getProfilePic();
        // A null or empty picture URL falls back to the launcher icon; both branches crop, resize
        // to the twentyfive dimension on each side and round the image with CircleTransform, so
        // every avatar has the same size and shape.
        if (image != null && image.length() > 0) {
            Picasso.with(mContext)
                    .load(image)
                    .centerCrop()
                    .resize(
                            (int) mContext.getResources().getDimension(
                                    R.dimen.twentyfive),
                            (int) mContext.getResources().getDimension(
                                    R.dimen.twentyfive)).noFade()
                    .transform(new CircleTransform())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.ivUserImage);
        } else {
            Picasso.with(mContext)
                    .load(R.mipmap.ic_launcher)
                    .noFade()
                    .transform(new CircleTransform())
                    .centerCrop()
                    .resize(
                            (int) mContext.getResources().getDimension(
                                    R.dimen.twentyfive),
                            (int) mContext.getResources().getDimension(
                                    R.dimen.twentyfive))
                    .into(holder.ivUserImage);
        }


        holder.tvUserName.setText(objDiscuss.getPostedBy());
        holder.tvComment.setText(objDiscuss.getMessage());
        holder.tvLocation.setText(objDiscuss.getLocation());

        // Work for Formatting the date
        Date date = Utility.sqlStringToDate(objDiscuss.getPostedOn());

        // The posting time becomes a phrase relative to now, such as "3 hours ago", with no
        // preposition; that phrase is then passed through Html.fromHtml for display.
        String formatted_date = DateUtils.getRelativeTimeSpanString(mContext, date.getTime(), false)
                .toString();

        holder.tvPostedOn.setText(Html.fromHtml(formatted_date));

        return convertView;
    }

    private class ViewHolder {
        ImageView ivUserImage;
        TextView tvUserName, tvPostedOn, tvComment, tvLocation;
        LinearLayout ll_rating,lnElementDiscussionListItemLikeLinear;
    }

    /**
     * Because DiscussCommentList is the caller's list, clearing it also empties the list the
     * caller passed in.
     */
    public void clear() {
        // Empties the shared list that drives the rows, and the copy.
        DiscussCommentList.clear();
        arrayList.clear();
        notifyDataSetChanged();
    }
}
