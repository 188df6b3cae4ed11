/*
 * Renders a post thread in a RecyclerView as one flat sequence: a header, the post's content
 * blocks, its replies, and a trailing loading footer. getItemViewType and onBindViewHolder
 * classify each position by the same rules, so each bind casts to the holder type created for that
 * slot. The header sits at 0, the footer at the last index, replies after the content block, and
 * contents in between. Font size and the floor-label suffix are read once, from the context of the
 * first created holder, and reused for all text. User actions go out through the optional
 * PostDetailListener: avatar taps, editing the post or a reply, and the reply menu.
 */
package bbs.actoys.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.model.FontSize;
import bbs.actoys.android.model.Post;
import bbs.actoys.android.model.PostContent;
import bbs.actoys.android.model.PostContentType;
import bbs.actoys.android.model.Reply;
import bbs.actoys.android.model.User;
import bbs.actoys.android.ui.AutoReloadImageView;
import bbs.actoys.android.utils.AppConstants;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;
import bbs.actoys.android.utils.SubjectUtil;
import bbs.actoys.android.utils.TimeUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

public class PostDetailAdapter extends RecyclerView.Adapter {
    private Post post;
    /**
     * Replies accumulate across pages in load order. Each reply's index plus one becomes the floor
     * number shown.
     */
    private ArrayList<Reply> replies = new ArrayList<>();
    private LayoutInflater inflater;
    private PostDetailListener postDetailListener;
    /**
     * Controls only the footer row's visibility; the footer is counted in getItemCount either way.
     */
    private boolean showLoading = true;

    public void setPost(Post post) {
        this.post = post;
    }

    public void setShowLoading(boolean show) {
        this.showLoading = show;
    }

    /**
     * Null or empty pages are skipped. Others are appended after existing replies, with no change
     * notification sent from here.
     */
    public void addReply(ArrayList<Reply> replies) {
        if (replies == null || replies.size() == 0) {
            return;
        }

        this.replies.addAll(replies);
    }

    public void clearReply() {
        replies.clear();
    }

    /**
     * Zero means the font size is not yet loaded. It is set from the user session on the first
     * onCreateViewHolder and then kept, so a later font change is not seen by this adapter
     * instance.
     */
    private int font;
    /**
     * Text appended to each floor number, taken from a string resource and loaded once.
     */
    private String floorSuffix;

    public void setPostDetailListener(PostDetailListener postDetailListener) {
        this.postDetailListener = postDetailListener;
    }

    private static final int TYPE_TOP = 1;
    private static final int TYPE_CONTENT_TEXT = 2;
    private static final int TYPE_CONTENT_IMAGE = 3;
    private static final int TYPE_REPLY = 4;
    private static final int TYPE_LOADING = 5;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (font == 0) {
            // The session value is cast to Integer, with the middle FontSize as the fallback.
            font = (Integer) AppUtils.getUserSession(viewGroup.getContext(), "font size", FontSize.middle.getSize());
        }

        if (AppUtils.isEmpty(floorSuffix)) {
            floorSuffix = viewGroup.getContext().getString(R.string.post_detail_fragment_floor);
        }

