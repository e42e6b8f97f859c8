/*
 * Shows one calendar entry, found by the "eventId" intent extra, as an event, note or homework.
 * The user can answer 1, 2 or 3 through the radio buttons, open AddEvent to edit it, open
 * AudienceVisit or DeliveryReport, or delete it. onCreate picks the type from the "compare" extra,
 * colours the header, toolbar and controls, and calls getEventList, which POSTs a request or, when
 * offline, renders the copy cached in SharedPreferenceUtil. All three POST requests use this
 * activity as Volley listener, so onResponse tells them apart by the response's API_key.
 * jsonObject holds the last fetched details and is read by the edit and delete paths.
 */
package com.dordazo.calenderModule;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.ads.AdView;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.calenderModule.adapter.AdapterCustomiseUploadData;
import com.dordazo.calenderModule.utill.DeliveryReport;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.webserviceConstant.AppController;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and the success and error listener for every Volley
 * request it sends, so all responses arrive in onResponse and onErrorResponse.
 */
public class EventDetails extends AppCompatActivity implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {
    /**
     * Set only by a successful response with API_key 123. The edit click and delete() read it, and
     * it stays null when the screen was filled from the offline cache.
     */
    public JSONObject jsonObject;
    TextView tvEventDetailsDes, tvEventDetailsAddress, tvEventDetailsStartTime, tvEventDetailsTitle,
            tvEventDetailsDate, tvEventDetailsDescriptions, tvEventDetailsBy, tvEventDetailsCount, tvSMSDeduction;
    ListView lvEventDetails;
    ScrollView svEventDetails;
    LinearLayout llEventDetailsGoing, llEventDetailSMSText, llEventDetailsPeopleGoing, llEventDetailsAttachment, header, llEvetntDetailSmsStatus, llEventDetailsAddImage;
    RadioButton rbEventDetailsYes, rbEventDetailsNo, rbEventDetailsMaybe;
    CheckBox cbSMStoStudent, cbSMStoParant, cbSMStoNonApp;
    ImageView tvEventDetailsMap, iv_event_report;
    RadioGroup rgEventDetailsGroup;
    Toolbar tbcEventDetails;
    /**
     * The four colour resource ids added in onCreate, read by getRandomCard.
     */
    ArrayList<Integer> itemsimg = new ArrayList<>();
    /**
     * The delete menu item, looked up and hidden in onCreateOptionsMenu and made visible by
     * onResponse when can_delete is non-zero.
     */
    MenuItem register;
    private Random random = new Random();
    ImageView cvEventDetails;
    /**
     * One of "event", "note" or "homework", chosen in onCreate and passed to DeliveryReport as the
     * "EventType" extra.
     */
    String event_type;
    private boolean homework = false;
    /**
     * The values the "compare" intent extra may carry. A missing extra is read as event_display.
     */
    int event_display = 1, note_display = 2, homework_display = 4;
    MenuItem edit;

