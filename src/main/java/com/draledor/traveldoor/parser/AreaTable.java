/*
 * Builds AreaBean objects from a JSON array of area records. Both time fields of every bean get
 * the same getNameByTime value.
 */
package com.draledor.traveldoor.parser;

import android.util.Log;

import com.draledor.traveldoor.bean.AreaBean;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaTable {
	
	public static ArrayList<AreaBean> parse(String str){
		ArrayList<AreaBean> list = new ArrayList<AreaBean>();
		try{
			// Empty input returns an empty list without parsing. A JSON error ends the loop but
			// keeps the areas already added.
			if (str.length() > 0){
				String currentTime = TravelDoorUtils.getNameByTime();
				JSONArray jArr = new JSONArray(str);
				Log.i("AreaTable", "Total Area: " + jArr.length());
				for (int i = 0; i < jArr.length(); i++){
					JSONObject jObj = jArr.getJSONObject(i);
					AreaBean temp = new AreaBean(Integer.parseInt(jObj.getString("id")), jObj.getString("area_name"),
							jObj.getString("coordinate"), jObj.getString("application_id"), currentTime, currentTime);
					list.add(temp);
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return list;
	}

}
