/*
 * Treats any response as success: parse ignores its argument and returns true.
 */
package bbs.actoys.android.api.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseCommon {

	public static boolean parse(JSONObject jsonObject) throws JSONException {
		return true;
	}

}
