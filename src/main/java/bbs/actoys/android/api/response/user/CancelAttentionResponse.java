/*
 * Reduces the reply to cancelling an attention to a success flag computed by ParseCommon.parse
 * over the whole JSON object.
 */
package bbs.actoys.android.api.response.user;

import bbs.actoys.android.api.parse.ParseCommon;
import bbs.actoys.android.api.response.APIResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelAttentionResponse extends APIResponse {

    private boolean success;

    public CancelAttentionResponse(JSONObject jsonObject) throws JSONException {

        // success
        success = ParseCommon.parse(jsonObject);

    }

    public boolean isSuccess() {
        return success;
    }
}
