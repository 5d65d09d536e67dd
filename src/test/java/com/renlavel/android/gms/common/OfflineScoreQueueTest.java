/*
 * Checks that leaderboard scores submitted while the device is offline are still reported as
 * successful. They must be kept in the pending queue read through VGameUtils.getSqliteInstance(),
 * then sent to the server by the next client that signs in online. Each test starts a server with
 * Ada and the "lb-daily" leaderboard, installs it on the device, and tears both down afterwards.
 */
package com.renlavel.android.gms.common;

import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.leaderboard.Leaderboards;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalTime;
import java.util.concurrent.atomic.AtomicReference;

import standin.Device;
import standin.GameServer;
import standin.LeaderboardsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.Device.await;

@RunWith(RobolectricTestRunner.class)
public class OfflineScoreQueueTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer("examplegame").start();
        server.accounts.addPlayer("Ada", "ada@example.com", "secret");
        server.area(LeaderboardsArea.class).addLeaderboard("lb-daily", "Daily run", 1, new JSONObject("{\"Social\":0,\"All\":1}"),
                new JSONObject("{\"All time\":2}"));
        Device.install(server);
    }

    @After
    public void tearDown() {
        Device.uninstall();
        server.stop();
    }

    @Test
    public void scoreSubmittedOfflineIsQueuedAndSentOnTheNextConnect() {
        RenlavelClient client = Device.gameClient();
        Device.signIn(client, "ada@example.com", "secret");
        Device.setOnline(false);

        AtomicReference<Leaderboards.SubmitScoreResult> result = new AtomicReference<>();
        Games.Leaderboards.submitScoreImmediate(client, "lb-daily", 4200).setResultCallback(result::set);
        assertTrue(Device.runUntil(() -> result.get() != null));
        // Status code 0 even though offline: the submit succeeds locally instead of failing.
        assertEquals(0, result.get().getStatus().getStatusCode());

        LeaderboardScoreBuffer pending = VGameUtils.getSqliteInstance().getpendingleaderboards();
        assertEquals(1, pending.getCount());
        assertEquals("lb-daily", pending.get(0).getLeaderboardId());
        // The queued entry keeps the leaderboard id and the score as display text, "4200".
        assertEquals("4200", pending.get(0).getDisplayScore());

        Device.setOnline(true);
        // A fresh client signed in online is what sends the queue. The test waits until
        // getpendingleaderboards returns null, which it treats as an empty queue.
        RenlavelClient next = Device.gameClient();
        Device.signIn(next, "ada@example.com", "secret");
        assertTrue(Device.runUntil(() -> VGameUtils.getSqliteInstance().getpendingleaderboards() == null));

        AtomicReference<Leaderboards.LoadScoresResult> top = new AtomicReference<>();
        // 2 and 1 are the values given to "All time" and "All" in setUp's leaderboard. The board
        // then holds only Ada's sent score, ranked 1.
        Games.Leaderboards.loadTopScores(next, "lb-daily", 2, 1, 25).setResultCallback(top::set);
        assertTrue(Device.runUntil(() -> top.get() != null));
        LeaderboardScoreBuffer scores = top.get().getScores();
        assertEquals(1, scores.getCount());
        assertEquals("1", scores.get(0).getDisplayRank());
        assertEquals("Ada", scores.get(0).getScoreHolderDisplayName());
        assertEquals("4200", scores.get(0).getDisplayScore());
    }

    @Test
    public void lowerScoreQueuedInTheSameMinuteKeepsTheHigherOne() throws Exception {
        RenlavelClient client = Device.gameClient();
        Device.signIn(client, "ada@example.com", "secret");
        Device.setOnline(false);
        // At 12:00:55 the loop sleeps in 500 ms steps until 12:01:00, which leaves at least nine
        // seconds for both submits.
        while (LocalTime.now().getSecond() > 50) {   // both submits fall in the same minute
            Thread.sleep(500);
        }

        assertEquals(0, await(Games.Leaderboards.submitScoreImmediate(client, "lb-daily", 5600)).getStatus().getStatusCode());
        // The lower 5300 arrives second in the same minute and must not replace the queued 5600.
        assertEquals(0, await(Games.Leaderboards.submitScoreImmediate(client, "lb-daily", 5300)).getStatus().getStatusCode());
        assertEquals("5600", VGameUtils.getSqliteInstance().getpendingleaderboards().get(0).getDisplayScore());

        Device.setOnline(true);
        RenlavelClient next = Device.gameClient();
        Device.signIn(next, "ada@example.com", "secret");
        assertTrue(Device.runUntil(() -> VGameUtils.getSqliteInstance().getpendingleaderboards() == null));
        // After the flush the server's top score is still 5600, not 5300.
        assertEquals("5600", await(Games.Leaderboards.loadTopScores(next, "lb-daily", 2, 1, 25)).getScores().get(0)
                .getDisplayScore());
    }
}
