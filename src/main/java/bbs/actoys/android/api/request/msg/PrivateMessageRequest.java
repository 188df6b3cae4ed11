/*
 * Fetches one page of the private message list with a GET to /msg/sms, filtered by an integer
 * type. The reply is parsed with the same NoticeResponse class the notice list uses.
 */
package bbs.actoys.android.api.request.msg;

import bbs.actoys.android.api.HttpMethod;
import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.msg.NoticeResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 私信列表
 * </p>
 *
 */
public class PrivateMessageRequest extends ApiRequest<NoticeResponse>
{
	private String token;
	private int page;
	private int type;
	
	public PrivateMessageRequest(String token, int page, int type)
	{
		this.token = token;
		this.page = page;
		this.type = type;
	}
	
	@Override
	protected HttpMethod getHttpMethod()
	{
		return HttpMethod.get;
	}
	
	@Override
	protected String serviceComponent()
	{
		return "/msg/sms";
	}
	
	@Override
	protected HashMap<String, String> getParameters()
	{
		HashMap<String, String> params = super.getParameters();
		params.put("token", token);
		params.put("page", String.valueOf(page));
		// Both page and type are ints with no checks here. Their decimal text is sent as given, so
		// type 1 becomes "1".
		params.put("type", String.valueOf(type));
		return params;
	}
	
	@Override
	protected void onResponseReceived(JSONObject json) throws JSONException
	{
		NoticeResponse response = new NoticeResponse(json);
		
		responseHandler.handleResponse(response);
	}
}
