/*
 * Immutable holder for one queued offline request, keeping its id, request type, payload value, a
 * date string and a numeric timestamp exactly as the constructor receives them, with no checks.
 */
package com.renlavel.android.gms.common;

/**
 * One row of the pendingTrans table.
 */
public class PendingTransactionEntity implements PendingTransaction {

    private final String pendingId;
    private final String requestType;
    private final String pendingValue;
    private final String date;
    private final long timestamp;

    public PendingTransactionEntity(String pendingId, String requestType, String pendingValue, String date, long timestamp) {
        this.pendingId = pendingId;
        this.requestType = requestType;
        this.pendingValue = pendingValue;
        this.date = date;
        this.timestamp = timestamp;
    }
}
