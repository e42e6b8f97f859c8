/*
 * Runs a form that adds a store material with a picked file, or edits the title, keywords,
 * description and premium flag of an existing one. onCreateView reads the arguments, binds the
 * views and wires the listeners. The keyword field asks the server for suggestions on each text
 * change and merges them into mList, which backs its adapter. The upload popup starts a picker,
 * and onActivityResult turns the returned URI into file_path. It also leaves isImage and isVideo
 * set, and API_AddEditMaterial later reads all three to build the multipart request. The add path
 * therefore needs a successful pick before the post button will send anything.
 */
package com.dordazo.classroom.materialstore;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.calenderModule.utill.RealPathUtil;
import com.dordazo.classroom.adapter.material.MaterialListFragment;
import com.dordazo.classroom.model.CategoriesAndTags;
import com.dordazo.classroom.model.Keyword;
import com.dordazo.classroom.model.MaterialListModel;
import com.dordazo.classroom.model.MaterialStoreModel;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.common.AppConfig;
import com.dordazo.common.Utility;
import com.dordazo.common.tokenautocomplete.TokenCompleteTextView;
import com.dordazo.common.tokenmaterial.FilteredArrayAdapter;
import com.dordazo.common.utils.ImageUtils;
import com.dordazo.common.utils.MyProgressDialog;
import com.dordazo.common.utils.Utils;
import com.dordazo.common.widget.ContactsCompletionView;
import com.dordazo.webservice.MultipartRequest;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.RestApi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for adding a store material or editing an existing one. It posts the title, keywords,
 * premium flag and, when adding, the picked file. On success it updates the list fragment's
 * counters and finishes the host activity with RESULT_OK.
 */
public class PostMaterialFragment extends BaseFragment {
    private static final String TAG = PostMaterialFragment.class.getSimpleName();
    ImageUtils imageUtil;
    /**
     * URI handed back by imageUtil when state is saved and restored in onActivityCreated; the
     * request-code-100 branch of onActivityResult reads its path.
     */
    Uri ImageFileUri;
    private View mainView;
    ImageView ivPremium, ivFree, ivSelectedTypeImage;
    ImageView ivUpload;
    Button btnPost;
    EditText etTitle, etKeyWords, etDescription;
    String strTitle = "", strKeyWords = "", strDescription = "";
    /**
     * file_path is the local path of the picked file, set in onActivityResult and cleared to ""
     * when a document is rejected; when adding, an empty value blocks posting. MaterialId, ClassID
     * and StoreID come from the arguments.
     */
    String file_path = "", serverFile_path = "", ClassID = "", StoreID = "", FileType = "", MaterialId = "";
    /**
     * isPremium is the current toggle, while previousMaterialTypeIsPremium keeps the value from
     * the edit arguments so the success listener can tell whether an edit changed it. isImage and
     * isVideo choose the filetype parameter and are passed to MultipartRequest.
     */
    boolean isPremium = false, isSelectStatus = false, isEdit = false, isGalleryImage = true, isVideo = false, isImage = false, previousMaterialTypeIsPremium = false;
    RelativeLayout rlFree, rlPremium;
    AutoCompleteTextView actvTags;
    ArrayAdapter<Keyword> adapter;
    ContactsCompletionView completionView;
    Keyword[] people;
    Fragment mMaterialLisFragment;
    /**
     * Suggestion list behind the adapter; getKeyword only appends to it, skipping names already
     * present ignoring case, so suggestions build up over the life of the fragment.
     */
    ArrayList<Keyword> mList = new ArrayList<>();
    LinearLayout llSelectedTags;
    ArrayAdapter<CategoriesAndTags> tagsAdapter;
    MaterialListFragment materialListFragment;
    String name, id;
    /**
     * Running index given to each tag view as its view tag; displayTags resets it to 0 and the
     * delete dialog decrements it.
     */
    int TagCount = 0;
    private ArrayList<CategoriesAndTags> TagList = new ArrayList<>();
    /**
     * In edit mode this is replaced by the "keywords" argument, which then feeds both the initial
     * tokens and the tag views.
     */
    ArrayList<String> selectedTags = new ArrayList<>();
    /**
     * Must differ from the other request codes onActivityResult dispatches on: 100, 10, 20 and 15.
     */
    private int reqCodeForVideo = 101;
    /**
     * Pixel sizes resolved from dimension resources in onCreate and applied to every tag view.
     */
    int Padding, Margin, tabPadding;
    TextView tvHeader, tvFileName;

