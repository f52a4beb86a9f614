/*
 * Holds the app's shared configuration as static fields: numeric city and external-link codes,
 * Android permission sets with their request codes, analytics screen labels, service keys and IDs,
 * tour contact values, geofence settings, and the on-device storage layout. Almost every field is
 * a non-final static, so any code can reassign it at run time. The derived paths ROOT_APP_PATH,
 * PATH_ICON_COUNTRY and the MAP_ fields are computed only once, when the class is initialized,
 * from the values their sources had at that moment. The path_ instance methods join a country code
 * and a city code under the app's storage root to name per-city folders. They need an instance,
 * take their two codes in differing orders, and only build strings without touching the file
 * system.
 */
package com.draledor.traveldoor.utils;

import android.Manifest;
import android.os.Environment;

/**
 * There is no explicit constructor, so the default public one applies. The static members are read
 * through the class, but every path_ method below is an instance method and needs an object made
 * with new.
 */
public class TravelDoorConstant {

    //-------------------------------------------------------
    // Key for shared preferences
    //-------------------------------------------------------
    /**
     * Key for shared preferences
     */
    public static class SharedPrefs {
        /**
         * Not final, so the key can be reassigned. Values already saved under one key string
         * cannot be read back through a different one, so changing this value leaves earlier saved
         * data unreachable through it.
         */
        public static String Geofences = "SHARED_PREFS_GEOFENCES";
    }

    //-------------------------------------------------------
    // City
    //-------------------------------------------------------
    public static final int CITY_ATHENS = 28;
    /**
     * Each city has its own int, and the fields are listed by name, not by value. The 88 values
     * are distinct and fall between 1 and 90, with 43 and 62 not used. Check the whole list before
     * picking a value for a new city so no two cities share a code.
     */
    public static final int CITY_AUCKLAND = 58;
    public static final int CITY_BALI = 12;
    public static final int CITY_BANGALORE = 41;
    public static final int CITY_BANGKOK = 3;
    public static final int CITY_BARCELONA = 65;
    public static final int CITY_BEIJING = 6;
    public static final int CITY_BERLIN = 66;
    public static final int CITY_BHUTAN = 47;
    public static final int CITY_BRUGES = 22;
    public static final int CITY_BRUNEI = 46;
    public static final int CITY_BRUSSELS = 21;
    public static final int CITY_BUSAN = 75;
    public static final int CITY_CAIRNS = 54;
    public static final int CITY_CAIRO = 85;
    public static final int CITY_CAPETOWN = 88;
    public static final int CITY_CEBU = 10;
    public static final int CITY_CHENNAI = 42;
    public static final int CITY_CHIANGMAI = 30;
    public static final int CITY_COLOMBO = 48;
    public static final int CITY_COOKISLANDS = 53;
    public static final int CITY_COPENHAGEN = 20;
    public static final int CITY_DELHI = 13;
    public static final int CITY_DHAKA = 50;
    public static final int CITY_DUBAI = 82;
    public static final int CITY_FLORENCE = 35;
    public static final int CITY_FRANKFURT = 80;
    public static final int CITY_GOLDCOAST = 55;
    public static final int CITY_GUAM = 15;
    public static final int CITY_HANOI = 18;
    public static final int CITY_HAWAII = 14;
    public static final int CITY_HOCHIMINH = 19;
    public static final int CITY_HONGKONG = 7;
    public static final int CITY_HUE = 44;
    public static final int CITY_ISTANBUL = 29;
    public static final int CITY_JAKARTA = 11;
    public static final int CITY_JORDAN = 83;
    public static final int CITY_KARACHI = 51;
    public static final int CITY_KATHMANDU = 49;
    public static final int CITY_KOTAKINABALU = 40;
    public static final int CITY_KUALALUMPUR = 2;
    public static final int CITY_LASVEGAS = 78;
    public static final int CITY_LONDON = 25;
    public static final int CITY_LOSANGELES = 72;
    public static final int CITY_LUANGPRABANG = 36;
    public static final int CITY_MACAU = 79;
    public static final int CITY_MADRID = 87;
    public static final int CITY_MALDIVES = 52;
    public static final int CITY_MALTA = 68;
    public static final int CITY_MANILA = 9;
    public static final int CITY_MARRAKESH = 84;
    public static final int CITY_MIAMI = 73;
    public static final int CITY_MILANO = 86;
    public static final int CITY_MUNICH = 67;
    public static final int CITY_MYOKO = 90;
    public static final int CITY_NEWYORK = 71;
    public static final int CITY_ORLANDO = 74;
    public static final int CITY_PALAU = 60;
    public static final int CITY_PAPUANEWGUINEA = 59;
    public static final int CITY_PARIS = 26;
    public static final int CITY_PENANG = 39;
    public static final int CITY_PERTH = 61;
    public static final int CITY_PHNOMPENH = 32;
    public static final int CITY_PHUKET = 16;
    public static final int CITY_QUEENSTOWN = 57;
    public static final int CITY_ROME = 34;
    public static final int CITY_SAIPAN = 81;
    public static final int CITY_SANFRANCISCO = 70;
    public static final int CITY_SEOUL = 31;
    public static final int CITY_SHANGHAI = 5;
    public static final int CITY_SIEMREAP = 4;
    public static final int CITY_SIHANOUKVILLE = 33;
    public static final int CITY_SINGAPORE = 1;
    public static final int CITY_STOCKHOLM = 17;
    public static final int CITY_SYDNEY = 27;
    public static final int CITY_TAHITI = 56;
    public static final int CITY_TAIPEI = 24;
    public static final int CITY_TASHKENT = 76;
    public static final int CITY_TORONTO = 37;
    public static final int CITY_TUNIS = 89;
    public static final int CITY_VANCOVER = 69;
    public static final int CITY_VENICE = 77;
    public static final int CITY_VIENNA = 63;
    public static final int CITY_VIENTIANE = 38;
    public static final int CITY_XIAN = 8;
    public static final int CITY_YANGON = 23;
    public static final int CITY_YOGYAKARTA = 45;
    public static final int CITY_ZURICH = 64;

