/*
 * Holds one turn-based match snapshot in final fields and carries it across process boundaries
 * through Android's Parcel. The public constructor takes every field directly. CREATOR rebuilds an
 * instance through the protected Parcel constructor, which must read values in exactly the order
 * writeToParcel writes them. Participant lookups scan the participant list from the start and skip
 * null entries or entries without an id. The public data string is used only by toString and is
 * not part of the parcel format.
 */
package com.renlavel.android.gms.games.multiplayer.turnbased;

import android.database.CharArrayBuffer;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.renlavel.android.gms.common.internal.safeparcel.SafeParcelable;
import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.GameEntity;
import com.renlavel.android.gms.games.multiplayer.Participant;
import com.renlavel.android.gms.games.multiplayer.ParticipantEntity;

import java.util.ArrayList;

/**
 * Entity implementation of TurnBasedMatch.
 */
public final class TurnBasedMatchEntity implements TurnBasedMatch, SafeParcelable
{

	/**
	 * The creator for this parcelable.
	 */
	public static final Parcelable.Creator<TurnBasedMatchEntity> CREATOR = new Parcelable.Creator<TurnBasedMatchEntity>()
	{
		@Override
		public TurnBasedMatchEntity createFromParcel(Parcel parcel)
		{
			// Delegates to the Parcel constructor, which consumes values in the same order
			// writeToParcel produced them.
			return new TurnBasedMatchEntity(parcel);
		}

		@Override
		public TurnBasedMatchEntity[] newArray(int size)
		{
			// Only allocates the array; its slots stay null until the caller fills them.
			return new TurnBasedMatchEntity[size];
		}
	};

	private final int mVersionCode;
	private final GameEntity currentGame;
	private final String matchId;
	private final String creatorId;
	private final long creationTimestamp;
	private final String lastUpdaterId;
	private final long lastUpdatedTimestamp;
	private final String pendingParticipantId;
	private final int currentStatus;
	private final int variant;
	private final int mVersion;
	private final byte[] byteData;
	private final ArrayList<ParticipantEntity> participantsList;
	private final String rematchId;
	private final byte[] previousMatchData;
	private final int matchNumber;
	private final Bundle autoMatchCriteria;
	private final int turnStatus;
	private final boolean isLocallyModified;
	private final String description;
	private final String descriptionParticipantId;
	/**
	 * Starts as an empty string. The public constructor overwrites it, but the Parcel constructor
	 * leaves this default because the value is never written to or read from the parcel.
	 */
	public String data = "";

	/**
	 * Stores every argument as given, without copying the byte arrays, the participant list or the
	 * bundle, so later changes the caller makes to those objects are visible through this match.
	 */
	public TurnBasedMatchEntity(int versionCode, GameEntity game, String matchId, String creatorId,
			long creationTimestamp, String lastUpdaterId, long lastUpdatedTimestamp,
			String pendingParticipantId, int status, int variant,
			int version, byte[] byteData, ArrayList<ParticipantEntity> participants, String rematchId,
			byte[] previousSate, int matchNumber, Bundle autoMatchCriteria, int turnStatus,
			boolean isLocallyModified, String description, String descriptionParticipantId, String data)
	{
		this.mVersionCode = versionCode;
		this.currentGame = game;
		this.matchId = matchId;
		this.creatorId = creatorId;
		this.creationTimestamp = creationTimestamp;
		this.lastUpdaterId = lastUpdaterId;
		this.lastUpdatedTimestamp = lastUpdatedTimestamp;
		this.pendingParticipantId = pendingParticipantId;
		this.currentStatus = status;
		this.turnStatus = turnStatus;
		this.variant = variant;
		this.mVersion = version;
		this.byteData = byteData;
		this.participantsList = participants;
		this.rematchId = rematchId;
		this.previousMatchData = previousSate;
		this.matchNumber = matchNumber;
		this.autoMatchCriteria = autoMatchCriteria;
		this.isLocallyModified = isLocallyModified;
		this.description = description;
		this.descriptionParticipantId = descriptionParticipantId;
		this.data = data;
	}

