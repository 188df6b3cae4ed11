/*
 * Builds the call that replies to a thread or to one of its replies. The constructor stores the
 * thread id, text, image string, optional reply id and token. getRequestParams turns them into
 * form fields for "/thread/reply" and signs them with the token. onResponseReceived wraps the
 * returned JSON in a ReplyPostResponse and passes it to responseHandler.
 */
package bbs.actoys.android.api.request.post;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.post.ReplyPostResponse;
import bbs.actoys.android.utils.AppUtils;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复帖子
 *
 */
public class ReplyPostRequest extends ApiRequest<ReplyPostResponse>{

    // 回复帖子时，参数tid代表本帖子的id
    // 回复帖子中的回复时，参数tid代表本帖的id,参数pid代表被回复的那个回复的id
    private String tid;

    /**
     * Set only when replying to another reply; an empty value leaves the request as a plain reply
     * to the thread.
     */
    private String pid;

    // 回复内容
    private String content;

    // 图片地址
    private String images;

    // 用户token
    private String token;

    /**
     * 参数tid代表本帖子的id
     *
     * @param tid      帖子的id
     * @param content  回复内容
     * @param images   图片地址
     * @param pid      被回复的那个回复的id
     * @param token    用户token
     */
    public ReplyPostRequest(String tid, String content, String images, String pid, String token) {
        this.tid = tid;
        this.content = content;
        this.images = images;
        this.token = token;
        this.pid = pid;
    }

    @Override
    protected String serviceComponent() {
        return "/thread/reply";
    }

    @Override
    protected RequestParams getRequestParams() {
        // Starts from the base parameters, then always adds tid and content.
        RequestParams params = super.getRequestParams();
        params.put("tid", tid);
        params.put("content", content);

        // images and pid are left out when AppUtils.isEmpty reports them empty, so a plain reply
        // to the thread carries tid but no pid.
        if (!AppUtils.isEmpty(images)) {
            params.put("images", images);
        }

        if (!AppUtils.isEmpty(pid)) {
            params.put("pid", pid);
        }

        params.put("token", token);

        // signature receives params after token and every optional field have been put, together
        // with that same token.
        signature(params, token);

        return params;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        ReplyPostResponse response = new ReplyPostResponse(json);
        responseHandler.handleResponse(response);
    }
}
