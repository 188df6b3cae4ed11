/*
 * Posts feedback to /global/feedback. The token, the feedback text, the app version and a fixed
 * android device name are added to the base RequestParams and then signed with the token. The JSON
 * reply becomes a FeedBackResponse passed to responseHandler.
 */
package bbs.actoys.android.api.request.global;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.global.FeedBackResponse;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 意见反馈请求
 * </p>
 *
 */
public class FeedbackRequest extends ApiRequest<FeedBackResponse>
{
	private String token;
	private String content;
	private String appVersion;
	
	public FeedbackRequest(String token, String content, String appVersion)
	{
		this.token = token;
		this.content = content;
		this.appVersion = appVersion;
	}
	
	@Override
	protected String serviceComponent()
	{
		return "/global/feedback";
	}
	
	@Override
	protected RequestParams getRequestParams()
	{
		RequestParams params = super.getRequestParams();
		params.add("token", token);
		params.add("content", content);
		params.add("version", appVersion);
		params.add("devices", "android"); // 设备名称
		// Signing comes last, so every field added above is already in params when signature
		// receives them.
		signature(params, token);
		return params;
	}
	
	@Override
	protected void onResponseReceived(JSONObject json) throws JSONException
	{
		FeedBackResponse response = new FeedBackResponse(json);
		responseHandler.handleResponse(response);
	}
}
