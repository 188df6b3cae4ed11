/*
 * Wraps the single message under "msg" in a MsgWrap. Null input returns null, but a missing "msg"
 * key throws JSONException.
 */
package bbs.actoys.android.api.parse;

import bbs.actoys.android.model.MsgWrap;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseMsgWrap {
	
	public static MsgWrap parse(JSONObject jsonObject) throws JSONException {
		if(jsonObject == null){
			return null;
		}else{
			MsgWrap result = new MsgWrap();
			jsonObject = jsonObject.getJSONObject("msg");
			result.setMsg(ParseMsg.parseMsg(jsonObject));
			return result;
		}
	}

}
