/*
 * App-wide constants: status codes, the local database directory, the server base URL, role codes
 * kept as strings, readable labels for screens and actions in Events, and SharedPreferences key
 * names in PrefKeys. Reading DB_PATH, BASE_URL, sound or vibrate first initializes the class and
 * runs all four initializers together, so AppController.getInstance() must already return an
 * instance by then.
 */
package com.dordazo.common.utils;

import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.AppResources;

public class Constants {

    /**
     * Numeric status codes shared across the app; 200 and 500 match the HTTP success and
     * server-error codes.
     */
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_FAIL = 500;

    /**
     * Built once at class initialization as the databases folder under the app's data directory,
     * ending in a slash so a file name can be appended directly.
     */
    public static final String DB_PATH = AppController.getInstance().getApplicationInfo().dataDir + "/databases/";
    /**
     * Not final, so it can be reassigned at run time; CommonUtil.changeInstitute builds its URL
     * from the BASE_URL in classroom.utill.Constants, not this one.
     */
    public static  String BASE_URL = AppResources.CK_BASE_SERVER_URL;


    /**
     * Role codes are strings, matched with equalsIgnoreCase against the stored "role" preference;
     * CommonUtil compares against the literal "4", the same value as ROLE_PARENT, to send parents
     * to ParentDashboard.
     */
    public static final String ROLE_ADMIN = "1";
    public static final String ROLE_FACULTY = "2";
    public static final String ROLE_STUDENT = "3";
    public static final String ROLE_PARENT = "4";
    public static final String ROLE_SUPER_ADMIN = "5";

    /**
     * Human-readable labels with spaces and capitals, grouped by the screen they belong to;
     * despite the PREF_ prefix they differ from the key names in PrefKeys.
     */
    public class Events {

        //key for Dashboard screen
        public static final String PREF_DASHBOARD = "Dashboard";
        public static final String PREF_SEARCH = "Search button";
        public static final String PREF_INSTITUTE_PAGE = "Institute detail page";
        public static final String PREF_NOTIFICATION_PAGE = "Notification page";
        public static final String PREF_CLASS_PAGE = "Class page";
        public static final String PREF_LIBRARY_TAB = "Library page tab";
        public static final String PREF_PRACTICE_TAB = "Practice page tab";
        public static final String PREF_QUIZ_PAGE_TAB = "Quiz page tab";
        public static final String PREF_OTHER_CLASS_TAB = "Other class TAB";
        public static final String PREF_WATCHLIST_PAGE = "Watchlist page";
        public static final String PREF_SETTING = "Settings";
        public static final String PREF_CREATE_CLASS = "Create Class";
        public static final String PREF_JOIN_CLASS = "Join class";
        public static final String PREF_DISCUSSION_PAGE = "Discussion page";
        public static final String PREF_RESULT_ANALYSIS = "Result Analysis";
        public static final String PREF_ATTENDANCE_ANALYSIS = "Attendance Analysis";
        public static final String PREF_TAKE_ATTENDANCE = "Take Attendance";
        public static final String PREF_GALLERY_LIST = "Gallery";
        public static final String PREF_CALENDER_PLUS_BUTTON = "Calendar Plus Button";
        public static final String PREF_PARENT = "Parent dashboard launch";
        public static final String PREF_PARENT_RESULT = "Parent Dashboard Result Analysis";
        public static final String PREF_PARENT_ATT = "Parent Dashboard Attendance Anaysis";
        public static final String PREF_PARENT_GALLERY = "Parent Dashboard Gallery";
        public static final String PREF_PARENT_HOMEWORK = "Parent Dashboard Homework";
        public static final String PREF_PARENT_CALENDER = "Parent Dashboard Calendar";
        public static final String PREF_STUDENT_RESULT_SHARE = "Student Result Share";

        //key for library screen
        public static final String PREF_LIBRARY_DETAIL_PAGE = "Library detail page";
        public static final String PREF_PRACTICE_OPEN = "Practice Open";
        public static final String PREF_PRACTICE_DOWNLOAD = "Practice test download";
        public static final String PREF_DOWNLOAD_MATERIAL = "download material from library";

        //key for class page
        public static final String PREF_ADD_DISCUSSION_PAGE = "Add Discussion page";
        public static final String PREF_DISCUSSION_DETAIL_PAGE = "Discussion detail page";
        public static final String PREF_EVENT__DETAIL_PAGE = "Event detail page";
        public static final String PREF_CALENDER_PAGE = "Calendar page";
        public static final String PREF_NOTE_DETAIL_PAGE = "Note detail  page";
        public static final String PREF_HOMEWORK_DETAIL_PAGE = "Homework detail";
        public static final String PREF_RESULT_DETAIL_PAGE = "Result detail page";
        public static final String PREF_MEMBER_PAGE = "Member page";
        public static final String PREF_DATE_DETAIL = "Date detail page";
        public static final String PREF_GALLERY_DETAIL = "Gallery detail page";
        public static final String PREF_QUIZ_START_PAGE = "Quiz start page";

