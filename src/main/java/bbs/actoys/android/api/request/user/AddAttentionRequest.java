/*
 * Follows another user. The caller's token and the target uid are posted to
 * "/account/addattention" and signed with the token, and the JSON answer becomes an
 * AddAttentionResponse for responseHandler.
 */
package bbs.actoys.android.api.request.user;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.user.AddAttentionResponse;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注
 *
 */
public class AddAttentionRequest extends ApiRequest<AddAttentionResponse>{

    // 用户token
    private String token;

    // 关注的uid
    private String uid;

    public AddAttentionRequest(String token, String uid) {
        this.token = token;
        this.uid = uid;
    }

    @Override
    protected String serviceComponent() {
        return "/account/addattention";
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();

        params.put("token", token);
        params.put("uid", uid);

        // Signing happens after both fields are put, using the same token that was added as a
        // field.
        signature(params, token);

        return params;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        AddAttentionResponse response = new AddAttentionResponse(json);
        responseHandler.handleResponse(response);
    }
}
