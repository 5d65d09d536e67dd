/*
 * Holds a participant id, a result code and a placing, and writes them to a Parcel as string, int,
 * int. CREATOR reads them back in that same order, so changing either side means changing the
 * other.
 */
package com.renlavel.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A participant's result and placing in a turn-based match. Participants carry it in their
 * Parcels.
 */
public final class ParticipantResult implements Parcelable {
    /**
     * Never written to the Parcel; getVersionCode always returns 1.
     */
    private static final int VERSION_CODE = 1;
    private final String participantId;
    private final int result;
    private final int placing;

    public static final Parcelable.Creator<ParticipantResult> CREATOR = new Parcelable.Creator<ParticipantResult>() {
        @Override
        public ParticipantResult createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readInt becomes result and the
            // second becomes placing, matching writeToParcel.
            return new ParticipantResult(in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public ParticipantResult[] newArray(int size) {
            return new ParticipantResult[size];
        }
    };

    public ParticipantResult(String participantId, int result, int placing) {
        this.participantId = participantId;
        this.result = result;
        this.placing = placing;
    }

    public int getVersionCode() {
        return VERSION_CODE;
    }

    public String getParticipantId() {
        return participantId;
    }

    public int getResult() {
        return result;
    }

    public int getPlacing() {
        return placing;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(participantId);
        dest.writeInt(result);
        dest.writeInt(placing);
    }
}
