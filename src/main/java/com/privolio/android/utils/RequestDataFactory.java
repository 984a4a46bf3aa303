/*
 * Builds RequestData descriptors for the app's remote calls. Each static builder pairs a base URL
 * (the service API or the push API) with an endpoint path, a form-style parameter string and a
 * numeric request-type code, and most of them also pass TYPE_POST. Parameters are written as
 * key=value pairs joined by "&". Optional values are skipped when null or empty, and free-text
 * values go through encode first. The public static IS_FESTIVAL flag is read when a builder runs,
 * so callers must set it before building the LD or sign-up requests that depend on it.
 */
package com.privolio.android.utils;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A static-only factory: each public method builds a new RequestData from the constants declared
 * here, except makesaveProfileRequest, which can return null. No method keeps a reference to what
 * it returns, so each call's result belongs to the caller.
 */
public final class RequestDataFactory {

    /**
     * Global switch read by makeGetCurrentLDCampaignRequest, makeGetLDPrizesRequest,
     * makeSignUpRequest and makeGetLDRegistrationRequest at the moment each one is called.
     * Changing it affects only requests built afterwards, not RequestData objects that already
     * exist.
     */
    public static boolean   IS_FESTIVAL = false;
    
    public static final int ID_MALL_INFORMATION_LOCATION = 23;
    public static final int ID_MALL_INFORMATION_CARPARKCHARGES = 25;
    public static final int ID_MALL_INFORMATION_CUSTOMERSERVICE = 24;
    public static final int ID_ABOUTUS = 44;
    
    public static final int ID_MALL_INFORMATION_SPORTYFEATURES = 6;
    public static final int ID_MALL_INFORMATION_SPACEFORLEASE = 7;
    
    /**
     * Request-type codes passed as the fourth RequestData constructor argument. Codes 1 to 5 tag
     * the menu, banners, categories, current-LD-campaign and LD-prizes builders, one code each.
     */
    public static final int DATA_JSON_DEF_REQUESTTYPE_NON_PARAMS = 0;
    public static final int DATA_JSON_DEF_REQUESTTYPE_NON_PARAMS_GETMENU = 1;
    public static final int DATA_JSON_DEF_REQUESTTYPE_NON_PARAMS_GETBANNERS = 2;
    public static final int DATA_JSON_DEF_REQUESTTYPE_NON_PARAMS_GETCATEGORIES = 3;
    public static final int DATA_JSON_DEF_REQUESTTYPE_NON_PARAMS_GETCURRENTLDCAMPAIGN = 4;
    public static final int DATA_JSON_DEF_REQUESTTYPE_NON_PARAMS_GETLDPRIZES = 5;

    /**
     * Codes for the parameterised list calls: 0x12, 0x13, 0x15 and 0x16 tag the shops-by-category,
     * events, promotions and shops-by-level builders.
     */
    public static final int DATA_JSON_DEF_REQUESTTYPE_HAS_PARAMS = 0x11;         //17
    public static final int DATA_JSON_DEF_REQUESTTYPE_GETSHOPSBYCATEGORY = 0x12; //18
    public static final int DATA_JSON_DEF_REQUESTTYPE_GETEVENTS = 0x13;          //19
    public static final int DATA_JSON_DEF_REQUESTTYPE_GETPROMOTIONS = 0x15;      //21
    public static final int DATA_JSON_DEF_REQUESTTYPE_GETSHOPSBYLEVEL = 0x16;    //22

    /**
     * Account, coupon, LD, workout and booking codes start at 0xD0. A code does not identify an
     * endpoint on its own. GETLDREGISTRATION covers two paths, and checkLuckydrawDetail and
     * checkWhetherShopper both reuse the BOOKING_LOGIN code.
     */
    public static final int DATA_JSON_DEF_REQUESTTYPE_LOGIN = 0xD0;              //208
    public static final int DATA_JSON_DEF_REQUESTTYPE_GETPROFILE = 0xD2;         //210
    public static final int DATA_JSON_DEF_REQUESTTYPE_FORGETPASSWORD = 0xD3;     //211
    public static final int DATA_JSON_DEF_REQUESTTYPE_CHANGEPASSWORD = 0xD4;     //212
    public static final int DATA_JSON_DEF_REQUESTTYPE_GETCOUPONS = 0xD5;         //213
    public static final int DATA_JSON_DEF_REQUESTTYPE_REDEEMCOUPONS = 0xD6;      //214
    public static final int DATA_JSON_DEF_REQUESTTYPE_SIGNUP = 0xD7;             //215
    public static final int DATA_JSON_DEF_REQUESTTYPE_GETUSERCOUPONS = 0xD8;     //216
    public static final int DATA_JSON_DEF_REQUESTTYPE_GETPAGE = 0xD9;            //217
    public static final int DATA_JSON_DEF_REQUESTTYPE_SAVEPROFILE = 0xDA;        //218
    public static final int DATA_JSON_DEF_REQUESTTYPE_VIEWCOUPON = 0xDB;         //219
    
    /**
     * These two codes go with DEFAULT_DOMAIN_PUSH_API rather than the service API, in
     * makePushRegisterRequest and makePushUnRegisterRequest.
     */
    public static final int DATA_JSON_DEF_REQUESTTYPE_PUSH_REGISTER = 0xDC;         //220
    public static final int DATA_JSON_DEF_REQUESTTYPE_PUSH_UNREGISTER = 0xDD;       //221
    
    public static final int DATA_JSON_DEF_REQUESTTYPE_PROCESSLDREGISTRATION = 0xDE;     //222
    public static final int DATA_JSON_DEF_REQUESTTYPE_GETLDREGISTRATION = 0xDF;         //223
    public static final int DATA_JSON_DEF_REQUESTTYPE_GETTIPS = 0xE0;                   //224
    public static final int DATA_JSON_DEF_REQUESTTYPE_SAVE_WORKOUT = 0xE1;              //225
    public static final int DATA_JSON_DEF_REQUESTTYPE_GET_WORKOUT = 0xE2;               //226
    public static final int DATA_JSON_DEF_REQUESTTYPE_GET_CHALLENGE_BOARD = 0xE3;       //227
    public static final int DATA_JSON_DEF_REQUESTTYPE_GET_LEADER_BOARD = 0xE4;          //228
    public static final int DATA_JSON_DEF_REQUESTTYPE_ADD_TO_CHALLENGE = 0xE5;          //229
    public static final int DATA_JSON_DEF_REQUESTTYPE_GET_WORKOUT_CONFIGURATION = 0xE6; //230
    public static final int DATA_JSON_DEF_REQUESTTYPE_WORKOUT_POST_FACEBOOK = 0xE7;     //231
    public static final int DATA_JSON_DEF_REQUESTTYPE_WORKOUT_POST_TWITTER = 0xE8;      //232
    
    public static final int DATA_JSON_DEF_REQUESTTYPE_BOOKING_LOGIN = 0xE9;             //233
    public static final int DATA_JSON_DEF_REQUESTTYPE_BOOKING_REGISTER_MAJOR = 0xEA;    //234
    public static final int DATA_JSON_DEF_REQUESTTYPE_BOOKING_REGISTER_PARTICIPANT = 0xEB;//235
    public static final int DATA_JSON_DEF_REQUESTTYPE_BOOKING_GET_DETAILS = 0xEC;        //236
    public static final int DATA_JSON_DEF_REQUESTTYPE_BOOKING_GET_TNC = 0xED;            //237
    public static final int DATA_JSON_DEF_REQUESTTYPE_BOOKING_GET_NOTES = 0xEE;          //238

    public static final int DATA_JSON_DEF_REQUESTTYPE_DATA_ACCOUNT = 0xFF0;              //4080

    public static final int DATA_JSON_DEF_REQUESTTYPE_DATA_STORY = 0xF00;
    
    /**
     * Method strings passed as the fifth constructor argument. TYPE_POST is the only one the
     * builders in this class pass; four builders pass none and use the four-argument constructor.
     */
    public static final String TYPE_GET = "GET";
    public static final String TYPE_POST = "POST";
    
    /**
     * 60 * 60 * 1000 is evaluated in int arithmetic to 3,600,000 and then widened to long. The
     * product is far below the int limit, so nothing overflows before the widening.
     */
    public static final long   CACHE_DURATION_TIME_SQL = 60 * 60 * 1000;
    
    protected static String mDevice;
    public static final String DEFAULT_COMMON_DEVICE_PHONE = "phone";
    public static final String DEFAULT_COMMON_DEVICE_TABLET = "tablet";
    
    protected static final String DEFAULT_DOMAIN_HOST = "http://mall-service.example/drupal/mobile";
    
