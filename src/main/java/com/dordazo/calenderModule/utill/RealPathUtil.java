package com.dordazo.calenderModule.utill;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File path of a picked media store item (a content uri), read from the media store's data
 * column, for the API levels before KitKat. image picks the Images column, otherwise the Video
 * one. Null when the uri has no row.
 */
public class RealPathUtil {

    /* API 11 to 18: the query runs through a CursorLoader */
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri, boolean image) {
        String column = image ? MediaStore.Images.Media.DATA : MediaStore.Video.Media.DATA;
        CursorLoader cursorLoader = new CursorLoader(context, contentUri, new String[]{column}, null, null, null);
        return readPath(cursorLoader.loadInBackground(), column);
    }

    /* below API 11: the query runs on the content resolver directly */
    public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri, boolean image) {
        String column = image ? MediaStore.Images.Media.DATA : MediaStore.Video.Media.DATA;
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{column}, null, null, null);
        return readPath(cursor, column);
    }

    private static String readPath(Cursor cursor, String column) {
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
            cursor.close();
        }
        return path;
    }
}
