/*
 * Builds a PushMessage from a push JSON object, reading different id fields depending on its
 * "type".
 */
package bbs.actoys.android.api.parse;

import bbs.actoys.android.model.PushMessage;
import bbs.actoys.android.model.PushMessageType;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePushMessage {

	public static PushMessage parse(JSONObject json) throws JSONException {
		PushMessage msg = new PushMessage();
		String type = json.getString("type");
		// valueOf needs an exact constant name such as "msg" or "reply"; any other string throws
		// IllegalArgumentException rather than JSONException.
		msg.setMessageType(PushMessageType.valueOf(type));
		if (msg.getMessageType() == PushMessageType.msg) {
			msg.setMid(json.optString("mid"));
		} else if (msg.getMessageType() == PushMessageType.reply) {
			msg.setTid(json.optString("tid"));
			msg.setPid(json.optString("pid"));
		} else {
			// Every type other than msg and reply must carry uid and username, or getString throws
			// JSONException.
			msg.setUid(json.getString("uid"));
			msg.setUsername(json.getString("username"));
		}
		return msg;
	}

}
