/*
 * Stand-in for Amazon IAP v2's RequestId (billing): a new id for each request.
 */
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}
