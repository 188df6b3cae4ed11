/*
 * Robolectric tests for the logged-in user's center: the account verification flow, the settings
 * screen with its font, cache, push and about rows, the update check and download, feedback, and
 * double back press to exit. Most tests register and log in one user, open a center row through
 * the footer tab and drive the fragment, then check toasts, dialogs, session values and the test
 * server's state. Verification codes and feedback are read back from the ForumServer instance that
 * the base class holds in the shared server field. Update tests vary external storage and restart
 * that server with a chosen newest version, so the order of stopping and starting it matters.
 */
package bbs.actoys.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.ImageLoader;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.request.auth.AuthMobileRequest;
import bbs.actoys.android.api.request.global.GetSmsRequest;
import bbs.actoys.android.api.request.user.AuthInfoRequest;
import bbs.actoys.android.fragment.BaseBrowserFragment;
import bbs.actoys.android.fragment.CenterFragment;
import bbs.actoys.android.fragment.board.BoardFragment;
import bbs.actoys.android.fragment.center.FeedBackFragment;
import bbs.actoys.android.fragment.center.SettingFragment;
import bbs.actoys.android.fragment.center.auth.AuthHomeFragment;
import bbs.actoys.android.fragment.center.auth.AuthMailFragment;
import bbs.actoys.android.fragment.center.auth.AuthMobileFragment;
import bbs.actoys.android.fragment.center.auth.AuthRealNameFragment;
import bbs.actoys.android.model.AuthStatus;
import bbs.actoys.android.model.SmsType;
import bbs.actoys.android.model.User;
import bbs.actoys.android.utils.AppConstants;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.FileUtils;
import bbs.actoys.server.ForumServer;

public class SettingsJobsTest extends JobTestBase {

    /**
     * The same mobile number is used to register and to verify, and the server's last code for
     * each address is looked up by these values.
     */
    private static final String MOBILE = "13800000001", MAIL = "alice@example.com";
    private User alice;

    private void launchAsAlice() throws Exception {
        alice = register("alice", MOBILE, "secret1");
        // Logs in through the UI with the same credentials just registered.
        launchLoggedIn("alice", "secret1");
    }

    private void openCenter(int row) throws Exception {
        openTab(R.id.footer_center, CenterFragment.class);
        click(row);
    }

    /** With external storage in this state, alice opens the settings, which find a newer version. */
    private void openSettingsSeeingANewVersion(String storageState) throws Exception {
        // Set before launch so that the settings screen sees this storage state when the update
        // row is tapped.
        ShadowEnvironment.setExternalStorageState(storageState);
        launchAsAlice();
        openCenter(R.id.center_fragment_setting);
        waitForTop(SettingFragment.class);
        waitForText(R.id.check_version_text, R.string.setting_fragment_has_new_version);
    }

    /** Starts a stand-in server, with no boards, whose newest version is this one. */
    private void serveVersion(String version) throws Exception {
        // The version check reads the version and file name from this JSON; with no boards, board
        // screens stay empty.
        server = new ForumServer("{\"boards\": [], \"version\": {\"version\": \"" + version + "\", \"file\": \"actoys-" + version + ".apk\"}}");
        // start() returns the port, which becomes the API base URL; this replaces the shared
        // server field, so the running one has to be stopped first, as each caller here does.
        ApiRequest.baseUrl = "http://localhost:" + server.start();
    }

    private void waitForText(int id, int stringId) throws Exception {
        waitFor(() -> string(stringId).equals(text(id)));
    }

    private void assertError(int id, int messageId) {
        // Clears earlier dialogs so that the message read comes from this click's dialog only.
        ShadowAlertDialog.reset();
        click(id);
        assertEquals(string(messageId), dialogMessage());
    }

    private AuthStatus authStatus() throws Exception {
        return call(new AuthInfoRequest(alice.getToken())).getAuthStatus();
    }