    /**
     * Host that DEFAULT_DOMAIN_SERVICE_API is derived from. It is non-final, but the derived field
     * is computed only once during static initialisation, so reassigning this field later does not
     * move any request.
     */
    protected static String mUsingDomain = DEFAULT_DOMAIN_HOST;

    /**
     * Built once, during class initialisation, by concatenating mUsingDomain and "/api". Every
     * service builder here passes this field as its base. To change the service host at run time,
     * assign this field; a new value reaches only requests built after the assignment.
     */
    public static String DEFAULT_DOMAIN_SERVICE_API = mUsingDomain + "/api";
    
    /**
     * Separator written in front of every pair except the first one a builder emits. In each
     * builder the first optional block assigns or appends its pair without it, and every later
     * block prefixes it.
     */
    protected static final String DEFAULT_URL_PARAM_CONNECT_CHAR = "&";
    
    /**
     * Endpoint paths paired with a base URL in the RequestData constructor. Each starts with a
     * slash and is used by one builder in this class.
     */
    protected static final String DEFAULT_DOMAIN_API_GETMENU = "/getMenu";
    protected static final String DEFAULT_DOMAIN_API_GETBANNERS = "/getBanners";
    private static final String DEFAULT_DOMAIN_API_GETCATEGORIES = "/getCategories";
    private static final String DEFAULT_DOMAIN_API_GETCOUPONS = "/getCoupons";  
    private static final String DEFAULT_DOMAIN_API_GETCURRENTLDCAMPAIGN = "/getCurrentLDCampaign";
    private static final String DEFAULT_DOMAIN_API_GETLDPRIZES = "/getLDPrizes";   

    protected static final String DEFAULT_DOMAIN_API_GETSHOPSBYCATEGORY = "/getShopsByCategory";    
    protected static final String DEFAULT_DOMAIN_API_GETEVENTS = "/getEvents";
    protected static final String DEFAULT_DOMAIN_API_GETSHOPSBYLEVEL = "/getShopsByLevel";
    private static final String DEFAULT_DOMAIN_API_GETPROMOTIONS = "/getPromotions";
    private static final String DEFAULT_DOMAIN_API_GETPROFILE = "/getProfile";
    
    /**
     * Separate base for push registration. It is a literal and is not derived from mUsingDomain,
     * so changing the service host leaves push requests unchanged. Both of its paths end in
     * ".php".
     */
    private static final String DEFAULT_DOMAIN_PUSH_API = "http://www.mall-service.example/push/api";
    private static final String DEFAULT_DOMAIN_API_PUSH_REGISTER = "/registerPush.php";
    private static final String DEFAULT_DOMAIN_API_PUSH_UNREGISTER = "/unregisterPush.php";
    
    private static final String DEFAULT_DOMAIN_API_PROCESSLDREGISTRATION = "/processLDRegistration";
    private static final String DEFAULT_DOMAIN_API_GETLDREGISTRATION = "/getLDRegistrations";
    /**
     * makeGetLDRegistrationRequest uses this path instead of DEFAULT_DOMAIN_API_GETLDREGISTRATION
     * when IS_FESTIVAL is true, and keeps the same request-type code either way.
     */
    private static final String DEFAULT_DOMAIN_API_GETSPLDREGISTRATION = "/getspLDRegistrations";

    private static final String DEFAULT_DOMAIN_API_GETTIPS = "/getTips";
    private static final String DEFAULT_DOMAIN_API_SAVE_WORKOUT = "/saveWorkout";
    private static final String DEFAULT_DOMAIN_API_GET_WORKOUT = "/getWorkouts";
    private static final String DEFAULT_DOMAIN_API_GET_CHALLENGE_BOARD = "/getChallengeBoardPositions";
    private static final String DEFAULT_DOMAIN_API_GET_LEADER_BOARD = "/getLeaderboard";
    private static final String DEFAULT_DOMAIN_API_ADD_TO_CHALLENGE = "/addWorkoutToChallenge";
    private static final String DEFAULT_DOMAIN_API_GET_WORKOUT_CONFIGURATION = "/getWorkoutConfiguration";
    private static final String DEFAULT_DOMAIN_API_WORKOUT_POST_FACEBOOK = "/workoutPostedToFacebook";
    private static final String DEFAULT_DOMAIN_API_WORKOUT_POST_TWITTER = "/workoutPostedToTwitter";
    
    private static final String DEFAULT_DOMAIN_API_BOOKING_LOGIN = "/bookingLogin";
    private static final String DEFAULT_DOMAIN_API_BOOKING_REGISTER_MAJOR = "/bookingRegisterMajor";
    private static final String DEFAULT_DOMAIN_API_BOOKING_REGISTER_PARTICIPANT = "/bookingRegisterParticipant";
    private static final String DEFAULT_DOMAIN_API_BOOKING_GET_DETAILS = "/bookingGetDetails";
    private static final String DEFAULT_DOMAIN_API_BOOKING_GET_TNC = "/bookingGetTnC";
    private static final String DEFAULT_DOMAIN_API_BOOKING_NOTES = "/BookingEventSpecialNotes";
    
            
    private static final String DEFAULT_DOMAIN_API_LOGIN = "/login";
    private static final String DEFAULT_DOMAIN_API_SIGNUP = "/signup";
    private static final String DEFAULT_DOMAIN_API_SAVEPROFILE = "/saveProfile";
    private static final String DEFAULT_DOMAIN_API_FORGETPASSWORD = "/forgetPassword";
    private static final String DEFAULT_DOMAIN_API_CHANGEPASSWORD = "/changePassword";
    private static final String DEFAULT_DOMAIN_API_GETUSERCOUPONS = "/getUserCoupons";
    private static final String DEFAULT_DOMAIN_API_REDEEMCOUPONS = "/redeemCoupons";
    private static final String DEFAULT_DOMAIN_API_GETPAGE = "/getPage";
    private static final String DEFAULT_DOMAIN_API_VIEWCOUPON = "/viewCoupon";
     
    /**
     * Form keys carry their trailing "=", so a pair is just the key constant followed by the
     * value. Several constants share the same text, such as "sessionId=" or "nric=", and some
     * builders reuse another builder's constants.
     */
    private static final String DEFAULT_REQUEST_PARAM_GETEVENTS_STATUS = "status=";
    private static final String DEFAULT_REQUEST_PARAM_ID = "id=";
    
    /**
     * Both push keys are "data=". The value that follows is the JSON text of the caller's
     * JsonObject.
     */
    private static final String DEFAULT_REQUEST_PARAM_PUSH_REGISTER_DATA = "data=";
    private static final String DEFAULT_REQUEST_PARAM_PUSH_UNREGISTER_DATA = "data=";

    private static final String DEFAULT_REQUEST_PARAM_GETSHOPSBYLEVEL_LEVEL = "level=";
    private static final String DEFAULT_REQUEST_PARAM_GETPROMOTIONS_PROMOTION_TYPE = "promotion_type=";
    
    /* TYPE_POST parameter */
    private static final String DEFAULT_REQUEST_PARAM_LOGIN_NRIC = "nric=";
    /**
     * The login, sign-up and profile password keys are all "password=", while the change-password
     * builder uses the different key "new_password=".
     */
    private static final String DEFAULT_REQUEST_PARAM_LOGIN_PASSWORD = "password=";
    
    private static final String DEFAULT_REQUEST_PARAM_GETPROFILE_SESSIONID = "sessionId=";
    
    private static final String DEFAULT_REQUEST_PARAM_SIGNUP_FIRSTNAME = "firstname=";
    private static final String DEFAULT_REQUEST_PARAM_SIGNUP_LASTNAME = "lastname=";
    private static final String DEFAULT_REQUEST_PARAM_SIGNUP_EMAILADDRESS = "emailaddress=";
    private static final String DEFAULT_REQUEST_PARAM_SIGNUP_PASSWORD = "password=";
    private static final String DEFAULT_REQUEST_PARAM_SIGNUP_TELEPHONE = "telephone=";
    private static final String DEFAULT_REQUEST_PARAM_SIGNUP_DOB = "dob=";
    private static final String DEFAULT_REQUEST_PARAM_SIGNUP_NRIC = "nric=";
    private static final String DEFAULT_REQUEST_PARAM_SIGNUP_RECEIVE_MARKETING = "receive_marketing=";
    
