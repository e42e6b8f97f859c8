/*
 * Collects the constants the networking code uses: bare script and action names, full endpoint
 * URLs built by string concatenation, a connection timeout and numeric response codes. Most full
 * URLs are CK_BASE_SERVER_URL, under one of its aliases, plus a file name, while the store and
 * material URLs hang off Utils.BASE_URL. Every value is computed once, when the class is
 * initialized, so a later change to Utils.BASE_URL is not reflected here. There are no methods;
 * callers read the fields directly and compare server status codes against the int constants.
 */
package com.dordazo.webserviceConstant;

import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.common.utils.Utils;

/**
 * This class is used for define webservice function and defined server url
 */
public class AppResources {

    public static final boolean DEBUG = true;
    public static final int CONNECTION_TIMEOUT = 20000;
    public static final String KEYWORD_AUTOCOMPLETE = "keyword";

    /**
     * Bare script names with no host, so a caller must put a base URL in front; a base ending in a
     * slash followed by SEARCH_TOPIC gives <base>SearchTopics.php.
     */
    public static final String SEARCH_TOPIC = "SearchTopics.php";
    public static final String GET_CATEGORY_LIST_FOR_USER_FILE = "getCategoriesForUser.php";

    public static final String GET_TOPICS_FOR_USER = "getTopicsForUser.php";
    /**
     * These, like CLASS_ADD_TO_WATCHLIST, CLASS_RATING and WATCHLIST_DISCUSSION below, carry no
     * .php suffix, unlike the script names around them.
     */
    public static final String GET_DISCUSSION = "getDiscussion";
    public static final String GET_DISCUSSION_DETAIL = "getDiscussionDetails";
    public static final String ADD_COMMENT = "addComment";
    public static final String ADD_DISCUSSION = "addDiscussion";

    public static final String NOTICE_BOARD = "GetNoticeboardData.php";
    public static final String NOTICE_BOARD_COUNT = "GetNoticeCount.php";

    public static final String CLASS_ADD_TO_WATCHLIST = "addToWatchlist";
    public static final String CLASS_RATING = "addRating";

    public static final String WATCHLIST_DISCUSSION = "getWatchlistDiscussion";

    /**
     * Not the same scripts as AddToWatchlist and RemoveFromWatchlist further down, which name
     * add_to_watchlist.php and remove_from_watchlist.php under Utils.BASE_URL; the two pairs
     * differ in case, spelling and base.
     */
    public static final String ADD_TO_WATCHLIST = "AddToWatchlist.php";
    public static final String REMOVE_FROM_WATCHLIST = "RemoveFromWatchlist.php";
    public static final String AUDIO_UPLOAD_FILE = "UploadAudio.php";
    public static final String IMAGE_UPLOAD_FILE = "UploadImage.php";

    public static final String demo_std_name = "Demo$Student_7";


    //******* start server url *******************//

    private static final String KAROBARI_BASE_URL = "http://main-server.example/admin/karobari/";
    public static final String KAROBARI_SABHYO_CREATE = KAROBARI_BASE_URL + "create";
    public static final String KAROBARI_SABHYO_IMAGE_URL = "http://main-server.example/uploads/familytree/karobari/";
    /**
     * LIST and DETAIL resolve to the same URL, the karobari base plus "get", so any difference
     * between the two requests lies in what the caller sends.
     */
    public static final String KAROBARI_SABHYO_LIST = KAROBARI_BASE_URL + "get";
    public static final String KAROBARI_SABHYO_UPDATE = KAROBARI_BASE_URL + "update";
    /**
     * Ends with a slash, so whatever the caller appends becomes the last path segment.
     */
    public static final String KAROBARI_SABHY_DELETE = KAROBARI_BASE_URL + "delete/";
    public static final String KAROBARI_SABHY_DETAIL = KAROBARI_BASE_URL + "get";

    /**
     * The flag picks one of two hosts once, at class initialization; every URL built from this
     * base follows that choice, whether built directly or through SERVER_URL, SERVER_URL_CLASS,
     * DISCUSSION_BASE_URL, DEMO_SERVER_URL or NEW_BASE_SERVER_URL.
     */
    public static final String CK_BASE_SERVER_URL = CommonUtil.ahuja ? "http://partner-server.example/myccapi/" : "http://main-server.example/myccapi/";
    /**
     * The two branches differ in depth: when the flag is true the base is the host root, otherwise
     * it includes the myccapi directory, so the same appended name reaches different paths.
     */
    public static final String CK_BASE_TEST = CommonUtil.ahuja ? "http://partner-server.example/" : "http://test-server.example/myccapi/";

