/*
 * Looks up a user's profile by uid on "/account/userinfo". The uid is the only field and there is
 * no signature, and the reply becomes a UserInfoResponse.
 */
package bbs.actoys.android.api.request.user;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.user.UserInfoResponse;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 *
 */
public class UserInfoRequest extends ApiRequest<UserInfoResponse>{

    private String uid;

    public UserInfoRequest(String uid) {
        this.uid = uid;
    }

    @Override
    protected String serviceComponent() {
        return "/account/userinfo";
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();
        // uid is passed straight to add with no null or empty check.
        params.add("uid", uid);
        return params;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        UserInfoResponse response = new UserInfoResponse(json);
        responseHandler.handleResponse(response);
    }
}
