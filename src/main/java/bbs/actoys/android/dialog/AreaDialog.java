/*
 * Lists area names in an AlertDialog and, on a tap, passes the matching Area to the listener and
 * dismisses itself. setAreas must be called before the dialog is created, because onCreateDialog
 * reads the list size straight away.
 */
package bbs.actoys.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import bbs.actoys.android.R;
import bbs.actoys.android.model.Area;

import java.util.ArrayList;

/**
 * 地区选择对话框
 */
public class AreaDialog extends DialogFragment {
    private ArrayList<Area> areas;

    private OnSelectedListener onSelectedListener;

    public void setAreas(ArrayList<Area> areas) {
        this.areas = areas;
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int size = areas.size();
        String[] strs = new String[size];
        // Labels keep the list order, so the tapped index maps back to the same Area.
        for (int i = 0; i < size; i++) {
            strs[i] = areas.get(i).getName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.user_fragment_area);
        builder.setItems(strs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is optional; without one the tap only closes the dialog.
                if (onSelectedListener != null) {
                    onSelectedListener.onSelected(areas.get(which));
                }
                AreaDialog.this.dismiss();
            }
        });

        return builder.create();
    }

    public interface OnSelectedListener {
        void onSelected(Area area);
    }
}
