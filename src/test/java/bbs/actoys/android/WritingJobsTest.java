/*
 * Drives the app's writing features end to end under Robolectric against the test server: replies
 * with text, photos and quotes, editing replies and threads, new threads, favourites, shrinking of
 * large photos, the new-thread form's checks and the login gate. Each test seeds data with API
 * requests through call, starts the app, taps views by id and polls with waitFor until the
 * asynchronous screen catches up. It then checks both the screen and the server's state through
 * further requests. Photo picking is played by the Gallery provider, registered under the media
 * authority, and by deliver, which hands the picker's result back to the activity. bobsThread sets
 * the shared bob field that later steps use.
 */
package bbs.actoys.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bbs.actoys.android.adapter.NewPostImageAdapter;
import bbs.actoys.android.adapter.PostDetailAdapter;
import bbs.actoys.android.api.request.board.FavoriteBoardRequest;
import bbs.actoys.android.api.request.post.FavoritePostRequest;
import bbs.actoys.android.api.request.post.NewPostRequest;
import bbs.actoys.android.api.request.post.PostDetailRequest;
import bbs.actoys.android.api.request.post.PostListRequest;
import bbs.actoys.android.api.request.post.ReplyPostRequest;
import bbs.actoys.android.api.request.post.ReplyRequest;
import bbs.actoys.android.api.request.post.UploadPostImageRequest;
import bbs.actoys.android.db.ActoysDB;
import bbs.actoys.android.fragment.HomeFragment;
import bbs.actoys.android.fragment.LoginFragment;
import bbs.actoys.android.fragment.post.NewPostFragment;
import bbs.actoys.android.fragment.post.PostDetailFragment;
import bbs.actoys.android.fragment.post.PostFragment;
import bbs.actoys.android.model.Post;
import bbs.actoys.android.model.PostContent;
import bbs.actoys.android.model.PostContentType;
import bbs.actoys.android.model.Reply;
import bbs.actoys.android.model.User;
import bbs.actoys.android.ui.DropDownListView;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

/** A tall screen, so that every reply row of a thread is laid out at once. */
@Config(qualifiers = "h1600dp")
public class WritingJobsTest extends JobTestBase {

    /** Stands in for the system gallery: resolves a picked Uri to the file in its data column. */
    public static class Gallery extends ContentProvider {
        /**
         * Shared between the provider and the tests. Each gallery test sets it just before
         * delivering a picked Uri; query returns it whatever Uri is asked, so the Uri's trailing
         * id is never read.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        /**
         * Projection, selection and order are ignored: the cursor always has the single DATA
         * column and exactly one row, so a caller moving to the first row and reading DATA gets
         * path.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert gives no Uri, and delete and update report zero rows
         * changed.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Set only by bobsThread, so it is null in tests that never call it and must be read only
     * after that call.
     */
    private User bob;

