/*
 * Removes the posts named by tids from favorites via /thread/delfavorites. It sends tids and the
 * token, signed with the token, and parses the reply as a GetSmsResponse for responseHandler.
 */
package bbs.actoys.android.api.request.post;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.global.GetSmsResponse;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 删除收藏帖子
 * </p>
 *
 */
public class DelFavoritePostRequest extends ApiRequest<GetSmsResponse>
{
	private String token;
	private String tids;
	
	public DelFavoritePostRequest(String token, String tids)
	{
		this.token = token;
		this.tids = tids;
	}

	@Override
	protected String serviceComponent()
	{
		return "/thread/delfavorites";
	}
	
	@Override
	protected RequestParams getRequestParams()
	{
		RequestParams params = super.getRequestParams();
		params.put("token", token);
		// tids is sent as one string exactly as the caller built it; nothing here splits or joins
		// it.
		params.put("tids", tids);
		signature(params, token);
		return params;
	}
	
	@Override
	protected void onResponseReceived(JSONObject json) throws JSONException
	{
		GetSmsResponse response = new GetSmsResponse(json);
		responseHandler.handleResponse(response);
	}
}
