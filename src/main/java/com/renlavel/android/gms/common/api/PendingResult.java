package com.renlavel.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * The result of a request that is under way: read it with await() or have it delivered to a
 * ResultCallback.
 */
public interface PendingResult<R> {

    R await();

    R await(long time, TimeUnit unit);

    boolean isCanceled();

    void setResultCallback(ResultCallback<R> callback);

    void setResultCallback(ResultCallback<R> callback, long time, TimeUnit unit);

    void addBatchCallback(BatchCallback callback);

    void cancel();

    /**
     * Callback for a batch of pending results.
     */
    interface BatchCallback {
    }
}
