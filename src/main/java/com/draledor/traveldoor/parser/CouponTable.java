/*
 * Converts coupon JSON into CouponBean objects. jObjToBean builds one bean from a single object,
 * and parse runs it over the 'lst_coupon' array, keeping only the beans that were built. Optional
 * keys fall back to defaults: the passed applicationId, empty strings, a start date of
 * '0000-00-00' and the passed couponFlg, which parse sets to 1.
 */
package com.draledor.traveldoor.parser;

import android.util.Log;

import com.draledor.traveldoor.bean.CouponBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponTable {
	
	/**
	 * This function for parsing 1 json to bean
	 * @param jObj
	 * @param applicationId
	 * @param couponFlg
	 * @return the bean, or null if parsing fails
	 */
	public static CouponBean jObjToBean(JSONObject jObj, String applicationId, int couponFlg){
		CouponBean bean = null;
		try{
			String application_id = applicationId, coupon_info_to_show = "";
			String coupon_start_date = "0000-00-00", coupon_label = "", coupon_type = "";
			// Each optional key has its own try, so a bad value keeps only that field's default
			// and the other fields still load.
			try{
				if (jObj.has("application_id")){
					application_id = jObj.getString("application_id");
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			try{
				if (jObj.has("coupon_info_to_show")){
					coupon_info_to_show = jObj.getString("coupon_info_to_show");
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			try{
				if (jObj.has("coupon_start_date")){
					coupon_start_date = jObj.getString("coupon_start_date");
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			try{
				if (jObj.has("coupon_flg")){
					// coupon_flg arrives as text. For example, '0' overrides the caller's 1, while
					// non-numeric text keeps the caller's value.
					couponFlg = Integer.parseInt(jObj.getString("coupon_flg"));
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			try{
				if (jObj.has("coupon_label")){
					coupon_label = jObj.getString("coupon_label");
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			try{
				if (jObj.has("coupon_type")){
					coupon_type = jObj.getString("coupon_type");
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			// These keys are required: id, store_id, pin_code, expire_date, inserted_date,
			// updated_date, coupon_image, coupon_info and point. If one is missing, or id or point
			// is not an integer, the catch leaves bean null.
			bean = new CouponBean(jObj.getInt("id"), jObj.getString("store_id"), jObj.getString("pin_code"),
					jObj.getString("expire_date"), application_id, jObj.getString("inserted_date"), 
					jObj.getString("updated_date"), jObj.getString("coupon_image"), jObj.getString("coupon_info"), jObj.getInt("point"),
					coupon_info_to_show, coupon_start_date, coupon_type, coupon_label, couponFlg);
		}catch (Exception e){
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * This function for parsing json array to arraylist
	 * @param str
	 * @param applicationId
	 * @return the parsed coupons
	 */
	public static ArrayList<CouponBean> parse(String str, String applicationId){
		ArrayList<CouponBean> list = new ArrayList<CouponBean>();
		try{
			if (str.length() > 0){
				JSONObject jObj = new JSONObject(str);
				JSONArray jArr = jObj.getJSONArray("lst_coupon");
				Log.i("CouponTable", "Total Coupons: " + jArr.length());
				for (int i = 0; i < jArr.length(); i++){
					jObj = jArr.getJSONObject(i);
					CouponBean bean = jObjToBean(jObj, applicationId, 1);
					// A null from jObjToBean skips only that coupon, and the rest of the array is
					// still read.
					if (bean != null){
						list.add(bean);
					}
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return list;
	}

}
