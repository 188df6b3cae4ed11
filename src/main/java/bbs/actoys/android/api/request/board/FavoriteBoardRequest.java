/*
 * Fetches the user's favorite boards from /forum/favorites as a GET, putting the token into the
 * map from getParameters and wrapping the reply in FavoriteBoardResponse.
 */
package bbs.actoys.android.api.request.board;

import bbs.actoys.android.api.HttpMethod;
import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.board.FavoriteBoardResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteBoardRequest extends ApiRequest<FavoriteBoardResponse> {

    private String token;

    public FavoriteBoardRequest(String token) {
        this.token = token;
    }

    @Override
    protected String serviceComponent() {
        return "/forum/favorites";
    }

    @Override
    protected HttpMethod getHttpMethod() {
        return HttpMethod.get;
    }

    /**
     * Parameters here go through getParameters rather than getRequestParams, and no signature call
     * is made.
     */
    @Override
    protected HashMap<String, String> getParameters() {
        HashMap<String, String> p = super.getParameters();
        // HashMap accepts a null value, so the token is put without any check, unlike
        // GetBoardListRequest.
        p.put("token", token);
        return p;
    }

    @Override
    protected void onResponseReceived(JSONObject json) throws JSONException {
        FavoriteBoardResponse response = new FavoriteBoardResponse(json);
        responseHandler.handleResponse(response);
    }
}
