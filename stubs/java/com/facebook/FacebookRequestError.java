/*
 * Stand-in for the Facebook SDK's FacebookRequestError (the error of a Graph request).
 */
package com.facebook;

public final class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Package-private here; the Facebook SDK makes it public.
     */
    String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: " + errorMessage + "}";
    }
}
