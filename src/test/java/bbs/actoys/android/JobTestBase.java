package bbs.actoys.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.Callable;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import bbs.actoys.android.activity.MainActivity;
import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.response.APIResponse;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.request.global.GetSmsRequest;
import bbs.actoys.android.api.request.post.NewPostRequest;
import bbs.actoys.android.api.request.post.PostTypeRequest;
import bbs.actoys.android.api.request.user.CheckGetPsdRequest;
import bbs.actoys.android.api.request.user.LoginRequest;
import bbs.actoys.android.api.request.user.RegisterRequest;
import bbs.actoys.android.api.request.user.ResetPsdRequest;
import bbs.actoys.android.db.ActoysDB;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.fragment.post.PostDetailFragment;
import bbs.actoys.android.model.PostType;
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

    /**
     * Each test gets its own server; baseUrl is static, so every request in the test, the app's
     * and the test's own, goes to the port this start returned.
     */
    @Before
    public void startServer() throws Exception {
        server = new ForumServer();
        ApiRequest.baseUrl = "http://localhost:" + server.start();
    }

    @After
    public void stopAll() throws Exception {
        if (controller != null) {
            // The activity goes down before the server, so nothing it still has in flight outlives
            // the test.
            controller.pause().stop().destroy();
        }
        server.stop();
        // LocalDataBuffer and ActoysDB are process-wide singletons; clearing them keeps one test's
        // user and database out of the next.
        LocalDataBuffer.getInstance().setUser(null);
        LocalDataBuffer.getInstance().setUserInfo(null);
        // ActoysDB.instance is private and static, so reflection sets it to null; the next use
        // builds a fresh one.
        Field db = ActoysDB.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }

    protected MainActivity launch() {
        // setup() takes the activity through create, start and resume; the idle lets its first
        // posted and delayed work run.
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
        // The 15 second deadline is wall-clock time, since the replies come from the server's
        // threads, not the looper's clock.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives the server time to answer; the idle then runs the callbacks its
            // reply posted to the main thread.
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
                // A fragment can be on top before its view is created, so both must hold before
                // the test touches its views.
                return type.isInstance(top()) && top().getView() != null;
            }
        });
        return type.cast(top());
    }

    protected View view(int id) {
        return top().getView().findViewById(id);
    }

    protected void click(int id) {
        // performClick returns false when the view has no click listener, so a tap on a dead view
        // fails here.
        assertTrue(view(id).performClick());
        idle(50);
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected String text(int id) {
        return text(top().getView(), id);
    }

    /** The text of the TextView with this id inside the given view (a list row, a dialog). */
    protected String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Presses back and lets the fragment change settle. */
    protected void back() {
        activity.onBackPressed();
        idle(300);
    }

    /** Taps a footer tab and waits for the page it opens. */
    protected <T extends BaseFragment> T openTab(int footerId, Class<T> page) throws Exception {
        activity.findViewById(footerId).performClick();
        idle(50);
        return waitForTop(page);
    }

    /** Keeps the login, launches and waits until the automatic login has set the user. */
    protected void launchLoggedIn(String account, String pass) throws Exception {
        keepLogin(account, pass);
        launch();
        waitFor(() -> LocalDataBuffer.getInstance().getUser() != null);
    }

    /** Types the account and password on the login page and taps login. */
    protected void logIn(String account, String pass) {
        type(R.id.login_fragment_account, account);
        type(R.id.login_fragment_pass, pass);
        click(R.id.login_fragment_login);
    }

    /** The number of data rows of a list, headers and footers left out. */
    protected int rows(ListView list) {
        // The adapter's count includes headers and footers: a count of 12 with one header and one
        // footer is 10 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A fresh view of data row i of a list, as its adapter makes it. */
    protected View row(ListView list, int i) {
        // Rows are offset past the headers; a null convertView makes the adapter inflate a new
        // view rather than reuse one on screen.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** Scrolls a paged list to its loading footer, which asks for the next page. */
    protected void scrollToEnd(AbsListView list) throws Exception {
        // getCount includes the footer, so count - 2 is the last data row: 10 rows and a footer
        // give 11 and select row 9.
        list.setSelection(list.getCount() - 2);
        idle(100);
        // The list's own scroll listener, in AbsListView's private field, is called with the idle
        // state a finished scroll reports, which starts the page load.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Asks for the next page and, before it arrives, pulls the list down to refresh it. */
    protected void scrollToEndThenRefresh(AbsListView list) throws Exception {
        scrollToEnd(list);
        View frame = list;
        while (!(frame instanceof PtrFrameLayout)) frame = (View) frame.getParent();
        // The frame's handler is called as a pull would call it, while the next page is still
        // loading.
        Field f = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        f.setAccessible(true);
        ((PtrHandler) f.get(frame)).onRefreshBegin((PtrFrameLayout) frame);
    }

    protected void waitForRows(ListView list, int n) throws Exception {
        waitFor(() -> rows(list) == n);
    }

    /** Waits for the thread page and the subject in its header. */
    protected PostDetailFragment waitForThread(String subject) throws Exception {
        waitForTop(PostDetailFragment.class);
        // The title view is null until the header is inflated, and the subject arrives only with
        // the server's reply.
        waitFor(() -> view(R.id.post_detail_title) != null && subject.equals(text(R.id.post_detail_title)));
        return (PostDetailFragment) top();
    }

    /** The message of the latest alert dialog. */
    protected String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Waits for the alert dialog showing this text. */
    protected AlertDialog waitForDialog(String message) throws Exception {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The latest dialog may be an earlier one already closed, so it must also be showing;
            // String.valueOf turns a null message into "null" rather than throwing.
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Writes a JPEG of random pixels (hard to compress, so its size grows with its area). */
    protected static File writeImage(File file, int width, int height) throws Exception {
        // width * height must fit in an int.
        int[] pixels = new int[width * height];
        // Seeding with the width gives the same pixels, and so the same file, for the same size.
        Random random = new Random(width);
        // The OR makes every pixel opaque: 0x00123456 becomes 0xff123456.
        for (int i = 0; i < pixels.length; i++) pixels[i] = random.nextInt() | 0xff000000;
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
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
        // The handler runs on another call stack, so an error is kept as an AssertionError and
        // thrown here on the test's thread.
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
        // The code must be requested before lastCode can return it for this mobile.
        call(new GetSmsRequest(mobile, SmsType.reg_captcha));
        call(new RegisterRequest(username, mobile, server.lastCode(mobile), pass));
        return call(new LoginRequest(username, pass, "")).getUser();
    }

    /** Posts a thread through the app's request and returns its tid, the board's newest. */
    protected String postThread(User author, String fid, String title, String content, String images, String type) throws Exception {
        call(new NewPostRequest(title, content, images, fid, author.getToken(), type));
        // Relies on page 1 of the newest-first listing starting with the thread just posted.
        return call(new PostTypeRequest(fid, PostType.last, 1)).getPosts().get(0).getTid();
    }

    /** Resets the password with a texted code as another device does, which ends this device's session. */
    protected void resetPasswordElsewhere(String mobile, String newPass) throws Exception {
        call(new GetSmsRequest(mobile, SmsType.getpsd_captcha));
        // The token from checking the code is what the reset step accepts.
        String token = call(new CheckGetPsdRequest(mobile, server.lastCode(mobile))).getToken();
        call(new ResetPsdRequest(mobile, newPass, token));
    }

    /** Keeps an account and password as a login does, so that the next launch logs in. */
    protected void keepLogin(String account, String pass) {
        // These keys must match the ones the app reads at launch.
        AppUtils.storeUserSession(RuntimeEnvironment.getApplication(), "account", account);
        AppUtils.storeUserSession(RuntimeEnvironment.getApplication(), "pass", pass);
    }
}