    /**
     * REGISTRATION and LOGIN are bare names, while the CK_Login_ constants below are full URLs;
     * the base ends in a slash, so concatenation needs no separator, giving <base>check_user.php.
     */
    public static final String REGISTRATION = "ckapireg.php";
    public static final String LOGIN = "ckapilogg.php";
    public static final String CK_Login_Forget_Password = CK_BASE_SERVER_URL + "check_user.php";
    public static final String CK_Login_SEND_OTP = CK_BASE_SERVER_URL + "send_forget_otp.php";
    public static final String CK_Login_CHECK_OTP = CK_BASE_SERVER_URL + "check_otp.php";
    public static final String CK_Login_CHANGE_PASSWORD = CK_BASE_SERVER_URL + "change_password.php";
    public static final String PROFILE_PIC_UPLOAD_FILE = CK_BASE_SERVER_URL + "UploadImage.php";
    public static final String RESUME_DOC_NAME = CK_BASE_SERVER_URL + "SaveUserResumeName.php";
    public static final String REDEEM_COUPAN = CK_BASE_SERVER_URL + "redeem_coupon.php";
    public static final String CITY_LIST = CK_BASE_SERVER_URL + "ckapicity.php";
    public static final String DISCUSSION_BASE_URL = CK_BASE_SERVER_URL;
    public static final String Check_std_details = CK_BASE_SERVER_URL + "user_details.php";
    public static final String Check_version = CK_BASE_SERVER_URL + "ckapiappvrsncpn.php";

    public static final String CK_COURSE_LIST = "ckapicourselist.php";
    public static final String CK_Device_Reg = "ckapiregdvcid.php";
    public static final String Institute_redeem_code = CK_BASE_SERVER_URL + "redeem_institute.php";

    /**
     * Both are aliases of CK_BASE_SERVER_URL, so the URLs built from them share its host.
     */
    public static final String SERVER_URL = CK_BASE_SERVER_URL;
    public static final String SERVER_URL_CLASS = CK_BASE_SERVER_URL;
    public static final String CITY = SERVER_URL + "ckapicity.php";
    public static final String MULTI_SEARCH_CLASS_ROOM_LIST = SERVER_URL_CLASS + "multi_search_class.php";

    public static final String MYCLASSROOMYOUTAB = SERVER_URL_CLASS + "join_create_class_list.php";
    public static final String JOIN_NOW = SERVER_URL_CLASS + "join_class.php";
    public static final String CREATE_CLASS = SERVER_URL_CLASS + "create_class.php";
    /**
     * Ends with "?", so the caller appends the query string directly with no further separator.
     */
    public static final String KEYWORD_URI_GET = SERVER_URL_CLASS + "keyword_find.php?";
    public static final String NOTIFICATION_LIST = SERVER_URL_CLASS + "view_notification_list.php";
    public static final String APPROVE_REQUEST = SERVER_URL_CLASS + "aprrove_request.php";
    public static final String EXIT_CLEAR = SERVER_URL_CLASS + "unjoin_class.php";
    public static final String EDIT_CLASS = SERVER_URL_CLASS + "edit_class.php";
    /**
     * EDIT_CLASS and UPDATE_CLASS hold the same URL, just as CITY and CITY_LIST do.
     */
    public static final String UPDATE_CLASS = SERVER_URL_CLASS + "edit_class.php";
    public static final String COVER_IMAGE = SERVER_URL_CLASS + "add_class_image.php";
    public static final String MEMBER_INFO = SERVER_URL_CLASS + "class_details.php";
    public static final String CLASS_ROOM_LIST = SERVER_URL_CLASS + "view_class.php";
    public static final String SERVER_URL_CLASSROOM = SERVER_URL_CLASS + "api.php";
    public static final String VERIFY_USER = SERVER_URL + "verify_user.php";
    public static final String ADD_INVITE_USER = SERVER_URL_CLASS + "add_invited_user.php";
    public static final String REQUEST_PERMISSION_ACCESS = SERVER_URL_CLASS + "join_request.php";
    public static final String OWNER_EXIT_CLASSROOM = SERVER_URL_CLASS + "change_owner.php";
    public static final String MAKE_ADMIN_CLASSROOM = SERVER_URL_CLASS + "add_admin.php";
    public static final String INVITE_LIST = SERVER_URL_CLASS + "Invite_list.php";


    public static final String DEMO_SERVER_URL = CK_BASE_SERVER_URL;

