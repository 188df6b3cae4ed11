package bbs.actoys.android.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载对话框: a spinner with a message, shown while a request runs.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        // Message and cancelable flag are left to the caller, through ProgressDialog.
        super(context);
    }
}
