package com.lanvavik.sdk.im.exception;

/**
 * The server refused the user name or the password (error 40001).
 */
public class UNameOrPwdErrorException extends Exception {
    /**
     * A plain checked exception, not a Volley error; it carries only a message.
     */
    public UNameOrPwdErrorException(String message) {
        super(message);
    }
}
