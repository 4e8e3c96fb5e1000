/*
 * Stand-in for the Facebook SDK's ProfileTracker (sign-in service). The stand-in keeps no
 * profiles, so no change is ever reported and stopping has nothing to undo.
 */
package com.facebook;

public abstract class ProfileTracker {

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
    }
}
