package com.renlavel.android.gms.games;

import com.renlavel.android.gms.common.api.Status;

/**
 * Creates the Status objects the API calls report (0 = success, 4 = network error, 6 = request
 * failed; other codes are passed on from the server).
 */
public final class GamesStatusCodes {

    public static Status createStatusInstance(int statusCode) {
        return new Status(statusCode);
    }

    public static Status createStatusInstance(int statusCode, String message) {
        return new Status(statusCode, message);
    }
}
