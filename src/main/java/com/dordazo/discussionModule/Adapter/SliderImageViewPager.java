/*
 * Shows a swipeable full-screen gallery of the image attachments passed as JSON in the "path"
 * intent extra, opening at the image named by the "attachment_file" extra. onCreate filters that
 * list into dataArray. The pager adapter and downloadImage both index dataArray by page position.
 * Each page loads from the poster's local folder when the file is already there, and otherwise
 * from the network through Picasso. Scrolling re-checks that folder and rebuilds the options menu,
 * so the download item shows only for images not yet saved. A download sets checkDownloaded, which
 * onBackPressed turns into RESULT_OK.
 */
package com.dordazo.discussionModule.Adapter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.galleryModule.slider.TouchImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SliderImageViewPager extends AppCompatActivity {
    private TouchImageView imageView;
    private JSONArray dataArray;
    private ViewPager viewpager;
    /**
     * Index of the opening page within the filtered image list; it stays 0 when the requested file
     * is not among the images.
     */
    int position = 0;
    boolean checkDownloaded = false;
    private MenuItem item;
    /**
     * Visibility of the download menu item, read in onCreateOptionsMenu; false while the current
     * page's file exists in dir.
     */
    Boolean checkMenu = true;
    /**
     * Per-poster folder: the discussion root, then the saved "posted_by" value, then a slash. It
     * is built when the activity object is constructed, so it reflects the preference at that
     * moment.
     */
    String path = CommonUtil.setDiscussionPath() + SharedPreferenceUtil.getString("posted_by", "")+"/" ;
    final File dir = new File(path);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewpager = (ViewPager) findViewById(R.id.pager);
        if (getIntent().getStringExtra("path") != null) {
            try {
                JSONArray dataArray1 = new JSONArray(getIntent().getStringExtra("path"));
                dataArray = new JSONArray();
                for (int i = 0; i < dataArray1.length(); i++) {
                    JSONObject jsonObject = dataArray1.optJSONObject(i);
                    // Keeps only attachments typed "image" or "images", trimmed and compared
                    // ignoring case. Example: the list [pdf, image A, image B] with
                    // attachment_file B gives dataArray [A, B] and position 1.
                    if (jsonObject.optString("attachment_type").trim().equalsIgnoreCase("image") || jsonObject.optString("attachment_type").trim().equalsIgnoreCase("images")) {
                        if (getIntent().getStringExtra("attachment_file").equalsIgnoreCase(jsonObject.optString("attachment_file"))) {
                            // index within the filtered image list shown by the pager
                            position = dataArray.length();
                        }

                        dataArray.put(jsonObject);
                    }
                }
                ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(this, dataArray);
                viewpager.setAdapter(imagePagerAdapter);
                // Keeps one page on each side of the current one alive; pages further away go
                // through destroyItem.
                viewpager.setOffscreenPageLimit(1);
                viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                     // Runs on every scroll step, not only when a page settles, so the title and
                     // menu follow the page under the scroll position; page index 1 of 5 shows
                     // "2/5".
                     getSupportActionBar().setTitle((position + 1) + "/" + dataArray.length());
                        File DBFile = new File(SliderImageViewPager.this.dir, dataArray.optJSONObject(position).optString("attachment_file"));
                       if(DBFile.exists()){
                           checkMenu = false;
                       }else {
                           checkMenu = true;
                       }
                        // Makes onCreateOptionsMenu run again so the new checkMenu value takes
                        // effect.
                        invalidateOptionsMenu();
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }
                });
                // Called after the adapter is set, so the index refers to a populated pager.
                viewpager.setCurrentItem(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        }

    public class ImagePagerAdapter extends PagerAdapter {
        private JSONArray images;
        Activity activity;
        public ImagePagerAdapter(Activity activity, JSONArray images) {
            this.images = images;
            this.activity = activity;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            RelativeLayout relativeLayout = new RelativeLayout(activity);
            relativeLayout.setLayoutParams(reLayoutParams);

            // Each page is a full-size RelativeLayout holding one zoomable TouchImageView; the
            // shared imageView field is reassigned for every page built.
            imageView = new TouchImageView(activity);
            imageView.setLayoutParams(reLayoutParams);
            JSONObject jsonObject = dataArray.optJSONObject(position);
            File DBFile = new File(dir, jsonObject.optString("attachment_file"));
            // A file already saved in dir is decoded locally. Otherwise the URL is attachment_url
            // concatenated with attachment_file, and a progress drawable shows until Picasso
            // finishes.
            if(DBFile.exists()){
                imageView.setImageBitmap(CommonUtil.imageSizeFromLocal(DBFile));
            }else {
                Picasso.with(activity).load(jsonObject.optString("attachment_url") + jsonObject.optString("attachment_file"))
                        .placeholder(R.drawable.progress_animation).into(imageView);
            }
            relativeLayout.addView(imageView);

            container.addView(relativeLayout, 0);
            // The returned layout is the page key: isViewFromObject matches it by identity and
            // destroyItem removes it.
            return relativeLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only when downloadImage enqueued a request during this visit.
        if (checkDownloaded) {
            setResult(RESULT_OK);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_download, menu);
        item = menu.findItem(R.id.exam_download);
        item.setVisible(checkMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.exam_download:
                // Hides the item at once, so the same image is not queued again from this menu
                // state.
                item.setVisible(false);
                Toast.makeText(this, "Download Started...", Toast.LENGTH_LONG).show();
                downloadImage();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Enqueues the current image with the system DownloadManager
     */
    public void downloadImage() {
        try {
        JSONObject jsonObject = dataArray.optJSONObject(viewpager.getCurrentItem());
        // Only spaces in the file name are encoded, as %20; the base URL is used as given.
        String File_URL = jsonObject.optString("attachment_url") + jsonObject.optString("attachment_file").replace(" ", "%20");
        String path = CommonUtil.setDiscussionPath() + SharedPreferenceUtil.getString("posted_by", "") + "/";
        Log.i("File_URL", File_URL);
        Log.i("path", path);

        File dir = new File(path);
        File file = new File(dir, jsonObject.optString("attachment_file"));
        // Both paths are resolved canonically. A file name such as "../x" that lands outside dir
        // makes the method return without enqueuing.
        if (!isInsideDir(dir, file)) {
            return;
        }

        Toast.makeText(this, "Download started...", Toast.LENGTH_SHORT).show();


            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(File_URL));
            request.setTitle(getResources().getString(R.string.app_name));
            request.setDescription("File is being Downloaded...");
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Creates the poster folder before the request that targets it.
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            // The destination is a subdirectory of the public external storage root plus the
            // attachment name. The system DownloadManager does the transfer and shows a
            // notification when it is done.
            request.setDestinationInExternalPublicDir(CommonUtil.getDiscussionPath(this) + SharedPreferenceUtil.getString("posted_by", ""), jsonObject.optString("attachment_file"));
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
            checkDownloaded = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Appends the separator so that a sibling with a shared prefix fails: base /a/b gives "/a/b/",
     * so /a/b/x passes and /a/b2/x does not.
     */
    private boolean isInsideDir(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }


}
