package com.renlavel.android.gms.common;

import java.util.ArrayList;

/**
 * The pending transactions read from the pendingTrans table.
 */
public class PendingTransactionBuffer {

    private final ArrayList<PendingTransaction> pendingTransactions;

    public PendingTransactionBuffer(ArrayList<PendingTransaction> pendingTransactions) {
        this.pendingTransactions = pendingTransactions;
    }
}
