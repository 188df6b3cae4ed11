/*
 * Unfollows a user. It mirrors the follow request in its fields and signing, but targets
 * "/account/cancelattention" and parses the reply into a CancelAttentionResponse.
 */
package bbs.actoys.android.api.request.user;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.user.CancelAttentionResponse;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消关注
 *
 */
public class CancelAttentionRequest extends ApiRequest<CancelAttentionResponse>{

    // 用户token
    private String token;

    // 关注的uid
    private String uid;

    public CancelAttentionRequest(String token, String uid) {
        this.token = token;
        this.uid = uid;
    }

    @Override
    protected String serviceComponent() {
        return "/account/cancelattention";
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();

        params.put("token", token);
        params.put("uid", uid);

        // As with following, token and uid are both in params before signature is called with that
        // token.
        signature(params, token);

        return params;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        CancelAttentionResponse response = new CancelAttentionResponse(json);
        responseHandler.handleResponse(response);
    }
}
