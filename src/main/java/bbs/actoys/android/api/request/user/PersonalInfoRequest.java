/*
 * Fetches the token owner's own profile via GET on "/account/personalinfo", keyed by token.
 * UserInfoRequest instead fetches a profile by uid, and both produce a UserInfoResponse.
 */
package bbs.actoys.android.api.request.user;

import bbs.actoys.android.api.HttpMethod;
import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.user.UserInfoResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 *
 */
public class PersonalInfoRequest extends ApiRequest<UserInfoResponse>{

    private String token;

    public PersonalInfoRequest(String token) {
        this.token = token;
    }

    @Override
    protected HttpMethod getHttpMethod() {
        return HttpMethod.get;
    }

    @Override
    protected String serviceComponent() {
        return "/account/personalinfo";
    }

    @Override
    protected HashMap<String, String> getParameters() {
        HashMap<String,String> p = super.getParameters();

        // The token goes into the query map with no emptiness check.
        p.put("token", token);

        return p;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        UserInfoResponse response= new UserInfoResponse(json);
        responseHandler.handleResponse(response);
    }
}
