/*
 * Stand-in for the Facebook SDK's AccessTokenTracker (sign-in service): tracks from its creation
 * until stopTracking, and hears of each change of the current token on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> tracking = new CopyOnWriteArrayList<>();

    public AccessTokenTracker() {
        tracking.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        tracking.remove(this);
    }

    static void notifyChange(final AccessToken oldToken, final AccessToken newToken) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AccessTokenTracker tracker : tracking) {
                tracker.onCurrentAccessTokenChanged(oldToken, newToken);
            }
        });
    }
}
