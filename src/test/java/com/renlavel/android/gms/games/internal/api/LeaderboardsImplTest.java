/*
 * Exercises the leaderboard API through a signed-in client against a GameServer whose
 * LeaderboardsArea holds one board, "lb-high", rebuilt for each test. setUp seeds the server,
 * installs it on the Device, builds a client on a Robolectric activity and signs Ada in, and
 * tearDown undoes this in reverse. Other players' scores are seeded directly on the server, and
 * Ada's go through Games.Leaderboards. Tests read them back with load, which waits on
 * Device.runUntil for the asynchronous result. Further tests cover submitting with and without the
 * scores dialog, and loading leaderboard metadata with either flag value.
 */
package com.renlavel.android.gms.games.internal.api;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.challenges.VClientCenteredScoresDialog;
import com.renlavel.android.gms.games.leaderboard.Leaderboard;
import com.renlavel.android.gms.games.leaderboard.LeaderboardBuffer;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScore;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.leaderboard.Leaderboards;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.Device;
import standin.GameServer;
import standin.LeaderboardsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardsImplTest {

    /**
     * Started in setUp and stopped in tearDown, so each test begins with only the accounts and
     * boards added there.
     */
    private GameServer server;
    private LeaderboardsArea leaderboards;
    /**
     * Player ids returned by addPlayer; Ada is signed in on the client, while Bob's scores are
     * only ever seeded on the server.
     */
    private String ada;
    private String bob;
    private Activity game;
    private RenlavelClient client;

    @Before
    public void setUp() throws Exception {
        server = new GameServer("examplegame").start();
        ada = server.accounts.addPlayer("Ada", "ada@example.com", "secret");
        bob = server.accounts.addPlayer("Bob", "bob@example.com", "pw");
        leaderboards = server.area(LeaderboardsArea.class);
        // Every score, load and dialog in this class refers to this board by the id "lb-high".
        leaderboards.addLeaderboard("lb-high", "High scores", 1, new JSONObject("{\"Social\":0,\"All\":1}"),
                new JSONObject("{\"Today\":0,\"This week\":1,\"All time\":2}"));
        // Installed before the client is built and signed in; tearDown uninstalls it before
        // stopping the server, the reverse order.
        Device.install(server);
        // Robolectric's setup() takes the activity through create, start and resume, giving the
        // client builder and the dialog a live Activity.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        client = new RenlavelClient.Builder(game).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
        // Every test runs as Ada, so scores submitted through client are hers.
        Device.signIn(client, "ada@example.com", "secret");
    }

    @After
    public void tearDown() {
        Device.uninstall();
        server.stop();
    }

    /**
     * Loads either the top scores or, with centred set, the scores around the signed-in player,
     * passing the fixed arguments 2 and 1 and at most max rows. The callback stores the result in
     * an AtomicReference and runUntil drives the device until it arrives. A nonzero status fails
     * the calling test here, before the buffer is returned.
     */
    private LeaderboardScoreBuffer load(boolean centred, int max) {
        AtomicReference<Leaderboards.LoadScoresResult> result = new AtomicReference<>();
        (centred ? Games.Leaderboards.loadPlayerCenteredScores(client, "lb-high", 2, 1, max)
                : Games.Leaderboards.loadTopScores(client, "lb-high", 2, 1, max)).setResultCallback(result::set);
        assertTrue(Device.runUntil(() -> result.get() != null));
        assertEquals(0, result.get().getStatus().getStatusCode());
        return result.get().getScores();
    }

    /**
     * Flattens a score to "rank name score", for example "1 Ada 1200", so a whole row is checked
     * in one assertion.
     */
    private static String row(LeaderboardScore score) {
        return score.getDisplayRank() + " " + score.getScoreHolderDisplayName() + " " + score.getDisplayScore();
    }

    @Test
    public void aSubmittedScoreIsRankedAmongTheTopScores() {
        // Bob's 900 goes straight into the server and bypasses the client; the empty string and
        // the timestamp are passed through as given.
        leaderboards.submit(bob, "lb-high", 900, "", System.currentTimeMillis());
        AtomicReference<Leaderboards.SubmitScoreResult> submitted = new AtomicReference<>();
        // The immediate submit yields a result carrying the raw score that was accepted, which is
        // checked before the board is read.
        Games.Leaderboards.submitScoreImmediate(client, "lb-high", 1200).setResultCallback(submitted::set);
        assertTrue(Device.runUntil(() -> submitted.get() != null));
        assertEquals(0, submitted.get().getStatus().getStatusCode());
        assertEquals(1200, submitted.get().getScoreData().getRawScore());

        // Two rows come back: Ada's 1200 ranks above Bob's 900, and the holder id ties the first
        // row to the account made in setUp.
        LeaderboardScoreBuffer scores = load(false, 25);
        assertEquals(2, scores.getCount());
        assertEquals("1 Ada 1200", row(scores.get(0)));
        assertEquals(ada, scores.get(0).getScoreHolder().getPlayerId());
        assertEquals("2 Bob 900", row(scores.get(1)));
    }

    @Test
    public void aLowerLaterScoreDoesNotReplaceThePlayersBest() {
        leaderboards.submit(bob, "lb-high", 900, "", System.currentTimeMillis());
        // This submit hands no result to the test, so the next line polls the board until Ada's
        // row appears next to Bob's.
        Games.Leaderboards.submitScore(client, "lb-high", 1200, "level-3");
        // load runs inside the condition, and each of those calls drives the device until its own
        // result arrives.
        assertTrue(Device.runUntil(() -> load(false, 25).getCount() == 2));
        AtomicReference<Leaderboards.SubmitScoreResult> lower = new AtomicReference<>();
        // The later 500 completes, but Ada's row still shows 1200 and the count stays at 2.
        Games.Leaderboards.submitScoreImmediate(client, "lb-high", 500, "level-4").setResultCallback(lower::set);
        assertTrue(Device.runUntil(() -> lower.get() != null));

        LeaderboardScoreBuffer scores = load(false, 25);
        assertEquals(2, scores.getCount());
        assertEquals("1 Ada 1200", row(scores.get(0)));
    }

    @Test
    public void centredScoresAreAWindowAroundThePlayer() throws Exception {
        // Seeds P1 to P6 with 100 to 600. After Ada's 350 the order is 600, 500, 400, 350, 300,
        // 200, 100, which puts Ada at rank 4.
        for (int i = 1; i <= 6; i++) {
            String id = server.accounts.addPlayer("P" + i, "p" + i + "@example.com", "pw");
            leaderboards.submit(id, "lb-high", i * 100, "", System.currentTimeMillis());
        }
        Games.Leaderboards.submitScore(client, "lb-high", 350);
        // Waits for all seven rows before asking for the window.
        assertTrue(Device.runUntil(() -> load(false, 25).getCount() == 7));

        // With max 3 the window holds one row above Ada and one below: P4 at rank 3, Ada at 4, P3
        // at 5.
        LeaderboardScoreBuffer window = load(true, 3);
        assertEquals(3, window.getCount());
        assertEquals("3 P4 400", row(window.get(0)));
        assertEquals("4 Ada 350", row(window.get(1)));
        assertEquals("5 P3 300", row(window.get(2)));
    }

    @Test
    public void submittingWithTheDialogShowsTheScoresAroundThePlayer() {
        leaderboards.submit(bob, "lb-high", 900, "", System.currentTimeMillis());
        // With the final flag true the call shows a dialog, and the latest dialog Robolectric
        // recorded is cast to VClientCenteredScoresDialog.
        Games.Leaderboards.submitScore(game, client, "lb-high", 700, "", "", true, false, true);
        VClientCenteredScoresDialog dialog = (VClientCenteredScoresDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.listview);
        // The list fills asynchronously; with Bob at 900 and Ada at 700 it reaches two rows.
        assertTrue(Device.runUntil(() -> list.getAdapter().getCount() == 2));

        // Position 1 is Ada's row at rank 2, below Bob; because no convertView is passed, getView
        // builds a new row each time.
        TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.playername);
        assertEquals("Ada", name.getText().toString());
        TextView rank = list.getAdapter().getView(1, null, list).findViewById(R.id.playerrank);
        assertEquals("2", rank.getText().toString());
        // Clicking the cancel view dismisses the dialog.
        dialog.findViewById(R.id.canceldialog).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void submittingWithoutTheDialogHandsTheScoresToTheGame() {
        AtomicReference<Leaderboards.LoadScoresResult> result = new AtomicReference<>();
        // The same call with its final flag false returns the scores through the result and shows
        // no dialog. With no other scores on the board, Ada's 700 is rank 1.
        Games.Leaderboards.submitScore(game, client, "lb-high", 700, "", "", true, false, false).setResultCallback(result::set);
        assertTrue(Device.runUntil(() -> result.get() != null));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("1 Ada 700", row(result.get().getScores().get(0)));
    }

    @Test
    public void metadataComesFromTheServerWithItsGameAndIsKeptForTheNextLoad() throws Exception {
        // Added after setUp, this board is listed after "lb-high", at index 1.
        leaderboards.addLeaderboard("lb-fast", "Fastest laps", 0, new JSONObject("{\"All\":1}"),
                new JSONObject("{\"All time\":2}"));
        AtomicReference<Leaderboards.LeaderboardMetadataResult> loaded = new AtomicReference<>();
        // Loaded first with the flag true and later with false. The wait also requires
        // getLeaderboards to be non-null, not just a delivered result.
        Games.Leaderboards.loadLeaderboardMetadata(client, true).setResultCallback(loaded::set);
        assertTrue(Device.runUntil(() -> loaded.get() != null && loaded.get().getLeaderboards() != null));
        LeaderboardBuffer fresh = loaded.get().getLeaderboards();
        assertEquals(2, fresh.getCount());
        Leaderboard fast = fresh.get(1);
        assertEquals("Fastest laps", fast.getDisplayName());
        // The second JSON map given to addLeaderboard comes back from getformattedTimespans, keyed
        // by name.
        assertEquals(Integer.valueOf(2), fast.getformattedTimespans().get("All time"));
        // Each board carries its game, whose application id is the one the GameServer was started
        // with.
        assertEquals("examplegame", fast.getGame().getApplicationId());

        AtomicReference<Leaderboards.LeaderboardMetadataResult> cached = new AtomicReference<>();
        AtomicInteger deliveries = new AtomicInteger();
        // The callback counts its calls so the test can check that the result is delivered exactly
        // once.
        Games.Leaderboards.loadLeaderboardMetadata(client, false).setResultCallback(result -> {
            cached.set(result);
            deliveries.incrementAndGet();
        });
        assertTrue(Device.runUntil(() -> cached.get() != null));
        // Draining the main looper lets any second posted delivery run before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, deliveries.get());
        assertEquals(2, cached.get().getLeaderboards().getCount());
        assertEquals("Fastest laps", cached.get().getLeaderboards().get(1).getDisplayName());

        // Device.await blocks on the pending result; asking by id returns only that board.
        LeaderboardBuffer one = Device.await(Games.Leaderboards.loadLeaderboardMetadata(client, "lb-fast", false)).getLeaderboards();
        assertEquals(1, one.getCount());
        assertEquals("Fastest laps", one.get(0).getDisplayName());
    }
}
