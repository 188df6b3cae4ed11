/*
 * Loads one message's details with a GET to /msg/view, sending mid and the token. The parsed
 * NoticeDetailResponse is passed to responseHandler.
 */
package bbs.actoys.android.api.request.msg;

import bbs.actoys.android.api.HttpMethod;
import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.msg.NoticeDetailResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 消息详情
 * </p>
 *
 */
public class NoticeDetailRequest extends ApiRequest<NoticeDetailResponse>
{
	private String mid;
	private String token;

	public NoticeDetailRequest(String mid, String token)
	{
		this.mid = mid;
		this.token = token;
	}

	@Override
	protected String serviceComponent()
	{
		return "/msg/view";
	}

	@Override
	protected HttpMethod getHttpMethod()
	{
		return HttpMethod.get;
	}

	@Override
	protected HashMap<String, String> getParameters()
	{
		// Unlike HomeRequest, both keys are always put, with no empty check, so whatever the
		// caller passed is sent.
		HashMap<String, String> params = super.getParameters();
		params.put("mid", mid);
		params.put("token", token);
		return params;
	}

	@Override
	protected void onResponseReceived(JSONObject json) throws JSONException
	{
		NoticeDetailResponse response = new NoticeDetailResponse(json);

		responseHandler.handleResponse(response);
	}
}
