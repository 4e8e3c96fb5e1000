/*
 * Full-screen progress dialog with a changeable text line, shown and hidden by activities while
 * requests run.
 */
package com.lanvavik.sdk.im.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvavik.sdk.im.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        this(context, false);
    }

    /**
     * Touches outside the dialog never dismiss it; only the back key can, and only when cancelable
     * is true.
     */
    public LoadingDialog(Context context, boolean cancelable) {
        super(context, R.style.dialog);

        setContentView(R.layout.loading_progress);
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);

        // The window is stretched to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * The text view is looked up on each call; the two overloads take literal text or a string
     * resource id.
     */
    public void setMsg(String msg) {
        TextView tv = (TextView) findViewById(R.id.content);
        tv.setText(msg);
    }

    public void setMsg(int stringResId) {
        TextView tv = (TextView) findViewById(R.id.content);
        tv.setText(stringResId);
    }
}
