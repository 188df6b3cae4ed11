/*
 * Turns a JSON array of area objects into Area models. It recurses through each object's optional
 * "area" array so that nested regions become child lists. id, parentId, name and entireName are
 * required, and any missing one throws JSONException.
 */
package bbs.actoys.android.api.parse;

import bbs.actoys.android.model.Area;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseArea {
	
	public static ArrayList<Area> parse(JSONArray jsonArray) throws JSONException {
		if(jsonArray == null){
			return null;
		}else{
			ArrayList<Area> areas = new ArrayList<Area>();
			int size = jsonArray.length();
			for(int i = 0; i<size; ++i){
				areas.add(parseArea(jsonArray.getJSONObject(i)));
			}
			return areas;
		}
	}

	private static Area parseArea(JSONObject jsonObject) throws JSONException {
		Area area = new Area();
		area.setId(jsonObject.getString("id"));
		area.setParentId(jsonObject.getString("parentId"));
		area.setName(jsonObject.getString("name"));
		area.setEntireName(jsonObject.getString("entireName"));
		// An absent or empty "area" leaves the children unset rather than an empty list; recursion
		// depth follows the JSON nesting.
		JSONArray jsonArray = jsonObject.optJSONArray("area");
		if(jsonArray != null && jsonArray.length() > 0){
			area.setAreas(parse(jsonArray));
		}
		return area;
	}
}
