/*
 * Converts a list of PostContent to JSON text through PostContentBuild and back through
 * ParseContent, so reply content can be kept as a string and restored.
 */
package bbs.actoys.android.utils;

import bbs.actoys.android.api.build.PostContentBuild;
import bbs.actoys.android.api.parse.ParseContent;
import bbs.actoys.android.model.PostContent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PostContentUtil {
	public static String getTextReplyContent(ArrayList<PostContent> contents) {
		String retobj = null;
		if (contents == null)
			return null;
		// Returns null for a null list or when the builder gives no array.
		JSONArray array = PostContentBuild.build(contents);
		if (array != null) {
			retobj = array.toString();
		}
		return retobj;
	}

	public static ArrayList<PostContent> createTextReplyContent(String cachecontent) {
		ArrayList<PostContent> retobj = null;
		if (AppUtils.isEmpty(cachecontent))
			return null;
		try {
			// Empty input has already returned null; malformed JSON is printed and also yields
			// null.
			JSONArray array = new JSONArray(cachecontent);
			retobj = ParseContent.parseContents(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retobj;

	}
}
