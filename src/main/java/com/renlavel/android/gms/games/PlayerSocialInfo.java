package com.renlavel.android.gms.games;

/**
 * The current player's account on one social platform (platform, id, name, email, picture), as
 * parsed from the profile or the social login page. Only the social id is read back.
 */
public final class PlayerSocialInfo {
    private final String socialId;

    public PlayerSocialInfo(String platform, String socialId, String name, String email, String pictureUrl, String extra) {
        this.socialId = socialId;
    }

    public String getSocialid() {
        return socialId;
    }
}
