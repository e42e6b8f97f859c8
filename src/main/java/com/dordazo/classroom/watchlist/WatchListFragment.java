/*
 * Shows the session user's watch list of materials in a grid, with a search box, pull-to-refresh
 * and an offline fallback. ResetMaterialList either posts the user id to the watch-list endpoint,
 * caching the reply under "watchlist" plus that id, or parses the cached reply. fillWatchList then
 * turns the "info" array into rows for the inner adapter. The fragment and its adapter share one
 * MaterialList object, so filtering in the adapter changes what the fragment counts. Downloads
 * start in the adapter's openAndDownload and go through DownloadManager; onComplete reports them
 * to the server and reloads the list.
 */
package com.dordazo.classroom.watchlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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
import com.android.volley.toolbox.ImageLoader;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.adapter.material.MaterialListFragment;
import com.dordazo.classroom.materialstore.BaseFragment;
import com.dordazo.classroom.materialstore.FragmentHelperActivity;
import com.dordazo.classroom.materialstore.MaterialStoreListFragment;
import com.dordazo.classroom.model.MaterialListModel;
import com.dordazo.classroom.model.MaterialStoreModel;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.common.AppConfig;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Utility;
import com.dordazo.common.utils.CircleTransform;
import com.dordazo.common.utils.FileDownloader;
import com.dordazo.common.utils.MyProgressDialog;
import com.dordazo.common.utils.Utils;
import com.dordazo.common.utils.Validations;
import com.dordazo.webservice.VolleyResponseListener;
import com.dordazo.webservice.VolleySetup;
import com.dordazo.webservice.VolleyStringRequest;
import com.dordazo.webserviceConstant.AppResources;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WatchList fragment. This Fragment lists the materials in the user's watch list.
 */

