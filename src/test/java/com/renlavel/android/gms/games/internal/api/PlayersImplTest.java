/*
 * Checks the players API: loading players by id, loading the friend, invitable,
 * recently-played-with and connected groups, and adding and removing a friend. It also checks the
 * statuses for an unknown id and for loading friends when none were added. Each test gets a
 * GameServer with Ada, Bob and Cyril installed on the Device. Tests seed relations on the server,
 * sign Ada in, and compare the display names or ids that come back.
 */
package com.renlavel.android.gms.games.internal.api;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.Players;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Device;
import standin.GameServer;
import standin.PlayersArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.Device.await;

@RunWith(RobolectricTestRunner.class)
public class PlayersImplTest {

    private GameServer server;
    private String ada;
    private String bob;
    private String cyril;
    private RenlavelClient client;

    @Before
    public void setUp() throws Exception {
        server = new GameServer("examplegame").start();
        ada = server.accounts.addPlayer("Ada", "ada@example.com", "secret");
        bob = server.accounts.addPlayer("Bob", "bob@example.com", "pw");
        cyril = server.accounts.addPlayer("Cyril", "cyril@example.com", "pw");
        Device.install(server);
        // The client is built before signing in, and each test signs Ada in itself after its
        // server-side setup.
        client = Device.gameClient();
    }

    @After
    public void tearDown() {
        Device.uninstall();
        server.stop();
    }

    /**
     * Asserts status 0, then collects display names in result order, so the order the server
     * returns is part of every comparison.
     */
    private static List<String> names(Players.LoadPlayersResult result) {
        assertEquals(0, result.getStatus().getStatusCode());
        List<String> names = new ArrayList<>();
        for (Player player : result.getPlayers()) {
            names.add(player.getDisplayName());
        }
        return names;
    }

    @Test
    public void loadsPlayersByIdAndTheFriendsAndPlayedWithGroups() {
        // Bob is made Ada's friend and Cyril a played-with player, both on the server. The lists
        // below expect Bob only in the friend groups, Cyril only in played-with, and both as
        // invitable.
        server.accounts.friends(ada).add(bob);
        server.area(PlayersArea.class).playedWith(ada, cyril);
        Device.signIn(client, "ada@example.com", "secret");

        // Players loaded by id come back in the order asked, Cyril before Bob.
        assertEquals(Arrays.asList("Cyril", "Bob"),
                names(await(Games.Players.loadPlayers(client, new ArrayList<>(Arrays.asList(cyril, bob))))));
        assertEquals(Arrays.asList("Bob", "Cyril"), names(await(Games.Players.loadInvitablePlayers(client, 25, false))));
        assertEquals(Arrays.asList("Cyril"), names(await(Games.Players.loadRecentlyPlayedWithPlayers(client, 25, false))));
        assertEquals(Arrays.asList("Bob"), names(await(Games.Players.loadConnectedPlayers(client, false))));
        assertEquals(Arrays.asList("Bob"), names(await(Games.Players.LoadCurrentPlayerFriends(client))));
    }

    @Test
    public void anAddedFriendIsInTheFriendsListAndTheProfileUntilRemoved() throws Exception {
        Device.signIn(client, "ada@example.com", "secret");

        Players.AddRemovePlayersResult added = await(Games.Players.addPlayers(client, bob));
        assertEquals(0, added.getStatus().getStatusCode());
        assertEquals(bob, added.getPlayerId());
        assertEquals(Arrays.asList(bob), Games.Players.getFriendsList(client, ada));
        // The friend is also written into Ada's stored profile, as a JSON array of player ids.
        assertEquals("[\"" + bob + "\"]", server.accounts.profile(ada).getJSONArray("friends").toString());

        Players.AddRemovePlayersResult removed = await(Games.Players.removePlayers(client, bob));
        assertEquals(0, removed.getStatus().getStatusCode());
        assertTrue(Games.Players.getFriendsList(client, ada).isEmpty());
        // Removing the friend empties both the client's list and the profile's array.
        assertEquals(0, server.accounts.profile(ada).getJSONArray("friends").length());
    }

    @Test
    public void anUnknownPlayerIsNotAddedAndNoFriendsLoadWithoutARequest() {
        Device.signIn(client, "ada@example.com", "secret");

        // An id with no account gives a nonzero status and an empty player id, and the friends
        // list stays empty.
        Players.AddRemovePlayersResult added = await(Games.Players.addPlayers(client, "nobody"));
        assertFalse(added.getStatus().getStatusCode() == 0);
        assertEquals("", added.getPlayerId());
        assertTrue(Games.Players.getFriendsList(client, ada).isEmpty());

        Players.LoadPlayersResult friends = await(Games.Players.LoadCurrentPlayerFriends(client));
        // With no friends added, loading them gives status 9001 and null players rather than an
        // empty buffer.
        assertEquals(9001, friends.getStatus().getStatusCode());
        assertNull(friends.getPlayers());
    }
}
