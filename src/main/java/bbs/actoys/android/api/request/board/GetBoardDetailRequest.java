/*
 * Loads one board's details from /forum/view using a GET whose parameters are fid and token, and
 * hands the parsed BoardDetailResponse to responseHandler.
 */
package bbs.actoys.android.api.request.board;

import bbs.actoys.android.api.HttpMethod;
import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.board.BoardDetailResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBoardDetailRequest extends ApiRequest<BoardDetailResponse> {

    private String fid;
    private String token;

    public GetBoardDetailRequest(String fid, String token) {
        this.fid = fid;
        this.token = token;
    }

    @Override
    protected String serviceComponent() {
        return "/forum/view";
    }

    @Override
    protected HttpMethod getHttpMethod() {
        return HttpMethod.get;
    }

    @Override
    protected HashMap<String, String> getParameters() {
        // super.getParameters supplies the base map; fid and token are added to it, replacing any
        // entries the base already held under those keys.
        HashMap<String, String> p = super.getParameters();
        p.put("fid", fid);
        p.put("token", token);
        return p;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        // Any JSONException from BoardDetailResponse propagates to the caller of
        // onResponseReceived.
        BoardDetailResponse response = new BoardDetailResponse(json);
        responseHandler.handleResponse(response);
    }

}
