/*
 * RestApi turns the server endpoints the app calls into android.net.Uri values. Most methods parse
 * a full URL constant from AppResources, or that class's base URL joined with a script name, and
 * return it with no query string. The discussion, watchlist and notice-board methods also add
 * query parameters and an hkey signature, built by joining fields with "|", appending SecureKey
 * and hashing the result with Utility.md5. The classroom methods all share SERVER_URL_CLASSROOM
 * and choose the server action through the rquest parameter. No shown method writes to a field, so
 * calls need no set order.
 */
package com.dordazo.webserviceConstant;

import android.net.Uri;

import com.dordazo.common.Utility;

public class RestApi {

    /**
     * Query key whose value names the action on the shared classroom URL; the classroom methods
     * differ only in the value sent under this key.
     */
    private static final String PARAM_REQUEST = "rquest";

    // secure_key
    private static String SecureKey = "SECURE_KEY_PLACEHOLDER";
    /**
     * User id query key, used by every signed method.
     */
    private static String PARAM_USER_ID = "uid";
    /**
     * Query key that carries the md5 of the signature string; the string's fields and their order
     * differ per method, so each method's hash must be kept in step with its own field list.
     */
    private static String PARAM_HKEY = "hkey";
    /**
     * Sent by the watchlist methods together with the user id.
     */
    private static String PARAM_TOPIC_ID = "tid";
    private static String PARAM_TOPIC_TYPE = "topic_type";

