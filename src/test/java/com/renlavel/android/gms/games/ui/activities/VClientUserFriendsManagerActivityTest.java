/*
 * Checks the friends screen against a local GameServer on which Ada has two friends, Bob and
 * Cyril. setUp registers the three players and links the friendships before the device signs Ada
 * in, so the server already holds the list the screen is opened with. The one test opens the
 * screen with Ada's Player and a JSON array of friend ids. It then waits for both rows, removes
 * Bob through his cell's button and opens his profile from the same cell.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.Device;
import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VClientUserFriendsManagerActivityTest {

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
        // Only Ada's list gets entries, so she has two friends here and Bob and Cyril have none.
        server.accounts.friends(ada).addAll(Arrays.asList(bob, cyril));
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
    public void listsThePlayersFriendsAndRemovesOneOrOpensItsProfile() {
        Player me = Games.Players.getCurrentPlayer(client);
        // The friends extra is a JSON array of player ids serialized to a string, for example
        // ["<bob id>","<cyril id>"], not Player objects.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VClientUserFriendsManagerActivity.class)
                .putExtra("player", me).putExtra("friends", new JSONArray(Arrays.asList(bob, cyril)).toString());
        VClientUserFriendsManagerActivity screen = Robolectric.buildActivity(VClientUserFriendsManagerActivity.class, intent)
                .setup().get();
        GridView grid = screen.findViewById(R.id.n_vg_id_search_list_grid);
        // The rows fill in after the screen starts, so the test runs the device until both players
        // are present before reading the title or the items.
        assertTrue(Device.runUntil(() -> grid.getAdapter().getCount() == 2));
        assertEquals("Ada Friends", ((TextView) screen.findViewById(R.id.n_friends_textview)).getText().toString());
        assertEquals("Bob", ((Player) grid.getAdapter().getItem(0)).getDisplayName());
        assertEquals("Cyril", ((Player) grid.getAdapter().getItem(1)).getDisplayName());

        // A cell built with no view to recycle has its own click handlers, so clicks on it act
        // like clicks on the shown row.
        View bobCell = grid.getAdapter().getView(0, null, grid);
        ImageView button = bobCell.findViewById(R.id.vg_id_button1);
        assertEquals(R.drawable.vg_remove_frnd_1, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The click must both reach the server and change the icon: the client's list, the
        // server's record and the drawable are each checked afterwards.
        button.performClick();
        assertTrue(Device.runUntil(() -> !Games.Players.getFriendsList(client, ada).contains(bob)));
        assertFalse(server.accounts.friends(ada).contains(bob));
        assertEquals(R.drawable.vg_add_frnd_1, shadowOf(button.getDrawable()).getCreatedFromResId());

        // The whole-cell click starts the profile screen, and the test reads that start from the
        // application's started-activity queue.
        bobCell.findViewById(R.id.mainlayout).performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VClientUserProfileScreenActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, ((Player) profile.getParcelableExtra("playerdata")).getPlayerId());
    }
}
