/*
 * The personal centre's list of the signed-in user's fans, loaded from the server each time the
 * view is created. A non-empty response fills MyFansAdapter and replaces the fans stored in
 * ActoysDB, the table MyFansSearchFragment searches. Row buttons follow or unfollow a fan through
 * the add and cancel attention requests, which update the local attention table. The search row
 * opens MyFansSearchFragment by posting an "add fragment" notification.
 */
package bbs.actoys.android.fragment.center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import bbs.actoys.android.R;
import bbs.actoys.android.adapter.MyFansAdapter;
import bbs.actoys.android.api.request.user.AddAttentionRequest;
import bbs.actoys.android.api.request.user.CancelAttentionRequest;
import bbs.actoys.android.api.request.user.MyFansRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.user.AddAttentionResponse;
import bbs.actoys.android.api.response.user.CancelAttentionResponse;
import bbs.actoys.android.api.response.user.MyAttentionResponse;
import bbs.actoys.android.db.ActoysDB;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.Footer;
import bbs.actoys.android.model.OtherUserInfo;
import bbs.actoys.android.model.User;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

import java.util.ArrayList;

/**
 * 个人中心的我的粉丝
 *
 */
public class MyFansFragment extends BaseFragment {
    private LinearLayout emptyLayout;
    // 粉丝列表
    private ListView listView;
    private MyFansAdapter adapter;
    /**
     * The last list the server returned; it is also the list handed to the adapter.
     */
    private ArrayList<OtherUserInfo> otherUserInfos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_my_fans, container, false);
        view.findViewById(R.id.my_fans_fragment_row).setOnClickListener(this);
        listView = (ListView)view.findViewById(R.id.my_fans_fragment_listview);
        emptyLayout = (LinearLayout)view.findViewById(R.id.my_fans_fragment_listview_empty);
        // Reused when the view is rebuilt, so the adapter object stays the same across views.
        if (adapter == null) {
            adapter = new MyFansAdapter();
        }
        listView.setAdapter(adapter);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.center_fragment_fans);
        // The fans are requested again on every view creation, after the title is set.
        getMyFans();
    }




    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.my_fans_fragment_row:
                MyFansSearchFragment fragment = new MyFansSearchFragment();
                // The search screen is not shown directly here; the fragment is posted as an "add
                // fragment" notification for mCenter to handle.
                mCenter.postNotification(new Notification("add fragment", fragment));
                break;

            default:
                break;
        }
    }


    /**
     * 获取我的粉丝
     */
    private void getMyFans() {
        // With no logged-in user, nothing is requested and no loading dialog is shown.
        final User user = LocalDataBuffer.getInstance().getUser();
        if (user != null) {
            showLoadingDialog(null);
            MyFansRequest myFansRequest = new MyFansRequest(user.getToken());
            myFansRequest.start(new APIResponseHandler<MyAttentionResponse>() {
                @Override
                public void handleResponse(MyAttentionResponse response) {
                    dismissLoadingDialog();
                    // 判断UI线程是否还存在
                    if (getActivity() != null) {
                        otherUserInfos = response.getOtherUserInfos();
                        // On a null or empty list, the stored fans stay as they were, and only the
                        // empty layout is shown.
                        if (otherUserInfos != null && otherUserInfos.size() > 0) {
                            adapter.setOtherUserInfos(otherUserInfos);
                            // The adapter receives the current user's id along with the list and
                            // the click listener.
                            adapter.setUserId(user.getUid());
                            adapter.setMyFansOnClickListener(myFansOnClickListener);
                            adapter.notifyDataSetChanged();
                            ActoysDB db = ActoysDB.getInstance(getActivity());
                            // The old fan rows for this user are deleted before the new list is
                            // inserted, so the table holds only the latest server list.
                            db.deleteFan(user.getUid());
                            db.insertFans(otherUserInfos, user.getUid());
                        } else {
                            // 空的view
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void handleError(String errorCode, String errorMessage) {
                    dismissLoadingDialog();
                    handleApiError(errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Routes a row's unfollow button to cancelAttention and its follow button to addAttention.
     */
    private MyFansAdapter.MyFansOnClickListener myFansOnClickListener = new MyFansAdapter.MyFansOnClickListener() {
        @Override
        public void onDelClick(OtherUserInfo otherUserInfo) {
            cancelAttention(otherUserInfo);
        }

        @Override
        public void onAddClick(OtherUserInfo otherUserInfo) {
            // 添加关注
            addAttention(otherUserInfo);
        }
    };


    /**
     * 添加关注
     * @param otherUserInfo
     */
    private void addAttention(final OtherUserInfo otherUserInfo) {
        final User user = LocalDataBuffer.getInstance().getUser();
        // isProcess, held outside this class, is shared by addAttention and cancelAttention, so
        // only one follow or unfollow runs at a time.
        if (user != null && !isProcess) {
            isProcess = true;
            showLoadingDialog(null);
            AddAttentionRequest request = new AddAttentionRequest(user.getToken(), otherUserInfo.getUid());
            request.start(new APIResponseHandler<AddAttentionResponse>() {
                @Override
                public void handleResponse(AddAttentionResponse response) {
                    isProcess = false;
                    dismissLoadingDialog();
                    // 判断UI线程是否还存在
                    if (getActivity() != null) {
                        if (response.isSuccess()) {
                            AppUtils.toastLong(getActivity(), R.string.my_fans_fragment_add_attention_success);
                            // A new row in the local attention table is what makes this user
                            // findable from the attention search screen.
                            ActoysDB.getInstance(getActivity()).insertAttentions(otherUserInfo, user.getUid());
                        }
                        // The list is redrawn after both success and failure; the rows themselves
                        // are not reloaded from the server.
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void handleError(String errorCode, String errorMessage) {
                    // Both handlers clear the flag; if one did not, every later follow or unfollow
                    // would be ignored.
                    isProcess = false;
                    dismissLoadingDialog();
                    handleApiError(errorCode, errorMessage);
                }
            });
        }
    }



    /**
     * 取消关注
     * @param otherUserInfo
     */
    private void cancelAttention(final OtherUserInfo otherUserInfo) {
        final User user = LocalDataBuffer.getInstance().getUser();
        if (user != null && !isProcess) {
            isProcess = true;
            showLoadingDialog(null);
            CancelAttentionRequest request = new CancelAttentionRequest(user.getToken(), otherUserInfo.getUid());
            request.start(new APIResponseHandler<CancelAttentionResponse>() {
                @Override
                public void handleResponse(CancelAttentionResponse response) {
                    isProcess = false;
                    dismissLoadingDialog();
                    // 判断UI线程是否还存在
                    if (getActivity() != null) {
                        if (response.isSuccess()) {
                            AppUtils.toastLong(getActivity(), R.string.my_fans_fragment_has_attention_success);
                            // The local attention row is removed only when the server reports
                            // success.
                            ActoysDB.getInstance(getActivity()).deleteAttention(user.getUid(), otherUserInfo.getUid());
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void handleError(String errorCode, String errorMessage) {
                    isProcess = false;
                    dismissLoadingDialog();
                    handleApiError(errorCode, errorMessage);
                }
            });
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, so the centre footer is shown again when this screen comes back
        // into view.
        mCenter.postNotification(new Notification("show footer", Footer.center));
    }
}
