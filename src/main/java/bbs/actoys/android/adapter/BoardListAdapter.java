/*
 * Shows a flat list of boards in which non-root boards are indented, and opens a board's posts
 * when its row is tapped. Rows reuse recycled views through a holder kept in the tag. A tap builds
 * a PostFragment with the board stored under the "board" argument, then posts it as an "add
 * fragment" notification through NotificationCenter for whatever handles that name.
 */
package bbs.actoys.android.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.fragment.post.PostFragment;
import bbs.actoys.android.model.Board;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.notification.NotificationCenter;
import bbs.actoys.android.utils.AppUtils;

import java.util.ArrayList;

/**
 * 版块 Adapter
 */
public class BoardListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Left padding for non-root boards, read from padding_large once, at the same time the
     * inflater is created.
     */
    private int padding;

    private ArrayList<Board> boards;

    public void setBoards(ArrayList<Board> boards) {
        this.boards = boards;
    }

    @Override
    public int getCount() {
        return boards == null ? 0 : boards.size();
    }

    @Override
    public Board getItem(int i) {
        return boards.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(viewGroup.getContext());
                padding = viewGroup.getContext().getResources().getDimensionPixelSize(R.dimen.padding_large);
            }
            // Inflated with no parent, so the list does not supply the layout params of the row's
            // root.
            view = inflater.inflate(R.layout.layout_group_board_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        final Board board = getItem(i);
        // Both branches set the padding because a recycled row may come from a board of the other
        // kind: a root board gets 0 and any other board gets the large padding.
        if (board.isRoot()) {
            holder.name.setPadding(0, 0, 0, 0);
        } else {
            holder.name.setPadding(padding, 0, 0, 0);
        }
        AppUtils.setHtmlTextView(holder.name, board.getForumName(), false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new fragment with the board as its argument, and the row
                // itself does nothing else.
                PostFragment fragment = new PostFragment();
                Bundle data = new Bundle();
                data.putParcelable("board", board);
                fragment.setArguments(data);
                NotificationCenter.getInstance().postNotification(new Notification("add fragment", fragment));
            }
        });
        return view;
    }

    private class ViewHolder {
        TextView name;
        public ViewHolder(View view) {
            name = (TextView)view.findViewById(R.id.board_item_name);
        }
    }
}
