/*
 * Covers the push side of the library: token refresh, invitations, challenges and messages that
 * are not JSON, each reaching the library's messaging service as a push message. An MQTT client
 * subscribes to Bob's topic on the server's broker and gathers every payload in forBob. `push`
 * then feeds a payload to the messaging service as the push service would. Ada acts through a
 * RoomPeer, so invitations and challenges come from server traffic. The tests check the
 * notifications shown, what a registered listener hears, what the game receives on connect, and
 * that the static app listener is cleared after each test.
 */
package com.tornero.push.tppoosh.firebase;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.multiplayer.Invitation;
import com.renlavel.localization.TextConstants;
import com.tornero.push.tppoosh.adapters.PCustomAdapter;
import com.tornero.push.tppoosh.utils.VTPServiceManager;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.ChallengesArea;
import standin.Device;
import standin.GameServer;
import standin.RoomPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push service is played here: what the server sends to Bob's topic while his game is away, it carries to his
 * device as a push message ({"msg": the text}), through the library's messaging service as the push service calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private GameServer server;
    private String ada;
    private String bob;
    private RoomPeer adasDevice;
    private MqttClient pushService;
    private final List<String> forBob = new CopyOnWriteArrayList<>();
    private Application app;
    private ShadowNotificationManager shown;

    @Before
    public void setUp() throws Exception {
        server = new GameServer("examplegame").start();
        ada = server.accounts.addPlayer("Ada", "ada@example.com", "secret");
        bob = server.accounts.addPlayer("Bob", "bob@example.com", "secret");
        Device.install(server);
        pushService = new MqttClient("tcp://127.0.0.1:" + server.brokerPort(), "push-service", new MemoryPersistence());
        pushService.connect();
        // The MQTT callback runs on another thread, so payloads go into a CopyOnWriteArrayList
        // that the test thread can read while it waits.
        pushService.subscribe("examplegame/" + bob, 0, (topic, message) ->
                forBob.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
        adasDevice = new RoomPeer(server, ada);
        app = RuntimeEnvironment.getApplication();
        shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        // msglistener is static, so clearing it keeps one test's listener from hearing the next
        // test's messages.
        VTPServiceManager.msglistener = null;
        adasDevice.close();
        pushService.disconnect();
        pushService.close();
        Device.uninstall();
        server.stop();
    }

    @Test
    public void aTokenRefreshedBeforeSignInReachesTheServerAfterConnectAndIsCleared() {
        FirebaseInstanceId.getInstance().setToken("token-1");
        Robolectric.setupService(VMFirebaseInstanceIdService.class).onTokenRefresh();
        // Before sign-in the token cannot reach the server, so Bob's record has an empty fcm
        // value.
        assertEquals("", server.accounts.record(bob).optString("fcm"));

        Device.signIn(Device.gameClient(), "bob@example.com", "secret");

        // After connecting, the token held from before sign-in is sent and the stored copy under
        // FCM_TOKEN is set to "", so it is not sent again.
        assertTrue(Device.runUntil(() -> "token-1".equals(server.accounts.record(bob).optString("fcm"))
                && "".equals(app.getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE).getString("token", null))));
    }

    @Test
    public void anInvitationWithNoListenerIsANotificationWhoseAcceptOpensTheGameWhichGetsIt() throws Exception {
        // Two invitations make two notifications, which also shows a second one does not replace
        // the first.
        invite();
        invite();
        push(forBob.get(0));
        push(forBob.get(1));
        assertTrue(Device.runUntil(() -> shown.size() == 2));

        // the user taps Accept on each: each tap opens the game once
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Each notification's expanded view is inflated so its Accept button can be clicked the
        // way the user would.
        for (Notification notification : shown.getAllNotifications()) {
            View expanded = notification.bigContentView.apply(app, new FrameLayout(app));
            assertEquals("Ada", ((TextView) expanded.findViewById(R.id.invitername)).getText().toString());
            expanded.findViewById(R.id.notif_accept).performClick();
            assertTrue(Device.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
            assertEquals(launch.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
            // After taking the one launch from the queue, nothing else was started, so a single
            // tap opens the game once.
            assertNull(shadowOf(app).getNextStartedActivity());
        }

        AtomicReference<Bundle> connected = new AtomicReference<>();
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
        // The bundle passed to onConnected carries the later of the two invitations, matched by
        // the invitation id in the second payload.
        Invitation invitation = connected.get().getParcelable("invitation");
        assertEquals(new JSONObject(forBob.get(1)).getJSONObject("invitation").getString("invitationid"),
                invitation.getInvitationId());
        assertEquals(adasDevice.participantId(), invitation.getInviter().getParticipantId());
    }

    @Test
    public void anInvitationReachesARegisteredListenerOnceAndNoNotification() throws Exception {
        invite();
        RenlavelClient client = Device.gameClient();
        Device.signIn(client, "bob@example.com", "secret");
        List<Invitation> heard = new CopyOnWriteArrayList<>();
        Games.Invitations.registerInvitationListener(client, heard::add);

        push(forBob.get(0));

        assertTrue(Device.runUntil(() -> heard.size() > 0));
        // Idling the main looper runs any delivery still queued, so the count of 1 shows the
        // listener is not called twice.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        assertEquals("Ada", heard.get(0).getInviter().getDisplayName());
        assertEquals(0, shown.size());
        Games.Invitations.unregisterInvitationListener(client);
    }

    @Test
    public void aChallengeShowsTheChallengeNotification() throws Exception {
        // Adding the challenge makes the server send one message to Bob's topic, and the test
        // waits for it before pushing it.
        server.area(ChallengesArea.class).addChallenge(ada, bob, "lb-high", 1, 500);
        assertTrue(Device.runUntil(() -> forBob.size() == 1));

        push(forBob.get(0));

        assertTrue(Device.runUntil(() -> shown.size() == 1));
        Notification notification = shown.getAllNotifications().get(0);
        assertEquals("Example Game", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text is the challenger's name, the localized "challenged you" phrase and the game
        // name, joined by spaces.
        assertEquals("Ada " + TextConstants.M_Notifications_CHALLENGED_YOU + " Example Game",
                notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aMessageThatIsNotJsonReachesTheAppsListenerAndIsDroppedByTheLibrary() throws Exception {
        List<String> appHeard = new CopyOnWriteArrayList<>();
        // The anonymous adapter overrides every callback, and only the text form of
        // onMessageReceived records anything, with its provider prefixed.
        VTPServiceManager.msglistener = new PCustomAdapter() {
            public void onMessagingServiceCreated(String provider) {
            }

            public void onTokenServiceCreated(String provider) {
            }

            public void onTokenUpdate(String provider, String token) {
            }

            public void onMessageReceived(String provider, String msg) {
                appHeard.add(provider + ": " + msg);
            }

            public void onMessageReceived(String provider, byte[] msg) {
            }
        };

        push("see you at eight");

        // The app's listener gets the raw text straight away with provider "Firebase", before the
        // main looper has run.
        assertEquals(Collections.singletonList("Firebase: see you at eight"), appHeard);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown.size());
        // A payload that is not JSON leaves no notification and writes nothing to the VGMS
        // preferences.
        assertTrue(app.getSharedPreferences("VGMS", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    /** Ada invites Bob to a new room; runs until the server has sent the invitation to Bob's topic. */
    private void invite() throws Exception {
        // Counting first makes the wait end on this invitation's message and not on one from an
        // earlier call.
        int before = forBob.size();
        adasDevice.request(new JSONObject().put("action", "createroom").put("invitedPlayerIds", new JSONArray().put(bob)));
        assertTrue(Device.runUntil(() -> forBob.size() == before + 1));
    }

    /** The push service hands a message to the app's messaging service. */
    private static void push(String msg) {
        // A new service instance is set up for each push, and the payload sits under the "msg"
        // key, as the push service sends it.
        Robolectric.setupService(VMFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("msg", msg)));
    }
}
