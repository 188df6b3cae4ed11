/*
 * Lists the users that the token's owner follows, using GET on "/account/myattentions" with the
 * token as the one query parameter. The reply is passed to responseHandler as a
 * MyAttentionResponse.
 */
package bbs.actoys.android.api.request.user;

import bbs.actoys.android.api.HttpMethod;
import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.user.MyAttentionResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注
 *
 */
public class MyAttentionRequest extends ApiRequest<MyAttentionResponse>{

    private String token;

    public MyAttentionRequest(String token) {
        this.token = token;
    }

    @Override
    protected HttpMethod getHttpMethod() {
        return HttpMethod.get;
    }

    @Override
    protected String serviceComponent() {
        return "/account/myattentions";
    }

    @Override
    protected HashMap<String, String> getParameters() {
        HashMap<String,String> p = super.getParameters();

        // The token is put even when empty or null, because there is no isEmpty check here.
        p.put("token", token);

        return p;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        MyAttentionResponse response = new MyAttentionResponse(json);
        responseHandler.handleResponse(response);
    }
}
