/*
 * Holds the Volley success and error listeners for one request and funnels both into the
 * registered Integrator. A request is wired up by passing getResponseListener and getErrorListener
 * to it, and if no integrator has been set, both outcomes are silently dropped.
 */
package com.lanvavik.sdk.im.response;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvavik.gcm.component.SessionUtils;

public abstract class ResponseHandler {
    protected Context mContext = null;
    private Integrator mIntegrator = null;

    private ResponseListener<SessionUtils.ResponseData> mResponseListener = new SuccessListener();
    /**
     * Failures carry only the VolleyError; result, headers and status are null, so integrators
     * must not read them on this path.
     */
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public final void onErrorResponse(final VolleyError error) {
            if (mIntegrator != null) {
                mIntegrator.onResponse(false, error, null, null, null);
            }
        }
    };

    public class SuccessListener implements ResponseListener<SessionUtils.ResponseData> {

        @Override
        public void onResult(SessionUtils.ResponseData response, Bundle status) {
            if (mIntegrator != null) {

                // Unpacks the JSON body and headers from ResponseData and passes along the status
                // bundle given to the listener.
                mIntegrator.onResponse(true, null, response.result, response.headers, status);
            }
        }
    }

    public abstract void onError(Exception e);

    public ResponseHandler(Context context) {
        mContext = context;
    }

    public void setIntegrator(Integrator integrator) {
        mIntegrator = integrator;
    }

    public Integrator getIntegrator() {
        return mIntegrator;
    }

    public ResponseListener<SessionUtils.ResponseData> getResponseListener() {
        return mResponseListener;
    }

    public Response.ErrorListener getErrorListener() {
        return mErrorListener;
    }
}
