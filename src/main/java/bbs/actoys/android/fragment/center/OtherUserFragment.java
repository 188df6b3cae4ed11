/*
 * Shows another user's profile and lets the logged-in user follow or unfollow them. onCreateView
 * looks up the views, reads the "otherUserInfo" argument and requests the profile. The response
 * fills the views through initData, which calls refreshBtn to style the follow button from the
 * local follow table. Clicks either open the detail or post fragments through "add fragment"
 * notifications, or send a follow or unfollow request. The shared isProcess flag stops a second
 * request from starting while one is running, and each success updates the local table before the
 * button is refreshed.
 */
package bbs.actoys.android.fragment.center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.api.request.user.AddAttentionRequest;
import bbs.actoys.android.api.request.user.CancelAttentionRequest;
import bbs.actoys.android.api.request.user.UserInfoRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.user.AddAttentionResponse;
import bbs.actoys.android.api.response.user.CancelAttentionResponse;
import bbs.actoys.android.api.response.user.UserInfoResponse;
import bbs.actoys.android.db.ActoysDB;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.Footer;
import bbs.actoys.android.model.Level;
import bbs.actoys.android.model.OtherUserInfo;
import bbs.actoys.android.model.User;
import bbs.actoys.android.model.UserInfo;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.utils.AppConstants;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

import com.nostra13.universalimageloader.core.ImageLoader;

public class OtherUserFragment extends BaseFragment{
	private TextView userNameTv;
	private ImageView avatarIv;
	private TextView signText;
	private TextView levelText;
	private TextView positionText;
	private TextView pointText;
	private TextView likeBtn;
	/**
	 * The target user from the arguments; every request and follow record uses its uid.
	 */
	private OtherUserInfo otherUserInfo;

