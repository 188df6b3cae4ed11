/*
 * Requests the threads a given user has replied to. It posts uid to "/account/myreply" unsigned
 * and reuses MyPostResponse, so replied threads and own threads parse the same way.
 */
package bbs.actoys.android.api.request.user;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.user.MyPostResponse;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 我回复的帖子
 *
 */
public class MyReplyPostRequest extends ApiRequest<MyPostResponse>{

    private String uid;

    public MyReplyPostRequest(String uid) {
        this.uid = uid;
    }

    @Override
    protected String serviceComponent() {
        return "/account/myreply";
    }

    @Override
    protected RequestParams getRequestParams() {

        RequestParams params = super.getRequestParams();
        // As with the own-threads list, no token is sent and the uid alone picks the user.
        params.put("uid", uid);

        return params;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        MyPostResponse response = new MyPostResponse(json);
        responseHandler.handleResponse(response);
    }
}
