package com.evsara.snsutils;

/**
 * Callback of a dialog, told which button ended it.
 */
public interface SNSDialogListener {
	// 0 positive, 1 negative, 2 neutral button, -1 back key
	void onButtonClick(int idx);
}
