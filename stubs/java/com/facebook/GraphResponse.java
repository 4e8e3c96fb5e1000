/*
 * Stand-in for the Facebook SDK's GraphResponse (the answer to a Graph request): the JSON body,
 * or an error.
 */
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds either a JSON body or an error, never both; for an error, getRawResponse builds a body
 * that holds only the message.
 */
public class GraphResponse {
    final JSONObject json;
    private final FacebookRequestError error;

    GraphResponse(JSONObject json) {
        this.json = json;
        this.error = null;
    }

    GraphResponse(FacebookRequestError error) {
        this.json = null;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public String getRawResponse() {
        if (error == null) {
            return json.toString();
        }
        JSONObject body = new JSONObject();
        try {
            body.put("error", new JSONObject().put("message", error.getErrorMessage()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + (error != null ? error : json) + "}";
    }
}
