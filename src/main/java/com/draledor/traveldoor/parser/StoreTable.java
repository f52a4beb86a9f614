/*
 * Turns the "sns_store" array of a JSON response into StoreBean objects, one per element and in
 * array order. Each bean is stamped with a single local timestamp taken before the loop. A
 * JSONException is caught once, and the beans parsed before it are returned.
 */
package com.draledor.traveldoor.parser;

import android.util.Log;

import com.draledor.traveldoor.bean.StoreBean;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreTable {

	public static ArrayList<StoreBean> parse(String str1) {

		ArrayList<StoreBean> list_storeBean = new ArrayList<StoreBean>();

		try {
			// An empty string returns the empty list without parsing.
			if (str1.length() > 0) {
				String currentDate = TravelDoorUtils.getNameByTime();

				// Logs the full raw response, and below it the whole array.
				Log.i("StoreTable", "str = " + str1);
				JSONObject obj = new JSONObject(str1);
				JSONArray jArr = obj.getJSONArray("sns_store");
				Log.i(StoreTable.class.getSimpleName(), jArr.toString());
				for (int i = 0; i < jArr.length(); i++) {

					JSONObject jsonObj = jArr.getJSONObject(i);

					// The values 0, the literal strings "employee_no" and "updated_cnt", and 1 are
					// passed as fixed values rather than read from JSON. Every other key is
					// required: a missing key throws JSONException and ends the loop. Fields
					// passed through Integer.parseInt throw NumberFormatException on non-numeric
					// text, and that exception is not caught here.
					list_storeBean.add(new StoreBean(
							0, // Integer id,
							Integer.parseInt(jsonObj.getString("id")), // Integer
							jsonObj.getString("name"), // String
							Integer.parseInt(jsonObj.getString("category_id")), // Integer
							"employee_no", // String
							jsonObj.getString("open_hour"), // String
							jsonObj.getString("fund_no"), // String
							jsonObj.getString("wide_image"), // String
							jsonObj.getString("small_image"), // String
							jsonObj.getString("coordinate"), // String
							jsonObj.getString("city"), // String
							jsonObj.getString("recomment"), // String
							jsonObj.getString("creator_id"), // String
							jsonObj.getString("application_id"), // String
							"updated_cnt", // String
							1, // Integer
							currentDate, // String insertedDate
							currentDate, // String lastUpdatedDate
							Integer.parseInt(jsonObj.getString("area_id")), // Integer
							jsonObj.getString("price"), // String
							jsonObj.getString("memo"), // String
							Integer.parseInt(jsonObj.getString("all_share_flg")), // Integer
							jsonObj.getString("avatar"), // String
							jsonObj.getString("creator_name"), // String
							jsonObj.getString("inserted_date"), // String
							jsonObj.getString("last_editor"), // String
							jsonObj.getString("last_updated_date"), // String
							jsonObj.getString("fax"), // String
							jsonObj.getString("rank"), // String
							Integer.parseInt(jsonObj.getString("wifi_flg"))));

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list_storeBean;
	}
}
