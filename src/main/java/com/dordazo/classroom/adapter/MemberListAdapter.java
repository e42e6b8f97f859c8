/*
 * Binds a list of MemberData into classroom member rows showing name, status, city, avatar and a
 * role badge. getView reuses the recycled row, reads the member at its position, loads the avatar
 * with Picasso and falls back to a default icon. Tapping the avatar opens a profile dialog that
 * can start ProfileActivity. When the viewer is an admin, read once in the constructor, a popup
 * menu and a long-press popup call MakeAdmin or RemoveAdmin on the context, which is cast to
 * MemberDetailActivity. Listeners capture the row position and read the list again when they fire,
 * so they see the list as it is at click time.
 */
package com.dordazo.classroom.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.activityViews.ProfileActivity;
import com.dordazo.classroom.MemberDetailActivity;
import com.dordazo.classroom.model.MemberData;
import com.dordazo.common.Utility;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MemberListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; the count, the items and every row binding read it by
     * position.
     */
    public ArrayList<MemberData> mCollegeStatusArrayList;
    public Context context;
    /**
     * Scratch values overwritten on every getView call; they hold only the most recently bound
     * row.
     */
    String User_Status, Member_city;
    /**
     * Read once at construction, so a later change to the "is_admin" preference is not seen by
     * this adapter instance.
     */
    Boolean isAdmin;

    public MemberListAdapter(Context context, ArrayList<MemberData> collegeStatuses) {
        this.context = context;
        mCollegeStatusArrayList = collegeStatuses;
        isAdmin = SharedPreferenceUtil.getBoolean("is_admin", false);
    }

    @Override
    public int getCount() {
        return mCollegeStatusArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCollegeStatusArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A layout is inflated only when no recycled row is given. Because rows are reused, every
        // property set below must be set on every bind. That is why ivImage is reset to GONE
        // before the admin check.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_classroom_list, null);
        }

        final LinearLayout rl_row_joined_list = (LinearLayout) convertView.findViewById(R.id.rl_row_joined_list);
        TextView User_status = (TextView) convertView.findViewById(R.id.student);
        TextView City = (TextView) convertView.findViewById(R.id.member_city);
        User_Status = mCollegeStatusArrayList.get(position).getStrUserStatus();
        Member_city = mCollegeStatusArrayList.get(position).getStrCity();
        User_status.setText(User_Status);
        City.setText(Member_city);

        TextView popup_list = (TextView) convertView.findViewById(R.id.textView);
        popup_list.setText(mCollegeStatusArrayList.get(position).getStrMemberName());

        final ImageView row_insight_img_circle = (ImageView) convertView.findViewById(R.id.row_insight_img_circle);

        String profilePic = mCollegeStatusArrayList.get(position).getProfilePic();
        // With a picture URL, Picasso shows the default icon as placeholder while loading, and the
        // onError callback sets the same icon if the load fails.
        if (Utility.isNotNull(profilePic)) {
            Picasso.with(context)
                    .load(profilePic)
                    .fit()
                    .placeholder(context.getResources().getDrawable(R.drawable.ic_user_class))
                    .into(row_insight_img_circle, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            row_insight_img_circle.setImageResource(R.drawable.ic_user_class);
                        }
                    });

        } else {
            // Cancelling any pending load on this recycled ImageView keeps an earlier row's
            // picture from arriving after the default icon is set.
            Picasso.with(context).cancelRequest(row_insight_img_circle);
            row_insight_img_circle.setImageResource(R.drawable.ic_user_class);
        }

        row_insight_img_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and filled from the member at the captured
                // position.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_profile_full_image);
                final ImageView iv_full_profile_img_dialog = (ImageView) dialog.findViewById(R.id.iv_full_profile_img_dialog);
                final TextView tvdialogProfileUsername = (TextView) dialog.findViewById(R.id.tvdialogProfileUsername);
                final TextView tvStudentStatus_dialog = (TextView) dialog.findViewById(R.id.tvStudentStatus_dialog);
                final ImageView iv_dialog_view_profile_img = (ImageView) dialog.findViewById(R.id.iv_dialog_view_profile_img);

                String userId = mCollegeStatusArrayList.get(position).getStrMember_id();
                final String userName = mCollegeStatusArrayList.get(position).getStrMemberName();
                final String profilePic = mCollegeStatusArrayList.get(position).getProfilePic();
                tvdialogProfileUsername.setText(userName);
                // There is no else branch, so without a picture the dialog image stays as the
                // layout defines it.
                if (Utility.isNotNull(profilePic)) {
                    Picasso.with(context)
                            .load(profilePic)
                            .fit()
                            .placeholder(context.getResources().getDrawable(R.drawable.ic_user_class))
                            .into(iv_full_profile_img_dialog, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    iv_full_profile_img_dialog.setImageResource(R.drawable.ic_user_class);
                                }
                            });

                }
                tvStudentStatus_dialog.setText(mCollegeStatusArrayList.get(position).getStrUserStatus());

                iv_full_profile_img_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                // Opens the member's profile with their id, name and from=1, then closes the
                // dialog.
                iv_dialog_view_profile_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String userId = mCollegeStatusArrayList.get(position).getStrMember_id();
                        String userName = mCollegeStatusArrayList.get(position).getStrMemberName();
                        Intent mIntent = new Intent(context, ProfileActivity.class);
                        mIntent.putExtra("create_user_id", "" + userId);
                        mIntent.putExtra("create_user_name", userName);
                        mIntent.putExtra("from", 1);
                        context.startActivity(mIntent);

                        dialog.dismiss();
                    }
                });


                dialog.show();

            }


        });



        Button btnMemberType = (Button) convertView.findViewById(R.id.fragment_btn_user_type);
        // The first match sets the badge, so the admin check wins. For example, admin "1" with
        // premium "1" gives ADMIN. The checks use contains, so any value with a 1 in it matches.
        // Only the admin badge is made visible; the premium and free styles are applied but hidden
        // with GONE.
        if (mCollegeStatusArrayList.get(position).getStrAdmin().contains("1")) {
            btnMemberType.setText("ADMIN");
            btnMemberType.setVisibility(View.VISIBLE);
            btnMemberType.setTextColor(context.getResources().getColor(R.color.primary));
            btnMemberType.setBackgroundResource(R.drawable.btn_user_type_admin);
        } else if (mCollegeStatusArrayList.get(position).getStrPremiumUser().contains("1")) {
            btnMemberType.setText("PREMIUM");
            btnMemberType.setVisibility(View.GONE);
            btnMemberType.setTextColor(context.getResources().getColor(R.color.btn_bg_color_pressed));
            btnMemberType.setBackgroundResource(R.drawable.btn_user_type_private);
        } else {
            btnMemberType.setText("FREE");
            btnMemberType.setVisibility(View.GONE);
            btnMemberType.setTextColor(context.getResources().getColor(R.color.green));
            btnMemberType.setBackgroundResource(R.drawable.btn_user_type_public);
        }

        ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
        ivImage.setVisibility(View.GONE);
        // The admin controls below are wired only when the viewer is an admin.
        if (isAdmin) {
            ivImage.setVisibility(View.VISIBLE);
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //creating a popup menu
                    PopupMenu popup = new PopupMenu(context, v);
                    //adding click listener

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int id = item.getItemId();
                            // Menu items go to the host activity with the member id of this row;
                            // the cast needs the context to be a MemberDetailActivity.
                            switch (id) {
                                case R.id.item_makeadmin:
                                    ((MemberDetailActivity) context).MakeAdmin(mCollegeStatusArrayList.get(position).getStrMember_id());
                                    break;

                                case R.id.item_remove:
                                    ((MemberDetailActivity) context).RemoveAdmin(mCollegeStatusArrayList.get(position).getStrMember_id());
                                    break;
                            }
                            return true;
                        }
                    });

                    //inflating menu from xml resource
                    popup.inflate(R.menu.menu_member);
