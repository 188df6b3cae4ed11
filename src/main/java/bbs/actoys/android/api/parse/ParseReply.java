/*
 * Converts a JSON array of reply objects into Reply models in array order, each one built by
 * parseReply.
 */
package bbs.actoys.android.api.parse;

import bbs.actoys.android.model.Reply;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseReply {

    public static ArrayList<Reply> parse(JSONArray jsonArray) throws JSONException {
        // A null array yields null rather than an empty list, while an empty array yields an empty
        // list.
        ArrayList<Reply> replies = null;
        if (jsonArray != null) {
            replies = new ArrayList<Reply>();
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                replies.add(parseReply(jsonArray.getJSONObject(i)));
            }
        }
        return replies;
    }

    private static Reply parseReply(JSONObject obj) throws JSONException {
        Reply r = new Reply();
        // pid, tid, subject and author are required and throw JSONException when absent; the opt
        // fields fall back to "", 0 or false.
        r.setPid(obj.getString("pid"));
        r.setTid(obj.getString("tid"));
        r.setFid(obj.optString("fid"));
        r.setSubject(obj.getString("subject"));
        r.setAuthorId(obj.optString("authorid"));
        r.setAuthor(obj.getString("author"));
        r.setPostDate(obj.optLong("postdate"));
        r.setIfcheck(obj.optBoolean("ifcheck"));
        r.setFromMob(obj.optString("frommob"));
        r.setPortrait(obj.optString("portrait"));
        // optJSONArray returns null when "content" is missing or not an array, and that null is
        // passed to parseContents as it is.
        r.setContents(ParseContent.parseContents(obj.optJSONArray("content")));
        return r;
    }

}
