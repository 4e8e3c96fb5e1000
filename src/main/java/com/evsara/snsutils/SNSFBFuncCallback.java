/*
 * Completion callback; downloadFile passes the destination path and "1" or "0".
 */
package com.evsara.snsutils;

public interface SNSFBFuncCallback {
	void onFuncCompleted(Object result, Object userData);
}
