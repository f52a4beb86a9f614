/*
 * Turns server JSON about applications into ApplicationsBean objects and extracts the flash news
 * texts. parse reads the 'apps' object's '001' and '002' arrays into one map keyed by numeric id,
 * tagging each bean with its group code, then stores the 'flashnews' texts in the DataApplication
 * under JP and EN. getJpNews and getEnNews each return one flash news text and do not write to
 * dataApp.
 */
package com.draledor.traveldoor.parser;

import com.draledor.traveldoor.bean.ApplicationsBean;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationsTable {
	
	public static HashMap<Integer, ApplicationsBean> parse(String data, DataApplication dataApp){
		HashMap<Integer, ApplicationsBean> list = new HashMap<Integer, ApplicationsBean>();
		try{
			String currentTime = TravelDoorUtils.getNameByTime();
			// The text is trimmed to the span from the first '{' to the last '}', so surrounding
			// text is ignored. For example, 'cb({"apps":{}});' parses as '{"apps":{}}'.
			JSONObject jObject = new JSONObject(data.substring(data.indexOf("{"), data.lastIndexOf("}") + 1));
			JSONObject jObjApps = jObject.getJSONObject("apps");
			// Each group has its own try, so a bad entry stops only the rest of that group, not
			// the other group or the news. Entries added before the failure stay in the map.
			try{
				if (jObjApps.has("001")){
					JSONArray jArr = jObjApps.getJSONArray("001");
					for (int i = 0; i < jArr.length(); i++){
						JSONObject jObj = jArr.getJSONObject(i);
						String applicationIcon = "";
						// A missing icon leaves the empty string, and the entry is still kept.
						try{
							applicationIcon = jObj.getString("application_icon");
						}catch (Exception e){
							e.printStackTrace();
						}
						ApplicationsBean temp = new ApplicationsBean(Integer.parseInt(jObj.getString("id")), jObj.getString("city"),
								jObj.getString("path"), "001", "android", "registed_date", "dl_number", currentTime,
								currentTime, 0, applicationIcon, 0, jObj.getString("city_code"), "", 0, jObj.getInt("is_light_flg"));
						// Both groups share one map, so an id in '002' replaces a '001' bean with
						// the same id.
						list.put(Integer.parseInt(jObj.getString("id")), temp);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			try{
				if (jObjApps.has("002")){
					JSONArray jArr = jObjApps.getJSONArray("002");
					for (int i = 0; i < jArr.length(); i++){
						JSONObject jObj = jArr.getJSONObject(i);
						String applicationIcon = "";
						try{
							applicationIcon = jObj.getString("application_icon");
						}catch (Exception e){
							e.printStackTrace();
						}
						ApplicationsBean temp = new ApplicationsBean(Integer.parseInt(jObj.getString("id")), jObj.getString("city"),
								jObj.getString("path"), "002", "android", "registed_date", "dl_number", currentTime,
								currentTime, 0, applicationIcon, 0, jObj.getString("city_code"), "", 0, jObj.getInt("is_light_flg"));
						list.put(Integer.parseInt(jObj.getString("id")), temp);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			// Flash news is optional, and the map is returned even if it fails. If '002' is
			// missing, JP has already been set from '001'.
			try{
				JSONObject flashNews = jObject.getJSONObject("flashnews");
				dataApp.setFlashNews("JP", flashNews.getString("001"));
				dataApp.setFlashNews("EN", flashNews.getString("002"));
			}catch (Exception e){
				e.printStackTrace();
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return list;
	}
	
	public static String getJpNews(String data, DataApplication dataApp){
		String ret = null;
		try{
			// The first two characters of the trimmed text are replaced by '{', so the text must
			// begin with a two-character lead such as '({' before the first key. On any JSON error
			// the method returns null.
			JSONObject jsonDATA = new JSONObject("{" + data.trim().substring(2, data.trim().length()));
			JSONObject flashNews = jsonDATA.getJSONObject("flashnews");
			ret = flashNews.getString("001");
		}catch (JSONException e){
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Reads the same structure as getJpNews but takes key '002'. It returns null on a JSON error.
	 */
	public static String getEnNews(String data, DataApplication dataApp){
		String ret = null;
		try{
			JSONObject jsonDATA = new JSONObject("{" + data.trim().substring(2, data.trim().length()));
			JSONObject flashNews = jsonDATA.getJSONObject("flashnews");
			ret = flashNews.getString("002");
		}catch (JSONException e){
			e.printStackTrace();
		}
		return ret;
	}

}
