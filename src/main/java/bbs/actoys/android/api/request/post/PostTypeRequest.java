/*
 * Requests one page of posts merged across several forums from /thread/typelist, filtered by a
 * PostType, with no token or signature. The reply is parsed as a MyPostResponse.
 */
package bbs.actoys.android.api.request.post;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.user.MyPostResponse;
import bbs.actoys.android.model.PostType;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 帖子列表(多版块合并)
 * </p>
 *
 */
public class PostTypeRequest extends ApiRequest<MyPostResponse>
{
	private String fids;
	private PostType type;
	private int page;

	public PostTypeRequest(String fids, PostType type, int page)
	{
		this.fids = fids;
		this.type = type;
		this.page = page;
	}

	@Override
	protected String serviceComponent()
	{
		return "/thread/typelist";
	}

	@Override
	protected RequestParams getRequestParams()
	{
		RequestParams params = super.getRequestParams();
		// fids is one caller-built string sent as is; nothing here splits or checks the list.
		params.put("fids", fids);
		// type must not be null, because its constant name is the value sent.
		params.put("type", type.name());
		params.put("page", page);
		return params;
	}

	@Override
	protected void onResponseReceived(JSONObject json) throws JSONException
	{
		MyPostResponse response = new MyPostResponse(json);
		responseHandler.handleResponse(response);
	}
}