    /**
     * These are not final, so they can be reassigned at run time; each starts from Utils.BASE_URL
     * as it stood when this class was initialized.
     */
    public static String GetStores = Utils.BASE_URL + "store_show.php";
    public static String GatAllMaterials = Utils.BASE_URL + "all_materials.php";
    public static String SearchMaterialsInClass = Utils.BASE_URL + "search_mat_inclass.php";
    public static String SearchMaterialsInStore = Utils.BASE_URL + "search_mat_instore.php";
    public static String GetDiscussionList = Utils.BASE_URL + "show_discussion_material.php";
    public static String AddDiscussionComment = Utils.BASE_URL + "material_discussion_add.php";
    public static String GiveRating = Utils.BASE_URL + "add_rating.php";
    public static String CreateStore = Utils.BASE_URL + "create_store.php";
    public static String AddMaterial = Utils.BASE_URL + "insert_new_material.php";
    public static String EditMaterial = Utils.BASE_URL + "edit_material.php";
    public static String DeleteMaterial = Utils.BASE_URL + "delete_material.php";
    public static String EditStoreName = Utils.BASE_URL + "edit_store.php";
    public static String UpdateDownloadCount = Utils.BASE_URL + "download_count.php";
    public static String GetKeywords = Utils.BASE_URL + "keyword_find.php";
    public static String AddToWatchlist = Utils.BASE_URL + "add_to_watchlist.php";
    public static String RemoveFromWatchlist = Utils.BASE_URL + "remove_from_watchlist.php";
    public static String myWatchlist = Utils.BASE_URL + "my_watchlist_material.php";

    //******* end server url *******************//


    public static final String RESUME_DOC_UPLOAD = SERVER_URL + "UploadAudio.php";

    //******* Voice Status Server Url *******************//

    public static final String VOICE_STATUS_UPLOAD = SERVER_URL + "UploadVoiceStatus.php";
    public static final String VOICE_STATUS_NAME = SERVER_URL + "SaveUserVoiceStatusName.php";
    /**
     * A folder prefix ending in a slash, as is RESUME_FOLDER; appending a stored file name yields
     * that file's URL.
     */
    public static final String VOICE_STATUS_FOLDER = SERVER_URL + "VoiceStatus/";
    public static final String VOICE_STATUS_LIST = SERVER_URL + "getVoiceStatusFiles.php";

    public static final String Update_profile = SERVER_URL + "ckapieditprof.php";


    //******* Resume Folder Server Url *******************//
    public static final String RESUME_FOLDER = SERVER_URL + "Resume/";

    //******* new url ************
    public static final String NEW_BASE_SERVER_URL = CK_BASE_SERVER_URL;


    /**
     * NEW_BASE_SERVER_URL equals CK_BASE_SERVER_URL, so CC_LOGIN_USER and CC_ADD_DEVICE are the
     * full forms of the bare LOGIN and CK_Device_Reg names above.
     */
    public static final String CC_Login_SEND_OTP = NEW_BASE_SERVER_URL + "register_otp_coupon.php";

    public static final String CC_Login_VERIFY_OTP = NEW_BASE_SERVER_URL + "register_otp.php";

    public static final String CC_USER_REGISTRATION = NEW_BASE_SERVER_URL + "user_registration.php";

    public static final String CC_COUNTRY_LIST = NEW_BASE_SERVER_URL + "select_countries.php";

    public static final String CC_LOGIN_USER = NEW_BASE_SERVER_URL + "ckapilogg.php";

    public static final String CC_ADD_DEVICE = NEW_BASE_SERVER_URL + "ckapiregdvcid.php";

    public static final String CREATE_CLASS_NEW = NEW_BASE_SERVER_URL + "create_class.php";

    public static final String CC_SELECT_CITY = NEW_BASE_SERVER_URL + "select_city.php";

    public static final String CC_USER_COMPLETE_DETAIL = NEW_BASE_SERVER_URL + "user_details.php";

    public static final String EDIT_CLASS_NEW = NEW_BASE_SERVER_URL + "edit_class_new.php";

    public static final String READ_NOTIFICATION = NEW_BASE_SERVER_URL + "read_notification.php";

    /**
     * These use SERVER_URL_CLASS rather than NEW_BASE_SERVER_URL, but both equal
     * CK_BASE_SERVER_URL, so the resulting URLs are unchanged.
     */
    public static final String REMOVE_ADMIN_CLASSROOM = SERVER_URL_CLASS + "remove_class_member.php";

    public static final String NEW_NOTIFICATION_COUNT = SERVER_URL_CLASS + "new_notification_count.php";

    //******* end server url *******************//


    //  ~~~~~~~~~~~~~~~~ Webservice response constant codes ~~~~~~~~~~~~~~~~~~~
    public static final int SUCCESS = 0; // all ok

    public static final int FAIL = 1;

    /**
     * There are three separate no-record codes, 100, 101 and 102, so a check against one of them
     * does not match the other two.
     */
    public static final int NO_RECORD = 101;

    public static final int COUPON_CODE_ALREADY_REDEEMED = 123;

    public static final int NO_RECORD_FOUND = 102;

    public static final int NO_RECORD_Hundred = 100;

    public static final int REQUEST_TIMEOUT = 902;

    public static final int TRY_AGAIN = 903;
}
