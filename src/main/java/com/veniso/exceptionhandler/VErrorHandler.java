package com.veniso.exceptionhandler;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception and then hands it on to the handler that was installed before.
 */
public class VErrorHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "VErrorHandler";
    private final Thread.UncaughtExceptionHandler previousHandler;

    private VErrorHandler(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    /**
     * Installs the handler once per process; later calls leave it in place.
     */
    public static synchronized void register(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof VErrorHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new VErrorHandler(current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "Uncaught exception in thread " + thread.getName(), throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
