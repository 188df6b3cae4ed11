/*
 * Builds Board models from forum-list JSON. parse maps each array element through parseBoard. fid,
 * forumname and parentid are required; the other fields are optional. lastpost becomes a string
 * list, and the topictype object becomes a list of key/value DropDownContent entries.
 */
package bbs.actoys.android.api.parse;

import bbs.actoys.android.model.Board;
import bbs.actoys.android.model.DropDownContent;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseBoard {
	
	public static ArrayList<Board> parse(JSONArray jsonArray) throws JSONException {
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

	public static Board parseBoard(JSONObject jsonObject) throws JSONException {
		Board board = new Board();
		board.setFid(jsonObject.getString("fid"));
		board.setForumName(jsonObject.getString("forumname"));
		// Optional strings become "" when their key is missing.
		board.setIntros(jsonObject.optString("intros"));
		board.setIcon(jsonObject.optString("icon"));
		// An absent lastpost gives null, not an empty list.
		board.setLastPost(parseStringArray(jsonObject.optJSONArray("lastpost")));
		board.setTopicType(parseDropDownContents(jsonObject.optJSONObject("topictype")));
		board.setParentId(jsonObject.getString("parentid"));
		// The missing flags read as false and a missing vieworder as 0.
		board.setAllowPost(jsonObject.optBoolean("allowpost"));
		board.setAllowRead(jsonObject.optBoolean("allowread"));
		board.setAllowRp(jsonObject.optBoolean("allowrp"));
		board.setAllowVisit(jsonObject.optBoolean("allowvisit"));
		board.setViewOrder(jsonObject.optInt("vieworder"));
		return board;
	}

	private static ArrayList<String> parseStringArray(JSONArray jsonArray) throws JSONException {
		if(jsonArray == null){
			return null;
		}else{
			int size = jsonArray.length();
			ArrayList<String> strings = new ArrayList<String>();
			for(int i = 0; i < size; ++i){
				strings.add(jsonArray.getString(i));
			}
			return strings;
		}
	}

	/**
	 * Each key of topictype becomes a DropDownContent key, with its string value; an empty object
	 * gives an empty list, while an absent one gives null.
	 */
	private static ArrayList<DropDownContent> parseDropDownContents(JSONObject jsonObject) throws JSONException {
		ArrayList<DropDownContent> dropDownContents = null;
		if(jsonObject != null){
			Iterator<String> iterator = jsonObject.keys();
			if(iterator != null){
				dropDownContents = new ArrayList<DropDownContent>();
				while(iterator.hasNext()){
					String key = iterator.next();
					String value = jsonObject.getString(key);
					DropDownContent content = new DropDownContent(key, value);
					dropDownContents.add(content);
				}
			}
		}
		return dropDownContents;
	}

}
