/*
 * Asks /global/sendemail to email a code for a MailType purpose. The parameters are email, type
 * and an optional token, signed according to the purpose. The reply is parsed with the same
 * GetSmsResponse class the SMS request uses.
 */
package bbs.actoys.android.api.request.global;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.global.GetSmsResponse;
import bbs.actoys.android.model.MailType;
import bbs.actoys.android.utils.AppUtils;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 获取邮箱验证码请求
 * </p>
 *
 */
public class SendEmailRequest extends ApiRequest<GetSmsResponse>
{
	// 邮箱
	private String email;
	// 多用途 (找回密码、绑定邮箱等)
	private MailType type;
	private String token;
	
	public SendEmailRequest(String email, MailType type)
	{
		this.email = email;
		this.type = type;
	}
	
	public SendEmailRequest(String email, MailType type, String token)
	{
		this.email = email;
		this.type = type;
		this.token = token;
	}
	
	@Override
	protected String serviceComponent()
	{
		return "/global/sendemail";
	}
	
	@Override
	protected RequestParams getRequestParams()
	{
		RequestParams params = super.getRequestParams();
		params.add("email", email);
		// type must not be null, since its constant name is sent as the type value.
		params.add("type", type.name());
		if (!AppUtils.isEmpty(token))
		{
			params.add("token", token);
		}
		// Only getpsd_reset and authemail_captcha are signed. Any other MailType value leaves
		// params without a signature call.
		if (type == MailType.getpsd_reset)
		{// 找回密码，签名不带token
			signature(params, null);
		} else if (type == MailType.authemail_captcha)
		{// 绑定邮箱，签名带token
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
