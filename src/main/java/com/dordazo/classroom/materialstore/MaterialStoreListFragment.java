/*
 * Shows a class's material stores in a RecyclerView and can switch the same list to material
 * search results. Data comes from the server or, when offline, from store JSON cached in shared
 * preferences under "store" plus the class id. ResetMaterialList is the switch point: it sets
 * isMaterialDisplay, clears the current data and calls API_GetStores or API_GetMaterials, whose
 * callbacks install a new store or material adapter and null the other. Typing filters the visible
 * adapter locally, while Enter or Done sends the text to the server as a material search. Store
 * rows lead to create, edit and delete dialogs that reload the stores, and a download-complete
 * receiver, registered once, reports a finished download and refreshes the results.
 */
package com.dordazo.classroom.materialstore;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.adapter.ClassRoomDetailTabsAdapter;
import com.dordazo.classroom.model.MaterialListModel;
import com.dordazo.classroom.model.MaterialStoreModel;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.AppConfig;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Utility;
import com.dordazo.common.fab.FloatingActionButton;
import com.dordazo.common.utils.CircleTransform;
import com.dordazo.common.utils.Utils;
import com.dordazo.common.utils.Validations;
import com.dordazo.webservice.VolleyResponseListener;
import com.dordazo.webservice.VolleyStringRequest;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.AppResources;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UpdateableFragmentListener so the tabs adapter can push search text in through
 * update(), which runs the same local filtering as the search box.
 */
