/*
 * Final step of the phone-based reset: it takes the mobile number and token from its arguments and
 * sets a new password entered twice. submit validates both entries and sends ResetPsdRequest. On
 * success it clears the cached user and user info in LocalDataBuffer, shows a toast, and posts
 * "logout" and then "login" through mCenter.
 */
package bbs.actoys.android.fragment.forgetpass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import bbs.actoys.android.R;
import bbs.actoys.android.api.request.user.ResetPsdRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.global.GetSmsResponse;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

public class ResetPassFragment extends BaseFragment {

    private EditText passEv, confirmPassEv;
    private Button submitBt;

    /**
     * Filled from the arguments in onViewCreated; if the arguments lack a key, that field stays
     * null and is passed to ResetPsdRequest as it is.
     */
    private String mobile, token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_pass, container, false);
        passEv = (EditText) view.findViewById(R.id.reset_pass_fragment_new_pwd);
        confirmPassEv = (EditText) view.findViewById(R.id.reset_pass_fragment_new_confirm_pwd);
        submitBt = (Button) view.findViewById(R.id.reset_password_fragment_submit);
        submitBt.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.reset_pass_fragment_title);
        // The arguments are set by the caller before the fragment is added, so they can be read
        // here, before any submit click.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("mobile")) {
                mobile = bundle.getString("mobile");
            }
            if (bundle.containsKey("token")) {
                token = bundle.getString("token");
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.reset_password_fragment_submit:
                submit();
                break;
        }
    }

    private void submit() {
        if (AppUtils.showNetWorkDialog(getActivity())) {
            return;
        }
        String pass = passEv.getText().toString().trim();
        String passConfirm = confirmPassEv.getText().toString().trim();
        // The keyboard is hidden before validation, so it closes even when the input is then
        // rejected.
        AppUtils.hideSoftKb(getActivity(), passEv);
        if (AppUtils.isEmpty(pass)) {
            handleUiError(R.string.register_fragment_message_pass_null);
            return;
        }
        if (!AppUtils.isPass(pass)) {
            handleUiError(R.string.register_fragment_message_pass_error);
            return;
        }
        // Both values are trimmed first, so "abc1 " and "abc1" count as equal.
        if (!pass.equals(passConfirm)) {
            handleUiError(R.string.register_fragment_message_pass_not_same);
            return;
        }
        if (isProcess) {
            return;
        }
        // The flag is cleared in both callbacks; until then, further submit taps return early.
        isProcess = true;
        showLoadingDialog(null);
        ResetPsdRequest request = new ResetPsdRequest(mobile, pass, token);
        request.start(new APIResponseHandler<GetSmsResponse>() {
            @Override
            public void handleError(String errorCode, String errorMessage) {
                isProcess = false;
                handleApiError(errorCode, errorMessage);
                dismissLoadingDialog();
            }

            @Override
            public void handleResponse(GetSmsResponse response) {
                isProcess = false;
                dismissLoadingDialog();
                if (getActivity() == null) {
                    return;
                }
                // Clearing the cached user before posting "logout" means anything handling that
                // notification already sees no logged-in user.
                LocalDataBuffer.getInstance().setUser(null);
                LocalDataBuffer.getInstance().setUserInfo(null);
                AppUtils.toastLong(getActivity(), R.string.reset_pass_fragment_success);
                // Posted in this order: "logout" first, then "login".
                mCenter.postNotification(new Notification("logout"));
                mCenter.postNotification(new Notification("login"));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume so the footer stays hidden while this screen is shown.
        mCenter.postNotification(new Notification("hide footer"));
    }
}
