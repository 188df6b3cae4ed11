/*
 * Extracts the token string from a response's "data" object; throws JSONException if either key is
 * missing.
 */
package bbs.actoys.android.api.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseToken {

	public static String parse(JSONObject json) throws JSONException {
		JSONObject data = json.getJSONObject("data");
		return data.getString("token");
	}
}
