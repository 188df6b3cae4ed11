/*
 * Binds a list of Post to rows of layout_my_post_item and keeps each row's ViewHolder in the view
 * tag, so a reused row skips findViewById. getView fills the subject, the forum name as HTML, the
 * formatted post date and the shortened hit count. It then sets a click listener that builds a
 * PostDetailFragment with the post as its "post" argument and posts an "add fragment" notification
 * through NotificationCenter. setPosts does not call notifyDataSetChanged, so callers call it
 * themselves.
 */
package bbs.actoys.android.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

/**
 * Thread list of the personal center (own, favourite and replied threads): subject, board, time
 * and hits; a row opens the thread.
 */
public class MyPostAdapter extends BaseAdapter {
    /**
     * Null until setPosts; getCount reports 0 while it is null, so no row is asked for.
     */
    private ArrayList<Post> posts;
    /**
     * Made from the first parent's context and then reused for every later row.
     */
    private LayoutInflater inflater;

    /**
     * Replaces the whole list.
     */
    public void setPosts(ArrayList<Post> posts) {
        this.posts = posts;
    }

    @Override
    public int getCount() {
        return posts == null ? 0 : posts.size();
    }

    @Override
    public Post getItem(int position) {
        // Expects posts to be non-null, which holds because getCount is 0 while it is null.
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it belongs to a slot in the list, not to a post.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (v == null) {
            // Inflated without attaching, because the list adds the row itself; the holder goes
            // into the tag so a recycled row can find it.
            if (inflater == null) inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.layout_my_post_item, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Final so that the click listener below can capture it.
        final Post post = getItem(position);
        SubjectUtil.setSubject(holder.title, post);
        AppUtils.setHtmlTextView(holder.type, post.getForumName(), false);
        holder.time.setText(TimeUtil.formatTime(post.getPostDate(), AppConstants.TIME_FORMAT));
        holder.hits.setText(AppUtils.getNumberShort(post.getHits()));

        // A new listener is set on every bind, because a recycled row must open the post it shows
        // now, not the one it showed before.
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

    private class ViewHolder {
        TextView title;
        TextView type;
        TextView time;
        TextView hits;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.my_post_layout_title);
            type = (TextView) view.findViewById(R.id.my_post_layout_type);
            time = (TextView) view.findViewById(R.id.my_post_layout_time);
            hits = (TextView) view.findViewById(R.id.my_post_layout_hits);
        }
    }
}
