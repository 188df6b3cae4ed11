/*
 * Abstract base type that the parsed API response classes extend.
 */
package bbs.actoys.android.api.response;

public abstract class APIResponse {
    public APIResponse() {
    }

}
