/*
 * Checks the code sent during password recovery. mobile and captcha are posted to
 * "/account/checkgetpsd" and signed with a null token, since this request holds no token, and the
 * reply becomes a CheckGetPsdResponse.
 */
package bbs.actoys.android.api.request.user;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.user.CheckGetPsdResponse;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验找回密码验证码
 *
 */
public class CheckGetPsdRequest extends ApiRequest<CheckGetPsdResponse>{

    private String mobile;

    // 验证码
    private String captcha;

    public CheckGetPsdRequest(String mobile, String captcha) {
        this.mobile = mobile;
        this.captcha = captcha;
    }

    @Override
    protected String serviceComponent() {
        return "/account/checkgetpsd";
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();

        params.add("mobile", mobile);
        params.add("captcha", captcha);

        // null is passed because no token field exists here; registration uses the same call
        // shape.
        signature(params, null);

        return params;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        CheckGetPsdResponse response = new CheckGetPsdResponse(json);
        responseHandler.handleResponse(response);
    }
}
