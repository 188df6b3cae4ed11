/*
 * Loads the current user's verification details from "/account/authinfo" by sending only the
 * token. The request is not signed, and the parsed AuthInfoResponse goes to responseHandler.
 */
package bbs.actoys.android.api.request.user;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.user.AuthInfoResponse;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证资料
 *
 */
public class AuthInfoRequest extends ApiRequest<AuthInfoResponse>{

    private String token; // 用户token

    public AuthInfoRequest(String token) {
        this.token = token;
    }

    @Override
    protected String serviceComponent() {
        return "/account/authinfo";
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();
        // The token is the only field added, and no signature is computed for this request.
        params.add("token", token);
        return params;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        AuthInfoResponse response = new AuthInfoResponse(json);
        responseHandler.handleResponse(response);
    }
}
