package bbs.actoys.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import bbs.actoys.android.R;
import bbs.actoys.android.dialog.DialogBtnClickListener;

/**
 * Shows an error in a dialog with one OK button; OK tells the listener, when there is one.
 */
public class ApiErrorHandler {

    /**
     * The context must be one a dialog can be shown in, such as an activity.
     */
    public static void handler(Context context, String message, final DialogBtnClickListener listener) {
        // An error without text is taken to be a network failure.
        if (AppUtils.isEmpty(message)) {
            message = context.getString(R.string.base_network_error);
        }
        // The listener hears only the OK button. A dialog dismissed with back leaves it uncalled.
        new AlertDialog.Builder(context).setTitle(R.string.error_dialog_title).setMessage(message)
                .setPositiveButton(R.string.base_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onOKBtnClick();
                        }
                    }
                }).show();
    }
}
