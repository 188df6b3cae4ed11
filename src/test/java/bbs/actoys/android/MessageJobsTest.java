/*
 * Drives the message screens of MainActivity against a local forum server, with accounts, a thread
 * and a reply made beforehand through the app's own requests. Each test calls users(), launches,
 * then either opens the notice or reply list from the message tab, or broadcasts a push payload
 * and taps the notification it posts. push() and tap() share the application's notification
 * manager and its queue of started activities. tap() needs the controller from an earlier launch.
 */
package bbs.actoys.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import bbs.actoys.android.api.request.msg.NoticeRequest;
import bbs.actoys.android.api.request.post.ReplyNoticeRequest;
import bbs.actoys.android.api.request.post.ReplyPostRequest;
import bbs.actoys.android.fragment.HomeFragment;
import bbs.actoys.android.fragment.LoginFragment;
import bbs.actoys.android.fragment.center.MyFansFragment;
import bbs.actoys.android.fragment.center.SettingFragment;
import bbs.actoys.android.fragment.message.MessageFragment;
import bbs.actoys.android.fragment.message.NoticeFragment;
import bbs.actoys.android.fragment.message.NoticeListFragment;
import bbs.actoys.android.fragment.message.ReplyNoticeFragment;
import bbs.actoys.android.model.User;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

public class MessageJobsTest extends JobTestBase {

    /**
     * The application whose notification manager, started-activity queue and stored session values
     * push(), tap() and the tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private User alice, bob;
    /**
     * Set only by users(true); the push tests build their payloads from them.
     */
    private String tid, pid;

    /** alice and bob; with a thread, alice's "My robot" that bob replied to. */
    private void users(boolean thread) throws Exception {
        alice = register("alice", "13800000001", "secret1");
        bob = register("bob", "13800000002", "secret2");
        if (thread) {
            tid = postThread(alice, "102", "My robot", "Look at it", "", "1");
            call(new ReplyPostRequest(tid, "Nice robot", "", "", bob.getToken()));
            // The reply's pid is read back from alice's first page of reply notices, where bob's
            // reply is the only entry.
            pid = call(new ReplyNoticeRequest(alice.getToken(), 1)).getReplies().get(0).getPid();
        }
    }

    /**
     * The argument is the view id of a row on the message page, not a list index.
     */
    private void openMessages(int row) throws Exception {
        openTab(R.id.footer_msg, MessageFragment.class);
        click(row);
    }

    private void waitForNotice(String content) throws Exception {
        waitForTop(NoticeFragment.class);
        // Lets the page change settle before the content is polled.
        idle(300);
        waitFor(() -> view(R.id.post_detail_content_text) != null && content.equals(text(R.id.post_detail_content_text)));
    }

