/*
 * Shows a swipeable full-screen pager over a JSON array of gallery entries passed in the launching
 * Intent, and lets the user share the current entry's local file. onCreate parses the "path" extra
 * and may pass it through a CommonUtil array transform, depending on an ad preference, the
 * connection and the "arrayUpdated" flag. It then hands the array to the inner ImagePagerAdapter.
 * For each page the adapter builds either a zoomable image with a hidden play button, filled by
 * checkDownloadPath, or, when the slot is not a JSON object, a placeholder filled by
 * CommonUtil.showNativeAd. checkDownloadPath either shows a file already stored in the album
 * folder or enqueues a DownloadManager request, setting checkDownloaded so that onBackPressed
 * returns RESULT_OK.
 */
package com.dordazo.galleryModule.slider;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.AdView;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.galleryModule.Gallery;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageViewPager extends AppCompatActivity
{
    /**
     * Set from the "albumName" extra in onCreate; the adapter and the share action read that extra
     * directly rather than this field.
     */
    String albumName;
    private ViewPager viewpager;
    private ImagePagerAdapter imagePagerAdapter;
    private JSONArray dataArray;
    /**
     * Holds the TouchImageView of the page built most recently by instantiateItem; with one
     * offscreen page on each side, that can be a neighbour of the page on screen.
     */
    private TouchImageView imageView;
    private DownloadManager downloadManager;
    /**
     * Download id returned by the latest enqueue call; each new download overwrites it.
     */
    private Long enqueue;
    /**
     * Image view of the page whose download was started last.
     */
    private ImageView displayedImage;
    /**
     * Becomes true once any page starts a download; onBackPressed then reports RESULT_OK to the
     * caller.
     */
    boolean checkDownloaded = false;
    private RelativeLayout ad_view_container;
    /**
     * Stays null unless the bottom ad preference is "0"; onDestroy passes it to
     * CommonUtil.destroyAdview in either case.
     */
    private AdView adview;
    /**
     * Page index from the "position" extra, used to open the pager on that page.
     */
    int position ;
    int position1;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ad_view_container = (RelativeLayout) findViewById(R.id.ad_view_container);
        // The banner is built only when the stored "ad_gallary_view_bottom" value equals "0",
        // ignoring case; a missing key yields "" and no banner.
        if (SharedPreferenceUtil.getString("ad_gallary_view_bottom", "").equalsIgnoreCase("0")) {
            adview = CommonUtil.facebookAdLayout(ad_view_container, this, getString(R.string.gallary_album_list_bottom_pacement));

        }

        viewpager = (ViewPager) findViewById(R.id.pager);

        // The launching Intent must carry extras; getInt gives 0 when "position" is absent, so the
        // pager then opens on the first page.
        position = getIntent().getExtras().getInt("position");
        // position1 is the page the share action uses. It starts at the opening page and is
        // replaced by the live index on each scroll callback.
        position1 = getIntent().getExtras().getInt("position");

        String stringArray = getIntent().getStringExtra("path");
        try
        {
            // Without a "path" extra the pager gets no adapter and stays empty; malformed JSON
            // ends in the catch below with the same result.
            if (stringArray != null)
            {

                albumName = getIntent().getStringExtra("albumName");
                JSONArray dataArray1 = new JSONArray(getIntent().getStringExtra("path"));
                boolean arrayUpdated = getIntent().getBooleanExtra("arrayUpdated", false);
                // With the "ad_image_view_pager" preference "0" and a connection, the parsed array
                // goes through updateGallaryArray unless "arrayUpdated" is true. Otherwise it goes
                // through reupdateGallaryArray only when "arrayUpdated" is true. The other two
                // cases use the parsed array unchanged.
                if (SharedPreferenceUtil.getString("ad_image_view_pager", "").equalsIgnoreCase("0") && com.dordazo.common.utils.CommonUtil.isInternetAvailabel(ImageViewPager.this)) {

                    if (arrayUpdated) {
                        dataArray = dataArray1;
                    } else {
                        dataArray = CommonUtil.updateGallaryArray(dataArray1);
                    }
                } else {
                    if (arrayUpdated) {

                        dataArray = CommonUtil.reupdateGallaryArray(dataArray1);
                    } else {
                        dataArray = dataArray1;
                    }
                }
                imagePagerAdapter = new ImagePagerAdapter(ImageViewPager.this, dataArray);
                viewpager.setAdapter(imagePagerAdapter);
                // Keeps one page on each side built, so instantiateItem, and with it
                // checkDownloadPath, runs for neighbours before they are shown.
                viewpager.setOffscreenPageLimit(1);
                viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Sets a 1-based title on every scroll frame; for example, index 2 of 10
                        // pages shows "3/10". During a drag the position passed is the leftmost
                        // visible page, so the title and position1 can briefly name the previous
                        // page.
                        getSupportActionBar().setTitle(position+1+"/"+dataArray.length());
                        position1 = position;

                    }

                    @Override
                    public void onPageSelected(int position)
                    {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                // Opens on the page from the "position" extra; ViewPager clamps an index past the
                // end to the last page.
                viewpager.setCurrentItem(position);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the menu that supplies the exam_share item handled below.
        getMenuInflater().inflate(R.menu.menu_exam_wise, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.exam_share: {

                // we need to get pathurl of select image
                JSONObject jsonObjectShare = dataArray.optJSONObject(position1);
                // optJSONObject returns null for an ad slot or an index out of range, so sharing
                // is skipped on those pages.
                if (jsonObjectShare == null) {
                    break;
                }
                // Builds the same path that checkDownloadPath checks for a stored file:
                // getGalleryPath, then the album name, then the file name guessed from the entry's
                // "name" URL.
                String pathURL = CommonUtil.getGalleryPath(ImageViewPager.this) + getIntent().getStringExtra("albumName") + "/" + URLUtil.guessFileName(jsonObjectShare.optString("name"), null, MimeTypeMap.getFileExtensionFromUrl(jsonObjectShare.optString("name")));
                Log.i("pathURL",pathURL);
                // A plain file Uri goes into the share Intent; the file is not checked to exist
                // first.
                Uri bmpUri = Uri.fromFile(new File(pathURL));

                shareImages(bmpUri);
                break;
            }

        }
        // Both handled items also fall through to the superclass, so its return value is what the
        // caller sees.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the Uri through the system chooser with a generic image MIME type, including for video
     * entries.
     */
    public void shareImages(Uri imagePath){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imagePath);
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    /**
     * Supplies one page per array slot. ViewPager calls instantiateItem and destroyItem as pages
     * enter and leave the offscreen window, and the view that instantiateItem returns also serves
     * as the page key checked in isViewFromObject.
     */
    public class ImagePagerAdapter extends PagerAdapter
    {
        Activity activity;
        private JSONArray images;
       
        public ImagePagerAdapter(Activity activity, JSONArray images)
        {
            this.images = images;
            this.activity = activity;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the same RelativeLayout that instantiateItem added and returned.
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            return this.images.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            // instantiateItem returns the page view itself as its key, so an identity check is the
            // match.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {

            RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            RelativeLayout relativeLayout;

            // A slot that is not a JSON object becomes an ad page; only object slots get the media
            // view and the play button.
            if (images.optJSONObject(position) != null)
            {

                RelativeLayout.LayoutParams videoPlayImageParams;
                // The play button is a fixed 100 by 100 pixels, centred over the image.
                videoPlayImageParams = new RelativeLayout.LayoutParams(
                        100, 100);
                videoPlayImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                videoPlayImageParams.addRule(RelativeLayout.CENTER_VERTICAL);

                relativeLayout = new RelativeLayout(activity);
                relativeLayout.setLayoutParams(reLayoutParams);

                //Creating Image
                final TouchImageView pageImageView = new TouchImageView(activity);
                // Also stored in the activity field, which each newly built page overwrites.
                imageView = pageImageView;
                imageView.setLayoutParams(reLayoutParams);

                final ImageView playVideo = new ImageView(activity);
                playVideo.setLayoutParams(videoPlayImageParams);

                playVideo.setImageResource(R.drawable.gallery_video);
                // Hidden until checkDownloadPath finds a stored video file.
                playVideo.setVisibility(View.GONE);

                // This first call passes check false and only displays the entry; tapping the play
                // button repeats the call with check true, which also opens a stored video.
                checkDownloadPath(activity, images.optJSONObject(position), imageView, getIntent().getStringExtra("albumName"), false, playVideo);


                playVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        checkDownloadPath(activity, images.optJSONObject(position), pageImageView, getIntent().getStringExtra("albumName"),true,playVideo);
                    }
                });
                relativeLayout.addView(imageView);
                relativeLayout.addView(playVideo);
                // Index 0 inserts the page first in the container's child order.
                container.addView(relativeLayout, 0);
            }
            else
             {

                 relativeLayout = new RelativeLayout(activity);
                 relativeLayout.setLayoutParams(reLayoutParams);

                //Creating Image
                ImageView imageView = new ImageView(activity);
                imageView.setLayoutParams(reLayoutParams);
                imageView.setClickable(false);
                imageView.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(R.drawable.adv_image);
                relativeLayout.addView(imageView);

                // The ad helper receives the layout and the placeholder image to fill.
                CommonUtil.showNativeAd(relativeLayout, activity, imageView, ImageViewPager.this.getString(R.string.image_view_pager_list_placement_id));

                container.addView(relativeLayout, 0);

            }
            return relativeLayout;
        }
    }

    /**
     * Shows one gallery entry. If its file already exists in the album folder under
     * getGalleryPath, it decodes the file (images at half size, other types as a video thumbnail)
     * and sets the play button's visibility. Otherwise it starts a hidden download into the folder
     * built from setGalleryPath and shows the entry's "thumb_path" through Picasso. With check
     * true and a stored video, it also opens the file through Gallery.openImage.
     */
    public void checkDownloadPath(Activity activity, JSONObject jsonObject, ImageView ivElementDetails, String albumName, boolean check,ImageView playVideo) {

        String path =  CommonUtil.getGalleryPath(ImageViewPager.this)+albumName;
        File dir = new File(path);
        Log.e("path", "file Path1" + path);
        if (!dir.exists()) {

            // mkdir creates only the last folder level; its result is only logged.
            boolean done = dir.mkdir();
            Log.e("filePath", "done??" + done);
        }
        if (jsonObject != null)
        {

            // The stored file name is guessed from the "name" URL; for example, a URL ending in
            // "/pic.jpg" gives "pic.jpg".
            File DBFile = new File(dir, URLUtil.guessFileName(jsonObject.optString("name"), null, MimeTypeMap.getFileExtensionFromUrl(jsonObject.optString("name"))));
            if (DBFile.exists())
            {
                // Opening happens before the preview is set, so the stored thumbnail is still in
                // place when the user comes back.
                if (check && jsonObject.optString("type").equalsIgnoreCase("video")) {
                    Gallery.openImage(activity, DBFile);

                }
                if (jsonObject.optString("type").equalsIgnoreCase("video"))
                {
                    playVideo.setVisibility(View.VISIBLE);
                }
                else {
                    playVideo.setVisibility(View.GONE);
                }
                if (jsonObject.optString("type").equalsIgnoreCase("image")) {
                    BitmapFactory.Options opt = new BitmapFactory.Options();

                    // inSampleSize 2 halves each dimension, so a 4000 by 3000 photo decodes to
                    // 2000 by 1500 and uses a quarter of the memory.
                    opt.inSampleSize = 2;
                    Bitmap bm = BitmapFactory.decodeFile(DBFile.toString(), opt);
                    ivElementDetails.setImageBitmap(bm);
                } else {
                    // Any type other than "image" gets a video thumbnail; kind 1 is MINI_KIND in
                    // MediaStore.Images.Thumbnails.
                    ivElementDetails.setImageBitmap(ThumbnailUtils.createVideoThumbnail(DBFile.toString(), 1));
                }
            }

            else {
                // Set before the download is enqueued, so leaving the screen reports RESULT_OK
                // whatever the download's outcome.
                checkDownloaded = true;
                // The download target is built from setGalleryPath, while the existence check
                // above looks under getGalleryPath.
                path = CommonUtil.setGalleryPath(ImageViewPager.this)+albumName;
                File dir1 = new File(path);
                if (!dir1.exists()) {
                    boolean done = dir1.mkdirs();
                    Log.e("filePath", "done??" + done);
                }

                Log.e("path", "file Path2" + path);
                Log.e("path", "filepath32" + jsonObject.optString("name"));


                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(jsonObject.optString("name")));
                request.setTitle(getResources().getString(R.string.app_name));
                request.setDescription("File is being Downloaded...");
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                request.allowScanningByMediaScanner();
                displayedImage = ivElementDetails;

                // The file lands under the external storage root in the relative folder path
                // (a file Uri: the host refuses other folders than its standard ones as a type).
                request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(path), URLUtil.guessFileName(jsonObject.optString("name"), null, MimeTypeMap.getFileExtensionFromUrl(jsonObject.optString("name"))))));
                downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // The download runs in the system service; nothing here waits for it, so the page
                // keeps the Picasso image until the page is built again and finds the stored file.
                enqueue = downloadManager.enqueue(request);
                // Picasso loads the entry's "thumb_path"; video entries use video_place as both
                // placeholder and error image, and other entries use progress_animation.
                Picasso.with(activity).load(jsonObject.optString("thumb_path")).placeholder(ContextCompat.getDrawable(activity, jsonObject.optString("type").equalsIgnoreCase("video") ? R.drawable.video_place : R.drawable.progress_animation)).error(ContextCompat.getDrawable(activity, jsonObject.optString("type").equalsIgnoreCase("video") ? R.drawable.video_place : R.drawable.progress_animation)).into(ivElementDetails);
            }


        } else {
            Log.e("Arr", "null JSON");

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adview may still be null here when no banner was built.
        CommonUtil.destroyAdview(adview);
    }

    @Override
    public void onBackPressed()
    {
        // Tells the caller that at least one download was started; otherwise the result stays at
        // its default.
        if(checkDownloaded){
            setResult(Activity.RESULT_OK);

        }
        finish();
        super.onBackPressed();
    }

}
