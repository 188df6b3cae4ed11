/*
 * Adds post tid to favorites via /thread/addfavorites. It sends tid and the token, signs them with
 * the token, and parses the reply as a GetSmsResponse for responseHandler.
 */
package bbs.actoys.android.api.request.post;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.global.GetSmsResponse;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 添加收藏帖子
 * </p>
 *
 */
public class AddFavoritePostRequest extends ApiRequest<GetSmsResponse>
{
	private String token;
	private String tid;

	public AddFavoritePostRequest(String token, String tid)
	{
		this.token = token;
		this.tid = tid;
	}

	@Override
	protected RequestParams getRequestParams()
	{
		RequestParams params = super.getRequestParams();
		params.put("token", token);
		params.put("tid", tid);
		// Signed after both values are in params, so signature receives the full set.
		signature(params, token);
		return params;
	}

	@Override
	protected String serviceComponent()
	{
		return "/thread/addfavorites";
	}

	@Override
	protected void onResponseReceived(JSONObject json) throws JSONException
	{
		GetSmsResponse response = new GetSmsResponse(json);
		responseHandler.handleResponse(response);
	}

}
