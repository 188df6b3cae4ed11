/*
 * Requests the threads started by a given user. uid is posted to "/account/mythreads" with no
 * token or signature, and the result is read as a MyPostResponse.
 */
package bbs.actoys.android.api.request.user;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.user.MyPostResponse;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的帖子
 *
 */
public class MyPostRequest extends ApiRequest<MyPostResponse>{

    private String uid;

    public MyPostRequest(String uid) {
        this.uid = uid;
    }

    @Override
    protected String serviceComponent() {
        return "/account/mythreads";
    }

    @Override
    protected RequestParams getRequestParams() {

        RequestParams params = super.getRequestParams();
        // uid is the only field added, so the list is chosen by uid alone.
        params.put("uid", uid);

        return params;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        MyPostResponse response = new MyPostResponse(json);
        responseHandler.handleResponse(response);
    }
}
