/*
 * Password recovery menu whose three rows share this fragment as their click listener; onClick
 * switches on the view id. The phone and e-mail rows each push a new ForgetPhoneFragment or
 * ForgetEmailFragment through an "add fragment" notification on mCenter, and the service row opens
 * the dialer. onViewCreated sets the title, and each onResume posts "hide footer".
 */
package bbs.actoys.android.fragment.forgetpass;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bbs.actoys.android.R;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.utils.AppUtils;

/**
 * Password recovery menu: recover by phone, by e-mail, or call the service number.
 */
public class ForgetPassFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_pass, container, false);
        view.findViewById(R.id.forget_pass_fragment_forget_phone).setOnClickListener(this);
        view.findViewById(R.id.forget_pass_fragment_forget_email).setOnClickListener(this);
        view.findViewById(R.id.forget_pass_fragment_call_service).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.forget_pass_fragment_title);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Every tap builds a fresh fragment rather than reusing an earlier one.
            case R.id.forget_pass_fragment_forget_phone:
                mCenter.postNotification(new Notification("add fragment", new ForgetPhoneFragment()));
                break;
            case R.id.forget_pass_fragment_forget_email:
                mCenter.postNotification(new Notification("add fragment", new ForgetEmailFragment()));
                break;
            case R.id.forget_pass_fragment_call_service:
                // Opens the dialer with the number filled in; the user places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + getString(R.string.forget_pass_fragment_call_service_no)));
                // ACTION_DIAL needs no call permission. A device with no dialer throws
                // ActivityNotFoundException, which shows the do_not_find_app toast instead of
                // crashing.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    AppUtils.toastShort(getActivity(), R.string.do_not_find_app);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, so the footer stays hidden when this screen comes back into
        // view.
        mCenter.postNotification(new Notification("hide footer"));
    }
}
