/*
 * Parses the 'features' array of a JSON object into FeatureBean objects, tagging each with the
 * caller's featureType.
 */
package com.draledor.traveldoor.parser;

import android.util.Log;

import com.draledor.traveldoor.bean.FeatureBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureTable {

	public static ArrayList<FeatureBean> parse(String str, int featureType){
		ArrayList<FeatureBean> list = new ArrayList<FeatureBean>();
		try{
			// There is no length check here. An empty str makes the JSONObject constructor throw,
			// the exception is caught, and the empty list is returned.
			JSONObject jObj = new JSONObject(str);
			JSONArray jArr = jObj.getJSONArray("features");
			Log.i("FeatureTable", "Features Array Length: " + jArr.length());
			for (int i = 0; i < jArr.length(); i++){
				jObj = jArr.getJSONObject(i);
				// feature_id is read as text and converted to an int.
				FeatureBean bean = new FeatureBean(Integer.parseInt(jObj.getString("feature_id")), featureType, 
						jObj.getString("date"), jObj.getString("title"), jObj.getString("description"), jObj.getString("image"),
						jObj.getString("inserted_date"), jObj.getString("updated_date"));
				list.add(bean);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return list;
	}

}
