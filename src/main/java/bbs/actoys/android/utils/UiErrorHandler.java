package bbs.actoys.android.utils;

import android.content.Context;

/**
 * Shows a form validation message in the error dialog. Does nothing without a context, as when
 * the fragment has left its activity.
 */
public class UiErrorHandler {

    public static void handler(Context context, int resId) {
        if (context != null) {
            // The string is resolved only after the null check, because getString needs the
            // context.
            handler(context, context.getString(resId));
        }
    }

    public static void handler(Context context, String message) {
        if (context != null) {
            // With no listener, OK only closes the dialog.
            ApiErrorHandler.handler(context, message, null);
        }
    }
}
