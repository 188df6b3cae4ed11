/*
 * Lets a user ask for a password-reset email, guarded by a four-digit code that is generated and
 * checked only on the device. randDynamic shows a random code in verificationTv, and submit checks
 * the typed address and the retyped code before it sends SendEmailRequest with
 * MailType.getpsd_reset. The inherited isProcess flag is set before the request starts and cleared
 * in both callbacks, so only one request is in flight at a time. On success a dialog appears, and
 * its OK button posts "go back" through mCenter.
 */
package bbs.actoys.android.fragment.forgetpass;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.api.request.global.SendEmailRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.global.GetSmsResponse;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.MailType;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.utils.AppUtils;

public class ForgetEmailFragment extends BaseFragment {

    /**
     * Assigned in onCreateView; randDynamic and submit read them, so neither may run before the
     * view is inflated.
     */
    private EditText mailEv, dynamicEv;
    private TextView verificationTv;
    private Button submitBt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_email, container, false);
        mailEv = (EditText) view.findViewById(R.id.forget_email_fragment_email);
        dynamicEv = (EditText) view.findViewById(R.id.forget_email_fragment_code);
        verificationTv = (TextView) view.findViewById(R.id.forget_email_fragment_verification);
        submitBt = (Button) view.findViewById(R.id.forget_email_fragment_submit);
        // The fragment is its own click listener, and onClick dispatches by view id.
        verificationTv.setOnClickListener(this);
        submitBt.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.forget_pass_fragment_mail);
        // Runs after onCreateView has set verificationTv, so a code is always shown when the
        // screen first appears.
        randDynamic();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.forget_email_fragment_verification:
                randDynamic();
                break;
            case R.id.forget_email_fragment_submit:
                submit();
                break;
        }
    }

    /**
     * Math.random() is in [0,1), so the truncated product is 0..9999, and %04d pads it to four
     * digits: 0.0042 gives 42, shown as "0042".
     */
    private void randDynamic() {
        int rand = (int) (Math.random() * 10000);
        verificationTv.setText(String.format("%04d", rand));
    }

    private void submit() {
        if (AppUtils.showNetWorkDialog(getActivity())) {
            return;
        }
        String mail = mailEv.getText().toString().trim();
        String dynamic = dynamicEv.getText().toString().trim();
        if (AppUtils.isEmpty(mail)) {
            handleUiError(R.string.forget_email_fragment_message_mail_null);
            return;
        }
        if (!AppUtils.isEmail(mail)) {
            handleUiError(R.string.forget_email_fragment_message_mail_error);
            return;
        }
        if (AppUtils.isEmpty(dynamic)) {
            handleUiError(R.string.forget_email_fragment_message_dynamic_null);
            return;
        }
        // A mismatch also draws a new code, so the user has to read and type the fresh one before
        // trying again.
        if (!dynamic.equals(verificationTv.getText())) {
            handleUiError(R.string.forget_email_fragment_message_dynamic_error);
            randDynamic();
            return;
        }
        AppUtils.hideSoftKb(getActivity(), mailEv);
        // isProcess drops taps while an earlier request is still pending.
        if (AppUtils.showNetWorkDialog(getActivity()) || isProcess) {
            return;
        }
        isProcess = true;
        showLoadingDialog(null);
        SendEmailRequest request = new SendEmailRequest(mail, MailType.getpsd_reset);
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
                // The response can arrive after the fragment is detached, and sendSuccess needs
                // the activity to build its dialog.
                if (getActivity() == null) {
                    return;
                }
                sendSuccess();
            }
        });
    }

    private void sendSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.forget_email_fragment_message_send_success);
        builder.setPositiveButton(R.string.base_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "go back" is posted only from OK; closing the dialog any other way posts
                // nothing.
                mCenter.postNotification(new Notification("go back"));
            }
        });
        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, not only the first, so the footer stays hidden when the user
        // returns to this screen.
        mCenter.postNotification(new Notification("hide footer"));
    }
}
