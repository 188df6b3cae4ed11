/*
 * Builds a GET request to /global/version that sends the app's version string, with the device
 * fixed to android, and turns the JSON reply into a CheckVersionResponse handed to
 * responseHandler. The constructor's version is the only caller input; everything else is
 * constant.
 */
package bbs.actoys.android.api.request.global;

import bbs.actoys.android.api.HttpMethod;
import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.global.CheckVersionResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 版本检查请求
 * </p>
 *
 */
public class CheckVersionRequest extends ApiRequest<CheckVersionResponse>
{
	private String appVersion;

	public CheckVersionRequest(String appVersion)
	{
		this.appVersion = appVersion;
	}

	@Override
	protected HttpMethod getHttpMethod()
	{
		return HttpMethod.get;
	}

	@Override
	protected String serviceComponent()
	{
		return "/global/version";
	}

	@Override
	protected HashMap<String, String> getParameters()
	{
		// Starts from the base class map so its entries are kept, then adds this request's two
		// keys on top.
		HashMap<String, String> params = super.getParameters();
		params.put("version", appVersion);
		params.put("devices", "android");
		return params;
	}

	@Override
	protected void onResponseReceived(JSONObject json) throws JSONException
	{
		CheckVersionResponse response = new CheckVersionResponse(json);

		responseHandler.handleResponse(response);
	}

}
