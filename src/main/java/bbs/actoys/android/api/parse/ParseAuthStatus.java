/*
 * Reads the four verification fields from the response's "data" object into an AuthStatus. A
 * missing "data" object or any missing key throws JSONException.
 */
package bbs.actoys.android.api.parse;

import bbs.actoys.android.model.AuthStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseAuthStatus {

	public static AuthStatus parse(JSONObject jsonObject) throws JSONException {
		jsonObject = jsonObject.getJSONObject("data");
		AuthStatus status = new AuthStatus();
		status.setMobile(jsonObject.getString("mobile"));
		status.setEmail(jsonObject.getString("email"));
		status.setAuthent(jsonObject.getString("authent"));
		status.setAlipay(jsonObject.getString("alipay"));
		return status;
	}

}
