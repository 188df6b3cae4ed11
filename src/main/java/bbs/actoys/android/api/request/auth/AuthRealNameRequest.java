/*
 * Submits real-name verification data (realname, idcardno, idcardimgurl) with the token to
 * /authent/realname, signs the parameters with the token, and passes the result on as an
 * AuthResponse.
 */
package bbs.actoys.android.api.request.auth;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.auth.AuthResponse;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRealNameRequest extends ApiRequest<AuthResponse> {

	private String realname;
	private String idcardno;
	private String idcardimgurl;
	private String token;

	public AuthRealNameRequest(String realname, String idcardno, String idcardimgurl, String token) {
		this.realname = realname;
		this.idcardno = idcardno;
		this.idcardimgurl =idcardimgurl;
		this.token = token;
	}

	@Override
	protected String serviceComponent() {
		return "/authent/realname";
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams params = super.getRequestParams();
		params.put("realname", realname);
		params.put("idcardno", idcardno);
		params.put("idcardimgurl", idcardimgurl);
		params.put("token", token);
		// signature is called once all four values are in place, and it receives the same token
		// that was added as a parameter.
		signature(params, token);
		return params;
	}

	@Override
	protected void onResponseReceived(JSONObject json) throws JSONException {
		// The raw JSON is wrapped in an AuthResponse and delivered through responseHandler, the
		// same path the email and mobile requests use.
		AuthResponse response = new AuthResponse(json);
		responseHandler.handleResponse(response);
	}

}
