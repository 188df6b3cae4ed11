/*
 * Collects one ImageUploadResult per entry of the "data" array of a post image upload reply, built
 * by ParseUpload.parsePostImages.
 */
package bbs.actoys.android.api.response.post;

import bbs.actoys.android.api.parse.ParseUpload;
import bbs.actoys.android.api.response.APIResponse;
import bbs.actoys.android.model.ImageUploadResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPostImageResponse extends APIResponse {

    private ArrayList<ImageUploadResult> results;

    public UploadPostImageResponse(JSONObject jsonObject) throws JSONException {

        // result
        JSONArray dataJSONArray = jsonObject.getJSONArray("data");
        // The "data" array is required: the getJSONArray call above throws JSONException if it is
        // absent or is not an array, so a reply without results fails construction.
        results = ParseUpload.parsePostImages(dataJSONArray);

    }

    public ArrayList<ImageUploadResult> getResults() {
        return results;
    }

}
