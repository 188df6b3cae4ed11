/*
 * Removes favorites through /forum/delfavorites, sending the fids string unchanged as one
 * parameter alongside the token, signed with the token, and reports the outcome as a
 * GetSmsResponse.
 */
package bbs.actoys.android.api.request.board;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.global.GetSmsResponse;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DelFavoriteBoardRequest extends ApiRequest<GetSmsResponse>{
	private String token;
	private String fids;
	
	public DelFavoriteBoardRequest(String token,String fids) {
		this.token=token;
		this.fids=fids;
	}
	
	@Override
	protected String serviceComponent() {
		return "/forum/delfavorites";
	}
	
	@Override
	protected RequestParams getRequestParams() {
		RequestParams params=super.getRequestParams();
		params.put("token", token);
		// The format of fids is left to the caller; this request does no splitting or checking.
		params.put("fids", fids);
		signature(params, token);
		return params;
	}
	
	@Override
	protected void onResponseReceived(JSONObject json) throws JSONException {
		GetSmsResponse response=new GetSmsResponse(json);
		responseHandler.handleResponse(response);
	}

}
