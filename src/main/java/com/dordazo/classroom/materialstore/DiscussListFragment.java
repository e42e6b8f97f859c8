/*
 * Shows one material's details above a list of discussion comments, and lets the user post a
 * comment, rate the material, add it to or remove it from the watchlist, share it, and download or
 * open its file. newInstance stores the store and material models as serialized arguments.
 * onCreate reads them back, and onCreateView builds the views once and wires every listener. Each
 * API_ method sends a VolleyStringRequest: its OnPreExecute builds the POST parameters and shows
 * progress, and OnSuccessListener or OnErrorListener updates the views. A download goes through
 * showPopupForDownloadMaterial, which queues a DownloadManager job. RegisterReceiver saves that
 * job's material id and path, and the completion receiver then calls API_IncreaseDownloadCount,
 * which switches the button to OPEN; onDestroy unregisters the receiver.
 */
package com.dordazo.classroom.materialstore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dordazo.R;
import com.dordazo.classroom.adapter.material.DiscussListAdapter;
import com.dordazo.classroom.model.DiscussionModel;
import com.dordazo.classroom.model.MaterialListModel;
import com.dordazo.classroom.model.MaterialStoreModel;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.common.AppConfig;
import com.dordazo.common.Utility;
import com.dordazo.common.utils.CircleTransform;
import com.dordazo.common.utils.MyProgressDialog;
import com.dordazo.common.utils.Utils;
import com.dordazo.common.utils.Validations;
import com.dordazo.webservice.VolleyResponseListener;
import com.dordazo.webservice.VolleyStringRequest;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses mActivity, mContext, pDialog, queue and session from BaseFragment; every server call in
 * this class runs on that shared queue and sends the current user's id taken from session.
 */
public class DiscussListFragment extends BaseFragment {

    /**
     * Bundle keys shared by newInstance and onCreate; the two must match, or onCreate reads null
     * and the default models are replaced by null.
     */
    private final static String ARG_MATERIAL = "material_list";
    private final static String ARG_MATERIAL_DETAIL = "material_detail";

    ListView lvDiscuss;
    ProgressBar mProgressBar;
    DiscussListAdapter adapter;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Reused as a scratch object while parsing; it is reassigned to a fresh model for every JSON
     * row, so each list entry is a distinct object.
     */
    DiscussionModel objDiscuss = new DiscussionModel();
    /**
     * Backing list handed to the adapter; API_GetDiscussion replaces it with a new list on every
     * successful fetch, and refresh clears it.
     */
    ArrayList<DiscussionModel> DiscussList = new ArrayList<>();

    MaterialStoreModel objMaterialStore = new MaterialStoreModel();
    MaterialListModel objMaterial = new MaterialListModel();

    ViewGroup lvHeader, lvFooter;
    ImageView ivUserImage, ivShare, ivWatchList;
    Button btnPostComment;
    TextView tvMaterialName, tvStatus, tvUserName, tvIndex, tvStoreName, tvStoreCreatedOn, tvDescription, tvDownloadCounts,
            tvAverageRating, tvDownloadOpen, tvWatchList, tvMaterialType, tvNoDiscussFound;

    LinearLayout llDownloadOrOpen, llWatchList, llWatchListDownload;
    RatingBar rbMaterial;
    /**
     * Reset to false each time the rating popup opens and set to true when that popup's bar
     * changes; the submit button is refused while it is false.
     */
    private boolean isRated = false;
    /**
     * Copied from the model in onCreateView and flipped only after the server reports status 0, so
     * it selects both the endpoint in API_AddRemoveWatchList and the watchlist icon.
     */
    private boolean isAddedToWatchList = false;
    /**
     * The user's own rating: parsed from the model, used to seed the rating popup, and updated
     * live by that popup's bar even if the popup is then cancelled.
     */
    private float givenRating = 0;
    private float averageRating = 0;
    /**
     * Cached so that later onCreateView calls, for example after coming back from the back stack,
     * reuse the inflated views instead of inflating again.
     */
    private View mainView;
    private LinearLayoutManager mLayoutManager;

