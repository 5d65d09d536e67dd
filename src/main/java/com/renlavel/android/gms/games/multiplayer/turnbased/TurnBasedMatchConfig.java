/*
 * Describes a new turn-based match: the invited player ids, auto-match criteria and a variant. A
 * Builder from builder() collects them, and build() runs the private constructor, which copies the
 * Builder's player list into an array. The config has no setters afterwards.
 */
package com.renlavel.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The settings a turn-based match is created with. A game fills a Builder and calls build().
 */
public final class TurnBasedMatchConfig {

    private final String[] invitedPlayerIds;
    private final Bundle autoMatchCriteria;
    private final int variant;

    private TurnBasedMatchConfig(Builder builder) {
        // Copies into a fresh array, so players added to the Builder after build() don't reach
        // this config. With no players added the array is empty, not null.
        this.invitedPlayerIds = builder.playerIds.toArray(new String[builder.playerIds.size()]);
        // The Bundle is kept by reference, so later changes the caller makes to it show in this
        // config.
        this.autoMatchCriteria = builder.autoMatchCriteria;
        // Stays 0 if setVariant is never called.
        this.variant = builder.variant;
    }

    public String[] getInvitedPlayerIds() {
        return invitedPlayerIds;
    }

    public Bundle getAutoMatchCriteria() {
        return autoMatchCriteria;
    }

    public int getVariant() {
        return variant;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final ArrayList<String> playerIds = new ArrayList<String>();
        private Bundle autoMatchCriteria;
        private int variant;

        private Builder() {
        }

        public Builder addInvitedPlayers(String... playerIds) {
            Collections.addAll(this.playerIds, playerIds);
            return this;
        }

        /**
         * Keys read: "min_automatch_players", "max_automatch_players" (int) and
         * "exclusive_bit_mask" (long).
         */
        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            this.autoMatchCriteria = autoMatchCriteria;
            return this;
        }

        public Builder setVariant(int variant) {
            this.variant = variant;
            return this;
        }

        public TurnBasedMatchConfig build() {
            return new TurnBasedMatchConfig(this);
        }
    }
}
