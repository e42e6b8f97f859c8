/*
 * Activity for creating or editing a calendar entry: title, description, date, start and end time,
 * reminder, location, classes, audience, SMS options and up to five attachments. onClick sends
 * each widget to a picker, dialog or child activity. Their results come back through
 * onActivityResult and are kept mostly in view tags and in the static attachment lists. On save,
 * create mode writes a local database row through insertData and starts SyncProcess when online;
 * edit mode (intent extra check) posts straight to the server, as a multipart upload when new
 * attachments exist. A successful response with API_key 123 schedules a reminder alarm and opens
 * EventDetails, while API_key 125 carries the class list for the selection dialog.
 */
package com.dordazo.calenderModule;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.calenderModule.adapter.AdapterCustomiseUploadData;
import com.dordazo.calenderModule.utill.AlarmReceiver;
import com.dordazo.calenderModule.utill.AlarmUtil;
import com.dordazo.calenderModule.utill.DataBaseHelper;
import com.dordazo.calenderModule.utill.MultipartRequestJson;
import com.dordazo.calenderModule.utill.RealPathUtil;
import com.dordazo.calenderModule.utill.SyncProcess;
import com.dordazo.classroom.utill.Constants;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.utils.CommonUtil;
import com.dordazo.common.utils.Utils;
import com.dordazo.webserviceConstant.AppController;

import droidninja.filepicker.FilePickerBuilder;

import java.io.File;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.dordazo.classroom.utill.CommonUtil.getPathFromURI;
import static com.dordazo.classroom.utill.CommonUtil.gettingFormat;
import static com.dordazo.classroom.utill.CommonUtil.localStorageDataImage;
import static com.dordazo.classroom.utill.CommonUtil.localStorageDataVideo;
import static com.dordazo.classroom.utill.CommonUtil.settingFormat;

/**
 * The activity is the click listener for every form widget and for the class dialog buttons, and
 * the Volley success and error listener for each DataRequest it sends, so onClick and onResponse
 * each dispatch on an id.
 */
public class AddEvent extends AppCompatActivity implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {
    /**
     * Several of these fields hold two values: the text shown to the user and a tag in machine
     * form that is sent to the server or database. Examples are the date tag from gettingFormat, a
     * start time tag such as 14:05:00, a class tag of comma-separated ids and an audience tag
     * holding a JSONArray.
     */
    EditText etAddEventDate, etAddEventTitle, etAddEventDescription, etAddEventClass,
            etAddEventCustomizeAudience, etAddEventStartTime, etAddEventEndTime, etAddEventLocation;
    /**
     * The notification tag holds a reminder code from 1 to 4, or blank for no reminder. The SMS
     * tag starts as "0" and is sent as send_sms.
     */
    public EditText etAddEventNotifications, etAddEventSms;
    CheckBox cbElementSendNonApp;
    Button btAddEventSave, btAddEventSaveLater, btAddEventImage, btAddeventVideo,
            btAddEventDocument, btAddEventAudio;
    ListView lvAddEventList, lvAddEvent;
    DataBaseHelper dbHelper;
    LinearLayout llAddEventClassAudience, llAddEventLastAll, llAddEventEndTime, llAddEventLocation;
    AdapterCustomiseUploadData adapter;
    private AlertDialog alert;
    /**
     * Parallel lists maintained by AdapterClass: classSelectesValues holds the chosen class names
     * and classSelectesValues1 the matching class ids at the same index, so both must be added to
     * and removed from together.
     */
    ArrayList<String> classSelectesValues, classSelectesValues1;
    TextView tvAddEventDescriptionCount, tvAddEventSms;
    CommonUtil commonUtil = new CommonUtil();
    /**
     * Markers stored in forConstantTime before Time() opens, so that updateTime knows whether the
     * picked time is the start or the end time.
     */
    private final int startTime = 1, endTime = 2;
    /**
     * Count of audience send flags equal to 1. It is reset when the audience screen opens, summed
     * in onActivityResult and multiplied by value to give total_sms.
     */
    int j=0;

