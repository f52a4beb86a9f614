/*
 * Builds the URLs for the app's own backend and for the Skyscanner partner API. serverOption() and
 * downloadPrefixOption() pick the host from the static option field. For option 1, the
 * traveldoor.server system property can override that host. The static URL fields are computed
 * once when the class is initialized, so changing option later only affects the methods, which
 * rebuild their URLs on every call. The instance methods turn ids, city and language codes, and
 * image names into request or download URLs by plain string concatenation, without encoding the
 * parts.
 */
package com.draledor.traveldoor.utils;

public class ApiTravelDoor {
	// selects the server used by serverOption() and downloadPrefixOption()
	public static int option = 1;

	/**
	 * Static initializers run in textual order, so option is already 1 here. The option field must
	 * stay declared above these URL fields; otherwise serverOption() would see the default 0 and
	 * every URL would start with an empty host.
	 */
	public static String URL_GEO1 = ApiTravelDoor.serverOption()+"/web/api/geo.json";

	public static String URL_ANDROID_COUNTRY_ICON_DATA = ApiTravelDoor.serverOption()+"/data/android_country_icon_data.zip";

	public static String LIST_APPLICATION = ApiTravelDoor.serverOption()+"/web/api/list_application.php?platform=android&google_analytics_id="+TravelDoorConstant.UA_ID;

	public static String URL_ANDROID_DATA = ApiTravelDoor.serverOption()+"/data";

	public static String URL_ANDROID_EN_DATA = ApiTravelDoor.serverOption()+"/data/002";

	public static String URL_PUSH_REGISTRATION = ApiTravelDoor.serverOption()+"/web/api/regist_android_device.php";

	public static String URL_PUSH_NORTIFICATION_COUNT = ApiTravelDoor.serverOption()+"/web/api/push_notification_id.php";

	public static String URL_PDF = ApiTravelDoor.serverOption()+"/data/pdf";

	public static String UPDATE_APPLICATION = ApiTravelDoor.serverOption()+"/web/api/update_application.php";

	public static String UPDATE_CO = ApiTravelDoor.serverOption()+"/web/api/get_countryinfo.php";

	public static String SHARE_SNSSTORE = ApiTravelDoor.serverOption()+"/web/api/share_snsstore.php";

	public static String CHANGE_SNSSTORE = ApiTravelDoor.serverOption()+"/web/api/change_snsstore.php";

	public static String DELETE_SNSSTORE = ApiTravelDoor.serverOption()+"/web/api/sendmail_delete_store.php";

	public static String LIST_LCOSTORE_UPDATE = ApiTravelDoor.serverOption()+"/web/api/list_global_lcostore_update.php";

	public static String LIST_FEATURE_UPDATE = ApiTravelDoor.serverOption()+"/web/api/list_feature.php";

	public static String LIST_WISH_RANKING = ApiTravelDoor.serverOption()+"/web/api/ranking.php";

	public static String COUPON_COUNT = ApiTravelDoor.serverOption()+"/web/api/coupon_count.php";

	public static String LIST_GIFT = ApiTravelDoor.serverOption()+"/web/api/list_gift.php";

	public static String LIST_CATEGORIES = ApiTravelDoor.serverOption()+"/web/api/list_category.php";

	public static String REGISTER_FAVORETE_STORE_IDS = ApiTravelDoor.serverOption()+"/web/api/wish_count.php";

	public static String GET_LIST_COMMENT = ApiTravelDoor.serverOption()+"/web/api/get_comment.php";

	public static String ADD_COMMENT = ApiTravelDoor.serverOption()+"/web/api/add_comment.php";

	public static String LIST_AREA_UPDATE = ApiTravelDoor.serverOption()+"/web/api/list_spot.php";

	public static String FEED_BACK = ApiTravelDoor.serverOption()+"/web/api/feedback.php";

	public static String LOGIN = ApiTravelDoor.serverOption()+"/web/api/regist_account.php";

	public static String ADD_POINT = ApiTravelDoor.serverOption()+"/web/api/add_point.php";

	public static String USE_POINT = ApiTravelDoor.serverOption()+"/web/api/use_point.php";

	public static String GET_POINT = ApiTravelDoor.serverOption()+"/web/api/get_point.php";

	public static String GET_COUPON = ApiTravelDoor.serverOption()+"/web/api/get_coupon.php";

	public static String POST_DATA_GPS_TO_SERVER = ApiTravelDoor.serverOption()+"/web/api/gps_log.php";

