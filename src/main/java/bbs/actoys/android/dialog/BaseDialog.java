/*
 * Dialog base themed with R.style.full_screen_dialog that keeps a button listener for subclasses;
 * it never calls the listener itself.
 */
package bbs.actoys.android.dialog;

import android.app.Dialog;
import android.content.Context;

import bbs.actoys.android.R;

/**
 * dialog基类
 */
public class BaseDialog extends Dialog {
    protected DialogBtnClickListener listener;

    public BaseDialog(Context context) {
        super(context, R.style.full_screen_dialog);
    }

    public void setListener(DialogBtnClickListener listener) {
        this.listener = listener;
    }
}
