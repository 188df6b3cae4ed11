/*
 * Lists the posts the logged-in user replied to, using the same adapter and response type as the
 * own-posts list but a different request. onCreateView inflates the layout, and onViewCreated sets
 * the title and calls getPosts. The adapter is attached to the list only when a non-empty response
 * arrives; an empty response shows the empty layout instead.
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
import bbs.actoys.android.api.request.user.MyReplyPostRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.user.MyPostResponse;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.Footer;
import bbs.actoys.android.model.Post;
import bbs.actoys.android.model.User;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.utils.LocalDataBuffer;

import java.util.ArrayList;

public class MyReplyPostFragment extends BaseFragment{
	/**
	 * Built in onCreateView only when null, so it is reused if the view is recreated.
	 */
	private MyPostAdapter adapter;
	private LinearLayout emptyLayout;
	/**
	 * Kept as a field because the adapter is set on it from the response callback rather than in
	 * onCreateView.
	 */
	private ListView topicListView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_reply_post, container, false);
		topicListView = (ListView) view.findViewById(R.id.my_reply_post_fragment_listview);
		emptyLayout =  (LinearLayout) view.findViewById(R.id.my_reply_post_fragment_listview_empty);
		if (adapter== null) {
			adapter = new MyPostAdapter();
		}
		return view;
	}
	/**
	 * Reads the user from the local buffer; when nobody is logged in, no request is sent and the
	 * list stays blank without the empty layout.
	 */
	private void getPosts() {
		User user = LocalDataBuffer.getInstance().getUser();
		if (user != null) {
			showLoadingDialog(null);
			MyReplyPostRequest request = new MyReplyPostRequest(user.getUid());
			request.start(new APIResponseHandler<MyPostResponse>(){
				@Override
				public void handleError(String errorCode, String errorMessage) {
					MyReplyPostFragment.this.dismissLoadingDialog();
					MyReplyPostFragment.this.handleApiError(errorCode, errorMessage);
				}
				@Override
				public void handleResponse(MyPostResponse response) {
					MyReplyPostFragment.this.dismissLoadingDialog();
					// Skips all view updates if the fragment was detached while the request was
					// running.
					if(MyReplyPostFragment.this.getActivity() != null){
						ArrayList<Post> posts = response.getPosts();
						if (posts.size()>0) {
							adapter.setPosts(response.getPosts());
							// Attaching here means the list has no adapter at all until some posts
							// exist.
							topicListView.setAdapter(adapter); 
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
		setTitle(R.string.center_fragment_reply);
		getPosts();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Shows the footer with the center tab on every resume.
		mCenter.postNotification(new Notification("show footer", Footer.center));
	}
}
