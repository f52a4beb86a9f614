/*
 * Keeps the app's shared state for the whole process: a few static session fields, a list of open
 * activities, and a large set of values saved in one private SharedPreferences file named
 * "blogKey". Nearly every method is a getter or setter for one preference key, and each setter
 * commits at once with commit() before it returns. onCreate must run before any preference method,
 * because it creates the preferences handle and the activity list. onCreate also sets up AppsFlyer
 * tracking, registers a connectivity receiver and, if location access is granted, starts the GPS
 * and geofence services through startGPSService.
 */
package com.draledor.traveldoor.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.draledor.traveldoor.GPSService;
import com.draledor.traveldoor.GeofenceController;
import com.draledor.traveldoor.receiver.ConnectionChangeReceiver;

import java.util.ArrayList;

import jp.co.jaldevik.portal.R;

/**
 * Extends MultiDexApplication so the app can run with more than one dex file on older platforms.
 * Many accessors take the preference key from the caller, so two different methods given the same
 * key read and write the same stored value.
 */
public class DataApplication extends MultiDexApplication {

    /**
     * Static fields like this one live only in memory and go back to their initial values when a
     * new process starts; they are not saved to preferences.
     */
    public static boolean isLogin = false;

    /**
     * Starts as an empty string, not null, so callers can test it with isEmpty() before any token
     * has been set.
     */
    public static String session_token = "";

    public static boolean requestSessionToken = false;

    /**
     * Separate from the USER_ID preference: setUserId does not change this field, and this field
     * is not saved.
     */
    public static int user_id = 0;

    /**
     * Only declared here; no method in this class reads or writes it.
     */
    public static boolean isServiceRunning = false;
    /**
     * Null until onCreate assigns it, so any getter or setter called before then throws a
     * NullPointerException.
     */
    SharedPreferences preferences;
    /**
     * Shared scratch field: setters that use it replace it with a fresh editor each time and
     * commit it right away, so it never carries edits from one call to the next.
     */
    SharedPreferences.Editor editor;


    private final String FIRST_REGISTER = "first_register";

    /**
     * Created in onCreate; holds activities in the order addActivity registered them, until
     * clearlistActivity empties it.
     */
    private ArrayList<Activity> listActivity;
    private final String KIND_VERSION = "KIND_VERSION";
    private final String PETROL_VERSION = "PETROL_VERSION";
    private final String PRODUCT_VERSION = "PRODUCT_VERSION";
    private final String AREA_VERSION = "AREA_VERSION";
    private final String USER_NAME= "USER_NAME";
    private final String PASS_WORD= "PASS_WORD";
    private final String USER_ID = "USER_ID";
    private final String PUSH_SETTING_FLG = "PUSH_SETTING_FLG";
    /**
     * Kept only in memory, unlike most values here; it is null until setMapCreatorFilePath is
     * called and is lost when the process ends.
     */
    private String mapCreatorFilePath;

    public static String getSession_token() {
        return session_token;
    }

    /**
     * Replaces the process-wide token for every caller at once; nothing is written to preferences.
     */
    public static void setSession_token(String token) {
        session_token = token;
    }

