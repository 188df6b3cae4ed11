/*
 * Lays out one notice in a RecyclerView: a header row with user name, time and HTML title, then
 * one row per PostContent entry. Position 0 is always the header, and position n maps to contents
 * index n-1. getItemViewType and onBindViewHolder use the same mapping, so the holder cast in each
 * bind matches the type created for that position. Text contents are rendered as HTML through
 * AppUtils, and any non-text content is loaded as an image through Universal Image Loader.
 * setNotice only stores the reference and does not notify the RecyclerView.
 */
package bbs.actoys.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.model.Notice;
import bbs.actoys.android.model.PostContent;
import bbs.actoys.android.model.PostContentType;
import bbs.actoys.android.utils.AppConstants;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.TimeUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

public class NoticeDetailAdapter extends RecyclerView.Adapter {
    private Notice notice;
    private LayoutInflater inflater;
    /**
     * These are the view types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_TOP = 1;
    private static final int TYPE_CONTENT_TEXT = 2;
    private static final int TYPE_CONTENT_IMAGE = 3;


    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

        // The inflater is created once, from the first parent's context.
        if (inflater == null) inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder holder = null;
        // getItemViewType yields only these three values, so holder is never left null in
        // practice.
        if (type == TYPE_TOP) {
            View view = inflater.inflate(R.layout.layout_notice_top, viewGroup, false);
            holder = new TopHolder(view);
        } else if (type == TYPE_CONTENT_TEXT) {
            View view = inflater.inflate(R.layout.layout_post_detail_text, viewGroup, false);
            holder = new ContentTextHolder(view);
        } else if (type == TYPE_CONTENT_IMAGE) {
            View view = inflater.inflate(R.layout.layout_post_detail_image, viewGroup, false);
            holder = new ContentImageHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (position == 0) {
            refreshTop((TopHolder) viewHolder);
        } else {
            // Contents are offset by one to make room for the header: position 3 reads contents
            // index 2.
            PostContent content = notice.getContents().get(position - 1);
            if (content.getType() == PostContentType.text) {
                refreshContentText((ContentTextHolder) viewHolder, content);
            } else {
                refreshContentImage((ContentImageHolder) viewHolder, content);
            }
        }
    }

    @Override
    public int getItemCount() {
        // No notice gives an empty list, and a notice with null contents shows only the header.
        // Otherwise the count is the header plus one row per content, so 4 contents give 5 rows.
        if (notice == null) {
            return 0;
        }

        if (notice.getContents() == null) {
            return 1;
        }

        return 1 + notice.getContents().size();
    }

    @Override
    public int getItemViewType(int position) {
        int itemType;
        if (position == 0) {
            itemType = TYPE_TOP;
        } else {
            PostContent content = notice.getContents().get(position - 1);
            // Every content type other than text is treated as an image row.
            if (content.getType() == PostContentType.text) {
                itemType = TYPE_CONTENT_TEXT;
            } else {
                itemType = TYPE_CONTENT_IMAGE;
            }
        }
        return itemType;
    }

    class TopHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;
        TextView time;
        TextView title;

        public TopHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.notice_fragment_avatar);
            name = (TextView) itemView.findViewById(R.id.notice_fragment_name);
            time = (TextView) itemView.findViewById(R.id.notice_fragment_time);
            title = (TextView) itemView.findViewById(R.id.notice_fragment_title);
        }
    }

    class ContentTextHolder extends RecyclerView.ViewHolder {
        TextView text;

        public ContentTextHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.post_detail_content_text);
        }
    }

    class ContentImageHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ContentImageHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.post_detail_content_image);
        }
    }

    private void refreshTop(TopHolder holder) {
        holder.name.setText(notice.getUserName());
        // Time uses the same TimeUtil format as the notice list rows.
        holder.time.setText(TimeUtil.formatTime(notice.getPostTime(), AppConstants.TIME_FORMAT));
        // Only the title goes through the HTML helper; the name is set as plain text.
        AppUtils.setHtmlTextView(holder.title, notice.getTitle(), false);
    }

    private void refreshContentText(ContentTextHolder holder, PostContent content) {
        AppUtils.setHtmlTextViewWithEE(holder.text, content.getContent());
    }

    private void refreshContentImage(ContentImageHolder holder, PostContent content) {
        // The image loads asynchronously with the loader's default options. A recycled row simply
        // receives the new URL.
        ImageLoader.getInstance().displayImage(content.getUrl(), holder.image);
    }
}
