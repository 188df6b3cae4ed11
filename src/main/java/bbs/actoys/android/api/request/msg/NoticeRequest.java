/*
 * Fetches one page of the notice list with a GET to /msg/notice and turns the reply into a
 * NoticeResponse for responseHandler.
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
 * 消息列表
 * </p>
 *
 */
public class NoticeRequest extends ApiRequest<NoticeResponse>
{
	private String token;
	private int page;
	
	/**
	 * The caller chooses the page. No range check is made on it anywhere in this class.
	 */
	public NoticeRequest(String token, int page)
	{
		this.token = token;
		this.page = page;
	}
	
	@Override
	protected HttpMethod getHttpMethod()
	{
		return HttpMethod.get;
	}
	
	@Override
	protected String serviceComponent()
	{
		return "/msg/notice";
	}
	
	@Override
	protected HashMap<String, String> getParameters()
	{
		HashMap<String, String> params = super.getParameters();
		params.put("token", token);
		// The parameter map holds only strings, so the page number is sent as text: page 2 becomes
		// "2".
		params.put("page", String.valueOf(page));
		return params;
	}
	
	@Override
	protected void onResponseReceived(JSONObject json) throws JSONException
	{
		NoticeResponse response = new NoticeResponse(json);
		
		responseHandler.handleResponse(response);
	}
}
