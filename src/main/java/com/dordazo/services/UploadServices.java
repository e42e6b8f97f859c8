/*
 * Builds and queues multipart Volley uploads from state that callers must first write to
 * SharedPreferenceUtil. Each method reads a JSON array of objects with a "file_path" field and
 * turns it into a File array. It fills form fields from further stored keys and posts them with
 * the files under a fixed part name. On success it sends a broadcast intent and posts a
 * notification; on failure it posts a notification with a retry button. Every request uses a
 * 20-second timeout and no retries.
 */
package com.dordazo.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.calenderModule.utill.MultipartRequestJson;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.utils.Utils;
import com.dordazo.discussionModule.EmojiMapUtil;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.AppResources;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadServices {


    /*Gallery Photos*/
    public void doGalleryPhotos(final Context context) {

        // Each file is sent under this multipart part name.
        final String METHOD = "image[]";
        try {
            // An empty or malformed stored list makes the JSONArray constructor throw. The
            // exception is caught at the end, and no request is queued.
            JSONArray uploadFileArray = new JSONArray(SharedPreferenceUtil.getString("g_file_list",""));
            File[] file = new File[uploadFileArray.length()];
            // For example, [{"file_path":"/a.jpg"},{"file_path":"/b.jpg"}] gives a File array of
            // length 2 with those two paths.
            for (int i = 0; i < uploadFileArray.length(); i++) {
                file[i] = new File(uploadFileArray.optJSONObject(i).optString("file_path"));
            }
            HashMap<String, String> params = new HashMap();
            params.put("types", SharedPreferenceUtil.getString("g_type",""));
            params.put("albumId", SharedPreferenceUtil.getString("g_albumid",""));
            params.put("instituteId", SharedPreferenceUtil.getString("institute_id",""));
            params.put("user_id", SharedPreferenceUtil.getString("user111",""));
            Log.i("params", params.toString());
            MultipartRequestJson multipartRequest = new MultipartRequestJson(AppResources.CK_BASE_SERVER_URL + "gallery_uploadImages.php", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("response => ", response.toString());
                    // The broadcast action is the literal "4", the same value passed as the
                    // notification type below.
                    Intent intentBroadCast = new Intent(  "4");
                    AppController.getInstance().sendBroadcast(intentBroadCast );
                    CommonUtil.Notification(context, response.optString("message"), SharedPreferenceUtil.getString("user111",""), "4","");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonUtil.NotificationWithButton(context, "Gallery photos uploading failed. Click to retry.", "4","");
                }
            }, file, params, METHOD);
            // A 20000 ms timeout with 0 retries and a multiplier of 1.0 means exactly one attempt.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            AppController.getInstance().addToRequestQueue(multipartRequest, "doUpload1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the stored file list to insert_new_material_multiple.php, along with the class,
     * store and type keys.
     */
    public void doStoreUpload(final Context activity, final Boolean check) {

        final String METHOD = "materalfile[]";
        String urls = Utils.BASE_URL + "insert_new_material_multiple.php";
        try {
            // This method catches every Exception, so any failure while building the request is
            // logged and swallowed.
            JSONArray uploadFileArray = new JSONArray(SharedPreferenceUtil.getString("storeFileList",""));
            File[] file = new File[uploadFileArray.length()];
            for (int i = 0; i < uploadFileArray.length(); i++) {
                Log.i("file", uploadFileArray.optJSONObject(i).optString("file_path"));
                file[i] = new File(uploadFileArray.optJSONObject(i).optString("file_path"));

            }
            HashMap<String, String> params = new HashMap();
            // Java evaluates the CareerKhojjLogin default eagerly, even when "user_id" is already
            // stored.
            params.put("user_id", SharedPreferenceUtil.getString("user_id",new CareerKhojjLogin(activity).getUserId()));
            params.put("class_id", SharedPreferenceUtil.getString("storeClassId",""));
            params.put("store_id", SharedPreferenceUtil.getString("storeUploadId",""));
            params.put("types", SharedPreferenceUtil.getString("storeType",""));
            Log.i("paramsUpload", params.toString());
            MultipartRequestJson multipartRequest = new MultipartRequestJson(urls, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // "store_upload" is cleared on both success and failure, so it never stays
                    // true after a response.
                    SharedPreferenceUtil.putValue("store_upload", false);
                    SharedPreferenceUtil.save();
                    Log.d("response => ", response.toString());
                    // The action appends the store id to "7"; store id "15" gives the action
                    // "715".
                    Intent intentBroadCast = new Intent("7"+SharedPreferenceUtil.getString("storeUploadId",""));
                    AppController.getInstance().sendBroadcast(intentBroadCast );
                    // The class id sent with the notification comes from the server response, not
                    // from the stored preferences.
                    CommonUtil.Notification(activity, response.optString("message"), response.optString("class_id"),"7","");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    SharedPreferenceUtil.putValue("store_upload", false);
                    SharedPreferenceUtil.save();
                    CommonUtil.NotificationWithButton(activity, "Attachments uploading failed. Click to retry.", "7","");
                }
            }, file, params, METHOD);
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            AppController.getInstance().addToRequestQueue(multipartRequest, "doUploadStore");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Discussion Upload*/
    public void doEditDiscussionUpload(final Context activity, final  Boolean check) {
        try {
            String methods = "",tag="doUpload";
            Map<String, String> params = new HashMap();
            JSONArray uploadFileArray = null;
            String urls ="";
            if (check) {
                urls = AppResources.CK_BASE_SERVER_URL + "add_new_discussion.php";
                methods="attatchments[]";
                uploadFileArray = new JSONArray(SharedPreferenceUtil.getString("d_file_list",""));
                params.put("user_id", SharedPreferenceUtil.getString("user_id",new CareerKhojjLogin(activity).getUserId()));
                params.put("class_id", SharedPreferenceUtil.getString("class_discusstion_id",""));
                params.put("title", SharedPreferenceUtil.getString("d_title",""));
                // Unicode emojis in the description go through EmojiMapUtil before sending; the
                // edit branch does the same.
                params.put("desc", EmojiMapUtil.replaceUnicodeEmojis(SharedPreferenceUtil.getString("d_desc","")));
                params.put("rquest", "addDiscussion");
                params.put("types", SharedPreferenceUtil.getString("d_type",""));
            } else {
                urls = Constants.BASE_URL + "edit_discussion.php";
                methods="attachment[]";
                uploadFileArray = new JSONArray(SharedPreferenceUtil.getString("d_edit_file_list",""));
                params.put("user_id", SharedPreferenceUtil.getString("user_id",new CareerKhojjLogin(activity).getUserId()));
                params.put("class_id", SharedPreferenceUtil.getString("class_discusstion_id",""));
                params.put("did", SharedPreferenceUtil.getString("d_edit_discussion_id",""));
                params.put("c_title",  SharedPreferenceUtil.getString("d_edit_title",""));
                params.put("c_desc",  EmojiMapUtil.replaceUnicodeEmojis(SharedPreferenceUtil.getString("d_edit_desc","")));
                params.put("is_active","1");
                // The stored delete list is passed through unchanged.
                params.put("del_attachments", SharedPreferenceUtil.getString("d_edit_delete_file",""));
                params.put("attchment_type", SharedPreferenceUtil.getString("d_edit_type",""));
            }

            // Both branches assign uploadFileArray before this point, so it is non-null here.
            File[] file = new File[uploadFileArray.length()];
            for (int i = 0; i < uploadFileArray.length(); i++) {
                file[i] = new File(uploadFileArray.optJSONObject(i).optString("file_path"));
            }
            Log.i("params", params.toString());
            MultipartRequestJson multipartRequest = new MultipartRequestJson(urls, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("response => ", response.toString());
                    // Both callbacks reset requestPending, clear "discussion_upload", drop the
                    // temporary JSON stored under "jsonObjectTemp" plus the class id, and save.
                    AppController.requestPending = 0;
                    SharedPreferenceUtil.putValue("discussion_upload", false);
                    SharedPreferenceUtil.remove("jsonObjectTemp"+SharedPreferenceUtil.getString("class_id", ""));
                    SharedPreferenceUtil.save();
                    // The action is "cd_" followed by the stored class id; class id "3" gives
                    // "cd_3".
                    Intent intentBroadCast = new Intent("cd_"+SharedPreferenceUtil.getString("class_id", ""));
                    AppController.getInstance().sendBroadcast(intentBroadCast );
                    // Add replies are read from "message" and edit replies from "msg". The
                    // notification type is "5" for an add and "6" for an edit.
                    CommonUtil.Notification(activity, check ? response.optString("message") : response.optString("msg"), response.optString("discussion_id"),  check ? "5" : "6","");

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppController.requestPending = 0;
                    SharedPreferenceUtil.putValue("discussion_upload", false);
                    SharedPreferenceUtil.remove("jsonObjectTemp"+SharedPreferenceUtil.getString("class_id", ""));
                    SharedPreferenceUtil.save();
                    CommonUtil.NotificationWithButton(activity, "Attachments uploading failed. Click to retry.", check ? "5" : "6","");
                }
            }, file, params, methods);
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            AppController.getInstance().addToRequestQueue(multipartRequest, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
