/*
 * Creates an account. username, mobile, the verification code and password are posted to
 * "/account/register" and signed with a null token. The reply is parsed into a UserResponse, the
 * same type login returns.
 */
package bbs.actoys.android.api.request.user;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.user.UserResponse;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册用户
 *
 */
public class RegisterRequest extends ApiRequest<UserResponse>{

    private String userName;

    private String mobile;

    // 验证码
    private String captcha;

    // 密码
    private String password;

    public RegisterRequest(String userName, String mobile, String captcha, String password) {
        this.userName = userName;
        this.mobile = mobile;
        this.captcha = captcha;
        this.password = password;
    }


    @Override
    protected String serviceComponent() {
        return "/account/register";
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();

        // The field userName is sent under the lowercase key "username".
        params.add("username", userName);
        params.add("mobile", mobile);
        params.add("captcha", captcha);
        params.add("password", password);

        // With no token available yet, signature is given null, as in the recovery-code check.
        signature(params, null);

        return params;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        UserResponse response = new UserResponse(json);
        responseHandler.handleResponse(response);
    }
}
