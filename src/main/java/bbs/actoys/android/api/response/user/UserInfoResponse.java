/*
 * Wraps a user info reply as a UserInfo produced by ParseUserInfo.parse.
 */
package bbs.actoys.android.api.response.user;

import bbs.actoys.android.api.parse.ParseUserInfo;
import bbs.actoys.android.api.response.APIResponse;
import bbs.actoys.android.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoResponse extends APIResponse {

    private UserInfo userInfo;

    public UserInfoResponse(JSONObject jsonObject) throws JSONException {

        // userInfo;
        userInfo = ParseUserInfo.parse(jsonObject);

    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

}
