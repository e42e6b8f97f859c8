/*
 * Shows a month calendar with a list of scheduled items per day, a class filter spinner in the
 * toolbar and a floating action menu that opens creation and analysis screens. A month change, a
 * resume, a refresh or an upload broadcast calls getEventList, which posts to the server when
 * online or reads that month's cached JSON from SharedPreferenceUtil when offline. The reply goes
 * through onResponse into filEventsList, which stores feature flags, rebuilds the menu, merges
 * locally stored events and marks through ListSorting, fills the RecyclerView through adapter and
 * schedules reminder alarms; fillSmallDate and callCLassName then redraw the day marks. The static
 * fields data, date and materialCalendarView carry the shown month's state between these steps,
 * and date must hold a yyyy-MM value before onResume parses it.
 */
package com.dordazo.calenderModule;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.appevents.AppEventsLogger;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.pwittchen.swipe.library.Swipe;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.activityViews.LoginActivity;
import com.dordazo.activityViews.MainActivity;
import com.dordazo.activityViews.SharedPreferenceClass;
import com.dordazo.activityViews.SplashPagerActivity;
import com.dordazo.calenderModule.Calender.CompactCalendarView;
import com.dordazo.calenderModule.adapter.AdapterCalenderRecycler;
import com.dordazo.calenderModule.utill.AlarmReceiver;
import com.dordazo.calenderModule.utill.AlarmUtil;
import com.dordazo.calenderModule.utill.CalendarDaysModel;
import com.dordazo.calenderModule.utill.DataBaseHelper;
import com.dordazo.calenderModule.utill.EventDecorator;
import com.dordazo.calenderModule.utill.SyncProcess;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.classroom.utill.DataRequest;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Constants;
import com.dordazo.common.StdSessionManager;
import com.dordazo.common.Utility;
import com.dordazo.common.utils.Utils;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.AppResources;
import com.dordazo.webserviceConstant.WakeLocker;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarUtils;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalenderActivity extends MainActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener {
	/**
	 * Shows one row per day group of data; the adapter is created once in adapter and only updated
	 * afterwards.
	 */
	RecyclerView calender_listview;
	TextView tvCalender, tvCalenderNoData;
	Toolbar toolbar;
	/**
	 * Day groups of the shown month, each an object with a "date" and an "events" array.
	 * filEventsList and ListSorting replace it, and adapter replaces it with a filtered copy when
	 * the activity was started with the "homework" extra.
	 */
	public static JSONArray data;
	/**
	 * Shown month in yyyy-MM form. onCreate sets it to the current month, onMonthChanged and the
	 * date picker update it, and onResume and datePicker parse it back, so it must stay in that
	 * form.
	 */
	public static String date;
	/**
	 * Zero-based month, set from the current date in onCreate and from the calendar's month in
	 * onMonthChanged.
	 */
	private static int curruntMonth;
	private static boolean shouldUpdate;
	Spinner spinner_layout;
	/**
	 * "MM" yields the two-digit month used as the cache key suffix and the month request
	 * parameter, "yyyy" the year parameter, "MMMM - yyyy" the month name and year sent to the day
	 * page, and "yyyy-MM" the form stored in date.
	 */
	SimpleDateFormat dateFormatForMonth1 = new SimpleDateFormat("MM"),
			dateFormatForYear = new SimpleDateFormat("yyyy", Locale.US),
			dateFormatForMonth = new SimpleDateFormat("MMMM - yyyy"),
			dateFormatForTitle1 = new SimpleDateFormat("yyyy-MM", Locale.US);
	public static CompactCalendarView compactCalendarView;
	FloatingActionButton fabCalenderNewNote, fabCalenderHomeWork,
			fabCalenderAttendance, fabCalenderNewEvent, fabCalenderExam,
			fabCalenderAttendanceAnalysis, fabCalenderProgressReport, fabCalenderExamAnalysis;
	LinearLayout llSpinnerToolbar;
	TextView textview_custom;
	ImageButton ivToolbarSpinner;
	FloatingActionMenu menu1;
	private Context mContext;
	/**
	 * Static so other code can reach the calendar; onDestroy clears it only when it still belongs
	 * to this instance, and makeEventDecore returns early when it is null.
	 */
	public static MaterialCalendarView materialCalendarView;
	/**
	 * Date last picked in the date picker; starts at the moment of creation and seeds the picker's
	 * first position.
	 */
	Calendar mCalendar;

	/**
	 * Menus shown with a staggered delay in onCreate; only menu1 is added, so the loop posts a
	 * single show.
	 */
	List<FloatingActionMenu> menus = new ArrayList<FloatingActionMenu>();
	Handler mUiHandler = new Handler();

	/**
	 * Maps each class name in the toolbar spinner to its class id, with "All" mapped to "0"; a
	 * repeated class name keeps the id of its last entry.
	 */
	private HashMap<String, String> spinnerMap = new HashMap<String, String>();
	/**
	 * Attendance records of the shown month from the reply's "attandance" array, or null when that
	 * array is empty; callCLassName filters them by class.
	 */
	JSONArray attendence = null;
	private ArrayAdapter spinnerAdapter;
	/**
	 * Institute names for the drawer spinner, appended to on each call of
	 * setInstituteDetailInDrawer.
	 */
	private List<String> insNameArrayList = new ArrayList<String>();
	private Swipe swipe;
	StdSessionManager session;
	private LinearLayoutManager mLinearLayoutManager;
	/**
	 * Each floating button closes the menu, then opens its screen only when its flag in
	 * SharedPreferenceUtil equals 1. filEventsList also shows a button for the value 2, so such a
	 * button is visible but a tap on it only shows the upgrade message from showMsgForDisable.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.fabCalenderNewNote:
					menu1.close(true);
					CommonUtil.eventCall("Create Note");
					if (SharedPreferenceUtil.getInt("showNote", 0) == 1) {
						// The "note" extra tells AddEvent which kind of item to create: 1 here, 2
						// for homework, and none for a plain event.
						startActivity(new Intent(CalenderActivity.this, AddEvent.class).putExtra("note", 1)
								.putExtra("checkCalender", true));
					} else {
						showMsgForDisable();
					}
					break;
				case R.id.fabCalenderHomeWork:
					menu1.close(true);
					if (SharedPreferenceUtil.getInt("showHomeWork", 0) == 1) {
						startActivity(new Intent(CalenderActivity.this, AddEvent.class).putExtra("note", 2)
								.putExtra("checkCalender", true));
					} else {
						showMsgForDisable();
					}
					break;

				case R.id.fabCalenderAttendance:
					menu1.close(true);
					if (SharedPreferenceUtil.getInt("showAttendence", 0) == 1) {
						startActivity(new Intent(CalenderActivity.this, Attendence.class));
					} else {
						showMsgForDisable();
					}
					break;
				case R.id.fabCalenderExam:
					menu1.close(true);
					CommonUtil.eventCall("Take Attendance");
					if (SharedPreferenceUtil.getInt("showExamMark", 0) == 1) {
						startActivity(new Intent(CalenderActivity.this, TakeExamMarks.class));
					} else {
						showMsgForDisable();
					}
					break;
				case R.id.fabCalenderNewEvent:
					menu1.close(true);
					CommonUtil.eventCall("Create event");
					if (SharedPreferenceUtil.getInt("showEvent", 0) == 1) {
						startActivity(new Intent(CalenderActivity.this, AddEvent.class)
								.putExtra("checkCalender", true));
					} else {
						showMsgForDisable();
					}
					break;
				case R.id.ivToolbarSpinner:
					// The arrow beside the toolbar title opens the class spinner's dropdown as if
					// the spinner itself was tapped.
					spinner_layout.performClick();
					break;
				case R.id.fabCalenderProgressReport:
					menu1.close(true);
					CommonUtil.eventCall("Result Analysis");
					if (SharedPreferenceUtil.getInt("showReport", 0) == 1) {
						startActivity(new Intent(CalenderActivity.this, ProgressReport.class));
					} else {
						showMsgForDisable();
					}
					break;
				case R.id.fabCalenderAttendanceAnalysis:
					menu1.close(true);
					CommonUtil.eventCall("Attendance Analysis");
					if (SharedPreferenceUtil.getInt("showAttAna", 0) == 1) {
						startActivity(new Intent(CalenderActivity.this, ViewAttendance.class));
					} else {
						showMsgForDisable();
					}
					break;
				case R.id.fabCalenderExamAnalysis:
					menu1.close(true);

					if (SharedPreferenceUtil.getInt("showExamAna", 0) == 1) {
						startActivity(new Intent(CalenderActivity.this, ExamAnalysis.class));
					} else {
						showMsgForDisable();
					}
					break;
				default:
					break;
			}

		}

	};
	/**
	 * Created on the first call of adapter that has data; later calls pass new data and the class
	 * id through updateAdapter.
	 */
	private AdapterCalenderRecycler adapterCalender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent and then inserted at index 0 of mDrawerLayout, so the calendar
		// content lies beneath the drawer.
		View calenderView = inflater
				.inflate(R.layout.activity_calender, null, false);
		mCalendar = Calendar.getInstance();
		/*
		 * Fetch offline class member and faculty info once per app run.
		 */
		if (Constants.CHECKONETIME) {
			Constants.CHECKONETIME = false;
			getOfflineData();
		}

		// Facebook push notification open tracking
		{
			final Intent intent = getIntent();
			// A "push" bundle in the launching intent is logged to the Facebook app events logger
			// as a push notification open, together with the intent action.
			final Bundle push = intent.getBundleExtra("push");
			if (push != null) {
				AppEventsLogger logger = AppEventsLogger.newLogger(this);
				logger.logPushNotificationOpen(push, intent.getAction());
			}
		}
		mDrawerLayout.addView(calenderView, 0);

		CommonUtil.eventCall("Calendar page");
		tvCalenderNoData = (TextView) findViewById(R.id.tvCalenderNoData);
		tvCalender = (TextView) findViewById(R.id.tvCalender);
		spinner_layout = (Spinner) findViewById(R.id.spinner_layout);
		llSpinnerToolbar = (LinearLayout) findViewById(R.id.llSpinnerToolbar);
		ivToolbarSpinner = (ImageButton) findViewById(R.id.ivToolbarSpinner);
		textview_custom = (TextView) findViewById(R.id.textview_custom);
		mContext = this;

		/*
		* Providing drawer a option to select institute if multi-institute facility is being used.
		 */
		if (Utility.isOnline(this)) {
			multiInstituteDetail();
		} else {
			setInstituteDetailInDrawer();
		}
		toolbar = (Toolbar) findViewById(R.id.tool_bar_custom);

		super.setSupportActionBar(toolbar);

		super.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (com.dordazo.common.utils.CommonUtil.isInternetAvailabel(this)) {
			// Background sync is started only when internet is available.
			SyncProcess syncProcess = new SyncProcess(this, false);
			syncProcess.execute(this);
		}

		fabCalenderHomeWork = (FloatingActionButton) findViewById(R.id.fabCalenderHomeWork);
		fabCalenderNewNote = (FloatingActionButton) findViewById(R.id.fabCalenderNewNote);
		fabCalenderNewEvent = (FloatingActionButton) findViewById(R.id.fabCalenderNewEvent);
		fabCalenderProgressReport = (FloatingActionButton) findViewById(R.id.fabCalenderProgressReport);
		fabCalenderAttendanceAnalysis = (FloatingActionButton) findViewById(R.id.fabCalenderAttendanceAnalysis);
		fabCalenderAttendance = (FloatingActionButton) findViewById(R.id.fabCalenderAttendance);
		fabCalenderExamAnalysis = (FloatingActionButton) findViewById(R.id.fabCalenderExamAnalysis);
		fabCalenderExam = (FloatingActionButton) findViewById(R.id.fabCalenderExam);

		calender_listview = (RecyclerView) findViewById(R.id.calender_listview);

		mLinearLayoutManager = new LinearLayoutManager(this);
		// With reverse layout adapter position 0 is drawn at the bottom, and stacking from the end
		// makes the items start from the bottom edge.
		mLinearLayoutManager.setReverseLayout(true);
		mLinearLayoutManager.setStackFromEnd(true);
		calender_listview.setLayoutManager(mLinearLayoutManager);
		// Nested scrolling is off and the size is not fixed, so the list grows with its content
		// inside the scrolling page.
		calender_listview.setNestedScrollingEnabled(false);
		calender_listview.setHasFixedSize(false);

		// FloatingActionMenu....
		menu1 = (FloatingActionMenu) findViewById(R.id.famCalender);

		fabCalenderNewNote.setOnClickListener(clickListener);
		fabCalenderHomeWork.setOnClickListener(clickListener);
		fabCalenderAttendanceAnalysis.setOnClickListener(clickListener);
		fabCalenderProgressReport.setOnClickListener(clickListener);
		fabCalenderNewEvent.setOnClickListener(clickListener);
		fabCalenderAttendance.setOnClickListener(clickListener);
		fabCalenderExam.setOnClickListener(clickListener);
		fabCalenderExamAnalysis.setOnClickListener(clickListener);
		textview_custom.setOnClickListener(clickListener);
		ivToolbarSpinner.setOnClickListener(clickListener);
		// The attendance analysis button starts out removed; filEventsList removes all buttons and
		// adds this one back only when its "showAttAna" flag is 1 or 2.
		menu1.removeMenuButton(fabCalenderAttendanceAnalysis);
		spinner_layout.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Child 0 is the view that shows the selected item; it is null before the spinner
				// is laid out, and then neither the styling nor callCLassName runs.
				if (((TextView) parent.getChildAt(0)) != null) {
					((TextView) parent.getChildAt(0))
							.setTextColor(ContextCompat.getColor(CalenderActivity.this, R.color.white));
					parent.getChildAt(0).setPadding(0, 0, 0, 0);
					((TextView) parent.getChildAt(0)).setGravity(Gravity.CENTER);
					callCLassName();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Registered here and unregistered in onDestroy; the action string must match the sender's
		// broadcast action exactly or reloads never arrive.
		IntentFilter filter = new IntentFilter("evetnt_upload");
		registerReceiver(uploadReceiver, filter);
		menu1.setOnMenuButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonUtil.eventCall("Calendar Plus Button");
				menu1.toggle(true);
			}
		});
		menus.add(menu1);

		// The button is hidden without animation and shown again with animation 600 ms later; each
		// further menu in the list would show 150 ms after the previous one.
		menu1.hideMenuButton(false);
		int delay = 600;
		for (final FloatingActionMenu menu : menus) {
			mUiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					menu.showMenuButton(true);
				}
			}, delay);
			delay += 150;
		}
		menu1.setClosedOnTouchOutside(true);

		// new calendar
		materialCalendarView = (MaterialCalendarView) findViewById(R.id.Material_Calendar);

		materialCalendarView.setHeaderTextAppearance(R.style.TextAppearance_AppCompat_Large);
		materialCalendarView.setDateTextAppearance(R.style.CalendarDateTextBold);
		materialCalendarView.setWeekDayTextAppearance(R.style.CalendarDateText);

		// tile width is one seventh of the screen width
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The screen width in dp is split into seven day columns. For example, 1080 pixels at
		// density 3 give 360 dp, and each tile is 360 / 7 = 51 dp wide after truncation.
		float dpWidth = displayMetrics.widthPixels / displayMetrics.density;

		int oneColumnWidth = (int) (dpWidth / 7);
		materialCalendarView.setTileHeightDp(34);
		materialCalendarView.setTileWidthDp((int) oneColumnWidth);
		materialCalendarView.setSelectedDate(CalendarDay.today());

		Calendar calStart = Calendar.getInstance();
		calStart.set(calStart.get(Calendar.YEAR), Calendar.JANUARY, 1);
		Calendar calEnd = Calendar.getInstance(); // current year
		calEnd.set(calEnd.get(Calendar.YEAR), Calendar.DECEMBER, 31);

		materialCalendarView.setShowOtherDates(4);
		shouldUpdate = true;

		// Accounts flagged "is_calender_only" with a role other than "4" see the stored institute
		// name as title; every other account sees the calendar title string.
		if (SharedPreferenceUtil.getString("is_calender_only", "0").equalsIgnoreCase("1")) {
			if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4"))
				textview_custom.setText(getString(R.string.calendar_title));
			else {
				String name = SharedPreferenceUtil.getString("institute_name", "");
				textview_custom.setText(name);
			}
		} else
			textview_custom.setText(getString(R.string.calendar_title));
		// The header title can be null, so the tap handler that opens datePicker is attached only
		// when it exists.
		TextView titleText = (TextView) materialCalendarView.getTitleText();

		if (titleText != null) {
			titleText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					datePicker();
				}
			});
		}
		curruntMonth = Calendar.getInstance().get(Calendar.MONTH);
		try {
			// The current month is formatted as "MMMM - yyyy", parsed back, and formatted again as
			// yyyy-MM; on a parse failure date keeps its previous static value.
			date = dateFormatForTitle1.format(dateFormatForMonth
					.parse(dateFormatForMonth.format(CalendarDay.from(
							Calendar.getInstance()).getDate())));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		try {
			// Cached month replies are keyed by "calender_module" plus the two-digit month, as
			// stored by onResponse from the reply's "month" field; without a cache entry data is
			// cleared so the list shows the no-data text.
			if (SharedPreferenceUtil.contains("calender_module"
					+ dateFormatForMonth1
					.format(dateFormatForTitle1.parse(date)))) {
				filEventsList(new JSONObject(SharedPreferenceUtil.getString(
						"calender_module"
								+ dateFormatForMonth1.format(dateFormatForTitle1
								.parse(date)), "")));
				fillSmallDate();
			} else
				data = null;

			// Fills the class spinner; online this runs a request whose reply reaches filClassList
			// through onResponse.
			getClassList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The drawer toggle is installed only for calendar-only accounts whose role is not "4";
		// the opened handler refreshes the drawer list each time.
		if (SharedPreferenceUtil.getString("is_calender_only", "0").equalsIgnoreCase("1")) {
			if (!SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4")) {
				// ActionBarDrawerToggle instance to control the drawer
				// animation, icon and opening/closing
				ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
						R.string.app_name, R.string.app_name) {
					@Override
					public void onDrawerClosed(View view) {
						super.onDrawerClosed(view);
						invalidateOptionsMenu();
					}

					@Override
					public void onDrawerOpened(View drawerView) {
						// refresh the drawer list
						CalenderActivity.super.updateDrawerList();
						invalidateOptionsMenu();
					}

				};

				// attach ActionBarDrawerToggle to the DrawerLayout
				mDrawerLayout.setDrawerListener(mDrawerToggle);
				// synchronize the icon with drawer state
				mDrawerToggle.syncState();
			}
		}

		String titleDate = CalendarUtils.getDay(Calendar.getInstance()) + "-"
				+ (CalendarUtils.getMonth(Calendar.getInstance()) + 1) + "-"
				+ CalendarUtils.getYear(Calendar.getInstance());
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

		try {
			dateFormat.parse(titleDate);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		materialCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
			// A tap on a day opens DatePage with a "date" extra made of the day number without a
			// leading zero, a space and the "MMMM - yyyy" text of that day.
			@Override
			public void onDateSelected(
					@NonNull MaterialCalendarView widget,
					@NonNull CalendarDay date, boolean selected) {
				widget.invalidateDecorators();
				Calendar cal = Calendar.getInstance();
				cal.setTime(date.getDate());
				Integer date11 = cal.get(Calendar.DAY_OF_MONTH);
				CommonUtil.eventCall("Date detail page");
				startActivity(new Intent(CalenderActivity.this, DatePage.class).putExtra(
						"date", date11 + " "
								+ dateFormatForMonth.format(date.getDate())));
			}
		});

		materialCalendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
			@Override
			public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

				// A new month updates date, resets the class filter to "All" and loads that month;
				// the toast appears only when internet is available.
				CalenderActivity.date = dateFormatForTitle1.format(date.getDate());
				spinner_layout.setSelection(0);
				if (Utility
						.isInternetAvailabel(CalenderActivity.this))
					Toast.makeText(CalenderActivity.this, "Month Data Loading..",
							Toast.LENGTH_SHORT).show();
				curruntMonth = date.getMonth();
				getEventList(dateFormatForMonth1.format(date.getDate()), dateFormatForYear.format(date.getDate()));
			}

		});
		Utils.setMaterialCalendarMode("Month");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		return super.dispatchTouchEvent(motionEvent);
	}

	/**
	 * Caches class member and faculty data for the roles listed, once the device is online. The
	 * "info" array is saved under a key that ends with the user id and "f_info" under a fixed key;
	 * request errors are ignored, and the request gets one attempt with a 60 second timeout.
	 */
	private void getOfflineData() {
		/*
		 * Cache class member and faculty info for offline use
		 */
		if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("2")
				|| SharedPreferenceUtil.getString("role", "0")
				.equalsIgnoreCase("1")
				|| SharedPreferenceUtil.getString("role", "0")
				.equalsIgnoreCase("2")
				|| SharedPreferenceUtil.getString("role", "0")
				.equalsIgnoreCase("5")) {
			if (Utility.isOnline(this)) {
				String url = (com.dordazo.classroom.utill.Constants.BASE_URL_CALENDER + "class_member_info_offline.php");
				Map<String, String> params = new HashMap<>();
				// The user id comes from preferences, with the login helper's id as fallback when
				// none is stored.
				params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()));
				params.put("api_key", "1");
				Log.i("params", params.toString());
				DataRequest dataRequest = new DataRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response.has("info"))
							SharedPreferenceUtil.putValue("class_member_offline1" + SharedPreferenceUtil.getString("user_id", ""), response.optJSONArray("info").toString());
						if (response.has("f_info")) {
							SharedPreferenceUtil.putValue("faculty_select_response", response.optJSONArray("f_info").toString());
						}
						SharedPreferenceUtil.save();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
				dataRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
						0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				AppController.getInstance().addToRequestQueue(dataRequest, "getClassList");
			}
		}
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public void setToolbar(Toolbar toolbar) {
		this.toolbar = toolbar;
	}

	/**
	 * Parses the text with CommonUtil.gettingFormat and returns epoch milliseconds, or 0 when
	 * parsing fails.
	 */
	public static Long getDate(String date) {
		Long l = 0L;
		try {
			l = CommonUtil.gettingFormat.parse(date)
					.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l;
	}

	/**
	 * Applies the toolbar class filter to the marks and the list. "All" redraws the marks of every
	 * day through fillSmallDate and shows every group with adapter(0). Any other class marks the
	 * dates of its attendance records: status 2 as "multi", status 3 as "homework", in dark red.
	 * It then passes the class id to adapter.
	 */
	public void callCLassName() {
		if (spinner_layout.getSelectedItem() != null) {
			if (!spinner_layout.getSelectedItem().toString().equalsIgnoreCase("")) {
				String name = spinner_layout.getSelectedItem().toString();
				tvCalender.setText("Summary of this month (" + name + ")");

				if (name.equalsIgnoreCase("All")) {
					if (data != null && data.length() > 0)
						fillSmallDate();
					adapter(0);
				} else {
					List<CalendarDaysModel> calendarDays = new ArrayList<CalendarDaysModel>();
					if (attendence != null && attendence.length() > 0) {
						JSONArray attendanceNewArray = new JSONArray();
						String id1 = spinnerMap.get(name);
						// Records whose class_id differs from the selected class, or whose status
						// is neither 2 nor 3, are skipped; a record with an unparseable date is
						// skipped too.
						for (int att = 0; att < attendence.length(); att++) {
							JSONObject Object_attendance = attendence.optJSONObject(att);
							if (Object_attendance.optString("class_id")
									.equalsIgnoreCase(id1)
									&& Object_attendance.optInt("status") == 2) {
								String dateString = Object_attendance.optString("date");
								attendanceNewArray.put(attendence.optJSONObject(att));
								DateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								try {
									CalendarDaysModel calDayModel = new CalendarDaysModel();
									Date date = sdf.parse(dateString);
									CalendarDay calDay = CalendarDay.from(date);
									calDayModel.setCalendarDay(calDay);
									calDayModel.setEvent("multi");
									calendarDays.add(calDayModel);
								} catch (ParseException w) {
									w.printStackTrace();
								}
							} else if (Object_attendance.optString("class_id")
									.equalsIgnoreCase(id1)
									&& Object_attendance.optInt("status") == 3) {

								String dateString = Object_attendance.optString("date");
								DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								try {
									Date date = sdf.parse(dateString);
									attendanceNewArray.put(attendence.optJSONObject(att));
									CalendarDaysModel calDayModel = new CalendarDaysModel();
									CalendarDay calDay = CalendarDay.from(date);
									calDayModel.setCalendarDay(calDay);
									calDayModel.setEvent("homework");
									calendarDays.add(calDayModel);
								} catch (ParseException w) {
									w.printStackTrace();
								}

							}
						}
					}
					// makeEventDecore clears earlier marks first, so a class without matching
					// records shows a calendar with no marks.
					makeEventDecore(calendarDays, ContextCompat.getColor(this, R.color.darkred), false);

					// Integer.valueOf requires the mapped class id to be numeric; a non-numeric id
					// throws NumberFormatException here.
					adapter(Integer.valueOf(spinnerMap.get(spinner_layout
							.getSelectedItem().toString())));
				}
			}
		}
	}

	public void showMsgForDisable() {
		Toast.makeText(getApplicationContext(),
				"You can't access this service please upgrade your account.",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Opens a date picker on the shown month and moves the calendar to the picked month by single
	 * steps. The one-element array lets the listener turn off its own flag, so the event list is
	 * requested from this listener only on the first date set per dialog.
	 */
	public void datePicker() {
		final Boolean[] yes = {true};
		DatePickerDialog DatePicker = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker DatePicker,
										  int year, int month,
										  int dayofmonth) {
						mCalendar.set(Calendar.YEAR, year);
						mCalendar.set(Calendar.MONTH, month);
						mCalendar.set(Calendar.DAY_OF_MONTH, dayofmonth);
						String datePickerTag = year + "-" + (month + 1);
						int steps;
						// Steps is the signed month distance between the pick and the shown month,
						// both zero-based. From month 10 of one year to month 1 of the next gives
						// 12 + 1 - 10 = 3, so goToNext runs three times; each step changes the
						// shown month, so the loop ends at 0.
						while ((steps = (year - materialCalendarView.getCurrentDate().getYear()) * 12 + month - materialCalendarView.getCurrentDate().getMonth()) != 0) {
							if (steps > 0)
								materialCalendarView.goToNext();
							else
								materialCalendarView.goToPrevious();
						}
						materialCalendarView.setSelectedDate(mCalendar.getTime());
						if (yes[0]) {
							getEventList("" + (month + 1), "" + year);
							yes[0] = false;
						}
						try {
							// The tag has an unpadded month, so "yyyy-M" reads it and "yyyy-MM"
							// writes it back; month 3 of a year becomes that year followed by
							// "-03".
							date = dateFormatForTitle1.format(new SimpleDateFormat("yyyy-M").parse(datePickerTag));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}, mCalendar
				.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar
				.get(Calendar.DAY_OF_MONTH));
		try {
			// Positions the picker on the year and month in date and on today's day of month; one
			// is subtracted because the picker counts months from zero.
			DatePicker.updateDate(Integer.valueOf(dateFormatForYear.format(new SimpleDateFormat("yyyy-MM").parse(date))), Integer.valueOf(dateFormatForMonth1.format(new SimpleDateFormat("yyyy-MM").parse(date))) - 1, Integer.valueOf(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		DatePicker.show();
	}

	/**
	 * Online, posts the class list request with api_key 125, adding "created" for roles "3" and
	 * "4", and shows a progress dialog that onResponse or onErrorResponse cancels. Offline, the
	 * last reply saved under "class_list1" is shown through filClassList, and nothing happens when
	 * no cache exists.
	 */
	public void getClassList() 
	{
		if (Utility.isOnline(this)) {
			String url = (com.dordazo.classroom.utill.Constants.BASE_URL_CALENDER + "get_class_list.php");
			Map<String, String> params = new HashMap<>();
			params.put("user_id", SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(
					this).getUserId()));
			params.put("api_key", "125");
			if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase(
					"3")
					|| SharedPreferenceUtil.getString("role", "0")
					.equalsIgnoreCase("4"))
				params.put("created", "1");
			Log.i("params", params.toString());
			com.dordazo.common.utils.CommonUtil.showProgressDialog(this,
                    "get data...");
			DataRequest dataRequest = new DataRequest(Request.Method.POST,
					url, params, this, this);
			// One attempt with a 20 second timeout; a timeout reaches onErrorResponse.
			dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
					0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			AppController.getInstance().addToRequestQueue(dataRequest,
					"getClassList");
		} else {
			try {
				if (SharedPreferenceUtil.contains("class_list1"))
					filClassList(new JSONObject(SharedPreferenceUtil.getString(
							"class_list1", "")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the events of the given month and year. Online the reply arrives in onResponse under
	 * API_key 126. Offline the cache key is "calender_module" plus the month string exactly as
	 * passed, and the class list is refilled just as in the online reply path.
	 */
	public void getEventList(String month, String year) {
		if (Utility.isOnline(this)) {
			String url = (com.dordazo.classroom.utill.Constants.BASE_URL_CALENDER + "all_schedules.php");
			Map<String, String> params = new HashMap<>();
			params.put("user_id",SharedPreferenceUtil.getString("user_id", new CareerKhojjLogin(this).getUserId()));
			params.put("api_key", "126");
			params.put("month", month);
			params.put("year", year);
			Log.i("params", params.toString());
			DataRequest dataRequest = new DataRequest(Request.Method.POST,
					url, params, this, this);
			dataRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
					0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			AppController.getInstance().addToRequestQueue(dataRequest,
					"getEventList");
		} else {
			Log.i("offline", "yes" + month);
			try {
				if (SharedPreferenceUtil.contains("calender_module" + month)) {
					Log.i("offline", "yes");
					filEventsList(new JSONObject(SharedPreferenceUtil.getString(
							"calender_module" + month, "")));
					fillSmallDate();

				} else
					data = null;
				getClassList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
		com.dordazo.common.utils.CommonUtil.internetError(this);
		menu1.setVisibility(View.GONE);
	}

	@Override
	public void onResponse(JSONObject response) {
		com.dordazo.common.utils.CommonUtil.cancelProgressDialog();
		if (response.optInt("status") == 0) {
			switch (response.optInt("API_key")) {
				case 125:
					SharedPreferenceUtil.putValue("class_list1",
							response.toString());
					SharedPreferenceUtil.save();
					filClassList(response);
					break;
				case 126:
					// The event reply also carries "remaining_sms", stored under "sms11", and is
					// cached under the month it names itself.
					SharedPreferenceUtil.putValue("sms11",
							response.optString("remaining_sms"));
					SharedPreferenceUtil.putValue("calender_module"
									+ response.optString("month"),
							response.toString());
					SharedPreferenceUtil.save();
					filEventsList(response);
					fillSmallDate();
					// After a month's events are shown, the class list is requested again, and its
					// reply rebuilds the spinner in filClassList.
					getClassList();
					break;
			}
		} else {
			llSpinnerToolbar.setVisibility(View.GONE);
			com.dordazo.common.utils.CommonUtil.noDataFound(this);
		}
	}

	/**
	 * Rebuilds the class spinner from the reply's "info" array, with "All" first, and resets
	 * spinnerMap. The reply is expected to contain that array. When the activity was started with
	 * the "check" extra, the class named by the "className" extra is selected, old marks are
	 * removed, and that class's marks are drawn.
	 */
	public void filClassList(JSONObject response) {
		JSONArray jsonArray = response.optJSONArray("info");
		String[] spinnerArray = new String[jsonArray.length() + 1];
		spinnerMap = new HashMap<>();
		spinnerArray[0] = "All";
		spinnerMap.put("All", "0");
		for (int k = 0; k < jsonArray.length(); k++) {
			JSONObject jsonObject = jsonArray.optJSONObject(k);
			spinnerArray[k + 1] = jsonObject.optString("class_name");
			spinnerMap.put(jsonObject.optString("class_name"),
					jsonObject.optString("class_id"));
		}

		ArrayAdapter adapter = new ArrayAdapter<>(
				this, R.layout.spinner_item, spinnerArray);

		spinner_layout.setAdapter(adapter);

		if (getIntent().getBooleanExtra("check", false) && spinnerArray.length > 0 && materialCalendarView != null) {
			spinner_layout.setSelection(Arrays.asList(spinnerArray).indexOf((getIntent().getStringExtra("className"))));
			materialCalendarView.removeDecorators();
			materialCalendarView.invalidateDecorators();
			callCLassName();
		}
	}

	/**
	 * Shows a month's event reply. The show_* flags are stored as 0, 1 or 2; the menu is rebuilt
	 * to show each button whose flag is 1 or 2, and it is hidden when all flags are 0 or the role
	 * is "4". The reply's days and attendance are then taken, local rows are merged in by
	 * ListSorting, the list is filled, and reminder alarms are scheduled.
	 */
	public void filEventsList(JSONObject jsonObject) {
		SharedPreferenceUtil.putValue("action",
				jsonObject.optInt("isAction"));
		SharedPreferenceUtil.putValue("showEvent",
				jsonObject.optInt("show_event"));
		SharedPreferenceUtil.putValue("showNote",
				jsonObject.optInt("show_note"));
		SharedPreferenceUtil.putValue("showAttendence",
				jsonObject.optInt("show_attendence"));
		SharedPreferenceUtil.putValue("showHomeWork",
				jsonObject.optInt("show_homework"));
		SharedPreferenceUtil.putValue("showExamMark",
				jsonObject.optInt("show_exammarks"));
		SharedPreferenceUtil.putValue("showReport",
				jsonObject.optInt("show_preport"));
		SharedPreferenceUtil.putValue("showExamAna",
				jsonObject.optInt("show_exam_analysis"));
		SharedPreferenceUtil.putValue("showAttAna",
				jsonObject.optInt("show_attendence_analysis"));
		SharedPreferenceUtil.save();

		// Role "4" hides the menu before the null check on menu1, so this branch needs the menu to
		// be bound already.
		if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase("4")) {
			menu1.setVisibility(View.GONE);
		} else {
			if (menu1 != null) {
				menu1.removeAllMenuButtons();
				if (SharedPreferenceUtil.getInt("showNote", 0) == 1
						|| SharedPreferenceUtil.getInt("showNote", 0) == 2)
					menu1.addMenuButton(fabCalenderNewNote);
				if (SharedPreferenceUtil.getInt("showEvent", 0) == 1
						|| SharedPreferenceUtil.getInt("showEvent", 0) == 2)
					menu1.addMenuButton(fabCalenderNewEvent);
				if (SharedPreferenceUtil.getInt("showAttendence", 0) == 1 || SharedPreferenceUtil.getInt("showAttendence", 0) == 2)
					menu1.addMenuButton(fabCalenderAttendance);
				if (SharedPreferenceUtil.getInt("showHomeWork", 0) == 1
						|| SharedPreferenceUtil.getInt("showHomeWork", 0) == 2)
					menu1.addMenuButton(fabCalenderHomeWork);
				if (SharedPreferenceUtil.getInt("showExamMark", 0) == 1
						|| SharedPreferenceUtil.getInt("showExamMark", 0) == 2)
					menu1.addMenuButton(fabCalenderExam);
				if (SharedPreferenceUtil.getInt("showReport", 0) == 1 || SharedPreferenceUtil.getInt("showReport", 0) == 2)
					menu1.addMenuButton(fabCalenderProgressReport);
				if (SharedPreferenceUtil.getInt("showAttAna", 0) == 1 || SharedPreferenceUtil.getInt("showAttAna", 0) == 2)
					menu1.addMenuButton(fabCalenderAttendanceAnalysis);
				if (SharedPreferenceUtil.getInt("showExamAna", 0) == 1 || SharedPreferenceUtil.getInt("showExamAna", 0) == 2)
					menu1.addMenuButton(fabCalenderExamAnalysis);
				if (SharedPreferenceUtil.getInt("showHomeWork", 0) == 0
						&& SharedPreferenceUtil.getInt("showEvent", 0) == 0
						&& SharedPreferenceUtil.getInt("showNote", 0) == 0
						&& SharedPreferenceUtil.getInt("showAttendence", 0)
						== 0
						&& SharedPreferenceUtil.getInt("showExamMark", 0) == 0
						&& SharedPreferenceUtil.getInt("showReport", 0) == 0
						&& SharedPreferenceUtil.getInt("showAttAna", 0) == 0
						&& SharedPreferenceUtil.getInt("showExamAna", 0) == 0)
					menu1.setVisibility(View.GONE);
				else
					menu1.setVisibility(View.VISIBLE);
			}
		}

		// A reply without "data" leaves data null, and the alarm loop below then has nothing to
		// read from.
		data = jsonObject.optJSONArray("data");

		if (jsonObject.optJSONArray("attandance").length() > 0)
			attendence = jsonObject.optJSONArray("attandance");
		else
			attendence = null;

		// Merges rows from the local event and marks tables into data before the list is drawn, so
		// unsynced items appear among the server's items.
		ListSorting();

		adapter(0);

		// For each event with a notify_at value, the reminder time is its start minus an offset: 1
		// is 5 minutes, 2 is 15 minutes, 3 is one hour, 4 is one day. Date and time are joined
		// without a space, which matches the "yyyy-MM-ddHH:mm:ss" pattern. For example, a 10:00:00
		// start with notify_at 2 gives 09:45:00.
		Calendar cal1 = Calendar.getInstance();
		for (int k = 0; k < data.length(); k++) {
			JSONArray jsonArray = data.optJSONObject(k).optJSONArray("events");
			for (int m = 0; m < jsonArray.length(); m++) {
				if (!TextUtils.isEmpty(jsonArray.optJSONObject(m).optString("notify_at"))) {
					try {
						cal1.setTime(new SimpleDateFormat("yyyy-MM-ddHH:mm:ss")
								.parse(jsonArray.optJSONObject(m).optString("schedule_date")
										+ jsonArray.optJSONObject(m).optString("start_time")));

						if (jsonArray.optJSONObject(m).optInt("notify_at") == 1)
							cal1.add(Calendar.MINUTE, -5);
						else if (jsonArray.optJSONObject(m).optInt("notify_at") == 2)
							cal1.add(Calendar.MINUTE, -15);
						else if (jsonArray.optJSONObject(m).optInt("notify_at") == 3)
							cal1.add(Calendar.HOUR, -1);
						else if (jsonArray.optJSONObject(m).optInt("notify_at") == 4)
							cal1.add(Calendar.DATE, -1);

					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Only reminders still in the future and with a non-zero notify_at are handed
					// to notificationTime.
					if (System.currentTimeMillis() < cal1.getTimeInMillis() && jsonArray.optJSONObject(m).optInt("notify_at") != 0)
						notificationTime(this, jsonArray.optJSONObject(m));



				}
			}
		}
	}

	/**
	 * Shows data in the list, or the no-data text when data is null or empty; k is the class id to
	 * filter by, 0 for all. With the "homework" extra, only day groups holding at least one event
	 * of schedule_type "4" are kept. Because data itself is replaced, the filter also holds for
	 * later calls.
	 */
	public void adapter(int k) {
		if (data != null && data.length() > 0) {
			tvCalenderNoData.setVisibility(View.GONE);
			calender_listview.setVisibility(View.VISIBLE);
			if (getIntent().getBooleanExtra("homework", false)) {
				JSONArray dataNew = new JSONArray();
				for (int i = 0; i < data.length(); i++) {
					JSONArray jsonArray = data.optJSONObject(i).optJSONArray("events");
					Boolean check = false;
					for (int m = 0; m < jsonArray.length(); m++) {
						if (jsonArray.optJSONObject(m).optString("schedule_type").equalsIgnoreCase("4")) {
							check = true;
							break;
						} else
							check = false;
					}
					if (check)
						dataNew.put(data.optJSONObject(i));
				}
				data = dataNew;
			}
			if (adapterCalender == null) {
				adapterCalender = new AdapterCalenderRecycler(CalenderActivity.this, data, k, getIntent().getBooleanExtra("homework", false), calender_listview);
				calender_listview.setAdapter(adapterCalender);

			} else {
				adapterCalender.updateAdapter(data, k);

			}

		} else {
			calender_listview.setVisibility(View.GONE);
			tvCalenderNoData.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Search opens only when the month has day groups. Refresh resets the class filter and
		// reloads the current calendar month, not the month on screen. Home mirrors onBackPressed,
		// except that a calendar-only account of role "4" opens ParentDashboard without finishing
		// this screen.
		switch (item.getItemId()) {
			case R.id.action_search_1:
				if (data != null && data.length() > 0)
					startActivity(new Intent(this, Search.class));
				else
					Toast.makeText(this, "No Data", Toast.LENGTH_SHORT).show();

				return true;
			case R.id.action_refresh:
				spinner_layout.setSelection(0);
				getEventList(dateFormatForMonth1.format(CalendarDay.from(
						Calendar.getInstance()).getDate()), dateFormatForYear
						.format(CalendarDay.from(Calendar.getInstance())
								.getDate()));
				break;
			case android.R.id.home:
				if (SharedPreferenceUtil.getString(
						"is_calender_only", "0").equalsIgnoreCase("1")) {
					if (SharedPreferenceUtil.getString("role", "0")
							.equalsIgnoreCase("4"))
						startActivity(new Intent(this, ParentDashboard.class));
					else
						backPressFinish();
				} else {
					if (SharedPreferenceUtil.getString("role", "0")
							.equalsIgnoreCase("4")) {
						startActivity(new Intent(this, ParentDashboard.class));
						finish();
					} else
						finish();
				}
				break;
			case R.id.action_report:
				startActivity(new Intent(this, ProgressReport.class));
				break;
			case R.id.action_logout:
				// Logout clears the session through StdSessionManager, then opens the splash pager
				// and finishes this screen.
				session = new StdSessionManager(getApplicationContext());
				session.logoutUser();
				startActivity(new Intent(getApplicationContext(), SplashPagerActivity.class));
				finish();
				break;
			default:
				// Invoke the superclass to handle it.
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Draws a green mark on each day of data while the spinner shows "All" at position 0. A day
	 * with exactly one event gets a type from its schedule_type: 1 event, 2 note, 3 result, 4
	 * homework, and any other value an empty type. A day with more events is "multi". Days with
	 * unparseable dates are skipped.
	 */
	public void fillSmallDate() {
		if (data != null && data.length() > 0) {
			List<CalendarDaysModel> calendarDays = new ArrayList<>();
			for (int j = 0; j < data.length(); j++) {
				CalendarDaysModel calModel = new CalendarDaysModel();
				String event_type = "";
				JSONObject jsonObjectData = data.optJSONObject(j);
				JSONArray jsonArray1 = jsonObjectData.optJSONArray("events");
				// The day's first event is expected to have a non-empty "class_list"; the read
				// class id itself is not kept.
				jsonObjectData.optJSONArray("events").optJSONObject(0)
						.optJSONArray("class_list").optJSONObject(0)
						.optString("class_id");
				if (spinner_layout.getSelectedItemPosition() == 0) {
					if (jsonArray1 != null && jsonArray1.length() == 1) {
						JSONObject jsonObject1 = jsonArray1.optJSONObject(0);
						if (jsonObject1.optInt("schedule_type") == 1)
							event_type = "event";
						else if (jsonObject1.optInt("schedule_type") == 2)
							event_type = "note";
						else if (jsonObject1.optInt("schedule_type") == 4)
							event_type = "homework";
						else if (jsonObject1.optInt("schedule_type") == 3)
							event_type = "result";
					} else
						event_type = "multi";
					String dateString = jsonObjectData.optString("date");
					DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					try {
						Date date = sdf.parse(dateString);
						CalendarDay calDay = CalendarDay.from(date);
						calModel.setCalendarDay(calDay);
						calModel.setEvent(event_type);
						calendarDays.add(calModel);
					} catch (ParseException w) {
						w.printStackTrace();
					}
				}
			}
			makeEventDecore(calendarDays, ContextCompat.getColor(this, android.R.color.holo_green_dark), true);
		}
	}

	/**
	 * Reloads on every return to this screen, so events added elsewhere show up. The month and
	 * year come from date.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// onCreate only shows the cached month, so this call sends the first online event request
		// after creation and reloads the month on every later return.
		try {
			spinner_layout.setSelection(0);
			getEventList(dateFormatForMonth1.format(dateFormatForTitle1.parse(date)), dateFormatForYear
					.format(dateFormatForTitle1.parse(date)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Schedules one reminder alarm for an event through AlarmUtil, with the event's schedule_id as
	 * the alarm id. The time is schedule_date and start_time joined by a space, minus the offset
	 * for notify_at (1 is 5 minutes, 2 is 15 minutes, 3 is one hour, 4 is one day, any other
	 * number 5 minutes). An empty notify_at or an unparseable date leaves the time at the current
	 * moment.
	 */
	public static void notificationTime(Context c, JSONObject response) {
		Intent alarmIntent = new Intent(c, AlarmReceiver.class);
		Calendar mCalendar = Calendar.getInstance();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateTime = response.optString("schedule_date") + " " + response.optString("start_time");
		if (!TextUtils.isEmpty(response.optString("notify_at").trim())) {
			try {
				// A notify_at that is not a whole number throws NumberFormatException here, which
				// the ParseException handler does not catch.
				switch (Integer.valueOf(response.optString("notify_at"))) {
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

					default:
						mCalendar.setTime(df.parse(dateTime));
						mCalendar.add(Calendar.MINUTE, -5);
						break;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		AlarmUtil.setAlarm(c, alarmIntent, response.optInt("schedule_id"), response, mCalendar);
	}

	@Override
	public void onBackPressed() {

		if (SharedPreferenceUtil.getString("is_calender_only", "0")
				.equalsIgnoreCase("1")) {
			if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase(
					"4")) {
				startActivity(new Intent(this, ParentDashboard.class));
				finish();
			} else
				backPressFinish();
		} else {

			if (SharedPreferenceUtil.getString("role", "0").equalsIgnoreCase(
					"4")) {
				startActivity(new Intent(this, ParentDashboard.class));
				finish();
			} else
				finish();
		}

	}

	/*
 * synched data
 */
	private JSONArray getEventsFromDB() {

		JSONArray events = new JSONArray();
		{
			try {
				DataBaseHelper dbHelper = null;
				Cursor cursor = null;
				try {
					dbHelper = new DataBaseHelper(this);
					String queryStoreOrder = "SELECT * FROM event";
					com.dordazo.common.utils.CommonUtil commonUtil = new com.dordazo.common.utils.CommonUtil();
					cursor = commonUtil.rawQuery(dbHelper, queryStoreOrder);
					if (cursor != null && cursor.getCount() > 0) {
						for (int i = 0; i < cursor.getCount(); i++) {
							JSONObject mainObject = new JSONObject();
							try {
								mainObject.put("schedule_date", cursor.getString(cursor.getColumnIndexOrThrow("addevent_date_id")));
								mainObject.put("schedule_type", cursor.getString(cursor.getColumnIndexOrThrow("schdual_type")));
								mainObject.put("title", cursor.getString(cursor.getColumnIndexOrThrow("addevent_tital")));
								mainObject.put("description", cursor.getString(cursor.getColumnIndexOrThrow("addevent_description")));
								mainObject.put("start_time", cursor.getString(cursor.getColumnIndexOrThrow("addevent_startdate_id")));
								mainObject.put("end_time", cursor.getString(cursor.getColumnIndexOrThrow("addevent_enddate_id")));
								mainObject.put("e_lat", cursor.getString(cursor.getColumnIndexOrThrow("addevent_location_latitute")));
								mainObject.put("e_long", cursor.getString(cursor.getColumnIndexOrThrow("addevent_location_longitute")));
								mainObject.put("notify_at", cursor.getString(cursor.getColumnIndexOrThrow("addevent_notification_id")));
								mainObject.put("create_by", cursor.getString(cursor.getColumnIndexOrThrow("event_creator")));
								mainObject.put("timestamp_key", cursor.getString(cursor.getColumnIndexOrThrow("addevent_id")));
								mainObject.put("ID", "");
								mainObject.put("edit", true);
								mainObject.put("schedule_id", "");
								JSONArray class_list = new JSONArray();
								JSONObject classObject = new JSONObject();
								classObject.put("class_id", cursor.getString(cursor.getColumnIndexOrThrow("addevenet_class_id")));
								classObject.put("class_name", cursor.getString(cursor.getColumnIndexOrThrow("addevent_class_name")).replace("\n", ", "));
								class_list.put(classObject);
								mainObject.put("class_list", class_list);
								JSONArray attachmentArray = new JSONArray();
								mainObject.put("attachment", attachmentArray);
								mainObject.put("event_going_status", "");
								mainObject.put("display_message", "");
								mainObject.put("exam_id", "");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The object is added even when a JSONException stopped filling it
							// partway, so such an event has only the fields written before the
							// error.
							events.put(mainObject);
							cursor.moveToNext();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
					if (dbHelper != null)
						dbHelper.close();
				}
			} catch (Throwable t) {
			}
		}

		return events;
	}

	/*
	 * This Method fetch data from database for Exammarks
	 */
	private JSONArray getExammarksFromDB()

	{

		JSONArray marksArray = new JSONArray();
		DataBaseHelper dbHelper = new DataBaseHelper(this);
		String queryStoreOrder = "SELECT * FROM marks";
		com.dordazo.common.utils.CommonUtil commonUtil = new com.dordazo.common.utils.CommonUtil();
		Cursor cursor = commonUtil.rawQuery(dbHelper, queryStoreOrder);
		if (cursor != null && cursor.getCount() > 0) {
			for (int i = 0; i < cursor.getCount(); i++) {
				JSONObject mainObject = new JSONObject();
				try {

					mainObject.put("schedule_id", "");
					mainObject.put("ID", cursor.getString(cursor
							.getColumnIndexOrThrow("take_marks_user_id")));
					mainObject.put("create_by", cursor.getString(cursor
							.getColumnIndex("take_marks_creator")));
					mainObject.put("schedule_date", cursor.getString(cursor
							.getColumnIndex("take_marks_schedul_date")));
					mainObject.put("title", cursor.getString(cursor
							.getColumnIndex("take_marks_title")));
					mainObject.put("description", cursor.getString(cursor
							.getColumnIndex("take_marks_discription")));
					mainObject.put("start_time", cursor.getString(cursor
							.getColumnIndex("take_marks_start_time")));
					mainObject.put("e_lat", "0.000000");
					mainObject.put("e_long", "0.000000");

					JSONArray classListArray = new JSONArray();

					JSONArray AttachmentArray = new JSONArray();
					mainObject.put("attachment", AttachmentArray);

					// The empty class list put here is replaced below by a one-element list built
					// from the row's class id and name.
					mainObject.put("class_list", classListArray);
					mainObject.put("notify_at", "0");
					mainObject.put("event_going_status", "");
					mainObject.put("display_message", "");
					mainObject.put("exam_id", "");
					mainObject.put("edit", true);

					JSONObject classObject = new JSONObject();
					classObject
							.put("class_id",
									cursor.getString(cursor
											.getColumnIndexOrThrow("take_marks_class_id")));
					classObject
							.put("class_name",
									cursor.getString(cursor
											.getColumnIndexOrThrow("take_marks_class_name")));

					JSONArray class_list = new JSONArray();
					class_list.put(classObject);
					mainObject.put("class_list", class_list);

					mainObject.put("timestamp_key", cursor
							.getString(cursor
									.getColumnIndexOrThrow("take_marks_time_stamp")));
					mainObject.put("end_time", "00:00:00");
					mainObject.put("schedule_type", "3");

				} catch (Exception e) {
					e.printStackTrace();
				}

				marksArray.put(mainObject);
				cursor.moveToNext();
			}
		}
		if (cursor != null)
			cursor.close();
		dbHelper.close();
		return marksArray;
	}

	/*
	 * list sorting between offline and online data
	 */
	private JSONArray ListSorting() {
		try {
			JSONArray dbArray = getEventsFromDB();
			JSONArray marksDbArray = getExammarksFromDB();
			for (int mark = 0; mark < marksDbArray.length(); mark++) {
				dbArray.put(marksDbArray.optJSONObject(mark));
			}
			Log.i("DBArray", dbArray.toString());
			if (dbArray.length() > 0) {
				JSONArray dataNew = new JSONArray();
				for (int i = 0; i < dbArray.length(); i++) {
					if (data != null && data.length() > 0) {
						JSONObject dataObject1 = dbArray.optJSONObject(i);
						Boolean check = false, ifEnter = true;
						for (int j = 0; j < data.length(); j++) {
							JSONObject jsonObject = data.optJSONObject(j);
							if (dateCompare(dataObject1.optString("schedule_date"), jsonObject.optString("date"), false)) {
								Log.e("JSON", "comapre" + dataObject1.optString("schedule_date"));
								check = true;
								break;
							}
						}
						dataNew = new JSONArray();
						for (int k1 = 0; k1 < data.length(); k1++) {
							JSONObject jsonObject = data.optJSONObject(k1);
							JSONObject jObj = new JSONObject();
							JSONArray jsonArrayTemp = new JSONArray();
							Log.e("JSON", dataObject1.optString("schedule_date") + "comapre" + jsonObject.optString("date"));
							if (check) {
								if (dateCompare(dataObject1.optString("schedule_date"), jsonObject.optString("date"), false)) {
									JSONArray jsonArray = jsonObject.optJSONArray("events");
									Boolean checkTime = true;
									JSONArray jsonArrayTemp1 = new JSONArray();
									// The local event goes before the first server event that
									// starts later and has a different timestamp_key, or after the
									// last event when none does. For example, with events at 09:00
									// and 11:00, a local event at 10:00 is placed between them,
									// and one at 12:00 goes last.
									for (int k = 0; k < jsonArray.length(); k++) {
										if (checkTime && checktimings(dataObject1.optString("start_time"), jsonArray.optJSONObject(k).optString("start_time"))) {
											if (!jsonArray.optJSONObject(k).optString("timestamp_key").equalsIgnoreCase(dataObject1.optString("timestamp_key"))) {
												checkTime = false;
												jsonArrayTemp1.put(dataObject1);
												Log.e("JSON", "IN DB:" + dataObject1.optString("title"));
											}

										}
										jsonArrayTemp1.put(jsonArray.optJSONObject(k));
										if (k == jsonArray.length() - 1 && checkTime) {
											if (!jsonArray.optJSONObject(k).optString("timestamp_key").equalsIgnoreCase(dataObject1.optString("timestamp_key"))) {
												checkTime = false;
												jsonArrayTemp1.put(dataObject1);
											}

										}
									}
									jObj.put("events", jsonArrayTemp1);
									jObj.put("date", dataObject1.optString("schedule_date"));
									dataNew.put(jObj);
								} else
									dataNew.put(data.optJSONObject(k1));
							} else {
								if (ifEnter)
									if (dateCompare(dataObject1.optString("schedule_date"), jsonObject.optString("date"), true)
											&& dateCompareMonth(dataObject1.optString("schedule_date"), jsonObject.optString("date"))) {
										ifEnter = false;
										jsonArrayTemp.put(dataObject1);
										jObj.put("events", jsonArrayTemp);
										jObj.put("date", dataObject1.optString("schedule_date"));
										dataNew.put(jObj);
									}
								// The existing group is copied after the optional new group, so a
								// row placed here precedes the first later day of its month.
								dataNew.put(data.optJSONObject(k1));
								if (k1 == data.length() - 1) {
									if (ifEnter && dateCompareMonth(dataObject1.optString("schedule_date"), jsonObject.optString("date"))) {
										Log.i("ListSorting: ", "if true");
										jsonArrayTemp.put(dataObject1);
										jObj.put("events", jsonArrayTemp);
										jObj.put("date", dataObject1.optString("schedule_date"));
										dataNew.put(jObj);
									}
								}
							}
						}
						Log.i("ListSorting1: ", dataNew.optJSONObject(dataNew.length() - 1).toString());
						// The rebuilt list replaces data before the next local row is placed, so
						// each row is merged into the result of the previous ones.
						data = dataNew;
					} else {
						JSONArray jsonArrayTemp = new JSONArray();
						JSONObject jObj = new JSONObject();
						jsonArrayTemp.put(dbArray.optJSONObject(i));
						jObj.put("events", jsonArrayTemp);
						jObj.put("date", dbArray.optJSONObject(i).optString("schedule_date"));
						dataNew.put(jObj);
						data = dataNew;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return data;
	}

	/*
	 * Compare two dates
	 */
	private boolean dateCompare(String date1String, String date2String,
								Boolean check)

	{
		DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date1 = df2.parse(date1String);
			Date date2 = df2.parse(date2String);
			if (check)
				return (date1.getTime() < date2.getTime());
			else
				return (date1.getTime() == date2.getTime());

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return false;

	}

	/*
	 * Returns true if both dates fall in the same month of the year.
	 */
	private boolean dateCompareMonth(String date1String, String date2String) {
		DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date1 = df2.parse(date1String);
			Date date2 = df2.parse(date2String);
			if (date1.getMonth() == date2.getMonth() && date1.getYear() == date2.getYear())
				return true;

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/*
	 * Returns true if the first time is before the second.
	 */
	private boolean checktimings(String time, String endtime) {
		boolean b = false;
		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
		Date date1 = null, date2 = null;
		try {
			date1 = sdf1.parse(time);
			date2 = sdf1.parse(endtime);
			if (date1.before(date2))
				b = true;

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return b;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {

		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is caught so the rest of the teardown still runs.
		try {
			unregisterReceiver(this.uploadReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Destroys every ad view the adapter holds, skipping null entries.
		if (adapterCalender != null && adapterCalender.adviewList != null && adapterCalender.adviewList.size() > 0) {
			for (int i = 0; i < adapterCalender.adviewList.size(); i++) {
				if (adapterCalender.adviewList.get(i) != null)
					adapterCalender.adviewList.get(i).destroy();
			}
		}

		// The static view is released only when it belongs to this activity, so a newer instance
		// that already replaced it keeps its own view.
		if (materialCalendarView != null && materialCalendarView.getContext() == this)
			materialCalendarView = null;

		super.onDestroy();
	}

	/**
	 * This will get multi-institute detail and set the data in Drawer.
	 */
	private void multiInstituteDetail() {
		String urlString = AppResources.CK_BASE_SERVER_URL + "multi_institute.php";
		Uri.Builder urlBuilder = Uri.parse(urlString).buildUpon();
		String url = urlBuilder.build().toString();
		final String tag = "institute_detail";
		StringRequest multiInstitiuteDetailRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try
				{
					Log.e("Response","Multi:"+response);
					JSONObject instDetailObject = new JSONObject(response);
					if(instDetailObject.optString("status").equals("0"))
					{
						if(instDetailObject.optString("user_status").equalsIgnoreCase("0"))
						{
							AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CalenderActivity.this);
							alertBuilder.setMessage(instDetailObject.optString("display_message"));
							alertBuilder.setTitle("Alert");
							alertBuilder.setCancelable(false);
							alertBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									StdSessionManager session = new StdSessionManager(CalenderActivity.this);
									session.logoutUser();
									dialog.dismiss();
									startActivity(new Intent(CalenderActivity.this, LoginActivity.class));
									finish();

								}
							});
							alertBuilder.create();
							alertBuilder.show();
						}
						else {
							JSONArray instArray = instDetailObject.optJSONArray("institutes");
							String instName = "", instNameString = "";
							if (instArray != null && instArray.length() > 0) {
								for (int i = 0; i < instArray.length(); i++) {
									instName = instArray.optJSONObject(i).optString("institute_name");
									// Names are joined with a trailing comma, for example "A,B,";
									// setInstituteDetailInDrawer splits them on commas, and
									// String.split drops the trailing empty piece.
									instNameString += instName + ",";
								}
							}
							SharedPreferenceUtil.putValue("institute_name_array", instNameString);
							SharedPreferenceUtil.putValue("multi_institute_response", response);
							SharedPreferenceUtil.save();
							// Advertisement flags are saved for the institute currently selected
							// in preferences.
							SharedPreferenceClass.saveAdvertiseFlags(SharedPreferenceUtil.getString("selected_institute_name", ""));
							setInstituteDetailInDrawer();
						}
					}
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("Request","Institute Detail Response with error"+error.getMessage());
				Toast.makeText(CalenderActivity.this, "Could not load institute details", Toast.LENGTH_SHORT).show();
				setInstituteDetailInDrawer();
			}
		}){

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("ID", SharedPreferenceUtil.getString("user_id", ""));
				params.put("i_id",SharedPreferenceUtil.getString("institute_id", ""));
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}
		};
		multiInstitiuteDetailRequest.setRetryPolicy(new DefaultRetryPolicy(
				20000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(multiInstitiuteDetailRequest,tag);
	}

	/**
	 * This will set the fetched Institute data in Drawer Spinner.
	 */
	private void setInstituteDetailInDrawer()
	{
		String[] instNameArrayString = SharedPreferenceUtil.getString("institute_name_array","").split(",");
		for(int i = 0; i<instNameArrayString.length; i++)
		{
			insNameArrayList.add(instNameArrayString[i]);
		}
		if(insNameArrayList.size()<2)
		{
			llSpinnerDrawer.setVisibility(View.GONE);
		}
		else
		{
			llSpinnerDrawer.setVisibility(View.VISIBLE);
		}
		spinnerAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, insNameArrayList);
		spinner_drawer.setAdapter(spinnerAdapter);
		// With no selection stored yet, the stored institute name becomes the selection, or the
		// first listed name when none is stored.
		if(SharedPreferenceUtil.getString("selected_institute_name","").equalsIgnoreCase(""))
		{
			SharedPreferenceUtil.putValue("selected_institute_name", SharedPreferenceUtil.getString("institute_name",insNameArrayList.get(0)));
			SharedPreferenceUtil.save();
		}
		spinner_drawer.setSelection(insNameArrayList.indexOf(SharedPreferenceUtil.getString
				("selected_institute_name", "")));
		spinner_drawer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (parent.getChildAt(0) != null) {
					((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(CalenderActivity.this,R.color.white));
					parent.getChildAt(0).setPadding(0, 0, 0, 0);
					((TextView) parent.getChildAt(0)).setGravity(Gravity.CENTER);
				}
				// The listener also fires for the programmatic setSelection above; that selection
				// matches the stored name, so no institute change follows.
				if (!SharedPreferenceUtil.getString("selected_institute_name", "").equalsIgnoreCase(insNameArrayList.get(position))) {
					com.dordazo.common.utils.CommonUtil.changeInstitute(CalenderActivity.this, insNameArrayList, position, spinner_drawer, mDrawerLayout);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}
	private boolean exit = false;

	/**
	 * The first press shows a toast and arms exit for 5000 ms. A second press inside that window
	 * starts the home screen in a new task instead of finishing this activity.
	 */
	private void backPressFinish() {

		if (exit) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} else {
			Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT)
					.show();
			exit = true;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					exit = false;
				}
			}, 5000);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/*
	 * Reloads the current month when an event upload broadcast arrives
	 */

	private final BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The wake lock is held only while the request for the current calendar month is
			// queued; the reply arrives later in onResponse.
			WakeLocker.acquire(context);
			getEventList(dateFormatForMonth1.format(CalendarDay.from(
					Calendar.getInstance()).getDate()), dateFormatForYear
					.format(CalendarDay.from(Calendar.getInstance())
							.getDate()));
			WakeLocker.release();
		}
	};

	/**
	 * Adds two EventDecorator instances over the same days, one for each value of the last flag.
	 * Decorators from earlier calls are cleared first.
	 */
	private void makeEventDecore(List<CalendarDaysModel> calendarDays, int color, Boolean events) {
		// A reply that arrives after onDestroy finds the view released and draws nothing.
		if (materialCalendarView == null)
			return;
		materialCalendarView.removeDecorators();
		for (int i = 0; i < calendarDays.size(); i++)
			Log.i("calendarDays", calendarDays.get(i).getCalendarDay().toString());
		materialCalendarView.addDecorators(new EventDecorator(color, calendarDays, this, false));
		materialCalendarView.addDecorators(new EventDecorator(color, calendarDays, this, true));
	}


}
