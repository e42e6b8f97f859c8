package com.dordazo.classroom.utill;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dordazo.R;
import com.dordazo.calenderModule.AddEvent;
import com.dordazo.calenderModule.CalenderActivity;
import com.dordazo.calenderModule.EventDetails;
import com.dordazo.calenderModule.ExamWise;
import com.dordazo.calenderModule.utill.SyncProcess;
import com.dordazo.common.Utility;
import com.dordazo.discussionModule.DiscussionDetails;
import com.dordazo.galleryModule.GalleryList;
import com.dordazo.services.UploadServices;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Helpers of the classroom, calendar, discussion and gallery screens: analytics events, the date
 * formats, notifications for background uploads, the app's folders on external storage, paths of
 * picked files, image sizing and the Facebook Audience Network ads. The progress dialog, toast,
 * list height, connectivity, institute switch and back navigation helpers are those of
 * common.utils.CommonUtil.
 */
public class CommonUtil extends com.dordazo.common.utils.CommonUtil {

    /**
     * True points AppResources at the partner server and shows LoginActivity's tvLogin. False
     * keeps the main server.
     */
    public static final boolean ahuja = false;

    /**
     * Dates as the backend sends and takes them, e.g. "2024-03-05" (schedule_date, exam_date,
     * the calendar's day keys).
     */
    public static final SimpleDateFormat gettingFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * A date as the date fields show it, e.g. "05 March, 2024".
     */
    public static final SimpleDateFormat settingFormat = new SimpleDateFormat("dd MMMM, yyyy");
    /**
     * A date and time as the attendance date field shows it, e.g. "05 March, 2024 02:30 PM".
     */
    public static final SimpleDateFormat settingFormat1 = new SimpleDateFormat("dd MMMM, yyyy hh:mm a");
    /**
     * A date and time as an attendance record sends it to the backend, e.g. "2024-03-05 14:30:00".
     */
    public static final SimpleDateFormat settingFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Lets the user pick a day up to today, starting at calendar's day. The day picked is kept in
     * calendar and put in field: the text for display (settingFormat), the tag to send
     * (gettingFormat).
     */
    public static void pickDate(Context context, final Calendar calendar, final EditText field) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                field.setText(settingFormat.format(calendar.getTime()));
                field.setTag(gettingFormat.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * The app's folder under the external storage root, and its sub-folders. Full paths are built
     * with getExternalStoragePublicDirectory, the way DownloadManager places its public-directory
     * downloads. The material lists hand MATERIAL_FOLDER to
     * DownloadManager.Request.setDestinationInExternalPublicDir, which (Android 10 on) takes only
     * a standard public directory, so materials are saved in Downloads.
     */
    static final String FOLDER_NAME = "CC";
    private static final String MATERIAL_FOLDER = Environment.DIRECTORY_DOWNLOADS;
    private static final String GALLERY_FOLDER = FOLDER_NAME + "/Gallery/";
    /**
     * Discussion attachments are downloaded with the folder as DownloadManager's public directory
     * type, which from Android 10 must be a standard directory.
     */
    private static final String DISCUSSION_FOLDER = Environment.DIRECTORY_DOWNLOADS;

    /* analytics event: the screen or action name, written to the log */
    public static void eventCall(String eventName) {
        Log.i("eventCall", eventName);
    }

    /**
     * A new key for a queued row and its upload (sent as timestamp_key): the current time in
     * milliseconds, e.g. "1709630400000".
     */
    public static String getID() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Option number to option letter: 1 is "A", 2 "B", 3 "C", 4 "D". Any other number gives "".
     * getNumber is the reverse.
     */
    public static String getChar(int number) {
        switch (number) {
            case 1:
                return "A";
            case 2:
                return "B";
            case 3:
                return "C";
            case 4:
                return "D";
            default:
                return "";
        }
    }

    /**
     * Option letter to option number, ignoring case and spaces: "A" is 1 ... "D" is 4. Anything
     * else gives 0.
     */
    public static int getNumber(String option) {
        switch (option.trim().toUpperCase()) {
            case "A":
                return 1;
            case "B":
                return 2;
            case "C":
                return 3;
            case "D":
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Length of a list of size items with an ad slot at every nonzero multiple of interval: the
     * items plus one slot per interval - 1 items after the first. For example 8 items with
     * interval 4 give 10 (slots at 4 and 8), and 12 items with interval 5 give 14 (slots at 5 and
     * 10).
     */
    public static int calculateSize(int size, int interval) {
        return size + (size - 1) / (interval - 1);
    }

    /**
     * Shows the outcome of a background upload. A tap opens the screen for type: "10" the event
     * (id = schedule_id, extra = schedule_type), "11" the exam result (id = exam_id), "12" the
     * calendar, "4" the gallery, "5" and "6" the discussion (id = discussion_id); other types open
     * the app. The notification id is the type, so a later notification of the same type replaces
     * it.
     */
    public static void Notification(Context context, String message, String id, String type, String extra) {
        Intent intent;
        if (type.equals("10")) {
            intent = new Intent(context, EventDetails.class).putExtra("eventId", id);
            if (!TextUtils.isEmpty(extra)) {
                intent.putExtra("compare", Integer.parseInt(extra));
            }
        } else if (type.equals("11")) {
            intent = new Intent(context, ExamWise.class).putExtra("examId", id);
        } else if (type.equals("12")) {
            intent = new Intent(context, CalenderActivity.class);
        } else if (type.equals("4")) {
            intent = new Intent(context, GalleryList.class);
        } else if (type.equals("5") || type.equals("6")) {
            intent = new Intent(context, DiscussionDetails.class).putExtra("discussionId", id).putExtra("back", true);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(type), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        show(context, message, type, pendingIntent, false);
    }

    /**
     * Shows message under the id type, replacing an earlier one of that type. A tap sends
     * pendingIntent, and so does the Retry button when retry is true.
     */
    private static void show(Context context, String message, String type, PendingIntent pendingIntent, boolean retry) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        if (retry) {
            builder.addAction(android.R.drawable.ic_popup_sync, "Retry", pendingIntent);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(Integer.parseInt(type), builder.build());
    }

    /**
     * Shows a failed background upload with a Retry button; tapping the notification retries too.
     * The retry goes to RetryReceiver with the type and data (the server's reply, or "").
     */
    public static void NotificationWithButton(Context context, String message, String type, String data) {
        Intent retryIntent = new Intent(context, RetryReceiver.class);
        retryIntent.putExtra("type", type);
        retryIntent.putExtra("data", data);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(type), retryIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        show(context, message, type, pendingIntent, true);
    }

    /**
     * Runs a failed upload again from what is still stored: "4" the gallery photos, "5" the new
     * discussion, "6" the edited discussion, "7" the store material; "10" syncs the queued
     * attendance, events and marks again.
     */
    public static class RetryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Integer.parseInt(type));
            UploadServices uploadServices = new UploadServices();
            if (type.equals("4")) {
                uploadServices.doGalleryPhotos(context);
            } else if (type.equals("5") || type.equals("6")) {
                uploadServices.doEditDiscussionUpload(context, type.equals("5"));
            } else if (type.equals("7")) {
                uploadServices.doStoreUpload(context, true);
            } else {
                new SyncProcess(context, false).execute(context);
            }
        }
    }

    /* the app's folder, e.g. "<external storage>/CC/"; calendar attachments are saved here */
    public static String getMyCCPath(Context context) {
        return Environment.getExternalStoragePublicDirectory(FOLDER_NAME) + "/";
    }

    /* the downloaded materials' folder as a public directory name, for DownloadManager */
    public static String setMaterialPath(Context context) {
        return MATERIAL_FOLDER;
    }

    /* the full path of the downloaded materials' folder, ending in "/" */
    public static String getMaterialPath(Context context) {
        return Environment.getExternalStoragePublicDirectory(MATERIAL_FOLDER) + "/";
    }

    /* the gallery folder as a public directory name, ending in "/"; an album name is appended */
    public static String setGalleryPath(Context context) {
        return GALLERY_FOLDER;
    }

    /* the full path of the gallery folder, ending in "/"; an album name is appended */
    public static String getGalleryPath(Context context) {
        return Environment.getExternalStoragePublicDirectory(GALLERY_FOLDER) + "/";
    }

    /* the discussion attachments' folder as a public directory name */
    public static String getDiscussionPath(Context context) {
        return DISCUSSION_FOLDER;
    }

    /* the full path of the discussion attachments' folder, ending in "/" */
    public static String setDiscussionPath() {
        return Environment.getExternalStoragePublicDirectory(DISCUSSION_FOLDER) + "/";
    }

    /* file path of a picked file's uri */
    public static String getPathFromURI(Activity activity, Uri uri) {
        return Utility.getPath(activity, uri);
    }

    /* file path of a media store uri */
    public static String getRealPathFromURI(Uri uri, Activity activity) {
        return Utility.getPath(activity, uri);
    }

    /**
     * Path of the newest image in the media store: the photo the camera app has just taken. Null
     * when there is none.
     */
    public static String localStorageDataImage(Context context) {
        return newestMediaPath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Path of the newest video in the media store: the video the camera app has just recorded.
     * Null when there is none.
     */
    public static String localStorageDataVideo(Context context) {
        return newestMediaPath(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    private static String newestMediaPath(Context context, Uri contentUri) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /* document kind from the path: 1 Word, 2 PowerPoint, 3 Excel, 4 PDF, 0 anything else */
    public static int checkFile(String path) {
        return AddEvent.checkFile(path);
    }

    /**
     * Lets the user pick an image, cropped to a square, from the gallery. The result comes back to
     * the activity's onActivityResult with requestCode, the bitmap under the "data" extra.
     */
    public static void selectImageCrop(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
    }

    /* saves the bitmap as a JPEG in the app's cache folder and returns its file uri */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(file);
    }

    /**
     * Decodes a local image, halving its size until the width is at most 1024 px, so that large
     * photos fit in memory.
     */
    public static Bitmap imageSizeFromLocal(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > 1024) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Scales the bitmap to width, keeping its proportions, and gives the image view the matching
     * height. For example a 1000 x 500 bitmap at width 400 becomes 400 x 200.
     */
    public static Bitmap imageSizeInBitmap(ImageView imageView, int width, Bitmap bitmap) {
        int height = width * bitmap.getHeight() / bitmap.getWidth();
        imageView.getLayoutParams().height = height;
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Adds ad slots to a gallery page array: a null entry at every nonzero multiple of 5, or one
     * null at the end when there are fewer than 5 entries. ImageViewPager shows a native ad for
     * entries that are not JSON objects.
     */
    public static JSONArray updateGallaryArray(JSONArray array) {
        JSONArray newArray = new JSONArray();
        if (array.length() < 5) {
            for (int i = 0; i < array.length(); i++) {
                newArray.put(array.opt(i));
            }
            newArray.put(null);
        } else {
            int newSize = calculateSize(array.length(), 5);
            int j = 0;
            for (int i = 0; i < newSize; i++) {
                if (i % 5 == 0 && i != 0) {
                    newArray.put(null);
                } else {
                    newArray.put(array.opt(j++));
                }
            }
        }
        return newArray;
    }

    /* drops the ad slots that updateGallaryArray added, keeping the JSON object entries */
    public static JSONArray reupdateGallaryArray(JSONArray array) {
        JSONArray newArray = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                newArray.put(array.optJSONObject(i));
            }
        }
        return newArray;
    }

    /**
     * Adds a Facebook Audience Network banner for placementId to the layout and starts loading it.
     * Without network the load fails and the banner stays empty.
     */
    public static AdView facebookAdLayout(RelativeLayout layout, Activity activity, String placementId) {
        AdView adView = new AdView(activity, placementId, AdSize.BANNER_HEIGHT_50);
        layout.addView(adView);
        adView.loadAd();
        return adView;
    }

    /* adView is null when the screen showed no banner */
    public static void destroyAdview(AdView adView) {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Loads a native ad for placementId and, once loaded, shows it in the container in place of
     * the placeholder image (which may be null). On an error the container keeps what it shows.
     */
    public static void showNativeAd(final RelativeLayout container, final Activity activity, final ImageView placeholder, String placementId) {
        final NativeAd nativeAd = new NativeAd(activity, placementId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Ad", "native ad: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (placeholder != null) {
                    placeholder.setVisibility(View.GONE);
                }
                container.addView(NativeAdView.render(activity, nativeAd, NativeAdView.Type.HEIGHT_300));
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    /* loads a full-screen ad for placementId and shows it as soon as it is loaded */
    public static void loadInterstitialAd(Activity activity, String placementId) {
        final InterstitialAd interstitialAd = new InterstitialAd(activity, placementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.destroy();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Ad", "interstitial ad: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }
}