    private RelativeLayout ad_view_layout;
    private com.facebook.ads.AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_details);
        cvEventDetails = (ImageView) findViewById(R.id.cvEventDetails);
        svEventDetails = (ScrollView) findViewById(R.id.svEventDetails);
        ad_view_layout = (RelativeLayout) findViewById(R.id.ad_view_container);

        // The bottom ad is built only when the "ad_event_detail" preference is exactly "0"
        // (case-insensitive). Otherwise adView stays null.
        if (SharedPreferenceUtil.getString("ad_event_detail","").equalsIgnoreCase("0")) {
            adView = CommonUtil.facebookAdLayout(ad_view_layout, this, getString(R.string.event_detail_page_bottom_id));
        }


        // Lets the scroll view take focus before its children, so no child field grabs focus and
        // scrolls the page when it opens.
        svEventDetails.setFocusableInTouchMode(true);
        svEventDetails.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        tvEventDetailsDescriptions = (TextView) findViewById(R.id.tvEventDetailsDescriptions);
        tvEventDetailsStartTime = (TextView) findViewById(R.id.tvEventDetailsStartTime);
        tvEventDetailsAddress = (TextView) findViewById(R.id.tvEventDetailsAddress);
        tvEventDetailsDes = (TextView) findViewById(R.id.tvEventDetailsDes);
        tvEventDetailsDate = (TextView) findViewById(R.id.tvEventDetailsDate);
        tvEventDetailsTitle = (TextView) findViewById(R.id.tvEventDetailsTitle);
        tvEventDetailsBy = (TextView) findViewById(R.id.tvEventDetailsBy);
        lvEventDetails = (ListView) findViewById(R.id.lvEventDetails);
        tvEventDetailsCount = (TextView) findViewById(R.id.tvEventDetailsCount);
        rbEventDetailsYes = (RadioButton) findViewById(R.id.rbEventDetailsYes);
        rbEventDetailsNo = (RadioButton) findViewById(R.id.rbEventDetailsNo);
        rgEventDetailsGroup = (RadioGroup) findViewById(R.id.rgEventDetailsGroup);
        rbEventDetailsMaybe = (RadioButton) findViewById(R.id.rbEventDetailsMaybe);
        tvEventDetailsMap = (ImageView) findViewById(R.id.tvEventDetailsMap);
        llEventDetailsPeopleGoing = (LinearLayout) findViewById(R.id.llEventDetailsPeopleGoing);
        header = (LinearLayout) findViewById(R.id.header);
        tbcEventDetails = (Toolbar) findViewById(R.id.tbcEventDetails);
        llEventDetailsGoing = (LinearLayout) findViewById(R.id.llEventDetailsGoing);
        llEventDetailsAttachment = (LinearLayout) findViewById(R.id.llEventDetailsAttachment);
        llEventDetailsAddImage = (LinearLayout) findViewById(R.id.llEventDetailsAddImage);
        llEvetntDetailSmsStatus = (LinearLayout) findViewById(R.id.llEvetntDetailSmsStatus);
        llEventDetailSMSText = (LinearLayout) findViewById(R.id.llEventDetailSMSText);
        // The SMS status block, its three checkboxes and the report icon start hidden.
        // fillEventDetail shows them when the response warrants it.
        llEvetntDetailSmsStatus.setVisibility(View.GONE);
        iv_event_report = (ImageView)findViewById(R.id.iv_event_report);
        iv_event_report.setOnClickListener(this);
        iv_event_report.setVisibility(View.GONE);

        llEventDetailSMSText.setVisibility(View.GONE);
        tvSMSDeduction = (TextView) findViewById(R.id.tvSMSDeduction);

        cbSMStoStudent = (CheckBox) findViewById(R.id.cbSMStoStud);
        cbSMStoStudent.setVisibility(View.GONE);
        cbSMStoParant = (CheckBox) findViewById(R.id.cbSMSParants);
        cbSMStoParant.setVisibility(View.GONE);
        cbSMStoNonApp = (CheckBox) findViewById(R.id.cbSMSnonApp);
        cbSMStoNonApp.setVisibility(View.GONE);

        setSupportActionBar(tbcEventDetails);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        itemsimg.add(R.color.color1);
        itemsimg.add(R.color.color2);
        itemsimg.add(R.color.color3);
        itemsimg.add(R.color.color4);
        // A "compare" of 2 makes a note and 4 makes homework. Both hide the image row, the map and
        // the going row. Any other value, or no extra, is treated as an event.
        if (getIntent().getIntExtra("compare", event_display) == note_display || getIntent().getIntExtra("compare", event_display) == homework_display) {
            llEventDetailsAddImage.setVisibility(View.GONE);
            tvEventDetailsMap.setVisibility(View.GONE);
            llEventDetailsGoing.setVisibility(View.GONE);
            if (getIntent().getIntExtra("compare", event_display) == note_display) {
                tvEventDetailsDes.setText("Note Description");
                header.setBackgroundColor(ContextCompat.getColor(this, R.color.note));
                event_type = "note";
                CommonUtil.eventCall("Note detail  page");


            } else {
                header.setBackgroundColor(ContextCompat.getColor(this, R.color.homework));
                tvEventDetailsDes.setText("Homework");
                event_type = "homework";
                homework = true;
                CommonUtil.eventCall("Homework detail");
            }
        } else {
            event_type = "event";
            header.setBackgroundColor(ContextCompat.getColor(this, R.color.event));
            CommonUtil.eventCall("Event detail page");
        }

        llEventDetailsPeopleGoing.setOnClickListener(this);
        rbEventDetailsMaybe.setOnClickListener(this);
        rbEventDetailsYes.setOnClickListener(this);
        rbEventDetailsNo.setOnClickListener(this);
        cvEventDetails.setOnClickListener(this);
        
        // This cast relies on setBackgroundColor in the branch above, which leaves a ColorDrawable
        // on the header, so this step must come after it. The colour is then copied to the edit
        // button's shape background, the going row and the toolbar.
        int c = ((ColorDrawable) header.getBackground()).getColor();
        ((GradientDrawable) cvEventDetails.getBackground()).setColor(c);
        llEventDetailsGoing.setBackgroundColor(c);
        tbcEventDetails.setBackgroundColor(c);
        cvEventDetails.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_editor_border_color));
        // The first load always goes through getEventList, which picks network or cache.
        getEventList(getIntent().getStringExtra("eventId"));

        //show overflow menu in actionbar
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad view created in onCreate. It receives null when no ad was built.
        CommonUtil.destroyAdview(adView);
    }
    @Override
    public void onClick(View v) {
        // Each radio case first resets all three labels to white with color(), then paints the
        // chosen one in the header colour. The codes sent, 1 for yes, 2 for maybe and 3 for no,
        // are the same values fillEventDetail reads back from event_going_status.
        switch (v.getId()) {

            case R.id.cvEventDetails:
                // The stored schedule_type is passed on as a different "schedule_type" extra, and
                // as "note", which the editor's save reads. A stored 1 adds no extra, 2 sends 1,
                // and any other value sends 2. The editor runs with request code 1, and its result
                // is handled in onActivityResult.
                if (jsonObject.optInt("schedule_type") == 1) {
                    startActivityForResult(new Intent(this, AddEvent.class)
                            .putExtra("json", jsonObject.toString()).putExtra("check", true), 1);
                } else if (jsonObject.optInt("schedule_type") == 2) {
                    startActivityForResult(new Intent(this, AddEvent.class)
                            .putExtra("json", jsonObject.toString()).putExtra("check", true).putExtra("schedule_type", 1).putExtra("note", 1), 1);
                } else {
                    startActivityForResult(new Intent(this, AddEvent.class)
                            .putExtra("json", jsonObject.toString()).putExtra("check", true).putExtra("schedule_type", 2).putExtra("note", 2), 1);
                }
                break;

            case R.id.iv_event_report:
                startActivity(new Intent(this, DeliveryReport.class).putExtra("Check",true).putExtra("EventType",event_type));
                break;
            case R.id.llEventDetailsPeopleGoing:
                // Passes on the id this screen was opened with, not a field of jsonObject.
                startActivity(new Intent(this, AudienceVisit.class).putExtra("eventId", getIntent().getStringExtra("eventId")));
                break;
            case R.id.rbEventDetailsYes:
                color();
                updateGoingStatus("1");
                rbEventDetailsYes.setTextColor(((ColorDrawable) header.getBackground()).getColor());
                break;
            case R.id.rbEventDetailsMaybe:
                color();
                updateGoingStatus("2");
                rbEventDetailsMaybe.setTextColor(((ColorDrawable) header.getBackground()).getColor());
                break;
            case R.id.rbEventDetailsNo:
                // The request is only queued here and its response arrives later, so calling it
                // before color() gives the same result as in the other two cases.
                updateGoingStatus("3");
                color();
                rbEventDetailsNo.setTextColor(((ColorDrawable) header.getBackground()).getColor());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any RESULT_OK reloads the details, whatever the request code. A cancelled editor leaves
        // the screen as it was.
        if (resultCode == RESULT_OK) {
            getEventList(getIntent().getStringExtra("eventId"));

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets the three going labels to white, so that only the one then painted in the header
     * colour stands out.
     */
    public void color() {
        rbEventDetailsYes.setTextColor(ContextCompat.getColor(this, R.color.white));
        rbEventDetailsNo.setTextColor(ContextCompat.getColor(this, R.color.white));
        rbEventDetailsMaybe.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    /**
     * nextInt(3) yields 0, 1 or 2, so only the first three of the four colours in itemsimg can be
     * returned.
     */
    public int getRandomCard() {
        return itemsimg.get(random.nextInt(3));
    }

    //fetch event details, falling back to the cached copy when offline
    public void getEventList(String eventId) {
        // Online, this POSTs with api_key 123. onResponse matches that case, caches the response
        // under "event_detail" plus the id, and renders it. Offline, that cached copy is rendered
        // if present. With no cache nothing is shown, and a cache that fails to parse is only
        // logged.
        if (com.dordazo.common.utils.CommonUtil.isInternetAvailabel(this)) {
            String url = Constants.BASE_URL_CALENDER + "event_details.php";
            Map<String, String> params = new HashMap<>();
            // The stored "user_id" preference is used first, and the logged-in user's id is the
            // fallback when it is absent.
            params.put("user_id", SharedPreferenceUtil.getString("user_id",new CareerKhojjLogin(this).getUserId()));
            params.put("api_key", "123");
            params.put("event_id", eventId);
            // The progress dialog shown here is closed in onResponse or onErrorResponse, whichever
            // fires.
            com.dordazo.common.utils.CommonUtil.showProgressDialog(this, "get data...");
            DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
            // A 20 second timeout with zero retries, so a slow server yields one onErrorResponse
            // and no repeated request.
            dataRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(dataRequest, "getEventList");
        } else {
            if (SharedPreferenceUtil.contains("event_detail" + eventId)) {
                try {
                    fillEventDetail(new JSONObject(SharedPreferenceUtil.getString("event_detail" + eventId, "")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //update going status
    public void updateGoingStatus(String s) {
        String url = Constants.BASE_URL_CALENDER + "event_going.php";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id",new CareerKhojjLogin(this).getUserId()));
        // A response with API_key 124 makes onResponse call getEventList again, so the going count
        // and radio state come fresh from the server after each answer.
        params.put("api_key", "124");
        params.put("status", s);
        // s is the code chosen in onClick: "1", "2" or "3".
        params.put("event_id", getIntent().getStringExtra("eventId"));
        Log.i("update", params.toString());
        com.dordazo.common.utils.CommonUtil.showProgressDialog(this, "get data...");
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(dataRequest, "getEventList");
    }

    //delete
    public void delete() {
        String url = Constants.BASE_URL_CALENDER + "delete_event.php";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id",new CareerKhojjLogin(this).getUserId()));
        params.put("api_key", "130");
        // The id is taken from the fetched details, not the intent. optInt gives 0 when
        // schedule_id is absent, which then goes out as "0".
        params.put("event_id", "" + jsonObject.optInt("schedule_id"));
        Log.i("delete", params.toString());
        com.dordazo.common.utils.CommonUtil.showProgressDialog(this, "get data...");
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A response with API_key 130 makes onResponse open CalenderActivity, close this screen
        // and toast the server's msg.
        AppController.getInstance().addToRequestQueue(dataRequest, "getEventList");
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Every failed request, whether fetch, status update or delete, ends the same way: the
        // dialog closes and the internet error notice shows.
        com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
        com.dordazo.common.utils.CommonUtil.internetError(this);
    }

    @Override
    public void onResponse(JSONObject response) {
        com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
        // A status of 0 counts as success. Any other status, or none, since optInt then gives 0
        // only when the key is missing, goes to noDataFound.
        if (response.optInt("status") == 0) {
            Log.e("Event Detail", "Response:" + response);

            // Users whose "role" preference is "4" never get the delete item or edit button,
            // whatever the server allows. The check runs on every successful response, including
            // updates and deletes.
            if (!SharedPreferenceUtil.getString("role","0").equalsIgnoreCase("4")) {

                if (response.optInt("can_delete") != 0) {
                    register.setVisible(true);
                }
                if (response.optInt("can_edit") != 0) {
                    cvEventDetails.setVisibility(View.VISIBLE);
                }
            }

            switch (response.optInt("API_key")) {
                case 124:
                    getEventList(getIntent().getStringExtra("eventId"));
                    break;
                case 123:
                    // The raw response is kept both in memory for edit and delete and in
                    // preferences for the offline path of getEventList, and the preferences are
                    // saved before rendering.
                    jsonObject = response;
                    SharedPreferenceUtil.putValue("event_detail"+getIntent().getStringExtra("eventId"),response.toString());
                    SharedPreferenceUtil.save();
                    fillEventDetail(response);
                    break;
                case 130:
                    startActivity(new Intent(this, CalenderActivity.class));
                    finish();
                    Toast.makeText(this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        } else {
            com.dordazo.common.utils.CommonUtil.noDataFound(this);
        }
    }

    //     Filling EventDetail UI
    private void fillEventDetail(JSONObject response) {
        // Called with a fresh network response or the cached copy, so everything here must work
        // from the JSON alone. Missing keys become empty strings or 0 through the opt methods.
        tvEventDetailsTitle.setText(response.optString("title"));
        tvEventDetailsBy.setText("By : " + response.optString("create_by"));
        tvEventDetailsDescriptions.setText((response.optString("description")));
        tvEventDetailsAddress.setText(response.optString("address"));
        // The map image is requested at this measured width by 300 pixels. For example, a view 720
        // pixels wide asks for size=720x300.
        int width = tvEventDetailsMap.getMeasuredWidth();
        String creator = response.optString("creator_id");
     // The report icon is hidden for the user who created the entry and shown to everyone else.
     if(creator.equalsIgnoreCase(SharedPreferenceUtil.getString("user_id",new CareerKhojjLogin(this).getUserId()))){
         iv_event_report.setVisibility(View.GONE);
     } else {
         iv_event_report.setVisibility(View.VISIBLE);
     }

        // The SMS block appears only when can_sms is 1 and at least one of send_sms,
        // send_sms_parent and send_sms_none is non-empty.
        if(response.optInt("can_sms")==1 && (!(response.optString("send_sms").equalsIgnoreCase(""))
                ||!response.optString("send_sms_parent").equalsIgnoreCase("") ||  !(response.optString("send_sms_none").equalsIgnoreCase("")))
                ){

            llEventDetailSMSText.setVisibility(View.VISIBLE);
            tvSMSDeduction.setText("SMS Status : "+response.optString("sms_deducted"));
            llEvetntDetailSmsStatus.setVisibility(View.VISIBLE);
            // Each of the three flags follows one rule. An empty value hides its checkbox, "1"
            // shows it checked, and any other value shows it unchecked. For example, send_sms "0"
            // with send_sms_parent "" shows the student box unchecked and hides the parent box.
            if(response.optString("send_sms").equalsIgnoreCase("")){

                cbSMStoStudent.setVisibility(View.GONE);
            }

            else if(response.optString("send_sms").equalsIgnoreCase("1")){
                cbSMStoStudent.setChecked(true);
                cbSMStoStudent.setVisibility(View.VISIBLE);
            }
            else {
                cbSMStoStudent.setVisibility(View.VISIBLE);
                cbSMStoStudent.setChecked(false);
            }

            if(response.optString("send_sms_parent").equalsIgnoreCase("")){

                cbSMStoParant.setVisibility(View.GONE);
            }
            else if(response.optString("send_sms_parent").equalsIgnoreCase("1")){

                cbSMStoParant.setVisibility(View.VISIBLE);
                cbSMStoParant.setChecked(true);

            }else {
                cbSMStoParant.setVisibility(View.VISIBLE);
                cbSMStoParant.setChecked(false);
            }

            if(response.optString("send_sms_none").equalsIgnoreCase("")){
                cbSMStoNonApp.setVisibility(View.GONE);

            }
            else if(response.optString("send_sms_none").equalsIgnoreCase("1")){
                cbSMStoNonApp.setVisibility(View.VISIBLE);
                cbSMStoNonApp.setChecked(true);
            }
            else
            {
                cbSMStoNonApp.setVisibility(View.VISIBLE);
                cbSMStoNonApp.setChecked(false);

            }

        }

        // The marker is placed at "e_lat,e_long" as returned by the server, in the same text
        // stored in the tag below.
        String url = "https://maps.googleapis.com/maps/api/staticmap?" +
                "size=" + width + "x300" +
                "&zoom=" + "getZoom%28%29" + "" +
                "&markers=color:blue|" + response.optString("e_lat") + "," + response.optString("e_long") + "" +
                "&key=" + "YOUR_GOOGLE_MAPS_API_KEY";
        Picasso.with(getApplicationContext())
                .load(url)
                .error(R.drawable.ic_user_class)
                .placeholder(R.drawable.ic_user_class).into(tvEventDetailsMap);

        // The tag holds the coordinates that the click handler reads, so the handler always uses
        // the values from the latest fill.
        tvEventDetailsMap.setTag(response.optString("e_lat") + "," + response.optString("e_long"));
        tvEventDetailsMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tvEventDetailsMap.getTag() != null) {
                    StringTokenizer st = new StringTokenizer((String) tvEventDetailsMap.getTag(), ",");
                    // StringTokenizer skips empty tokens. With both coordinates empty the tag is
                    // just ",", which gives zero tokens, so the tap does nothing instead of
                    // failing on nextToken.
                    if (st.countTokens() < 2) return;
                    String uri = "google.navigation:q=" + st.nextToken() + "," + st.nextToken();
                    Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    // The navigation intent is started as a new task and is handled by whatever
                    // app resolves the google.navigation scheme.
                    mapsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mapsIntent);
                }
            }
        });


        SimpleDateFormat spf = new SimpleDateFormat("dd MMMM, yyyy");
        // A 12-hour clock with an AM/PM marker. For example, a start_time of "14:30:00" becomes
        // "02:30 PM".
        SimpleDateFormat spfstart = new SimpleDateFormat("hh:mm aa");

        String date_old = null, date_TimeEnd = null, date_Time = null;
        // The three parses run in order inside one try. If one fails, it and any later values stay
        // null, and string concatenation below then shows them as the text "null".
        try {
            date_old = spf.format(CommonUtil.gettingFormat.parse(response.optString("schedule_date")));
            spf = new SimpleDateFormat("HH:mm:ss");
            Date newDate = spf.parse(response.optString("start_time"));
            date_Time = spfstart.format(newDate);
            spf = new SimpleDateFormat("HH:mm:ss");
            newDate = spf.parse(response.optString("end_time"));
            date_TimeEnd = spfstart.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tvEventDetailsDate.setText(date_old);

        // Only events, where "compare" is 1 or absent, show a range such as "02:30 PM to 04:00
        // PM". Notes and homework show the start time alone. The tag mirrors the text.
        tvEventDetailsStartTime.setTag(date_Time + ((getIntent().getIntExtra("compare", event_display) == event_display) ? " to " + date_TimeEnd : ""));
        tvEventDetailsStartTime.setText(date_Time + ((getIntent().getIntExtra("compare", event_display) == event_display) ? " to " + date_TimeEnd : ""));
        tvEventDetailsCount.setText(response.optString("going_count"));

        // A status of 0 clears all three buttons. 1, 3 and 2 check yes, no and maybe, and paint
        // that label in the header colour. Any other value leaves the buttons unchanged.
        if (response.optInt("event_going_status") == 0) {
            rbEventDetailsYes.setChecked(false);
            rbEventDetailsNo.setChecked(false);
            rbEventDetailsMaybe.setChecked(false);
        } else {
            if (response.optInt("event_going_status") == 1) {
                rbEventDetailsYes.setChecked(true);
                rbEventDetailsYes.setTextColor(((ColorDrawable) header.getBackground()).getColor());
            } else {
                if (response.optInt("event_going_status") == 3) {
                    rbEventDetailsNo.setChecked(true);
                    rbEventDetailsNo.setTextColor(((ColorDrawable) header.getBackground()).getColor());
                } else {
                    if (response.optInt("event_going_status") == 2) {
                        rbEventDetailsMaybe.setChecked(true);
                        rbEventDetailsMaybe.setTextColor(((ColorDrawable) header.getBackground()).getColor());
                    }
                }
            }
        }

        // The attachment list sits inside a scroll view, so its height is set from its children to
        // show every row. With no attachments, or no array, the whole section is hidden.
        JSONArray jsonArray = response.optJSONArray("attachment");
        if (jsonArray != null && jsonArray.length() > 0) {

            llEventDetailsAttachment.setVisibility(View.VISIBLE);
            AdapterCustomiseUploadData adapter = new AdapterCustomiseUploadData(this, jsonArray, false, "EventDetails");
            lvEventDetails.setAdapter(adapter);
            com.dordazo.common.utils.CommonUtil.setListViewHeightBasedOnChildren(lvEventDetails);
            adapter.notifyDataSetChanged();
        } else {
            llEventDetailsAttachment.setVisibility(View.GONE);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_event_details1, menu);

        register = menu.findItem(R.id.action_delete);
        // Hidden until onResponse sees can_delete for a user whose role is not "4". It is looked
        // up here, so register is null before the menu exists.
        register.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            // Deletion needs a confirmation. Only "Yes" calls delete(), and both buttons close the
            // dialog.
            case R.id.action_delete:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setMessage("Are you sure you want to delete?");
                builder1.setCancelable(true);
                builder1.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                delete();
                                dialog.cancel();
                            }
                        });
                builder1.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert11 = builder1.create();
                alert11.show();
                break;

        }
        // The home case handles the back action above and then still falls through to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The extra finish() makes sure the activity closes even when the superclass does not
        // finish it.
        super.onBackPressed();
        finish();
    }
}
