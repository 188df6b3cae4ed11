/*
 * Sends an email verification request to /authent/email with captcha, email and token, signs the
 * parameters with the token, and passes the reply to the response handler as an AuthResponse; the
 * HTTP method is the base class's default.
 */
package bbs.actoys.android.api.request.auth;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.auth.AuthResponse;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthMailRequest extends ApiRequest<AuthResponse> {

	private String captcha;
	private String mail;
	private String token;

	public AuthMailRequest(String captcha, String mail, String token) {
		this.captcha = captcha;
		this.mail = mail;
		this.token = token;
	}

	@Override
	protected String serviceComponent() {
		return "/authent/email";
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams params = super.getRequestParams();
		params.add("captcha", captcha);
		params.add("email", mail);
		params.add("token", token);
		// Signing runs after all three fields are added, so anything it derives from params covers
		// them.
		signature(params, token);
		return params;
	}

	@Override
	protected void onResponseReceived(JSONObject json) throws JSONException {
		AuthResponse response = new AuthResponse(json);
		responseHandler.handleResponse(response);
	}

}
