/*
 * Lists replies addressed to the user page by page: pull-to-refresh and scroll-to-bottom both call
 * getReplies, which requests page mPage with the user's token. A page-1 reply clears the adapter
 * before appending, and every non-empty reply moves mPage forward by one, so scrolling walks the
 * pages in order. mRequest and the inherited isProcess flag keep overlapping requests from mixing
 * their results.
 */
package bbs.actoys.android.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bbs.actoys.android.R;
import bbs.actoys.android.adapter.ReplyNoticeAdapter;
import bbs.actoys.android.api.request.post.ReplyNoticeRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.post.ReplyResponse;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.Footer;
import bbs.actoys.android.model.Reply;
import bbs.actoys.android.model.User;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.ui.AutoPagerListView;
import bbs.actoys.android.utils.LocalDataBuffer;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 回复列表页面
 */
public class ReplyNoticeFragment extends BaseFragment {

    private AutoPagerListView listView;
    private ReplyNoticeAdapter adapter;
    private int mPage = 1;
    // The latest request; a reply to any earlier one is dropped.
    private ReplyNoticeRequest mRequest;
    private PtrClassicFrameLayout mPtrFrame;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reply_notice, container, false);
        listView = (AutoPagerListView) view.findViewById(R.id.reply_notice_fragment_list);
        // Created once and kept across view recreation so loaded replies survive when the view is
        // rebuilt.
        if (adapter == null) {
            adapter = new ReplyNoticeAdapter();
        }
        mPtrFrame = (PtrClassicFrameLayout)view.findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setPtrHandler(ptrHandler);
        emptyView = view.findViewById(R.id.listview_emptyview);
        listView.setAdapter(adapter);
        listView.setOnScrollToBottomListener(onScrollToBottomListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.message_fragment_reply_notice);
        // The flag is cleared before fetching, and only the first view creation loads; when the
        // view is rebuilt later nothing is requested and the kept adapter supplies the rows.
        if(isFirstRun) {
            isFirstRun = false;
            getReplies();
        }
    }

    private PtrHandler ptrHandler = new  PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // A refresh resets to page 1, which lets it pass the isProcess check and makes its
            // reply replace the list.
            mPage = 1;
            getReplies();
        }
    };

    private AutoPagerListView.OnScrollToBottomListener onScrollToBottomListener = new AutoPagerListView.OnScrollToBottomListener() {
        @Override
        public void onScrollToBottom() {
            // Asks for mPage, the page after the last non-empty one received.
            getReplies();
        }
    };

    private void getReplies() {
        User user = LocalDataBuffer.getInstance().getUser();
        // Requests are skipped without a logged-in user, and a later page while one is still
        // pending; a refresh still goes out.
        if(user != null && (!isProcess || mPage == 1)) {
            isProcess = true;
            final ReplyNoticeRequest replyNoticeRequest = new ReplyNoticeRequest(user.getToken(), mPage);
            mRequest = replyNoticeRequest;
            replyNoticeRequest.start(new APIResponseHandler<ReplyResponse>() {
                @Override
                public void handleResponse(ReplyResponse response) {
                    // Stale replies return before touching isProcess; the newer request's own
                    // reply clears it.
                    if (replyNoticeRequest != mRequest) return;
                    isProcess = false;
                    listView.dismissFooterProgress();
                    // Checked before mPage is incremented below, so only a page-1 reply clears old
                    // rows.
                    if(mPage == 1) {
                        mPtrFrame.refreshComplete();
                        adapter.clear();
                    }
                    ArrayList<Reply> replies = response.getReplies();
                    // Example: with mPage 3, a reply of 15 replies is appended and mPage becomes
                    // 4; an empty reply keeps mPage at 3, so the next scroll repeats page 3.
                    if(replies != null && replies.size() > 0) {
                        adapter.addReply(replies);
                        adapter.notifyDataSetChanged();
                        mPage ++;
                    } else {
                        // Only an empty first page hides the refresh frame and shows the empty
                        // view.
                        if(mPage == 1) {
                            emptyView.setVisibility(View.VISIBLE);
                            mPtrFrame.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void handleError(String code, String message) {
                    // Errors leave mPage as it was, so the same page is requested again next time.
                    if (replyNoticeRequest != mRequest) return;
                    isProcess = false;
                    handleApiError(code, message);
                    listView.dismissFooterProgress();
                    // Closes the refresh header on page 1 even when the request fails.
                    if(mPage == 1) {
                        mPtrFrame.refreshComplete();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on each resume, so it is sent again when this page comes back into view.
        mCenter.postNotification(new Notification("show footer", Footer.msg));
    }
}