    /**
     * Plain string concatenation adds no separator, so CK_BASE_SERVER_URL must already end where a
     * script name can follow; the same holds for every method that appends a name to a base URL.
     */
    public static Uri login() {

        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CK_BASE_SERVER_URL + "ckapilogg.php")
                .buildUpon();
        return urlBuilder.build();
    }

    /**
     * Takes a complete URL constant rather than base plus script; the result carries no query
     * parameters.
     */
    public static Uri login_New() {

        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CC_LOGIN_USER)
                .buildUpon();
        return urlBuilder.build();
    }

    /**
     * Register GCM at server.
     */
    public static Uri registerGCM() {
        // Same base-plus-script pattern as login; the returned Uri has no query string.
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CK_BASE_SERVER_URL + "ckapiregdvcid.php")
                .buildUpon();
        return urlBuilder.build();
    }

    /**
     * Full-URL counterpart of registerGCM, built from AppResources.CC_ADD_DEVICE.
     */
    public static Uri registerGCM_New() {

        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CC_ADD_DEVICE)
                .buildUpon();
        return urlBuilder.build();
    }

    public static Uri getCourse() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CK_BASE_SERVER_URL + "ckapicourselist.php")
                .buildUpon();
        return urlBuilder.build();
    }

    public static Uri registration() {

        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CK_BASE_SERVER_URL + "ckapireg.php")
                .buildUpon();

        return urlBuilder.build();
    }

    /**
     * Full-URL counterpart of registration, built from CC_USER_REGISTRATION.
     */
    public static Uri registration_NEW() {

        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CC_USER_REGISTRATION)
                .buildUpon();
        return urlBuilder.build();
    }

    /**
     * Joins the base URL with REDEEM_COUPAN, while redeemUri parses REDEEM_COUPAN by itself, so
     * the two methods return different URIs from one constant.
     */
    public static Uri valid_coupon() {

        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CK_BASE_SERVER_URL + AppResources.REDEEM_COUPAN)
                .buildUpon();
        return urlBuilder.build();
    }

    public static Uri ForgetPassword() {

        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CK_Login_Forget_Password)
                .buildUpon();

        return urlBuilder.build();
    }

    /**
     * Uses a CK_ constant; Send_OTP_NEW below uses the CC_ one.
     */
    public static Uri Send_OTP() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CK_Login_SEND_OTP)
                .buildUpon();
        return urlBuilder.build();
    }

    public static Uri Send_OTP_NEW() {

        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CC_Login_SEND_OTP)
                .buildUpon();
        return urlBuilder.build();
    }


    public static Uri Verify_OTP() {

        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CC_Login_VERIFY_OTP)
                .buildUpon();
        return urlBuilder.build();
    }


    public static Uri Check_OTP() {

        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CK_Login_CHECK_OTP)
                .buildUpon();
        return urlBuilder.build();
    }

    public static Uri Change_Password() {

        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CK_Login_CHANGE_PASSWORD).buildUpon();
        return urlBuilder.build();
    }

    /**
     * Returns the CC_USER_COMPLETE_DETAIL URL as is.
     */
    public static Uri getUserDetail(){
        Uri.Builder urlBuilder = Uri.parse(AppResources.CC_USER_COMPLETE_DETAIL).buildUpon();
        return urlBuilder.build();
    }

    /**
     * Signs only the user id: for userid "42" the hashed string is "42|" followed by SecureKey,
     * and its md5 is sent as hkey after uid=42.
     */
    public static Uri getCategoriesForUser(String userid) {
        String REGISTER_URL = "getCategoriesForUser.php";
        // Java string concatenation turns a null userid into the text "null", so the hash is still
        // computed in that case.
        String secure_hashKey = userid + "|" + SecureKey;
        // appendQueryParameter encodes each key and value, so ids with reserved characters stay
        // single parameters.
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.DISCUSSION_BASE_URL + REGISTER_URL)
                .buildUpon()
                .appendQueryParameter(PARAM_USER_ID, userid)
                .appendQueryParameter(PARAM_HKEY, Utility.md5(secure_hashKey));

        return urlBuilder.build();
    }

    public static Uri submitTopic(String topic_name, String topic_desc, String topic_type, String catId,
                                  String user_id, String attach_type, String attach_name) {
        // Query keys local to this request; they appear in no other method.
        String PARAM_TOPIC_NAME = "tp_name";
        String PARAM_TOPIC_DESC = "tp_desc";
        String PARAM_CATEGORY_ID = "cat_id";
        String PARAM_ATTACH_TYPE = "atch_type";
        String PARAM_ATTACH_NAME = "atch_name";

        String REGISTER_URL = "SubmitTopic.php";
        // The signed fields follow the order name, desc, catId, user_id, attach_type, attach_name;
        // topic_type is sent in the query but is not part of this string, and the hash depends on
        // this exact order.
        String secure_hashKey = topic_name + "|" + topic_desc + "|" + catId + "|" + user_id + "|" +
                attach_type + "|" + attach_name + "|" + SecureKey;
        // Parameters are appended in a different order from the signature fields; only the
        // signature string's order affects hkey.
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.DISCUSSION_BASE_URL + REGISTER_URL)
                .buildUpon()
                .appendQueryParameter(PARAM_TOPIC_NAME, topic_name)
                .appendQueryParameter(PARAM_TOPIC_DESC, topic_desc)
                .appendQueryParameter(PARAM_TOPIC_TYPE, topic_type)
                .appendQueryParameter(PARAM_CATEGORY_ID, catId)
                .appendQueryParameter(PARAM_USER_ID, user_id)
                .appendQueryParameter(PARAM_ATTACH_TYPE, attach_type)
                .appendQueryParameter(PARAM_ATTACH_NAME, attach_name)
                .appendQueryParameter(PARAM_HKEY, Utility.md5(secure_hashKey));
        return urlBuilder.build();
    }

    /**
     * Adds the topic type filter to the query, but the hash below covers only the user id.
     */
    public static Uri getTopicsForUser(String userid, String type) {
        String REGISTER_URL = "getTopicsForUser.php";
        // Signature string is userid plus SecureKey, the same form as getCategoriesForUser.
        String secure_hashKey = userid + "|" + SecureKey;
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.DISCUSSION_BASE_URL + REGISTER_URL)
                .buildUpon()
                .appendQueryParameter(PARAM_USER_ID, userid)
                .appendQueryParameter(PARAM_TOPIC_TYPE, type)
                .appendQueryParameter(PARAM_HKEY, Utility.md5(secure_hashKey));
        return urlBuilder.build();
    }

    /**
     * Sends the search text and the topic type key; only user_id goes into the signature, so
     * neither of those values affects hkey.
     */
    public static Uri searchTopics(String user_id, String search_query, String key) {
        String REGISTER_URL = "SearchTopics.php";
        String PARAM_SEARCH = "search_str";
        String secure_hashKey = user_id + "|" + SecureKey;
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.DISCUSSION_BASE_URL + REGISTER_URL)
                .buildUpon()
                .appendQueryParameter(PARAM_USER_ID, user_id)
                .appendQueryParameter(PARAM_SEARCH, search_query)
                .appendQueryParameter(PARAM_TOPIC_TYPE, key)
                .appendQueryParameter(PARAM_HKEY, Utility.md5(secure_hashKey));
        return urlBuilder.build();
    }

    public static Uri addToWatchlist(String user_id, String topic_id) {
        // Topic id comes before user id here, the reverse of the query order: user "7" and topic
        // "15" give "15|7|" followed by SecureKey, and swapping the two would change the hash.
        String secure_hashKey = topic_id + "|" + user_id + "|" + SecureKey;
        // Built on CK_BASE_SERVER_URL, not the DISCUSSION_BASE_URL used by the other signed topic
        // methods.
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CK_BASE_SERVER_URL + "AddToWatchlist.php")
                .buildUpon()
                .appendQueryParameter(PARAM_USER_ID, user_id)
                .appendQueryParameter(PARAM_TOPIC_ID, topic_id)
                .appendQueryParameter(PARAM_HKEY, Utility.md5(secure_hashKey));
        return urlBuilder.build();
    }

    public static Uri removeFromWatchlist(String user_id, String topic_id) {
        // Same signature string as addToWatchlist; the two requests differ only in the script
        // name.
        String secure_hashKey = topic_id + "|" + user_id + "|" + SecureKey;
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CK_BASE_SERVER_URL + "RemoveFromWatchlist.php")
                .buildUpon()
                .appendQueryParameter(PARAM_USER_ID, user_id)
                .appendQueryParameter(PARAM_TOPIC_ID, topic_id)
                .appendQueryParameter(PARAM_HKEY, Utility.md5(secure_hashKey));
        return urlBuilder.build();
    }

    /**
     * Returns the CLASS_ROOM_LIST constant unchanged.
     */
    public static Uri getClassList() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CLASS_ROOM_LIST)
                .buildUpon();
        return urlBuilder.build();
    }

    /**
     * Returns MULTI_SEARCH_CLASS_ROOM_LIST; takes no search terms itself.
     */
    public static Uri getSearchClassRoomList() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.MULTI_SEARCH_CLASS_ROOM_LIST)
                .buildUpon();
        return urlBuilder.build();
    }


    public static Uri createClassroom() {

        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CREATE_CLASS)
                .buildUpon();

        return urlBuilder.build();
    }

    /**
     * Same pattern as createClassroom, built from the CREATE_CLASS_NEW constant.
     */
    public static Uri createClassroom_New() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CREATE_CLASS_NEW)
                .buildUpon();

        return urlBuilder.build();
    }

    public static Uri editClassroomNew() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.EDIT_CLASS_NEW)
                .buildUpon();
        return urlBuilder.build();
    }

    public static Uri getYouTabList() {

        Uri.Builder urlBuilder = Uri.parse(
                AppResources.MYCLASSROOMYOUTAB)
                .buildUpon();

        return urlBuilder.build();
    }


    public static Uri joinNownewClass() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.JOIN_NOW)
                .buildUpon();
        return urlBuilder.build();
    }

    /**
     * Parses REDEEM_COUPAN as a complete URL; valid_coupon prefixes the same constant with the
     * base URL.
     */
    public static Uri redeemUri() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.REDEEM_COUPAN)
                .buildUpon();
        return urlBuilder.build();
    }

    public static Uri exitClassRoom() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.EXIT_CLEAR)
                .buildUpon();
        return urlBuilder.build();
    }

    public static Uri memberInfo() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.MEMBER_INFO)
                .buildUpon();
        return urlBuilder.build();
    }

    public static Uri updateClass() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.UPDATE_CLASS)
                .buildUpon();
        return urlBuilder.build();
    }


    public static Uri editClass() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.EDIT_CLASS)
                .buildUpon();
        return urlBuilder.build();
    }

    public static Uri getCityName() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CITY)
                .buildUpon();
        return urlBuilder.build();
    }

    /**
     * Takes no country id itself; the returned Uri has no query string.
     */
    public static Uri getCityNameByCountryID() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CC_SELECT_CITY)
                .buildUpon();
        return urlBuilder.build();
    }

    public static Uri getCountryName() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.CC_COUNTRY_LIST)
                .buildUpon();
        return urlBuilder.build();
    }


    /**
     * Adds rquest=addDiscussion to SERVER_URL_CLASSROOM; each method from here through
     * addToWatchlistClass uses the same URL with a different action value.
     */
    public static Uri addClassroomDiscussion() {
        Uri.Builder builder = Uri.parse(
                AppResources.SERVER_URL_CLASSROOM)
                .buildUpon()
                .appendQueryParameter(PARAM_REQUEST, "addDiscussion");
        return builder.build();

    }

    /**
     * Same classroom URL with the action getDiscussion.
     */
    public static Uri getClassroomDiscussion() {
        Uri.Builder builder = Uri.parse(
                AppResources.SERVER_URL_CLASSROOM)
                .buildUpon()
                .appendQueryParameter(PARAM_REQUEST, "getDiscussion");
        return builder.build();

    }

    /**
     * Same classroom URL with the action getWatchlistDiscussion.
     */
    public static Uri getWatchlistDiscussion() {
        Uri.Builder builder = Uri.parse(
                AppResources.SERVER_URL_CLASSROOM)
                .buildUpon()
                .appendQueryParameter(PARAM_REQUEST, "getWatchlistDiscussion");
        return builder.build();

    }

    /**
     * Same classroom URL with the action getDiscussionDetails.
     */
    public static Uri getClassroomDiscussionDetails() {
        Uri.Builder builder = Uri.parse(
                AppResources.SERVER_URL_CLASSROOM)
                .buildUpon()
                .appendQueryParameter(PARAM_REQUEST, "getDiscussionDetails");
        return builder.build();

    }

    /**
     * Same classroom URL with the action addComment.
     */
    public static Uri addClassDiscussionComment() {
        Uri.Builder builder = Uri.parse(
                AppResources.SERVER_URL_CLASSROOM)
                .buildUpon()
                .appendQueryParameter(PARAM_REQUEST, "addComment");
        return builder.build();
    }

    /**
     * Same classroom URL with the action addRating.
     */
    public static Uri addClassRating() {
        Uri.Builder builder = Uri.parse(
                AppResources.SERVER_URL_CLASSROOM)
                .buildUpon()
                .appendQueryParameter(PARAM_REQUEST, "addRating");
        return builder.build();

    }

    /**
     * Same classroom URL with the action addToWatchlist; unlike addToWatchlist above, it adds no
     * user, topic or hkey parameters.
     */
    public static Uri addToWatchlistClass() {
        Uri.Builder builder = Uri.parse(
                AppResources.SERVER_URL_CLASSROOM)
                .buildUpon()
                .appendQueryParameter(PARAM_REQUEST, "addToWatchlist");
        return builder.build();

    }

    /**
     * The keyword is percent-encoded by appendQueryParameter, so "c++" is sent as "c%2B%2B" rather
     * than being read as spaces.
     */
    public static Uri getKeywords(String keyWord) {

        Uri.Builder builder = Uri.parse(AppResources.KEYWORD_URI_GET)
                .buildUpon()
                .appendQueryParameter("keyword", keyWord);
        return builder.build();
    }

    /**
     * Returns NEW_NOTIFICATION_COUNT unchanged.
     */
    public static Uri getNewNotificationCount() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.NEW_NOTIFICATION_COUNT)
                .buildUpon();
        return urlBuilder.build();
    }

    public static Uri getNotifications() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.NOTIFICATION_LIST)
                .buildUpon();
        return urlBuilder.build();
    }

    public static Uri readNotifications() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.READ_NOTIFICATION)
                .buildUpon();
        return urlBuilder.build();
    }


    /**
     * Returns VERIFY_USER unchanged.
     */
    public static Uri verifyUserWithOTP() {

        Uri.Builder urlBuilder = Uri.parse(
                AppResources.VERIFY_USER)
                .buildUpon();

        return urlBuilder.build();
    }

    public static Uri inviteList() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.INVITE_LIST)
                .buildUpon();
        return urlBuilder.build();
    }

    public static Uri addList() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.ADD_INVITE_USER)
                .buildUpon();
        return urlBuilder.build();
    }

    public static Uri requestPermissionAccess() {

        Uri.Builder urlBuilder = Uri.parse(
                AppResources.REQUEST_PERMISSION_ACCESS)
                .buildUpon();

        return urlBuilder.build();
    }


    /**
     * Returns OWNER_EXIT_CLASSROOM unchanged.
     */
    public static Uri changeOwnerOfClassRoom() {

        Uri.Builder urlBuilder = Uri.parse(
                AppResources.OWNER_EXIT_CLASSROOM)
                .buildUpon();

        return urlBuilder.build();
    }

    public static Uri makeAdmin() {

        Uri.Builder urlBuilder = Uri.parse(
                AppResources.MAKE_ADMIN_CLASSROOM)
                .buildUpon();

        return urlBuilder.build();
    }

    public static Uri removeAdmin() {

        Uri.Builder urlBuilder = Uri.parse(
                AppResources.REMOVE_ADMIN_CLASSROOM)
                .buildUpon();

        return urlBuilder.build();
    }

    public static Uri approvePremiumRequest() {

        Uri.Builder urlBuilder = Uri.parse(
                AppResources.APPROVE_REQUEST)
                .buildUpon();

        return urlBuilder.build();
    }

    /**
     * Uses DEMO_SERVER_URL as the base, unlike the other signed methods, but signs the same
     * "userID|" plus SecureKey string as getCategoriesForUser.
     */
    public static Uri getNoticeBoardData(String userID) {
        String REGISTER_URL = "GetNoticeboardData.php";
        String secure_hashKey = userID + "|" + SecureKey;
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.DEMO_SERVER_URL + REGISTER_URL)
                .buildUpon()
                .appendQueryParameter(PARAM_USER_ID, userID)
                .appendQueryParameter(PARAM_HKEY, Utility.md5(secure_hashKey));
        return urlBuilder.build();
    }

    /**
     * Returns VOICE_STATUS_LIST unchanged.
     */
    public static Uri getVoiceStatusList() {
        Uri.Builder urlBuilder = Uri.parse(
                AppResources.VOICE_STATUS_LIST)
                .buildUpon();
        return urlBuilder.build();
    }
}
