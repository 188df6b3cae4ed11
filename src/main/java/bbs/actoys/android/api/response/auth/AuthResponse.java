/*
 * Holds the reply to an authentication request as one success flag, taken from ParseCommon.parse
 * applied to the whole JSON object.
 */
package bbs.actoys.android.api.response.auth;

import bbs.actoys.android.api.parse.ParseCommon;
import bbs.actoys.android.api.response.APIResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResponse extends APIResponse {

    private boolean success;

    public AuthResponse(JSONObject jsonObject) throws JSONException {

        // Any JSONException thrown while parsing propagates out of the constructor, so no
        // half-built response is returned.
        success = ParseCommon.parse(jsonObject);

    }

    public boolean isSuccess() {
        return success;
    }

}
