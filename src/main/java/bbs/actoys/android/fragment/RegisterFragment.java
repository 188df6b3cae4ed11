/*
 * Drives an account sign-up screen with five text fields and two tappable views, both routed
 * through onClick. One tap validates the mobile number and asks the server to send a code of type
 * reg_captcha to it. The other validates every field in turn and submits a RegisterRequest. The
 * inherited isProcess flag is shared by both requests, so while either is in flight a tap on
 * either view is ignored, and each callback clears it and dismisses the loading dialog. Success
 * shows a toast and posts a "go back" notification, and each resume posts "hide footer".
 */
package bbs.actoys.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.api.request.global.GetSmsRequest;
import bbs.actoys.android.api.request.user.RegisterRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.global.GetSmsResponse;
import bbs.actoys.android.api.response.user.UserResponse;
import bbs.actoys.android.model.SmsType;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.utils.AppUtils;

public class RegisterFragment extends BaseFragment {

    /**
     * Bound in onCreateView and read only when a view is tapped, so the click handlers rely on the
     * view having been created.
     */
    private EditText userNameEv, mobileEv, dynamicEv, passEv, passConfirmEv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_register, container, false);

        userNameEv = (EditText) view.findViewById(R.id.register_fragment_username);
        mobileEv = (EditText) view.findViewById(R.id.register_fragment_mobile);
        dynamicEv = (EditText) view.findViewById(R.id.register_fragment_dynamic);
        passEv = (EditText) view.findViewById(R.id.register_fragment_pass);
        passConfirmEv = (EditText) view.findViewById(R.id.register_fragment_pass_confirm);

        TextView verificationBt = (TextView) view.findViewById(R.id.register_fragment_verification);
        Button registerBt = (Button) view.findViewById(R.id.register_fragment_login);

        // Both listeners are this fragment, and onClick tells the two views apart by id.
        verificationBt.setOnClickListener(this);
        registerBt.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.register_fragment_title);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.register_fragment_verification:
                // 获取动态码
                getDynamic();
                break;

            case R.id.register_fragment_login:
                // 注册
                register();
                break;

            default:
                break;
        }
    }

    private void getDynamic() {
        // When AppUtils.showNetWorkDialog returns true the tap ends here, before any field is read
        // or validated.
        if (AppUtils.showNetWorkDialog(getActivity())) {
            return;
        }

        // The number is trimmed, so an input made only of spaces is reported as a missing number
        // rather than a malformed one.
        String mobile = mobileEv.getText().toString().trim();
        if (AppUtils.isEmpty(mobile)) {
            handleUiError(R.string.register_fragment_message_mobile_null);
        } else if (!AppUtils.isMobilePhone(mobile)) {
            handleUiError(R.string.register_fragment_message_mobile_error);
        } else {
            // A second tap while any request is pending falls through silently, because the flag
            // is cleared only in the callbacks below.
            if (!isProcess) {
                isProcess = true;
                showLoadingDialog(null);

                // Requests a code of type reg_captcha for the validated number, and register later
                // sends whatever is typed into the dynamic field.
                GetSmsRequest request = new GetSmsRequest(mobile, SmsType.reg_captcha);
                request.start(new APIResponseHandler<GetSmsResponse>() {

                    @Override
                    public void handleError(String errorCode, String errorMessage) {
                        // The guard is cleared on error as well as on success, so the user can tap
                        // again after a failed send.
                        isProcess = false;
                        dismissLoadingDialog();
                        handleApiError(errorCode, errorMessage);
                    }

                    @Override
                    public void handleResponse(GetSmsResponse response) {
                        isProcess = false;
                        dismissLoadingDialog();
                        // The fragment may be detached by the time the reply arrives, and the
                        // toast needs an activity; a reply that is not successful shows nothing
                        // here.
                        if (getActivity() != null) {
                            if (response.isSuccess()) {
                                AppUtils.toastLong(getActivity(), R.string.register_fragment_message_dynamic_success);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Registers a new account. Checks run in screen order and stop at the
     * first failure, so only one error shows at a time.
     */
    private void register() {
        // Same network guard as getDynamic, so nothing is validated or sent when the dialog is
        // shown.
        if (AppUtils.showNetWorkDialog(getActivity())) {
            return;
        }

        // Passwords are trimmed too, so leading or trailing spaces are dropped before the format
        // check, the match check and the request.
        String userName = userNameEv.getText().toString().trim();
        String mobile = mobileEv.getText().toString().trim();
        String dynamic = dynamicEv.getText().toString().trim();
        String pass = passEv.getText().toString().trim();
        String passConfirm = passConfirmEv.getText().toString().trim();
        if (AppUtils.isEmpty(userName)) {
            handleUiError(R.string.register_fragment_message_username_null);
        } else if (AppUtils.isEmpty(mobile)) {
            handleUiError(R.string.register_fragment_message_mobile_null);
        } else if (!AppUtils.isMobilePhone(mobile)) {
            handleUiError(R.string.register_fragment_message_mobile_error);
        } else if (AppUtils.isEmpty(dynamic)) {
            handleUiError(R.string.register_fragment_message_dynamic_null);
        } else if (!AppUtils.isDynamic(dynamic)) {
            handleUiError(R.string.register_fragment_message_dynamic_error);
        } else if (AppUtils.isEmpty(pass)) {
            handleUiError(R.string.register_fragment_message_pass_null);
        } else if (!AppUtils.isPass(pass)) {
            handleUiError(R.string.register_fragment_message_pass_error);
        } else if (!pass.equals(passConfirm)) {
            handleUiError(R.string.register_fragment_message_pass_not_same);
        } else {
            // This guard is shared with getDynamic, so a tap here while a code request is pending
            // does nothing.
            if (!isProcess) {
                isProcess = true;
                showLoadingDialog(null);

                RegisterRequest request = new RegisterRequest(userName, mobile, dynamic, pass);
                request.start(new APIResponseHandler<UserResponse>() {
                    @Override
                    public void handleError(String errorCode, String errorMessage) {
                        // The flag is reset first, so a later tap can retry after the error.
                        isProcess = false;
                        handleApiError(errorCode, errorMessage);
                        dismissLoadingDialog();
                    }

                    @Override
                    public void handleResponse(UserResponse response) {
                        isProcess = false;
                        dismissLoadingDialog();
                        // If the fragment is detached, the success toast and the go-back
                        // notification are both skipped, although the account request has already
                        // completed.
                        if (getActivity() != null) {
                            AppUtils.toastLong(getActivity(), R.string.register_fragment_message_success);
                            mCenter.postNotification(new Notification("go back"));
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted on every resume, not only the first, so the footer is hidden each time this
        // screen comes back to the foreground.
        mCenter.postNotification(new Notification("hide footer"));
    }
}
