/*
 * A local search over the signed-in user's stored fans, reading the rows MyFansFragment saved to
 * ActoysDB instead of asking the server. Typing in the box, or pressing the keyboard's search key,
 * calls search(), which filters the fans by user name and shows either the matches or the empty
 * layout. Row buttons follow or unfollow a fan through the same add and cancel attention requests
 * as the fans list. After either request, the local attention table is updated and the list is
 * only redrawn; the query is not run again.
 */
package bbs.actoys.android.fragment.center;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.adapter.MyFansAdapter;
import bbs.actoys.android.api.request.user.AddAttentionRequest;
import bbs.actoys.android.api.request.user.CancelAttentionRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.user.AddAttentionResponse;
import bbs.actoys.android.api.response.user.CancelAttentionResponse;
import bbs.actoys.android.db.ActoysDB;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.OtherUserInfo;
import bbs.actoys.android.model.User;
import bbs.actoys.android.utils.AppConstants;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

import java.util.ArrayList;

/**
 * 搜索粉丝
 *
 */
public class MyFansSearchFragment extends BaseFragment {
    /**
     * The search input; text changes and the keyboard's search action both lead to search().
     */
    private EditText searchEt;      // 搜索框
    private LinearLayout emptyLayout;
    private ListView listView;
    /**
     * Gets its rows, user id and click listener from search() rather than from onCreateView.
     */
    private MyFansAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_fans_search, container, false);
        searchEt = (EditText)view.findViewById(R.id.my_fans_fragment_search_et);
        searchEt.setOnEditorActionListener(onEditorActionListener);
        // The box takes focus and the keyboard opens at once; onPause hides the keyboard again.
        searchEt.requestFocus();
        AppUtils.showSoftKb(getActivity());
        searchEt.addTextChangedListener(textWatcher);
        view.findViewById(R.id.header_cancel).setOnClickListener(this);

        emptyLayout = (LinearLayout)view.findViewById(R.id.my_fans_fragment_listview_empty);
        listView = (ListView)view.findViewById(R.id.my_fans_fragment_search_result_list);
        // Because the adapter survives view re-creation, the last results stay on it until the
        // next search.
        if (adapter == null) {
            adapter = new MyFansAdapter();
        }
        listView.setAdapter(adapter);
        return view;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_cancel:
                // The cancel button in the header closes this screen.
                onGoBack();
                break;

            default:
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard opened in onCreateView when the user leaves.
        AppUtils.hideSoftKb(getActivity(), getView());
    }

    /**
     * 搜索文本框改变监听
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each keystroke re-reads the database and filters again, down to the empty string
            // when the box is cleared.
            search(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * 搜索框输入法搜索监听
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returns true only for the search action, so the event is consumed only in that case.
            boolean flag = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                flag = true;
                search(v.getText().toString());
            }
            return flag;
        }
    };


    /**
     * 搜索方法（本地搜索）
     * @param key
     */
    private void search(String key) {
        // Without a logged-in user, getFans is called with the NO_USER_ID placeholder.
        String userId = AppConstants.NO_USER_ID;
        User user = LocalDataBuffer.getInstance().getUser();
        if (user != null) {
            userId = user.getUid();
        }
        ActoysDB db = ActoysDB.getInstance(getActivity());
        // These are the fans MyFansFragment last stored; a user who never opened that list has
        // none to search.
        ArrayList<OtherUserInfo> otherUserInfos = db.getFans(userId);

        // A null result leaves the current rows and visibility unchanged.
        if (otherUserInfos != null) {
            if (!AppUtils.isEmpty(key)) {
                ArrayList<OtherUserInfo> result = new ArrayList<OtherUserInfo>();
                for (OtherUserInfo otherUserInfo : otherUserInfos) {
                    // A case-sensitive substring match: for the fans "Tom" and "tommy", key "om"
                    // keeps both, while "To" keeps only "Tom".
                    if (otherUserInfo.getUserName().contains(key)) {
                        result.add(otherUserInfo);
                    }
                }

                if (result.size() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
                adapter.setOtherUserInfos(result);
                // The same id used for the query is handed to the adapter, so it can be the
                // placeholder id.
                adapter.setUserId(userId);
                adapter.setMyFansOnClickListener(myFansOnClickListener);
                adapter.notifyDataSetChanged();
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                // An empty key clears the rows and hides the empty layout, so nothing appears
                // until text is typed.
                adapter.setOtherUserInfos(null);
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Forwards a row's unfollow and follow buttons to the matching request methods.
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
        // isProcess, held outside this class, makes a second follow or unfollow tap do nothing
        // until the pending one answers.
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
                            // The followed fan is added to the local attention table, which the
                            // attention search reads.
                            ActoysDB.getInstance(getActivity()).insertAttentions(otherUserInfo, user.getUid());
                        }
                        // Only a redraw; the filtered rows stay as they are, whatever the outcome.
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



    /**
     * 取消关注
     * @param otherUserInfo
     */
    private void cancelAttention(final OtherUserInfo otherUserInfo) {
        final User user = LocalDataBuffer.getInstance().getUser();
        // Requires a logged-in user, because the request needs the user's token.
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
                            // The local attention row is deleted only when the server reports
                            // success.
                            ActoysDB.getInstance(getActivity()).deleteAttention(user.getUid(), otherUserInfo.getUid());
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void handleError(String errorCode, String errorMessage) {
                    // Clearing the flag here lets the user try again after a failed request.
                    isProcess = false;
                    dismissLoadingDialog();
                    handleApiError(errorCode, errorMessage);
                }
            });
        }

    }
}
