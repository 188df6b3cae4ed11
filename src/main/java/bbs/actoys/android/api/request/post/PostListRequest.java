/*
 * Requests one page of posts for forum fid from /thread/forumlist, with no token and no signature.
 * The reply is parsed as a MyPostResponse for responseHandler.
 */
package bbs.actoys.android.api.request.post;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.user.MyPostResponse;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 帖子列表
 * </p>
 *
 */
public class PostListRequest extends ApiRequest<MyPostResponse>
{
	private String fid;
	private int page;

	public PostListRequest(String fid, int page)
	{
		this.fid = fid;
		this.page = page;
	}

	@Override
	protected String serviceComponent()
	{
		return "/thread/forumlist";
	}

	@Override
	protected RequestParams getRequestParams()
	{
		RequestParams params = super.getRequestParams();
		params.put("fid", fid);
		// page is passed as an int and RequestParams stores its text form, so page 3 goes out as
		// "3".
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
