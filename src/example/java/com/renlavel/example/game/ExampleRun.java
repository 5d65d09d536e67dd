package com.renlavel.example.game;

import android.widget.TextView;
import android.widget.Toast;

import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.activities.VClientProfileEditScreenActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.ChallengesArea;
import standin.Device;
import standin.GameServer;
import standin.LeaderboardsArea;
import standin.PlayersArea;
import standin.TournamentsArea;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example game under Robolectric with the stand-in game server: seeds accounts and the server's data, starts
 * the game, does the user's part on the login screen that the library opens, and prints what the game and the user see.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer("examplegame").start();
        try {
            String ada = server.accounts.addPlayer("Ada Lovelace", "ada@example.com", "secret");
            String bob = server.accounts.addPlayer("Bob", "bob@example.com", "secret");
            // what the server knows already: Bob played with Ada, the game's leaderboard with Bob's score, a
            // tournament, and Bob's challenge to Ada
            server.area(PlayersArea.class).playedWith(ada, bob);
            server.area(LeaderboardsArea.class).addLeaderboard(ExampleGameActivity.LEADERBOARD, "High scores", 1,
                    new JSONObject("{\"Social\":0,\"All\":1}"), new JSONObject("{\"Today\":0,\"This week\":1,\"All time\":2}"));
            server.area(LeaderboardsArea.class).submit(bob, ExampleGameActivity.LEADERBOARD, 900, "", System.currentTimeMillis());
            server.area(TournamentsArea.class).addTournament("t1", "Weekend cup", "Best score wins", "The best score by Sunday wins.",
                    System.currentTimeMillis() + 86400000L, Arrays.asList("100 coins"), "currency", 100, "100 coins", "");
            server.area(ChallengesArea.class).addChallenge(bob, ada, ExampleGameActivity.LEADERBOARD, 1, 900);
            // the host's settings (where the library finds the game's server and the push broker), and the system's
            // part: the game newly installed, its service bound when asked for
            Device.install(server);
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            VClientProfileEditScreenActivity screen = Device.openLoginScreen();
            System.out.println("Screen opened: " + screen.getClass().getSimpleName() + ", the login form");
            System.out.println("The user types ada@example.com and the password, and taps log in");
            Device.logIn(screen, "ada@example.com", "secret");
            if (!Device.runUntil(() -> game.client.isConnected())) {
                throw new AssertionError("the game was not connected");
            }
            Toast toast = ShadowToast.getLatestToast();
            System.out.println("Toast: " + ((TextView) toast.getView().findViewById(R.id.n_vg_id_achev_status)).getText()
                    + " " + ((TextView) toast.getView().findViewById(R.id.n_vg_id_achev_text)).getText());
            // the game goes on with the APIs and at last opens the library's leaderboards screen
            if (!Device.runUntil(() -> shadowOf(game).peekNextStartedActivity() != null)) {
                throw new AssertionError("the game opened no screen");
            }
            System.out.println("Screen opened: " + Device.startNextActivity().getClass().getSimpleName());
        } finally {
            Device.uninstall();
            server.stop();
        }
    }
}
