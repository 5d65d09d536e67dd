package com.renlavel.android.gms.common;

import android.util.Log;

/**
 * Small helpers: the server address setting and logging.
 */
public class VUtils {

    private static final String TAG = "VUtils";

    /**
     * Hands back the address it is given unchanged; it decodes nothing. The host sets
     * VGameUtils.serverURL to its own server before building a client.
     */
    public static String bSetPartnerID(String value, String partner) {
        return value;
    }

    public static void logMessage(String tag, int priority, String msg) {
        try {
            Log.println(priority, tag == null ? TAG : tag, msg == null ? "" : msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
