/*
 * Feeds a two-level board list to an ExpandableListView: each entry in boards is a group, and that
 * board's own getBoards() list supplies its children. Counts fall back to zero when a list is
 * null, so the view never asks for a position that isn't there. Group and child rows are built the
 * same way, reusing recycled views through a holder kept in the view's tag. A tap on any row,
 * group or child, goes to the same OnBoardClickListener with the board that row shows.
 */
package bbs.actoys.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.model.Board;
import bbs.actoys.android.utils.AppUtils;

import java.util.ArrayList;

/**
 * 版块Expandable List Adapter
 */
public class BoardExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Created from the first group view's context; getChildView does not create it and relies on a
     * group row having been drawn first.
     */
    private LayoutInflater inflater;

    private ArrayList<Board> boards;
    private OnBoardClickListener onBoardClickListener;

    public void setBoards(ArrayList<Board> boards) {
        this.boards = boards;
    }

    public void setOnBoardClickListener(OnBoardClickListener onBoardClickListener) {
        this.onBoardClickListener = onBoardClickListener;
    }

    @Override
    public int getGroupCount() {
        // A null list counts as empty, which keeps getGroup from being called on it.
        return boards == null ? 0 : boards.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Board group = getGroup(groupPosition);
        // A group whose board is null or has no sub-board list counts as having no children; for
        // example, a board with getBoards() returning null gives 0.
        return group != null && group.getBoards() != null ? group.getBoards().size() : 0;
    }

    @Override
    public Board getGroup(int groupPosition) {
        return boards.get(groupPosition);
    }

    @Override
    public Board getChild(int groupPosition, int childPosition) {
        Board group = getGroup(groupPosition);
        return group.getBoards().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the hash of the forum id, so two different ids can share a value; hasStableIds
        // returns false, so the list does not rely on these ids across data changes.
        return getGroup(groupPosition).getFid().hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getFid().hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpand, View convertView, ViewGroup viewGroup) {
        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }
        View view;
        GroupViewHolder holder;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder is stored in the tag; later reuse reads the holder back instead of looking the
        // views up again.
        if (convertView == null) {
            view = inflater.inflate(R.layout.layout_group_board_item, viewGroup, false);
            holder = new GroupViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GroupViewHolder)view.getTag();
        }
        final Board board = getGroup(groupPosition);
        AppUtils.setHtmlTextView(holder.name, board.getForumName(), false);
        // The listener is replaced on every bind, because a recycled row would otherwise still
        // point at the board it showed before. onBoardClickListener is checked at tap time, so a
        // listener set after binding still gets the event.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBoardClickListener != null) {
                    onBoardClickListener.onClickBoard(board);
                }
            }
        });
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        View view;
        ChildViewHolder holder;
        if (convertView == null) {
            // Uses the inflater that getGroupView set up.
            view = inflater.inflate(R.layout.layout_child_board_item, viewGroup, false);
            holder = new ChildViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ChildViewHolder)view.getTag();
        }
        final Board board = getChild(groupPosition, childPosition);
        AppUtils.setHtmlTextView(holder.name, board.getForumName(), false);
        // Rebound on every bind for the same reason as the group row, so a tap reports the child
        // board this row now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBoardClickListener != null) {
                    onBoardClickListener.onClickBoard(board);
                }
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the name view of a group row; both row layouts carry the same board_item_name id.
     */
    class GroupViewHolder {
        View itemView;
        TextView name;
        public GroupViewHolder(View itemView) {
            this.itemView = itemView;
            name = (TextView)itemView.findViewById(R.id.board_item_name);
        }
    }

    class ChildViewHolder {
        View itemView;
        TextView name;
        public ChildViewHolder(View itemView) {
            this.itemView = itemView;
            name = (TextView)itemView.findViewById(R.id.board_item_name);
        }
    }

    /**
     * Receives the board behind a tapped group or child row; the adapter takes no other action on
     * a tap.
     */
    public interface OnBoardClickListener {
        void onClickBoard(Board board);
    }
}
