/*
 * Stand-in for Amazon IAP v2's PurchaseUpdatesResponse (billing): the answer to
 * getPurchaseUpdates, and whether more is left to fetch.
 */
package com.amazon.device.iap.model;

/**
 * Unlike Amazon IAP's answer, this one carries no receipts (getReceipts).
 */
public final class PurchaseUpdatesResponse {

    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final boolean hasMore;

    public PurchaseUpdatesResponse(RequestStatus requestStatus, boolean hasMore) {
        this.requestStatus = requestStatus;
        this.hasMore = hasMore;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
