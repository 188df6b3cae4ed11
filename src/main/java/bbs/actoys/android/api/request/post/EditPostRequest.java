/*
 * Saves changes to an existing post via /thread/save. tid, title, content, fid and token are
 * always sent, while images and the type id are sent only when non-empty, and the whole set is
 * signed with the token. The reply is parsed as GetSmsResponse and handed to responseHandler.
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
 * 修改帖子
 * </p>
 *
 */
public class EditPostRequest extends ApiRequest<GetSmsResponse>
{
	// 帖子id
	private String tid;
	private String title;
	private String content;
	private String images;
	private String fid;
	private String token;
	private String typeId;

	/**
	 * The argument order differs from NewPostRequest: here typeId comes before token. Because both
	 * are Strings, a call that swaps them still compiles but sends the wrong values.
	 */
	public EditPostRequest(String tid, String title, String content, String images, String fid, String typeId,
			String token)
	{
		this.tid = tid;
		this.title = title;
		this.content = content;
		this.images = images;
		this.fid = fid;
		this.typeId = typeId;
		this.token = token;
	}

	@Override
	protected String serviceComponent()
	{
		return "/thread/save";
	}

	@Override
	protected RequestParams getRequestParams()
	{
		RequestParams params = super.getRequestParams();
		params.put("tid", tid);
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
			// The type id goes out under the key type, not typeId.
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