    public PostMaterialFragment() {
    }

    /**
     * Keeps the list fragment so a successful post can adjust its counts; with the no-argument
     * constructor this stays null and the success listener skips those updates.
     */
    public PostMaterialFragment(MaterialListFragment fragment) {
        if (fragment instanceof MaterialListFragment) {
            materialListFragment = fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mActivity is not declared in this class; the image helper is bound to it here, before
        // any picker can be launched from the popup.
        imageUtil = new ImageUtils(mActivity);
        Padding = (int) getResources().getDimension(R.dimen.fifteen);
        Margin = (int) getResources().getDimension(R.dimen.five);

        people = new Keyword[]{};

    }

    /** The arguments that open this form to edit the given material of the given store. */
    public static Bundle editArguments(MaterialStoreModel objMaterialStore, MaterialListModel objMaterial) {
        Bundle b = new Bundle();
        b.putString("store_id", objMaterialStore.getStoreId());
        b.putString("class_id", objMaterialStore.getClassId());
        b.putBoolean("is_edit", true);
        b.putString("material_id", objMaterial.getMaterialId());
        b.putString("material_name", objMaterial.getMaterialName());
        b.putSerializable("keywords", objMaterial.getMaterialKeywords());
        b.putString("description", objMaterial.getMaterialDescription());
        b.putString("is_premium", objMaterial.getIsPremium());
        b.putString("file_type", objMaterial.getFileType());
        b.putString("file_path", objMaterial.getFilePath());
        return b;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read again on every onCreateView, including when the cached view is
        // reused, so the fields always reflect the arguments.
        if (getArguments() != null) {
            ClassID = getArguments().getString("class_id");
            StoreID = getArguments().getString("store_id");
            Log.e("ClassID", "=>" + ClassID);
            Log.e("StoreID", "=>" + StoreID);

            isEdit = getArguments().getBoolean("is_edit");
            if (isEdit) {
                MaterialId = getArguments().getString("material_id");
                strTitle = getArguments().getString("material_name");
                strDescription = getArguments().getString("description");
                FileType = getArguments().getString("file_type");
                serverFile_path = getArguments().getString("file_path");

                // Any value other than "1", including a missing one, means free. Both flags start
                // equal, so the success listener sees a change only if a toggle was tapped.
                String strPremium = getArguments().getString("is_premium");
                if (strPremium != null && strPremium.equals("1")) {
                    isPremium = true;
                    previousMaterialTypeIsPremium = true;
                } else {
                    isPremium = false;
                    previousMaterialTypeIsPremium = false;
                }

                // The file type from the arguments is matched against the same resource strings
                // used as the filetype parameter when adding.
                isImage = FileType.equals(mActivity.getResources().getString(R.string.file_type_image));
                isVideo = FileType.equals(mActivity.getResources().getString(R.string.file_type_video));
                selectedTags = getArguments().getStringArrayList("keywords");
                Log.e("keyword value", "" + selectedTags);
            }
        }

        // The inflated view is cached in mainView and returned again on later calls. isNewView
        // guards the steps that would otherwise stack up, namely the text watcher and the initial
        // tokens.
        boolean isNewView = mainView == null;
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_add_material,
                    container, false);

            actvTags = (AutoCompleteTextView) mainView.findViewById(R.id.actv_new_discussion_tags);
            llSelectedTags = (LinearLayout) mainView.findViewById(R.id.ll_new_discussion_selected_tags);

            tvHeader = (TextView) mainView.findViewById(R.id.fragment_add_edit_material_tv_header);
            tvFileName = (TextView) mainView.findViewById(R.id.fragment_add_edit_material_tv_file_name);
            etTitle = (EditText) mainView.findViewById(R.id.fragment_add_edit_material_et_title);
            etDescription = (EditText) mainView.findViewById(R.id.fragment_add_edit_material_et_description);
            btnPost = (Button) mainView.findViewById(R.id.fragment_add_edit_material_btn_post);
            rlFree = (RelativeLayout) mainView.findViewById(R.id.fragment_add_edit_material_rl_free);
            rlPremium = (RelativeLayout) mainView.findViewById(R.id.fragment_add_edit_material_rl_premium);
            ivFree = (ImageView) mainView.findViewById(R.id.fragment_add_edit_material_iv_free);
            ivPremium = (ImageView) mainView.findViewById(R.id.fragment_add_edit_material_iv_premium);
            ivSelectedTypeImage = (ImageView) mainView.findViewById(R.id.fragment_add_edit_material_iv_selected_type);
            ivUpload = (ImageView) mainView.findViewById(R.id.fragment_add_edit_material_iv_upload);
        } else if (mainView != null) {
            if (mainView != null && mainView.getParent() != null)
                ((ViewGroup) mainView.getParent()).removeView(mainView);
        }

