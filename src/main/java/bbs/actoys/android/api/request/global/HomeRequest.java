/*
 * Fetches the home screen data from /global/home with a GET request, sending the login token only
 * when one is present. The parsed HomeResponse is handed to responseHandler.
 */
package bbs.actoys.android.api.request.global;

import bbs.actoys.android.api.HttpMethod;
import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.global.HomeResponse;
import bbs.actoys.android.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 首页请求
 * </p>
 *
 */
public class HomeRequest extends ApiRequest<HomeResponse>
{
	private String token;

	public HomeRequest(String token)
	{
		this.token = token;
	}

	@Override
	protected String serviceComponent()
	{
		return "/global/home";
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
		// The token is optional here: when AppUtils.isEmpty reports it empty, the key is left out
		// and the request goes without it.
		if (!AppUtils.isEmpty(token))
		{
			params.put("token", token);
		}
		return params;
	}

	@Override
	protected void onResponseReceived(JSONObject json) throws JSONException
	{
		HomeResponse response = new HomeResponse(json);

		responseHandler.handleResponse(response);
	}
}
