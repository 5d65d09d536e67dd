/*
 * Checks how FeedsAdapter turns a loaded feed page into grid rows, above all when a row view is
 * reused for a different feed. setUp seeds the server with two leaderboards, one of which has
 * scores, a promotion and three posts, one of them from an account that no longer exists. The test
 * loads types 3, 5, 6 and 7 through the library, hands the buffer to the adapter and then passes
 * each row view back in for another row of the same kind. `find` locates a row by feed type and
 * text, and `text` reads a TextView.
 */
package com.renlavel.android.gms.games.ui.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.activities.GridViewWithHeaderAndFooter;
import com.renlavel.android.gms.social.feed.Feed;
import com.renlavel.android.gms.social.feed.FeedBuffer;
import com.renlavel.android.gms.social.feed.FeedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import standin.Device;
import standin.FeedsArea;
import standin.GameServer;
import standin.LeaderboardsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedsAdapterTest {

    private GameServer server;
    private RenlavelClient client;

    @Before
    public void setUp() throws Exception {
        server = new GameServer("examplegame").start();
        String ada = server.accounts.addPlayer("Ada", "ada@example.com", "secret");
        String bob = server.accounts.addPlayer("Bob", "bob@example.com", "secret");
        LeaderboardsArea leaderboards = server.area(LeaderboardsArea.class);
        JSONObject all = new JSONObject("{\"All\":1}");
        JSONObject allTime = new JSONObject("{\"All time\":2}");
        leaderboards.addLeaderboard("lb-high", "High scores", 1, all, allTime);
        leaderboards.addLeaderboard("lb-new", "New track", 1, all, allTime);
        leaderboards.submit(bob, "lb-high", 500, "", System.currentTimeMillis() - 60000);
        leaderboards.submit(ada, "lb-high", 300, "", System.currentTimeMillis() - 60000);
        FeedsArea feeds = server.area(FeedsArea.class);
        // The promotion's image is a one-byte file stored on the server, which is enough for the
        // row to have an image to load.
        feeds.addPromotion("examplegame", "3", server.url() + "/offer", server.store("offer.png", new byte[]{1}), 0, 4);
        // The post is attributed to a player id that no account has, which the adapter shows as
        // "Anonymous".
        feeds.addPost("examplegame", "p-closed", 3, "From an account that is gone");
        feeds.addPost("examplegame", bob, 3, "Bob's post");
        feeds.addPost("examplegame", bob, 5, "Bob's clip");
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
    public void recycledRowsShowOnlyTheirOwnFeed() throws Exception {
        FeedRequest request = new FeedRequest();
        request.gameId = "examplegame";
        // Asking for all four types returns the posts, the promotion and one card per leaderboard
        // on a single page of up to 10.
        request.feedType.addAll(Arrays.asList(3, 5, 6, 7));
        AtomicReference<FeedBuffer> loaded = new AtomicReference<>();
        PendingResult<com.renlavel.android.gms.social.feed.Feeds.FeedsResult> pending =
                Games.Feeds.getFeedsByGameId(client, new ArrayList<>(Arrays.asList(request)), 1, 10, -1);
        // The result arrives on a callback, so the buffer is passed back through an
        // AtomicReference and the test waits for it.
        pending.setResultCallback(result -> loaded.set(result.getFeedData()));
        assertTrue(Device.runUntil(() -> loaded.get() != null));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GridViewWithHeaderAndFooter grid = new GridViewWithHeaderAndFooter(host, null);
        FeedsAdapter rows = new FeedsAdapter(host, grid, client, "", 1, true, null);
        rows.refreshList(loaded.get());
        // Six rows: three posts (two of type 3 and one of type 5), one promotion and two
        // leaderboard cards.
        assertEquals(6, rows.getCount());
        for (int i = 0; i < rows.getCount(); i++) {
            assertTrue(rows.getItemViewType(i) < rows.getViewTypeCount());   // a grid keeps a pool per type
        }

        View post = rows.getView(find(rows, 3, "Bob's post"), null, grid);
        assertEquals("Bob", text(post, R.id.n_vg_currPlayerName));
        // The view that showed Bob's name is reused for the post from the missing account, so a
        // name left over from the earlier row would fail this check.
        post = rows.getView(find(rows, 3, "From an account that is gone"), post, grid);
        assertEquals("Anonymous", text(post, R.id.n_vg_currPlayerName));

        View card = rows.getView(find(rows, 7, ""), null, grid);
        LinearLayout scores = card.findViewById(R.id.n_vg_leaderboardScores);
        // The high-scores board has two entries and the first child is Bob, whose 500 beats Ada's
        // 300.
        assertEquals(2, scores.getChildCount());
        assertEquals("Bob", text(scores.getChildAt(0), R.id.n_vg_playerName));
        // Reusing the card with scores for the empty board must hide the score list and show the
        // no-scores view, not keep the two old rows.
        card = rows.getView(rows.getCount() - 1, card, grid);   // the new track's card: no scores yet
        assertEquals(View.GONE, card.findViewById(R.id.n_vg_leaderboardScores).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.n_vg_noScores).getVisibility());

        View promotion = rows.getView(find(rows, 6, ""), null, grid);
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // The image height comes from the screen width times 20 divided by 65 in integer
        // arithmetic, for example 320 * 20 / 65 = 98.
        assertEquals(width * 20 / 65, promotion.findViewById(R.id.n_vg_id_redirect_img).getLayoutParams().height);
    }

    /** The position of the first row of the type with the text. */
    private static int find(FeedsAdapter rows, int type, String text) {
        for (int i = 0; i < rows.getCount(); i++) {
            Feed feed = rows.getItem(i);
            if (feed.getFeedType() == type && feed.getFeedText().equals(text)) {
                return i;
            }
        }
        throw new AssertionError("no row of type " + type + " " + text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
