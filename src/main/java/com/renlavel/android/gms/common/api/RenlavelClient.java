/*
 * Defines the client contract a game uses: connect, disconnect or reconnect, query connection
 * state, add or remove connection and failure listeners, and read the context, looper, platform,
 * session id and setup data. The nested Builder collects a context, two listener sets and optional
 * publisher details. Its build method passes these to RenlavelClientImpl together with the
 * context's package name, class name and main looper, and fills the remaining constructor
 * arguments with fixed 0 or null values.
 */
package com.renlavel.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.games.ui.adapters.UserData;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The client a game builds with RenlavelClient.Builder and hands to every Games API call.
 */
public interface RenlavelClient {

    void connect();

    void disconnect();

    void reconnect();

    boolean isConnected();

    boolean isConnecting();

    Looper getLooper();

    Context getContext();

    HashMap<String, Object> getInitialParams();

    boolean isInBoxAct();

    UserData getPubDetails();

    void setPlatform(int platform);

    int getPlatform();

    boolean isBoundToService();

    JSONObject getWebviewParams();

    boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener);

    void registerConnectionCallbacks(ConnectionCallbacks listener);

    void unregisterConnectionCallbacks(ConnectionCallbacks listener);

    boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener);

    void registerConnectionFailedListener(OnConnectionFailedListener listener);

    void unregisterConnectionFailedListener(OnConnectionFailedListener listener);

    PendingResult<Status> clearDefaultAccountAndReconnect();

    boolean hasConnectedApi(Api<?> api);

    ConnectionResult getConnectionResult(Api<?> api);

    ConnectionResult blockingConnect();

    ConnectionResult blockingConnect(long timeout, TimeUnit unit);

    void stopAutoManage(FragmentActivity lifecycleActivity);

    int getSessionId();

    void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

    /**
     * onConnected receives a Bundle hint and onConnectionSuspended an int cause; this interface
     * gives no meaning to either value.
     */
    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /**
     * onConnectionFailed is given a ConnectionResult that carries the error code of the failed
     * attempt.
     */
    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Builds a client for the given context: its class name tells the library's own screens from
     * the host game, and callbacks are delivered on its main looper.
     */
    class Builder {
        private final Context context;
        /**
         * Both listener collections are HashSets, so adding the same listener object more than
         * once keeps a single entry.
         */
        private final Set<ConnectionCallbacks> connectionCallbacks = new HashSet<ConnectionCallbacks>();
        private final Set<OnConnectionFailedListener> connectionFailedListeners = new HashSet<OnConnectionFailedListener>();
        /**
         * Null unless setPubDetails was called; build passes the value on either way, so a client
         * can be created without publisher details.
         */
        private UserData pubDetails = null;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            connectionFailedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        /**
         * Publisher details sent with the first game request (optional).
         */
        public Builder setPubDetails(UserData userData) {
            this.pubDetails = userData;
            return this;
        }

        /**
         * Each call creates a new client from the builder's current state, so calling build twice
         * yields two separate clients. A null context throws NullPointerException here, at
         * getPackageName.
         */
        public RenlavelClient build() {
            return new RenlavelClientImpl(context, 0, context.getPackageName(), connectionCallbacks,
                    connectionFailedListeners, context.getMainLooper(), null, context.getClass().getName(),
                    null, null, 0, pubDetails);
        }
    }
}