    TextView tvAddEventStartTime;
    private int forConstantTime;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The audience
     * screen uses 0, and picker results that hold SELECTED_PHOTOS are handled under 233.
     */
    final int reqCodeForImage = 1;
    final int reqCodeForCaptureImage = 2;
    final int reqCodeForVideo = 3;
    final int reqCodeForCaptureVideo = 4;
    final int reqCodeForDocument = 5;
    final int reqCodeForMapImage = 6;
    final int reqCodeForAudio = 7;
    /**
     * These lists are static and therefore shared by every instance; onCreate replaces all three,
     * so each opening starts empty. uploadFileArray holds one object per new attachment (type,
     * file_path, file_name), and tempArraySelectFile holds the matching type word in the same
     * order.
     */
    public static JSONArray uploadFileArray;
    public static ArrayList<String> tempArraySelectFile;
    public static ArrayList<String> deletedFiles;
    TextView tvAddEventTime;
    /**
     * Number of SMS parts needed for the description, from countMsg; it is 1 when the description
     * is empty.
     */
    int value = 1;
    /**
     * Audience returned by CustomizeAudience last time; it is passed back on the next open with
     * checkJson set to true.
     */
    private JSONArray jsonArrayAudience;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_add_event);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        classSelectesValues = new ArrayList<>();
        classSelectesValues1 = new ArrayList<>();
        tempArraySelectFile = new ArrayList<>();
        deletedFiles = new ArrayList<>();

        btAddEventSaveLater = (Button) findViewById(R.id.btAddEventSaveLater);
        etAddEventDate = (EditText) findViewById(R.id.etAddEventDate);
        etAddEventTitle = (EditText) findViewById(R.id.etAddEventTitle);
        tvAddEventStartTime = (TextView) findViewById(R.id.tvAddEventStartTime);
        etAddEventDescription = (EditText) findViewById(R.id.etAddEventDescription);
        etAddEventClass = (EditText) findViewById(R.id.etAddEventClass);

        etAddEventStartTime = (EditText) findViewById(R.id.etAddEventStartTime);
        etAddEventEndTime = (EditText) findViewById(R.id.etAddEventEndTime);
        etAddEventNotifications = (EditText) findViewById(R.id.etAddEventNotifications);
        etAddEventSms = (EditText) findViewById(R.id.etAddEventSms);

        llAddEventClassAudience = (LinearLayout) findViewById(R.id.llAddEventClassAudience);
        etAddEventLocation = (EditText) findViewById(R.id.etAddEventLocation);
        etAddEventCustomizeAudience = (EditText) findViewById(R.id.etAddEventCustomizeAudience);
        btAddEventSave = (Button) findViewById(R.id.btAddEventSave);
        llAddEventLocation = (LinearLayout) findViewById(R.id.llAddEventLocation);
        llAddEventEndTime = (LinearLayout) findViewById(R.id.llAddEventEndTime);
        llAddEventLastAll = (LinearLayout) findViewById(R.id.llAddEventLastAll);
        tvAddEventTime = (TextView) findViewById(R.id.tvAddEventTime);
        tvAddEventDescriptionCount = (TextView) findViewById(R.id.tvAddEventDescriptionCount);
        tvAddEventSms = (TextView) findViewById(R.id.tvAddEventSms);
        lvAddEventList = (ListView) findViewById(R.id.lvAddEventList);
        lvAddEvent = (ListView) findViewById(R.id.lvAddEvent);
        btAddEventImage = (Button) findViewById(R.id.btAddEventImage);
        btAddeventVideo = (Button) findViewById(R.id.btAddEventVideo);
        btAddEventDocument = (Button) findViewById(R.id.btAddEventDocument);
        btAddEventAudio = (Button) findViewById(R.id.btAddEventAudio);
        cbElementSendNonApp = (CheckBox) findViewById(R.id.cbElementSendNonApp);
        // Defaults: a blank notification tag means no reminder, because notificationTime trims it
        // and skips the alarm. The SMS tag starts at "0".
        etAddEventNotifications.setTag(" ");
        etAddEventSms.setTag("0");

        btAddEventImage.setOnClickListener(this);
        btAddeventVideo.setOnClickListener(this);
        btAddEventDocument.setOnClickListener(this);
        btAddEventAudio.setOnClickListener(this);
        etAddEventDate.setOnClickListener(this);
        btAddEventSaveLater.setOnClickListener(this);
        etAddEventStartTime.setOnClickListener(this);
        etAddEventEndTime.setOnClickListener(this);
        etAddEventNotifications.setOnClickListener(this);
        etAddEventCustomizeAudience.setOnClickListener(this);
        etAddEventSms.setOnClickListener(this);
        etAddEventLocation.setOnClickListener(this);
        btAddEventSave.setOnClickListener(this);
        etAddEventClass.setOnClickListener(this);
        uploadFileArray = new JSONArray();

        // Note-type entries (note or schedule_type extra equal to 1 or 2) hide the start-time
        // label, the end time row and the location row, and they relabel the start field as a
        // plain time.
        if (getIntent().getIntExtra("note", 0) == 1 || getIntent().getIntExtra("note", 0) == 2 || getIntent().getIntExtra("schedule_type", 0) == 1 || getIntent().getIntExtra("schedule_type", 0) == 2) {
            tvAddEventStartTime.setVisibility(View.GONE);
            llAddEventEndTime.setVisibility(View.GONE);
            llAddEventLocation.setVisibility(View.GONE);
            if (getIntent().getIntExtra("note", 0) == 1 || getIntent().getIntExtra("schedule_type", 0) == 1) {
                getSupportActionBar().setTitle("Add Note");
            } else {
                getSupportActionBar().setTitle("Add Maran Nondh");
            }
            etAddEventStartTime.setHint("Select Time");
        }

        // Shows the SMS balance from the preference sms11, which is empty when the preference is
        // absent.
        tvAddEventSms.setText("Balance Sms : " + SharedPreferenceUtil.getString("sms11", ""));

        etAddEventDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable charSequence) {
                if (charSequence.length() > 0) {
                    tvAddEventDescriptionCount.setText((charSequence.length() + "/" + countMsg(charSequence.length())));
                    value = countMsg(charSequence.length());
                } else {
                    tvAddEventDescriptionCount.setText("0/1");
                    value = 1;
                }
            }
        });

        // Starts the form at today and the current time. mCalendar is already set here because
        // field initialisers run at construction, before onCreate, even though they are declared
        // at the end of the class.
        etAddEventDate.setTag(gettingFormat.format(mCalendar.getTime()));
        etAddEventDate.setText(settingFormat.format(mCalendar.getTime()));
        etAddEventStartTime.setText(new SimpleDateFormat("hh:mm aa").format(mCalendar.getTime()));

        // Converts the displayed 12-hour time into the 24-hour tag, so 02:30 PM becomes 14:30:00.
        // If parsing fails, the tag stays unset.
        try {
            Date date = new SimpleDateFormat("hh:mm aa").parse(etAddEventStartTime.getText().toString());
            etAddEventStartTime.setTag(new SimpleDateFormat("HH:mm:ss", Locale.US).format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Edit mode fills the form from the json extra and hides the class and audience row. It
        // keeps schedule_id in the title tag, which later serves as the schedule_id parameter and
        // as the key for a local update. Existing attachments go into lvAddEvent, separate from
        // lvAddEventList, which shows newly picked files.
        if (getIntent().getBooleanExtra("check", false)) {
            try {
                llAddEventClassAudience.setVisibility(View.GONE);
                JSONObject response = new JSONObject(getIntent().getStringExtra("json"));
                etAddEventTitle.setText(response.optString("title"));
                etAddEventTitle.setTag(response.optString("schedule_id"));
                etAddEventDescription.setText(response.optString("description"));
                etAddEventLocation.setText(response.optString("address"));
                if (!TextUtils.isEmpty(response.optString("e_lat")))
                    etAddEventLocation.setTag(response.optString("e_lat") + "_" + response.optString("e_long"));
                etAddEventDate.setText(settingFormat.format(gettingFormat.parse(response.optString("schedule_date"))));
                etAddEventDate.setTag(response.optString("schedule_date"));
                etAddEventStartTime.setText(new SimpleDateFormat("hh:mm aa").format(new SimpleDateFormat("HH:mm:ss").parse(response.optString("start_time"))));
                etAddEventStartTime.setTag(response.optString("start_time"));
                etAddEventNotifications.setTag(response.optString("notify_at"));
                // notify_at codes 1 to 4 use the same offsets that notificationTime applies. Any
                // other value leaves the text empty but still keeps the tag.
                switch (response.optInt("notify_at")) {
                    case 1:
                        etAddEventNotifications.setText("5 min Before");
                        break;
                    case 2:
                        etAddEventNotifications.setText("15 min Before");
                        break;
                    case 3:
                        etAddEventNotifications.setText("1 hour Before");
                        break;
                    case 4:
                        etAddEventNotifications.setText("1 day Before");
                        break;
                }

                etAddEventEndTime.setTag(response.optString("end_time"));
                etAddEventEndTime.setText(new SimpleDateFormat("hh:mm aa").format(new SimpleDateFormat("HH:mm:ss").parse(response.optString("end_time"))));
                JSONArray jsonArray=response.optJSONArray("attachment");
                adapter = new AdapterCustomiseUploadData(this, jsonArray, false,"AddEvent");
                lvAddEvent.setVisibility(View.VISIBLE);
                lvAddEvent.setAdapter(adapter);
                if(getIntent().getIntExtra("schedule_type", 0)==1){
                    getSupportActionBar().setTitle("Edit Note");
                }else if(getIntent().getIntExtra("schedule_type", 0)==2){
                    getSupportActionBar().setTitle("Edit Homework");
                }else {
                    getSupportActionBar().setTitle("Edit Event");
                }

            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the class list for the selection dialog; the reply reaches onResponse under API_key
     * 125. When offline, it opens the dialog from the JSON cached under class_list1, if that key
     * exists.
     */
    public void getClassList() {
        if (CommonUtil.isInternetAvailabel(this)) {
            String url = Constants.BASE_URL_CALENDER + "get_class_list.php";
            Map<String, String> params = new HashMap<>();
            params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()));
            params.put("api_key", "125");
            // Users whose role preference is 3 or 4 also send created=1.
            if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("3") || SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4")) {
                params.put("created", "1");
            }
            Log.i("params", params.toString());
            CommonUtil.showProgressDialog(this, "get data...");
            DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
            // 20-second timeout and no retries.
            dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(dataRequest, "getClassList");
        } else {
            try {
                if (SharedPreferenceUtil.contains("class_list1")) {
                    openClassSelectPopup(new JSONObject(SharedPreferenceUtil.getString("class_list1", "")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        CommonUtil.cancelProgressDialog();
        CommonUtil.internetError(AddEvent.this);
    }

    @Override
    public void onResponse(JSONObject response) {
        // Status 0 is treated as success and is routed by the API_key the server echoes: 123 after
        // saving an entry, 125 with the class list. Any other status shows the no-data message.
        if (response.optInt("status") == 0) {
            CommonUtil.cancelProgressDialog();
            switch (response.optInt("API_key")) {
                case 123:
                    notificationTime(response);
                    break;
                case 125:
                    openClassSelectPopup(response);
                    break;
            }
        } else {
            CommonUtil.noDataFound(this);
        }
    }

    /**
     * Runs after a successful save. It schedules a local reminder before the start time, then
     * opens the saved entry and closes this screen.
     */
    public void notificationTime(JSONObject response) {
        if (!TextUtils.isEmpty(((String) etAddEventNotifications.getTag()).trim())) {
            Intent alarmIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
            Calendar mCalendar = Calendar.getInstance();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The date tag and start time tag must together parse as yyyy-MM-dd HH:mm:ss.
            String dateTime = (String) etAddEventDate.getTag() + " " + (String) etAddEventStartTime.getTag();

            try {
                // The codes match the labels set in onCreate. For example, a start at 10:00:00
                // with code 2 fires at 09:45:00, and code 4 fires at the same time one day
                // earlier. A code outside 1 to 4 leaves mCalendar at the current time.
                switch (Integer.valueOf((String) etAddEventNotifications.getTag())) {
                    case 1:
                        mCalendar.setTime(df.parse(dateTime));
                        mCalendar.add(Calendar.MINUTE, -5);
                        break;
                    case 2:
                        mCalendar.setTime(df.parse(dateTime));
                        mCalendar.add(Calendar.MINUTE, -15);
                        break;
                    case 3:
                        mCalendar.setTime(df.parse(dateTime));
                        mCalendar.add(Calendar.HOUR, -1);
                        break;
                    case 4:
                        mCalendar.setTime(df.parse(dateTime));
                        mCalendar.add(Calendar.DATE, -1);
                        break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The alarm is keyed by the schedule_id that the server returns and carries the whole
            // response.
            AlarmUtil.setAlarm(getApplicationContext(), alarmIntent, response.optInt("schedule_id"), response, mCalendar);
        }
        Toast.makeText(this, response.optString("msg"), Toast.LENGTH_SHORT).show();
        // EventDetails receives the new id and, as compare, the schedule_type from the response.
        startActivity(new Intent(this, EventDetails.class).putExtra("eventId", response.optString("schedule_id")).putExtra("compare", response.optInt("schedule_type")));
        finish();
    }

    /**
     * Builds the class checklist dialog from the info array. OK and Cancel are routed to onClick,
     * which relies on alert being assigned here before either button is tapped.
     */
    public void openClassSelectPopup(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.optJSONArray("info");
            AlertDialog.Builder alertDialogs = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View dialog = inflater.inflate(R.layout.dialog_select_class, null);
            TextView btDialogClassOK = (TextView) dialog.findViewById(R.id.tvDialogClassOK);
            TextView btDialogClassCancel = (TextView) dialog.findViewById(R.id.tvDialogClassCancel);
            btDialogClassOK.setOnClickListener(this);
            btDialogClassCancel.setOnClickListener(this);
            ListView list_view = (ListView) dialog.findViewById(R.id.lvDialogClass);
            AdapterClass adapterClass = new AdapterClass(this, jsonArray);
            list_view.setAdapter(adapterClass);
            alertDialogs.setView(dialog);
            alertDialogs.setCancelable(true);
            alert = alertDialogs.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvDialogClassCancel:
                alert.dismiss();
                break;
            case R.id.tvDialogClassOK:
                // OK turns the selected classes into the class field. The text lists one name per
                // line, each with a white background span, and the tag holds the ids.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                int oldColor = 0;
                String[] colorArray = new String[classSelectesValues.size()];

                for (int i = 0; i < classSelectesValues.size(); i++) {
                    int newColor = generateRandomColor();

                    if (oldColor != newColor) {
                        oldColor = newColor;
                        colorArray[i] = classSelectesValues1.get(i).trim() + "@_" + newColor;
                        String s = (i == 0) ? classSelectesValues.get(i).trim() : ("\n" + classSelectesValues.get(i).trim());
                        SpannableString whiteSpannable = new SpannableString(s);
                        whiteSpannable.setSpan(new BackgroundColorSpan(Color.WHITE), 0, s.length(), 0);
                        builder.append(whiteSpannable);
                    }
                }

                etAddEventClass.setText(builder, TextView.BufferType.SPANNABLE);
                // ArrayList.toString is stripped of its brackets, so ids 12 and 15 become the tag
                // "12, 15"; the same string is passed as className to CustomizeAudience.
                String s = classSelectesValues1.toString().replace("[", "").replace("]", "");
                etAddEventClass.setTag(s);
                alert.dismiss();
                break;
            case R.id.etAddEventLocation:
                startActivityForResult(new Intent(this, GooglePlaces.class), reqCodeForMapImage);
                break;
            case R.id.etAddEventCustomizeAudience:
                // j is reset before a new audience selection so that onActivityResult counts from
                // zero.
                j=0;
                if (TextUtils.isEmpty(etAddEventClass.getText().toString())) {
                    Toast.makeText(this, "Please Select Group", Toast.LENGTH_SHORT).show();
                } else {
                    String className = classSelectesValues1.toString().replace("[", "").replace("]", "");
                    // A previous audience selection is passed back as a string, with checkJson
                    // telling the screen whether it is present.
                    startActivityForResult(new Intent(this, CustomizeAudience.class).putExtra("checkJson", jsonArrayAudience != null).putExtra("jsonArrayAudience", jsonArrayAudience == null ? "" : jsonArrayAudience.toString()).putExtra("className", className).putExtra("event", true), 0);
                }
                break;
            case R.id.etAddEventNotifications:
                Utils.Keyboard(this);
                CommonUtil.openDialogs(this, etAddEventNotifications, R.layout.dialog_add_event_notification, R.id.lvAddEventNotifications, false, true);
                break;
            case R.id.etAddEventSms:
                Utils.Keyboard(this);
                CommonUtil.openDialogs(this, etAddEventSms, R.layout.dialog_add_event_sms, R.id.lvAddEventSMS, false, false);
                break;
            case R.id.etAddEventClass:
                Utils.Keyboard(this);
                getClassList();
                break;
            case R.id.etAddEventDate:
                datePicker();
                break;
            case R.id.btAddEventImage:
                // The limit of five counts images, videos, documents and audio together, because
                // every type goes into uploadFileArray.
                if (uploadFileArray.length() < 5) {
                    imageUploadDialog(true);
                } else {
                    Toast.makeText(this, "Can't Add More Image", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btAddEventDocument:
                if (uploadFileArray.length() < 5) {
                    uploadDocument();
                } else {
                    Toast.makeText(this, "Can't Add More Document", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btAddEventAudio:
                if (uploadFileArray.length() < 5) {
                    uploadAudio();
                } else {
                    Toast.makeText(this, "Can't Add More Audio", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btAddEventVideo:
                if (uploadFileArray.length() < 5) {
                    imageUploadDialog(false);
                } else {
                    Toast.makeText(this, "Can't Add More Video", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btAddEventSaveLater:
                datePicker1();
                break;

            case R.id.etAddEventStartTime:
                // A new start time clears the end time, because updateTime accepts an end time
                // only if it is later than the start time shown.
                etAddEventEndTime.setText("");
                etAddEventEndTime.setTag("");
                if (TextUtils.isEmpty(etAddEventDate.getText().toString())) {
                    Toast.makeText(this, "First Select Date", Toast.LENGTH_SHORT).show();
                } else {
                    forConstantTime = startTime;
                    Time();
                }
                break;
            case R.id.etAddEventEndTime:
                if (!TextUtils.isEmpty(etAddEventStartTime.getText().toString())) {
                    forConstantTime = endTime;
                    Time();
                } else {
                    Toast.makeText(this, "First Select Start Time", Toast.LENGTH_SHORT).show();
                }
                break;
            // Fields are checked in this order and only the first missing one is reported. Edit
            // mode skips the class and audience checks, since that row is hidden, and the end time
            // is required only when the note extra is 0.
            case R.id.btAddEventSave:
                if (TextUtils.isEmpty(etAddEventTitle.getText().toString())) {
                    Toast.makeText(this, "Please Enter Title", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etAddEventDescription.getText().toString())) {
                    Toast.makeText(this, "Please Enter Description", Toast.LENGTH_SHORT).show();
                } else if (!getIntent().getBooleanExtra("check", false) && TextUtils.isEmpty(etAddEventClass.getText().toString())) {
                    Toast.makeText(this, "Please Select Group", Toast.LENGTH_SHORT).show();
                } else if (!getIntent().getBooleanExtra("check", false) && TextUtils.isEmpty(etAddEventCustomizeAudience.getText().toString())) {
                    Toast.makeText(this, "Please Select Audience", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etAddEventDate.getText().toString())) {
                    Toast.makeText(this, "Please Select Date", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etAddEventStartTime.getText().toString())) {
                    Toast.makeText(this, "Please Select Time", Toast.LENGTH_SHORT).show();
                } else if (getIntent().getIntExtra("note", 0) == 0 && TextUtils.isEmpty(etAddEventEndTime.getText().toString())) {
                    Toast.makeText(this, "Please Select EndTime", Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(etAddEventSms.getText().toString())) {
                    Toast.makeText(this, "Please Select Sms", Toast.LENGTH_SHORT).show();
                } else {
                    // Edit mode posts directly, as a multipart upload when new files exist. Create
                    // mode always stores the entry locally first and differs only in the message
                    // shown when offline.
                    if (getIntent().getBooleanExtra("check", false)) {
                        if (uploadFileArray.length() > 0) {
                            doUpload();
                        } else {
                            AddEvent();
                        }
                    } else {
                        if (CommonUtil.isInternetAvailabel(AddEvent.this)) {
                            Toast.makeText(AddEvent.this, "Data uploading in background", Toast.LENGTH_LONG).show();
                            insertData();
                        } else {
                            insertData();
                            Toast.makeText(AddEvent.this, "Data Saved when network connected it will sync automatically.", Toast.LENGTH_LONG).show();
                        }

                    }
                }
                break;
        }
    }

    /**
     * Splits a text length into 140-character SMS parts using integer division: 0 to 139 gives 1,
     * 140 gives 2 and 300 gives 3.
     */
    public int countMsg(int msg) {
        int div = msg / 140;
        return div + 1;
    }

    /**
     * Averages each random channel with white, so every channel lands in 127 to 255 and the colour
     * is light. For example, a random 100 gives (255 + 100) / 2 = 177. If anything throws, a fixed
     * light blue is used instead.
     */
    public int generateRandomColor() {
        int generateColor = 0;
        try {
            // This is the base color which will be mixed with the generated one
            final int baseColor = Color.WHITE;

            final int baseRed = Color.red(baseColor);
            final int baseGreen = Color.green(baseColor);
            final int baseBlue = Color.blue(baseColor);

            final int red = (baseRed + mRandom.nextInt(256)) / 2;
            final int green = (baseGreen + mRandom.nextInt(256)) / 2;
            final int blue = (baseBlue + mRandom.nextInt(256)) / 2;

            generateColor = Color.rgb(red, green, blue);
        } catch (Exception e) {
            e.printStackTrace();
            generateColor = Color.rgb(204, 229, 255);
        }
        return generateColor;
    }

    /**
     * Writes the chosen day into the shared mCalendar, so the picker reopens on the last chosen
     * date. Tags and text are updated together, just as in onCreate.
     */
    public void datePicker() {
        DatePickerDialog DatePicker1 = new DatePickerDialog(AddEvent.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker DatePicker, int year, int month, int dayOfMonth) {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, month);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                etAddEventDate.setTag(gettingFormat.format(mCalendar.getTime()));
                etAddEventDate.setText(settingFormat.format(mCalendar.getTime()));
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        // Setting the minimum to now minus one second blocks every earlier day while keeping today
        // selectable.
        DatePicker1.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        DatePicker1.show();
    }

    /**
     * Opens a 12-hour clock picker at the current time; the choice goes to updateTime, which reads
     * forConstantTime to decide which field it fills.
     */
    public void Time() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker = new TimePickerDialog(this, android.app.AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                updateTime(selectedHour, selectedMinute);
            }
        }, hour, minute, false);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

    /**
     * Builds the 12-hour display text and the 24-hour tag from the picker's 24-hour values. For
     * example, 0:05 shows 12:05 AM, 12:30 shows 12:30 PM and 14:05 shows 02:05 PM with the tag
     * 14:05:00.
     */
    private void updateTime(int hours, int mins) {
        String timeSet = "";
        int new_hour = hours;
        int new_min = mins;
        if (new_hour > 12) {
            new_hour -= 12;
            timeSet = "PM";
        } else if (new_hour == 0) {
            new_hour += 12;
            timeSet = "AM";
        } else if (new_hour == 12)
            timeSet = "PM";
        else
            timeSet = "AM";

        String minutes = "";
        if (new_min < 10)
            minutes = "0" + new_min;
        else
            minutes = String.valueOf(new_min);

        String hour = "";
        if (new_hour < 10)
            hour = "0" + new_hour;
        else
            hour = String.valueOf(new_hour);

        String timepickerTime = hour + ":" + minutes + " " + timeSet;
        if (forConstantTime == startTime) {
            try {
                // Only a date whose display text equals today's display text is checked against
                // the clock; any other date accepts any time.
                if (etAddEventDate.getText().toString().equalsIgnoreCase("" + settingFormat.format(Long.parseLong("" + System.currentTimeMillis())))) {
                    int newTime = Integer.valueOf(new SimpleDateFormat("HHmm").format(Long.parseLong("" + System.currentTimeMillis())));
                    // Both times become HHmm integers for the comparison. For example, a pick of
                    // 14:30 parses "1430" and gives 1430, which is accepted while the current time
                    // is 1415.
                    int selectTime = Integer.valueOf(new SimpleDateFormat("HHmm").format(new SimpleDateFormat("HHm").parse(hours + "" + mins + "")));

                    if (newTime > selectTime) {
                        Toast.makeText(this, "Select Time Should be Greater than current Time", Toast.LENGTH_SHORT).show();

                    } else {
                        // An equal HHmm is also rejected, so a start time on today must be at
                        // least one minute later than now.
                        if (new SimpleDateFormat("HHmm").format(Long.parseLong("" + System.currentTimeMillis())).equalsIgnoreCase(new SimpleDateFormat("HHmm").format(new SimpleDateFormat("HHm").parse(hours + "" + mins + "")))) {
                            Toast.makeText(this, "Select Time Should be Greater than current Time", Toast.LENGTH_SHORT).show();
                        } else {
                            etAddEventStartTime.setTag(String.format(Locale.US, "%02d:%02d:00", hours, mins));
                            etAddEventStartTime.setText(timepickerTime);
                        }
                    }
                } else {
                    etAddEventStartTime.setTag(String.format(Locale.US, "%02d:%02d:00", hours, mins));
                    etAddEventStartTime.setText(timepickerTime);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else if (forConstantTime == endTime) {
            long millisecondsText = 0;
            long millisecondsSetTime = 0;
            try {
                Date d = new SimpleDateFormat("hh:mm aa").parse(etAddEventStartTime.getText().toString());
                millisecondsText = d.getTime();

                Date d1 = new SimpleDateFormat("HH:mm").parse(hours + ":" + mins);
                millisecondsSetTime = d1.getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }

            Log.i("Condition", millisecondsText + "==>" + millisecondsSetTime);
            if (millisecondsText >= millisecondsSetTime) {
                Toast.makeText(this, "Select Time Should be Greater than Start Time", Toast.LENGTH_SHORT).show();
            } else {
                etAddEventEndTime.setTag(String.format(Locale.US, "%02d:%02d:00", hours, mins));
                etAddEventEndTime.setText(timepickerTime);
            }
        }
    }

    public void uploadDocument1() {
        if (Build.VERSION.SDK_INT <= 18) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, reqCodeForDocument);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/*");
            startActivityForResult(intent, reqCodeForDocument);
        }
    }

    /**
     * Multi-select document picker limited to the remaining slots: with 3 files already attached
     * it allows 2 more.
     */
    private void uploadDocument() {
        FilePickerBuilder.getInstance().setMaxCount(5-uploadFileArray.length())
                .setSelectedFiles(new ArrayList<String>())
                .setActivityTheme(R.style.FilePickerTheme)
                .pickDocument(this);
    }

    /**
     * Multi-select photo picker with the same remaining-slot limit as uploadDocument.
     */
    private void uploadPhotos() {
        FilePickerBuilder.getInstance().setMaxCount(5-uploadFileArray.length())
                .setSelectedFiles(new ArrayList<String>())
                .setActivityTheme(R.style.FilePickerTheme)
                .pickPhoto(this);
    }

    public void uploadAudio() {
        if (Build.VERSION.SDK_INT <= 18) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, reqCodeForAudio);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("audio/*");
            startActivityForResult(intent, reqCodeForAudio);
        }
    }

    /**
     * Shows capture, gallery or cancel for photos when check is true and for videos when it is
     * false. The click handler compares option text, so a label changed here must also be changed
     * in the checks below.
     */
    public void imageUploadDialog(final Boolean check) {
        CharSequence[] options;
        if (check) {
            options = new CharSequence[]{"Take Photo", "Choose from Gallery", "Cancel"};
        } else {
            options = new CharSequence[]{"Take Video", "Choose from Gallery", "Cancel"};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (check) {
            builder.setTitle("Choose Image!");
        } else {
            builder.setTitle("Choose Video!");
        }
        final CharSequence[] finalOptions = options;
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (finalOptions[item].equals("Take Photo")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(Intent.createChooser(intent, "Select Camera Picture"), reqCodeForCaptureImage);
                } else if (finalOptions[item].equals("Take Video")) {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    startActivityForResult(Intent.createChooser(intent, "Select File"), reqCodeForCaptureVideo);
                } else if (finalOptions[item].equals("Choose from Gallery")) {
                    // Gallery photos go through the multi-select picker, and gallery videos go
                    // through the system picker under reqCodeForVideo.
                    if (check) {
                        uploadPhotos();
                    } else {
                        if (Build.VERSION.SDK_INT <= 18) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("video/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            startActivityForResult(intent, reqCodeForVideo);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("video/*");
                            startActivityForResult(intent, reqCodeForVideo);
                        }
                    }
                } else if (finalOptions[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Stores a document as type 3 using the Uri string as its path, then records its type word.
     */
    public void addData(Uri selectedPdf) {
        addJsonObject(String.valueOf(selectedPdf), 3);
        tempArraySelectFile.add("document");
        Log.i("teamp Array", "" + tempArraySelectFile);
    }

    /**
     * Classifies a path by substring rather than suffix, so ".docx" is already caught by the
     * ".doc" test. Return codes are 1 for Word, 2 for PowerPoint, 3 for Excel, 4 for PDF and 0 for
     * anything else. For example, "report.pdf" returns 4.
     */
    public static int checkFile(String imagePath) {
        if (imagePath.contains(".doc") || imagePath.contains(".docx")) {
            return 1;
        } else if (imagePath.contains(".ppt") || imagePath.contains(".pptx")) {
            return 2;
        } else if (imagePath.contains(".xls") || imagePath.contains(".xlsx")) {
            return 3;
        } else if (imagePath.contains(".pdf")) {
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * Adds one attachment if it is under the size limit and rebuilds the new-file list. The caller
     * appends the matching type word to tempArraySelectFile.
     */
    public void addJsonObject(String realPath, int status) {
        try {
            File file = new File(realPath);
            // The size is truncated to whole megabytes, so a 4.9 MB file counts as 4 and is
            // accepted, while a 5.0 MB file counts as 5 and is rejected. A path with no readable
            // file has length 0 and passes.
            long fileSizeInMB = file.length() / 1024 / 1024;
            Log.i("Size", "" + fileSizeInMB);
            if (fileSizeInMB < 5) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", tempArraySelectFile);
                    jsonObject.put("type", status);
                    jsonObject.put("file_path", realPath);
                    jsonObject.put("file_name", realPath.substring(realPath.lastIndexOf("/") + 1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                uploadFileArray.put(jsonObject);
                Log.i("put in Array", "" + uploadFileArray);
                // A new adapter is built over the whole array on each addition, so the list always
                // reflects uploadFileArray.
                adapter = new AdapterCustomiseUploadData(AddEvent.this, uploadFileArray, true,"AddEvent");
                lvAddEventList.setAdapter(adapter);
            } else {
                Toast.makeText(AddEvent.this, "Can't Add More Then 5mb Video", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a new entry as a row in the local event table. It starts SyncProcess when online and
     * then closes the screen.
     */
    public void insertData() {
        // A seconds timestamp is stored as column_event_id.
        Long tsLong = System.currentTimeMillis() / 1000;
        String ext_key = tsLong.toString();
        dbHelper = new DataBaseHelper(this);
        ContentValues values = new ContentValues();
        values.put("addevent_id", com.dordazo.classroom.utill.CommonUtil.getID());
        values.put("addevent_userid", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(AddEvent.this).getUserId()));
        // The note extra sets the stored type: 1 stores "2", 2 stores "4", and anything else
        // stores "1". AddEvent() and doUpload use the same mapping.
        if (getIntent().getIntExtra("note", 0) == 1) {
            values.put("schdual_type", "2");
        } else if (getIntent().getIntExtra("note", 0) == 2) {
            values.put("schdual_type", "4");
        } else {
            values.put("schdual_type", "1");
        }
        values.put("addevent_date_id", (String) etAddEventDate.getTag());
        values.put("addevent_tital", etAddEventTitle.getText().toString());
        values.put("addevent_description", etAddEventDescription.getText().toString());
        values.put("addevent_startdate_id", (String) etAddEventStartTime.getTag());
        values.put("addevenet_send_sms", etAddEventSms.getTag().toString());
        values.put("addevenet_send_sms_non", cbElementSendNonApp.isChecked() ? "1" : "0");
        if (getIntent().getIntExtra("note", 0) == 0) {
            values.put("addevent_enddate_id", (String) etAddEventEndTime.getTag());
            // The location tag has the form latitude_longitude, as set by the place picker or the
            // edit json, and is split on the underscore.
            if (!TextUtils.isEmpty((String) etAddEventLocation.getTag())) {
                String[] separated = ((String) etAddEventLocation.getTag()).split("_");
                values.put("addevent_location_latitute", separated[0]);
                values.put("addevent_location_longitute", separated[1]);
                values.put("address", etAddEventLocation.getText().toString());
            }
        }
        values.put("column_event_id", ext_key);
        if (!TextUtils.isEmpty((String) etAddEventNotifications.getTag())) {
            values.put("addevent_notification_id", (String) etAddEventNotifications.getTag());
        }

        // Attachments are stored as the JSON text of uploadFileArray, together with the type
        // words.
        if (uploadFileArray.length() > 0) {
            values.put("attechment", uploadFileArray.toString());
            String s = tempArraySelectFile.toString().replace("[", "");
            s.replace("]", "");
            values.put("att_type", s);
        }
        values.put("edit", "0");

        values.put("addevenet_class_id", (String) etAddEventClass.getTag());
        Log.e("Class", "Class Detail:   " + etAddEventClass.getText().toString());
        values.put("addevent_class_name", etAddEventClass.getText().toString());
        //Save Event_Creator
        values.put("event_creator", SharedPreferenceUtil.getString("user_name", ""));

        // The audience tag is the JSONArray set in onActivityResult. It is wrapped with the SMS
        // flags into the data JSON.
        JSONArray obj = (JSONArray) etAddEventCustomizeAudience.getTag();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("info", obj);
            jsonObject.put("send_sms", (String) etAddEventSms.getTag());
            jsonObject.put("send_sms_non", cbElementSendNonApp.isChecked() ? "1" : "0");
            if (cbElementSendNonApp.isChecked()) {
                com.dordazo.classroom.utill.CommonUtil.eventCall("Dont send app sms checkbox");
            }
            values.put("data", jsonObject + "");
            // For example, a 300-character description (value 3) sent to 4 audience flags gives
            // total_sms 12.
            values.put("total_sms", value * j + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Params", "Params:" + values);
        commonUtil.insert(dbHelper, "event", values);
        if (CommonUtil.isInternetAvailabel(AddEvent.this)) {
            SyncProcess syncProcess = new SyncProcess(this, false);
            syncProcess.execute(this);
        }
        if (getIntent().getBooleanExtra("check", false)) {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * Updates the local row identified by the schedule_id kept in the title tag, starts a sync and
     * returns to CalenderActivity.
     */
    public void editEventData() {
        dbHelper = new DataBaseHelper(this);
        ContentValues values = new ContentValues();
        values.put("addevent_tital", etAddEventTitle.getText().toString());
        values.put("addevent_description", etAddEventDescription.getText().toString());
        values.put("addevent_date_id", (String) etAddEventDate.getTag());
        values.put("addevent_startdate_id", (String) etAddEventStartTime.getTag());
        values.put("addevent_notification_id", (String) etAddEventNotifications.getTag());
        commonUtil.update(dbHelper, "event", values, (String) etAddEventTitle.getTag());
        SyncProcess syncProcess = new SyncProcess(this, false);
        syncProcess.execute(this);
        startActivity(new Intent(this, CalenderActivity.class));
        finish();
    }

    /**
     * Sends the entry without files: to edit_schedule.php in edit mode, otherwise to
     * create_event_notes.php. The api_key 123 makes onResponse route the reply to
     * notificationTime.
     */
    public void AddEvent() {
        String urlType = null;
        if (getIntent().getBooleanExtra("check", false)) {
            urlType = "edit_schedule.php";
        } else {
            urlType = "create_event_notes.php";
        }
        String url = Constants.BASE_URL_CALENDER + urlType;
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(AddEvent.this).getUserId()));
        params.put("api_key", "123");
        if (getIntent().getIntExtra("note", 0) == 1) {
            params.put("schedule_type", "2");
        } else if (getIntent().getIntExtra("note", 0) == 2) {
            params.put("schedule_type", "4");
        } else {
            params.put("schedule_type", "1");
        }
        params.put("send_sms", (String) etAddEventSms.getTag());
        params.put("send_sms_non", cbElementSendNonApp.isChecked() ? "1" : "0");
        params.put("schedule_date", (String) etAddEventDate.getTag());
        params.put("title", etAddEventTitle.getText().toString());
        params.put("description", etAddEventDescription.getText().toString());
        params.put("start_time", (String) etAddEventStartTime.getTag());
        if (getIntent().getIntExtra("note", 0) == 0) {
            params.put("end_time", (String) etAddEventEndTime.getTag());
            if (!TextUtils.isEmpty((String) etAddEventLocation.getTag())) {
                String[] latlog = ((String) etAddEventLocation.getTag()).split("_");
                params.put("e_lat", latlog[0]);
                params.put("e_long", latlog[1]);
                params.put("address", etAddEventLocation.getText().toString());
            }
        }
        // A new id is generated as timestamp_key on each call.
        params.put("timestamp_key", com.dordazo.classroom.utill.CommonUtil.getID());
        if (!TextUtils.isEmpty((String) etAddEventNotifications.getTag())) {
            params.put("notify_at", (String) etAddEventNotifications.getTag());
        }
        // Edit mode sends the schedule id and del_attachments, a comma-separated string made from
        // deletedFiles. It also sets RESULT_OK before the request is sent.
        if (getIntent().getBooleanExtra("check", false)) {
            params.put("del_attachments", deletedFiles.toString().replace("[", "").replace("]", "").trim());
            params.put("schedule_id", (String) etAddEventTitle.getTag());
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);

        } else {
            params.put("class_id", (String) etAddEventClass.getTag());
            JSONArray obj = (JSONArray) etAddEventCustomizeAudience.getTag();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("info", obj);
                jsonObject.put("send_sms", (String) etAddEventSms.getTag());
                jsonObject.put("send_sms_non", cbElementSendNonApp.isChecked() ? "1" : "0");
                params.put("data", jsonObject + "");
                params.put("total_sms", value * j + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("params", "Params" + params.toString());
        // The progress dialog cannot be dismissed by the user; a 60-second timeout with no retries
        // applies.
        CommonUtil.showProgressDialogNotDismiss(this, "get data...");
        DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, this, this);
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(dataRequest, "Add Event");
    }

    /**
     * Probes a few mount names under /mnt for a writable directory by creating and deleting a
     * timestamped test folder. The last candidate checked decides path, and when none qualifies it
     * falls back to the primary external storage directory.
     */
    public static String getExternalSdCardPath() {
        String path = null;

        File sdCardFile = null;
        List<String> sdCardPossibleFile = Arrays.asList("external_sd", "ext_sd", "external", "extSdCard");
        for (String sdPosFile : sdCardPossibleFile) {
            File file = new File("/mnt/", sdPosFile);
            if (file.isDirectory() && file.canWrite()) {
                path = file.getAbsolutePath();
                String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
                File testWritable = new File(path, "test_" + timeStamp);
                if (testWritable.mkdirs()) {
                    testWritable.delete();
                } else {
                    path = null;
                }
            }
        }
        if (path != null) {
            sdCardFile = new File(path);
        } else {
            sdCardFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        }

        return sdCardFile.getAbsolutePath();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Multi-picker results: paths that isImageFile recognises become type 1 images, and
            // everything else goes through addData as documents. The list is rebuilt once after
            // the loop.
            case 233:
                if (resultCode == Activity.RESULT_OK) {
                    List<String> list = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            if (isImageFile(list.get(i))) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("type", 1);
                                    jsonObject.put("file_path", list.get(i));
                                    jsonObject.put("file_name", list.get(i).substring(list.get(i).lastIndexOf("/") + 1));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                uploadFileArray.put(jsonObject);
                                tempArraySelectFile.add("image");
                            } else {
                                addData(Uri.parse(list.get(i)));
                            }
                        }
                        adapter = new AdapterCustomiseUploadData(AddEvent.this, uploadFileArray, true,"AddEvent");
                        lvAddEventList.setAdapter(adapter);
                    }
                }
                break;
            case 0:
                // Keeps the returned audience and counts how many send flags are set. The loop
                // length comes from the returned array, but the flags are read at the same index
                // from CustomizeAudience.tempArray. A row with both the parent and student flags
                // set adds 2, so three rows with flags 1+0, 1+0 and 1+1 give 4.
                if (resultCode == Activity.RESULT_OK) {
                    String temArray = data.getStringExtra("array");
                    try {
                        jsonArrayAudience = new JSONArray(temArray);
                        for (int i = 0; i < jsonArrayAudience.length(); i++) {
                            if (CustomizeAudience.tempArray.optJSONObject(i).optString("parent_send_status").equalsIgnoreCase("1"))
                                j++;
                            if (CustomizeAudience.tempArray.optJSONObject(i).optString("student_send_status").equalsIgnoreCase("1"))
                                j++;
                        }
                        Log.i("Status", "" + j);
                        etAddEventCustomizeAudience.setTag(jsonArrayAudience);
                        etAddEventCustomizeAudience.setText(j + " Audience Selected");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // The place picker returns a display name and a latitude_longitude string, which later
            // code splits on the underscore.
            case reqCodeForMapImage:
                if (resultCode == Activity.RESULT_OK) {
                    etAddEventLocation.setText(data.getStringExtra("name"));
                    etAddEventLocation.setTag(data.getStringExtra("latlong"));
                }
                break;
            // A captured photo is read from the path that localStorageDataImage gives.
            case reqCodeForCaptureImage:
                if (resultCode == Activity.RESULT_OK) {
                    addJsonObject(localStorageDataImage(this), 1);
                    tempArraySelectFile.add("image");
                }
                break;
            case reqCodeForDocument:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedPdf = data.getData();
                    try {
                        // A document is accepted only if its resolved path has one of the known
                        // extensions; the original Uri, not the path, is stored.
                        switch (checkFile(getPathFromURI(this, selectedPdf))) {
                            case 0:
                                Toast.makeText(AddEvent.this, "Wrong file", Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                Toast.makeText(AddEvent.this, "Doc file", Toast.LENGTH_SHORT).show();
                                addData(selectedPdf);
                                break;
                            case 2:
                                Toast.makeText(AddEvent.this, "PPT file", Toast.LENGTH_SHORT).show();
                                addData(selectedPdf);
                                break;
                            case 3:
                                Toast.makeText(AddEvent.this, "Exel file", Toast.LENGTH_SHORT).show();
                                addData(selectedPdf);
                                break;
                            case 4:
                                Toast.makeText(AddEvent.this, "PDF file", Toast.LENGTH_SHORT).show();
                                addData(selectedPdf);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case reqCodeForVideo:
                if (resultCode == Activity.RESULT_OK) {
                    String realPath;
                    // The file path is resolved by API level, and the video is then stored as type
                    // 2.
                    if (Build.VERSION.SDK_INT < 11)
                        realPath = RealPathUtil.getRealPathFromURI_BelowAPI11(this, data.getData(), false);
                    else if (Build.VERSION.SDK_INT < 19)
                        realPath = RealPathUtil.getRealPathFromURI_API11to18(this, data.getData(), false);
                    else
                        realPath = getPathFromURI(this, data.getData());
                    addJsonObject(realPath, 2);
                    tempArraySelectFile.add("video");
                }
                break;
            case reqCodeForCaptureVideo:
                if (resultCode == Activity.RESULT_OK) {
                    addJsonObject(localStorageDataVideo(this), 2);
                    tempArraySelectFile.add("video");
                }
                break;
            case reqCodeForAudio:
                if (resultCode == Activity.RESULT_OK) {
                    addJsonObject(getPathFromURI(this, data.getData()), 4);
                    tempArraySelectFile.add("audio");
                    Log.i("audio", "" + tempArraySelectFile);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tests the MIME type guessed from the file name, so "a.jpg" gives image/jpeg and true, while
     * an unknown extension gives null and false.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.indexOf("image") == 0;
    }

    //Multi Part Uploading
    private void doUpload() {
        // Builds the upload file array from file_path in the same order as uploadFileArray and
        // tempArraySelectFile, so the types list lines up with the files.
        File[] file = new File[uploadFileArray.length()];
        for (int i = 0; i < uploadFileArray.length(); i++) {
            Log.i("file", uploadFileArray.optJSONObject(i).optString("file_path"));
            file[i] = new File(uploadFileArray.optJSONObject(i).optString("file_path"));
        }
        CommonUtil.showProgressDialogNotDismiss(this, "Wait...");
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(AddEvent.this).getUserId()));
        params.put("api_key", "123");
        params.put("send_sms", (String) etAddEventSms.getTag());
        params.put("send_sms_non", cbElementSendNonApp.isChecked() ? "1" : "0");
        if (getIntent().getIntExtra("note", 0) == 1) {
            params.put("schedule_type", "2");
        } else if (getIntent().getIntExtra("note", 0) == 2) {
            params.put("schedule_type", "4");
        } else {
            params.put("schedule_type", "1");
        }
        params.put("schedule_date", (String) etAddEventDate.getTag());
        params.put("title", etAddEventTitle.getText().toString());
        params.put("description", etAddEventDescription.getText().toString());
        params.put("start_time", (String) etAddEventStartTime.getTag());
        if (getIntent().getIntExtra("note", 0) == 0) {
            params.put("end_time", (String) etAddEventEndTime.getTag());
            if (!TextUtils.isEmpty((String) etAddEventLocation.getTag())) {
                String[] latlog = ((String) etAddEventLocation.getTag()).split("_");
                params.put("e_lat", latlog[0]);
                params.put("e_long", latlog[1]);
                params.put("address", etAddEventLocation.getText().toString());
            }
        }
        // The types are sent as a comma-separated string, for example "image, video".
        String s = tempArraySelectFile.toString().replace("[", "").replace("]", "");
        params.put("types", s);
        params.put("timestamp_key", com.dordazo.classroom.utill.CommonUtil.getID());
        params.put("notify_at", (String) etAddEventNotifications.getTag());
        if (getIntent().getBooleanExtra("check", false)) {
            params.put("del_attachments", deletedFiles.toString().replace("[", "").replace("]", "").trim());
            params.put("schedule_id", (String) etAddEventTitle.getTag());
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        } else {
            params.put("class_id", (String) etAddEventClass.getTag());
            JSONArray obj = (JSONArray) etAddEventCustomizeAudience.getTag();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("info", obj);
                jsonObject.put("send_sms", (String) etAddEventSms.getTag());
                jsonObject.put("send_sms_non", cbElementSendNonApp.isChecked() ? "1" : "0");
                params.put("data", jsonObject + "");
                params.put("total_sms", j + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.i("params", params.toString());
        Log.i("sms", (String) etAddEventSms.getTag());
        String s1 = null;
        if (getIntent().getBooleanExtra("check", false)) {
            s1 = "edit_schedule.php";
        } else {
            s1 = "create_event_notes.php";
        }


        // Posts the fields and files as a multipart request, with every file under the field name
        // attachment[] and the same endpoint choice as AddEvent().
        MultipartRequestJson multipartRequest = new MultipartRequestJson(Constants.BASE_URL_CALENDER + s1, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("response => ", response.toString());
                setResult(RESULT_OK);
                CommonUtil.cancelProgressDialog();
                try {
                    // getInt throws when status is missing; the catch then skips both the alarm
                    // and the failure toast.
                    if (response.getInt("status") == 0) {
                        notificationTime(response);
                    } else {
                        Toast.makeText(AddEvent.this, "Fail", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.cancelProgressDialog();
                CommonUtil.internetError(AddEvent.this);
            }
        }, file, params, "attachment[]");
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(multipartRequest, "doUpload");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown; the home-up arrow is still handled in
        // onOptionsItemSelected.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            // The action bar up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    @Override
    public void onBackPressed() {


        // In edit mode the caller receives RESULT_CANCELED. The checkCalender extra also reopens
        // CalenderActivity.
        super.onBackPressed();
        if (getIntent().getBooleanExtra("check", false)) {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
        }
        if (getIntent().getBooleanExtra("checkCalender", false)) {
            startActivity(new Intent(this, CalenderActivity.class));
        }
        finish();
    }

    /**
     * The random generator is seeded with the current time. mCalendar holds the selected date and
     * is changed only by datePicker.
     */
    final Random mRandom = new Random(System.currentTimeMillis());
    final Calendar mCalendar = Calendar.getInstance();

    /**
     * Shows a wheel picker for date and time with cyclic wheels. It starts at the current time,
     * which is also the maximum, so no later moment can be chosen.
     */
    private void datePicker1() {
        final Calendar calendar = Calendar.getInstance();
        com.jzxiang.pickerview.TimePickerDialog mDialogAll = new com.jzxiang.pickerview.TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(com.jzxiang.pickerview.TimePickerDialog timePickerView, long millseconds) {
                    }
                })
                .setCancelStringId("CANCEL")
                .setSureStringId("OK")
                .setTitleStringId("Select Date and Time")
                .setYearText("")
                .setMonthText("")
                .setDayText("")
                .setHourText("")
                .setMinuteText("")
                .setCyclic(true)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(ActivityCompat.getColor(this, R.color.primary))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(ActivityCompat.getColor(this, R.color.primary))
                .setWheelItemTextSize(12)
                .setMaxMillseconds(System.currentTimeMillis())
                .build();
        mDialogAll.show(getSupportFragmentManager(), "all");
    }


    /**
     * Checklist adapter for the class dialog. Every tick updates the activity's two parallel
     * selection lists directly, so the OK handler reads them without asking the adapter.
     */
    public class AdapterClass extends BaseAdapter {
        private JSONArray data;
        Activity activity;

        private LayoutInflater inflater = null;

        public AdapterClass(Activity activity, JSONArray data) {
            this.data = data;
            this.activity = activity;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.length();
        }

        public Object getItem(int position) {
            return data.optJSONObject(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are reused, so each bind sets the checkbox from classSelectesValues, matching
         * names without regard to case, rather than keeping its old state.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (convertView == null) {
                vi = inflater.inflate(R.layout.element_select_class, null);
            }
            final CheckBox cbElementClassName = (CheckBox) vi.findViewById(R.id.cbElementClassName);
            cbElementClassName.setVisibility(View.VISIBLE);
            final JSONObject object = data.optJSONObject(position);
            cbElementClassName.setText(object.optString("class_name"));
            cbElementClassName.setChecked(false);
            for (int i = 0; i < classSelectesValues.size(); i++) {
                if (classSelectesValues.get(i).equalsIgnoreCase(object.optString("class_name"))) {
                    cbElementClassName.setChecked(true);
                }
            }
            cbElementClassName.setTag(object.optString("class_id"));

            // A tap first removes any existing entry for the class from both lists at the same
            // index and then adds it again if the box is checked, so a class never appears twice.
            cbElementClassName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
}
