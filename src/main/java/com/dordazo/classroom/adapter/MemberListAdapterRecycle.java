/*
 * Shows a list of members in a RecyclerView: name, city, status, avatar and an admin badge for
 * each. When the stored "is_admin" flag is true, it also shows phone numbers and a popup that asks
 * the hosting MemberListActivity to make or remove an admin. Tapping a row opens a dialog with the
 * full picture and a link to ProfileActivity. On devices with telephony, that tap also sets the
 * row's number views to open the dialer. collegeStatuses holds the rows on screen, and tempList
 * keeps the constructor's list so SearchFilter can search it by name and put the matches in
 * collegeStatuses.
 */
package com.dordazo.classroom.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.activityViews.ProfileActivity;
import com.dordazo.classroom.model.MemberData;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.common.Utility;
import com.dordazo.discussionModule.MemberListActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MemberListAdapterRecycle extends RecyclerView.Adapter<MemberListAdapterRecycle.ViewHolder> implements Filterable {
    /**
     * Full list that SearchFilter searches. SearchFilter never replaces it, so an empty query
     * brings back every row.
     */
    public ArrayList<MemberData> tempList;
    Context context;
    /**
     * Rows currently shown. SearchFilter.publishResults swaps in the filtered list, so every
     * position used in binding and in click handlers indexes this list.
     */
    ArrayList<MemberData> collegeStatuses;
    private View view;
    private LayoutInflater inflater;
    /**
     * Single filter for this adapter, returned by getFilter.
     */
    private SearchFilter filter;

    public MemberListAdapterRecycle(Context context, ArrayList<MemberData> collegeStatuses) {
        this.context = context;
        this.collegeStatuses = collegeStatuses;
        this.inflater = LayoutInflater.from(context);
        this.filter = new SearchFilter(this);
        // Both fields point at the same list object until the first filter result replaces
        // collegeStatuses.
        tempList = collegeStatuses;
    }

    @Override
    public MemberListAdapterRecycle.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing false for attachToRoot leaves attaching the row to RecyclerView while still
        // using the parent's layout params.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_classroom_list, viewGroup, false);
        return new MemberListAdapterRecycle.ViewHolder(view);
    }

    /**
     * Fills one reused row from collegeStatuses at this position. Each branch sets a view's
     * visibility in both cases, so a recycled holder does not show the previous row's badge,
     * numbers or menu icon.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.textView.setText(collegeStatuses.get(position).getStrMemberName());
        holder.member_city.setText(collegeStatuses.get(position).getStrCity());
        holder.student.setText(collegeStatuses.get(position).getStrUserStatus());

        // With no picture, any pending Picasso load into this reused image view is cancelled
        // first, so a slow image from an earlier row cannot replace the default avatar.
        if(!TextUtils.isEmpty(collegeStatuses.get(position).getProfilePic())){
            Picasso.with(context)
                    .load(collegeStatuses.get(position).getProfilePic())
                    .placeholder(R.drawable.user)
                    .into(holder.ivUserImage);
        }else{
            Picasso.with(context).cancelRequest(holder.ivUserImage);
            holder.ivUserImage.setImageResource(R.drawable.user);
        }

        // The badge shows whenever the admin string contains "1". The popup below instead tests
        // for exactly "0" when choosing its title.
        if (collegeStatuses.get(position).getStrAdmin().contains("1")) {
            holder.fragment_btn_user_type.setText("ADMIN");
            holder.fragment_btn_user_type.setVisibility(View.VISIBLE);
            holder.fragment_btn_user_type.setTextColor(ContextCompat.getColor(context, R.color.green_dark));
            holder.fragment_btn_user_type.setBackgroundResource(R.drawable.btn_user_type_admin);
        } else {
            holder.fragment_btn_user_type.setVisibility(View.INVISIBLE);
        }

        // Numbers and the admin menu icon appear only when the stored "is_admin" preference is
        // true.
        if (SharedPreferenceUtil.getBoolean("is_admin", false)) {
            // The tag keeps the number with "+" but without the label, for the dial intent. For
            // example, "15551234" is shown as "S: +15551234", tagged "+15551234" and dialed as
            // "tel:+15551234".
            if (!TextUtils.isEmpty(collegeStatuses.get(position).getMNO()) && collegeStatuses.get(position).getMNO() != null) {
                holder.m_no.setVisibility(View.VISIBLE);
                holder.m_no.setText("S: +" + collegeStatuses.get(position).getMNO());
                holder.m_no.setTag("+" + collegeStatuses.get(position).getMNO());
            } else {
                holder.m_no.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(collegeStatuses.get(position).getpNo()) && collegeStatuses.get(position).getpNo() != null) {
                holder.p_no.setVisibility(View.VISIBLE);
                holder.p_no.setText("P: +" + collegeStatuses.get(position).getpNo());
                holder.p_no.setTag("+" + collegeStatuses.get(position).getpNo());
            } else {
                holder.p_no.setVisibility(View.GONE);
            }

            holder.ivImage.setVisibility(View.VISIBLE);
            // The listener captures this bind's position and reads the row from collegeStatuses
            // when clicked.
            holder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Creating the instance of PopupMenu
                    PopupMenu popup = new PopupMenu(context, v);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int id = item.getItemId();
                            // Both actions cast the context to MemberListActivity, so the adapter
                            // must be created with that activity as its context. Returning true
                            // marks the click as handled.
                            switch (id) {
                                case R.id.item_makeadmin:
                                    ((MemberListActivity) context).MakeAdmin(collegeStatuses.get(position).getStrMember_id(), context);
                                    break;
                                case R.id.item_remove:
                                    ((MemberListActivity) context).RemoveAdmin(collegeStatuses.get(position).getStrMember_id(), context);
                                    break;
                            }
                            return true;
                        }
                    });
                    popup.inflate(R.menu.menu_member);
                    // Only the make-admin item's title changes, to "Make ..." when the admin
                    // string is "0" and "Remove ..." otherwise. Its click still goes to MakeAdmin
                    // whichever title it shows.
                    MenuItem mi = popup.getMenu().findItem(R.id.item_makeadmin);
                    if (collegeStatuses.get(position).getStrAdmin().equals("0")) {
                        mi.setTitle("Make " + collegeStatuses.get(position).getStrMemberName() + " as an Admin");
                    } else {
                        mi.setTitle("Remove " + collegeStatuses.get(position).getStrMemberName() + " as an Admin");
                    }
                    popup.show();
                }
            });
        } else {
            holder.ivImage.setVisibility(View.INVISIBLE);
        }

        // On the current user's own row the menu icon is hidden, overriding the admin branch
        // above. The member id is compared case-insensitively with the stored "user111" value.
        if (collegeStatuses.get(position).getStrMember_id().equalsIgnoreCase(SharedPreferenceUtil.getString("user111", ""))) {
            holder.ivImage.setVisibility(View.INVISIBLE);
        }

        // Each row tap builds a new dialog with the member's picture, name and status.
        holder.rl_row_joined_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_profile_full_image);
                // Logs a "profile pic view" event through CommonUtil each time the dialog opens.
                CommonUtil.eventCall("profile pic view");
                final ImageView iv_full_profile_img_dialog = (ImageView) dialog.findViewById(R.id.iv_full_profile_img_dialog);
                final TextView tvdialogProfileUsername = (TextView) dialog.findViewById(R.id.tvdialogProfileUsername);
                TextView tvStudentStatus_dialog = (TextView) dialog.findViewById(R.id.tvStudentStatus_dialog);
                ImageView iv_dialog_view_profile_img = (ImageView) dialog.findViewById(R.id.iv_dialog_view_profile_img);

                final String userId, userName, profilePic;
                userId = collegeStatuses.get(position).getStrMember_id();
                userName = collegeStatuses.get(position).getStrMemberName();
                profilePic = collegeStatuses.get(position).getProfilePic();

                tvdialogProfileUsername.setText(userName);
                // Without a picture, the dialog keeps the image from its layout. If loading fails,
                // onError sets the ic_user_class drawable.
                if(Utility.isNotNull(profilePic)) {
                    Picasso.with(context).load(profilePic).fit().placeholder(context.getResources().getDrawable(R.drawable.ic_user_class)).into(iv_full_profile_img_dialog,
                            new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    iv_full_profile_img_dialog.setImageResource(R.drawable.ic_user_class);
                                }
                            });
                }


                tvStudentStatus_dialog.setText(collegeStatuses.get(position).getStrUserStatus());

                iv_full_profile_img_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // Opens ProfileActivity for this member and closes the dialog. The id and name are
                // read again at click time from the current list.
                iv_dialog_view_profile_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String userId, userName;
                        userId = collegeStatuses.get(position).getStrMember_id();
                        userName = collegeStatuses.get(position).getStrMemberName();
                        Intent viewIntent = new Intent(context, ProfileActivity.class);
                        // Concatenating with an empty string always passes a String extra for the
                        // id.
                        viewIntent.putExtra("create_user_id", "" + userId);
                        viewIntent.putExtra("create_user_name", userName);
                        viewIntent.putExtra("from", 1);
                        context.startActivity(viewIntent);
                        dialog.dismiss();
                    }
                });
                // The dial listeners go on the row's number views, not on the dialog. They are set
                // only after the row has been tapped at least once, and only on devices that
                // report telephony.
                boolean isPhone = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
                if (isPhone) {
                    holder.m_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // An alpha fade-in over 2500 ms gives tap feedback. ACTION_DIAL
                                // opens the dialer with the tagged number filled in without
                                // placing the call. Any exception, such as having no dialer app,
                                // is printed and ignored.
                                Animation anim = new AlphaAnimation(0.50F, 1.2F);
                                anim.setDuration(2500);
                                view.startAnimation(anim);
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + holder.m_no.getTag().toString()));
                                context.startActivity(intent);

                            } catch (Exception anfe) {
                                anfe.printStackTrace();
                            }
                        }
                    });
                    holder.p_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Animation anim = new AlphaAnimation(0.50F, 1.2F);
                                anim.setDuration(2500);
                                view.startAnimation(anim);
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + holder.p_no.getTag().toString()));
                                context.startActivity(intent);

                            } catch (Exception anfe) {
                                anfe.printStackTrace();
                            }
                        }
                    });
                }
                // The dialog is shown only after all its views and listeners are set.
                dialog.show();
            }
        });
    }

    /**
     * Ids are list positions, so a member's id changes when filtering reorders or removes rows.
     */
    @Override
    public long getItemId(int position) {
        //Returns the positions of the items
        return position;
    }


    @Override
    public int getItemCount() {
        // Counts the displayed, possibly filtered list, not tempList.
        return collegeStatuses.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }


    /**
     * Looks up each row view once per holder, so binding does not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rl_row_joined_list;
        CircleImageView ivUserImage;
        TextView textView;
        TextView m_no;
        TextView p_no;
        TextView member_city;
        TextView student;
        ImageView ivImage;
        TextView fragment_btn_user_type;

        public ViewHolder(View vi) {
            super(vi);
            rl_row_joined_list = (LinearLayout) vi.findViewById(R.id.rl_row_joined_list);
            ivUserImage = (CircleImageView) vi.findViewById(R.id.row_insight_img_circle);
            textView = (TextView) vi.findViewById(R.id.textView);
            m_no = (TextView) vi.findViewById(R.id.member_no);
            p_no = (TextView) vi.findViewById(R.id.parent_no);
            member_city = (TextView) vi.findViewById(R.id.member_city);
            student = (TextView) vi.findViewById(R.id.student);
            ivImage = (ImageView) vi.findViewById(R.id.ivImage);
            fragment_btn_user_type = (TextView) vi.findViewById(R.id.fragment_btn_user_type);
        }
    }
}
