package com.renlavel.android.gms.common.api;

/**
 * Marks a result that holds data the caller is done with once it has read it.
 */
public interface Releasable {
}
