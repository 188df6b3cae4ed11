/*
 * Reads upload results from JSON: parse returns the single image URL under data.imageurl, and
 * parsePostImages maps an array of per-image objects to ImageUploadResult entries in the same
 * order.
 */
package bbs.actoys.android.api.parse;

import bbs.actoys.android.model.ImageUploadResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUpload {

    public static String parse(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("data");
        return data.getString("imageurl");
    }

    public static ArrayList<ImageUploadResult> parsePostImages(JSONArray jsonArray) throws JSONException {
        // An empty array produces an empty list.
        ArrayList<ImageUploadResult> imageResults = new ArrayList<ImageUploadResult>();
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            imageResults.add(parseImageResult(jsonArray.getJSONObject(i)));
        }
        return imageResults;
    }

    private static ImageUploadResult parseImageResult(JSONObject json) throws JSONException {
        ImageUploadResult result = new ImageUploadResult();
        // aid is required and throws JSONException when absent, while a missing error becomes an
        // empty string.
        result.setAid(json.getString("aid"));
        result.setError(json.optString("error"));
        return result;
    }
}
