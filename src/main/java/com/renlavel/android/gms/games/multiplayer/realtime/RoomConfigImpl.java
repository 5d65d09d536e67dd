/*
 * Holds a finished room configuration: the Builder's listeners, invitation id, variant, match
 * criteria, invited player ids and connection retry time are copied once into final fields and
 * returned by the RoomConfig getters.
 */
package com.renlavel.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.renlavel.android.gms.games.multiplayer.ConnectionUpdateListener;

/**
 * RoomConfigImpl contains the room config implementation
 */
public final class RoomConfigImpl extends RoomConfig {
    private final RoomUpdateListener roomUpdateListener;
    private final RoomStatusUpdateListener roomStatusUpdatelistnr;
    private final RealTimeMessageReceivedListener messagerecvdlistner;
    private final String invitationId;
    private final int variant;
    private final Bundle matchCriteriaBundle;
    private final String[] playerIds;
    private final ConnectionUpdateListener connUpdatelistnr;
    private final int connRetryTime;


    /**
     * Reads the builder's fields directly, so the builder must be fully set up before this runs.
     */
    RoomConfigImpl(Builder builder) {
        this.roomUpdateListener = builder.roomUpdateListener;
        this.roomStatusUpdatelistnr = builder.roomStatusUpdatelistnr;
        this.messagerecvdlistner = builder.messagerecvdlistner;
        this.invitationId = builder.invitationId;
        this.variant = builder.variant;
        this.matchCriteriaBundle = builder.matchCriteriaBundle;
        // playerIds must be non-null; the list is copied into a new array, e.g. two ids give an
        // array of length 2, so later changes to the builder's list do not reach this config.
        int size = builder.playerIds.size();
        this.playerIds = builder.playerIds.toArray(new String[size]);
        this.connUpdatelistnr = builder.connectionUpdatelistnr;
        this.connRetryTime = builder.retryTime;
    }

    @Override
    public int getConnectionretrytimer() {
        return connRetryTime;
    }

    @Override
    public ConnectionUpdateListener getConnectionUpdateListener() {
        return connUpdatelistnr;
    }

    @Override
    public RoomUpdateListener getRoomUpdateListener() {
        return roomUpdateListener;
    }

    @Override
    public String getInvitationId() {
        // A null invitation id is reported as an empty string, so callers need no null check.
        return null == invitationId ? "" : invitationId;
    }

    @Override
    public RoomStatusUpdateListener getRoomStatusUpdateListener() {
        return roomStatusUpdatelistnr;
    }

    @Override
    public RealTimeMessageReceivedListener getMessageReceivedListener() {
        return messagerecvdlistner;
    }

    @Override
    public int getVariant() {
        return variant;
    }

    @Override
    public String[] getInvitedPlayerIds() {
        // Returns the stored array itself, so a caller that changes its entries changes what later
        // calls see.
        return playerIds;
    }

    @Override
    public Bundle getAutoMatchCriteria() {
        return matchCriteriaBundle;
    }

    /**
     * Both criteria getters return the same Bundle object.
     */
    @Override
    public Bundle getEndlessMatchCriteria() {
        return matchCriteriaBundle;
    }
}
