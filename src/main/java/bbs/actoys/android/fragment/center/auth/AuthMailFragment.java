/*
 * Verifies an email address in two steps. The code button asks the server to mail a captcha to the
 * typed address, and submit sends that address and the typed code with the user's token. Both
 * steps validate input locally first. They then share the inherited isProcess flag, so only one
 * request runs at a time and each loading dialog is closed by its own callback. A successful
 * submit shows a toast and posts "go back" to leave the screen. With no logged-in user, both
 * buttons do nothing.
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
import bbs.actoys.android.api.request.auth.AuthMailRequest;
import bbs.actoys.android.api.request.global.SendEmailRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.auth.AuthResponse;
import bbs.actoys.android.api.response.global.GetSmsResponse;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.MailType;
import bbs.actoys.android.model.User;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

public class AuthMailFragment extends BaseFragment {

	private EditText mailEv;
	private EditText dynamicEv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_auth_mail, container, false);
		mailEv = (EditText) view.findViewById(R.id.auth_mail_fragment_mail);
		dynamicEv = (EditText) view.findViewById(R.id.auth_mail_fragment_dynamic);
		TextView verificationBt = (TextView) view.findViewById(R.id.auth_mail_fragment_verification);
		Button submitBt = (Button) view.findViewById(R.id.auth_mail_fragment_submit);
		// The code TextView and the submit button both go to onClick, which dispatches by view id.
		verificationBt.setOnClickListener(this);
		submitBt.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.auth_mail_fragment_title);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.auth_mail_fragment_verification:
			getDynamic();
			break;
		case R.id.auth_mail_fragment_submit:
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
			// Trimmed so stray spaces around the address do not fail the empty or format checks.
			String mail = mailEv.getText().toString().trim();
			if (AppUtils.isEmpty(mail)) {
				handleUiError(R.string.forget_email_fragment_message_mail_null);
			} else if (!AppUtils.isEmail(mail)) {
				handleUiError(R.string.forget_email_fragment_message_mail_error);
			} else if (!isProcess) {
				isProcess = true;
				showLoadingDialog(null);
				// The reply is parsed as GetSmsResponse, the same type the mobile code request
				// uses; only its isSuccess is read.
				SendEmailRequest request = new SendEmailRequest(mail, MailType.authemail_captcha, user.getToken());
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
						// The toast needs both an attached fragment and a success flag from the
						// server; otherwise the dialog just closes with no message.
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
			String mail = mailEv.getText().toString().trim();
			String dynamic = dynamicEv.getText().toString().trim();
			// Checks run in a fixed order: empty address, address format, empty code, code format.
			// The first failure is shown and nothing is sent.
			if (AppUtils.isEmpty(mail)) {
				handleUiError(R.string.forget_email_fragment_message_mail_null);
			} else if (!AppUtils.isEmail(mail)) {
				handleUiError(R.string.forget_email_fragment_message_mail_error);
			} else if (AppUtils.isEmpty(dynamic)) {
				handleUiError(R.string.register_fragment_message_dynamic_null);
			} else if (!AppUtils.isDynamic(dynamic)) {
				handleUiError(R.string.register_fragment_message_dynamic_error);
			} else if (!isProcess) {
				isProcess = true;
				showLoadingDialog(null);
				// Arguments go in the order code, address, token.
				AuthMailRequest request = new AuthMailRequest(dynamic, mail, user.getToken());
				request.start(new APIResponseHandler<AuthResponse>() {

					@Override
					public void handleError(String errorCode, String errorMessage) {
						isProcess = false;
						// Here the error is reported before the dialog is dismissed, the reverse
						// of the order in getDynamic.
						handleApiError(errorCode, errorMessage);
						dismissLoadingDialog();
					}

					@Override
					public void handleResponse(AuthResponse response) {
						isProcess = false;
						dismissLoadingDialog();
						if (getActivity() != null && response.isSuccess()) {
							// Reuses the mobile screen's success text, then posts "go back" so the
							// previous screen takes over.
							AppUtils.toastLong(getActivity(), R.string.auth_mobile_fragment_submit_success);
							mCenter.postNotification(new Notification("go back"));
						}
					}
				});
			}
		}
	}
}
