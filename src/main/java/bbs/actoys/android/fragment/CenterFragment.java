/*
 * Shows the signed-in user's avatar and name above a list of entries, each of which opens another
 * screen. An entry opens its screen by posting an "add fragment" notification that carries a fresh
 * fragment. Logout first asks for confirmation, then clears the cached user, the saved "account"
 * and "pass" session values, and posts "logout". User info comes from LocalDataBuffer when it is
 * cached; otherwise it is fetched with the user's token, cached, and bound to the views. On every
 * resume the footer is shown with its center item.
 */
package bbs.actoys.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.api.request.user.PersonalInfoRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.user.UserInfoResponse;
import bbs.actoys.android.dialog.BaseConfirmDialog;
import bbs.actoys.android.dialog.DialogBtnClickListener;
import bbs.actoys.android.fragment.center.FavoriteBoardFragment;
import bbs.actoys.android.fragment.center.FavoritePostFragment;
import bbs.actoys.android.fragment.center.MyAttentionFragment;
import bbs.actoys.android.fragment.center.MyFansFragment;
import bbs.actoys.android.fragment.center.MyPostFragment;
import bbs.actoys.android.fragment.center.MyReplyPostFragment;
import bbs.actoys.android.fragment.center.SettingFragment;
import bbs.actoys.android.fragment.center.UserFragment;
import bbs.actoys.android.fragment.center.auth.AuthHomeFragment;
import bbs.actoys.android.model.Footer;
import bbs.actoys.android.model.User;
import bbs.actoys.android.model.UserInfo;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.utils.AppConstants;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

import com.nostra13.universalimageloader.core.ImageLoader;

public class CenterFragment extends BaseFragment {

    private ImageView avatarIv;
    private TextView nameTv;
    private UserInfo userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only this screen's own views and listeners are set up here; the header views are looked
        // up later in the base onViewCreated.
        View view = inflater.inflate(R.layout.fragment_center, container, false);
        avatarIv = (ImageView) view.findViewById(R.id.center_fragment_user_avatar);
        nameTv = (TextView) view.findViewById(R.id.center_fragment_user_name);

