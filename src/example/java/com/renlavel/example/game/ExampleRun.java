package com.renlavel.example.game;

import android.widget.TextView;
import android.widget.Toast;

import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.activities.VClientProfileEditScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Device;
import standin.GameServer;

/**
 * Runs the example game under Robolectric with the stand-in game server: seeds one account, starts the game, does
 * the user's part on the login screen that the library opens, and prints what the game and the user see.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer("examplegame").start();
        try {
            server.accounts.addPlayer("Ada Lovelace", "ada@example.com", "secret");
            // the host's settings (where the library finds the game's server and the push broker), and the system's
            // part: the game newly installed, its service bound when asked for
            Device.install(server);
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            VClientProfileEditScreenActivity screen = Device.openLoginScreen();
            System.out.println("Screen opened: " + screen.getClass().getSimpleName() + ", the login form");
            System.out.println("The user types ada@example.com and the password, and taps log in");
            Device.logIn(screen, "ada@example.com", "secret");
            if (!Device.runUntil(() -> game.client.isConnected())) {
                throw new AssertionError("the game was not connected");
            }
            Toast toast = ShadowToast.getLatestToast();
            System.out.println("Toast: " + ((TextView) toast.getView().findViewById(R.id.n_vg_id_achev_status)).getText()
                    + " " + ((TextView) toast.getView().findViewById(R.id.n_vg_id_achev_text)).getText());
        } finally {
            Device.uninstall();
            server.stop();
        }
    }
}
