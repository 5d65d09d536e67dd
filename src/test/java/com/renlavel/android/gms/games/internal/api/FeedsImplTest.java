/*
 * Checks how Games.Feeds.getFeedsByGameId pages and filters a game's feed. It covers which post
 * types come back, newest first, in pages set by a count and the number already loaded. It also
 * covers how leaderboard and tournament results appear as score feeds and cards. setUp creates
 * Ada, Bob and Cy, installs the server and signs the client in as Ada; load wraps each call,
 * checks that its status is 0 and returns the feed buffer.
 */
package com.renlavel.android.gms.games.internal.api;

import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.PlayerBuffer;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.tournament.TournamentScoreBuffer;
import com.renlavel.android.gms.social.feed.Feed;
import com.renlavel.android.gms.social.feed.FeedBuffer;
import com.renlavel.android.gms.social.feed.FeedRequest;
import com.renlavel.android.gms.social.feed.Feeds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Device;
import standin.FeedsArea;
import standin.GameServer;
import standin.LeaderboardsArea;
import standin.TournamentsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.Device.await;

@RunWith(RobolectricTestRunner.class)
public class FeedsImplTest {

    private GameServer server;
    private FeedsArea feeds;
    private RenlavelClient client;
    private String ada;
    private String bob;
    private String cy;

