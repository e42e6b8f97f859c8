/*
 * Shows the files of one material store in a two-column grid, with a header of store details and
 * counts. The store model comes from the fragment arguments. The list is loaded by a server POST
 * when online, or otherwise from the JSON response last cached in shared preferences under
 * "materiallist" plus the store id. fillClassDetails turns the response's "info" array into
 * MaterialListModel items, marking an item as downloaded when a file with its sanitised name is in
 * the material folder, and passes the list to the inner MaterialListAdapter. The adapter can
 * interleave null entries that it draws as ad cells, and it keeps an unfiltered copy for text
 * search. It also handles rating, deleting, sharing, watch-list changes and downloads through the
 * platform DownloadManager, whose completion broadcasts come back to the fragment by download id.
 */
package com.dordazo.classroom.adapter.material;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.SearchManager;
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
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import com.dordazo.classroom.materialstore.BaseFragment;
import com.dordazo.classroom.materialstore.FragmentHelperActivity;
import com.dordazo.classroom.materialstore.MaterialStoreListFragment;
import com.dordazo.classroom.materialstore.PostMaterialFragment;
import com.dordazo.classroom.model.MaterialListModel;
import com.dordazo.classroom.model.MaterialStoreModel;
import com.dordazo.common.AppConfig;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Utility;
import com.dordazo.common.utils.CircleTransform;
import com.dordazo.common.utils.CommonUtil;
import com.dordazo.common.utils.FileDownloader;
import com.dordazo.common.utils.MyProgressDialog;
import com.dordazo.common.utils.Utils;
import com.dordazo.common.utils.Validations;
import com.dordazo.discussionModule.AddDiscussion;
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
 * Keeps the shown store in objMaterialStore and the parsed materials in MaterialList. When no ad
 * slots are inserted, the adapter shows this same list object, so the adapter's filter() also
 * empties and refills the fragment's MaterialList.
 */
public class MaterialListFragment extends BaseFragment implements Serializable, SearchView.OnQueryTextListener {
    /**
     * Request code for the material edit form. onActivityResult reloads the list only when the
     * form returns RESULT_OK with this code.
     */
    private static final int ARG_MATERIAL_ON_ACT = 0;
    /**
     * Bundle key under which newInstance stores the serialized store model and onCreate reads it
     * back.
     */
    private static final String ARG_MATERIAL = "material_list";
    GridView lvMaterial;
    TextView tvUserName, tvIndex, tvStoreName, tvStoreCreatedOn, tvMaterialCounts, tvNoMaterialFound,
            tvEdit, tvFreeCount, tvPremiumCount, tvFolderHeader;
    ImageView ivPostMaterial, ivHeaderUserImage;
    ProgressBar mProgressBar;
    EditText etSearch;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ViewGroup lvHeader;
    ViewGroup lvFooter;
    MaterialListAdapter adapter;
    private View mainView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Scratch item that fillClassDetails refills for each entry in the response.
     * API_IncreaseDownloadCount points it at the adapter row it updates. The adapter has its own
     * field with the same name.
     */
    MaterialListModel objMaterial = new MaterialListModel();
    ArrayList<MaterialListModel> MaterialList = new ArrayList<MaterialListModel>();
    MaterialStoreModel objMaterialStore = new MaterialStoreModel();
    /**
     * Remembers whether the last reset used the search endpoint, so that pull-to-refresh repeats
     * the same kind of request.
     */
    boolean isSearchAPICall = false;
    /**
     * Length of the previous search text. searchStore compares it with the new length to notice
     * when the text has just been cleared.
     */
    int previousSearchCount = 0;

