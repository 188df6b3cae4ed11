/*
 * Drives the account screens end to end in a Robolectric activity. Each test first sets up
 * accounts and data on the test server with direct API calls, then launches the app, clicks and
 * types through the fragments, and waits for the expected top fragment, toast or error dialog.
 * Results are checked in three places: on screen, in the state the app keeps (the user session
 * preferences, the LocalDataBuffer singleton and the ActoysDB tables), and sometimes by asking the
 * server again. The private helpers at the end open the login, register and e-mail recovery pages
 * from the centre tab, read session strings, and expect one error dialog at a time.
 */
package bbs.actoys.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import bbs.actoys.android.api.request.auth.AuthMailRequest;
import bbs.actoys.android.api.request.board.AddFavoriteBoardRequest;
import bbs.actoys.android.api.request.global.SendEmailRequest;
import bbs.actoys.android.api.request.post.AddFavoritePostRequest;
import bbs.actoys.android.api.request.post.NewPostRequest;
import bbs.actoys.android.api.request.user.AddAttentionRequest;
import bbs.actoys.android.api.request.user.LoginRequest;
import bbs.actoys.android.api.request.user.MyPostRequest;
import bbs.actoys.android.api.request.user.ResetPsdRequest;
import bbs.actoys.android.db.ActoysDB;
import bbs.actoys.android.fragment.CenterFragment;
import bbs.actoys.android.fragment.HomeFragment;
import bbs.actoys.android.fragment.LoginFragment;
import bbs.actoys.android.fragment.RegisterFragment;
import bbs.actoys.android.fragment.forgetpass.ForgetEmailFragment;
import bbs.actoys.android.fragment.forgetpass.ForgetPassFragment;
import bbs.actoys.android.fragment.forgetpass.ForgetPhoneFragment;
import bbs.actoys.android.fragment.forgetpass.ResetPassFragment;
import bbs.actoys.android.fragment.message.MessageFragment;
import bbs.actoys.android.model.MailType;
import bbs.actoys.android.model.User;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

public class AccountJobsTest extends JobTestBase {

    /**
     * Alice's mobile in every test. Other users get different numbers, because the register and
     * phone recovery flows match accounts on this value.
     */
    private static final String MOBILE = "13800000001";

    @Test
    public void messagesTabAsksForLoginThenOpensMessages() throws Exception {
        // The account exists on the server, but nothing is stored on the device, so the app starts
        // logged out.
        register("alice", MOBILE, "secret1");
        launch();
        waitForTop(HomeFragment.class);
        assertTrue(activity.findViewById(R.id.footer_radio_group).isShown());
        // While logged out, tapping the message tab opens LoginFragment; after logging in, the app
        // goes on to the page that was asked for instead of going home.
        activity.findViewById(R.id.footer_msg).performClick();
        waitForTop(LoginFragment.class);
        logIn("alice", "secret1");
        waitForTop(MessageFragment.class);
    }

    @Test
    public void loginKeepsTheAccountAndSyncsFollowsFavouritesAndProfile() throws Exception {
        User bob = register("bob", "13800000002", "secret2");
        // Bob's thread gives alice something to favourite. Each of the three calls that follow
        // adds one follow, one favourite board and one favourite thread, so the login sync has
        // exactly one row of each to copy.
        call(new NewPostRequest("Robot for sale", "Mint", "", "101", bob.getToken(), ""));
        // Bob has only this one thread, so index 0 of his thread list is its tid.
        String tid = call(new MyPostRequest(bob.getUid())).getPosts().get(0).getTid();
        final User alice = register("alice", MOBILE, "secret1");
        call(new AddAttentionRequest(alice.getToken(), bob.getUid()));
        call(new AddFavoriteBoardRequest(alice.getToken(), "103"));
        call(new AddFavoritePostRequest(alice.getToken(), tid));

        launch();
        activity.findViewById(R.id.footer_center).performClick();
        waitForTop(LoginFragment.class);
        logIn("alice", "secret1");
        waitForTop(CenterFragment.class);
        // The account and password entered on the form are kept in the session preferences under
        // account and pass.
        assertEquals("alice", session("account"));
        assertEquals("secret1", session("pass"));
        final ActoysDB db = ActoysDB.getInstance(activity);
        // The follows, favourites and profile arrive after the login reply, so the test polls
        // until all four have landed instead of asserting at once.
        waitFor(() -> db.getAttentions(alice.getUid()).size() == 1 && db.getFavBoards(alice.getUid()).size() == 1
                && db.getPosts(alice.getUid()).size() == 1 && LocalDataBuffer.getInstance().getUserInfo() != null);
        assertEquals("bob", db.getAttentions(alice.getUid()).get(0).getUserName());
        assertEquals("103", db.getFavBoards(alice.getUid()).get(0).getFid());
        assertEquals(tid, db.getPosts(alice.getUid()).get(0).getTid());
        assertEquals("alice", LocalDataBuffer.getInstance().getUserInfo().getUsername());
        // The centre page fills in the user name only once the profile is in, so this needs its
        // own wait.
        waitFor(() -> "alice".equals(text(R.id.center_fragment_user_name)));
    }

