/*
 * Shows how far the account's verification has got for mobile, email and real name, and opens the
 * matching verification screen when a row is tapped. Once the view is built, onViewCreated asks
 * the server for the status using the stored user's token. The reply is kept in authStatus and
 * drawn by initStatus, which also fills the progress bar through setProgress. Rows that need no
 * more action lose their click listener, so onClick only fires for rows still open. The real-name
 * row also reads authStatus, so it ignores taps until the status has loaded.
 */
package bbs.actoys.android.fragment.center.auth;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.api.request.user.AuthInfoRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.user.AuthInfoResponse;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.AuthStatus;
import bbs.actoys.android.model.Footer;
import bbs.actoys.android.model.User;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

public class AuthHomeFragment extends BaseFragment {

	private TextView mobileTv;
	private TextView mailTv;
	private TextView realNameTv;
	private TextView progressTv;
	private ProgressBar progressBar;

	private View mobileRow;
	private View mailRow;
	private View realNameRow;

	/**
	 * Last status returned by the server. It stays null until getAuthStatus succeeds, and onClick
	 * relies on that null to ignore real-name taps made before the load finishes.
	 */
	private AuthStatus authStatus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_auth_home, container, false);

		mobileTv = (TextView) view.findViewById(R.id.auth_home_fragment_mobile_status);
		mailTv = (TextView) view.findViewById(R.id.auth_home_fragment_mail_status);
		realNameTv = (TextView) view.findViewById(R.id.auth_home_fragment_real_name_status);
		progressTv = (TextView) view.findViewById(R.id.auth_home_fragment_auth_progress);
		progressBar = (ProgressBar) view.findViewById(R.id.auth_home_fragment_auth_progress_bar);

		mobileRow = view.findViewById(R.id.auth_home_fragment_mobile);
		// All three rows start out routed to this fragment's onClick; initStatus later clears the
		// listener on each row the status marks as done.
		mobileRow.setOnClickListener(this);
		mailRow = view.findViewById(R.id.auth_home_fragment_mail);
		mailRow.setOnClickListener(this);
		realNameRow = view.findViewById(R.id.auth_home_fragment_real_name);
		realNameRow.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.auth_home_fragment_title);

		// Requested only after onCreateView has set the view fields, because the response callback
		// writes into them.
		getAuthStatus();
	}

	/**
	 * 点击
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.auth_home_fragment_mobile:
			AuthMobileFragment mobileFragment = new AuthMobileFragment();
			// The new screen is not shown from here; it is posted on mCenter as an "add fragment"
			// notification for whatever handles it.
			mCenter.postNotification(new Notification("add fragment", mobileFragment));
			break;
		case R.id.auth_home_fragment_mail:
			AuthMailFragment mailFragment = new AuthMailFragment();
			mCenter.postNotification(new Notification("add fragment", mailFragment));
			break;
		case R.id.auth_home_fragment_real_name:
			if (authStatus != null) {
				// Real-name verification needs mobile status "1" first; otherwise a toast asks for
				// mobile verification and no screen opens. If authStatus is still null, the tap
				// does nothing.
				if (!authStatus.getMobile().equals("1")) {
					AppUtils.toastShort(getActivity(), R.string.auth_home_fragment_mobile_first);
					break;
				}
				AuthRealNameFragment authRealNameFragment = new AuthRealNameFragment();
				mCenter.postNotification(new Notification("add fragment", authRealNameFragment));
			}
			break;
		}
	}

	/**
	 * 获取认证信息
	 */
	private void getAuthStatus() {
		// Without a logged-in user in LocalDataBuffer no request is sent, so authStatus stays null
		// and the labels keep their layout defaults.
		User user = LocalDataBuffer.getInstance().getUser();
		if (user != null) {
			AuthInfoRequest request = new AuthInfoRequest(user.getToken());
			request.start(new APIResponseHandler<AuthInfoResponse>() {

				@Override
				public void handleError(String errorCode, String errorMessage) {
					// The progress wheel is dismissed on both the error and the success path.
					dismissProgressWheel();
					handleApiError(errorCode, errorMessage);
				}

				@Override
				public void handleResponse(AuthInfoResponse response) {
					dismissProgressWheel();
					// The reply can arrive after the fragment has detached; getResources in
					// initStatus would then throw, so the reply is dropped instead.
					if (getActivity() != null) {
						authStatus = response.getAuthStatus();
						initStatus(authStatus);
					}
				}
			});
		}
	}

	/**
	 * 初始化认证状态
	 * 
	 * @param authStatus
	 */
	private void initStatus(AuthStatus authStatus) {
		if (authStatus != null) {
			Resources resources = getResources();
			// Status "1" means verified: green text, and the row's listener is removed so it
			// cannot be reopened. Any other value shows the unverified text in gray and keeps the
			// row tappable.
			if (authStatus.getMobile().equals("1")) {
				mobileTv.setTextColor(resources.getColor(R.color.auth_text_green));
				mobileTv.setText(R.string.auth_home_fragment_status_authed);
				mobileRow.setOnClickListener(null);
			} else {
				mobileTv.setTextColor(resources.getColor(R.color.auth_text_gray));
				mobileTv.setText(R.string.auth_home_fragment_status_unauth);
			}
			if (authStatus.getEmail().equals("1")) {
				mailTv.setTextColor(resources.getColor(R.color.auth_text_green));
				mailTv.setText(R.string.auth_home_fragment_status_authed);
				mailRow.setOnClickListener(null);
			} else {
				mailTv.setTextColor(resources.getColor(R.color.auth_text_gray));
				mailTv.setText(R.string.auth_home_fragment_status_unauth);
			}
			if (authStatus.getAuthent().equals("1")) {
				realNameTv.setTextColor(resources.getColor(R.color.auth_text_green));
				realNameTv.setText(R.string.auth_home_fragment_status_authed);
				realNameRow.setOnClickListener(null);
			} else if (authStatus.getAuthent().equals("3")) {
				realNameTv.setTextColor(resources.getColor(R.color.color_light_red));
				realNameTv.setText(R.string.auth_home_fragment_status_authing);
				realNameRow.setOnClickListener(null);
			} else if (authStatus.getAuthent().equals("2")) {
				realNameTv.setTextColor(resources.getColor(R.color.auth_text_gray));
				realNameTv.setText(R.string.auth_home_fragment_status_failed);
			} else {
				realNameTv.setTextColor(resources.getColor(R.color.auth_text_gray));
				realNameTv.setText(R.string.auth_home_fragment_status_unauth);
			}
			setProgress(authStatus);
		}
	}

	private void setProgress(AuthStatus authStatus) {
		// Each verified item adds 33. For example, mobile and email verified but real name not
		// gives 66. A "3" real-name status counts as not verified here.
		int progress = 0;
		if (authStatus.getMobile().equals("1")) {
			progress += 33;
		}
		if (authStatus.getEmail().equals("1")) {
			progress += 33;
		}
		if (authStatus.getAuthent().equals("1")) {
			progress += 33;
		}
		// Only all three verified reaches 99, which is raised to 100 so the bar and label show
		// full.
		if (progress == 99) {
			progress = 100;
		}
		progressTv.setText(String.format(getString(R.string.auth_home_fragment_auth_progress), progress));
		progressBar.setProgress(progress);
	}

	/**
	 * Runs on every resume of this fragment, so the center footer is shown again each time it
	 * comes back to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 显示footer
		mCenter.postNotification(new Notification("show footer", Footer.center));
	}
}
