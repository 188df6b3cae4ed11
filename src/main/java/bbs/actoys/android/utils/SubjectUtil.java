/*
 * Shows a post's subject in a TextView as HTML, prefixed by its topic type in 【】 brackets when the
 * post's type is set and not "0".
 */
package bbs.actoys.android.utils;

import android.widget.TextView;

import bbs.actoys.android.model.Post;

/**
 * 主题显示
 * 
 */
public class SubjectUtil {

	public static void setSubject(TextView tv, Post post) {
		if (tv == null || post == null)
			return;
		String subjecttype = null;
		if (!AppUtils.isEmpty(post.getType())) {
			if (!post.getType().equals("0")) {
				subjecttype = "【" + post.getTopicType() + "】";
			}
		}
		// For example type "2" with topic type "Sale" puts "【Sale】" before the subject; type "0"
		// or an empty type shows the subject alone.
		if (AppUtils.isEmpty(subjecttype)) {
			AppUtils.setHtmlTextView(tv, post.getSubject(), false);
		} else {
			AppUtils.setHtmlTextView(tv, subjecttype + post.getSubject(), false);
		}
	}
}
