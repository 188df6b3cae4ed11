/*
 * Shows the paged list of posts for one board, given by the "fid" argument, with a header of
 * pinned posts above it. Pages load through getPost: on first run, again each time the list
 * scrolls to its bottom, and from page 1 on pull-to-refresh. mPage, isProcess and mRequest
 * together decide which request goes out and which reply is applied. Pinned posts are fetched once
 * by getTop; the first two are shown and the rest sit in a folded row that a divider opens and
 * closes. Tapping a pinned post opens its detail through a notification.
 */
package bbs.actoys.android.fragment.post;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.adapter.PostAdapter;
import bbs.actoys.android.api.request.post.PostListRequest;
import bbs.actoys.android.api.request.post.PostTypeRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.user.MyPostResponse;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.Post;
import bbs.actoys.android.model.PostType;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.ui.AutoPagerListView;
import bbs.actoys.android.utils.AppUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 帖子列表，指定fid获取列表
 */
public class PostAllListFragment extends BaseFragment {
    private PtrClassicFrameLayout mPtrFrame;
    private AutoPagerListView listView;
    private LinearLayout emptyLayout;
    private PostAdapter adapter;
    private String fid;
    /**
     * Shared layout params for each pinned row: full width, wrapped height.
     */
    private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    private View header;

    /**
     * The next page to ask for. It only goes up after a page with posts arrives.
     */
    private int mPage = 1;
    // The latest request; a reply to any earlier one is dropped.
    private PostListRequest mRequest;

    private boolean dividerExpand = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_post_all, container, false);
        mPtrFrame = (PtrClassicFrameLayout) root.findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setPtrHandler(ptrHandler);
        listView = (AutoPagerListView) root.findViewById(R.id.post_list);
        emptyLayout = (LinearLayout) root.findViewById(R.id.post_list_fragment_listview_empty);
        // The header is kept across view rebuilds, but it is added again to each new list view,
        // unless it was removed for want of pinned posts.
        if (header == null) {
            header = inflater.inflate(R.layout.layout_post_list_header, container, false);
            header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
        // On first run the header is added before getTop has answered. On later rebuilds it is
        // added only if the visible row already holds pinned posts.
        if (isFirstRun || ((ViewGroup) header.findViewById(R.id.post_header_visible)).getChildCount() > 0) {
            listView.addHeaderView(header, null, false);
        }
        // The adapter is kept across view rebuilds, so posts already loaded stay without a new
        // request.
        if (adapter == null) {
            adapter = new PostAdapter();
        }
        adapter.setHasAvatar(false);
        listView.setAdapter(adapter);
        listView.setOnScrollToBottomListener(onScrollToBottomListener);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            fid = data.getString("fid");
        }

        // Loading happens only on first run; a rebuilt view shows the adapter's existing contents.
        if (isFirstRun) {
            getPost();
            getTop();
            isFirstRun = false;
        }
    }

    /**
     * 获取帖子列表
     */
    private void getPost() {
        // Scroll-to-bottom can fire repeatedly, and this guard drops calls while a page is still
        // loading; a refresh still goes out.
        if (!isProcess || mPage == 1) {
            isProcess = true;
            final PostListRequest request = new PostListRequest(fid, mPage);
            mRequest = request;
            request.start(new APIResponseHandler<MyPostResponse>() {
                @Override
                public void handleError(String errorCode, String errorMessage) {
                    if (request != mRequest) return;
                    isProcess = false;
                    handleApiError(errorCode, errorMessage);
                    listView.dismissFooterProgress();
                    // The refresh indicator is stopped only for page 1, the page that a refresh or
                    // the first load asks for.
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
                        // Clearing before adding makes a page-1 reply replace the list instead of
                        // adding to it.
                        adapter.clearPost();
                    }
                    ArrayList<Post> posts = response.getPosts();
                    if (posts != null && posts.size() > 0) {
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

    /**
     * 获取置顶帖
     */
    private void getTop() {
        // Only page 1 of the stick type is requested.
        PostTypeRequest request = new PostTypeRequest(fid, PostType.stick, 1);
        request.start(new APIResponseHandler<MyPostResponse>() {
            @Override
            public void handleError(String errorCode, String errorMessage) {
                handleApiError(errorCode, errorMessage);
                // On error, as on an empty reply, the header is removed so the list shows no empty
                // header.
                listView.removeHeaderView(header);
            }

            @Override
            public void handleResponse(MyPostResponse response) {
                // The reply is ignored if the fragment is detached by the time it arrives.
                if (getActivity() != null) {
                    ArrayList<Post> posts = response.getPosts();
                    // 最多显示2条，超出部分折叠
                    if (posts != null && posts.size() > 0) {
                        initListHeader(posts);
                    } else {
                        listView.removeHeaderView(header);
                    }
                }
            }
        });
    }

    /**
     * Example: five pinned posts put two in the visible row and three in the folded row, and show
     * the divider. Two posts go to the visible row with no divider.
     */
    private void initListHeader(ArrayList<Post> posts) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final LinearLayout visibleRow = (LinearLayout) header.findViewById(R.id.post_header_visible);
        final LinearLayout goneRow = (LinearLayout) header.findViewById(R.id.post_header_gone);
        LinearLayout dividerRow = (LinearLayout) header.findViewById(R.id.post_header_divider_layout);

        if (posts.size() <= 2) {
            for (int i = 0; i < posts.size(); i++) {
                View v = inflater.inflate(R.layout.layout_post_top_item, null);
                setTopPost(v, posts.get(i));
                visibleRow.addView(v);
            }
        } else {
            dividerRow.setVisibility(View.VISIBLE);
            final ImageView arrow = (ImageView) dividerRow.findViewById(R.id.post_header_divider_arrow);
            dividerRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the state, swapping the arrow icon and showing or hiding the
                    // folded row.
                    dividerExpand = !dividerExpand;
                    if (dividerExpand) {
                        arrow.setImageResource(R.drawable.btn_fold);
                        goneRow.setVisibility(View.VISIBLE);
                    } else {
                        arrow.setImageResource(R.drawable.btn_unfold);
                        goneRow.setVisibility(View.GONE);
                    }
                }
            });
            for (int i = 0; i < 2; i++) {
                View v = inflater.inflate(R.layout.layout_post_top_item, null);
                setTopPost(v, posts.get(i));
                visibleRow.addView(v);
            }
            for (int i = 2; i < posts.size(); i++) {
                View v = inflater.inflate(R.layout.layout_post_top_item, null);
                setTopPost(v, posts.get(i));
                goneRow.addView(v);
            }
        }
    }

    /**
     * 设置posts header
     */
    private void setTopPost(View root, final Post post) {
        root.setLayoutParams(params);
        TextView textView = (TextView) root.findViewById(R.id.post_item_title);
        AppUtils.setHtmlTextView(textView, post.getSubject(), false);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostDetailFragment fragment = new PostDetailFragment();
                Bundle b = new Bundle();
                // The tapped post is passed to the detail fragment under "post".
                b.putParcelable("post", post);
                fragment.setArguments(b);
                mCenter.postNotification(new Notification("add fragment", fragment));
            }
        });
    }

    private AutoPagerListView.OnScrollToBottomListener onScrollToBottomListener = new AutoPagerListView.OnScrollToBottomListener() {
        @Override
        public void onScrollToBottom() {
            getPost();
        }
    };

    private PtrHandler ptrHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // A refresh is allowed only when the list content is scrolled to its top.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // The page is reset before loading so the response clears and replaces the list, even
            // while a later page is still loading.
            mPage = 1;
            getPost();
        }
    };
}
