/*
 * Robolectric tests cover the tournaments list and scores screens, and the Games.Tournaments calls
 * behind them, with Ada signed in. add creates tournaments that end a day ahead (running) or a day
 * behind (ended). launch opens the list through TournamentsUIHelperActivity, and deliver hands the
 * list's result back to that helper, which calls the listener. Each callback appends one string to
 * heard, so a test checks the exact calls made. launch must run before deliver, since it sets
 * helper and listRequest.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.tournament.TournamentScoreBuffer;
import com.renlavel.android.gms.games.tournament.Tournaments;
import com.renlavel.example.games.pluginsupport.TournamentsUIHelperActivity;
import com.renlavel.localization.TextConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Device;
import standin.GameServer;
import standin.TournamentsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Device.await;

@RunWith(RobolectricTestRunner.class)
public class VClientTournamentsActivityTest {

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000; the 24L keeps the product in long
     * arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private GameServer server;
    private TournamentsArea tournaments;
    private RenlavelClient client;
    private String ada;
    private String bob;
    private String cyril;
    /**
     * Both are set by launch and read by deliver to pass the list's result back to the helper.
     */
    private TournamentsUIHelperActivity helper;
    private Intent listRequest;
    /** What the game's listener heard. */
    private final List<String> heard = new ArrayList<>();
    /**
     * The strings take the form "play id", "reward id amount" or "coupon id code".
     */
    private final TournamentsUIHelperActivity.TournamentListener listener = new TournamentsUIHelperActivity.TournamentListener() {
        public void OnTournamentPlay(String id) {
            heard.add("play " + id);
        }

        public void OnTournamentRewardClaim(String id, long reward) {
            heard.add("reward " + id + " " + reward);
        }

        public void OnTournamentCouponClaim(String id, String couponCode) {
            heard.add("coupon " + id + " " + couponCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new GameServer("examplegame").start();
        tournaments = server.area(TournamentsArea.class);
        ada = server.accounts.addPlayer("Ada", "ada@example.com", "secret");
        bob = server.accounts.addPlayer("Bob", "bob@example.com", "secret");
        cyril = server.accounts.addPlayer("Cyril", "cyril@example.com", "secret");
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
    public void aPluginOpensTheListAndPlaysATournamentThePlayerJoins() throws Exception {
        add("t-run", DAY, "currency", 1000, "");
        VClientTournamentsActivity list = launch(client);
        View row = row(list);
        assertEquals("Spring Cup", text(row, R.id.n_itm_title));
        // A running tournament that Ada has not joined offers Play.
        assertEquals(TextConstants.M_TOURNAMENTS_Screen_TEXT_PLAY, text(row, R.id.claimbutton));

        // The click joins Ada on the server and finishes the list; only deliver then makes the
        // helper call OnTournamentPlay.
        row.findViewById(R.id.claimlayout).performClick();

        assertTrue(Device.runUntil(list::isFinishing));
        deliver(list);
        assertEquals(Collections.singletonList("play t-run"), heard);
        assertTrue(tournaments.hasJoined("t-run", ada));
        assertTrue(helper.isFinishing());
    }

    @Test
    public void anEndedTournamentsCurrencyRewardIsClaimedOnce() throws Exception {
        // The tournament ended a day ago, and Ada has a score in it, so its reward can be claimed.
        add("t-old", -DAY, "currency", 500, "");
        tournaments.submit("t-old", ada, 120);
        VClientTournamentsActivity list = launch(client);
        View row = row(list);
        assertEquals("500 coins", text(row, R.id.n_itm_ShortDescr));
        assertEquals(TextConstants.M_TOURNAMENTS_Screen_TEXT_CLAIM, text(row, R.id.claimbutton));

        row.findViewById(R.id.claimlayout).performClick();

        assertTrue(Device.runUntil(list::isFinishing));
        deliver(list);
        assertEquals(Collections.singletonList("reward t-old 500"), heard);
        assertTrue(tournaments.hasClaimed("t-old", ada));
        // A second claim of the same reward is refused with a non-zero status.
        assertNotEquals(0, await(Games.Tournaments.claimReward(client, "t-old")).getStatus().getStatusCode());
        Tournaments.LoadTournamentsResult loaded = await(Games.Tournaments.loadTournaments(client));
        assertTrue(loaded.getTournaments().get(0).getReward().isRewardClaimed());
    }

    @Test
    public void aRewardIsRefusedToAPlayerWhoDidNotJoinAndAnEndedTournamentCannotBeJoined() throws Exception {
        add("t-old", -DAY, "currency", 500, "");

        // Ada never scored in t-old, so the claim is refused, joining an ended tournament is
        // refused too, and her join status stays 0.
        assertNotEquals(0, await(Games.Tournaments.claimReward(client, "t-old")).getStatus().getStatusCode());
        assertNotEquals(0, await(Games.Tournaments.join(client, "t-old")).getStatus().getStatusCode());
        assertEquals(0, await(Games.Tournaments.loadTournaments(client)).getTournaments().get(0).getJoinStatus());
    }

    @Test
    public void aRedeemedCouponReachesTheListenerWithItsCode() throws Exception {
        // A coupon reward has value 0 and a redeem page at the server's /redeem address.
        add("t-coupon", -DAY, "coupon", 0, server.url() + "/redeem");
        tournaments.submit("t-coupon", ada, 50);
        VClientTournamentsActivity list = launch(client);

        row(list).findViewById(R.id.claimlayout).performClick();
        // The list opens the redeem page for a result; the test keeps that intent and starts the
        // page itself.
        Intent pageRequest = shadowOf(list).peekNextStartedActivityForResult().intent;
        VClientCouponRedeemWebView page = (VClientCouponRedeemWebView) Device.startNextActivity();
        page.jsHandler.moveToNextScreen("FREE-RIDE-42");   // what the redeem page calls when it is done

        assertTrue(page.isFinishing());
        // The page's result goes back to the list first; the list then finishes with a result that
        // deliver hands to the helper.
        shadowOf(list).receiveResult(pageRequest, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        deliver(list);
        assertEquals(Collections.singletonList("coupon t-coupon FREE-RIDE-42"), heard);
    }

    @Test
    public void aJoinedPlayersBetterScoreIsRankedAndAnEndedTournamentRefusesScores() throws Exception {
        add("t-run", DAY, "currency", 1000, "");
        add("t-old", -DAY, "currency", 500, "");
        // Ranking worked example: Bob 900 and Cyril 300 are on t-run, and Ada's 100 on t-old does
        // not count here.
        tournaments.submit("t-run", bob, 900);
        tournaments.submit("t-run", cyril, 300);
        tournaments.submit("t-old", ada, 100);
        assertEquals(0, await(Games.Tournaments.join(client, "t-run")).getStatus().getStatusCode());

        assertEquals(0, await(Games.Tournaments.submitScore(client, "t-run", 500, "lap")).getStatus().getStatusCode());
        // Ada's lower 350 does not replace her 500, so three entries remain: Bob 900, Ada 500 at
        // rank 2, Cyril 300.
        assertEquals(0, await(Games.Tournaments.submitScore(client, "t-run", 350, "lap")).getStatus().getStatusCode());
        TournamentScoreBuffer scores = await(Games.Tournaments.loadTournamentScore(client, "t-run", 10)).getTournamentScore();
        assertEquals(3, scores.getCount());
        assertEquals("2 Ada 500", scores.get(1).getDisplayRank() + " " + scores.get(1).getScoreHolderDisplayName() + " "
                + scores.get(1).getDisplayScore());
        // An ended tournament refuses new scores.
        assertNotEquals(0, await(Games.Tournaments.submitScore(client, "t-old", 800, "lap")).getStatus().getStatusCode());
    }

    @Test
    public void theScoresScreenShowsTheRankedScoresThenJoinsAndPlays() throws Exception {
        add("t-run", DAY, "currency", 1000, "");
        tournaments.submit("t-run", cyril, 300);
        tournaments.submit("t-run", bob, 900);
        // Bob's lower 400 does not add a row, so only two scores are listed, with Bob's 900 ranked
        // first.
        tournaments.submit("t-run", bob, 400);
        Intent intent = Games.Tournaments.getTournamentIntent(client, "t-run");
        VClientTournamentScoresActivity screen = Robolectric.buildActivity(VClientTournamentScoresActivity.class, intent).setup().get();
        GridViewWithHeaderAndFooter grid = screen.findViewById(R.id.n_vg_id_tournaments_topscores);
        // getOriginalAdapter holds only the scores, while getAdapter also has the header at
        // position 0.
        assertTrue(Device.runUntil(() -> grid.getOriginalAdapter() != null && grid.getOriginalAdapter().getCount() == 2));
        View first = score(grid, 0);
        View second = score(grid, 1);
        assertEquals("1 Bob 900", text(first, R.id.n_vg_leaderscore_sno) + " " + text(first, R.id.n_vg_leaderscore_name)
                + " " + text(first, R.id.n_vg_leaderscore_score));
        assertEquals("2 Cyril 300", text(second, R.id.n_vg_leaderscore_sno) + " " + text(second, R.id.n_vg_leaderscore_name)
                + " " + text(second, R.id.n_vg_leaderscore_score));
        View header = grid.getAdapter().getView(0, null, grid);
        assertEquals("Spring Cup", text(header, R.id.n_vg_id_trnmtName));
        TextView join = header.findViewById(R.id.n_vg_id_join);
        assertEquals(TextConstants.M_TOURNAMENTS_Screen_TEXT_JOIN, join.getText().toString());

        // The first click joins and shows the success toast. The second click, now that Ada has
        // joined, finishes the screen with Action 0 and the tournament id.
        join.performClick();
        assertTrue(Device.runUntil(() -> TextConstants.M_TOURNAMENTS_Screen_JOIN_SUCCESS.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(tournaments.hasJoined("t-run", ada));
        join.performClick();

        assertTrue(screen.isFinishing());
        assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra("Action", -1));
        assertEquals("t-run", shadowOf(screen).getResultIntent().getStringExtra("Id"));
    }

    @Test
    public void withoutAConnectedClientTheHelperShowsAnAlertAndFinishes() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        // This new client has not signed in, so the helper shows an alert instead of opening the
        // list.
        TournamentsUIHelperActivity.launch(game, listener, false, Device.gameClient());
        helper = (TournamentsUIHelperActivity) Device.startNextActivity();

        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertNull(Device.startNextActivity());   // no list was opened
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Device.runUntil(helper::isFinishing));
        assertTrue(heard.isEmpty());
    }

    /** A tournament that ends endsIn from now, with two prizes and the given reward. */
    private void add(String id, long endsIn, String rewardType, long value, String url) throws Exception {
        // The end time is now plus endsIn, and the short description is the value followed by "
        // coins", so 500 gives "500 coins".
        tournaments.addTournament(id, "Spring Cup", "Beat the clock", "Three laps, best time wins.",
                System.currentTimeMillis() + endsIn, Arrays.asList("1st: 1000 coins", "2nd: 500 coins"), rewardType,
                value, value + " coins", url);
    }

    /** Launches the tournaments UI as a game's plug-in does and gives the list it opened. */
    private VClientTournamentsActivity launch(RenlavelClient client) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        TournamentsUIHelperActivity.launch(game, listener, false, client);
        helper = (TournamentsUIHelperActivity) Device.startNextActivity();
        // The for-result intent is taken before the list is started so that deliver can pair the
        // result with its request.
        listRequest = shadowOf(helper).peekNextStartedActivityForResult().intent;
        return (VClientTournamentsActivity) Device.startNextActivity();
    }

    /** Hands the list's result back to the helper, as the system does when the list finishes. */
    private void deliver(VClientTournamentsActivity list) {
        shadowOf(helper).receiveResult(listRequest, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** The first tournament as the list shows it, once it has loaded. */
    private static View row(VClientTournamentsActivity list) {
        GridViewWithHeaderAndFooter grid = list.findViewById(R.id.n_vg_id_tournaments_grid);
        assertTrue(Device.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        return grid.getAdapter().getView(0, null, grid);
    }

    private static View score(GridViewWithHeaderAndFooter grid, int position) {
        // Rows come from the original adapter, so position 0 is the top score and not the header.
        return ((BaseAdapter) grid.getOriginalAdapter()).getView(position, null, grid);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
