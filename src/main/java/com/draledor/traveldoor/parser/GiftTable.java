/*
 * Turns gift JSON into GiftBean lists from two response shapes. parse reads 'list_gift', catches
 * JSON errors and returns whatever it has collected. parseListGift reads 'Gift', also takes
 * image_path, and passes a JSONException on to the caller.
 */
package com.draledor.traveldoor.parser;

import android.util.Log;

import com.draledor.traveldoor.bean.GiftBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftTable {
	
	public static ArrayList<GiftBean> parse(String str){
		ArrayList<GiftBean> list = new ArrayList<GiftBean>();
		try{
			JSONObject jObject = new JSONObject(str);
			JSONArray jArr = jObject.getJSONArray("list_gift");
			Log.i("GiftTable", "Total Gift " + jArr.length());
			for (int i = 0; i < jArr.length(); i++){
				JSONObject jObj = jArr.getJSONObject(i);
				// Entries without inserted_date are skipped instead of failing the whole list.
				if (jObj.has("inserted_date")){
					GiftBean temp = new GiftBean(jObj.getInt("id"), jObj.getString("city_code"), jObj.getString("store_id"),
							jObj.getString("title"),
							jObj.getString("description"), jObj.getString("image_name"), jObj.getInt("point"),
							jObj.getString("inserted_date"), jObj.getString("updated_date"), jObj.getString("language_code"));
					list.add(temp);
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return list;
	}
	
	public static ArrayList<GiftBean> parseListGift(String str) throws JSONException{
		ArrayList<GiftBean> list = new ArrayList<GiftBean>();
		JSONObject jObject = new JSONObject(str);
		JSONArray jArr = jObject.getJSONArray("Gift");
		for (int i = 0; i < jArr.length(); i++){
			JSONObject jObj = jArr.getJSONObject(i);
			// updated_date is passed as both date arguments, so the two dates hold the same value.
			GiftBean temp = new GiftBean(jObj.getInt("id"), jObj.getString("city_code"), jObj.getString("store_id"), jObj.getString("title"),
					jObj.getString("description"), jObj.getString("image_name"), jObj.getInt("point"),
					jObj.getString("updated_date"), jObj.getString("updated_date"), jObj.getString("language_code"), 
					jObj.getString("image_path"));
			list.add(temp);
		}
		return list;
	}

}
