/*
 * Shows one notice in detail: onCreate takes the Notice passed in the fragment arguments under
 * "notice" and, after a short delay, asks the server for its contents using the logged-in user's
 * token. The reply's contents are written into that same Notice object, which is then handed to
 * the adapter that onCreateView attached to a vertical RecyclerView. The adapter field outlives
 * view recreation, so the fetched notice stays displayed if the view is rebuilt.
 */
package bbs.actoys.android.fragment.message;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bbs.actoys.android.R;
import bbs.actoys.android.adapter.NoticeDetailAdapter;
import bbs.actoys.android.api.request.msg.NoticeDetailRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.msg.NoticeDetailResponse;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.Notice;
import bbs.actoys.android.model.User;
import bbs.actoys.android.utils.LocalDataBuffer;

/**
 * 消息详情页面
 */
public class NoticeFragment extends BaseFragment {
    private Notice notice;
    private NoticeDetailAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            notice = arguments.getParcelable("notice");
        }
        // Posting the fetch 200 ms later lets it run after onCreate has returned, normally after
        // onCreateView has built the adapter that handleResponse writes into.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getNotice();
            }
        }, 200);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_detail, container, false);
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.notice_fragment_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // Kept across view recreation so a rebuilt view reuses the adapter that already holds the
        // loaded notice.
        if (adapter == null) {
            adapter = new NoticeDetailAdapter();
        }
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.notice_detail_fragment_title);
    }

    private void getNotice() {
        User user = LocalDataBuffer.getInstance().getUser();
        // Without a logged-in user no request is sent and the list stays empty.
        if(user != null) {
            showLoadingDialog(null);
            NoticeDetailRequest request = new NoticeDetailRequest(notice.getMid(), user.getToken());
            request.start(new APIResponseHandler<NoticeDetailResponse>() {
                @Override
                public void handleError(String code, String message) {
                    dismissLoadingDialog();
                    handleApiError(code, message);
                }

                @Override
                public void handleResponse(NoticeDetailResponse response) {
                    // The dialog is dismissed before the detach check so it is closed even when
                    // the fragment is no longer attached.
                    dismissLoadingDialog();
                    // A null activity means the fragment was detached while waiting, so the
                    // adapter is not updated.
                    if(getActivity() == null) {
                        return;
                    }
                    notice.setContents(response.getContents());
                    adapter.setNotice(notice);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
