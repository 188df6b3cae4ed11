/*
 * Searches threads in one section by keyword, one page at a time. getRequestParams sends token
 * when present, plus fid, keywords and page, to "/thread/search". The result is parsed as a
 * MyPostResponse, the same type the user's own thread lists use.
 */
package bbs.actoys.android.api.request.post;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.user.MyPostResponse;
import bbs.actoys.android.utils.AppUtils;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索帖子
 *
 */
public class SearchPostListRequest extends ApiRequest<MyPostResponse>{

    private String token;

    private String fid;

    // 页码
    private int page;

    // 搜索关键字
    private String keywords;


    public SearchPostListRequest(String token, String fid, String keywords, int page) {
        this.token = token;
        this.fid = fid;
        this.keywords = keywords;
        this.page = page;
    }

    @Override
    protected String serviceComponent() {
        return "/thread/search";
    }

    @Override
    protected RequestParams getRequestParams() {
        // Unlike the signed requests nearby, this one makes no signature call, so the fields go
        // out exactly as built.
        RequestParams params = super.getRequestParams();

        if (!AppUtils.isEmpty(token)) {
            params.put("token", token);
        }

        params.put("fid", fid);
        params.put("keywords", keywords);
        // page is put as an int, and RequestParams stores it in its string form.
        params.put("page", page);

        return params;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        MyPostResponse response = new MyPostResponse(json);
        responseHandler.handleResponse(response);
    }
}
