/*
 * A receiver on action "4" is registered in onCreate and removed in onDestroy; each broadcast
 * calls getAlbum. Online, getAlbum posts the album list request. onResponse picks the album whose
 * albumId matches the extra, saves it under GALLARY_ALBUMID plus the id, and passes it to
 * fillAlbum; offline, getAlbum reads that saved copy. The reply's "isCreate" flag is stored and
 * read by onCreateOptionsMenu after invalidateOptionsMenu. The albumObject set by fillAlbum is
 * what item taps, menu visibility and album editing read.
 */
package com.dordazo.galleryModule;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.Constants;
import com.dordazo.common.Utility;
import com.dordazo.galleryModule.slider.ImageViewPager;
import com.dordazo.webserviceConstant.AppResources;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The photos and videos of one album (extra "albumId"), taken from the album list reply. A tap
 * opens the slider at that item. Users who may create albums can add pictures (uploaded in the
 * background by UploadServices, which broadcasts "4" when done) and edit the album.
 */
public class Gallery extends AppCompatActivity implements Response.Listener<JSONObject>, Response.ErrorListener {

    GridView gvGallery;
    TextView tvGalleryNoData;
    /**
     * Null until the first fillAlbum; the menu keeps its edit actions hidden while it is null.
     */
    private JSONObject albumObject;

