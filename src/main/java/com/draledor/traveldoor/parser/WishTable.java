/*
 * Parses the "wish" array into WishBean objects built from the integers store_id, rank and count.
 * No empty-string check is made, so "" makes the JSONObject constructor throw JSONException, and
 * the method returns an empty list.
 */
package com.draledor.traveldoor.parser;

import com.draledor.traveldoor.bean.WishBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishTable {

	public static ArrayList<WishBean> parse(String JSON) {

		ArrayList<WishBean> list_wishBean = new ArrayList<WishBean>();

		try {
			JSONObject obj = new JSONObject(JSON);
			JSONArray jArr = obj.getJSONArray("wish");
			System.out.println("jArr   " + jArr.length());
			for (int i = 0; i < jArr.length(); i++) {

				JSONObject jsonObj = jArr.getJSONObject(i);

				list_wishBean.add(new WishBean(
						Integer.parseInt(jsonObj.getString("store_id")),
						Integer.parseInt(jsonObj.getString("rank")),
						Integer.parseInt(jsonObj.getString("count"))

				));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list_wishBean;

	}

}