        if (inflater == null) inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder holder = null;
        if (type == TYPE_TOP) {
            View view = inflater.inflate(R.layout.layout_post_detail_top, viewGroup, false);
            holder = new TopHolder(view);
        } else if (type == TYPE_CONTENT_TEXT) {
            View view = inflater.inflate(R.layout.layout_post_detail_text, viewGroup, false);
            holder = new ContentTextHolder(view);
        } else if (type == TYPE_CONTENT_IMAGE) {
            View view = inflater.inflate(R.layout.layout_post_detail_image, viewGroup, false);
            holder = new ContentImageHolder(view);
        } else if (type == TYPE_REPLY) {
            View view = inflater.inflate(R.layout.layout_reply_item, viewGroup, false);
            holder = new ReplyHolder(view);
        } else {
            View view = inflater.inflate(R.layout.layout_footer_more, viewGroup, false);
            holder = new LoadingHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (position == 0) {
            refreshTop((TopHolder) viewHolder);
        } else if ((position + 1) == getItemCount()) {
            refreshLoadingHolder((LoadingHolder) viewHolder);
        } else if (position > getContentSize()) {
            // With 2 contents and 3 replies, positions 3, 4 and 5 map to reply indexes 0, 1 and 2.
            int pos = position - getContentSize() - 1;
            Reply reply = replies.get(pos);
            refreshReply((ReplyHolder) viewHolder, reply, pos);
        } else {
            PostContent content = post.getContents().get(position - 1);
            if (content.getType() == PostContentType.text) {
                refreshContentText((ContentTextHolder) viewHolder, content);
            } else {
                refreshContentImage((ContentImageHolder) viewHolder, content);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (post == null) {
            return 0;
        } else {
            // The count is header, contents, replies and footer: 2 contents and 3 replies give
            // 2+1+3+1 = 7 rows. A post with neither still has 2 rows.
            return getContentSize() + 1 + replies.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int itemType;
        if (position == 0) {
            itemType = TYPE_TOP;
        } else if ((position + 1) == getItemCount()) {
            itemType = TYPE_LOADING;
        } else if (position > getContentSize()) {
            itemType = TYPE_REPLY;
        } else {
            PostContent content = post.getContents().get(position - 1);
            if (content.getType() == PostContentType.text) {
                itemType = TYPE_CONTENT_TEXT;
            } else {
                itemType = TYPE_CONTENT_IMAGE;
            }
        }
        return itemType;
    }

    private int getContentSize() {
        // A null post or null contents counts as zero content blocks, which keeps the position
        // arithmetic valid.
        return post == null || post.getContents() == null ? 0 : post.getContents().size();
    }

    class TopHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;
        TextView reply;
        TextView hits;
        TextView time;
        TextView title;
        TextView edit;

        public TopHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.post_detail_avatar);
            name = (TextView) itemView.findViewById(R.id.post_detail_name);
            reply = (TextView) itemView.findViewById(R.id.post_detail_reply);
            hits = (TextView) itemView.findViewById(R.id.post_detail_hit);
            time = (TextView) itemView.findViewById(R.id.post_detail_time);
            title = (TextView) itemView.findViewById(R.id.post_detail_title);
            edit = (TextView) itemView.findViewById(R.id.post_detail_edit);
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
        AutoReloadImageView image;

        public ContentImageHolder(View itemView) {
            super(itemView);
            image = (AutoReloadImageView) itemView.findViewById(R.id.post_detail_content_image);
        }
    }

    class ReplyHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;
        ImageView landlord;
        ImageView menu;
        TextView floor;
        TextView time;
        TextView edit;
        LinearLayout content;

        public ReplyHolder(View itemView) {
            super(itemView);

            avatar = (ImageView) itemView.findViewById(R.id.reply_item_avatar);
            name = (TextView) itemView.findViewById(R.id.reply_item_name);
            landlord = (ImageView) itemView.findViewById(R.id.reply_item_landlord);
            menu = (ImageView) itemView.findViewById(R.id.reply_item_menu);
            floor = (TextView) itemView.findViewById(R.id.reply_item_floor);
            time = (TextView) itemView.findViewById(R.id.reply_item_time);
            edit = (TextView) itemView.findViewById(R.id.reply_item_edit);
            content = (LinearLayout) itemView.findViewById(R.id.reply_item_content);
        }
    }

