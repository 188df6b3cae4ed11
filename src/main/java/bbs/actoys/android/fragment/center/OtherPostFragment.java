/*
 * Reuses the post list of MyPostFragment for another user, whose OtherUserInfo arrives in the
 * "otherUserInfo" argument. onViewCreated is replaced rather than extended, so the header views
 * are looked up here and the fetch uses the argument's uid instead of the logged-in user's.
 */
package bbs.actoys.android.fragment.center;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.model.Footer;
import bbs.actoys.android.model.OtherUserInfo;
import bbs.actoys.android.notification.Notification;

public class OtherPostFragment extends MyPostFragment{
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Header wiring is done here because super.onViewCreated is not called.
		title = (TextView) view.findViewById(R.id.header_title);
		back = (ImageView) view.findViewById(R.id.header_back);
		progressWheel = view.findViewById(R.id.fragment_progress_wheel);

		if (back != null){
			back.setOnClickListener(this);
		}
		
		setTitle(R.string.other_post_fragment_title);
		
		// Without arguments no request is sent and the list stays empty.
		if (getArguments() != null) {
			OtherUserInfo otherUserInfo = getArguments().getParcelable("otherUserInfo");
			getPosts(otherUserInfo.getUid());
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		mCenter.postNotification(new Notification("show footer", Footer.center));
	}
}
