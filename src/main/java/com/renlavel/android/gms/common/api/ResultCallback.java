package com.renlavel.android.gms.common.api;

/**
 * Receives the result of a PendingResult on the client's looper.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
