/*
 * Lists the attachments of a discussion, which arrive as a JSON array string in the
 * "attachmentArray" extra. Tapping an item of type "images" opens SliderImageViewPager with the
 * whole array and the tapped file name. Any other item is opened from local storage if it is
 * already there; otherwise it is queued with DownloadManager into a folder named by the posted_by
 * preference. The onComplete receiver rebuilds the list from the extra when a download completes,
 * and onDestroy unregisters it.
 */
package com.dordazo.discussionModule;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.discussionModule.Adapter.AdapterDiscussionAttachment;
import com.dordazo.discussionModule.Adapter.SliderImageViewPager;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionAttachment extends AppCompatActivity {

    ListView lvDiscussionAttachment;
    /**
     * Holds the parsed attachment array, which is also passed whole to the image slider; it is
     * replaced each time the list is rebuilt.
     */
    private JSONArray newJson;
    /**
     * Makes sure RegisterReceiver adds the download-complete filter at most once for this activity
     * instance.
     */
    private boolean downloadFilterAdded;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_attachment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CommonUtil.eventCall("Attachments detail page");
        registerReceiver(onComplete, new IntentFilter("5"));
        lvDiscussionAttachment = (ListView) findViewById(R.id.lvDiscussionAttachment);
        // Without this extra no adapter is set, so the list stays empty and newJson stays null.
        if (getIntent().hasExtra("attachmentArray")) {
            try {
                newJson = new JSONArray(getIntent().getStringExtra("attachmentArray"));

                setAttachmentFromDiscussionDetails(newJson);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Images open in the slider, other attachments are downloaded or opened
        lvDiscussionAttachment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

                JSONObject jsonObject = (JSONObject) adapter.getItemAtPosition(position);
                // The type is trimmed and compared case-insensitively, so " Images " opens the
                // slider, while a missing type (optString gives "") goes to the download path.
                if (!TextUtils.isEmpty(jsonObject.optString("attachment_type").trim()) && jsonObject.optString("attachment_type").trim().equalsIgnoreCase("images")) {
                    Intent i = new Intent(DiscussionAttachment.this, SliderImageViewPager.class);
                    i.putExtra("path", newJson.toString());
                    i.putExtra("attachment_file", jsonObject.optString("attachment_file"));
                    startActivity(i);
                } else {
                    downloadImage(jsonObject);
                }


            }
        });


    }


    public void setAttachmentFromDiscussionDetails(JSONArray attachmentsArray) {
        AdapterDiscussionAttachment adapterDiscussionAttachment = new AdapterDiscussionAttachment(this, attachmentsArray);
        lvDiscussionAttachment.setAdapter(adapterDiscussionAttachment);

    }


    //------------------------DOWNLOAD ATTACHMENT-----------

    public void downloadImage(JSONObject jsonObject) {
        try {
            // The URL is the attachment_url base followed by the file name with spaces turned into
            // %20; for example, base U and "a b.pdf" give U + "a%20b.pdf".
            String File_URL = jsonObject.optString("attachment_url") + jsonObject.optString("attachment_file").replace(" ", "%20");
            // The local folder is the discussion root plus the posted_by value plus a separator,
            // and DBFile is the raw attachment name inside it.
            String path = CommonUtil.setDiscussionPath() + SharedPreferenceUtil.getString("posted_by", "") + "/";
            Log.i("File_URL", "" + File_URL);
            Log.i("path", "" + path);
            File dir = new File(path);
            File DBFile = new File(dir, jsonObject.optString("attachment_file"));
            // A name such as "../x" that resolves outside the folder stops here, before either
            // opening or downloading.
            if (!isInsideDirectory(dir, DBFile)) {
                Log.i("path", "Attachment name outside download folder: " + jsonObject.optString("attachment_file"));
                return;
            }

            // A local copy that already exists is opened directly instead of being downloaded
            // again.
            if (DBFile.exists()) {
                openImage(this, DBFile);
            } else {
                Toast.makeText(this, "Download started...", Toast.LENGTH_SHORT).show();
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(File_URL));
                request.setTitle(getResources().getString(R.string.app_name));
                request.setDescription("File is being Downloaded...");
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                if (!dir.isDirectory()) {
                    dir.mkdirs();
                }
                // The file is saved under the public external directory given by getDiscussionPath
                // plus posted_by, using the attachment name as the file name.
                request.setDestinationInExternalPublicDir(CommonUtil.getDiscussionPath(this) + SharedPreferenceUtil.getString("posted_by", ""), jsonObject.optString("attachment_file"));
                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                manager.enqueue(request);
                // The completion receiver is registered only after the first enqueue.
                RegisterReceiver();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both paths are canonicalised, which resolves ".." and links, and then the target must start
     * with the base plus a separator. For example, with base /d/u, the file /d/u/a.pdf passes,
     * /d/u/../v.pdf becomes /d/v.pdf and fails, and /d/u2/x fails because of the added separator.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    public void RegisterReceiver() {
        if (downloadFilterAdded) {
            return;
        }
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(onComplete, filter);
        downloadFilterAdded = true;
    }

    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            // On each completion broadcast the original extra is parsed again and a fresh adapter
            // is set over it.
            if (getIntent().hasExtra("attachmentArray")) {
                try {
                    Toast.makeText(DiscussionAttachment.this, "Download completed", Toast.LENGTH_SHORT).show();
                    newJson = new JSONArray(getIntent().getStringExtra("attachmentArray"));
                    setAttachmentFromDiscussionDetails(newJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(onComplete);
    }

    //-----------------DOWNLOAD ATTACHMENT------------

    public void openImage(Activity activity, File DBFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.fromFile(DBFile);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(DBFile).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if (mimeType == null)
            mimeType = "*/*";
        intent.setDataAndType(data, mimeType);
        activity.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate just closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
