/*
 * Shows reply notifications as list rows. addReply appends batches to an in-memory list. getView
 * binds each Reply to a recycled row through a ViewHolder, and getPostContent reduces the reply's
 * content blocks to one preview string. Tapping a row posts an "add fragment" notification that
 * carries a PostDetailFragment for the reply's thread.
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
import bbs.actoys.android.model.PostContent;
import bbs.actoys.android.model.PostContentType;
import bbs.actoys.android.model.Reply;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.notification.NotificationCenter;
import bbs.actoys.android.utils.AppConstants;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.TimeUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ReplyNoticeAdapter extends BaseAdapter {

	/**
	 * Backing list whose order is the row order; it grows through addReply and is emptied by
	 * clear.
	 */
	private ArrayList<Reply> replies = new ArrayList<Reply>();
	private static final String IMAGE_MARKER = "[图片]";
	private LayoutInflater inflater;

	/**
	 * Null or empty batches are ignored and other batches go after the existing rows;
	 * notifyDataSetChanged is not called here.
	 */
	public void addReply(ArrayList<Reply> replies) {
		if (replies != null && replies.size() > 0) {
			this.replies.addAll(replies);
		}
	}

	public void clear() {
		if (replies != null) {
			replies.clear();
		}
	}

	@Override
	public int getCount() {
		return replies == null ? 0 : replies.size();
	}

	@Override
	public Reply getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so ids shift when rows are added in front or the list is
		// cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The inflater is created from the first parent's context and reused for every later
			// row.
			if (inflater == null)
				inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.layout_reply_notice, null);
			holder = new ViewHolder(convertView);
			// The holder rides on the view's tag so that recycled rows skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Reply reply = getItem(position);
		ImageLoader.getInstance().displayImage(reply.getPortrait(),
				holder.userAvatarIv);
		holder.userName.setText(reply.getAuthor());
		holder.pushTime.setText(TimeUtil.formatTime(reply.getPostDate(),
				AppConstants.TIME_FORMAT));
		AppUtils.setHtmlTextView(holder.replyContent,
				getPostContent(reply.getContents()), false);
		AppUtils.setHtmlTextView(holder.replyMySubject, reply.getSubject(),
				false);

		// A fresh listener is set on every bind, so a recycled row opens the reply now at this
		// position, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PostDetailFragment fragment = new PostDetailFragment();
				Bundle bundle = new Bundle();
				// Only the thread id is filled in; the detail fragment receives this bare Post
				// under the key "post".
				Post post = new Post();
				post.setTid(reply.getTid());
				bundle.putParcelable("post", post);
				fragment.setArguments(bundle);
				// The fragment is not shown here; whatever listens for "add fragment" on
				// NotificationCenter adds it.
				NotificationCenter.getInstance().postNotification(
						new Notification("add fragment", fragment));
			}
		});

		return convertView;
	}

	/**
	 * Returns null for null contents. Example: [text "a", images, text "b"] gives "b" followed by
	 * IMAGE_MARKER.
	 */
	private String getPostContent(ArrayList<PostContent> contents) {
		if (contents != null) {
			String c = "";
			boolean hasImage = false;
			// An empty list yields "", and a list holding only image blocks yields just the
			// marker.
			for (PostContent content : contents) {
				// Each text block overwrites c, so only the last text block reaches the preview.
				if (content.getType() == PostContentType.text)
					c = content.getContent();
				if (content.getType() == PostContentType.images)
					hasImage = true;
			}
			if (hasImage) {
				c = c + IMAGE_MARKER;
			}
			return c;
		} else {
			return null;
		}
	}

	/**
	 * Caches the five child views of layout_reply_notice, looked up once per inflated row.
	 */
	private class ViewHolder {
		ImageView userAvatarIv;
		TextView userName;
		TextView pushTime;
		TextView replyContent;
		TextView replyMySubject;

		public ViewHolder(View view) {
			userAvatarIv = (ImageView) view
					.findViewById(R.id.reply_notice_fragment_user_avatar);
			userName = (TextView) view
					.findViewById(R.id.reply_notice_fragment_user_name);
			pushTime = (TextView) view
					.findViewById(R.id.reply_notice_fragment_push_time);
			replyContent = (TextView) view
					.findViewById(R.id.reply_notice_fragment_content);
			replyMySubject = (TextView) view
					.findViewById(R.id.reply_notice_fragment_reply_my_subject);
		}

	}

}
