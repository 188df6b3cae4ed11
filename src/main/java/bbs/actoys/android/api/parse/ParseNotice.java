/*
 * Parses an array of notice objects into Notice models; parseNotice is public for single objects.
 * mid, uid, username, title and status are required, and posttime defaults to 0.
 */
package bbs.actoys.android.api.parse;

import bbs.actoys.android.model.Notice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseNotice {
	
	public static ArrayList<Notice> parse(JSONArray jsonArray) throws JSONException {
		if(jsonArray == null){
			return null;
		}else{
			ArrayList<Notice> notices = new ArrayList<Notice>();
			int size = jsonArray.length();
			for(int i = 0; i < size; ++i){
				notices.add(parseNotice(jsonArray.getJSONObject(i)));
			}
			return notices;
		}
	}

	/**
	 * One bad element throws and aborts the whole list in parse.
	 */
	public static Notice parseNotice(JSONObject jsonObject) throws JSONException {
		Notice notice = new Notice();
		notice.setMid(jsonObject.getString("mid"));
		notice.setUid(jsonObject.getString("uid"));
		notice.setUserName(jsonObject.getString("username"));
		notice.setTitle(jsonObject.getString("title"));
		notice.setPostTime(jsonObject.optLong("posttime"));
		notice.setStatus(jsonObject.getString("status"));
		return notice;
	}

}
