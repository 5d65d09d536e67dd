package com.renlavel.android.gms.common;

/**
 * A request recorded offline (table pendingTrans) to be sent later.
 */
public interface PendingTransaction {
}
