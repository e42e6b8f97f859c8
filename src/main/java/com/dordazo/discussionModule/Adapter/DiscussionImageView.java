/*
 * Shows one discussion image full screen in a zoomable TouchImageView and can save it through the
 * system DownloadManager. The "path" extra is the source, and the "check" extra says whether it is
 * a local file to decode (true) or a URL for Picasso to load (false). The same flag decides
 * whether onCreateOptionsMenu displays the download action. That action calls downloadImage, which
 * queues the URL for the discussion "Comments" folder. ImagePagerAdapter wraps the same
 * local-or-remote loading as a single-page pager adapter.
 */
package com.dordazo.discussionModule.Adapter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dordazo.R;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.galleryModule.slider.TouchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

public class DiscussionImageView extends AppCompatActivity {
/**
 * Parent that receives the image view at index 0, so the view is drawn behind the layout's other
 * children.
 */
RelativeLayout relativeImage;
    private MenuItem item;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        relativeImage=(RelativeLayout)findViewById(R.id.relativeImage);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        String path = getIntent().getStringExtra("path");
        try {
            // With no "path" extra, nothing is added and the screen shows only the inflated
            // layout.
            if(path!=null) {
                RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                TouchImageView imageView = new TouchImageView(this);
                imageView.setLayoutParams(reLayoutParams);
                // A local file is decoded directly; otherwise Picasso loads the path as a URL,
                // with an animated placeholder.
                if (getIntent().getBooleanExtra("check",false)) {
                    imageView.setImageBitmap(CommonUtil.imageSizeFromLocal(new File(getIntent().getStringExtra("path"))));
                } else {
                    Picasso.with(this).load(getIntent().getStringExtra("path")).placeholder(R.drawable.progress_animation).into(imageView);
                }
                relativeImage.addView(imageView,0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {
        // The menu is always inflated; the return value below only decides whether it is
        // displayed.
        getMenuInflater().inflate(R.menu.menu_download, menu1);
        item = menu1.findItem(R.id.exam_download);
        // Download menu is only shown for remote images
        return !getIntent().getBooleanExtra("check",false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item1) {
        switch (item1.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.exam_download:
                // The action hides itself after a tap, so the same download is not queued twice
                // from this screen.
                item1.setVisible(false);
                Toast.makeText(this, "Download Started...", Toast.LENGTH_LONG).show();
                downloadImage(this,getIntent().getStringExtra("path"));
                break;
        }
        // Both handled cases still fall through to the superclass.
        return super.onOptionsItemSelected(item1);
    }
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
    /**
     * Queues File_URL with DownloadManager and shows a notification that remains after completion.
     * The file name comes from URLUtil.guessFileName, so a URL ending in pic.jpg is saved as
     * pic.jpg.
     */
    public void downloadImage(Activity activity,String File_URL) {
        String path = CommonUtil.getDiscussionPath(activity) + "/Comments/";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(File_URL));
        request.setTitle(getResources().getString(R.string.app_name));
        request.setDescription("File is being Downloaded...");
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        File dir = new File(path);
        // Creates the folder only when it is not already a directory; the mkdirs result is not
        // checked.
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        request.setDestinationInExternalPublicDir(path, URLUtil.guessFileName(File_URL, null, MimeTypeMap.getFileExtensionFromUrl(File_URL)));
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }
    /**
     * One-page pager adapter that uses the same "check" rule: decode a local file, or fetch the
     * URL through a Picasso Target.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private String path;
        private Boolean check;
        private int width;
        Activity activity;
        public ImagePagerAdapter(Activity activity,String path,int width,boolean check){
            this.path=path;
            this.width=width;
            this.check=check;
            this.activity=activity;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.i("Path",path);
            // Each page view is given fixed 100 by 100 pixel layout parameters.
            RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(100, 100);
            final TouchImageView imageView=new TouchImageView(activity);
            imageView.setLayoutParams(reLayoutParams);
            if(check){
                imageView.setImageBitmap(CommonUtil.imageSizeFromLocal(new File(path)));
            }else {
                // The bitmap is set only when onBitmapLoaded fires; the failure and prepare
                // callbacks do nothing.
                Picasso.with(activity).load(path).placeholder(R.drawable.progress_animation).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        try {
                            imageView.setImageBitmap(bitmap);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            }
            container.addView(imageView, 0);
            return imageView;
        }
        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // Removes the same view that instantiateItem returned as the page object.
            container.removeView((View) object);
        }
        @Override
        public int getCount() {
            // Exactly one page, for the single path.
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page key is the view itself, so identity comparison is enough.
            return view == o;
        }
    }
}
