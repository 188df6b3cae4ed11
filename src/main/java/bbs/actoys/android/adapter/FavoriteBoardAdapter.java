/*
 * Lists the user's favorite boards, each with an icon, a name and a delete button. Each bind loads
 * the board icon through Universal Image Loader using one shared set of options and shows the name
 * as HTML. A row tap opens a PostFragment for the board through an "add fragment" notification,
 * and the delete button is routed to OnDeleteClickListener. Removing the board is left to that
 * listener; the adapter only reports which board was chosen.
 */
package bbs.actoys.android.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.fragment.post.PostFragment;
import bbs.actoys.android.model.Board;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.notification.NotificationCenter;
import bbs.actoys.android.utils.AppUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 我的收藏--版块
 */
public class FavoriteBoardAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private ArrayList<Board> boardList;
    private OnDeleteClickListener onDeleteClickListener;

    /**
     * Built once and shared by every row. Images are cached in memory and on disk, and the
     * favorite-board drawable stands in when the icon URL is empty or loading fails.
     * resetViewBeforeLoading clears a recycled ImageView so an earlier board's icon does not show
     * while the new one loads.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.icon_favorite_broad)
            .showImageOnFail(R.drawable.icon_favorite_broad)
            .resetViewBeforeLoading(true)
            .considerExifParams(true)
            .build();

    public void setBoardList(ArrayList<Board> boardList) {
        this.boardList = boardList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which keeps getItem from being called on it.
        return boardList == null ? 0 : boardList.size();
    }

    @Override
    public Board getItem(int position) {
        return boardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(viewGroup.getContext());
            }
            // Inflated with no parent, so the list does not supply the layout params of the row's
            // root.
            convertView = inflater.inflate(R.layout.layout_favorite_broad_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        final Board board = getItem(position);
        // 版块头像
        ImageLoader.getInstance().displayImage(board.getIcon(), holder.icon, options);
        // 版块名称
        AppUtils.setHtmlTextView(holder.name, board.getForumName(), false);
        // Both click listeners are replaced on every bind so that they point at the board this row
        // now shows rather than the one it showed before recycling.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PostFragment fragment = new PostFragment();
                Bundle data = new Bundle();
                data.putParcelable("board", board);
                fragment.setArguments(data);
                NotificationCenter.getInstance().postNotification(new Notification("add fragment", fragment));
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at tap time; with none set, a delete tap does nothing.
                if (onDeleteClickListener != null) {
                    onDeleteClickListener.onDeleteClick(board);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView icon;
        TextView name;
        ImageView delete;
        public ViewHolder(View view) {
            icon = (ImageView)view.findViewById(R.id.layout_favorite_board_icon);
            name = (TextView)view.findViewById(R.id.layout_favorite_board_name);
            delete = (ImageView)view.findViewById(R.id.layout_favorite_board_delete);
        }
    }

    /**
     * Receives the board whose delete button was tapped; the adapter's list stays as it is until
     * the owner sets a new one and refreshes.
     */
    public interface OnDeleteClickListener {
        void onDeleteClick(Board board);
    }
}
