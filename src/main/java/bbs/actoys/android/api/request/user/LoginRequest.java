/*
 * Logs in with account and password. These fields, plus cid and a fixed device value, are posted
 * to "/account/login", and the reply is parsed into a UserResponse, the same type registration
 * returns.
 */
package bbs.actoys.android.api.request.user;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.user.UserResponse;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 *
 */
public class LoginRequest extends ApiRequest<UserResponse>{

    private String account;

    private String password;

    /**
     * Sent as given under the key "cid", with no check for empty values.
     */
    private String cid;

    public LoginRequest(String account, String password, String cid) {
        this.account = account;
        this.password = password;
        this.cid = cid;
    }

    @Override
    protected String serviceComponent() {
        return "/account/login";
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();

        params.add("account", account);
        params.add("password", password);
        params.add("cid", cid);
        // The device value is a constant rather than a constructor argument, so every login built
        // here reports the same device.
        params.add("device", "android");

        // Unlike registration, no signature call is made; params go out exactly as built.
        return params;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        UserResponse response = new UserResponse(json);
        responseHandler.handleResponse(response);
    }
}
