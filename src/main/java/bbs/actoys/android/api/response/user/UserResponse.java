/*
 * Wraps a user reply as a User produced by ParseUser.parse from the whole JSON object.
 */
package bbs.actoys.android.api.response.user;

import bbs.actoys.android.api.parse.ParseUser;
import bbs.actoys.android.api.response.APIResponse;
import bbs.actoys.android.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserResponse extends APIResponse {

    private User user;

    public UserResponse(JSONObject jsonObject) throws JSONException {

        // user;
        user = ParseUser.parse(jsonObject);

    }

    public User getUser() {
        return user;
    }

}