public class WatchListFragment extends BaseFragment implements Serializable {
    private static final String ARG_MATERIAL = "material_list";
    EditText etSearch;
    GridView lvMaterial;
    TextView tvNoMaterialFound;
    ProgressBar mProgressBar;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Scratch reference reused by fillWatchList and API_IncreaseDownloadCount. After a fill it
     * points at the last row built.
     */
    MaterialListModel objMaterial = new MaterialListModel();
    /**
     * The same list object is handed to each MaterialListAdapter, whose filter clears and refills
     * it, so its size here is the number of rows that match the search. fillWatchList replaces it
     * with a new list before it builds a new adapter.
     */
    ArrayList<MaterialListModel> MaterialList = new ArrayList<>();
    MaterialListAdapter adapter;
    /**
     * Nothing in this class sets its fields. It is passed to every adapter built here, and the
     * adapter forwards it as the "objMaterialStore" extra when it opens the helper activity.
     */
    MaterialStoreModel objMaterialStore = new MaterialStoreModel();
    private LinearLayoutManager mLayoutManager;
    private View mainView;
    private AlertDialog alert;
    /**
     * True from the first RegisterReceiver call until onDestroy unregisters the receiver, so the
     * receiver is added at most once.
     */
    boolean isReceiverRegistered = false;
    /**
     * Id returned by DownloadManager.enqueue for the one download this fragment waits for, or -1
     * when none is pending. The adapter sets it just before calling RegisterReceiver, and
     * onComplete puts it back to -1 once the matching broadcast is handled.
     */
    long pendingDownloadId = -1;
    /**
     * This fires on any DownloadManager completion, because the filter matches only the action. It
     * reports the id, position and path RegisterReceiver saved last, once, for the pending
     * download only. Only one pending download is remembered, because a later RegisterReceiver
     * call overwrites the keys.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // A broadcast without an id yields -1, which the check below rejects along with any id
            // that is not the pending one.
            long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (pendingDownloadId == -1 || completedId != pendingDownloadId) {
                return;
            }
            // Cleared before the work below, so a second broadcast for the same id returns at the
            // check above and does nothing.
            pendingDownloadId = -1;
            // Reads the same "DownloadIDS" file that RegisterReceiver writes. Position 0 and an
            // empty path are the fallbacks when nothing was saved.
            SharedPreferences preferences = mActivity.getSharedPreferences("DownloadIDS", Context.MODE_PRIVATE);
            String savedMaterialIds = preferences.getString("savedId", "");
            int pos = preferences.getInt("position", 0);
            String FilePath = preferences.getString("filePath", "");
            Log.e("FilePath Stored", "=>" + FilePath);
            // Only the saved path decides the outcome. A non-empty path leads, when online, to the
            // server count update for the saved material id and row. An empty path, which is saved
            // when the file URL was empty, shows the download error instead.
            if (FilePath != null && FilePath.length() > 0) {
                if (Validations.isInternetAvailable(mActivity, true)) {
                    API_IncreaseDownloadCount(savedMaterialIds, pos);
                }
            } else {
                Validations.showMessage(mActivity, mActivity.getResources().getString(R.string.msg_error_in_downloading));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The inflated view is kept in a field, so the grid and its rows survive the view being
        // requested again. The view lookups, the empty-list text and the refresh colours are set
        // only on the first inflation.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_watchlist_list, container,
                    false);
            lvMaterial = (GridView) mainView.findViewById(R.id.fragment_watchlist_lv_watchlist);
            mProgressBar = (ProgressBar) mainView.findViewById(R.id.fragment_watchlist_progressbar);
            tvNoMaterialFound = (TextView) mainView.findViewById(R.id.fragment_watchlist_tv_no_watchlist_found);
            tvNoMaterialFound.setText(mActivity.getResources().getString(R.string.no_watchlist_found));

            etSearch = (EditText) mainView.findViewById(R.id.et_search);
            mSwipeRefreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.activity_main_swipe_refresh_layout);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.popup_red, R.color.popup_yellowGreen, R.color.popup_orange,
                    R.color.popup_sky);

        } else {
            // If we already have this view, detach it from its old parent
            // so it can be returned again.
            if (mainView != null) {
                // addView throws IllegalStateException for a child that still has a parent, so the
                // cached view must leave its old container first.
                if (mainView.getParent() != null)
                    ((ViewGroup) mainView.getParent()).removeView(mainView);
            }
        }


        // Loading starts before the adapter below exists. Online, the reply arrives later through
        // API_GetMaterials. Offline, the cache is parsed now, so fillWatchList has already
        // replaced MaterialList by the time the adapter below is built over it.
        ResetMaterialList();
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // Lowercased with the default locale. filter lowercases the query again and
                // compares it with names lowercased the same way, so matching ignores case.
                String text = etSearch.getText().toString().toLowerCase(Locale.getDefault());
                if (adapter != null)
                    adapter.filter(text);
                else {
                    lvMaterial.setSelection(0);
                }
                Log.i("Text is: ", " " + text);
                Log.i("after search size", "" + MaterialList.size());

                // MaterialList is the adapter's own list, so after filter its size is the number
                // of matches. A query that matches no name empties it and shows the empty message;
                // clearing the box refills it from the adapter's snapshot and hides the message
                // again.
                if (adapter != null) {
                    if (MaterialList.size() > 0) {
                        tvNoMaterialFound.setVisibility(View.GONE);
                    } else {
                        tvNoMaterialFound.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {


            }
        });


        // The adapter wraps the current MaterialList object itself, not a copy, which is what lets
        // the watcher above read the filtered count from MaterialList.
        adapter = new MaterialListAdapter(mActivity, this, MaterialList, objMaterialStore);
        lvMaterial.setAdapter(adapter);

        // A pull reloads through the same path as the first load. The spinner is stopped by
        // fillWatchList, by the request's error handler, or right away in the offline branch.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ResetMaterialList();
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
        // Checked first because unregistering a receiver that was never registered throws
        // IllegalArgumentException; the flag is then reset to match.
        if (isReceiverRegistered) {
            mActivity.unregisterReceiver(onComplete);
            isReceiverRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * Clears both the shown list and the adapter's snapshot, but only when the grid currently
     * shows rows, then reloads from the server when online or from the cached JSON otherwise.
     * Offline with no cache entry, the grid stays as cleared and only the spinner is stopped.
     */
    public void ResetMaterialList() {
        if (lvMaterial.getCount() > 0) {
            if (adapter != null) {
                MaterialList.clear();
                adapter.clear();
            }
        }
        if (Validations.isInternetAvailable(mActivity, true)) {
            etSearch.getText().toString().trim();

            API_GetMaterials();

            // Fetch Material... API call...

        } else {
            // Offline Mode

            if (SharedPreferenceUtil.contains("watchlist" + session.getUserId())) {
                // The key is "watchlist" plus the user id, the same key API_GetMaterials writes,
                // so each user id has its own cache entry. A cached string that is not valid JSON
                // is logged and leaves the grid unchanged.
                try {
                    fillWatchList(new JSONObject(SharedPreferenceUtil.getString("watchlist" + session.getUserId(), "")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Posts user_id to the watch-list endpoint. pDialog, session and queue are not declared in
     * this class, so they come from BaseFragment. The progress dialog is created only while the
     * fragment is attached, because getResources on a detached fragment throws
     * IllegalStateException.
     */
    public void API_GetMaterials() {
        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST,
                AppConfig.myWatchlist);

        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {

            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                // The raw reply is cached before it is parsed, so the offline branch of
                // ResetMaterialList later parses exactly what the last successful call returned.
                SharedPreferenceUtil.putValue("watchlist" + session.getUserId(), mJsonObject.toString());
                SharedPreferenceUtil.save();

                fillWatchList(mJsonObject);

            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", session.getUserId());
                if (isAdded()) {
                    pDialog = new MyProgressDialog(mActivity, getResources().getString(R.string.msg_please_wait));
                    pDialog.show();
                }

                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                // On failure, the rows already on screen are kept, and only the empty message is
                // brought in line with their count.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                    // API CALL FAILED.

                }
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                if (MaterialList.size() > 0) {
                    tvNoMaterialFound.setVisibility(View.GONE);
                } else {
                    tvNoMaterialFound.setVisibility(View.VISIBLE);
                }

                // Clearing the search box runs the text watcher, which refilters with an empty
                // query and so shows every row from the snapshot again.
                etSearch.setText("");
                mSwipeRefreshLayout.setRefreshing(false);


            }
        });

        mRequest.Execute(queue);
    }

    /**
     * Builds rows from the "info" array of either a live response or the cached one. When "info"
     * is missing or empty, the empty message is shown, and the grid gets an adapter over the
     * empty list.
     */
    public void fillWatchList(JSONObject mJsonObject) {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
        // A new list rather than clear(): the new adapter below is built over this object, and the
        // fragment's field now refers to it as well.
        MaterialList = new ArrayList<>();
        // optJSONArray gives null when "info" is missing or is not an array, which sends the call
        // to the empty branch.
        JSONArray arrayTable = mJsonObject.optJSONArray("info");
        if (arrayTable != null && arrayTable.length() > 0) {
            tvNoMaterialFound.setVisibility(View.GONE);
            for (int i = 0; i < arrayTable.length(); i++) {
                JSONObject tObject = arrayTable.optJSONObject(i);
                objMaterial = new MaterialListModel();
                objMaterial.setMaterialId(tObject.optString("mat_id"));
                objMaterial.setMaterialName(tObject.optString("mat_name"));
                // A missing or empty "keyword" array leaves an empty list on the row, never null.
                ArrayList<String> KeywordList = new ArrayList<>();
                JSONArray keywordArray = tObject.optJSONArray("keyword");
                if (keywordArray != null && keywordArray.length() > 0) {
                    for (int j = 0; j < keywordArray.length(); j++) {
                        KeywordList.add(keywordArray.optString(j));
                    }
                }
                Log.e("KeywordLIst", "=>" + KeywordList.size());
                objMaterial.setMaterialKeywords(KeywordList);
                objMaterial.setMaterialDescription(tObject.optString("mat_description"));
                objMaterial.setStoreId(tObject.optString("store_id"));
                objMaterial.setClassId(tObject.optString("class_id"));
                objMaterial.setUserId(tObject.optString("user_id"));
                objMaterial.setUserImage(tObject.optString("profile_picture"));
                objMaterial.setUserName(tObject.optString("upload_by"));
                objMaterial.setOnCreate(tObject.optString("on_create"));
                objMaterial.setOnUpdate(tObject.optString("on_update"));
                objMaterial.setIsPremium(tObject.optString("is_premium"));
                objMaterial.setFilePath(tObject.optString("file_path"));
                // An empty value and the text "null" are both stored as "0", so, for example, a
                // row whose count reads "null" shows 0 downloads instead of that word.
                if (tObject.optString("download_count") != null && tObject.optString("download_count").length() > 0 && !tObject.optString("download_count").equals("null")) {
                    objMaterial.setDownloadCount(tObject.optString("download_count"));
                } else {
                    objMaterial.setDownloadCount("0");
                }
                objMaterial.setFileType(tObject.optString("file_type"));
                objMaterial.setIsActive(tObject.optString("is_active"));
                objMaterial.setIsAccessible(tObject.optString("is_accesible"));
                objMaterial.setRatings(tObject.optString("Rating"));
                objMaterial.setUserRating(tObject.optString("user_rating"));
                objMaterial.setRateByPeople(tObject.optString("Rate_By_People"));

                // optBoolean gives false when the key is missing, so such rows count as unrated
                // and not on the watch list.
                objMaterial.setRated(tObject.optBoolean("is_rated"));
                objMaterial.setIsAddedToWatchlist(tObject.optBoolean("added_to_watchlist"));
                objMaterial.setDiscussionCount(tObject.optString("discussion"));
                objMaterial.setFileName(tObject.optString("file_name"));


                // The downloaded flag is set only for rows that have a file path. It becomes true
                // when a file named by "file_name" exists in the directory getMaterialPath
                // returns, which is where openAndDownload later looks to open it.
                String FileURL = objMaterial.getFilePath();

                if (FileURL != null && FileURL.length() > 0) {

                    String Local_File_Path = CommonUtil.getMaterialPath(mContext) + tObject.optString("file_name");

                    Log.e("Full Path", "" + FileURL);
                    Log.e("Local Image Path", "" + Local_File_Path);


                    File mFile = new File(Local_File_Path);
                    if (mFile.exists()) {
                        objMaterial.setDownloaded(true);
                    } else {
                        objMaterial.setDownloaded(false);
                    }


                }

                MaterialList.add(objMaterial);
            }
            // The grid gets a new adapter whose snapshot is a copy of the rows just built, so
            // later searches start from this full set.
            adapter = new MaterialListAdapter(mActivity, this, MaterialList, objMaterialStore);
            lvMaterial.setAdapter(adapter);


        } else {
            // An adapter over the empty list is still installed, so the grid drops the rows of the
            // previous adapter.
            tvNoMaterialFound.setVisibility(View.VISIBLE);
            adapter = new MaterialListAdapter(mActivity, this, MaterialList, objMaterialStore);
            lvMaterial.setAdapter(adapter);
        }

        // Setting empty text fires the search watcher, which refilters with no query and sets the
        // empty message from the new list's size. The refresh spinner is stopped on both branches.
        etSearch.setText("");
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports one more download of MaterialId to the server. On status 0, the returned count and
     * the downloaded flag are written to the row at pos in the current MaterialList. The whole
     * list is then reloaded, so the server's data replaces this local edit once the reload
     * returns.
     */
    public void API_IncreaseDownloadCount(final String MaterialId, final int pos) {
        VolleyStringRequest mRequest = new VolleyStringRequest(
                Request.Method.POST, AppConfig.UpdateDownloadCount);

        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {

            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                // Skipped while the fragment is detached, since the views and list may be gone; in
                // that case the progress bar keeps the state it had.
                if (isAdded()) {
                    mProgressBar.setVisibility(View.GONE);
                    int status = mJsonObject.optInt("status");
                    if (status == 0) {
                        String downloadCount = mJsonObject.optString("download_count");
                        objMaterial = MaterialList.get(pos);
                        objMaterial.setDownloadCount(downloadCount);
                        objMaterial.setDownloaded(true);
                        adapter.notifyDataSetChanged();
                        ResetMaterialList();
                    }
                }
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mat_id", MaterialId);
                // Shown when the request is prepared and hidden in both callbacks below.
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
     * Saves the material id, row position and path with commit, which writes synchronously, so the
     * values are in place before onComplete reads them. Mode 0 is MODE_PRIVATE, the same mode the
     * receiver reads with. The filter matches every download-complete broadcast, and onComplete
     * sorts out the one that is pending.
     */
    public void RegisterReceiver(String materialId, int pos, String filePath) {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        SharedPreferences settings = mActivity.getSharedPreferences("DownloadIDS", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("savedId", materialId);
        editor.putInt("position", pos);
        editor.putString("filePath", filePath);
        Log.e("FilePath from Adapter", "=>" + filePath);
        editor.commit();
        // Registered once: each further registration would handle every broadcast once more.
        if (!isReceiverRegistered) {
            mActivity.registerReceiver(onComplete, filter);
            isReceiverRegistered = true;
        }
    }


    /**
     * MaterialListAdapter . List adapter for the materials of the watch list
     */
    public class MaterialListAdapter extends BaseAdapter {
        ImageLoader imageLoader;
        /**
         * Holder of the row bound by the latest getView call; it is reassigned on every bind.
         */
        ViewHolder holder;
        /**
         * The list shown. It is the object passed in by the fragment; filter shrinks and refills
         * it, and API_DeleteMaterial removes rows from it.
         */
        ArrayList<MaterialListModel> MaterialList = new ArrayList<MaterialListModel>();
        /**
         * Scratch reference reassigned by getView, the click handlers and the API callbacks.
         * openPopup and API_AddRemoveWatchList read whichever row it held last.
         */
        MaterialListModel objMaterial = new MaterialListModel();
        MaterialStoreModel objMaterialStore = new MaterialStoreModel();
        // Define local variables for this adapter
        public RequestQueue queue;
        private Activity mContext;
        public CareerKhojjLogin session;
        public LayoutInflater mInflater;
        /**
         * isRated and givenRating belong to the open rating dialog and are reset each time
         * showPopupForCreateStore builds one.
         */
        private boolean isRated = false;
        /**
         * True while the rating dialog is open, so touching another row's stars does not open a
         * second dialog on top of it.
         */
        private boolean isRatingDisplay = false;
        float givenRating = 0;

        /**
         * The single edit/delete popup. PopupEditAndDelete dismisses it when it is showing instead
         * of opening another one.
         */
        PopupWindow pWindow;
        Fragment mFragment;
        private FileDownloader mDownloader;
        private AlertDialog alert;
        /**
         * Screen width in pixels, read once in the constructor and used in getView to size each
         * preview.
         */
        int width;

        /**
         * Full, unfiltered copy taken from MaterialList at construction or in refreshData. filter
         * rebuilds MaterialList from it, and deletes remove rows from both lists.
         */
        private ArrayList<MaterialListModel> arrayList;

        /**
         * A constructor of this adapter.
         *
         * @param c              - context activity reference from calling activity
         * @param fragment       - Current Fragment reference
         * @param storeList      - materials to show
         * @param mMaterialStore - store the materials belong to
         */
        public MaterialListAdapter(Activity c, Fragment fragment, ArrayList<MaterialListModel> storeList, MaterialStoreModel mMaterialStore) {
            mContext = c;
            mFragment = fragment;
            this.MaterialList = storeList;
            arrayList = new ArrayList<MaterialListModel>();
            // Copies the rows, so filtering MaterialList later cannot lose any of them.
            arrayList.addAll(MaterialList);
            objMaterialStore = mMaterialStore;
            width = c.getResources().getDisplayMetrics().widthPixels;

            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Get an instance to RequestQueue(Volley) to make HTTP-Call to our
            // WebService
            queue = VolleySetup.getRequestQueue();

            // Get current session from Preference to get the user information
            session = new CareerKhojjLogin(c);

        }

        /**
         * Switches the adapter to another list, retakes the snapshot from it and redraws the grid.
         */
        public void refreshData(ArrayList<MaterialListModel> storeList) {
            this.MaterialList = storeList;
            arrayList = new ArrayList<MaterialListModel>();
            arrayList.addAll(this.MaterialList);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return MaterialList.size();
        }

        /**
         * getItem returns null and getItemId returns 0, so code in this class reads rows from
         * MaterialList by position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Inflate the row and fetch view references only when there is no recycled view,
            // otherwise reuse the ViewHolder stored in its TAG
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.raw_material_list, null);
                holder = new ViewHolder();
                holder.raw_material_list_card_view = (CardView) convertView.findViewById(R.id.raw_material_list_card_view);
                holder.raw_material_list_card_view.setVisibility(View.VISIBLE);
                holder.ivShare = (ImageView) convertView.findViewById(R.id.raw_material_list_iv_share);
                holder.ivEditDelete = (ImageView) convertView.findViewById(R.id.raw_material_list_iv_action);
                holder.ivUserImage = (ImageView) convertView.findViewById(R.id.raw_material_list_iv_user_image);
                holder.ivMaterialType = (ImageView) convertView.findViewById(R.id.raw_material_list_iv_type);
                holder.tvUserName = (TextView) convertView.findViewById(R.id.raw_material_list_tv_created_by);
                holder.tvMaterialType = (TextView) convertView.findViewById(R.id.raw_material_list_tv_type);
                holder.tvMaterialName = (TextView) convertView.findViewById(R.id.raw_material_list_tv_material_name);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.raw_material_list_tv_status);
                holder.tvDownloadCounts = (TextView) convertView.findViewById(R.id.raw_material_list_tv_download_count);
                holder.tvDownloadOpen = (TextView) convertView.findViewById(R.id.raw_material_list_tv_download_open);
                holder.tvDiscussionCount = (TextView) convertView.findViewById(R.id.raw_material_list_tv_discuss_count);
                holder.rbMaterial = (RatingBar) convertView.findViewById(R.id.raw_material_list_ratingBar);
                holder.llDiscuss = (LinearLayout) convertView.findViewById(R.id.raw_material_list_ll_discuss);
                holder.llDownloadOrOpen = (LinearLayout) convertView.findViewById(R.id.raw_material_list_ll_download_open);
                // Membership is checked only when a row view is first inflated, so a recycled view
                // keeps the enabled state it got then. The row click below checks membership again
                // on each tap.
                boolean isMember = SharedPreferenceUtil.getBoolean("is_member", false);
                if (!isMember) {
                    holder.tvDownloadOpen.setOnClickListener(null);
                    holder.tvDownloadOpen.setEnabled(false);
                } else {
                    holder.tvDownloadOpen.setVisibility(View.VISIBLE);
                }
                holder.llDiscussDownload = (LinearLayout) convertView.findViewById(R.id.raw_material_list_ll_discuss_download);
                holder.ivMaterialExt = (ImageView) convertView.findViewById(R.id.raw_material_list_img_ext_type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            objMaterial = MaterialList.get(position);
            // Each clickable view gets the current position in its tag, because views are recycled
            // and the listeners set below read the position from the tag when clicked.
            holder.ivShare.setTag(position);
            String image = objMaterial.getUserImage();

            // The preview is made a square of (width - 10) / 2 pixels. On a 1080-pixel-wide screen
            // that is 535 by 535.
            holder.ivMaterialType.getLayoutParams().width = (width - 10) / 2;
            holder.ivMaterialType.getLayoutParams().height = (width - 10) / 2;
            holder.ivMaterialType.requestLayout();

            // A user picture is resized to the "thirty" dimension and cropped to a circle. With no
            // picture, the app icon is shown the same way.
            if (image != null && image.length() > 0) {

                Picasso.with(mContext)
                        .load(image)
                        .centerCrop()
                        .resize((int) mContext.getResources().getDimension(R.dimen.thirty),
                                (int) mContext.getResources().getDimension(R.dimen.thirty)).noFade()
                        .transform(new CircleTransform())
                        .placeholder(R.drawable.preview_img)
                        .error(R.drawable.preview_img)
                        .into(holder.ivUserImage);
            } else {

                Picasso.with(mContext).load(R.mipmap.ic_launcher).noFade().transform(new CircleTransform()).centerCrop()
                        .placeholder(R.drawable.preview_img).resize((int) mContext.getResources().getDimension(R.dimen.thirty),
                        (int) mContext.getResources().getDimension(R.dimen.thirty)).into(holder.ivUserImage);
            }
            holder.tvDiscussionCount.setText(objMaterial.getDiscussionCount());


            String File_URL = objMaterial.getFilePath();
            holder.tvMaterialType.setText(objMaterial.getFileType());
            // Images and videos are matched on either the type string resource or the literal
            // "images"/"videos". Every other type is judged by the extension in the file URL.
            if (objMaterial.getFileType().equals(mContext.getResources().getString(R.string.file_type_image)) || objMaterial.getFileType().equals("images")) {
                Log.i("Yes", "Images");
                String image_path = objMaterial.getFilePath();
                // An image row with no path gets the generic preview. Otherwise the remote path is
                // loaded whether or not the row is marked downloaded.
                if (image_path.length() == 0) {
                    Picasso.with(mContext).load(R.drawable.preview_img).noFade().into(holder.ivMaterialType);
                    holder.ivMaterialExt.setImageResource(R.drawable.thumbnail_image);
                } else if (objMaterial.isDownloaded()) {
                    Picasso.with(mContext)
                            .load(image_path)
                            .noFade()
                            .placeholder(R.drawable.preview_img)
                            .into(holder.ivMaterialType);
                    holder.ivMaterialExt.setImageResource(R.drawable.thumbnail_image);
                } else {
                    Picasso.with(mContext)
                            .load(image_path)
                            .noFade()
                            .placeholder(R.drawable.preview_img)
                            .into(holder.ivMaterialType);
                    holder.ivMaterialExt.setImageResource(R.drawable.thumbnail_image);
                }
            } else if (objMaterial.getFileType().equals(mContext.getResources().getString(R.string.file_type_video)) || objMaterial.getFileType().equals("videos")) {
                objMaterial.getFilePath();
                Picasso.with(mContext).load(R.drawable.preview_video).noFade().into(holder.ivMaterialType);
                holder.ivMaterialExt.setImageResource(R.drawable.ic_av_play);

            } else {
                // The name is taken after the last '/', then split on dots, and the last part is
                // the extension. For example, ".../notes.pdf" gives "notes.pdf" and then "pdf".
                String nameOfFile = File_URL.substring(File_URL.lastIndexOf('/') + 1);
                Log.e("FileName", "=>" + nameOfFile);
                if (nameOfFile.contains(".")) {
                    try {
                        // split takes a regex, so "\\." splits on a literal dot, and a name with
                        // several dots still yields its last part: "lab.v2.docx" gives "docx". A
                        // name made only of dots splits to an empty array, which goes to the else
                        // branch below.
                        String[] extension = nameOfFile.split("\\.");
                        if (extension.length > 0) {

                            Log.e("FileExtension", extension.length + "=>" + extension[extension.length - 1]);

                            String ext = extension[extension.length - 1];
                            // The extension picks both the large preview and the small badge.
                            // doc/docx share the doc images and ppt/pptx share the ppt images,
                            // while an unlisted extension such as "xlsx" gets the app icon as its
                            // preview.
                            holder.ivMaterialType.setVisibility(View.VISIBLE);
                            holder.tvMaterialType.setVisibility(View.GONE);
                            if (ext.equals("doc")) {
                                // STRING file is of .doc type
                                Picasso.with(mContext).load(R.drawable.preview_doc).noFade().into(holder.ivMaterialType);
                                holder.ivMaterialExt.setImageResource(R.drawable.thumbnail_doc);
                            } else if (ext.equals("docx")) {
                                // STRING file is of .docx type
                                Picasso.with(mContext).load(R.drawable.preview_doc).noFade().into(holder.ivMaterialType);
                                holder.ivMaterialExt.setImageResource(R.drawable.thumbnail_doc);
                            } else if (ext.equals("ppt")) {
                                // STRING file is of .ppt type
                                Picasso.with(mContext).load(R.drawable.preview_ppt).noFade().into(holder.ivMaterialType);
                                holder.ivMaterialExt.setImageResource(R.drawable.thumbnail_ppt);
                            } else if (ext.equals("pptx")) {
                                // STRING file is of .pptx type
                                Picasso.with(mContext).load(R.drawable.preview_ppt).noFade().into(holder.ivMaterialType);
                                holder.ivMaterialExt.setImageResource(R.drawable.thumbnail_ppt);
                            } else if (ext.equals("pdf")) {
                                // STRING file is of .pdf type
                                Picasso.with(mContext).load(R.drawable.preview_pdf).noFade().into(holder.ivMaterialType);
                                holder.ivMaterialExt.setImageResource(R.drawable.icon_pdf);
                            } else if (ext.equals("xls")) {
                                // STRING file is of .xls type
                                Picasso.with(mContext).load(R.drawable.preview_excel).noFade().into(holder.ivMaterialType);
                                holder.ivMaterialExt.setImageResource(R.drawable.thumbnail_excel);
                            } else if (ext.equals("rtf")) {
                                // STRING file is of .rtf type
                                Picasso.with(mContext).load(R.drawable.prreview_rtf).noFade().into(holder.ivMaterialType);
                                holder.ivMaterialExt.setImageResource(R.drawable.thumbnail_rtf);
                            } else {
                                Log.e("FileExtension", "No File Extension Found");
                                Picasso.with(mContext).load(R.mipmap.ic_launcher).noFade().into(holder.ivMaterialType);

                            }
                        } else {
                            Log.e("FileExtension", "Error in splitting");
                            Picasso.with(mContext).load(R.mipmap.ic_launcher).noFade().into(holder.ivMaterialType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.v_file_not_properly_downloaded), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // File do not contain extension
                    Picasso.with(mContext).load(R.drawable.preview_pdf).noFade().into(holder.ivMaterialType);
                }

            }
            holder.tvUserName.setText(objMaterial.getUserName());
            holder.tvMaterialName.setText(objMaterial.getMaterialName());
            // Only the exact string "1" counts as premium; any other value, including an empty
            // one, shows the free label.
            if (objMaterial.getIsPremium().equals("1")) {
                holder.tvStatus.setText(mContext.getResources().getString(R.string.status_premium));
                holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.pink_premium));
            } else {
                holder.tvStatus.setText(mContext.getResources().getString(R.string.status_free));
                holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.green_free));
            }
            holder.tvDownloadCounts.setText(objMaterial.getDownloadCount());
            // A downloaded row hides the download/open text. A row not yet downloaded shows
            // "DOWNLOAD" and grays the bar around it.
            if (objMaterial.isDownloaded()) {
                Log.e("File Open", "File Open");
                holder.tvDownloadOpen.setText(mContext.getResources().getString(R.string.OPEN));
                holder.tvDownloadOpen.setVisibility(View.GONE);
            } else {
                holder.tvDownloadOpen.setVisibility(View.VISIBLE);
                Log.e("File Download", "File Download");
                holder.tvDownloadOpen.setText(mContext.getResources().getString(R.string.DOWNLOAD));
                holder.llDiscussDownload.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_light_gray));
            }
            holder.ivEditDelete.setVisibility(View.VISIBLE);
            String ratings = objMaterial.getRatings();
            float stars = 0.0f;
            // An empty or "null" rating shows zero stars. Any other value must parse as a float;
            // for example, "3.5" sets the bar to 3.5.
            if (ratings != null && ratings.length() > 0 && !ratings.equals("null")) {
                stars = Float.parseFloat(ratings);
            }
            holder.rbMaterial.setTag(position);
            holder.rbMaterial.setRating(stars);
            holder.llDiscuss.setTag(position);
            holder.llDownloadOrOpen.setTag(position);
            holder.ivEditDelete.setTag(position);
            holder.rbMaterial.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Acts once per touch, on ACTION_DOWN, and not while a rating dialog is open.
                    // Returning false leaves the event to the RatingBar as well.
                    if (event.getAction() != MotionEvent.ACTION_DOWN || isRatingDisplay) {
                        return false;
                    }
                    int pos = (Integer) v.getTag();
                    objMaterial = MaterialList.get(pos);
                    String ratings = objMaterial.getRatings();
                    float stars = 0.0f;
                    if (ratings != null && ratings.length() > 0 && !ratings.equals("null")) {
                        stars = Float.parseFloat(ratings);
                    }
                    // The row's current average is passed in as the dialog's starting value.
                    showPopupForCreateStore(pos, stars);
                    return false;
                }
            });
            // Discussion opens the helper activity with from = 1 and the row and the store model
            // as extras. The details item in openPopup starts it the same way.
            holder.llDiscuss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    objMaterial = MaterialList.get(pos);
                    Toast.makeText(mContext, "Discuss - " + objMaterial.getMaterialName(), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, FragmentHelperActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("objMaterialStore", objMaterialStore);
                    intent.putExtra("objMaterial", objMaterial);
                    mContext.startActivity(intent);
                }
            });
            holder.ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    objMaterial = MaterialList.get(pos);
                    // Shares the material name and the app name as plain text through ShareText.
                    String Subject = objMaterial.getMaterialName()
                            + " available on "
                            + mContext.getResources().getString(R.string.app_name);
                    String Body = Subject + "\nDownload app now: " + "https://play.google.com/store/apps/details?id=" + mContext.getPackageName();
                    ShareText(Subject, Body);

                }

            });
            // This bar and the whole row below both lead to openAndDownload with the row's
            // position.
            holder.llDownloadOrOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    openAndDownload(pos);
                }
            });
            // The menu listener is attached only for downloaded rows. A row whose is_premium is
            // "1" is passed to openPopup as not free.
            if (objMaterial.isDownloaded()) {
                holder.ivEditDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (Integer) v.getTag();
                        objMaterial = MaterialList.get(pos);
                        boolean isFree = true;
                        if (objMaterial.getIsPremium().equals("1")) {
                            isFree = false;
                        } else {
                            isFree = true;
                        }
                        openPopup(pos, isFree, objMaterial.getMaterialId(), objMaterial.getMaterialName());
                    }
                });
            }

            // Unlike the bar, a tap on the row checks membership at tap time and tells non-members
            // to join. It uses the position captured for this bind, which is the same value as the
            // tags set above.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isMember = SharedPreferenceUtil.getBoolean("is_member", false);
                    if (!isMember) {
                        Toast.makeText(mContext, "Please join this class to download this material.", Toast.LENGTH_SHORT).show();
                    } else {
                        int pos = position;
                        openAndDownload(pos);
                    }
                }
            });

            return convertView;
        }

        // Filter the list by material name
        public void filter(String charText) {
            // Lowercases again, so callers need not. Matching is a substring test on the
            // lowercased name; for example, "bio" matches "Cell Biology". An empty query restores
            // the whole snapshot, and an empty snapshot leaves the list empty.
            String s = charText.toLowerCase(Locale.getDefault());
            MaterialList.clear();
            if (s.length() == 0) {
                if (arrayList != null)
                    MaterialList.addAll(arrayList);
            } else {
                if (arrayList != null && arrayList.size() > 0) {
                    for (MaterialListModel objStore : arrayList) {
                        if (objStore.getMaterialName().toLowerCase(Locale.getDefault())
                                .contains(s)) {
                            MaterialList.add(objStore);
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Empties only the snapshot. ResetMaterialList clears MaterialList itself just before
         * calling this, so both lists end up empty.
         */
        public void clear() {
            arrayList.clear();
            notifyDataSetChanged();
        }

        /**
         * Toggles a small popup under ivMore: a call while it is showing only dismisses it. Edit
         * is offered to the uploader of the row held in objMaterial or to role "1", and only
         * closes the popup. Delete closes it and opens the confirmation dialog.
         */
        public void PopupEditAndDelete(final int Pos, final boolean isFreeMaterial, View ivMore,
                                       final String materialID, final String materialName) {
            final View v;
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = (View) inflater.inflate(R.layout.custom_popup_edit_delete, null, false);

            TextView tvEdit, tvDelete;
            RelativeLayout rlMain;
            tvEdit = (TextView) v.findViewById(R.id.popup_edit_delete_tv_share);
            tvDelete = (TextView) v.findViewById(R.id.popup_edit_delete_tv_flag);
            rlMain = (RelativeLayout) v.findViewById(R.id.popup_edit_delete_rl_main);


            if (pWindow != null && pWindow.isShowing()) {
                pWindow.dismiss();
            } else {
                pWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, false);
                pWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(),
                        ""));
                pWindow.setFocusable(true);
                pWindow.setOutsideTouchable(true);
                pWindow.showAsDropDown(ivMore);

            }

            rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pWindow != null && pWindow.isShowing()) {
                        pWindow.dismiss();
                    }
                }
            });

            tvEdit.setVisibility(View.GONE);

            if (objMaterial.getUserId().equals(session.getUserId()) || SharedPreferenceUtil.getString("role", "").equalsIgnoreCase("1")) {
                tvEdit.setVisibility(View.VISIBLE);

            }


            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pWindow != null && pWindow.isShowing()) {
                        pWindow.dismiss();
                    }
                }
            });
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pWindow != null && pWindow.isShowing()) {
                        pWindow.dismiss();
                    }
                    Toast.makeText(mContext, "Click on: " + mContext.getResources().getString(R.string.delete), Toast.LENGTH_SHORT).show();
                    showPopupForDeleteMaterial(Pos, isFreeMaterial, materialID, materialName);
                }
            });


        }

        /**
         * Reuses the add-store dialog layout with its name field hidden and the title and text
         * replaced. It cannot be cancelled by back or an outside tap, so only Cancel or a
         * successful delete closes it; offline, OK does nothing.
         */
        public void showPopupForDeleteMaterial(final int pos, final boolean isFreeMaterial, final String materialId, String MaterialName) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_popup_add_store);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialog.setCancelable(false);
            dialog.getWindow().setAttributes(lp);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.popup_create_store_tv_title);
            tvTitle.setText(mContext.getResources().getString(R.string.DELETE_MATERIAL));
            TextView tvDesc = (TextView) dialog.findViewById(R.id.popup_create_store_tv_message);
            tvDesc.setText(mContext.getResources().getString(R.string.are_you_sure_delete_material) + "?");
            tvDesc.setVisibility(View.VISIBLE);
            final Button btnOk = (Button) dialog.findViewById(R.id.popup_create_store_btn_create);
            btnOk.setText(mContext.getResources().getString(R.string.OK));
            Button btnCancel = (Button) dialog.findViewById(R.id.popup_create_store_btn_cancel);
            EditText etStoreName = (EditText) dialog.findViewById(R.id.popup_create_store_et_store_name);
            final ProgressBar mProgressBar = (ProgressBar) dialog.findViewById(R.id.popup_progressbar);
            etStoreName.setVisibility(View.GONE);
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
                        API_DeleteMaterial(pos, isFreeMaterial, materialId, mProgressBar, dialog);
                    }
                }
            });

            dialog.show();
        }

        /**
         * Posts user_id and mat_id. On status 0, the dialog closes and the row at pos leaves both
         * MaterialList and the snapshot, so it stays gone after the search is cleared. Under a
         * MaterialListFragment, the parent's counts are also lowered. Any other status only hides
         * the progress bar and leaves the dialog open.
         */
        public void API_DeleteMaterial(final int pos, final boolean isFreeMaterial, final String MaterialID, final ProgressBar mProgressBar, final Dialog mDialog) {

            VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST,
                    AppResources.DeleteMaterial);
            mRequest.SetVolleyResponseListener(new VolleyResponseListener() {

                @Override
                public void OnSuccessListener(JSONObject mJsonObject) {
                    mProgressBar.setVisibility(View.GONE);
                    int status = mJsonObject.optInt("status");
                    if (status == 0) {
                        mDialog.dismiss();
                        String msg = mJsonObject.optString("msg");
                        if (msg != null && msg.length() > 0) {
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.v_material_deleted_successfully), Toast.LENGTH_SHORT).show();
                        }
                        // MaterialList.remove(int) returns the removed row, which is then removed
                        // from the snapshot by equality. With pos 2, the third shown row leaves
                        // both lists.
                        arrayList.remove(MaterialList.remove(pos));
                        notifyDataSetChanged();
                        if (mFragment instanceof MaterialListFragment) {
                            ((MaterialListFragment) mFragment).increaseDecreaseMaterialCounts(false, isFreeMaterial);

                        } else if (mFragment instanceof MaterialStoreListFragment) {
                        }
                    }
                }

                @Override
                public Map<String, String> OnPreExecute() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", session.getUserId());
                    params.put("mat_id", MaterialID);
                    mProgressBar.setVisibility(View.VISIBLE);
                    return params;
                }

                @Override
                public void OnErrorListener(String msg) {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
            mRequest.Execute(queue);
        }

        /**
         * Opens the system chooser, titled with the app name, for any app that accepts plain text.
         */
        public void ShareText(String Subject, String Body) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Subject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, Body);
            mContext.startActivity(Intent.createChooser(sharingIntent, mContext.getResources().getString(R.string.app_name)));
        }

        /**
         * Builds the rating dialog for row pos, starting from setRating. It marks the dialog open,
         * and its dismiss listener marks it closed again.
         */
        public void showPopupForCreateStore(final int pos, float setRating) {
            isRatingDisplay = true;
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_popup_give_rating);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.setCancelable(true);
            dialog.getWindow().setAttributes(lp);

            // Reset for each dialog, so a rating given in an earlier dialog cannot be submitted
            // from this one.
            isRated = false;
            givenRating = 0.0f;
            Button btnOk = (Button) dialog.findViewById(R.id.popup_give_rating_btn_submit);
            Button btnCancel = (Button) dialog.findViewById(R.id.popup_give_rating_btn_cancel);
            RatingBar giveRating = (RatingBar) dialog.findViewById(R.id.popup_give_rating_ratingBar);

            final ProgressBar mProgressBar = (ProgressBar) dialog.findViewById(R.id.popup_progressbar);
            // The starting value is set before the listener is attached, so it does not count as
            // the user's rating; submitting without touching the stars shows the "please give
            // rating" message.
            giveRating.setRating(setRating);
            giveRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating,
                                            boolean fromUser) {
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
                    if (!isRated) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.v_please_give_rating), Toast.LENGTH_SHORT).show();
                    } else {
                        if (Utility.isOnline(mContext)) {
                            API_GiveRating(pos, givenRating, mProgressBar, dialog);
                        }
                    }
                }
            });

            // Whether the dialog closes by Cancel, back, an outside tap or a successful submit,
            // dismissal lets the row stars open a dialog again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    isRatingDisplay = false;
                }
            });
            dialog.show();
        }

        /**
         * Sends the rating for the material at _position. On success it stores the
         * user's rating, the new average and, when present, the rater count for the row at
         * _position.
         */
        public void API_GiveRating(final int _position, final float rating, final ProgressBar mProgressBar, final Dialog mDialog) {
            VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST,
                    AppResources.GiveRating);
            mRequest.SetVolleyResponseListener(new VolleyResponseListener() {

                @Override
                public void OnSuccessListener(JSONObject mJsonObject) {
                    mProgressBar.setVisibility(View.GONE);
                    int status = mJsonObject.optInt("status");
                    if (status == 0) {
                        mDialog.dismiss();
                        String updatedRating = mJsonObject.optString("new_rate");
                        float stars = 0f;
                        // The returned average sets the star count; an empty value gives 0 stars.
                        if (updatedRating != null && updatedRating.length() > 0) {
                            stars = Float.parseFloat(updatedRating);
                        }
                        objMaterial = MaterialList.get(_position);
                        // The submitted value is stored as float text; for example, 4 becomes
                        // "4.0", the same form sent as the "rating" parameter.
                        objMaterial.setUserRating("" + rating);
                        objMaterial.setRatings(updatedRating);
                        // The rater count stays as it was when the reply leaves it out or empty.
                        if (mJsonObject.optString("rate_by_people") != null &&
                                mJsonObject.optString("rate_by_people").length() > 0) {
                            objMaterial.setRateByPeople(mJsonObject.optString("rate_by_people"));
                        }
                        MaterialList.set(_position, objMaterial);
                        notifyDataSetChanged();
                        holder.rbMaterial.setRating(stars);
                        String message = mJsonObject.optString("msg");
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext,
                                mContext.getResources().getString(R.string.v_error_give_rating), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public Map<String, String> OnPreExecute() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", session.getUserId());
                    // The material id is read from MaterialList when the request is prepared,
                    // using the same position the success handler updates.
                    params.put("mat_id", MaterialList.get(_position).getMaterialId());
                    params.put("rating", "" + rating);
                    mProgressBar.setVisibility(View.VISIBLE);
                    return params;
                }

                @Override
                public void OnErrorListener(String msg) {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
            mRequest.Execute(queue);
        }

        /**
         * Shows a cancelable dialog with the title in upper case and the description as given.
         */
        public void showPopupForMaterialDescription(String title, String description) {
            final Dialog dialog = new Dialog(mContext);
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
            tvTitle.setText(title.toUpperCase());
            tvDescription.setText(description);
            dialog.show();
        }

        /**
         * Queues a system download into the public external directory from setMaterialPath, saved
         * as fileName. That is the name fillWatchList later checks to mark the row downloaded. The
         * completion receiver is registered with the fragment that shows the list.
         */
        public void showPopupForDownloadMaterial(String fileName, String extntion, String File_URL, String MaterialId, int pos) {

            Toast.makeText(mContext, "Download Started", Toast.LENGTH_LONG).show();
            String Local_File_Path = "";
            // The directory from setMaterialPath is taken only for a non-empty URL. It becomes the
            // dirType argument of setDestinationInExternalPublicDir and is also the path passed to
            // RegisterReceiver.
            if (File_URL != null && File_URL.length() > 0) {
                Local_File_Path = CommonUtil.setMaterialPath(mContext);
                Log.e("Full Path", "" + File_URL);
                Log.e("Local Image Path", "" + Local_File_Path);
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(File_URL));
            request.setTitle(mContext.getResources().getString(R.string.app_name));
            request.setDescription("File is being Downloaded...");
            request.allowScanningByMediaScanner();
            // The system notification stays visible while the file downloads and after it
            // completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            String nameOfFile = URLUtil.guessFileName(File_URL, null, MimeTypeMap.getFileExtensionFromUrl(File_URL));
            String dir = CommonUtil.getMaterialPath(mContext);
            Log.e("Download Dir Path", dir);
            Log.e("Dir Path nameOfFile", nameOfFile);
            request.setDestinationInExternalPublicDir(Local_File_Path, fileName);
            DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue returns the id that the completion broadcast carries in EXTRA_DOWNLOAD_ID.
            long downloadId = manager.enqueue(request);
            // Only the watch list fragment is given the id. It is stored before RegisterReceiver,
            // so onComplete can match this download, and a later download replaces it.
            if (mFragment instanceof MaterialListFragment) {
                ((MaterialListFragment) mFragment).RegisterReceiver(MaterialId, pos, Local_File_Path);
            } else if (mFragment instanceof MaterialStoreListFragment) {
                ((MaterialStoreListFragment) mFragment).RegisterReceiver(MaterialId, pos, Local_File_Path);
            } else if (mFragment instanceof WatchListFragment) {
                ((WatchListFragment) mFragment).pendingDownloadId = downloadId;
                ((WatchListFragment) mFragment).RegisterReceiver(MaterialId, pos, Local_File_Path);
            }

        }

        public void openAndDownload(int pos) {
            objMaterial = MaterialList.get(pos);

            if (objMaterial.getIsAccessible() != null && objMaterial.getIsAccessible().equals("1")) {

                String File_URL = objMaterial.getFilePath();
                Log.e("File UURL", "" + File_URL);


                if (objMaterial.isDownloaded()) {
                    Log.e("File Open", "File Open");
                    // File is available for open
                    String Local_File_Path = CommonUtil.getMaterialPath(mContext) + objMaterial.getFileName();
                    Log.e("Local File Path", "" + Local_File_Path);

                    File mFile = new File(Local_File_Path);

                    String type = "*/*";
                    if (objMaterial.getFileType().equals(mContext.getResources().getString(R.string.file_type_image)) || objMaterial.getFileType().equals("images")) {
                        type = "image/*";
                    } else if (objMaterial.getFileType().equals(mContext.getResources().getString(R.string.file_type_video)) || objMaterial.getFileType().equals("videos")) {
                        type = "video/*";
                    } else {
                        String nameOfFile = File_URL.substring(File_URL.lastIndexOf('/') + 1);
                        Log.e("FileName", "=>" + nameOfFile);
                        if (nameOfFile.contains(".")) {
                            try {
                                String[] extension = nameOfFile.split("\\.");
                                if (extension.length > 0) {
                                    Log.e("FileExtension", extension.length + "=>" + extension[extension.length - 1]);
                                    String ext = extension[extension.length - 1];
                                    if (ext.equals("doc")) {
                                        // STRING file is of .doc type
                                        type = "application/msword";
                                    } else if (ext.equals("docx")) {
                                        // STRING file is of .docx type
                                        type = "application/msword";
                                    } else if (ext.equals("ppt")) {
                                        // STRING file is of .ppt type
                                        type = "application/vnd.ms-powerpoint";
                                    } else if (ext.equals("pptx")) {
                                        // STRING file is of .pptx type
                                        type = "application/vnd.ms-powerpoint";
                                    } else if (ext.equals("pdf")) {
                                        // STRING file is of .pdf type
                                        type = "application/pdf";
                                    } else if (ext.equals("xls")) {
                                        // STRING file is of .xls type
                                        type = "application/vnd.ms-excel";
                                    } else if (ext.equals("rtf")) {
                                        // STRING file is of .rtf type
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
                            // File do not contain extension
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.v_file_not_properly_downloaded), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The viewer is started in a new task with the file's URI and the chosen type.
                    // When no app can handle it, a message is shown instead.
                    if (mFile.exists()) {
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        Log.e("Type", "--->" + type);
                        i.setDataAndType(Uri.fromFile(mFile), type);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            mContext.startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "No application found to open file", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (!mFile.exists()) {
                            if (File_URL.contains("http://") || File_URL.contains("https://") || File_URL.contains("HTTP://") || File_URL.contains("HTTPS://")) {
                                if (Utility.isOnline(mContext)) {
                                    showPopupForDownloadMaterial(objMaterial.getFileName(), objMaterial.getExtention(), File_URL, objMaterial.getMaterialId(), pos);
                                }
                            } else {
                                Toast.makeText(mContext, "Invalid File URL", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    Log.e("File Download", "File Download");
                    // File is available for download
                    if (File_URL.contains("http://") || File_URL.contains("https://") || File_URL.contains("HTTP://") || File_URL.contains("HTTPS://")) {
                        if (Utility.isOnline(mContext)) {
                            showPopupForDownloadMaterial(objMaterial.getFileName(), objMaterial.getExtention(), File_URL, objMaterial.getMaterialId(), pos);
                        }
                    } else {
                        Toast.makeText(mContext, "Invalid File URL", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.v_premium_material), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Builds the row's action menu: remove from the watch list, delete for the uploader or
         * role "1", and details. Ownership is read from objMaterial, which the calling click
         * handler sets to the row at postion just before.
         */
        public void openPopup(final int postion, final boolean isFreeMaterial, final String materialId, final String materialName) {

            try {
                // Fetch local variables to manipulate at in onClick()
                AlertDialog.Builder alertDialogs = new AlertDialog.Builder(
                        mContext);
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialog = inflater.inflate(R.layout.element_store_popup, null);
                alertDialogs.setView(dialog);
                // Find Views
                TextView tvElementStorePopupAddTo = (TextView) dialog
                        .findViewById(R.id.tvElementStorePopupAddTo);
                tvElementStorePopupAddTo.setText("Remove from Watch List");
                TextView tvElementStorePopupDelete = (TextView) dialog
                        .findViewById(R.id.tvElementStorePopupDelete);
                if (objMaterial.getUserId().equals(session.getUserId()) ||
                        SharedPreferenceUtil.getString("role", "").equalsIgnoreCase("1")) {
                    tvElementStorePopupDelete.setVisibility(View.VISIBLE);
                } else {
                    tvElementStorePopupDelete.setVisibility(View.GONE);
                }
                TextView tvElementStorePopupDetail = (TextView) dialog
                        .findViewById(R.id.tvElementStorePopupDetail);
                tvElementStorePopupAddTo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // alert is the dialog created at the end of this method. Each menu item
                        // closes it before doing its own work.
                        alert.dismiss();
                        if (Utility.isOnline(mContext)) {

                            CommonUtil.eventCall("Add to watchlist activity in store");
                            String Title = "DISCARD FROM WATCHLIST";
                            String Msg = "Are you sure to discard these Material from your watchlist?";
                            String positive_btn = "DISCARD";
                            String negative_btn = "CANCEL";
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(Title).setMessage(Msg)
                                    .setPositiveButton(positive_btn, new DialogInterface.OnClickListener() {
                                        // Only the positive button sends the removal. The event
                                        // log call has already run when the remove item was
                                        // tapped, whether or not the user confirms.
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
                tvElementStorePopupDelete
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                                showPopupForDeleteMaterial(postion, isFreeMaterial, materialId, materialName);
                            }
                        });
                tvElementStorePopupDetail
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                                Intent intent = new Intent(mContext, FragmentHelperActivity.class);
                                intent.putExtra("from", 1);
                                intent.putExtra("objMaterialStore", objMaterialStore);
                                intent.putExtra("objMaterial", objMaterial);
                                mContext.startActivity(intent);
                            }
                        });

                alertDialogs.setCancelable(true);
                // Created and stored before the dialog is shown, so alert is set by the time any
                // menu item can be tapped.
                alert = alertDialogs.create();
                alert.show();
            } catch (Exception e) {
                // An exception while the menu is built is logged, and no menu is shown.
                e.printStackTrace();
            }
        }

        /**
         * Posts user_id and the id of the adapter's current objMaterial to the removal endpoint.
         * On status 0, it reloads the whole list through the fragment's API_GetMaterials, which
         * builds a new adapter. The message shown comes from "info", which in this reply is text,
         * not the array fillWatchList reads.
         */
        public void API_AddRemoveWatchList() {

            VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST,
                    AppConfig.RemoveFromWatchlist);
            Log.e("Request called Removed", ">>" + AppConfig.RemoveFromWatchlist);

            mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
                @Override
                public void OnSuccessListener(JSONObject mJsonObject) {

                    int status = mJsonObject.optInt("status");
                    if (status == 0) {
                        String message = mJsonObject.optString("info");
                        API_GetMaterials();
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.v_error_removing_watch_list), Toast.LENGTH_SHORT).show();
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
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
            mRequest.Execute(queue);
        }

        // All the views of each row of this list adapter in one class
        public class ViewHolder {

            CardView raw_material_list_card_view;
            ImageView ivUserImage, ivShare, ivMaterialType, ivEditDelete, ivMaterialExt;
            TextView tvUserName, tvMaterialType, tvStatus, tvDownloadCounts, tvDownloadOpen, tvDiscussionCount, tvMaterialName;
            LinearLayout llDiscuss, llDownloadOrOpen, llDiscussDownload;
            RatingBar rbMaterial;
        }


    }
}
