/*
 * Serializes post content blocks back into a JSON array with one object per block, using the same
 * keys ParseContent reads. "type" holds the enum constant name. Text and quote blocks carry
 * "content", and every other type carries "url" and "aid". A null list returns null.
 */
package bbs.actoys.android.api.build;

import bbs.actoys.android.model.PostContent;
import bbs.actoys.android.model.PostContentType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostContentBuild {

	public static JSONArray build(ArrayList<PostContent> postContents){
		if(postContents == null){
			return null;
		}else{
			JSONArray jsonArray = new JSONArray();
			for(PostContent content : postContents){
				jsonArray.put(buildPostContent(content));
			}
			return jsonArray;
		}
	}

	private static JSONObject buildPostContent(PostContent content) {
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("type", content.getType().name());
			switch (content.getType()) {
				case text:
					jsonObject.put("content", content.getContent());
					break;
				case quote:
					jsonObject.put("content", content.getContent());
					break;
                // Width and height are not written for attachment blocks.
                default:
                    jsonObject.put("url", content.getUrl());
                    jsonObject.put("aid", content.getAid());
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jsonObject;
	}
}
