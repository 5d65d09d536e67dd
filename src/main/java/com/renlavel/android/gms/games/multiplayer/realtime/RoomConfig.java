/*
 * Describes the settings for creating or joining a real-time room. These are listeners for room,
 * status, message and connection events, an invitation to accept, a variant, invited player ids,
 * auto-match criteria and a connection retry time. A game gets a Builder from builder() with its
 * RoomUpdateListener and chains setters, and build() hands that Builder itself to RoomConfigImpl.
 * The Builder's fields have package access, so code in this package can read them.
 */
package com.renlavel.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.renlavel.android.gms.games.multiplayer.ConnectionUpdateListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The settings a room is created or joined with. A game fills a Builder and calls build().
 */
public abstract class RoomConfig {

    public abstract int getConnectionretrytimer();

    public abstract ConnectionUpdateListener getConnectionUpdateListener();

    public abstract RoomUpdateListener getRoomUpdateListener();

    public abstract String getInvitationId();

    public abstract RoomStatusUpdateListener getRoomStatusUpdateListener();

    public abstract RealTimeMessageReceivedListener getMessageReceivedListener();

    public abstract int getVariant();

    public abstract String[] getInvitedPlayerIds();

    public abstract Bundle getAutoMatchCriteria();

    /**
     * No Builder setter is named for endless criteria; setAutoMatchCriteria fills the Builder's
     * only criteria field.
     */
    public abstract Bundle getEndlessMatchCriteria();

    /**
     * The RoomUpdateListener is the only setting taken up front. Every other field keeps its Java
     * default unless set: null, or 0 for variant and retryTime.
     */
    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    public static final class Builder {
        RoomUpdateListener roomUpdateListener;
        RoomStatusUpdateListener roomStatusUpdatelistnr;
        RealTimeMessageReceivedListener messagerecvdlistner;
        ConnectionUpdateListener connectionUpdatelistnr;
        String invitationId;
        int variant;
        Bundle matchCriteriaBundle;
        /**
         * Starts empty rather than null, so a build with no invited players still hands over a
         * list.
         */
        ArrayList<String> playerIds = new ArrayList<String>();
        int retryTime;

        private Builder(RoomUpdateListener listener) {
            this.roomUpdateListener = listener;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            this.messagerecvdlistner = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            this.roomStatusUpdatelistnr = listener;
            return this;
        }

        /**
         * retryTime is how many seconds a lost room connection is retried (5 to 25; any other
         * value gives the service's default).
         */
        public Builder setConnectionUpdateListener(ConnectionUpdateListener listener, int retryTime) {
            this.connectionUpdatelistnr = listener;
            this.retryTime = retryTime;
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            this.invitationId = invitationId;
            return this;
        }

        public Builder setVariant(int variant) {
            this.variant = variant;
            return this;
        }

        /**
         * Keys read: "min_automatch_players", "max_automatch_players", "max_players" (int) and
         * "exclusive_bit_mask" (long).
         */
        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            this.matchCriteriaBundle = autoMatchCriteria;
            return this;
        }

        /**
         * Appends, so repeated calls add up and a duplicate id is kept twice. A null array makes
         * Collections.addAll throw.
         */
        public Builder addPlayersToInvite(String... playerIds) {
            Collections.addAll(this.playerIds, playerIds);
            return this;
        }

        public RoomConfig build() {
            return new RoomConfigImpl(this);
        }
    }
}