        // Every row shares this fragment's onClick, which dispatches on the view id.
        view.findViewById(R.id.center_fragment_user).setOnClickListener(this);
        view.findViewById(R.id.center_fragment_my_post).setOnClickListener(this);
        view.findViewById(R.id.center_fragment_reply).setOnClickListener(this);
        view.findViewById(R.id.center_fragment_favorite_broad).setOnClickListener(this);
        view.findViewById(R.id.center_fragment_favorite_post).setOnClickListener(this);
        view.findViewById(R.id.center_fragment_attention).setOnClickListener(this);
        view.findViewById(R.id.center_fragment_my_fans).setOnClickListener(this);
        view.findViewById(R.id.center_fragment_authenticate).setOnClickListener(this);
        view.findViewById(R.id.center_fragment_setting).setOnClickListener(this);
        view.findViewById(R.id.center_fragment_logout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run first, because the base call finds the title and back views that setTitle and
        // setBack use.
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.center_fragment_title);
        // This screen hides the header back button.
        setBack(View.GONE);
        getUserInfo();
    }

    @Override
    public void onClick(View view) {
        // Lets the base class handle a back click; none of the ids below match it.
        super.onClick(view);
        // Each click builds a new fragment instance, so repeated taps post separate screens.
        BaseFragment fragment = null;
        switch (view.getId()) {
            case R.id.center_fragment_user:
                fragment = new UserFragment();
                mCenter.postNotification(new Notification("add fragment", fragment));
                break;

            case R.id.center_fragment_my_post:
                fragment = new MyPostFragment();
                mCenter.postNotification(new Notification("add fragment", fragment));
                break;

            case R.id.center_fragment_reply:
                fragment = new MyReplyPostFragment();
                mCenter.postNotification(new Notification("add fragment", fragment));
                break;

            case R.id.center_fragment_favorite_broad:
                fragment = new FavoriteBoardFragment();
                mCenter.postNotification(new Notification("add fragment", fragment));
                break;

            case R.id.center_fragment_favorite_post:
                fragment = new FavoritePostFragment();
                mCenter.postNotification(new Notification("add fragment", fragment));
                break;

            case R.id.center_fragment_attention:
                fragment = new MyAttentionFragment();
                mCenter.postNotification(new Notification("add fragment", fragment));
                break;

            case R.id.center_fragment_my_fans:
                fragment = new MyFansFragment();
                mCenter.postNotification(new Notification("add fragment", fragment));
                break;

            case R.id.center_fragment_authenticate:
                fragment = new AuthHomeFragment();
                mCenter.postNotification(new Notification("add fragment", fragment));
                break;

            case R.id.center_fragment_setting:
                fragment = new SettingFragment();
                mCenter.postNotification(new Notification("add fragment", fragment));
                break;

            // Logout is not immediate; this only opens the confirmation dialog.
            case R.id.center_fragment_logout:
                logout();
                break;

            default:
                break;
        }
    }

    private void logout() {
        BaseConfirmDialog logOffDialog = new BaseConfirmDialog(getActivity());
        logOffDialog.setTitleText(R.string.base_warning);
        logOffDialog.setContentText(R.string.log_off_dialog_content);
        logOffDialog.setOkBtnText(R.string.log_off_dialog_log_off);
        logOffDialog.setListener(listener);
        logOffDialog.show();
    }
    
    /**
     * On OK, the in-memory user state is cleared first, then the stored session values, and
     * "logout" is posted last; cancel does nothing.
     */
    private DialogBtnClickListener listener = new DialogBtnClickListener() {
        
        @Override
        public void onOKBtnClick() {
            LocalDataBuffer.getInstance().setUser(null);
            LocalDataBuffer.getInstance().setUserInfo(null);
            AppUtils.clearUserSession(getActivity(), "account");
            AppUtils.clearUserSession(getActivity(), "pass");
            mCenter.postNotification(new Notification("logout"));
        }
        
        @Override
        public void onCancelBtnClick() {
        }
    };
    

    private void getUserInfo() {
        User user = LocalDataBuffer.getInstance().getUser();
        // With no signed-in user, nothing is requested and the avatar and name keep their layout
        // defaults.
        if (user != null) {
            // A cached copy avoids the request. It is null on a first visit and after logout or a
            // -1 API error, since both of those clear it.
            if (LocalDataBuffer.getInstance().getUserInfo() == null) {
                showLoadingDialog(null);
                PersonalInfoRequest request = new PersonalInfoRequest(user.getToken());
                request.start(new APIResponseHandler<UserInfoResponse>() {
                    
                    @Override
                    public void handleError(String errorCode, String errorMessage) {
                        dismissLoadingDialog();
                        handleApiError(errorCode, errorMessage);
                    }
                    
                    @Override
                    public void handleResponse(UserInfoResponse response) {
                        dismissLoadingDialog();
                        // A response that arrives after the fragment is detached is dropped
                        // without caching it or touching the views.
                        if (getActivity() != null) {
                            userInfo = response.getUserInfo();
                            LocalDataBuffer.getInstance().setUserInfo(userInfo);
                            initUserViews();
                        }
                    }
                    
                });
            } else {
                userInfo = LocalDataBuffer.getInstance().getUserInfo();
                initUserViews();
            }
        }
    }
    
    private void initUserViews() {
        if (userInfo != null) {
            // The avatar is loaded only when a URL is present, while the name is set regardless.
            if (!AppUtils.isEmpty(userInfo.getAvatar())) {
                ImageLoader.getInstance().displayImage(userInfo.getAvatar(), avatarIv, 
                        AppConstants.AVATAR_DISPLAY_IMAGE_OPTIONS);
            }
            nameTv.setText(userInfo.getUsername());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, not only the first, so the footer state is set again each time
        // this screen comes back.
        mCenter.postNotification(new Notification("show footer", Footer.center));
    }
}
