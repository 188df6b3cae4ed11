/*
 * Loads one post with a GET to /thread/view. It always sends tid and sends the token only when
 * non-empty, then hands the parsed PostDetailResponse to responseHandler.
 */
package bbs.actoys.android.api.request.post;

import bbs.actoys.android.api.HttpMethod;
import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.post.PostDetailResponse;
import bbs.actoys.android.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 帖子详情
 * </p>
 *
 */
public class PostDetailRequest extends ApiRequest<PostDetailResponse>
{
	private String token;
	private String tid;

	public PostDetailRequest(String token, String tid)
	{
		this.token = token;
		this.tid = tid;
	}

	@Override
	protected String serviceComponent()
	{
		return "/thread/view";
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
		// An empty token just drops the key, so the post is still requested, with tid alone.
		if (!AppUtils.isEmpty(token))
		{
			params.put("token", token);
		}
		params.put("tid", tid);
		return params;
	}

	@Override
	protected void onResponseReceived(JSONObject json) throws JSONException
	{
		PostDetailResponse response = new PostDetailResponse(json);

		responseHandler.handleResponse(response);
	}
}
