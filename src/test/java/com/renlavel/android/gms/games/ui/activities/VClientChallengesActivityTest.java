/*
 * Robolectric tests cover the challenges list screen, VClientChallengesActivity, with challenges
 * from Bob to Ada stored in the server's ChallengesArea while Ada is signed in. The screen is
 * opened either through ChallengesUIHelperActivity, as a game plug-in does, or directly from
 * Games.Challenges.getAllChallengesIntent in open. After each row action the tests check the
 * toast, the row's buttons and what the server returns on the next load. firstRow waits for the
 * adapter to fill before any row is read.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.challenges.Challenge;
import com.renlavel.android.gms.games.challenges.Challenges;
import com.renlavel.example.games.pluginsupport.ChallengesUIHelperActivity;
import com.renlavel.localization.TextConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import standin.ChallengesArea;
import standin.Device;
import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Device.await;

@RunWith(RobolectricTestRunner.class)
public class VClientChallengesActivityTest {

    /**
     * The challenge types and leaderboard ids passed with every request; only challenges on
     * "lb-high" are listed.
     */
    private static final int[] TYPES = {1};
    private static final String[] BOARDS = {"lb-high"};

    private GameServer server;
    private ChallengesArea challenges;
    private RenlavelClient client;
    private String ada;
    private String bob;

    @Before
    public void setUp() throws Exception {
        server = new GameServer("examplegame").start();
        challenges = server.area(ChallengesArea.class);
        ada = server.accounts.addPlayer("Ada", "ada@example.com", "secret");
        bob = server.accounts.addPlayer("Bob", "bob@example.com", "secret");
        Device.install(server);
        client = Device.gameClient();
        Device.signIn(client, "ada@example.com", "secret");
    }

    @After
    public void tearDown() {
        Device.uninstall();
        server.stop();
    }

    @Test
    public void aPluginOpensThePlayersChallengesAndGetsTheOneAccepted() throws Exception {
        String id = challenges.addChallenge(bob, ada, "lb-high", 1, 500);
        // This challenge is on a board that is not requested, so the grid shows one row, not two.
        challenges.addChallenge(bob, ada, "lb-other", 1, 70);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Challenge> accepted = new AtomicReference<>();

        // The helper starts the list screen for a result. The test starts each pending activity
        // itself and keeps the for-result intent so it can hand the list's result back.
        ChallengesUIHelperActivity.launch(game, accepted::set, client, TYPES, BOARDS);
        ChallengesUIHelperActivity helper = (ChallengesUIHelperActivity) Device.startNextActivity();
        Intent forResult = shadowOf(helper).peekNextStartedActivityForResult().intent;
        VClientChallengesActivity screen = (VClientChallengesActivity) Device.startNextActivity();
        View row = firstRow(screen);
        assertEquals(1, grid(screen).getAdapter().getCount());
        assertEquals("Bob", text(row, R.id.n_vg_challenged_played_name));
        assertTrue(text(row, R.id.n_vg_challenge_txt).contains("500"));
        row.findViewById(R.id.n_vg_challenge_accept_btn).performClick();

        assertTrue(screen.isFinishing());
        // Delivering the list's result to the helper is what makes the helper call the listener
        // with the accepted challenge and then finish.
        shadowOf(helper).receiveResult(forResult, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(id, accepted.get().getChallengeid());
        assertTrue(helper.isFinishing());
    }

    @Test
    public void anIgnoredChallengeIsDeclinedOnScreenAndNotLoadedAgain() throws Exception {
        challenges.addChallenge(bob, ada, "lb-high", 1, 500);
        VClientChallengesActivity screen = open(BOARDS);

        firstRow(screen).findViewById(R.id.n_vg_challenge_ignore_btn).performClick();

        assertTrue(Device.runUntil(() -> TextConstants.M_CHALLENGES_Screen_IGNORED.equals(ShadowToast.getTextOfLatestToast())));
        // firstRow builds a new row from the adapter, so this check reads the state after the
        // ignore and not the row that was clicked.
        assertEquals(View.GONE, firstRow(screen).findViewById(R.id.n_vg_buttons_layout).getVisibility());
        Challenges.LoadChallengesResult next = await(Games.Challenges.loadChallenges(client, "examplegame", TYPES, BOARDS));
        assertEquals(0, next.getStatus().getStatusCode());
        // After an ignore, the next load succeeds with status 0, but the challenge list is null
        // rather than empty.
        assertNull(next.getChallenges());
    }

    @Test
    public void anIgnoreTheServerRefusesLeavesTheChallengeOpen() throws Exception {
        String id = challenges.addChallenge(bob, ada, "lb-high", 1, 500);
        VClientChallengesActivity screen = open(BOARDS);
        View row = firstRow(screen);
        // the player answers the challenge elsewhere (the game itself) while the screen still shows it
        await(Games.Challenges.submitResult(client, "examplegame", id, ada, 650, true, ""));

        row.findViewById(R.id.n_vg_challenge_ignore_btn).performClick();

        assertTrue(Device.runUntil(() -> TextConstants.M_CHALLENGES_Screen_IGNORE_FAILED.equals(ShadowToast.getTextOfLatestToast())));
        // A refused ignore leaves the row's accept and ignore buttons visible.
        assertEquals(View.VISIBLE, firstRow(screen).findViewById(R.id.n_vg_buttons_layout).getVisibility());
    }

    @Test
    public void withoutLeaderboardsTheScreenSaysThereIsNoData() throws Exception {
        challenges.addChallenge(bob, ada, "lb-high", 1, 500);
        // With no leaderboards requested, the no-data layout is shown and the grid is hidden, even
        // though a challenge exists.
        VClientChallengesActivity screen = open(null);

        assertTrue(Device.runUntil(() -> screen.findViewById(R.id.n_vg_no_data_layout).getVisibility() == View.VISIBLE));
        assertEquals(TextConstants.M_ALL_FEEDS_Screen_NO_DATA_AVAILABLE, text(screen.getWindow().getDecorView(), R.id.n_vg_no_data_chall_text));
        assertEquals(View.GONE, grid(screen).getVisibility());
    }

    /**
     * The intent is built through the public API, so the screen gets the same extras a game would
     * pass.
     */
    private VClientChallengesActivity open(String[] boards) {
        Intent intent = Games.Challenges.getAllChallengesIntent(client, TYPES, boards);
        return Robolectric.buildActivity(VClientChallengesActivity.class, intent).setup().get();
    }

    private static GridViewWithHeaderAndFooter grid(VClientChallengesActivity screen) {
        return screen.findViewById(R.id.n_vg_id_challenges_list_grid);
    }

    /** The first challenge as the list shows it, once the list has loaded. */
    private static View firstRow(VClientChallengesActivity screen) {
        GridViewWithHeaderAndFooter grid = grid(screen);
        assertTrue(Device.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        // getView with a null convertView inflates a new row from the adapter's current data,
        // separate from any row on screen.
        return grid.getAdapter().getView(0, null, grid);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