	protected TurnBasedMatchEntity(Parcel parcel)
	{
		// we have to keep this order because we need it from the parcel
		this.mVersionCode = parcel.readInt();
		// readValue needs the GameEntity class loader to resolve the type that writeValue
		// recorded.
		this.currentGame = (GameEntity) parcel.readValue(GameEntity.class.getClassLoader());
		this.matchId = parcel.readString();
		this.creatorId = parcel.readString();
		this.creationTimestamp = parcel.readLong();
		this.lastUpdaterId = parcel.readString();
		this.lastUpdatedTimestamp = parcel.readLong();
		this.pendingParticipantId = parcel.readString();
		this.currentStatus = parcel.readInt();
		this.variant = parcel.readInt();
		this.mVersion = parcel.readInt();
		// A length prefix of 0 stands for a missing array, so writeToParcel's null and empty
		// arrays both come back as null. For a 3-byte array, the prefix 3 sizes the buffer that
		// readByteArray then fills.
		int byteLength = parcel.readInt();
		if (byteLength == 0)
		{
			this.byteData = null;
		}
		else
		{
			this.byteData = new byte[byteLength];
			parcel.readByteArray(this.byteData);
		}

		// The list is created empty first because readList appends into an existing list rather
		// than returning a new one.
		this.participantsList = new ArrayList<ParticipantEntity>();
		parcel.readList(this.participantsList, ParticipantEntity.class.getClassLoader());

		this.rematchId = parcel.readString();

		// Same length-prefix scheme as the match data above.
		int byteLength2 = parcel.readInt();
		if (byteLength2 == 0)
		{
			this.previousMatchData = null;
		}
		else
		{
			this.previousMatchData = new byte[byteLength2];
			parcel.readByteArray(this.previousMatchData);
		}

		this.matchNumber = parcel.readInt();
		this.autoMatchCriteria = parcel.readBundle();
		this.turnStatus = parcel.readInt();

		// The flag travels as one byte, 1 for true and 0 for false, matching writeToParcel.
		this.isLocallyModified = parcel.readByte() != 0;
		this.description = parcel.readString();
		this.descriptionParticipantId = parcel.readString();
	}

	@Override
	public TurnBasedMatch freeze()
	{
		return this;
	}

	@Override
	public String toString()
	{
		// Returns the data string, which stays empty for instances rebuilt from a parcel.
		return this.data;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		// The write order here is the wire format. Any field added, removed or reordered must
		// change the Parcel constructor in the same way.
		parcel.writeInt(this.mVersionCode);
		parcel.writeValue(this.currentGame);
		parcel.writeString(this.matchId);
		parcel.writeString(this.creatorId);
		parcel.writeLong(this.creationTimestamp);
		parcel.writeString(this.lastUpdaterId);
		parcel.writeLong(this.lastUpdatedTimestamp);
		parcel.writeString(this.pendingParticipantId);
		parcel.writeInt(this.currentStatus);
		parcel.writeInt(this.variant);
		parcel.writeInt(this.mVersion);
		// An empty array is written like null, as a 0 length with no payload, so a reader never
		// gets a zero-length array back.
		if (this.byteData == null || this.byteData.length == 0)
		{
			parcel.writeInt(0);
		}
		else
		{
			parcel.writeInt(this.byteData.length);
			parcel.writeByteArray(this.byteData);
		}

		parcel.writeList(participantsList);
		parcel.writeString(this.rematchId);
		if (this.previousMatchData == null || this.previousMatchData.length == 0)
		{
			parcel.writeInt(0);
		}
		else
			{
			parcel.writeInt(this.previousMatchData.length);
			parcel.writeByteArray(this.previousMatchData);
		}

		parcel.writeInt(this.matchNumber);
		parcel.writeBundle(autoMatchCriteria);
		parcel.writeInt(this.turnStatus);
		parcel.writeByte((byte) (isLocallyModified ? 1 : 0));
		parcel.writeString(this.description);
		parcel.writeString(this.descriptionParticipantId);
	}

	public int getVersionCode()
	{
		return this.mVersionCode;
	}

	@Override
	public Game getGame()
	{
		return this.currentGame;
	}

	@Override
	public String getMatchId()
	{
		return this.matchId;
	}

	@Override
	public String getCreatorId()
	{
		return this.creatorId;
	}

	@Override
	public long getCreationTimestamp()
	{
		return this.creationTimestamp;
	}

	@Override
	public String getLastUpdaterId()
	{
		return this.lastUpdaterId;
	}

	@Override
	public long getLastUpdatedTimestamp()
	{
		return this.lastUpdatedTimestamp;
	}

	@Override
	public String getPendingParticipantId()
	{
		return this.pendingParticipantId;
	}

	@Override
	public int getStatus()
	{
		return this.currentStatus;
	}

	@Override
	public int getTurnStatus()
	{
		return this.turnStatus;
	}

