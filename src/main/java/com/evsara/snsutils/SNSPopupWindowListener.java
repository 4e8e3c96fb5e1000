package com.evsara.snsutils;

public interface SNSPopupWindowListener {
	/**
	 * Asked to start the popup window.
	 */
	void startPopupWindow();
}
