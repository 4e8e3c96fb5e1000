/*
 * Stand-in for Amazon IAP v2's ProductDataResponse (billing): the answer to a product data
 * request, with the skus the store does not sell. The stand-in is never asked for product data.
 */
package com.amazon.device.iap.model;

import java.util.Set;

/**
 * Unlike Amazon IAP's, this one lacks the product data map (getProductData).
 */
public final class ProductDataResponse {

    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final Set<String> unavailableSkus;

    public ProductDataResponse(RequestStatus requestStatus, Set<String> unavailableSkus) {
        this.requestStatus = requestStatus;
        this.unavailableSkus = unavailableSkus;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }
}