        /** Code For Premium visibility */
        boolean isMember = SharedPreferenceUtil.getBoolean("is_member", false);
        boolean isAdmin = SharedPreferenceUtil.getBoolean("is_admin", false);
        boolean isMentor = SharedPreferenceUtil.getBoolean("is_premium", false);

        // The premium option shows only for an admin and only when ClassID is not "12345"; in
        // every other case it is hidden. ClassID defaults to "" when there are no arguments, so
        // equals is safe here.
        if(!ClassID.equals("12345")) {
            if (!isAdmin) {
                rlPremium.setVisibility(View.GONE);
            } else {
                rlPremium.setVisibility(View.VISIBLE);
            }
        } else {
            rlPremium.setVisibility(View.GONE);
        }

        // Filters mList by a case-insensitive prefix of the typed mask. For example, mask "Ma"
        // keeps "math" and "Maps" but drops "Algebra".
        adapter = new FilteredArrayAdapter<Keyword>(mContext, R.layout.person_layout, mList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater l = (LayoutInflater) getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    convertView = l.inflate(R.layout.person_layout, parent, false);
                }

                Keyword p = getItem(position);
                ((TextView) convertView.findViewById(R.id.email)).setText(p.getKeywordName());

                return convertView;
            }

            @Override
            protected boolean keepObject(Keyword person, String mask) {
                mask = mask.toLowerCase();
                return person.getKeywordName().toLowerCase().startsWith(mask);
            }
        };

        // Tokens in this view are the keywords that the post button joins and sends.
        completionView = (ContactsCompletionView)mainView.findViewById(R.id.searchView);
        completionView.setAdapter(adapter);

        completionView.setTokenListener(new TokenCompleteTextView.TokenListener() {
            @Override
            public void onTokenAdded(Object token) {
                updateTokenConfirmation();
            }

            @Override
            public void onTokenRemoved(Object token) {
                updateTokenConfirmation();
            }
        });
        completionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);

        // Each change takes the text after the last comma, trims it and removes inner spaces
        // before requesting suggestions. For example, "math, alge bra" gives "alge bra", which is
        // sent as "algebra". "math, " trims to "math,", leaves an empty keyword and sends nothing.
        // Nothing is sent while offline either.
        if (isNewView) completionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String myString = completionView.getText().toString().trim();
                String keyword;
                if (myString.contains(",")) {
                    keyword = (myString.substring(myString.lastIndexOf(",") + 1));
                    Log.e("keyword if >>", "" + keyword);
                } else {
                    keyword = myString;
                    Log.e("keyword else >> ", "" + keyword);
                }

                String finalString = keyword.trim().replaceAll(" ", "");
                if (keyword.length() > 0 && Utility.isOnline(mContext)) {
                    getKeyword(finalString);
                } else {
                    Log.e("Keyword Length", "=>" + keyword.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Edit mode pre-fills the form. Tokens are added only for a fresh view so that returning
        // to the fragment does not duplicate them, and isSelectStatus is set because a premium or
        // free state already exists.
        if (isEdit) {
            etTitle.setText(strTitle);

            if (isNewView && selectedTags.size() > 0) {
                for (int i = 0; i < selectedTags.size(); i++) {
                    Log.e("keyword value" , ">>" + selectedTags.get(i));
                    completionView.addObject(new Keyword(selectedTags.get(i)));
                    Log.e("keyword completion" , "" + completionView.getObjects().toString());
                }
            }

            etDescription.setText(strDescription);

            isSelectStatus = true;
            if (isPremium) {
                ivPremium.setImageResource(R.drawable.ic_selected_premium);
                ivFree.setImageResource(R.drawable.ic_free);
            } else {
                ivPremium.setImageResource(R.drawable.ic_premium);
                ivFree.setImageResource(R.drawable.ic_selected_free);
            }
            tvHeader.setText(mActivity.getResources().getString(R.string.EDIT_MATERIAL));
            btnPost.setText(mActivity.getResources().getString(R.string.EDIT));

            displayTags(selectedTags, llSelectedTags);
        }


        // The two toggles are exclusive: each sets isPremium and swaps both icons, so exactly one
        // icon shows as selected.
        rlPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelectStatus = true;
                isPremium = true;
                ivPremium.setImageResource(R.drawable.ic_selected_premium);
                ivFree.setImageResource(R.drawable.ic_free);
            }
        });

        rlFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelectStatus = true;
                isPremium = false;
                ivPremium.setImageResource(R.drawable.ic_premium);
                ivFree.setImageResource(R.drawable.ic_selected_free);
            }
        });

        // Editing cannot replace the file because API_AddEditMaterial sends an empty file map on
        // the edit path.
        ivUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.v_you_can_not_edit_file), Toast.LENGTH_SHORT).show();

                } else {
                    showPopupForAddMaterial();
                }
            }
        });

        // Tokens are joined with commas in view order, for example "math" and "algebra" give
        // "math,algebra", and no tokens give "". A title is always required, but a file only when
        // adding. When offline nothing is sent and no message appears.
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strKeyWords = "";
                for(Object token:completionView.getObjects())
                {
                    if (strKeyWords.equalsIgnoreCase("")) {
                        strKeyWords = token.toString();
                    } else {
                        strKeyWords += ("," + token.toString());
                    }
                }
                Log.e(TAG , "final keywordDataGet   >>>" + strKeyWords);

                strTitle = etTitle.getText().toString().trim();
                strDescription = etDescription.getText().toString().trim();

                if (strTitle == null || strTitle.length() == 0) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.v_please_enter_title), Toast.LENGTH_SHORT).show();
                } else if (!isEdit && (file_path == null || file_path.length() == 0)) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.v_please_upload_material), Toast.LENGTH_SHORT).show();
                } else {
                    if (Utility.isOnline(mContext)) {
                        API_AddEditMaterial();
                    }
                }
            }
        });

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the tag row from scratch, one styled view per non-empty string, each long-pressable
     * for deletion. Null or empty entries are skipped without using an index: ["a", "", "b"]
     * yields views tagged 0 and 1.
     */
    public void displayTags(ArrayList<String> tagList, LinearLayout llDisplayTags) {
        llDisplayTags.removeAllViews();

        TagCount = 0;
        for (int i = 0; i < tagList.size(); i++) {
            if (tagList.get(i) != null && tagList.get(i).length() > 0) {

                final TextView tvTag = new TextView(mActivity);
                tvTag.setPadding(Padding, 0, Padding, 0);
                tvTag.setBackgroundResource(R.drawable.tags_darkbrown);
                tvTag.setTextSize(getResources().getDimension(R.dimen.font_11));
                tvTag.setText(tagList.get(i));
                tvTag.setTextColor(getResources().getColor(R.color.white));
                tvTag.setSingleLine(true);
                tvTag.setGravity(Gravity.CENTER_VERTICAL);
                tvTag.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        (int) getResources().getDimension(R.dimen.thirty)));
                llDisplayTags.addView(tvTag);

                // These margin-bearing LinearLayout params replace the first params set before
                // adding, so the final width is MATCH_PARENT at the same height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) getResources().getDimension(R.dimen.thirty)));
                params.setMargins(Margin, 0, Margin, 0);
                tvTag.setLayoutParams(params);
                tvTag.setTag(TagCount);
                tvTag.setOnLongClickListener(myClickListener);
                TagCount++;
            }
        }
    }

    /**
     * Click listener with an empty body; addNewTag attaches it to the views it creates.
     */
    View.OnClickListener myClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Opens the delete confirmation naming the tag's text, then returns false, which reports the
     * long press as not consumed.
     */
    View.OnLongClickListener myClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            final String str_Tag = (String) ((TextView) v).getText();
            showAlertDialog("Are you sure you want to delete \"" + str_Tag + "\" tag?", v);


            return false;
        }
    };

    /**
     * Builds a tag view styled the same way as in displayTags and tags it with the current
     * TagCount, which it leaves unchanged.
     */
    public void addNewTag(String TagName, LinearLayout llTags) {

        TextView tvTag = new TextView(mActivity);
        tvTag.setPadding(Padding, 0, Padding, 0);
        tvTag.setBackgroundResource(R.drawable.tags_darkbrown);
        tvTag.setTextSize(getResources().getDimension(R.dimen.font_11));
        tvTag.setText(TagName);
        tvTag.setTextColor(getResources().getColor(R.color.white));
        tvTag.setSingleLine(true);
        tvTag.setGravity(Gravity.CENTER_VERTICAL);
        tvTag.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) getResources().getDimension(R.dimen.thirty)));
        llTags.addView(tvTag);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.thirty)));
        params.setMargins(Margin, 0, Margin, 0);
        tvTag.setLayoutParams(params);
        Log.i("Tag Count for Settag :", "" + TagCount);
        tvTag.setTag(TagCount);
        tvTag.setOnClickListener(myClickListner);
        tvTag.setOnLongClickListener(myClickListener);

    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so one of the two buttons must be
     * chosen. "Yes" removes only the view from llSelectedTags; the keywords that get posted come
     * from completionView's tokens, which are left as they were.
     */
    public void showAlertDialog(String message, final View view) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);

        // set title
        alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));

        // set dialog message
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                llSelectedTags.removeView(view);
                TagCount--;

            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show alert
        alertDialog.show();
    }

    /**
     * Offers four sources. Each button sets isImage and isVideo before launching its picker,
     * because onActivityResult and API_AddEditMaterial read those flags later. The wrap-content
     * size is copied into the window attributes after setContentView.
     */
    public void showPopupForAddMaterial() {

        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_popup_add_material);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.setCancelable(true);
        dialog.getWindow().setAttributes(lp);

        Button btnClickAndUpload = (Button) dialog
                .findViewById(R.id.popup_post_material_btn_click_and_upload);
        Button popup_post_material_btn_upload_video = (Button) dialog
                .findViewById(R.id.popup_post_material_btn_upload_video);
        Button btnGalleryImage = (Button) dialog
                .findViewById(R.id.popup_post_material_btn_gallery_image);
        Button btnDocument = (Button) dialog
                .findViewById(R.id.popup_post_material_btn_upload_document);
        Button btnCancel = (Button) dialog
                .findViewById(R.id.popup_post_material_btn_cancel);

        final ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.popup_progressbar);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.preventDoubleClick(v);
                dialog.dismiss();
            }
        });

        popup_post_material_btn_upload_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.preventDoubleClick(v);

                isVideo = true;
                isImage = false;
                // ACTION_OPEN_DOCUMENT exists from API 19, so older devices fall back to
                // ACTION_GET_CONTENT; both return under reqCodeForVideo.
                if (Build.VERSION.SDK_INT <= 18) {
                    Intent intent = new Intent(
                            Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, reqCodeForVideo);
                } else {
                    Intent intent = new Intent(
                            Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("video/*");
                    startActivityForResult(intent, reqCodeForVideo);
                }
                dialog.dismiss();
            }
        });


        btnClickAndUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.preventDoubleClick(v);
                // imageUtil.getImage receives this fragment, so its result comes back to
                // onActivityResult here. isVideo is not reset, but isImage being true still
                // decides the filetype.
                isGalleryImage = false;
                isImage = true;
                imageUtil.getImage(PostMaterialFragment.this, mActivity, isGalleryImage);
                dialog.dismiss();
            }
        });

        btnGalleryImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.preventDoubleClick(v);
                isGalleryImage = true;
                isImage = true;
                imageUtil.getImage(PostMaterialFragment.this, mActivity, isGalleryImage);
                dialog.dismiss();
            }
        });
        btnDocument.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.preventDoubleClick(v);
                isImage = false;
                isVideo = false;
                SelectFile();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * File Selection
     */

    public void SelectFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent,
                    "Select a File to Import"), 15);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mActivity, "THERE WAS NO NAVIGATOR FOUND, Install a navigator!", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Log.e("Error In File selection", "Some other error occurred!");
        }
    }

    /**
     * Shows pDialog, which either listener dismisses, then builds a form. The edit path posts
     * mat_id and mat_desc with no file to AppConfig.EditMaterial. The add path posts filetype,
     * description, the file and file_name to AppConfig.AddMaterial. queue and session are used
     * here but not declared in this class.
     */
    public void API_AddEditMaterial() {
        pDialog = new MyProgressDialog(mActivity, getResources().getString(R.string.please_wait));
        pDialog.show();


        Map<String, String> params = new HashMap<>();
        params.put("user_id", session.getUserId());
        params.put("class_id", ClassID);
        params.put("store_id", StoreID);
        params.put("title", strTitle);
        params.put("keyword", strKeyWords);

        if (isPremium) {
            params.put("is_premium", "1");
        } else {
            params.put("is_premium", "0");
        }

        Map<String, File> byteparams = new HashMap<>();

        MultipartRequest UpdateProfileRequest;
        if (isEdit) {
            params.put("mat_id", MaterialId);
            params.put("mat_desc", strDescription);

            UpdateProfileRequest = new MultipartRequest(AppConfig.EditMaterial,
                    AddEditPollErrorListener(), AddEditPollSuccessListener(), byteparams, params, isImage);

        } else {

            // The file type is chosen image first, then video, then file.
            if (isImage) {
                params.put("filetype", mActivity.getResources().getString(R.string.file_type_image));
            } else if (isVideo) {
                params.put("filetype", mActivity.getResources().getString(R.string.file_type_video));
            } else {
                params.put("filetype", mActivity.getResources().getString(R.string.file_type_file));
            }

            params.put("description", strDescription);
            // file_path must name a readable local file because it is sent as the "materalfile"
            // part.
            File f_image = new File(file_path);
            byteparams.put("materalfile", f_image);


            // The sent name is the last path segment with spaces turned into underscores. For
            // example, "/sdcard/Download/unit 1.pdf" gives "unit_1.pdf".
            String nameOfFile = URLUtil.guessFileName(file_path, null,
                    MimeTypeMap.getFileExtensionFromUrl(file_path))
                    .replaceAll(" ", "_");
            params.put("file_name", nameOfFile);


            Log.i("params", params.toString());
            UpdateProfileRequest = new MultipartRequest(AppConfig.AddMaterial,
                    AddEditPollErrorListener(), AddEditPollSuccessListener(), byteparams, params, isImage);

        }
        queue.add(UpdateProfileRequest);
    }

    /**
     * On any parseable reply, the server "msg" is shown, the list counters are adjusted and the
     * host activity finishes with RESULT_OK. If the reply is not JSON, the screen stays open.
     */
    private Response.Listener<String> AddEditPollSuccessListener() {

        return new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                Log.e("Json", "==> " + arg0);

                // Dismissed before parsing, so the progress dialog closes even when the reply is
                // not JSON.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                JSONObject joResponse;
                try {
                    joResponse = new JSONObject(arg0);
                    String message = joResponse.optString("msg");
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();

                    if(materialListFragment instanceof MaterialListFragment) {
                        if (materialListFragment != null) {

                            if (isEdit) {
                                // On an edit, counts move only if the premium state changed:
                                // becoming premium calls ChangeFreePremiumMaterialCount(false),
                                // and becoming free calls it with true. On an add, the second
                                // argument is true exactly when the material is free.
                                if (previousMaterialTypeIsPremium != isPremium) {
                                    if (isPremium) {
                                        materialListFragment.ChangeFreePremiumMaterialCount(false);
                                    } else {
                                        materialListFragment.ChangeFreePremiumMaterialCount(true);
                                    }
                                }
                            } else {
                                if (isPremium) {
                                    materialListFragment.increaseDecreaseMaterialCounts(true, false);

                                } else {
                                    materialListFragment.increaseDecreaseMaterialCounts(true, true);

                                }
                            }
                        }
                    }

                    // The result is set before finish so the caller receives RESULT_OK. The
                    // reply's status field is not checked, so any JSON object counts as success.
                    getActivity().setResult(mActivity.RESULT_OK);
                    getActivity().finish();

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        };
    }

    /**
     * Only logs the error and closes the progress dialog; the form keeps its input, so the user
     * can post again.
     */
    private Response.ErrorListener AddEditPollErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Json Error", "==> " + error.getMessage());
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores imageUtil's current file URI so that, after the fragment is recreated,
        // onActivityCreated can restore it for the request-code-100 branch.
        ImageFileUri = imageUtil.getFileURI();
        outState.putParcelable("file_uri", ImageFileUri);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            ImageFileUri = savedInstanceState.getParcelable("file_uri");

        }
        Log.e("On ActivityCreated", "->" + ImageFileUri);
    }

    /**
     * Dispatches on the request code. 100 reads ImageFileUri, 10 and 20 resolve the returned URI
     * through imageUtil, 15 accepts only listed document extensions, and reqCodeForVideo resolves
     * a path by SDK level. The NewApi suppression covers takePersistableUriPermission, which needs
     * API 19.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == mActivity.RESULT_OK) {
            if (requestCode == 100) {
                if (ImageFileUri != null && !ImageFileUri.equals("")) {
                    isGalleryImage = false;
                    file_path = ImageFileUri.getPath();

                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.error_fail_to_capture_image), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 10) {
                Uri selectedImageUri = data.getData();
                file_path = imageUtil.getPath(selectedImageUri, mActivity);
                isGalleryImage = true;

            } else if (requestCode == 20) {
                Uri selectedImageUri = data.getData();
                // Keeps only the read and write grant bits from the result's flags before
                // persisting them, so the URI stays accessible after this result is handled.
                int takeFlags = data.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                mActivity.getContentResolver().takePersistableUriPermission(selectedImageUri,
                        takeFlags);
                file_path = imageUtil.getPath(mActivity, selectedImageUri);
                isGalleryImage = true;
            } else if (requestCode == 15) {
                Uri selectedImageUri = data.getData();
                file_path = Utility.getPath(mActivity, selectedImageUri);
                Log.e("File Path", "->" + file_path);
                String nameOfFile = getFileNameFromPath(selectedImageUri);
                Log.e("FileName", "=>" + nameOfFile);
                nameOfFile = nameOfFile.replaceAll(" ", "");
                Log.e("FileName", "=>" + nameOfFile);

                // Spaces are removed before splitting, and the last dot segment is compared in
                // lowercase. "Unit1.Notes.PDF" passes as "pdf", while "notes" has no dot and is
                // rejected without a message. A rejected file clears file_path, so the add request
                // is blocked.
                String[] extension = nameOfFile.split("\\.");
                if(extension.length > 1) {
                    Log.e("FileExtension", "" + extension.length + "=>" + extension[extension.length - 1]);
                    String ext = extension[extension.length - 1].toLowerCase();

                    if (ext.equals("doc") || ext.equals("docx") || ext.equals("ppt") || ext.equals("pptx") || ext.equals("pdf") || ext.equals("xls") || ext.equals("rtf")) {
                        tvFileName.setText(nameOfFile);
                    } else {
                        file_path = "";
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.v_you_can_select_only_this_extension), Toast.LENGTH_LONG).show();
                        tvFileName.setText("File Name");
                    }
                } else {
                    Log.e("FileExtension", "Error in splitting");
                    file_path = "";
                }
            } else if (requestCode == reqCodeForVideo) {
                Uri selectedVideoUri = data.getData();
                String nameOfFile = getFileNameFromPath(selectedVideoUri);
                Log.e("FileName", "=>" + nameOfFile);
                nameOfFile = nameOfFile.replaceAll(" ", "");
                Log.e("FileName", "=>" + nameOfFile);
                tvFileName.setText(nameOfFile);
                // The video path is resolved differently below API 11, for API 11 to 18, and from
                // API 19 on.
                if (Build.VERSION.SDK_INT < 11) {
                    file_path = RealPathUtil.getRealPathFromURI_BelowAPI11(getActivity(), selectedVideoUri, false);

                } else if (Build.VERSION.SDK_INT < 19) {
                    file_path = RealPathUtil.getRealPathFromURI_API11to18(getActivity(), selectedVideoUri, false);

                } else {
                    file_path = CommonUtil.getPathFromURI(getActivity(), data.getData());
                }
            }
            Log.e("On ActivityResult", "->" + file_path);
            // Only image results get a preview; documents and videos show their name in tvFileName
            // instead.
            if (requestCode != reqCodeForVideo && requestCode != 15) {
                if (file_path != null && file_path.length() > 0) {
                    imageUtil.previewCapturedImage(ivSelectedTypeImage, mActivity, file_path, isGalleryImage, 0);
                }
            }

        } else if (resultCode == mActivity.RESULT_CANCELED) {
            // A cancelled pick from any source other than the document chooser shows the
            // image-cancel message, including a cancelled video pick.
            if (requestCode == 15) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.v_user_cancel_file_selection), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, getResources().getString(R.string.error_user_cancel_image_capture), Toast.LENGTH_SHORT).show();
            }
        } else {
            // For any other result code, only 100, 10 and 20 get a failure toast. All other codes
            // go straight to super and return early, so super is not called twice.
            if (requestCode == 100
                    || requestCode == 10
                    || requestCode == 20) {
                if (requestCode == 15) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.v_fail_to_select_file), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.error_fail_to_load_image), Toast.LENGTH_SHORT).show();
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Fetches keyword suggestions with a GET to the URL from RestApi.getKeywords. A status of 0
     * means success, and "info" holds objects with a "keyword" name; names already in mList
     * ignoring case are skipped. For example, with mList ["Math"], a reply of "math" and "physics"
     * adds only "physics". Each request has a 20-second timeout and no retries. Failures are
     * ignored, and earlier requests are not cancelled when a new one starts.
     */
    private void getKeyword(final String keyword) {
        Log.e(TAG ,  "GET KEYWORD LIST ADD VOLLEY CALLED with keyword => " + keyword);
        // Tag used to cancel the request
        String tag_json_obj = "json_news_req";

        String url = RestApi.getKeywords(keyword).toString();
        Log.e(TAG , "KEYWORD FIND url >>> " + url);

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Utility.isNotNull(response)) {

                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                int statusCode = jsonResponse.optInt("status");
                                if(statusCode == 0)
                                {
                                    JSONArray TagsArray = jsonResponse.optJSONArray("info");
                                    if (TagsArray != null && TagsArray.length() > 0) {
                                        for (int i = 0; i < TagsArray.length(); i++) {
                                            String name = TagsArray.optJSONObject(i).optString("keyword");
                                            boolean isAlreadyAvailable = false;
                                            for(int j = 0 ; j <mList.size(); j++)
                                            {
                                                if(mList.get(j).getKeywordName().equalsIgnoreCase(name))
                                                {
                                                    isAlreadyAvailable = true;
                                                    break;
                                                }
                                            }
                                            if(!isAlreadyAvailable) {
                                                mList.add(new Keyword(name));
                                            }
                                        }
                                    }
                                    Log.i("TagList Size" , "" + mList.size());

                                    // Re-setting the adapter after notifyDataSetChanged makes
                                    // completionView pick up the enlarged mList.
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                        completionView.setAdapter(adapter);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            // No body parameters are sent because the keyword travels in the URL.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                return params;
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }

        };
        // set retry policy
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                tag_json_obj);

    }

    /**
     * Builds a newline-separated listing of the current tokens in a local builder; both token
     * callbacks call it.
     */
    private void updateTokenConfirmation() {
        StringBuilder sb = new StringBuilder("Current tokens:\n");
        for(Object token: completionView.getObjects()) {
            sb.append(token.toString());
            sb.append("\n");
        }
    }

    public String getFileNameFromPath(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to read display name", e);
                } finally {
                    cursor.close();
                }

            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

}
