/*
 * Robolectric tests that drive the app's reading screens against a test forum server: the home
 * page, thread and board search, the board directory and its cached board table, a board's thread
 * tabs, and the thread reader. Each test first seeds the server through direct API calls, such as
 * posting threads, replies, favorites and image uploads, and only then launches the activity. It
 * then walks the UI the way a user would and checks rows, titles and visibility. Most UI work is
 * asynchronous, so steps wait with polling conditions or short idles before asserting. The private
 * helpers wrap repeated lookups and navigation so that each test reads as a user journey.
 */
package bbs.actoys.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import bbs.actoys.android.api.request.ApiRequest;
import bbs.actoys.android.api.request.board.GetBoardListRequest;
import bbs.actoys.android.api.request.post.AddFavoritePostRequest;
import bbs.actoys.android.api.request.post.PostTypeRequest;
import bbs.actoys.android.api.request.post.ReplyPostRequest;
import bbs.actoys.android.api.request.post.UploadPostImageRequest;
import bbs.actoys.android.db.ActoysDB;
import bbs.actoys.android.fragment.HomeFragment;
import bbs.actoys.android.fragment.HomeSearchFragment;
import bbs.actoys.android.fragment.board.BoardFragment;
import bbs.actoys.android.fragment.board.BoardSearchFragment;
import bbs.actoys.android.fragment.post.PostFragment;
import bbs.actoys.android.model.FontSize;
import bbs.actoys.android.model.Post;
import bbs.actoys.android.model.PostType;
import bbs.actoys.android.model.User;
import bbs.actoys.android.utils.AppConstants;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.DefensiveURLSpan;

public class ReadingJobsTest extends JobTestBase {

    private User alice, bob;

    /**
     * Registers two accounts; the tests use the first as the author and the second as a reader who
     * replies and adds favorites, so every test that posts must call this before anything else.
     */
    private void users() throws Exception {
        alice = register("alice", "13800000001", "secret1");
        bob = register("bob", "13800000002", "secret2");
    }

    private String upload(User u, String fid) throws Exception {
        // A small 4 by 3 image in a temp file is enough to be accepted as an attachment.
        File f = writeImage(File.createTempFile("pic", ".jpg"), 4, 3);
        // Uploads that single file and returns the attachment id of the first result, which is
        // then passed as the image argument when posting a thread.
        return call(new UploadPostImageRequest(new ArrayList<>(Arrays.asList(f)), u.getToken(), fid)).getResults().get(0).getAid();
    }