//Change text of item
                    MenuItem mi = popup.getMenu().findItem(R.id.item_makeadmin);
                    // Only the exact value "0" shows the make-admin item, titled with the member's
                    // name; any other value hides it. For example, "1" or "" both hide it.
                    if (mCollegeStatusArrayList.get(position).getStrAdmin().equals("0")) {
                        mi.setTitle("Make " + mCollegeStatusArrayList.get(position).getStrMemberName() + " as an Admin");
                    } else {
                        mi.setVisible(false);
                    }

                    //displaying the popup
                    popup.show();
                }
            });

            // On the signed-in user's own row, the icon stays visible but its listener is removed,
            // so tapping does nothing. The listener is set again on every bind, so a recycled row
            // shown for another member gets it back.
            if (SharedPreferenceUtil.getString("user_id", "").equals(mCollegeStatusArrayList.get(position).getStrMember_id())) {
                ivImage.setOnClickListener(null);
            }

            // This offers only make-admin and does not read the member's admin flag, so it appears
            // on every row when the viewer is an admin.
            rl_row_joined_list.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.e("ADAPTER", "LONG PRESSED>> ");

                    final String userId = mCollegeStatusArrayList.get(position).getStrMember_id();
                    final String userName = mCollegeStatusArrayList.get(position).getStrMemberName();

                    LayoutInflater layoutInflater
                            = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = layoutInflater.inflate(R.layout.popup_textview_make_admin, null);
                    final PopupWindow tipWindow = new PopupWindow(
                            popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    tipWindow.setOutsideTouchable(true);
                    tipWindow.setTouchable(true);
                    tipWindow.setFocusable(true);
                    // Setting a background drawable lets outside touches dismiss the popup on
                    // platform versions that need one for that.
                    tipWindow.setBackgroundDrawable(new BitmapDrawable());

                    TextView tv_make_admin = (TextView) popupView.findViewById(R.id.tv_make_admin);

                    tv_make_admin.setText("Make " + userName + " as an Admin");

                    tv_make_admin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MemberDetailActivity) context).MakeAdmin(userId);
                            tipWindow.dismiss();
                        }
                    });

                    // The popup is shown below the row, shifted 90 pixels right and 80 pixels up.
                    tipWindow.showAsDropDown(rl_row_joined_list, 90, -80);

                    // Returning true consumes the long press, so a normal click does not also
                    // fire.
                    return true;
                }
            });

        }


        return convertView;

    }
}
