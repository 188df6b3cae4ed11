/*
 * Turns a favorite boards reply into a list of Board objects by handing the "data" array to
 * ParseBoard.parse.
 */
package bbs.actoys.android.api.response.board;

import bbs.actoys.android.api.parse.ParseBoard;
import bbs.actoys.android.api.response.APIResponse;
import bbs.actoys.android.model.Board;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteBoardResponse extends APIResponse {

    private ArrayList<Board> boards;

    public FavoriteBoardResponse(JSONObject jsonObject) throws JSONException {

        // boards
        JSONArray dataJSONArray = jsonObject.getJSONArray("data");
        // The "data" array is required here: getJSONArray throws JSONException if it is absent or
        // is not an array, unlike the optJSONArray reads used elsewhere.
        boards = ParseBoard.parse(dataJSONArray);

    }

    public ArrayList<Board> getBoards() {
        return boards;
    }

}