    /**
     * Serializable arguments survive the fragment being recreated by the system, which a
     * constructor parameter would not.
     */
    public static DiscussListFragment newInstance(MaterialStoreModel MaterialStore, MaterialListModel MaterialList) {
        DiscussListFragment fragment = new DiscussListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MATERIAL, MaterialStore);
        args.putSerializable(ARG_MATERIAL_DETAIL, MaterialList);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * models travel only through the arguments bundle.
     */
    public DiscussListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep the empty models built at declaration.
        if (getArguments() != null) {
            objMaterialStore = (MaterialStoreModel) getArguments().getSerializable(ARG_MATERIAL);
            objMaterial = (MaterialListModel) getArguments().getSerializable(ARG_MATERIAL_DETAIL);
            Log.e("StoreID of DiscussList", "=>" + objMaterialStore.getStoreId());
            Log.e("MatID ", "=>" + objMaterial.getMaterialId());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates and looks up the views only on the first call. Later calls detach the cached
        // view from its old parent first, because a view with a parent cannot be returned again
        // and added to a new container.
        if (mainView == null) {

            mainView = inflater.inflate(R.layout.fragment_discuss_list, container, false);

            lvDiscuss = (ListView) mainView.findViewById(R.id.fragment_discuss_lv_comments);
            mProgressBar = (ProgressBar) mainView.findViewById(R.id.fragment_discuss_progressbar);

            LayoutInflater mInflater = mActivity.getLayoutInflater();

            // Inflated with the list as parent so that it gets list layout params, but not
            // attached. Adding it with isSelectable false keeps the header from reacting to item
            // clicks.
            lvHeader = (ViewGroup) mInflater.inflate(R.layout.header_discuss_list, lvDiscuss, false);
            lvDiscuss.addHeaderView(lvHeader, null, false);

            ivUserImage = (ImageView) mainView.findViewById(R.id.fragment_discuss_list_iv_user_image);
            tvUserName = (TextView) mainView.findViewById(R.id.fragment_discuss_list_tv_user_name);
            tvIndex = (TextView) mainView.findViewById(R.id.fragment_discuss_list_tv_index);
            tvStoreName = (TextView) mainView.findViewById(R.id.fragment_discuss_list_tv_store_name);
            tvStoreCreatedOn = (TextView) mainView.findViewById(R.id.fragment_discuss_list_tv_store_created_on);
            tvDescription = (TextView) mainView.findViewById(R.id.fragment_discuss_list_tv_description);
            tvNoDiscussFound = (TextView) mainView.findViewById(R.id.fragment_discuss_tv_no_comment_found);
            tvNoDiscussFound.setText(mActivity.getResources().getString(R.string.no_discuss_fount));

            tvMaterialName = (TextView) mainView.findViewById(R.id.fragment_discuss_list_tv_material_name);
            tvStatus = (TextView) mainView.findViewById(R.id.fragment_discuss_list_tv_status);
            tvDownloadCounts = (TextView) mainView.findViewById(R.id.fragment_discuss_list_tv_download_count);
            tvMaterialType = (TextView) mainView.findViewById(R.id.fragment_discuss_list_tv_type);
            tvAverageRating = (TextView) mainView.findViewById(R.id.fragment_discuss_list_tv_average_rating);
            tvDownloadOpen = (TextView) mainView.findViewById(R.id.fragment_discuss_list_tv_download_open);
            tvWatchList = (TextView) mainView.findViewById(R.id.fragment_discuss_list_tv_watchlist);

            llWatchList = (LinearLayout) mainView.findViewById(R.id.fragment_discuss_list_ll_watchlist);
            llDownloadOrOpen = (LinearLayout) mainView.findViewById(R.id.fragment_discuss_list_ll_download_open);
            llWatchListDownload = (LinearLayout) mainView.findViewById(R.id.fragment_discuss_list_ll_watchlist_download);

            ivWatchList = (ImageView) mainView.findViewById(R.id.fragment_discuss_list_iv_watchlist);
            ivShare = (ImageView) mainView.findViewById(R.id.fragment_discuss_list_iv_share);

            rbMaterial = (RatingBar) mainView.findViewById(R.id.fragment_discuss_list_ratingBar);
            btnPostComment = (Button) mainView.findViewById(R.id.fragment_discuss_list_btn_post_comment);

            // The four colours cycle in the pull-to-refresh spinner.
            mSwipeRefreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.activity_main_swipe_refresh_layout);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.popup_red, R.color.popup_yellowGreen, R.color.popup_orange, R.color.popup_sky);

        } else if (mainView != null && mainView.getParent() != null) {
            ((ViewGroup) mainView.getParent()).removeView(mainView);
        }

        // Runs on every view creation, including a reused view, so comments reload each time the
        // screen is shown; offline, the list keeps whatever it already holds.
        if (Utility.isOnline(mContext)) {
            API_GetDiscussion();
        }

        // Loads the poster's avatar as a circle cropped to the "thirty" dimension on each side,
        // and shows the launcher icon while it loads or when it fails.
        String image = objMaterial.getUserImage();
        if (image != null && image.length() > 0) {
            Picasso.with(mContext)
                    .load(image)
                    .centerCrop()
                    .resize((int) mContext.getResources().getDimension(R.dimen.thirty), (int) mContext.getResources().getDimension(R.dimen.thirty))
                    .noFade().transform(new CircleTransform())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(ivUserImage);

        } else {
            // With no image URL, the launcher icon goes through the same circle transform and
            // size, so both cases look alike.
            Picasso.with(mContext).load(R.mipmap.ic_launcher).noFade().transform(new CircleTransform()).centerCrop().resize((int) mContext.getResources().getDimension(R.dimen.thirty), (int) mContext.getResources().getDimension(R.dimen.thirty)).into(ivUserImage);
        }

        tvIndex.setText(objMaterialStore.getIndex());
        tvStoreName.setText(objMaterialStore.getStoreName());
        tvStoreCreatedOn.setText(objMaterialStore.getOnCreate());
        tvUserName.setText(objMaterial.getUserName());

        tvUserName.setText(objMaterial.getUserName());
        tvMaterialType.setText(objMaterial.getFileType());
        tvMaterialName.setText(objMaterial.getMaterialName());


        // A null or empty description shows " - " so that the field never collapses to nothing.
        if (objMaterial.getMaterialDescription() != null && objMaterial.getMaterialDescription().length() > 0) {
            tvDescription.setText(objMaterial.getMaterialDescription());
        } else {
            tvDescription.setText(" - ");
        }

        // The downloaded flag decides the button text and background; API_IncreaseDownloadCount
        // later sets the same OPEN state after a download finishes.
        if (objMaterial.isDownloaded()) {
            Log.e("File Open", "File Open");
            tvDownloadOpen.setText(mContext.getResources().getString(R.string.OPEN));
            llWatchListDownload.setBackgroundColor(mContext.getResources().getColor(R.color.bg_blue_transparent));
        } else {
            Log.e("File Download", "File Download");
            tvDownloadOpen.setText(mContext.getResources().getString(R.string.DOWNLOAD));
            llWatchListDownload.setBackgroundColor(mContext.getResources().getColor(R.color.bg_light_gray));
        }

        isAddedToWatchList = objMaterial.isAddedToWatchlist();
        Log.e("isAddedToWatchList",">>"+isAddedToWatchList);

        // The icon mirrors isAddedToWatchList; the success branch of API_AddRemoveWatchList swaps
        // it in the same way.
        if (!isAddedToWatchList) {
            ivWatchList.setImageResource(R.drawable.ic_watchlist);
        } else {
            ivWatchList.setImageResource(R.drawable.ic_watchlist_added);
        }

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a material named "Algebra Notes" the subject is "Algebra Notes available on
                // " plus the app name, and the body adds a store link built from this app's
                // package name.
                String Subject = objMaterial.getMaterialName() + " available on "+mContext.getResources().getString(R.string.app_name);
                String Body = Subject + "\nDownload app now: https://play.google.com/store/apps/details?id=" + mContext.getPackageName();

                ShareText(Subject, Body);
            }
        });


        // Only the exact string "1" counts as premium; every other value shows the free status.
        if (objMaterial.getIsPremium().equals("1")) {
            tvStatus.setText(mContext.getResources().getString(R.string.status_premium));
        } else {
            tvStatus.setText(mContext.getResources().getString(R.string.status_free));
        }

        // The count is shown as the server sent it, with no formatting.
        tvDownloadCounts.setText(objMaterial.getDownloadCount());

        // A null or empty rating leaves givenRating at 0; "3.5" becomes 3.5f. Text that is not a
        // number would make parseFloat throw NumberFormatException.
        if (objMaterial.getUserRating() != null && objMaterial.getUserRating().length() > 0) {
            givenRating = Float.parseFloat(objMaterial.getUserRating());
        }

        // With ratings "4.2" and rate-by "17" this shows "Average 4.2 (17)"; API_GiveRating
        // rewrites the same text after a successful rating.
        tvAverageRating.setText("Average " + objMaterial.getRatings() + " (" + objMaterial.getRateByPeople() + ")");
        objMaterial.getRatings();
        // The bar shows the user's own rating, not the average shown in the text above.
        rbMaterial.setRating(givenRating);

        // Returning false leaves the touch to the RatingBar itself. The popup is opened once, when
        // the bar is first touched.
        rbMaterial.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    showPopupForCreateStore();
                return false;
            }
        });

        // The adapter starts on the current list, which may still be empty when the fetch above
        // has not returned yet.
        adapter = new DiscussListAdapter(mActivity, DiscussList);
        lvDiscuss.setAdapter(adapter);

        btnPostComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupForEnterComment();
            }
        });


        // Works only online. The dialog text is chosen from the current state, and the positive
        // button calls API_AddRemoveWatchList, which reads isAddedToWatchList again when it runs.
        llWatchList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utility.isOnline(mContext)) {
                    CommonUtil.eventCall("Add to watchlist activity in store");
                    String Title, Msg, positive_btn, negative_btn;

                    if (!isAddedToWatchList) {
                        Title = "ADD TO WATCHLIST";
                        Msg = "Are you sure to add these Material into your watchlist?";
                        positive_btn = "ADD";
                        negative_btn = "CANCEL";
                    } else {
                        Title = "DISCARD FROM WATCHLIST";
                        Msg = "Are you sure to discard these Material from your watchlist?";
                        positive_btn = "DISCARD";
                        negative_btn = "CANCEL";
                    }

                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(Title)
                            .setMessage(Msg)
                            .setPositiveButton(positive_btn, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    API_AddRemoveWatchList();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(negative_btn, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        });

        // The file is usable only when isAccessible is exactly "1"; any other value, or null,
        // shows the premium message instead.
        llDownloadOrOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.eventCall("download material from library");
                if (objMaterial.getIsAccessible() != null && (objMaterial.getIsAccessible().equals("1"))) {
                    String File_URL = objMaterial.getFilePath();

                    // Marked as downloaded: it tries to open the local copy, and falls back to
                    // downloading again when the file is not on disk.
                    if (objMaterial.isDownloaded()) {
                        Log.e("File Open", "File Open");
                        // The local path is "CC/MaterialStore/" plus the file name guessed from the URL. For
                        // example, ".../files/notes.pdf" gives "CC/MaterialStore/notes.pdf". It
                        // has to name the same folder the download writes to in
                        // showPopupForDownloadMaterial, or the file will not be found.
                        String Local_File_Path = "CC/MaterialStore/" + URLUtil.guessFileName(File_URL, null, MimeTypeMap.getFileExtensionFromUrl(File_URL));
                        Log.e("Local File Path", "" + Local_File_Path);

                        // The path is resolved under the public external storage root, for example
                        // /storage/emulated/0/CC/MaterialStore/notes.pdf.
                        File mFile = Environment.getExternalStoragePublicDirectory(Local_File_Path);
                        // The generic type stays in place when none of the branches below picks a
                        // more exact one, including when an error toast is shown.
                        String type = "*/*";

                        // Image materials are recognised by comparing the model's file type with
                        // the image string resource, not by the extension.
                        if (objMaterial.getFileType().equals(mContext.getResources().getString(R.string.file_type_image))) {
                            type = "image/*";
                        } else {
                            // Takes the text after the last slash: for ".../a/report.v2.pdf" the
                            // name is "report.v2.pdf", and splitting it gives [report, v2, pdf],
                            // so the extension is "pdf".
                            String nameOfFile = File_URL.substring(File_URL.lastIndexOf('/') + 1);
                            Log.e("FileName", "=>" + nameOfFile);
                            if (nameOfFile.contains(".")) {
                                try {
                                    // The dot is escaped because split takes a regular expression,
                                    // in which a bare dot matches any character.
                                    String[] extension = nameOfFile.split("\\.");

                                    if (extension.length > 0) {
                                        Log.e("FileExtension", extension.length + "=>" + extension[extension.length - 1]);
                                        String ext = extension[extension.length - 1];

                                        if (ext.equals("doc")) {
                                            type = "application/msword";
                                        } else if (ext.equals("docx")) {
                                            type = "application/msword";
                                        } else if (ext.equals("ppt")) {
                                            type = "application/vnd.ms-powerpoint";
                                        } else if (ext.equals("pptx")) {
                                            type = "application/vnd.ms-powerpoint";
                                        } else if (ext.equals("pdf")) {
                                            type = "application/pdf";
                                        } else if (ext.equals("xls")) {
                                            type = "application/vnd.ms-excel";
                                        } else if (ext.equals("rtf")) {
                                            type = "application/rtf";
                                        } else {
                                            Log.e("FileExtension", "No File Extension Found");
                                            type = "application/*";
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
                                // A name with no dot shows the toast, yet the existence check
                                // below still runs with the generic type.
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.v_file_not_properly_downloaded), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // An existing file is opened with an ACTION_VIEW chooser. A missing one,
                        // for example deleted by the user, is downloaded again when the URL has a
                        // web scheme.
                        if (mFile.exists()) {
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            Log.e("Type", "--->" + type);
                            i.setDataAndType(Uri.fromFile(mFile), type);
                            // NEW_TASK lets the activity start from a plain Context as well as
                            // from an activity.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                // startActivity throws when no installed app handles the type; the
                                // catch turns that into a toast instead of a crash.
                                mContext.startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "No application found to open file", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (File_URL.contains("http://") || File_URL.contains("https://")||
                                    File_URL.contains("HTTP://") || File_URL.contains("HTTPS://")) {
                                // When offline nothing happens and no message is shown.
                                if (Utility.isOnline(mContext))
                                    showPopupForDownloadMaterial(File_URL, objMaterial.getMaterialId());
                            } else {
                                Toast.makeText(mContext, "Invalid File URL", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Log.e("File Download", "File Download");
                        if (File_URL.contains("http://") || File_URL.contains("https://")||
                                File_URL.contains("HTTP://") || File_URL.contains("HTTPS://")) {
                            if(Utility.isOnline(mContext))
                                showPopupForDownloadMaterial(File_URL, objMaterial.getMaterialId());
                        } else {
                            Toast.makeText(mContext, "Invalid File URL", Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.v_premium_material), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Clears both the adapter and the list before fetching. Offline, the spinner is stopped at
        // once, because no request will come back to stop it.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (adapter != null)
                    adapter.clear();
                DiscussList.clear();
                if (Utility.isOnline(mContext))
                    API_GetDiscussion();
                else
                    mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unregisters only when RegisterReceiver has registered, since unregistering an unknown
        // receiver throws. This is done in onDestroy, not when the view goes away, so a download
        // finishing while the view is gone is still counted.
        if (isReceiverRegistered) {
            mActivity.unregisterReceiver(onCompleteInDiscussList);
            isReceiverRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * The chooser is titled with the app name; the subject and body go in the standard ACTION_SEND
     * extras as plain text.
     */
    public void ShareText(String Subject, String Body) {

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Subject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Body);
        mContext.startActivity(Intent.createChooser(sharingIntent, mContext.getResources().getString(R.string.app_name)));
    }

    /**
     * POSTs mat_id and rebuilds the comment list from the "info" array of the reply. The progress
     * dialog is created in OnPreExecute and both callbacks dismiss it, so they depend on
     * OnPreExecute having run first.
     */
    public void API_GetDiscussion() {

        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.GetDiscussionList);
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {

                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // A new list object on every success, so an adapter created earlier still points
                // at the old list until it is replaced.
                DiscussList = new ArrayList<DiscussionModel>();

                // A missing or empty "info" array shows the no-discussion text and leaves the list
                // empty.
                JSONArray arrayTable = mJsonObject.optJSONArray("info");
                if (arrayTable != null && arrayTable.length() > 0) {

                    tvNoDiscussFound.setVisibility(View.GONE);

                    for (int i = 0; i < arrayTable.length(); i++) {
                        // optString gives "" for a missing key, so an incomplete row still
                        // produces a model with empty fields.
                        JSONObject tObject = arrayTable.optJSONObject(i);

                        objDiscuss = new DiscussionModel();
                        objDiscuss.setUserId(tObject.optString("user_id"));
                        objDiscuss.setProfilePic(tObject.optString("profile_pic"));
                        objDiscuss.setPostedOn(tObject.optString("PostedOn"));
                        objDiscuss.setPostedBy(tObject.optString("posted_by"));
                        objDiscuss.setMessage(tObject.optString("message"));
                        objDiscuss.setLocation(tObject.optString("user_city"));

                        DiscussList.add(objDiscuss);
                    }

                    if (adapter != null) {
                        adapter = new DiscussListAdapter(mActivity, DiscussList);
                        lvDiscuss.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    tvNoDiscussFound.setVisibility(View.VISIBLE);
                }

                // Stops the pull-to-refresh spinner in both branches, whether or not any comments
                // came back.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mat_id", objMaterial.getMaterialId());
                // Shown before the request is queued; the success and error callbacks dismiss it.
                pDialog = new MyProgressDialog(mActivity, getResources().getString(R.string.please_wait));
                pDialog.show();
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                if (pDialog.isShowing())
                    pDialog.dismiss();

                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();

                // On error the list keeps what it had before, and the empty text follows its size.
                if (DiscussList.size() > 0) {
                    tvNoDiscussFound.setVisibility(View.GONE);
                } else {
                    tvNoDiscussFound.setVisibility(View.VISIBLE);
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        mRequest.Execute(queue);
    }

    /**
     * Not cancellable, so only the cancel button or a successful post closes it. The progress bar
     * belongs to this popup and is passed to API_PostComment.
     */
    public void showPopupForEnterComment() {

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_popup_post_comment);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(lp);

        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.popup_ll_main);
        Button btnOk = (Button) dialog.findViewById(R.id.popup_post_comment_btn_post_comment);
        Button btnCancel = (Button) dialog.findViewById(R.id.popup_post_comment_btn_cancel);
        final EditText etComment = (EditText) dialog.findViewById(R.id.popup_post_comment_et_comment);
        final ProgressBar mProgressBar = (ProgressBar) dialog.findViewById(R.id.popup_progressbar);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a fast second tap acting twice.
                Utils.preventDoubleClick(view);
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.preventDoubleClick(v);
                String str_Comment = etComment.getText().toString().trim();

                // Input is trimmed first, so whitespace-only text such as "   " becomes "" and is
                // refused with a toast.
                if (str_Comment == null || str_Comment.length() == 0) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.v_please_enter_comment), Toast.LENGTH_SHORT).show();
                } else {
                    // The request is sent only when this check returns true.
                    if (Validations.isInternetAvailable(mContext, true)) {
                        API_PostComment(str_Comment, mProgressBar, dialog);
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * POSTs user_id, mat_id and the message. Status 0 closes the popup, shows the server's msg and
     * reloads the whole list. Any other status only hides the spinner, leaving the popup open with
     * no message.
     */
    public void API_PostComment(final String comment, final ProgressBar mProgressBar, final Dialog mDialog) {

        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.AddDiscussionComment);
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {

                mProgressBar.setVisibility(View.GONE);
                int status = mJsonObject.optInt("status");

                if (status == 0) {
                    mDialog.dismiss();
                    String msg = mJsonObject.optString("msg");
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                    // Clears the shown rows before the reload so that old comments are not
                    // displayed twice.
                    if (adapter != null)
                        adapter.clear();
                    if (Validations.isInternetAvailable(mActivity, true))
                        API_GetDiscussion();
                }
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", session.getUserId());
                params.put("mat_id", objMaterial.getMaterialId());
                params.put("message", comment);
                mProgressBar.setVisibility(View.VISIBLE);
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
        mRequest.Execute(queue);
    }

    /**
     * The rating popup, opened from the main rating bar's touch listener. It can be cancelled, and
     * the chosen value is sent through API_GiveRating.
     */
    public void showPopupForCreateStore() {

        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_popup_give_rating);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog.setCancelable(true);
        dialog.getWindow().setAttributes(lp);

        // Reset so that submit needs a change made in this popup; a value changed in an earlier
        // popup does not count.
        isRated = false;

        final Button btnOk = (Button) dialog.findViewById(R.id.popup_give_rating_btn_submit);
        final Button btnCancel = (Button) dialog.findViewById(R.id.popup_give_rating_btn_cancel);
        final RatingBar giveRating = (RatingBar) dialog.findViewById(R.id.popup_give_rating_ratingBar);
        final ProgressBar mProgressBar = (ProgressBar) dialog.findViewById(R.id.popup_progressbar);

        // Seeded before the listener is attached, so this call does not mark the popup as rated.
        giveRating.setRating(givenRating);

        giveRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean b) {
                isRated = true;
                // givenRating changes at once, so the next popup starts from this value even when
                // the popup is cancelled without submitting.
                givenRating = rating;
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.preventDoubleClick(view);
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.preventDoubleClick(v);
                // Submitting without touching the bar shows a prompt instead of re-sending the old
                // rating.
                if (!isRated) {
                    Toast.makeText(mActivity, getResources().getString(R.string.v_please_give_rating), Toast.LENGTH_SHORT).show();
                } else {
                    if (Validations.isInternetAvailable(mActivity, true)) {
                        API_GiveRating(givenRating, mProgressBar, dialog);
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * POSTs user_id, mat_id and the rating as text. Status 0 updates the main bar, the stored user
     * rating and the average text. Any other status shows a generic error and leaves the popup
     * open.
     */
    public void API_GiveRating(final float rating, final ProgressBar mProgressBar, final Dialog mDialog) {

        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.GiveRating);
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {

                mProgressBar.setVisibility(View.GONE);
                int status = mJsonObject.optInt("status");

                if (status == 0) {
                    mDialog.dismiss();
                    rbMaterial.setRating(rating);
                    String message = mJsonObject.optString("msg");
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();

                    // Stored as float text, so 4.0f becomes "4.0".
                    objMaterial.setUserRating(rating + "");
                    String updatedRating = mJsonObject.optString("new_rate");

                    // The rater count is updated only when the reply has a non-empty value;
                    // otherwise the old count stays.
                    if (mJsonObject.optString("rate_by_people") != null && (mJsonObject.optString("rate_by_people").length() > 0)) {
                        objMaterial.setRateByPeople(mJsonObject.optString("rate_by_people"));
                    }

                    // With new_rate "4.1" and a rater count of "18" this shows "Average 4.1 (18)";
                    // a missing new_rate shows "Average  (18)".
                    tvAverageRating.setText("Average " + updatedRating + " (" + objMaterial.getRateByPeople() + ")");

                } else {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.v_error_give_rating), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", session.getUserId());
                params.put("mat_id", objMaterial.getMaterialId());
                params.put("rating", rating + "");
                mProgressBar.setVisibility(View.VISIBLE);
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
        mRequest.Execute(queue);
    }

    /**
     * Picks the endpoint from the state at call time: remove when the material is already on the
     * watchlist, add otherwise. Both requests send the same parameters.
     */
    public void API_AddRemoveWatchList() {

        VolleyStringRequest mRequest;

        if (isAddedToWatchList) {
            mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.RemoveFromWatchlist);
            Log.e("Request called Removed", ">>" + AppConfig.RemoveFromWatchlist);
        } else {
            mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.AddToWatchlist);
            Log.e("Request called Add", ">>" + AppConfig.AddToWatchlist);
        }

        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {

                int status = mJsonObject.optInt("status");

                // Status 0 sets the icon from the old state and then flips it, so this order
                // decides which icon is shown.
                if (status == 0) {

                    // This endpoint's message is read from "info", not from "msg" as the other
                    // calls do.
                    String message = mJsonObject.optString("info");
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();

                    if (isAddedToWatchList) {
                        ivWatchList.setImageResource(R.drawable.ic_watchlist);
                    } else {
                        ivWatchList.setImageResource(R.drawable.ic_watchlist_added);
                    }

                    isAddedToWatchList = !isAddedToWatchList;
                } else {
                    // On failure the state is unchanged, and the message names the action that was
                    // attempted.
                    if (isAddedToWatchList) {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.v_error_removing_watch_list), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.v_error_adding_watch_list), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", session.getUserId());
                params.put("mat_id", objMaterial.getMaterialId());
                Log.e("PARAMS Add or discard", ">>" + params.toString());
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
        mRequest.Execute(queue);
    }


    /**
     * Passes results straight to the base class; the fragment handles no request codes itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks for confirmation and then queues the file with the system DownloadManager. The material
     * id and local path are handed to RegisterReceiver so that the completion broadcast can count
     * the download.
     */
    public void showPopupForDownloadMaterial(final String File_URL, final String MaterialId) {

        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.custom_popup_confirmation);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(lp);

        Button btnOk = (Button) dialog.findViewById(R.id.popup_confirmation_btn_download);
        Button btnCancel = (Button) dialog.findViewById(R.id.popup_confirmation_btn_cancel);
        ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.popup_progressbar);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.preventDoubleClick(view);
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.preventDoubleClick(view);

                // For ".../files/notes.pdf" this gives "CC/MaterialStore/notes.pdf". An empty URL
                // leaves it as "", which the receiver later reports as a failed download.
                String Local_File_Path = "";

                if (File_URL != null && File_URL.length() > 0) {
                    Local_File_Path = "CC/MaterialStore/" + File_URL.substring(File_URL.lastIndexOf('/') + 1, File_URL.length());
                    Log.e("Full Path", "" + File_URL);
                    Log.e("Local Image Path", "" + Local_File_Path);
                }

                // The notification stays visible while downloading and after completion. The media
                // scanner is allowed to index the file, and the file is written to the public
                // "/CC/MaterialStore" folder under the name guessed from the URL.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(File_URL));
                request.setTitle("StudyDesk");
                request.setDescription("File is being Downloaded...");
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                String nameOfFile = URLUtil.guessFileName(File_URL, null, MimeTypeMap.getFileExtensionFromUrl(File_URL));
                String dir = "/CC/MaterialStore";
                Log.e("Dir Path", dir);
                request.setDestinationInExternalPublicDir(dir, nameOfFile);
                DownloadManager manager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                // Saves the id that the receiver compares against; queuing another download before
                // this one finishes replaces it.
                pendingDownloadId = manager.enqueue(request);

                // Saved and registered after enqueue, so a receiver is in place before the system
                // reports this download as complete.
                RegisterReceiver(MaterialId, Local_File_Path);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * POSTs mat_id and, on status 0, reads download_count from the first "info" element. It then
     * marks the model as downloaded and switches the button to OPEN with the blue background.
     */
    public void API_IncreaseDownloadCount(final String MaterialId) {

        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.UpdateDownloadCount);
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                // Skips the view updates when the fragment is no longer attached, which can happen
                // because the reply follows a broadcast that arrives at any time.
                if (isAdded()) {
                    // This is the fragment's own progress bar, not one inside a popup.
                    mProgressBar.setVisibility(View.GONE);
                    int status = mJsonObject.optInt("status");
                    if (status == 0) {
                        JSONArray array = mJsonObject.optJSONArray("info");
                        String downloadCount = array.optJSONObject(0).optString("download_count");
                        Log.e("Download Count", "=>" + downloadCount);
                        objMaterial.setDownloadCount(downloadCount);
                        objMaterial.setDownloaded(true);

                        tvDownloadCounts.setText(objMaterial.getDownloadCount());
                        tvDownloadOpen.setText(mActivity.getResources().getString(R.string.OPEN));
                        llWatchListDownload.setBackgroundColor(mContext.getResources().getColor(R.color.bg_blue_transparent));
                    }
                }
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mat_id", MaterialId);
                mProgressBar.setVisibility(View.VISIBLE);
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
        mRequest.Execute(queue);
    }

    /**
     * Tracks registration so that RegisterReceiver registers at most once and onDestroy
     * unregisters only what was registered.
     */
    boolean isReceiverRegistered = false;
    /**
     * -1 means no download is awaited; it also matches the default of getLongExtra, so a broadcast
     * without an id is ignored.
     */
    long pendingDownloadId = -1;
    /**
     * This receiver reacts only to the DOWNLOAD_COMPLETE broadcast of the download last queued
     * here. It takes the material id and path from preferences.
     */
    BroadcastReceiver onCompleteInDiscussList = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {

            long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (pendingDownloadId == -1 || completedId != pendingDownloadId) {
                return;
            }
            // Cleared before any work, so a repeated broadcast for the same id does nothing.
            pendingDownloadId = -1;

            // Reads the values that RegisterReceiver saved in the "DownloadIDS" preferences file;
            // only the latest pair is kept.
            SharedPreferences sharedpreferences = mActivity.getSharedPreferences("DownloadIDS", Context.MODE_PRIVATE);
            String savedMaterialIds = sharedpreferences.getString("savedId", "");
            String FilePath = sharedpreferences.getString("filePath", "");

            // A non-empty path counts as success and triggers the count update; an empty path
            // shows the download error message.
            if (FilePath != null && FilePath.length() > 0) {
                if (Validations.isInternetAvailable(mActivity, true))
                    API_IncreaseDownloadCount(savedMaterialIds);
                File imgFile = new File(FilePath);
            } else {
                Validations.showMessage(mActivity, mActivity.getResources().getString(R.string.msg_error_in_downloading));
            }
        }
    };

    /**
     * Saves the material id and path and then makes sure the completion receiver is registered.
     * commit writes synchronously, so both values are on disk before the broadcast can read them.
     */
    public void RegisterReceiver(String materialId, String filePath) {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        SharedPreferences settings = mActivity.getSharedPreferences("DownloadIDS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("savedId", materialId);
        editor.putString("filePath", filePath);
        editor.commit();

        // Registered once: each further registration would handle every broadcast once more.
        if (!isReceiverRegistered) {
            mActivity.registerReceiver(onCompleteInDiscussList, filter);
            isReceiverRegistered = true;
        }
    }

}
