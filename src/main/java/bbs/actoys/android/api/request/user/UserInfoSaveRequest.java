/*
 * Saves profile edits. The token and five values from UserInfo are posted to
 * "/account/userinfosave" and signed with the token, and the reply is parsed as a GetSmsResponse.
 */
package bbs.actoys.android.api.request.user;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.global.GetSmsResponse;
import bbs.actoys.android.model.UserInfo;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息保存
 *
 */
public class UserInfoSaveRequest extends ApiRequest<GetSmsResponse>{

    private UserInfo userInfo;

    private String token;

    public UserInfoSaveRequest(UserInfo userInfo, String token) {
        this.userInfo = userInfo;
        this.token = token;
    }

    @Override
    protected String serviceComponent() {
        return "/account/userinfosave";
    }

    @Override
    protected RequestParams getRequestParams() {
        // userInfo and the value returned by getSex() must be non-null, since each getter is
        // called on them directly.
        RequestParams params = super.getRequestParams();

        params.add("token", token);
        // The server keys differ from the model names: the avatar is sent as "portrait" and the
        // address as "domicile".
        params.add("portrait", userInfo.getAvatar());
        // Sex is sent as its index, not as its name.
        params.add("sex", userInfo.getSex().getIndex());
        params.add("domicile", userInfo.getAddress());
        params.add("birthday", userInfo.getBirthday());
        params.add("sign", userInfo.getSign());

        signature(params, token);

        return params;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        GetSmsResponse response = new GetSmsResponse(json);
        responseHandler.handleResponse(response);
    }
}
