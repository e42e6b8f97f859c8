/*
 * A RecyclerView adapter that shows study-material cards and drives every action a card offers:
 * rating, sharing, opening or downloading the file, viewing the description, and editing or
 * deleting one's own material. onBindViewHolder fills each card and stores its position in the
 * tags of its clickable views, and each listener reads that tag back when it fires. Rating and
 * delete go to the server through Volley requests on the shared queue, and on success the
 * in-memory lists change and the adapter refreshes. Downloads are queued with DownloadManager, and
 * the hosting fragment is told so that it can handle completion. filter rebuilds the shown list
 * from a snapshot taken in the constructor.
 */
package com.dordazo.classroom.materialstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dordazo.R;
import com.dordazo.classroom.adapter.material.MaterialListFragment;
import com.dordazo.classroom.model.MaterialListModel;
import com.dordazo.classroom.model.MaterialStoreModel;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Utility;
import com.dordazo.common.utils.CircleTransform;
import com.dordazo.common.utils.FileDownloader;
import com.dordazo.common.utils.Utils;
import com.dordazo.webservice.VolleyResponseListener;
import com.dordazo.webservice.VolleySetup;
import com.dordazo.webservice.VolleyStringRequest;
import com.dordazo.webserviceConstant.AppResources;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MaterialListSearchAdapter extends RecyclerView.Adapter<MaterialListSearchAdapter.MyViewHolder> {

    /**
     * The list the RecyclerView actually shows. The constructor replaces it with the caller's own
     * list object, so filter and delete change that caller's list as well.
     */
    ArrayList<MaterialListModel> MaterialList = new ArrayList<>();
    MaterialListModel objMaterial = new MaterialListModel();
    /**
     * The store the materials belong to. The edit popup passes it, together with objMaterial, into
     * the edit arguments.
     */
    MaterialStoreModel objMaterialStore = new MaterialStoreModel();
    RecyclerView.ViewHolder myViewHolder;
    private Activity mContext;
    /**
     * A snapshot of every material, copied once in the constructor. filter always rebuilds
     * MaterialList from this copy, so rows hidden by one search come back with the next.
     */
    private ArrayList<MaterialListModel> arrayList;
    /**
     * isRated is set only when the user moves the dialog's stars, and givenRating holds that
     * value. isRatingDisplay is true while the rating dialog is open, and it stops the card click
     * from also opening the description popup.
     */
    private boolean isRated = false;
    private boolean isRatingDisplay = false;
    float givenRating = 0;
    Fragment mFragment;
    public LayoutInflater mInflater;
    public RequestQueue queue;
    /**
     * Static, so every adapter instance shares it and the latest constructor call replaces it. It
     * supplies the current user id for ownership checks and for both POST requests.
     */
    public static CareerKhojjLogin session;
    /**
     * The edit/delete popup. It is kept in a field so that the next tap on the icon, or a tap
     * inside the popup, can find and dismiss it.
     */
    PopupWindow pWindow;
    private FileDownloader mDownloader;

    /**
     * The snapshot is copied before any filtering happens, so it holds the full list that was
     * passed in.
     */
    public MaterialListSearchAdapter(Activity c, Fragment fragment, ArrayList<MaterialListModel> matList, MaterialStoreModel mMaterialStore) {
        mContext = c;
        mFragment = fragment;
        MaterialList = matList;
        arrayList = new ArrayList<MaterialListModel>();
        arrayList.addAll(MaterialList);
        objMaterialStore = mMaterialStore;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The shared Volley queue used by both server calls, API_DeleteMaterial and
        // API_GiveRating.
        queue = VolleySetup.getRequestQueue();
        session = new CareerKhojjLogin(c);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the item Layout
        View v = LayoutInflater.from(mContext).inflate(R.layout.raw_material_list, parent, false);
        MyViewHolder vh = new MyViewHolder(v); // pass the view to View Holder
        return vh;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int position) {
        // objMaterial is one field shared by the whole adapter, and every bind and click handler
        // reassigns it. The edit popup reads it later rather than a position, so it relies on a
        // click handler having pointed it at the right item just before.
        objMaterial = MaterialList.get(position);
        // The adapter position is stored in the tags of the share, rating, discuss, download and
        // edit views. Listeners read it back when they fire, so a recycled holder always acts on
        // the item it was last bound to.
        myViewHolder.ivShare.setTag(position);
        myViewHolder.raw_material_list_card_view.setVisibility(View.VISIBLE);

        // ------------- Set Image --------------------------
        String image = objMaterial.getUserImage();
        // The avatar is scaled to a square of the "thirty" dimension and cropped to a circle.
        // getDimension returns pixels as a float, and the int cast truncates it. A null or empty
        // URL falls back to the launcher icon.
        if (image != null && image.length() > 0) {
            Picasso.with(mContext).load(image).centerCrop()
                    .resize((int) mContext.getResources().getDimension(R.dimen.thirty), (int) mContext.getResources().getDimension(R.dimen.thirty)).noFade()
                    .transform(new CircleTransform()).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                    .into(myViewHolder.ivUserImage);
        } else {
            Picasso.with(mContext).load(R.mipmap.ic_launcher).noFade()
                    .transform(new CircleTransform()).centerCrop()
                    .resize((int) mContext.getResources().getDimension(R.dimen.thirty), (int) mContext.getResources().getDimension(R.dimen.thirty))
                    .into(myViewHolder.ivUserImage);
        }

        // ------------- Set Name --------------------------
        myViewHolder.tvUserName.setText(objMaterial.getUserName());

        // ------------- Set Material Name --------------------------
        myViewHolder.tvMaterialName.setText(objMaterial.getMaterialName());

        // ------------- Set Is Premium --------------------------
        if (objMaterial.getIsPremium().equals("1")) {
            // Only the exact string "1" counts as premium. Any other value, such as "0" or "",
            // shows the free label in green.
            myViewHolder.tvStatus.setText(mContext.getResources().getString(R.string.status_premium));
            myViewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.pink_premium));
        } else {
            myViewHolder.tvStatus.setText(mContext.getResources().getString(R.string.status_free));
            myViewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.green_free));
        }

        // ------------- Set Download Count --------------------------
        myViewHolder.tvDownloadCounts.setText(objMaterial.getDownloadCount());

        // ------------- Set Discussion Count --------------------------
        myViewHolder.tvDiscussionCount.setText(objMaterial.getDiscussionCount());

        // ------------- Set Proper Image or Icon --------------------------
        String File_URL = objMaterial.getFilePath();
        // Image materials show the file itself as the thumbnail. Every other type gets an icon
        // chosen from the extension of the last path segment, e.g. ".../files/notes.pdf" gives
        // "notes.pdf" and then the pdf icon.
        if (objMaterial.getFileType().equals(mContext.getResources().getString(R.string.file_type_image))) {
            // Load Image
            String image_path = objMaterial.getFilePath();
            if (image_path != null && image_path.length() > 0) {
                Picasso.with(mContext).load(image_path).placeholder(R.drawable.image_place).error(R.mipmap.ic_launcher).noFade().into(myViewHolder.ivMaterialType);
            } else {
                Picasso.with(mContext).load(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).noFade().into(myViewHolder.ivMaterialType);
            }
        } else {
            // lastIndexOf returns -1 when there is no '/', so the +1 takes the whole string as the
            // file name.
            String nameOfFile = File_URL.substring(File_URL.lastIndexOf('/') + 1);
            Log.e("FileName", "=>" + nameOfFile);
            if (nameOfFile.contains(".")) {
                try {
                    // String.split drops trailing empty pieces. "notes.pdf" gives ["notes", "pdf"]
                    // and the last piece is "pdf". "notes." gives only ["notes"], so the last piece
                    // is "notes" and the fallback icon is shown.
                    String[] extension = nameOfFile.split("\\.");
                    if (extension.length > 0) {
                        Log.e("FileExtension", extension.length + "=>" + extension[extension.length - 1]);
                        String ext = extension[extension.length - 1];
                        // The icon view is made visible and the type text hidden only on this
                        // path. The image, no-dot and catch paths leave both views as the recycled
                        // holder last had them.
                        myViewHolder.ivMaterialType.setVisibility(View.VISIBLE);
                        myViewHolder.tvMaterialType.setVisibility(View.GONE);
                        // Both doc and docx use the doc icon, while ppt and pptx each have their
                        // own. Extensions are compared case-sensitively, so "PDF" falls through to
                        // the launcher icon.
                        if (ext.equals("doc")) {
                            Picasso.with(mContext).load(R.drawable.ic_doc).noFade().into(myViewHolder.ivMaterialType);
                        } else if (ext.equals("docx")) {
                            Picasso.with(mContext).load(R.drawable.ic_doc).noFade().into(myViewHolder.ivMaterialType);
                        } else if (ext.equals("ppt")) {
                            Picasso.with(mContext).load(R.drawable.ic_ppt).noFade().into(myViewHolder.ivMaterialType);
                        } else if (ext.equals("pptx")) {
                            Picasso.with(mContext).load(R.drawable.ic_pptx).noFade().into(myViewHolder.ivMaterialType);
                        } else if (ext.equals("pdf")) {
                            Picasso.with(mContext).load(R.drawable.ic_pdf).noFade().into(myViewHolder.ivMaterialType);
                        } else if (ext.equals("xls")) {
                            Picasso.with(mContext).load(R.drawable.ic_xls).noFade().into(myViewHolder.ivMaterialType);
                        } else if (ext.equals("rtf")) {
                            Picasso.with(mContext).load(R.drawable.ic_rtf).noFade().into(myViewHolder.ivMaterialType);
                        } else {
                            Log.e("FileExtension", "No File Extension Found");
                            Picasso.with(mContext).load(R.mipmap.ic_launcher).noFade().into(myViewHolder.ivMaterialType);
                        }
                    } else {
                        Log.e("FileExtension", "Error in splitting");
                        Picasso.with(mContext).load(R.mipmap.ic_launcher).noFade().into(myViewHolder.ivMaterialType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.v_file_not_properly_downloaded), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A file name with no dot at all gets the launcher icon.
                Picasso.with(mContext).load(R.mipmap.ic_launcher).noFade().into(myViewHolder.ivMaterialType);
            }
        }

        // ------------- Set Download or Open Label --------------------------
        if (objMaterial.isDownloaded()) {
            // isDownloaded decides both the OPEN/DOWNLOAD label and the background colour of the
            // action strip, and the click handler takes the same branch.
            Log.e("File Open", "File Open");
            myViewHolder.tvDownloadOpen.setText(mContext.getResources().getString(R.string.OPEN));
            myViewHolder.llDiscussDownload.setBackgroundColor(mContext.getResources().getColor(R.color.bg_blue_transparent));
        } else {
            Log.e("File Download", "File Download");
            myViewHolder.tvDownloadOpen.setText(mContext.getResources().getString(R.string.DOWNLOAD));
            myViewHolder.llDiscussDownload.setBackgroundColor(mContext.getResources().getColor(R.color.bg_light_gray));
        }

        // ------------- Set Action Icons --------------------------
        if (objMaterial.getUserId().equals(session.getUserId())) {
            // The edit/delete icon appears only when the material's user id matches the logged-in
            // user's id.
            myViewHolder.ivEditDelete.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.ivEditDelete.setVisibility(View.GONE);
        }

        // ------------- Set Rating ---------------------------------
        String ratings = objMaterial.getRatings();
        // Ratings arrive as text. Null, empty or the literal word "null" show zero stars.
        // Otherwise the text is parsed, e.g. "3.5" gives three and a half stars.
        float stars = 0;
        if (ratings != null && ratings.length() > 0 && !ratings.equals("null")) {
            stars = Float.parseFloat(ratings);
        }
        myViewHolder.rbMaterial.setTag(position);
        myViewHolder.rbMaterial.setRating(stars);

        // set tag to all holder
        myViewHolder.llDiscuss.setTag(position);
        myViewHolder.llDownloadOrOpen.setTag(position);
        myViewHolder.tvDownloadOpen.setTag(position);
        myViewHolder.ivEditDelete.setTag(position);

        // ------------- Set Click Listener ---------------------------------
        myViewHolder.rbMaterial.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN opens the dialog, so a single touch opens one dialog and not
                // one per move or up event. Returning false leaves the event to the RatingBar's
                // own handling.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                // The tag holds an Integer set during bind, and the cast unboxes it.
                int pos = (int) v.getTag();
                objMaterial = MaterialList.get(pos);
                String ratings = objMaterial.getRatings();
                float stars = 0;
                if (ratings != null && ratings.length() > 0 && !ratings.equals("null")) {
                    stars = Float.parseFloat(ratings);
                }
                // The current average rating is shown as the dialog's starting value.
                showPopupForCreateStore(pos, stars);
                return false;
            }
        });

        myViewHolder.llDiscuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                objMaterial = MaterialList.get(pos);
                // Discuss only shows a toast with the material name.
                Toast.makeText(mContext, "Discuss - " + objMaterial.getMaterialName(), Toast.LENGTH_SHORT).show();
            }
        });

        myViewHolder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                objMaterial = MaterialList.get(pos);
                // The subject is "<material name> available on <app name>". The body repeats it
                // and adds a store link built from this app's package name.
                String Subject = objMaterial.getMaterialName() + " available on " + mContext.getResources().getString(R.string.app_name);
                String Body = Subject + "\nDownload app now: https://play.google.com/store/apps/details?id=" + mContext.getPackageName();
                ShareText(Subject, Body); // Method that actually sends it
            }
        });

        myViewHolder.tvDownloadOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                objMaterial = MaterialList.get(pos);
                // Only materials whose accessible flag is exactly "1" can be opened or downloaded.
                // Anything else, including null, gets the premium-material toast.
                if (objMaterial.getIsAccessible() != null && objMaterial.getIsAccessible().equals("1")) {
                    // approved to use
                    String File_URL = objMaterial.getFilePath();
                    if (objMaterial.isDownloaded()) {
                        Log.e("File Open", "File Open");
                        // The local copy is expected in the material folder under the URL's last
                        // path segment, the same name the download step saves it under.
                        String Local_File_Path = CommonUtil.getMaterialPath(mContext) + File_URL.substring(File_URL.lastIndexOf('/') + 1, File_URL.length());
                        Log.e("Local File Path", "" + Local_File_Path);
                        File mFile = new File(Local_File_Path);
                        String type = "*/*";    // For all types of file
                        if (objMaterial.getFileType().equals(mContext.getResources().getString(R.string.file_type_image))) {
                            type = "image/*";
                            Log.i("image", "" + type);
                        } else {
                            String nameOfFile = File_URL.substring(File_URL.lastIndexOf('/') + 1);
                            Log.e("FileName", "=>" + nameOfFile);
                            if (nameOfFile.contains(".")) {
                                try {
                                    String[] extension = nameOfFile.split("\\.");
                                    if (extension.length > 0) {
                                        Log.e("FileExtension", extension.length + "=>" + extension[extension.length - 1]);
                                        String ext = extension[extension.length - 1];
                                        switch (ext) {
                                            case "doc":
                                                type = "application/msword";
                                                break;
                                            case "docx":
                                                type = "application/msword";
                                                break;
                                            case "ppt":
                                                type = "application/vnd.ms-powerpoint";
                                                break;
                                            case "pptx":
                                                type = "application/vnd.ms-powerpoint";
                                                break;
                                            case "pdf":
                                                type = "application/pdf";
                                                break;
                                            case "xls":
                                                type = "application/vnd.ms-excel";
                                                break;
                                            case "rtf":
                                                type = "application/rtf";
                                                break;
                                            default:
                                                Log.e("FileExtension", "No File Extension Found");
                                                type = "application/*";
                                                break;
                                        }
                                    } else {
                                        Log.e("FileExtension", "Error in splitting");
                                        type = "application/*";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.v_file_not_properly_downloaded), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.v_file_not_properly_downloaded), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Only a file actually found on disk is opened. A material flagged as
                        // downloaded whose file is gone goes through the same download
                        // confirmation as a fresh download.
                        if (mFile.exists()) {
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            Log.e("Type", "--->" + type);
                            intent.setDataAndType(Uri.fromFile(mFile), type);
                            // The activity is started with NEW_TASK, as the viewer is an app of
                            // its own.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "No application found to open file", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (File_URL.contains("http://") || File_URL.contains("https://") || File_URL.contains("HTTP://") || File_URL.contains("HTTPS://")) {
                                if (Utility.isOnline(mContext)) {
                                    // The download is offered only when Utility.isOnline passes.
                                    // When it fails, nothing more happens in this method.
                                    showPopupForDownloadMaterial(File_URL, objMaterial.getMaterialId(), pos);
                                }
                            } else {
                                Toast.makeText(mContext, "Invalid File URL", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Log.e("File Download", "File Download");
                        if (File_URL.contains("http://") || File_URL.contains("https://") || File_URL.contains("HTTP://") || File_URL.contains("HTTPS://")) {
                            if (Utility.isOnline(mContext)) {
                                showPopupForDownloadMaterial(File_URL, objMaterial.getMaterialId(), pos);
                            }
                        } else {
                            Toast.makeText(mContext, "Invalid File URL", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // premium material is not accessible
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.v_premium_material), Toast.LENGTH_SHORT).show();
                }
            }
        });

        myViewHolder.ivEditDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                objMaterial = MaterialList.get(pos);
                boolean isFreeMaterial;
                if (objMaterial.getIsPremium().equals("1")) {
                    isFreeMaterial = false;
                } else {
                    isFreeMaterial = true;
                }
                PopupEditAndDelete(pos, isFreeMaterial, v, objMaterial.getMaterialId(), objMaterial.getMaterialName());
            }
        });
    }

    @Override
    public int getItemCount() {
        // This runs on every layout pass, so the size is logged that often.
        Log.e("In Adapter MaterialSize", "" + MaterialList.size());
        return MaterialList.size();
    }

    // Filter materials by name
    public void filter(String charText) {
        // Both the query and the names are lowercased with the default locale, so the match
        // ignores case, e.g. "PHY" finds "Physics Notes".
        charText = charText.toLowerCase(Locale.getDefault());
        // This clears the list object passed to the constructor, so the caller sees the same
        // change.
        MaterialList.clear();
        // An empty query restores the full snapshot.
        if (charText.length() == 0) {
            if (arrayList != null) {
                MaterialList.addAll(arrayList);
            }
        } else {
            if (arrayList != null && arrayList.size() > 0) {
                for (MaterialListModel objStore : arrayList) {
                    // A plain substring test on the material name only. Other fields such as the
                    // description are not searched.
                    if (objStore.getMaterialName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        MaterialList.add(objStore);
                    }
                }
            }
        }
        // The whole list is redrawn, because rows can be removed from or added back anywhere.
        notifyDataSetChanged();
    }

    public void clear() {
        // Only the snapshot is emptied. The rows on screen stay until the next filter call, which
        // then finds nothing to restore or match.
        arrayList.clear();
        notifyDataSetChanged();
    }

    // Hold a reference to each Cards in MaterialList
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView raw_material_list_card_view;
        ImageView ivShare, ivEditDelete, ivUserImage, ivMaterialType;
        TextView tvUserName, tvMaterialType, tvMaterialName, tvStatus, tvDownloadCounts, tvDiscussionCount, tvDownloadOpen;
        RatingBar rbMaterial;
        LinearLayout llDiscuss, llDownloadOrOpen, llDiscussDownload;

        public MyViewHolder(View itemView) {
            super(itemView);

            raw_material_list_card_view = (CardView) itemView.findViewById(R.id.raw_material_list_card_view);

            ivShare = (ImageView) itemView.findViewById(R.id.raw_material_list_iv_share);
            ivEditDelete = (ImageView) itemView.findViewById(R.id.raw_material_list_iv_action);
            ivUserImage = (ImageView) itemView.findViewById(R.id.raw_material_list_iv_user_image);
            ivMaterialType = (ImageView) itemView.findViewById(R.id.raw_material_list_iv_type);

            tvUserName = (TextView) itemView.findViewById(R.id.raw_material_list_tv_created_by);
            tvMaterialType = (TextView) itemView.findViewById(R.id.raw_material_list_tv_type);
            tvMaterialName = (TextView) itemView.findViewById(R.id.raw_material_list_tv_material_name);
            tvStatus = (TextView) itemView.findViewById(R.id.raw_material_list_tv_status);
            tvDownloadCounts = (TextView) itemView.findViewById(R.id.raw_material_list_tv_download_count);
            tvDownloadOpen = (TextView) itemView.findViewById(R.id.raw_material_list_tv_download_open);
            tvDiscussionCount = (TextView) itemView.findViewById(R.id.raw_material_list_tv_discuss_count);

            rbMaterial = (RatingBar) itemView.findViewById(R.id.raw_material_list_ratingBar);

            llDiscuss = (LinearLayout) itemView.findViewById(R.id.raw_material_list_ll_discuss);
            llDownloadOrOpen = (LinearLayout) itemView.findViewById(R.id.raw_material_list_ll_download_open);
            llDiscussDownload = (LinearLayout) itemView.findViewById(R.id.raw_material_list_ll_discuss_download);

            // The whole card is clickable and opens the description. The listeners on the inner
            // views handle their own areas.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // While the rating dialog is open, a card click does nothing. This keeps the touch
            // that opened the rating dialog from also opening the description.
            if (!isRatingDisplay) {
                // getLayoutPosition gives the position as currently laid out, not the tag set
                // during bind.
                int pos = getLayoutPosition();
                objMaterial = MaterialList.get(pos);
                if (objMaterial.getMaterialDescription() != null && objMaterial.getMaterialDescription().length() > 0) {
                    showPopupForMaterialDescription(objMaterial.getMaterialName(), objMaterial.getMaterialDescription());
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_description_available) + " " + objMaterial.getMaterialName(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // ------ For Edit Material and Delete Material Popup
    @SuppressLint("InflateParams")
    public void PopupEditAndDelete(int Pos, final boolean isFreeMaterial, View ivMore, final String materialID, final String materialName) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.custom_popup_edit_delete, null, false);

        TextView tvEdit = (TextView) v.findViewById(R.id.popup_edit_delete_tv_share);
        TextView tvDelete = (TextView) v.findViewById(R.id.popup_edit_delete_tv_flag);
        final RelativeLayout rlMain = (RelativeLayout) v.findViewById(R.id.popup_edit_delete_rl_main);

        // A tap on the icon while a popup is showing only closes it, so the icon toggles the
        // popup. The new views inflated above are not shown in that case.
        if (pWindow != null && pWindow.isShowing()) {
            pWindow.dismiss();
        } else {
            // A new PopupWindow is built for each opening and anchored just below the tapped icon.
            pWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            pWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), ""));
            // Being focusable and outside-touchable lets a tap outside or the back key close the
            // popup.
            pWindow.setFocusable(true);
            pWindow.setOutsideTouchable(true);
            pWindow.showAsDropDown(ivMore);
        }

        // A tap on the popup's background also closes it.
        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pWindow != null && pWindow.isShowing()) {
                    pWindow.dismiss();
                }
            }
        });

        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pWindow != null && pWindow.isShowing()) {
                    pWindow.dismiss();
                }

                PostMaterialFragment fragment = new PostMaterialFragment();
                // The edit arguments come from the store and from the shared objMaterial, which
                // the edit icon's click set to this row just before the popup opened.
                Bundle b = PostMaterialFragment.editArguments(objMaterialStore, objMaterial);

                fragment.setArguments(b);
                Toast.makeText(mContext, "Click on: " + mContext.getResources().getString(R.string.edit), Toast.LENGTH_SHORT).show();
                // The activity receives only the bundle plus a "from" extra of 3. The fragment
                // built above is not passed to it.
                mContext.startActivity(new Intent(mContext, FragmentHelperActivity.class).putExtra("from", 3).putExtras(b));
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pWindow != null && pWindow.isShowing()) {
                    pWindow.dismiss();
                }
                Toast.makeText(mContext, "Click on: " + mContext.getResources().getString(R.string.delete), Toast.LENGTH_SHORT).show();
                // The position, premium flag, id and name captured when the popup opened go on to
                // the confirmation dialog.
                showPopupForDeleteMaterial(Pos, isFreeMaterial, materialID, materialName);
            }
        });
    }

    @SuppressLint("InflateParams")
    public void showPopupForDeleteMaterial(final int pos, final boolean isFreeMaterial, final String materialId, final String MaterialName) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The store-creation dialog layout is reused. The title, message and OK text are replaced
        // below, and its text field is hidden.
        dialog.setContentView(R.layout.custom_popup_add_store);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog can't be cancelled by back or outside taps, so only Cancel, or a successful
        // delete, closes it.
        dialog.setCancelable(false);

        dialog.getWindow().setAttributes(lp);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.popup_create_store_tv_title);
        tvTitle.setText(mContext.getResources().getString(R.string.DELETE_MATERIAL));

        TextView tvDesc = (TextView) dialog.findViewById(R.id.popup_create_store_tv_message);
        tvDesc.setText(mContext.getResources().getString(R.string.are_you_sure_delete_material) + " '" + MaterialName + "'?");
        tvDesc.setVisibility(View.VISIBLE);

        Button btnOk = (Button) dialog.findViewById(R.id.popup_create_store_btn_create);
        btnOk.setText(mContext.getResources().getString(R.string.OK));
        Button btnCancel = (Button) dialog.findViewById(R.id.popup_create_store_btn_cancel);

        EditText etStoreName = (EditText) dialog.findViewById(R.id.popup_create_store_et_store_name);
        final ProgressBar mProgressBar = (ProgressBar) dialog.findViewById(R.id.popup_progressbar);
        etStoreName.setVisibility(View.GONE);    // Textview desc is used so hide edittext

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.preventDoubleClick(v);
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.preventDoubleClick(v);
                if (Utility.isOnline(mContext)) {
                    // The request goes out only when Utility.isOnline passes. The dialog stays
                    // open, and its progress bar tracks the call.
                    API_DeleteMaterial(pos, isFreeMaterial, materialId, mProgressBar, dialog);
                }
            }
        });
        dialog.show();
    }

    public void API_DeleteMaterial(final int pos, final boolean isFreeMaterial, String MaterialID, final ProgressBar mProgressBar, final Dialog mDialog) {
        // A POST sends the user id and material id. The progress bar is shown as the parameters
        // are built.
        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppResources.DeleteMaterial);
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", session.getUserId());
                params.put("mat_id", MaterialID);
                mProgressBar.setVisibility(View.VISIBLE);
                return params;
            }

            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                mProgressBar.setVisibility(View.GONE);
                int status = mJsonObject.optInt("status");
                // Status 0 counts as success. Any other status only hides the progress bar and
                // leaves the dialog open with no message.
                if (status == 0) {  // success
                    mDialog.dismiss();
                    String msg = mJsonObject.optString("msg");
                    // The server's message is shown if it sent one, otherwise a fixed success
                    // text.
                    if (msg != null && msg.length() > 0) {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.v_material_deleted_successfully), Toast.LENGTH_SHORT).show();
                    }
                    // Remove the deleted material and refresh the list
                    arrayList.remove(MaterialList.remove(pos));
                    // After the refresh, a MaterialListFragment host is told to lower its counts,
                    // with isFreeMaterial choosing the free or premium count.
                    notifyDataSetChanged();
                    // Also Change Material Count if available
                    if (mFragment instanceof MaterialListFragment) {
                        ((MaterialListFragment) mFragment).increaseDecreaseMaterialCounts(false, isFreeMaterial);
                    } else if (mFragment instanceof MaterialStoreListFragment) {
                    }
                }
            }

            @Override
            public void OnErrorListener(String message) {
                // On a network or server error the dialog stays open so the user can retry or
                // cancel.
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
        mRequest.Execute(queue);
    }

    public void ShareText(String Subject, String Body) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, Body);
        // The chooser lets the user pick any app that accepts plain text, and it is titled with
        // the app name.
        mContext.startActivity(Intent.createChooser(sharingIntent, mContext.getResources().getString(R.string.app_name)));
    }

    // ------------------ Popup for giving a rating to a material ------------------------------
    @SuppressLint("InflateParams")
    public void showPopupForCreateStore(final int pos, float setRating) {
        // The flag is raised before the dialog appears, and only the dismiss listener clears it
        // again.
        isRatingDisplay = true;
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_popup_give_rating);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // This dialog can be cancelled, and any way of closing it clears isRatingDisplay through
        // the dismiss listener.
        dialog.setCancelable(true);

        dialog.getWindow().setAttributes(lp);

        // The state is reset each time the dialog opens, so a rating left from an earlier dialog
        // can't be submitted.
        isRated = false;
        givenRating = 0;

        Button btnOk = (Button) dialog.findViewById(R.id.popup_give_rating_btn_submit);
        Button btnCancel = (Button) dialog.findViewById(R.id.popup_give_rating_btn_cancel);
        RatingBar giveRating = (RatingBar) dialog.findViewById(R.id.popup_give_rating_ratingBar);
        final ProgressBar mProgressBar = (ProgressBar) dialog.findViewById(R.id.popup_progressbar);

        // The starting value is set before the change listener is attached. Otherwise this
        // setRating call could fire the listener and mark the rating as given without any input.
        giveRating.setRating(setRating);
        giveRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                isRated = true;
                givenRating = rating;
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.preventDoubleClick(v);
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.preventDoubleClick(v);
                // Submit needs the user to have moved the stars. Submitting the unchanged starting
                // value only shows a prompt.
                if (!isRated) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.v_please_give_rating), Toast.LENGTH_SHORT).show();
                } else {
                    if (Utility.isOnline(mContext)) {
                        // The request goes out only when Utility.isOnline passes.
                        API_GiveRating(pos, givenRating, mProgressBar, dialog);
                    }
                }

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isRatingDisplay = false;
            }
        });
        dialog.show();
    }

    public void API_GiveRating(final int _position, final float rating, final ProgressBar mProgressBar, final Dialog mDialog) {
        // A POST sends the user id, the material id and the rating. The material id is looked up
        // by position when the parameters are built, not when the dialog opened.
        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppResources.GiveRating);
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", session.getUserId());
                params.put("mat_id", MaterialList.get(_position).getMaterialId());
                // The float is sent in Java's text form, e.g. 4 becomes "4.0" and 3.5 becomes
                // "3.5".
                params.put("rating", "" + rating);
                mProgressBar.setVisibility(View.VISIBLE);
                return params;
            }

            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                mProgressBar.setVisibility(View.GONE);
                int status = mJsonObject.optInt("status");
                // Status 0 counts as success. Any other status keeps the dialog open and shows a
                // generic error.
                if (status == 0) {  // success
                    mDialog.dismiss();

                    String updatedRating = mJsonObject.optString("new_rate");
                    float newRatingFloat;
                    if (updatedRating != null && updatedRating.length() > 0) {
                        newRatingFloat = Float.parseFloat(updatedRating);
                    }
                    // The model is changed in place. The user's own rating is stored, and the
                    // average becomes the server's "new_rate" text, which is empty if the key is
                    // missing, and bind then shows zero stars for it.
                    objMaterial = MaterialList.get(_position);
                    objMaterial.setUserRating("" + rating);
                    objMaterial.setRatings(updatedRating);
                    // The rater count is updated only when the server sends a non-empty value.
                    if (mJsonObject.optString("rate_by_people") != null && mJsonObject.optString("rate_by_people").length() > 0) {
                        objMaterial.setRateByPeople(mJsonObject.optString("rate_by_people"));
                    }
                    MaterialList.set(_position, objMaterial);
                    notifyDataSetChanged();

                    String message = mJsonObject.optString("msg");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.v_error_give_rating), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnErrorListener(String message) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
        mRequest.Execute(queue);
    }

    // Display Material Description
    public void showPopupForMaterialDescription(String title, String description) {
        // The dialog can be cancelled and has no buttons, so back or an outside tap closes it.
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_popup_display_description);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.setCancelable(true);

        dialog.getWindow().setAttributes(lp);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.popup_display_description_tv_title);
        TextView tvDescription = (TextView) dialog.findViewById(R.id.popup_display_description_tv_description);

        // The title is uppercased with the default locale. The description is shown as given.
        tvTitle.setText(title.toUpperCase());
        tvDescription.setText(description);

        dialog.show();
    }

    // Download Popup
    public void showPopupForDownloadMaterial(final String File_URL, final String MaterialId, final int pos) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_popup_confirmation);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog can't be cancelled, so only Download or Cancel closes it.
        dialog.setCancelable(false);

        dialog.getWindow().setAttributes(lp);

        Button btnOk = (Button) dialog.findViewById(R.id.popup_confirmation_btn_download);
        Button btnCancel = (Button) dialog.findViewById(R.id.popup_confirmation_btn_cancel);
        ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.popup_progressbar);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.preventDoubleClick(v);
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.preventDoubleClick(v);
                    String Local_File_Path = "";
                    if (File_URL != null && File_URL.length() > 0) {
                        // The local path is the material folder plus the URL's last path segment.
                        // It stays empty for a null or empty URL.
                        Local_File_Path = CommonUtil.getMaterialPath(mContext) + File_URL.substring(File_URL.lastIndexOf('/') + 1, File_URL.length());
                        Log.e("Full Path", "" + File_URL);
                        Log.e("Local Image Path", "" + Local_File_Path);
                    }

                    // DownloadManager downloads in the background and shows a notification while
                    // running and after it completes.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(File_URL));
                    request.setTitle("StudyShelf");
                    request.setDescription("File is being Downloaded...");
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    String nameOfFile = File_URL.substring(File_URL.lastIndexOf('/') + 1, File_URL.length());
                    String dir = CommonUtil.getMaterialPath(mContext);
                    Log.e("Dir Path", dir);
                    // DownloadManager writes the file into the material folder, where the lists
                    // look for it, under nameOfFile.
                    request.setDestinationInExternalPublicDir(CommonUtil.setMaterialPath(mContext), nameOfFile);
                    // enqueue returns the id that identifies this download in later broadcasts.
                    DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                    // Completion is handled by the receiver the fragment registers with the
                    // download id, material id, position and local path.
                    long downloadId = manager.enqueue(request);

                    // Register the receiver
                    if (mFragment instanceof MaterialListFragment) {
                        ((MaterialListFragment) mFragment).RegisterReceiver(MaterialId, pos, Local_File_Path);
                    } else if (mFragment instanceof MaterialStoreListFragment) {
                        ((MaterialStoreListFragment) mFragment).pendingDownloadId = downloadId;
                        ((MaterialStoreListFragment) mFragment).RegisterReceiver(MaterialId, pos, Local_File_Path);
                    }

                    // The dialog closes as soon as the download is queued. Progress is shown only
                    // in the system notification.
                    dialog.dismiss();
            }
        });
        dialog.show();
    }
}
