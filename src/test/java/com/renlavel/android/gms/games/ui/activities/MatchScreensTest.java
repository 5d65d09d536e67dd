/*
 * Robolectric tests that drive the turn-based match screens against a GameServer. Each test starts
 * the server fresh, with two accounts, ada and bob, and installs it on the Device. One test fills
 * ada's inbox from both sides and accepts bob's invitation there. The other picks an opponent on
 * the selection screen and feeds that screen's result into createMatch. signIn switches players by
 * reinstalling the device, so a client from an earlier signIn is not used after the next one.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.VGamesService;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.renlavel.android.gms.games.ui.adapters.NotificationListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import standin.Device;
import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Device.await;

@RunWith(RobolectricTestRunner.class)
public class MatchScreensTest {

    /**
     * These fields are created anew in setUp for every test and released in tearDown.
     */
    private GameServer server;
    /**
     * Player ids returned by addPlayer; invitations, friends lists and getParticipantId all take
     * these ids rather than display names.
     */
    private String ada;
    private String bob;

    @Before
    public void setUp() throws Exception {
        server = new GameServer("examplegame").start();
        ada = server.accounts.addPlayer("Ada", "ada@example.com", "secret");
        bob = server.accounts.addPlayer("Bob", "bob@example.com", "secret");
        // The device is installed only after both accounts exist, and tearDown undoes this before
        // the server stops.
        Device.install(server);
    }

    @After
    public void tearDown() {
        // Teardown runs in the reverse order of setUp, so the device is removed before its server
        // goes away.
        Device.uninstall();
        server.stop();
    }

    @Test
    public void theInboxListsAnInvitationAndAMyTurnMatchInTheirSectionsAndAcceptHandsTheMatchBack() {
        RenlavelClient client = signIn("bob@example.com");
        TurnBasedMatch bobsMatch = await(Games.TurnBasedMultiplayer.createMatch(client,
                TurnBasedMatchConfig.builder().addInvitedPlayers(ada).build())).getMatch();
        // The second signIn reinstalls the device, so client now belongs to ada and bob's client
        // is dropped; the inbox below is ada's.
        client = signIn("ada@example.com");
        TurnBasedMatch adasMatch = await(Games.TurnBasedMultiplayer.createMatch(client,
                TurnBasedMatchConfig.builder().addInvitedPlayers(bob).build())).getMatch();

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        game.startActivity(Games.TurnBasedMultiplayer.getInboxIntent(client));
        VClientInboxActivity inbox = (VClientInboxActivity) Device.startNextActivity();
        Device.openLoginScreen();
        GridViewWithHeaderAndFooter grid = inbox.findViewById(R.id.n_vg_inbox_grid);
        assertTrue(Device.runUntil(() -> grid.getAdapter() != null));

        ListAdapter rows = grid.getAdapter();
        // There are two section headers, each followed by one row: bob's invitation to ada under
        // Invitations, then ada's own new match under My Turn.
        assertEquals(4, rows.getCount());
        assertEquals("Invitations", ((NotificationListItem) rows.getItem(0)).strHeadertext);
        assertEquals("Bob", ((NotificationListItem) rows.getItem(1)).mInvitation.getInviter().getDisplayName());
        assertEquals("My Turn", ((NotificationListItem) rows.getItem(2)).strHeadertext);
        assertEquals(adasMatch.getMatchId(), ((NotificationListItem) rows.getItem(3)).mTurnbasedMatch.getMatchId());
        // The accept button is inside the view built for position 1, which is bob's invitation
        // row.
        View invitationRow = rows.getView(1, null, grid);
        invitationRow.findViewById(R.id.n_vg_inbox_accept_btn).performClick();

        // Accepting finishes the inbox with RESULT_OK and the accepted match as its result, so its
        // id must be bob's match, and ada has no pending invitations left.
        assertTrue(Device.runUntil(inbox::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(inbox).getResultCode());
        TurnBasedMatch accepted = shadowOf(inbox).getResultIntent().getParcelableExtra("turn_based_match");
        assertEquals(bobsMatch.getMatchId(), accepted.getMatchId());
        assertEquals(0, await(Games.Invitations.loadInvitations(client)).getInvitations().getCount());
    }

    @Test
    public void theSelectOpponentsScreenGivesThePickedPlayerAndAnAutoMatchSlotForANewMatch() {
        server.accounts.friends(ada).add(bob);
        RenlavelClient client = signIn("ada@example.com");

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Asks for at least 1 and at most 2 opponents; request code 1 is not checked afterwards.
        game.startActivityForResult(Games.TurnBasedMultiplayer.getSelectOpponentsIntent(client, 1, 2), 1);
        VClientParticipantSelectionActivity screen = (VClientParticipantSelectionActivity) Device.startNextActivity();
        GridViewWithHeaderAndFooter grid = screen.findViewById(R.id.n_vg_id_invitation_list_grid);
        assertTrue(Device.runUntil(() -> grid.getAdapter() != null));
        ListAdapter rows = grid.getAdapter();
        // bob is ada's only friend, and the grid holds two rows; the test taps both, the second
        // serving as the auto-match slot the test name refers to.
        assertEquals(2, rows.getCount());
        rows.getView(0, null, grid).findViewById(R.id.n_vg_id_frnds_item_layout).performClick();
        rows.getView(1, null, grid).findViewById(R.id.n_vg_id_frnds_item_layout).performClick();
        screen.findViewById(R.id.n_vg_id_invitation_play_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent picked = shadowOf(screen).getResultIntent();
        // Only bob comes back under players; the auto-match choice travels separately in the min
        // and max extras.
        assertEquals(Collections.singletonList(bob), picked.getStringArrayListExtra("players"));
        Bundle criteria = new Bundle();
        // Both extras default to 0 when absent, which would create a match with no auto-match slot
        // and fail the slot assertion below.
        criteria.putInt("min_automatch_players", picked.getIntExtra("min_automatch_players", 0));
        criteria.putInt("max_automatch_players", picked.getIntExtra("max_automatch_players", 0));
        ArrayList<String> players = picked.getStringArrayListExtra("players");
        TurnBasedMatch match = await(Games.TurnBasedMultiplayer.createMatch(client, TurnBasedMatchConfig.builder()
                .addInvitedPlayers(players.toArray(new String[0])).setAutoMatchCriteria(criteria).build())).getMatch();
        // One invited player plus one auto-match slot leaves exactly one slot open on the new
        // match.
        assertEquals(1, match.getAvailableAutoMatchSlots());
        assertEquals(1, match.getParticipantStatus(match.getParticipantId(bob)));
    }

    /** Signs the player in on a device of its own (the one before gives way to it) and gives the game's client. */
    private static RenlavelClient signIn(String email) {
        // freshInstall comes first so that gameClient returns the client of the new device, not
        // the previous one.
        Device.freshInstall();
        RenlavelClient client = Device.gameClient();
        Device.signIn(client, email, "secret");
        return client;
    }
}
