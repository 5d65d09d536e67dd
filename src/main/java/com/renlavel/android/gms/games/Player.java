/*
 * Declares the read side of a player profile: id, names and title, image links given both as Uri
 * and as String, landscape and portrait banners, contact fields, two timestamps, level info, and
 * validity and mute flags.
 */
package com.renlavel.android.gms.games;

import android.database.CharArrayBuffer;
import android.net.Uri;
import android.os.Parcelable;

/**
 * A player profile as the service reports it. Players are handed between screens in Intents, so
 * every Player is Parcelable.
 */
public interface Player extends Parcelable {

    String getPlayerId();

    String getDisplayName();

    /**
     * This overload writes into a caller-supplied CharArrayBuffer instead of returning a String;
     * getTitle comes in the same pair of forms.
     */
    void getDisplayName(CharArrayBuffer dataOut);

    String getName();

    String getTitle();

    void getTitle(CharArrayBuffer dataOut);

    boolean hasIconImage();

    Uri getIconImageUri();

    String getIconImageUrl();

    boolean hasHiResImage();

    Uri getHiResImageUri();

    String getHiResImageUrl();

    Uri getBannerImageLandscapeUri();

    String getBannerImageLandscapeUrl();

    Uri getBannerImagePortraitUri();

    String getBannerImagePortraitUrl();

    long getRetrievedTimestamp();

    long getLastPlayedWithTimestamp();

    PlayerLevelInfo getLevelInfo();

    String getEmailid();

    String getPhoneNumber();

    String getLocation();

    boolean isMuted();

    boolean isDataValid();

    Player freeze();
}
