/*
 * Builds a UserInfo from the "data" object of a profile response, with the nested "level" object
 * decoded by parseLevel.
 */
package bbs.actoys.android.api.parse;

import bbs.actoys.android.model.Level;
import bbs.actoys.android.model.Sex;
import bbs.actoys.android.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseUserInfo {

	public static UserInfo parse(JSONObject jsonObj) throws JSONException {
		JSONObject json = jsonObj.getJSONObject("data");
		UserInfo info = new UserInfo();
		// Every field is read with getString or getJSONObject, so one missing key aborts the whole
		// parse with JSONException.
		info.setSign(json.getString("sign"));
		info.setMobile(json.getString("mobile"));
		info.setEmail(json.getString("email"));
		info.setUsername(json.getString("username"));
		info.setBirthday(json.getString("birthday"));
		// The JSON keys domicile and portrait land in the address and avatar fields.
		info.setAddress(json.getString("domicile"));
		info.setAlipay(json.getString("alipay"));
		info.setAuthent(json.getString("authent"));
		info.setAvatar(json.getString("portrait"));
		info.setSex(Sex.getValueOf(json.getString("sex")));
		info.setLevel(parseLevel(json.getJSONObject("level")));
		return info;
	}

	private static Level parseLevel(JSONObject json) throws JSONException {
		Level l = new Level();
		// getInt also accepts numeric strings, but throws when the value cannot be read as a
		// number.
		l.setLimit(json.getInt("limit"));
		l.setExperience(json.getString("experience"));
		l.setLevel(json.getInt("level"));
		return l;
	}

}
