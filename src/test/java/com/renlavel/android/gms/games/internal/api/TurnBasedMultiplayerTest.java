/*
 * Plays turn-based matches end to end through Games.TurnBasedMultiplayer and Games.Invitations
 * against a GameServer that each test starts fresh with two accounts, Ada and Bob. signIn switches
 * players by reinstalling the device and signing the given email in, so each hand-off between
 * players is a new client. The tests cover a whole match from invitation to final results, a
 * refused move by a player whose turn it isn't, delivery of a turn to a registered listener or
 * else as a notification, and delivery of an invitation after the server drops its connections.
 * Every asynchronous call is unwrapped by await before its result is checked.
 */
package com.renlavel.android.gms.games.internal.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.VGamesService;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.multiplayer.Invitation;
import com.renlavel.android.gms.games.multiplayer.ParticipantResult;
import com.renlavel.android.gms.games.multiplayer.turnbased.LoadMatchesResponse;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.atomic.AtomicReference;

import standin.Device;
import standin.GameServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Device.await;

@RunWith(RobolectricTestRunner.class)
public class TurnBasedMultiplayerTest {

    /** Turn statuses, as the player who asks sees a match. */
    private static final int MY_TURN = 1, THEIR_TURN = 2, COMPLETE = 3;

    private GameServer server;
    /**
     * Player ids as addPlayer returns them; participant lookups and invitations take these ids,
     * while signIn takes the email.
     */
    private String ada;
    private String bob;

    @Before
    public void setUp() throws Exception {
        // Both accounts get the password "secret", which signIn always passes.
        server = new GameServer("examplegame").start();
        ada = server.accounts.addPlayer("Ada", "ada@example.com", "secret");
        bob = server.accounts.addPlayer("Bob", "bob@example.com", "secret");
        Device.install(server);
    }

    @After
    public void tearDown() {
        // The device is uninstalled before the server stops, undoing setUp in reverse order.
        Device.uninstall();
        server.stop();
    }

    @Test
    public void twoPlayersPlayAMatchFromTheInvitationToTheEnd() {
        RenlavelClient client = signIn("ada@example.com");
        // Ada creates the match with Bob as the only invitee, and as creator she holds the first
        // turn.
        TurnBasedMatch match = await(Games.TurnBasedMultiplayer.createMatch(client,
                TurnBasedMatchConfig.builder().addInvitedPlayers(bob).build())).getMatch();
        String matchId = match.getMatchId();
        assertEquals(MY_TURN, match.getTurnStatus());
        // Ada passes the turn to Bob's participant id with data {1}; this result is not checked,
        // and only later reads show the move took effect.
        await(Games.TurnBasedMultiplayer.takeTurn(client, matchId, new byte[]{1}, match.getParticipantId(bob)));

        client = signIn("bob@example.com");
        // Bob has exactly one invitation here, so index 0 is Ada's.
        Invitation invitation = await(Games.Invitations.loadInvitations(client)).getInvitations().get(0);
        assertEquals("Ada", invitation.getInviter().getDisplayName());
        // Accepting hands Bob the turn and the data {1} that Ada passed him.
        match = await(Games.TurnBasedMultiplayer.acceptInvitation(client, invitation.getInvitationId())).getMatch();
        assertEquals(MY_TURN, match.getTurnStatus());
        assertArrayEquals(new byte[]{1}, match.getData());
        match = await(Games.TurnBasedMultiplayer.takeTurn(client, matchId, new byte[]{7, 8, 9},
                match.getParticipantId(ada))).getMatch();
        // The match Bob gets back is his own view after passing the turn to Ada, so it reads
        // THEIR_TURN.
        assertEquals(THEIR_TURN, match.getTurnStatus());

        client = signIn("ada@example.com");
        match = await(Games.TurnBasedMultiplayer.loadMatch(client, matchId)).getMatch();
        assertEquals(MY_TURN, match.getTurnStatus());
        assertArrayEquals(new byte[]{7, 8, 9}, match.getData());
        // The third argument of each ParticipantResult is the placing that the last assertions
        // read back: 1 for Ada, 2 for Bob.
        match = await(Games.TurnBasedMultiplayer.finishMatch(client, matchId, new byte[]{7, 8, 9, 10},
                new ParticipantResult(match.getParticipantId(ada), 0, 1),
                new ParticipantResult(match.getParticipantId(bob), 1, 2))).getMatch();
        assertEquals(COMPLETE, match.getTurnStatus());
        assertTrue(match.canRematch());

        client = signIn("bob@example.com");
        LoadMatchesResponse matches = await(Games.TurnBasedMultiplayer.loadMatchesByStatus(client,
                new int[]{MY_TURN, THEIR_TURN, COMPLETE})).getMatches();
        // A status with no matches comes back as null, not as an empty list.
        assertNull(matches.getMyTurnMatches());
        assertNull(matches.getTheirTurnMatches());
        match = matches.getCompletedMatches().get(0);
        assertEquals(matchId, match.getMatchId());
        assertArrayEquals(new byte[]{7, 8, 9, 10}, match.getData());
        // The placing is looked up per participant through the match Bob loaded, so it shows the
        // results Ada sent reached the other player.
        assertEquals(1, match.getParticipant(match.getParticipantId(ada)).getResult().getPlacing());
        assertEquals(2, match.getParticipant(match.getParticipantId(bob)).getResult().getPlacing());
    }

