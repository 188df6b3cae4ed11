/*
 * Seeds two threads in board 102 through the API, launches the app and checks the home list and
 * the board tab against them. The home list shows the later post first, each title prefixed by its
 * type, and hides the unused third slot; the board tab's pager is expected to reach two pages.
 */
package bbs.actoys.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.concurrent.Callable;

import org.junit.Test;

import bbs.actoys.android.api.request.post.NewPostRequest;
import bbs.actoys.android.fragment.HomeFragment;
import bbs.actoys.android.fragment.board.BoardFragment;
import bbs.actoys.android.model.User;

public class StartTest extends JobTestBase {

    @Test
    public void homePageShowsTheServersThreadsAndBoardTabOpensBoards() throws Exception {
        User user = register("alice", "13800000001", "secret1");
        // Type "2" is expected below as 【Buying】 and type "1" as 【Selling】.
        call(new NewPostRequest("Train wanted", "Any gauge", "", "102", user.getToken(), "2"));
        call(new NewPostRequest("Robot for sale", "Mint in box", "", "102", user.getToken(), "1"));
        launch();
        waitForTop(HomeFragment.class);
        // The list fills asynchronously, so this polls until the first slot shows the later post.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View item = view(R.id.home_post_0);
                return item.getVisibility() == View.VISIBLE
                        && "【Selling】Robot for sale".equals(text(item, R.id.post_item_title));
            }
        });
        assertEquals("alice", text(view(R.id.home_post_0), R.id.post_item_author_name));
        assertEquals("【Buying】Train wanted", text(view(R.id.home_post_1), R.id.post_item_title));
        assertEquals(View.GONE, view(R.id.home_post_2).getVisibility());

        assertTrue(openTab(R.id.footer_board, BoardFragment.class).isVisible());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewPager) view(R.id.board_fragment_list_pager)).getAdapter().getCount() == 2;
            }
        });
    }
}
