/*
 * Wraps a version check reply as a CheckVersion object produced by ParseCheckVersion.parse.
 */
package bbs.actoys.android.api.response.global;

import bbs.actoys.android.api.parse.ParseCheckVersion;
import bbs.actoys.android.api.response.APIResponse;
import bbs.actoys.android.model.CheckVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionResponse extends APIResponse {

    private CheckVersion checkVersion;

    public CheckVersionResponse(JSONObject jsonObject) throws JSONException {

        // The whole JSON object is passed in rather than a "data" child, so ParseCheckVersion
        // decides which keys it reads.
        checkVersion = ParseCheckVersion.parse(jsonObject);
    }

    public CheckVersion getCheckVersion() {
        return checkVersion;
    }
}