    @Test
    public void aTurnOutOfTurnIsRefusedWithTheServersMessage() {
        RenlavelClient client = signIn("ada@example.com");
        TurnBasedMatch match = await(Games.TurnBasedMultiplayer.createMatch(client,
                TurnBasedMatchConfig.builder().addInvitedPlayers(bob).build())).getMatch();
        // After this move the turn is Bob's, so Ada's next takeTurn is out of turn.
        await(Games.TurnBasedMultiplayer.takeTurn(client, match.getMatchId(), new byte[]{1}, match.getParticipantId(bob)));

        TurnBasedMultiplayer.UpdateMatchResult refused = await(Games.TurnBasedMultiplayer.takeTurn(client,
                match.getMatchId(), new byte[]{2}, match.getParticipantId(bob)));

        // The refusal arrives as a normal result from await, with no match and the server's text
        // as the status message.
        assertNull(refused.getMatch());
        assertEquals("It is not your turn", refused.getStatus().getStatusMessage());
        match = await(Games.TurnBasedMultiplayer.loadMatch(client, match.getMatchId())).getMatch();
        // The refused data {2} was not stored; the match still holds Ada's first move, and as it
        // isn't complete no rematch is offered.
        assertArrayEquals(new byte[]{1}, match.getData());
        assertFalse(match.canRematch());
    }

    @Test
    public void aTurnIsHeardByTheListenerAndWithoutOneShowsANotificationThatOpensTheInbox() {
        RenlavelClient adasGame = signIn("ada@example.com");
        // Waits until Ada's device holds one subscription on her topic, which is "examplegame/"
        // followed by her player id, so pushes sent to her have somewhere to arrive.
        assertTrue(Device.runUntil(() -> server.subscriptions("examplegame/" + ada) == 1));
        TurnBasedMatch match = await(Games.TurnBasedMultiplayer.createMatch(adasGame,
                TurnBasedMatchConfig.builder().addInvitedPlayers(bob).build())).getMatch();
        await(Games.TurnBasedMultiplayer.takeTurn(adasGame, match.getMatchId(), new byte[]{1}, match.getParticipantId(bob)));

        // Bob plays on his device while Ada's stays connected: her game has no listener, so she sees a notification
        RenlavelClient bobsGame = signIn("bob@example.com");
        Invitation invitation = await(Games.Invitations.loadInvitations(bobsGame)).getInvitations().get(0);
        await(Games.TurnBasedMultiplayer.acceptInvitation(bobsGame, invitation.getInvitationId()));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shown = shadowOf(notifications);
        // Exactly one notification: Bob's accepting the invitation reaches Ada, who has no
        // listener yet.
        assertTrue(Device.runUntil(() -> shown.size() == 1));
        Notification notification = shown.getAllNotifications().get(0);
        // On Android 8 and later a notification whose channel isn't registered is not shown, so
        // the channel it names must exist.
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap on the notification opens the invitations inbox, marked by the SRC_NOTIF extra
        // as coming from a notification.
        assertEquals("com.veniso.android.games.VIEW_INVITATIONS", opens.getAction());
        assertTrue(opens.getBooleanExtra("SRC_NOTIF", false));

        // A holder that the listener sets and the runUntil lambda reads, as a lambda may only
        // capture effectively final locals.
        AtomicReference<TurnBasedMatch> heard = new AtomicReference<>();
        Games.TurnBasedMultiplayer.registerMatchUpdateListener(adasGame, heard::set);
        // Bob passes the turn back to Ada with {5}, now while her listener is registered.
        await(Games.TurnBasedMultiplayer.takeTurn(bobsGame, match.getMatchId(), new byte[]{5}, match.getParticipantId(ada)));

        assertTrue(Device.runUntil(() -> heard.get() != null));
        assertEquals(MY_TURN, heard.get().getTurnStatus());
        assertArrayEquals(new byte[]{5}, heard.get().getData());
        // The count is still one, so with a listener in place the turn is handed to it and no
        // second notification is shown.
        assertEquals(1, shown.size());
    }

    @Test
    public void anInvitationIsHeardAfterTheConnectionToTheBrokerCameBack() {
        RenlavelClient adasGame = signIn("ada@example.com");
        String topic = "examplegame/" + ada;
        // The first subscription on Ada's topic must exist before the connections are dropped.
        assertTrue(Device.runUntil(() -> server.subscriptions(topic) == 1));
        AtomicReference<Invitation> heard = new AtomicReference<>();
        Games.Invitations.registerInvitationListener(adasGame, heard::set);

        server.dropConnections();
        // A count of 2 shows the device subscribed to the topic again after the drop.
        assertTrue(Device.runUntil(() -> server.subscriptions(topic) == 2));
        RenlavelClient bobsGame = signIn("bob@example.com");
        // Bob's new match invites Ada, and the invitation has to travel over the renewed
        // subscription.
        await(Games.TurnBasedMultiplayer.createMatch(bobsGame, TurnBasedMatchConfig.builder().addInvitedPlayers(ada).build()));

        assertTrue(Device.runUntil(() -> heard.get() != null));
        assertEquals("Bob", heard.get().getInviter().getDisplayName());
        assertEquals(1, heard.get().getInvitationType());
        // Unregistered at the end so the listener does not outlive the test's client.
        Games.Invitations.unregisterInvitationListener(adasGame);
    }

    /** Signs the player in on a device of its own (the one before gives way to it) and gives the game's client. */
    private static RenlavelClient signIn(String email) {
        // A fresh install first, so the client of the player signed in before is replaced and not
        // reused.
        Device.freshInstall();
        RenlavelClient client = Device.gameClient();
        Device.signIn(client, email, "secret");
        return client;
    }
}
