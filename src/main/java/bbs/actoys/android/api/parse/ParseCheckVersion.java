/*
 * Reads the update-check result from "data": the latest flag, the version string and the download
 * value, all three required.
 */
package bbs.actoys.android.api.parse;

import bbs.actoys.android.model.CheckVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseCheckVersion {

	public static CheckVersion parse(JSONObject jsonObject) throws JSONException {
		jsonObject=jsonObject.getJSONObject("data");
		CheckVersion checkVersion=new CheckVersion();
		checkVersion.setLatest(jsonObject.getBoolean("latest"));
		checkVersion.setVersion(jsonObject.getString("version"));
		checkVersion.setDownload(jsonObject.getString("download"));
		return checkVersion;
	}

}
