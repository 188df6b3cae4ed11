/*
 * Handles taps on links in content. When PostUtil.getTid finds a post id in the URL, it posts an
 * add-fragment notification carrying a PostDetailFragment whose argument is a Post holding only
 * that id. Otherwise it sends an ACTION_VIEW intent for the URL and shows a toast instead of
 * crashing if no app can open it.
 */
package bbs.actoys.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.URLSpan;
import android.view.View;

import bbs.actoys.android.R;
import bbs.actoys.android.fragment.post.PostDetailFragment;
import bbs.actoys.android.model.Post;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.notification.NotificationCenter;

/**
 * a span for handle URL in content
 *
 */
public class DefensiveURLSpan extends URLSpan {

	public DefensiveURLSpan(String url) {
		super(url);
	}

	@Override
	public void onClick(View widget) {
		String url = getURL();
		String tid = PostUtil.getTid(url);
		if (AppUtils.isEmpty(tid)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri contentUrl = Uri.parse(getURL());
			intent.setData(contentUrl);
			Context context = widget.getContext();
			// Without a context the tap does nothing.
			if (context != null) {
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					AppUtils.toastShort(context, R.string.do_not_find_app);
				}
			}
		} else {
			PostDetailFragment fragment = new PostDetailFragment();
			Post post = new Post();
			post.setTid(tid);
			Bundle bundle = new Bundle();
			bundle.putParcelable(AppConstants.BUNDLE_POST, post);
			fragment.setArguments(bundle);
			Notification notification = new Notification(
					AppConstants.NOTIFICATION_ADD_FRAGMENT, fragment);
			NotificationCenter.getInstance().postNotification(notification);
		}
	}
}
