/*
 * Drives real-time rooms and invitations between the library, signed in as one player, and
 * RoomPeer objects acting for the other players. setUp starts a GameServer with Ada, Bob and Cy
 * and keeps the VGamesService that Device.install returns. signIn waits until that service has one
 * subscription on the player's topic, and peer registers each RoomPeer so tearDown can close it.
 * Callbacks are recorded in a Heard and polled with Device.runUntil, and what a peer heard is read
 * back by numeric code. Tests cover creating, joining, leaving and declining rooms, messaging,
 * invitations shown as notifications, and the service reconnecting after its alarm.
 */
package com.renlavel.android.gms.games.internal.api;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlavel.android.gms.common.VGamesService;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.multiplayer.Invitation;
import com.renlavel.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.renlavel.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.renlavel.android.gms.games.multiplayer.realtime.Room;
import com.renlavel.android.gms.games.multiplayer.realtime.RoomConfig;
import com.renlavel.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.renlavel.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.Device;
import standin.GameServer;
import standin.RoomPeer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Device.await;

/**
 * The library keeps one signed-in player per process, so in a room one player is the library under test and the
 * other a RoomPeer: its device's side of the room protocol, spoken over the same broker.
 */
@RunWith(RobolectricTestRunner.class)
public class RealTimeMultiplayerTest {