    private static final String DEFAULT_REQUEST_PARAM_SAVEPROFILE_FIRSTNAME = "firstname=";
    private static final String DEFAULT_REQUEST_PARAM_SAVEPROFILE_LASTNAME = "lastname=";
    private static final String DEFAULT_REQUEST_PARAM_SAVEPROFILE_EMAILADDRESS = "emailaddress=";
    private static final String DEFAULT_REQUEST_PARAM_SAVEPROFILE_PASSWORD = "password=";
    private static final String DEFAULT_REQUEST_PARAM_SAVEPROFILE_TELEPHONE = "telephone=";
    private static final String DEFAULT_REQUEST_PARAM_SAVEPROFILE_DOB = "dob=";
    private static final String DEFAULT_REQUEST_PARAM_SAVEPROFILE_NRIC = "nric=";
    private static final String DEFAULT_REQUEST_PARAM_SAVEPROFILE_SESSIONID = "sessionId=";
    private static final String DEFAULT_REQUEST_PARAM_SAVEPROFILE_PHOTO = "photo=";
    private static final String DEFAULT_REQUEST_PARAM_SAVEPROFILE_GENDER = "gender=";
    private static final String DEFAULT_REQUEST_PARAM_SAVEPROFILE_ADDRESS = "address=";
    private static final String DEFAULT_REQUEST_PARAM_SAVEPROFILE_HEIGHT = "height=";
    private static final String DEFAULT_REQUEST_PARAM_SAVEPROFILE_WEIGHT = "weight=";
    
    private static final String DEFAULT_REQUEST_PARAM_CHANGEPASSWORD_NEWPASS = "new_password=";
    private static final String DEFAULT_REQUEST_PARAM_CHANGEPASSWORD_SESSIONID = "sessionId=";
    
    private static final String DEFAULT_REQUEST_PARAM_FORGETPASSWORD_EMAIL = "emailaddress=";
    private static final String DEFAULT_REQUEST_PARAM_FORGETPASSWORD_NRIC = "nric=";
    
    private static final String DEFAULT_REQUEST_PARAM_GETCOUPONS_SESSIONID = "sessionId=";
    private static final String DEFAULT_REQUEST_PARAM_GETCOUPONS_PAGE = "page=";
    private static final String DEFAULT_REQUEST_PARAM_GETCOUPONS_ITEMSPERPAGE = "itemsPerPage=";
    
    private static final String DEFAULT_REQUEST_PARAM_REDEEMCOUPONS_SESSIONID = "sessionId=";
    private static final String DEFAULT_REQUEST_PARAM_REDEEMCOUPONS_COUPON_ID = "coupon_id=";
    private static final String DEFAULT_REQUEST_PARAM_REDEEMCOUPONS_VERIFY_CODE = "verification_code=";

    private static final String DEFAULT_REQUEST_PARAM_PROCESSLDREGISTRATION_NAME = "name=";
    private static final String DEFAULT_REQUEST_PARAM_PROCESSLDREGISTRATION_NRIC = "nric=";
    private static final String DEFAULT_REQUEST_PARAM_PROCESSLDREGISTRATION_ADDRESS = "address=";
    private static final String DEFAULT_REQUEST_PARAM_PROCESSLDREGISTRATION_EMAIL = "emailAddress=";
    private static final String DEFAULT_REQUEST_PARAM_PROCESSLDREGISTRATION_PHONE = "telephone=";
    private static final String DEFAULT_REQUEST_PARAM_PROCESSLDREGISTRATION_CARDNO = "cardSerial=";
    private static final String DEFAULT_REQUEST_PARAM_PROCESSLDREGISTRATION_PRIZEID = "prizeId=";  
    private static final String DEFAULT_REQUEST_PARAM_PROCESSLDREGISTRATION_SPECIAL_VALUE = "special=";  

    private static final String DEFAULT_REQUEST_PARAM_GETLDREGISTRATION_NRIC = "nric=";

    private static final String DEFAULT_REQUEST_PARAM_GETTIPS_COUNT = "count=";
    
    private static final String DEFAULT_REQUEST_PARAM_SAVE_WORKOUT_SESSIONID = "sessionId=";
    private static final String DEFAULT_REQUEST_PARAM_GET_WORKOUT_SESSIONID = "sessionId=";
    private static final String DEFAULT_REQUEST_PARAM_GET_WORKOUT_PAGE = "page=";
    private static final String DEFAULT_REQUEST_PARAM_GET_WORKOUT_ITEM_PERPAGE = "itemsPerPage=";
    private static final String DEFAULT_REQUEST_PARAM_GET_CHALLENGE_BOARD_SESSIONID = "sessionId=";
    private static final String DEFAULT_REQUEST_PARAM_ADD_TO_CHALLENGE_SESSIONID = "sessionId=";
    private static final String DEFAULT_REQUEST_PARAM_ADD_TO_CHALLENGE_WORKOUTID = "workoutId=";
    
    private static final String DEFAULT_REQUEST_PARAM_GET_LEADER_BOARD_SESSIONID = "sessionId=";
    private static final String DEFAULT_REQUEST_PARAM_GET_LEADER_BOARD_ACTIVITY = "activity=";
    private static final String DEFAULT_REQUEST_PARAM_GET_LEADER_BOARD_MODE = "mode=";
    private static final String DEFAULT_REQUEST_PARAM_GET_LEADER_BOARD_PAGE = "page=";
    private static final String DEFAULT_REQUEST_PARAM_GET_LEADER_BOARD_ITEM_PERPAGE = "itemsPerPage=";
    
    private static final String DEFAULT_REQUEST_PARAM_WORKOUT_POST_FACEBOOK_SESSIONID = "sessionId=";
    private static final String DEFAULT_REQUEST_PARAM_WORKOUT_POST_FACEBOOKID = "workoutId=";
    private static final String DEFAULT_REQUEST_PARAM_WORKOUT_POST_TWIITER_SESSIONID = "sessionId=";
    private static final String DEFAULT_REQUEST_PARAM_WORKOUT_POST_TWIITERID = "workoutId=";
    
    private static final String DEFAULT_REQUEST_PARAM_BLOGIN_CARDSERIAL = "cardSerial=";
    private static final String DEFAULT_REQUEST_PARAM_BLOGIN_NRIC = "nric=";
    
    private static final String DEFAULT_REQUEST_PARAM_BRMAJOR_REGISTERID = "registrationId=";
    private static final String DEFAULT_REQUEST_PARAM_BRMAJOR_CARDSERIAL = "cardSerial=";
    private static final String DEFAULT_REQUEST_PARAM_BRMAJOR_NAME = "name=";
    private static final String DEFAULT_REQUEST_PARAM_BRMAJOR_NRIC = "nric=";
    private static final String DEFAULT_REQUEST_PARAM_BRMAJOR_ADDRESS = "address=";
    private static final String DEFAULT_REQUEST_PARAM_BRMAJOR_EMAIL = "email=";
    private static final String DEFAULT_REQUEST_PARAM_BRMAJOR_TELEPHONE = "telephone=";

    private static final String DEFAULT_REQUEST_PARAM_BRPARTICIPANT_SESSIONID = "sessionId=";
    private static final String DEFAULT_REQUEST_PARAM_BRPARTICIPANT_REGISTERID = "registrationId=";
    private static final String DEFAULT_REQUEST_PARAM_BRPARTICIPANT_TICKET = "ticket=";
    private static final String DEFAULT_REQUEST_PARAM_BRPARTICIPANT_NAME = "participant_name=";
    private static final String DEFAULT_REQUEST_PARAM_BRPARTICIPANT_NRIC = "participant_nric=";
    private static final String DEFAULT_REQUEST_PARAM_BRPARTICIPANT_TELEPHONE = "participant_telephone=";
    private static final String DEFAULT_REQUEST_PARAM_BRPARTICIPANT_PASSPORT = "participant_passport=";
    private static final String DEFAULT_REQUEST_PARAM_BRPARTICIPANT_EMAIL = "participant_email=";
    private static final String DEFAULT_REQUEST_PARAM_BRPARTICIPANT_GNAME = "guardian_name=";
    private static final String DEFAULT_REQUEST_PARAM_BRPARTICIPANT_GNRIC = "guardian_nric=";
    private static final String DEFAULT_REQUEST_PARAM_BRPARTICIPANT_GPHONE = "guardian_phone=";
    private static final String DEFAULT_REQUEST_PARAM_BRPARTICIPANT_ADDRESS = "address=";
    
    private static final String DEFAULT_REQUEST_PARAM_BDETAIL_REGISTERID = "registrationId=";
    private static final String DEFAULT_REQUEST_PARAM_BDETAIL_CARDSERIAL = "cardSerial=";
    private static final String DEFAULT_REQUEST_PARAM_BDETAIL_NRIC = "nric=";
    
