/*
 * Static helpers that keep no state and work only from their arguments and Android services. Each
 * share method builds an ACTION_SEND or ACTION_SENDTO intent and passes it to startShare, which
 * deals with a context that is not an Activity and with an app that is not installed. getPath
 * tries the uri's scheme first, then the document provider's id, and falls back to getDataColumn,
 * which queries the media store.
 */
package com.dordazo.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Patterns;
import android.widget.Toast;

import com.dordazo.R;
import com.dordazo.common.utils.CommonUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Static helpers used across the screens: connectivity, string checks, md5 request tokens,
 * JSONArray removal, alert messages, sharing and resolving picked files to paths.
 */
public class Utility {

    /**
     * Both connectivity checks use the one test in common.utils.CommonUtil.
     */
    public static boolean isInternetAvailabel(Context context) {
        return CommonUtil.isInternetAvailabel(context);
    }

    public static boolean isOnline(Context context) {
        return CommonUtil.isInternetAvailabel(context);
    }

    /**
     * False for null, blank text and the literal "null" that optString gives for a JSON null.
     */
    public static boolean isNotNull(String txt) {
        // For example, "   " and " NULL " give false, and "0" gives true.
        return txt != null && txt.trim().length() > 0 && !txt.trim().equalsIgnoreCase("null");
    }

    public static boolean isNull(String txt) {
        return !isNotNull(txt);
    }

    /**
     * Digits only, e.g. "9876543210"; "98765 43210" or "+91..." is not numeric.
     */
    public static boolean isStringNumeric(String str) {
        // The empty string gives false because \d+ needs at least one digit. A null str throws
        // NullPointerException.
        return str.matches("\\d+");
    }

    /**
     * A phone-number pattern of 7 to 13 characters.
     */
    public static boolean isValidMobile(String phone) {
        // The length counts every character, so a leading '+', spaces or dashes use up part of the
        // 13.
        return phone.length() >= 7 && phone.length() <= 13 && Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Lower-case hex md5 of the UTF-8 bytes, 32 characters long.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // The & 0xff makes the byte unsigned, so -1 becomes "ff" and not a sign-extended
                // value. %02x pads to two digits, so 0x0a gives "0a" and the result stays 32
                // characters long.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 or UTF-8 is unavailable, and the caller then gets "" and not a
        // hash.
        return "";
    }

    /**
     * Returns a new array without the entry at position; the array passed in is left as it was.
     */
    public static JSONArray remove(int position, JSONArray jsonArray) {
        // For example, remove(1, [a,b,c]) gives [a,c]. A position that is negative or not below
        // length() removes nothing and copies every entry.
        JSONArray result = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            if (i != position) {
                result.put(jsonArray.opt(i));
            }
        }
        return result;
    }

    /**
     * Server timestamps come as "yyyy-MM-dd HH:mm:ss". An unparsable value gives null.
     */
    public static Date sqlStringToDate(String date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US fixes how the digits are parsed, while the time zone is the device default.
        // Text after the seconds is ignored by parse.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void showMessage(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // A null listener means OK only dismisses the dialog.
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE keeps the platform's result limit from cutting off the service being
        // searched for. Services are matched by fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the message to WhatsApp; with attachImage the app icon goes along as the picture.
     */
    public static void shareOnWhatsapp(Context context, String message, boolean attachImage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setPackage limits the intent to that one app. If the app is missing, startActivity
        // throws, and startShare handles it.
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        if (attachImage) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.mipmap.ic_launcher));
        } else {
            intent.setType("text/plain");
        }
        startShare(context, intent, "WhatsApp");
    }

    public static void shareOnFacebook(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.facebook.katana");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startShare(context, intent, "Facebook");
    }

    public static void shareOnGmail(Context context, String subject, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.google.android.gm");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startShare(context, intent, "Gmail");
    }

    public static void shareViaSms(Context context, String message) {
        // "smsto:" with no number leaves the SMS app to ask for the recipient, and the text goes
        // in the sms_body extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", message);
        startShare(context, intent, "SMS");
    }

    private static void startShare(Context context, Intent intent, String appName) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity, such as a service or
            // the application, needs a new task, or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Turns a missing app into a short toast naming it, instead of a crash.
            Toast.makeText(context, appName + " is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * File path of a picked file: a file uri gives its own path; a document from the external
     * storage or media provider, or any content uri, is looked up in the media store's data column.
     * Null when no path is known.
     */
    @SuppressLint("NewApi")
    public static String getPath(Activity activity, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(activity, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // A document id has the form "<type or volume>:<rest>". For example,
            // "primary:Download/a.pdf" gives "<external storage>/Download/a.pdf", and "image:42"
            // queries the Images table for _id 42. An external-storage volume other than primary
            // falls through to the generic query below.
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Used for a media document whose type is not image, video or audio.
                Uri contentUri = MediaStore.Files.getContentUri("external");
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(activity, contentUri, "_id=?", new String[]{split[1]});
            }
        }
        // Reached for content uris, for other document providers, and for non-primary external
        // volumes.
        return getDataColumn(activity, uri, null, null);
    }

    private static String getDataColumn(Activity activity, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        // Only the DATA column is asked for. With a null selection, the uri itself names the row
        // or rows.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                // Only the first row is read, and an empty cursor leaves path null.
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                // Closed in finally, so the cursor is released even when reading the column
                // throws.
                cursor.close();
            }
        }
        return path;
    }
}