    @Test
    public void keptAccountLogsInAtStart() throws Exception {
        User alice = register("alice", MOBILE, "secret1");
        // keepLogin stores the credentials before launch, so the start-up login runs, and its
        // success toast shows that it finished.
        keepLogin("alice", "secret1");
        launch();
        waitForToast(R.string.auto_login_login_success);
        assertEquals(alice.getUid(), LocalDataBuffer.getInstance().getUser().getUid());
        activity.findViewById(R.id.footer_center).performClick();
        waitForTop(CenterFragment.class);
    }

    @Test
    public void registerWithTheTextedCode() throws Exception {
        openRegister();
        type(R.id.register_fragment_mobile, MOBILE);
        click(R.id.register_fragment_verification);
        waitForToast(R.string.register_fragment_message_dynamic_success);
        type(R.id.register_fragment_username, "alice");
        // lastCode gives the code the test server last issued for this mobile, the one a user
        // would receive by text.
        type(R.id.register_fragment_dynamic, server.lastCode(MOBILE));
        type(R.id.register_fragment_pass, "secret1");
        type(R.id.register_fragment_pass_confirm, "secret1");
        click(R.id.register_fragment_login);
        waitForToast(R.string.register_fragment_message_success);
        waitForTop(LoginFragment.class);
        // A direct login shows that the server created the account with the mobile typed on the
        // form.
        assertEquals(MOBILE, call(new LoginRequest("alice", "secret1", "")).getUser().getMobile());
    }

    @Test
    public void recoverPasswordByPhoneThenLogInWithTheNewOne() throws Exception {
        register("alice", MOBILE, "secret1");
        openLogin();
        click(R.id.login_fragment_forget_pass);
        waitForTop(ForgetPassFragment.class);
        click(R.id.forget_pass_fragment_forget_phone);
        waitForTop(ForgetPhoneFragment.class);
        type(R.id.forget_phone_fragment_mobile, MOBILE);
        click(R.id.forget_phone_fragment_verification);
        waitForToast(R.string.register_fragment_message_dynamic_success);
        type(R.id.forget_phone_fragment_dynamic, server.lastCode(MOBILE));
        click(R.id.forget_phone_fragment_submit);
        waitForTop(ResetPassFragment.class);
        type(R.id.reset_pass_fragment_new_pwd, "newpass1");
        type(R.id.reset_pass_fragment_new_confirm_pwd, "newpass1");
        click(R.id.reset_password_fragment_submit);
        waitForToast(R.string.reset_pass_fragment_success);
        waitForTop(LoginFragment.class);
        // The login uses the mobile instead of the user name, so it also checks that LoginRequest
        // accepts a phone number with the new password.
        logIn(MOBILE, "newpass1");
        waitForTop(HomeFragment.class);
        assertEquals(MOBILE, LocalDataBuffer.getInstance().getUser().getMobile());
    }

