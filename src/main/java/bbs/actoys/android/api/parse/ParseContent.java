/*
 * Converts a post's JSON content array into PostContent blocks, reading fields according to each
 * block's "type" name. It is the reverse of PostContentBuild.
 */
package bbs.actoys.android.api.parse;

import bbs.actoys.android.model.PostContent;
import bbs.actoys.android.model.PostContentType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseContent {

	public static ArrayList<PostContent> parseContents(JSONArray jsonArray) throws JSONException {
		if(jsonArray == null){
			return null;
		}else{
			ArrayList<PostContent> contents = new ArrayList<PostContent>();
			int size = jsonArray.length();
			for(int i = 0; i < size; ++i){
				contents.add(parseContent(jsonArray.getJSONObject(i)));
			}
			return contents;
		}
	}
	
	private static PostContent parseContent(JSONObject jsonObject) throws JSONException {
		PostContent postContent = new PostContent();
		
		String typeName = jsonObject.getString("type");
		// valueOf throws IllegalArgumentException for a type name outside PostContentType, and
		// that is not a JSONException.
		postContent.setType(PostContentType.valueOf(typeName));
		
		switch (postContent.getType()) {
		case text:
			postContent.setContent(jsonObject.getString("content"));
			break;
		case quote:
			postContent.setContent(jsonObject.getString("content"));
			break;
        // Every type other than text and quote is read as an attachment:
        // {"type":"images","url":u,"aid":a} sets url and aid, and width and height stay 0.
        default:
            postContent.setUrl(jsonObject.getString("url"));
            postContent.setAid(jsonObject.getString("aid"));
            postContent.setWidth(jsonObject.optInt("width"));
            postContent.setHeight(jsonObject.optInt("height"));
            break;
		}
		
		return postContent;
	}

}
