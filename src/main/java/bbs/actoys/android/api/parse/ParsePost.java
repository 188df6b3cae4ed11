/*
 * Parses full post objects for lists and detail views. fid, tid, subject, author, authorid,
 * replies, hits and postdate are required. The other strings default to "". content goes through
 * ParseContent, and an absent content array leaves it null.
 */
package bbs.actoys.android.api.parse;

import bbs.actoys.android.model.Post;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParsePost {

	public static ArrayList<Post> parse(JSONArray jsonArray) throws JSONException {
		if(jsonArray == null){
			return null;
		}else{
			ArrayList<Post> posts = new ArrayList<Post>();
			int size = jsonArray.length();
			for(int i = 0; i < size; ++i){
				posts.add(parsePost(jsonArray.getJSONObject(i)));
			}
			return posts;
		}
	}
	
	public static Post parsePost(JSONObject jsonObject) throws JSONException {
		Post post = new Post();
		post.setFid(jsonObject.getString("fid"));
		post.setTid(jsonObject.getString("tid"));
		post.setSubject(jsonObject.getString("subject"));
		post.setPortrait(jsonObject.optString("portrait"));
		post.setAuthor(jsonObject.getString("author"));
		post.setAuthorId(jsonObject.getString("authorid"));
		post.setForumName(jsonObject.optString("forumname"));
		post.setType(jsonObject.optString("type"));
		post.setTopicType(jsonObject.optString("topictype"));
		post.setReplies(jsonObject.getString("replies"));
		post.setHits(jsonObject.getString("hits"));
		post.setFromMob(jsonObject.optString("frommob"));
		// A content block with an unknown type throws IllegalArgumentException out of this method.
		post.setContents(ParseContent.parseContents(jsonObject.optJSONArray("content")));
		// postdate must be present, but a value that is not a whole number is logged and stored as
		// 0 instead of failing: "12345" gives 12345, while "abc" or "" gives 0.
		String postDateText = jsonObject.getString("postdate");
        long postDate=0;
        try {
            postDate = Long.valueOf(postDateText);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        post.setPostDate(postDate);
		return post;
	}
}