    /**
     * The footer holds no fields; only its itemView visibility is toggled.
     */
    public class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    private void refreshTop(TopHolder holder) {
        // The avatar loads through the shared loader with the avatar display options.
        ImageLoader.getInstance().displayImage(post.getPortrait(), holder.avatar, AppConstants.AVATAR_DISPLAY_IMAGE_OPTIONS);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postDetailListener != null) {
                    // The author id is read at tap time, from whichever post the adapter holds
                    // then.
                    postDetailListener.clickAvatar(post.getAuthorId());
                }
            }
        });

        // The name and title take the session font size, while the counts and time keep the
        // layout's size.
        holder.name.setTextSize(font);
        holder.name.setText(post.getAuthor());
        holder.reply.setText(AppUtils.getNumberShort(post.getReplies()));
        holder.hits.setText(AppUtils.getNumberShort(post.getHits()));
        holder.time.setText(TimeUtil.formatTime(post.getPostDate(), AppConstants.TIME_FORMAT));
        holder.title.setTextSize(font);
        SubjectUtil.setSubject(holder.title, post);
        User user = LocalDataBuffer.getInstance().getUser();
        // Edit is offered only when a user is stored, the post's author id matches that user's
        // uid, and the post's fromMob flag is "1".
        if (user != null && post.getAuthorId() != null
                && post.getAuthorId().equals(user.getUid()) && "1".equals(post.getFromMob())) {
            holder.edit.setVisibility(View.VISIBLE);
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (postDetailListener != null) {
                        postDetailListener.edit();
                    }
                }
            });
        } else {
            // Hiding the link also drops its listener, so a recycled header cannot call edit.
            holder.edit.setVisibility(View.GONE);
            holder.edit.setOnClickListener(null);
        }
    }

    private void refreshContentText(ContentTextHolder holder, PostContent content) {
        holder.text.setTextSize(font);
        AppUtils.setHtmlTextViewWithEE(holder.text, content.getContent());
    }

    private void refreshContentImage(ContentImageHolder holder, PostContent content) {
        holder.image.setUrl(content.getUrl());
    }

    private void refreshReply(ReplyHolder holder, final Reply reply, final int floor) {
        ImageLoader.getInstance().displayImage(reply.getPortrait(), holder.avatar, AppConstants.AVATAR_DISPLAY_IMAGE_OPTIONS);

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postDetailListener != null) {
                    postDetailListener.clickAvatar(reply.getAuthorId());
                }
            }
        });

        holder.name.setTextSize(font);
        holder.name.setText(reply.getAuthor());
        // Floor numbers start at 1: reply index 0 shows as 1 followed by the suffix.
        holder.floor.setText((floor + 1) + floorSuffix);
        // Replies use the short time format, unlike the header.
        holder.time.setText(TimeUtil.formatTime(reply.getPostDate(), AppConstants.TIME_FORMAT_SHORT));
        // The landlord marker appears on replies whose author id equals the post's; a post with no
        // author id marks no reply.
        if (post.getAuthorId() != null && post.getAuthorId().equals(reply.getAuthorId())) {
            holder.landlord.setVisibility(View.VISIBLE);
        } else {
            holder.landlord.setVisibility(View.GONE);
        }

        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postDetailListener != null) {
                    postDetailListener.quoteReply(reply);
                }
            }
        });

        // A recycled holder still contains the previous reply's blocks, so they are removed before
        // this reply's blocks are added.
        holder.content.removeAllViews();
        ArrayList<PostContent> contents = reply.getContents();
        if (contents != null && contents.size() > 0) {
            int size = contents.size();
            for (int i = 0; i < size; i++) {
                PostContent item = contents.get(i);
                PostContentType type = item.getType();
                // Blocks are added in list order. Text and quote use the same layout, with quote
                // on a gray background; images use the image layout; any other type is skipped.
                if (type == PostContentType.text) {
                    View view = inflater.inflate(R.layout.layout_post_detail_text_replay, null);
                    TextView text = (TextView) view.findViewById(R.id.post_detail_content_text);
                    text.setTextSize(font);
                    String html = item.getContent();
                    AppUtils.setHtmlTextViewWithEE(text, html);
                    holder.content.addView(view);
                } else if (type == PostContentType.quote) {
                    View view = inflater.inflate(R.layout.layout_post_detail_text_replay, null);
                    view.setBackgroundColor(holder.itemView.getResources().getColor(R.color.color_main_bg_gray));
                    TextView text = (TextView) view.findViewById(R.id.post_detail_content_text);
                    text.setTextSize(font);
                    String html = item.getContent();
                    AppUtils.setHtmlTextViewWithEE(text, html);
                    holder.content.addView(view);
                } else if (type == PostContentType.images) {
                    View view = inflater.inflate(R.layout.layout_post_detail_image, null);
                    AutoReloadImageView image = (AutoReloadImageView) view.findViewById(R.id.post_detail_content_image);
                    image.setUrl(item.getUrl());
                    holder.content.addView(view);
                }
            }
        }

        User user = LocalDataBuffer.getInstance().getUser();
        // Reply editing is offered only to its own author, for posts made from mobile, within a
        // time window. A reply with no author id is never the user's.
        if (user != null && reply.getAuthorId() != null && reply.getAuthorId().equals(user.getUid()) && "1".equals(reply.getFromMob())) {
            // The current time is in whole seconds. The edit link shows only while the difference
            // from getPostDate is below 60000: a difference of 59999 shows it, and 60000 hides it.
            final long current = Calendar.getInstance().getTimeInMillis() / 1000;
            if (current - reply.getPostDate() < 60000L) {
                holder.edit.setVisibility(View.VISIBLE);
                holder.edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (postDetailListener != null) {
                            postDetailListener.editReply(reply);
                        }
                    }
                });
                // Returning here skips the fallback below that hides the link.
                return;
            }
        }

        // Reached for other users' replies, when no user is stored, or once the window has passed.
        // The listener is cleared along with the visibility.
        holder.edit.setVisibility(View.GONE);
        holder.edit.setOnClickListener(null);
    }

    private void refreshLoadingHolder(LoadingHolder holder) {
        if (showLoading) {
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            // GONE hides the footer, but it still occupies the last position.
            holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks for actions taken in the rows; every call site checks for a null listener first.
     */
    public interface PostDetailListener {
        void edit();

        void clickAvatar(String authorId);

        void quoteReply(Reply reply);

        void editReply(Reply reply);
    }
}
