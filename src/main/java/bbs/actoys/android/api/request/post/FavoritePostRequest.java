/*
 * Fetches the favorite posts list with a GET to /thread/favorites, sending only the token. The
 * reply is parsed as a MyPostResponse, the same type the other post list requests use.
 */
package bbs.actoys.android.api.request.post;

import bbs.actoys.android.api.HttpMethod;
import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.user.MyPostResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 收藏帖子列表
 * </p>
 *
 */
public class FavoritePostRequest extends ApiRequest<MyPostResponse>
{
	private String token;
	
	public FavoritePostRequest(String token)
	{
		this.token = token;
	}

	@Override
	protected String serviceComponent()
	{
		return "/thread/favorites";
	}
	
	@Override
	protected HttpMethod getHttpMethod()
	{
		return HttpMethod.get;
	}
	
	@Override
	protected HashMap<String, String> getParameters()
	{
		HashMap<String, String> params = super.getParameters();
		// Unlike PostDetailRequest, the token is put with no empty check.
		params.put("token", token);
		return params;
	}
	
	@Override
	protected void onResponseReceived(JSONObject json) throws JSONException
	{
		MyPostResponse response = new MyPostResponse(json);
		responseHandler.handleResponse(response);
	}
}
