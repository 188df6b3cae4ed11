/*
 * Lets the user search forum posts by keyword and shows results in a pull-to-refresh list that
 * loads further pages as it scrolls to the bottom. Pressing the keyboard's search key, pulling
 * down and reaching the bottom all funnel into search(), which sends a SearchPostListRequest for
 * the page in mPage. The isProcess flag and mRequest together keep only one page load going at a
 * time and drop replies to superseded requests. A first page with no results swaps the list for an
 * empty view.
 */
package bbs.actoys.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.adapter.PostAdapter;
import bbs.actoys.android.api.request.post.SearchPostListRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.user.MyPostResponse;
import bbs.actoys.android.model.Post;
import bbs.actoys.android.model.User;
import bbs.actoys.android.ui.AutoPagerListView;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class HomeSearchFragment extends BaseFragment{

	private EditText searchEt;
	private TextView headerCancelTv;

	private PtrClassicFrameLayout mPtrFrame;
	private AutoPagerListView resultListView;
	private LinearLayout emptyLayout;
	private PostAdapter adapter;

	/**
	 * Captured only when the search key is pressed; refreshes and later pages reuse the same
	 * keywords.
	 */
	private String keywords;
	private String fid;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_search, container, false);
		searchEt = (EditText) view.findViewById(R.id.home_fragment_search_et);
		searchEt.setOnEditorActionListener(onEditorActionListener);
		// The field gets focus and the soft keyboard opens at once, so the user can type straight
		// away.
		searchEt.requestFocus();
		AppUtils.showSoftKb(getActivity());

		headerCancelTv = (TextView) view.findViewById(R.id.header_cancel);
		headerCancelTv.setOnClickListener(this);

		mPtrFrame = (PtrClassicFrameLayout)view.findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setPtrHandler(ptrHandler);

		resultListView = (AutoPagerListView) view.findViewById(R.id.home_fragment_search_result_list);
		emptyLayout= (LinearLayout) view.findViewById(R.id.home_fragment_listview_empty);

		// The adapter is a fragment field, so it survives view recreation and is only built once;
		// search results are shown without avatars.
		if(adapter == null){
			adapter = new PostAdapter();
		}
		adapter.setHasAvatar(false);

		resultListView.setAdapter(adapter);
		resultListView.setOnScrollToBottomListener(onScrollToBottomListener);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The footer spinner stays hidden until a search starts.
		resultListView.dismissFooterProgress();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.header_cancel:
				// The keyboard is hidden before leaving so it does not stay open over the previous
				// screen.
				AppUtils.hideSoftKb(getActivity(), v);
				onGoBack();
				break;
			default:
				break;
		}
	}

	// 搜索的页数
	private int mPage = 1;
	// The latest request; a reply to any earlier one is dropped.
	private SearchPostListRequest mRequest;
	// 搜索的回调
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search action is consumed; any other action returns false so the editor
			// handles it as usual.
			boolean result = true;
			switch (actionId){
				case EditorInfo.IME_ACTION_SEARCH:
					// A new query resets to page 1 and starts the request, then empties the list
					// and shows the footer spinner; the reply arrives asynchronously, after this
					// clearing.
					keywords = v.getText().toString();
					AppUtils.hideSoftKb(getActivity(), v);
					mPage = 1;
					search();
					adapter.clearPost();
					adapter.notifyDataSetChanged();
					resultListView.showFooterProgress();
					break;
				default:
					result = false;
					break;
			}
			return result;
		}
	};

	// 下面是重新刷新帖子的回调和请求帖子的接口
	private AutoPagerListView.OnScrollToBottomListener onScrollToBottomListener = new AutoPagerListView.OnScrollToBottomListener() {
		@Override
		public void onScrollToBottom() {
			// Loads the page held in mPage; search() skips it while a request is in flight unless
			// the page is 1.
			search();
		}
	};

	private PtrHandler ptrHandler = new PtrHandler() {
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// A pull starts a refresh only when the list is already scrolled to its top.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			mPage = 1;
			search();
		}
	};


	private void search() {
		// A request goes out only when AppUtils.showNetWorkDialog returns false.
		if(!AppUtils.showNetWorkDialog(getActivity())) {
			// Hides the empty view and brings the list back before each request, in case an
			// earlier search found nothing.
			emptyLayout.setVisibility(View.GONE);
			mPtrFrame.setVisibility(View.VISIBLE);

			User user = LocalDataBuffer.getInstance().getUser();
			String token = null;
			if(user != null) {
				token =user.getToken();
			}
			// A new search or a refresh goes out even while a later page is loading.
			if(!isProcess || mPage == 1) {
				isProcess = true;
				final SearchPostListRequest apiRequest = new SearchPostListRequest(token, fid, keywords, mPage);
				mRequest = apiRequest;
				apiRequest.start(new APIResponseHandler<MyPostResponse>() {
					@Override
					public void handleResponse(MyPostResponse response) {
						if (apiRequest != mRequest) return;
						// Stale replies return before isProcess is reset, so only the latest
						// request releases the guard.
						isProcess = false;
						resultListView.dismissFooterProgress();
						// A first-page reply ends the pull spinner and drops the old results
						// before the new ones are added.
						if (mPage == 1) {
							mPtrFrame.refreshComplete();
							adapter.clearPost();
						}

						if(getActivity() != null) {
							ArrayList<Post> posts = response.getPosts();
							if(posts != null && posts.size() > 0) {
								if (mPage == 1) {
									adapter.clearPost();
								}
								adapter.addPosts(posts);
								adapter.notifyDataSetChanged();

								// E.g. page 1 returns 20 posts and mPage becomes 2, so the next
								// scroll to the bottom requests page 2.
								mPage++;
							} else{
								// An empty first page shows the empty layout; an empty later page
								// leaves the list and mPage unchanged.
								if (mPage == 1) {
									emptyLayout.setVisibility(View.VISIBLE);
									mPtrFrame.setVisibility(View.GONE);
								}
							}
						}
					}

					@Override
					public void handleError(String errorCode, String errorMessage) {
						if (apiRequest != mRequest) return;
						isProcess = false;
						resultListView.dismissFooterProgress();
						if (mPage == 1) {
							mPtrFrame.refreshComplete();
						}
						if(getActivity() != null) {
							handleApiError(errorCode, errorMessage);
						}
					}
				});
			}
		}
	}
}
