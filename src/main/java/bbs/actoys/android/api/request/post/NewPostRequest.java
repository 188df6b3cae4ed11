/*
 * Creates a new post via /thread/post. title, content, fid and token are always sent, while images
 * and the type id are sent only when non-empty, and the set is signed with the token after all
 * adds. The reply is parsed as GetSmsResponse for responseHandler.
 */
package bbs.actoys.android.api.request.post;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.global.GetSmsResponse;
import bbs.actoys.android.utils.AppUtils;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 发新帖
 * </p>
 *
 */
public class NewPostRequest extends ApiRequest<GetSmsResponse>
{
	private String title;
	private String content;
	private String images;
	private String fid;
	private String token;
	private String typeId;

	/**
	 * Here token comes before typeId, the reverse of EditPostRequest. All six arguments are
	 * Strings, so the order has to be checked at each call.
	 */
	public NewPostRequest(String title, String content, String images, String fid, String token, String typeId)
	{
		this.title = title;
		this.content = content;
		this.images = images;
		this.fid = fid;
		this.token = token;
		this.typeId = typeId;
	}

	@Override
	protected String serviceComponent()
	{
		return "/thread/post";
	}

	@Override
	protected RequestParams getRequestParams()
	{
		RequestParams params = super.getRequestParams();
		params.put("title", title);
		params.put("content", content);
		if (!AppUtils.isEmpty(images))
		{
			params.put("images", images);
		}
		params.put("fid", fid);
		params.put("token", token);
		if (!AppUtils.isEmpty(typeId))
		{
			params.put("type", typeId);
		}
		signature(params, token);
		return params;
	}

	@Override
	protected void onResponseReceived(JSONObject json) throws JSONException
	{
		GetSmsResponse response = new GetSmsResponse(json);
		responseHandler.handleResponse(response);
	}
}
