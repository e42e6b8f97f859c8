/*
 * Collects the app's fixed values in one place: response status codes, a timeout, a lazy-loading
 * page size, file-type names paired with numeric codes, external-storage folder paths, and three
 * nested groups of string keys and event codes. Nearly all members are static final with literal
 * values, so those values are compiled into every class that reads them, and changing one means
 * rebuilding those classes. BASE_URL and CHECKONETIME are plain static fields that any code can
 * reassign at runtime. The storage paths are computed once, when the class is first loaded.
 */
package com.dordazo.common;

import android.os.Environment;

import com.dordazo.webserviceConstant.AppResources;

/**
 * All static constants should be declared in this class
 */
public class Constants {

    /**
     * STATUS_SUCCESS and STATUS_FAIL use HTTP-style numbers while SUCCESS and FAIL are 0 and 1, so
     * a check must use the constant from the same group as the value it tests.
     */
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_FAIL = 500;
    public static final int NO_RECORD = 101;
    /**
     * NO_RECORD (101) and NO_RECORD_FOUND (102) are separate codes, so comparing against one never
     * matches the other.
     */
    public static final int NO_RECORD_FOUND = 102;
    public static final int SUCCESS = 0;
    public static final int FAIL = 1;
    public static final int COUPON_CODE_ALREADY_REDEEMED = 123;
    public static final int CONNECTION_TIMEOUT = 20000;
    /**
     * Declared as the String "5" rather than an int, so code that needs a number has to parse it.
     */
    public static final String LIMIT_FOR_LAZY_LOADING = "5";
    public static final String PROFILE_JSON_OBJECT = "jsonObject";

    /**
     * Copied from AppResources when Constants is initialized; reassigning it later changes only
     * this field, not AppResources.
     */
    public static String BASE_URL = AppResources.CK_BASE_SERVER_URL;

    public static final String FILE_TYPE_IMAGE_STR = "image";
    public static final String FILE_TYPE_IMAGE_STR1 = "images";
    public static final String FILE_TYPE_DOCUMENT_STR = "document";
    public static final String FILE_TYPE_DOCUMENT_STR1 = "file";

    public static final String FILE_TYPE_Audio_STR = "audio";
    public static final String FILE_TYPE_VIDEO_STR = "video";
    /**
     * The integer codes 1 to 4 pair with the type strings above in the order image, video,
     * document and audio.
     */
    public static final int FILE_TYPE_IMAGE = 1;
    public static final int FILE_TYPE_VIDEO = 2;
    public static final int FILE_TYPE_DOCUMENT = 3;
    public static final int FILE_TYPE_Audio = 4;
    public static final String STORE_UPLOAD = "store_upload";
    public static final String DISCUSSION_UPLOAD = "discussion_upload";
    public static final String DOWNLOAD_FOLDER_NAME = "downloads";
    public static final String FOLDER_NAME = "CareerKhojj";

    /**
     * Evaluated once at class load from the external storage root. For a root of
     * /storage/emulated/0 this gives /storage/emulated/0/CareerKhojj/. The download paths below
     * append to it and end in a slash, so a file name can be concatenated directly.
     */
    public static final String STORAGE_PATH = Environment.getExternalStorageDirectory().toString() + "/" + FOLDER_NAME + "/";
    public static final String STORAGE_DOWNLOAD_AUDIO_PATH = STORAGE_PATH + DOWNLOAD_FOLDER_NAME + "/" + FILE_TYPE_Audio_STR + "/";
    /**
     * Appending "s" to "image" gives the same folder name as FILE_TYPE_IMAGE_STR1, so with the
     * root above this is /storage/emulated/0/CareerKhojj/downloads/images/. The document path
     * likewise ends in downloads/files/.
     */
    public static final String STORAGE_DOWNLOAD_IMAGE_PATH = STORAGE_PATH + DOWNLOAD_FOLDER_NAME + "/" + FILE_TYPE_IMAGE_STR + "s/";
    public static final String STORAGE_DOWNLOAD_FILE_PATH = STORAGE_PATH + DOWNLOAD_FOLDER_NAME + "/" + FILE_TYPE_DOCUMENT_STR1 + "s/";
    public static final String STORAGE_VOICE_STATUS = STORAGE_PATH  + "/VoiceStatus/";

    public static final boolean DEBUG = true;
    public static boolean CHECKONETIME = true;

