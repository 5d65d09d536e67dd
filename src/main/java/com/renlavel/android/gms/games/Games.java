/*
 * Gathers the public entry points of the games SDK: the API token and scope string a client is
 * built with, plus one static instance of each API implementation. Each instance is created when
 * the class initializes and is shared by every caller. The nested BaseGamesApiMethodImpl serves as
 * both request and result. Because it implements every result interface in its list, one request
 * object can be handed back as whichever result type its API method declares, and a subclass
 * overrides only the getters its own request fills.
 */
package com.renlavel.android.gms.games;

import android.view.View;

import com.renlavel.android.gms.common.api.Api;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.Result;
import com.renlavel.android.gms.common.api.Status;
import com.renlavel.android.gms.games.challenges.ChallengeBuffer;
import com.renlavel.android.gms.games.challenges.Challenges;
import com.renlavel.android.gms.games.internal.api.ChallengesImpl;
import com.renlavel.android.gms.games.internal.api.FeedsImpl;
import com.renlavel.android.gms.games.internal.api.GamesMetadataImpl;
import com.renlavel.android.gms.games.internal.api.InvitationsImpl;
import com.renlavel.android.gms.games.internal.api.LeaderboardsImpl;
import com.renlavel.android.gms.games.internal.api.PlayersImpl;
import com.renlavel.android.gms.games.internal.api.ProfileOperationImpl;
import com.renlavel.android.gms.games.internal.api.RealTimeMultiplayerImpl;
import com.renlavel.android.gms.games.internal.api.TournamentsImpl;
import com.renlavel.android.gms.games.internal.api.TurnBasedMultiplayerImpl;
import com.renlavel.android.gms.games.leaderboard.Leaderboard;
import com.renlavel.android.gms.games.leaderboard.LeaderboardBuffer;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.leaderboard.Leaderboards;
import com.renlavel.android.gms.games.leaderboard.ScoreSubmissionData;
import com.renlavel.android.gms.games.multiplayer.InvitationBuffer;
import com.renlavel.android.gms.games.multiplayer.Invitations;
import com.renlavel.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.renlavel.android.gms.games.multiplayer.turnbased.LoadMatchesResponse;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.renlavel.android.gms.games.tournament.Reward;
import com.renlavel.android.gms.games.tournament.Tournament;
import com.renlavel.android.gms.games.tournament.TournamentBuffer;
import com.renlavel.android.gms.games.tournament.TournamentScoreBuffer;
import com.renlavel.android.gms.games.tournament.Tournaments;
import com.renlavel.android.gms.social.feed.Feed;
import com.renlavel.android.gms.social.feed.FeedBuffer;
import com.renlavel.android.gms.social.feed.Feeds;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Entry point of the games APIs: one shared instance of each API, plus the API and scope a client
 * is built with.
 */
public final class Games {

    /**
     * One shared token with no state of its own; the builder's addApi accepts it.
     */
    public static final Api<Api.ApiOptions> API = new Api<Api.ApiOptions>();
    public static final String SCOPE_GAMES = "games";

    /**
     * Inside this class, a bare Players in an expression means this field, not the interface,
     * because Java prefers a variable over a type with the same name. In type positions, such as
     * the implements list below, the name still means the interface. The first read of any of
     * these fields, or of API, initializes the class, which builds all ten implementations in
     * declaration order.
     */
    public static final Players Players = new PlayersImpl();
    public static final GamesMetadata GamesMetadata = new GamesMetadataImpl();
    public static final Leaderboards Leaderboards = new LeaderboardsImpl();
    public static final Feeds Feeds = new FeedsImpl();
    public static final ProfileOperations ProfileOperations = new ProfileOperationImpl();
    public static final Invitations Invitations = new InvitationsImpl();
    public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayerImpl();
    public static final TurnBasedMultiplayer TurnBasedMultiplayer = new TurnBasedMultiplayerImpl();
    public static final Tournaments Tournaments = new TournamentsImpl();
    public static final Challenges Challenges = new ChallengesImpl();

    /**
     * Private, so Games is never instantiated and is used only through its static members.
     */
    private Games() {
    }

