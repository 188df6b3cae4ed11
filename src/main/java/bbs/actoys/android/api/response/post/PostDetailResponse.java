/*
 * Builds one Post for a post detail reply by reading the "data" object and passing it to
 * ParsePost.parsePost.
 */
package bbs.actoys.android.api.response.post;

import bbs.actoys.android.api.parse.ParsePost;
import bbs.actoys.android.api.response.APIResponse;
import bbs.actoys.android.model.Post;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailResponse extends APIResponse {

    private Post post;

    public PostDetailResponse(JSONObject jsonObject) throws JSONException {
        // post
        JSONObject dataJSONObject = jsonObject.getJSONObject("data");
        // The getJSONObject call above throws JSONException when "data" is missing, so no Post is
        // built from an empty reply.
        post = ParsePost.parsePost(dataJSONObject);

    }

    public Post getPost() {
        return post;
    }

}
