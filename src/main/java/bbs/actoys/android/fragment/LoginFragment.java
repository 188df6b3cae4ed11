/*
 * Signs a user in with account and password and links to registration and password recovery. A tap
 * on the login button runs login(), which checks the network and the fields, sends a LoginRequest
 * with the stored push client id, and on success saves the user and the credentials. The screen
 * then closes itself and announces the login through "go back" and "login success" notifications.
 */
package bbs.actoys.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import bbs.actoys.android.R;
import bbs.actoys.android.api.request.user.LoginRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.user.UserResponse;
import bbs.actoys.android.fragment.forgetpass.ForgetPassFragment;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

public class LoginFragment extends BaseFragment{

	private EditText accountEv;
	private EditText passEv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		accountEv = (EditText) view.findViewById(R.id.login_fragment_account);
		passEv = (EditText) view.findViewById(R.id.login_fragment_pass);

		view.findViewById(R.id.login_fragment_register).setOnClickListener(this);
		view.findViewById(R.id.login_fragment_forget_pass).setOnClickListener(this);
		view.findViewById(R.id.login_fragment_login).setOnClickListener(this);

		// Prefills the account saved by the last successful login; nothing is written when no
		// account is stored.
		String account = (String) AppUtils.getUserSession(getActivity(), "account", "");
		if (!AppUtils.isEmpty(account)) {
			accountEv.setText(account);
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.login_fragment_title);
		// The back button is hidden on this screen.
		setBack(View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.login_fragment_register:
				RegisterFragment registerFragment = new RegisterFragment();
				mCenter.postNotification(new Notification("add fragment",
						registerFragment));
				break;
			case R.id.login_fragment_forget_pass:
				ForgetPassFragment forgetPassFragment = new ForgetPassFragment();
				mCenter.postNotification(new Notification("add fragment",
                        forgetPassFragment));
                break;
			case R.id.login_fragment_login:
				login();
				break;
		}
	}

	private void login() {
		// Fields are trimmed before checking, so input made only of spaces counts as empty.
		if(!AppUtils.showNetWorkDialog(getActivity())) {
			final String account = accountEv.getText().toString().trim();
			final String pass = passEv.getText().toString().trim();
			AppUtils.hideSoftKb(getActivity(), accountEv);

			if (AppUtils.isEmpty(account)) {
				handleUiError(R.string.login_fragment_message_account_null);
			} else if (AppUtils.isEmpty(pass)) {
				handleUiError(R.string.register_fragment_message_pass_null);
			} else {
				// isProcess blocks a second login while the first reply is pending; both reply
				// paths clear it.
				if (!isProcess) {
					isProcess = true;
					// The push client id is read from the session with an empty default and sent
					// along with the credentials.
					String cid = (String) AppUtils.getUserSession(getActivity(),
							"push client id", "");
					showLoadingDialog(null);
					LoginRequest request = new LoginRequest(account, pass, cid);
					request.start(new APIResponseHandler<UserResponse>() {
						@Override
						public void handleError(String errorCode, String errorMessage) {
							isProcess = false;
							dismissLoadingDialog();
							handleApiError(errorCode, errorMessage);
						}

						@Override
						public void handleResponse(UserResponse response) {
							isProcess = false;
							dismissLoadingDialog();
							// The user and session are only written while the fragment is still
							// attached to an activity.
							if (getActivity() != null) {
								LocalDataBuffer.getInstance().setUser(response.getUser());
								AppUtils.toastLong(getActivity(), R.string.login_fragment_message_success);
								// The trimmed account and password are stored under the "account"
								// and "pass" keys; "account" is read back to prefill the next
								// login screen.
								AppUtils.storeUserSession(getActivity(), "account", account);
								AppUtils.storeUserSession(getActivity(), "pass", pass);
								// "go back" is posted before "login success", so the screen closes
								// first and listeners then react to the login.
								mCenter.postNotification(new Notification("go back"));
								mCenter.postNotification(new Notification("login success"));
							}
						}
					});
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The footer is hidden each time this screen resumes.
		mCenter.postNotification(new Notification("hide footer"));
	}
}
