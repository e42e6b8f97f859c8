/*
 * Form for creating a gallery album, or for editing one when the "update" extra is true. It needs
 * a group selection and a name; the description is optional. Two parallel lists hold the
 * selection: classSelectesValues has the display names and classSelectesValues1 the matching ids
 * at the same index. The picker dialog, its row adapter, multiClass and both submit requests read
 * or change these lists. onCreate fetches the class list, and the picker opens only after that
 * response is stored in responseObject. All three network calls report to this activity's
 * onResponse, which branches on the response's API_key, and to onErrorResponse.
 */
package com.dordazo.galleryModule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.calenderModule.Attendence;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.utils.CommonUtil;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.AppResources;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryCreateAlbum extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener<JSONObject> {
    Button btGalleryCreateAlbumSubmit;
    EditText etGalleryCreateAlbumClass, etGalleryCreateAlbumName, etGalleryCreateAlbumDesc;
    /**
     * Parallel lists: names and ids must stay aligned, so each add, remove or clear touches both
     * lists at the same index.
     */
    ArrayList<String> classSelectesValues, classSelectesValues1;
    public AlertDialog alert;
    /**
     * Class list response (API_key 123). It is null until that response arrives, and while it is
     * null the picker cannot open.
     */
    private JSONObject responseObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_create_album);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        classSelectesValues = new ArrayList<>();
        classSelectesValues1 = new ArrayList<>();

        etGalleryCreateAlbumClass = (EditText) findViewById(R.id.etGalleryCreateAlbumClass);
        etGalleryCreateAlbumName = (EditText) findViewById(R.id.etGalleryCreateAlbumName);
        etGalleryCreateAlbumDesc = (EditText) findViewById(R.id.etGalleryCreateAlbumDesc);
        btGalleryCreateAlbumSubmit = (Button) findViewById(R.id.btGalleryCreateAlbumSubmit);

        etGalleryCreateAlbumClass.setOnClickListener(this);

        btGalleryCreateAlbumSubmit.setOnClickListener(this);

        // Edit mode fills the form from extras. A "classNameId" array whose first entry is not
        // "All Groups" is copied into both lists and drawn by multiClass. An "All Groups" first
        // entry is kept as a single name and id pair shown as plain text.
        if (getIntent().hasExtra("update") && getIntent().getBooleanExtra("update", false)) {
            if (getIntent().getStringExtra("classNameId") != null) {
                try {
                    JSONArray classNameId = new JSONArray(getIntent().getStringExtra("classNameId"));
                    if (classNameId.length() > 0) {
                        if (!classNameId.optJSONObject(0).optString("class_name").equalsIgnoreCase("All Groups")) {
                            for (int i = 0; i < classNameId.length(); i++) {
                                classSelectesValues.add(i, classNameId.optJSONObject(i).optString("class_name"));
                                classSelectesValues1.add(i, classNameId.optJSONObject(i).optString("classId"));
                            }
                            // false because the picker dialog is not open yet, so multiClass must
                            // not dismiss alert.
                            multiClass(false);
                        } else {
                            etGalleryCreateAlbumClass.setText(classNameId.optJSONObject(0).optString("class_name"));
                            etGalleryCreateAlbumClass.setTag(classNameId.optJSONObject(0).optString("classId"));
                            classSelectesValues1.add((String) etGalleryCreateAlbumClass.getTag());
                            classSelectesValues.add(etGalleryCreateAlbumClass.getText().toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            etGalleryCreateAlbumName.setText(getIntent().getStringExtra("name"));
            etGalleryCreateAlbumName.setTag(getIntent().getStringExtra("albumId"));
            etGalleryCreateAlbumDesc.setText(getIntent().getStringExtra("desc"));
            getSupportActionBar().setTitle("Update Album");
            btGalleryCreateAlbumSubmit.setText("Update Album");
        }
        // Runs in both modes. The default "All Classes" selection is set only when this response
        // arrives and the "update" extra is present and false.
        getClassList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etGalleryCreateAlbumClass:
                // Without a stored class list the picker cannot be built, so the no-data message
                // is shown instead.
                if (responseObject != null)
                    openClassSelectPopupOK(responseObject);
                else
                    CommonUtil.noDataFound(this);
                break;
            case R.id.btGalleryCreateAlbumSubmit:
                // Checks the group first and then the name; the description may be empty.
                if (TextUtils.isEmpty(etGalleryCreateAlbumClass.getText().toString())) {
                    Toast.makeText(this, "Select Group Name", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etGalleryCreateAlbumName.getText().toString())) {
                    Toast.makeText(this, "Enter Album Name", Toast.LENGTH_SHORT).show();
                } else {
                    if (getIntent().hasExtra("update") && getIntent().getBooleanExtra("update", false)) {
                        getGalleryUpdateAlbum();
                    } else {
                        getGalleryCreateAlbum();
                    }
                }

                break;

        }
    }

    /**
     * Checkbox rows for the picker. A row starts checked when its class_name matches a selected
     * name ignoring case, and its tag carries class_id for the id list.
     */
    public class AdapterClassOk extends BaseAdapter {

        private LayoutInflater inflater = null;
        private JSONArray data;
        Activity activity;

        public AdapterClassOk(Activity activity, JSONArray data) {
            this.data = data;
            this.activity = activity;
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
            // Rows are recycled, so the checked state and click listener are set again on every
            // bind.
            if (convertView == null)
                vi = inflater.inflate(R.layout.element_select_class, null);
            final CheckBox cbElementClassName = (CheckBox) vi.findViewById(R.id.cbElementClassName);
            cbElementClassName.setVisibility(View.VISIBLE);
            JSONObject object = data.optJSONObject(position);
            cbElementClassName.setText(object.optString("class_name"));
            cbElementClassName.setChecked(false);
            for (int i = 0; i < classSelectesValues.size(); i++) {
                if (classSelectesValues.get(i).equalsIgnoreCase(object.optString("class_name"))) {
                    cbElementClassName.setChecked(true);
                }
            }
            cbElementClassName.setTag(object.optString("class_id"));
            cbElementClassName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On each click the first entry with this name is removed from both lists,
                    // then re-added at the end if the box is now checked. Unchecking drops the
                    // pair, and checking moves or adds it to the end without duplicating it.
                    for (int i = 0; i < classSelectesValues.size(); i++) {
                        if (classSelectesValues.get(i).equalsIgnoreCase(cbElementClassName.getText().toString())) {
                            classSelectesValues.remove(i);
                            classSelectesValues1.remove(i);
                            break;
                        }
                    }
                    if (cbElementClassName.isChecked()) {
                        classSelectesValues.add(cbElementClassName.getText().toString());
                        classSelectesValues1.add((String) cbElementClassName.getTag());
                    }
                }
            });
            return vi;
        }

    }

    public void getClassList() {
        String url = Constants.BASE_URL_CALENDER + "get_class_list.php";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id", ""));
        params.put("api_key", "123");
        // Roles "3" and "4" also send created=1; other roles omit it.
        if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("3") || SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4")) {
            params.put("created", "1");
        }

        Log.i("params", params.toString());
        CommonUtil.showProgressDialog(this, "get data...");
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params,this,this);
        // 20 second timeout with zero retries, so a slow server goes straight to onErrorResponse
        // and the request is not sent again.
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queues the request with the tag "getClassList".
        AppController.getInstance().addToRequestQueue(dataRequest, "getClassList");

    }

    public void getGalleryCreateAlbum() {
        String url = AppResources.CK_BASE_SERVER_URL + "gallery_createAlbum.php";
        Map<String, String> params = new HashMap<>();
        params.put("api_key", "124");
        params.put("userId", SharedPreferenceUtil.getString("user111", ""));
        params.put("desc", etGalleryCreateAlbumDesc.getText().toString().trim());
        params.put("name", etGalleryCreateAlbumName.getText().toString().trim());
        // Turns the id list into a comma list: [3, 7] prints as "[3, 7]" and becomes "3,7"; the
        // all selection sends "0".
        String s = classSelectesValues1.toString().replace("[", "").replace(" ", "").trim().replace("]", "");
        params.put("classId", s);
        params.put("instituteId", SharedPreferenceUtil.getString("institute_id", ""));

        Log.i("params", params.toString());
        CommonUtil.showProgressDialog(this, "get data...");
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params,this,this);
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(dataRequest, "Create album");
    }

    public void getGalleryUpdateAlbum() {
        String url = AppResources.CK_BASE_SERVER_URL + "gallery_updateAlbum.php";
        Map<String, String> params = new HashMap<>();
        params.put("api_key", "125");
        // The album id comes from the launching intent, so this call needs that extra in edit
        // mode.
        params.put("albumId", getIntent().getStringExtra("albumId").trim());
        params.put("title", etGalleryCreateAlbumName.getText().toString().trim());
        params.put("instituteId", SharedPreferenceUtil.getString("institute_id", ""));
        params.put("userId", SharedPreferenceUtil.getString("user111", ""));
        params.put("desc", etGalleryCreateAlbumDesc.getText().toString().trim());
        // Same id encoding as in create, but the key sent is class_id rather than classId.
        String s = classSelectesValues1.toString().replace("[", "").replace(" ", "").trim().replace("]", "");
        params.put("class_id", s);

        Log.i("params", params.toString());
        CommonUtil.showProgressDialog(this, "get data...");
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params,this,this);
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(dataRequest, "Get Update Album");
    }

    /**
     * Opens the modal class picker from the stored response's "info" array. The current selection
     * is copied first so Cancel can restore it. OK keeps whatever the rows changed and draws it
     * through multiClass. The all option replaces the selection with its own label and id "0".
     */
    public void openClassSelectPopupOK(JSONObject jsonObject) {
        String textSave = null;
        try {
            JSONArray jsonArray = jsonObject.optJSONArray("info");
            final AlertDialog.Builder alertDialogs = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialog = inflater.inflate(R.layout.dialog_select_class, null);
            TextView btDialogClassOK = (TextView) dialog.findViewById(R.id.tvDialogClassOK);
            TextView btDialogClassCancel = (TextView) dialog.findViewById(R.id.tvDialogClassCancel);
            final TextView tvDialogSelectClassAll = (TextView) dialog.findViewById(R.id.tvDialogSelectClassAll);
            tvDialogSelectClassAll.setVisibility(View.VISIBLE);

            // These copies are taken before the clearing below, so they still hold an all
            // selection if one was active; with "All Groups" selected, Cancel restores that pair
            // even though the rows opened unchecked.
            final ArrayList<String> savedNames = new ArrayList<>(classSelectesValues);
            final ArrayList<String> savedIds = new ArrayList<>(classSelectesValues1);
            final CharSequence savedText = new SpannableStringBuilder(etGalleryCreateAlbumClass.getText());
                // An "All Classes" or "All Groups" selection is cleared before the picker opens, so every row
                // starts unchecked. The old text is remembered for Cancel.
                if (!TextUtils.isEmpty(etGalleryCreateAlbumClass.getText().toString()) && (etGalleryCreateAlbumClass.getText().toString().equalsIgnoreCase("All Classes") || etGalleryCreateAlbumClass.getText().toString().equalsIgnoreCase("All Groups"))) {
                    textSave = etGalleryCreateAlbumClass.getText().toString();
                    classSelectesValues.clear();
                    classSelectesValues1.clear();
                    etGalleryCreateAlbumClass.setText("");
                    etGalleryCreateAlbumClass.setTag("");
                }

            btDialogClassOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK keeps the row changes already made to the lists, draws them, and closes
                    // the dialog through multiClass(true).
                    multiClass(true);
                }
            });
            final String finalTextSave = textSave;
            btDialogClassCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel re-applies the all selection only when the saved text equals "All
                    // Classes". Otherwise it restores the selection held when the picker opened and closes.
                    if (finalTextSave != null && finalTextSave.equalsIgnoreCase("All Classes")) {
                        tvDialogSelectClassAll.performClick();
                    } else {
                        classSelectesValues.clear();
                        classSelectesValues.addAll(savedNames);
                        classSelectesValues1.clear();
                        classSelectesValues1.addAll(savedIds);
                        etGalleryCreateAlbumClass.setText(savedText);
                        alert.dismiss();
                    }
                }
            });

            tvDialogSelectClassAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replaces the whole selection with the dialog's all label and id "0", the
                    // same id that create mode preselects.
                    classSelectesValues1.clear();
                    classSelectesValues.clear();
                    etGalleryCreateAlbumClass.setText(tvDialogSelectClassAll.getText().toString());
                    etGalleryCreateAlbumClass.setTag("0");
                    classSelectesValues1.add((String) etGalleryCreateAlbumClass.getTag());
                    classSelectesValues.add(etGalleryCreateAlbumClass.getText().toString());
                    alert.dismiss();
                }
            });
            ListView list_view = (ListView) dialog.findViewById(R.id.lvDialogClass);
            AdapterClassOk adapterClass = new AdapterClassOk(this, jsonArray);
            list_view.setAdapter(adapterClass);
            // Sizes the list view from its children's heights before the dialog is shown.
            CommonUtil.setListViewHeightBasedOnChildren(list_view);

            alertDialogs.setView(dialog);
            // Not cancelable, so the dialog closes only through OK, Cancel or the all option.
            alertDialogs.setCancelable(false);
            alert = alertDialogs.create();
            alert.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Hides the progress dialog left by the pending request before the error is reported.
        CommonUtil.cancelProgressDialog();
        CommonUtil.internetError(this);
    }

    /**
     * Draws the selected names into the class field, one per line, each with a random background
     * color. When check is true it also dismisses the open picker.
     */
    public void multiClass(boolean check) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int oldColor = 0;
        String[] colorArray = new String[classSelectesValues.size()];
        for (int i = 0; i < classSelectesValues.size(); i++) {
            int newColor = Attendence.generateRandomColor();
            if (oldColor != newColor) {
                oldColor = newColor;
                colorArray[i] = classSelectesValues1.get(i).trim() + "@_" + newColor;
                String s;
                // No newline goes before the first name, so two names give "A\nB".
                if (i == 0) {
                    s = classSelectesValues.get(i).trim();
                } else {

                    s = "\n" + classSelectesValues.get(i).trim();
                }
                SpannableString whiteSpannable = new SpannableString(s);
                whiteSpannable.setSpan(new BackgroundColorSpan(newColor), 0, s.length(), 0);
                builder.append(whiteSpannable);
            }
        }

        etGalleryCreateAlbumClass.setText(builder, TextView.BufferType.SPANNABLE);
        Log.i("Album Class", etGalleryCreateAlbumClass.getText().toString());
        if (check)
            alert.dismiss();
    }

    @Override
    public void onResponse(JSONObject response) {
        CommonUtil.cancelProgressDialog();
        // A status of 0 means success; API_key tells which of the three requests answered,
        // matching the 123, 124 or 125 each request sends.
        if (response != null && response.optInt("status") == 0) {
            Log.e("Gallary", "Response" + response);
            switch (response.optInt("API_key")) {
                case 123:
                    responseObject = response;
                    // Create mode (the "update" extra present and false) preselects "All Classes"
                    // with id "0" at index 0, shown as plain text.
                    if (getIntent().hasExtra("update") && !getIntent().getBooleanExtra("update", false)) {
                        classSelectesValues.add(0, "All Classes");
                        classSelectesValues1.add(0, "0");
                        etGalleryCreateAlbumClass.setText(classSelectesValues.get(0));
                        etGalleryCreateAlbumClass.setTag(classSelectesValues1.get(0));
                    }
                    break;
                case 124:
                    // Opens Gallery at the new album only when the response carries a non-empty
                    // album array; the message toast shows either way.
                    if (response.optJSONArray("album") != null && response.optJSONArray("album").length() > 0) {
                        startActivity(new Intent(this, Gallery.class).putExtra("albumId", response.optJSONArray("album").optJSONObject(0).optString("albumId")));
                    }
                    Toast.makeText(this, response.optString("message"), Toast.LENGTH_SHORT).show();
                    break;
                case 125:
                    // The local album folder is renamed before Gallery opens for the same album
                    // id.
                    changeFileName();
                    startActivity(new Intent(this, Gallery.class).putExtra("albumId", getIntent().getStringExtra("albumId")));
                    Toast.makeText(this, response.optString("message"), Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            // A non-zero status shows the server's message.
            Toast.makeText(this, response.optString("message"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renames the album folder under the gallery path from the name passed in the "name" extra to
     * the current text of the name field. If renameTo fails, nothing else is done.
     */
    public void changeFileName() {
        File sdcard = new File(com.dordazo.classroom.utill.CommonUtil.getGalleryPath(this));
        File from = new File(sdcard, getIntent().getStringExtra("name"));
        File to = new File(sdcard, etGalleryCreateAlbumName.getText().toString());
        from.renameTo(to);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the bar shows only the Up button.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up closes the form without sending anything.
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
