/*
 * Shows one text field in an AlertDialog, taking its title and starting text from the fragment
 * arguments, and passes the trimmed text to the listener when OK is pressed. Both buttons hide the
 * soft keyboard before dismissing. The keyboard is requested while the dialog is being built, and
 * touching outside does not close it.
 */
package bbs.actoys.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import bbs.actoys.android.R;
import bbs.actoys.android.utils.AppUtils;

/**
 * 框架编辑框
 */
public class BaseEditDialog extends DialogFragment {
    private EditText content;

    private OnEditorListener onEditorListener;

    public void setOnEditorListener(OnEditorListener onEditorListener) {
        this.onEditorListener = onEditorListener;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_base_edit_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(view);

        content = (EditText) view.findViewById(R.id.base_edit_fragment_content);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // "string id" holds a string resource id, read with getInt and used as the title.
            if (bundle.containsKey("string id")) {
                builder.setTitle(bundle.getInt("string id"));
            }

            // Both text keys write the same field; if "user name" and "user sign" are both
            // present, the sign wins because it is set second.
            if (bundle.containsKey("user name")) {
                content.setText(bundle.getString("user name"));
            }

            if (bundle.containsKey("user sign")) {
                content.setText(bundle.getString("user sign"));
            }
        }

        builder.setPositiveButton(R.string.base_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimmed, so input of only spaces reaches the listener as an empty string.
                String c = content.getText().toString().trim();
                // The listener is optional; without one OK only closes the dialog.
                if (onEditorListener != null) {
                    onEditorListener.onDone(c);
                }
                AppUtils.hideSoftKb(getActivity(), content);
                BaseEditDialog.this.dismiss();
            }
        });
        builder.setNegativeButton(R.string.base_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.hideSoftKb(getActivity(), content);
                BaseEditDialog.this.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        // Outside touches are ignored so the entry is not lost by accident.
        dialog.setCanceledOnTouchOutside(false);
        AppUtils.showSoftKb(getActivity());
        return dialog;
    }

    public interface OnEditorListener {
        void onDone(String content);
    }
}
