/*
 * Turns an array of followed users into OtherUserInfo models. A null array gives null and an empty
 * array gives an empty list. uid, icon, username and signature are required; joindate and
 * lastlogintime default to 0.
 */
package bbs.actoys.android.api.parse;

import bbs.actoys.android.model.OtherUserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseMyAttention {
	
	public static ArrayList<OtherUserInfo> parse(JSONArray jsonArray) throws JSONException {
		if(jsonArray == null){
			return null;
		}else{
			int size = jsonArray.length();
			ArrayList<OtherUserInfo> otherUserInfos = new ArrayList<OtherUserInfo>();
			for(int i=0;i<size ; ++i){
				otherUserInfos.add(parseMyAttention(jsonArray.getJSONObject(i)));
			}
			return otherUserInfos;
		}
	}

	/**
	 * Any missing required key throws JSONException and aborts the whole list, not just this
	 * entry.
	 */
	private static OtherUserInfo parseMyAttention(JSONObject jsonObject) throws JSONException {
		OtherUserInfo otherUserInfo = new OtherUserInfo();
		otherUserInfo.setUid(jsonObject.getString("uid"));
		otherUserInfo.setIcon(jsonObject.getString("icon"));
		otherUserInfo.setUserName(jsonObject.getString("username"));
		otherUserInfo.setJoinDate(jsonObject.optLong("joindate"));
		otherUserInfo.setLastLoginTime(jsonObject.optLong("lastlogintime"));
		otherUserInfo.setSignature(jsonObject.getString("signature"));
		return otherUserInfo;
	}

}
