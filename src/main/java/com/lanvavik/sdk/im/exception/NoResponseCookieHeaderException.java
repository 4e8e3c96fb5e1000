package com.lanvavik.sdk.im.exception;

/**
 * A response that must set the session cookies set none.
 */
public class NoResponseCookieHeaderException extends Exception {
    /**
     * A plain checked exception, not a Volley error; it carries only a message.
     */
    public NoResponseCookieHeaderException(String message) {
        super(message);
    }
}
