package com.evsara.snsutils;

public interface SNSPaymentSendListener {
	/**
	 * Both methods name the transaction they concern.
	 */
	void onVerifySuccess(boolean isValid, String transaction);
	void onVerifyFailed(String transaction);
}
