package com.dordazo.webserviceConstant;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.mpt.storage.SharedPreferenceUtil;

/**
 * The Application: sets up the key-value store and one Volley queue that every screen posts to.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /** 1 while a background upload is running; UploadServices sets it back to 0. */
    public static int requestPending = 0;

    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mDiskImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        SharedPreferenceUtil.init(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getDiskImageLoader() {
        if (mDiskImageLoader == null) {
            final LruCache<String, Bitmap> cache = new LruCache<>(20);
            mDiskImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mDiskImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
}