    @Test
    public void replyWithTextAndImageThenQuoteAReply() throws Exception {
        String tid = bobsThread();
        File bobsPhoto = writeImage(File.createTempFile("pic", ".jpg"), 4, 3);
        // The upload takes a list of files, bob's token and board 102; the aid of its single
        // result is passed to the reply so that bob's reply carries an image part.
        String aid = call(new UploadPostImageRequest(new ArrayList<>(Arrays.asList(bobsPhoto)), bob.getToken(), "102")).getResults().get(0).getAid();
        call(new ReplyPostRequest(tid, "Still available?", aid, null, bob.getToken()));
        // account keeps alice's login, so the app logs her in by itself at launch.
        start(account("alice", "13800000001"));
        openThread(1);

        // With the reply box still empty, sending shows a dialog with the reply_null message
        // instead of posting.
        click(R.id.post_detail_fragment_reply_send);
        assertEquals(string(R.string.post_detail_fragment_message_reply_null), dialogMessage());

        // The edit-mode switch reveals the photo row that openPicker taps.
        click(R.id.post_detail_fragment_edit_mode_switch);
        assertEquals(View.VISIBLE, view(R.id.post_detail_fragment_photo_row).getVisibility());
        Robolectric.buildContentProvider(Gallery.class).create("media");
        Gallery.path = writeImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery/toy.jpg"), 40, 30).getPath();
        // Entry 1 is the gallery, which starts an ACTION_PICK activity.
        IntentForResult started = openPicker(R.id.post_detail_fragment_photo_list, 1);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        deliver(started, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The photo list keeps the file path that Gallery returned, not the content Uri that was
        // delivered.
        assertEquals(Gallery.path, photos(R.id.post_detail_fragment_photo_list).get(0).getImagePath());
        type(R.id.post_detail_fragment_reply, "Yes, with photo");
        click(R.id.post_detail_fragment_reply_send);
        waitForToast(R.string.new_post_fragment_message_reply_success);
        // Two text rows are expected: bob's reply and alice's new one.
        waitFor(() -> replyTexts().size() == 2);
        assertEquals("Yes, with photo", replyTexts().get(1));
        assertTrue(replyRows().get(1).findViewById(R.id.post_detail_content_image) != null);
        // The server's copy of alice's reply holds the photo as its second content part.
        ArrayList<PostContent> sent = replies(tid).get(1).getContents();
        assertEquals(PostContentType.images, sent.get(1).getType());

        View first = replyRows().get(0);
        // The menu on bob's row makes the next reply quote him, which the box shows as the hint
        // "@bob".
        assertTrue(first.findViewById(R.id.reply_item_menu).performClick());
        assertEquals("@bob", ((TextView) view(R.id.post_detail_fragment_reply)).getHint().toString());
        type(R.id.post_detail_fragment_reply, "I'll take it");
        click(R.id.post_detail_fragment_reply_send);
        waitForToast(R.string.new_post_fragment_message_reply_success);
        waitFor(() -> replyRows().size() == 3);
        assertEquals("I'll take it", replyTexts().get(2));
        // The third reply is alice's; it starts with a quote part holding bob's text and has
        // exactly two parts in all.
        Reply quoting = replies(tid).get(2);
        assertEquals(PostContentType.quote, quoting.getContents().get(0).getType());
        assertEquals("alice", quoting.getAuthor());
        assertTrue(quoting.getContents().get(0).getContent().contains("Still available?"));
        assertEquals(2, quoting.getContents().size());
    }

    @Test
    public void editMyOwnRecentReply() throws Exception {
        String tid = bobsThread();
        User alice = account("alice", "13800000001");
        // Alice replies before bob, so row 0 is hers and row 1 is his.
        call(new ReplyPostRequest(tid, "Is it boxed?", "", null, alice.getToken()));
        call(new ReplyPostRequest(tid, "Yes", "", null, bob.getToken()));
        start(alice);
        openThread(2);
        // Only the viewer's own reply shows an edit button; bob's row hides it.
        assertEquals(View.GONE, replyRows().get(1).findViewById(R.id.reply_item_edit).getVisibility());
        View edit = replyRows().get(0).findViewById(R.id.reply_item_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // Editing copies the reply's text into the box and relabels the send button with
        // base_edit.
        assertTrue(edit.performClick());
        assertEquals("Is it boxed?", text(R.id.post_detail_fragment_reply));
        assertEquals(string(R.string.base_edit), text(R.id.post_detail_fragment_reply_send));

        type(R.id.post_detail_fragment_reply, "Is it still boxed?");
        click(R.id.post_detail_fragment_reply_send);
        waitForToast(R.string.new_post_fragment_message_reply_edit_success);
        // The edit replaces alice's text in place: the order stays alice then bob, and the server
        // still holds two replies, not a new third one.
        waitFor(() -> replyTexts().equals(Arrays.asList("Is it still boxed?", "Yes")));
        List<Reply> replies = replies(tid);
        assertEquals(2, replies.size());
        assertEquals("Is it still boxed?", replies.get(0).getContents().get(0).getContent());

        // A reply with no author id, such as a guest's, is shown with nothing to edit.
        Reply guest = new Reply();
        PostContent text = new PostContent();
        text.setType(PostContentType.text);
        text.setContent("Hi from a guest");
        guest.setContents(new ArrayList<>(Arrays.asList(text)));
        guest.setFromMob("1");
        // The guest reply is added to the adapter directly, bypassing the server;
        // notifyDataSetChanged is needed before a row for it is laid out.
        PostDetailAdapter adapter = (PostDetailAdapter) ((RecyclerView) view(R.id.post_detail_fragment_list)).getAdapter();
        adapter.addReply(new ArrayList<>(Arrays.asList(guest)));
        adapter.notifyDataSetChanged();
        waitFor(() -> replyTexts().size() == 3);
        assertEquals("Hi from a guest", replyTexts().get(2));
        assertEquals(View.GONE, replyRows().get(2).findViewById(R.id.reply_item_edit).getVisibility());
    }

    @Test
    public void postNewThreadWithTypeTitleContentAndPhoto() throws Exception {
        start(account("alice", "13800000001"));
        openNewThread();
        // List position 1 shows "Buying" and reaches the server as type "2"; in editMyOwnThread
        // position 2 is stored as "3".
        chooseType(1);
        assertEquals("Buying", text(R.id.new_post_fragment_type));
        type(R.id.new_post_fragment_title, "Wanted: red robot");
        type(R.id.new_post_fragment_content, "Any condition");
        click(R.id.new_post_fragment_edit_mode_switch);
        // Entry 0 is the camera: an ACTION_IMAGE_CAPTURE intent whose EXTRA_OUTPUT Uri names the
        // file the app expects the photo in.
        IntentForResult camera = openPicker(R.id.new_post_fragment_photo_list, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera by writing a 40×30 image to that path and returning no data
        // Intent, so the app must find the photo at the output path.
        writeImage(new File(output.getPath()), 40, 30);
        deliver(camera, null);
        assertEquals(output.getPath(), photos(R.id.new_post_fragment_photo_list).get(0).getImagePath());

        click(R.id.header_post_send);
        waitForToast(R.string.new_post_fragment_message_success);
        // A successful post returns to the board's thread list.
        waitForTop(PostFragment.class);
        // The new thread is the only one on page 1 of board 102, so it is the first.
        Post post = call(new PostListRequest("102", 1)).getPosts().get(0);
        assertEquals("Wanted: red robot", post.getSubject());
        assertEquals("2", post.getType());
        // The thread's text is content part 0 and the photo is part 1.
        List<PostContent> contents = call(new PostDetailRequest(null, post.getTid())).getPost().getContents();
        assertEquals("Any condition", contents.get(0).getContent());
        assertEquals(PostContentType.images, contents.get(1).getType());
    }

    @Test
    public void editMyOwnThread() throws Exception {
        User alice = account("alice", "13800000001");
        // Type "1" is shown as "Selling" once the editor opens.
        call(new NewPostRequest("Robot for sale", "Mint in box", "", "102", alice.getToken(), "1"));
        start(alice);
        openThread(0);
        click(R.id.post_detail_edit);
        // Editing opens the new-thread page filled from the thread, with the send button
        // relabelled base_edit.
        waitForTop(NewPostFragment.class);
        assertEquals("Robot for sale", text(R.id.new_post_fragment_title));
        assertEquals("Mint in box", text(R.id.new_post_fragment_content));
        assertEquals(string(R.string.base_edit), text(R.id.header_post_send));
        // The type label is set only after the board's types load, so it is polled rather than
        // read at once.
        waitFor(() -> "Selling".equals(text(R.id.new_post_fragment_type)));

        type(R.id.new_post_fragment_title, "Robot for swap");
        chooseType(2);
        click(R.id.header_post_send);
        waitForToast(R.string.new_post_fragment_message_edit_success);
        // Saving an edit returns to the thread's detail page, not the board.
        waitForTop(PostDetailFragment.class);
        Post post = call(new PostListRequest("102", 1)).getPosts().get(0);
        assertEquals("Robot for swap", post.getSubject());
        assertEquals("3", post.getType());

        // With the server gone the board's details never come, and sending says so.
        server.stop();
        click(R.id.post_detail_edit);
        waitForTop(NewPostFragment.class);
        // Reopening the editor with no server shows an alert once the board details fail;
        // dismissing it means the wait below passes only when sending shows a dialog again.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(R.id.header_post_send);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Sending fails without leaving the editor.
        assertTrue(top() instanceof NewPostFragment);
    }

    @Test
    public void favouriteAndUnfavouriteABoardAndAThread() throws Exception {
        String tid = bobsThread();
        // One reply, so the thread opens with one reply row.
        call(new ReplyPostRequest(tid, "Still available?", "", null, bob.getToken()));
        User alice = start(account("alice", "13800000001"));
        // The logged-in user's uid keys the favourites kept in the local ActoysDB.
        String uid = LocalDataBuffer.getInstance().getUser().getUid();
        ActoysDB db = ActoysDB.getInstance(activity);

        openBoard("Trading Post");
        // A board not yet favoured shows only the add button.
        assertEquals(View.GONE, view(R.id.header_del_favorite).getVisibility());
        click(R.id.header_add_favorite);
        waitForToast(R.string.post_fragment_favorite_add_success);
        // Adding records the favourite both in the local database and on the server, and swaps the
        // header buttons.
        assertTrue(db.isFavoriteBoard(uid, "102"));
        assertEquals(View.GONE, view(R.id.header_add_favorite).getVisibility());
        assertEquals("102", call(new FavoriteBoardRequest(alice.getToken())).getBoards().get(0).getFid());
        click(R.id.header_del_favorite);
        waitForToast(R.string.post_fragment_favorite_remove_success);
        assertFalse(db.isFavoriteBoard(uid, "102"));
        assertEquals(View.VISIBLE, view(R.id.header_add_favorite).getVisibility());
        assertTrue(call(new FavoriteBoardRequest(alice.getToken())).getBoards().isEmpty());

        click(R.id.header_back);
        waitForTop(HomeFragment.class);
        // bob's thread is the only one, so it fills the first home slot; it has one reply.
        openThread(1);
        click(R.id.header_add_favorite);
        waitForToast(R.string.post_detail_fragment_message_add_favorite_success);
        assertTrue(db.isFavoritePost(uid, tid));
        assertEquals(View.VISIBLE, view(R.id.header_del_favorite).getVisibility());
        assertEquals(tid, call(new FavoritePostRequest(alice.getToken())).getPosts().get(0).getTid());
        click(R.id.header_del_favorite);
        waitForToast(R.string.post_detail_fragment_message_delete_favorite_success);
        assertFalse(db.isFavoritePost(uid, tid));
        // After removal the add button shows again and both the local database and the server
        // lists are empty.
        assertEquals(View.VISIBLE, view(R.id.header_add_favorite).getVisibility());
        assertTrue(call(new FavoritePostRequest(alice.getToken())).getPosts().isEmpty());
    }

    @Test
    public void pickedLargePhotoIsShrunkBeforeUse() throws Exception {
        start(account("alice", "13800000001"));
        openNewThread();
        click(R.id.new_post_fragment_edit_mode_switch);
        // A 2600×1400 photo, picked from the gallery below.
        File big = writeImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery/big.jpg"), 2600, 1400);
        assertTrue(big.length() > 1363148);
        Robolectric.buildContentProvider(Gallery.class).create("media");
        Gallery.path = big.getPath();
        deliver(openPicker(R.id.new_post_fragment_photo_list, 1),
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        // The scale_image_doing toast shows right after delivery while the shrinking goes on, so
        // the photo list is polled until the picture arrives.
        assertEquals(string(R.string.scale_image_doing), ShadowToast.getTextOfLatestToast());
        waitFor(() -> photos(R.id.new_post_fragment_photo_list).size() == 1);

        String shrunk = photos(R.id.new_post_fragment_photo_list).get(0).getImagePath();
        // The shrunk copy is written under AppUtils.getCacheDir() with the picked file's name
        // kept.
        assertEquals(AppUtils.getCacheDir() + "big.jpg", shrunk);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without decoding
        // the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shrunk, size);
        // 2600×1400 becomes 1300×700: both sides are halved, so the aspect ratio is kept.
        assertEquals(1300, size.outWidth);
        assertEquals(700, size.outHeight);
    }

    @Test
    public void newThreadPageChecksTypeTitleContentAndFailedUpload() throws Exception {
        start(account("alice", "13800000001"));
        openNewThread();
        // The form checks type, then title, then content; each send shows the message for the
        // first missing field only.
        click(R.id.header_post_send);
        assertEquals(string(R.string.new_post_fragment_message_type_null), dialogMessage());
        chooseType(0);
        click(R.id.header_post_send);
        assertEquals(string(R.string.new_post_fragment_message_title_null), dialogMessage());
        type(R.id.new_post_fragment_title, "Robot for sale");
        click(R.id.header_post_send);
        assertEquals(string(R.string.new_post_fragment_message_content_null), dialogMessage());

        type(R.id.new_post_fragment_content, "Mint in box");
        click(R.id.new_post_fragment_edit_mode_switch);
        IntentForResult camera = openPicker(R.id.new_post_fragment_photo_list, 0);
        // The camera's output file is created empty, with its folders, so the picture is listed
        // but its upload fails.
        File empty = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        empty.getParentFile().mkdirs();
        new FileOutputStream(empty).close();
        deliver(camera, null);
        assertEquals(1, photos(R.id.new_post_fragment_photo_list).size());
        click(R.id.header_post_send);
        // After the failed upload the editor stays on top and no thread reaches the server.
        waitForToast(R.string.new_post_fragment_message_image_upload_failed);
        assertTrue(top() instanceof NewPostFragment);
        assertTrue(call(new PostListRequest("102", 1)).getPosts().isEmpty());
    }

    @Test
    public void writingNeedsLogin() throws Exception {
        bobsThread();
        // bobsThread keeps no login, so the app starts logged out.
        launch();
        waitForTop(HomeFragment.class);
        openBoard("Trading Post");
        // Logged out, the board shows neither favourite button.
        assertEquals(View.GONE, view(R.id.header_add_favorite).getVisibility());
        assertEquals(View.GONE, view(R.id.header_del_favorite).getVisibility());
        // Starting a thread while logged out opens the login page instead.
        click(R.id.header_add_post);
        waitForTop(LoginFragment.class);

        click(R.id.header_back);
        waitForTop(PostFragment.class);
        click(R.id.header_back);
        waitForTop(HomeFragment.class);
        openThread(0);
        assertEquals(View.GONE, view(R.id.header_add_favorite).getVisibility());
        // Sending a reply while logged out also leads to the login page.
        type(R.id.post_detail_fragment_reply, "Me too");
        click(R.id.post_detail_fragment_reply_send);
        waitForTop(LoginFragment.class);
    }

    // ---- helpers

    /** Bob registers and opens a thread in Trading Post; returns its tid. */
    private String bobsThread() throws Exception {
        bob = register("bob", "13800000002", "secret2");
        // Type "1" in board 102, shown later as "Selling".
        call(new NewPostRequest("Robot for sale", "Mint in box", "", "102", bob.getToken(), "1"));
        // The thread is the only one on the board's first page, so it is the first.
        return call(new PostListRequest("102", 1)).getPosts().get(0).getTid();
    }

    /** Registers the user and keeps the login, so that the app logs in by itself when it starts. */
    private User account(String name, String mobile) throws Exception {
        User user = register(name, mobile, "secret");
        keepLogin(name, "secret");
        return user;
    }

    /**
     * Waiting for LocalDataBuffer's user info makes the automatic login finish before the test
     * acts on the home page.
     */
    private User start(User user) throws Exception {
        launch();
        waitFor(() -> LocalDataBuffer.getInstance().getUserInfo() != null);
        waitForTop(HomeFragment.class);
        return user;
    }

    /** Opens the first thread on the home page and waits for it and its replies. */
    private void openThread(int replies) throws Exception {
        waitFor(() -> view(R.id.home_post_0).getVisibility() == View.VISIBLE);
        click(R.id.home_post_0);
        waitForTop(PostDetailFragment.class);
        // The title view and the expected count of reply rows are both needed before the page is
        // treated as loaded.
        waitFor(() -> view(R.id.post_detail_title) != null && replyRows().size() == replies);
    }

    /** Opens a board from the home page's board list. */
    private void openBoard(String name) throws Exception {
        // The home board list fills asynchronously, so it is polled until the named row exists.
        waitFor(() -> boardRow(name) != null);
        assertTrue(boardRow(name).performClick());
        waitForTop(PostFragment.class);
        idle(50);
    }

    /**
     * Scans only the children currently in the list and returns null when no name matches.
     */
    private View boardRow(String name) {
        ViewGroup boards = (ViewGroup) view(R.id.home_page_fragment_my_favorites_list);
        for (int i = 0; i < boards.getChildCount(); i++) {
            if (name.equals(text(boards.getChildAt(i), R.id.home_page_list_board_name))) return boards.getChildAt(i);
        }
        return null;
    }

    /** Opens the new-thread page of Trading Post and waits for its topic types. */
    private void openNewThread() throws Exception {
        openBoard("Trading Post");
        click(R.id.header_add_post);
        waitForTop(NewPostFragment.class);
        // chooseType reads the type list, so this waits until the DropDownListView reports its
        // data as set.
        waitFor(() -> ((DropDownListView) view(R.id.new_post_fragment_type)).isDataSetted());
    }

    private void chooseType(int position) {
        assertTrue(view(R.id.new_post_fragment_type).performClick());
        // Tapping the type view opens a dialog whose list is found by id; performItemClick gets a
        // row built by the adapter and uses the position also as the row id.
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dropdown_list);
        types.performItemClick(types.getAdapter().getView(position, null, types), position, position);
    }

    private List<PostContent> photos(int photoList) {
        // The PostContent parts held by the photo list's adapter, one per picked picture, each
        // with its image path.
        return ((NewPostImageAdapter) ((RecyclerView) view(photoList)).getAdapter()).getImages();
    }

    private List<Reply> replies(String tid) throws Exception {
        // Page 1 of the thread's replies, straight from the server.
        return call(new ReplyRequest(tid, null, 1)).getReplies();
    }

    private List<View> replyRows() {
        idle(20);
        // Only children holding reply_item_content count as reply rows; other children of the list
        // are skipped.
        ViewGroup list = (ViewGroup) view(R.id.post_detail_fragment_list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.reply_item_content) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The last text part of each reply row as the screen shows it. */
    private List<String> replyTexts() {
        List<String> texts = new ArrayList<>();
        for (View row : replyRows()) {
            ViewGroup content = (ViewGroup) row.findViewById(R.id.reply_item_content);
            // A row with no text part gives an empty string; with several, the last one wins.
            String text = "";
            for (int i = 0; i < content.getChildCount(); i++) {
                TextView part = (TextView) content.getChildAt(i).findViewById(R.id.post_detail_content_text);
                if (part != null) text = part.getText().toString();
            }
            texts.add(text);
        }
        return texts;
    }

    /** Taps the photo row's add item and the dialog entry (0 camera, 1 gallery); returns what the app started. */
    private IntentForResult openPicker(int photoList, int which) {
        idle(20);
        assertTrue(view(photoList).findViewById(R.id.new_post_image_add).performClick());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        // The activity the app started for a result after the tap, which deliver later answers.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Hands the picker's result back as the system does. */
    private void deliver(IntentForResult started, Intent data) {
        // Always RESULT_OK; the camera passes null data, the gallery a Uri.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        idle(50);
    }
}
