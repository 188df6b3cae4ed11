/*
 * Reduces the reply to posting a reply to a success flag computed by ParseCommon.parse over the
 * whole JSON object.
 */
package bbs.actoys.android.api.response.post;

import bbs.actoys.android.api.parse.ParseCommon;
import bbs.actoys.android.api.response.APIResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyPostResponse extends APIResponse {

    private boolean isSuccess;

    public ReplyPostResponse(JSONObject jsonObject) throws JSONException {

        // isSuccess
        isSuccess = ParseCommon.parse(jsonObject);

    }

    public boolean isSuccess() {
        return isSuccess;
    }

}
