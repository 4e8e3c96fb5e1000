/*
 * Stand-in for the Facebook SDK's AppInviteDialog (app invites). Showing an invite keeps it in
 * FacebookStandIn.getInvites(), with the signed-in user as its sender.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookStandIn;
import com.facebook.share.model.AppInviteContent;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInviteDialog {

    public static boolean canShow() {
        // Always true here; the SDK checks whether the installed Facebook app can show it.
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        JSONObject invite = new JSONObject();
        try {
            invite.put("from", token != null ? token.getUserId() : null);
            invite.put("applink_url", content.getApplinkUrl());
            invite.put("preview_image_url", content.getPreviewImageUrl());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        FacebookStandIn.getInvites().add(invite);
    }
}
