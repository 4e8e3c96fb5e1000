/*
 * Keeps one Volley request queue for the whole process and creates it lazily on first request,
 * built on the application context.
 */
package com.lanvavik.sdk.im;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class GlobalRequestQueue {
    private static RequestQueue sQueue = null;

    public static RequestQueue getInstance(Context context) {
        synchronized (GlobalRequestQueue.class) {
            if (sQueue == null) {
                // The application context is used so the shared queue does not keep the caller's
                // activity alive.
                sQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }

        return sQueue;
    }
}
