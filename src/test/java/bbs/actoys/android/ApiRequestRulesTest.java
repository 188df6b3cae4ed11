/*
 * Checks how API requests report their results. An error reply reaches the error path with its
 * code and message joined by a space, a field changed after signing is refused by the server, and
 * a GET leaves parameters with a null value out of its query. The second test points ApiRequest at
 * a throwaway NanoHTTPD server to capture the raw query string.
 */
package bbs.actoys.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.loopj.android.http.RequestParams;

import org.junit.Test;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.request.board.GetBoardDetailRequest;
import bbs.actoys.android.api.request.global.GetSmsRequest;
import bbs.actoys.android.api.request.user.LoginRequest;
import bbs.actoys.android.api.request.user.PersonalInfoRequest;
import bbs.actoys.android.model.SmsType;
import bbs.actoys.android.model.User;
import fi.iki.elonen.NanoHTTPD;

public class ApiRequestRulesTest extends JobTestBase {

    @Test
    public void repliesReachTheirCallbackAndBrokenSignaturesAreRefused() throws Exception {
        User alice = register("alice", "13800000001", "secret1");
        assertEquals("alice", call(new PersonalInfoRequest(alice.getToken())).getUserInfo().getUsername());
        // Errors come back as the code, a space and the message; an unknown token gets code -1.
        assertEquals("1 Wrong account or password", error(new LoginRequest("alice", "wrong1", "")));
        assertEquals("-1 Please log in", error(new PersonalInfoRequest("stale")));

        // The mobile is changed after the fields were signed.
        assertEquals("2 Bad signature", error(new GetSmsRequest("13800000002", SmsType.reg_captcha) {
            @Override
            protected RequestParams getRequestParams() {
                RequestParams params = super.getRequestParams();
                // super has already built and signed the parameters, so overwriting mobile here
                // breaks the signature. The server refuses the request and sends no code, as the
                // lastCode check below confirms.
                params.put("mobile", "13800000003");
                return params;
            }
        }));
        assertNull(server.lastCode("13800000003"));
    }

    @Test
    public void getLeavesNullValuesOut() throws Exception {
        // A one-element array lets the anonymous server pass the query back, because a captured
        // local variable must be effectively final.
        final String[] query = new String[1];
        // Port 0 lets the system pick a free port, which getListeningPort reads back.
        NanoHTTPD probe = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                query[0] = session.getQueryParameterString();
                return newFixedLengthResponse("{\"code\": \"1\", \"message\": \"seen\"}");
            }
        };
        probe.start();
        ApiRequest.baseUrl = "http://localhost:" + probe.getListeningPort();
        try {
            // The probe always answers code 1, so the request ends on the error path with "1
            // seen".
            assertEquals("1 seen", error(new GetBoardDetailRequest("101", null)));
        } finally {
            probe.stop();
        }
        // The null second argument adds no key to the query at all, not even an empty one.
        assertEquals("fid=101", query[0]);
    }

    /** Sends the request and returns the code and message that reached handleError. */
    private String error(ApiRequest<?> request) throws Exception {
        try {
            call(request);
        } catch (AssertionError e) {
            return e.getMessage();
        }
        // Getting here means the request succeeded, which this helper treats as a failure.
        fail("no error");
        return null;
    }
}
