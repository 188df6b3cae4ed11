package bbs.actoys.android;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import bbs.actoys.android.activity.MainActivity;
import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.APIResponse;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.request.global.GetSmsRequest;
import bbs.actoys.android.api.request.user.LoginRequest;
import bbs.actoys.android.api.request.user.RegisterRequest;
import bbs.actoys.android.db.ActoysDB;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.SmsType;
import bbs.actoys.android.model.User;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;
import bbs.actoys.server.ForumServer;

/**
 * Starts the stand-in server, points the app at it and drives MainActivity as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected ForumServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new ForumServer();
        ApiRequest.baseUrl = "http://localhost:" + server.start();
    }

    @After
    public void stopAll() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        LocalDataBuffer.getInstance().setUser(null);
        LocalDataBuffer.getInstance().setUserInfo(null);
        Field db = ActoysDB.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(300);
        return activity;
    }

    /** Runs the main looper, clock included, for the given milliseconds. */
    protected void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper until the condition holds; the server's replies arrive this way. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    protected BaseFragment top() {
        return activity.getTopFragment();
    }

    protected <T extends BaseFragment> T waitForTop(final Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(top()) && top().getView() != null;
            }
        });
        return type.cast(top());
    }

    protected View view(int id) {
        return top().getView().findViewById(id);
    }

    protected void click(int id) {
        assertTrue(view(id).performClick());
        idle(50);
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    protected void waitForToast(final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return string(id).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Sends one request of the app's own and waits for its reply. */
    protected <R extends APIResponse> R call(ApiRequest<R> request) throws Exception {
        final Object[] reply = new Object[1];
        request.start(new APIResponseHandler<R>() {
            public void handleResponse(R response) {
                reply[0] = response;
            }

            public void handleError(String code, String message) {
                reply[0] = new AssertionError(code + " " + message);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        if (reply[0] instanceof AssertionError) {
            throw (AssertionError) reply[0];
        }
        @SuppressWarnings("unchecked")
        R response = (R) reply[0];
        return response;
    }

    /** Registers through the app's requests with the code the server texted, then logs in. */
    protected User register(String username, String mobile, String pass) throws Exception {
        call(new GetSmsRequest(mobile, SmsType.reg_captcha));
        call(new RegisterRequest(username, mobile, server.lastCode(mobile), pass));
        return call(new LoginRequest(username, pass, "")).getUser();
    }

    /** Keeps an account and password as a login does, so that the next launch logs in. */
    protected void keepLogin(String account, String pass) {
        AppUtils.storeUserSession(RuntimeEnvironment.getApplication(), "account", account);
        AppUtils.storeUserSession(RuntimeEnvironment.getApplication(), "pass", pass);
    }
}
