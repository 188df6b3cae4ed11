/*
 * Requests the board list from /forum/list as a GET and wraps the reply in FavoriteBoardResponse,
 * the same type the favorites request uses.
 */
package bbs.actoys.android.api.request.board;

import bbs.actoys.android.api.HttpMethod;
import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.board.FavoriteBoardResponse;
import bbs.actoys.android.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBoardListRequest extends ApiRequest<FavoriteBoardResponse> {

    private String token;

    public GetBoardListRequest(String token) {
        this.token = token;
    }

    @Override
    protected String serviceComponent() {
        return "/forum/list";
    }

    @Override
    protected HttpMethod getHttpMethod() {
        return HttpMethod.get;
    }

    @Override
    protected HashMap<String, String> getParameters() {
        HashMap<String, String> p = super.getParameters();
        // The token is optional here: when AppUtils.isEmpty reports it empty, the query is sent
        // without it, so the list can also be requested with no token at all.
        if (!AppUtils.isEmpty(token))
            p.put("token", token);
        return p;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        FavoriteBoardResponse response = new FavoriteBoardResponse(json);
        responseHandler.handleResponse(response);
    }
}
