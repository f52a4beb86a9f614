/*
 * Reads the 'country_information' array of a JSON object into Country_InformationBean objects.
 * Code, name, description, parent_id and application_id are passed through as text, and both time
 * fields get one getNameByTime value.
 */
package com.draledor.traveldoor.parser;

import android.util.Log;

import com.draledor.traveldoor.bean.Country_InformationBean;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Country_InformationTable {
	/**
	 * Parse country information
	 * @param str
	 */
	public static ArrayList<Country_InformationBean> parse(String str){
		ArrayList<Country_InformationBean> Information = new ArrayList<Country_InformationBean>();
		try{
			// Empty input returns the empty list. A JSON error partway through the array returns
			// the entries parsed so far.
			if (str.length() > 0){
				String currentTime = TravelDoorUtils.getNameByTime();
				JSONObject rootJSON=new JSONObject(str);
				JSONArray countryInformationjArr=rootJSON.getJSONArray("country_information");
				Log.i("CountryInformation","Total Country Information: " + countryInformationjArr.length());
				for(int i=0;i<countryInformationjArr.length();i++){
					// Every key is required, and a missing one throws and ends the loop at this
					// entry.
					JSONObject info = countryInformationjArr.getJSONObject(i); 
					Country_InformationBean temp = new Country_InformationBean(
								Integer.parseInt(info.getString("id")),
								info.getString("code"),
								info.getString("name"),
								info.getString("description"),
								info.getString("parent_id"),
								info.getString("application_id"),
								currentTime,
								currentTime
							);
					Information.add(temp);
				}
				Log.d("CountryInformation","Finish updating Country Information");
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return Information;
	}

}
