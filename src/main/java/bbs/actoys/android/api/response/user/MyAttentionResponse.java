/*
 * Turns an attention list reply into a list of OtherUserInfo objects by passing the "data" array
 * to ParseMyAttention.parse.
 */
package bbs.actoys.android.api.response.user;

import bbs.actoys.android.api.parse.ParseMyAttention;
import bbs.actoys.android.api.response.APIResponse;
import bbs.actoys.android.model.OtherUserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAttentionResponse extends APIResponse {

    private ArrayList<OtherUserInfo> otherUserInfos;

    public MyAttentionResponse(JSONObject jsonObject) throws JSONException {
        // other user infos;
        JSONArray dataJSONArray = jsonObject.getJSONArray("data");
        // The "data" array is required here: the getJSONArray call above throws JSONException when
        // it is missing or is not an array, unlike the optJSONArray reads in the post and reply
        // lists.
        otherUserInfos = ParseMyAttention.parse(dataJSONArray);

    }

    public ArrayList<OtherUserInfo> getOtherUserInfos() {
        return otherUserInfos;
    }

}
