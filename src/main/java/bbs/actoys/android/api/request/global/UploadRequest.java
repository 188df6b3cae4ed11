/*
 * Uploads an image to /global/upload. It sends the upload purpose, the file at imagePath and the
 * token, signed with the token. The JSON reply is wrapped in an UploadResponse for
 * responseHandler.
 */
package bbs.actoys.android.api.request.global;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.global.UploadResponse;
import bbs.actoys.android.model.UploadType;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 图片上传
 * </p>
 *
 */
public class UploadRequest extends ApiRequest<UploadResponse>
{
	private UploadType type;
	private String imagePath;
	private String token;

	public UploadRequest(UploadType type, String imagePath, String token)
	{
		this.type = type;
		this.imagePath = imagePath;
		this.token = token;
	}

	@Override
	protected String serviceComponent()
	{
		return "/global/upload";
	}

	@Override
	protected RequestParams getRequestParams()
	{
		RequestParams params = super.getRequestParams();
		// 上传用途
		params.put("type", type.name());
		try
		{
			// If put throws FileNotFoundException for imagePath, the exception is only printed.
			// The method then continues and returns params with no uploadfile entry.
			params.put("uploadfile", new File(imagePath));
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		params.put("token", token);
		signature(params, token);
		return params;
	}

	@Override
	protected void onResponseReceived(JSONObject json) throws JSONException
	{
		UploadResponse response = new UploadResponse(json);
		responseHandler.handleResponse(response);
	}
}
