package com.lanvavik.sdk.im;

public class Constants {
    public static class MessageSystem {
        /**
         * The message system's id of this app, from the SDK's settings.
         */
        public static int getAppId() {
            // Throws NumberFormatException when message_app_id is missing or not an integer.
            return ImSdkProp.getInstance().getMessageAppId();
        }
    }
}
