package com.lanvavik.sdk.im;

/**
 * Hands out the SDK's configuration (client id, source app, country code).
 */
public class SdkManager {
    /**
     * The same shared instance as ImSdkProp.getInstance, loaded on the first call.
     */
    public static ImSdkProp getConfig() {
        return ImSdkProp.getInstance();
    }
}
