package com.lanvavik.sdk.im.exception;

import com.android.volley.AuthFailureError;

/**
 * No certificate (sid) to sign or read the session with.
 */
public class NoCertificateException extends AuthFailureError {
    /**
     * As an AuthFailureError, it may be thrown from a Volley request's getHeaders.
     */
    public NoCertificateException(String message) {
        super(message);
    }
}