    /**
     * Declared as inner, non-static classes, but they hold only compile-time constants, so their
     * fields are read as Constants.saveEvents.X without creating any instance.
     */
    public class saveEvents {
        public static final String TEST_INSIDE = "test_inside";
        public static final String TEST = "test";
        public static final String DISCUSSION = "discussion";
        public static final String STORE = "store";
        /**
         * Several values here carry suffixes such as 1, 111 or 2, which sets them apart from
         * similar keys in PrefKeys. For example, "institute_name1" and
         * PrefKeys.PREF_INSTITUTE_NAME ("institute_name") name different stored entries.
         */
        public static final String INSTITUTE_NAME = "institute_name1";
        public static final String NOTIFICATION = "notification1";
        public static final String DISCUSSION_DETAIL = "discussion_detail";
        public static final String MYCLASS = "myClass";
        public static final String CALENDER_MODULE = "calender_module";
        public static final String MATERIAL = "material";
        public static final String GALLARY_ALBUMID = "galleryAlbum";
        public static final String NOTICE_BOARD = "noticeboard";
        public static final String MEMBER_LIST = "member_list";
        public static final String WATCH_LIST = "watchlist";
        public static final String CLASS_MEMBER_OFFLINE = "class_member_offline";
        public static final String ALLCLASS = "allClass";
        public static final String CLASS_LIST1 = "class_list1";
        public static final String GALLARY_LIST = "galleryList";
        public static final String CLASS_ID = "class_room_id";
        public static final String RESPONSE_ALL_INSTITUTE = "all_institute";
        public static final String CLASS_COVER_PHOTO = "class_coverphoto";
        public static final String RESPONSE_ARRAY_LIST_LENGTH = "responseArrayListLength";
        public static final String CLASS_KEY = "class_keywords111";
        public static final String CLASS_NAME = "class_room_name";
        public static final String MATERIALLIST = "materiallist";
        public static final String ALLCLASS2 = "allClass2";
        public static final String DISCUSSION_DETAIL1 = "discussion_detail1";
        public static final String WATCH_LIST1 = "watchlist1";
        public static final String ALLCLASS1 = "allClass1";
        public static final String NOTIFICATION_READ = "notificationread";
        public static final String CLASS_MEMBER_OFFLINE1 = "class_member_offline1";
        public static final String EVENT_DETAIL = "event_detail";
        public static final String GALLERY_IMAGE_PATH = "galleryImagePath";
        public static final String GALLERY_IMAGE_FILE_PATH = "galleryImageFilePath";
        public static final String GALLARY_CLASS_LIST = "galleryClassList";
        public static final String GALLERY_UPLOAD_IMAGES = "galleryUploadImages";
        public static final String CLASS_COUNTRY_ID = "class_country_id";
        public static final String CLASS_CITY_iD = "class_city_id";
        public static final String CLASS_TYPE = "class_type";
        public static final String CLASS_DESC = "class_desc";
        public static final String DISCUSSION_WATCHLIST_ADDED = "discussionWatchlistAdded";
    }

    public class PrefKeys {

        public static final String COUNTRY_ID = "countryId";
        /**
         * The value "userId1" differs from PREF_USER_ID's "user_id", so these two constants refer
         * to separate entries.
         */
        public static final String STUDENTID = "userId1";
        public static final String STUDENTNAME = "userName1";
        public static final String ISDEFAULT = "is_default";
        public static final String TEST = "test111";
        public static final String DISCUSSION = "discussion111";
        public static final String MATERIAL = "material111";
        //CareerKhojj
        public static final String PREF_ACCESS_TOKEN = "accessToken";
        public static final String PREF_INSTITUTE_NAME = "institute_name";
        public static final String PREF_CLASS_NAME = "class_name";
        public static final String PREF_CLASS_ID = "class_id";
        /**
         * PREF_USER_ID and USER_ID below both equal "user_id", so writing through either one
         * touches the same entry.
         */
        public static final String PREF_USER_ID = "user_id";
        public static final String PREF_TEST_NAME = "test_name";
        public static final String PREF_TEST_ID = "test_id";
        public static final String PREF_TEST_GIVEN = "test_given";
        public static final String PREF_TEST_QUESTIONS = "test_questions";
        public static final String PREF_TEST_DURATION = "test_duration";
        public static final String PREF_ANS = "ans";
        public static final String PREF_IN_TEST = "in_time";
        public static final String PREF_CHECK_MAIL = "mailSend";
        public static final String PREF_TEST_END_TIME = "test_end_time";
        public static final String PREF_RESULT = "result";
        public static final String PREF_RESCORE = "rescore";
        public static final String USER_ID = "user_id";
        public static final String TOTAL_STUDENT = "total_student1";
        public static final String classRoomKeywords = "classKeywords";
        public static final String classRoomName = "className";
        public static final String INSTITUTE_ID = "institute_id";
        public static final String IS_MEMBER = "is_member";
        public static final String IS_ADMIN = "is_admin";
        public static final String IS_PREMIUM = "is_premium";
        public static final String DRAWER_DASHBOARD = "drawer_dashboard";
        public static final String DRAWER_NOTICE = "drawer_notice";
        public static final String DRAWER_WATCHLIST = "drawer_watchlist";
        public static final String DRAWER_INSTITUTE_PROFILE = "drawer_institute_profile";
        public static final String DRAWER_INSTITUTE_CODE = "drawer_institute_code";
        public static final String DRAWER_GALLERY = "drawer_gallery";
        public static final String EXAM_WISE_RESULT_OFFLINE = "exam_wise_result_offline";
        public static final String EXAM_RESULT_OFFLINE = "exam_result_offline";
    }

    /**
     * The int codes run 1 through 6 with no repeats, so each value maps back to exactly one event
     * name. The two String codes sit alongside them on a separate scale.
     */
    public class Events {
        public static final int EVENT_SIGNUP = 1;
        public static final int EVENT_LOGIN = 2;
        public static final int EVENT_FORGOT = 3;
        public static final int EVENT_LOGOUT = 4;
        public static final int EVENT_TEACHERLIST = 5;
        public static final int EVENT_USERNAME = 6;
        public static final String DISCUSSION = "cd";
        public static final String DISCUSSION_COMMENT = "cdc";
    }
}
