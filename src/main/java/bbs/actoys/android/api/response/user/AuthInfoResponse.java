/*
 * Wraps an auth info reply as an AuthStatus produced by ParseAuthStatus.parse.
 */
package bbs.actoys.android.api.response.user;

import bbs.actoys.android.api.parse.ParseAuthStatus;
import bbs.actoys.android.api.response.APIResponse;
import bbs.actoys.android.model.AuthStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfoResponse extends APIResponse {

    private AuthStatus authStatus;

    public AuthInfoResponse(JSONObject jsonObject) throws JSONException {

        // auth status;
        authStatus = ParseAuthStatus.parse(jsonObject);

    }

    public AuthStatus getAuthStatus() {
        return authStatus;
    }

}
