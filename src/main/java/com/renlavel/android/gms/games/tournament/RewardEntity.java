/*
 * Stores the five reward values passed by the parser in final fields and returns each one
 * unchanged. The type string is not checked against any list, so whatever text arrives is kept as
 * given. The claimed flag cannot change after construction; a new claim state needs a new entity.
 */
package com.renlavel.android.gms.games.tournament;

/**
 * Value holder for a Reward parsed from the server's answer.
 */
public final class RewardEntity implements Reward {
    private final boolean claimed;
    private final String type;
    private final long value;
    private final String text;
    private final String claimUrl;

    public RewardEntity(boolean claimed, String type, long value, String text, String claimUrl) {
        this.claimed = claimed;
        this.type = type;
        this.value = value;
        this.text = text;
        this.claimUrl = claimUrl;
    }

    @Override
    public boolean isRewardClaimed() {
        return claimed;
    }

    @Override
    public String rewardType() {
        return type;
    }

    @Override
    public long rewardValue() {
        return value;
    }

    @Override
    public String rewardText() {
        return text;
    }

    @Override
    public String rewardClaimUrl() {
        return claimUrl;
    }
}