    /** Delivers a payload as the push service does and returns the one notification it posts. */
    private Notification push(String payload) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means index 0 can only be a notification this broadcast posted; null
        // means it posted none.
        nm.cancelAll();
        Intent intent = new Intent("com.igexin.sdk.action.bbs.actoys.android");
        intent.putExtra("action", 10001);
        intent.putExtra("payload", payload.getBytes());
        app.sendBroadcast(intent);
        idle(50);
        return shadowOf(nm).size() == 0 ? null : shadowOf(nm).getAllNotifications().get(0);
    }

    private String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** Taps the notification: its PendingIntent starts NotificationActivity, which hands on to MainActivity. */
    private void tap(Notification n) throws Exception {
        // Drains activities started earlier, so the next two taken below are the ones this tap
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // Paused, so the hand-on below arrives through onNewIntent and resume, as when the app is
        // brought back from the notification.
        controller.pause();
        n.contentIntent.send();
        Intent trampoline = shadowOf(app).getNextStartedActivity();
        // The intermediate activity must finish itself on create.
        assertTrue(Robolectric.buildActivity(NotificationActivity.class, trampoline).create().get().isFinishing());
        // Handling the tap also clears the notification.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // The second started intent is the one the intermediate activity sent on to MainActivity.
        controller.newIntent(shadowOf(app).getNextStartedActivity()).resume();
        idle(300);
    }

    @Test
    public void noticeListOpensANoticeWhichTurnsRead() throws Exception {
        users(false);
        launchLoggedIn("alice", "secret1");
        openMessages(R.id.message_fragment_notice_layout);
        waitForTop(NoticeListFragment.class);
        ListView list = (ListView) view(R.id.notice_fragment_list);
        waitForRows(list, 1);
        View row = row(list, 0);
        assertEquals("Welcome to the forum", text(row, R.id.notice_item_title));
        // The dot marks the notice as unread.
        assertEquals(View.VISIBLE, row.findViewById(R.id.notice_item_dot).getVisibility());

        row.performClick();
        idle(50);
        waitForNotice("Welcome, alice! Say hello in any board.");
        assertEquals("Welcome to the forum", text(R.id.notice_fragment_title));
        // Opening the notice changes its status on the server to "0".
        assertEquals("0", call(new NoticeRequest(alice.getToken(), 1)).getNotices().get(0).getStatus());

        back();
        waitForTop(NoticeListFragment.class);
        // A fresh row is built because the one taken earlier belongs to the list as it was before
        // opening.
        assertEquals(View.INVISIBLE, row((ListView) view(R.id.notice_fragment_list), 0).findViewById(R.id.notice_item_dot).getVisibility());
    }

    @Test
    public void repliesToMyThreadsOpenTheThread() throws Exception {
        users(true);
        launchLoggedIn("alice", "secret1");
        openMessages(R.id.message_fragment_reply_notice_layout);
        waitForTop(ReplyNoticeFragment.class);
        ListView list = (ListView) view(R.id.reply_notice_fragment_list);
        waitForRows(list, 1);
        View row = row(list, 0);
        assertEquals("bob", text(row, R.id.reply_notice_fragment_user_name));
        assertEquals("Nice robot", text(row, R.id.reply_notice_fragment_content));
        assertEquals("My robot", text(row, R.id.reply_notice_fragment_reply_my_subject));

        row.performClick();
        idle(50);
        // The thread header shows the subject after a label that comes from the thread's type.
        waitForThread("【Selling】My robot");

        // A refresh while the next page is still loading shows the first page.
        back();
        waitForTop(ReplyNoticeFragment.class);
        list = (ListView) view(R.id.reply_notice_fragment_list);
        // With these ten, the thread holds eleven replies; a refreshed first page holds ten rows,
        // newest first, so "Reply 10" is at row 0 and the eleventh is not shown.
        for (int i = 1; i <= 10; i++) call(new ReplyPostRequest(tid, "Reply " + i, "", "", bob.getToken()));
        // The refresh starts while the next-page request is still pending, and the list must still
        // end with only the first page.
        scrollToEndThenRefresh(list);
        waitForRows(list, 10);
        assertEquals("Reply 10", text(row(list, 0), R.id.reply_notice_fragment_content));
    }

    @Test
    public void messageScreensShowAnEmptyListAndAnExpiredSession() throws Exception {
        users(false);
        launchLoggedIn("alice", "secret1");
        openMessages(R.id.message_fragment_reply_notice_layout);
        waitForTop(ReplyNoticeFragment.class);
        // users(false) leaves alice with no replies, so the list shows its empty view.
        waitFor(() -> view(R.id.listview_emptyview).getVisibility() == View.VISIBLE);

        // The password is reset on another device, which ends this session.
        resetPasswordElsewhere("13800000001", "secret9");
        back();
        // Opening the notice list sends a request with the old token, which the server now
        // refuses.
        click(R.id.message_fragment_notice_layout);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(string(R.string.base_login_error), dialogMessage());
        // The refused session also clears the cached user.
        assertNull(LocalDataBuffer.getInstance().getUser());
        idle(300);
        // After the dialog the app returns to the home page.
        assertTrue(top() instanceof HomeFragment);
    }

    @Test
    public void clientIdIsKeptAndSentWithTheNextLogin() throws Exception {
        users(false);
        launch();
        // The push client id is stored at launch, before any login.
        String cid = (String) AppUtils.getUserSession(app, "push client id", "");
        assertFalse(cid.isEmpty());
        // The server has no client id for alice until she logs in.
        assertNull(server.clientId("alice"));

        // Without a stored login, the message tab opens the login page.
        openTab(R.id.footer_msg, LoginFragment.class);
        logIn("alice", "secret1");
        waitForTop(MessageFragment.class);
        assertEquals(cid, server.clientId("alice"));
    }

    @Test
    public void pushesPostNotificationsThatOpenTheirPages() throws Exception {
        users(true);
        // The mid of alice's first notice is the welcome notice the msg payload points at.
        String mid = call(new NoticeRequest(alice.getToken(), 1)).getNotices().get(0).getMid();
        launchLoggedIn("alice", "secret1");

        Notification n = push("{\"type\":\"msg\",\"mid\":\"" + mid + "\"}");
        assertEquals(string(R.string.push_message_system_notice_msg), title(n));
        tap(n);
        waitForNotice("Welcome, alice! Say hello in any board.");

        n = push("{\"type\":\"reply\",\"tid\":\"" + tid + "\",\"pid\":\"" + pid + "\"}");
        assertEquals(string(R.string.push_message_reply_post_msg), title(n));
        tap(n);
        waitForTop(ReplyNoticeFragment.class);

        n = push("{\"type\":\"fan\",\"uid\":\"" + bob.getUid() + "\",\"username\":\"bob\"}");
        assertEquals(string(R.string.push_message_attentioned_msg, "bob"), title(n));
        // A fan payload opens the page listing alice's followers.
        tap(n);
        waitForTop(MyFansFragment.class);
    }

    @Test
    public void pushWithItsSettingOffOpensNothingAndABadPayloadPostsNothing() throws Exception {
        users(true);
        launchLoggedIn("alice", "secret1");
        // A payload that is not JSON posts no notification.
        assertNull(push("not json"));

        activity.findViewById(R.id.footer_center).performClick();
        idle(50);
        click(R.id.center_fragment_setting);
        waitForTop(SettingFragment.class);
        click(R.id.setting_fragment_push_commit_row);
        // Tapping the row turns the stored "push commit" value, which reads true by default, to
        // false.
        assertEquals(false, AppUtils.getUserSession(app, "push commit", true));

        tap(push("{\"type\":\"reply\",\"tid\":\"" + tid + "\",\"pid\":\"" + pid + "\"}"));
        // With the setting off, tapping a reply notification leaves the settings page on top.
        assertTrue(top() instanceof SettingFragment);
        tap(push("{\"type\":\"fan\",\"uid\":\"" + bob.getUid() + "\",\"username\":\"bob\"}"));
        // A fan notification still opens its page with the setting off.
        waitForTop(MyFansFragment.class);
    }
}