	/**
	 * The last profile returned by the server, or null until one arrives.
	 */
	private UserInfo userInfo;
	/**
	 * The getAuthent value that marks a verified user; any other value shows the unverified label.
	 */
	private static final String USER_STATUS_AUTH = "1";
	/**
	 * Mirrors the local follow table for the logged-in user and the target, and decides whether a
	 * click follows or unfollows.
	 */
	private boolean isAttention = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_other_user, container, false);
		initView(view);
		if (getArguments() != null) {
			otherUserInfo = getArguments().getParcelable("otherUserInfo");
		}
		// Needs otherUserInfo set from the arguments first, since the request is built from its
		// uid.
		getUserInfo();
		
		return view;
	}
	private void initView(View view) {
		userNameTv = (TextView)view.findViewById(R.id.other_user_fragment_user_name);
		avatarIv = (ImageView)view.findViewById(R.id.other_user_fragment_avatar);
		signText = (TextView)view.findViewById(R.id.other_user_fragment_sign_text);
		levelText = (TextView)view.findViewById(R.id.other_user_fragment_level_text);
		positionText = (TextView)view.findViewById(R.id.other_user_fragment_position_text);
		pointText = (TextView)view.findViewById(R.id.other_user_fragment_point_text);
		
		LinearLayout infoLayout = (LinearLayout) view.findViewById(R.id.other_user_fragment_info_layout);
		infoLayout.setOnClickListener(this);
		LinearLayout hisPostLayout = (LinearLayout) view.findViewById(R.id.other_user_fragment_his_post_layout);
		hisPostLayout.setOnClickListener(this);
		
		likeBtn = (TextView)view.findViewById(R.id.other_user_fragment_like_btn);
		likeBtn.setOnClickListener(this);
	}
	/**
	 * Both callbacks dismiss the progress wheel; the view fill happens only if a non-null profile
	 * comes back while the activity is attached.
	 */
	private void getUserInfo() {
		UserInfoRequest request = new UserInfoRequest(otherUserInfo.getUid());
		request.start(new APIResponseHandler<UserInfoResponse>(){
			@Override
			public void handleResponse(UserInfoResponse response) {
				OtherUserFragment.this.dismissProgressWheel();
				if(OtherUserFragment.this.getActivity() != null){
					userInfo = response.getUserInfo();
					if (userInfo != null) {
						initData(userInfo);
					}
				}
			}

			@Override
			public void handleError(String errorCode, String errorMessage) {
				OtherUserFragment.this.dismissProgressWheel();
				OtherUserFragment.this.handleApiError(errorCode, errorMessage);
			}
		});
	}
	/**
	 * A signature that is empty keeps the layout's default text; level and experience numbers are
	 * shown as strings.
	 */
	private void initData(UserInfo userInfo){
		setTitle(userInfo.getUsername());
		userNameTv.setText(userInfo.getUsername());
		ImageLoader.getInstance().displayImage(userInfo.getAvatar(), avatarIv,AppConstants.AVATAR_DISPLAY_IMAGE_OPTIONS);
		if(!AppUtils.isEmpty(userInfo.getSign())){
			signText.setText(userInfo.getSign());
		}
		Level level = userInfo.getLevel();
		levelText.setText(String.valueOf(level.getLevel()));
		// For example, "1" shows the verified label, while "0" or any other string shows the
		// unverified one.
		if (userInfo.getAuthent().equals(USER_STATUS_AUTH)) {
			positionText.setText(R.string.other_user_fragment_user_status_auth);
		} else {
			positionText.setText(R.string.other_user_fragment_user_status_unauth);
		}
		pointText.setText(String.valueOf(level.getExperience()));
		// With no logged-in user, the follow button keeps its layout appearance.
		User user = LocalDataBuffer.getInstance().getUser();
		if (user != null) {
			refreshBtn(user.getUid());
		}
	}
	/**
	 * userId is the logged-in user's uid and is the owner of the follow record that is looked up.
	 */
	private void refreshBtn(String userId) {
		User user = LocalDataBuffer.getInstance().getUser();
		if (user != null) {
			// On the viewer's own profile the button is hidden, but the follow state is still
			// looked up and applied.
			if (otherUserInfo.getUid().equals(user.getUid())) {
				likeBtn.setVisibility(View.GONE);
			}
			// The local database decides the button state, so it is only as current as the last
			// insert or delete made here.
			isAttention = ActoysDB.getInstance(getActivity()).hasAttention(userId, otherUserInfo.getUid());
			if (isAttention) {
				likeBtn.setBackgroundResource(R.drawable.bg_gray_shape);
				likeBtn.setText(R.string.other_user_fragment_liked);
			} else {
				likeBtn.setBackgroundResource(R.drawable.bg_light_orange_button_selector);
				likeBtn.setText(R.string.other_user_fragment_like);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first so the base class can handle shared header clicks such as back.
		super.onClick(v);
		switch (v.getId()) {
		// Both navigation cases pass the same otherUserInfo to the new fragment under the
		// "otherUserInfo" key.
		case R.id.other_user_fragment_info_layout:
			PersonalInfoFragment personalInfoFragment = new PersonalInfoFragment();
			Bundle personalInfoBundle = new Bundle();
			personalInfoBundle.putParcelable("otherUserInfo", otherUserInfo);
			personalInfoFragment.setArguments(personalInfoBundle);
			mCenter.postNotification(new Notification("add fragment", personalInfoFragment));
			break;
		case R.id.other_user_fragment_his_post_layout:
			OtherPostFragment otherPostFragment = new OtherPostFragment();
			Bundle otherPostBundle = new Bundle();
			otherPostBundle.putParcelable("otherUserInfo", otherUserInfo);
			otherPostFragment.setArguments(otherPostBundle);
			mCenter.postNotification(new Notification("add fragment", otherPostFragment));
			break;
		case R.id.other_user_fragment_like_btn:
			// Guests are sent to login instead of toggling the follow state.
			if (!isLogin()) {
				mCenter.postNotification(new Notification("login"));
				break;
			}
			if (isAttention) {
				cancelAttention(otherUserInfo);
			} else {
				addAttention();
			}
			break;
		}
	}

	/**
	 * Ignored when no user is logged in or another request is still running; both callbacks clear
	 * the flag, so a failed request does not block later clicks.
	 */
	private void addAttention() {
		final User user=LocalDataBuffer.getInstance().getUser();
		if (user!=null && !isProcess) {
			isProcess = true;
			showLoadingDialog(null);
			AddAttentionRequest request=new AddAttentionRequest(user.getToken(),otherUserInfo.getUid());
			request.start(new APIResponseHandler<AddAttentionResponse>(){
				@Override
				public void handleResponse(AddAttentionResponse response) {
					isProcess = false;
					dismissLoadingDialog();
					if(OtherUserFragment.this.getActivity() != null){
						// The local follow record is written only on success, so the button
						// reflects the server result.
						if(response.isSuccess()){
							AppUtils.toastLong(getActivity(), R.string.my_fans_fragment_add_attention_success);
							ActoysDB.getInstance(getActivity()).insertAttentions(otherUserInfo, user.getUid());
						}
						// Refreshed even when the server rejects the request, so the button
						// matches the unchanged table.
						refreshBtn(user.getUid());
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
	 * Same guard and flow as addAttention, but on success it deletes the follow record for the
	 * logged-in user and the target.
	 */
	private void cancelAttention(final OtherUserInfo otherUserInfo) {
		final User user=LocalDataBuffer.getInstance().getUser();
		if (user!=null && !isProcess) {
			isProcess = true;
			showLoadingDialog(null);
			CancelAttentionRequest request=new CancelAttentionRequest(user.getToken(),otherUserInfo.getUid());
			request.start(new APIResponseHandler<CancelAttentionResponse>(){
				@Override
				public void handleResponse(CancelAttentionResponse response) {
					isProcess = false;
					dismissLoadingDialog();
					if(OtherUserFragment.this.getActivity() != null){
						// As with following, the local record is removed only on success.
						if(response.isSuccess()){
							AppUtils.toastLong(OtherUserFragment.this.getActivity(), R.string.my_fans_fragment_has_attention_success);
							ActoysDB.getInstance(OtherUserFragment.this.getActivity()).deleteAttention(user.getUid(), otherUserInfo.getUid());
						}
						// Runs on success and on rejection, so isAttention is reread from the
						// table either way.
						refreshBtn(user.getUid());
					}
				}

				@Override
				public void handleError(String errorCode, String errorMessage) {
					isProcess = false;
					dismissLoadingDialog();
					OtherUserFragment.this.handleApiError(errorCode, errorMessage);
				}
			});
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Shows the footer with the center tab on every resume.
		mCenter.postNotification(new Notification("show footer", Footer.center));
	}
}
