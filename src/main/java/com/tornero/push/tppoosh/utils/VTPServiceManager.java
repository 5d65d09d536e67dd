package com.tornero.push.tppoosh.utils;

import com.tornero.push.tppoosh.adapters.PCustomAdapter;

/**
 * Holds the app's optional push listener. When set, it hears every push message before the
 * adapters do.
 */
public class VTPServiceManager {

    public static PCustomAdapter msglistener = null;
}
