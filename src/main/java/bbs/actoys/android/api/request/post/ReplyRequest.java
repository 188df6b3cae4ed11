/*
 * Fetches one page of replies for a thread with GET on "/thread/viewreplay". getParameters turns
 * the fields into query parameters, and the JSON result is wrapped in a ReplyResponse for
 * responseHandler.
 */
package bbs.actoys.android.api.request.post;

import bbs.actoys.android.api.HttpMethod;
import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.post.ReplyResponse;
import bbs.actoys.android.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取回复列表
 *
 */
public class ReplyRequest extends ApiRequest<ReplyResponse>{

    // 帖子的id
    private String tid;

    // 当前用户token，可为空
    private String token;

    // 页码
    private int page;

    /**
     * page is kept as an int and is only turned into text when the parameters are built.
     */
    public ReplyRequest(String tid, String token, int page) {
        this.tid = tid;
        this.token = token;
        this.page = page;
    }

    @Override
    protected HttpMethod getHttpMethod() {
        return HttpMethod.get;
    }

    @Override
    protected String serviceComponent() {
        return "/thread/viewreplay";
    }

    @Override
    protected HashMap<String, String> getParameters() {
        HashMap<String, String> p = super.getParameters();
        p.put("tid", tid);

        // token is optional here, so a viewer without one still gets the list; the key is left out
        // rather than sent empty.
        if (!AppUtils.isEmpty(token)) {
            p.put("token", token);
        }

        // String.valueOf turns page 2 into "2", since the map holds only strings.
        p.put("page", String.valueOf(page));

        return p;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        ReplyResponse response = new ReplyResponse(json);
        responseHandler.handleResponse(response);
    }
}
