/*
 * Adapter that forwards IntegratedResponse's success and error callbacks unchanged to
 * onSuccessResponse and onErrorResponse. Subclasses implement only those two, and non-zero error
 * codes still arrive at onSuccessResponse.
 */
package com.lanvavik.sdk.im.responses.message;

import android.content.Context;
import android.os.Bundle;

import com.lanvavik.sdk.im.response.IntegratedResponse;

import org.json.JSONObject;

public abstract class BindConnResponse extends IntegratedResponse {

    public BindConnResponse(Context context) {
        super(context);
    }

    @Override
    public void onSuccess(int errorcode, String errorMsg, JSONObject result, Bundle status) {
        onSuccessResponse(errorcode, errorMsg, result, status);
    }

    public abstract void onSuccessResponse(int errorcode, String errorMsg, JSONObject result, Bundle status);

    @Override
    public void onError(Exception e) {
        onErrorResponse(e);
    }

    public abstract void onErrorResponse(Exception e);
}
