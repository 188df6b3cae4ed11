/*
 * Shows one tab's boards as a flat list in which each top-level board, sorted by view order and
 * flagged as a root, is followed by its own sorted sub-boards. The data comes either from the
 * "board list" argument when the view is built or later through updateData. refresh then switches
 * between the list and an empty view.
 */
package bbs.actoys.android.fragment.board;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import bbs.actoys.android.R;
import bbs.actoys.android.adapter.BoardListAdapter;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.Board;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 版块列表
 */
public class BoardListFragment extends BaseFragment {
    private ListView listView;
    private BoardListAdapter adapter;
    private ArrayList<Board> boards;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_board_list, container, false);

        emptyView = view.findViewById(R.id.board_list_fragment_listview_empty);

        // listView
        listView = (ListView) view.findViewById(R.id.board_fragment_list);

        // The adapter is created only here, so refresh treats its presence as the sign that
        // onCreateView has run.
        if (adapter == null) {
            adapter = new BoardListAdapter();
        }

        listView.setAdapter(adapter);

        // 接收
        Bundle bundle = getArguments();
        // Read on each view creation, so a list in the arguments replaces anything updateData
        // stored earlier.
        if (bundle != null && bundle.containsKey("board list")) {
            boards = bundle.getParcelableArrayList("board list");
        }

        refresh();

        return view;
    }

    public void updateData(ArrayList<Board> boards) {
        // Before the view exists refresh returns at once, and the stored list is shown when
        // onCreateView calls refresh, unless the arguments carry a list.
        this.boards = boards;
        refresh();
    }

    private void refresh() {
        if (adapter == null) {
            return;
        }

        // 更新数据
        handleBoard(boards);

        if (boards != null && boards.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 将版块树展开为列表
     */
    private void handleBoard(ArrayList<Board> arrayList) {
        // A null list returns without touching the adapter, so its old rows stay while refresh
        // hides the list view.
        if (arrayList == null) {
            return;
        }

        // 排序
        sort(arrayList);

        ArrayList<Board> boards = new ArrayList<>();

        // 取出树的所有节点
        int size = arrayList.size();
        // Only two levels are flattened, and sub-boards of sub-boards are not added. For tops X
        // (order 2) and Y (order 1), where Y has c1 (order 5) and c2 (order 3), the rows are Y,
        // c2, c1, X.
        for (int i = 0; i < size; i++) {
            Board board = arrayList.get(i);
            board.setIsRoot(true);
            boards.add(board);

            ArrayList<Board> subBoards = board.getBoards();
            sort(subBoards);
            if (subBoards != null && subBoards.size() > 0) {
                for (Board b : subBoards) {
                    boards.add(b);
                }
            }
        }

        // 刷新
        adapter.setBoards(boards);
        adapter.notifyDataSetChanged();
    }

    /**
     * 排序
     */
    private void sort(ArrayList<Board> boards) {
        if (boards == null || boards.size() == 0) {
            return;
        }

        Collections.sort(boards, new Comparator<Board>() {
            @Override
            public int compare(Board lhs, Board rhs) {
                // Ascending by view order, and equal orders keep their relative position because
                // Collections.sort is stable.
                return lhs.getViewOrder() - rhs.getViewOrder();
            }
        });
    }
}
