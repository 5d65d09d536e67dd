package com.renlavel.android.gms.games;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A player's level information. The service sends none, so players carry null; the type is
 * Parcelable because players and participants write it to their Parcels.
 */
public final class PlayerLevelInfo implements Parcelable {

    public static final Parcelable.Creator<PlayerLevelInfo> CREATOR = new Parcelable.Creator<PlayerLevelInfo>() {
        @Override
        public PlayerLevelInfo createFromParcel(Parcel in) {
            return new PlayerLevelInfo();
        }

        @Override
        public PlayerLevelInfo[] newArray(int size) {
            return new PlayerLevelInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
