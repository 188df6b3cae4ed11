/*
 * Shows the board directory as tabs, one per top-level board, each paging to that board's
 * sections. When the view is created it fetches the full board list, passing the saved user's
 * token if there is one. From the reply it takes the boards with parent id "0" as tabs, hangs the
 * rest under them as a two-level tree and hands the tabs to TabBoardAdapter. The adapter is told
 * which page to update both on page selection and after each load. A search row opens
 * BoardSearchFragment through an "add fragment" notification.
 */
package bbs.actoys.android.fragment.board;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bbs.actoys.android.R;
import bbs.actoys.android.adapter.TabBoardAdapter;
import bbs.actoys.android.api.request.board.GetBoardListRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.board.FavoriteBoardResponse;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.Board;
import bbs.actoys.android.model.Footer;
import bbs.actoys.android.model.User;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.utils.LocalDataBuffer;

import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class BoardFragment extends BaseFragment {
    private TabPageIndicator tabPageIndicator;
    private TabBoardAdapter adapter;
    /**
     * Both lists are replaced on every successful load; tabBoards is the subset of boards with
     * parent id "0".
     */
    private ArrayList<Board> boards, tabBoards;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_board,
                container,
                false);

        // 事件
        view.findViewById(R.id.board_fragment_search_row).setOnClickListener(this);

        // 标签
        ViewPager pager = (ViewPager) view.findViewById(R.id.board_fragment_list_pager);
        // The adapter is kept in a field, so a re-created view reuses it and its tab list instead
        // of starting empty.
        if (adapter == null) {
            adapter = new TabBoardAdapter(getChildFragmentManager());
        }
        pager.setAdapter(adapter);
        tabPageIndicator = (TabPageIndicator) view.findViewById(R.id.board_fragment_list_tab);
        tabPageIndicator.setViewPager(pager);
        tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each selected page index is forwarded to updateFragment, and setTabBoard does
                // the same for page 0 after a load.
                adapter.updateFragment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.board_fragment_title);

        if (back != null) {
            back.setVisibility(View.GONE);
        }
        // A request is made on every view creation, so coming back to this screen reloads the
        // boards.
        getBoard();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.board_fragment_search_row:
                BoardSearchFragment fragment = new BoardSearchFragment();
                mCenter.postNotification(new Notification("add fragment", fragment));
                break;

            default:
                break;
        }
    }

    /**
     * 获取版块
     */
    private void getBoard() {
        // The token stays null when no user is saved, and the request is still sent with it.
        String token = null;
        User user = LocalDataBuffer.getInstance().getUser();
        if (user != null) {
            token = user.getToken();
        }
        showProgressWheel();
        requestBoardUpdate(token);
    }

    /**
     * 请求服务器获取板块
     */
    private void requestBoardUpdate(String token) {
        GetBoardListRequest request = new GetBoardListRequest(token);
        request.start(new APIResponseHandler<FavoriteBoardResponse>() {

            @Override
            public void handleError(String errorCode, String errorMessage) {
                dismissProgressWheel();
                handleApiError(errorCode, errorMessage);
            }

            @Override
            public void handleResponse(FavoriteBoardResponse response) {
                dismissProgressWheel();
                ArrayList<Board> boards = response.getBoards();
                // A null or empty list leaves the current tabs untouched, and a detached fragment
                // skips the update entirely.
                if (boards != null && boards.size() != 0) {
                    if (getActivity() != null) {
                        setTabBoard(boards);
                    }
                }
            }
        });
    }

    /**
     * 设置标签版块
     */
    private void setTabBoard(ArrayList<Board> boards) {
        if (boards == null) {
            return;
        }

        this.boards = boards;

        // 获取tab
        tabBoards = new ArrayList<Board>();
        for (Board board : boards) {
            // Only boards whose parent id is exactly "0" become tabs, kept in server order.
            if (board.getParentId().equals("0")) {
                tabBoards.add(board);
            }
        }

        // 组建树
        setBoardTree();

        adapter.setBoards(tabBoards);
        adapter.notifyDataSetChanged();
        tabPageIndicator.notifyDataSetChanged();
        // Adapter and indicator are refreshed first, so page 0 exists when the adapter is told to
        // update it.
        adapter.updateFragment(0);
    }

    /**
     * 设置树
     */
    private void setBoardTree() {
        // 根结点map
        HashMap<String, Board> rootMap = new HashMap<String, Board>();
        // Maps each tab's fid to the tab, so a board can find its tab by its parent id.
        for (Board board : tabBoards) {
            rootMap.put(board.getFid(), board);
        }

        // 所有结点
        for (Board board : boards) {
            // 父节点为根结点
            if (rootMap.containsKey(board.getParentId())) {
                // Only boards directly under a tab reach here. Except under the tab with id
                // "10000", each such board first gathers every board whose parent id equals its
                // fid, giving a third level. For example, with A (fid 1, parent 0), B (fid 2,
                // parent 1) and C (fid 3, parent 2), C is added to B and B to A, while C itself
                // fails the outer check because 2 is not a tab id.
                if (!board.getParentId().equals("10000")) {
                    // 找孩子
                    for (Board b : boards) {
                        if (b.getParentId().equals(board.getFid())) {
                            if (board.getBoards() == null) {
                                board.setBoards(new ArrayList<Board>());
                            }
                            board.getBoards().add(b);
                        }
                    }
                }
                // 添加到根结点
                Board rootBoard = rootMap.get(board.getParentId());
                // Sub-lists are created only when needed, so a board with no children keeps a null
                // list.
                if (rootBoard.getBoards() == null) {
                    rootBoard.setBoards(new ArrayList<Board>());
                }
                rootBoard.getBoards().add(board);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sent on each resume, so returning to this screen shows the footer again with the board
        // value.
        mCenter.postNotification(
                new Notification(
                        "show footer", Footer.board));
    }
}
