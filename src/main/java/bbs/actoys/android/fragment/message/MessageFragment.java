/*
 * Both rows share this fragment as their click listener. A tap pushes a new NoticeListFragment or
 * ReplyNoticeFragment through an "add fragment" notification on mCenter. Each onResume posts "show
 * footer" with Footer.msg.
 */
package bbs.actoys.android.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bbs.actoys.android.R;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.Footer;
import bbs.actoys.android.notification.Notification;

/**
 * The message tab: opens the system notices and the replies to the user's threads.
 */
public class MessageFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        view.findViewById(R.id.message_fragment_notice_layout).setOnClickListener(this);
        view.findViewById(R.id.message_fragment_reply_notice_layout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.message_fragment_title);
        // No back button on this screen.
        setBack(View.GONE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.message_fragment_notice_layout:
                mCenter.postNotification(new Notification("add fragment", new NoticeListFragment()));
                break;
            case R.id.message_fragment_reply_notice_layout:
                mCenter.postNotification(new Notification("add fragment", new ReplyNoticeFragment()));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, not only at creation, so the footer comes back with the msg tab
        // after a pushed screen that hid it closes.
        mCenter.postNotification(new Notification("show footer", Footer.msg));
    }
}
