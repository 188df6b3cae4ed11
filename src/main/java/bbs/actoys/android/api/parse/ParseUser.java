package bbs.actoys.android.api.parse;

import bbs.actoys.android.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseUser {

	/**
	 * Reads from "data"; uid and token are required, the other fields fall back to "".
	 */
	public static User parse(JSONObject jsonObject) throws JSONException {
		// The outer object is swapped for its "data" object; a reply without "data" throws
		// JSONException.
		jsonObject = jsonObject.getJSONObject("data");
		User user = new User();
		user.setUid(jsonObject.getString("uid"));
		user.setToken(jsonObject.getString("token"));
		user.setUsername(jsonObject.optString("username"));
		user.setMobile(jsonObject.optString("mobile"));
		user.setRegfrom(jsonObject.optString("regfrom"));
		return user;
	}

}
