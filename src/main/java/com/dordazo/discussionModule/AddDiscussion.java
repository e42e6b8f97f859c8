/*
 * Lets a user write a class discussion (title, a description that takes emoji, and attachments),
 * edit an existing one, or attach files to store material. Intent extras pick the mode in
 * onCreate: a true "check" flag selects store mode, a "did" extra selects edit mode with the text
 * and server attachments filled in, and neither means a new discussion. Pickers and the camera
 * report back through onActivityResult, which turns each chosen file into a JSON entry. The entry
 * goes into the static arrays and is shown by the inner adapter, whose delete button removes it
 * again. Posting either sends a Volley request directly, answered by onResponse or
 * onErrorResponse, or writes everything to shared preferences and hands it to UploadServices
 * before the screen finishes.
 */
package com.dordazo.discussionModule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.activityViews.ShareActivity;
import com.dordazo.calenderModule.utill.RealPathUtil;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Utility;
import com.dordazo.common.utils.Utils;
import com.dordazo.services.UploadServices;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.AppResources;
import com.squareup.picasso.Picasso;

import droidninja.filepicker.FilePickerBuilder;

import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for every button and both Volley callbacks for addDiscussion
 * and editDiscussion, so a single onResponse has to tell the add and edit replies apart by their
 * API_key.
 */
public class AddDiscussion extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener<JSONObject> {
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each must
     * stay distinct from the others and from 233, which is handled as the file picker result.
     */
    final int reqCodeForImage = 1;
    final int reqCodeForCaptureImage = 2;
    final int reqCodeForVideo = 3;
    final int reqCodeForCaptureVideo = 4;
    final int reqCodeForDocument = 5;
    final int reqCodeForAudio = 7;
    /**
     * One tag per listed attachment, in the same order as uploadFileArray so that a row position
     * indexes both. New files get "images", "video", "file" or "audio"; in edit mode, server
     * attachments get their attachment_file name. Joined with commas, the tags become the type
     * list for the upload.
     */
    public static ArrayList<String> tempArraySelectFile;
    /**
     * Every attachment currently listed, including server attachments in edit mode once their rows
     * are drawn. Its length enforces the five-attachment limit, and it is the file list saved for
     * new discussions and store material.
     */
    public static JSONArray uploadFileArray;
    /**
     * Type tags for newly picked files only, kept parallel to sendFileArray.
     */
    public static ArrayList<String> sendArraySelectFile;
    /**
     * attachment_id values of server attachments the user removed while editing, sent comma-joined
     * as del_attachments.
     */
    public static ArrayList<String> sendDeleteAttachmentIdArray;
    /**
     * Newly picked files only. The same JSONObject instances also sit in uploadFileArray, which
     * lets the delete handler find an entry here by reference. When this array is non-empty, an
     * edit must go through the background upload.
     */
    public static JSONArray sendFileArray;
    LinearLayout rootView;
    EditText etDiscussionAttachmentTital, etDiscussionAttachmentDescription;
    ImageView btDiscussionAttachmentImage, icDiscussionAttachmentPost, btDiscussionAttachmentVideo, btDiscussionAttachmentDocument, btDiscussionAttachmentAudio;
    Button btDiscussionAttachmentPost;
    ListView lvDiscussionAttachmentList;
    DiscussionAttachmentAdapter adapter;
    RelativeLayout rlDiscussionAttachmentPost;
    LinearLayout llDiscussionAttachmentMaterial, llAddDiscussionList, llAddDiscussionMenu;
    EmojiconsPopup popup;
    private MenuItem actionDone;
    TextView tvDiscussionAttachmentAdd;
    ArrayList<String> path = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Fresco.initialize(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_discussion_list);
        // The up arrow is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CommonUtil.eventCall("Add Discussion page");

        // These lists are static, so they are recreated on every launch; otherwise entries from an
        // earlier use of this screen would carry over.
        tempArraySelectFile = new ArrayList<>();
        sendArraySelectFile = new ArrayList<>();
        sendDeleteAttachmentIdArray = new ArrayList<>();
        uploadFileArray = new JSONArray();
        sendFileArray = new JSONArray();

        rootView = (LinearLayout) findViewById(R.id.rootView);
        // The popup must exist before the click and focus listeners below run, because they all
        // call popup.isShowing().
        setUpEmoji(rootView);

