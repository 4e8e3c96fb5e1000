/*
 * Stand-in for the Facebook SDK's GameRequestDialog (game requests). The signed-in user sends the
 * request to the recipients that the content names; when it names none, the user would pick them
 * in the dialog, and the stand-in's user picks every friend (GET me/friends). The request is
 * sent with POST me/apprequests, so FacebookStandIn keeps it for its recipients. With nobody
 * signed in, the dialog closes without sending.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.share.model.GameRequestContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRequestDialog {

    public static void show(Activity activity, final GameRequestContent content) {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            return;
        }
        String to = content.getTo();
        if (to != null && !to.trim().isEmpty()) {
            send(token, content, to);
            return;
        }
        new GraphRequest(token, "me/friends", null, HttpMethod.GET, response -> {
            if (response.getError() != null) {
                return;
            }
            StringBuilder ids = new StringBuilder();
            try {
                JSONArray friends = new JSONObject(response.getRawResponse()).getJSONArray("data");
                for (int i = 0; i < friends.length(); i++) {
                    ids.append(i > 0 ? "," : "").append(friends.getJSONObject(i).getString("id"));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            send(token, content, ids.toString());
        }).executeAsync();
    }

    private static void send(AccessToken token, GameRequestContent content, String to) {
        Bundle params = new Bundle();
        params.putString("to", to);
        params.putString("message", content.getMessage());
        params.putString("data", content.getData());
        new GraphRequest(token, "me/apprequests", params, HttpMethod.POST, null).executeAsync();
    }
}
