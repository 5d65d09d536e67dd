/*
 * Represents one multiplayer room: its id, creator, creation time, status, description, variant,
 * match criteria, wait estimate and a list of participant entries. That list is the shared state
 * behind every participant lookup; the lookups walk it in order and skip null entries, and the
 * single-result lookups stop at the first match. Like the other entities, it round-trips through a
 * Parcel, with writeToParcel and the Parcel constructor using one field order.
 */
package com.renlavel.android.gms.games.multiplayer.realtime;

import android.database.CharArrayBuffer;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.renlavel.android.gms.common.internal.safeparcel.SafeParcelable;
import com.renlavel.android.gms.games.multiplayer.Participant;
import com.renlavel.android.gms.games.multiplayer.ParticipantEntity;

import java.util.ArrayList;

/**
 * RoomEntity represents the Room Entity
 */
public final class RoomEntity implements Room, SafeParcelable {
    private final int mVersionCode;
    private final String roomid;
    private final String creatorid;
    private final long creationtimestamp;
    private final int roomstatus;
    private final String roomdesc;
    private final int variant;
    private final Bundle automatchcriteria;
    private final ArrayList<ParticipantEntity> participantsList;
    private final int automatchwaitseconds;
    private final boolean isautomatch;
    private final Bundle endlessMatchCriteria;

    /**
     * Reads fields in the order writeToParcel writes them, and rebuilds the participant list as a
     * fresh ArrayList.
     */
    protected RoomEntity(Parcel in) {
        mVersionCode = in.readInt();
        roomid = in.readString();
        creatorid = in.readString();
        creationtimestamp = in.readLong();
        roomstatus = in.readInt();
        roomdesc = in.readString();
        variant = in.readInt();
        automatchcriteria = in.readBundle();
        participantsList = new ArrayList<ParticipantEntity>();
        // readList appends to the given list, so the list must be created first; the
        // ParticipantEntity class loader lets each element be restored through its CREATOR.
        in.readList(participantsList, ParticipantEntity.class.getClassLoader());
        automatchwaitseconds = in.readInt();
        isautomatch = in.readByte() != 0;
        endlessMatchCriteria = in.readBundle();
    }

    public static final Parcelable.Creator<RoomEntity> CREATOR = new Parcelable.Creator<RoomEntity>() {
        @Override
        public RoomEntity createFromParcel(Parcel in) {
            return new RoomEntity(in);
        }

        @Override
        public RoomEntity[] newArray(int size) {
            return new RoomEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Room freeze() {
        // Fields are final, so the room returns itself as its frozen copy.
        return this;
    }

    @Override
    public boolean isDataValid() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mVersionCode);
        dest.writeString(roomid);
        dest.writeString(creatorid);
        dest.writeLong(creationtimestamp);
        dest.writeInt(roomstatus);
        dest.writeString(roomdesc);
        dest.writeInt(variant);
        dest.writeBundle(automatchcriteria);
        dest.writeList(participantsList);
        dest.writeInt(automatchwaitseconds);
        dest.writeByte((byte) (isautomatch ? 1 : 0));
        dest.writeBundle(endlessMatchCriteria);
    }

    /**
     * Stores the given participant list reference as it is, so later changes by the caller show up
     * in lookups; getParticipants hands out copies instead.
     */
    public RoomEntity(int mVersionCode, String roomid, String creatorid, long creationtimestamp, int roomstatus, String roomdesc, int variant, Bundle automatchcriteria, ArrayList<ParticipantEntity> participantsList, int automatchwaitseconds, boolean isautomatch, Bundle endlessMatchCriteria) {
        this.mVersionCode = mVersionCode;
        this.roomid = roomid;
        this.creatorid = creatorid;
        this.creationtimestamp = creationtimestamp;
        this.roomstatus = roomstatus;
        this.roomdesc = roomdesc;
        this.variant = variant;
        this.automatchcriteria = automatchcriteria;
        this.participantsList = participantsList;
        this.automatchwaitseconds = automatchwaitseconds;
        this.isautomatch = isautomatch;
        this.endlessMatchCriteria = endlessMatchCriteria;
    }

    @Override
    public Bundle getEndlessMatchCriteria() {
        return this.endlessMatchCriteria;
    }

    @Override
    public boolean isAutoMatch() {
        return isautomatch;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    @Override
    public String getRoomId() {
        return roomid;
    }

    @Override
    public String getCreatorId() {
        return creatorid;
    }

    @Override
    public long getCreationTimestamp() {
        return creationtimestamp;
    }

    @Override
    public int getStatus() {
        return roomstatus;
    }

    @Override
    public String getDescription() {
        return roomdesc;
    }

    @Override
    public void getDescription(CharArrayBuffer dataOut) {

    }

    @Override
    public int getVariant() {
        return variant;
    }

    @Override
    public Bundle getAutoMatchCriteria() {
        return automatchcriteria;
    }

    @Override
    public ArrayList<Participant> getParticipants() {

        // Returns a new list on each call, so adding or removing entries does not alter the room,
        // though the participant objects themselves are shared.
        return new ArrayList<Participant>(participantsList);
    }

    @Override
    public int getAutoMatchWaitEstimateSeconds() {
        return this.automatchwaitseconds;
    }

    /**
     * Uses an exact, case-sensitive id match and returns the status of the first match, or 0 when
     * the list is empty or nothing matches; participantId must be non-null once a participant with
     * an id is reached.
     */
    @Override
    public int getParticipantStatus(String participantId) {
        for (int i = 0; i < this.participantsList.size(); i++) {
            ParticipantEntity participant = this.participantsList.get(i);
            if ((null != participant)
                    && (null != participant.getParticipantId())
                    && participantId.equals(participant.getParticipantId())) {
                return participant.getStatus();
            }
        }
        return 0;
    }

    @Override
    public ArrayList<String> getParticipantIds() {
        ArrayList<String> participantIds = new ArrayList<>();
        // Keeps list order and leaves out null entries and entries whose id is null, so the result
        // can be shorter than the participant list.
        for (int index = 0; index < this.participantsList.size(); index++) {
            ParticipantEntity participant = this.participantsList.get(index);
            if ((null != participant) && (null != participant.getParticipantId())) {
                participantIds.add(participant.getParticipantId());
            }
        }
        return participantIds;
    }

    @Override
    public String getParticipantId(String playerId) {
        for (int i = 0; i < this.participantsList.size(); i++) {
            ParticipantEntity participant = this.participantsList.get(i);
            // Compares player ids ignoring case, e.g. "abc" matches "ABC"; each non-null
            // participant checked must have a player, and null is returned when nothing matches.
            if ((null != participant) && (playerId.equalsIgnoreCase(participant.getPlayer().getPlayerId()))) {
                return participant.getParticipantId();
            }
        }
        return null;
    }

    @Override
    public Participant getParticipant(String participantId) {

        // matches either the participant id or the player id
        for (int i = 0; i < this.participantsList.size(); i++) {
            ParticipantEntity participant = this.participantsList.get(i);
            if (null != participant) {
                // The participant id is compared ignoring case, but the player id fallback needs
                // an exact match; the first entry that passes either test wins, e.g. "P1" finds a
                // participant whose id is "p1" before any later player id match.
                if ((null != participant.getParticipantId()) && (participant.getParticipantId().equalsIgnoreCase(participantId))) {
                    return participant;
                } else if (participant.getPlayer().getPlayerId().equals(participantId)) {
                    return participant;
                }
            }
        }
        return null;
    }

}
