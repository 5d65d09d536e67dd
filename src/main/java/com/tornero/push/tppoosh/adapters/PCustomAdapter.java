package com.tornero.push.tppoosh.adapters;

/**
 * A push adapter: receives the push services' events, each tagged with the provider name
 * (e.g. "Firebase"). Implementations live in this package and are created by
 * PCustomAdapterFactory from the names in the application's "PAdapterClass_N" meta-data.
 */
public interface PCustomAdapter {

    void onMessagingServiceCreated(String adapterClassName);

    void onTokenServiceCreated(String adapterClassName);

    void onTokenUpdate(String adapterClassName, String refreshedToken);

    void onMessageReceived(String adapterClassName, String msg);

    void onMessageReceived(String adapterClassName, byte[] msg);
}
