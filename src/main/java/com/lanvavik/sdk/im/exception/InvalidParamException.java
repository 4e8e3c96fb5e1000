package com.lanvavik.sdk.im.exception;

/**
 * A call's arguments were refused before any request was sent.
 */
public class InvalidParamException extends Exception {
    /**
     * A checked exception, unlike the Volley auth errors, so callers must handle it.
     */
    public InvalidParamException(String message) {
        super(message);
    }
}
