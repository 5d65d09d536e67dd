/*
 * Holds one tournament's parsed fields and returns them through the Tournament getters. joinStatus
 * is the only field with a setter. Every other value, including the reward, stays as the
 * constructor received it.
 */
package com.renlavel.android.gms.games.tournament;

import java.util.ArrayList;

/**
 * Value holder for a Tournament parsed from the server's answer. The join status changes when the
 * player joins; everything else is fixed. The banner image is accepted as the parser passes it;
 * nothing reads it back.
 */
public final class TournamentEntity implements Tournament {
    private final String tournamentId;
    private final String tournamentName;
    private final String longDescription;
    private final String shortDescription;
    private final String iconImageUrl;
    private final int state;
    private final long expiryDate;
    /**
     * Stored by reference: getPrizes returns this same list, so a caller that changes it changes
     * the entity's prizes too.
     */
    private final ArrayList<String> prizes;
    /**
     * Not final, so setJoinStatus can record the new status after a join without rebuilding the
     * entity; any int is accepted.
     */
    private int joinStatus;
    private final RewardEntity reward;

    /**
     * Arguments are positional. longDescription precedes shortDescription, and bannerImageUrl sits
     * between iconImageUrl and state, so swapping neighbouring Strings compiles but mislabels
     * fields.
     */
    public TournamentEntity(String tournamentId, String tournamentName, String longDescription, String shortDescription,
                            String iconImageUrl, String bannerImageUrl, int state, long expiryDate,
                            ArrayList<String> prizes, int joinStatus, RewardEntity reward) {
        this.tournamentId = tournamentId;
        this.tournamentName = tournamentName;
        this.longDescription = longDescription;
        this.shortDescription = shortDescription;
        this.iconImageUrl = iconImageUrl;
        this.state = state;
        this.expiryDate = expiryDate;
        this.prizes = prizes;
        this.joinStatus = joinStatus;
        this.reward = reward;
    }

    @Override
    public String getTournamentId() {
        return tournamentId;
    }

    @Override
    public String getTournamentName() {
        return tournamentName;
    }

    @Override
    public String getShortDescription() {
        return shortDescription;
    }

    @Override
    public String getLongDescription() {
        return longDescription;
    }

    @Override
    public String getIconImageUrl() {
        return iconImageUrl;
    }

    @Override
    public long getExpiryDate() {
        return expiryDate;
    }

    @Override
    public ArrayList<String> getPrizes() {
        return prizes;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public int getJoinStatus() {
        return joinStatus;
    }

    @Override
    public void setJoinStatus(int joinStatus) {
        // Overwrites the status unchecked; later getJoinStatus calls on this same object see the
        // new value.
        this.joinStatus = joinStatus;
    }

    @Override
    public Reward getReward() {
        return reward;
    }
}
