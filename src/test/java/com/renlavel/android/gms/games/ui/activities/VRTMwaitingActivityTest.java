/*
 * Drives the real-time waiting room screen from both sides: Ada's game uses the library, and Bob's
 * device is a RoomPeer that talks straight to the local GameServer. Each test first has Ada create
 * a room inviting Bob and waits until her device is subscribed to that room's status. It then
 * opens the screen through the intent the library builds, lets Bob join with the invitation id he
 * was sent, and checks the rows and the Play button. `open` starts the screen for a result from a
 * plain host activity, so the first test can read the room the screen hands back.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.multiplayer.realtime.Room;
import com.renlavel.android.gms.games.multiplayer.realtime.RoomConfig;
import com.renlavel.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.Device;
import standin.GameServer;
import standin.RoomPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ada's game (the library) opens the waiting room of the room it made; Bob's device (a RoomPeer) joins it. */
@RunWith(RobolectricTestRunner.class)
public class VRTMwaitingActivityTest {

    private GameServer server;
    private String ada;
    private String bob;
    private RoomPeer bobsDevice;

    @Before
    public void setUp() throws Exception {
        // Both players must exist before the device is installed and before Bob's peer is created
        // for his id.
        server = new GameServer("examplegame").start();
        ada = server.accounts.addPlayer("Ada", "ada@example.com", "secret");
        bob = server.accounts.addPlayer("Bob", "bob@example.com", "secret");
        Device.install(server);
        // Bob's peer is separate from the installed game client, so the room sees two devices
        // while only Ada's device runs the library.
        bobsDevice = new RoomPeer(server, bob);
    }

    @After
    public void tearDown() {
        bobsDevice.close();
        Device.uninstall();
        server.stop();
    }

    @Test
    public void playIsEnabledOnceTheMinimumHaveJoinedAndHandsTheRoomBack() throws Exception {
        RenlavelClient client = Device.gameClient();
        Device.signIn(client, "ada@example.com", "secret");
        Room room = createRoomInvitingBob(client);

        // The last argument is 2, and Play stays disabled until that many participants have
        // joined: at first only Ada has joined.
        VRTMwaitingActivity screen = open(Games.RealTimeMultiplayer.getWaitingRoomIntent(client, room, 2));
        Button play = screen.findViewById(R.id.n_vg_id_waitingroom_play_btn);
        GridViewWithHeaderAndFooter grid = screen.findViewById(R.id.n_vg_id_waitingroom_list_grid);
        assertFalse(play.isEnabled());
        assertEquals("Ada Joined, Bob Invited", rows(grid));

        // Bob's join goes through the server, so the button is polled until it turns on instead of
        // being checked right away.
        joinAsBob();
        assertTrue(Device.runUntil(play::isEnabled));
        assertEquals("Ada Joined, Bob Joined", rows(grid));
        // Play finishes the screen with RESULT_OK and puts the room in the result's "room" extra,
        // where Bob's participant status reads 2.
        play.performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Room handedBack = shadowOf(screen).getResultIntent().getParcelableExtra("room");
        assertEquals(2, handedBack.getParticipantStatus(handedBack.getParticipantId(bob)));
    }

    @Test
    public void startedWithoutARoomItShowsTheFirstRoomItHearsOf() throws Exception {
        RenlavelClient client = Device.gameClient();
        Device.signIn(client, "ada@example.com", "secret");
        createRoomInvitingBob(client);

        // A null room makes the screen wait for the first room it hears about, which here is the
        // room created just before.
        VRTMwaitingActivity screen = open(Games.RealTimeMultiplayer.getWaitingRoomIntent(client, null, 2));
        joinAsBob();

        GridViewWithHeaderAndFooter grid = screen.findViewById(R.id.n_vg_id_waitingroom_list_grid);
        // The adapter can still be null before that first room arrives, so the wait checks for
        // null before it counts rows.
        assertTrue(Device.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        assertTrue(((Button) screen.findViewById(R.id.n_vg_id_waitingroom_play_btn)).isEnabled());
    }

    /** Ada's game creates a room inviting Bob, and runs until her device is in it. */
    private Room createRoomInvitingBob(RenlavelClient client) {
        // The room arrives on a callback from another thread, so an AtomicReference carries it
        // back to the test thread.
        AtomicReference<Room> created = new AtomicReference<>();
        Games.RealTimeMultiplayer.create(client, RoomConfig.builder(new RoomUpdateListener() {
            @Override
            public void onRoomCreated(int status, Room room) {
                created.set(room);
            }

            @Override
            public void onJoinedRoom(int status, Room room) {
            }

            @Override
            public void onLeftRoom(int status, String roomId) {
            }

            @Override
            public void onRoomConnected(int status, Room room) {
            }
        }).addPlayersToInvite(bob).build());
        // Creation is only complete once Ada's device has exactly one subscription on the room's
        // status topic. Without this wait the waiting room could open before any status update can
        // reach it.
        assertTrue(Device.runUntil(() -> created.get() != null
                && server.subscriptions("rtm/" + created.get().getRoomId() + "/status") == 1));
        return created.get();
    }

    private void joinAsBob() throws Exception {
        // Bob's peer first has to receive the message filed under 4, because the join request
        // needs the invitation id inside it.
        assertTrue(Device.runUntil(() -> bobsDevice.heard(4) != null));
        bobsDevice.request(new JSONObject().put("action", "joinroom")
                .put("invitationid", bobsDevice.heard(4).getJSONObject("invitation").getString("invitationid")));
    }

    /** Starts the screen as the game does, and runs until it has connected. */
    private static VRTMwaitingActivity open(Intent intent) {
        // A plain activity hosts the start-for-result, so the screen has a caller and its result
        // code and intent can be read through the shadow.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        game.startActivityForResult(intent, 1);
        VRTMwaitingActivity screen = (VRTMwaitingActivity) Device.startNextActivity();
        View progress = screen.findViewById(R.id.progressloading_layout);
        // The progress layout is hidden once the screen has connected, so a returned screen is
        // already showing the room's rows.
        assertTrue(Device.runUntil(() -> progress.getVisibility() == View.GONE));
        return screen;
    }

    /** The rows shown: each participant's name and status. */
    private static String rows(GridViewWithHeaderAndFooter grid) {
        ListAdapter rows = grid.getAdapter();
        StringBuilder shown = new StringBuilder();
        // Each row is built fresh and read as "name status", and rows are joined with ", ", for
        // example "Ada Joined, Bob Invited".
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, grid);
            shown.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.n_vg_id_participant_name)).getText())
                    .append(" ").append(((TextView) row.findViewById(R.id.n_vg_id_participant_status)).getText());
        }
        return shown.toString();
    }
}