    @Before
    public void setUp() throws Exception {
        server = new GameServer("examplegame").start();
        feeds = server.area(FeedsArea.class);
        ada = server.accounts.addPlayer("Ada", "ada@example.com", "secret");
        bob = server.accounts.addPlayer("Bob", "bob@example.com", "secret");
        cy = server.accounts.addPlayer("Cy", "cy@example.com", "secret");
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
    public void aLoadGivesTheTypesAskedForNewestFirstPageByPage() throws Exception {
        // Posts alternate Bob then Ada for i = 1..3, so the newest two are Ada 3 and Bob 3. The
        // type 2 post is added last but is filtered out of the type 3 requests.
        for (int i = 1; i <= 3; i++) {
            feeds.addPost("examplegame", bob, 3, "Bob " + i);
            feeds.addPost("examplegame", ada, 3, "Ada " + i);
        }
        feeds.addPost("examplegame", ada, 2, "Ada's picture");

        // loaded -1 fetches the first page, and loaded 2 skips the two already shown. With count 5
        // and loaded 4, only the last two of the six type 3 posts remain.
        assertEquals(Arrays.asList("Ada 3", "Bob 3"), texts(load(request(3), 1, 2, -1)));
        assertEquals(Arrays.asList("Ada 2", "Bob 2"), texts(load(request(3), 1, 2, 2)));
        assertEquals(Arrays.asList("Ada 1", "Bob 1"), texts(load(request(3), 1, 5, 4)));
        // With all six loaded, the call yields null instead of an empty buffer.
        assertNull(load(request(3), 1, 5, 6));
        // With postType 0 only Ada's own posts come back, types 2 and 3 together, newest first;
        // Bob's type 3 posts are left out.
        assertEquals(Arrays.asList("Ada's picture", "Ada 3", "Ada 2", "Ada 1"), texts(load(request(2, 3), 0, 10, -1)));
    }

    @Test
    public void newBestScoresTagThePlayersTheyPassedAndCardsCarryTheirScores() throws Exception {
        LeaderboardsArea leaderboards = server.area(LeaderboardsArea.class);
        leaderboards.addLeaderboard("lb-high", "High scores", 1, new JSONObject("{\"All\":1}"),
                new JSONObject("{\"All time\":2}"));
        // Submit times start a minute in the past and rise by 1 ms each, which fixes their order.
        long start = System.currentTimeMillis() - 60000;
        leaderboards.submit(bob, "lb-high", 500, "", start);
        leaderboards.submit(cy, "lb-high", 400, "", start + 1);
        leaderboards.submit(ada, "lb-high", 450, "", start + 2);   // passes Cy
        // It gets no feed of its own: of Ada's three submits, only 450 and 700 show up below.
        leaderboards.submit(ada, "lb-high", 420, "", start + 3);   // not a new best
        leaderboards.submit(ada, "lb-high", 700, "", start + 4);   // passes Bob
        TournamentsArea tournaments = server.area(TournamentsArea.class);
        tournaments.addTournament("t-run", "Spring Cup", "", "", System.currentTimeMillis() + 60000,
                Collections.<String>emptyList(), null, 0, "", "");
        tournaments.submit("t-run", cy, 90);
        tournaments.submit("t-run", bob, 120);

        FeedBuffer buffer = load(request(0, 1, 7, 8), 1, 10, -1);

        // Six entries: the tournament card, a type 7 leaderboard card and four score feeds, listed
        // newest first from Ada 700 back to Bob 500.
        assertEquals(6, buffer.getCount());
        TournamentScoreBuffer cup = buffer.get(0).getTournamentScoreBuffer();
        assertEquals("Spring Cup", buffer.get(0).getTournament().getTournamentName());
        assertEquals("Bob 120, Cy 90", cup.get(0).getScoreHolderDisplayName() + " " + cup.get(0).getDisplayScore()
                + ", " + cup.get(1).getScoreHolderDisplayName() + " " + cup.get(1).getDisplayScore());
        // A score that passes others is type 0 and tags them. 700 tags only Bob, because Cy was
        // already passed by 450.
        assertEquals("0 Ada 700 [Bob]", score(buffer.get(1)));
        LeaderboardScoreBuffer board = buffer.get(2).getLeaderboardScoreBuffer();
        assertEquals(7, buffer.get(2).getFeedType());
        assertEquals("Ada 700, Bob 500, Cy 400", board.get(0).getScoreHolderDisplayName() + " " + board.get(0).getDisplayScore()
                + ", " + board.get(1).getScoreHolderDisplayName() + " " + board.get(1).getDisplayScore()
                + ", " + board.get(2).getScoreHolderDisplayName() + " " + board.get(2).getDisplayScore());
        assertEquals("0 Ada 450 [Cy]", score(buffer.get(3)));
        // Cy's and Bob's scores pass nobody, so they are type 1 with empty tags.
        assertEquals("1 Cy 400 []", score(buffer.get(4)));
        assertEquals("1 Bob 500 []", score(buffer.get(5)));

        // Passing the ids "lb-high" and "t-run" as already shown drops both cards, which leaves
        // the four score feeds.
        FeedBuffer more = await(Games.Feeds.getFeedsByGameId(client, request(0, 1, 7, 8), 1, 10, 0,
                new ArrayList<>(Arrays.asList("lb-high")), new ArrayList<>(Arrays.asList("t-run")))).getFeedData();
        assertEquals(4, more.getCount());   // the cards shown already are not sent again
    }

    private FeedBuffer load(ArrayList<FeedRequest> request, int postType, int count, int loaded) {
        Feeds.FeedsResult result = await(Games.Feeds.getFeedsByGameId(client, request, postType, count, loaded));
        assertEquals(0, result.getStatus().getStatusCode());
        return result.getFeedData();
    }

    /**
     * One FeedRequest for "examplegame" holding the given types, wrapped in the ArrayList the API
     * takes.
     */
    private static ArrayList<FeedRequest> request(Integer... types) {
        FeedRequest request = new FeedRequest();
        request.gameId = "examplegame";
        request.feedType.addAll(Arrays.asList(types));
        return new ArrayList<>(Arrays.asList(request));
    }

    private static List<String> texts(FeedBuffer buffer) {
        List<String> texts = new ArrayList<>();
        for (Feed feed : buffer) {
            texts.add(feed.getFeedText());
        }
        return texts;
    }

    /** "type player score [tagged players]" of a score feed. */
    private static String score(Feed feed) {
        List<String> tagged = new ArrayList<>();
        PlayerBuffer players = feed.getTaggedPlayers();
        // A null tagged-player buffer counts as no tags, which gives "[]".
        for (int i = 0; players != null && i < players.getCount(); i++) {
            tagged.add(players.get(i).getDisplayName());
        }
        return feed.getFeedType() + " " + feed.getPlayer().getDisplayName() + " " + feed.getScore() + " " + tagged;
    }
}
