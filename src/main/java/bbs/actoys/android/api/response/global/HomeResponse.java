/*
 * Wraps the home screen reply as a HomeWrap produced by ParseHome.parse.
 */
package bbs.actoys.android.api.response.global;

import bbs.actoys.android.api.parse.ParseHome;
import bbs.actoys.android.api.response.APIResponse;
import bbs.actoys.android.model.HomeWrap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeResponse extends APIResponse {

    private HomeWrap homeWrap;

    public HomeResponse(JSONObject jsonObject) throws JSONException {

        // home
        homeWrap = ParseHome.parse(jsonObject);

    }

    public HomeWrap getHomeWrap() {
        return homeWrap;
    }

}
