/*
 * Builds a Board for a board detail reply by reading the object under the "data" key and passing
 * it to ParseBoard.parseBoard.
 */
package bbs.actoys.android.api.response.board;

import bbs.actoys.android.api.parse.ParseBoard;
import bbs.actoys.android.api.response.APIResponse;
import bbs.actoys.android.model.Board;

import org.json.JSONException;
import org.json.JSONObject;

public class BoardDetailResponse extends APIResponse {

    private Board board;

    public BoardDetailResponse(JSONObject jsonObject) throws JSONException {

        // board
        JSONObject dataJSONObject = jsonObject.getJSONObject("data");
        // The getJSONObject call above throws JSONException when "data" is missing or is not an
        // object, so construction fails instead of leaving board null.
        board = ParseBoard.parseBoard(dataJSONObject);

    }

    public Board getBoard() {
        return board;
    }

}
