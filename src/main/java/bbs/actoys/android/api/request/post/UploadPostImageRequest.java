/*
 * Uploads one or more image files to "/thread/uploadattachs". Each File becomes an indexed
 * uploadfile parameter, followed by token, fid and, with the four-argument constructor, tid, and
 * the whole set is then signed with the token. The JSON reply is wrapped in an
 * UploadPostImageResponse and passed to responseHandler.
 */
package bbs.actoys.android.api.request.post;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.post.UploadPostImageResponse;
import bbs.actoys.android.utils.AppUtils;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片
 *
 */
public class UploadPostImageRequest extends ApiRequest<UploadPostImageResponse> {

    private ArrayList<File> images;

    // 用户token
    private String token;

    // 栏目id
    private String fid;

    // 帖子id
    private String tid;

    /**
     * Leaves tid null, which getRequestParams treats as absent.
     */
    public UploadPostImageRequest(ArrayList<File> images, String token, String fid) {
        this.images = images;
        this.token = token;
        this.fid = fid;
    }

    public UploadPostImageRequest(ArrayList<File> images, String token, String fid, String tid) {
        this.images = images;
        this.token = token;
        this.fid = fid;
        this.tid = tid;
    }

    @Override
    protected String serviceComponent() {
        return "/thread/uploadattachs";
    }

    @Override
    protected HashMap<String, String> getHeaders() {
        // Returns null in place of the base class's headers, for this request only.
        return null;
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();

        // images must be non-null. An empty list sends no file fields but still sends token and
        // fid.
        int size = images.size();
        for (int i = 0; i < size; i++) {
            File f = images.get(i);

            try {
                // Keys use the list index, so three files give uploadfile[0], uploadfile[1] and
                // uploadfile[2].
                params.put("uploadfile[" + i + "]", f);
            } catch (FileNotFoundException e) {
                // A missing file is only logged and skipped while the loop goes on, so indices can
                // have gaps: uploadfile[0] and uploadfile[2] are sent when the second file is
                // gone.
                e.printStackTrace();
            }
        }

        params.put("token", token);
        params.put("fid", fid);

        if (!AppUtils.isEmpty(tid)) {
            params.put("tid", tid);
        }

        // 签名
        signature(params, token);

        return params;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        UploadPostImageResponse response = new UploadPostImageResponse(json);
        responseHandler.handleResponse(response);
    }

}
