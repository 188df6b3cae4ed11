/*
 * Maps one private-message object to a Msg. All string fields are required, and posttime defaults
 * to 0.
 */
package bbs.actoys.android.api.parse;

import bbs.actoys.android.model.Msg;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseMsg {

	public static Msg parseMsg(JSONObject jsonObject) throws JSONException {
		Msg msg = new Msg();
		msg.setMid(jsonObject.getString("mid"));
		msg.setPosterId(jsonObject.getString("posterid"));
		msg.setPoster(jsonObject.getString("poster"));
		msg.setTitle(jsonObject.getString("title"));
		msg.setPostTime(jsonObject.optLong("posttime"));
		msg.setStatus(jsonObject.getString("status"));
		msg.setContent(jsonObject.getString("content"));
		return msg;
	}

}
