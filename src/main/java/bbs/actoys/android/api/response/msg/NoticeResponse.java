/*
 * Turns a notice list reply into a list of Notice objects by handing the "data" array to
 * ParseNotice.parse.
 */
package bbs.actoys.android.api.response.msg;

import bbs.actoys.android.api.parse.ParseNotice;
import bbs.actoys.android.api.response.APIResponse;
import bbs.actoys.android.model.Notice;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeResponse extends APIResponse {

    private ArrayList<Notice> notices;

    public NoticeResponse(JSONObject jsonObject) throws JSONException {

        // notices
        notices = ParseNotice.parse(jsonObject.optJSONArray("data"));

    }

    public ArrayList<Notice> getNotices() {
        return notices;
    }

}