	public static String SKYSCANNER_WEB = "http://www.skyscanner.com/";
	/**
	 * Falls back to the public partner host only when traveldoor.server is unset. The same
	 * property also overrides the option 1 backend host, so setting it points both at one server.
	 */
	public static String SKYSCANNER_API = System.getProperty("traveldoor.server", "http://partners.api.skyscanner.net");
	/**
	 * The flight, currency, hotel and car-hire endpoints below are fixed from SKYSCANNER_API at
	 * class load and keep whatever host it resolved to then.
	 */
	public static String FLIGHT_TICKET_RESULT = SKYSCANNER_API + "/apiservices/pricing/v1.0";
	public static String FLIGHT_AIRPORT = SKYSCANNER_API + "/apiservices/autosuggest/v1.0";
	public static String FLIGHT_CURRENCY = SKYSCANNER_API + "/apiservices/reference/v1.0/currencies";
	public static String HOTEL_LOCATION = SKYSCANNER_API + "/apiservices/hotels/autosuggest/v2";
	public static String HOTEL_SEARCH_SESSION = SKYSCANNER_API + "/apiservices/hotels/liveprices/v2";
	public static String CARHIRE_SEARCH_SESSION = SKYSCANNER_API + "/apiservices/carhire/liveprices/v2";

	/**
	 * Rebuilt on each call, so it follows the current option; lang is put into the query string
	 * exactly as given.
	 */
	public static String flashNews(String lang) {
		return serverOption()+"/web/api/get_notify.php?google_analytics_id="+TravelDoorConstant.UA_ID+"&lang="+lang;
	};

	public static String newRoutingDownloadURL(String cityCode) {

		String url = "";
		url = downloadPrefixOption() + cityCode + "/map_routing.zip";

		return url;

	}

	/**
	 * Option 1 uses the property or CDN host plus /manage/data/NL/. Every other value, including 2
	 * to 4 and unknown ones, gets the fixed development prefix, unlike serverOption(), which
	 * returns an empty string for unknown values.
	 */
	public static String downloadPrefixOption() {
		String downloadurl = "";
		
		if (option == 1) {
			downloadurl = System.getProperty("traveldoor.server", "http://cdn.portal.example") + "/manage/data/NL/";
		} else {
			//others
			downloadurl = "http://dev.portal.example/data/NL/";
		}

		return downloadurl;
	}


	// URL of the minimum version info JSON
	public static final String SIREN_JSON_URL = ApiTravelDoor.serverOption()+"/web/api/minver_global.json";


		/**
		 * Options 1 to 4 each map to one host. Any other value leaves serverurl empty, so callers
		 * then build host-less paths such as /web/api/geo.json.
		 */
		public static String serverOption() {
			String serverurl = "";
			
			if (option == 1) {
				serverurl = System.getProperty("traveldoor.server", "http://api.portal.example");
			}else if (option == 2) {
				serverurl = "http://staging-a.example/app";
			}else if (option == 3) {
				serverurl = "http://staging-b.example/app_test";
			}else if (option == 4) {
				serverurl = "http://test.portal.example";
			}
			return serverurl;
		}



	/**
	 * This and the instance methods below call serverOption() on every call, so they reflect
	 * option changes made after class loading, unlike the static fields.
	 */
	public String downloadFileFromURL(int application_id) {
		 return serverOption()+"/web/api/download_data.php?application_id="+application_id+"&platform=android&google_analytics_id="+TravelDoorConstant.UA_ID;
	}

	/**
	 * The path order here is city then language, while the lco_store helpers below put language
	 * first.
	 */
	public String downloadImageFromServer(String city, String language, String image) {
		 return serverOption()+"/data/"+city+"/"+language+"/sns_store/stores/" + image;
	}

	public String list_snsstore1(int application_id) {
		 return serverOption()+"/web/api/list_snsstore.php?app="+application_id;
	}

	/**
	 * Same endpoint as list_snsstore1, with an extra user_id query parameter.
	 */
	public String list_snsstore2(int application_id, int user_id) {
		 return serverOption()+"/web/api/list_snsstore.php?app="+application_id+"&user_id="+user_id;
	}

	public String path_download_store(String city, String language, String image) {
		 return serverOption()+"/data/"+ language+"/"+city+"/lco_store/stores/" + image;
	}

	public String path_download_coupon(String city, String language, String image) {
		 return serverOption()+"/data/"+ language+"/"+city+"/lco_store/coupon/" + image;
	}

	public String path_download_people(String city, String language, String image) {
		 return serverOption()+"/data/"+ language+"/"+city+"/lco_store/people/" + image;
	}

	public String path_gift(String city, String language, String image) {
		 return serverOption()+"/data/"+ language+"/"+city+"/lco_store/gift/" + image;
	}

	public String path_comment_lco(String city, String language, String image) {
		 return serverOption()+"/data/"+ language+"/"+city+"/lco_store/comment/" + image;
	}

	public String path_comment_sns(String city, String language, String image) {
		 return serverOption()+"/data/"+ language+"/"+city+"/sns_store/comment/" + image;
	}

	public String path_avatar(String city, String language, String image) {
		 return serverOption()+"/data/avatars/" + image;
	}
}