    /** Launches, and opens the thread with this subject from the home page's communication tab. */
    private void openThreadFromHome(final String subject) throws Exception {
        // The polling condition re-reads the first home row on each check, because the
        // communication list fills in asynchronously after the tab click.
        launch();
        waitForTop(HomeFragment.class);
        view(R.id.home_page_fragment_home_communication_rb).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return subject.equals(title(view(R.id.home_post_0)));
            }
        });
        click(R.id.home_post_0);
        waitForThread(subject);
    }

    /**
     * Reads the title text from a thread row, whether it is a list row, a home slot or a pinned
     * header child.
     */
    private String title(View row) {
        return text(row, R.id.post_item_title);
    }

    private String boardName(ListView list, int i) {
        return text(row(list, i), R.id.board_item_name);
    }

    /** Scrolls a paged list to its end and lets it come to rest, as a fling does. */
    /** Taps tab i of a tab strip; returns the view of the page it shows. */
    private View tab(int stripId, int pagerId, int i) throws Exception {
        ((ViewGroup) ((ViewGroup) view(stripId)).getChildAt(0)).getChildAt(i).performClick();
        // Lets the pager settle after the tab click before its current item is checked.
        idle(300);
        // Fails fast if the tap did not move the pager to page i.
        assertEquals(i, ((ViewPager) view(pagerId)).getCurrentItem());
        // Finds the page by the tag a FragmentPagerAdapter gives its child fragments, which is
        // built from the pager id and position, so the page must already have been created.
        return top().getChildFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + i).getView();
    }

    private String tabTitle(int stripId, int i) {
        return ((TextView) ((ViewGroup) ((ViewGroup) view(stripId)).getChildAt(0)).getChildAt(i)).getText().toString();
    }

    private void waitForBoard(String name) throws Exception {
        // A board opens as a PostFragment whose header shows the board name.
        waitForTop(PostFragment.class);
        assertEquals(name, text(R.id.header_title));
    }

    private void waitForBoardCache() throws Exception {
        // Asks the server how many boards exist, then polls until the local table for the no-user
        // id holds the same count, meaning the background cache fill has finished.
        final int all = call(new GetBoardListRequest(null)).getBoards().size();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ActoysDB.getInstance(activity).getBoards(AppConstants.NO_USER_ID).size() == all;
            }
        });
    }

    @Test
    public void homeShowsBannerThreadTabsAndBoardsThatOpenTheirPages() throws Exception {
        users();
        // Only this thread carries an uploaded image, and it is the one favorited below, so it is
        // expected as the only banner page and on the essence tab.
        String banner = postThread(alice, "2011", "Tank photo", "Look", upload(alice, "2011"), "0");
        postThread(alice, "102", "Robot for sale", "Mint in box", "", "1");
        String chat = postThread(alice, "103", "Trains talk", "Who has trains?", "", "0");
        call(new ReplyPostRequest(chat, "Me", "", null, bob.getToken()));
        call(new AddFavoritePostRequest(bob.getToken(), banner));
        launch();
        waitForTop(HomeFragment.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.home_post_0).getVisibility() == View.VISIBLE;
            }
        });
        // The default home tab lists only the thread posted with type "1", and its title comes
        // back with a prefix added.
        assertEquals("【Selling】Robot for sale", title(view(R.id.home_post_0)));
        assertEquals(View.GONE, view(R.id.home_post_1).getVisibility());
        view(R.id.home_page_fragment_home_communication_rb).performClick();
        assertEquals("Trains talk", title(view(R.id.home_post_0)));
        // Slot 2 holds the oldest of the three threads, which places them newest first.
        assertEquals("Tank photo", title(view(R.id.home_post_2)));
        view(R.id.home_page_fragment_hottest_rb).performClick();
        // The replied-to thread is the only one on the hottest tab.
        assertEquals("Trains talk", title(view(R.id.home_post_0)));
        assertEquals(View.GONE, view(R.id.home_post_1).getVisibility());
        view(R.id.home_page_fragment_home_essence_rb).performClick();
        assertEquals("Tank photo", title(view(R.id.home_post_0)));
        click(R.id.home_post_0);
        waitForThread("Tank photo");
        back();

        waitForTop(HomeFragment.class);
        ViewPager pager = (ViewPager) view(R.id.image_home_header);
        // One banner page, from the single thread that has an image.
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        waitForThread("Tank photo");
        back();

        waitForTop(HomeFragment.class);
        // The boards section shows the push-forums title, and its first entry is the board the
        // image thread was posted to.
        assertEquals(string(R.string.home_fragment_push_forums), text(R.id.home_page_fragment_my_favorites_title));
        ViewGroup boards = (ViewGroup) view(R.id.home_page_fragment_my_favorites_list);
        assertEquals("Action Figures", ((TextView) boards.getChildAt(0).findViewById(R.id.home_page_list_board_name)).getText().toString());
        boards.getChildAt(0).performClick();
        // Lets the click's fragment transaction run before the board header is checked.
        idle(300);
        waitForBoard("Action Figures");

        // A board with no pinned threads shows no header, also after coming back to it.
        final ListView threads = (ListView) tab(R.id.post_fragment_list_tab, R.id.post_fragment_list_pager, 0).findViewById(R.id.post_list);
        // Waits for both conditions together, since the row can arrive before the header state is
        // final.
        waitFor(() -> threads.getHeaderViewsCount() == 0 && rows(threads) == 1);
        row(threads, 0).performClick();
        idle(300);
        waitForThread("Tank photo");
        back();
        waitForBoard("Action Figures");
        // Looks the page up again, because after going back the board's views are rebuilt.
        assertEquals(0, ((ListView) tab(R.id.post_fragment_list_tab, R.id.post_fragment_list_pager, 0).findViewById(R.id.post_list)).getHeaderViewsCount());
    }

    @Test
    public void searchingThreadsByKeywordListsMatchesWithASecondPage() throws Exception {
        users();
        // Eleven matching threads fill a first page of ten plus a second page of one.
        for (int i = 1; i <= 11; i++) postThread(alice, "103", "Robot " + i, "Tin toy", "", "0");
        postThread(alice, "103", "Train set", "Wooden", "", "0");
        launch();
        waitForTop(HomeFragment.class);
        click(R.id.home_page_fragment_row);
        waitForTop(HomeSearchFragment.class);
        type(R.id.home_fragment_search_et, "robot");
        ((EditText) view(R.id.home_fragment_search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = (ListView) view(R.id.home_fragment_search_result_list);
        waitForRows(list, 10);
        // Matches are listed newest first, so the last thread posted comes first.
        assertEquals("Robot 11", title(row(list, 0)));
        // Scrolling to the end triggers the next page load, which brings the total to eleven.
        scrollToEnd(list);
        waitForRows(list, 11);
        assertEquals("Robot 1", title(row(list, 10)));
        // A new search while the next page is still loading lists the new matches alone.
        scrollToEnd(list);
        type(R.id.home_fragment_search_et, "train");
        ((EditText) view(R.id.home_fragment_search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows(list, 1);
        assertEquals("Train set", title(row(list, 0)));
        row(list, 0).performClick();
        idle(300);
        waitForThread("Train set");
    }

    @Test
    public void searchWithAnEmptyKeywordOrNoMatchShowsTheEmptyView() throws Exception {
        users();
        postThread(alice, "103", "Robot", "Tin toy", "", "0");
        launch();
        waitForTop(HomeFragment.class);
        click(R.id.home_page_fragment_row);
        waitForTop(HomeSearchFragment.class);
        // Both an empty keyword and one with no match must show the empty view; each pass then
        // searches "robot" to prove the list refills after being emptied.
        for (String keyword : new String[] {"", "spaceship"}) {
            type(R.id.home_fragment_search_et, keyword);
            ((EditText) view(R.id.home_fragment_search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return view(R.id.home_fragment_listview_empty).getVisibility() == View.VISIBLE;
                }
            });
            // The result list is empty as well as the empty view being visible, so stale rows from
            // the previous search are cleared.
            assertEquals(0, rows((ListView) view(R.id.home_fragment_search_result_list)));
            type(R.id.home_fragment_search_et, "robot");
            ((EditText) view(R.id.home_fragment_search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitForRows((ListView) view(R.id.home_fragment_search_result_list), 1);
        }
    }

    @Test
    public void boardDirectoryShowsRootTabsAndTheDailyCacheFillsTheBoardTable() throws Exception {
        launch();
        // No one is logged in here; launching alone fills the board table, and this wait makes
        // sure it is done before the stored time is read.
        waitForBoardCache();
        long cached = (Long) AppUtils.getUserSession(activity, "board cache time", 0L);
        // The fill stores a cache timestamp in the session, which stays 0 until then.
        assertTrue(cached > 0);
        activity.findViewById(R.id.footer_board).performClick();
        waitForTop(BoardFragment.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The directory has two root boards, each shown as its own tab.
                return ((ViewPager) view(R.id.board_fragment_list_pager)).getAdapter().getCount() == 2;
            }
        });
        assertEquals("Community", tabTitle(R.id.board_fragment_list_tab, 0));
        assertEquals("Collections", tabTitle(R.id.board_fragment_list_tab, 1));
        ListView community = (ListView) tab(R.id.board_fragment_list_tab, R.id.board_fragment_list_pager, 0).findViewById(R.id.board_fragment_list);
        // The first root has three child boards, in server order.
        assertEquals(3, rows(community));
        assertEquals("Announcements", boardName(community, 0));
        assertEquals("Chat", boardName(community, 2));
        ListView collections = (ListView) tab(R.id.board_fragment_list_tab, R.id.board_fragment_list_pager, 1).findViewById(R.id.board_fragment_list);
        assertEquals(6, rows(collections));
        assertEquals("Figures", boardName(collections, 0));
        assertEquals("Action Figures", boardName(collections, 1));
        // A root board's name is not indented, and its children are, which shows the tree inside
        // one tab.
        assertEquals(0, row(collections, 0).findViewById(R.id.board_item_name).getPaddingLeft());
        assertTrue(row(collections, 1).findViewById(R.id.board_item_name).getPaddingLeft() > 0);
        assertEquals("Trains", boardName(collections, 5));
        row(collections, 5).performClick();
        idle(300);
        waitForBoard("Trains");

        // Resuming right after the fill must not refill the cache, so the stored time is
        // unchanged.
        controller.pause().resume();
        idle(300);
        assertEquals(cached, AppUtils.getUserSession(activity, "board cache time", 0L));
        // Moves the stored time back 25 hours, which is 90,000,000 ms, more than a day, so the
        // next resume treats the cache as stale.
        AppUtils.storeUserSession(activity, "board cache time", cached - 25 * 3600 * 1000L);
        controller.pause().resume();
        idle(300);
        // The refill stores a new time no older than the first one, and the table is then full
        // again.
        assertTrue((Long) AppUtils.getUserSession(activity, "board cache time", 0L) >= cached);
        waitForBoardCache();
    }

    @Test
    public void searchingBoardsByNameUsesTheLocalTableAndOpensTheBoard() throws Exception {
        launch();
        // The table must be filled before searching, since this search reads only the local table.
        waitForBoardCache();
        activity.findViewById(R.id.footer_board).performClick();
        waitForTop(BoardFragment.class);
        click(R.id.board_fragment_search_row);
        waitForTop(BoardSearchFragment.class);
        String live = ApiRequest.baseUrl;
        // Points the API at a port nothing listens on, so results can only come from the local
        // table and any network lookup would fail.
        ApiRequest.baseUrl = "http://localhost:1";
        type(R.id.board_fragment_search_et, "Fig");
        ListView list = (ListView) view(R.id.board_fragment_search_result_list);
        // "Fig" matches a root board and one of its children, and both are listed.
        assertEquals(2, rows(list));
        assertEquals("Figures", boardName(list, 0));
        assertEquals("Action Figures", boardName(list, 1));
        assertEquals(View.GONE, view(R.id.board_fragment_listview_empty).getVisibility());
        // Restored before opening the board, which does load threads from the server.
        ApiRequest.baseUrl = live;
        row(list, 1).performClick();
        idle(300);
        waitForBoard("Action Figures");
    }

    @Test
    public void boardSearchShowsTheEmptyViewForNoMatchARootOrNoText() throws Exception {
        launch();
        waitForBoardCache();
        activity.findViewById(R.id.footer_board).performClick();
        waitForTop(BoardFragment.class);
        click(R.id.board_fragment_search_row);
        waitForTop(BoardSearchFragment.class);
        ListView list = (ListView) view(R.id.board_fragment_search_result_list);
        type(R.id.board_fragment_search_et, "Mod");
        // A partial name that matches one board lists exactly that board.
        assertEquals(1, rows(list));
        // Lower-case "trains" finds nothing although a board named "Trains" exists, so matching
        // here is case-sensitive; a root board's name and an empty query also give no rows.
        for (String key : new String[] {"trains", "Community", ""}) {
            type(R.id.board_fragment_search_et, key);
            // The key is passed as the assertion message so a failure shows which query broke.
            assertEquals(key, View.VISIBLE, view(R.id.board_fragment_listview_empty).getVisibility());
            assertEquals(key, 0, rows(list));
        }
    }

    @Test
    public void boardThreadsShowPinnedLatestHotAndEssenceWithASecondPage() throws Exception {
        users();
        // Sized twelve so that thread i sits at index i; index 0 stays unused.
        String[] tids = new String[12];
        for (int i = 1; i <= 11; i++) tids[i] = postThread(alice, "103", "Chat " + i, "Hello", "", "0");
        // Threads 1 and 2 get two favorites each and thread 5 gets one, so three threads have
        // favorites and thread 7 is the only one with a reply.
        for (User u : new User[] {alice, bob}) {
            call(new AddFavoritePostRequest(u.getToken(), tids[1]));
            call(new AddFavoritePostRequest(u.getToken(), tids[2]));
        }
        call(new AddFavoritePostRequest(bob.getToken(), tids[5]));
        call(new ReplyPostRequest(tids[7], "Nice", "", null, bob.getToken()));
        launch();
        activity.findViewById(R.id.footer_board).performClick();
        waitForTop(BoardFragment.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewPager) view(R.id.board_fragment_list_pager)).getAdapter().getCount() == 2;
            }
        });
        ListView community = (ListView) tab(R.id.board_fragment_list_tab, R.id.board_fragment_list_pager, 0).findViewById(R.id.board_fragment_list);
        // The third board of the first root is the one all threads were posted to.
        row(community, 2).performClick();
        idle(300);
        waitForBoard("Chat");

        View all = tab(R.id.post_fragment_list_tab, R.id.post_fragment_list_pager, 0);
        ListView list = (ListView) all.findViewById(R.id.post_list);
        waitForRows(list, 10);
        // Pinned threads appear as children of a header container above the list rather than as
        // list rows.
        final ViewGroup pinned = (ViewGroup) all.findViewById(R.id.post_header_visible);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pinned.getChildCount() == 2;
            }
        });
        // Compared as sets, because this test does not fix the order of the two pinned threads.
        assertEquals(new HashSet<>(Arrays.asList("Chat 1", "Chat 2")),
                new HashSet<>(Arrays.asList(title(pinned.getChildAt(0)), title(pinned.getChildAt(1)))));
        scrollToEnd(list);
        waitForRows(list, 11);
        // A refresh while the next page is still loading shows the first page again.
        scrollToEndThenRefresh(list);
        waitForRows(list, 10);
        scrollToEnd(list);
        waitForRows(list, 11);

        // The second tab lists newest first over two pages, like the search results.
        list = (ListView) tab(R.id.post_fragment_list_tab, R.id.post_fragment_list_pager, 1).findViewById(R.id.post_list);
        waitForRows(list, 10);
        assertEquals("Chat 11", title(row(list, 0)));
        scrollToEnd(list);
        waitForRows(list, 11);
        assertEquals("Chat 1", title(row(list, 10)));

        list = (ListView) tab(R.id.post_fragment_list_tab, R.id.post_fragment_list_pager, 2).findViewById(R.id.post_list);
        // The third tab lists only the thread that has a reply.
        waitForRows(list, 1);
        assertEquals("Chat 7", title(row(list, 0)));

        list = (ListView) tab(R.id.post_fragment_list_tab, R.id.post_fragment_list_pager, 3).findViewById(R.id.post_list);
        // The fourth tab lists the three favorited threads, with the singly favorited one last.
        waitForRows(list, 3);
        assertEquals("Chat 5", title(row(list, 2)));
        row(list, 2).performClick();
        idle(300);
        waitForThread("Chat 5");

        // Back on the board, the rebuilt list shows the pinned threads again.
        back();
        waitForBoard("Chat");
        all = tab(R.id.post_fragment_list_tab, R.id.post_fragment_list_pager, 0);
        list = (ListView) all.findViewById(R.id.post_list);
        // After going back, the header is added to the list once, not twice, and still holds both
        // pinned threads.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(2, ((ViewGroup) all.findViewById(R.id.post_header_visible)).getChildCount());
        // Both pages are still present after the rebuild.
        assertEquals(11, rows(list));
    }

    @Test
    public void readingAThreadShowsSmileysRepliesOnTwoPagesInTheChosenFontAndFollowsThreadLinks() throws Exception {
        users();
        String third = postThread(alice, "103", "Third thread", "Far away", "", "0");
        // This link uses the query form with "tid=".
        String other = postThread(alice, "103", "Other thread",
                "See <a href=\"http://bbs.forum.example/read.php?tid=" + third + "\">that</a>", "", "0");
        // This link uses the path form with "tid-" and ".html", so following both covers both
        // forms; the content also has one smiley code.
        String tid = postThread(alice, "103", "Smiley thread",
                "Hello [s:1] see <a href=\"http://bbs.forum.example/read.php?tid-" + other + ".html\">this</a>", "", "0");
        // Ten replies by the second user and one by the author give eleven replies, more than a
        // first page of ten.
        for (int i = 1; i <= 10; i++) call(new ReplyPostRequest(tid, "Reply " + i, "", null, bob.getToken()));
        call(new ReplyPostRequest(tid, "Thanks all", "", null, alice.getToken()));
        // The large font size is stored before launch so that the reader picks it up when it first
        // lays out the content.
        AppUtils.storeUserSession(RuntimeEnvironment.getApplication(), "font size", FontSize.large.getSize());
        openThreadFromHome("Smiley thread");

        TextView content = (TextView) view(R.id.post_detail_content_text);
        Spanned text = (Spanned) content.getText();
        ImageSpan[] smileys = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, smileys.length);
        // The smiley code is kept in the text and covered by an ImageSpan rather than being
        // replaced.
        assertEquals("[s:1]", text.subSequence(text.getSpanStart(smileys[0]), text.getSpanEnd(smileys[0])).toString());
        // The large size is 20 sp, converted to pixels with the test display metrics so it can be
        // compared with getTextSize.
        float large = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, content.getResources().getDisplayMetrics());
        assertEquals(large, content.getTextSize(), 0.01f);

        final RecyclerView rv = (RecyclerView) view(R.id.post_detail_fragment_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // With the first page of ten replies loaded the adapter has 13 items; the next
                // wait expects 14 once the eleventh reply arrives.
                return rv.getAdapter().getItemCount() == 1 + 1 + 10 + 1;
            }
        });
        // Scrolls far past the end so that the list reaches its last item and requests the next
        // page.
        rv.scrollBy(0, 100000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter().getItemCount() == 1 + 1 + 11 + 1;
            }
        });
        // The second scroll, after idling, brings the new item into view so that a view holder
        // exists for it.
        idle(100);
        rv.scrollBy(0, 100000);
        idle(100);
        View last = rv.findViewHolderForAdapterPosition(12).itemView;
        // Position 12 is the eleventh reply, whose floor label reads "11" followed by the floor
        // suffix.
        assertEquals("11" + string(R.string.post_detail_fragment_floor), ((TextView) last.findViewById(R.id.reply_item_floor)).getText().toString());
        // The marker is shown only on the reply written by the thread's author and hidden on the
        // reply just above it.
        assertEquals(View.VISIBLE, last.findViewById(R.id.reply_item_landlord).getVisibility());
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.reply_item_landlord).getVisibility());
        // Looks the thread up in the first page of the board's latest list; it was opened once, so
        // its hit count is "1".
        for (Post p : call(new PostTypeRequest("103", PostType.last, 1)).getPosts())
            if (p.getTid().equals(tid)) assertEquals("1", p.getHits());

        DefensiveURLSpan[] links = text.getSpans(0, text.length(), DefensiveURLSpan.class);
        // The content holds one link, wrapped as a DefensiveURLSpan, and clicking it opens the
        // linked thread inside the app.
        assertEquals(1, links.length);
        links[0].onClick(content);
        idle(300);
        waitForThread("Other thread");
        content = (TextView) view(R.id.post_detail_content_text);
        text = (Spanned) content.getText();
        // The second thread's link uses the other URL form and leads on to the third thread.
        text.getSpans(0, text.length(), DefensiveURLSpan.class)[0].onClick(content);
        idle(300);
        waitForThread("Third thread");
    }

    @Test
    public void aLinkToAMissingThreadShowsTheServersMessageAndOkGoesBack() throws Exception {
        users();
        // The link names a thread id that was never created, so the server has no such thread.
        postThread(alice, "103", "Broken link", "<a href=\"http://bbs.forum.example/read.php?tid-99999.html\">gone</a>", "", "0");
        openThreadFromHome("Broken link");
        TextView content = (TextView) view(R.id.post_detail_content_text);
        Spanned text = (Spanned) content.getText();
        text.getSpans(0, text.length(), DefensiveURLSpan.class)[0].onClick(content);
        idle(300);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing();
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the message text returned by the server.
        assertEquals("No such thread", dialogMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        // Pressing OK leaves the reader on the thread that held the link.
        waitForThread("Broken link");
    }
}