        etDiscussionAttachmentTital = (EditText) findViewById(R.id.etDiscussionAttachmentTital);
        etDiscussionAttachmentDescription = (EditText) findViewById(R.id.etDiscussionAttachmentDescription);
        btDiscussionAttachmentImage = (ImageView) findViewById(R.id.btDiscussionAttachmentImage);
        btDiscussionAttachmentVideo = (ImageView) findViewById(R.id.btDiscussionAttachmentVideo);
        btDiscussionAttachmentDocument = (ImageView) findViewById(R.id.btDiscussionAttachmentDocument);
        btDiscussionAttachmentAudio = (ImageView) findViewById(R.id.btDiscussionAttachmentAudio);
        icDiscussionAttachmentPost = (ImageView) findViewById(R.id.icDiscussionAttachmentPost);
        btDiscussionAttachmentPost = (Button) findViewById(R.id.btDiscussionAttachmentPost);
        lvDiscussionAttachmentList = (ListView) findViewById(R.id.lvDiscussionAttachmentList);
        rlDiscussionAttachmentPost = (RelativeLayout) findViewById(R.id.rlDiscussionAttachmentPost);
        llDiscussionAttachmentMaterial = (LinearLayout) findViewById(R.id.llDiscussionAttachmentMaterial);
        llAddDiscussionList = (LinearLayout) findViewById(R.id.llAddDiscussionList);
        llAddDiscussionMenu = (LinearLayout) findViewById(R.id.llAddDiscussionMenu);
        tvDiscussionAttachmentAdd = (TextView) findViewById(R.id.tvDiscussionAttachmentAdd);

