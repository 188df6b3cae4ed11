/*
 * Drives the personal centre pages in a Robolectric activity. Each test sets up users, threads,
 * follows and favourites on the test server through API calls, starts the app signed in, opens the
 * centre tab and moves through its pages by clicking rows and list items. Results are checked on
 * three sides: text and images on screen, the LocalDataBuffer and ActoysDB copies, and fresh
 * server calls. The private helpers wait for list rows to be laid out before reading them, check
 * the app's warning dialog before confirming it, and match an image view against the bitmaps held
 * in the image loader's memory cache.
 */
package bbs.actoys.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import bbs.actoys.android.api.request.board.AddFavoriteBoardRequest;
import bbs.actoys.android.api.request.board.FavoriteBoardRequest;
import bbs.actoys.android.api.request.global.UploadRequest;
import bbs.actoys.android.api.request.post.AddFavoritePostRequest;
import bbs.actoys.android.api.request.post.NewPostRequest;
import bbs.actoys.android.api.request.post.ReplyPostRequest;
import bbs.actoys.android.api.request.user.AddAttentionRequest;
import bbs.actoys.android.api.request.user.MyAttentionRequest;
import bbs.actoys.android.api.request.user.MyFansRequest;
import bbs.actoys.android.api.request.user.MyPostRequest;
import bbs.actoys.android.api.request.user.PersonalInfoRequest;
import bbs.actoys.android.api.request.user.LoginRequest;
import bbs.actoys.android.api.request.user.UserInfoRequest;
import bbs.actoys.android.api.request.user.UserInfoSaveRequest;
import bbs.actoys.android.db.ActoysDB;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.fragment.CenterFragment;
import bbs.actoys.android.fragment.HomeFragment;
import bbs.actoys.android.fragment.LoginFragment;
import bbs.actoys.android.fragment.center.FavoriteBoardFragment;
import bbs.actoys.android.fragment.center.FavoritePostFragment;
import bbs.actoys.android.fragment.center.MyAttentionFragment;
import bbs.actoys.android.fragment.center.MyAttentionSearchFragment;
import bbs.actoys.android.fragment.center.MyFansFragment;
import bbs.actoys.android.fragment.center.MyFansSearchFragment;
import bbs.actoys.android.fragment.center.MyPostFragment;
import bbs.actoys.android.fragment.center.MyReplyPostFragment;
import bbs.actoys.android.fragment.center.OtherPostFragment;
import bbs.actoys.android.fragment.center.OtherUserFragment;
import bbs.actoys.android.fragment.center.PersonalInfoFragment;
import bbs.actoys.android.fragment.center.SettingFragment;
import bbs.actoys.android.fragment.center.UserFragment;
import bbs.actoys.android.fragment.center.auth.AuthHomeFragment;
import bbs.actoys.android.fragment.post.PostDetailFragment;
import bbs.actoys.android.model.Board;
import bbs.actoys.android.model.OtherUserInfo;
import bbs.actoys.android.model.Sex;
import bbs.actoys.android.model.UploadType;
import bbs.actoys.android.model.User;
import bbs.actoys.android.model.UserInfo;
import bbs.actoys.android.utils.LocalDataBuffer;

public class CentreJobsTest extends JobTestBase {

