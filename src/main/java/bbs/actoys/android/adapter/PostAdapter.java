/*
 * Supplies rows for a list of forum posts. addPosts appends pages to an in-memory list, clearPost
 * empties it, and getView binds title, author, time and shortened reply and hit counts into a
 * recycled row. setHasAvatar switches the avatar column on or off for every row at its next bind.
 * Tapping a row builds a PostDetailFragment with the post as its "post" argument and hands it to
 * NotificationCenter under "add fragment".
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
import bbs.actoys.android.fragment.post.PostDetailFragment;
import bbs.actoys.android.model.Post;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.notification.NotificationCenter;
import bbs.actoys.android.utils.AppConstants;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.SubjectUtil;
import bbs.actoys.android.utils.TimeUtil;

import java.util.ArrayList;

public class PostAdapter extends BaseAdapter {
    private ArrayList<Post> posts = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Defaults to true. When false, each bound row hides its avatar with GONE so the space
     * collapses.
     */
    private boolean hasAvatar = true;

    public void setHasAvatar(boolean hasAvatar) {
        this.hasAvatar = hasAvatar;
    }

    /**
     * Null or empty input is ignored. Posts are appended after existing ones with no duplicate
     * check, and no change notification is sent from here.
     */
    public void addPosts(ArrayList<Post> posts) {
        if (posts != null && posts.size() > 0) {
            this.posts.addAll(posts);
        }
    }

    public void clearPost() {
        posts.clear();
    }

    @Override
    public int getCount() {
        // The list starts non-null and is only cleared, never replaced, so in practice the count
        // is always size().
        return posts == null ? 0 : posts.size();
    }

    @Override
    public Post getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (v == null) {
            if (inflater == null) inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.layout_post_item, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final Post post = getItem(position);
        // Visibility is set in both branches because a recycled row may still carry the previous
        // setting.
        if (hasAvatar) {
            holder.avatar.setVisibility(View.VISIBLE);
        } else {
            holder.avatar.setVisibility(View.GONE);
        }

        SubjectUtil.setSubject(holder.title, post);
        holder.name.setText(post.getAuthor());
        holder.time.setText(TimeUtil.formatTime(post.getPostDate(), AppConstants.TIME_FORMAT));
        // Reply and hit counts are shortened by AppUtils.getNumberShort before display.
        holder.replies.setText(AppUtils.getNumberShort(post.getReplies()));
        holder.hits.setText(AppUtils.getNumberShort(post.getHits()));

        // A fresh listener is set on every bind so that a recycled row opens the post it now
        // shows.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostDetailFragment f = new PostDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("post", post);
                f.setArguments(bundle);
                NotificationCenter.getInstance().postNotification(new Notification("add fragment", f));
            }
        });

        return v;
    }

    /**
     * Holds the row's child views, looked up once per inflated row and stored in its tag.
     */
    private class ViewHolder {
        ImageView avatar;
        TextView title;
        TextView name;
        TextView time;
        TextView replies;
        TextView hits;

        public ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.post_item_avatar);
            title = (TextView) view.findViewById(R.id.post_item_title);
            name = (TextView) view.findViewById(R.id.post_item_author_name);
            time = (TextView) view.findViewById(R.id.post_item_time);
            replies = (TextView) view.findViewById(R.id.post_item_replies);
            hits = (TextView) view.findViewById(R.id.post_item_hits);
        }
    }

}
