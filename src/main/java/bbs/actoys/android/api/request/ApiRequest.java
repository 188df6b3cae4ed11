package bbs.actoys.android.api.request;

import android.content.Context;
import android.content.res.Resources;

import bbs.actoys.android.R;
import bbs.actoys.android.api.HttpMethod;
import bbs.actoys.android.api.response.APIResponse;
import bbs.actoys.android.api.response.APIResponseHandler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call to the forum API. The reply {"code", "message", "data"} goes to onResponseReceived
 * when code is "0"; any other code, a network failure or an unreadable reply goes to
 * responseHandler.handleError. Replies arrive on the main thread.
 */
public abstract class ApiRequest<RESPONSE extends APIResponse> {

    /**
     * Server address that serviceComponent() is appended to; set by init, a test may point it
     * elsewhere.
     */
    public static String baseUrl;

    // For the network error texts.
    private static Resources resources;

    /**
     * One static client for every request, so all of them share its settings and threads.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    protected APIResponseHandler<RESPONSE> responseHandler;

    /**
     * Called once at start: the base address from the dev_* strings, and the texts for network
     * errors.
     */
    public static void init(Context context) {
        resources = context.getApplicationContext().getResources();
        baseUrl = resources.getString(R.string.dev_schema) + "://" + resources.getString(R.string.dev_host) + ":"
                + resources.getString(R.string.dev_port) + resources.getString(R.string.dev_path);
    }

    /**
     * The handler is stored on the object, so the reply goes to whichever handler the latest start
     * on it passed.
     */
    public void start(APIResponseHandler<RESPONSE> handler) {
        responseHandler = handler;
        String url = baseUrl + serviceComponent();
        Header[] headers = null;
        HashMap<String, String> headerMap = getHeaders();
        // A null map sends no extra headers; an empty map sends an empty array.
        if (headerMap != null) {
            headers = new Header[headerMap.size()];
            int i = 0;
            for (Map.Entry<String, String> e : headerMap.entrySet()) {
                headers[i++] = new BasicHeader(e.getKey(), e.getValue());
            }
        }
        // GET sends getParameters in the query string; every other method posts getRequestParams,
        // and getParameters is not used.
        if (getHttpMethod() == HttpMethod.get) {
            // RequestParams drops null values.
            client.get(null, url, headers, new RequestParams(getParameters()), replyHandler);
        } else {
            // A null content type leaves the one the params' entity sets.
            client.post(null, url, headers, getRequestParams(), null, replyHandler);
        }
    }

    private final TextHttpResponseHandler replyHandler = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String text) {
            try {
                JSONObject json = new JSONObject(text);
                // A reply without "code" is caught below and reported as a network error with the
                // HTTP status.
                String code = json.getString("code");
                if ("0".equals(code)) {
                    // A JSONException thrown by the subclass's parsing also lands in the catch
                    // below.
                    onResponseReceived(json);
                } else {
                    // The server's code and message are passed on unchanged; a missing message
                    // becomes "".
                    responseHandler.handleError(code, json.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                networkError(statusCode);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String text, Throwable throwable) {
            networkError(statusCode);
        }
    };

    /**
     * Status 0 means no reply at all.
     */
    private void networkError(int statusCode) {
        // Example: status 500 gives the with-code text formatted with 500, and the code "500".
        String message = statusCode == 0 ? resources.getString(R.string.base_network_error)
                : resources.getString(R.string.base_network_error_with_code, statusCode);
        responseHandler.handleError(String.valueOf(statusCode), message);
    }

    protected abstract String serviceComponent();

    protected abstract void onResponseReceived(JSONObject json) throws JSONException;

    protected HttpMethod getHttpMethod() {
        return HttpMethod.post;
    }

    protected HashMap<String, String> getParameters() {
        return new HashMap<String, String>();
    }

    /**
     * Subclasses must build on this object; signature casts to Params and throws
     * ClassCastException on any other RequestParams.
     */
    protected RequestParams getRequestParams() {
        return new Params();
    }

    protected HashMap<String, String> getHeaders() {
        return new HashMap<String, String>();
    }

    /**
     * Adds "signature": the MD5 of the text fields already in params, sorted by name as
     * name=value joined with '&', followed by key when it is not null.
     */
    protected void signature(RequestParams params, String key) {
        List<BasicNameValuePair> fields = ((Params) params).textFields();
        // Sorted in place by String.compareTo; the sort is stable, so fields with the same name
        // keep the order they were put in.
        Collections.sort(fields, new Comparator<BasicNameValuePair>() {
            @Override
            public int compare(BasicNameValuePair a, BasicNameValuePair b) {
                return a.getName().compareTo(b.getName());
            }
        });
        // Example: fields b=2 and a=1 with key k give "a=1&b=2k", hashed as UTF-8; values are not
        // URL-encoded.
        StringBuilder sb = new StringBuilder();
        for (BasicNameValuePair field : fields) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(field.getName()).append('=').append(field.getValue());
        }
        if (key != null) {
            sb.append(key);
        }
        params.put("signature", md5(sb.toString()));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Padded to 32 hex digits, because BigInteger drops leading zero bytes.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new RuntimeException(e);
        }
    }

    // Exposes the text fields, which RequestParams keeps to itself.
    private static class Params extends RequestParams {
        List<BasicNameValuePair> textFields() {
            // Only the string fields; files and streams are not in this list.
            return getParamsList();
        }
    }
}
