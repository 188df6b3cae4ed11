/*
 * Response type for a fans list that exposes a list of UserInfo through getFansUser and takes the
 * raw JSON object in its constructor.
 */
package bbs.actoys.android.api.response.user;

import bbs.actoys.android.api.response.APIResponse;
import bbs.actoys.android.model.UserInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFansResponse extends APIResponse {

    private ArrayList<UserInfo> fansUsers;

    public MyFansResponse(JSONObject jsonObject) throws JSONException {

        // TODO fansUsers

    }

    public ArrayList<UserInfo> getFansUser() {
        return fansUsers;
    }

}