    /** Takes a photo as the camera app would: writes it where the picker asked, then returns OK. */
    private void takePhoto() throws Exception {
        // Picks the first entry of the photo source dialog, which starts the camera intent checked
        // next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The picker passes the file path it expects as the EXTRA_OUTPUT Uri, so the image is
        // written exactly there.
        File photo = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeImage(photo, 8, 5);
        // Returning RESULT_OK with an empty intent makes the fragment read the photo from the
        // file, not from intent data.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void verifyMobileAndMailThenApplyForRealName() throws Exception {
        launchAsAlice();
        openCenter(R.id.center_fragment_authenticate);
        waitForTop(AuthHomeFragment.class);
        waitForText(R.id.auth_home_fragment_mobile_status, R.string.auth_home_fragment_status_unauth);
        // No step is verified yet, so the progress reads 0.
        assertEquals(string(R.string.auth_home_fragment_auth_progress, 0), text(R.id.auth_home_fragment_auth_progress));

        click(R.id.auth_home_fragment_mobile);
        waitForTop(AuthMobileFragment.class);
        type(R.id.auth_mobile_fragment_mobile, MOBILE);
        click(R.id.auth_mobile_fragment_verification);
        waitForToast(R.string.register_fragment_message_dynamic_success);
        // The code the server last sent to this number is typed in, just as a user would copy it
        // from the message.
        type(R.id.auth_mobile_fragment_dynamic, server.lastCode(MOBILE));
        click(R.id.auth_mobile_fragment_submit);
        waitForToast(R.string.auth_mobile_fragment_submit_success);
        waitForTop(AuthHomeFragment.class);
        waitForText(R.id.auth_home_fragment_mobile_status, R.string.auth_home_fragment_status_authed);

        click(R.id.auth_home_fragment_mail);
        waitForTop(AuthMailFragment.class);
        type(R.id.auth_mail_fragment_mail, MAIL);
        click(R.id.auth_mail_fragment_verification);
        waitForToast(R.string.register_fragment_message_dynamic_success);
        type(R.id.auth_mail_fragment_dynamic, server.lastCode(MAIL));
        click(R.id.auth_mail_fragment_submit);
        waitForToast(R.string.auth_mobile_fragment_submit_success);
        waitForTop(AuthHomeFragment.class);
        waitForText(R.id.auth_home_fragment_mail_status, R.string.auth_home_fragment_status_authed);

        click(R.id.auth_home_fragment_real_name);
        waitForTop(AuthRealNameFragment.class);
        type(R.id.auth_real_name_fragment_name, "张三");
        type(R.id.auth_real_name_fragment_id, "11010519491231002X");
        click(R.id.auth_real_name_fragment_photo);
        takePhoto();
        // Uploading the photo shows a loading dialog; committing before it closes could find no
        // image, which the commit refuses.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        click(R.id.auth_real_name_fragment_commit);
        waitForToast(R.string.auth_real_name_fragment_message_success);
        waitForTop(AuthHomeFragment.class);
        waitForText(R.id.auth_home_fragment_real_name_status, R.string.auth_home_fragment_status_authing);
        // With mobile and mail verified and real name under review, the progress reads 66.
        assertEquals(string(R.string.auth_home_fragment_auth_progress, 66), text(R.id.auth_home_fragment_auth_progress));
        AuthStatus status = authStatus();
        // The server then holds "1" for mobile and email and "3" for the real name, the state
        // shown as authing.
        assertEquals(Arrays.asList("1", "1", "3"), Arrays.asList(status.getMobile(), status.getEmail(), status.getAuthent()));
    }

