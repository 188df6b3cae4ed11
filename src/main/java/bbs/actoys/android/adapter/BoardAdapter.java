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
 * Board search results: one row per board, opening its thread list.
 */
public class BoardAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private ArrayList<Board> boards;

    /**
     * A null list empties the results.
     */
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(viewGroup.getContext());
            }
            view = inflater.inflate(R.layout.layout_board_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Board board = getItem(i);
        AppUtils.setHtmlTextView(holder.name, board.getForumName(), false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            name = (TextView) view.findViewById(R.id.board_item_name);
        }
    }
}
