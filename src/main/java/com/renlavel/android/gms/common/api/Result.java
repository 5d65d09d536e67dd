package com.renlavel.android.gms.common.api;

/**
 * The outcome of an API call: every result type carries its Status.
 */
public interface Result {
    Status getStatus();
}