        // Posted so that it runs after the first layout pass, when llAddDiscussionList has a
        // measured height. The description is then capped at half that height, e.g. 1200 px gives
        // a 600 px limit; run directly in onCreate, the height would still read 0.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                etDiscussionAttachmentDescription.setMaxHeight(llAddDiscussionList.getMeasuredHeight() / 2);
            }
        });
        btDiscussionAttachmentImage.setOnClickListener(this);
        btDiscussionAttachmentVideo.setOnClickListener(this);
        btDiscussionAttachmentDocument.setOnClickListener(this);
        btDiscussionAttachmentAudio.setOnClickListener(this);
        btDiscussionAttachmentPost.setOnClickListener(this);
        icDiscussionAttachmentPost.setOnClickListener(this);

        etDiscussionAttachmentTital.setOnClickListener(this);
        // Emoji are inserted only into the description, so focusing the title closes the popup and
        // resets the toggle icon to the smiley.
        etDiscussionAttachmentTital.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && popup.isShowing()) {
                    popup.dismiss();
                    changeEmojiKeyboardIcon(icDiscussionAttachmentPost, R.drawable.smile_attachment);
                }
            }
        });
        etDiscussionAttachmentDescription.setOnClickListener(this);

        // Store mode hides llAddDiscussionMenu and renames the screen; onCreateOptionsMenu shows
        // the done action only in this mode, and that action leads to doUploadStore.
        if (getIntent().getBooleanExtra("check", false)) {
            llAddDiscussionMenu.setVisibility(View.GONE);
            getSupportActionBar().setTitle("Add Store Material");
        } else if (getIntent().hasExtra("did")) {
            etDiscussionAttachmentTital.setText(getIntent().getStringExtra("c_title"));
            etDiscussionAttachmentDescription.setText(EmojiMapUtil.replaceCheatSheetEmojis(getIntent().getStringExtra("c_dec")));
            getSupportActionBar().setTitle("Edit Discussion");
            // Server attachments go straight into the adapter, and their attachment_file names go
            // into tempArraySelectFile in the same order, so tag positions match row positions
            // from the start.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("attachments"))) {
                try {
                    JSONArray jsonArrayAttachments = new JSONArray(getIntent().getStringExtra("attachments"));
                    adapter = new DiscussionAttachmentAdapter(this, jsonArrayAttachments);
                    lvDiscussionAttachmentList.setAdapter(adapter);

                    for (int i = 0; i < jsonArrayAttachments.length(); i++) {
                        JSONObject jsonObjAtt = jsonArrayAttachments.optJSONObject(i);
                        tempArraySelectFile.add(jsonObjAtt.optString("attachment_file"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the emoji popup anchored to the root layout and sized to the soft keyboard, then
     * ties its events to the description field and the smiley icon.
     */
    private void setUpEmoji(final LinearLayout rootView) {
        popup = new EmojiconsPopup(rootView, this);
        popup.setSizeForSoftKeyboard();
        // However the popup closes, the icon goes back to the smiley, so it matches what the next
        // tap will do.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeEmojiKeyboardIcon(icDiscussionAttachmentPost, R.drawable.smile_attachment);
            }
        });

        // To toggle between text keyboard and emoji keyboard keyboard(Popup)
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                // The popup takes the keyboard's place on screen, so it is closed whenever the
                // keyboard goes away.
                if (popup.isShowing())
                    popup.dismiss();
            }
        });

        // To listen on emoji popup event
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (etDiscussionAttachmentDescription == null || emojicon == null)
                    return;
                // getSelectionStart returns -1 when the field has no cursor, and the emoji is then
                // appended. Otherwise it replaces the selected range, ordered with min and max
                // because a selection can run backwards, e.g. start 7 and end 3 replace characters
                // 3 to 7.
                int start = etDiscussionAttachmentDescription.getSelectionStart();
                int end = etDiscussionAttachmentDescription.getSelectionEnd();
                if (start < 0)
                    etDiscussionAttachmentDescription.append(emojicon.getEmoji());
                else
                    etDiscussionAttachmentDescription.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(), 0, emojicon.getEmoji().length());
            }
        });

        // To listen on emoji backspace click event
        popup.setOnEmojiconBackspaceClickedListener(
                new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
                    @Override
                    public void onEmojiconBackspaceClicked(View v) {
                        // Builds a DEL key-down event (action 0) and dispatches it to the
                        // description, so the field's own key handling deletes as the keyboard's
                        // backspace would.
                        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                                KeyEvent.KEYCODE_ENDCALL);
                        etDiscussionAttachmentDescription.dispatchKeyEvent(event);

                    }
                });
    }

    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    @Override
    public void onClick(View view) {
        // Each attach button checks uploadFileArray, which in edit mode also holds the rendered
        // server attachments. With five entries listed, nothing more can be picked; with four
        // listed, the picker still opens.
        switch (view.getId()) {
            case R.id.btDiscussionAttachmentImage: {
                if (uploadFileArray.length() < 5) {
                    imageUploadDialog(true);
                } else {
                    Toast.makeText(this, "Can't Add More Image", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.btDiscussionAttachmentVideo: {
                if (uploadFileArray.length() < 5) {
                    imageUploadDialog(false);
                } else {
                    Toast.makeText(this, "Can't Add More Video", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.btDiscussionAttachmentDocument: {
                if (uploadFileArray.length() < 5) {
                    uploadDocument();
                } else {
                    Toast.makeText(this, "Can't Add More Document", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case R.id.btDiscussionAttachmentAudio: {
                if (uploadFileArray.length() < 5) {
                    uploadAudio();
                } else {
                    Toast.makeText(this, "Can't Add More Audio", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // The keyboard is hidden, then a non-blank title and a non-blank description are
            // required, checked in that order. A new discussion with files goes to doUpload and
            // one without files goes to addDiscussion. An edit with newly picked files goes to
            // doUploadEditDiscussion; otherwise it goes to editDiscussion, which still sends any
            // deleted attachment ids.
            case R.id.btDiscussionAttachmentPost: {
                Utils.Keyboard(AddDiscussion.this);
                CommonUtil.eventCall("Topic POST");
                if (TextUtils.isEmpty(etDiscussionAttachmentTital.getText().toString().trim())) {
                    Toast.makeText(this, "Please Enter Title", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etDiscussionAttachmentDescription.getText().toString().trim())) {
                    Toast.makeText(this, "Please Enter Description", Toast.LENGTH_SHORT).show();
                } else if (!getIntent().hasExtra("did")) {
                    if (uploadFileArray.length() > 0) {
                        doUpload();
                    } else {
                        addDiscussion();
                    }
                } else {
                    Log.i("sendFileArray", sendFileArray.toString());
                    if (sendFileArray.length() > 0) {
                        doUploadEditDiscussion();
                    } else {
                        editDiscussion();
                    }
                }
                break;
            }
            // Tapping either text field closes the emoji popup so that the text keyboard can take
            // its place.
            case R.id.etDiscussionAttachmentTital:
            case R.id.etDiscussionAttachmentDescription: {
                if (popup.isShowing()) {
                    popup.dismiss();
                    changeEmojiKeyboardIcon(icDiscussionAttachmentPost, R.drawable.smile_attachment);
                }
                break;
            }
            // The smiley toggles between popup and keyboard. An open popup is closed. With the
            // keyboard up, the popup is shown at once. With no keyboard, the description is
            // focused and the popup is shown through showAtBottomPending. The icon becomes a
            // keyboard while the popup is up.
            case R.id.icDiscussionAttachmentPost: {
                if (popup.isShowing()) {
                    popup.dismiss();
                    changeEmojiKeyboardIcon(icDiscussionAttachmentPost, R.drawable.smile_attachment);
                } else if (popup.isKeyBoardOpen()) {
                    popup.showAtBottom();
                    changeEmojiKeyboardIcon(icDiscussionAttachmentPost, R.drawable.smile_keyboard);
                } else {
                    etDiscussionAttachmentDescription.setFocusableInTouchMode(true);
                    etDiscussionAttachmentDescription.requestFocus();
                    popup.showAtBottomPending();
                    changeEmojiKeyboardIcon(icDiscussionAttachmentPost, R.drawable.smile_keyboard);
                }
                // The keyboard is requested in every branch, including after the popup is closed,
                // so the text keyboard comes back.
                Utils.showKeyboard(this, etDiscussionAttachmentDescription);
                break;
            }
            default:
                break;
        }
    }

    // Add Images in Activity from select dialog =================================================================
    public void imageUploadDialog(final Boolean check) {
        // check true builds the photo dialog and false the video dialog. The choice is later
        // matched on the option's label text, so a renamed label also needs the matching equals
        // check below changed.
        final CharSequence[] options;
        if (check) {
            options = new CharSequence[]{"Take Photo", "Choose from Gallery", "Cancel"};

        } else {
            options = new CharSequence[]{"Take Video", "Choose from Gallery", "Cancel"};
        }
        AlertDialog.Builder options1 = new AlertDialog.Builder(AddDiscussion.this);
        if (check) {
            options1.setTitle("Choose Image!");
        } else {
            options1.setTitle("Choose Video!");
        }
        options1.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    // The captured photo is not read from the returned intent; the
                    // reqCodeForCaptureImage case attaches the path from
                    // CommonUtil.localStorageDataImage.
                    Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(Intent.createChooser(takePicture, "Select Camera Picture"), reqCodeForCaptureImage);

                } else if (options[item].equals("Take Video")) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    startActivityForResult(Intent.createChooser(takePictureIntent, "Select File"), reqCodeForCaptureVideo);

                } else if (options[item].equals("Choose from Gallery")) {
                    if (check) {

                        // Gallery photos use the multi-select file picker, whose result is handled
                        // by the 233 case of onActivityResult.
                        uploadPhotos();
                    } else {
                        // ACTION_OPEN_DOCUMENT exists only from API 19, so API 18 and below use
                        // ACTION_GET_CONTENT; both routes return under reqCodeForVideo.
                        if (Build.VERSION.SDK_INT <= 18) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("video/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            startActivityForResult(intent, reqCodeForVideo);

                        } else {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("video/*");
                            startActivityForResult(intent, reqCodeForVideo);

                        }
                    }

                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        options1.show();
    }

    // Add Document =======================================================================================================================
    public void uploadDocument1() {
        if (Build.VERSION.SDK_INT <= 18) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, reqCodeForDocument);

        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/*");
            startActivityForResult(intent, reqCodeForDocument);
        }
    }

    private void uploadDocument() {
        // Multi-select document picker limited to the free slots: with three tags in
        // tempArraySelectFile, it allows 5 - 3 = 2 files. The empty selected-files list means no
        // file starts ticked.
        FilePickerBuilder.getInstance().setMaxCount(5 - tempArraySelectFile.size())
                .setSelectedFiles(new ArrayList<String>())
                .setActivityTheme(R.style.FilePickerTheme)
                .pickDocument(this);
    }

    private void uploadPhotos() {
        // Same free-slot limit for photos; the chosen paths come back to the 233 case as the
        // SELECTED_PHOTOS extra.
        FilePickerBuilder.getInstance().setMaxCount(5 - tempArraySelectFile.size())
                .setSelectedFiles(new ArrayList<String>())
                .setActivityTheme(R.style.FilePickerTheme)
                .pickPhoto(this);
    }

    // Add Audio===========================================================================================
    public void uploadAudio() {
        if (Build.VERSION.SDK_INT <= 18) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, reqCodeForAudio);

        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("audio/*");
            startActivityForResult(intent, reqCodeForAudio);
        }
    }

    /**
     * Attaches a document as type 3 with the "file" tag. The URI's string form is used as the
     * path, so both the size check and the file name come from that string.
     */
    public void addData(final Uri selectedPdf) {
        Log.e("Result", "addData URI:   " + selectedPdf);
        addFileWithTag(String.valueOf(selectedPdf), 3, "file");   // select Type add
        Log.i("teamp Array", "" + tempArraySelectFile);
    }

    /**
     * Tags are appended only when addJsonObject actually stored the entry, which shows as
     * sendFileArray growing. A file that is too large or fails leaves the tag lists untouched and
     * still parallel to the file arrays.
     */
    private void addFileWithTag(String realPath, int status, String tag) {
        int before = sendFileArray.length();
        addJsonObject(realPath, status);
        if (sendFileArray.length() > before) {
            tempArraySelectFile.add(tag);
            sendArraySelectFile.add(tag);
        }
    }

    /**
     * Size is counted in whole megabytes by integer division, so anything under 5 MiB passes:
     * 5,000,000 bytes gives 4 and is kept, while 6,000,000 gives 5 and is refused. A path that
     * names no file has length 0 and passes.
     */
    public void addJsonObject(String realPath, int status) {
        try {
            Log.e("Result", "addJsonObject   " + realPath + "     " + status);
            File file = new File(realPath);
            long fileSizeInMB = file.length() / 1024 / 1024;
            Log.i("Size", "" + fileSizeInMB);
            if (fileSizeInMB < 5) {
                // Entry shape shared with the picker case and read by the adapter: type 1 image, 2
                // video, 3 document, 4 audio. file_name is the text after the last slash, e.g.
                // /sdcard/a/b.pdf gives b.pdf.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", status);
                    jsonObject.put("file_path", realPath);
                    jsonObject.put("file_name", realPath.substring(realPath.lastIndexOf("/") + 1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The same object goes into both arrays; the adapter's delete handler later finds
                // it in sendFileArray by reference.
                uploadFileArray.put(jsonObject);
                sendFileArray.put(jsonObject);
                Log.i("put in Array", sendFileArray + "==>" + uploadFileArray);
                // The first file creates the adapter; later files hand it the current
                // uploadFileArray and refresh the list.
                if (adapter == null) {
                    adapter = new DiscussionAttachmentAdapter(this, uploadFileArray);
                    lvDiscussionAttachmentList.setAdapter(adapter);
                } else {
                    adapter.discussionAttachmentAdapter(uploadFileArray);
                }
            } else {
                Toast.makeText(AddDiscussion.this, "Can't Add More Then 5mb File", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every case ignores results other than RESULT_OK, so a cancelled picker or camera adds
        // nothing.
        switch (requestCode) {

            case reqCodeForCaptureImage:
                if (resultCode == RESULT_OK) {
                    // The camera saved its picture to the path from
                    // CommonUtil.localStorageDataImage, so that path is attached as type 1.
                    addFileWithTag(CommonUtil.localStorageDataImage(this), 1, "images");   // select Type add
                }
                break;

            case reqCodeForVideo:
                if (resultCode == RESULT_OK) {
                    String realPath;
                    // The picked content URI is turned into a file path by a helper matched to the
                    // API level. File needs a real path for the size check and the thumbnail.
                    if (Build.VERSION.SDK_INT < 11) {
                        realPath = RealPathUtil.getRealPathFromURI_BelowAPI11(this, data.getData(), false);
                    } else if (Build.VERSION.SDK_INT < 19) {
                        realPath = RealPathUtil.getRealPathFromURI_API11to18(this, data.getData(), false);
                    } else {
                        realPath = CommonUtil.getPathFromURI(this, data.getData());
                    }
                    addFileWithTag(realPath, 2, "video");   // select Type add
                }
                break;
            case reqCodeForCaptureVideo:
                if (resultCode == RESULT_OK) {
                    // A captured video is attached from the path given by
                    // CommonUtil.localStorageDataVideo, as type 2.
                    addFileWithTag(CommonUtil.localStorageDataVideo(this), 2, "video");   // select Type add
                }
                break;

            case reqCodeForDocument:
                if (resultCode == RESULT_OK) {
                    final Uri selectedPdf = data.getData();
                    try {
                        // checkFile classifies the resolved path. Codes 1 to 4 (doc, ppt, excel
                        // and pdf, as the toasts name them) are added through addData with the
                        // original URI; any other code is refused with a toast.
                        int checkFileType = CommonUtil.checkFile(CommonUtil.getPathFromURI(AddDiscussion.this, selectedPdf));
                        switch (checkFileType) {
                            case 1: {
                                Toast.makeText(AddDiscussion.this, "Doc file", Toast.LENGTH_SHORT).show();
                                addData(selectedPdf);
                                break;
                            }
                            case 2: {
                                Toast.makeText(AddDiscussion.this, "PPT file", Toast.LENGTH_SHORT).show();
                                addData(selectedPdf);
                                break;
                            }
                            case 3: {
                                Toast.makeText(AddDiscussion.this, "Exel file", Toast.LENGTH_SHORT).show();
                                addData(selectedPdf);
                                break;
                            }
                            case 4: {
                                Toast.makeText(AddDiscussion.this, "PDF file", Toast.LENGTH_SHORT).show();
                                addData(selectedPdf);
                                break;
                            }
                            default: {
                                Toast.makeText(AddDiscussion.this, "Wrong file", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case reqCodeForAudio:
                if (resultCode == RESULT_OK) {
                    // Audio is attached as type 4 from its resolved path.
                    addFileWithTag(CommonUtil.getPathFromURI(AddDiscussion.this, data.getData()), 4, "audio");   // select Type add
                }
                break;
            // result of the file picker
            case 233:
                if (resultCode == RESULT_OK) {
                    // Images are built inline as type 1 entries rather than through addJsonObject,
                    // so they get both tags directly and no size limit applies to them. Any path
                    // that is not an image goes through addData as a document.
                    List<String> filePaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (filePaths != null) {
                        for (int i = 0; i < filePaths.size(); i++) {
                            if (isImageFile(filePaths.get(i))) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("type", 1);
                                    jsonObject.put("file_path", filePaths.get(i));
                                    jsonObject.put("file_name", filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                uploadFileArray.put(jsonObject);
                                sendFileArray.put(jsonObject);
                                tempArraySelectFile.add("images");   // select Type add
                                sendArraySelectFile.add("images");   // select Type add
                            } else {
                                addData(Uri.parse(filePaths.get(i)));
                            }
                        }
                        // The adapter is created or refreshed once, after the loop, instead of
                        // once per file.
                        if (adapter == null) {
                            adapter = new DiscussionAttachmentAdapter(AddDiscussion.this, uploadFileArray);
                            lvDiscussionAttachmentList.setAdapter(adapter);
                        } else {
                            adapter.discussionAttachmentAdapter(uploadFileArray);
                        }
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Guesses the MIME type from the file name's extension only. For example, photo.jpg gives
     * image/jpeg and passes, while a name with no known extension gives null and fails.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.indexOf("image") == 0;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
        com.dordazo.common.utils.CommonUtil.internetError(this);

        // sending discussion
        SharedPreferenceUtil.putValue("discussion_upload", false);
        SharedPreferenceUtil.save();
    }

    @Override
    public void onResponse(JSONObject response) {
        // The reply's API_key picks the case, matching what was sent: 123 from addDiscussion and
        // 125 from editDiscussion. Any other value leaves everything as it is, including the
        // progress dialog.
        switch (response.optInt("API_key")) {
            case 123: {
                com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
                //sending discussion
                SharedPreferenceUtil.putValue("discussion_upload", false);
                SharedPreferenceUtil.save();

                Toast.makeText(AddDiscussion.this, response.optString("message"), Toast.LENGTH_LONG).show();
                // The share screen opens unless the pref_share_dialog preference holds exactly
                // "false" under "dialog". A missing value reads as "" and still opens it.
                if (!getSharedPreferences("pref_share_dialog", MODE_PRIVATE).getString("dialog", "").equals("false")) {
                    startActivity(new Intent(this, ShareActivity.class).putExtra("topic_name", etDiscussionAttachmentTital.getText().toString())
                            .putExtra("category_list", SharedPreferenceUtil.getString(com.dordazo.common.Constants.saveEvents.CLASS_NAME, ""))
                            .putExtra("topic_desc", etDiscussionAttachmentDescription.getText().toString()));
                }
                // The direct paths return check=false, while doUpload returns check=true along
                // with the title and description.
                Intent intent = new Intent();
                intent.putExtra("check", false);
                Log.e("updated", "successfull");
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            case 125: {
                com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
                // An edit reply carries its text under msg, not message.
                Toast.makeText(AddDiscussion.this, response.optString("msg"), Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.putExtra("check", false);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }

    }

    /**
     * Shows attachment entries from a JSONArray. Local entries, which have no attachment_id, are
     * drawn by their numeric type; server entries are drawn by their attachment_type text.
     */
    class DiscussionAttachmentAdapter extends BaseAdapter {
        public LayoutInflater inf = null;
        Context context;
        JSONArray jsonArray;

        public DiscussionAttachmentAdapter(Context con, JSONArray uploadFileArray) {
            context = con;
            jsonArray = uploadFileArray;
            inf = (LayoutInflater) context.getSystemService((Context.LAYOUT_INFLATER_SERVICE));
        }

        /**
         * Swaps in a new backing array and redraws. This is needed because uploadFileArray is
         * reassigned after deletions, so the adapter can still hold an older array.
         */
        public void discussionAttachmentAdapter(JSONArray uploadFileArray) {
            jsonArray = uploadFileArray;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public Object getItem(int i) {
            return jsonArray.optJSONObject(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and the recycled view is ignored, so
            // thumbnails are decoded again each time a row comes into view.
            View rowview = inf.inflate(R.layout.element_attechment, null);

            ImageView ivElementAttechmentImage = (ImageView) rowview.findViewById(R.id.ivElementAttechmentThumbnail);
            ImageView ivElementAttachment = (ImageView) rowview.findViewById(R.id.ivElementAttachment);
            TextView tvElementAttechmentName = (TextView) rowview.findViewById(R.id.tvElementAttechmentName);
            ImageView ivElementAttechmentDelete = (ImageView) rowview.findViewById(R.id.ivElementAttechmentDelete);

            final JSONObject jsonObject = jsonArray.optJSONObject(position);
            // Removing by position keeps the adapter array, tempArraySelectFile and
            // uploadFileArray aligned, since all three share row order. A server entry records its
            // id for del_attachments. A new file is also removed from sendFileArray and
            // sendArraySelectFile at the index where the identical object is found.
            ivElementAttechmentDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jsonArray = Utility.remove(position, jsonArray);
                    tempArraySelectFile.remove(position);
                    uploadFileArray = Utility.remove(position, uploadFileArray);

                    if (jsonObject.has("attachment_id")) {
                        sendDeleteAttachmentIdArray.add(jsonObject.optString("attachment_id"));
                    } else {
                        for (int i = 0; i < sendFileArray.length(); i++) {
                            if (sendFileArray.optJSONObject(i) == jsonObject) {
                                sendFileArray = Utility.remove(i, sendFileArray);
                                sendArraySelectFile.remove(i);
                                break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            Log.i("jsonArray", jsonArray.toString());
            // Local entries show their file name, plus a preview for images and videos.
            if (!jsonObject.has("attachment_id")) {
                tvElementAttechmentName.setText(jsonObject.optString("file_name"));
                if (jsonObject.optInt("type") == 1) {
                    // Decodes the whole image from disk and scales and crops it to 512 by 512 for
                    // the preview.
                    ivElementAttachment.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(jsonObject.optString("file_path")), 512, 512));
                    ivElementAttachment.setVisibility(View.VISIBLE);
                    ivElementAttechmentImage.setImageResource(R.drawable.ic_image_photo_album);
                } else if (jsonObject.optInt("type") == 2) {
                    // Builds a full-screen-kind video frame as the preview; documents and audio
                    // below get only a type icon.
                    ivElementAttachment.setImageBitmap(ThumbnailUtils.createVideoThumbnail(new File(jsonObject.optString("file_path")).getAbsolutePath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND));
                    ivElementAttachment.setVisibility(View.VISIBLE);
                    ivElementAttechmentImage.setImageResource(R.drawable.ic_video);
                } else if (jsonObject.optInt("type") == 3) {
                    ivElementAttechmentImage.setImageResource(R.drawable.ic_post_file);
                } else if (jsonObject.optInt("type") == 4) {
                    ivElementAttechmentImage.setImageResource(R.drawable.ic_audio_new);
                }
            } else {
                // Server rows point uploadFileArray at the adapter's array, so in edit mode the
                // five-attachment limit and later additions count the existing attachments too.
                uploadFileArray = jsonArray;
                tvElementAttechmentName.setText(jsonObject.optString("attachment_file"));
                if (jsonObject.optString("attachment_type").equalsIgnoreCase("images")) {
                    ivElementAttachment.setVisibility(View.VISIBLE);
                    ivElementAttechmentImage.setImageResource(R.drawable.ic_image_photo_album);
                    // The thumbnail URL is thumb_url followed directly by thumb_file.
                    Picasso.with(context)
                            .load(jsonObject.optString("thumb_url") + jsonObject.optString("thumb_file")) // This is the source of image
                            .placeholder(R.drawable.img_placeholder) // This is shown until the image is downloaded
                            .into(ivElementAttachment); // This is your destination

                } else if (jsonObject.optString("attachment_type").equalsIgnoreCase("video")) {
                    ivElementAttechmentImage.setImageResource(R.drawable.ic_video);

                } else if (jsonObject.optString("attachment_type").equalsIgnoreCase("document")) {
                    ivElementAttechmentImage.setImageResource(R.drawable.ic_post_file);
                } else if (jsonObject.optString("attachment_type").equalsIgnoreCase("audio")) {
                    ivElementAttechmentImage.setImageResource(R.drawable.ic_audio_new);
                }
            }
            return rowview;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.customize_audience, menu);
        // The done action is visible only in store mode, where it starts doUploadStore.
        actionDone = menu.findItem(R.id.action_done);
        if (!getIntent().getBooleanExtra("check", false)) {
            actionDone.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_done:
                // Store material needs at least one attachment before the upload is handed off.
                if (uploadFileArray.length() > 0) {
                    doUploadStore();
                } else {
                    Toast.makeText(this, "Please add attachment", Toast.LENGTH_SHORT).show();
                }
                break;

        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The caller receives RESULT_CANCELED on a back press, the same code the edit and store
        // uploads return.
        setResult(RESULT_CANCELED);
    }

    // add new discussion
    public void addDiscussion() {
        // Posts a discussion with no attachments straight to the server; the reply reaches
        // onResponse with API_key 123.
        String url = AppResources.CK_BASE_SERVER_URL + "add_new_discussion.php";

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()));
        params.put("api_key", "123");
        params.put("class_id", SharedPreferenceUtil.getString("class_id", ""));
        params.put("title", etDiscussionAttachmentTital.getText().toString());   //Title
        // Emoji in the description are turned into text codes before sending.
        params.put("desc", EmojiMapUtil.replaceUnicodeEmojis(etDiscussionAttachmentDescription.getText().toString()));  //Description
        params.put("rquest", "addDiscussion");
        Log.i("params", params.toString());
        // The dialog cannot be dismissed by the user; only onResponse or onErrorResponse closes
        // it.
        com.dordazo.common.utils.CommonUtil.showProgressDialogNotDismiss(AddDiscussion.this, "Getting data");
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params,
                this, this);
        // A 20-second timeout with zero retries means the POST is sent once, and a timeout goes to
        // onErrorResponse.
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(dataRequest, "Add Discussion");
    }

    /**
     * Hands a new discussion with files to UploadServices by first saving every field in shared
     * preferences. The discussion_upload flag is set and saved before the rest.
     */
    private void doUpload() {
        //sending discussion
        SharedPreferenceUtil.putValue("discussion_upload", true);

        SharedPreferenceUtil.save();
        // The tags are joined into a comma list by stripping brackets and spaces from the list's
        // string form: [images, video] becomes images,video.
        String type = tempArraySelectFile.toString().replace("[", "").replace(" ", "").trim().replace("]", "");

        SharedPreferenceUtil.putValue("d_type", type);
        SharedPreferenceUtil.putValue("d_file_list", uploadFileArray.toString());
        SharedPreferenceUtil.putValue("d_title", etDiscussionAttachmentTital.getText().toString());
        SharedPreferenceUtil.putValue("d_desc", EmojiMapUtil.replaceUnicodeEmojis(etDiscussionAttachmentDescription.getText().toString()));
        SharedPreferenceUtil.putValue("class_discusstion_id", SharedPreferenceUtil.getString("class_id", ""));
        SharedPreferenceUtil.save();

        UploadServices newServices = new UploadServices();
        // The flag is true here and false in doUploadEditDiscussion, which saves its fields under
        // the d_edit_ keys instead.
        newServices.doEditDiscussionUpload(this, true);

        // The activity finishes right after handing off, so the user learns the outcome only from
        // the upload service.
        Toast.makeText(AddDiscussion.this, "Uploading in progress. We will notify you when uploaded.", Toast.LENGTH_LONG).show();

        Intent intent = new Intent();
        intent.putExtra("title", etDiscussionAttachmentTital.getText().toString());   //Title
        intent.putExtra("desc", EmojiMapUtil.replaceUnicodeEmojis(etDiscussionAttachmentDescription.getText().toString()));  //Description
        intent.putExtra("check", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    // Edit discussion
    public void editDiscussion() {
        String tag_string_req = "Discussion Edit Delete";
        String url = Constants.BASE_URL + "edit_discussion.php";
        Map<String, String> params = new HashMap<>();
        params.put("api_key", "125");
        params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()));
        params.put("class_id", SharedPreferenceUtil.getString("class_id", ""));
        params.put("did", getIntent().getStringExtra("did"));
        params.put("c_title", etDiscussionAttachmentTital.getText().toString());
        params.put("c_desc", EmojiMapUtil.replaceUnicodeEmojis(etDiscussionAttachmentDescription.getText().toString()));
        params.put("is_active", "1");

        String deleteId = sendDeleteAttachmentIdArray.toString().replace("[", "").replace(" ", "").trim().replace("]", "");
        params.put("del_attachments", deleteId);
        Log.i("params", params.toString());
        com.dordazo.common.utils.CommonUtil.showProgressDialogNotDismiss(AddDiscussion.this, "Getting data");
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(dataRequest, tag_string_req);
    }

    /**
     * Used when an edit adds files. Only the new files in sendFileArray, their tags and the
     * deleted ids are saved under the d_edit_ keys, so existing attachments are not uploaded
     * again.
     */
    public void doUploadEditDiscussion() {
        String deleteId = sendDeleteAttachmentIdArray.toString().replace("[", "").replace(" ", "").trim().replace("]", "");
        String type = sendArraySelectFile.toString().replace("[", "").replace(" ", "").trim().replace("]", "");

        SharedPreferenceUtil.putValue("d_edit_type", type);
        SharedPreferenceUtil.putValue("d_edit_delete_file", deleteId);
        SharedPreferenceUtil.putValue("d_edit_file_list", sendFileArray.toString());
        SharedPreferenceUtil.putValue("d_edit_title", etDiscussionAttachmentTital.getText().toString());
        SharedPreferenceUtil.putValue("d_edit_desc", EmojiMapUtil.replaceUnicodeEmojis(etDiscussionAttachmentDescription.getText().toString()));
        SharedPreferenceUtil.putValue("d_edit_discussion_id", getIntent().getStringExtra("did"));
        SharedPreferenceUtil.putValue("class_discusstion_id", SharedPreferenceUtil.getString("class_id", ""));

        SharedPreferenceUtil.save();

        UploadServices newServices = new UploadServices();
        newServices.doEditDiscussionUpload(this, false);

        Toast.makeText(AddDiscussion.this, "Uploading in progress. We will notify you when uploaded.", Toast.LENGTH_LONG).show();

        // Finishes with RESULT_CANCELED, the same code a back press returns.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Store-mode hand-off: sets store_upload, then saves the joined type list, every listed file,
     * and the store_id and class_id intent extras under the store keys before starting
     * UploadServices.doStoreUpload.
     */
    private void doUploadStore() {
        SharedPreferenceUtil.putValue("store_upload", true);
        SharedPreferenceUtil.save();

        // Same comma joining as doUpload, e.g. [images, file] becomes images,file.
        String type = tempArraySelectFile.toString().replace("[", "").replace(" ", "").trim().replace("]", "");

        SharedPreferenceUtil.putValue("storeType", type);
        SharedPreferenceUtil.putValue("storeFileList", uploadFileArray.toString());
        SharedPreferenceUtil.putValue("storeUploadId", getIntent().getStringExtra("store_id"));
        SharedPreferenceUtil.putValue("storeClassId", getIntent().getStringExtra("class_id"));
        SharedPreferenceUtil.save();

        UploadServices newServices = new UploadServices();
        newServices.doStoreUpload(this, true);

        Toast.makeText(AddDiscussion.this, "Uploading in progress. We will notify you when uploaded.", Toast.LENGTH_LONG).show();

        setResult(RESULT_CANCELED);
        finish();
    }
}
