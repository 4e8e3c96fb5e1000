/*
 * Adapter over IntegratedResponse that forwards success and error to onSuccessResponse and
 * onErrorResponse, adding an onConnectionLost hook for error code 42215.
 */
package com.lanvavik.sdk.im.responses.message;

import android.content.Context;
import android.os.Bundle;

import com.lanvavik.sdk.im.response.IntegratedResponse;

import org.json.JSONObject;

public abstract class SendMessageResponse extends IntegratedResponse {

    public SendMessageResponse(Context context) {
        super(context);
    }

    @Override
    public void onSuccess(int errorcode, String errorMsg, JSONObject result, Bundle status) {
        // server reports the connection as lost
        if (errorcode == 42215) {
            onConnectionLost(errorMsg, result, status);
        }

        // Not an else branch: for 42215, onConnectionLost runs first and onSuccessResponse is
        // still called afterwards with the same arguments.
        onSuccessResponse(errorcode, errorMsg, result, status);
    }

    public abstract void onSuccessResponse(int errorcode, String errorMsg, JSONObject result, Bundle status);

    @Override
    public void onError(Exception e) {
        onErrorResponse(e);
    }

    public abstract void onErrorResponse(Exception e);

    public abstract void onConnectionLost(final String errorMsg, JSONObject reconnRsp, Bundle status);
}
