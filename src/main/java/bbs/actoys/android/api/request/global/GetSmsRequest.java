/*
 * Asks /global/sendsms to send a verification code to a mobile number for one SmsType purpose.
 * getRequestParams adds mobile, type and an optional token, then picks how to sign based on the
 * purpose. The reply is parsed as GetSmsResponse for responseHandler.
 */
package bbs.actoys.android.api.request.global;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.global.GetSmsResponse;
import bbs.actoys.android.model.SmsType;
import bbs.actoys.android.utils.AppUtils;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 获取手机验证码请求
 * </p>
 *
 */
public class GetSmsRequest extends ApiRequest<GetSmsResponse>
{
	// 手机号
	private String mobile;
	// 按照用途获取验证码（注册/找回密码/绑定手机号）
	private SmsType type;
	private String token;

	/**
	 * Leaves token null, for purposes where the caller has no token to send.
	 */
	public GetSmsRequest(String mobile, SmsType type)
	{
		this.mobile = mobile;
		this.type = type;
	}

	public GetSmsRequest(String mobile, SmsType type, String token)
	{
		this.mobile = mobile;
		this.type = type;
		this.token = token;
	}

	@Override
	protected String serviceComponent()
	{
		return "/global/sendsms";
	}

	@Override
	protected RequestParams getRequestParams()
	{
		RequestParams params = super.getRequestParams();
		params.add("mobile", mobile);
		// type must not be null, because its enum constant name is the value the server receives.
		params.add("type", type.name());
		if (!AppUtils.isEmpty(token))
		{
			params.add("token", token);
		}
		// Only the three listed purposes are signed. Any other SmsType value returns params
		// without a signature call.
		if (type == SmsType.reg_captcha)
		{// 注册验证码，签名不带token
			signature(params, null);
		} else if (type == SmsType.getpsd_captcha)
		{// 找回密码，签名不带token
			signature(params, null);
		} else if (type == SmsType.authmobile_captcha)
		{// 绑定手机，签名带token
			signature(params, token);
		}
		return params;
	}

	@Override
	protected void onResponseReceived(JSONObject json) throws JSONException
	{
		GetSmsResponse response = new GetSmsResponse(json);
		responseHandler.handleResponse(response);
	}
}
