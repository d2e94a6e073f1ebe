/*
 * Keeps at most one loading dialog in a static field; showing a new one first dismisses the old
 * one.
 */
package com.alnetix.kemizhibo.popwindow;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One modal loading dialog at a time.
 */
public class CustomProgressDialog {
    private static ProgressDialog dialog;

    public static void showLoading(Context context, String message) {
        stopLoading();
        // Indeterminate and not cancelable, so only stopLoading removes it.
        dialog = ProgressDialog.show(context, null, message, true, false);
    }

    public static void stopLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
