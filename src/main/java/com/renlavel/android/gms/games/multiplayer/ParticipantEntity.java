/*
 * Describes one participant in a multiplayer room, keeping its id, room status, connection flag,
 * result, and the display name and image links of its player. When a player object is present the
 * display getters read from it, and the copied fields serve only as a fallback when the player is
 * null, which the Parcel constructor can produce. The public constructor fills the copied fields
 * from the player, and writeToParcel and the Parcel constructor share one field order.
 */
package com.renlavel.android.gms.games.multiplayer;

import android.database.CharArrayBuffer;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.renlavel.android.gms.common.internal.safeparcel.SafeParcelable;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.PlayerEntity;

/**
 * ParticipantEntity represents a Participant Entity
 */
public final class ParticipantEntity implements Participant, SafeParcelable {
    /**
     * Version number that is only stored, written to the Parcel and returned by getVersionCode.
     */
    private final int mVersionCode;
    private final Player playerInstance;

    private final String displayName;
    private final Uri iconImageUri;
    private final Uri highResImageUri;
    private final String participantId;
    private final ParticipantResult participantResult;
    private final int capabilities;
    private final String iconImageUrl;
    private final String highResImageUrl;

    private final int statusInroom;
    private final boolean isConnectedToRoom;

    /**
     * Field order must match writeToParcel exactly, since the Parcel carries no field names.
     */
    protected ParticipantEntity(Parcel in) {
        mVersionCode = in.readInt();
        participantId = in.readString();
        displayName = in.readString();
        iconImageUri = (Uri) in.readValue(Uri.class.getClassLoader());
        highResImageUri = (Uri) in.readValue(Uri.class.getClassLoader());
        statusInroom = in.readInt();
        // Booleans travel as a byte: writeToParcel stores 1 or 0, and any non-zero byte reads back
        // as true.
        isConnectedToRoom = in.readByte() != 0;
        // The cast requires the stored value to be a PlayerEntity or null; any other Player type
        // fails here with a ClassCastException.
        playerInstance = (PlayerEntity) in.readValue(PlayerEntity.class.getClassLoader());
        capabilities = in.readInt();
        participantResult = (ParticipantResult) in.readValue(ParticipantResult.class.getClassLoader());
        iconImageUrl = in.readString();
        highResImageUrl = in.readString();
    }

    public static final Parcelable.Creator<ParticipantEntity> CREATOR = new Parcelable.Creator<ParticipantEntity>() {
        @Override
        public ParticipantEntity createFromParcel(Parcel in) {
            return new ParticipantEntity(in);
        }

        @Override
        public ParticipantEntity[] newArray(int size) {
            return new ParticipantEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Participant freeze() {
        // All fields are final, so the same instance serves as the frozen copy.
        return this;
    }

    @Override
    public boolean isDataValid() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mVersionCode);
        dest.writeString(participantId);
        dest.writeString(displayName);
        dest.writeValue(iconImageUri);
        dest.writeValue(highResImageUri);
        dest.writeInt(statusInroom);
        dest.writeByte((byte) (isConnectedToRoom ? 1 : 0));
        // Written with writeValue so that a null player survives the round trip as null.
        dest.writeValue(playerInstance);
        dest.writeInt(capabilities);
        dest.writeValue(participantResult);
        dest.writeString(iconImageUrl);
        dest.writeString(highResImageUrl);
    }

    /**
     * The player must be non-null, because the display name and image fields are read from it
     * right away; capabilities are always set to 0 on this path.
     */
    public ParticipantEntity(int mVersionCode, String participantId, int statusInroom, PlayerEntity playerInstance, ParticipantResult participantResult, boolean isConnectedToRoom) {
        this.mVersionCode = mVersionCode;
        this.participantId = participantId;
        this.playerInstance = playerInstance;
        this.statusInroom = statusInroom;
        this.participantResult = participantResult;
        this.isConnectedToRoom = isConnectedToRoom;

        this.displayName = this.playerInstance.getDisplayName();
        this.iconImageUri = this.playerInstance.getIconImageUri();
        this.highResImageUri = this.playerInstance.getHiResImageUri();
        this.capabilities = 0;
        this.iconImageUrl = this.playerInstance.getIconImageUrl();
        this.highResImageUrl = this.playerInstance.getHiResImageUrl();
    }

    public int getVersionCode() {
        return mVersionCode;
    }


    @Override
    public int getStatus() {
        return statusInroom;
    }

    @Override
    public boolean isConnectedToRoom() {
        return isConnectedToRoom;
    }

    @Override
    public String getDisplayName() {
        // The cached name is used only when there is no player, which happens after unparceling a
        // null player value.
        return (null == this.playerInstance) ? displayName : this.playerInstance.getDisplayName();
    }

    @Override
    public void getDisplayName(CharArrayBuffer dataOut) {
        // Unlike the other display getters, this one has no cached fallback and needs a non-null
        // player.
        this.playerInstance.getDisplayName(dataOut);
    }

    @Override
    public Uri getIconImageUri() {
        return (null == this.playerInstance) ? iconImageUri : this.playerInstance.getIconImageUri();
    }

    @Override
    public String getIconImageUrl() {

        return (null == this.playerInstance) ? iconImageUrl : this.playerInstance.getIconImageUrl();
    }

    @Override
    public Uri getHiResImageUri() {
        return (null == this.playerInstance) ? highResImageUri : this.playerInstance.getHiResImageUri();
    }

    @Override
    public String getHiResImageUrl() {
        return (null == this.playerInstance) ? highResImageUrl : this.playerInstance.getHiResImageUrl();
    }

    @Override
    public String getParticipantId() {
        return participantId;
    }

    @Override
    public Player getPlayer() {
        return playerInstance;
    }

    @Override
    public ParticipantResult getResult() {
        return participantResult;
    }

    @Override
    public int getCapabilities() {
        return this.capabilities;
    }
}
