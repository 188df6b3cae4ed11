/*
 * Parses the home screen payload from its "data" object. The carousel and pushforums arrays come
 * first, then the required "threads" object with four post lists: bargain, hot, last and essence.
 * Any absent array leaves its HomeWrap field null. This class's parseBoard and parsePost read
 * fewer fields than ParseBoard and ParsePost.
 */
package bbs.actoys.android.api.parse;

import bbs.actoys.android.model.Board;
import bbs.actoys.android.model.ClickImage;
import bbs.actoys.android.model.HomeWrap;
import bbs.actoys.android.model.Post;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseHome {

	public static HomeWrap parse(JSONObject jsonObject) throws JSONException {
		jsonObject = jsonObject.getJSONObject("data");
		HomeWrap homeWrap = new HomeWrap();
		
		homeWrap.setCarousel(parseCarousels(jsonObject.optJSONArray("carousel")));
		homeWrap.setPushForums(parseBoards(jsonObject.optJSONArray("pushforums")));
		// jsonObject now points at "threads", so the carousel and pushforums reads must stay above
		// this line; a missing "threads" throws and loses the whole result.
		jsonObject = jsonObject.getJSONObject("threads");
		homeWrap.setBargain(parsePosts(jsonObject.optJSONArray("bargain")));
		homeWrap.setHot(parsePosts(jsonObject.optJSONArray("hot")));
		homeWrap.setLast(parsePosts(jsonObject.optJSONArray("last")));
		homeWrap.setEssence(parsePosts(jsonObject.optJSONArray("essence")));
		
		return homeWrap;
	}

	private static ArrayList<ClickImage> parseCarousels(JSONArray jsonArray) throws JSONException {
		if(jsonArray == null){
			return null;
		}else{
			ArrayList<ClickImage> clickImages = new ArrayList<ClickImage>();
			int size = jsonArray.length();
			for(int i = 0; i < size; ++i){
				clickImages.add(parseCarousel(jsonArray.getJSONObject(i)));
			}
			return clickImages;
		}
	}

	/**
	 * thumb and tid are both required for each carousel entry.
	 */
	private static ClickImage parseCarousel(JSONObject jsonObject) throws JSONException {
		ClickImage clickImage = new ClickImage();
		clickImage.setThumb(jsonObject.getString("thumb"));
		clickImage.setTid(jsonObject.getString("tid"));
		return clickImage;
	}

	private static ArrayList<Board> parseBoards(JSONArray jsonArray) throws JSONException {
		if(jsonArray ==null){
			return null;
		}else{
			ArrayList<Board> boards = new ArrayList<Board>();
			int size = jsonArray.length();
			for(int i = 0; i < size; ++i){
				boards.add(parseBoard(jsonArray.getJSONObject(i)));
			}
			return boards;
		}
	}

	/**
	 * Reads only fid and forumname; the other Board fields keep their defaults, unlike
	 * ParseBoard.parseBoard.
	 */
	public static Board parseBoard(JSONObject jsonObject) throws JSONException {
		Board board = new Board();
		board.setFid(jsonObject.getString("fid"));
		board.setForumName(jsonObject.getString("forumname"));
		return board;
	}

	private static ArrayList<Post> parsePosts(JSONArray jsonArray) throws JSONException {
		if(jsonArray== null){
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

	/**
	 * tid, subject, portrait, author, replies and hits are required; type and topictype default to
	 * "", and postdate to 0. fid, authorid and content are not read.
	 */
	private static Post parsePost(JSONObject jsonObject) throws JSONException {
		Post post = new Post();
		post.setTid(jsonObject.getString("tid"));
		post.setSubject(jsonObject.getString("subject"));
		post.setPortrait(jsonObject.getString("portrait"));
		post.setType(jsonObject.optString("type"));
		post.setTopicType(jsonObject.optString("topictype"));
		post.setAuthor(jsonObject.getString("author"));
		post.setReplies(jsonObject.getString("replies"));
		post.setHits(jsonObject.getString("hits"));
		post.setPostDate(jsonObject.optLong("postdate"));
		return post;
	}

}
