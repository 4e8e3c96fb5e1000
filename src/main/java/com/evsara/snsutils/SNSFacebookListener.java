/*
 * Hooks for a Facebook integration: show an invite list whose send button reports back through
 * SNSFBFriendListListener, pass on a ticket message, and store the player's profile.
 */
package com.evsara.snsutils;

import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

public interface SNSFacebookListener {
	void showFaceBookInviteFriendsList(String title, ArrayList<HashMap<String, Object>> itemslist,
			SNSFBFriendListListener callback, Object userObj);
	void onReceiveFBTicket(Message message);
	void setUserProfile(String name, String gender, String locale);
	void setUserProfile(String fbid, String name, String gender, String locale);
	void setFbPlayerInfo(String fid, String name);
}
