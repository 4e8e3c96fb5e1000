/*
 * Stand-in for the Facebook SDK's CallbackManager (sign-in and share results). The stand-in's
 * sign-in and dialogs open no activity and hand their results to the callbacks themselves, so
 * no activity result is ever waiting here.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
