package com.lanvavik.sdk.im.exception;

/**
 * A response that could not be read as the SDK expects.
 */
public class ParseResponseException extends Exception {
    /**
     * Also used for refused logins and registrations, with code and message in the text.
     */
    public ParseResponseException(String message) {
        super(message);
    }
}