    //-------------------------------------------------------
    // External link
    //-------------------------------------------------------
    public static final int EXT_LINK_HTML_TO_BROWSER = 8100;
    /**
     * These codes are distinct but not contiguous: there is a 1101–1113 group, a 1210 entry, a
     * 2101–2102 group and 8100. A new code must avoid every existing value, not just the
     * neighbouring ones.
     */
    public static final int EXT_LINK_INTL_TRAVEL = 1102;
    public static final int EXT_LINK_INTRO_TO_WHATSNEW = 1103;
    public static final int EXT_LINK_JCB_STORE = 1112;
    public static final int EXT_LINK_JCB_WEBSITE = 1111;
    public static final int EXT_LINK_PRIVACY = 1113;
    public static final int EXT_LINK_SCATTERED_LINK = 1101;
    public static final int EXT_LINK_STORE_BLOG = 2102;
    public static final int EXT_LINK_STORE_WEBSITE = 2101;
    public static final int EXT_LINK_WHATSNEW = 1210;

    //-------------------------------------------------------
    // Permission
    //-------------------------------------------------------
    public static final int REQUEST_GENERAL_PERMS = 1000;
    /**
     * The two request codes differ by one, so a permission result can be matched to the general
     * set or to the location set by its code alone.
     */
    public static final int REQUEST_LOCATION_PERMS = 1001;
    /**
     * Runtime permission name strings. The first two come from android.Manifest.permission, and
     * the third is a literal written directly in the array.
     */
    public static final String[] GENERAL_PERMS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.SET_DEBUG_APP,
            ".permission.MAPS_RECEIVE",
    };
    /**
     * Both the fine and the coarse location grades are requested together in one array.
     */
    public static final String[] LOCATION_PERMS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * The four frames split a day into six-hour blocks, for example 14:30 falls in Frame3.
     * Midnight and noon are both written as 0:00 (AM and PM). The separator is an en dash, not a
     * hyphen, so any exact string match must use the same character.
     */
    public static String Frame1 = "0:00 AM – 5:59 AM";
    public static String Frame2 = "6:00 AM – 11:59 AM";
    public static String Frame3 = "0:00 PM – 5:59 PM";
    public static String Frame4 = "6:00 PM – 11:59 PM";

    //-------------------------------------------------------
    // Directory/File
    //-------------------------------------------------------
    public static String PATH_SD_CARD = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * PATH_SD_CARD above is read from Environment.getExternalStorageDirectory once, at class
     * initialization. FILE_NAME starts with a slash, so it can be appended directly to that path.
     * Its leading dot after the slash follows the Unix convention for a hidden folder.
     */
    public static String FILE_NAME = "/.jcbglobaltest";
    /**
     * Built once from the two fields above. Reassigning FILE_NAME later does not change this
     * value, but path_data_map reads FILE_NAME on every call, so the two can then point to
     * different folders.
     */
    public static String ROOT_APP_PATH = PATH_SD_CARD + FILE_NAME;
    /**
     * Has no trailing slash, unlike the MAP_ paths below, so callers must add the separator before
     * a file name.
     */
    public static String PATH_ICON_COUNTRY = ROOT_APP_PATH + "/icon";
    /**
     * Ends with a slash, which is why MAP_DOWNLOAD and MAP_PREINSTALLED append their subfolders
     * without a leading one. Each path ends in a slash as well.
     */
    public static String MAP_RES = ROOT_APP_PATH + "/map_res/";
    public static String MAP_DOWNLOAD = MAP_RES + "downloadeds/";
    public static String MAP_PREINSTALLED = MAP_RES + "PreinstalledMaps/v1/20150413/package/";


    /**
     * Width and height pairs, kept as matching WIDTH_ and HEIGHT_ fields. The image pair is 150 by
     * 200 (a 3:4 shape), and the three category icon pairs are 40 by 60, 50 by 50 and 60 by 60.
     */
    public static int WIDTH_IMAGE = 150;
    public static int HEIGHT_IMAGE = 200;
    public static int WIDTH_ICON_CATEGORY = 40;
    public static int HEIGHT_ICON_CATEGORY = 60;
    public static int WIDTH_ICON_CATEGORY_2 = 50;
    public static int HEIGHT_ICON_CATEGORY_2 = 50;
    public static int WIDTH_ICON_CATEGORY_3 = 60;
    public static int HEIGHT_ICON_CATEGORY_3 = 60;
    /**
     * On the usual 0–255 alpha scale, 155 is about 61 percent opaque and ADD_COMMENT_ALPHA_2, at
     * 255, is fully opaque.
     */
    public static int ADD_COMMENT_ALPHA_1 = 155;

    public static int ADD_COMMENT_ALPHA_2 = 255;
    /**
     * Radians per degree. Multiplying a degree value by it converts it, for example 90 × DEGREE ≈
     * 1.5708. The float 180f is widened to double, so the result is a double division.
     */
    public static double DEGREE = (1 * Math.PI / 180f);
    /**
     * Matches the equatorial Earth radius in kilometres, so a distance computed as an angle in
     * radians times this value comes out in kilometres.
     */
    public static double EARTH_RADIUS = 6378.137;

    public static String TEXT_WIFI_DIALOG = "you must select wifi";
    public static String WIFI_ICON_NAME = "wifi.png";
    // Text
    public static String DELETE_COUNTRY_TEXT = "Deleting ...";

    // Sky Scanner API Key
    public static String SKY_SCANNER_API_KEY = "YOUR_SKYSCANNER_API_KEY";
    // Sky Scanner API Version
    public static String SKY_SCANNER_API_VERSION = "/v1.0/";
    /**
     * A two-letter country code and a three-letter currency code in ISO form. They are separate
     * fields, so changing the market does not change the currency.
     */
    public static String SKY_SCANNER_MARKET = "JP";
    public static String SKY_SCANNER_CURRENCY = "JPY";

    /**
     * The two locales use different separators, an underscore here and a hyphen in
     * SKY_SCANNER_EN_LOCALE. Each string is kept in its own form, so one cannot be swapped for the
     * other without adjusting the separator.
     */
    public static String SKY_SCANNER_JP_LOCALE = "ja_JP";
    public static String SKY_SCANNER_EN_LOCALE = "en-GB";

    /**
     * Two fixed labels for the two legs of a trip, kept as plain English strings rather than
     * resources.
     */
    public static String OUTBOUND_STRING = "Outbound";
    public static String INBOUND_STRING = "Inbound";

    /*hotel search*/
    public static String SKYSCANNER_HOTEL_API_KEY = "YOUR_SKYSCANNER_HOTEL_API_KEY";
    /**
     * Hotel and car-hire searches each have their own key field, separate from
     * SKY_SCANNER_API_KEY, so each can be changed without affecting the others.
     */
    public static String SKYSCANNER_CARHIRE_API_KEY = "YOUR_SKYSCANNER_CARHIRE_API_KEY";

    public static String UA_ID = "YOUR_HELLO_SELECTION_GA_TRACKING_ID";
    /**
     * A reverse-domain style identifier held as a plain string. Its value is independent of the
     * Java package this class lives in.
     */
    public static String APP_IDENTIFIER = "jp.co.jaldevik.portal";
    //
    //Analytics
    //
    public static String LIST_PEOPLE = "List People";
    /**
     * Each value is the label recorded for one screen or event. Some labels repeat: START and
     * TRAVEL_DOOR_TOP both hold "Start", so hits from the two constants cannot be told apart by
     * label.
     */
    public static String STORE_DETAIL = "Default Spot Detail";
    public static String TOP = "City Top";
    public static String SELECT = "select";
    public static String ADD_IN = "Add-in";
    public static String FEED_BACK = "Feedback";
    public static String INFORMATION = "Information";
    public static String MAP = "Map";
    public static String COUNTRY_OVERVIEW = "Country Overview";
    public static String COUNTRY_OVERVIEW_DETAIL = "Country Overview Detail";
    public static String COUNTRY_DETAIL_BASIC = "Country Overview Basic";
    public static String COUNTRY_DETAIL_SEASON = "Country Overview Season";
    public static String COUNTRY_DETAIL_USEFUL = "Country Overview Useful";
    public static String COUNTRY_DETAIL_DAILY = "Country Overview Daily";
    public static String COUNTRY_DETAIL_TRAFFIC = "Country Overview Traffic";
    public static String COUNTRY_DETAIL_PREPARATION = "Country Overview Preparation";
    public static String COUNTRY_DETAIL_IMMIGRATION = "Country Overview Immigration";
    public static String COUNTRY_DETAIL_ACCESS = "Country Overview Access";
    public static String PEOPLE_DETAIL = "People Detail";
    public static String ADD_COMMENT = "Add Comment";
    public static String AREA = "Area";
    public static String LIST_CATEGORY = "List Category";
    public static String LIST_STORE = "List Store";
    public static String DRAFT = "Draft";
    public static String UPDATE = "Update";
    public static String POINT_COUPON = "Point Coupon";
    public static String STORE_COUPON = "Store Coupon";
    public static String BOOKMARK = "Bookmark";
    public static String FAVORITE = "Favorites On Map";
    public static String TRAFFIC = "Traffic";
    public static String COUPON_DETAIL = "Coupon Detail";
    public static String COUPON_DETAIL_ENGLISH = "Coupon Detail English";
    public static String COUPON_EXPLANATION = "Coupon Explanation";
    public static String GIFT_DETAIL = "Gift Detail";
    public static String ADD_STORE = "Add Store";
    public static String EDIT_STORE = "Share Spot Detail";
    public static String COMMENT_SNS_LIST = "Comment Sns List";
    public static String START = "Start";
    public static String INFORMATION_ABOUT = "About us";
    public static String INFORMATION_AGREEMENT = "Information Agreement";
    public static String INFORMATION_CREDIT = "Information Credit";
    public static String INFORMATION_EMAIL = "Information Email";
    public static String INFORMATION_GOOGLE_PLAY = "Information Google Playl";
    public static String INFORMATION_HOW_TO_USE = "Information How To Use";
    public static String INFORMATION_LICENSE = "Open Source Licenses";
    public static String INFORMATION_POLICy = "Information policy";
    public static String INFORMATION_NEWS = "Flash News";
    public static String INFORMATION_SELECTION_LAN = "Information Selection Language";
    public static String INFORMATION_PUSH = "Information Push";
    public static String LOGIN_TRAVEL_DOOR = "Login TravelDoor for Facebook";
    /**
     * The value differs from LIST_STORE's only by a trailing s, so the two labels are counted
     * separately despite the similar wording.
     */
    public static String SEARCH = "List Stores";
    public static String SHARE_STORE_MY_MAP = "Share Store My Map";
    public static String TRAVEL_DOOR_TOP = "Start";
    public static String FEATURE_MAIN = "Feature Main";
    public static String FEATURE_PAST = "Feature Past";
    public static String FEATURE_DETAIL = "Feature Detail";
    public static String ADD_FAVORITE_SPOT = "Add Favorite On Map";
    public static String MAP_HELP = "Map Help";
    public static String YOUTUBE = "YouTube";
    public static String FLICKR = "Flickr";
    public static String STORE_MORE_INFO = "Store Info";
    public static String FREE_PAPER = "Free Paper";
    public static String INFORMATION_TICKET = "Information Travel Ticket";
    public static String SLIDE__TICKET = "SLIDE Travel Ticket";
    public static String POINT_HELP = "Point Help";
    public static String FLIGHT_TICKET = "Flight Ticket";
    public static String WISH_LIST_HELP = "Wish List Help";
    public static String TODAYS_PHILIPPINES_NEWS = "Todays Philippines News";
    public static String OPTIONAL_TOUR = "Optional Tour";
    public static String OPTIONAL_TOUR_DETAIL = "Optional Tour Detail";
    public static String OPTIONAL_TOUR_EMAIL = "Optional Tour Email";
    public static String ANALOG_MAP = "Analog Map";
    public static String IMMIGRATION_CARD = "Immigration Card";
    public static String PDF_PHILIPPINE = "Pdf Philippine";
    public static String TRAFFIC_TIME_TABLE = "Traffic Time Table";
    public static String PDF_AIRASIA = "Pdf AirAsia";
    public static String PDF_KUALALUMPUR = "Pdf Kuala Lumpur";
    public static String CHINA_BUSSERVICE = "China bus service";
    public static String AUSTRALIA_WEBSITE = "Australia nicedaytour website";
    public static String AUSTRALIA_TRAVEL_FACEBOOK = "Australia Travel Company Facebook";
    public static String AUSTRALIA_VISA = "Australia nicedaytour visa";
    public static String FLIGHT_CALENDAR = "Flight Calendar";
    public static String FLIGHT_TICKET_SET_CONDITION = "Flight Ticket Set Condition";
    public static String FLIGHT_PASSENGER = "Flight Passenger";
    public static String FLIGHT_SEARCH_AIRPORT = "Flight Search Airport";
    public static String FLIGHT_TICKET_RESULT = "Flight Ticket Result";
    public static String FLIGHT_CABIN_CLASS = "Flight Cabin Class";
    public static String FLIGHT_CURRENCY = "Flight Currency";
    public static String FLIGHT_TICKET_BOOKING_DETAIL = "Flight Ticket Booking Detail";
    public static String FLIGHT_AGENT = "Flight Agent";

    /**
     * Hotel and car-hire labels are grouped by flow, each starting with its flow's name, so they
     * sort together in reports.
     */
    public static String HOTEL_SEARCH_MAIN = "Hotel Search main";
    public static String HOTEL_LOCATION_SEARCH = "Hotel Location Search";
    public static String HOTEL_SEARCH_RESULT = "Hotel Search Result";
    public static String HOTEL_DETAIL = "Hotel Detail";
    public static String HOTEL_DETAIL_MAP = "Hotel Detail Map";
    public static String HOTEL_DETAIL_DESCRIPTION = "Hotel Detail Description";
    public static String HOTEL_DETAIL_REVIEWS = "Hotel Detail Reviews";
    public static String HOTEL_DETAIL_AGENTS = "Hotel Agents";
    public static String CARHIRE_SEARCH_MAIN = "Car Hire Search main";
    public static String CARHIRE_SEARCH_RESULT = "Car Hire Search Result";
    public static String CARHIRE_DETAIL = "Car Hire Detail";


    public static String TUTORIAL_NEW = "Tutorial from first download";
    public static String TUTORIAL_SIDEMENU = "Tutorial From Sidebar";
    public static String JCB_TROUBLES = "JCB Trouble Info";
    public static String JCB_TROUBLES_EMERGENCY = "JCB Trouble Emergency";
    public static String JCB_TROUBLES_THIEF = "JCB Trouble Lost or Stolen";
    public static String JCB_TROUBLES_TRICK = "JCB Trouble Caution";
    public static String JCB_TERMS_OF_USE = "Information Detail";
    public static String JCB_WAIKIKI_TROLLEY = "Waikiki trolley";
    public static String JCB_WAIKIKI_TROLLEY_SCHEDULE = "Waikiki trolley schedule";
    public static String JCB_WAIKIKI_TROLLEY_ROUTE = "PDF Local File";
    public static String JCB_TIP_CALCULATOR = "Tip Calculator";
    public static String JCB_ENGLISH_PHRASE = "English Phrase Main";
    public static String JCB_ENGLISH_GREETING = "English Phrase Greeting";
    public static String JCB_ENGLISH_USEFUL = "English Phrase Useful";
    public static String JCB_ENGLISH_MEAL = "English Phrase Meal";
    public static String JCB_ENGLISH_TOURIST = "English Phrase Tourist";
    public static String JCB_ENGLISH_SHOPPING = "English Phrase Shopping";
    public static String JCB_ENGLISH_HOTEL = "English Phrase Hotel";
    /**
     * The last four labels name popovers rather than full screens.
     */
    public static String SIDE_MENU = "Side Menu";
    public static String SEARCH_AREA = "Area Popover";
    public static String SEARCH_CATEGORY = "Category Popover";
    public static String SEARCH_SUB_CATEGORY = "SubCategory Popover";
    public static String SEARCH_SORT = "Sort Popover";
    //
    // GCM
    //
    public static String GCM_SERVER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Both OS type values are the string "2", not an int. They are separate fields, so either can
     * change without the other.
     */
    public static String PUSH_NOTIFICATION_OS_TYPE = "2";
    public static String COUPON_COUNT_OS_TYPE = "2";
    //
    // APPID
    //
    public static int APPID_KUALALUMPUR = 1;
    /**
     * Ints kept apart from the CITY_ codes. These are a different numbering, so a CITY_ value must
     * not be passed where an APPID is expected.
     */
    public static int APPID_MANILLA = 21;
    public static int APPID_CEBU = 22;
    public static int APPID_HO_CHI_MINH = 26;
    public static int APPID_GUAM = 39;
    public static int APPID_PENANG = 53;
    //
    // EMAIL_Address (Optional Tour)
    //
    public static String TOUR_SYDNEY = "sydney-info@tour-desk.example";
    /**
     * Several cities share one contact value: TOUR_SIEMREAP, TOUR_PHNOMPENH and
     * TOUR_SIHANOUKVILLE; TOUR_KUALALUMPUR and TOUR_PENANG; TOUR_MANILA and TOUR_CEBU;
     * TOUR_HOCHIMINH and TOUR_HANOI; TOUR_FLORENCE, TOUR_ROME and TOUR_VENICE; and TOUR_QUEENSTOWN
     * and TOUR_OAKLAND. Each is still its own field, so a changed contact must be edited in every
     * one.
     */
    public static String TOUR_SIEMREAP = "cambodia-info@tour-desk.example";
    public static String TOUR_PHNOMPENH = "cambodia-info@tour-desk.example";
    public static String TOUR_SIHANOUKVILLE = "cambodia-info@tour-desk.example";
    public static String TOUR_BEIJING = "beijing-info@tour-desk.example";
    public static String TOUR_SHANGHAI = "shanghai-info@tour-desk.example";
    public static String TOUR_DELHI = "india-info@tour-desk.example";
    public static String TOUR_JAKARTA = "jakarta-info@tour-desk.example";
    public static String TOUR_BALI = "bali-info@tour-desk.example";
    public static String TOUR_FLORENCE = "italy-info@tour-desk.example";
    public static String TOUR_SEOUL = "seoul-info@tour-desk.example";
    public static String TOUR_LUANGPRABANG = "laos-info@tour-desk.example";
    public static String TOUR_KUALALUMPUR = "malaysia-info@tour-desk.example";
    public static String TOUR_PENANG = "malaysia-info@tour-desk.example";
    public static String TOUR_KOTAKINABALU = "kotakinabalu-info@tour-desk.example";
    public static String TOUR_MANILA = "phl-info@tour-desk.example";
    public static String TOUR_CEBU = "phl-info@tour-desk.example";
    public static String TOUR_SINGAPORE = "sin-center@tour-desk.example";
    public static String TOUR_TAIPEI = "taiwan-info@tour-desk.example";
    public static String TOUR_BANGKOK = "bangkok-info@tour-desk.example";
    public static String TOUR_PHUKET = "phuket-info@tour-desk.example";
    public static String TOUR_CHIANGMAI = "cnx-info@tour-desk.example";
    public static String TOUR_HOCHIMINH = "vietnam@tour-office.example";
    public static String TOUR_HANOI = "vietnam@tour-office.example";
    public static String TOUR_BHUTAN = "bhutan-info@tour-desk.example";
    public static String TOUR_BRUNEI = "brunei-info@tour-desk.example";
    public static String TOUR_CAIRNS = "cairns-info@tour-desk.example";
    public static String TOUR_VANCOVER = "canada-info@tour-desk.example";
    public static String TOUR_LONDON = "england-info@tour-desk.example";
    public static String TOUR_GOLDCOAST = "goldcoast-info@tour-desk.example";
    public static String TOUR_ATHENS = "greece-info@tour-desk.example";
    public static String TOUR_HONGKONG = "hkg-info@tour-desk.example";
    public static String TOUR_ROME = "italy-info@tour-desk.example";
    public static String TOUR_VENICE = "italy-info@tour-desk.example";
    public static String TOUR_LOSANGELES = "lax-info@tour-desk.example";
    public static String TOUR_MALDIVES = "mldv-info@tour-desk.example";
    public static String TOUR_MIAMI = "detroit-info@tour-desk.example";
    public static String TOUR_YANGON = "myanmar-info@tour-desk.example";
    /**
     * Some TOUR_ names are spelled differently from the matching CITY_ constants, as here and in
     * TOUR_PUSAN and TOUR_JOGYAKARTA. Code cannot derive one field name from the other.
     */
    public static String TOUR_KATOMANDU = "nepal-info@tour-desk.example";
    public static String TOUR_NEWYORK = "nyc-info@tour-desk.example";
    public static String TOUR_QUEENSTOWN = "nzl-info@tour-desk.example";
    public static String TOUR_OAKLAND = "nzl-info@tour-desk.example";
    public static String TOUR_PALAU = "palau-info@tour-desk.example";
    public static String TOUR_PERTH = "perth-info@tour-desk.example";
    public static String TOUR_PUSAN = "pusan-info@tour-desk.example";
    public static String TOUR_SANFRANCISCO = "sfo-info@tour-desk.example";
    public static String TOUR_BARCELONA = "spain-info@tour-desk.example";
    public static String TOUR_COLOMBO = "srilanka-info@tour-desk.example";
    public static String TOUR_TAHITI = "tahiti-info@tour-desk.example";
    public static String TOUR_TURKEY = "turkey-info@tour-desk.example";
    public static String TOUR_JOGYAKARTA = "yog-info@tour-desk.example";
    public static String TOUR_ORLANDO = "orlando-info@tour-desk.example";

    //
    // LINE Id (Optional Tour)
    //
    public static String TOUR_LINEID_VIETNAM = "tourdesk_vn";
    public static String TOUR_LINEID_SINGAPORE = "tourdesk_sg";
    public static String TOUR_LINEID_MALAYSIA = "tourdesk_my";
    public static String TOUR_LINEID_BANGKOK = "tourdesk_bkk";

    //
    // Google Analytics  ID
    //
    public static String TRAVELDOOR_GOOGLE_ANALYTICS_ID = "YOUR_TRAVELDOOR_GA_TRACKING_ID";
    /**
     * Holds the same value as UA_ID and as the last ID in this group, so all three point at one
     * tracking property. Changing one of them does not change the others.
     */
    public static String HELLO_SELECTION_GOOGLE_ANALYTICS_ID = "YOUR_HELLO_SELECTION_GA_TRACKING_ID";
    public static String BALI_TRAVELER_GOOGLE_ANALYTICS_ID = "YOUR_BALI_TRAVELER_GA_TRACKING_ID";
    public static String SENYUM_GOOGLE_ANALYTICS_ID = "YOUR_SENYUM_GA_TRACKING_ID";
    public static String I_MAP_GOOGLE_ANALYTICS_ID = "YOUR_I_MAP_GA_TRACKING_ID";
    public static String NARUHODO_THE_TAIWAN_GOOGLE_ANALYTICS_ID = "YOUR_NARUHODO_THE_TAIWAN_GA_TRACKING_ID";
    public static String SKETCH_GOOGLE_ANALYTICS_ID = "YOUR_SKETCH_GA_TRACKING_ID";
    public static String KRORMA_GOOGLE_ANALYTICS_ID = "YOUR_KRORMA_GA_TRACKING_ID";
    public static String ISLANDTIME_GOOGLE_ANALYTICS_ID = "YOUR_ISLANDTIME_GA_TRACKING_ID";
    public static String LA_CASA_MIA_GOOGLE_ANALYTICS_ID = "YOUR_LA_CASA_MIA_GA_TRACKING_ID";
    public static String FREE_COPY_MAP_GOOGLE_ANALYTICS_ID = "YOUR_FREE_COPY_MAP_GA_TRACKING_ID";
    public static String NAVI_PHILIPPINE_GOOGLE_ANALYTICS_ID = "YOUR_NAVI_PHILIPPINE_GA_TRACKING_ID";
    public static String SMAVELL_GOOGLE_ANALYTICS_ID = "YOUR_SMAVELL_GA_TRACKING_ID";
    public static String TAST_OF_LAOS_GOOGLE_ANALYTICS_ID = "YOUR_TAST_OF_LAOS_GA_TRACKING_ID";
    public static String ASWAY_GOOGLE_ANALYTICS_ID = "YOUR_ASWAY_GA_TRACKING_ID";
    public static String BLUE_ISLAND_GOOGLE_ANALYTICS_ID = "YOUR_BLUE_ISLAND_GA_TRACKING_ID";
    public static String OTOKU_GOOGLE_ANALYTICS_ID = "YOUR_OTOKU_GA_TRACKING_ID";
    public static String TRICOLOR_GOOGLE_ANALYTICS_ID = "YOUR_TRICOLOR_GA_TRACKING_ID";
    public static String MYOKO_GOOGLE_ANALYTICS_ID = "YOUR_MYOKO_GA_TRACKING_ID";
    public static String HAWAIIAN_AIRLINES_GOOGLE_ANALYTICS_ID = "YOUR_HAWAIIAN_AIRLINES_GA_TRACKING_ID";
    public static String METROPAGES_GOOGLE_ANALYTICS_ID = "YOUR_METROPAGES_GA_TRACKING_ID";
    public static String JCB_HAWAII_GOOGLE_ANALYTICS_ID = "YOUR_JCB_HAWAII_GA_TRACKING_ID";
    public static String MARUGOTO_GOOGLE_ANALYTICS_ID = "YOUR_MARUGOTO_GA_TRACKING_ID";
    public static String PARTI_GOOGLE_ANALYTICS_ID = "YOUR_PARTI_GA_TRACKING_ID";
    public static String JCB_GLOBAL_GOOGLE_ANALYTICS_ID = "YOUR_HELLO_SELECTION_GA_TRACKING_ID";

    //
    //AdMob
    //
    public static String ADMOB_PUB_ID = "YOUR_ADMOB_PUBLISHER_ID";
    /**
     * ADMOB_PUB_ID above is a single publisher-level value. The fields from here on are per-app
     * unit IDs, one for each app name.
     */
    public static String BLUE_ISLAND_ADMOB = "YOUR_BLUE_ISLAND_AD_UNIT_ID";
    public static String BALI_TRAVELER_ADMOB = "YOUR_BALI_TRAVELER_AD_UNIT_ID";
    public static String FREECOPYMAP_ADMOB = "YOUR_FREECOPYMAP_AD_UNIT_ID";
    public static String HELLO_SELECTION_ADMOB = "YOUR_HELLO_SELECTION_AD_UNIT_ID";
    public static String I_MAP_ADMOB = "YOUR_I_MAP_AD_UNIT_ID";
    public static String KRORMA_ADMOB = "YOUR_KRORMA_AD_UNIT_ID";
    public static String LA_CASA_MIA_ADMOB = "YOUR_LA_CASA_MIA_AD_UNIT_ID";
    public static String MARUGOTO_ADMOB = "YOUR_MARUGOTO_AD_UNIT_ID";
    public static String METROPAGES_ADMOB = "YOUR_METROPAGES_AD_UNIT_ID";
    public static String NARUHODO_THE_TAIWAN_ADMOB = "YOUR_NARUHODO_THE_TAIWAN_AD_UNIT_ID";
    public static String NAVI_PHILIPPINE_ADMOB = "YOUR_NAVI_PHILIPPINE_AD_UNIT_ID";
    public static String SMAVELL_ADMOB = "YOUR_SMAVELL_AD_UNIT_ID";
    public static String SKETCH_ADMOB = "YOUR_SKETCH_AD_UNIT_ID";
    public static String TRICOLOR_ADMOB = "YOUR_TRICOLOR_AD_UNIT_ID";
    public static String TRAVELDOOR_ADMOB = "YOUR_TRAVELDOOR_AD_UNIT_ID";
    public static String PARTI_ADMOB = "YOUR_PARTI_AD_UNIT_ID";

    // OAHU ISLAND APPID & CITYCODE
    public static int OAHU_APPID = 174;
    /**
     * The two app IDs are consecutive ints, 174 and 175. The city codes below are strings with
     * leading zeros, so they must be compared as strings: "001" does not equal "1".
     */
    public static int OTHER_APPID = 175;
    public static String OAHU_CITYCODE = "001";
    public static String OTHER_CITYCODE = "002";

    // LOCAL MAP VERSION
    public static int LOCAL_MAP_VERSION = 20180129;

    //-------------------------------------------------------
    // GEOFENCES
    //-------------------------------------------------------

    /**
     * Radius of each Geofence.
     */
    public static int GEOFENCE_RADIUS_IN_METERS = 1600;

    /**
     * Four distinct int modes, 0 to 3, kept as plain ints rather than an enum. Any int can
     * therefore be passed where these modes are expected.
     */
    public static int GEO_STORE = 0;
    public static int GEO_MAP = 1;
    public static int GEO_SPLASH = 2;
    public static int GEO_STATIC = 3;
    /**
     * The product is 86400. Compare it only with a difference in seconds; a millisecond
     * difference, such as one from System.currentTimeMillis, must be divided by 1000 first.
     */
    public static int GEO_TIME_DIFF = 24 * 60 * 60;   // one day in seconds

    /**
     * The city code comes first in the parameters, but the country folder is the parent. For
     * example, ("001", "AA") gives ROOT_APP_PATH + "/AA/001", with no trailing slash.
     */
    public String path_city(String cityCode, String countryCode) {
        return ROOT_APP_PATH + "/" + countryCode + "/" + cityCode;
    }

    /**
     * Starts from FILE_NAME instead of ROOT_APP_PATH, so the result leaves out the external
     * storage prefix. For example, ("001", "AA") gives FILE_NAME + "/AA/001/android_map", with no
     * trailing slash.
     */
    public String path_data_map(String cityCode, String countryCode) {
        return FILE_NAME + "/" + countryCode + "/" + cityCode + "/android_map";
    }

    /**
     * Takes the country code first, unlike path_city. Swapping the two arguments silently yields a
     * different folder rather than an error.
     */
    public String path_graph_android_routing(String countryCode, String cityCode) {
        return ROOT_APP_PATH + "/" + countryCode + "/" + cityCode + "/android_routing/";
    }

    /**
     * A per-city android_common folder, distinct from both PATH_ICON_COUNTRY and the per-country
     * folder from path_country_icon.
     */
    public String path_icon(String countryCode, String cityCode) {
        return ROOT_APP_PATH + "/" + countryCode + "/" + cityCode + "/android_common/";
    }

    /**
     * This method and the next two take the city code first and return a folder path that ends in
     * a slash.
     */
    public String path_categories(String cityCode, String countryCode) {
        return ROOT_APP_PATH + "/" + countryCode + "/" + cityCode + "/categories/";
    }

    public String path_mrt(String cityCode, String countryCode) {
        return ROOT_APP_PATH + "/" + countryCode + "/" + cityCode + "/mrt/";
    }

    public String path_feature(String cityCode, String countryCode) {
        return ROOT_APP_PATH + "/" + countryCode + "/" + cityCode + "/feature/";
    }

    /**
     * This method, path_gift, path_lco_store, path_people and path_comment_lco all sit under the
     * same per-city lco_store folder. Renaming that segment means editing every one of them.
     */
    public String path_coupon(String cityCode, String countryCode) {
        return ROOT_APP_PATH + "/" + countryCode + "/" + cityCode + "/lco_store/coupon/";
    }

    public String path_gift(String cityCode, String countryCode) {
        return ROOT_APP_PATH + "/" + countryCode + "/" + cityCode + "/lco_store/gift/";
    }

    /**
     * Takes the city code first; the avatars folder sits directly under the city folder, not under
     * lco_store.
     */
    public String path_avatar(String cityCode, String countryCode) {
        return ROOT_APP_PATH + "/" + countryCode + "/" + cityCode + "/avatars/";
    }

    /**
     * Builds a folder directly under the root, named "icon_" plus the country code, for example
     * icon_AA/. This differs from PATH_ICON_COUNTRY, which is "/icon" with no code and no trailing
     * slash.
     */
    public String path_country_icon(String countryCode) {
        return ROOT_APP_PATH + "/icon_" + countryCode + "/";
    }

    public String path_lco_store(String cityCode, String countryCode) {
        return ROOT_APP_PATH + "/" + countryCode + "/" + cityCode + "/lco_store/stores/";
    }

    /**
     * Takes the country code first. Along with path_comment_sns, it uses the sns_store folder,
     * which parallels lco_store.
     */
    public String path_store_camera(String countryCode, String cityCode) {
        return ROOT_APP_PATH + "/" + countryCode + "/" + cityCode + "/sns_store/stores/";
    }

    public String path_people(String cityCode, String countryCode) {
        return ROOT_APP_PATH + "/" + countryCode + "/" + cityCode + "/lco_store/people/";
    }

    public String path_comment_lco(String cityCode, String countryCode) {
        return ROOT_APP_PATH + "/" + countryCode + "/" + cityCode + "/lco_store/comment/";
    }

    public String path_comment_sns(String cityCode, String countryCode) {
        return ROOT_APP_PATH + "/" + countryCode + "/" + cityCode + "/sns_store/comment/";
    }

    /**
     * Lives directly under PATH_SD_CARD, outside ROOT_APP_PATH, so deleting the app's root folder
     * leaves it in place. The result has no trailing slash.
     */
    public String path_pdf() {
        return PATH_SD_CARD + "/.td_pdf";
    }

    /**
     * Takes the country code first. The map_routing folder is separate from the android_routing
     * folder built by path_graph_android_routing.
     */
    public String path_map_routing_file(String countryCode, String cityCode) {
        return ROOT_APP_PATH + "/" + countryCode + "/" + cityCode + "/map_routing/";
    }

    /**
     * Adds a mode folder to path_map_routing_file. For example, ("AA", "001", 0) gives
     * ROOT_APP_PATH + "/AA/001/map_routing/foot_route/".
     */
    public String path_graph_folder_route(String countryCode, String cityCode, int routingMode) {
        String path = path_map_routing_file(countryCode, cityCode);
        switch (routingMode) {
            case 0:
                path += "foot_route/";
                break;
            // Every mode other than 0, including negative or unknown values, falls through to the
            // car folder. A new routing mode needs its own case here.
            default:
                // a car routing
                path += "car_route/";
                break;
        }
        return path;
    }
}