    @Test
    public void centrePageShowsMyNameAndAvatarAndOpensEachMenuEntry() throws Exception {
        User alice = register("alice", "13800000001", "secret1");
        // A 1x1 image is enough to upload as a portrait. Its URL is then saved into alice's
        // profile, so the centre page has an avatar to load.
        File photo = writeImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg"), 1, 1);
        String url = call(new UploadRequest(UploadType.portrait, photo.getPath(), alice.getToken())).getImageUrl();
        UserInfo info = call(new PersonalInfoRequest(alice.getToken())).getUserInfo();
        info.setAvatar(url);
        call(new UserInfoSaveRequest(info, alice.getToken()));
        signIn("alice", "secret1");
        openCentre();
        assertEquals("alice", text(R.id.center_fragment_user_name));
        waitForImage(R.id.center_fragment_user_avatar, url);
        // rows and pages are paired by index, so both arrays must stay in the same order.
        int[] rows = {R.id.center_fragment_user, R.id.center_fragment_my_post, R.id.center_fragment_reply,
                R.id.center_fragment_favorite_broad, R.id.center_fragment_favorite_post, R.id.center_fragment_attention,
                R.id.center_fragment_my_fans, R.id.center_fragment_authenticate, R.id.center_fragment_setting};
        Class<?>[] pages = {UserFragment.class, MyPostFragment.class, MyReplyPostFragment.class,
                FavoriteBoardFragment.class, FavoritePostFragment.class, MyAttentionFragment.class,
                MyFansFragment.class, AuthHomeFragment.class, SettingFragment.class};
        // Each entry must open its page, and back must return to the centre before the next click;
        // the first mismatch fails the test.
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            // asSubclass narrows the Class<?> to the bounded type waitForTop takes, and it throws
            // if an entry is not a BaseFragment.
            waitForTop(pages[i].asSubclass(BaseFragment.class));
            activity.onBackPressed();
            waitForTop(CenterFragment.class);
        }
    }

    @Test
    public void profileEditsAreSavedAndShownAgain() throws Exception {
        User alice = openProfileAsAlice();
        assertEquals("alice", text(R.id.user_fragment_account));
        // Keeps the profile object in use during editing, so the test can later tell when a saved
        // copy has replaced it.
        UserInfo editing = LocalDataBuffer.getInstance().getUserInfo();

        click(R.id.user_fragment_avatar_row);
        // Item 0 of the avatar chooser starts the camera. The test writes the picture itself to
        // the file the camera intent names, then hands back RESULT_OK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writeImage(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1, 1);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // The photo is loaded from the app's files directory, so a memory cache key containing
        // /files/ shows the app picked it up.
        waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().toString().contains("/files/"));

        click(R.id.user_fragment_sex_row);
        // Item 2 of the sex list is female, shown as 女 and saved as Sex.female; item 1 further
        // down is 男.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("女", text(R.id.user_fragment_sex));

        click(R.id.user_fragment_address_row);
        // The address picker opens three nested lists one after another, and idling first lets
        // each dialog appear. Taking the first entry each time gives 北京市东城区, which is saved as
        // code 110101.
        for (int level = 0; level < 3; level++) {
            idle(50);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        idle(50);
        assertEquals("北京市东城区", text(R.id.user_fragment_address));

        click(R.id.user_fragment_birthday_row);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 4 is shown and saved as 05, giving 1990-05-17.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals("1990-05-17", text(R.id.user_fragment_birthday));

        click(R.id.user_fragment_sign_row);
        idle(50);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.base_edit_fragment_content)).setText(" Collector of robots ");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals("Collector of robots", text(R.id.user_fragment_sign));

        // Commit sends the edited profile. The server copy is then read back by uid to check every
        // field, including an avatar URL that now points under /files/.
        click(R.id.user_fragment_commit);
        waitForToast(R.string.user_fragment_message_commit_success);
        UserInfo saved = call(new UserInfoRequest(alice.getUid())).getUserInfo();
        assertEquals(Sex.female, saved.getSex());
        assertEquals("110101", saved.getAddress());
        assertEquals("1990-05-17", saved.getBirthday());
        assertEquals("Collector of robots", saved.getSign());
        assertTrue(saved.getAvatar().contains("/files/"));
        waitForImage(R.id.user_fragment_avatar, saved.getAvatar());

        // Waits until the buffer holds a different profile object from the one being edited, so
        // the reopened page shows the saved values.
        waitFor(() -> LocalDataBuffer.getInstance().getUserInfo() != editing);
        activity.onBackPressed();
        waitForTop(CenterFragment.class);
        click(R.id.center_fragment_user);
        waitForTop(UserFragment.class);
        assertEquals("女", text(R.id.user_fragment_sex));
        assertEquals("北京市东城区", text(R.id.user_fragment_address));
        assertEquals("1990-05-17", text(R.id.user_fragment_birthday));
        assertEquals("Collector of robots", text(R.id.user_fragment_sign));

        // A change left without saving is gone when the page opens again.
        click(R.id.user_fragment_sex_row);
        // This change is never committed; reopening the page below must show 女 again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("男", text(R.id.user_fragment_sex));
        activity.onBackPressed();
        waitForTop(CenterFragment.class);
        click(R.id.center_fragment_user);
        waitForTop(UserFragment.class);
        assertEquals("女", text(R.id.user_fragment_sex));
    }

    @Test
    public void aPhotoTakenWhileTheAppWasRecreatedDoesNotCrashIt() throws Exception {
        // The activity is recreated after the camera starts, so the photo result reaches a new
        // activity. The test passes if idling afterwards throws nothing.
        openProfileAsAlice();
        click(R.id.user_fragment_avatar_row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        writeImage(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1, 1);
        // recreate swaps in a new activity, so the field is reassigned for the helpers that
        // follow.
        activity = controller.recreate().get();
        // callOnActivityResult delivers the saved request code directly; unlike receiveResult, it
        // does not need to match the started intent.
        shadowOf(activity).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        idle(300);
    }

    @Test
    public void myThreadsAndRepliedThreadsAreListed() throws Exception {
        User alice = register("alice", "13800000001", "secret1");
        User bob = register("bob", "13800000002", "secret2");
        // Thread type 1 is listed with the 【Selling】 prefix and type 2 with 【Buying】; for example,
        // "Robot for sale" posted as type 1 shows as 【Selling】Robot for sale.
        call(new NewPostRequest("Robot for sale", "Mint in box", "", "102", alice.getToken(), "1"));
        call(new NewPostRequest("Jeep wanted", "Any colour", "", "102", bob.getToken(), "2"));
        String jeep = call(new MyPostRequest(bob.getUid())).getPosts().get(0).getTid();
        // Alice replies to bob's thread, so it shows in her replied list and not in her own
        // threads.
        call(new ReplyPostRequest(jeep, "I have one", "", "", alice.getToken()));
        signIn("alice", "secret1");
        openCentre();

        click(R.id.center_fragment_my_post);
        waitForTop(MyPostFragment.class);
        assertEquals("【Selling】Robot for sale", rowText(R.id.my_post_fragment_listview, 0, R.id.my_post_layout_title));
        assertEquals(1, rows(R.id.my_post_fragment_listview));
        activity.onBackPressed();
        waitForTop(CenterFragment.class);

        click(R.id.center_fragment_reply);
        waitForTop(MyReplyPostFragment.class);
        assertEquals("【Buying】Jeep wanted", rowText(R.id.my_reply_post_fragment_listview, 0, R.id.my_post_layout_title));
        assertEquals(1, rows(R.id.my_reply_post_fragment_listview));
    }

    @Test
    public void favouriteBoardsCanBeRemovedAndFavouriteThreadsAreListed() throws Exception {
        User alice = register("alice", "13800000001", "secret1");
        call(new AddFavoriteBoardRequest(alice.getToken(), "103"));
        call(new AddFavoriteBoardRequest(alice.getToken(), "2011"));
        call(new NewPostRequest("Robot for sale", "Mint in box", "", "102", alice.getToken(), "1"));
        call(new AddFavoritePostRequest(alice.getToken(),
                call(new MyPostRequest(alice.getUid())).getPosts().get(0).getTid()));
        signIn("alice", "secret1");
        // The login sync has to store the favourites in ActoysDB before the lists are opened,
        // since the test reads them from there.
        waitFor(() -> !ActoysDB.getInstance(activity).getPosts(alice.getUid()).isEmpty()
                && ActoysDB.getInstance(activity).getFavBoards(alice.getUid()).size() == 2);
        openCentre();

        click(R.id.center_fragment_favorite_broad);
        waitForTop(FavoriteBoardFragment.class);
        // Board 103 is shown as Chat and 2011 as Action Figures. Deleting Chat, the first row,
        // must leave only 2011 on the server.
        assertEquals("Chat", rowText(R.id.favorite_broad_fragment_listview, 0, R.id.layout_favorite_board_name));
        assertEquals(2, rows(R.id.favorite_broad_fragment_listview));
        row(R.id.favorite_broad_fragment_listview, 0).findViewById(R.id.layout_favorite_board_delete).performClick();
        // The confirmation text is the delete prompt followed by the board name.
        confirm(string(R.string.favorite_board_fragment_message_delete) + "Chat");
        waitForToast(R.string.favorite_board_fragment_message_delete_success);
        waitFor(() -> rows(R.id.favorite_broad_fragment_listview) == 1);
        assertEquals("Action Figures", rowText(R.id.favorite_broad_fragment_listview, 0, R.id.layout_favorite_board_name));
        ArrayList<Board> left = call(new FavoriteBoardRequest(alice.getToken())).getBoards();
        assertEquals(1, left.size());
        assertEquals("2011", left.get(0).getFid());
        row(R.id.favorite_broad_fragment_listview, 0).findViewById(R.id.layout_favorite_board_delete).performClick();
        confirm(string(R.string.favorite_board_fragment_message_delete) + "Action Figures");
        // Once the last board is removed, the local table is empty, the list has no rows and its
        // empty view shows.
        waitFor(() -> ActoysDB.getInstance(activity).getFavBoards(alice.getUid()).isEmpty());
        assertEquals(0, rows(R.id.favorite_broad_fragment_listview));
        assertEquals(View.VISIBLE, view(R.id.favorite_broad_fragment_listview_empty).getVisibility());
        activity.onBackPressed();
        waitForTop(CenterFragment.class);

        click(R.id.center_fragment_favorite_post);
        waitForTop(FavoritePostFragment.class);
        assertEquals("【Selling】Robot for sale", rowText(R.id.favorite_post_fragment_listview, 0, R.id.my_post_layout_title));
        // The favourite is removed from the thread page's header, and the favourite list is empty
        // when the test comes back to it.
        row(R.id.favorite_post_fragment_listview, 0).performClick();
        waitForThread("【Selling】Robot for sale");
        click(R.id.header_del_favorite);
        waitForToast(R.string.post_detail_fragment_message_delete_favorite_success);
        activity.onBackPressed();
        waitForTop(FavoritePostFragment.class);
        assertEquals(0, rows(R.id.favorite_post_fragment_listview));
        assertEquals(View.VISIBLE, view(R.id.favorite_post_fragment_listview_empty).getVisibility());
    }

    @Test
    public void followingListUnfollowsAndSearches() throws Exception {
        User alice = register("alice", "13800000001", "secret1");
        User bob = register("bob", "13800000002", "secret2");
        User carol = register("carol", "13800000003", "secret3");
        User dave = register("dave", "13800000004", "secret4");
        call(new AddAttentionRequest(alice.getToken(), bob.getUid()));
        call(new AddAttentionRequest(alice.getToken(), carol.getUid()));
        call(new AddAttentionRequest(alice.getToken(), dave.getUid()));
        signIn("alice", "secret1");
        openCentre();
        click(R.id.center_fragment_attention);
        waitForTop(MyAttentionFragment.class);
        // The list follows the order of the follow calls, bob, carol, dave. Unfollowing the first
        // row removes bob, so carol comes first on screen and on the server.
        assertEquals("bob", rowText(R.id.my_attention_fragment_listview, 0, R.id.layout_my_attention_user_name));
        assertEquals(3, rows(R.id.my_attention_fragment_listview));

        row(R.id.my_attention_fragment_listview, 0).findViewById(R.id.layout_my_attention_btn).performClick();
        confirm(string(R.string.cancel_attention_dialog_content));
        waitForToast(R.string.my_fans_fragment_has_attention_success);
        waitFor(() -> rows(R.id.my_attention_fragment_listview) == 2);
        assertEquals("carol", rowText(R.id.my_attention_fragment_listview, 0, R.id.layout_my_attention_user_name));
        ArrayList<OtherUserInfo> following = call(new MyAttentionRequest(alice.getToken())).getOtherUserInfos();
        assertEquals(2, following.size());
        assertEquals(carol.getUid(), following.get(0).getUid());

        click(R.id.my_attention_fragment_row);
        waitForTop(MyAttentionSearchFragment.class);
        // Search filters the followed users by the typed text: "car" matches carol, while bob,
        // already unfollowed, matches nothing and the empty view shows.
        type(R.id.my_attention_fragment_search_et, "car");
        assertEquals("carol", rowText(R.id.my_attention_fragment_search_result_list, 0, R.id.layout_my_attention_user_name));
        type(R.id.my_attention_fragment_search_et, "bob");
        assertEquals(View.VISIBLE, view(R.id.my_attention_fragment_listview_empty).getVisibility());

        type(R.id.my_attention_fragment_search_et, "car");
        row(R.id.my_attention_fragment_search_result_list, 0).findViewById(R.id.layout_my_attention_btn).performClick();
        confirm(string(R.string.cancel_attention_dialog_content));
        waitFor(() -> ActoysDB.getInstance(activity).getAttentions(alice.getUid()).size() == 1);
        // Unfollowing from the search results removes the row there as well, leaving alice with
        // only dave.
        assertEquals(0, rows(R.id.my_attention_fragment_search_result_list));
    }

    @Test
    public void fansAreListedFollowedBackUnfollowedAndSearched() throws Exception {
        User alice = register("alice", "13800000001", "secret1");
        User bob = register("bob", "13800000002", "secret2");
        User carol = register("carol", "13800000003", "secret3");
        // Bob and carol follow alice, and alice follows only carol. So the fan list's state reads
        // add for bob, in row 0, and already followed for carol, in row 1.
        call(new AddAttentionRequest(bob.getToken(), alice.getUid()));
        call(new AddAttentionRequest(carol.getToken(), alice.getUid()));
        call(new AddAttentionRequest(alice.getToken(), carol.getUid()));
        signIn("alice", "secret1");
        // The page marks fans alice already follows using the synced ActoysDB data, so the test
        // waits for carol's row to be there.
        waitFor(() -> ActoysDB.getInstance(activity).hasAttention(alice.getUid(), carol.getUid()));
        openCentre();
        click(R.id.center_fragment_my_fans);
        waitForTop(MyFansFragment.class);
        int list = R.id.my_fans_fragment_listview, state = R.id.my_fans_fragment_attention_text;
        assertEquals("bob", rowText(list, 0, R.id.layout_my_fans_user_name));
        assertEquals(string(R.string.my_fans_fragment_add_attention), rowText(list, 0, state));
        assertEquals(string(R.string.my_fans_fragment_has_attention), rowText(list, 1, state));

        // Following bob back and unfollowing carol should leave alice following only bob.
        row(list, 0).findViewById(R.id.my_fans_fragment_attention_layout).performClick();
        waitForToast(R.string.my_fans_fragment_add_attention_success);
        waitFor(() -> string(R.string.my_fans_fragment_has_attention).equals(rowText(list, 0, state)));
        row(list, 1).findViewById(R.id.my_fans_fragment_attention_layout).performClick();
        waitForToast(R.string.my_fans_fragment_has_attention_success);
        waitFor(() -> string(R.string.my_fans_fragment_add_attention).equals(rowText(list, 1, state)));
        ArrayList<OtherUserInfo> following = call(new MyAttentionRequest(alice.getToken())).getOtherUserInfos();
        assertEquals(1, following.size());
        assertEquals(bob.getUid(), following.get(0).getUid());

        click(R.id.my_fans_fragment_row);
        waitForTop(MyFansSearchFragment.class);
        type(R.id.my_fans_fragment_search_et, "car");
        int found = R.id.my_fans_fragment_search_result_list;
        assertEquals("carol", rowText(found, 0, R.id.layout_my_fans_user_name));
        // Following carol again from the search results brings alice's follows to two.
        row(found, 0).findViewById(R.id.my_fans_fragment_attention_layout).performClick();
        waitForToast(R.string.my_fans_fragment_add_attention_success);
        assertEquals(2, call(new MyAttentionRequest(alice.getToken())).getOtherUserInfos().size());
    }

    @Test
    public void anotherUsersProfileDetailsThreadsAndFollowing() throws Exception {
        User alice = register("alice", "13800000001", "secret1");
        User bob = register("bob", "13800000002", "secret2");
        call(new NewPostRequest("Jeep wanted", "Any colour", "", "102", bob.getToken(), "2"));
        call(new AddAttentionRequest(bob.getToken(), alice.getUid()));
        UserInfo info = call(new PersonalInfoRequest(bob.getToken())).getUserInfo();
        info.setSex(Sex.male);
        info.setAddress("110101");
        info.setBirthday("1985-01-02");
        info.setSign("Jeep fan");
        call(new UserInfoSaveRequest(info, bob.getToken()));
        signIn("alice", "secret1");
        openCentre();
        click(R.id.center_fragment_my_fans);
        waitForTop(MyFansFragment.class);
        row(R.id.my_fans_fragment_listview, 0).performClick();
        waitForTop(OtherUserFragment.class);
        waitFor(() -> "bob".equals(text(R.id.other_user_fragment_user_name)));
        assertEquals("Jeep fan", text(R.id.other_user_fragment_sign_text));
        // Bob has level 1, 5 points and no authentication, and the follow button starts in its
        // unfollowed state.
        assertEquals("1", text(R.id.other_user_fragment_level_text));
        assertEquals("5", text(R.id.other_user_fragment_point_text));
        assertEquals(string(R.string.other_user_fragment_user_status_unauth), text(R.id.other_user_fragment_position_text));
        assertEquals(string(R.string.other_user_fragment_like), text(R.id.other_user_fragment_like_btn));

        // The like button toggles: the first click follows bob, the second unfollows him, and each
        // time the button label and the server list must agree.
        click(R.id.other_user_fragment_like_btn);
        waitForToast(R.string.my_fans_fragment_add_attention_success);
        assertEquals(string(R.string.other_user_fragment_liked), text(R.id.other_user_fragment_like_btn));
        assertEquals(bob.getUid(), call(new MyAttentionRequest(alice.getToken())).getOtherUserInfos().get(0).getUid());
        click(R.id.other_user_fragment_like_btn);
        waitForToast(R.string.my_fans_fragment_has_attention_success);
        assertEquals(string(R.string.other_user_fragment_like), text(R.id.other_user_fragment_like_btn));
        assertTrue(call(new MyAttentionRequest(alice.getToken())).getOtherUserInfos().isEmpty());

        // The info page shows bob's saved profile, with address code 110101 shown as 北京市东城区 as on
        // alice's own page.
        click(R.id.other_user_fragment_info_layout);
        waitForTop(PersonalInfoFragment.class);
        waitFor(() -> "bob".equals(text(R.id.user_fragment_account)));
        assertEquals("男", text(R.id.user_fragment_sex));
        assertEquals("北京市东城区", text(R.id.user_fragment_address));
        assertEquals("1985-01-02", text(R.id.user_fragment_birthday));
        assertEquals("Jeep fan", text(R.id.user_fragment_sign));
        activity.onBackPressed();
        waitForTop(OtherUserFragment.class);

        click(R.id.other_user_fragment_his_post_layout);
        waitForTop(OtherPostFragment.class);
        assertEquals("【Buying】Jeep wanted", rowText(R.id.my_post_fragment_listview, 0, R.id.my_post_layout_title));
    }

    @Test
    public void expiredSessionOnTheProfileScreenSavesNothingAndGoesHome() throws Exception {
        openProfileAsAlice();
        // The password change ends alice's session on the server before she edits her sign.
        resetPasswordElsewhere("13800000001", "secret9");

        click(R.id.user_fragment_sign_row);
        idle(50);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.base_edit_fragment_content)).setText("Lost");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(R.id.user_fragment_commit);
        // The commit must fail with base_login_error, drop the user and go home, with no success
        // toast. Logging in with the new password then shows that the server kept the old sign.
        waitFor(() -> LocalDataBuffer.getInstance().getUser() == null);
        assertEquals(string(R.string.base_login_error), dialogMessage());
        waitForTop(HomeFragment.class);
        assertFalse(string(R.string.user_fragment_message_commit_success).equals(ShadowToast.getTextOfLatestToast()));
        User again = call(new LoginRequest("alice", "secret9", "")).getUser();
        assertFalse("Lost".equals(call(new UserInfoRequest(again.getUid())).getUserInfo().getSign()));
    }

    @Test
    public void followingFromAThreadWhileLoggedOutAsksForLoginAndSendsNothing() throws Exception {
        User bob = register("bob", "13800000002", "secret2");
        call(new NewPostRequest("Jeep wanted", "Any colour", "", "102", bob.getToken(), "2"));
        launch();
        waitForTop(HomeFragment.class);
        // The home page fills its thread slots after the first load, so the first slot has to be
        // visible before it is clicked.
        waitFor(() -> view(R.id.home_post_0).getVisibility() == View.VISIBLE);
        view(R.id.home_post_0).performClick();
        // The condition idles on each poll, because the detail page and its avatar view only
        // appear after more main-thread work.
        waitFor(() -> {
            idle(20);
            return top() instanceof PostDetailFragment && view(R.id.post_detail_avatar) != null;
        });
        view(R.id.post_detail_avatar).performClick();
        waitForTop(OtherUserFragment.class);
        waitFor(() -> "bob".equals(text(R.id.other_user_fragment_user_name)));
        // While logged out, like redirects to login, and bob's fan list on the server must stay
        // empty.
        click(R.id.other_user_fragment_like_btn);
        waitForTop(LoginFragment.class);
        assertTrue(call(new MyFansRequest(bob.getToken())).getOtherUserInfos().isEmpty());
    }

    /** Waits until the image view shows the bitmap the image loader loaded from the URL. */
    private void waitForImage(int imageId, String url) throws Exception {
        // Compares the exact Bitmap object. A placeholder, or a bitmap loaded from another URL,
        // keeps the wait going.
        waitFor(() -> {
            Drawable shown = ((ImageView) view(imageId)).getDrawable();
            return shown instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                    ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) shown).getBitmap());
        });
    }

    private void signIn(String account, String pass) throws Exception {
        launchLoggedIn(account, pass);
        // The profile reaching the buffer marks the end of the login sync, and the tests read from
        // it after this point.
        waitFor(() -> LocalDataBuffer.getInstance().getUserInfo() != null);
    }

    /** Registers alice, who signs in and opens her profile page. */
    private User openProfileAsAlice() throws Exception {
        User alice = register("alice", "13800000001", "secret1");
        signIn("alice", "secret1");
        openCentre();
        click(R.id.center_fragment_user);
        waitForTop(UserFragment.class);
        return alice;
    }

    private void openCentre() throws Exception {
        activity.findViewById(R.id.footer_center).performClick();
        waitForTop(CenterFragment.class);
        // The short idle lets the centre page finish its first layout before any row is clicked.
        idle(50);
    }

    /**
     * Every confirmation uses the same warning dialog, so the title must be base_warning and the
     * content the expected text before OK is clicked.
     */
    private void confirm(String content) {
        idle(50);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.base_warning), ((TextView) dialog.findViewById(R.id.tv_confirm_title)).getText().toString());
        assertEquals(content, ((TextView) dialog.findViewById(R.id.tv_confirm_content)).getText().toString());
        dialog.findViewById(R.id.tv_confirm_ok).performClick();
    }

    private View row(int listId, int i) throws Exception {
        // Waits until the adapter holds the row, no layout is pending and the child view exists.
        // Only rows on screen exist as children.
        waitFor(() -> {
            ListView list = (ListView) view(listId);
            return rows(listId) > i && !list.isLayoutRequested() && list.getChildCount() > i + list.getHeaderViewsCount();
        });
        ListView list = (ListView) view(listId);
        // Header views come first among the children, so data row i sits at i plus the header
        // count.
        return list.getChildAt(i + list.getHeaderViewsCount());
    }

    private int rows(int listId) {
        idle(20);
        ListView list = (ListView) view(listId);
        // getCount includes headers and footers, so they are subtracted. For example, three users
        // with one header give a count of 4, and this returns 3.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private String rowText(int listId, int i, int textId) throws Exception {
        return text(row(listId, i), textId);
    }
}