    private static final String DEFAULT_REQUEST_PARAM_SAVE_WORKOUT_ACTIVITY_TYPE = "activityType=";
    private static final String DEFAULT_REQUEST_PARAM_SAVE_WORKOUT_DATE = "date=";
    private static final String DEFAULT_REQUEST_PARAM_SAVE_WORKOUT_CALORIES = "calories=";
    private static final String DEFAULT_REQUEST_PARAM_SAVE_WORKOUT_DISTANCE = "distance=";
    private static final String DEFAULT_REQUEST_PARAM_SAVE_WORKOUT_SPEED = "speed=";
    private static final String DEFAULT_REQUEST_PARAM_SAVE_WORKOUT_PATH = "path=";
    private static final String DEFAULT_REQUEST_PARAM_SAVE_WORKOUT_STARTTIME = "startTime=";
    private static final String DEFAULT_REQUEST_PARAM_SAVE_WORKOUT_ENDTIME_DIST = "endTimeMinDist=";
    private static final String DEFAULT_REQUEST_PARAM_SAVE_WORKOUT_ENDTIME = "endTime=";
    
    
    /**
     * Private so that the class cannot be instantiated; every field and method here is static.
     */
    private RequestDataFactory() {
    }

    /*
     * For Normal
     */
    /**
     * makeGetMenuRequest
     * 
     * @return
     */
    public static RequestData makeGetMenuRequest() {
        // Passes null as the parameter string and uses the four-argument constructor, so the
        // request has no parameters and the method string is whatever RequestData defaults to.
        RequestData rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_GETMENU,
                null, DATA_JSON_DEF_REQUESTTYPE_NON_PARAMS_GETMENU);
        return rData;
    }
    
    /**
     * makeGetBannersRequest
     * 
     * @return
     */
    public static RequestData makeGetBannersRequest() {
        // Same shape as makeGetMenuRequest: no parameters, no method argument, and only the path
        // and type code differ.
        RequestData rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_GETBANNERS,
                null, DATA_JSON_DEF_REQUESTTYPE_NON_PARAMS_GETBANNERS);
        return rData;
    }
    
    /**
     * makeGetCategoriesRequest
     * 
     * @return
     */
    public static RequestData makeGetCategoriesRequest() {
        // Same shape again, for the categories path and its type code.
        RequestData rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_GETCATEGORIES,
                null, DATA_JSON_DEF_REQUESTTYPE_NON_PARAMS_GETCATEGORIES);
        return rData;
    }
    
    /**
     * makeGetShopByCategoryRequest
     * 
     * @param id
     * @return
     */
    public static RequestData makeGetShopByCategoryRequest(String id) {
        
        // Starts as the empty string rather than null, so a null or empty id still produces a
        // request with an empty parameter string.
        String _param = "";
        
        if (id != null && id.length() > 0) {
            // The id is appended raw, without encode, so it must not contain "&", "=" or "+". For
            // id "12" the string becomes "id=12".
            _param = DEFAULT_REQUEST_PARAM_ID + id;
        }
        
        // Names TYPE_POST explicitly, unlike makeGetShopByLevelRequest below, which leaves the
        // method out.
        RequestData rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_GETSHOPSBYCATEGORY, _param,
                DATA_JSON_DEF_REQUESTTYPE_GETSHOPSBYCATEGORY, TYPE_POST);
        return rData;
    }
    
    /**
     * makeGetEventsRequest
     * 
     * @param status
     * @return
     */
    public static RequestData makeGetEventsRequest(String status) {
        String _param = "";
        // A null or empty status leaves the string empty. Otherwise the status is appended raw, so
        // "open" yields "status=open".
        if (status != null && status.length() > 0) {
            _param = DEFAULT_REQUEST_PARAM_GETEVENTS_STATUS + status;
        }
        RequestData rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_GETEVENTS, _param,
                DATA_JSON_DEF_REQUESTTYPE_GETEVENTS, TYPE_POST);
        return rData;
    }
    
    /**
     * makeGetShopByLevelRequest
     * 
     * @param _id_level
     * @return
     */
    public static RequestData makeGetShopByLevelRequest(String _id_level) {
        String _param = "";
        // The level is appended raw after "level=". An empty level leaves the string empty but
        // still builds the request.
        if (_id_level != null && _id_level.length() > 0) {
            _param = DEFAULT_REQUEST_PARAM_GETSHOPSBYLEVEL_LEVEL + _id_level;
        }
        // The four-argument constructor is used here even though a parameter string is passed, so
        // no method string accompanies the level.
        RequestData rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_GETSHOPSBYLEVEL, _param,
                DATA_JSON_DEF_REQUESTTYPE_GETSHOPSBYLEVEL);
        return rData;
    }
    
    /**
     * makeGetCurrentLDCampaignRequest
     * 
     * @return
     */
    public static RequestData makeGetCurrentLDCampaignRequest() {
        // String.valueOf renders the flag as "true" or "false", so this string is "special=true"
        // or "special=false", using the value of IS_FESTIVAL at the moment of the call.
        String _param = "special=" +  String.valueOf(IS_FESTIVAL);
        RequestData rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_GETCURRENTLDCAMPAIGN,
                 _param, DATA_JSON_DEF_REQUESTTYPE_NON_PARAMS_GETCURRENTLDCAMPAIGN, TYPE_POST);
        return rData;
    }
    
    /**
     * makeGetLDPrizesRequest
     * 
     * @return
     */
    public static RequestData makeGetLDPrizesRequest() {
        // Same flag-driven parameter as makeGetCurrentLDCampaignRequest, sent to the LD-prizes
        // path with its own type code.
        String _param = "special=" +  String.valueOf(IS_FESTIVAL);
        RequestData rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_GETLDPRIZES,
                _param, DATA_JSON_DEF_REQUESTTYPE_NON_PARAMS_GETLDPRIZES, TYPE_POST);
        return rData;
    }
    
    /*
     * For has Params
     */
    /**
     * makeGetPromotionsRequest
     * 
     * @param inPromotionType
     * @return
     */
    public static RequestData makeGetPromotionsRequest(String inPromotionType) {
        
        String _param = "";
        
        // An empty or null type skips the pair entirely. A value such as "x" is appended raw,
        // giving "promotion_type=x".
        if (inPromotionType != null && inPromotionType.length() > 0) {
            _param = DEFAULT_REQUEST_PARAM_GETPROMOTIONS_PROMOTION_TYPE + inPromotionType;
        }
        
        RequestData rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_GETPROMOTIONS,
                _param, DATA_JSON_DEF_REQUESTTYPE_GETPROMOTIONS, TYPE_POST);
        return rData;
    }
 
    /*
     * For data from Account
     */
    /**
     * makeLoginRequest
     * 
     * @param nric
     * @param pass
     * @return
     */
    public static RequestData makeLoginRequest(String nric, String pass) {
        String _param = "";
        // This branch assigns with "=" rather than "+=" and adds no separator, so it has to stay
        // the first block; the password branch relies on it having run.
        if (nric != null && nric.length() > 0) {
            _param = DEFAULT_REQUEST_PARAM_LOGIN_NRIC + encode(nric);
        }
        
        if (pass != null && pass.length() > 0) {
            // Both values are encoded, so nric "abc" and password "p&q" give
            // "nric=abc&password=p%26q". Without encode, the "&" inside the password would split
            // it into a second pair.
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_LOGIN_PASSWORD + encode(pass));
        }
        
        RequestData rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_LOGIN,
                _param, DATA_JSON_DEF_REQUESTTYPE_LOGIN, TYPE_POST);
        return rData;
    }
    
    /**
     * makeSignUpRequest
     * 
     * @param firstname
     * @param lastname
     * @param emailaddress
     * @param password
     * @param telephone
     * @param dob (date of birth)
     * @param nric
     * @param receive_marketing
     * @return
     */
    public static RequestData makeSignUpRequest(
            String firstname,
            String lastname,
            String emailaddress,
            String password,
            String telephone,
            String dob,
            String nric,
            String receive_marketing
            ) {
        String _param = "";
        // Pairs are appended in a fixed order: first name, last name, email, password, telephone,
        // date of birth, nric, marketing flag. Each one is skipped independently when null or
        // empty.
        if (firstname != null && firstname.length() > 0) {
            _param += (DEFAULT_REQUEST_PARAM_SIGNUP_FIRSTNAME + encode(firstname));
        }
        if (lastname != null && lastname.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SIGNUP_LASTNAME + encode(lastname));
        }
        if (emailaddress != null && emailaddress.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SIGNUP_EMAILADDRESS + encode(emailaddress));
        }
        if (password != null && password.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SIGNUP_PASSWORD + encode(password));
        }
        if (telephone != null && telephone.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SIGNUP_TELEPHONE + encode(telephone));
        }
        if (dob != null && dob.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SIGNUP_DOB + encode(dob));
        }
        
        if (nric != null && nric.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SIGNUP_NRIC + encode(nric));
        }
        
        if (receive_marketing != null && receive_marketing.length() > 0) {
            // receive_marketing is the only sign-up value appended without encode, so callers must
            // pass a value that needs no escaping.
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SIGNUP_RECEIVE_MARKETING + receive_marketing);
        }
        
        RequestData rData = null;
        // Both branches build an identical request, so the result is the same whatever IS_FESTIVAL
        // holds.
        if (IS_FESTIVAL) {
            rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_SIGNUP,
                _param, DATA_JSON_DEF_REQUESTTYPE_SIGNUP, TYPE_POST);
        } else {
            rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_SIGNUP,
                    _param, DATA_JSON_DEF_REQUESTTYPE_SIGNUP, TYPE_POST);
        }
        return rData;
    }
    
    /**
     * makesaveProfileRequest || saveProfile
     * 
     * @param profile
     * @return
     */
    public static RequestData makesaveProfileRequest(String profile[]) {
        RequestData rData = null;
        String _param = "";
        // Requires at least 13 elements. A shorter array, or null, skips all building and returns
        // null, so callers must check the result. Elements past index 12 are ignored.
        if (profile != null && profile.length >= 13) {
            
            // The indexes are fixed: 0 first name, 1 last name, 2 email, 3 password, 4 telephone,
            // 5 date of birth, 6 nric, 7 session id, 8 photo, 9 gender, 10 address, 11 height, 12
            // weight. A null or empty element drops just that pair.
            String tmp = profile[0];
            if (tmp != null && tmp.length() > 0) {
                _param += (DEFAULT_REQUEST_PARAM_SAVEPROFILE_FIRSTNAME + encode(tmp));
            }
            
            tmp = profile[1];
            if (tmp != null && tmp.length() > 0) {
                _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVEPROFILE_LASTNAME + encode(tmp));
            }
            
            tmp = profile[2];
            if (tmp != null && tmp.length() > 0) {
                _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVEPROFILE_EMAILADDRESS + encode(tmp));
            }
            
            tmp = profile[3];
            if (tmp != null && tmp.length() > 0) {
                _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVEPROFILE_PASSWORD + encode(tmp));
            }
            
            tmp = profile[4];
            if (tmp != null && tmp.length() > 0) {
                _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVEPROFILE_TELEPHONE + encode(tmp));
            }
            
            tmp = profile[5];
            if (tmp != null && tmp.length() > 0) {
                _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVEPROFILE_DOB + encode(tmp));
            }
            
            tmp = profile[6];
            if (tmp != null && tmp.length() > 0) {
                _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVEPROFILE_NRIC + encode(tmp));
            }
            
            tmp = profile[7];
            if (tmp != null && tmp.length() > 0) {
                // Here the session id goes through encode, unlike the other builders, which append
                // session ids raw.
                _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVEPROFILE_SESSIONID + encode(tmp));
            }
             
            tmp = profile[8];
            if (tmp != null && tmp.length() > 0) {
                // The photo value is URL-encoded like the text fields, so any "+", "/" or "="
                // characters in it are escaped before they reach the body.
                _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVEPROFILE_PHOTO + encode(tmp));
            }
            
            tmp = profile[9];
            if (tmp != null && tmp.length() > 0) {
                _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVEPROFILE_GENDER + encode(tmp));
            }
            
            tmp = profile[10];
            if (tmp != null && tmp.length() > 0) {
                _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVEPROFILE_ADDRESS + encode(tmp));
            }
            
            tmp = profile[11];
            if (tmp != null && tmp.length() > 0) {
                _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVEPROFILE_HEIGHT + encode(tmp));
            }
            
            tmp = profile[12];
            if (tmp != null && tmp.length() > 0) {
                _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVEPROFILE_WEIGHT + encode(tmp));
            }
            
            rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_SAVEPROFILE,
                    _param, DATA_JSON_DEF_REQUESTTYPE_SAVEPROFILE, TYPE_POST);
        }
        
        return rData;
    }
    
    /**
     * 
     * @param sesid
     * @return
     */
    public static RequestData makeGetProfileRequest(String sesid) {
        RequestData rData = null;
        String _param = "";
        
        // The session id is appended raw. A null or empty id still produces a request, with an
        // empty parameter string.
        if (sesid != null && sesid.length() > 0) {
            _param = DEFAULT_REQUEST_PARAM_GETPROFILE_SESSIONID + sesid;
        }
        
        rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_GETPROFILE,
                _param, DATA_JSON_DEF_REQUESTTYPE_GETPROFILE, TYPE_POST);
        
        return rData;
    }
    
    /**
     * makeForgetPasswordRequest
     * 
     * @param email
     * @param nric
     * @return
     */
    public static RequestData makeForgetPasswordRequest(String email, String nric) {
        RequestData rData = null;
        String _param = "";
        
        if (email != null && email.length() > 0) {
            // Email and nric are both encoded. The email branch assigns rather than appends, so it
            // must stay first.
            _param = DEFAULT_REQUEST_PARAM_FORGETPASSWORD_EMAIL + encode(email);
        }
        if (nric != null && nric.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_FORGETPASSWORD_NRIC + encode(nric));
        }
        rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_FORGETPASSWORD,
                _param, DATA_JSON_DEF_REQUESTTYPE_FORGETPASSWORD, TYPE_POST);
        
        return rData;
    }
    
    /**
     * makeChangePasswordRequest
     * 
     * @param sesid
     * @param newpass
     * @return
     */
    public static RequestData makeChangePasswordRequest(String sesid, String newpass) {
        RequestData rData = null;
        String _param = "";
        
        if (sesid != null && sesid.length() > 0) {
            // The session id is raw while the new password is encoded. For session "s1" and
            // password "a b", the result is "sessionId=s1&new_password=a+b".
            _param = DEFAULT_REQUEST_PARAM_CHANGEPASSWORD_SESSIONID + sesid;
        }
        if (newpass != null && newpass.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_CHANGEPASSWORD_NEWPASS + encode(newpass));
        }
        rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_CHANGEPASSWORD,
                _param, DATA_JSON_DEF_REQUESTTYPE_CHANGEPASSWORD, TYPE_POST);
        
        return rData;
    }
    
    /**
     * 
     * @param sesid
     * @param page
     * @param itemsperpage
     * @return
     */
    public static RequestData makeGetUserCouponsRequest(String sesid, String page, String itemsperpage) {
        RequestData rData = null;
        String _param = "";
        // Session id, page and items per page are all appended raw, as strings. Page "2" and size
        // "10" with session "s1" give "sessionId=s1&page=2&itemsPerPage=10".
        if (sesid != null && sesid.length() > 0) {
            _param = DEFAULT_REQUEST_PARAM_GETCOUPONS_SESSIONID + sesid;
        }
        if (page != null && page.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_GETCOUPONS_PAGE + page);
        }
        if (itemsperpage != null && itemsperpage.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_GETCOUPONS_ITEMSPERPAGE + itemsperpage);
        }
        // Shares its parameter layout and key constants with makeGetCouponsRequest; only the path
        // and type code differ.
        rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_GETUSERCOUPONS,
                _param, DATA_JSON_DEF_REQUESTTYPE_GETUSERCOUPONS, TYPE_POST);
        
        return rData;
    }
    
    /**
     * makeGetCouponsRequest
     * 
     * @param sesid
     * @param page
     * @param itemsperpage
     * @return
     */
    public static RequestData makeGetCouponsRequest(String sesid, String page, String itemsperpage) {
        RequestData rData = null;
        String _param = "";
        if (sesid != null && sesid.length() > 0) {
            _param = DEFAULT_REQUEST_PARAM_GETCOUPONS_SESSIONID + sesid;
        }
        if (page != null && page.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_GETCOUPONS_PAGE + page);
        }
        if (itemsperpage != null && itemsperpage.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_GETCOUPONS_ITEMSPERPAGE + itemsperpage);
        }
        // Same parameters as makeGetUserCouponsRequest, sent to the getCoupons path with the
        // GETCOUPONS code.
        rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_GETCOUPONS,
                _param, DATA_JSON_DEF_REQUESTTYPE_GETCOUPONS, TYPE_POST);
       
        return rData;
    }
    
    /**
     * makeredeemCouponsRequest
     * 
     * @param sesid
     * @param couponid
     * @param verifyCode
     * @return
     */
    public static RequestData makeredeemCouponsRequest(String sesid, String couponid, String verifyCode) {
        RequestData rData = null;
        String _param = "";
        if (sesid != null && sesid.length() > 0) {
            _param = DEFAULT_REQUEST_PARAM_REDEEMCOUPONS_SESSIONID + sesid;
        }
        if (couponid != null && couponid.length() > 0) {
            // The coupon id is raw but the verification code below is encoded, so only the code
            // may contain reserved characters.
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_REDEEMCOUPONS_COUPON_ID + couponid);
        }
        
        if (verifyCode != null && verifyCode.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_REDEEMCOUPONS_VERIFY_CODE + encode(verifyCode));
        }
        
        rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_REDEEMCOUPONS,
                _param, DATA_JSON_DEF_REQUESTTYPE_REDEEMCOUPONS, TYPE_POST);
         
        return rData;
    }
    
    /**
     * makeviewCouponRequest
     * 
     * @param sesid
     * @param couponid
     * @return
     */
    public static RequestData makeviewCouponRequest(String sesid, String couponid) {
        RequestData rData = null;
        String _param = "";
        if (sesid != null && sesid.length() > 0) {
            // Reuses the redeem-coupon key constants. The layout matches makeredeemCouponsRequest
            // without the verification code, and it goes to the viewCoupon path.
            _param = DEFAULT_REQUEST_PARAM_REDEEMCOUPONS_SESSIONID + sesid;
        }
        if (couponid != null && couponid.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_REDEEMCOUPONS_COUPON_ID + couponid);
        }
        
        rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_VIEWCOUPON,
                _param, DATA_JSON_DEF_REQUESTTYPE_VIEWCOUPON, TYPE_POST);
         
        return rData;
    }
   
    /**
     * makeGetPageRequest
     * 
     * @param page
     * @return
     */
    public static RequestData makeGetPageRequest(String page) {
        RequestData rData = null;
        String _param = "";
        if (page != null && page.length() > 0) {
            // Shares the "id=" key with makeGetShopByCategoryRequest; the page value is appended
            // raw.
            _param = DEFAULT_REQUEST_PARAM_ID + page;
        }
        
        rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_GETPAGE,
                _param, DATA_JSON_DEF_REQUESTTYPE_GETPAGE, TYPE_POST);
        
        return rData;
    }
 
    /**
     * makePushRegisterRequest
     * 
     * @param pushNotificationJO
     * @return
     */
    public static RequestData makePushRegisterRequest(JsonObject pushNotificationJO) {
        RequestData rData = null;
        String _param = "";
        // Only null is checked. An empty JsonObject still yields "data={}". The JSON text is not
        // passed through encode, so its quotes and braces go into the body unescaped.
        if (pushNotificationJO != null) {
            _param = DEFAULT_REQUEST_PARAM_PUSH_REGISTER_DATA + pushNotificationJO.toString();
        }
        
        // Uses the push base instead of the service API, so these requests do not follow changes
        // to DEFAULT_DOMAIN_SERVICE_API.
        rData = new RequestData(DEFAULT_DOMAIN_PUSH_API, DEFAULT_DOMAIN_API_PUSH_REGISTER,
                _param, DATA_JSON_DEF_REQUESTTYPE_PUSH_REGISTER, TYPE_POST);
        
        return rData;
    }
    
    /**
     * makePushUnRegisterRequest
     * 
     * @param pushNotificationJO
     * @return
     */
    public static RequestData makePushUnRegisterRequest(JsonObject pushNotificationJO) {
        RequestData rData = null;
        String _param = "";
        // Mirrors makePushRegisterRequest, including the "data=" key and the unencoded JSON, with
        // the unregister path and code.
        if (pushNotificationJO != null) {
            _param = DEFAULT_REQUEST_PARAM_PUSH_UNREGISTER_DATA + pushNotificationJO.toString();
        }
        
        rData = new RequestData(DEFAULT_DOMAIN_PUSH_API, DEFAULT_DOMAIN_API_PUSH_UNREGISTER,
                _param, DATA_JSON_DEF_REQUESTTYPE_PUSH_UNREGISTER, TYPE_POST);
        
        return rData;
    }
    
    /**
     * makeProcessLDRegistrationRequest
     * 
     * @param pName
     * @param pNRIC
     * @param pAddr
     * @param pEmail
     * @param pTelephone
     * @param pCardNo
     * @param prizeid
     * @param pSpecial
     * @return
     */
    public static RequestData makeProcessLDRegistrationRequest(
            String pName, 
            String pNRIC, 
            String pAddr, 
            String pEmail, 
            String pTelephone, 
            String pCardNo,
            String prizeid,
            String pSpecial) {
        
        String _param = "";
        // Only null is checked here, not emptiness, so an empty name still emits "name="
        // (encode("") returns ""). The same applies to every field below.
        if (pName != null) {
            _param = DEFAULT_REQUEST_PARAM_PROCESSLDREGISTRATION_NAME + encode(pName);
        }
        if (pNRIC != null) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_PROCESSLDREGISTRATION_NRIC + encode(pNRIC)); 
        }
        if (pAddr != null) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_PROCESSLDREGISTRATION_ADDRESS + encode(pAddr));
        }
        if (pEmail != null) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_PROCESSLDREGISTRATION_EMAIL + encode(pEmail));
        }
        if (pTelephone != null) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_PROCESSLDREGISTRATION_PHONE + encode(pTelephone));
        }
        if (pCardNo != null) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_PROCESSLDREGISTRATION_CARDNO + encode(pCardNo));
        }
        if (prizeid != null) {
            // prizeid and pSpecial are appended raw, while the six personal fields before them go
            // through encode.
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_PROCESSLDREGISTRATION_PRIZEID + prizeid);
        }
        
        if (pSpecial != null) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_PROCESSLDREGISTRATION_SPECIAL_VALUE + pSpecial);
        }
        
        RequestData rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_PROCESSLDREGISTRATION,
                _param, DATA_JSON_DEF_REQUESTTYPE_PROCESSLDREGISTRATION, TYPE_POST);
        return rData;
    }
    
    /**
     * makeGetLDRegistrationRequest
     * 
     * @param nric
     * @param cardSerial
     * @return
     */
    public static RequestData makeGetLDRegistrationRequest(String nric, String cardSerial) {
        RequestData rData = null;
        String _param = "";
        // The card serial is attached only when nric is present. A null serial is left out, but an
        // empty one still adds "&card_serial=" with no value. For nric "abc" and serial "9", the
        // result is "nric=abc&card_serial=9".
        if (nric != null && nric.length() > 0) {
            _param = DEFAULT_REQUEST_PARAM_GETLDREGISTRATION_NRIC + encode(nric)
                    + (cardSerial == null ? "" : DEFAULT_URL_PARAM_CONNECT_CHAR + "card_serial=" + encode(cardSerial));
        }
        
        // IS_FESTIVAL picks the endpoint path, while the type code stays GETLDREGISTRATION in both
        // branches.
        if (IS_FESTIVAL) {
            rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_GETSPLDREGISTRATION,
                _param, DATA_JSON_DEF_REQUESTTYPE_GETLDREGISTRATION, TYPE_POST);
        } else {
            rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_GETLDREGISTRATION,
                _param, DATA_JSON_DEF_REQUESTTYPE_GETLDREGISTRATION, TYPE_POST);
        }
        
        return rData;
    }
    
    
    /**
     * makeGetTipsRequest
     * 
     * @param iCount The number of tips need
     * @return
     */
    public static RequestData makeGetTipsRequest(int iCount) {
        RequestData rData = null;
        
        // Starts as null rather than "", so a count of zero or less hands RequestData a null
        // parameter string. A count of 5 gives "count=5".
        String _param = null;
        if (iCount > 0) {
            _param = DEFAULT_REQUEST_PARAM_GETTIPS_COUNT + iCount;
        }
        
        rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_GETTIPS,
                _param, DATA_JSON_DEF_REQUESTTYPE_GETTIPS, TYPE_POST);
        
        return rData;
    }
 
    /**
     * makeSaveWorkout
     * 
     * @param sessionId
     * @param activityType
     * @param date
     * @param calories
     * @param distance
     * @param speed
     * @param startTime
     * @param endTimeMinDist
     * @param endTime
     * @param path
     * @return
     */
    public static RequestData makeSaveWorkout(String sessionId, String activityType, String date, int calories,
            float distance, float speed, String startTime, String endTimeMinDist, String endTime, String path) {
        String param = "";
        // The three string fields are optional. The numeric fields and the remaining strings after
        // them are appended unconditionally, in a fixed order.
        if (sessionId != null && sessionId.length() > 0) {
            param += DEFAULT_REQUEST_PARAM_SAVE_WORKOUT_SESSIONID + sessionId;
        }
        if (activityType != null && activityType.length() > 0) {
            param += DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVE_WORKOUT_ACTIVITY_TYPE + activityType;
        }
        if (date != null && date.length() > 0) {
            param += DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVE_WORKOUT_DATE + date;
        }
        
        // calories, distance and speed are primitives and always present. Floats use
        // Float.toString, so 3f becomes "3.0" and very large or small values switch to the "1.0E7"
        // form.
        param += DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVE_WORKOUT_CALORIES + calories;
        param += DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVE_WORKOUT_DISTANCE + distance;
        param += DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVE_WORKOUT_SPEED + speed;
        param += DEFAULT_URL_PARAM_CONNECT_CHAR + "avgCalories=" + 234;
        // These string values are concatenated without a null check or encode. A null path becomes
        // the text "null", and path, startTime, endTimeMinDist and endTime must not contain "&",
        // "=" or "+".
        param += DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVE_WORKOUT_PATH + path;
        param += DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVE_WORKOUT_STARTTIME + startTime;
        param += DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVE_WORKOUT_ENDTIME_DIST + endTimeMinDist;
        param += DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_SAVE_WORKOUT_ENDTIME + endTime;
        
        RequestData rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_SAVE_WORKOUT,
                param, DATA_JSON_DEF_REQUESTTYPE_SAVE_WORKOUT, TYPE_POST);
        return rData;
    }
    
    /**
     * makeGetWorkouts
     * 
     * @param sessionId
     * @param page
     * @param itemsPerPage
     * @return
     */
    public static RequestData makeGetWorkouts(String sessionId, int page, int itemsPerPage) {
        String param = "";
        if (sessionId != null && sessionId.length() > 0) {
            param += DEFAULT_REQUEST_PARAM_GET_WORKOUT_SESSIONID + sessionId;
        }
        
        // page and itemsPerPage are ints and always sent. Session "s1" with 1 and 20 gives
        // "sessionId=s1&page=1&itemsPerPage=20".
        param += DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_GET_WORKOUT_PAGE + page;
        param += DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_GET_WORKOUT_ITEM_PERPAGE + itemsPerPage;
        
        RequestData rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_GET_WORKOUT,
                param, DATA_JSON_DEF_REQUESTTYPE_GET_WORKOUT, TYPE_POST);
        return rData;
    }
    
    /**
     * makeGetChallengeBoardPositions
     * 
     * @param sessionId
     * @return
     */
    public static RequestData makeGetChallengeBoardPositions(String sessionId) {
        String param = "";
        // The single pair is the raw session id. Without one, the parameter string stays empty.
        if (sessionId != null && sessionId.length() > 0) {
            param += DEFAULT_REQUEST_PARAM_GET_CHALLENGE_BOARD_SESSIONID + sessionId;
        }
        
        RequestData rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_GET_CHALLENGE_BOARD,
                param, DATA_JSON_DEF_REQUESTTYPE_GET_CHALLENGE_BOARD, TYPE_POST);
        return rData;
    }
    
    /**
     * makeGetLeaderboard
     * 
     * @param sessionId
     * @param activity
     * @param mode
     * @param page
     * @param itemsPerPage
     * @return
     */
    public static RequestData makeGetLeaderboard(String sessionId, String activity, String mode, int page, int itemsPerPage) {
        String param = "";
        if (sessionId != null && sessionId.length() > 0) {
            param += DEFAULT_REQUEST_PARAM_GET_LEADER_BOARD_SESSIONID + sessionId;
        }
        
        // Session and activity are optional. mode is always appended, and a null mode becomes
        // "mode=null".
        if (activity != null && activity.length() > 0) {
            param += DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_GET_LEADER_BOARD_ACTIVITY + activity;
        }
        
        param += DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_GET_LEADER_BOARD_MODE + mode;
        // The ints are written in decimal after mode. Session "s1", activity "run", mode "m", page
        // 0, size 10 give "sessionId=s1&activity=run&mode=m&page=0&itemsPerPage=10".
        param += DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_GET_LEADER_BOARD_PAGE + page;
        param += DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_GET_LEADER_BOARD_ITEM_PERPAGE + itemsPerPage;
        
        RequestData rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_GET_LEADER_BOARD,
                param, DATA_JSON_DEF_REQUESTTYPE_GET_LEADER_BOARD, TYPE_POST);
        return rData;
    }
    
    /**
     * addWorkoutToChallenge
     * 
     * @param sessionId
     * @param workoutId
     * @return
     */
    public static RequestData addWorkoutToChallenge(String sessionId, String workoutId) {
        String param = "";
        // Both ids are appended raw. An empty session id drops its pair while the workout pair is
        // still added.
        if (sessionId != null && sessionId.length() > 0) {
            param += DEFAULT_REQUEST_PARAM_ADD_TO_CHALLENGE_SESSIONID + sessionId;
        }
        
        if (workoutId != null && workoutId.length() > 0) {
            param += DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_ADD_TO_CHALLENGE_WORKOUTID + workoutId;
        }
        
        RequestData rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_ADD_TO_CHALLENGE,
                param, DATA_JSON_DEF_REQUESTTYPE_ADD_TO_CHALLENGE, TYPE_POST);
        return rData;
    }
    
    /**
     * getWorkoutConfiguration
     * 
     * @return
     */
    public static RequestData getWorkoutConfiguration() {
        // The empty string is passed rather than null, unlike makeGetTipsRequest with a
        // non-positive count.
        String param = "";
         
        RequestData rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_GET_WORKOUT_CONFIGURATION,
                param, DATA_JSON_DEF_REQUESTTYPE_GET_WORKOUT_CONFIGURATION, TYPE_POST);
        return rData;
    }
    

    /**
     * workoutPostedToFacebook
     * 
     * @param sessionId
     * @param workoutId
     * @return
     */
    public static RequestData workoutPostedToFacebook(String sessionId, String workoutId) {
        String param = "";
        // Same layout as addWorkoutToChallenge, with its own path and code; both ids are raw.
        if (sessionId != null && sessionId.length() > 0) {
            param += DEFAULT_REQUEST_PARAM_WORKOUT_POST_FACEBOOK_SESSIONID + sessionId;
        }
        
        if (workoutId != null && workoutId.length() > 0) {
            param += DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_WORKOUT_POST_FACEBOOKID + workoutId;
        }
        
        RequestData rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_WORKOUT_POST_FACEBOOK,
                param, DATA_JSON_DEF_REQUESTTYPE_WORKOUT_POST_FACEBOOK, TYPE_POST);
        return rData;
    }
    
    /**
     * workoutPostedToTwitter
     * 
     * @param sessionId
     * @param workoutId
     * @return
     */
    public static RequestData workoutPostedToTwitter(String sessionId, String workoutId) {
        String param = "";
        // Mirrors workoutPostedToFacebook using the TWIITER key constants, which hold the same
        // "sessionId=" and "workoutId=" text.
        if (sessionId != null && sessionId.length() > 0) {
            param += DEFAULT_REQUEST_PARAM_WORKOUT_POST_TWIITER_SESSIONID + sessionId;
        }
        
        if (workoutId != null && workoutId.length() > 0) {
            param += DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_WORKOUT_POST_TWIITERID + workoutId;
        }
        
        RequestData rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_WORKOUT_POST_TWITTER,
                param, DATA_JSON_DEF_REQUESTTYPE_WORKOUT_POST_TWITTER, TYPE_POST);
        return rData;
    }
    
    
    /**
     * bookingLogin
     * 
     * @param cardSerial
     * @param nric
     * @return
     */
    public static RequestData bookingLogin(String cardSerial, String nric) {
        RequestData rData = null;
        String _param = "";
        
        // Both values are encoded. The card-serial branch assigns rather than appends, so it must
        // come first.
        if (cardSerial != null && cardSerial.length() > 0) {
            _param = DEFAULT_REQUEST_PARAM_BLOGIN_CARDSERIAL + encode(cardSerial);
        }
        if (nric != null && nric.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_BLOGIN_NRIC + encode(nric));
        }
        rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_BOOKING_LOGIN,
                _param, DATA_JSON_DEF_REQUESTTYPE_BOOKING_LOGIN, TYPE_POST);
        
        return rData;
    }
    
    /**
     * bookingRegisterMajor
     * 
     * @param registrationId
     * @param cardSerial
     * @param name
     * @param nric
     * @param address
     * @param email
     * @param telephone
     * @return
     */
    public static RequestData bookingRegisterMajor(String registrationId, String cardSerial, 
            String name, String nric, String address, String email, String telephone) {
        RequestData rData = null;
        String _param = "";
        
        // registrationId is appended raw, while the card serial, name, nric, address, email and
        // telephone values after it are encoded.
        if (registrationId != null && registrationId.length() > 0) {
            _param = DEFAULT_REQUEST_PARAM_BRMAJOR_REGISTERID + registrationId;
        }
        if (cardSerial != null && cardSerial.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_BRMAJOR_CARDSERIAL + encode(cardSerial));
        }
        if (name != null && name.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_BRMAJOR_NAME + encode(name));
        }
        if (nric != null && nric.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_BRMAJOR_NRIC + encode(nric));
        }
        if (address != null && address.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_BRMAJOR_ADDRESS + encode(address));
        }
        if (email != null && email.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_BRMAJOR_EMAIL + encode(email));
        }
        if (telephone != null && telephone.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_BRMAJOR_TELEPHONE + encode(telephone));
        }
        rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_BOOKING_REGISTER_MAJOR,
                _param, DATA_JSON_DEF_REQUESTTYPE_BOOKING_REGISTER_MAJOR, TYPE_POST);
        
        return rData;
    }
    
    /**
     * bookingRegisterParticipant
     * 
     * @param registrationId
     * @param sessionId
     * @param ticket
     * @param participant_name
     * @param participant_nric
     * @param participant_telephone
     * @param participant_passport
     * @param participant_email
     * @param guardian_name
     * @param guardian_nric
     * @param guardian_phone
     * @param address
     * @return
     */
    public static RequestData bookingRegisterParticipant(String registrationId, String sessionId, 
            String ticket, String participant_name, String participant_nric, 
            String participant_telephone, String participant_passport, String participant_email, 
            String guardian_name, String guardian_nric, String guardian_phone, String address) {
        RequestData rData = null;
        String _param = "";
        
        // Session id, registration id and ticket are appended raw; every personal or guardian
        // field is encoded. Empty values drop only their own pair, so a minor-free booking can
        // omit the three guardian fields.
        if (registrationId != null && registrationId.length() > 0) {
            _param = DEFAULT_REQUEST_PARAM_BRPARTICIPANT_REGISTERID + registrationId;
        }
        if (sessionId != null && sessionId.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_BRPARTICIPANT_SESSIONID + sessionId);
        }
        if (ticket != null && ticket.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_BRPARTICIPANT_TICKET + ticket);
        }
        if (participant_name != null && participant_name.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_BRPARTICIPANT_NAME + encode(participant_name));
        }
        if (participant_nric != null && participant_nric.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_BRPARTICIPANT_NRIC + encode(participant_nric));
        }
        if (participant_telephone != null && participant_telephone.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_BRPARTICIPANT_TELEPHONE + encode(participant_telephone));
        }
        if (participant_passport != null && participant_passport.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_BRPARTICIPANT_PASSPORT + encode(participant_passport));
        }
        if (participant_email != null && participant_email.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_BRPARTICIPANT_EMAIL + encode(participant_email));
        }
        if (guardian_name != null && guardian_name.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_BRPARTICIPANT_GNAME + encode(guardian_name));
        }
        
        /**
         * guardian_nric = 
          &guardian_phone = 
          &address
         */
        if (guardian_nric != null && guardian_nric.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_BRPARTICIPANT_GNRIC + encode(guardian_nric));
        }
        if (guardian_phone != null && guardian_phone.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_BRPARTICIPANT_GPHONE + encode(guardian_phone));
        }
        if (address != null && address.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_BRPARTICIPANT_ADDRESS + encode(address));
        }
        
        rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_BOOKING_REGISTER_PARTICIPANT,
                _param, DATA_JSON_DEF_REQUESTTYPE_BOOKING_REGISTER_PARTICIPANT, TYPE_POST);
        
        return rData;
    }
    
    /**
     * bookingGetDetails
     * 
     * @param registrationId
     * @param nric
     * @param cardSerial
     * @param isNric
     * @return
     */
    public static RequestData bookingGetDetails( String registrationId, String nric, String cardSerial, boolean isNric) {
        RequestData rData = null;
        String _param = "";
        // isNric picks one of two lookups. When it is false, only the registration id is sent.
        // When it is true, nric and card serial are sent and registrationId is ignored even if
        // supplied.
        if (!isNric) {
            if(registrationId != null && registrationId.length() > 0) {
                _param = DEFAULT_REQUEST_PARAM_BDETAIL_REGISTERID + registrationId;
            }
        } else {
            if(nric != null && nric.length() > 0) {
                _param = DEFAULT_REQUEST_PARAM_BDETAIL_NRIC + encode(nric);
            }
            if (cardSerial != null && cardSerial.length() > 0) {
                // The card serial is encoded like nric. nric "abc" with serial "7" gives
                // "nric=abc&cardSerial=7".
                _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + DEFAULT_REQUEST_PARAM_BDETAIL_CARDSERIAL + encode(cardSerial));
            }
        }
        
        rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_BOOKING_GET_DETAILS,
                _param, DATA_JSON_DEF_REQUESTTYPE_BOOKING_GET_DETAILS, TYPE_POST);
        
        return rData;
    }
    
    /**
     * Takes no input and sends an empty parameter string to the booking terms path with TYPE_POST.
     */
    public static RequestData bookingGetTnc() {
        RequestData rData = null;
        String _param = "";
        
        rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_BOOKING_GET_TNC,
                _param, DATA_JSON_DEF_REQUESTTYPE_BOOKING_GET_TNC, TYPE_POST);
        
        return rData;
    }
    
    /**
     * Same shape as bookingGetTnc, aimed at the special-notes path with the BOOKING_GET_NOTES
     * code.
     */
    public static RequestData bookingNotes() {
        RequestData rData = null;
        String _param = "";
        
        rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, DEFAULT_DOMAIN_API_BOOKING_NOTES,
                _param, DATA_JSON_DEF_REQUESTTYPE_BOOKING_GET_NOTES, TYPE_POST);
        
        return rData;
    }
    
    /**
     * Unlike the LD builders above, the special value comes from the argument rather than
     * IS_FESTIVAL. It shares the BOOKING_LOGIN code, and its path is a literal rather than a
     * constant.
     */
    public static RequestData checkLuckydrawDetail(String nric, String card_serial, boolean special) {
        RequestData rData = null;
        String _param = "";
        if (card_serial != null && card_serial.length() > 0) {
            _param = "card_serial=" + encode(card_serial);
        }
        if (nric != null && nric.length() > 0) {
            _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + "nric=" + encode(nric));
        }
        
        // The special pair is appended unconditionally; Java renders the boolean as "true" or
        // "false". Serial "A1", nric "abc" and false give "card_serial=A1&nric=abc&special=false".
        _param += (DEFAULT_URL_PARAM_CONNECT_CHAR + "special=" +  special);
        
        rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, "/verify_luckydraw_detail",
                _param, DATA_JSON_DEF_REQUESTTYPE_BOOKING_LOGIN, TYPE_POST);
        
        return rData;
    }
    
    /**
     * Builds the same three pairs as checkLuckydrawDetail, writing "&" as a literal instead of the
     * constant, and targets "/new_special_LDLogin" with the BOOKING_LOGIN code.
     */
    public static RequestData checkWhetherShopper(String nric, String card_serial, boolean special) {
        RequestData rData = null;
        String _param = "";
        if (card_serial != null && card_serial.length() > 0) {
            _param = "card_serial=" + encode(card_serial);
        }
        if (nric != null && nric.length() > 0) {
            _param += ("&nric=" + encode(nric));
        }
        
        _param += ("&special=" +  special);
        
        rData = new RequestData(DEFAULT_DOMAIN_SERVICE_API, "/new_special_LDLogin",
                _param, DATA_JSON_DEF_REQUESTTYPE_BOOKING_LOGIN, TYPE_POST);
        
        return rData;
    }

    /**
     * A typed value URL-encoded for the form body, so that &, = and + stay part of it.
     */
    private static String encode(String value) {
        // Every call site checks for null first, because URLEncoder.encode throws
        // NullPointerException on a null value. Letters, digits, ".", "-", "*" and "_" pass
        // through unchanged.
        try {
            // Spaces become "+" and other characters become %XX escapes of their UTF-8 bytes, so
            // "a b&c" gives "a+b%26c" and "é" gives "%C3%A9".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform is required to support UTF-8, so this branch is not reached in
            // practice. If it were, the value would be returned unencoded.
            return value;
        }
    }
}
