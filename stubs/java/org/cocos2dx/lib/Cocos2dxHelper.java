/*
 * Stand-in for Cocos2d-x's Cocos2dxHelper (the game engine's helper). It knows the engine's
 * activity; there is no GL thread here, so runOnGLThread queues the work on the main thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    private static Activity activity;

    /**
     * Package-private here; Cocos2d-x's init is public.
     */
    static void init(Activity act) {
        activity = act;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
