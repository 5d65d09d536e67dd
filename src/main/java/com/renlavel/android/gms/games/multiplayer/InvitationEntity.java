package com.renlavel.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.renlavel.android.gms.common.internal.safeparcel.SafeParcelable;
import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.GameEntity;

import java.util.ArrayList;

/**
 * Value holder for an Invitation. It keeps the invitation JSON it was parsed from and returns it
 * from toString, which is how a pending invitation is stored and handed on.
 */
public final class InvitationEntity implements Invitation, SafeParcelable {
    private final GameEntity game;
    private final String invitationId;
    private final long creationTimestamp;
    private final int invitationType;
    private final ParticipantEntity inviter;
    private final String data;

    public static final Parcelable.Creator<InvitationEntity> CREATOR = new Parcelable.Creator<InvitationEntity>() {
        @Override
        public InvitationEntity createFromParcel(Parcel in) {
            return new InvitationEntity(in);
        }

        @Override
        public InvitationEntity[] newArray(int size) {
            return new InvitationEntity[size];
        }
    };

    /**
     * Participants, variant and free auto-match slots are accepted as the parser passes them; no
     * caller reads them from an invitation.
     */
    public InvitationEntity(int versionCode, GameEntity game, String invitationId, long creationTimestamp,
                            int invitationType, ParticipantEntity inviter, ArrayList<ParticipantEntity> participants,
                            int variant, int availableAutoMatchSlots, String data) {
        this.game = game;
        this.invitationId = invitationId;
        this.creationTimestamp = creationTimestamp;
        this.invitationType = invitationType;
        this.inviter = inviter;
        this.data = data;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected InvitationEntity(Parcel in) {
        game = (GameEntity) in.readValue(GameEntity.class.getClassLoader());
        invitationId = in.readString();
        creationTimestamp = in.readLong();
        invitationType = in.readInt();
        inviter = (ParticipantEntity) in.readValue(ParticipantEntity.class.getClassLoader());
        data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(game);
        dest.writeString(invitationId);
        dest.writeLong(creationTimestamp);
        dest.writeInt(invitationType);
        dest.writeValue(inviter);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getInvitationId() {
        return invitationId;
    }

    @Override
    public int getInvitationType() {
        return invitationType;
    }

    @Override
    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    @Override
    public Game getGame() {
        return game;
    }

    @Override
    public Participant getInviter() {
        return inviter;
    }

    /**
     * The raw invitation JSON.
     */
    @Override
    public String toString() {
        return data;
    }
}
