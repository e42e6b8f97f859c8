package com.dordazo.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.dordazo.common.Utility;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a photo or picks one from the gallery for a fragment, resolves the result to a file path
 * and shows a preview. Request codes of the results: 100 camera, 10 gallery (before KitKat),
 * 20 document picker (KitKat and later).
 */
public class ImageUtils {

    private Uri fileUri;

    /**
     * Each call is passed the activity it works for, so nothing is kept from this one.
     */
    public ImageUtils(Activity activity) {
    }

    /**
     * The camera writes its photo to this file uri; it is null until a capture is started.
     */
    public Uri getFileURI() {
        return fileUri;
    }

    public void getImage(Fragment fragment, Activity activity, boolean isGalleryImage) {
        if (isGalleryImage) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                fragment.startActivityForResult(intent, 10);
            } else {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                fragment.startActivityForResult(intent, 20);
            }
        } else {
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            fileUri = Uri.fromFile(new File(dir, "IMG_" + stamp + ".jpg"));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            fragment.startActivityForResult(intent, 100);
        }
    }

    /**
     * Path of a gallery pick (request 10).
     */
    public String getPath(Uri uri, Activity activity) {
        return Utility.getPath(activity, uri);
    }

    /**
     * Path of a document pick (request 20).
     */
    public String getPath(Activity activity, Uri uri) {
        return Utility.getPath(activity, uri);
    }

    /**
     * Decodes the file (sampleSize 0 or 1 = full size, 2 = half, ...) into the view. A camera photo
     * is turned upright by its EXIF orientation.
     */
    public void previewCapturedImage(ImageView imageView, Activity activity, String filePath, boolean isGalleryImage, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap != null && !isGalleryImage) {
            int degrees = 0;
            try {
                int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    degrees = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    degrees = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    degrees = 270;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        imageView.setImageBitmap(bitmap);
    }
}
