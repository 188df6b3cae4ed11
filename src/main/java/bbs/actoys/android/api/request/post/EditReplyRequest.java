/*
 * Saves a reply in thread tid via /thread/replaysave. content, token and quote are always sent,
 * images and pid only when non-empty, and params are signed with the token last. The reply is
 * parsed as a ReplyPostResponse for responseHandler.
 */
package bbs.actoys.android.api.request.post;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.post.ReplyPostResponse;
import bbs.actoys.android.utils.AppUtils;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 修改回复
 * </p>
 *
 */
public class EditReplyRequest extends ApiRequest<ReplyPostResponse>
{
	private String tid;
	private String content;
	private String images;
	private String token;
	// 当是修改回复时，需要传入被修改的pid
	private String pid;
	private String quote;
	
	public EditReplyRequest(String tid, String content, String images, String token, String pid, String quote)
	{
		this.tid = tid;
		this.content = content;
		this.images = images;
		this.token = token;
		this.pid = pid;
		this.quote = quote;
	}
	
	@Override
	protected String serviceComponent()
	{
		return "/thread/replaysave";
	}
	
	@Override
	protected RequestParams getRequestParams()
	{
		RequestParams params = super.getRequestParams();
		params.put("tid", tid);
		params.put("content", content);
		if (!AppUtils.isEmpty(images))
		{
			params.put("images", images);
		}
		// An empty pid is left out entirely rather than sent blank, so the request then carries no
		// pid key at all.
		if (!AppUtils.isEmpty(pid))
		{
			params.put("pid", pid);
		}
		params.put("token", token);
		// quote is put with no empty check, unlike images and pid above.
		params.put("quote", quote);// 引用回复时用到
		signature(params, token);
		return params;
	}
	
	@Override
	protected void onResponseReceived(JSONObject json) throws JSONException
	{
		ReplyPostResponse response = new ReplyPostResponse(json);
		responseHandler.handleResponse(response);
	}
}
