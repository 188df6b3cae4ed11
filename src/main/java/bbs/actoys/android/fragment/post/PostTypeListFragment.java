/*
 * Shows a paged list of posts for one fid filtered by a post type, with pull-to-refresh and
 * load-more when scrolled to the bottom. mPage holds the next page to fetch: a pull resets it to
 * 1, and each non-empty reply advances it. Page 1 replies replace the list, and later pages append
 * to it. The fid and type come from the arguments in onViewCreated, and the first fetch runs only
 * while the inherited isFirstRun flag is set.
 */
package bbs.actoys.android.fragment.post;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import bbs.actoys.android.R;
import bbs.actoys.android.adapter.PostAdapter;
import bbs.actoys.android.api.request.post.PostTypeRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.user.MyPostResponse;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.Post;
import bbs.actoys.android.model.PostType;
import bbs.actoys.android.ui.AutoPagerListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class PostTypeListFragment extends BaseFragment {

	private AutoPagerListView listView;
	/**
	 * Advanced only after a non-empty reply, so after a failed or empty page the next scroll asks
	 * for the same page number again.
	 */
	private int mPage = 1;
	// The latest request; a reply to any earlier one is dropped.
	private PostTypeRequest mRequest;
	private PostAdapter adapter;
	private String fid;
	private LinearLayout emptyLayout;
	private PostType type;
	private PtrClassicFrameLayout mPtrFrame;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_post_all, container, false);
		mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
		mPtrFrame.setPtrHandler(ptrHandler);

		emptyLayout = (LinearLayout) view.findViewById(R.id.post_list_fragment_listview_empty);

		listView = (AutoPagerListView) view.findViewById(R.id.post_list);
		// Kept across view recreation, so posts already loaded survive when the view is rebuilt.
		if (adapter == null) {
			adapter = new PostAdapter();
		}
		adapter.setHasAvatar(false);
		listView.setAdapter(adapter);
		listView.setOnScrollToBottomListener(onScrollToBottomListener);

		return view;
	}

	private AutoPagerListView.OnScrollToBottomListener onScrollToBottomListener = new AutoPagerListView.OnScrollToBottomListener() {

		@Override
		public void onScrollToBottom() {
			// Fetches whatever page mPage holds now, e.g. page 3 after two non-empty pages.
			getPost();
		}
	};

	private PtrHandler ptrHandler = new PtrHandler() {

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// Resetting to 1 makes the reply clear the old posts and lets the request bypass the
			// pending check.
			mPage = 1;
			getPost();
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle data = getArguments();
		// With no arguments, fid and type stay null and the request is built with them as they
		// are.
		if (data != null) {
			fid = data.getString("fid");
			type = PostType.value(data.getInt("post type"));
		}
		// Only the first onViewCreated fetches; a rebuilt view shows the posts already in the
		// retained adapter.
		if (isFirstRun) {
			getPost();
			isFirstRun = false;
		}
	}

	protected void getPost() {
		// While a request is pending, scroll triggers are dropped, not queued; a refresh still
		// goes out.
		if (!isProcess || mPage == 1) {
			isProcess = true;
			final PostTypeRequest request = new PostTypeRequest(fid, type, mPage);
			mRequest = request;
			request.start(new APIResponseHandler<MyPostResponse>() {

				@Override
				public void handleError(String errorCode, String errorMessage) {
					// A stale reply returns before touching isProcess, because the newer request
					// still owns that flag.
					if (request != mRequest) return;
					isProcess = false;
					listView.dismissFooterProgress();
					handleApiError(errorCode, errorMessage);
					// mPage is read when the reply arrives, and only page-1 requests, from a pull
					// or the first load, close the refresh header.
					if (mPage == 1) {
						mPtrFrame.refreshComplete();
					}
				}

				@Override
				public void handleResponse(MyPostResponse response) {
					if (request != mRequest) return;
					isProcess = false;
					listView.dismissFooterProgress();
					if (mPage == 1) {
						mPtrFrame.refreshComplete();
					}
					ArrayList<Post> posts = response.getPosts();
					// Example: page 1 with 20 posts clears the adapter, adds the 20 and sets mPage
					// to 2 for the next scroll.
					if (posts != null && posts.size() > 0) {
						if (mPage == 1) {
							adapter.clearPost();
						}
						adapter.addPosts(posts);
						adapter.notifyDataSetChanged();
						mPage++;
					} else if (mPage == 1) {
						emptyLayout.setVisibility(View.VISIBLE);
						mPtrFrame.setVisibility(View.GONE);
					}
				}
			});
		}
	}
}