    @Test
    public void verificationScreensRefuseBadInputAndShowTheServersError() throws Exception {
        launchAsAlice();
        openCenter(R.id.center_fragment_authenticate);
        waitForTop(AuthHomeFragment.class);
        waitForText(R.id.auth_home_fragment_mobile_status, R.string.auth_home_fragment_status_unauth);
        click(R.id.auth_home_fragment_real_name);
        // Real name verification is refused with a toast until the mobile number is verified.
        assertEquals(string(R.string.auth_home_fragment_mobile_first), ShadowToast.getTextOfLatestToast());

        click(R.id.auth_home_fragment_mobile);
        waitForTop(AuthMobileFragment.class);
        // Each check runs before any request: empty number, a malformed number, empty code, then a
        // code that is not all digits.
        assertError(R.id.auth_mobile_fragment_verification, R.string.register_fragment_message_mobile_null);
        type(R.id.auth_mobile_fragment_mobile, "2380000000");
        assertError(R.id.auth_mobile_fragment_submit, R.string.register_fragment_message_mobile_error);
        type(R.id.auth_mobile_fragment_mobile, MOBILE);
        assertError(R.id.auth_mobile_fragment_submit, R.string.register_fragment_message_dynamic_null);
        type(R.id.auth_mobile_fragment_dynamic, "12ab");
        assertError(R.id.auth_mobile_fragment_submit, R.string.register_fragment_message_dynamic_error);
        // A well-formed but wrong code passes the local checks, reaches the server, and its error
        // appears as a dialog.
        type(R.id.auth_mobile_fragment_dynamic, "123456");
        ShadowAlertDialog.reset();
        click(R.id.auth_mobile_fragment_submit);
        waitForDialog("Wrong verification code");
        // The failed attempt leaves the mobile unverified on the server.
        assertEquals("0", authStatus().getMobile());
        back();

        click(R.id.auth_home_fragment_mail);
        waitForTop(AuthMailFragment.class);
        // The mail screen checks for an empty address and for a malformed one before sending.
        assertError(R.id.auth_mail_fragment_verification, R.string.forget_email_fragment_message_mail_null);
        type(R.id.auth_mail_fragment_mail, "alice@");
        assertError(R.id.auth_mail_fragment_submit, R.string.forget_email_fragment_message_mail_error);
        back();

        // Verifies the mobile directly through the API, skipping the UI, so that the real name
        // screen can be opened.
        call(new GetSmsRequest(MOBILE, SmsType.authmobile_captcha, alice.getToken()));
        call(new AuthMobileRequest(server.lastCode(MOBILE), MOBILE, alice.getToken()));
        // Leaves and reopens the authentication screen so that it reloads the status from the
        // server.
        back();
        openCenter(R.id.center_fragment_authenticate);
        waitForTop(AuthHomeFragment.class);
        waitForText(R.id.auth_home_fragment_mobile_status, R.string.auth_home_fragment_status_authed);
        click(R.id.auth_home_fragment_real_name);
        waitForTop(AuthRealNameFragment.class);
        // Real name checks run in order: empty name, non-Chinese name, empty ID, badly formatted
        // ID, then no photo, each before any request.
        assertError(R.id.auth_real_name_fragment_commit, R.string.auth_real_name_fragment_message_name_null);
        type(R.id.auth_real_name_fragment_name, "Alice");
        assertError(R.id.auth_real_name_fragment_commit, R.string.auth_real_name_fragment_message_name_not_chinese);
        type(R.id.auth_real_name_fragment_name, "张三");
        assertError(R.id.auth_real_name_fragment_commit, R.string.auth_real_name_fragment_message_id_null);
        type(R.id.auth_real_name_fragment_id, "1101051949");
        assertError(R.id.auth_real_name_fragment_commit, R.string.auth_real_name_fragment_message_id_format_error);
        type(R.id.auth_real_name_fragment_id, "11010519491231002X");
        assertError(R.id.auth_real_name_fragment_commit, R.string.auth_real_name_fragment_message_image_null);
        // None of the refused commits reached the server, so real name stays "0".
        assertEquals("0", authStatus().getAuthent());
    }

