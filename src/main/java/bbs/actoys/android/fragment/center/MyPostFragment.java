/*
 * Shows a user's posts in a list fetched from the server. onCreateView inflates the list and
 * attaches a single adapter that is kept when the view is recreated. onViewCreated sets the title
 * and starts getPosts with the logged-in user's uid. The response handler either fills the adapter
 * or reveals the empty-state layout, and subclasses can call getPosts with another uid.
 */
package bbs.actoys.android.fragment.center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import bbs.actoys.android.R;
import bbs.actoys.android.adapter.MyPostAdapter;
import bbs.actoys.android.api.request.user.MyPostRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.user.MyPostResponse;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.Footer;
import bbs.actoys.android.model.Post;
import bbs.actoys.android.model.User;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

import java.util.ArrayList;

public class MyPostFragment extends BaseFragment{
	/**
	 * Protected so subclasses reuse it; it is built only when null, so the same adapter survives
	 * view recreation.
	 */
	protected MyPostAdapter adapter;
	private LinearLayout emptyLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_post, container, false);
		ListView topicListView = (ListView) view.findViewById(R.id.my_post_fragment_listview);
		emptyLayout =  (LinearLayout) view.findViewById(R.id.my_post_fragment_listview_empty);
		if (adapter== null) {
			adapter = new MyPostAdapter();
		}
		topicListView.setAdapter(adapter); 
		return view;
	}
	/**
	 * Does nothing for an empty uid; otherwise it shows a loading dialog that both callbacks
	 * dismiss before doing anything else.
	 */
	protected void getPosts(String uid) {
		if (!AppUtils.isEmpty(uid)) {
			showLoadingDialog(null);
			MyPostRequest request = new MyPostRequest(uid);
			request.start(new APIResponseHandler<MyPostResponse>(){
				@Override
				public void handleError(String errorCode, String errorMessage) {
					MyPostFragment.this.dismissLoadingDialog();
					MyPostFragment.this.handleApiError(errorCode, errorMessage);
				}
				@Override
				public void handleResponse(MyPostResponse response) {
					MyPostFragment.this.dismissLoadingDialog();
					// The response can arrive after the fragment is detached, so views are touched
					// only while an activity is attached.
					if(MyPostFragment.this.getActivity() != null){
						ArrayList<Post> posts = response.getPosts();
						// An empty list leaves the adapter unchanged and shows the empty layout
						// instead.
						if (posts.size()>0) {
							adapter.setPosts(response.getPosts());
							adapter.notifyDataSetChanged();
						} else {
							emptyLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.my_post_fragment_title);
		User user = LocalDataBuffer.getInstance().getUser();
		getPosts(user.getUid());
	}
	@Override
	public void onResume() {
		super.onResume();
		// Every time the fragment resumes, it asks the notification center to show the footer with
		// the center tab.
		mCenter.postNotification(new Notification("show footer", Footer.center));
	}
}
