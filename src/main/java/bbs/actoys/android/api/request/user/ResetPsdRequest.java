/*
 * Posts mobile, password and token to "/account/resetpsd" with a signature, and hands a code "0"
 * reply to the handler as a GetSmsResponse.
 */
package bbs.actoys.android.api.request.user;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.global.GetSmsResponse;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new password after recovery by phone; token is the one CheckGetPsdRequest returned.
 */
public class ResetPsdRequest extends ApiRequest<GetSmsResponse> {

    private String mobile;

    private String password;

    private String token;

    public ResetPsdRequest(String mobile, String password, String token) {
        this.mobile = mobile;
        this.password = password;
        this.token = token;
    }

    @Override
    protected String serviceComponent() {
        return "/account/resetpsd";
    }

    @Override
    protected RequestParams getRequestParams() {
        // The base method returns the Params subclass that signature casts to, so params must come
        // from it.
        RequestParams params = super.getRequestParams();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("token", token);
        // Must follow the three puts, because only fields already in params are signed; the token
        // is both a field and the key. Example: mobile=m, password=p, token=t gives the MD5 of
        // "mobile=m&password=p&token=tt".
        signature(params, token);
        return params;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        GetSmsResponse response = new GetSmsResponse(json);
        responseHandler.handleResponse(response);
    }
}
