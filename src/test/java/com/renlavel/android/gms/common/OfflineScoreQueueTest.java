package com.renlavel.android.gms.common;

import android.app.Activity;

import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.leaderboard.Leaderboards;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.Device;
import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OfflineScoreQueueTest {

    private GameServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void scoreSubmittedOfflineIsQueuedAndSentOnTheNextConnect() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        RenlavelClient client = new RenlavelClient.Builder(game).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
        Device.setOnline(false);

        AtomicReference<Leaderboards.SubmitScoreResult> result = new AtomicReference<>();
        Games.Leaderboards.submitScoreImmediate(client, "lb-daily", 4200).setResultCallback(result::set);
        assertTrue(Device.runUntil(() -> result.get() != null));
        assertEquals(0, result.get().getStatus().getStatusCode());

        LeaderboardScoreBuffer pending = VGameUtils.getSqliteInstance().getpendingleaderboards();
        assertEquals(1, pending.getCount());
        assertEquals("lb-daily", pending.get(0).getLeaderboardId());
        assertEquals("4200", pending.get(0).getDisplayScore());

        server = new GameServer("examplegame").start();
        VGameUtils.serverURL = server.url();
        Device.setOnline(true);
        client.connect();
        assertTrue(Device.runUntil(() -> VGameUtils.getSqliteInstance().getpendingleaderboards() == null));
        assertNull(VGameUtils.getSqliteInstance().getpendingleaderboards());
    }
}
