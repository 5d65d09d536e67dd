/*
 * Runs one chained pass through the game APIs once the client connects. onCreate builds and
 * connects the client, and onConnected reads the current player and game. After that, each step's
 * result callback starts the next: invitable players, adding a friend, score submission and top
 * scores, a turn-based match and tournaments, challenges, then a feed post and read. The last step
 * opens the leaderboards intent. The fields me and opponent are set early in the chain and read by
 * later steps, so the steps depend on that order. Every result goes through show.
 */
package com.renlavel.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.challenges.Challenge;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScore;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.renlavel.android.gms.games.tournament.Tournament;
import com.renlavel.android.gms.social.feed.FeedRequest;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The example game: the host's part. It builds a client as a game does and connects (the library then opens its
 * login screen); on onConnected it prints the signed-in player and the game, uses the APIs one after the other,
 * printing each result, and at the end opens the library's leaderboards screen.
 */
public class ExampleGameActivity extends Activity implements RenlavelClient.ConnectionCallbacks,
        RenlavelClient.OnConnectionFailedListener {

    /** The game's own leaderboard. */
    static final String LEADERBOARD = "lb-high";

    /**
     * Package-visible so ExampleRun, in the same package, can poll isConnected on it.
     */
    RenlavelClient client;
    private TextView status;
    /**
     * Set in onConnected before any asynchronous call, so every later step can read it.
     */
    private Player me;
    /**
     * Set only once the invitable-players load returns at least one player; befriend and
     * createMatch rely on it being set.
     */
    private Player opponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The TextView is the whole content view; show appends each line to it.
        status = new TextView(this);
        setContentView(status);
        // The activity registers itself for both connection callbacks, and connect runs right
        // after build, so onConnected or onConnectionFailed continues from here.
        client = new RenlavelClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
        client.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Read synchronously from the connected client, before the first asynchronous call.
        me = Games.Players.getCurrentPlayer(client);
        Game game = Games.GamesMetadata.getCurrentGame(client);
        show("Signed in: " + me.getDisplayName() + " <" + me.getEmailid() + ">, player id " + me.getPlayerId());
        show("Game: " + game.getDisplayName() + " (" + game.getApplicationId() + ", " + game.getPrimaryCategory() + ")");
        Games.Players.loadInvitablePlayers(client, 25, false).setResultCallback(result -> {
            // With no players the chain stops here and no later step runs.
            if (result.getPlayers().getCount() == 0) {
                show("No invitable players");
                return;
            }
            opponent = result.getPlayers().get(0);
            show("Invitable: " + opponent.getDisplayName());
            befriend();
        });
    }

    private void befriend() {
        // The callback ignores the result, so the chain goes on whether or not the add succeeded.
        Games.Players.addPlayers(client, opponent.getPlayerId()).setResultCallback(result -> {
            show("Friends: " + Games.Players.getFriendsList(client, me.getPlayerId()));
            submitScore();
        });
    }

    private void submitScore() {
        Games.Leaderboards.submitScoreImmediate(client, LEADERBOARD, 1200).setResultCallback(result -> {
            show("Score 1200 submitted: status " + result.getStatus().getStatusCode());
            // Top scores are requested only inside the submission's callback, after the score has
            // been sent.
            Games.Leaderboards.loadTopScores(client, LEADERBOARD, 2, 1, 25).setResultCallback(scores -> {
                for (LeaderboardScore score : scores.getScores()) {
                    show("  " + score.getDisplayRank() + ". " + score.getScoreHolderDisplayName() + " " + score.getDisplayScore());
                }
                createMatch();
            });
        });
    }

    private void createMatch() {
        // The match config invites only the opponent.
        TurnBasedMatchConfig config = TurnBasedMatchConfig.builder().addInvitedPlayers(opponent.getPlayerId()).build();
        Games.TurnBasedMultiplayer.createMatch(client, config).setResultCallback(result -> {
            show("Match " + result.getMatch().getMatchId() + " created, invited " + opponent.getDisplayName());
            Games.Tournaments.loadTournaments(client).setResultCallback(tournaments -> {
                for (Tournament tournament : tournaments.getTournaments()) {
                    show("Tournament: " + tournament.getTournamentName());
                }
                loadChallenges();
            });
        });
    }

    private void loadChallenges() {
        // Fetched once and passed on to post, so the feed calls use the same game id as the
        // challenge load.
        String gameId = Games.GamesMetadata.getCurrentGame(client).getApplicationId();
        Games.Challenges.loadChallenges(client, gameId, new int[]{1}, new String[]{LEADERBOARD}).setResultCallback(result -> {
            for (Challenge challenge : result.getChallenges()) {
                show("Challenge from " + challenge.getChallengerName());
            }
            post(gameId);
        });
    }

    private void post(String gameId) {
        FeedRequest request = new FeedRequest();
        request.gameId = gameId;
        request.text1 = "Who can beat 1200?";
        request.feedType.add(2);
        request.timeStamp = System.currentTimeMillis();
        // The single request is wrapped in a new ArrayList before being submitted.
        Games.Feeds.submitFeed(client, new ArrayList<>(Arrays.asList(request))).setResultCallback(posted -> {
            FeedRequest load = new FeedRequest();
            load.gameId = gameId;
            // A second request reads the game's feed back with a list of feed type values,
            // covering more than the one posted.
            load.feedType.addAll(Arrays.asList(0, 1, 2, 3, 4, 5, 7, 8));
            Games.Feeds.getFeedsByGameId(client, new ArrayList<>(Arrays.asList(load)), 1, 10, -1).setResultCallback(feed -> {
                // Element 0 of the returned feed data is printed as the newest post.
                show("Newest post: " + feed.getFeedData().get(0).getPlayer().getDisplayName() + ": "
                        + feed.getFeedData().get(0).getFeedText());
                // The last step; ExampleRun waits for this started activity to end its run.
                startActivity(Games.Leaderboards.getAllLeaderboardsIntent(client));
            });
        });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        show("Connection suspended: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        show("Sign-in failed");
    }

    /**
     * Writes to standard output as well as the screen, so a headless run prints the same lines.
     */
    private void show(String text) {
        status.append(text + "\n");
        System.out.println(text);
    }
}