    @Test
    public void recoverPasswordByEmail() throws Exception {
        User alice = register("alice", MOBILE, "secret1");
        // E-mail recovery can only find a verified address: a captcha mail is sent, and its code
        // is submitted with alice's token.
        call(new SendEmailRequest("alice@example.com", MailType.authemail_captcha, alice.getToken()));
        call(new AuthMailRequest(server.lastCode("alice@example.com"), "alice@example.com", alice.getToken()));
        openForgetEmail();
        type(R.id.forget_email_fragment_email, "alice@example.com");
        // The form draws its own verification code on screen; copying it from that view passes the
        // local check. The value "x" below fails it.
        type(R.id.forget_email_fragment_code, text(R.id.forget_email_fragment_verification));
        click(R.id.forget_email_fragment_submit);
        // Success is reported in a dialog, and its positive button leads back to
        // ForgetPassFragment.
        AlertDialog sent = waitForDialog(string(R.string.forget_email_fragment_message_send_success));
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForTop(ForgetPassFragment.class);
        // The mail carries a reset code; following it sets the new password.
        call(new ResetPsdRequest("", "newpass1", server.lastCode("alice@example.com")));
        // A login by e-mail with the new password proves the reset took effect; call fails the
        // test if the server answers with an error.
        call(new LoginRequest("alice@example.com", "newpass1", ""));
    }

