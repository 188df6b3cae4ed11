/*
 * Verifies a mobile number in two steps. The code button asks the server to text a captcha to the
 * typed number, and submit sends that number and the typed code with the user's token. Each step
 * validates the fields locally before any network call. The inherited isProcess flag is shared by
 * both steps, so a second tap during a request is dropped and the loading dialog opened for a
 * request is closed by that request's callback. On success a toast is shown and a "go back"
 * notification is posted. Nothing happens without a stored user.
 */
package bbs.actoys.android.fragment.center.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.api.request.auth.AuthMobileRequest;
import bbs.actoys.android.api.request.global.GetSmsRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.auth.AuthResponse;
import bbs.actoys.android.api.response.global.GetSmsResponse;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.SmsType;
import bbs.actoys.android.model.User;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

public class AuthMobileFragment extends BaseFragment {

	private EditText mobileEv;
	private EditText dynamicEv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_auth_mobile, container, false);
		mobileEv = (EditText) view.findViewById(R.id.auth_mobile_fragment_mobile);
		dynamicEv = (EditText) view.findViewById(R.id.auth_mobile_fragment_dynamic);
		TextView verificationBt = (TextView) view.findViewById(R.id.auth_mobile_fragment_verification);
		Button submitBt = (Button) view.findViewById(R.id.auth_mobile_fragment_submit);
		// The code TextView and the submit button share onClick, which picks the action by view
		// id.
		verificationBt.setOnClickListener(this);
		submitBt.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.auth_mobile_fragment_title);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.auth_mobile_fragment_verification:
			getDynamic();
			break;
		case R.id.auth_mobile_fragment_submit:
			submit();
			break;
		}
	}

	/**
	 * 获取动态码
	 */
	private void getDynamic() {
		User user = LocalDataBuffer.getInstance().getUser();
		if (user != null) {
			// Trimmed before validation, so surrounding spaces neither count as input nor break
			// the phone format check.
			String mobile = mobileEv.getText().toString().trim();
			if (AppUtils.isEmpty(mobile)) {
				handleUiError(R.string.register_fragment_message_mobile_null);
			} else if (!AppUtils.isMobilePhone(mobile)) {
				handleUiError(R.string.register_fragment_message_mobile_error);
			} else if (!isProcess) {
				isProcess = true;
				showLoadingDialog(null);
				// SmsType.authmobile_captcha picks the verification kind of text message; the
				// token ties it to the current account.
				GetSmsRequest request = new GetSmsRequest(mobile, SmsType.authmobile_captcha, user.getToken());
				request.start(new APIResponseHandler<GetSmsResponse>() {

					@Override
					public void handleError(String errorCode, String errorMessage) {
						isProcess = false;
						dismissLoadingDialog();
						handleApiError(errorCode, errorMessage);
					}

					@Override
					public void handleResponse(GetSmsResponse response) {
						isProcess = false;
						dismissLoadingDialog();
						// The success toast needs the fragment still attached and isSuccess true;
						// any other reply only closes the dialog.
						if (getActivity() != null && response.isSuccess()) {
							AppUtils.toastLong(getActivity(), R.string.register_fragment_message_dynamic_success);
						}
					}
				});
			}
		}
	}

	/**
	 * 提交验证
	 */
	private void submit() {
		User user = LocalDataBuffer.getInstance().getUser();
		if (user != null) {
			String mobile = mobileEv.getText().toString().trim();
			String dynamic = dynamicEv.getText().toString().trim();
			// Validation order is empty number, number format, empty code, code format. Only the
			// first failure is reported, and the request is sent only when all four pass.
			if (AppUtils.isEmpty(mobile)) {
				handleUiError(R.string.register_fragment_message_mobile_null);
			} else if (!AppUtils.isMobilePhone(mobile)) {
				handleUiError(R.string.register_fragment_message_mobile_error);
			} else if (AppUtils.isEmpty(dynamic)) {
				handleUiError(R.string.register_fragment_message_dynamic_null);
			} else if (!AppUtils.isDynamic(dynamic)) {
				handleUiError(R.string.register_fragment_message_dynamic_error);
			} else if (!isProcess) {
				isProcess = true;
				showLoadingDialog(null);
				// Arguments go in the order code, number, token.
				AuthMobileRequest request = new AuthMobileRequest(dynamic, mobile, user.getToken());
				request.start(new APIResponseHandler<AuthResponse>() {

					@Override
					public void handleError(String errorCode, String errorMessage) {
						isProcess = false;
						// Unlike getDynamic, the error is reported before the dialog is dismissed.
						handleApiError(errorCode, errorMessage);
						dismissLoadingDialog();
					}

					@Override
					public void handleResponse(AuthResponse response) {
						isProcess = false;
						dismissLoadingDialog();
						if (getActivity() != null && response.isSuccess()) {
							AppUtils.toastLong(getActivity(), R.string.auth_mobile_fragment_submit_success);
							// Leaves this screen through the "go back" notification on mCenter,
							// after the toast.
							mCenter.postNotification(new Notification("go back"));
						}
					}
				});
			}
		}
	}
}
