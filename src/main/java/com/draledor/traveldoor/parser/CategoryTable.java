/*
 * Converts category JSON into CategoriesBean objects in two shapes. parse reads a top-level array
 * into a list, and parseListCategories reads the 'list_categories' array of a given object into a
 * map keyed by id. Both give a missing parent the value '0' and a missing sort priority the value
 * 1000, and both put one time value in both time fields.
 */
package com.draledor.traveldoor.parser;

import android.util.Log;

import com.draledor.traveldoor.bean.CategoriesBean;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryTable {
	
	public static ArrayList<CategoriesBean> parse(String str){
		ArrayList<CategoriesBean> list = new ArrayList<CategoriesBean>();
		try{
			String currentTime = TravelDoorUtils.getNameByTime();
			if (str.length() > 0){
				JSONArray jArr = new JSONArray(str);
				Log.i("CategoryTable", "Total Categories jArr " + jArr.length());
				for (int i = 0; i < jArr.length(); i++){
					JSONObject jObj = jArr.getJSONObject(i);
					String parent_id = jObj.getString("parent_id");
					// getString turns a JSON null into the text 'null', so that text is mapped to
					// the root parent '0'.
					if (parent_id.equals("null")){
						parent_id = "0";
					}
					// A missing or non-numeric sort_priority keeps 1000. For example, 'abc' or a
					// JSON null falls back to it.
					int sort_priority = 1000;
					try{
						sort_priority = Integer.parseInt(jObj.getString("sort_priority"));
					}catch (Exception e){
						e.printStackTrace();
					}
					CategoriesBean temp = new CategoriesBean(Integer.parseInt(jObj.getString("id")), jObj.getString("name"),
							jObj.getString("wide_image"), jObj.getString("icon"), parent_id, jObj.getString("application_id"), currentTime, 
							currentTime, sort_priority);
					list.add(temp);
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return list;
	}
	
	public static HashMap<Integer, CategoriesBean> parseListCategories(JSONObject jObj){
		HashMap<Integer, CategoriesBean> list = new HashMap<Integer, CategoriesBean>();
		try{
			String currentTime = TravelDoorUtils.getNameByTime();
			JSONArray jArr = jObj.getJSONArray("list_categories");
			for (int i = 0; i < jArr.length(); i++){
				// jObj is reused for each element once the array has been taken from the caller's
				// object.
				jObj = jArr.getJSONObject(i);
				String parent_id = "0";
				// isNull is true for both a missing key and a JSON null, so either case keeps
				// parent '0'.
				if (!jObj.isNull("parent_id")){
					parent_id = jObj.getString("parent_id");
				}
				Integer id = Integer.parseInt(jObj.getString("id"));
				int sort_priority = 1000;
				try{
					sort_priority = Integer.parseInt(jObj.getString("sort_priority"));
				}catch (Exception e){
					e.printStackTrace();
				}
				CategoriesBean temp = new CategoriesBean(id, jObj.getString("name"),
						jObj.getString("wide_image"), jObj.getString("icon"), parent_id, jObj.getString("application_id"), currentTime, 
						currentTime, sort_priority);
				// A repeated id replaces the earlier bean in the map.
				list.put(id, temp);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return list;
	}

}
