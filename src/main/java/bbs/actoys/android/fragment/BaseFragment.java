/*
 * Provides the shared base for the app's screens: once the view exists it looks up the optional
 * header title, back button and progress wheel, and wires the back button to onGoBack. Navigation
 * and loading dialogs are never handled directly; the helpers post named notifications to the
 * shared NotificationCenter instead. API errors go through handleApiError, which treats code -1 as
 * a lost login and clears the cached user before the message is shown.
 */
package bbs.actoys.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.dialog.DialogBtnClickListener;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.notification.NotificationCenter;
import bbs.actoys.android.utils.ApiErrorHandler;
import bbs.actoys.android.utils.LocalDataBuffer;
import bbs.actoys.android.utils.Logger;
import bbs.actoys.android.utils.UiErrorHandler;

public class BaseFragment extends Fragment implements View.OnClickListener {

    protected TextView title;
    protected ImageView back;
    protected View progressWheel;
    protected boolean isProcess = false;
    protected boolean isFirstRun = true;
    /**
     * Shared singleton; every helper below that affects navigation or dialogs posts to it.
     */
    protected NotificationCenter mCenter = NotificationCenter.getInstance();
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title = (TextView) view.findViewById(R.id.header_title);
        back = (ImageView) view.findViewById(R.id.header_back);
        progressWheel = view.findViewById(R.id.fragment_progress_wheel);
        // Layouts without a header have no back view, so the listener is attached only when the
        // view was found.
        if (back != null) {
            back.setOnClickListener(this);
        }
    }
    
    public int getAnimationForAdd() {
        return 0;
    }

    public int getAnimationForRemove() {
        return 0;
    }

    public void onResumeFragment() {
        Logger.logD(null, getClass().getSimpleName() + "----resume");
    }

    public void onPauseFragment() {
        Logger.logD(null, getClass().getSimpleName() + "----pause");
    }
    
    public void onGoBack() {
        mCenter.postNotification(new Notification("go back"));
    }
    
    @Override
    public void onClick(View view) {
        // Only the header back button is handled here, so subclasses that override onClick call
        // super first to keep it working.
        switch (view.getId()) {
            case R.id.header_back:
                onGoBack();
                break;
    
            default:
                break;
        }
    }
    
    public boolean isLogin() {
        return LocalDataBuffer.getInstance().getUser() != null;
    }
    
    protected void showLoadingDialog(Bundle bundle) {
        mCenter.postNotification(new Notification("show loading", bundle));
    }
    
    protected void dismissLoadingDialog() {
        mCenter.postNotification(new Notification("hide loading"));
    }
    
    /**
     * The wheel is optional in layouts, so both wheel helpers do nothing when it was not found.
     */
    protected void showProgressWheel() {
        if (progressWheel != null) {
            progressWheel.setVisibility(View.VISIBLE);
        }
    }
    
    protected void dismissProgressWheel() {
        if (progressWheel != null) {
            progressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a layout with R.id.header_title, because title is assigned only in onViewCreated.
     */
    protected void setTitle(String str) {
        title.setText(str);
    }
    
    protected void setTitle(int id) {
        title.setText(id);
    }
    
    protected void setBack(int visible) {
        back.setVisibility(visible);
    }
    
    protected void handleUiError(int resId) {
        UiErrorHandler.handler(getActivity(), resId);
    }
    
    protected void handleUiError(String errMsg) {
        UiErrorHandler.handler(getActivity(), errMsg);
    }
    
    protected void handleApiError(String errCode, String errMsg) {
        handleApiError(errCode, errMsg, null);
    }
    
    protected void handleApiError(String errCode, String errMsg, DialogBtnClickListener listener) {
        // Skipped entirely while detached, because getString and the error dialog both need an
        // activity.
        if (getActivity() != null) {
            int code = 0;
            // A null or non-numeric code leaves code at 0 and is handled as an ordinary error;
            // "-1" parses to -1 and takes the login branch.
            try {
                code = Integer.valueOf(errCode);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (code == -1) {
                // The server text is replaced by the local login-error string, and the cached user
                // and user info are cleared before "go home" is posted.
                errMsg = getString(R.string.base_login_error);
                LocalDataBuffer.getInstance().setUser(null);
                LocalDataBuffer.getInstance().setUserInfo(null);
                mCenter.postNotification(new Notification("go home"));
            }
            ApiErrorHandler.handler(getActivity(), errMsg, listener);
        }
    }
    
}
