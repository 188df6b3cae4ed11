/*
 * Lists the user's notices page by page: a pull-to-refresh frame and an auto-paging list both feed
 * getNotice, which requests page mPage with the user's token and fills the adapter from the reply.
 * A refresh resets mPage to 1 so its reply clears the adapter, while scrolling to the bottom asks
 * for the next page; each non-empty reply advances mPage by one. The inherited isProcess and
 * isFirstRun flags gate overlapping fetches and the first load.
 */
package bbs.actoys.android.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bbs.actoys.android.R;
import bbs.actoys.android.adapter.NoticeAdapter;
import bbs.actoys.android.api.request.msg.NoticeRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.msg.NoticeResponse;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.Footer;
import bbs.actoys.android.model.Notice;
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
 * 消息列表页面
 */
public class NoticeListFragment extends BaseFragment {

    private NoticeAdapter adapter;
    private int mPage = 1;
    // The latest request; a reply to any earlier one is dropped.
    private NoticeRequest mRequest;
    private AutoPagerListView listView;
    private PtrClassicFrameLayout mPtrFrame;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_list, container, false);
        mPtrFrame = (PtrClassicFrameLayout)view.findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setPtrHandler(ptrHandler);
        emptyView = view.findViewById(R.id.listview_emptyview);
        listView = (AutoPagerListView) view.findViewById(R.id.notice_fragment_list);
        // Retained across view recreation, so pages already loaded are shown again without
        // refetching.
        if (adapter == null) {
            adapter = new NoticeAdapter();
        }
        listView.setAdapter(adapter);
        listView.setOnScrollToBottomListener(onScrollToBottomListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.notice_fragment_title);
        // Only the first view creation loads page 1; a later one, after returning to this page,
        // keeps the retained adapter's rows and just hides the footer progress.
        if(isFirstRun) {
            getNotice();
            isFirstRun = false;
        } else {
            listView.dismissFooterProgress();
        }
    }

    private PtrHandler ptrHandler = new  PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Resetting to page 1 also lets the request bypass isProcess and makes its reply clear
            // the old rows.
            mPage = 1;
            getNotice();
        }
    };

    private AutoPagerListView.OnScrollToBottomListener onScrollToBottomListener = new AutoPagerListView.OnScrollToBottomListener() {
        @Override
        public void onScrollToBottom() {
            getNotice();
        }
    };

    /**
     * 获取消息列表
     */
    private void getNotice() {
        User user = LocalDataBuffer.getInstance().getUser();
        // isProcess blocks a later page while a request is pending, so scrolling cannot fetch
        // the same page twice; a refresh still goes out.
        if(user != null && (!isProcess || mPage == 1)) {
            isProcess = true;
            final NoticeRequest request = new NoticeRequest(user.getToken(), mPage);
            mRequest = request;
            request.start(new APIResponseHandler<NoticeResponse>() {
                @Override
                public void handleError(String code, String message) {
                    // An error leaves mPage unchanged, so the next scroll or refresh retries the
                    // same page.
                    if (request != mRequest) return;
                    isProcess = false;
                    listView.dismissFooterProgress();
                    handleApiError(code, message);
                    // On page 1 the pull-to-refresh header is closed even on failure.
                    if(mPage == 1) {
                        mPtrFrame.refreshComplete();
                    }
                }

                @Override
                public void handleResponse(NoticeResponse response) {
                    if (request != mRequest) return;
                    listView.dismissFooterProgress();
                    isProcess = false;
                    // This check must come before mPage is incremented below, or a refresh reply
                    // would be appended instead of replacing the list.
                    if(mPage == 1) {
                        mPtrFrame.refreshComplete();
                        adapter.clear();
                    }
                    ArrayList<Notice> notices = response.getNotices();
                    // Example: page 1 returns 20 notices, mPage becomes 2 and the next scroll asks
                    // for page 2; an empty page 2 leaves mPage at 2.
                    if(notices != null && notices.size() > 0) {
                        mPage ++;
                        adapter.addNotice(response.getNotices());
                        adapter.notifyDataSetChanged();
                    } else {
                        // Only an empty first page swaps the list for the empty view.
                        if(mPage == 1) {
                            emptyView.setVisibility(View.VISIBLE);
                            mPtrFrame.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, including a return from another page.
        mCenter.postNotification(new Notification("show footer", Footer.msg));
    }
}
