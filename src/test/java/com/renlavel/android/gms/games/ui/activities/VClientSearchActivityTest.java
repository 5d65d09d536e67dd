/*
 * Robolectric tests cover the player search screen, VClientSearchActivity, with Ada signed in, Bob
 * on her friends list and Cyril recorded as someone she played with. The grid first loads two
 * players. Typing in the search field filters the grid at once, and the add button on a row sends
 * a friend request that the server's friends list must reflect.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.R;
import com.renlavel.localization.TextConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Device;
import standin.GameServer;
import standin.PlayersArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VClientSearchActivityTest {

    private GameServer server;
    private String ada;
    private String cyril;
    private RenlavelClient client;

    @Before
    public void setUp() throws Exception {
        server = new GameServer("examplegame").start();
        ada = server.accounts.addPlayer("Ada", "ada@example.com", "secret");
        String bob = server.accounts.addPlayer("Bob", "bob@example.com", "pw");
        cyril = server.accounts.addPlayer("Cyril", "cyril@example.com", "pw");
        // Bob is already a friend and Cyril has only played with Ada; the initial grid must hold
        // two players.
        server.accounts.friends(ada).add(bob);
        server.area(PlayersArea.class).playedWith(ada, cyril);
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
    public void filtersThePlayersByTheTypedNameAndAddsAFriend() {
        VClientSearchActivity screen = Robolectric.buildActivity(VClientSearchActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.n_vg_id_search_list_grid);
        assertTrue(Device.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));

        ((EditText) screen.findViewById(R.id.inputSearch)).setText("cyr");
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Cyril", ((Player) grid.getAdapter().getItem(0)).getDisplayName());

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.vg_id_button1).performClick();
        // The new friend must appear both in the client's friends list and in the server's record.
        assertTrue(Device.runUntil(() -> Games.Players.getFriendsList(client, ada).contains(cyril)));
        assertTrue(server.accounts.friends(ada).contains(cyril));
    }

    @Test
    public void aNameThatMatchesNoOneShowsTheNoPlayersText() {
        VClientSearchActivity screen = Robolectric.buildActivity(VClientSearchActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.n_vg_id_search_list_grid);
        assertTrue(Device.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));

        ((EditText) screen.findViewById(R.id.inputSearch)).setText("zed");
        // When no name matches, the grid is hidden and the no-data layout shows the "no players"
        // text.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.n_vg_no_data_layout).getVisibility());
        assertEquals(TextConstants.M_Player_Search_Screen_NO_PLAYERS_AVAIL,
                ((TextView) screen.findViewById(R.id.n_vg_no_player_text)).getText().toString());
    }
}
