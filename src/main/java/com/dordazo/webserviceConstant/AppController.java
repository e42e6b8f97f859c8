package com.dordazo.webserviceConstant;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dordazo.common.GcmMessageHandler;
import com.facebook.FacebookSdk;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mpt.storage.SharedPreferenceUtil;

import java.io.IOException;

/**
 * The Application: sets up the key-value store, the Facebook SDK, the device's push key (sent as
 * "dvcid" at login and registration) and one Volley queue that every screen posts to.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /** The GCM project the device key is registered for. */
    private static final String GCM_SENDER_ID = "000000000000";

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
        FacebookSdk.sdkInitialize(this);
        if (GcmMessageHandler.getSessionPushKey(this) == null) {
            registerPushKey();
        }
    }

    private void registerPushKey() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long backoffMs = 2000;
                while (true) {
                    try {
                        GcmMessageHandler.setSessionPushKey(AppController.this,
                                GoogleCloudMessaging.getInstance(AppController.this).register(GCM_SENDER_ID));
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(backoffMs);
                    } catch (InterruptedException ie) {
                        return;
                    }
                    backoffMs = Math.min(backoffMs * 2, 15 * 60 * 1000L);
                }
            }
        }).start();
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
