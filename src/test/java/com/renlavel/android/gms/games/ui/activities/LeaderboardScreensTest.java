/*
 * Checks the leaderboard screens against a GameServer with two leaderboards: "lb-high", scored by
 * Ada and five others, one of them three days back, and "lb-solo", scored only by Bob, Ada's only
 * friend. One test walks from the list of leaderboards to a board's top scores; the others open a
 * top-scores screen through Games.Leaderboards intents and wait for its grid. board renders the
 * grid as one string: the three leaders from the header row, then one part for each further row.
 * The tests check that string after switching time span, collection, or leaderboard.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.Device;
import standin.GameServer;
import standin.LeaderboardsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardScreensTest {

    /**
     * One day in milliseconds: 24 times 60 times 60 times 1000 is 86400000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private GameServer server;
    private RenlavelClient client;

    @Before
    public void setUp() throws Exception {
        server = new GameServer("examplegame").start();
        String ada = server.accounts.addPlayer("Ada", "ada@example.com", "secret");
        LeaderboardsArea leaderboards = server.area(LeaderboardsArea.class);
        // "lb-high" offers the collections Social and All and the time spans Today, This week and
        // All time; "lb-solo" offers one of each.
        leaderboards.addLeaderboard("lb-high", "High scores", 1, new JSONObject("{\"Social\":0,\"All\":1}"),
                new JSONObject("{\"Today\":0,\"This week\":1,\"All time\":2}"));
        leaderboards.addLeaderboard("lb-solo", "Solo runs", 1, new JSONObject("{\"All\":1}"),
                new JSONObject("{\"All time\":2}"));
        long now = System.currentTimeMillis();
        String[] names = {"Bob", "Cy", "Dee", "Eve", "Fay"};
        // Paired by index with names: Bob 900, Cy 800, Dee 700, Eve 100 and Fay 1000, the highest
        // score.
        long[] scores = {900, 800, 700, 100, 1000};
        for (int i = 0; i < names.length; i++) {
            String id = server.accounts.addPlayer(names[i], names[i] + "@example.com", "pw");
            // Fay's score is three days old, so a Today board leaves it out and Bob leads.
            leaderboards.submit(id, "lb-high", scores[i], "", names[i].equals("Fay") ? now - 3 * DAY : now);
            if (names[i].equals("Bob")) {
                // Bob is Ada's only friend, so the Social collection holds just Ada and Bob.
                server.accounts.friends(ada).add(id);
                leaderboards.submit(id, "lb-solo", 50, "", now);
            }
        }
        leaderboards.submit(ada, "lb-high", 300, "", now);
        Device.install(server);
        client = Device.gameClient();
        Device.signIn(client, "ada@example.com", "secret");
    }

    @After
    public void tearDown() {
        Device.uninstall();
        server.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The grid's header row (the three leaders) as the grid shows it, or null before the first load. */
    private static View header(VClientLeaderboardTopscoresListActivity screen) {
        GridViewWithHeaderAndFooter grid = screen.findViewById(R.id.n_vg_id_leaderboards_topscores_grid);
        // The header is position 0 of the grid's adapter; an adapter that is absent or empty gives
        // null.
        return grid.getAdapter() == null || grid.getAdapter().getCount() == 0 ? null : grid.getAdapter().getView(0, null, grid);
    }

    /** Leaders left to right (2, 1, 3; "-" for none), then the grid's rows, each "rank name score". */
    private static String board(VClientLeaderboardTopscoresListActivity screen) {
        View header = header(screen);
        StringBuilder board = new StringBuilder();
        // The rank1 views hold the left slot, which shows place 2, so the first part reads "2 Bob
        // 900" and not place 1.
        for (int[] ids : new int[][]{{R.id.n_vg_rank1_rank, R.id.n_vg_rank1_name, R.id.n_vg_rank1_score},
                {R.id.n_vg_rank2_rank, R.id.n_vg_rank2_name, R.id.n_vg_rank2_score},
                {R.id.n_vg_rank3_rank, R.id.n_vg_rank3_name, R.id.n_vg_rank3_score}}) {
            // An empty slot joins three empty texts as two spaces, which trim turns into "" and
            // the board marks with "-".
            String leader = (text(header, ids[0]) + ' ' + text(header, ids[1]) + ' ' + text(header, ids[2])).trim();
            board.append(leader.isEmpty() ? "-" : leader).append(" | ");
        }
        GridViewWithHeaderAndFooter grid = screen.findViewById(R.id.n_vg_id_leaderboards_topscores_grid);
        // Starts at 1 to skip the header row at position 0.
        for (int i = 1; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            board.append(text(row, R.id.n_vg_leaderscore_sno)).append(' ').append(text(row, R.id.n_vg_leaderscore_name))
                    .append(' ').append(text(row, R.id.n_vg_leaderscore_score)).append(" | ");
        }
        return board.toString();
    }

    @Test
    public void theListOpensALeaderboardsTopScores() {
        Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(client);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(VClientLeaderboardsListActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        VClientLeaderboardsListActivity list = Robolectric.buildActivity(VClientLeaderboardsListActivity.class, intent).setup().get();
        GridViewWithHeaderAndFooter grid = list.findViewById(R.id.n_vg_id_leaderboards_list_grid);
        // Waits for both leaderboards; row 1 is "Solo runs".
        assertTrue(Device.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        assertEquals("Solo runs", text(grid.getAdapter().getView(1, null, grid), R.id.n_vg_id_leaderboard_item_txtvw_title));

        // Clicking position 1 opens the top scores of "lb-solo", passed as the "leaderboardid"
        // extra.
        grid.performItemClick(null, 1, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(VClientLeaderboardTopscoresListActivity.class.getName(),
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        assertEquals("lb-solo", opened.getStringExtra("leaderboardid"));
    }

    @Test
    public void topScoresShowTheLeadersInTheHeaderAndReloadForAnotherTimeSpan() {
        VClientLeaderboardTopscoresListActivity screen = Robolectric.buildActivity(VClientLeaderboardTopscoresListActivity.class,
                Games.Leaderboards.getLeaderboardIntent(client, "lb-high", 1)).setup().get();
        // The wait ends once the left slot, place 2, has a name.
        assertTrue(Device.runUntil(() -> header(screen) != null && !text(header(screen), R.id.n_vg_rank2_name).isEmpty()));
        assertEquals("High scores", text(screen.getWindow().getDecorView(), R.id.n_vg_leaderboard_name));
        // Six scores by rank: Fay 1000, Bob 900 and Cy 800 lead in the header, then Dee 700, Ada
        // 300 and Eve 100 fill the rows.
        assertEquals("2 Bob 900 | 1 Fay 1000 | 3 Cy 800 | 4 Dee 700 | 5 Ada 300 | 6 Eve 100 | ", board(screen));

        // a tap on the time-span choice, which lies behind the grid's see-through first row
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View choice = screen.findViewById(R.id.n_vg_leaderboard_collType);
        int[] at = new int[2];
        choice.getLocationInWindow(at);
        // The middle of the choice in window coordinates.
        float x = at[0] + choice.getWidth() / 2f;
        float y = at[1] + choice.getHeight() / 2f;
        View window = screen.getWindow().getDecorView();
        // The touch goes to the window's decor view instead of the choice itself, so the grid's
        // row in front of it gets the chance to take it.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ListView spans = screen.popupWindow.getContentView().findViewById(R.id.popup_listvw);
        // One entry for each of the three time spans "lb-high" offers, Today first.
        assertEquals(3, spans.getAdapter().getCount());
        assertEquals("Today", text(spans.getAdapter().getView(0, null, spans), R.id.textMenuitem));
        // Picking Today drops Fay's three-day-old score.
        spans.performItemClick(null, 0, 0);
        assertTrue(Device.runUntil(() -> text(header(screen), R.id.n_vg_rank2_name).equals("Bob")));
        // Without Fay, Bob 900 leads and the rest move up a place: Cy 2, Dee 3, Ada 4, Eve 5.
        assertEquals("2 Cy 800 | 1 Bob 900 | 3 Dee 700 | 4 Ada 300 | 5 Eve 100 | ", board(screen));
        // The choice's label now shows the span picked.
        assertEquals("Today", text(screen.getWindow().getDecorView(), R.id.n_vg_leaderboard_collTypetext));
    }

    @Test
    public void theToggleSwitchesToThePlayerAndFriends() {
        VClientLeaderboardTopscoresListActivity screen = Robolectric.buildActivity(VClientLeaderboardTopscoresListActivity.class,
                Games.Leaderboards.getLeaderboardIntent(client, "lb-high")).setup().get();
        assertTrue(Device.runUntil(() -> header(screen) != null && !text(header(screen), R.id.n_vg_rank2_name).isEmpty()));
        // The toggle's left label is the collection shown first, All, and its right label is the
        // one it switches to, Social.
        assertEquals("All", text(screen.getWindow().getDecorView(), R.id.n_vg_leaderboard_togle_left));
        assertEquals("Social", text(screen.getWindow().getDecorView(), R.id.n_vg_leaderboard_togle_right));

        screen.findViewById(R.id.n_vg_leaderboard_togle).performClick();
        assertTrue(Device.runUntil(() -> text(header(screen), R.id.n_vg_rank1_name).equals("Ada")));
        // Only Ada and Bob are in Social: Bob 900 takes place 1 in the middle, Ada 300 place 2 on
        // the left, and the right slot is empty.
        assertEquals("2 Ada 300 | 1 Bob 900 | - | ", board(screen));
    }

    @Test
    public void aLeaderboardWithOneCollectionStillOpens() {
        VClientLeaderboardTopscoresListActivity screen = Robolectric.buildActivity(VClientLeaderboardTopscoresListActivity.class,
                Games.Leaderboards.getLeaderboardIntent(client, "lb-solo")).setup().get();
        // With a single collection and time span the board still loads, and Bob, the only scorer,
        // takes the middle slot as place 1.
        assertTrue(Device.runUntil(() -> header(screen) != null && text(header(screen), R.id.n_vg_rank2_name).equals("Bob")));
        assertEquals("Solo runs", text(screen.getWindow().getDecorView(), R.id.n_vg_leaderboard_name));
    }
}
