/*
 * Shows the institute's photo albums in a grid and lets the user narrow them to one group.
 * onCreate sends two POST requests through the shared Volley queue, one for the albums and one for
 * the groups. Both replies come back to this activity's onResponse, which tells them apart by
 * API_key and caches each in shared preferences. Offline, getGalleryList rebuilds the grid and the
 * group list from that cache instead. Tapping the filter field opens a dialog of groups whose rows
 * call checkCondition, which filters the stored album reply and closes the dialog held in alert.
 */
package com.dordazo.galleryModule;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.Utility;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.AppResources;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryList extends AppCompatActivity implements Response.ErrorListener, Response.Listener<JSONObject> {

    //GLOBAL VARIABLES
    int reqCreateGallery = 1;
    /**
     * Created by openClassSelectPopup and dismissed by checkCondition and the All Groups handler,
     * so the dialog must exist before either of them runs.
     */
    public AlertDialog alert;
    /**
     * Last successful album reply, the one with API_key 123. checkCondition and the All Groups
     * option read its albums array. Only onResponse sets it, so it stays null while offline.
     */
    private JSONObject responseImageObject;
    /**
     * Last group list reply, from the network or, offline, from the galleryClassList cache. The
     * filter field opens the group dialog only when this is non-null.
     */
    private JSONObject responseClassObject;

    //GLOBAL OBJECTS
    GridView gvGalleryList;
    ImageButton fbGalleryListAddAlbum;
    EditText etGalleryListClassFilter;

    /**
     * Reloads the album list whenever a broadcast with action "4" arrives. It is registered in
     * onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            getGalleryList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_list);
        registerReceiver(onComplete, new IntentFilter("4"));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CommonUtil.eventCall("Gallery");
        gvGalleryList = (GridView) findViewById(R.id.gvGalleryList);
        fbGalleryListAddAlbum = (ImageButton) findViewById(R.id.fbGalleryListAddAlbum);
        etGalleryListClassFilter = (EditText) findViewById(R.id.etGalleryListClassFilter);

        gvGalleryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each grid item is the album JSONObject returned by GalleryListAdapter.getItem,
                // so its albumId is read straight from it.
                startActivity(new Intent(GalleryList.this, Gallery.class).putExtra("albumId", ((JSONObject) parent.getItemAtPosition(position)).optString("albumId")));
            }
        });
        fbGalleryListAddAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(GalleryList.this, GalleryCreateAlbum.class).putExtra("update", false), reqCreateGallery);
            }
        });
        etGalleryListClassFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (responseClassObject != null) {
                    openClassSelectPopup(responseClassObject);
                }
            }
        });
        // Tag "0" is the all-groups filter value. checkCondition reads the tag, not the text.
        etGalleryListClassFilter.setText("All Groups");
        etGalleryListClassFilter.setTag("0");

        // Both requests run at the same time and their replies can arrive in either order, which
        // onResponse handles by switching on API_key.
        getGalleryList();
        getClassList();
    }

    /**
     * Online, posts the user and institute ids and shows a progress dialog, which onResponse or
     * onErrorResponse cancels. This activity is both the success and the error listener.
     */
    public void getGalleryList() {
        if (Utility.isOnline(this)) {
            String url = AppResources.CK_BASE_SERVER_URL + "gallery_albumList.php";
            Map<String, String> params = new HashMap<>();
            params.put("api_key", "123");
            params.put("user_id", SharedPreferenceUtil.getString("user111", ""));
            params.put("instituteId", SharedPreferenceUtil.getString("institute_id", ""));
            Log.i("params", params.toString());
            com.dordazo.common.utils.CommonUtil.showProgressDialog(this, "get data...");
            DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
            // Volley's DefaultRetryPolicy here means a 20000 ms timeout with 0 retries.
            dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(dataRequest,
                    "Get gallery list");
        } else {
            // Offline: show the cached album and group lists
            try {
                if (SharedPreferenceUtil.contains("galleryList")) {
                    // The add button is only ever shown here, never hidden, and only when the last
                    // online reply had isCreate 1.
                    if (SharedPreferenceUtil.getInt("galleryUploadImages", 0) == 1)
                        fbGalleryListAddAlbum.setVisibility(View.VISIBLE);
                    // A parse failure throws into the catch below, which only logs it and leaves
                    // the grid unchanged.
                    JSONArray jsonArray = new JSONArray(SharedPreferenceUtil.getString("galleryList", ""));
                    if (SharedPreferenceUtil.contains("galleryClassList"))
                        responseClassObject = new JSONObject(SharedPreferenceUtil.getString("galleryClassList", ""));
                    GalleryListAdapter galleryAdapter = new GalleryListAdapter(this, jsonArray);
                    gvGalleryList.setAdapter(galleryAdapter);
                    gvGalleryList.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sent without a connectivity check; a failure is only logged.
     */
    public void getClassList() {
        String url = Constants.BASE_URL_CALENDER + "get_class_list.php";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SharedPreferenceUtil.getString("user111", ""));
        params.put("api_key", "124");
        // Role defaults to "0" when unset, so only a stored role of "3" or "4" adds created=1.
        if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("3") || SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4"))
            params.put("created", "1");
        Log.i("params", params.toString());
        // A successful reply still goes to onResponse, where API_key 124 routes it. No progress
        // dialog is shown for this request.
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(dataRequest,
                "getClassList");
    }

    /**
     * Filters the cached album reply by the group picked in the dialog and rebuilds the grid.
     * Example: albums A with classIds [5], B with [0, 7] and C with [7]; picking id 5 keeps A and
     * B. The filter id is read back from the field's tag, which is set just before the loop.
     * Without an album reply, nothing is filtered, but the dialog is still dismissed.
     */
    public void checkCondition(String strClassName, String strClassId) {
        if (responseImageObject != null && responseImageObject.optJSONArray("albums") != null) {
            etGalleryListClassFilter.setText(strClassName);
            etGalleryListClassFilter.setTag(strClassId);
            JSONArray newFilteredArray = new JSONArray();

            // Keep albums shared with the selected group or with all groups ("0")
            JSONArray albumJsonArray = responseImageObject.optJSONArray("albums");
            // An album is added once, at its first class entry that matches.
            for (int k = 0; k < albumJsonArray.length(); k++) {
                JSONObject albumJsonObject = albumJsonArray.optJSONObject(k);
                JSONArray classJsonArray = albumJsonObject.optJSONArray("class");
                for (int j = 0; j < classJsonArray.length(); j++) {
                    JSONObject classJsonObject = classJsonArray.optJSONObject(j);
                    // The comparison ignores case. A missing classId reads as an empty string,
                    // which matches neither value.
                    if (((String) etGalleryListClassFilter.getTag()).equalsIgnoreCase(classJsonObject.optString("classId")) || classJsonObject.optString("classId").equalsIgnoreCase("0")) {
                        gvGalleryList.setVisibility(View.VISIBLE);
                        newFilteredArray.put(albumJsonObject);
                        break;
                    } else {
                        // Visibility follows the last class entry checked, so a later matching
                        // album turns the grid back on.
                        gvGalleryList.setVisibility(View.GONE);
                    }
                }
            }
            // An empty result leaves the previous adapter in place.
            if (newFilteredArray.length() > 0) {
                for (int i = 0; i < newFilteredArray.length(); i++) {
                    gvGalleryList.setVisibility(View.VISIBLE);
                    GalleryListAdapter galleryAdapter = new GalleryListAdapter(this, newFilteredArray);
                    gvGalleryList.setAdapter(galleryAdapter);
                }
            }
        }
        alert.dismiss();

    }

    /**
     * Builds the group picker from the reply's info array. Its OK and Cancel buttons are hidden,
     * so a choice is made by tapping All Groups or a group row, and each of those closes the
     * dialog through alert. A parse or layout failure is only logged, and then no dialog appears.
     */
    public void openClassSelectPopup(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.optJSONArray("info");
            AlertDialog.Builder alertDialogs = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialog = inflater.inflate(R.layout.dialog_select_class, null);
            TextView btDialogClassOK = (TextView) dialog.findViewById(R.id.tvDialogClassOK);
            TextView btDialogClassCancel = (TextView) dialog.findViewById(R.id.tvDialogClassCancel);
            TextView tvDialogSelectClassAll = (TextView) dialog.findViewById(R.id.tvDialogSelectClassAll);
            TextView tvDialogClass = (TextView) dialog.findViewById(R.id.tvDialogClass);
            tvDialogSelectClassAll.setVisibility(View.VISIBLE);
            tvDialogClass.setText("Select Group");
            tvDialogSelectClassAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All Groups restores the full, unfiltered albums array and tag "0". Without
                    // an album reply, the grid is hidden instead.
                    if (responseImageObject != null) {
                        etGalleryListClassFilter.setText("All Groups");
                        etGalleryListClassFilter.setTag("0");
                        GalleryListAdapter galleryAdapter = new GalleryListAdapter(GalleryList.this, responseImageObject.optJSONArray("albums"));
                        gvGalleryList.setAdapter(galleryAdapter);
                        gvGalleryList.setVisibility(View.VISIBLE);
                    } else {

                        gvGalleryList.setVisibility(View.GONE);
                    }

                    alert.dismiss();
                }
            });
            btDialogClassOK.setVisibility(View.GONE);
            btDialogClassCancel.setVisibility(View.GONE);
            ListView list_view = (ListView) dialog.findViewById(R.id.lvDialogClass);
            AdapterClass adapterClass = new AdapterClass(this, jsonArray);
            list_view.setAdapter(adapterClass);
            com.dordazo.common.utils.CommonUtil.setListViewHeightBasedOnChildren(list_view);
            alertDialogs.setView(dialog);
            alertDialogs.setCancelable(true);
            alert = alertDialogs.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows of the group dialog, one per entry in info, each showing class_name and holding
     * class_id as its tag.
     */
    public class AdapterClass extends BaseAdapter {
        Activity activity;

        private LayoutInflater inflater = null;
        private JSONArray data;

        public AdapterClass(Activity homeworkActivity, JSONArray json) {
            data = json;
            activity = homeworkActivity;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            if (convertView == null) {
                vi = inflater.inflate(R.layout.element_dialog_exam_analysis, null);
            }
            final TextView tvElementExamAnalysisClassName = (TextView) vi.findViewById(R.id.tvElementExamAnalysisClassName);
            JSONObject object = data.optJSONObject(position);
            tvElementExamAnalysisClassName.setText(object.optString("class_name"));
            tvElementExamAnalysisClassName.setTag(object.optString("class_id"));
            // The click is caught on the text view rather than on the list item. The listener is
            // set again on every bind, so a recycled row passes the current position's name and id
            // to checkCondition.
            tvElementExamAnalysisClassName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkCondition(tvElementExamAnalysisClassName.getText().toString(), (String) tvElementExamAnalysisClassName.getTag());
                }
            });
            return vi;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // Runs for the album request only; the group request has its own error listener.
        com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
        com.dordazo.common.utils.CommonUtil.internetError(this);
    }

    /**
     * Status 0 is the success case, and API_key then picks the branch: 123 caches the albums and
     * the isCreate flag and fills the grid, while 124 keeps and caches the whole group reply. An
     * empty reply or a nonzero status shows the reply's msg as a toast.
     */
    @Override
    public void onResponse(JSONObject response) {

        // The group request shows no progress dialog, so its reply must not close the one the
        // album request may still be showing.
        if (response == null || response.optInt("API_key") != 124)
            com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
        if (response != null && response.length() > 0 && response.optInt("status") == 0) {
            switch (response.optInt("API_key")) {
                case 123:
                    responseImageObject = response;
                    if (response.optJSONArray("albums") != null) {
                        SharedPreferenceUtil.putValue("galleryList", response.optJSONArray("albums").toString());

                        // isCreate is cached so that the offline path can decide on the add button
                        // the same way.
                        SharedPreferenceUtil.putValue("galleryUploadImages", response.optInt("isCreate"));
                        SharedPreferenceUtil.save();
                        if (SharedPreferenceUtil.getInt("galleryUploadImages", 0) == 1)
                            fbGalleryListAddAlbum.setVisibility(View.VISIBLE);

                        GalleryListAdapter galleryAdapter = new GalleryListAdapter(this, response.optJSONArray("albums"));
                        gvGalleryList.setAdapter(galleryAdapter);
                        gvGalleryList.setVisibility(View.VISIBLE);
                    } else {
                        gvGalleryList.setVisibility(View.GONE);
                    }
                    break;
                case 124:
                    responseClassObject = response;
                    // The whole reply is cached because openClassSelectPopup reads its info array
                    // and the offline path rebuilds responseClassObject from it.
                    SharedPreferenceUtil.putValue("galleryClassList", response.toString());
                    SharedPreferenceUtil.save();
                    break;

            }
        } else {
            Toast.makeText(this, response.optString("msg"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        com.dordazo.common.utils.CommonUtil.redirectToBack(this);
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. The catch lets destruction continue.
            unregisterReceiver(onComplete);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
