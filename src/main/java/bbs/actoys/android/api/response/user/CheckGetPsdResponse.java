/*
 * Holds the token string that ParseToken.parse extracts from the whole JSON object of a reply.
 */
package bbs.actoys.android.api.response.user;

import bbs.actoys.android.api.parse.ParseToken;
import bbs.actoys.android.api.response.APIResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckGetPsdResponse extends APIResponse {

    private String token;

    public CheckGetPsdResponse(JSONObject jsonObject) throws JSONException {

        // token
        token = ParseToken.parse(jsonObject);

    }

    public String getToken() {
        return token;
    }
}
