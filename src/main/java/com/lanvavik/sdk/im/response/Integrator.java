/*
 * The single callback that receives both success and failure outcomes; on failure ResponseHandler
 * passes null result, headers and status.
 */
package com.lanvavik.sdk.im.response;

import android.os.Bundle;

import com.android.volley.VolleyError;

import org.apache.http.Header;
import org.json.JSONObject;

public interface Integrator {
    void onResponse(final boolean isSuccess, final VolleyError e, JSONObject result,
                    final Header[] headers, final Bundle status);
}