    /**
     * Does not filter duplicates, so an activity added twice appears twice in the list.
     */
    public void addActivity(Activity activity){
        listActivity.add(activity);
    }
    /**
     * Finishes every registered activity first and empties the list afterwards, so the loop never
     * changes the list while walking it.
     */
    public void clearlistActivity(){
        for(Activity activity: listActivity){
            activity.finish();
        }
        listActivity.clear();
    }
    /**
     * The parameter hides the field, so this acts only on the list that is passed in; passing
     * getListActivity() gives the same result as the no-argument version.
     */
    public void clearlistActivity(ArrayList<Activity> listActivity){
        for(Activity activity: listActivity){
            activity.finish();
        }
        listActivity.clear();
    }
    /**
     * Removes by index, so later entries shift down by one; an index outside 0 to size-1 throws
     * IndexOutOfBoundsException.
     */
    public void removeActivity(int pos){
        listActivity.remove(pos);
    }
    /**
     * Returns 0 when nothing has been stored under the key.
     */
    public int getReadUserAgreement(String key) {
        return preferences.getInt(key, 0);
    }
    public void setReadUserAgreement(String key, int value) {
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    public void setVisitFrequency(int value){
        preferences.edit().putInt("VISITFREQUENCY", value).commit();
    }
    public int getVisitFrequency(){
        return preferences.getInt("VISITFREQUENCY",0);
    }
    /**
     * The default is -1 rather than 0, so a caller can tell a key that was never written apart
     * from a stored value of 0.
     */
    public int getPointAfterLogin(String key) {
        return preferences.getInt(key, -1);
    }
    public void setPointAfterLogin(String key, int value) {
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * Returns true for a key that has never been written, so only an explicit setIsFirstTime(key,
     * false) turns it off.
     */
    public boolean getIsFirstTime(String key) {
        return preferences.getBoolean(key, true);
    }
    public void setIsFirstTime(String key, boolean val) {
        preferences.edit().putBoolean(key, val).commit();
    }


    public int getNumberDownload(String key) {
        return preferences.getInt(key, 0);
    }

    public void setNumberDownload(String key, int value) {
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getCounUpdate(String key) {
        return preferences.getInt(key, 0);
    }
    public void setCounUpdate(String key, int value) {
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    public int getFlagUpdateSpot(String key) {
        return preferences.getInt(key, 0);
    }

    public void setFlagUpdateSpot(String key, int value) {
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * Returns 174 when the key has never been written.
     */
    public int getCurrentAppId(String key) {
        return preferences.getInt(key, 174);
    }

    public void setCurrentAppId(String key, int value) {
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    public int getFlagMap(String key) {
        return preferences.getInt(key, 0);
    }

    public void setFlagMap(String key, int value) {
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getCalculateRank(String key) {
        return preferences.getInt(key, 0);
    }
    public void setCalculateRank(String key, int value) {
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * The default "-1" can never come out of setCityCode for a one- or two-character input, which
     * lets callers detect an unset code.
     */
    public String getCityCode(String key) {
        return preferences.getString(key, "-1");

    }
    /**
     * Worked cases: "7" becomes "007" and "42" becomes "042"; an empty string or one of three or
     * more characters is stored unchanged, and a null value throws at value.length().
     */
    public void setCityCode(String key, String value) {
        // left-pad the code with zeros to three digits
        if(value.length() == 2){
            value = "0"+value;
        }else if(value.length() == 1){
            value = "00"+value;
        }

        // The padded value, not the original argument, is what gets stored.
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * Returns "001" when nothing is stored under the key.
     */
    public String getFlagLan(String key) {
        return preferences.getString(key, "001");
    }
    public void setFlagLan(String key, String value) {
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    public String getFlashNews(String key) {
        return preferences.getString(key, "");
    }
    public void setFlashNews(String key, String value) {
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    public boolean getIsExitApp(String key)
    {
        return preferences.getBoolean(key, false);
    }
    public void setIsExitApp(String key,boolean value)
    {
        editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Uses the FIRST_REGISTER constant as its key and returns an empty string until
     * setFirstRegister is called.
     */
    public String getFirstRegister() {
        return preferences.getString(FIRST_REGISTER, "");
    }

    public void setFirstRegister(String value) {
        preferences.edit().putString(FIRST_REGISTER, value).commit();
    }
    /**
     * The version getters below all return 0 until the matching setter has stored a value.
     */
    public int getKindVersion() {
        return preferences.getInt(KIND_VERSION, 0);
    }

    public void setKindVersion(int value) {
        preferences.edit().putInt(KIND_VERSION, value).commit();
    }

    public int getProductVersion() {
        return preferences.getInt(PRODUCT_VERSION, 0);
    }

    public void setProductVersion(int value) {
        preferences.edit().putInt(PRODUCT_VERSION, value).commit();
    }

    public int getAreaVersion() {
        return preferences.getInt(AREA_VERSION, 0);
    }

    public void setAreaVersion(int value) {
        preferences.edit().putInt(AREA_VERSION, value).commit();
    }

    public int getPetrolVersion() {
        return preferences.getInt(PETROL_VERSION, 0);
    }

    public void setPetrolVersion(int value) {
        preferences.edit().putInt(PETROL_VERSION, value).commit();
    }

    public int getLastVersionCode() {
        return preferences.getInt("LAST_VERSION_CODE", 0);
    }

    public void setLastVersionCode(int value) {
        preferences.edit().putInt("LAST_VERSION_CODE", value).commit();
    }

    /**
     * The login values read here default to empty strings, so an empty result means nothing was
     * saved.
     */
    public String getUserName() {
        return preferences.getString(USER_NAME, "");
    }

    public void setUserName(String value) {
        preferences.edit().putString(USER_NAME, value).commit();
    }
    public String getPassWord() {
        return preferences.getString(PASS_WORD, "");
    }
    public void setPassWord(String value) {
        preferences.edit().putString(PASS_WORD, value).commit();
    }

    public String getRememberUN(){
        return preferences.getString("REMEMBER_UN","");
    }

    public void setRememberUN(String value){
        preferences.edit().putString("REMEMBER_UN",value).commit();
    }

    public String getRememberPW(){
        return preferences.getString("REMEMBER_PW","");
    }

    public void setRememberPW(String value){
        preferences.edit().putString("REMEMBER_PW", value).commit();
    }

    /**
     * Only calls the superclass; it adds no behavior of its own.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Reads the saved USER_ID preference, which is separate from the static user_id field; the two
     * can hold different values.
     */
    public int getUserId() {
        return preferences.getInt(USER_ID, 0);
    }

    public void setUserId(int value) {
        preferences.edit().putInt(USER_ID, value).commit();
    }
    /**
     * Has the same body as setSKPreinstalledMapCode; the two differ only in the key each caller
     * passes.
     */
    public void setSKPreinstalledMapCoord(String key,String value){
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    public void setSKPreinstalledMapCode(String key,String value){
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * Returns an empty string for an unknown key, the same result as a stored empty string.
     */
    public String getSKPreinstalledMapCode(String key){
        return preferences.getString(key,"");
    }
    public String getSKPreinstalledMapCoord(String key){
        return preferences.getString(key,"");
    }
    public String getSKMapVersion(){
        return preferences.getString("SKMAP_VERSION","");
    }
    public void setSKMapVersion(String value){
        preferences.edit().putString("SKMAP_VERSION", value).commit();
    }
    public int getIsDeleteAllFolder(String key) {
        return preferences.getInt(key, 0);
    }

    public void setIsDeleteAllFolder(String key, int value){
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getIsSKPreinstalledMapDl(String key) {
        return preferences.getInt(key, 0);
    }

    public void setIsSKPreinstalledMapDl(String key, int value){
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    public void setAccount_ID(String key, int value) {
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    public int getAccount_ID(String key){
        return preferences.getInt(key, 0);
    }
    /**
     * General string store under any caller key; it shares its namespace with every other key in
     * the same preferences file.
     */
    public void setStringInfo(String key, String value) {
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getStringInfo(String key) {
        return preferences.getString(key, "");
    }

    public void setUpdateSpot(String key, String value){
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getUpdateSpot(String key) {
        return preferences.getString(key, "");
    }

    public void setUser(String key, String value){
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getUser(String key) {
        return preferences.getString(key, "");
    }

    public int getShowDialogPolicy(String key) {
        return preferences.getInt(key, 0);
    }

    public void setShowDialogPolicy(String key, int value) {
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns the field itself, not a copy, so changes the caller makes to the list change this
     * object's list.
     */
    public ArrayList<Activity> getListActivity() {
        return listActivity;
    }

    public void setIsNewRoutingFolder(String key, int value){
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getIsNewRoutingFolder(String key) {
        return preferences.getInt(key, 0);
    }

    public void setLastCMSDownloadDate(String key, String val) {
        preferences.edit().putString(key, val).commit();
    }

    public String getLastCMSDownloadDate(String key) {
        return preferences.getString(key, "");
    }

    public void setLastAutoUpdateAlert(String key, String val) {
        preferences.edit().putString(key, val).commit();
    }

    public String getLastAutoUpdateAlert(String key) {
        return preferences.getString(key, "");
    }

    public void setWeatherForcastInfo(String key, String val) {
        preferences.edit().putString(key, val).commit();
    }

    public String getWeatherForcastInfo(String key) {
        return preferences.getString(key, "");
    }

    /**
     * Builds the key as "CAMPAIGN_POPUP_CHECKED_" + appId + "_" + intFrame; for example, appId 180
     * with frame "A" gives "CAMPAIGN_POPUP_CHECKED_180_A".
     */
    public void setFrameShowCampaignPopUp(boolean val, int appId, String intFrame) {
        preferences.edit().putBoolean("CAMPAIGN_POPUP_CHECKED_"+ appId+"_" +intFrame, val).commit();
    }

    /**
     * Uses the same key format as the setter and returns false for a pair that was never stored.
     */
    public boolean getFrameShowCampaignPopUp(int appId, String intFrame) {
        return preferences.getBoolean("CAMPAIGN_POPUP_CHECKED_"+ appId+"_" + intFrame, false);
    }

    /**
     * Has the same effect as setFrameShowCampaignPopUp(false, appId, intFrame).
     */
    public void resetFlagShowCampaignBoxAppIdAndFrame(int appId,String intFrame){
        preferences.edit().putBoolean("CAMPAIGN_POPUP_CHECKED_"+ appId+"_" + intFrame, false).commit();
    }
    /**
     * Covers appIds 176 to 197 inclusive, which is 22 ids times three frames, or 66 keys; keys for
     * any other appId are left as they are.
     */
    public void resetFlagShowCampaignBox() {
        for (int i=176; i<=197; i++)
        {
            // Each put opens its own editor and commits on its own, so the loop performs 66
            // separate synchronous writes.
            preferences.edit().putBoolean("CAMPAIGN_POPUP_CHECKED_"+ i +"_"+TravelDoorConstant.Frame1, false).commit();
            preferences.edit().putBoolean("CAMPAIGN_POPUP_CHECKED_"+ i +"_"+TravelDoorConstant.Frame2, false).commit();
            preferences.edit().putBoolean("CAMPAIGN_POPUP_CHECKED_"+ i +"_"+TravelDoorConstant.Frame3, false).commit();
        }

    }
    public String getAgentsJson(){
        return preferences.getString("AGENT_JSON","");
    }

    public void setAgentsJson(String value){
        preferences.edit().putString("AGENT_JSON",value).commit();
    }

    /**
     * Defaults to 1 rather than 0, so a user who never touched the setting reads 1.
     */
    public int getFlagPush() {
        return preferences.getInt(PUSH_SETTING_FLG, 1);
    }

    public void setFlagPush(int value) {
        preferences.edit().putInt(PUSH_SETTING_FLG, value).commit();
    }
    
    /**
     * The count is kept as a string and defaults to an empty string, not "0".
     */
    public String getUnregisterdCouponCount() {
    	return preferences.getString("UNREGISTERD_COUPON_COUNT", "");
    }
    
    public void setUnregisterdCouponCount(String count) {
    	preferences.edit().putString("UNREGISTERD_COUPON_COUNT", count).commit();
    	return;
    }
    
    public String getUnregisterdFavoriteStoreIds() {
    	return preferences.getString("UNREGISTERD_FAVORETE_STORE_IDS", "");
    }
    
    public void setUnregisterdFavoriteStoreIds(String storeIds) {
    	preferences.edit().putString("UNREGISTERD_FAVORETE_STORE_IDS", storeIds).commit();
    	return;
    }
    
    public String getRegisterdFavoriteStoreIds() {
    	return preferences.getString("REGISTERD_FAVORETE_STORE_IDS", "");
    }
    
    public void setRegisterdFavoriteStoreIds(String storeIds) {
    	preferences.edit().putString("REGISTERD_FAVORETE_STORE_IDS", storeIds).commit();
    	return;
    }
    
    public void setLastTabView(int position) {
    	preferences.edit().putInt("TAB_POSITION", position).commit();
    }
    
    public int getLastTabView() {
    	return preferences.getInt("TAB_POSITION", 0);
    }

    /**
     * Key names include the count; for example, count 2 reads "Current_2_DATE", "Current_2_MONTH"
     * and "Current_2_YEAR". The result is an array of day, month and year, in that order, each
     * falling back to a fixed default.
     */
    public String [] getCurrent(int count)
    {
        String date = preferences.getString("Current_"+String.valueOf(count)+"_DATE", "1");
        String month = preferences.getString("Current_"+String.valueOf(count)+"_MONTH", "1");
        String year = preferences.getString("Current_"+String.valueOf(count)+"_YEAR", "2017");
        return new String[] {date,month,year};
    }
    /**
     * The three values are committed one by one, so a failure part-way can leave one count with a
     * mix of old and new parts.
     */
    public void setCurrent(String date, String month, String year, int count)
    {
        preferences.edit().putString("Current_"+String.valueOf(count)+"_DATE", date).commit();
        preferences.edit().putString("Current_"+String.valueOf(count)+"_MONTH", month).commit();
        preferences.edit().putString("Current_"+String.valueOf(count)+"_YEAR", year).commit();
    }
    /**
     * Returns true until a value is stored.
     */
    public boolean getHideCampaignPopUp()
    {
        return preferences.getBoolean("CAMPAIGN_POPUP_CHECKED", true);
    }

    public void setHideCampaignPopUp(boolean b) {
        preferences.edit().putBoolean("CAMPAIGN_POPUP_CHECKED", b).commit();
    }
    /**
     * Falls back to a fixed date string when nothing is stored.
     */
    public String getLastShownCampaignPopUp()
    {
        return preferences.getString("CAMPAIGN_POPUP", "2017-09-07");
    }

    public void setLastShownCampaignPopUp(String date) {
        preferences.edit().putString("CAMPAIGN_POPUP", date).commit();
    }
    /**
     * Returns true until setIsAppIntroShown writes a value.
     */
    public boolean getIsAppIntroShown() {
        return preferences.getBoolean("SHOWN_APP_INTRO", true);
    }

    public void setIsAppIntroShown(boolean b) {
        preferences.edit().putBoolean("SHOWN_APP_INTRO", b).commit();
    }
    public int getFirstBootFlg() {
        return preferences.getInt("FIRST_BOOT", 0);
    }

    public void setFirstBootFlg(int intFlg) {
        preferences.edit().putInt("FIRST_BOOT", intFlg).commit();
    }
    public int getReviewFlg() {
        return preferences.getInt("REVIEWFLG", 0);
    }

    public void setReviewFlg(int intFlg) {
        preferences.edit().putInt("REVIEWFLG", intFlg).commit();
    }


    /**
     * Reads an in-memory flag that starts as true in every new process and is never saved to
     * preferences.
     */
    public boolean isHomeActivity() {
        return isHomeActivity;
    }

    public void setHomeActivity(boolean homeActivity) {
        isHomeActivity = homeActivity;
    }

    private boolean isHomeActivity = true;

    /**
     * Returns a boxed Long that is 0 when nothing is stored.
     */
    public Long getPreviousBootDate(){
        return preferences.getLong("PREVIOUS_BOOT_DATE", 0);
    }

    /**
     * A null argument throws while being unboxed for putLong.
     */
    public void setPreviousBootDate(Long mills) {
        preferences.edit().putLong("PREVIOUS_BOOT_DATE", mills).commit();
    }

    public String getUUID() {
        return preferences.getString("UUID", "");
    }

    public void setUUID(String uuid) {
        preferences.edit().putString("UUID", uuid).commit();
    }
    /**
     * Defaults to false, so GPS posting is off until it is switched on explicitly.
     */
    public boolean getPostingDataGPSToServer(){
        return preferences.getBoolean("POST_GPS_DATA",false);
    }

    public void setPostingDataGPSToServer(boolean flag){
        preferences.edit().putBoolean("POST_GPS_DATA",flag).commit();
    }

    public Long getPushNortificationSojournTime(){
        return preferences.getLong("PUSH_NORTIFICATION_SOJOURN_TIME",0);
    }

    public void setPushNortificationSojournTime(Long mills){
        preferences.edit().putLong("PUSH_NORTIFICATION_SOJOURN_TIME",mills).commit();
    }

    /**
     * Both push notification id getters return 0 until their setter runs.
     */
    public int getPushNortificationId(){
        return preferences.getInt("PUSH_NORTIFICATION_ID",0);
    }

    public void setPushNortificationId(int id){
        preferences.edit().putInt("PUSH_NORTIFICATION_ID",id).commit();
    }
    public String getGPSLocations(){
        return preferences.getString("GPSLocations","");
    }
    public void setGPSLocations(String location){
        preferences.edit().putString("GPSLocations",location).commit();
    }
    public int getLastPushNotificationId(){
        return preferences.getInt("LAST_PUSH_NOTIFICATION_ID",0);
    }
    public void setLastPushNotificationId(int lastPushNotificationId){
        preferences.edit().putInt("LAST_PUSH_NOTIFICATION_ID",lastPushNotificationId).commit();
    }

    /**
     * The key comes from the GeofenceKey instance field, which is set when the object is
     * constructed and so already exists by the time preferences is ready.
     */
    public String getGeofenceAnalytics() {
        return preferences.getString(GeofenceKey, "");
    }

    public void setGeofenceAnalytics(String val) {
        editor = preferences.edit();
        editor.putString(GeofenceKey, val);
        editor.commit();
    }
    /**
     * Coordinates are stored as strings; an empty result means none has been saved.
     */
    public String getGpsLocationLatitude(){
        return preferences.getString("GPS_LOCATION_LATITUDE","");
    }

    public void setGpsLocationLatitude(String latitude){
        preferences.edit().putString("GPS_LOCATION_LATITUDE",latitude).commit();
    }

    public String getGpsLocationLongitude(){
        return preferences.getString("GPS_LOCATION_LONGITUDE","");
    }

    public void setGpsLocationLongitude(String longitude){
        preferences.edit().putString("GPS_LOCATION_LONGITUDE",longitude).commit();
    }
    public String getHotelSearchId(){
        return preferences.getString("HOTEL_SEARCH_ID", "");
    }
    public void setHotelSearchId(String value) {
        preferences.edit().putString("HOTEL_SEARCH_ID", value).commit();
    }

    public String getHotelSearchName(){
        return preferences.getString("HOTEL_SEARCH_NAME", "");
    }
    public void setHotelSearchName(String value) {
        preferences.edit().putString("HOTEL_SEARCH_NAME", value).commit();
    }

    public String getHotelCheckinDate(){
        return preferences.getString("HOTEL_CHECKIN_DATE", "");
    }
    public void setHotelCheckinDate(String value) {
        preferences.edit().putString("HOTEL_CHECKIN_DATE", value).commit();
    }

    public String getHotelCheckoutDate(){
        return preferences.getString("HOTEL_CHECKOUT_DATE", "");
    }
    public void setHotelCheckoutDate(String value) {
        preferences.edit().putString("HOTEL_CHECKOUT_DATE", value).commit();
    }

    /**
     * Room and guest counts start at 1 rather than 0, so a search without saved values has one
     * room for one guest.
     */
    public int getHotelRoom(){
        return preferences.getInt("HOTEL_ROOM", 1);
    }
    public void setHotelRoom(int value){
        preferences.edit().putInt("HOTEL_ROOM", value).commit();
    }
    public int getHotelGuest(){
        return preferences.getInt("HOTEL_GUEST", 1);
    }
    public void setHotelGuest(int value){
        preferences.edit().putInt("HOTEL_GUEST", value).commit();
    }
    public String getDestinationDate(){
        return preferences.getString("DESTINATION_DATE", "");
    }
    public void setDestinationDate(String value){
        preferences.edit().putString("DESTINATION_DATE", value).commit();
    }

    public String getDestinationPlaceId(){
        return preferences.getString("DESTINATION_PLACE_ID", "");
    }
    public void setDestinationPlaceId(String value){
        preferences.edit().putString("DESTINATION_PLACE_ID", value).commit();
    }

    public String getDestinationAirportName(){
        return preferences.getString("DESTINATION_AIRPORT_NAME", "");
    }
    public void setDestinationAirportName(String value){
        preferences.edit().putString("DESTINATION_AIRPORT_NAME", value).commit();
    }

    public String getDepartureDate(){
        return preferences.getString("DEPARTURE_DATE", "");
    }
    public void setDepartureDate(String value){
        preferences.edit().putString("DEPARTURE_DATE", value).commit();
    }

    public String getDeparturePlaceId(){
        return preferences.getString("DEPARTURE_PLACE_ID", "");
    }
    public void setDeparturePlaceId(String value){
        preferences.edit().putString("DEPARTURE_PLACE_ID", value).commit();
    }

    public String getDepartureAirportName() {
        return preferences.getString("DEPARTURE_AIRPORT_NAME", "");
    }

    public void setDepartureAirportName(String value) {
        preferences.edit().putString("DEPARTURE_AIRPORT_NAME", value).commit();
    }

    public boolean getIsDirect() {
        return preferences.getBoolean("IS_DIRECT", false);
    }
    public void setIsDirect(boolean value){
        preferences.edit().putBoolean("IS_DIRECT", value).commit();
    }

    public boolean getIsReturn() {
        return preferences.getBoolean("IS_RETURN", false);
    }
    public void setIsReturn(boolean value){
        preferences.edit().putBoolean("IS_RETURN", value).commit();
    }


    /**
     * Defaults give one adult and no children or infants.
     */
    public int getAdultNum(){
        return preferences.getInt("ADULT_NUM", 1);
    }
    public void setAdultNum(int value){
        preferences.edit().putInt("ADULT_NUM", value).commit();
    }
    public int getChildNum(){
        return preferences.getInt("CHILD_NUM", 0);
    }
    public void setChildNum(int value){
        preferences.edit().putInt("CHILD_NUM", value).commit();
    }
    public int getInfantNum(){
        return preferences.getInt("INFANT_NUM", 0);
    }
    public void setInfantNum(int value){
        preferences.edit().putInt("INFANT_NUM", value).commit();
    }

    /**
     * Returns "Economy" until another class is stored.
     */
    public String getCabinClass() {
        return preferences.getString("CABIN_CLASS", "Economy");
    }
    public void setCabinClass(String value){
        preferences.edit().putString("CABIN_CLASS", value).commit();
    }

    public boolean getAdvToDislay() {
        return preferences.getBoolean("ADV_DISPLAY", false);
    }
    public void setAdvToDisplay(boolean value){
        preferences.edit().putBoolean("ADV_DISPLAY", value).commit();
    }
    /**
     * Defaults to true, which places the symbol on the left.
     */
    public boolean getIsLeftCurrencySymbol() {
        return preferences.getBoolean("CURRENCY_SYMBOL_LEFT", true);
    }
    public void setIsLeftCurrencySymbol(boolean value){
        preferences.edit().putBoolean("CURRENCY_SYMBOL_LEFT", value).commit();
    }
    /**
     * The fallback is read from the string resource on each call, so it follows whatever resource
     * set is active at that moment.
     */
    public String getCurrencySymbol() {
        return preferences.getString("CURRENCY_SYMBOL", (String) getText(R.string.flight_ticket_result_currency_jp));
    }
    public void setCurrencySymbol(String value){
        preferences.edit().putString("CURRENCY_SYMBOL", value).commit();
    }
    public String getCurrencyThousandSeparater() {
        return preferences.getString("CURRENCY_THOUSAND_SEPARATOR", (String) getText(R.string.flight_ticket_result_thousand_seperator));
    }
    public void setCurrencyThousandSeparater(String value){
        preferences.edit().putString("CURRENCY_THOUSAND_SEPARATOR", value).commit();
    }
    public String getCurrencyDecimalSeparater() {
        return preferences.getString("CURRENCY_DECIMAL_SEPARATOR", (String) getText(R.string.flight_ticket_result_decimal_seperator));
    }
    public void setCurrencyDecimalSeparater(String value){
        preferences.edit().putString("CURRENCY_DECIMAL_SEPARATOR", value).commit();
    }

    /**
     * Defaults to 0 digits after the decimal separator.
     */
    public int getCurrencyDecimalDigit() {
        return preferences.getInt("CURRENCY_DECIMAL_DIGIT", 0);
    }
    public void setCurrencyDecimalDigit(int value){
        preferences.edit().putInt("CURRENCY_DECIMAL_DIGIT", value).commit();
    }

    /**
     * Falls back to TravelDoorConstant.SKY_SCANNER_CURRENCY when no code is stored.
     */
    public String getCurrencyCode() {
        return preferences.getString("CURRENCY_CODE", TravelDoorConstant.SKY_SCANNER_CURRENCY);
    }
    public void setCurrencyCode(String value){
        preferences.edit().putString("CURRENCY_CODE", value).commit();
    }

    public String getCarPickupDate() {
        return preferences.getString("CAR_PICKUP_DATE", "");
    }
    public void setCarPickupDate(String value) {
        preferences.edit().putString("CAR_PICKUP_DATE", value).commit();
    }
    /**
     * The pickup and return times default to "12:00"; the dates default to empty strings.
     */
    public String getCarPickupTime() {
        return preferences.getString("CAR_PICKUP_TIME", "12:00");
    }
    public void setCarPickupTime(String value) {
        preferences.edit().putString("CAR_PICKUP_TIME", value).commit();
    }
    public String getCarReturnDate() {
        return preferences.getString("CAR_RETURN_DATE", "");
    }
    public void setCarReturnDate(String value) {
        preferences.edit().putString("CAR_RETURN_DATE", value).commit();
    }

    public String getCarReturnTime() {
        return preferences.getString("CAR_RETURN_TIME", "12:00");
    }
    public void setCarReturnTime(String value) {
        preferences.edit().putString("CAR_RETURN_TIME", value).commit();
    }

    public String getCarPickupLocation() {
        return preferences.getString("CAR_PICKUP_LOCATION", "");
    }
    public void setCarPickupLocation(String value) {
        preferences.edit().putString("CAR_PICKUP_LOCATION", value).commit();
    }
    public String getCarReturnLocation() {
        return preferences.getString("CAR_RETURN_LOCATION", "");
    }
    public void setCarReturnLocation(String value) {
        preferences.edit().putString("CAR_RETURN_LOCATION", value).commit();
    }
    /**
     * Returns 30 when no age has been stored.
     */
    public int getDriverAge() {
        return preferences.getInt("CAR_DRIVER_AGE", 30);
    }
    public void setDriverAge(int value) {
        preferences.edit().putInt("CAR_DRIVER_AGE", value).commit();
    }
    public String getCarPickupLocationId() {
        return preferences.getString("CAR_PICKUP_LOCATION_ID", "");
    }
    public void setCarPickupLocationId(String value) {
        preferences.edit().putString("CAR_PICKUP_LOCATION_ID", value).commit();
    }
    public String getCarReturnLocationId() {
        return preferences.getString("CAR_RETURN_LOCATION_ID", "");
    }
    public void setCarReturnLocationId(String value) {
        preferences.edit().putString("CAR_RETURN_LOCATION_ID", value).commit();
    }

    public String getBookingOptionsJson() {
        return preferences.getString("BOOKING_OPTIONS_JSON", "");
    }
    public void setBookingOptionsJson(String value) {
        preferences.edit().putString("BOOKING_OPTIONS_JSON", value).commit();
    }

    public String getBookingDetail() {
        return preferences.getString("BOOKING_DETAIL", "");
    }
    public void setBookingDetail(String value) {
        preferences.edit().putString("BOOKING_DETAIL", value).commit();
    }
    /**
     * Returns a boxed Boolean that defaults to true for keys never written.
     */
    public Boolean getGuideDisplay(String key) {
        return preferences.getBoolean(key, true);
    }

    /**
     * A null val throws while being unboxed for putBoolean.
     */
    public void setGuideDisplay(String key, Boolean val) {
        editor = preferences.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }
    /**
     * Defaults to true, so sync counts as on for any key that was never written.
     */
    public boolean getSyncOn(String key) {
        return preferences.getBoolean(key, true);
    }

    public void setSyncOn(String key, boolean val) {
        editor = preferences.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }
    public boolean getIsFromAddInActivity(){
        return preferences.getBoolean("IS_FROM_ADD_IN_ACTIVITY", false);
    }

    public void setIsFromAddInActivity(boolean value){
        preferences.edit().putBoolean("IS_FROM_ADD_IN_ACTIVITY", value).commit();
    }
    public boolean getIsFromTopActivity(){
        return preferences.getBoolean("IS_FROM_TOP_ACTIVITY", false);
    }

    public void setIsFromTopActivity(boolean value){
        preferences.edit().putBoolean("IS_FROM_TOP_ACTIVITY", value).commit();
    }


    public boolean getUpdateLocationForPushNotification(){
        return preferences.getBoolean("UPDATE_LOCATION_FOR_PUSH",false);
    }
    public void setUpdateLocationForPushNotification(boolean value){
        preferences.edit().putBoolean("UPDATE_LOCATION_FOR_PUSH",value).commit();
    }
    public String getCityLanguage(){
        return preferences.getString("CITY_LANGUAGE","");
    }
    public void setCityLanguage(String cityLanguage){
        preferences.edit().putString("CITY_LANGUAGE",cityLanguage).commit();
    }
    public int getRecommendValue(String key) {
        return preferences.getInt(key, 0);
    }

    public void setRecommendValue(String key, int value) {
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Prefixes the caller key with "WISH_RANKING_LIST_"; for example, key "tokyo" reads
     * "WISH_RANKING_LIST_tokyo".
     */
    public String getWishRankingList(String key) {
        return preferences.getString("WISH_RANKING_LIST_" + key, "");
    }

    /**
     * Takes its arguments as value first and key second, the opposite of most setters in this
     * class.
     */
    public void setWishRankingList(String value, String key) {
        preferences.edit().putString("WISH_RANKING_LIST_" + key, value).commit();
    }

    public String getMapCreatorFilePath() {
        return mapCreatorFilePath;
    }

    public void setMapCreatorFilePath(String mapCreatorFilePath) {
        this.mapCreatorFilePath = mapCreatorFilePath;
    }

    public String getGcmRegId() {
        return preferences.getString("GCM_REG_ID_JCBHAWAII", "");
    }
    public void setGcmRegId(String id) {
        preferences.edit().putString("GCM_REG_ID_JCBHAWAII", id).commit();
    }
    /**
     * Returns 0 when no registration version has been stored.
     */
    public int getGcmRegVersion() {
        return preferences.getInt("GCM_REG_VER", 0);
    }
    public void setGcmRegVersion(int value) {
        preferences.edit().putInt("GCM_REG_VER", value).commit();
    }
    /**
     * Starts GPSService only if TravelDoorUtils reports it is not already running, and does the
     * same for GeofenceController. On API 26 and above, startForegroundService is used because the
     * platform limits starting background services, and the started service must then call
     * startForeground itself.
     */
    public void startGPSService() {
        Log.i(DataApplication.class.getSimpleName(), "GPS Start Service Called!");
        {
            if(!TravelDoorUtils.isMyServiceRunning(GPSService.class, this)) {
                Intent i = new Intent(getApplicationContext(), GPSService.class);

                if (Build.VERSION.SDK_INT >= 26) {
                    startForegroundService(i);
                } else {
                    startService(i);
                }
                // The lifecycle handler is registered only in the branch that starts GPSService,
                // so repeat calls while the service is running add no more handlers.
                registerActivityLifecycleCallbacks(new ActivityLifeCycleHandler(DataApplication.this, i));
            }
        }
        // geofenceController is assigned only in this branch; when the controller is already
        // running, the field keeps whatever value it had before.
        if(!TravelDoorUtils.isMyServiceRunning(GeofenceController.class, this)) {
            geofenceController = new Intent(getApplicationContext(), GeofenceController.class);

            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(geofenceController);
            } else {
                startService(geofenceController);
            }
        } else {
            Log.i(DataApplication.class.getSimpleName(), "GeofenceController already running");
        }

    }

    /**
     * Restarts the geofence controller. It stops the running instance through the stored intent,
     * then always builds a new intent and starts the controller again.
     */
    public void refreshGeofenceService() {
            if(TravelDoorUtils.isMyServiceRunning(GeofenceController.class, this)) {
                try {
                    stopService(geofenceController);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            geofenceController = new Intent(getApplicationContext(), GeofenceController.class);
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(geofenceController);
            } else {
                startService(geofenceController);
            }
    }

    /**
     * The order of steps matters: preferences and the activity list are created first because
     * every accessor and addActivity depends on them, and only then are tracking, the receiver and
     * the location services set up.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("blogKey", MODE_PRIVATE);
        listActivity = new ArrayList<>();

        // Turns off IMEI collection before tracking starts, so the first tracking call already
        // uses this setting.
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        try {
            // If reading or passing the Android ID throws, the catch turns off Android ID
            // collection, and tracking still starts.
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            AppsFlyerLib.getInstance().setAndroidIdData(androidId);
        } catch (Exception e) {
            AppsFlyerLib.getInstance().setCollectAndroidID(false);
        }
        AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerLib.getInstance().setDebugLog(true);
        // Connectivity broadcasts reach only receivers registered at run time (API 24+).
        registerReceiver(new ConnectionChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The location services start only when location access is available; otherwise nothing is
        // started and a log line is written.
        if(TravelDoorUtils.canAccessLocation(DataApplication.this)) {
            startGPSService();
        } else {
            Log.i(DataApplication.class.getSimpleName(), "traveldoor can't access location");
        }

    }


    /**
     * A public, non-final instance field, so any code holding this object can change the key that
     * the geofence analytics accessors use.
     */
    public String GeofenceKey = "GEOFENCE_TOUPDATE";
    /**
     * Holds the last intent used to start GeofenceController; refreshGeofenceService reads it to
     * stop the running controller.
     */
    public Intent geofenceController;

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }
}
