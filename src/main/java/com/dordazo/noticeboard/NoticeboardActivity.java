/*
 * Shows the current user's notices in a list, and opens a detail screen when a row is tapped. When
 * online, noticeBoard() posts a Volley request and onResponse caches the raw JSON in
 * SharedPreferenceUtil under a per-user key; offline, onCreate reads that cached JSON back
 * instead. Either way, GetNoticeBoardData parses the "data" array into mNoticeList on a background
 * thread and then binds NoticeAdapter on the main thread. mNoticeList is the state they share: the
 * parse task fills it, and the adapter and the click listener both read it by position.
 */
package com.dordazo.noticeboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.model.NoticeBoard;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.Utility;
import com.dordazo.common.utils.CommonUtil;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.AppResources;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own Volley success and error listener, so noticeBoard() can pass this for
 * both callbacks.
 */
public class NoticeboardActivity extends FragmentActivity implements Response.Listener<JSONObject>, Response.ErrorListener {

    private final String TAG = NoticeboardActivity.class.getSimpleName();
    private Context context;

    private ListView mlvNoticeList;
    /**
     * The adapter receives this same list instance, so a ListView position indexes it directly.
     */
    private ArrayList<NoticeBoard> mNoticeList = new ArrayList<NoticeBoard>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticeboard);

        context = NoticeboardActivity.this;

        mlvNoticeList = (ListView) findViewById(R.id.lvNoticeList);
        // The lookup by position assumes the adapter is backed by mNoticeList, which onPostExecute
        // guarantees.
        mlvNoticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(context, NoticeboardDetailActivity.class);
                intent.putExtra("nb_title", mNoticeList.get(position).getNoticeTitle());
                intent.putExtra("nb_desc", mNoticeList.get(position).getNoticeDesc());
                intent.putExtra("full_image_path", mNoticeList.get(position).getNoticeImagepathFull());
                startActivity(intent);
            }
        });

        // The cache key is "noticeboard" plus the stored user id; for user "42" it is
        // "noticeboard42". If offline with no cached entry, nothing is loaded and the list stays
        // empty.
        if (Utility.isOnline(NoticeboardActivity.this)) {
            noticeBoard();
        } else {
            if (SharedPreferenceUtil.contains("noticeboard" + SharedPreferenceUtil.getString("user_id", ""))) {
                try {
                    // A cached string that fails to parse is caught below and leaves the list
                    // empty.
                    JSONObject obj = new JSONObject(SharedPreferenceUtil.getString("noticeboard" + SharedPreferenceUtil.getString("user_id", ""), ""));
                    new GetNoticeBoardData(obj).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Dismisses the progress dialog opened in noticeBoard() before reporting the failure.
        CommonUtil.cancelProgressDialog();
        CommonUtil.internetError(this);
    }

    @Override
    public void onResponse(JSONObject response) {
        CommonUtil.cancelProgressDialog();
        // A null or empty response is dropped without any message.
        if (response != null && response.length() > 0) {
            // optInt returns 0 when "status" is missing or not numeric, so such a response takes
            // the success branch.
            int errorCode = response.optInt("status");
            switch (errorCode) {
                case 0:
                    // The raw response is cached before parsing, so a later offline launch replays
                    // exactly this payload.
                    SharedPreferenceUtil.putValue("noticeboard" + SharedPreferenceUtil.getString("user_id", ""), response.toString());
                    SharedPreferenceUtil.save();
                    new GetNoticeBoardData(response).execute();
                    Toast.makeText(this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // Any non-zero status is reported as no data, and nothing is cached or parsed.
                    CommonUtil.noDataFound(this);
                    break;
            }
        }
    }

    /**
     * Posts the stored user id to GetNoticeboardData.php. The reply arrives in onResponse or
     * onErrorResponse, and each of them dismisses the dialog shown here.
     */
    public void noticeBoard() {
        String url = AppResources.DEMO_SERVER_URL + "GetNoticeboardData.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id", ""));
        Log.i("params", params.toString());
        CommonUtil.showProgressDialog(this, "get data...");
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, NoticeboardActivity.this, NoticeboardActivity.this);
        AppController.getInstance().addToRequestQueue(dataRequest, "Notice Board");
    }

    /**
     * Parses a notice-board JSON object off the main thread and binds the list once parsing
     * succeeds.
     */
    private class GetNoticeBoardData extends AsyncTask<Void, Void, Void> {

        /**
         * Stays 0 unless parsing throws; onPostExecute treats 0 as success.
         */
        private int responseCode;
        private JSONObject result;
        String dataURL;
        private ProgressDialog progressDialog;

        public GetNoticeBoardData(JSONObject result) {
            this.result = result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.msg_please_wait));
            progressDialog.setCancelable(false);

            // The dialog is not shown when the activity is finishing, because its window is being
            // torn down.
            if (!NoticeboardActivity.this.isFinishing())
                progressDialog.show();
        }

        protected Void doInBackground(Void... params) {
            try {
                Log.e(TAG, "result=> " + result);
                // getJSONArray throws when "data" is absent or not an array, which sends control
                // to the catch below.
                JSONArray dataArray = result.getJSONArray("data");
                Log.e(TAG, "dataArray => " + dataArray.length());
                for (int cnt = 0; cnt < dataArray.length(); cnt++) {
                    // Rows are appended, so any parsed before an exception remain in the list.
                    mNoticeList.add(new NoticeBoard(dataArray.getJSONObject(cnt)));
                }
            } catch (Exception e) {
                // Any non-zero code blocks the adapter from being set in onPostExecute.
                responseCode = 903;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog.isShowing()) progressDialog.dismiss();

            // The adapter is attached only when parsing succeeded and produced at least one
            // notice.
            if (responseCode == 0) {
                if (mNoticeList.size() > 0) {
                    mlvNoticeList.setAdapter(new NoticeAdapter(context, mNoticeList));
                }
            }

        }
    }

    /**
     * Adapts NoticeBoard entries to rows. It keeps a reference to the list it is given rather than
     * a copy.
     */
    private class NoticeAdapter extends BaseAdapter {
        private ArrayList<NoticeBoard> data;
        private LayoutInflater mInflater;

        public NoticeAdapter(Context context, ArrayList<NoticeBoard> data) {
            mInflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;


            // A row view is inflated and its children cached in a ViewHolder only when no recycled
            // view is offered; a recycled view reuses the holder from its tag.
            if (view == null) {
                view = mInflater.inflate(R.layout.custom_noticeboard_row, viewGroup, false);
                holder = new ViewHolder();
                holder.tvNoticeTitle = (TextView) view.findViewById(R.id.tvNoticeTitle);
                holder.tvNoticeDesc = (TextView) view.findViewById(R.id.tvNoticeDesc);
                holder.tvCreatedDate = (TextView) view.findViewById(R.id.tvCreatedDate);
                holder.ivNoticeImage = (ImageView) view.findViewById(R.id.ivNoticeImage);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.tvNoticeTitle.setText(data.get(position).getNoticeTitle());
            holder.tvNoticeDesc.setText(data.get(position).getNoticeDesc());
            holder.tvCreatedDate.setText(data.get(position).getNoticeCreatedDate());

            // Picasso loads the image asynchronously. A newer request for the same recycled
            // ImageView replaces the pending one.
            Picasso.with(NoticeboardActivity.this.context)
                    .load(data.get(position).getNoticeImagepathFull())
                    .into(holder.ivNoticeImage);

            return view;
        }

        class ViewHolder {
            TextView tvNoticeTitle;
            TextView tvNoticeDesc;
            TextView tvCreatedDate;
            ImageView ivNoticeImage;
        }

    }


}
