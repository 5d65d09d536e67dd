/*
 * Holds one player's tournament score entry and carries it through Android's Parcel. An instance
 * is built from a LeaderboardScore, from raw strings, or by CREATOR from a parcel. In the parcel
 * case, writeToParcel and the Parcel constructor must keep the same field order. Image URIs and
 * URLs come from the score holder when one is given. Only the display score text is kept; no raw
 * numeric score is stored.
 */
package com.renlavel.android.gms.games.tournament;

import android.database.CharArrayBuffer;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.renlavel.android.gms.common.internal.safeparcel.SafeParcelable;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScore;

public class TournamentScoreEntity implements TournamentScore, SafeParcelable
{
	/**
	* The creator for this parcelable.
	*/
	public static final Parcelable.Creator<TournamentScoreEntity> CREATOR = new Parcelable.Creator<TournamentScoreEntity>()
	{
		@Override
		public TournamentScoreEntity createFromParcel(Parcel parcel)
		{
			// Rebuilds the score through the Parcel constructor.
			return new TournamentScoreEntity(parcel);
		}

		@Override
		public TournamentScoreEntity[] newArray(int size)
		{
			return new TournamentScoreEntity[size];
		}
	};

	private final long playerRank;
	private final String playerScore;
	private final String playerName;
	private final long timestamp;
	private final Player player;
	private final String iconUrl;
	private final Uri iconUri;
	private final String hiresUrl;
	private final Uri hiresUri;
	private final String tournamentid;
	private final String scoreTag;

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeLong(this.playerRank);
		parcel.writeString(this.playerScore);
		parcel.writeString(this.playerName);
		parcel.writeLong(this.timestamp);
		// Player and Uri objects go through writeValue, which records their type so that readValue
		// can restore them with the matching class loader.
		parcel.writeValue(this.player);
		parcel.writeString(this.iconUrl);
		parcel.writeValue(this.iconUri);
		parcel.writeString(this.hiresUrl);
		parcel.writeValue(this.hiresUri);
		parcel.writeString(this.tournamentid);
		parcel.writeString(this.scoreTag);
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them. Reordering either side corrupts
	 * every later field.
	 */
	protected TournamentScoreEntity(Parcel parcel)
	{
		// we have to keep this order because we need it from the parcel
		this.playerRank = parcel.readLong();
		this.playerScore = parcel.readString();
		this.playerName = parcel.readString();
		this.timestamp = parcel.readLong();
		this.player = (Player) parcel.readValue(Player.class.getClassLoader());
		this.iconUrl = parcel.readString();
		this.iconUri = (Uri) parcel.readValue( Uri.class.getClassLoader());
		this.hiresUrl = parcel.readString();
		this.hiresUri = (Uri) parcel.readValue( Uri.class.getClassLoader());
		this.tournamentid = parcel.readString();
		this.scoreTag = parcel.readString();
	}

	public TournamentScoreEntity(LeaderboardScore ls)
	{
		// Copies each value from the leaderboard score and uses its leaderboard id as the
		// tournament id.
		this.playerRank = ls.getRank();
		this.playerScore = ls.getDisplayScore();
		this.playerName = ls.getScoreHolderDisplayName();
		this.timestamp = ls.getTimestampMillis();
		this.player = ls.getScoreHolder();
		this.hiresUri = ls.getScoreHolderHiResImageUri();
		this.hiresUrl = ls.getScoreHolderHiResImageUrl();
		this.iconUri = ls.getScoreHolderIconImageUri();
		this.iconUrl = ls.getScoreHolderIconImageUrl();
		this.tournamentid = ls.getLeaderboardId();
		this.scoreTag = ls.getScoreTag();
	}

	/**
	 * 
	 * @param playerName		UI Name
	 * @param rank				rank of the player(long)
	 * @param playerScore		score of the player
	 * @param timestamp			time of the score
	 * @param player			the Player
	 * @param tournamentId		the tournamentId
	 * @param scoreTag			the scoreTag
	 */
	public TournamentScoreEntity(String playerName, String rank, String playerScore, String timestamp,
								 Player player, String tournamentId, String scoreTag)
	{
		this.playerName = playerName;
		// A null or empty rank becomes 0. Any other text must parse as a long, so "12" gives 12,
		// while "12th" throws NumberFormatException.
		this.playerRank = (rank == null || rank.equalsIgnoreCase("")) ? 0 : Long.parseLong(rank);
		this.playerScore = playerScore;
		// The timestamp follows the same parsing rule as the rank.
		this.timestamp = (timestamp == null || timestamp.equalsIgnoreCase("")) ? 0 : Long.parseLong(timestamp);
		this.player = player;
		if (player != null)
		{
			this.hiresUri = player.getHiResImageUri();
			this.hiresUrl = player.getHiResImageUrl();
			this.iconUri = player.getIconImageUri();
			this.iconUrl = player.getIconImageUrl();
		}
		else
		{
			// Without a player, the URIs are null but the URLs are empty strings, so in this case
			// the URL getters do not return null.
			this.hiresUri = null;
			this.hiresUrl = "";
			this.iconUri = null;
			this.iconUrl = "";
		}
		// This tournament id is the value getTournamentdId later returns.
		this.tournamentid = tournamentId;
		this.scoreTag = scoreTag;
	}

	@Override
	public long getRank()
	{
		return playerRank;
	}

	@Override
	public void getDisplayRank(CharArrayBuffer dataOut)
	{
	}

	@Override
	public String getDisplayRank()
	{
		// Converts the stored rank to text, so rank 7 gives "7" and a rank that was null or empty
		// at construction gives "0".
		return "" + playerRank;
	}

	@Override
	public long getRawScore()
	{
		// Always 0, because only the display score text is stored.
		return 0;
	}

	@Override
	public void getDisplayScore(CharArrayBuffer dataOut)
	{
	}

	@Override
	public String getDisplayScore()
	{
		return playerScore;
	}

	@Override
	public long getTimestampMillis()
	{
		return timestamp;
	}

	@Override
	public void getScoreHolderDisplayName(CharArrayBuffer dataOut)
	{
	}

	@Override
	public String getScoreHolderDisplayName()
	{
		return playerName;
	}

	@Override
	public Uri getScoreHolderIconImageUri()
	{
		return this.iconUri;
	}

	@Override
	public String getScoreHolderIconImageUrl()
	{
		return this.iconUrl;
	}

	@Override
	public Uri getScoreHolderHiResImageUri()
	{
		return this.hiresUri;
	}

	@Override
	public String getScoreHolderHiResImageUrl()
	{
		return this.hiresUrl;
	}

	@Override
	public Player getScoreHolder()
	{
		return player;
	}


	@Override
	public String getTournamentdId()
	{
		return this.tournamentid;
	}

	@Override
	public String getScoreTag() {
		return this.scoreTag;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public TournamentScore freeze()
	{
		return null;
	}

	@Override
	public boolean isDataValid()
	{
		return false;
	}
}