	@Override
	public void getDescription(CharArrayBuffer dataOut)
	{
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	@Override
	public String getDescriptionParticipantId()
	{
		return descriptionParticipantId;
	}

	@Override
	public Participant getDescriptionParticipant()
	{
		// Resolves the stored participant id through getParticipant. A missing id yields null, and
		// an id with no matching participant also yields null.
		String participantId = getDescriptionParticipantId();
		if (participantId == null)
		{
			return null;
		}

		return getParticipant(participantId);
	}

	@Override
	public int getVariant()
	{
		return this.variant;
	}

	@Override
	public byte[] getData()
	{
		return this.byteData;
	}

	@Override
	public int getVersion()
	{
		return this.mVersion;
	}

	@Override
	public String getRematchId()
	{
		return this.rematchId;
	}

	@Override
	public byte[] getPreviousMatchData()
	{
		return this.previousMatchData;
	}

	@Override
	public int getMatchNumber()
	{
		return this.matchNumber;
	}

	@Override
	public Bundle getAutoMatchCriteria()
	{
		return this.autoMatchCriteria;
	}

	@Override
	public int getAvailableAutoMatchSlots()
	{
		// Without criteria there are no slots. With criteria that lack the key, Bundle.getInt also
		// falls back to 0.
		if (this.autoMatchCriteria == null)
		{
			return 0;
		}
		return this.autoMatchCriteria.getInt("avail_automatch_slots");
	}

	@Override
	public boolean canRematch()
	{
		// True only when the status value equals 2 and no rematch id has been recorded. Once
		// rematchId is set, this returns false.
		return (this.currentStatus == 2) && (this.rematchId == null);
	}

	@Override
	public boolean isLocallyModified()
	{
		return this.isLocallyModified;
	}

	@Override
	public int getParticipantStatus(String participantId)
	{
		// Falls back to 0 when no participant matches. The comparison is case-sensitive, unlike
		// getParticipant. participantId must be non-null whenever the list holds a participant
		// with an id.
		int status = 0;
		for (int i = 0; i < participantsList.size(); ++i)
		{
			ParticipantEntity currentParticipant = participantsList.get(i);
			if (currentParticipant != null && currentParticipant.getParticipantId() != null)
			{
				if (participantId.equals(currentParticipant.getParticipantId()))
				{
					status = currentParticipant.getStatus();
					break;
				}
			}
		}
		return status;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Equality is identity only: two instances with the same field values are not equal.
		return this == obj;
	}

	@Override
	public boolean isDataValid()
	{
		return true;
	}

	@Override
	public ArrayList<String> getParticipantIds()
	{
		// Builds a fresh list on each call. Null participants and participants without an id are
		// left out, so the result can be shorter than the participant list.
		ArrayList<String> participantIds = new ArrayList<String>();
		for (int i = 0; i < participantsList.size(); ++i)
		{
			ParticipantEntity currentParticipant = participantsList.get(i);
			if (currentParticipant != null && currentParticipant.getParticipantId() != null)
			{
				participantIds.add(currentParticipant.getParticipantId());
			}
		}
		return participantIds;
	}

	@Override
	public String getParticipantId(String p)
	{
		// Maps a player id to that player's participant id, comparing player ids
		// case-insensitively, and returns null when nothing matches. Every non-null participant
		// checked must have a player, because getPlayer() is dereferenced without a check.
		String participantId = null;
		for (int i = 0; i < participantsList.size(); ++i)
		{
			ParticipantEntity currentParticipant = participantsList.get(i);
			if (currentParticipant != null && p.equalsIgnoreCase(currentParticipant.getPlayer().getPlayerId()))
			{
				participantId = currentParticipant.getParticipantId();
				break;
			}
		}
		return participantId;
	}

	@Override
	public Participant getParticipant(String participantId)
	{
		// Returns the first participant whose id matches case-insensitively, or null if none does.
		Participant p = null;
		for (int i = 0; i < participantsList.size(); ++i)
		{
			ParticipantEntity currentParticipant = participantsList.get(i);
			if (currentParticipant != null && currentParticipant.getParticipantId() != null)
			{
				if (participantId.equalsIgnoreCase(currentParticipant.getParticipantId()))
				{
					p = currentParticipant;
					break;
				}
			}
		}
		return p;
	}

	@Override
	public ArrayList<Participant> getParticipants()
	{
		// Copies the list so callers can add or remove entries without changing this match; the
		// participant objects themselves are shared.
		return new ArrayList(participantsList);
	}

}
