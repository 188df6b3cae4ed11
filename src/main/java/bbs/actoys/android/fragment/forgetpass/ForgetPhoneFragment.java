/*
 * First step of a phone-based password reset. getDynamic asks the server to send an SMS code
 * through GetSmsRequest with SmsType.getpsd_captcha. submit validates the number and the code's
 * format, then sends CheckGetPsdRequest. On success it builds a ResetPassFragment carrying the
 * mobile number and the returned token and posts "add fragment" through mCenter. Both requests
 * share the inherited isProcess flag, so only one of them can be pending at a time.
 */
package bbs.actoys.android.fragment.forgetpass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.api.request.global.GetSmsRequest;
import bbs.actoys.android.api.request.user.CheckGetPsdRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.global.GetSmsResponse;
import bbs.actoys.android.api.response.user.CheckGetPsdResponse;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.SmsType;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.utils.AppUtils;

public class ForgetPhoneFragment extends BaseFragment {

    private EditText mobileEv, dynamicEv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_phone, container, false);
        mobileEv = (EditText) view.findViewById(R.id.forget_phone_fragment_mobile);
        dynamicEv = (EditText) view.findViewById(R.id.forget_phone_fragment_dynamic);
        // Kept as locals because they are only needed to wire up click handling.
        TextView verificationBt = (TextView) view.findViewById(R.id.forget_phone_fragment_verification);
        Button submitBt = (Button) view.findViewById(R.id.forget_phone_fragment_submit);

        verificationBt.setOnClickListener(this);
        submitBt.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.forget_pass_fragment_mobile);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.forget_phone_fragment_verification:
                getDynamic();
                break;
            case R.id.forget_phone_fragment_submit:
                submit();
                break;
        }
    }

    /**
     * Checks the number before asking the server to text a code to it. Unlike submit, it makes no
     * showNetWorkDialog check.
     */
    private void getDynamic() {
        String mobile = mobileEv.getText().toString().trim();
        if (AppUtils.isEmpty(mobile)) {
            handleUiError(R.string.register_fragment_message_mobile_null);
            return;
        }
        if (!AppUtils.isMobilePhone(mobile)) {
            handleUiError(R.string.register_fragment_message_mobile_error);
            return;
        }
        // Shared with submit: a tap on either button while any request from this fragment is
        // pending is silently ignored.
        if (isProcess) {
            return;
        }
        isProcess = true;
        showLoadingDialog(null);
        GetSmsRequest request = new GetSmsRequest(mobile, SmsType.getpsd_captcha);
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
                // A response that is not a success shows no toast and no error; only handleError
                // reports failures to the user.
                if (getActivity() == null || !response.isSuccess()) {
                    return;
                }
                AppUtils.toastLong(getActivity(), R.string.register_fragment_message_dynamic_success);
            }
        });
    }

    private void submit() {
        if (AppUtils.showNetWorkDialog(getActivity())) {
            return;
        }
        String mobile = mobileEv.getText().toString().trim();
        String dynamic = dynamicEv.getText().toString().trim();
        if (AppUtils.isEmpty(mobile)) {
            handleUiError(R.string.register_fragment_message_mobile_null);
            return;
        }
        if (!AppUtils.isMobilePhone(mobile)) {
            handleUiError(R.string.register_fragment_message_mobile_error);
            return;
        }
        if (AppUtils.isEmpty(dynamic)) {
            handleUiError(R.string.register_fragment_message_dynamic_null);
            return;
        }
        // This only checks the code's format; whether it matches the SMS is decided by the server
        // in CheckGetPsdRequest.
        if (!AppUtils.isDynamic(dynamic)) {
            handleUiError(R.string.register_fragment_message_dynamic_error);
            return;
        }
        if (isProcess) {
            return;
        }
        isProcess = true;
        showLoadingDialog(null);
        CheckGetPsdRequest request = new CheckGetPsdRequest(mobile, dynamic);
        request.start(new APIResponseHandler<CheckGetPsdResponse>() {
            @Override
            public void handleError(String errorCode, String errorMessage) {
                isProcess = false;
                // The error is reported before the loading dialog is dismissed, the reverse of the
                // order used in handleResponse.
                handleApiError(errorCode, errorMessage);
                dismissLoadingDialog();
            }

            @Override
            public void handleResponse(CheckGetPsdResponse response) {
                isProcess = false;
                dismissLoadingDialog();
                if (getActivity() == null) {
                    return;
                }
                // The keys "mobile" and "token" must match the ones ResetPassFragment reads in
                // onViewCreated. The token comes from this response and is needed by the next
                // step's ResetPsdRequest.
                ResetPassFragment fragment = new ResetPassFragment();
                Bundle bundle = new Bundle();
                bundle.putString("mobile", mobile);
                bundle.putString("token", response.getToken());
                fragment.setArguments(bundle);
                mCenter.postNotification(new Notification("add fragment", fragment));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume so the footer stays hidden whenever this screen is shown again.
        mCenter.postNotification(new Notification("hide footer"));
    }
}
