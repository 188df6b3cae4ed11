/*
 * Filters locally stored boards by name as the user types. The list is loaded once in onCreate
 * from ActoysDB for the saved user's id, or AppConstants.NO_USER_ID when no user is saved. Every
 * keystroke or search-key press then runs the same in-memory substring match, with no network
 * call. Boards with parent id "0" are never matched, and the cancel button hides the keyboard and
 * goes back.
 */
package bbs.actoys.android.fragment.board;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.adapter.BoardAdapter;
import bbs.actoys.android.db.ActoysDB;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.Board;
import bbs.actoys.android.model.User;
import bbs.actoys.android.utils.AppConstants;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

import java.util.ArrayList;

/**
 * 板块搜索
 */
public class BoardSearchFragment extends BaseFragment {
    private EditText searchEt;
    private BoardAdapter adapter;

    private View emptyView;

    /**
     * Loaded once per fragment instance, so boards stored after onCreate are not seen until a new
     * search screen is opened.
     */
    private ArrayList<Board> mBoards;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String userId = AppConstants.NO_USER_ID;
        User user = LocalDataBuffer.getInstance().getUser();
        if (user != null) {
            userId = user.getUid();
        }

        ActoysDB db = ActoysDB.getInstance(getActivity());
        mBoards = db.getBoards(userId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_board_search, container, false);

        // 输入框
        searchEt = (EditText) view.findViewById(R.id.board_fragment_search_et);
        searchEt.setOnEditorActionListener(onEditorActionListener);
        // Focus is taken and the keyboard raised as soon as the view is built, so typing can start
        // at once.
        searchEt.requestFocus();
        AppUtils.showSoftKb(getActivity());
        searchEt.addTextChangedListener(textWatcher);

        // 取消
        view.findViewById(R.id.header_cancel).setOnClickListener(this);

        // 结果
        ListView resultListView = (ListView) view
                .findViewById(R.id.board_fragment_search_result_list);
        if (adapter == null) {
            adapter = new BoardAdapter();
        }
        resultListView.setAdapter(adapter);

        // 背景
        emptyView = view.findViewById(R.id.board_fragment_listview_empty);

        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.header_cancel:
                AppUtils.hideSoftKb(getActivity(), v);
                onGoBack();
                break;

            default:
                break;
        }
    }

    /**
     * Runs only for the search action, and any other editor action returns false so the default
     * handling goes on.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The text watcher has already searched this same text, so the visible effect here
                // is mainly that the keyboard is hidden.
                search(v.getText().toString());
                AppUtils.hideSoftKb(getActivity(), v);
                handled = true;
            }
            return handled;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Searches on each change using the whole current text, not just the changed span.
            search(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void search(String key) {
        // With no loaded boards every search is ignored, and the list and empty view stay as they
        // are.
        if (mBoards == null) {
            return;
        }

        // Empty input clears the results and shows the empty view instead of matching every board.
        if (AppUtils.isEmpty(key)) {
            adapter.setBoards(null);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // 查找
            ArrayList<Board> result = new ArrayList<Board>();
            // The untrimmed text is matched with a case-sensitive contains. With names "Car
            // Models" and "Figures", "Mod" matches only the first and "mod" matches neither.
            for (Board board : mBoards) {
                if (!board.getParentId().equals("0") &&
                        board.getForumName().contains(key)) {
                    result.add(board);
                }
            }

            adapter.setBoards(result);
            adapter.notifyDataSetChanged();
            if (result.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
