/*
 * Holds one leaderboard score entry as final fields and returns them through the LeaderboardScore
 * getters. An entry is built in one of three ways: from raw strings plus a Player, where rank and
 * timestamp are parsed and image fields come from the player; by copying another LeaderboardScore
 * through its getters; or by reading a Parcel through CREATOR. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, or a round trip puts values into the
 * wrong fields.
 */
package com.renlavel.android.gms.games.leaderboard;

import android.database.CharArrayBuffer;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.renlavel.android.gms.common.internal.safeparcel.SafeParcelable;
import com.renlavel.android.gms.games.Player;

public class LeaderboardScoreEntity implements LeaderboardScore, SafeParcelable {
    private final long playerRank;
    private final String playerScore;
    private final String playerName;
    private final long timestamp;
    private final Uri hiresUri;
    private final String hiresUrl;
    private final Uri iconUri;
    private final String iconUrl;
    private final Player player;
    private final String leaderboardid;
    private final String scoreTag;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
     * means changing both places.
     */
    protected LeaderboardScoreEntity(Parcel in) {
        playerRank = in.readLong();
        playerScore = in.readString();
        playerName = in.readString();
        timestamp = in.readLong();
        // readValue returns whatever object writeValue stored, so the cast only works if a Player
        // was written; a null player comes back as null.
        player = (Player) in.readValue(Player.class.getClassLoader());
        iconUrl = in.readString();
        iconUri = (Uri) in.readValue(Uri.class.getClassLoader());
        hiresUrl = in.readString();
        hiresUri = (Uri) in.readValue(Uri.class.getClassLoader());
        leaderboardid = in.readString();
        scoreTag = in.readString();
    }

    /**
     * Android calls this to rebuild an entry from a Parcel; newArray only allocates a typed array
     * of nulls for the framework to fill.
     */
    public static final Parcelable.Creator<LeaderboardScoreEntity> CREATOR = new Parcelable.Creator<LeaderboardScoreEntity>() {
        @Override
        public LeaderboardScoreEntity createFromParcel(Parcel in) {
            return new LeaderboardScoreEntity(in);
        }

        @Override
        public LeaderboardScoreEntity[] newArray(int size) {
            return new LeaderboardScoreEntity[size];
        }
    };

    @Override
    public long getRank() {
        return playerRank;
    }

    @Override
    public String getDisplayRank() {
        // Concatenation gives the plain decimal rank, e.g. rank 12 becomes "12"; a rank that was
        // null or zero-length at construction shows as "0".
        return playerRank + "";
    }

    @Override
    public void getDisplayRank(CharArrayBuffer dataOut) {

    }

    @Override
    public String getDisplayScore() {
        return playerScore;
    }

    @Override
    public void getDisplayScore(CharArrayBuffer dataOut) {

    }

    @Override
    public long getRawScore() {

        return 0;
    }

    @Override
    public long getTimestampMillis() {
        return timestamp;
    }

    @Override
    public String getScoreHolderDisplayName() {
        return playerName;
    }

    @Override
    public void getScoreHolderDisplayName(CharArrayBuffer dataOut) {

    }

    @Override
    public Uri getScoreHolderIconImageUri() {
        return iconUri;
    }

    @Override
    public String getScoreHolderIconImageUrl() {
        return iconUrl;
    }

    @Override
    public Uri getScoreHolderHiResImageUri() {
        return hiresUri;
    }

    @Override
    public String getScoreHolderHiResImageUrl() {
        return hiresUrl;
    }

    @Override
    public Player getScoreHolder() {
        return player;
    }

    @Override
    public String getScoreTag() {
        return scoreTag;
    }

    @Override
    public String getLeaderboardId() {
        return leaderboardid;
    }

    @Override
    public boolean isDataValid() {
        return true;
    }

    @Override
    public LeaderboardScore freeze() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the Parcel layout that the Parcel constructor reads
        // back; flags are not used.
        dest.writeLong(playerRank);
        dest.writeString(playerScore);
        dest.writeString(playerName);
        dest.writeLong(timestamp);
        dest.writeValue(player);
        dest.writeString(iconUrl);
        dest.writeValue(iconUri);
        dest.writeString(hiresUrl);
        dest.writeValue(hiresUri);
        dest.writeString(leaderboardid);
        dest.writeString(scoreTag);

    }

    /**
     * Builds an entry from text values: rank and timestamp arrive as strings and are parsed to
     * long, while the score string is kept as given for display.
     */
    public LeaderboardScoreEntity(String playername, String playerrank, String playerscore, String timestamp2, Player player2, String leaderboardid, String scoretag) {
        playerName = playername;
        // A null or zero-length string maps to 0, and any other value goes to Long.parseLong, so
        // "5" gives 5 while text such as "5th" throws NumberFormatException.
        playerRank = (playerrank==null || playerrank.equalsIgnoreCase(""))?0:Long.parseLong(playerrank);
        playerScore = playerscore;
        // Same rule as rank: null or zero-length yields 0, and otherwise the text must be a valid
        // long.
        timestamp = (timestamp2==null || timestamp2.equalsIgnoreCase(""))?0:Long.parseLong(timestamp2);
        player = player2;
        // the icon image is taken from the player's hi-res image as well
        if (null != player) {
            hiresUri = player.getHiResImageUri();
            hiresUrl = player.getHiResImageUrl();
            iconUri = player.getHiResImageUri();
            iconUrl = player.getHiResImageUrl();
        } else {
            // Without a player the URIs stay null but the URLs become empty strings, so on this
            // path the URL getters return "" rather than null.
            hiresUri = null;
            hiresUrl = "";
            iconUri = null;
            iconUrl = "";
        }
        this.leaderboardid = leaderboardid;
        this.scoreTag = scoretag;
    }

    /**
     * Copies another score through its getters and keeps the returned references rather than
     * duplicating the Player or Uri objects; icon and hi-res values are read separately, so they
     * need not match as they do in the string constructor.
     */
    public LeaderboardScoreEntity(LeaderboardScore leaderboardscore) {
        playerRank = leaderboardscore.getRank();
        playerScore = leaderboardscore.getDisplayScore();
        playerName = leaderboardscore.getScoreHolderDisplayName();
        timestamp = leaderboardscore.getTimestampMillis();
        player = leaderboardscore.getScoreHolder();
        hiresUri = leaderboardscore.getScoreHolderHiResImageUri();
        hiresUrl = leaderboardscore.getScoreHolderHiResImageUrl();
        iconUri = leaderboardscore.getScoreHolderIconImageUri();
        iconUrl = leaderboardscore.getScoreHolderIconImageUrl();
        leaderboardid = leaderboardscore.getLeaderboardId();
        scoreTag = leaderboardscore.getScoreTag();
    }

}
