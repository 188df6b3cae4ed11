/*
 * Holds the single string that ParseUpload.parse extracts from an upload reply, exposed through
 * getImageUrl.
 */
package bbs.actoys.android.api.response.global;

import bbs.actoys.android.api.parse.ParseUpload;
import bbs.actoys.android.api.response.APIResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResponse extends APIResponse {

    private String imageUrl;

    public UploadResponse(JSONObject jsonObject) throws JSONException {

        // result
        imageUrl = ParseUpload.parse(jsonObject);

    }

    public String getImageUrl() {
        return imageUrl;
    }

}