    /**
     * Use this to create the fragment: it puts the store model into the arguments, and onCreate
     * copies it into objMaterialStore. Without arguments, objMaterialStore stays the empty model
     * built at field initialisation.
     */
    public static MaterialListFragment newInstance(MaterialStoreModel MaterialStore) {
        MaterialListFragment fragment = new MaterialListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MATERIAL, MaterialStore);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("material list", "ON CREATE");
        // Runs only when arguments exist. The store id is read straight away for logging, so the
        // stored model must not be null.
        if (getArguments() != null) {
            objMaterialStore = (MaterialStoreModel) getArguments().getSerializable(ARG_MATERIAL);
            Log.e("StoreID of MaterialList", "=>" + objMaterialStore.getStoreId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("material list", "ON CREATE VIEW");
        // The inflated view is cached in mainView and reused when the view is recreated. On later
        // calls the cached view is detached from its old parent first, because the platform throws
        // IllegalStateException when a view that still has a parent is added to another container.
        if (mainView == null) {
            // The interstitial is requested only when the preference "ad_open_material_list"
            // equals "0" (case ignored) and a connection is available.
            if (SharedPreferenceUtil.getString("ad_open_material_list", "").equalsIgnoreCase("0") &&
                    CommonUtil.isInternetAvailabel(getActivity())) {
                // load library interstitial ad when open
                com.dordazo.classroom.utill.CommonUtil.loadInterstitialAd(getActivity(),
                        getString(R.string.library_material_open));
            }
            mainView = inflater.inflate(R.layout.fragment_material_list, container, false);
            com.dordazo.classroom.utill.CommonUtil.eventCall("Library detail page");
            // Show the store name as the toolbar title
            ((FragmentHelperActivity) getActivity()).getSupportActionBar().setTitle(objMaterialStore.getStoreName());
            lvMaterial = (GridView) this.mainView.findViewById(R.id.fragment_material_lv_material);
            mProgressBar = (ProgressBar) this.mainView.findViewById(R.id.fragment_material_progressbar);
            LayoutInflater inflaters = this.mActivity.getLayoutInflater();
            ivHeaderUserImage = (ImageView) this.mainView.findViewById(R.id.material_store_iv_user_image);
            tvUserName = (TextView) this.mainView.findViewById(R.id.material_store_tv_created_by);
            tvIndex = (TextView) this.mainView.findViewById(R.id.material_store_tv_index);
            tvStoreName = (TextView) this.mainView.findViewById(R.id.material_store_tv_store_name);
            tvStoreCreatedOn = (TextView) this.mainView.findViewById(R.id.material_store_tv_store_created_on);
            tvMaterialCounts = (TextView) this.mainView.findViewById(R.id.material_store_tv_material_count);
            tvNoMaterialFound = (TextView) this.mainView.findViewById(R.id.tv_no_record_found_footer);
            tvNoMaterialFound.setText(mActivity.getResources().getString(R.string.no_material_found));
            tvEdit = (TextView) this.mainView.findViewById(R.id.material_store_tv_edit);
            tvFreeCount = (TextView) this.mainView.findViewById(R.id.material_store_tv_free);
            tvPremiumCount = (TextView) this.mainView.findViewById(R.id.material_store_tv_premium);
            tvFolderHeader = (TextView) this.mainView.findViewById(R.id.tvFolderHeader);
            etSearch = (EditText) this.mainView.findViewById(R.id.et_search);
            ivPostMaterial = (ImageView) this.mainView.findViewById(R.id.fragment_material_store_iv_post_material);
            // The post-material button is hidden when the preference "material111" equals "0".
            // Otherwise it keeps its layout visibility.
            if (SharedPreferenceUtil.getString("material111", "").equalsIgnoreCase("0")) {
                ivPostMaterial.setVisibility(View.GONE);
            }
            // The three header counts come straight from the store model as text.
            // increaseDecreaseMaterialCounts and the related methods later parse these TextViews
            // back into numbers.
            tvMaterialCounts.setText(objMaterialStore.getFileCount());
            tvFreeCount.setText(objMaterialStore.getFreeCount());
            tvPremiumCount.setText(objMaterialStore.getPremiumCount());
            // Integer.valueOf requires the file count to be decimal integer text, and it drops
            // leading zeros: "007" is shown as "7".
            tvFolderHeader.setText("" + Integer.valueOf(objMaterialStore.getFileCount()));
            mSwipeRefreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.activity_main_swipe_refresh_layout);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.popup_red, R.color.popup_yellowGreen, R.color.popup_orange, R.color.popup_sky);
        } else {
            if (mainView.getParent() != null) {
                ((ViewGroup) mainView.getParent()).removeView(mainView);
            }
        }
        // First load. Online, it asks the server for the full list (not a search). Offline, it
        // rebuilds the list from this store's cached JSON. With neither, nothing is loaded here.
        if (Utility.isOnline(this.mContext)) {
            API_GetMaterials(false, "");
        } else if (SharedPreferenceUtil.contains("materiallist" + objMaterialStore.getStoreId())) {
            try {
                fillClassDetails(new JSONObject(SharedPreferenceUtil.getString("materiallist" + objMaterialStore.getStoreId(), "")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rename dialog prefilled with the current store name. On success,
                // API_EditStore updates both the model and the header.
                showPopupForEditStore(objMaterialStore.getStoreName());
            }
        });
        ivPostMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("In Fab Pressed", "In Fab Pressed");

                // Opens AddDiscussion for a new post in this store and class. is_edit is false and
                // the "check" flag is true.
                Intent intent = new Intent(mContext, AddDiscussion.class);
                Bundle b = new Bundle();
                b.putString("store_id", objMaterialStore.getStoreId());
                b.putString("class_id", objMaterialStore.getClassId());
                b.putBoolean("is_edit", false);
                b.putBoolean("check", true);
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        // The header avatar is cropped to a circle on a square sized by the "fourty" dimension.
        // The launcher icon is shown while loading, on error, or when the model has no image URL.
        String image = objMaterialStore.getUserImage();
        if (image != null && image.length() > 0) {
            Picasso.with(mContext).load(image).centerCrop()
                    .resize((int) mContext.getResources().getDimension(R.dimen.fourty),
                            (int) mContext.getResources().getDimension(R.dimen.fourty))
                    .noFade().transform(new CircleTransform())
                    .placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(ivHeaderUserImage);
        } else {
            Picasso.with(mContext).load(R.mipmap.ic_launcher).noFade().transform(new CircleTransform()).centerCrop()
                    .resize((int) mContext.getResources().getDimension(R.dimen.fourty),
                            (int) mContext.getResources().getDimension(R.dimen.fourty))
                    .into(ivHeaderUserImage);
        }
        // The edit link is shown only when the store's owner id equals the logged-in user's id.
        if (objMaterialStore.getUserId().equals(session.getUserId())) {
            tvEdit.setVisibility(View.VISIBLE);
        } else {
            tvEdit.setVisibility(View.GONE);
        }
        tvUserName.setText(objMaterialStore.getUserName());
        tvIndex.setText(objMaterialStore.getIndex());
        tvStoreName.setText(objMaterialStore.getStoreName());
        tvStoreCreatedOn.setText(objMaterialStore.getOnCreate());
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Call filter method to filter list
                String text = etSearch.getText().toString().toLowerCase(Locale.getDefault());
                searchStore(text);
            }
        });
        // Set on EditorAction to catch ENTER button click
        etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Both the hardware Enter key and the keyboard's Done action start a server-side search.
        // Returning false lets the editor still run its default handling of the action.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))) {
                    Log.i("Enter pressed", "Enter pressed");
                    // Only the trimmed length matters: text of only spaces counts as empty and
                    // reloads the full list instead of searching.
                    if (etSearch.getText().toString().trim() != null && etSearch.getText().toString().trim().length() > 0) {
                        ResetMaterialList(true);
                    } else {
                        ResetMaterialList(false);
                    }
                }
                return false;
            }
        });
        // Created after the first load call. For an offline cached load, fillClassDetails has
        // already replaced MaterialList with the parsed items, so this adapter shows them. A
        // server response arrives later and reaches the adapter through refreshData.
        adapter = new MaterialListAdapter(mActivity, this, MaterialList, objMaterialStore);
        lvMaterial.setAdapter(adapter);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Repeats the last kind of request. After an Enter search, pulling down searches
                // again with whatever text is in the field.
                ResetMaterialList(isSearchAPICall);
            }
        });
        // A broadcast whose action is "7" followed by this store's id reloads the list. onDestroy
        // unregisters it.
        getActivity().registerReceiver(onComplete1,
                new IntentFilter("7" + objMaterialStore.getStoreId()));
        // Makes the host call onCreateOptionsMenu, which hooks up the toolbar search view.
        setHasOptionsMenu(true);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Records the search mode, clears the current data, and reloads it. Online it calls the server
     * with the trimmed search text. Offline it re-parses the cache. With neither, it only stops
     * the pull-to-refresh spinner, and the shown list stays as it was.
     */
    public void ResetMaterialList(boolean isSearch) {
        isSearchAPICall = isSearch;
        if (Utility.isOnline(mContext)) {
            // Data is cleared only when the grid currently shows rows. MaterialList.clear()
            // empties the fragment's list, and adapter.clear() empties the adapter's unfiltered
            // copy and redraws. The rows themselves are replaced once the response passes through
            // refreshData.
            if (lvMaterial.getCount() > 0) {
                if (adapter != null) {
                    MaterialList.clear();
                    adapter.clear();
                }
            }
            // Read again from the field, so the request uses the current text. API_GetMaterials
            // ignores it when isSearch is false.
            String str_SearchKey = etSearch.getText().toString().trim();
            API_GetMaterials(isSearch, str_SearchKey);
        } else if (SharedPreferenceUtil.contains("materiallist" + objMaterialStore.getStoreId())) {
            try {
                if (lvMaterial.getCount() > 0) {
                    if (adapter != null) {
                        MaterialList.clear();
                        adapter.clear();
                    }
                }
                fillClassDetails(new JSONObject(SharedPreferenceUtil.getString("materiallist" + objMaterialStore.getStoreId(), "")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without a connection or a cached response, the spinner is stopped here because no
            // success or error callback will do it.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Picks the search endpoint or the full-list endpoint. Both are POSTs with user_id and
     * store_id, and "keyword" is added only for a search. The response handling is the same for
     * both.
     */
    public void API_GetMaterials(final boolean isSearch, final String SearchKeyword) {
        VolleyStringRequest mRequest = null;
        if (isSearch) {
            mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.SearchMaterialsInStore);
        } else {
            mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.GatAllMaterials);
        }
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                // The raw response is saved before parsing, so that a later offline open, reset or
                // refresh can rebuild the list from it.
                SharedPreferenceUtil.putValue("materiallist" + objMaterialStore.getStoreId(), mJsonObject.toString());
                SharedPreferenceUtil.save();
                fillClassDetails(mJsonObject);
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", session.getUserId());
                params.put("store_id", objMaterialStore.getStoreId());
                if (isSearch) {
                    params.put("keyword", SearchKeyword);
                }
                if (isAdded()) {
                    pDialog = new MyProgressDialog(mActivity, getResources().getString(R.string.please_wait));
                    pDialog.show();
                }
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                if (MaterialList.size() > 0) {
                    tvNoMaterialFound.setVisibility(View.GONE);
                } else {
                    tvNoMaterialFound.setVisibility(View.VISIBLE);
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        mRequest.Execute(queue);
    }

    /**
     * Ignores responses that arrive after the fragment is detached or while it is being removed,
     * so that no views or resources of a dead screen are touched.
     */
    public void fillClassDetails(JSONObject mJsonObject) {
        if (isAdded() && !isRemoving()) {
            if (pDialog.isShowing())
                pDialog.dismiss();
            // Each parse builds a new list object, and refreshData hands it to the adapter. Lists
            // passed earlier keep their old contents.
            MaterialList = new ArrayList<MaterialListModel>();
            JSONArray arrayTable = mJsonObject.optJSONArray("info");
            // A missing or empty "info" array shows the "no material" label and leaves the adapter
            // and its rows as they were.
            if (arrayTable != null && arrayTable.length() > 0) {
                tvNoMaterialFound.setVisibility(View.GONE);
                for (int i = 0; i < arrayTable.length(); i++) {
                    JSONObject tObject = arrayTable.optJSONObject(i);
                    objMaterial = new MaterialListModel();
                    objMaterial.setMaterialId(tObject.optString("mat_id"));
                    objMaterial.setMaterialName(tObject.optString("mat_name"));
                    ArrayList<String> KeywordList = new ArrayList<String>();
                    // Keywords are copied one by one. A missing or empty "keyword" array gives an
                    // empty list rather than null.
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
                    // org.json's optString gives "" for a missing key and the text "null" for a
                    // JSON null. Both cases become "0", while a value such as 17 is kept as "17".
                    if (tObject.optString("download_count") != null
                            && tObject.optString("download_count").length() > 0 && !tObject.optString("download_count").equals("null")) {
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
                    // optBoolean gives false when the key is missing, so such a material counts as
                    // not rated and not on the watch list.
                    objMaterial.setRated(tObject.optBoolean("is_rated"));
                    objMaterial.setIsAddedToWatchlist(tObject.optBoolean("added_to_watchlist"));
                    objMaterial.setDiscussionCount(tObject.optString("discussion"));
                    objMaterial.setFileName(tObject.optString("file_name"));
                    objMaterial.setExtention(tObject.optString("extention"));
                    Log.i("objMaterial", objMaterial.getFilePath());
                    // Check whether the material is already downloaded to local storage
                    String FileURL = objMaterial.getFilePath();
                    if (FileURL != null && FileURL.length() > 0) {
                        // The local path is the material folder plus the sanitised name: a
                        // file_name of "sub/notes.pdf" is looked up as "notes.pdf". The result
                        // decides whether the adapter offers Open or Download.
                        String Local_File_Path = com.dordazo.classroom.utill.CommonUtil.getMaterialPath(mContext)
                                + localFileName(tObject.optString("file_name"));
                        Log.e("Full Path", "" + FileURL);
                        Log.e("Local Image Path", "" + Local_File_Path);
                        File mFile = new File(Local_File_Path);
                        if (mFile.exists()) {
                            objMaterial.setDownloaded(true);
                            Log.i("Entered", "true");
                        } else {
                            objMaterial.setDownloaded(false);
                            Log.i("Not Entered", "false");
                        }
                    }
                    MaterialList.add(objMaterial);
                }
                // The first successful parse creates and attaches the adapter. Later parses go
                // through refreshData, which keeps the same adapter and its dialog state.
                if (adapter == null) {
                    adapter = new MaterialListAdapter(mActivity, this, MaterialList, objMaterialStore);
                    lvMaterial.setAdapter(adapter);
                } else {
                    adapter.refreshData(MaterialList);
                }
            } else {
                tvNoMaterialFound.setVisibility(View.VISIBLE);
            }
            // The spinner stops whether or not any materials were found.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Reduces a server file name to its last path segment with File.getName, so "../x.pdf" becomes
     * "x.pdf" and "a/b/c.pdf" becomes "c.pdf". A bare "." or ".." becomes "_" or "__", so the name
     * can never stand for the folder itself or its parent. null stays null.
     */
    private static String localFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = new File(fileName).getName();
        if (name.equals(".") || name.equals("..")) {
            return name.replace('.', '_');
        }
        return name;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == ARG_MATERIAL_ON_ACT) {
            refreshMaterialList();
        }
    }

    /**
     * Reuses the add-store layout with its title and button text swapped for editing. The dialog
     * is not cancelable, so it closes only through Cancel or a successful edit.
     */
    public void showPopupForEditStore(String storeName) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_popup_add_store);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(lp);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.popup_create_store_tv_title);
        tvTitle.setText(mActivity.getResources().getString(R.string.EDIT_STORE));
        Button btnOk = (Button) dialog.findViewById(R.id.popup_create_store_btn_create);
        btnOk.setText(mActivity.getResources().getString(R.string.EDIT));
        Button btnCancel = (Button) dialog.findViewById(R.id.popup_create_store_btn_cancel);
        final EditText etStoreName = (EditText) dialog.findViewById(R.id.popup_create_store_et_store_name);
        final ProgressBar mProgressBar = (ProgressBar) dialog.findViewById(R.id.popup_progressbar);
        etStoreName.setText(storeName);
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
                String str_StoreName = etStoreName.getText().toString().trim();
                // An empty or whitespace-only name shows a toast. When offline, tapping OK does
                // nothing and the dialog stays open.
                if (str_StoreName == null || str_StoreName.length() == 0) {
                    Toast.makeText(mActivity, getResources().getString(R.string.v_please_enter_store_name), Toast.LENGTH_SHORT).show();
                } else {
                    if (Utility.isOnline(mContext)) {
                        API_EditStore(str_StoreName, mProgressBar, dialog);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * POSTs user_id, store_id and the new name. Status 0 closes the dialog and updates both the
     * model and the header. The server's message is preferred over the default success text. Any
     * other status only hides the progress bar and leaves the dialog open.
     */
    public void API_EditStore(final String storeName, final ProgressBar mProgressBar, final Dialog mDialog) {
        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.EditStoreName);
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                mProgressBar.setVisibility(View.GONE);
                int status = mJsonObject.optInt("status");
                if (status == 0) {
                    mDialog.dismiss();
                    String msg = mJsonObject.optString("msg");
                    objMaterialStore.setStoreName(storeName);
                    tvStoreName.setText(storeName);
                    if (msg != null && msg.length() > 0) {
                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, getResources().getString(R.string.v_store_name_updated_successfully), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", session.getUserId());
                params.put("store_id", objMaterialStore.getStoreId());
                params.put("store_name", storeName);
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
     * POSTs mat_id after a finished download. On status 0 it updates the row at pos locally and
     * then reloads the whole list. The isAdded check drops the answer if the fragment has been
     * detached since the broadcast arrived.
     */
    public void API_IncreaseDownloadCount(final String MaterialId, final int pos) {
        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.UpdateDownloadCount);
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                if (isAdded()) {
                    mProgressBar.setVisibility(View.GONE);
                    int status = mJsonObject.optInt("status");
                    if (status == 0) {
                        String downloadCount = mJsonObject.optString("download_count");
                        // pos indexes the adapter's visible list. After this local update the
                        // whole list is reloaded, so the server's values replace it.
                        objMaterial = adapter.MaterialList.get(pos);
                        objMaterial.setDownloadCount(downloadCount);
                        objMaterial.setDownloaded(true);
                        adapter.notifyDataSetChanged();
                        Log.i("Entered API", "true");
                        // The reload passes false, so it also leaves server-search mode and clears
                        // the list before the server's values come back.
                        ResetMaterialList(false);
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
     * Set by RegisterReceiver after registering onComplete, so registration happens at most once.
     * onDestroy unregisters only when this is true and then resets it.
     */
    boolean isReceiverRegistered = false;
    // Maps each enqueued download id to its material id, adapter position and local path.
    final HashMap<Long, String[]> downloadRequests = new HashMap<Long, String[]>();
    /**
     * Receives every DownloadManager completion broadcast and reports only the downloads this
     * fragment enqueued, looked up by download id.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // remove() looks up the entry and forgets it in one step, so a second broadcast for
            // the same id finds nothing and returns.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            String[] request = downloadRequests.remove(downloadId);
            if (request == null) {
                return;
            }
            String savedMaterialIds = request[0];
            // The position was stored as decimal text, for example "3", and is parsed back to the
            // int 3.
            int pos = Integer.parseInt(request[1]);
            String FilePath = request[2];
            Log.e("FilePath Stored", "=>" + FilePath);
            // An empty local path means no destination folder was computed when the download was
            // queued, so the error message is shown instead of updating the count.
            if (FilePath != null && FilePath.length() > 0) {
                // The server count is raised only when online. An offline completion leaves both
                // the count and the list unchanged.
                if (Utility.isOnline(mContext)) {
                    API_IncreaseDownloadCount(savedMaterialIds, pos);
                }
            } else {
                Validations.showMessage(mActivity, mActivity.getResources().getString(R.string.msg_error_in_downloading));
            }
        }
    };

    /**
     * Each call overwrites the saved id, position and path in preferences, and registers the
     * completion receiver once.
     */
    public void RegisterReceiver(final String materialId, final int pos, final String filePath) {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Preferences file "DownloadIDS" is opened with mode 0, the private mode. It holds only
        // the latest download's values, because each call overwrites them. onComplete reads
        // downloadRequests, not these values.
        SharedPreferences settings = mActivity.getSharedPreferences("DownloadIDS", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("savedId", materialId);
        editor.putInt("position", pos);
        editor.putString("filePath", filePath);
        Log.e("FilePath from Adapter", "=>" + filePath);
        // commit() writes synchronously before the receiver is registered.
        editor.commit();
        // Registered once: each further registration would handle every broadcast once more.
        if (!isReceiverRegistered) {
            mActivity.registerReceiver(onComplete, filter);
            isReceiverRegistered = true;
        }
    }

    /**
     * Reads the total from the header text, changes it by one, and passes the change on to the
     * free or premium counter. A decrease never goes below 0: "5", decreased for a premium item,
     * gives 4, and a premium "2" becomes "1". Empty header text leaves the free and premium
     * counters untouched and writes "0" as the total.
     */
    public void increaseDecreaseMaterialCounts(boolean isIncrease, boolean isFree) {
        String str_Count = tvMaterialCounts.getText().toString().trim();
        int count = 0;
        if (str_Count != null && str_Count.length() > 0) {
            count = Integer.parseInt(str_Count);
            if (isIncrease) {
                count++;
                if (isFree) {
                    FreeMaterialCountIncreaseDecrease(true);
                } else {
                    PremiumMaterialCountIncreaseDecrease(true);
                }
            } else {
                if (count > 0) {
                    count--;
                }
                if (isFree) {
                    FreeMaterialCountIncreaseDecrease(false);
                } else {
                    PremiumMaterialCountIncreaseDecrease(false);
                }
            }
        }
        objMaterialStore.setFileCount("" + count);
        tvMaterialCounts.setText("" + count);
    }

    /**
     * Same rule for the free counter, applied to both the model and the header: "0" decreased
     * stays "0", and empty text becomes "0" without any change.
     */
    public void FreeMaterialCountIncreaseDecrease(boolean isIncrease) {
        String str_Count = tvFreeCount.getText().toString().trim();
        int count = 0;
        if (str_Count != null && str_Count.length() > 0) {
            count = Integer.parseInt(str_Count);
            if (isIncrease) {
                count++;
            } else {
                if (count > 0) {
                    count--;
                }
            }
        }
        objMaterialStore.setFreeCount("" + count);
        tvFreeCount.setText("" + count);
    }

    /**
     * Same rule for the premium counter: increase by one, or decrease without going below 0.
     */
    public void PremiumMaterialCountIncreaseDecrease(boolean isIncrease) {
        String str_Count = tvPremiumCount.getText().toString().trim();
        int count = 0;
        if (str_Count.length() > 0) {
            count = Integer.parseInt(str_Count);
            if (isIncrease) {
                count++;
            } else {
                if (count > 0) {
                    count--;
                }
            }
        }
        objMaterialStore.setPremiumCount("" + count);
        tvPremiumCount.setText("" + count);
    }

    /**
     * Moves one material from one category to the other without changing the total. For example,
     * free 3 and premium 0, changed to free, gives free 4 and premium 0, because the source is
     * only lowered when it is above 0.
     */
    public void ChangeFreePremiumMaterialCount(boolean isChangeToFree) {
        String str_PremiumCount = tvPremiumCount.getText().toString().trim();
        String str_FreeCount = tvFreeCount.getText().toString().trim();
        int premiumCount = 0, freeCount = 0;
        if (str_PremiumCount != null && str_PremiumCount.length() > 0) {
            premiumCount = Integer.parseInt(str_PremiumCount);
        }
        if (str_FreeCount != null && str_FreeCount.length() > 0) {
            freeCount = Integer.parseInt(str_FreeCount);
        }
        if (isChangeToFree) {
            freeCount++;
            if (premiumCount > 0) {
                premiumCount--;
            }
        } else {
            premiumCount++;
            if (freeCount > 0) {
                freeCount--;
            }
        }
        objMaterialStore.setPremiumCount("" + premiumCount);
        objMaterialStore.setFreeCount("" + freeCount);
        tvPremiumCount.setText("" + premiumCount);
        tvFreeCount.setText("" + freeCount);
    }

    // Reloads the material list from the server, or from the cached copy when offline
    public void refreshMaterialList() {
        Log.e("material list", "REFRESH DATA");
        // Unlike ResetMaterialList, this neither clears the lists nor changes search mode before
        // reloading.
        if (Utility.isOnline(mContext)) {
            API_GetMaterials(false, "");
        } else if (SharedPreferenceUtil.contains("materiallist" + objMaterialStore.getStoreId())) {
            try {
                fillClassDetails(new JSONObject(SharedPreferenceUtil.getString("materiallist" + objMaterialStore.getStoreId(), "")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
        menu.findItem(R.id.action_search).setVisible(true);
    }

    /**
     * Reloads the list when the store-specific broadcast registered in onCreateView arrives.
     */
    BroadcastReceiver onComplete1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            refreshMaterialList();
        }
    };

    @Override
    public void onDestroy() {
        try {
            getActivity().unregisterReceiver(onComplete1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isReceiverRegistered) {
            mActivity.unregisterReceiver(onComplete);
            isReceiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.i("Dis", newText);
        searchStore(newText.toLowerCase());
        return true;
    }

    /**
     * Filters the adapter's rows by material name and then sets the "no material" label. When the
     * text goes from non-empty to empty, it also does a full reload: typing "ph" and then clearing
     * it sees a previous length of 2 and a new length of 0, so ResetMaterialList(false) runs.
     */
    public void searchStore(String text) {
        if (adapter != null) {
            adapter.filter(text);
        } else {
            lvMaterial.setSelection(0);
        }
        Log.i("Text is: ", " " + text.toString());
        Log.i("after search size", "" + MaterialList.size());
        // The label follows the fragment's MaterialList size. That list is the adapter's shown
        // list only when no ad slots were inserted.
        if (adapter != null) {
            if (MaterialList.size() > 0) {
                tvNoMaterialFound.setVisibility(View.GONE);
            } else {
                tvNoMaterialFound.setVisibility(View.VISIBLE);
            }
        }
        if (previousSearchCount > 0) {
            if (text.length() == 0) {
                ResetMaterialList(false);
            }
        }
        previousSearchCount = text.length();
    }

    /**
     * Inner, non-static adapter, so it can call the fragment's request methods,
     * startActivityForResult, getString and localFileName. MaterialList holds the shown rows,
     * possibly with null ad slots, and arrayList holds the unfiltered copy that filter() rebuilds
     * from. objMaterial is reassigned while rows are drawn, so click handlers read their row again
     * through the position stored in the view tag.
     */
    public class MaterialListAdapter extends BaseAdapter {
        /**
         * The holder of the row bound most recently. API_GiveRating writes the new stars into it.
         */
        ViewHolder holder;
        private Activity mContext;
        public LayoutInflater mInflater;
        ArrayList<MaterialListModel> MaterialList = new ArrayList<MaterialListModel>();
        MaterialListModel objMaterial = new MaterialListModel();
        MaterialStoreModel objMaterialStore = new MaterialStoreModel();
        public CareerKhojjLogin session;
        public RequestQueue queue;
        ImageLoader imageLoader;
        /**
         * isRated becomes true once the user moves the stars in the rating dialog. isRatingDisplay
         * stays true while that dialog is open, so further touches do not open a second one.
         */
        private boolean isRated = false;
        private boolean isRatingDisplay = false;
        float givenRating = 0f;
        private FileDownloader mDownloader;
        Fragment mFragment;
        private ArrayList<MaterialListModel> arrayList;
        private AlertDialog alert;
        PopupWindow pWindow;
        private Activity act;
        /**
         * Screen width in pixels. Preview and ad cells are squares of (width - 10) / 2, so a
         * 1080-pixel screen gives 535-pixel cells.
         */
        int width;

        /**
         * Ad slots are inserted only when the preference "ad_material_list" equals "0", a
         * connection is available, and the list is not empty. Otherwise the caller's list object
         * itself is shown. arrayList is always a separate copy taken afterwards.
         */
        public MaterialListAdapter(Activity c, Fragment fragment, ArrayList<MaterialListModel> storeList,
                                   MaterialStoreModel mMaterialStore) {
            mContext = c;
            mFragment = fragment;
            act = c;
            if (SharedPreferenceUtil.getString("ad_material_list", "")
                    .equalsIgnoreCase("0") &&
                    com.dordazo.classroom.utill.CommonUtil.isInternetAvailabel(act)
                    && storeList.size() > 0) {
                MaterialList = updateMaterialList(storeList);
            } else {
                MaterialList = storeList;
            }
            arrayList = new ArrayList<MaterialListModel>();
            arrayList.addAll(MaterialList);
            objMaterialStore = mMaterialStore;
            width = (act.getResources().getDisplayMetrics().widthPixels);
            mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            queue = VolleySetup.getRequestQueue();
            session = new CareerKhojjLogin(mContext);
        }

        /**
         * Applies the same ad-slot rule as the constructor to the new list, takes a new unfiltered
         * copy, and redraws. Any filter text typed earlier is not applied again here.
         */
        public void refreshData(ArrayList<MaterialListModel> storeList) {
            if (SharedPreferenceUtil.getString("ad_material_list", "")
                    .equalsIgnoreCase("0") &&
                    com.dordazo.classroom.utill.CommonUtil.isInternetAvailabel(mContext)
                    && storeList.size() > 0) {
                MaterialList = updateMaterialList(storeList);
            } else {
                MaterialList = storeList;
            }
            arrayList = new ArrayList<MaterialListModel>();
            arrayList.addAll(MaterialList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return MaterialList.size();
        }

        /**
         * Rows are reached through MaterialList by the position kept in view tags, so getItem and
         * getItemId are not used for lookups.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its views are bound once into a ViewHolder kept as the
            // view's tag. Recycled rows reuse that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.raw_material_list, null);
                holder = new ViewHolder();
                holder.raw_material_card_content = (CardView)
                        convertView.findViewById(R.id.raw_material_list_card_view);
                holder.raw_material_card_content_adv = (CardView)
                        convertView.findViewById(R.id.raw_material_list_card_view_for_adv);
                holder.rl_main_adv_layout = (RelativeLayout)
                        convertView.findViewById(R.id.rl_advertise_container);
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
                // For non member user disable click event of download or open button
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
            // A null entry is an ad slot inserted by updateMaterialList and goes to the ad branch
            // at the end.
            objMaterial = MaterialList.get(position);
            if (objMaterial != null) {
                holder.ivShare.setTag(position);
                String image = objMaterial.getUserImage();
                holder.raw_material_card_content.setVisibility(View.VISIBLE);
                holder.raw_material_card_content_adv.setVisibility(View.GONE);
                // Makes the preview square at half the screen width, minus a margin, to fit two
                // columns.
                holder.ivMaterialType.getLayoutParams().width = (width - 10) / 2;
                holder.ivMaterialType.getLayoutParams().height = (width - 10) / 2;
                holder.ivMaterialType.requestLayout();
                if (image != null && image.length() > 0) {
                    Picasso.with(mContext).load(image).centerCrop()
                            .resize((int) mContext.getResources().getDimension(R.dimen.thirty),
                                    (int) mContext.getResources().getDimension(R.dimen.thirty))
                            .noFade().transform(new CircleTransform())
                            .placeholder(R.drawable.preview_img).error(R.drawable.preview_img)
                            .into(holder.ivUserImage);
                } else {
                    Picasso.with(mContext).load(R.mipmap.ic_launcher).noFade().transform(new CircleTransform()).centerCrop()
                            .placeholder(R.drawable.preview_img)
                            .resize((int) mContext.getResources().getDimension(R.dimen.thirty),
                                    (int) mContext.getResources().getDimension(R.dimen.thirty))
                            .into(holder.ivUserImage);
                }
                holder.tvDiscussionCount.setText(objMaterial.getDiscussionCount());
                String File_URL = objMaterial.getFilePath();
                holder.tvMaterialType.setText(objMaterial.getFileType());
                // The type matches either the localised image-type string or the literal "images".
                // Video uses the same rule with "videos".
                if (objMaterial.getFileType().equals(mContext.getResources().getString(R.string.file_type_image)) ||
                        objMaterial.getFileType().equals("images")) {
                    Log.i("Yes", "Images");
                    String image_path = objMaterial.getFilePath();
                    if (image_path.length() == 0) {
                        Picasso.with(mContext).load(R.drawable.preview_img).noFade().into(holder.ivMaterialType);
                        holder.ivMaterialExt.setImageResource(R.drawable.thumbnail_image);
                    } else if (objMaterial.isDownloaded()) {
                        Picasso.with(mContext).load(image_path).noFade().placeholder(R.drawable.preview_img).into(holder.ivMaterialType);
                        holder.ivMaterialExt.setImageResource(R.drawable.thumbnail_image);
                    } else {
                        Picasso.with(mContext).load(image_path).noFade().placeholder(R.drawable.preview_img)
                                .into(holder.ivMaterialType);
                        holder.ivMaterialExt.setImageResource(R.drawable.thumbnail_image);
                    }
                } else if (objMaterial.getFileType().equals(mContext.getResources().getString(R.string.file_type_video)) ||
                        objMaterial.getFileType().equals("videos")) {
                    String image_path = objMaterial.getFilePath();
                    Picasso.with(mContext).load(R.drawable.preview_video).noFade().into(holder.ivMaterialType);
                    holder.ivMaterialExt.setImageResource(R.drawable.ic_av_play);
                } else {
                    // Takes the text after the last '/': "dir/notes.pdf" gives "notes.pdf". A URL
                    // without '/' gives the whole string, since lastIndexOf returns -1.
                    String nameOfFile = File_URL.substring(File_URL.lastIndexOf('/') + 1);
                    Log.e("FileName", "=>" + nameOfFile);
                    if (nameOfFile.contains(".")) {
                        try {
                            // split takes a regular expression, so the dot is escaped. The
                            // extension used is the segment after the last dot: "notes.pdf" gives
                            // "pdf", and "notes.v2.pdf" gives "pdf".
                            String[] extension = nameOfFile.split("\\.");
                            // split drops trailing empty strings, so "notes." gives a single
                            // element and falls to the launcher-icon branch.
                            if (extension.length > 1) {
                                Log.e("FileExtension", extension.length + "=>" + extension[extension.length - 1]);
                                String ext = extension[extension.length - 1];
                                holder.ivMaterialType.setVisibility(View.VISIBLE);
                                holder.tvMaterialType.setVisibility(View.GONE);
                                // Seven extensions get their own preview and badge. Any other
                                // extension, such as "xlsx", shows the launcher icon and keeps the
                                // previous badge.
                                if (ext.equals("doc")) {
                                    Picasso.with(mContext).load(R.drawable.preview_doc).noFade()
                                            .into(holder.ivMaterialType);
                                    holder.ivMaterialExt.setImageResource(R.drawable.thumbnail_doc);
                                } else if (ext.equals("docx")) {
                                    Picasso.with(mContext).load(R.drawable.preview_doc).noFade()
                                            .into(holder.ivMaterialType);
                                    holder.ivMaterialExt.setImageResource(R.drawable.thumbnail_doc);
                                } else if (ext.equals("ppt")) {
                                    Picasso.with(mContext).load(R.drawable.preview_ppt).noFade()
                                            .into(holder.ivMaterialType);
                                    holder.ivMaterialExt.setImageResource(R.drawable.thumbnail_ppt);
                                } else if (ext.equals("pptx")) {
                                    Picasso.with(mContext).load(R.drawable.preview_ppt).noFade()
                                            .into(holder.ivMaterialType);
                                    holder.ivMaterialExt.setImageResource(R.drawable.thumbnail_ppt);
                                } else if (ext.equals("pdf")) {
                                    Picasso.with(mContext).load(R.drawable.preview_pdf).noFade()
                                            .into(holder.ivMaterialType);
                                    holder.ivMaterialExt.setImageResource(R.drawable.icon_pdf);
                                } else if (ext.equals("xls")) {
                                    Picasso.with(mContext).load(R.drawable.preview_excel).noFade()
                                            .into(holder.ivMaterialType);
                                    holder.ivMaterialExt.setImageResource(R.drawable.thumbnail_excel);
                                } else if (ext.equals("rtf")) {
                                    Picasso.with(mContext).load(R.drawable.prreview_rtf).noFade()
                                            .into(holder.ivMaterialType);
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
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.v_file_not_properly_downloaded),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A file name without a dot gets the PDF preview.
                        Picasso.with(mContext).load(R.drawable.preview_pdf).noFade().into(holder.ivMaterialType);
                    }
                }
                holder.tvUserName.setText(objMaterial.getUserName());
                holder.tvMaterialName.setText(objMaterial.getMaterialName());
                // Premium only when is_premium is exactly "1". Any other value, including "" or
                // "null", is shown as free.
                if (objMaterial.getIsPremium().equals("1")) {
                    holder.tvStatus.setText(mContext.getResources().getString(R.string.status_premium));
                    holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.pink_premium));
                } else {
                    holder.tvStatus.setText(mContext.getResources().getString(R.string.status_free));
                    holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.green_free));
                }
                holder.tvDownloadCounts.setText(objMaterial.getDownloadCount());
                // Downloaded items hide the download/open button. Opening them goes through the
                // card click, which calls openAndDownload.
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
                float stars = 0;
                // Empty or "null" ratings show 0 stars, while "3.5" shows three and a half.
                // Float.parseFloat needs numeric text otherwise.
                if (ratings != null && ratings.length() > 0 && !ratings.equals("null")) {
                    stars = Float.parseFloat(ratings);
                }
                // Tags store the current position, so listeners on recycled views act on the row
                // now shown rather than the one bound first.
                holder.rbMaterial.setTag(position);
                holder.rbMaterial.setRating(stars);
                holder.llDiscuss.setTag(position);
                holder.llDownloadOrOpen.setTag(position);
                holder.ivEditDelete.setTag(position);
                // Touching the bar opens the rating dialog, preset to the current average, unless
                // one is already open. Returning false lets the bar handle the touch too.
                holder.rbMaterial.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int pos = (Integer) v.getTag();
                        objMaterial = MaterialList.get(pos);
                        String ratings = objMaterial.getRatings();
                        float stars = 0;
                        if (ratings != null && ratings.length() > 0 && !ratings.equals("null")) {
                            stars = Float.parseFloat(ratings);
                        }
                        if (!isRatingDisplay) {
                            showPopupForCreateStore(pos, stars);
                        }
                        return false;
                    }
                });
                // Opens the material's detail screen ("from" = 1) with both the store and the
                // material, after a toast with the material name.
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
                // The share text is the material name with the app name, plus a store link built
                // from the package name, sent through ShareText.
                holder.ivShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (Integer) v.getTag();
                        objMaterial = MaterialList.get(pos);
                        String Subject = objMaterial.getMaterialName() + " available on "
                                + mContext.getResources().getString(R.string.app_name);
                        String Body = Subject + "\nDownload app now: " + "https://play.google.com/store/apps/details?id=" + mContext.getPackageName();
                        ShareText(Subject, Body);
                    }
                });
                // Opens the file or starts its download through openAndDownload, using the tagged
                // position.
                holder.llDownloadOrOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (Integer) v.getTag();
                        openAndDownload(pos);
                    }
                });
                // The options popup (watch list, delete, details) is attached only to downloaded
                // materials. Other rows clear the listener, so a recycled view does not keep an
                // old handler.
                if (objMaterial.isDownloaded()) {
                    holder.ivEditDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = (Integer) v.getTag();
                            objMaterial = MaterialList.get(pos);
                            boolean isFreeMaterial = false;
                            if (objMaterial.getIsPremium().equals("1")) {
                                isFreeMaterial = false;
                            } else {
                                isFreeMaterial = true;
                            }
                            openPopup(pos, isFreeMaterial,
                                    objMaterial.getMaterialId(),
                                    objMaterial.getMaterialName());
                        }
                    });
                } else {
                    holder.ivEditDelete.setOnClickListener(null);
                }
                // Tapping the card asks non-members to join. For members it opens or downloads the
                // material, using the captured position rather than a tag.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isMember = SharedPreferenceUtil.getBoolean("is_member", false);
                        if (!isMember){
                            Toast.makeText(mContext, "Please join this class to download this material.", Toast.LENGTH_SHORT).show();
                        } else {
                            int pos = position;
                            openAndDownload(pos);
                        }
                    }
                });
            } else {
                // Ad slot: the material card is hidden, and a native ad fills a container sized
                // like a preview cell.
                holder.raw_material_card_content_adv.setVisibility(View.VISIBLE);
                holder.raw_material_card_content.setVisibility(View.GONE);
                holder.llDiscussDownload.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_light_gray));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((width - 10) / 2,
                        (width - 10) / 2);
                holder.rl_main_adv_layout.setLayoutParams(layoutParams);
                com.dordazo.classroom.utill.CommonUtil.showNativeAd(holder.rl_main_adv_layout, act, null,
                        getString(R.string.library_store_listing_placement_id));
            }
            return convertView;
        }

        // Inserts a null placeholder (shown as an ad) after every few materials
        private ArrayList<MaterialListModel> updateMaterialList(ArrayList<MaterialListModel> MaterialList) {
            // With fewer than 5 materials, one null slot is appended: 3 items give [m0, m1, m2,
            // null]. Otherwise every index that is a non-zero multiple of 5 becomes null and the
            // other indexes take materials in order. For example, if calculateSize returns 12 for
            // 10 materials, indexes 5 and 10 are null and the rest hold m0 to m9. Materials the
            // loop did not reach are appended at the end.
            ArrayList<MaterialListModel> newMaterialList = null;
            Log.e("Arr", "original size:" + MaterialList.size());
            if (MaterialList != null) {
                int size = MaterialList.size();
                newMaterialList = new ArrayList<MaterialListModel>();
                if (size < 5) {
                    for (int i = 0; i < size + 1; i++) {
                        if (i < MaterialList.size()) {
                            newMaterialList.add(i, MaterialList.get(i));
                        } else {
                            newMaterialList.add(i, null);
                        }
                    }
                } else {
                    int newSize = com.dordazo.classroom.utill.CommonUtil.calculateSize(MaterialList.size(), 5);
                    Log.e("Arr", "new Size" + newSize);
                    newMaterialList = new ArrayList<MaterialListModel>();
                    int j = 0;
                    int i = 0;
                    for (i = 0; i < newSize; i++) {
                        if (i % 5 == 0 && i != 0) {
                            Log.e("Arr", "multiple of 5 " + i);
                            newMaterialList.add(i, null);
                        } else {
                            if (j < MaterialList.size()) {
                                Log.e("Arr", "copy " + i);
                                newMaterialList.add(i, MaterialList.get(j));
                                Log.e("Arr", "original Obj" + j);
                                j++;
                            }
                        }
                    }
                    if (j < MaterialList.size()) {
                        for (int k = j; k < MaterialList.size(); k++) {
                            Log.e("Arr", "Skipped" + k + "   j" + j);
                            newMaterialList.add(MaterialList.get(k));
                        }
                    }
                }
            }
            return newMaterialList;
        }

        /**
         * Rebuilds the shown rows from the unfiltered copy. Empty text restores every row, ad
         * slots included. Otherwise only non-null items whose name contains the text, ignoring
         * case in the default locale, are kept, so "chem" matches "Organic Chemistry" and ad slots
         * drop out.
         */
        public void filter(String charText) {
            String s = charText.toLowerCase(Locale.getDefault());
            MaterialList.clear();
            if (s.length() == 0) {
                if (arrayList != null) {
                    MaterialList.addAll(arrayList);
                }
            } else {
                if (arrayList != null && arrayList.size() > 0) {
                    for (MaterialListModel objStore : arrayList) {
                        if (objStore != null && objStore.getMaterialName().toLowerCase(Locale.getDefault()).contains(s)) {
                            MaterialList.add(objStore);
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Empties only the unfiltered copy and redraws. The shown rows stay until the next
         * refreshData or filter().
         */
        public void clear() {
            arrayList.clear();
            notifyDataSetChanged();
        }

        /**
         * Works as a toggle: if the popup is showing, the call closes it; otherwise it creates the
         * popup and shows it below ivMore. Edit starts the form for a result, and Delete opens the
         * confirmation dialog.
         */
        public void PopupEditAndDelete(final int Pos, final boolean isFreeMaterial, View ivMore, final String materialID,
                                       final String materialName) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.custom_popup_edit_delete, null, false);
            TextView tvEdit = (TextView) v.findViewById(R.id.popup_edit_delete_tv_share);
            TextView tvDelete = (TextView) v.findViewById(R.id.popup_edit_delete_tv_flag);
            RelativeLayout rlMain = (RelativeLayout) v.findViewById(R.id.popup_edit_delete_rl_main);
            if (pWindow != null && pWindow.isShowing()) {
                pWindow.dismiss();
            } else {
                pWindow = new android.widget.PopupWindow(v, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, false);
                pWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), ""));
                pWindow.setFocusable(true);
                pWindow.setOutsideTouchable(true);
                pWindow.showAsDropDown(ivMore);
            }
            // A tap anywhere on the popup's background closes it.
            rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pWindow != null) {
                        if (pWindow.isShowing())
                            pWindow.dismiss();
                    }
                }
            });
            tvEdit.setVisibility(View.GONE);
            // Edit is shown to the material's uploader, or to a user whose role is "1".
            if (objMaterial.getUserId().equals(session.getUserId()) || SharedPreferenceUtil.getString("role", "")
                    .equalsIgnoreCase("1")) {
                tvEdit.setVisibility(View.VISIBLE);
            }
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pWindow != null) {
                        if (pWindow.isShowing())
                            pWindow.dismiss();
                    }
                    objMaterial = MaterialList.get(Pos);
                    // The form's RESULT_OK for ARG_MATERIAL_ON_ACT reloads this list.
                    startActivityForResult(new Intent(mContext, FragmentHelperActivity.class).putExtra("from", 3)
                            .putExtras(PostMaterialFragment.editArguments(objMaterialStore, objMaterial)), ARG_MATERIAL_ON_ACT);
                }
            });
            // Closes the popup and asks for confirmation before deleting. The free/premium flag
            // travels along so the right header counter is lowered afterwards.
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pWindow != null) {
                        if (pWindow.isShowing())
                            pWindow.dismiss();
                    }
                    Toast.makeText(mContext, "Click on: " + mContext.getResources().getString(R.string.delete), Toast.LENGTH_SHORT).show();
                    showPopupForDeleteMaterial(Pos, isFreeMaterial, materialID, materialName);
                }
            });
        }

        /**
         * Reuses the store dialog layout: the text field is hidden and a question is shown. The
         * dialog is not cancelable. OK deletes only when online, and otherwise the dialog stays
         * open.
         */
        public void showPopupForDeleteMaterial(final int pos, final boolean isFreeMaterial,
                                               final String materialId, String MaterialName) {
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
            Button btnOk = (Button) dialog.findViewById(R.id.popup_create_store_btn_create);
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
         * POSTs user_id and mat_id. On status 0 it closes the dialog, removes the row and lowers
         * the header counts. Any other status hides the progress bar and leaves the dialog open.
         * pos must still point to the same material when the response arrives.
         */
        public void API_DeleteMaterial(final int pos, final boolean isFreeMaterial, final String MaterialID,
                                       final ProgressBar mProgressBar, final Dialog mDialog) {
            VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppResources.DeleteMaterial);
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
                        // MaterialList.remove(pos) returns the removed material, and that same
                        // object is then removed from the unfiltered copy, so the row also stays
                        // gone after the filter is cleared.
                        arrayList.remove(MaterialList.remove(pos));
                        notifyDataSetChanged();
                        // Header counts are changed only when the owner is this fragment.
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
         * Sends plain text with ACTION_SEND through a chooser titled with the app name.
         */
        public void ShareText(String Subject, String Body) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Subject);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Body);
            mContext.startActivity(Intent.createChooser(sharingIntent, mContext.getResources().getString(R.string.app_name)));
        }

        /**
         * Shows the rating dialog preset to the material's average. Submit needs the user to move
         * the stars first. Dismissing the dialog in any way clears isRatingDisplay, so the bar can
         * open it again.
         */
        public void showPopupForCreateStore(final int pos, final float setRating) {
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
            // Reset for each dialog, so a choice made in an earlier dialog is not submitted again.
            isRated = false;
            givenRating = 0;
            Button btnOk = (Button) dialog.findViewById(R.id.popup_give_rating_btn_submit);
            Button btnCancel = (Button) dialog.findViewById(R.id.popup_give_rating_btn_cancel);
            RatingBar giveRating = (RatingBar) dialog.findViewById(R.id.popup_give_rating_ratingBar);
            final ProgressBar mProgressBar = (ProgressBar) dialog.findViewById(R.id.popup_progressbar);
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
                    if (!isRated) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.v_please_give_rating), Toast.LENGTH_SHORT).show();
                    } else {
                        if (Utility.isOnline(mContext)) {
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

        /**
         * POSTs user_id, the material id at _position, and the rating as text, for example "4.0".
         * On status 0 the item's own rating, average ("new_rate") and rater count are updated and
         * the grid is redrawn. Any other status shows an error and leaves the dialog open.
         */
        public void API_GiveRating(final int _position, final float rating, final ProgressBar mProgressBar, final Dialog mDialog) {
            VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppResources.GiveRating);
            mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
                @Override
                public void OnSuccessListener(JSONObject mJsonObject) {
                    mProgressBar.setVisibility(View.GONE);
                    int status = mJsonObject.optInt("status");
                    if (status == 0) {
                        mDialog.dismiss();
                        String updatedRating = mJsonObject.optString("new_rate");
                        float stars = 0;
                        // An empty "new_rate" gives 0 stars. The item's rating is still set to
                        // that empty text.
                        if (updatedRating != null && updatedRating.length() > 0) {
                            stars = Float.parseFloat(updatedRating);
                        }
                        objMaterial = MaterialList.get(_position);
                        objMaterial.setUserRating("" + rating);
                        objMaterial.setRatings(updatedRating);
                        // The stored rater count changes only when the response carries a
                        // non-empty rate_by_people.
                        if (mJsonObject.optString("rate_by_people") != null && mJsonObject.optString("rate_by_people").length() > 0) {
                            objMaterial.setRateByPeople(mJsonObject.optString("rate_by_people"));
                        }
                        MaterialList.set(_position, objMaterial);
                        notifyDataSetChanged();
                        holder.rbMaterial.setRating(stars);
                        String message = mJsonObject.optString("msg");
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.v_error_give_rating), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public Map<String, String> OnPreExecute() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", session.getUserId());
                    // The material id is read from the item at _position when the request is
                    // built, so a redraw while the dialog is open cannot change it.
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
         * A cancelable dialog showing the title upper-cased in the default locale, above the
         * description.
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
         * Queues the file with the platform DownloadManager. It is saved under the external public
         * directory named by setMaterialPath, using the sanitised file name. The download id is
         * then recorded with the material id, position and path, so that onComplete can match the
         * completion broadcast.
         */
        public void showPopupForDownloadMaterial(String fileName, String extntion, String File_URL, String MaterialId, int pos) {
            Toast.makeText(mContext, "Download Started", Toast.LENGTH_LONG).show();
            String Local_File_Path = "";
            if (File_URL != null && File_URL.length() > 0) {
                Local_File_Path = com.dordazo.classroom.utill.CommonUtil.setMaterialPath(mContext);
                Log.e("Full Path", "" + File_URL);
                Log.e("Local Image Path", "" + Local_File_Path);
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(File_URL));
            request.setTitle(mContext.getResources().getString(R.string.app_name));
            request.setDescription("File is being Downloaded...");
            request.allowScanningByMediaScanner();
            // A system notification is shown while downloading and stays after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            String nameOfFile = URLUtil.guessFileName(File_URL, null, MimeTypeMap.getFileExtensionFromUrl(File_URL));

            String dir = com.dordazo.classroom.utill.CommonUtil.getMaterialPath(mContext);
            Log.e("Sam Path", dir);
            Log.e("Dir Path nameOfFile", nameOfFile);
            // The folder from setMaterialPath and the folder from getMaterialPath that
            // fillClassDetails and openAndDownload check must name the same place. Otherwise a
            // finished download is never recognised as downloaded.
            request.setDestinationInExternalPublicDir(Local_File_Path, localFileName(fileName));
            DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            // The map entry is stored right after enqueue on the main thread. A receiver
            // registered without a handler also runs on the main thread, so the completion cannot
            // be handled before the entry exists.
            long downloadId = manager.enqueue(request);
            if (mFragment instanceof MaterialListFragment) {
                ((MaterialListFragment) mFragment).RegisterReceiver(MaterialId, pos, Local_File_Path);
                ((MaterialListFragment) mFragment).downloadRequests.put(downloadId,
                        new String[]{MaterialId, "" + pos, Local_File_Path});
            } else if (mFragment instanceof MaterialStoreListFragment) {
                ((MaterialStoreListFragment) mFragment).RegisterReceiver(MaterialId, pos, Local_File_Path);
            }
        }

        /**
         * Materials whose is_accesible is not "1" only get the premium message. For accessible
         * ones, an existing local file is opened. A missing file, or one never downloaded, starts
         * a download when the URL is http(s) and a connection is available.
         */
        public void openAndDownload(int pos) {
            objMaterial = MaterialList.get(pos);
            if (objMaterial.getIsAccessible() != null && objMaterial.getIsAccessible().equals("1")) {
                String File_URL = objMaterial.getFilePath();
                Log.e("File UURL", "" + File_URL);
                if (objMaterial.isDownloaded()) {
                    Log.e("File Open", "File Open");
                    String Local_File_Path = com.dordazo.classroom.utill.CommonUtil.getMaterialPath(mContext)
                            + localFileName(objMaterial.getFileName());
                    Log.e("Local File Path", "" + Local_File_Path);
                    File mFile = new File(Local_File_Path);
                    String type = "*/*";
                    if (objMaterial.getFileType().equals(mContext.getResources().getString(R.string.file_type_image)) ||
                            objMaterial.getFileType().equals("images")) {
                        type = "image/*";
                    } else if (objMaterial.getFileType().equals(mContext.getResources().getString(R.string.file_type_video)) ||
                            objMaterial.getFileType().equals("videos")) {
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
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.v_file_not_properly_downloaded),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.v_file_not_properly_downloaded),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The file's existence is checked again because the downloaded flag was set at
                    // parse time and the file may have been removed since.
                    if (mFile.exists()) {
                        Intent i = new Intent();
                        i.setAction(android.content.Intent.ACTION_VIEW);
                        Log.e("Type", "--->" + type);
                        i.setDataAndType(Uri.fromFile(mFile), type);
                        // NEW_TASK allows starting the viewer from the context held by the
                        // adapter.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // When no installed app handles the type, the start fails and a toast says
                        // no application was found.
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

        //This method is used to open popup in class (element) listing
        public void openPopup(final int postion, final boolean isFreeMaterial, final String materialId,
                              final String materialName) {
            try {
                AlertDialog.Builder alertDialogs = new AlertDialog.Builder(mContext);
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialog = inflater.inflate(R.layout.element_store_popup, null);
                alertDialogs.setView(dialog);
                TextView tvElementStorePopupAddTo = (TextView) dialog.findViewById(R.id.tvElementStorePopupAddTo);
                if (objMaterial.isAddedToWatchlist()) {
                    tvElementStorePopupAddTo.setText("Remove from Watch List");
                } else {
                    tvElementStorePopupAddTo.setText("Add to Watch List");
                }
                TextView tvElementStorePopupDelete = (TextView) dialog.findViewById(R.id.tvElementStorePopupDelete);
                // Delete is offered to the uploader, or to a user whose role is "1".
                if (objMaterial.getUserId().equals(session.getUserId()) || SharedPreferenceUtil.getString("role", "").
                        equalsIgnoreCase("1")) {
                    tvElementStorePopupDelete.setVisibility(View.VISIBLE);
                } else {
                    tvElementStorePopupDelete.setVisibility(View.GONE);
                }
                TextView tvElementStorePopupDetail = (TextView) dialog.findViewById(R.id.tvElementStorePopupDetail);
                tvElementStorePopupAddTo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The menu is closed first, then the confirmation dialog opens, with
                        // wording that depends on whether the item is already on the watch list.
                        alert.dismiss();
                        objMaterial = MaterialList.get(postion);
                        if (Utility.isOnline(mContext)) {
                            com.dordazo.classroom.utill.CommonUtil.eventCall("Add to watchlist activity in store");
                            String Title, Msg, positive_btn, negative_btn;
                            if (!objMaterial.isAddedToWatchlist()) {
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
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(Title)
                                    .setMessage(Msg)
                                    .setPositiveButton(positive_btn, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // getView reassigns objMaterial while rows are redrawn,
                                            // so the tapped row's material is taken again here.
                                            objMaterial = MaterialList.get(postion);
                                            API_AddRemoveWatchList();
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(negative_btn, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                });
                // Delete closes the menu and opens the same confirmation used by the edit/delete
                // popup.
                tvElementStorePopupDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                        showPopupForDeleteMaterial(postion, isFreeMaterial, materialId, materialName);
                    }
                });
                // Details opens the same material screen as the discuss button.
                tvElementStorePopupDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                        objMaterial = MaterialList.get(postion);
                        Intent intent = new Intent(mContext, FragmentHelperActivity.class);
                        intent.putExtra("from", 1);
                        intent.putExtra("objMaterialStore", objMaterialStore);
                        intent.putExtra("objMaterial", objMaterial);
                        mContext.startActivity(intent);
                    }
                });
                alertDialogs.setCancelable(true);
                alert = alertDialogs.create();
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * objMaterial must be the target material when this is called. Its current flag picks the
         * remove or add endpoint, and its id is sent with user_id. On status 0 the whole list is
         * reloaded from the server and the "info" text is shown; otherwise an error matching the
         * attempted action is shown.
         */
        public void API_AddRemoveWatchList() {
            VolleyStringRequest mRequest = null;
            if (objMaterial.isAddedToWatchlist()) {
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
                    if (status == 0) {
                        String message = mJsonObject.optString("info");
                        API_GetMaterials(false, "");
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    } else {
                        if (objMaterial.isAddedToWatchlist()) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.v_error_removing_watch_list), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.v_error_adding_watch_list), Toast.LENGTH_SHORT).show();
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
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
            mRequest.Execute(queue);
        }

        /**
         * References to one row's views, kept as the row's tag so recycled rows skip findViewById.
         */
        public class ViewHolder {
            ImageView ivShare;
            ImageView ivEditDelete;
            ImageView ivUserImage;
            TextView tvUserName;
            ImageView ivMaterialType;
            TextView tvMaterialType;
            TextView tvMaterialName;
            TextView tvStatus;
            TextView tvDownloadCounts;
            TextView tvDownloadOpen;
            TextView tvDiscussionCount;
            RatingBar rbMaterial;
            LinearLayout llDiscuss;
            LinearLayout llDiscussDownload;
            LinearLayout llDownloadOrOpen;
            ImageView ivMaterialExt;
            CardView raw_material_card_content;
            CardView raw_material_card_content_adv;
            RelativeLayout rl_main_adv_layout;
        }
    }
}
