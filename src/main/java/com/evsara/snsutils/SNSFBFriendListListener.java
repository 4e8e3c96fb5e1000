/*
 * Receives the ids picked in a friend list, plus the caller's object.
 */
package com.evsara.snsutils;

public interface SNSFBFriendListListener {
	void onSendButtonClicked(String[] ids, Object userObj);
}
