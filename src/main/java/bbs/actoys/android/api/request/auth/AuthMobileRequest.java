/*
 * Sends a mobile-number verification request to /authent/mobile with captcha, mobile and token,
 * signs the parameters with the token, and passes the reply to the response handler as an
 * AuthResponse; the HTTP method is the base class's default.
 */
package bbs.actoys.android.api.request.auth;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.auth.AuthResponse;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthMobileRequest extends ApiRequest<AuthResponse> {

	private String captcha;
	private String mobile;
	private String token;

	public AuthMobileRequest(String captcha, String mobile, String token) {
		this.captcha = captcha;
		this.mobile = mobile;
		this.token = token;
	}

	@Override
	protected String serviceComponent() {
		return "/authent/mobile";
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams params = super.getRequestParams();
		// RequestParams.add appends a value under the key instead of replacing one, unlike the put
		// calls used by the real-name and favorite requests.
		params.add("captcha", captcha);
		params.add("mobile", mobile);
		params.add("token", token);
		signature(params, token);
		return params;
	}

	@Override
	protected void onResponseReceived(JSONObject json) throws JSONException {
		AuthResponse response = new AuthResponse(json);
		responseHandler.handleResponse(response);
	}

}
