/*
 * Serialises LocationBean objects into JSON text. beanToJObj maps one bean's six getters onto
 * fixed keys, and listToString collects those objects into a JSON array string.
 */
package com.draledor.traveldoor.parser;

import com.draledor.traveldoor.bean.LocationBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationPaser {
	
	public static JSONObject beanToJObj(LocationBean location) {
		JSONObject obj = null;
		// If a put fails, the exception is logged and the partly filled object is still returned.
		try {
			obj = new JSONObject();
			obj.put("lat", location.getLat());
			obj.put("lon", location.getLon());
			obj.put("log_time", location.getLog_time());
			obj.put("language_code", location.getLanguage_code());
			obj.put("city_code", location.getCity_code());
			obj.put("network_status", location.getNetwork_status());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static String listToString(ArrayList<LocationBean> listLocation) {
		JSONArray array = new JSONArray();
		try {
			for (LocationBean locationBean : listLocation) {
				JSONObject obj = beanToJObj(locationBean);
				if (obj != null) {
					array.put(obj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty input list gives "" rather than "[]".
		if (array.length() > 0) {
			return array.toString();
		} else {
			return "";
		}
	}
	
}
