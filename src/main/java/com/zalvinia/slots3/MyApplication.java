/*
 * Application class whose startup adds nothing beyond the framework's own onCreate.
 */
package com.zalvinia.slots3;

import android.app.Application;

public class MyApplication extends Application {
	@Override
    public void onCreate() {
        super.onCreate(); 
    } 
}
