/*
 * Generic result callback carrying the parsed response and a status Bundle.
 */
package com.lanvavik.sdk.im.response;

import android.os.Bundle;

public interface ResponseListener<T> {
    void onResult(T response, final Bundle status);
}
