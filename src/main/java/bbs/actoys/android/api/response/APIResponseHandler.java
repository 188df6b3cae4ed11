/*
 * Callback that receives either a parsed response or an error code and message.
 */
package bbs.actoys.android.api.response;

public interface APIResponseHandler<RESPONSE extends APIResponse> {

    void handleResponse(RESPONSE response);

    void handleError(String errorCode, String errorMessage);
}
