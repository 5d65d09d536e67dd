package com.renlavel.android.gms.common.api;

/**
 * Names an API a client is built with (Games.API).
 */
public final class Api<O> {

    /**
     * Options an API takes when it is added to a client.
     */
    public interface ApiOptions {
    }
}
