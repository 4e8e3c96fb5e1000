package com.lanvavik.sdk.im.exception;

import com.android.volley.AuthFailureError;

/**
 * No usable session to sign the request with.
 */
public class SessionInvalidException extends AuthFailureError {
    /**
     * As an AuthFailureError, it may be thrown from a Volley request's getHeaders.
     */
    public SessionInvalidException(String message) {
        super(message);
    }
}
