/*
 * The setters store the title resource, the content text and the OK label; onCreate reads them
 * once, when the dialog is first shown, into layout_base_confirm_dialog. Both buttons share this
 * class as their click listener, and onClick tells them apart by view id.
 */
package bbs.actoys.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import bbs.actoys.android.R;

/**
 * 确认对话框: a message with OK and cancel buttons; both close the dialog, then tell the listener.
 */
public class BaseConfirmDialog extends BaseDialog implements View.OnClickListener {

    /**
     * 0, the default, means no title: the title view keeps the visibility the layout gives it.
     */
    private int titleId;
    private String content;
    /**
     * Defaults to the base_ok string until setOkBtnText changes it.
     */
    private int okTextId = R.string.base_ok;

    public BaseConfirmDialog(Context context) {
        super(context);
    }

    public void setTitleText(int titleId) {
        this.titleId = titleId;
    }

    public void setContentText(int contentId) {
        // Resolved at once from the context, so both overloads end up in the same field.
        this.content = getContext().getString(contentId);
    }

    public void setContentText(String content) {
        this.content = content;
    }

    public void setOkBtnText(int okTextId) {
        this.okTextId = okTextId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_base_confirm_dialog);
        if (titleId != 0) {
            TextView title = (TextView) findViewById(R.id.tv_confirm_title);
            title.setText(titleId);
            title.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.tv_confirm_content)).setText(content);
        TextView ok = (TextView) findViewById(R.id.tv_confirm_ok);
        ok.setText(okTextId);
        ok.setOnClickListener(this);
        findViewById(R.id.tv_confirm_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before the null check, so the dialog closes even when no listener is set. Any
        // view other than OK counts as cancel.
        dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.tv_confirm_ok) {
            listener.onOKBtnClick();
        } else {
            listener.onCancelBtnClick();
        }
    }
}