    @Test
    public void logoutClearsTheSessionAndGoesHome() throws Exception {
        register("alice", MOBILE, "secret1");
        keepLogin("alice", "secret1");
        launch();
        waitForToast(R.string.auto_login_login_success);
        activity.findViewById(R.id.footer_center).performClick();
        waitForTop(CenterFragment.class);
        click(R.id.center_fragment_logout);
        // The logout confirmation is the app's own dialog, so its OK label is checked before the
        // click to be sure the right dialog is confirmed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.log_off_dialog_log_off),
                ((android.widget.TextView) confirm.findViewById(R.id.tv_confirm_ok)).getText().toString());
        confirm.findViewById(R.id.tv_confirm_ok).performClick();
        waitForTop(HomeFragment.class);
        // Logout clears both the user in memory and the stored credentials, so the next tap on the
        // centre tab asks for login again.
        assertNull(LocalDataBuffer.getInstance().getUser());
        assertEquals("", session("account"));
        assertEquals("", session("pass"));
        activity.findViewById(R.id.footer_center).performClick();
        waitForTop(LoginFragment.class);
    }

    @Test
    public void staleTokenDropsTheUserAndGoesHome() throws Exception {
        register("alice", MOBILE, "secret1");
        keepLogin("alice", "secret1");
        launch();
        waitForToast(R.string.auto_login_login_success);
        // The password is reset on another device, which ends this session on the server.
        resetPasswordElsewhere(MOBILE, "newpass1");

        // Opening the notices sends a request with the old token. The server's not-logged-in reply
        // is shown as base_login_error, and then the user is dropped and the app returns home.
        activity.findViewById(R.id.footer_msg).performClick();
        waitForTop(MessageFragment.class);
        click(R.id.message_fragment_notice_layout);
        assertError(string(R.string.base_login_error));
        waitForTop(HomeFragment.class);
        assertNull(LocalDataBuffer.getInstance().getUser());
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServersError() throws Exception {
        register("alice", MOBILE, "secret1");
        openLogin();
        // The account is checked before the password, so with both fields empty only the account
        // message shows. A wrong password gets through to the server, and the server's own message
        // is shown.
        logIn("", "");
        assertError(string(R.string.login_fragment_message_account_null));
        logIn("alice", "");
        assertError(string(R.string.register_fragment_message_pass_null));
        logIn("alice", "wrong1");
        assertError("Wrong account or password");
        assertNull(LocalDataBuffer.getInstance().getUser());
    }

    @Test
    public void registerChecksItsFieldsAndShowsTheServersError() throws Exception {
        openRegister();
        // The form checks its fields in a fixed order: the mobile before a code is sent, then user
        // name, code present, code length, password rule and confirmation. Each step fills in only
        // the field the previous error named.
        click(R.id.register_fragment_verification);
        assertError(string(R.string.register_fragment_message_mobile_null));
        type(R.id.register_fragment_mobile, "12345");
        click(R.id.register_fragment_verification);
        assertError(string(R.string.register_fragment_message_mobile_error));
        click(R.id.register_fragment_login);
        assertError(string(R.string.register_fragment_message_username_null));
        type(R.id.register_fragment_username, "alice");
        type(R.id.register_fragment_mobile, MOBILE);
        click(R.id.register_fragment_login);
        assertError(string(R.string.register_fragment_message_dynamic_null));
        // A two-digit code fails the length check; 123456 below passes it.
        type(R.id.register_fragment_dynamic, "12");
        click(R.id.register_fragment_login);
        assertError(string(R.string.register_fragment_message_dynamic_error));
        type(R.id.register_fragment_dynamic, "123456");
        // "abc" breaks the password rule, while "secret1" meets it.
        type(R.id.register_fragment_pass, "abc");
        click(R.id.register_fragment_login);
        assertError(string(R.string.register_fragment_message_pass_error));
        type(R.id.register_fragment_pass, "secret1");
        type(R.id.register_fragment_pass_confirm, "secret2");
        click(R.id.register_fragment_login);
        assertError(string(R.string.register_fragment_message_pass_not_same));
        // No code was ever sent, because every send attempt failed the local mobile check. So
        // lastCode is null, and the made-up 123456 is refused by the server on the final submit.
        assertNull(server.lastCode(MOBILE));
        type(R.id.register_fragment_pass_confirm, "secret1");
        click(R.id.register_fragment_login);
        assertError("Wrong verification code");
    }

    @Test
    public void forgetPhoneAndEmailCheckTheirFieldsAndShowTheServersError() throws Exception {
        // The e-mail form checks in this order: empty address, bad format ("alice@"), empty code,
        // wrong code. Only then does it ask the server, which knows no account here.
        openForgetEmail();
        click(R.id.forget_email_fragment_submit);
        assertError(string(R.string.forget_email_fragment_message_mail_null));
        type(R.id.forget_email_fragment_email, "alice@");
        click(R.id.forget_email_fragment_submit);
        assertError(string(R.string.forget_email_fragment_message_mail_error));
        type(R.id.forget_email_fragment_email, "alice@example.com");
        click(R.id.forget_email_fragment_submit);
        assertError(string(R.string.forget_email_fragment_message_dynamic_null));
        type(R.id.forget_email_fragment_code, "x");
        click(R.id.forget_email_fragment_submit);
        assertError(string(R.string.forget_email_fragment_message_dynamic_error));
        type(R.id.forget_email_fragment_code, text(R.id.forget_email_fragment_verification));
        click(R.id.forget_email_fragment_submit);
        assertError("No account uses this e-mail address");

        // Back returns to the chooser page, so the phone path can be tested in the same run.
        activity.onBackPressed();
        waitForTop(ForgetPassFragment.class);
        click(R.id.forget_pass_fragment_forget_phone);
        waitForTop(ForgetPhoneFragment.class);
        click(R.id.forget_phone_fragment_verification);
        assertError(string(R.string.register_fragment_message_mobile_null));
        type(R.id.forget_phone_fragment_mobile, MOBILE);
        click(R.id.forget_phone_fragment_verification);
        // No account is registered in this test, so the server refuses to send a code to this
        // number.
        assertError("No account uses this mobile number");
        // A code the server never issued is refused on submit.
        type(R.id.forget_phone_fragment_dynamic, "123456");
        click(R.id.forget_phone_fragment_submit);
        assertError("Wrong verification code");
    }

    /**
     * Login is reached through the centre tab while logged out.
     */
    private void openLogin() throws Exception {
        launch();
        activity.findViewById(R.id.footer_center).performClick();
        waitForTop(LoginFragment.class);
    }

    private void openRegister() throws Exception {
        openLogin();
        click(R.id.login_fragment_register);
        waitForTop(RegisterFragment.class);
    }

    private void openForgetEmail() throws Exception {
        openLogin();
        click(R.id.login_fragment_forget_pass);
        waitForTop(ForgetPassFragment.class);
        click(R.id.forget_pass_fragment_forget_email);
        waitForTop(ForgetEmailFragment.class);
    }

    /**
     * Reads a session string and returns an empty string when the key is absent. The logout test
     * compares against that empty string.
     */
    private String session(String key) {
        return (String) AppUtils.getUserSession(RuntimeEnvironment.getApplication(), key, "");
    }

    private void assertError(String message) throws Exception {
        // Each expected error must appear as a dialog; dismissing it clears the screen for the
        // next input.
        waitForDialog(message).dismiss();
    }
}