    private GameServer server;
    /**
     * Kept from Device.install so the alarm test can call onStartCommand on it directly.
     */
    private VGamesService service;
    private String ada;
    private String bob;
    private String cy;
    /**
     * Every RoomPeer made by peer() is tracked here, so tearDown closes it even when a test fails
     * partway.
     */
    private final List<RoomPeer> peers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new GameServer("examplegame").start();
        ada = server.accounts.addPlayer("Ada", "ada@example.com", "secret");
        bob = server.accounts.addPlayer("Bob", "bob@example.com", "secret");
        cy = server.accounts.addPlayer("Cy", "cy@example.com", "secret");
        service = Device.install(server);
    }

    @After
    public void tearDown() {
        // Peers are closed first, then the Device is uninstalled and the server stopped.
        for (RoomPeer peer : peers) {
            peer.close();
        }
        Device.uninstall();
        server.stop();
    }

    @Test
    public void twoPlayersMeetInARoomExchangeMessagesAndOneLeaves() throws Exception {
        // Ada is the library's player here; Bob's side is a RoomPeer.
        RenlavelClient client = signIn("ada@example.com", ada);
        RoomPeer bobsDevice = peer(bob);
        Heard heard = new Heard();
        // Using one Heard as all three listeners puts room updates, status updates and messages
        // into a single ordered record.
        Games.RealTimeMultiplayer.create(client, RoomConfig.builder(heard).addPlayersToInvite(bob)
                .setRoomStatusUpdateListener(heard).setMessageReceivedListener(heard).build());
        assertTrue(Device.runUntil(() -> heard.events.contains("connected to room")));
        // heard.room holds the last non-null Room any callback passed, so these ids come from the
        // connected room.
        String roomId = heard.room.getRoomId();
        String adaId = heard.room.getParticipantId(ada);
        String bobId = heard.room.getParticipantId(bob);

        // Bob's device receives a message under code 4 whose "invitation" object holds the id it
        // sends back in a joinroom request.
        assertTrue(Device.runUntil(() -> bobsDevice.heard(4) != null));
        JSONObject invitation = bobsDevice.heard(4).getJSONObject("invitation");
        bobsDevice.request(new JSONObject().put("action", "joinroom").put("invitationid", invitation.getString("invitationid")));
        // Bob joining connects the room with status 0 and reports him as a joined peer; the test
        // then waits for code 7 on Bob's side.
        assertTrue(Device.runUntil(() -> heard.events.contains("room connected 0")));
        assertTrue(heard.events.contains("peer joined [" + bobId + "]"));
        assertTrue(Device.runUntil(() -> bobsDevice.heard(7) != null));

        byte[] data = {1, (byte) 0xC8, (byte) 0xFF, 0x41, (byte) 0x80};
        AtomicReference<String> sent = new AtomicReference<>();
        // The reliable send returns a token, and its callback later reports status, that token and
        // the recipient, which the callback joins as "0 <token> <bobId>".
        int token = Games.RealTimeMultiplayer.sendReliableMessage(client,
                (status, tokenId, to) -> sent.set(status + " " + tokenId + " " + to), data, roomId, bobId);
        Games.RealTimeMultiplayer.sendUnreliableMessageToOthers(client, new byte[]{7}, roomId);
        assertTrue(Device.runUntil(() -> sent.get() != null && bobsDevice.messages().size() == 2));
        assertEquals("0 " + token + " " + bobId, sent.get());
        // they went by different ways (the unreliable one through the service's queue), so in either order
        List<String> messages = new ArrayList<>();
        for (JSONObject message : bobsDevice.messages()) {
            messages.add(message.getInt("msgtype") + " " + message.getString("participantid") + " " + message.getString("data"));
        }
        // Text sorting puts the msgtype 2 entry before the 3 entry and fixes the order.
        // Arrays.toString gives the signed-decimal text that the expected data field must match.
        messages.sort(null);
        assertEquals(Arrays.asList("2 " + adaId + " " + Arrays.toString(data), "3 " + adaId + " [7]"), messages);

        // Bob sends with code 3 to Ada, and the library delivers it as not reliable, with Bob as
        // sender and the bytes unchanged.
        bobsDevice.send(3, new byte[]{(byte) 0x9A, 2}, adaId);
        assertTrue(Device.runUntil(() -> heard.messages.size() == 1));
        RealTimeMessage message = heard.messages.get(0);
        assertEquals(bobId, message.getSenderParticipantId());
        assertFalse(message.isReliable());
        assertArrayEquals(new byte[]{(byte) 0x9A, 2}, message.getMessageData());

        // After Bob says code 0, Ada's side hears that it is disconnected and that Bob has left,
        // and the current room is cleared.
        bobsDevice.say(0);
        assertTrue(Device.runUntil(() -> heard.events.contains("disconnected " + roomId)));
        assertTrue(heard.events.contains("peer left [" + bobId + "]"));
        assertTrue(Device.runUntil(() -> Games.RealTimeMultiplayer.getCurrentRoom() == null));
    }

    @Test
    public void theInvitedPlayerHearsTheInvitationOnceJoinsTheRoomAndLeavesIt() throws Exception {
        // Here Bob is the library's player, and Ada's RoomPeer creates the room and invites him.
        RenlavelClient client = signIn("bob@example.com", bob);
        List<Invitation> invitations = new CopyOnWriteArrayList<>();
        // With a listener registered, the invitation goes to the listener; the notification test
        // covers the case without one.
        Games.Invitations.registerInvitationListener(client, invitations::add);
        RoomPeer adasDevice = peer(ada);
        adasDevice.request(new JSONObject().put("action", "createroom").put("invitedPlayerIds", new JSONArray().put(bob))
                .put("variant", "1"));
        assertTrue(Device.runUntil(() -> invitations.size() > 0));
        // Draining the main looper before counting gives a second delivery the chance to run, so
        // the check shows the invitation arrives once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, invitations.size());
        Invitation invitation = invitations.get(0);
        assertEquals("Ada", invitation.getInviter().getDisplayName());
        assertEquals(0, invitation.getInvitationType());

        Heard heard = new Heard();
        // Joining with the accepted invitation id gives "joined 0" as the first event, and the
        // wait is for "room connected 0" later.
        Games.RealTimeMultiplayer.join(client, RoomConfig.builder(heard).setInvitationIdToAccept(invitation.getInvitationId())
                .setRoomStatusUpdateListener(heard).setMessageReceivedListener(heard).build());
        assertTrue(Device.runUntil(() -> heard.events.contains("room connected 0")));
        assertEquals("joined 0", heard.events.get(0));
        String roomId = adasDevice.roomId();
        assertEquals(roomId, heard.room.getRoomId());
        // Ada, already in the room, has participant status 2 in Bob's view of it.
        assertEquals(2, heard.room.getParticipantStatus(adasDevice.participantId()));
        String bobId = heard.room.getParticipantId(bob);
        // Ada's device hears code 12 with Bob's participant id first in its list; after leave,
        // code 13 does the same.
        assertTrue(Device.runUntil(() -> adasDevice.heard(12) != null));
        assertEquals(bobId, adasDevice.heard(12).getJSONArray("participants").getString(0));

        Games.RealTimeMultiplayer.leave(client, heard, roomId);
        // The leave callback reports status 0 together with the room id.
        assertTrue(Device.runUntil(() -> heard.events.contains("left 0 " + roomId) && adasDevice.heard(13) != null));
        assertEquals(bobId, adasDevice.heard(13).getJSONArray("participants").getString(0));
        Games.Invitations.unregisterInvitationListener(client);
    }

    @Test
    public void withoutAListenerAnInvitationIsANotificationWhoseAcceptOpensTheGameWhichGetsIt() throws Exception {
        // No invitation listener is registered in this test, and each invitation appears as a
        // notification.
        signIn("bob@example.com", bob);
        RoomPeer adasDevice = peer(ada);
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Two rooms are created in turn, each waiting for the notification count to reach i, so
        // index 1 is the second invitation.
        for (int i = 1; i <= 2; i++) {
            adasDevice.request(new JSONObject().put("action", "createroom").put("invitedPlayerIds", new JSONArray().put(bob)));
            int invitations = i;
            assertTrue(Device.runUntil(() -> shown.size() == invitations));
        }
        Notification notification = shown.getAllNotifications().get(1);
        // The expanded RemoteViews is applied into a new FrameLayout so the inviter-name view can
        // be read.
        View expanded = notification.bigContentView.apply(app, new FrameLayout(app));
        assertEquals("Ada", ((TextView) expanded.findViewById(R.id.invitername)).getText().toString());

        // the user taps Accept (the broadcast its button sends)
        PendingIntent.getBroadcast(app, 0, new Intent("m_open_game"), PendingIntent.FLAG_NO_CREATE).send();
        // The broadcast starts the app's launch activity once; the null from the second
        // getNextStartedActivity shows no other start.
        assertTrue(Device.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), opened.getComponent());
        assertNull(shadowOf(app).getNextStartedActivity());

        AtomicReference<Bundle> connected = new AtomicReference<>();
        // A fresh client acts as the opened game. When it connects, the bundle passed to
        // onConnected carries the invitation under "invitation".
        RenlavelClient game = Device.gameClient();
        game.registerConnectionCallbacks(new RenlavelClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                connected.set(bundle);
            }

            @Override
            public void onConnectionSuspended(int cause) {
            }
        });
        Device.signIn(game, "bob@example.com", "secret");
        assertTrue(Device.runUntil(() -> connected.get() != null));
        Invitation invitation = connected.get().getParcelable("invitation");
        // The inviter's participant id matches the one Ada's RoomPeer holds.
        assertEquals(adasDevice.participantId(), invitation.getInviter().getParticipantId());
    }

    @Test
    public void aDeclinedInvitationIsToldToTheInviterAndLeavesTheInbox() throws Exception {
        RenlavelClient client = signIn("bob@example.com", bob);
        RoomPeer adasDevice = peer(ada);
        adasDevice.request(new JSONObject().put("action", "createroom").put("invitedPlayerIds", new JSONArray().put(bob)));
        // Ada's createroom request leaves one invitation in Bob's inbox, which loadInvitations
        // reads.
        Invitation invitation = await(Games.Invitations.loadInvitations(client)).getInvitations().get(0);
        assertEquals(0, invitation.getInvitationType());

        Games.RealTimeMultiplayer.declineInvitation(client, invitation.getInvitationId());

        // After the decline, Ada's device hears codes 11 and 23. Code 11 lists Bob's participant
        // id, formed as room id, underscore and player id.
        assertTrue(Device.runUntil(() -> adasDevice.heard(11) != null && adasDevice.heard(23) != null));
        assertEquals(adasDevice.roomId() + "_" + bob, adasDevice.heard(11).getJSONArray("participants").getString(0));
        // The declined invitation is no longer in the inbox.
        assertEquals(0, await(Games.Invitations.loadInvitations(client)).getInvitations().getCount());
    }

    @Test
    public void morePlayersAreInvitedIntoTheOpenRoom() throws Exception {
        // Ada creates a room inviting Bob, then invites Cy while the room is open.
        RenlavelClient client = signIn("ada@example.com", ada);
        RoomPeer cysDevice = peer(cy);
        Heard heard = new Heard();
        Games.RealTimeMultiplayer.create(client, RoomConfig.builder(heard).addPlayersToInvite(bob)
                .setRoomStatusUpdateListener(heard).build());
        assertTrue(Device.runUntil(() -> heard.events.contains("connected to room")));

        // The trailing 0 is passed as given, and the returned status is 0.
        assertEquals(0, await(Games.Invitations.invitePlayers(client, new ArrayList<>(Arrays.asList(cy)), 0))
                .getStatus().getStatusCode());

        // Participant ids are the room id, "_" and the player id, so Cy's id is known before the
        // room reports it.
        String cyId = heard.room.getRoomId() + "_" + cy;
        assertTrue(Device.runUntil(() -> heard.events.contains("peer invited [" + cyId + "]") && cysDevice.heard(4) != null));
        // Invited but not yet joined, Cy has participant status 1.
        assertEquals(1, heard.room.getParticipantStatus(cyId));
        JSONObject invitation = cysDevice.heard(4).getJSONObject("invitation");
        assertEquals(0, invitation.getInt("invitationtype"));
        cysDevice.request(new JSONObject().put("action", "joinroom").put("invitationid", invitation.getString("invitationid")));
        // Cy's RoomPeer has the room id as soon as its joinroom request returns, before Ada's side
        // hears him join.
        assertEquals(heard.room.getRoomId(), cysDevice.roomId());
        assertTrue(Device.runUntil(() -> heard.events.contains("peer joined [" + cyId + "]")));
    }

    @Test
    public void aRoomAskedForWithoutACurrentGameHearsAFailure() throws Exception {
        RenlavelClient client = signIn("ada@example.com", ada);
        // Reflection clears currentGameObj on the shared Games.GamesMetadata object, so create
        // runs with no current game.
        Field game = GamesMetadataImpl.class.getDeclaredField("currentGameObj");
        game.setAccessible(true);
        game.set(Games.GamesMetadata, null);
        Heard heard = new Heard();
        Games.RealTimeMultiplayer.create(client, RoomConfig.builder(heard).addPlayersToInvite(bob).build());
        // The creation callback then reports status 1 instead of 0.
        assertTrue(Device.runUntil(() -> heard.events.contains("created 1")));
    }

    @Test
    public void theServicesAlarmWakesItToConnectAgain() {
        signIn("ada@example.com", ada);
        // A player's topic is the game id, a slash and the player id, the same form signIn polls.
        String topic = "examplegame/" + ada;
        // started while the device is offline, the service lets the broker go and sets an alarm to come back
        Device.setOnline(false);
        // onStartCommand is called directly with a null intent while the device is offline, and
        // the device is back online before the alarm fires.
        service.onStartCommand(null, 0, 1);
        Device.setOnline(true);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Firing the next scheduled alarm wakes the service. The count reaching 2, after signIn
        // saw 1, shows a second subscription on the topic.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());

        assertTrue(Device.runUntil(() -> server.subscriptions(topic) == 2));
    }

    /** The game's room listeners: what they heard, in order. */
    private static final class Heard implements RoomUpdateListener, RoomStatusUpdateListener, RealTimeMessageReceivedListener {
        /**
         * Copy-on-write lists and a volatile room let the test thread read what the callbacks
         * wrote.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<RealTimeMessage> messages = new CopyOnWriteArrayList<>();
        volatile Room room;

        /**
         * Keeps the last non-null room, so callbacks that pass none, such as left or p2p, leave
         * the stored room in place.
         */
        private void add(String event, Room room) {
            if (room != null) {
                this.room = room;
            }
            events.add(event);
        }

        @Override
        public void onRoomCreated(int status, Room room) {
            add("created " + status, room);
        }

        @Override
        public void onJoinedRoom(int status, Room room) {
            add("joined " + status, room);
        }

        @Override
        public void onLeftRoom(int status, String roomId) {
            add("left " + status + " " + roomId, null);
        }

        @Override
        public void onRoomConnected(int status, Room room) {
            add("room connected " + status, room);
        }

        @Override
        public void onRoomConnecting(Room room) {
            add("connecting", room);
        }

        @Override
        public void onRoomAutoMatching(Room room) {
            add("auto-matching", room);
        }

        @Override
        public void onPeerInvitedToRoom(Room room, List<String> ids) {
            add("peer invited " + ids, room);
        }

        @Override
        public void onPeerDeclined(Room room, List<String> ids) {
            add("peer declined " + ids, room);
        }

        @Override
        public void onPeerJoined(Room room, List<String> ids) {
            add("peer joined " + ids, room);
        }

        @Override
        public void onPeerLeft(Room room, List<String> ids) {
            add("peer left " + ids, room);
        }

        @Override
        public void onConnectedToRoom(Room room) {
            add("connected to room", room);
        }

        @Override
        public void onDisconnectedFromRoom(Room room) {
            // A null room is recorded as "disconnected null".
            add("disconnected " + (room == null ? null : room.getRoomId()), room);
        }

        @Override
        public void onPeersConnected(Room room, List<String> ids) {
            add("peers connected " + ids, room);
        }

        @Override
        public void onPeersDisconnected(Room room, List<String> ids) {
            add("peers disconnected " + ids, room);
        }

        @Override
        public void onP2PConnected(String id) {
            add("p2p connected " + id, null);
        }

        @Override
        public void onP2PDisconnected(String id) {
            add("p2p disconnected " + id, null);
        }

        @Override
        public void onRealTimeMessageReceived(RealTimeMessage message) {
            // Messages are kept as objects, not event strings, so sender, reliability and bytes
            // can be checked.
            messages.add(message);
        }
    }

    /**
     * Connects a RoomPeer for the player to this server and registers it for closing in tearDown.
     */
    private RoomPeer peer(String player) throws Exception {
        RoomPeer peer = new RoomPeer(server, player);
        peers.add(peer);
        return peer;
    }

    /** Signs the player in on this device and runs until its service listens on the player's topic. */
    private RenlavelClient signIn(String email, String player) {
        RenlavelClient client = Device.gameClient();
        Device.signIn(client, email, "secret");
        assertTrue(Device.runUntil(() -> server.subscriptions("examplegame/" + player) == 1));
        return client;
    }
}
