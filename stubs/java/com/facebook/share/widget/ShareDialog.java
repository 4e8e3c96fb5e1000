/*
 * Stand-in for the Facebook SDK's ShareDialog (sharing). It shows link content only: the
 * signed-in user posts the link on the feed (POST me/feed, kept by FacebookStandIn) and the
 * registered callback hears success; with nobody signed in it hears cancel. Results arrive on
 * the main thread.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        // The CallbackManager is ignored. The SDK delivers results only once onActivityResult is
        // forwarded to it.
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) {
                    callback.onCancel();
                }
            });
            return;
        }
        Bundle params = new Bundle();
        params.putString("name", content.getContentTitle());
        params.putString("description", content.getContentDescription());
        params.putString("link", text(content.getContentUrl()));
        params.putString("picture", text(content.getImageUrl()));
        new GraphRequest(token, "me/feed", params, HttpMethod.POST, response -> {
            if (callback == null) {
                return;
            }
            if (response.getError() != null) {
                callback.onError(new FacebookException(response.getError().toString()));
            } else {
                callback.onSuccess(new Sharer.Result());
            }
        }).executeAsync();
    }

    private static String text(Uri uri) {
        return uri != null ? uri.toString() : null;
    }
}
