/*
 * Builds the content blocks of one notice by walking "data" and then "msg" and passing the
 * "content" array to ParseContent.parseContents.
 */
package bbs.actoys.android.api.response.msg;

import bbs.actoys.android.api.parse.ParseContent;
import bbs.actoys.android.api.response.APIResponse;
import bbs.actoys.android.model.PostContent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailResponse extends APIResponse {

    private ArrayList<PostContent> contents;

    public NoticeDetailResponse(JSONObject jsonObject) throws JSONException {

        // contents
        JSONObject dataJSONObject = jsonObject.getJSONObject("data");
        // Both "data" and "msg" are read with getJSONObject, so a missing level throws
        // JSONException.
        JSONObject msgJSONObject = dataJSONObject.getJSONObject("msg");
        // optJSONArray returns null when "content" is missing or is not an array, and that null
        // goes straight to the parser.
        contents = ParseContent.parseContents(msgJSONObject.optJSONArray("content"));

    }

    public ArrayList<PostContent> getContents() {
        return contents;
    }

}