        //Key for User name and id and Instituta name
        public static final String PREF_USER_NAME = "UserName";
        /**
         * Its value "UserId" differs from PrefKeys.PREF_USER_ID, which is "user_id", so the two
         * constants cannot be swapped.
         */
        public static final String PREF_USER_ID = "UserId";
        public static final String PREF_INSTITUTE_NAME = "UserInstitute";
        public static final String PREF_REDITECT_NOTIFICATION = "Redirect from notification";

        //Key for class creation
        public static final String PREF_CREATE_NOTE = "Create Note";
        public static final String PREF_CREATE_SEND_REPORT = "Send report";
        public static final String PREF_DOWNLOAD_RESULT = "Actual send report";
        public static final String PREF_SEND_RESULT = "Actual result send";
        public static final String PREF_CREATE_EVENT = "Create event";
        public static final String PREF_APP_LAUNCH = "App launch";
        //delete post
        public static final String PREF_DELETE_POST = "delete post";
        public static final String PREF_POST_TOPIC = "Topic POST";
        public static final String PREF_PROFILE_VIEW = "profile pic view";
        public static final String PREF_ACTUAL_TAKE_ATTENDANCE = "Actual attendance take";
        public static final String PREF_ADD_WATCHLIST_STORE = "Add to watchlist activity in store";
        public static final String PREF_ADD_WATCHLIST_DIS = "Add to watchlist activity in discussion";
        public static final String PREF_DONT_SEND_SMS = "Dont send app sms checkbox";
        public static final String PREF_USER_CITY = "UserCity";
        public static final String PREF_ATTCH_DETAIL = "Attachments detail page";

    }


    /**
     * Key names for values kept in SharedPreferences; stored entries are looked up by exact
     * string, so changing a value here stops the app from finding data saved under the old one.
     */
    public class PrefKeys {

        //for save multi institutes Response to set same response into view when user
        // changes institute without network
        public static final String MULTI_INSTITUTE_RESPONSE = "multi_institute_response";
        public static final String INSTITUTE_NAME_ARRAY = "institute_name_array";
        /**
         * Holds the chosen institute's display name; CommonUtil writes it after a successful
         * switch and looks it up with indexOf in the name list to put the spinner back when a
         * switch is cancelled or fails.
         */
        public static final String SELECTED_INST = "selected_institute_name";
        public static final String IS_PREMIUM = "is_premium";
        public static final String IS_ADMIN = "is_admin";
        public static final String IS_MEMBER = "is_member";
        public static final String IS_GALLERY = "d_flag_gallery";
        public static final String IS_RESULT = "d_flag_result";
        public static final String IS_ANALAYSIS = "d_flag_analysis";
        public static final String IS_CARD_CALANDER = "d_flag_card_calendar";


        // access token
        public static final String PREF_ACCESS_TOKEN = "accessToken";

        /**
         * CommonUtil.changeInstitute uses this both as the preference key for the user id and as
         * the POST parameter name, so changing it changes the request as well.
         */
        public static final String PREF_USER_ID = "user_id";

        public static final String PREF_TEST_GIVEN = "test_given";

        // for class details
        public static final String PREF_CLASS_ID = "class_id";
        public static final String PREF_CLASS_NAME = "class_name";

        // for test details
        public static final String PREF_TEST_ID = "test_id";
        public static final String PREF_TEST_NAME = "test_name";
        public static final String PREF_TEST_QUESTIONS = "test_questions";
        public static final String PREF_TEST_DURATION = "test_duration";
        public static final String PREF_TEST_END_TIME = "test_end_time";

        // for maintaining inside test state
        public static final String PREF_IN_TEST = "in_time";
        public static final String PREF_ANS = "ans";
        public static final String PREF_RESULT = "result";
        public static final String PREF_RESCORE = "rescore";

    }

    /**
     * Read once when Constants is initialized, defaulting to true when nothing is stored; the
     * fields are not final, so later changes to "sound1" and "vibrate1" show up only if code
     * assigns them again.
     */
    public static boolean sound = SharedPreferenceUtil.getBoolean("sound1", true);//true to set sound by default
    public static boolean vibrate = SharedPreferenceUtil.getBoolean("vibrate1", true);//true to set vibration by default

}