public class MaterialStoreListFragment extends BaseFragment implements ClassRoomDetailTabsAdapter.UpdateableFragmentListener{
    /**
     * Inflated view kept across onCreateView calls, so a returning fragment reuses its views,
     * loaded lists and adapters instead of building them again.
     */
    private View mainView;
    private LinearLayoutManager mLayoutManager;
    RecyclerView rvMaterialStore;
    TextView tvNoStoreFound;
    ProgressBar mProgressBar;
    SwipeRefreshLayout mSwipeRefreshLayout;
    FloatingActionButton ivAddStore;
    /**
     * Scratch model reassigned for each store built in fillClassAll; after a load it holds the
     * last store of the list, and API_GetMaterials hands it to the material adapter.
     */
    MaterialStoreModel objMaterialStore = new MaterialStoreModel();
    /**
     * The store adapter is constructed with this exact list object and filters it in place, so
     * after adapter.filter its size is the number of stores still shown.
     */
    ArrayList<MaterialStoreModel> MaterialStoreList = new ArrayList<>();
    MaterialListModel objMaterial = new MaterialListModel();
    /**
     * Replaced with a new list on each successful material load; API_IncreaseDownloadCount indexes
     * into it by the row position it was given.
     */
    ArrayList<MaterialListModel> MaterialList = new ArrayList<>();
    /**
     * After a successful load only one of the two adapters is non-null; the load that installs one
     * sets the other to null.
     */
    MaterialStoreAdapter adapter;
    MaterialListSearchAdapter adapterMaterial;
    String ClassId;
    EditText etSearch;
    /**
     * True while the list shows material search results; decides which adapter the text filter
     * uses and what pull-to-refresh reloads.
     */
    boolean isMaterialDisplay = false;
    /**
     * Length of the search text at the previous change, so clearing a non-empty box reloads stores
     * while an already empty box does not. Example: "ab" to "" sees 2 and reloads; "" to "" sees 0
     * and does nothing.
     */
    int PreviousTextSize = 0;
    /**
     * Keyword sent as the "keyword" parameter of a material search; set only when Enter or Done is
     * pressed with text, or when update() receives text.
     */
    private String str_SearchKey="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up and configured only on the first call; later calls keep the cached
        // tree and only detach it from its old parent.
        if (mainView == null) {

            // The class id keys both the request parameters and the offline cache entry, and falls
            // back to a fixed literal when nothing is stored.
            ClassId = SharedPreferenceUtil.getString("class_id", "17");

            mainView = inflater.inflate(R.layout.fragment_material_store_list, container, false);
            CommonUtil.eventCall("Library page tab");

            rvMaterialStore = (RecyclerView) mainView.findViewById(R.id.fragment_material_store_rv_stores);
            tvNoStoreFound = (TextView) mainView.findViewById(R.id.fragment_material_store_tv_no_store_found);
            mProgressBar = (ProgressBar) mainView.findViewById(R.id.fragment_material_store_progressbar);
            etSearch = (EditText) mainView.findViewById(R.id.et_search);
            ivAddStore = (FloatingActionButton) mainView.findViewById(R.id.fragment_material_store_iv_create_store);

            SharedPreferenceUtil.getBoolean("is_member",false);
            SharedPreferenceUtil.getBoolean("is_admin",false);
            SharedPreferenceUtil.getBoolean("is_premium",false);
            String isAllowed = SharedPreferenceUtil.getString("material111","");

            // The create-store button is hidden only when the stored string equals "0", ignoring
            // case; any other value, including the empty default for a missing key, leaves it
            // visible.
            if(isAllowed.equalsIgnoreCase("0")){
                ivAddStore.setVisibility(View.GONE);
            }
            
            //Material List Layout Manager
            mLayoutManager = new LinearLayoutManager(mActivity);
            rvMaterialStore.setLayoutManager(mLayoutManager);

            //SwipRefreshLayout
            mSwipeRefreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.activity_main_swipe_refresh_layout);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.popup_red,
                    R.color.popup_yellowGreen, R.color.popup_orange,
                    R.color.popup_sky);
        } else {
            // A reused view is still attached to the container from the earlier creation; a View
            // can have only one parent, so returning it without removing it would make the
            // framework throw IllegalStateException when adding it again.
            if (mainView != null) {
                if (mainView.getParent() != null)
                    ((ViewGroup) mainView.getParent()).removeView(mainView);
            }
        }

        etSearch.setHint(mActivity.getResources().getString(R.string.search_any_material));

        /**
         * CallServices from Local Or Server
         */
        if (etSearch.getText().toString().trim().length() > 0) {
            ResetMaterialList(true);
        } else {
            ResetMaterialList(false);
        }

        /**
         * Add New Store
         */
        ivAddStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("In Fab Pressed", "In Fab Pressed");
                // Opens the store dialog in create mode, so the empty name and empty store id are
                // not used.
                showPopupForCreateStore(false, "", "");
            }
        });


        /*
        Search Material Events
         */
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Lowercased with the default locale; the store adapter lowercases again and
                // compares lowercased names, so store matching ignores case.
                String text = etSearch.getText().toString().toLowerCase(Locale.getDefault());
                if (text.length() > 0) {
                    if (isMaterialDisplay) {
                        // do Material filter here
                        if (adapterMaterial != null) {
                            adapterMaterial.filter(text);
                        } else {
                            rvMaterialStore.scrollToPosition(0);
                        }
                        Log.i("Text is: ", " " + text);
                        Log.i("after search size", "" + MaterialList.size());
                        // Visibility follows MaterialList.size() after filtering and is changed
                        // only when a material adapter exists; otherwise the current screen state
                        // is left as it is.
                        if (adapterMaterial != null) {
                            if (MaterialList.size() > 0) {
                                rvMaterialStore.setVisibility(View.VISIBLE);
                                tvNoStoreFound.setText("");
                                tvNoStoreFound.setVisibility(View.GONE);
                            } else {
                                rvMaterialStore.setVisibility(View.GONE);
                                tvNoStoreFound.setText(mActivity.getResources().getString(R.string.no_material_found));
                                tvNoStoreFound.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // do Store Filter here
                        if (adapter != null) {
                            adapter.filter(text);
                        } else {
                            rvMaterialStore.scrollToPosition(0);
                        }
                        Log.i("Text is: ", " " + text);
                        Log.i("after search size", "" + MaterialStoreList.size());
                        // Because the adapter filters this same list, its size is the match count.
                        // Example: stores "Physics" and "Maths" with text "ph" leave size 1 and
                        // keep the list visible; "zz" leaves 0 and shows the no-store message.
                        if (adapter != null) {
                            if (MaterialStoreList.size() > 0) {
                                rvMaterialStore.setVisibility(View.VISIBLE);
                                tvNoStoreFound.setText("");
                                tvNoStoreFound.setVisibility(View.GONE);
                            } else {
                                rvMaterialStore.setVisibility(View.GONE);
                                tvNoStoreFound.setText(mActivity.getResources().getString(R.string.no_store_found));
                                tvNoStoreFound.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    // Clearing a box that held text leaves material mode and reloads all stores
                    // from the server, or from the cache when offline.
                    if (PreviousTextSize > 0) {
                        ResetMaterialList(false);
                    }
                }
                // Saved for the next callback so the clear check above can tell a real clearing
                // from an already empty box.
                PreviousTextSize = text.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        // Sets the keyboard action to Done so the key press is delivered to the editor-action
        // listener below.
        etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts a hardware Enter key event or the Done action; soft-keyboard actions can
                // arrive with a null event, hence the null check before reading its key code.
                if ((event != null &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {
                    Log.i("Enter pressed", "Enter pressed");
                    if (etSearch.getText().toString().trim() != null && etSearch.getText().toString().trim().length() > 0) {
                        // Only here does typed text become the server keyword; ordinary typing
                        // never changes str_SearchKey.
                        str_SearchKey = etSearch.getText().toString().trim();
                        ResetMaterialList(true);
                    } else {
                        // Submitting an empty box returns to the full store list.
                        ResetMaterialList(false);
                    }
                }
                // Returning false leaves the action unconsumed, so the system still performs its
                // default handling for Done.
                return false;
            }
        });

        /**
         * Pull To Refresh on Swipe
         */
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the current mode: material mode repeats the server search with the saved
                // str_SearchKey, and store mode reloads every store.
                ResetMaterialList(isMaterialDisplay);
            }
        });
        return mainView;
    }


    /**
     * Reset Material List By Calling API or from Local
     */
    public void ResetMaterialList(boolean isSearch) {
        if (Utility.isOnline(mContext)) {
            if (isSearch) {
                isMaterialDisplay = true;
                // Clearing happens only while the RecyclerView has at least one child row; with no
                // rows shown the old lists are left for the response to replace.
                if (rvMaterialStore.getChildCount() > 0) {
                    if (adapterMaterial != null) {
                        // MaterialList is emptied directly and the adapter empties its own data
                        // through clear().
                        MaterialList.clear();
                        adapterMaterial.clear();
                    }
                    
                }
                // The response callback builds a new material adapter, so the cleared one is
                // discarded on success.
                API_GetMaterials(isSearch,str_SearchKey); // isSearch tells if search from search bar
            } else {
                isMaterialDisplay = false;
                if (rvMaterialStore.getChildCount() > 0) {
                    if (adapter != null) {
                        // MaterialStoreList is the list the store adapter displays, while
                        // adapter.clear() empties its unfiltered copy; both are needed so a later
                        // filter cannot bring old stores back.
                        MaterialStoreList.clear();
                        adapter.clear();
                    }
                   
                }
                API_GetStores();
            }
        } else {
            // Uses the JSON last saved by API_GetStores for this class; with no cache entry
            // nothing on screen changes, and isMaterialDisplay keeps its previous value in both
            // cases.
            if (SharedPreferenceUtil.contains("store" + ClassId)) {
                try {
                    JSONObject mObj = new JSONObject(SharedPreferenceUtil.getString("store" + ClassId,""));
                    fillClassAll(mObj);
                } catch (JSONException e) {
                    // A cached string that is not valid JSON is only printed, leaving the list as
                    // it was.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The receiver is registered on the activity, not the fragment, so it is removed here; the
        // flag guards the call because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        if (isReceiverRegistered) {
            mActivity.unregisterReceiver(onComplete);
            isReceiverRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * Fill List of Stores
     */

    public void fillClassAll(JSONObject mJsonObject) {

        // A new list instance, so the old adapter keeps its own reference until the new adapter
        // replaces it.
        MaterialStoreList = new ArrayList<>();
        Log.d("yes", "fillClassAll: ");

        JSONArray arrayTable = mJsonObject.optJSONArray("info");
        if (arrayTable != null && arrayTable.length() > 0) {
            rvMaterialStore.setVisibility(View.VISIBLE);
            tvNoStoreFound.setText("");
            tvNoStoreFound.setVisibility(View.GONE);

            for (int i = 0; i < arrayTable.length(); i++) {
                JSONObject tObject = arrayTable.optJSONObject(i);
                objMaterialStore = new MaterialStoreModel();

                // The stored index is 1-based: the first store in the array gets "1".
                objMaterialStore.setIndex("" + (i + 1));
                objMaterialStore.setStoreId(tObject.optString("store_id"));
                objMaterialStore.setClassId(tObject.optString("class_id"));
                objMaterialStore.setUserId(tObject.optString("user_id"));
                objMaterialStore.setStoreName(tObject.optString("store_name"));
                objMaterialStore.setOnCreate(tObject.optString("on_create"));
                objMaterialStore.setOnUpdate(tObject.optString("on_update"));
                objMaterialStore.setIsActive(tObject.optString("is_active"));
                objMaterialStore.setFileCount(tObject.optString("file_count"));
                objMaterialStore.setUserImage(tObject.optString("profile_picture"));
                objMaterialStore.setUserName(tObject.optString("create_by"));
                objMaterialStore.setFreeCount(tObject.optString("free_count"));
                objMaterialStore.setPremiumCount(tObject.optString("premium_count"));
                MaterialStoreList.add(objMaterialStore);
            }
            // A new adapter each load; it displays this list and copies it as the unfiltered
            // source for its filter.
            adapter = new MaterialStoreAdapter(mActivity,
                    MaterialStoreList, getParentFragment());
            rvMaterialStore.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Drops the material adapter so only the store adapter remains live after a store
            // load.
            adapterMaterial = null;

        } else {

            rvMaterialStore.setVisibility(View.GONE);
            tvNoStoreFound.setText(mActivity.getResources().getString(R.string.no_store_found));
            tvNoStoreFound.setVisibility(View.VISIBLE);

        }
        mSwipeRefreshLayout.setRefreshing(false);

    }

    /**
     * Get Stores FromAPI
     */
    public void API_GetStores() {

        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.GetStores);
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                // The spinner is touched only while the fragment is attached and not being
                // removed, but caching and rendering still run.
                if (isAdded() && !isRemoving()) {
                    mProgressBar.setVisibility(View.GONE);
                }
                // The whole response is cached before rendering, so an offline ResetMaterialList
                // can show the same stores through fillClassAll.
                SharedPreferenceUtil.putValue("store" + ClassId, mJsonObject.toString());
                SharedPreferenceUtil.save();
                fillClassAll(mJsonObject);
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", session.getUserId());
                params.put("class_id", ClassId);
                // Shown only when attached, since the view may be gone by the time the request is
                // prepared.
                if (isAdded()) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                if (isAdded() && !isRemoving()) {
                    mProgressBar.setVisibility(View.GONE);
                }
                // On failure nothing is cleared: any stores already loaded stay visible, and the
                // empty message appears only when the list is empty.
                if (MaterialStoreList.size() > 0) {
                    rvMaterialStore.setVisibility(View.VISIBLE);
                    tvNoStoreFound.setText("");
                    tvNoStoreFound.setVisibility(View.GONE);
                } else {
                    rvMaterialStore.setVisibility(View.GONE);
                    tvNoStoreFound.setText(mActivity.getResources().getString(R.string.no_store_found));
                    tvNoStoreFound.setVisibility(View.VISIBLE);
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        // Sends the request on the shared queue; the callbacks above run when it completes.
        mRequest.Execute(queue);
    }

    /**
     * Adapter Class for Material Stores
     */
    public class MaterialStoreAdapter extends RecyclerView.Adapter<MaterialStoreAdapter.MyViewHolder> {
        /**
         * Default list, replaced in the constructor by the list passed in.
         */
        ArrayList<MaterialStoreModel> MaterialStoreList = new ArrayList<>();
        /**
         * Shadows the fragment field of the same name; reassigned on each bind, so it holds the
         * last bound store.
         */
        MaterialStoreModel objMaterialStore = new MaterialStoreModel();
        private Activity mContext;
        private ArrayList<MaterialStoreModel> arrayList;
        private int AD_TYPE = 101;
        private int CONTENT_TYPE = 102;
        private Fragment mParentFragment;
        public CareerKhojjLogin session;
        /**
         * One popup per adapter, so a second tap on any row's menu icon closes the open popup
         * instead of stacking another.
         */
        PopupWindow pWindow = null;

        public MaterialStoreAdapter(Activity c, ArrayList<MaterialStoreModel> storeList, Fragment mFragment) {
            this.mContext = c;
            // Keeps the caller's list by reference, so filtering here changes the fragment's
            // MaterialStoreList.
            this.MaterialStoreList = storeList;
            arrayList = new ArrayList<>();
            // A separate copy, so filtering the displayed list never loses stores that are hidden
            // by the current text.
            arrayList.addAll(MaterialStoreList);
            this.mParentFragment = mFragment;
            session = new CareerKhojjLogin(c);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView tvStoreName, tvStoreCreatedOn, tvUserName, tvMaterialCounts, tvFreeCount, tvPremiumCount;
            TextView tvFolder,tvIndex;
            ImageView ivUserImage,ivEditDelete;
            LinearLayout contentCardLayout;

            public MyViewHolder(View itemView) {
                super(itemView);
                contentCardLayout = (LinearLayout) itemView.findViewById(R.id.llContentCardLayout);
                ivUserImage = (ImageView) itemView.findViewById(R.id.raw_store_list_iv_user_image);
                tvUserName = (TextView) itemView.findViewById(R.id.raw_store_list_tv_created_by);
                tvIndex = (TextView) itemView.findViewById(R.id.raw_store_list_tv_index);
                tvStoreName = (TextView) itemView.findViewById(R.id.raw_store_list_tv_store_name);
                tvStoreCreatedOn = (TextView) itemView.findViewById(R.id.raw_store_list_tv_store_created_on);
                tvMaterialCounts = (TextView) itemView.findViewById(R.id.raw_store_list_tv_material_count);
                tvFreeCount = (TextView) itemView.findViewById(R.id.raw_store_list_tv_free);
                tvPremiumCount = (TextView) itemView.findViewById(R.id.raw_store_list_tv_premium);
                tvFolder = (TextView) itemView.findViewById(R.id.tvFolder);
                ivEditDelete = (ImageView) itemView.findViewById(R.id.raw_store_list_iv_action);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The layout position indexes the current, possibly filtered, list, so the tapped
                // row's store is the one sent to the next screen.
                int pos = getLayoutPosition();

                Intent intent = new Intent(mContext, FragmentHelperActivity.class);
                intent.putExtra("from", 2);
                intent.putExtra("MaterialStoreList", MaterialStoreList.get(pos));
                mContext.startActivity(intent);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.raw_material_store_list, viewGroup, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;

        }

        @Override
        public void onBindViewHolder(final MyViewHolder myViewHolder, final int i) {

            // i indexes the displayed list, so after filtering it is the position among the
            // matches.
            objMaterialStore = MaterialStoreList.get(i);
            // Final per-row reference for the click listener; the objMaterialStore field is
            // overwritten by later binds and would point at another row.
            final MaterialStoreModel boundStore = objMaterialStore;
            String image = objMaterialStore.getUserImage();
            // A non-empty image URL is loaded as a circle cropped to a square of R.dimen.fourty,
            // with the launcher icon as placeholder and on error; otherwise the launcher icon
            // itself is drawn the same way.
            if (image != null && image.length() > 0) {
                Picasso.with(mContext)
                        .load(image)
                        .centerCrop()
                        .resize((int) mContext.getResources().getDimension(R.dimen.fourty),
                                (int) mContext.getResources().getDimension(R.dimen.fourty))
                        .noFade()
                        .transform(new CircleTransform())
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .into(myViewHolder.ivUserImage);
            } else {
                Picasso.with(mContext).load(R.mipmap.ic_launcher).noFade()
                        .transform(new CircleTransform())
                        .centerCrop()
                        .resize((int) mContext.getResources().getDimension(R.dimen.fourty),
                                (int) mContext.getResources().getDimension(R.dimen.fourty))
                        .into(myViewHolder.ivUserImage);
            }
            myViewHolder.tvUserName.setText(objMaterialStore.getUserName());
            // Shows the position in the displayed list rather than the stored index, so numbering
            // restarts at 1 after filtering.
            myViewHolder.tvIndex.setText("" + (i + 1));
            myViewHolder.tvStoreName.setText(objMaterialStore.getStoreName());
            myViewHolder.tvStoreCreatedOn.setText(objMaterialStore.getOnCreate());
            myViewHolder.tvMaterialCounts.setText(objMaterialStore.getFileCount());
            myViewHolder.tvFreeCount.setText(objMaterialStore.getFreeCount());
            myViewHolder.tvPremiumCount.setText(objMaterialStore.getPremiumCount());
            // Folder total is premium plus free, e.g. "2" and "3" give "5". Integer.valueOf throws
            // NumberFormatException if either is not a decimal integer, such as the empty text
            // left by a missing field.
            myViewHolder.tvFolder.setText(""+(Integer.valueOf(objMaterialStore.getPremiumCount()) + Integer.valueOf(objMaterialStore.getFreeCount())));

            // The menu icon shows for the store's creator, matched against the saved "user_id", or
            // for the saved role "1"; both branches set visibility because recycled holders keep
            // the previous row's state.
            if (objMaterialStore.getUserId().equalsIgnoreCase(SharedPreferenceUtil.getString("user_id", "")) || SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("1")) {

                myViewHolder.ivEditDelete.setVisibility(View.VISIBLE);
            }else{
                myViewHolder.ivEditDelete.setVisibility(View.GONE);
            }
            Log.i("AdminUserId", objMaterialStore.getUserId());
            Log.i("AdminSessionId", SharedPreferenceUtil.getString("user_id", ""));
            /**
             * iv Options Dot Click
             */
            myViewHolder.ivEditDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the row position and this row's store id and name through to the edit
                    // and delete dialogs.
                    PopupEditAndDelete(i, v, boundStore.getStoreId(), boundStore.getStoreName());
                }
            });
        }

        @Override
        public int getItemCount() {
            return MaterialStoreList.size();
        }

        // Filter Class
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            MaterialStoreList.clear();
            if (charText.length() == 0) {
                if (arrayList != null) {
                    MaterialStoreList.addAll(arrayList);
                }

            } else {
                if (arrayList != null) {
                    if (arrayList.size() > 0) {
                        for (MaterialStoreModel objStore : arrayList) {
                            if (objStore.getStoreName().toLowerCase(Locale.getDefault()).contains(charText)) {
                                MaterialStoreList.add(objStore);
                            }
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        // Reset Adapter
        public void clear() {
            // Empties only the unfiltered copy; ResetMaterialList empties the displayed list just
            // before calling this.
            arrayList.clear();
            notifyDataSetChanged();
        }

        /**
         * Edit And Delete Pop Up
         */

        public void PopupEditAndDelete(final int Pos, View ivMore, final String materialID, final String materialName) {

            //Inflating view with custom layout and setting width and height.
            View v = ((LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.custom_popup_edit_delete, null,
                    false);
            TextView tvEdit, tvDelete;
            tvEdit = (TextView) v.findViewById(R.id.popup_edit_delete_tv_share);
            tvEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Edit mode pre-fills the current name and sends the store id with the
                    // request.
                    showPopupForCreateStore(true, materialName, materialID);
                    pWindow.dismiss();
                }
            });

            tvDelete = (TextView) v.findViewById(R.id.popup_edit_delete_tv_flag);

            RelativeLayout rlMain;
            rlMain = (RelativeLayout) v.findViewById(R.id.popup_edit_delete_rl_main);

            if (pWindow != null && pWindow.isShowing()) {
                pWindow.dismiss();
            } else {//Creating the PopupWindow
                // Not focusable at construction; focus and outside touch are enabled just below,
                // before it is shown.
                pWindow = new PopupWindow(v,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        false);

                // A background together with the focusable and outside-touchable settings lets a
                // touch outside the popup, or Back, close it.
                pWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), ""));
                pWindow.setFocusable(true);
                pWindow.setOutsideTouchable(true);
                // Anchored below the tapped menu icon.
                pWindow.showAsDropDown(ivMore);
            }

            // Tapping the popup's root area closes it without choosing an action.
            rlMain.setOnClickListener(new View.OnClickListener() {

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
                    // The id passed as materialId here is the store id of the row.
                    showPopupForDeleteMaterial(Pos, materialID, materialName);
                    pWindow.dismiss();
                }
            });

        }

    }

    /**
     * PopUp for Create Store
     */
    public void showPopupForCreateStore(final Boolean check,final String className, final String storeId) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_popup_add_store);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(lp);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.popup_create_store_tv_title);
        Button btnOk = (Button) dialog.findViewById(R.id.popup_create_store_btn_create);
        Button btnCancel = (Button) dialog.findViewById(R.id.popup_create_store_btn_cancel);
        final EditText etStoreName = (EditText) dialog.findViewById(R.id.popup_create_store_et_store_name);
        final ProgressBar mProgressBar = (ProgressBar) dialog.findViewById(R.id.popup_progressbar);

        if(check){
            tvTitle.setText("Edit Store Name");
            etStoreName.setText(className);
            btnOk.setText("Edit");
        }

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
                String str_Comment = etStoreName.getText().toString().trim();
                // An empty or whitespace-only name shows a toast and sends nothing.
                if (str_Comment == null || str_Comment.length() == 0) {
                    Toast.makeText(mActivity, getResources().getString(R.string.v_please_enter_store_name), Toast.LENGTH_SHORT).show();
                } else {

                    // Offline, the click does nothing and the dialog stays open.
                    if (Utility.isOnline(mContext)) {
                        API_CreateStore(str_Comment, mProgressBar, dialog,check,storeId);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Post Request for Create Store
     */
    public void API_CreateStore(final String storeName, final ProgressBar mProgressBar, final Dialog mDialog,final Boolean check,final String storeId) {

        VolleyStringRequest mRequest;
        if(check){
            mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.EditStore);
        } else {
            mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.CreateStore);
        }

        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                // This is the dialog's own spinner passed in as a parameter, not the fragment's
                // list spinner it shadows.
                mProgressBar.setVisibility(View.GONE);
                int status = mJsonObject.optInt("status");
                if (status == 0) {
                    mDialog.dismiss();
                    mJsonObject.optString("msg");
                    if (Utility.isOnline(mContext)) {
                        // Reloads through API_GetStores directly rather than ResetMaterialList, so
                        // isMaterialDisplay keeps its current value.
                        API_GetStores();
                    }
                }
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", session.getUserId());
                params.put("class_id", ClassId);
                if(check){
                    params.put("store_id", storeId);
                }
                params.put("store_name", storeName);
                mProgressBar.setVisibility(View.VISIBLE);
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                mProgressBar.setVisibility(View.GONE);
                // Failure keeps the dialog open and shows the error text as a toast.
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
        mRequest.Execute(queue);
    }


    /**
     * Get Materials
     */
    public void API_GetMaterials(final boolean isSearch, final String SearchKeyword) {

        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.SearchMaterialsInClass);
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {

                if (isAdded() && !isRemoving()) {
                    mProgressBar.setVisibility(View.GONE);
                }
                // A new list per response, so positions used by API_IncreaseDownloadCount refer to
                // the latest results.
                MaterialList = new ArrayList<>();

                JSONArray arrayTable = mJsonObject.optJSONArray("info");
                if (arrayTable != null && arrayTable.length() > 0) {
                    rvMaterialStore.setVisibility(View.VISIBLE);
                    tvNoStoreFound.setText("");
                    tvNoStoreFound.setVisibility(View.GONE);

                    for (int i = 0; i < arrayTable.length(); i++) {
                        JSONObject tObject = arrayTable.optJSONObject(i);

                        objMaterial = new MaterialListModel();
                        objMaterial.setMaterialId(tObject.optString("mat_id"));
                        objMaterial.setMaterialName(tObject.optString("mat_name"));
                        // Keywords are copied as strings; a missing or empty array leaves an empty
                        // list.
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

                        // Missing, empty or JSON null counts, which optString returns as the text
                        // "null", all become "0".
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
                        objMaterial.setRated(tObject.optBoolean("is_rated"));
                        objMaterial.setIsAddedToWatchlist(tObject.optBoolean("added_to_watchlist"));
                        objMaterial.setDiscussionCount(tObject.optString("discussion"));
                        objMaterial.setFileName(tObject.optString("file_name"));
                        objMaterial.setExtention(tObject.optString("extention"));

                        String FileURL = objMaterial.getFilePath();
                        if (FileURL != null && FileURL.length() > 0) {
                            // Local path is the material folder plus the URL's last segment, e.g.
                            // ".../uploads/notes.pdf" gives the folder plus "notes.pdf"; with no
                            // '/' lastIndexOf returns -1 and the whole string is used.
                            String Local_File_Path = CommonUtil.getMaterialPath(mContext) + FileURL.substring(FileURL.lastIndexOf('/') + 1, FileURL.length());
                            Log.e("Full Path", "" + FileURL);
                            Log.e("Local Image Path", "" + Local_File_Path);
                            File mFile = new File(Local_File_Path);
                            // The downloaded flag reflects whether that local file exists; an
                            // empty file_path leaves the model's flag unset here.
                            if (mFile.exists()) {
                                objMaterial.setDownloaded(true);
                                Log.i("Entered1", "true");
                            } else {
                                objMaterial.setDownloaded(false);
                                Log.i("Not Entered1", "false");
                            }
                        }
                        MaterialList.add(objMaterial);
                    }

                    // The adapter receives this fragment and the fragment's objMaterialStore,
                    // which is the last store built by fillClassAll, or the initial empty model if
                    // no stores were loaded.
                    adapterMaterial = new MaterialListSearchAdapter(mActivity, MaterialStoreListFragment.this, MaterialList, objMaterialStore);
                    rvMaterialStore.setAdapter(adapterMaterial);
                    adapterMaterial.notifyDataSetChanged();
                    Log.e("Material List Size", "" + MaterialList.size());
                    // Drops the store adapter so only the material adapter remains live.
                    adapter = null;

                    // The refresh spinner is stopped whether or not materials were returned.
                    mSwipeRefreshLayout.setRefreshing(false);

                } else {
                    rvMaterialStore.setVisibility(View.GONE);
                    tvNoStoreFound.setText(mActivity.getResources().getString(R.string.no_material_found));
                    tvNoStoreFound.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", session.getUserId());
                params.put("class_id", ClassId);
                // The keyword is sent only in search mode; without it the request carries just the
                // user and class.
                if (isSearch) {
                    params.put("keyword", SearchKeyword);
                }
                if (isAdded()) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                if (isAdded() && !isRemoving()) {
                    mProgressBar.setVisibility(View.GONE);
                }
                // On failure any results already loaded stay visible, and the message appears only
                // when the list is empty.
                if (MaterialList.size() > 0) {
                    rvMaterialStore.setVisibility(View.VISIBLE);
                    tvNoStoreFound.setText("");
                    tvNoStoreFound.setVisibility(View.GONE);
                } else {
                    rvMaterialStore.setVisibility(View.GONE);
                    tvNoStoreFound.setText(mActivity.getResources().getString(R.string.no_material_found));
                    tvNoStoreFound.setVisibility(View.VISIBLE);
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        mRequest.Execute(queue);
    }

    /**
     * Post Request for Increase Download Count
     */
    public void API_IncreaseDownloadCount(final String MaterialId, final int pos) {

        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.UpdateDownloadCount);
        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {
            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                // Nothing is updated once the fragment is detached, since the list and views may
                // be gone.
                if (isAdded()) {
                    mProgressBar.setVisibility(View.GONE);
                    int status = mJsonObject.optInt("status");
                    if (status == 0) {
                        String downloadCount = mJsonObject.optString("download_count");
                        objMaterial = MaterialList.get(pos);
                        objMaterial.setDownloadCount(downloadCount);
                        objMaterial.setDownloaded(true);
                        Log.i("Entered1 API", "true");
                        if (adapterMaterial != null) {
                            adapterMaterial.notifyDataSetChanged();
                            // The new search runs only when a material adapter exists.
                            ResetMaterialList(true);
                        }
                    }
                }
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<>();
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
     * Register Broadcast Receiver for download completion
     */
    public void RegisterReceiver(String materialId, int pos, String filePath) {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        SharedPreferences settings = mActivity.getSharedPreferences("DownloadIDS", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("savedId", materialId);
        editor.putInt("position", pos);
        editor.putString("filePath", filePath);
        Log.e("FilePath from Adapter", "=>" + filePath);
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // later onReceive reads these values.
        editor.apply();
        // Registered once: each further registration would handle every broadcast once more.
        if (!isReceiverRegistered) {
            mActivity.registerReceiver(onComplete, filter);
            isReceiverRegistered = true;
        }
    }

    /**
     * Tracks whether onComplete is registered on the activity, so RegisterReceiver registers it
     * once and onDestroy unregisters only when needed.
     */
    boolean isReceiverRegistered = false;
    /**
     * -1 means no pending download; onComplete acts only when a completed download's id equals
     * this value.
     */
    long pendingDownloadId = -1;
    /**
     * BRoadcast Receiver onComplete download. Only the pending download is reported, and only once.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // The completion broadcast carries the finished download's id, with -1 when the extra
            // is absent.
            long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (pendingDownloadId == -1 || completedId != pendingDownloadId) {
                return;
            }
            // Cleared before any work, so a second broadcast for the same id is ignored.
            pendingDownloadId = -1;
            SharedPreferences PREFS = mActivity.getSharedPreferences("DownloadIDS", 0);
            String savedMaterialIds = PREFS.getString("savedId", "");
            // Position defaults to 0 and the path to empty when nothing was saved by
            // RegisterReceiver.
            int pos = PREFS.getInt("position", 0);
            String FilePath = PREFS.getString("filePath", "");
            Log.e("FilePath Stored", "=>" + FilePath);
            // An empty saved path shows the download error message instead of counting the
            // download.
            if (FilePath != null && FilePath.length() > 0) {
                // The count is sent only when Validations.isInternetAvailable returns true for the
                // activity.
                if (Validations.isInternetAvailable(mActivity, true)) {
                    API_IncreaseDownloadCount(savedMaterialIds, pos);
                }
            } else {
                Validations.showMessage(mActivity, mActivity.getResources().getString(R.string.msg_error_in_downloading));
            }
        }
    };

    /**
     * Pop Up For Delete
     */
    public void showPopupForDeleteMaterial(final int pos, final String materialId, final String MaterialName) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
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
        tvDesc.setText(mContext.getResources().getString(R.string.are_you_sure_delete_material) + " '" + MaterialName + "'?");
        tvDesc.setVisibility(View.VISIBLE);

        Button btnOk = (Button) dialog.findViewById(R.id.popup_create_store_btn_create);
        btnOk.setText(mContext.getResources().getString(R.string.OK));
        Button btnCancel = (Button) dialog.findViewById(R.id.popup_create_store_btn_cancel);

        final EditText etStoreName = (EditText) dialog.findViewById(R.id.popup_create_store_et_store_name);
        final ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.popup_progressbar);
        etStoreName.setVisibility(View.GONE);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", session.getUserId());
                params.put("store_id", materialId);
                Log.i("MaterialParam", params.toString());
                // The materialId parameter carries the store id from the row, sent as store_id.
                DataRequest dataRequest = new DataRequest(Request.Method.POST, AppResources.CK_BASE_SERVER_URL + "delete_store.php",
                        params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("EditMaterial", "onResponse: " + response.toString());
                                // The reload runs whatever the response body says, since the
                                // response is only logged and not checked for status.
                                ResetMaterialList(false);
                                dialog.dismiss();

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("EditMaterial", "onErrorResponse: " + error.toString());
                    }
                });
                // 20-second timeout with zero retries, so Volley sends the delete at most once.
                dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance().addToRequestQueue(dataRequest, "EditMaterial");
            }
        });

        dialog.show();
    }

    /**
     * SearchView Into Material Store
     */
    @Override
    public void update(String text) {

        Log.i("Mat", "mat");
       str_SearchKey = text;

        if (text.length() > 0) {
            if (isMaterialDisplay) {
                // do Material filter here
                if (adapterMaterial != null) {
                    adapterMaterial.filter(text);
                } else {
                    rvMaterialStore.scrollToPosition(0);
                }
                Log.i("Text is: ", " " + text);
                Log.i("after search size", "" + MaterialList.size());
                if (adapterMaterial != null) {
                    if (MaterialList.size() > 0) {
                        rvMaterialStore.setVisibility(View.VISIBLE);
                        tvNoStoreFound.setText("");
                        tvNoStoreFound.setVisibility(View.GONE);
                    } else {
                        rvMaterialStore.setVisibility(View.GONE);
                        tvNoStoreFound.setText(mActivity.getResources().getString(R.string.no_material_found));
                        tvNoStoreFound.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // do Store Filter here
                if (adapter != null) {
                    adapter.filter(text);
                } else {
                    rvMaterialStore.scrollToPosition(0);
                }
                Log.i("Text is: ", " " + text);
                Log.i("after search size", "" + MaterialStoreList.size());
                if (adapter != null) {
                    if (MaterialStoreList.size() > 0) {
                        rvMaterialStore.setVisibility(View.VISIBLE);
                        tvNoStoreFound.setText("");
                        tvNoStoreFound.setVisibility(View.GONE);
                    } else {
                        rvMaterialStore.setVisibility(View.GONE);
                        tvNoStoreFound.setText(mActivity.getResources().getString(R.string.no_store_found));
                        tvNoStoreFound.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Clearing text that was non-empty at the previous call reloads the full store list;
            // an already empty text does nothing.
            if (PreviousTextSize > 0) {
                ResetMaterialList(false);
            }
        }
        PreviousTextSize = text.length();
    }
}
