/*
 * Turns a reply list into a list of Reply objects by passing the "data" array to ParseReply.parse.
 */
package bbs.actoys.android.api.response.post;

import bbs.actoys.android.api.parse.ParseReply;
import bbs.actoys.android.api.response.APIResponse;
import bbs.actoys.android.model.Reply;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyResponse extends APIResponse {

    private ArrayList<Reply> replies;

    public ReplyResponse(JSONObject jsonObject) throws JSONException {

        // replies
        JSONArray dataJSONArray = jsonObject.optJSONArray("data");
        replies = ParseReply.parse(dataJSONArray);

    }

    public ArrayList<Reply> getReplies() {
        return replies;
    }

}