    /**
     * Base of every request: it holds the request's parameters, is sent by VGameUtils.doProcess,
     * receives the answer in setStatus and is itself the result handed to the caller. The result
     * getters return null until a subclass fills them.
     */
    public static abstract class BaseGamesApiMethodImpl<T> implements Result,
            Players.LoadPlayersResult, Players.AddRemovePlayersResult,
            GamesMetadata.LoadGamesResult,
            Leaderboards.LeaderboardMetadataResult, Leaderboards.LoadScoresResult,
            Leaderboards.SubmitScoreResult,
            Feeds.FeedsResult, Feeds.SubmitFeedResult,
            ProfileOperations.ProfileRequestResult, ProfileOperations.LoadFriendsResult,
            Invitations.LoadInvitationsResult,
            TurnBasedMultiplayer.InitiateMatchResult, TurnBasedMultiplayer.UpdateMatchResult,
            TurnBasedMultiplayer.LeaveMatchResult, TurnBasedMultiplayer.CancelMatchResult,
            TurnBasedMultiplayer.LoadMatchResult, TurnBasedMultiplayer.LoadMatchesResult,
            Tournaments.LoadTournamentsResult, Tournaments.TournamentScoreResult,
            Tournaments.TournamentResult, Challenges.LoadChallengesResult {

        /**
         * Starts as an empty map for each request object, so this field is non-null until
         * setServerparams replaces it.
         */
        protected HashMap<String, Object> serverParams = new HashMap<String, Object>();
        /**
         * Left null by this base class, which never assigns it; a subclass must set it before any
         * use.
         */
        protected RenlavelClient renlavelClient;
        /**
         * Both ids start as empty strings rather than null, so comparing or concatenating them
         * before a subclass sets them cannot throw.
         */
        protected String currentGameId = "";
        protected String requestType = "";
        /**
         * Null until assigned; the base class never sets it, so a subclass's getStatus decides
         * what to return before any answer arrives.
         */
        protected Status currentstatus;

        /**
         * Abstract, so each request type decides which parameter map it sends; the serverParams
         * field is only a default place to keep one.
         */
        public abstract HashMap<String, Object> getServerparams();

        public abstract Status getStatus();

        /**
         * Takes the status together with the raw response text, leaving each subclass to choose
         * what to keep from the response.
         */
        public abstract void setStatus(Status status, String response);

        /**
         * Replaces the reference rather than copying entries, so later changes to the caller's map
         * are visible through serverParams; passing null leaves the field null.
         */
        public void setServerparams(HashMap<String, Object> serverParams) {
            this.serverParams = serverParams;
        }

        public PlayerBuffer getPlayers() {
            return null;
        }

        /**
         * Overloaded with the no-argument getFriends further down, which returns a PlayerBuffer
         * instead of a list of strings; a subclass may override either one independently.
         */
        public ArrayList<String> getFriends(String collectionType) {
            return null;
        }

        public String getPlayerId() {
            return null;
        }

        public GameBuffer getGames() {
            return null;
        }

        public LeaderboardBuffer getLeaderboards() {
            return null;
        }

        public LeaderboardScoreBuffer getScores() {
            return null;
        }

        public Leaderboard getLeaderboard() {
            return null;
        }

        public ScoreSubmissionData getScoreData() {
            return null;
        }

        public FeedBuffer getFeedData() {
            return null;
        }

        public HashMap<Integer, Feed> getRequestedFeedData() {
            return null;
        }

        public View getSnapView() {
            return null;
        }

        public String getSubmissionStatus() {
            return null;
        }

        public Player getLoginPlayer() {
            return null;
        }

        public PlayerBuffer getFriends() {
            return null;
        }

        public InvitationBuffer getInvitations() {
            return null;
        }

        /**
         * getMatch returns the whole TurnBasedMatch and getMatchId only an id string; both return
         * null here unless a subclass overrides them.
         */
        public TurnBasedMatch getMatch() {
            return null;
        }

        public String getMatchId() {
            return null;
        }

        public LoadMatchesResponse getMatches() {
            return null;
        }

        public TournamentBuffer getTournaments() {
            return null;
        }

        public TournamentScoreBuffer getTournamentScore() {
            return null;
        }

        public Tournament getTournament() {
            return null;
        }

        public Reward getReward() {
            return null;
        }

        public ChallengeBuffer getChallenges() {
            return null;
        }
    }
}
