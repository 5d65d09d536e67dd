package com.renlavel.android.gms.games.tournament;

/**
 * The reward of a tournament: its type ("currency" or "coupon"), value and text, the address
 * where it is claimed, and whether it has been claimed.
 */
public interface Reward {

    boolean isRewardClaimed();

    String rewardType();

    long rewardValue();

    String rewardText();

    String rewardClaimUrl();
}
