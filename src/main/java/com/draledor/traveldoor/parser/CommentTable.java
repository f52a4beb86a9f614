/*
 * Parses the 'lst_comment' array of a JSON object into CommentsBean objects for one application.
 * share_flg decides which of two bean arguments receives store_id: with 0 it goes in the fifth
 * argument, with any other value in the fourth, and the other slot gets 0. Each bean takes the
 * given applicationId, the getNameByTime value and then the server's updated_date.
 */
package com.draledor.traveldoor.parser;

import android.util.Log;

import com.draledor.traveldoor.bean.CommentsBean;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentTable {
	
	public static ArrayList<CommentsBean> parse(String str, String applicationId){
		ArrayList<CommentsBean> list = new ArrayList<CommentsBean>();
		try{
			// Empty input returns an empty list.
			if (str.length() > 0){
				String currentTime = TravelDoorUtils.getNameByTime();
				JSONObject eventJObj = new JSONObject(str);
				JSONArray eventJArr = eventJObj.getJSONArray("lst_comment");
				Log.i("CommentTable", "Total Comments jArr " + eventJArr.length());
				for (int i = 0; i < eventJArr.length(); i++){
					JSONObject eventJsonOBJ = eventJArr.getJSONObject(i);
					// share_flg must be numeric text. A NumberFormatException is not caught by the
					// JSONException handler below, so it reaches the caller.
					int shareFlg = Integer.parseInt(eventJsonOBJ.getString("share_flg"));
					CommentsBean bean;
					if (shareFlg == 0){
						bean = new CommentsBean(0, Integer.parseInt(eventJsonOBJ.getString("comment_id")), 
								eventJsonOBJ.getString("comments"), 0, Integer.parseInt(eventJsonOBJ.getString("store_id")), eventJsonOBJ.getString("user_id"), 
								applicationId, currentTime, eventJsonOBJ.getString("updated_date"), 1, 
								eventJsonOBJ.getString("comment_image"), Integer.parseInt(eventJsonOBJ.getString("rank")), 0, 
								eventJsonOBJ.getString("user_name"), eventJsonOBJ.getString("user_avatar"));
					}else{
						bean = new CommentsBean(0, Integer.parseInt(eventJsonOBJ.getString("comment_id")), 
								eventJsonOBJ.getString("comments"), Integer.parseInt(eventJsonOBJ.getString("store_id")), 0, eventJsonOBJ.getString("user_id"), 
								applicationId, currentTime, eventJsonOBJ.getString("updated_date"), 1, 
								eventJsonOBJ.getString("comment_image"), Integer.parseInt(eventJsonOBJ.getString("rank")), 0, 
								eventJsonOBJ.getString("user_name"), eventJsonOBJ.getString("user_avatar"));
					}
					list.add(bean);
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return list;
	}

}
