/*
 * Shows the users the signed-in user follows, fetched from the server, and lets the user unfollow
 * one. The list loads once after view creation and again on each pull-to-refresh; a non-empty
 * reply replaces both the adapter data and the cached follow list in ActoysDB. Unfollowing goes
 * through a confirm dialog and a server request, then removal from the cache. After that the list
 * is re-read from the database rather than fetched again. Loading and unfollowing share the
 * inherited isProcess flag, so neither can start while the other is pending.
 */
package bbs.actoys.android.fragment.center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import bbs.actoys.android.R;
import bbs.actoys.android.adapter.MyAttentionAdapter;
import bbs.actoys.android.api.request.user.CancelAttentionRequest;
import bbs.actoys.android.api.request.user.MyAttentionRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.user.CancelAttentionResponse;
import bbs.actoys.android.api.response.user.MyAttentionResponse;
import bbs.actoys.android.db.ActoysDB;
import bbs.actoys.android.dialog.BaseConfirmDialog;
import bbs.actoys.android.dialog.DialogBtnClickListener;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.Footer;
import bbs.actoys.android.model.OtherUserInfo;
import bbs.actoys.android.model.User;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.ui.AutoPagerListView;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class MyAttentionFragment extends BaseFragment
{
    
    /**
     * Pull-to-refresh container around the list; the handler below starts a reload.
     */
    private PtrClassicFrameLayout mPtrFrame;
    
    private LinearLayout emptyLayout;
    
    /**
     * Created only when null, so it keeps its data if the view is rebuilt.
     */
    private MyAttentionAdapter adapter;
    
    private AutoPagerListView listView;
    
    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        View view =
            inflater.inflate(R.layout.fragment_my_attention, container, false);
        // The row at the top opens the search screen through onClick.
        view.findViewById(R.id.my_attention_fragment_row)
            .setOnClickListener(this);
        listView =
            (AutoPagerListView) view.findViewById(R.id.my_attention_fragment_listview);
        emptyLayout =
            (LinearLayout) view.findViewById(R.id.my_attention_fragment_listview_empty);
        mPtrFrame =
            (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setPtrHandler(ptrHandler);
        if (adapter == null)
        {
            adapter = new MyAttentionAdapter();
        }
        // The handler and listener are fields initialized at construction, so they already exist
        // when onCreateView wires them.
        adapter.setCancelAttentionListener(cancelAttentionListener);
        listView.setAdapter(adapter);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        this.setTitle(R.string.center_fragment_attention);
        
        getMyAttentions();
    }
    
    /**
     * checkContentCanBePulledDown lets a pull start only when the list content can be pulled down,
     * normally when it is scrolled to its top.
     */
    private PtrHandler ptrHandler = new PtrHandler() {
        
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame,
            View content,
            View header)
        {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                content,
                header);
        }
        
        @Override
        public void onRefreshBegin(PtrFrameLayout frame)
        {
            // If a load is already running, getMyAttentions does nothing, and the frame keeps
            // refreshing until that running load's callback calls refreshComplete.
            getMyAttentions();
        }
    };
    
    /**
     * Fetches the follow list with the user's token; with no user, or while isProcess is set,
     * nothing is sent. Both callbacks end the footer progress and the refresh animation before
     * anything else, so the list leaves its loading state on any reply.
     */
    private void getMyAttentions()
    {
        final User user = LocalDataBuffer.getInstance().getUser();
        if (user != null && !isProcess)
        {
            isProcess = true;
            MyAttentionRequest request = new MyAttentionRequest(user.getToken());
            request.start(new APIResponseHandler<MyAttentionResponse>() {
                
                @Override
                public void handleResponse(MyAttentionResponse response)
                {
                    isProcess = false;
                    listView.dismissFooterProgress();
                    mPtrFrame.refreshComplete();
                    // The reply can come after the fragment has detached; without an activity
                    // there is no context for the database, so the data is dropped.
                    if (getActivity() != null)
                    {
                        ArrayList<OtherUserInfo> otherUserInfos =
                            response.getOtherUserInfos();
                        if (otherUserInfos != null && otherUserInfos.size() > 0)
                        {
                            adapter.setOtherUserInfos(otherUserInfos);
                            adapter.notifyDataSetChanged();
                            
                            //放入数据缓存
                            ActoysDB db =
                                ActoysDB.getInstance(getActivity());
                            // The user's cached follows are deleted before the insert, so the
                            // cache matches this reply instead of growing with duplicates on each
                            // refresh.
                            db.deleteAttentions(user.getUid());
                            db.insertAttentions(otherUserInfos, user.getUid());
                        }
                        else
                        {
                            // A null or empty reply hides the whole refresh frame, so
                            // pull-to-refresh cannot be reached while the empty layout shows.
                            emptyLayout.setVisibility(View.VISIBLE);
                            mPtrFrame.setVisibility(View.GONE);
                        }
                    }
                }
                
                @Override
                public void handleError(String errorCode, String errorMessage)
                {
                    isProcess = false;
                    listView.dismissFooterProgress();
                    mPtrFrame.refreshComplete();
                    handleApiError(errorCode, errorMessage);
                }
            });
        }
    }
    
    /**
     * Row callback from the adapter: it confirms before unfollowing and passes the captured entry
     * to cancelAttention on OK.
     */
    private MyAttentionAdapter.CancelAttentionListener cancelAttentionListener =
        new MyAttentionAdapter.CancelAttentionListener() {
            
            @Override
            public void onCancelClick(final OtherUserInfo otherUserInfo)
            {
                
                BaseConfirmDialog dialog =
                    new BaseConfirmDialog(getActivity());
                dialog.setTitleText(R.string.base_warning);
                dialog.setContentText(R.string.cancel_attention_dialog_content);
                dialog.setListener(new DialogBtnClickListener() {
                    
                    @Override
                    public void onOKBtnClick()
                    {
                        cancelAttention(otherUserInfo);
                    }
                    
                    @Override
                    public void onCancelBtnClick()
                    {
                    }
                });
                dialog.show();
            }
        };
    
    /**
     * Unfollows on the server using the other user's uid; the local cache and the list change only
     * on a successful reply.
     */
    private void cancelAttention(final OtherUserInfo otherUserInfo)
    {
        final User user = LocalDataBuffer.getInstance().getUser();
        if (user != null && !isProcess)
        {
            isProcess = true;
            showLoadingDialog(null);
            CancelAttentionRequest request =
                new CancelAttentionRequest(user.getToken(),
                    otherUserInfo.getUid());
            request.start(new APIResponseHandler<CancelAttentionResponse>() {
                
                @Override
                public void handleResponse(CancelAttentionResponse response)
                {
                    isProcess = false;
                    dismissLoadingDialog();
                    if (getActivity() != null)
                    {
                        // A reply without success leaves the cache and the list contents
                        // unchanged.
                        if (response.isSuccess())
                        {
                            AppUtils.toastLong(getActivity(),
                                R.string.my_fans_fragment_has_attention_success);
                            
                            ActoysDB db =
                                ActoysDB.getInstance(getActivity());
                            // The cache row is removed first, so the following getAttentions read
                            // no longer returns this user and the row drops out of the list
                            // without a network call.
                            db.deleteAttention(user.getUid(),
                                otherUserInfo.getUid());
                            
                            //从数据库重新获取到新列表，刷新ui
                            adapter.setOtherUserInfos(db.getAttentions(user.getUid()));
                            adapter.notifyDataSetChanged();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                
                @Override
                public void handleError(String errorCode, String errorMessage)
                {
                    isProcess = false;
                    dismissLoadingDialog();
                    handleApiError(errorCode, errorMessage);
                }
            });
            
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // The base class handles the click first.
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.my_attention_fragment_row:
                MyAttentionSearchFragment fragment = new MyAttentionSearchFragment();
                // The new screen is opened by posting an "add fragment" notification that carries
                // the instance, not by a fragment transaction here.
                mCenter.postNotification(new Notification("add fragment", fragment));
                break;
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Posted on every resume, so coming back to this screen restores the center footer.
        mCenter.postNotification(new Notification("show footer", Footer.center));
    }
    
}
