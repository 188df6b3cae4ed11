/*
 * Adds the board identified by fid to the user's favorites via /forum/addfavorites, signing the
 * token and fid parameters with the token.
 */
package bbs.actoys.android.api.request.board;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.global.GetSmsResponse;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFavoriteBoardRequest extends ApiRequest<GetSmsResponse> {

    private String token;
    private String fid;

    public AddFavoriteBoardRequest(String token, String fid) {
        this.token = token;
        this.fid = fid;
    }

    @Override
    protected String serviceComponent() {
        return "/forum/addfavorites";
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();
        params.put("token", token);
        params.put("fid", fid);
        signature(params, token);
        return params;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        // The reply is wrapped in GetSmsResponse, the same type DelFavoriteBoardRequest uses, and
        // handed to responseHandler, so callers receive it as that type.
        GetSmsResponse response = new GetSmsResponse(json);
        responseHandler.handleResponse(response);
    }

}