    /**
     * An upload to this album has finished, so the album is loaded again.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            getAlbum();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        registerReceiver(onComplete, new IntentFilter("4"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gvGallery = (GridView) findViewById(R.id.gvGallery);
        tvGalleryNoData = (TextView) findViewById(R.id.tvGalleryNoData);

        gvGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The slider gets the album's whole images array as a JSON string plus the tapped
                // index. Taps can only happen once fillAlbum has set an adapter, so albumObject is
                // set by then.
                startActivity(new Intent(Gallery.this, ImageViewPager.class)
                        .putExtra("position", position)
                        .putExtra("path", albumObject.optJSONObject("imageDetails").optJSONArray("images").toString())
                        .putExtra("albumName", albumObject.optString("name"))
                        .putExtra("arrayUpdated", false));
            }
        });

        getAlbum();
    }

    /**
     * Online the album list is fetched and this album picked out of it; offline the copy saved by
     * the last fetch is shown.
     */
    public void getAlbum() {
        if (Utility.isOnline(this)) {
            String url = AppResources.CK_BASE_SERVER_URL + "gallery_albumList.php";
            Map<String, String> params = new HashMap<>();
            params.put("api_key", "123");
            params.put("user_id", SharedPreferenceUtil.getString("user111", ""));
            params.put("instituteId", SharedPreferenceUtil.getString("institute_id", ""));
            DataRequest.post(this, url, params, "Get gallery album", this, this);
        } else if (SharedPreferenceUtil.contains(Constants.saveEvents.GALLARY_ALBUMID + getIntent().getStringExtra("albumId"))) {
            try {
                fillAlbum(new JSONObject(SharedPreferenceUtil.getString(Constants.saveEvents.GALLARY_ALBUMID + getIntent().getStringExtra("albumId"), "")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
        com.dordazo.common.utils.CommonUtil.internetError(this);
    }

    @Override
    public void onResponse(JSONObject response) {
        com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
        // Acceptance needs status 0 and the same key that was sent as api_key.
        if (response.optInt("status") == 0 && response.optInt("API_key") == 123) {
            // Saved before the album search, so the add and edit permission updates even when no
            // album matches.
            SharedPreferenceUtil.putValue("galleryUploadImages", response.optInt("isCreate"));
            JSONArray albums = response.optJSONArray("albums");
            // A null "albums" array ends the loop at once, and without a match nothing is filled
            // or saved for the album.
            for (int i = 0; albums != null && i < albums.length(); i++) {
                // The comparison ignores case; with no "albumId" extra, equalsIgnoreCase(null) is
                // false and no album matches.
                if (albums.optJSONObject(i).optString("albumId").equalsIgnoreCase(getIntent().getStringExtra("albumId"))) {
                    SharedPreferenceUtil.putValue(Constants.saveEvents.GALLARY_ALBUMID + getIntent().getStringExtra("albumId"), albums.optJSONObject(i).toString());
                    fillAlbum(albums.optJSONObject(i));
                }
            }
            // One save writes both the permission flag and the album copy.
            SharedPreferenceUtil.save();
            invalidateOptionsMenu();
        } else {
            Toast.makeText(this, response.optString("msg"), Toast.LENGTH_SHORT).show();
        }
    }

    public void fillAlbum(JSONObject album) {
        albumObject = album;
        getSupportActionBar().setTitle(album.optString("name"));
        // An album without "imageDetails" or "images", or with an empty array, shows the no-data
        // text instead of the grid.
        JSONArray images = album.optJSONObject("imageDetails") == null ? null : album.optJSONObject("imageDetails").optJSONArray("images");
        if (images != null && images.length() > 0) {
            // A new adapter each time, so a reload after an upload replaces the whole grid.
            gvGallery.setAdapter(new GalleryAdapter(this, images));
            gvGallery.setVisibility(View.VISIBLE);
            tvGalleryNoData.setVisibility(View.GONE);
        } else {
            gvGallery.setVisibility(View.GONE);
            tvGalleryNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a local file with whichever app handles its type.
     */
    public static void openImage(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if (mimeType == null)
            mimeType = "*/*";
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        activity.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery, menu);
        // Only users allowed to create albums may add pictures or edit the album.
        boolean canEdit = SharedPreferenceUtil.getInt("galleryUploadImages", 0) == 1 && albumObject != null;
        menu.findItem(R.id.action_add_photos).setVisible(canEdit);
        menu.findItem(R.id.action_edit_album).setVisible(canEdit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_add_photos:
                startActivity(new Intent(this, GallerySelectPictures.class).putExtra("albumId", getIntent().getStringExtra("albumId")));
                return true;
            case R.id.action_edit_album:
                // The album's class array is passed as a JSON string along with its name, id and
                // description, with "update" set to true.
                startActivity(new Intent(this, GalleryCreateAlbum.class)
                        .putExtra("update", true)
                        .putExtra("classNameId", albumObject.optJSONArray("class").toString())
                        .putExtra("name", albumObject.optString("name"))
                        .putExtra("albumId", albumObject.optString("albumId"))
                        .putExtra("desc", albumObject.optString("desc")));
                // The gallery closes once the edit form is started, so going back from the form
                // skips this screen.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered; that exception is only
            // logged, so onDestroy still completes.
            unregisterReceiver(onComplete);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * One thumbnail per item; videos carry a label.
     */
    public class GalleryAdapter extends BaseAdapter {
        Activity activity;
        private JSONArray data;
        private LayoutInflater inflater;

        public GalleryAdapter(Activity activity, JSONArray data) {
            this.activity = activity;
            this.data = data;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            return data.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // Recycled rows are reused, so every view in the row is reset below for the current
            // item.
            if (convertView == null)
                vi = inflater.inflate(R.layout.element_gallery, null);
            ImageView ivElementGallery = (ImageView) vi.findViewById(R.id.ivElementGallery);
            TextView tvElementGalleryType = (TextView) vi.findViewById(R.id.tvElementGalleryType);
            JSONObject jsonObject = data.optJSONObject(position);
            boolean video = jsonObject.optString("type").equalsIgnoreCase("video");
            tvElementGalleryType.setVisibility(video ? View.VISIBLE : View.GONE);
            // Without a thumbnail, any pending Picasso load for a recycled row is cancelled first,
            // so it cannot later replace the placeholder set here.
            if (!jsonObject.optString("thumb_path").equalsIgnoreCase("")) {
                // The same type-based drawable is used while loading and when the load fails.
                Picasso.with(activity).load(jsonObject.optString("thumb_path"))
                        .placeholder(ContextCompat.getDrawable(activity, video ? R.drawable.video_place : R.drawable.image_place))
                        .error(ContextCompat.getDrawable(activity, video ? R.drawable.video_place : R.drawable.image_place))
                        .into(ivElementGallery);
            } else {
                Picasso.with(activity).cancelRequest(ivElementGallery);
                ivElementGallery.setImageResource(video ? R.drawable.video_place : R.drawable.image_place);
            }
            return vi;
        }
    }
}
