/*
 * Fetches one page of reply notices with a GET to /thread/threadnotices, sending the token and
 * page number. The result is parsed as a ReplyResponse for responseHandler.
 */
package bbs.actoys.android.api.request.post;

import bbs.actoys.android.api.HttpMethod;
import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.post.ReplyResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 回复的消息
 * </p>
 *
 */
public class ReplyNoticeRequest extends ApiRequest<ReplyResponse>
{
	private String token;
	private int page;

	public ReplyNoticeRequest(String token, int page)
	{
		this.token = token;
		this.page = page;
	}

	@Override
	protected String serviceComponent()
	{
		return "/thread/threadnotices";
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
		params.put("token", token);
		// The map holds strings only, so page is converted first: page 1 is sent as "1". The token
		// above is put with no empty check.
		params.put("page", String.valueOf(page));
		return params;
	}
	
	@Override
	protected void onResponseReceived(JSONObject json) throws JSONException
	{
		ReplyResponse response = new ReplyResponse(json);
		
		responseHandler.handleResponse(response);
	}

}
