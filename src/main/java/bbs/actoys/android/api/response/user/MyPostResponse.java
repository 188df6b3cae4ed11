/*
 * Turns a user's post list reply into a list of Post objects by passing the "data" array to
 * ParsePost.parse.
 */
package bbs.actoys.android.api.response.user;

import bbs.actoys.android.api.parse.ParsePost;
import bbs.actoys.android.api.response.APIResponse;
import bbs.actoys.android.model.Post;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPostResponse extends APIResponse {

    private ArrayList<Post> posts;

    public MyPostResponse(JSONObject jsonObject) throws JSONException {

        // posts
        JSONArray dataJSONArray = jsonObject.optJSONArray("data");
        // The optJSONArray call above gives null, not an exception, when "data" is missing or is
        // not an array, and that null is handed to the parser as is.
        posts = ParsePost.parse(dataJSONArray);
    }

    public ArrayList<Post> getPosts() {
        return posts;
    }

}