    @Test
    public void settingsKeepFontSizeClearTheCacheSwitchPushesAndOpenAboutPages() throws Exception {
        launchAsAlice();
        // The image loader's disk cache directory is the folder the clean-cache row measures and
        // empties.
        File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "cached"))) {
            // Writes 3000 bytes so that the folder has a size that must change once it is cleaned.
            out.write(new byte[3000]);
        }
        openCenter(R.id.center_fragment_setting);
        waitForTop(SettingFragment.class);

        assertEquals("中", text(R.id.setting_fragment_font_size));
        click(R.id.setting_fragment_font_size_row);
        // Item 2 of the font dialog is the large size, stored in the session as 20.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("大", text(R.id.setting_fragment_font_size));
        assertEquals(20, AppUtils.getUserSession(activity, "font size", 16));

        String full = text(R.id.setting_fragment_clean_cache);
        // The row shows the folder size formatted by the same helper the test calls.
        assertEquals(FileUtils.getFolderSizeStr(cache), full);
        click(R.id.setting_fragment_clean_cache_row);
        // Cleaning happens only after the confirm button in the custom dialog is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_ok).performClick();
        assertFalse(new File(cache, "cached").exists());
        assertNotEquals(full, text(R.id.setting_fragment_clean_cache));

        click(R.id.setting_fragment_push_system_row);
        click(R.id.setting_fragment_push_like_row);
        click(R.id.setting_fragment_push_like);
        // Each session read uses a default opposite to the expected value, so an assertion passes
        // only if a value was really written.
        assertEquals(false, AppUtils.getUserSession(activity, "push system", true));
        assertEquals(true, AppUtils.getUserSession(activity, "push like", false));

        click(R.id.setting_fragment_about_actoys_row);
        waitForTop(BaseBrowserFragment.class);
        // The about row opens the in-app browser fragment on this URL.
        assertEquals("http://www.toyshop.example/aboutus.html", shadowOf((WebView) view(R.id.base_brower_web_view)).getLastLoadedUrl());
        back();
        waitForTop(SettingFragment.class);
        // The chosen font size is still shown after returning from the browser.
        assertEquals("大", text(R.id.setting_fragment_font_size));
        click(R.id.setting_fragment_about_official_web_row);
        waitForTop(BaseBrowserFragment.class);
        assertEquals("http://bbs.toyshop.example", shadowOf((WebView) view(R.id.base_brower_web_view)).getLastLoadedUrl());
    }

    @Test
    public void newVersionIsDownloadedWhereAutoUpdateWritesIt() throws Exception {
        // Removes any earlier download so the check below can only pass on a file written by this
        // run.
        File apk = new File(AppConstants.IMAGE_DOWNLOAD_PATH, "actoys.apk");
        apk.delete();
        openSettingsSeeingANewVersion(Environment.MEDIA_MOUNTED);

        click(R.id.setting_fragment_about_check_version_row);
        // The download-complete toast marks the end of the write, so the file can be read right
        // after.
        waitForToast(R.string.download_complete);
        try (ZipFile zip = new ZipFile(apk)) {
            // The file is opened as an APK zip and the first token of its version asset is
            // compared.
            assertEquals("1.3", new Scanner(zip.getInputStream(zip.getEntry("assets/version.txt"))).next());
        }
    }

    @Test
    public void aFailedDownloadSaysSoAndTakesItsNotificationAway() throws Exception {
        openSettingsSeeingANewVersion(Environment.MEDIA_MOUNTED);
        // The server is stopped after the new version was found, so the download itself fails.
        server.stop();
        click(R.id.setting_fragment_about_check_version_row);
        waitForToast(R.string.network_error);
        // No notification is left behind after the failed download.
        assertEquals(0, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void updateCheckNeedsAnSdCardAndSaysFailedOrUpToDate() throws Exception {
        openSettingsSeeingANewVersion(Environment.MEDIA_REMOVED);
        click(R.id.setting_fragment_about_check_version_row);
        // With storage removed, the tap only shows the missing SD card toast.
        assertEquals(string(R.string.sdCard_no_exits), ShadowToast.getTextOfLatestToast());

        // With the server stopped, reopening settings makes the version check fail.
        server.stop();
        back();
        click(R.id.center_fragment_setting);
        waitForTop(SettingFragment.class);
        waitForText(R.id.check_version_text, R.string.setting_fragment_check_version_failed);

        // Serving version 1.0 makes the app report that it is already up to date.
        serveVersion("1.0");
        click(R.id.setting_fragment_about_check_version_row);
        waitForText(R.id.check_version_text, R.string.setting_fragment_newest_version);

        // Versions compare number by number.
        server.stop();
        serveVersion("1.0.1");
        back();
        click(R.id.center_fragment_setting);
        waitForTop(SettingFragment.class);
        waitForText(R.id.check_version_text, R.string.setting_fragment_has_new_version);
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneIsRefused() throws Exception {
        launchAsAlice();
        openCenter(R.id.center_fragment_setting);
        waitForTop(SettingFragment.class);
        click(R.id.setting_fragment_about_feedback_row);
        waitForTop(FeedBackFragment.class);
        // Whitespace-only feedback counts as empty, is refused with the hint text, and is never
        // sent.
        type(R.id.feedback_fragment_content, "   ");
        assertError(R.id.header_feedback_send, R.string.feedback_fragment_hint);
        assertEquals(Collections.emptyList(), server.feedback());

        type(R.id.feedback_fragment_content, "Please add dark mode");
        click(R.id.header_feedback_send);
        waitForToast(R.string.feedback_fragment_send_success);
        // The server records exactly one feedback entry with the typed text.
        assertEquals(Collections.singletonList("Please add dark mode"), server.feedback());
    }

    @Test
    public void twoBackPressesOnATabPageLeaveTheAppAndOneShowsTheExitMessage() throws Exception {
        launch();
        openTab(R.id.footer_board, BoardFragment.class);

        activity.onBackPressed();
        // The first back press on a tab page only shows the exit message.
        assertEquals(string(R.string.base_exit_message), ShadowToast.getTextOfLatestToast());
        // Waiting 1600 ms lets the first press expire, so the next press only starts a new window
        // and the app stays on the board tab.
        idle(1600);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(top() instanceof BoardFragment);
        // A press right after the previous one falls inside the window and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
