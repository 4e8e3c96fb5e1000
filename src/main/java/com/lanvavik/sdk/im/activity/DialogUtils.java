package com.lanvavik.sdk.im.activity;

import android.app.Dialog;

/**
 * Shows and dismisses a dialog; a null dialog is left alone.
 */
public class DialogUtils {
    /**
     * The isShowing checks make repeated show or dismiss calls do nothing.
     */
    public static void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
