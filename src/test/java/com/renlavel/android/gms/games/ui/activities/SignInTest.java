/*
 * Robolectric tests drive the sign-in screen, VClientProfileEditScreenActivity, against a
 * GameServer that each test starts with one account, Ada. A test connects a client, opens the
 * screen through Device.openLoginScreen, and fills and clicks its views. It then waits with
 * Device.runUntil for the asynchronous answer before checking the client, the screen's views and
 * the server's account records. setUp must finish before any Device call, because Device.install
 * binds Device to that server; tearDown undoes this before stopping the server.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.GamesMetadata;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.R;
import com.renlavel.localization.TextConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import standin.Device;
import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private GameServer server;
    /**
     * Holds the player id that addPlayer returns, so the tests can compare it with the id the
     * client reports after sign-in.
     */
    private String ada;

    @Before
    public void setUp() throws Exception {
        server = new GameServer("examplegame").start();
        ada = server.accounts.addPlayer("Ada", "ada@example.com", "secret");
        // Every Device call in the tests, from gameClient to logIn, depends on this binding to the
        // running server.
        Device.install(server);
    }

    @After
    public void tearDown() {
        // If the GameServer constructor or start throws in setUp, the field stays null, and this
        // check skips an uninstall and stop that have nothing to act on.
        if (server != null) {
            Device.uninstall();
            server.stop();
        }
    }

    @Test
    public void connectFromTheGameOpensTheLoginScreenAndSignsThePlayerIn() {
        // The callback can only write to an effectively final holder, so the bundle goes into an
        // AtomicReference. The wait below only succeeds if onConnected is given a non-null hint.
        AtomicReference<Bundle> connected = new AtomicReference<>();
        // A plain Activity plays the game that owns the client.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        RenlavelClient client = new RenlavelClient.Builder(game).addConnectionCallbacks(new RenlavelClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle hint) {
                connected.set(hint);
            }

            @Override
            public void onConnectionSuspended(int cause) {
            }
        }).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();

        client.connect();
        VClientProfileEditScreenActivity screen = Device.openLoginScreen();
        // Child 0 of the flipper is the login page, shown first here and shown again after a
        // registration succeeds.
        assertEquals(0, ((ViewFlipper) screen.findViewById(R.id.viewFlipper)).getDisplayedChild());
        Device.logIn(screen, "ada@example.com", "secret");

        assertTrue(Device.runUntil(() -> connected.get() != null));
        assertTrue(client.isConnected());
        // A successful login closes the screen, and the game gets control back.
        assertTrue(screen.isFinishing());
        Player player = Games.Players.getCurrentPlayer(client);
        assertEquals(ada, player.getPlayerId());
        assertEquals("Ada", player.getDisplayName());
        assertEquals("examplegame", Games.GamesMetadata.getCurrentGame(client).getApplicationId());
        // The toast shown after sign-in carries the display name in its n_vg_id_achev_text view.
        assertEquals("Ada", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.n_vg_id_achev_text)).getText());
    }

    @Test
    public void anAwaitedGameLoadGivesTheServersGame() {
        // connect is never called on this client, so the test relies on loadGame answering without
        // a sign-in; status code 0 means success.
        GamesMetadata.LoadGamesResult loaded = Games.GamesMetadata.loadGame(Device.gameClient()).await();
        assertEquals(0, loaded.getStatus().getStatusCode());
        assertEquals("examplegame", loaded.getGames().get(0).getApplicationId());
    }

    @Test
    public void aNewAccountIsRegisteredAndThenSignsIn() {
        RenlavelClient client = Device.gameClient();
        client.connect();
        VClientProfileEditScreenActivity screen = Device.openLoginScreen();
        // This click switches the flipper to the registration page, whose fields are then read
        // from reg_main_screen.
        screen.findViewById(R.id.login_donthaveaccount).performClick();
        View page = screen.findViewById(R.id.reg_main_screen);
        ((EditText) page.findViewById(R.id.view_username)).setText("Grace");
        ((EditText) page.findViewById(R.id.view_useremail)).setText("grace@example.com");
        ((EditText) page.findViewById(R.id.view_userepwd)).setText("cobol");
        ((EditText) page.findViewById(R.id.view_usereconfirmpwd)).setText("cobol");
        page.findViewById(R.id.view_submit).performClick();
        ViewFlipper flipper = screen.findViewById(R.id.viewFlipper);
        // When registration succeeds, the flipper returns to the login page (child 0). That change
        // is the only signal on screen, so the test waits for it before reading the server's
        // record.
        assertTrue(Device.runUntil(() -> flipper.getDisplayedChild() == 0));
        assertEquals("Grace", server.accounts.record(server.accounts.find("grace@example.com", "")).optString("name"));

        // Registering does not sign the player in; a separate login with the new credentials is
        // still needed.
        Device.logIn(screen, "grace@example.com", "cobol");
        assertTrue(Device.runUntil(client::isConnected));
        assertEquals("Grace", Games.Players.getCurrentPlayer(client).getDisplayName());
    }

    @Test
    public void refusalsShowTheServersMessageAsAnAlertAndDoNotConnect() {
        AtomicReference<ConnectionResult> failed = new AtomicReference<>();
        RenlavelClient client = Device.gameClient();
        // Stores any ConnectionResult the client reports. The last check of this test expects
        // none, so a refusal shown on screen is not reported as a connection failure.
        client.registerConnectionFailedListener(failed::set);
        client.connect();
        VClientProfileEditScreenActivity screen = Device.openLoginScreen();

        Device.logIn(screen, "ada@example.com", "wrong");
        LinearLayout loginMessage = screen.findViewById(R.id.errormsg);
        // Messages are added as child views of the errormsg layout, so the server's text is read
        // from the first child once one appears.
        assertTrue(Device.runUntil(() -> loginMessage.getChildCount() > 0));
        assertEquals("Wrong password", ((TextView) loginMessage.getChildAt(0)).getText().toString());
        assertFalse(client.isConnected());
        // The screen stays open after a refusal so the player can try again.
        assertFalse(screen.isFinishing());

        // registering an e-mail that has an account already
        screen.findViewById(R.id.login_donthaveaccount).performClick();
        View page = screen.findViewById(R.id.reg_main_screen);
        ((EditText) page.findViewById(R.id.view_username)).setText("Ada Two");
        ((EditText) page.findViewById(R.id.view_useremail)).setText("ada@example.com");
        ((EditText) page.findViewById(R.id.view_userepwd)).setText("pw");
        ((EditText) page.findViewById(R.id.view_usereconfirmpwd)).setText("pw");
        page.findViewById(R.id.view_submit).performClick();
        // The registration page has its own errormsg layout, which is why it is found through the
        // page and not the screen.
        LinearLayout regMessage = page.findViewById(R.id.errormsg);
        assertTrue(Device.runUntil(() -> regMessage.getChildCount() > 0));
        TextView bar = (TextView) regMessage.getChildAt(0);
        assertEquals("An account with this e-mail or phone number exists already", bar.getText().toString());
        // The message bar's background must be the alert colour from resources, read as a
        // ColorDrawable.
        assertEquals(screen.getColor(R.color.alert), ((ColorDrawable) bar.getBackground()).getColor());
        assertFalse(client.isConnected());
        assertTrue(failed.get() == null);
    }

    @Test
    public void anEmptyEmailIsRefusedOnTheScreenWithoutARequest() {
        RenlavelClient client = Device.gameClient();
        client.connect();
        VClientProfileEditScreenActivity screen = Device.openLoginScreen();
        ((EditText) screen.findViewById(R.id.login_pwd)).setText("secret");
        screen.findViewById(R.id.login_loginbtn).performClick();

        LinearLayout message = screen.findViewById(R.id.errormsg);
        // The validation message is already there without any wait, and the progress view stays
        // GONE. Together they show the check happens on the screen before any request starts.
        assertEquals(TextConstants.M_Login_Screen_EDITTXT_ENTER_VALID_EMAIL, ((TextView) message.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.login_progressloading).getVisibility());
    }

    @Test
    public void forgotPasswordAnswersForAKnownAccountOnly() {
        RenlavelClient client = Device.gameClient();
        client.connect();
        VClientProfileEditScreenActivity screen = Device.openLoginScreen();
        // This click opens the forgot-password page, with its own e-mail field and message layout.
        screen.findViewById(R.id.login_forgotpwd).performClick();
        EditText email = screen.findViewById(R.id.view_forgotemail);
        LinearLayout message = screen.findViewById(R.id.errormsg_forgot);

        email.setText("nobody@example.com");
        screen.findViewById(R.id.view_forgotsubmit).performClick();
        assertTrue(Device.runUntil(() -> message.getChildCount() > 0));
        assertEquals("No account with this e-mail or phone number", ((TextView) message.getChildAt(0)).getText().toString());

        email.setText("ada@example.com");
        screen.findViewById(R.id.view_forgotsubmit).performClick();
        // Child 0 is read again, so the check-e-mail text must replace the earlier "No account"
        // message rather than be added after it.
        assertTrue(Device.runUntil(() -> TextConstants.M_Login_Screen_FORGOT_PWD_CHECK_EMAIL
                .equals(((TextView) message.getChildAt(0)).getText().toString())));
        // After a known address is accepted, the e-mail field is cleared.
        assertEquals("", email.getText().toString());
        // Asking for a password reset does not sign the player in.
        assertFalse(client.isConnected());
    }

    @Test
    public void aGuestNamesHimselfAndIsSignedIn() {
        RenlavelClient client = Device.gameClient();
        client.connect();
        VClientProfileEditScreenActivity screen = Device.openLoginScreen();
        // Choosing guest leads to flipper child 3, the edit-info page where the guest enters a
        // name.
        screen.findViewById(R.id.login_as_guest).performClick();
        ViewFlipper flipper = screen.findViewById(R.id.viewFlipper);
        assertTrue(Device.runUntil(() -> flipper.getDisplayedChild() == 3));
        View page = screen.findViewById(R.id.editinfo_main_screen);
        ((EditText) page.findViewById(R.id.view_username)).setText("Player One");
        page.findViewById(R.id.view_submit).performClick();

        assertTrue(Device.runUntil(client::isConnected));
        Player guest = Games.Players.getCurrentPlayer(client);
        assertEquals("Player One", guest.getDisplayName());
        // The name typed on the guest page is saved on the server under the new player's id.
        assertEquals("Player One", server.accounts.record(guest.getPlayerId()).optString("name"));
    }

    @Test
    public void theDeviceOffersItsAccountsAndThePickedOneIsLockedIn() {
        // One sign-in followed by Device.freshInstall sets up the case this test needs: the next
        // login screen opens on flipper child 4 instead of the login page.
        Device.signIn(Device.gameClient(), "ada@example.com", "secret");
        Device.freshInstall();

        RenlavelClient client = Device.gameClient();
        client.connect();
        VClientProfileEditScreenActivity screen = Device.openLoginScreen();
        assertEquals(4, ((ViewFlipper) screen.findViewById(R.id.viewFlipper)).getDisplayedChild());
        Device.logIn(screen, "ada@example.com", "secret");
        EditText email = screen.findViewById(R.id.login_emailid);
        assertEquals("ada@example.com", email.getText().toString());
        // The chosen account's e-mail is locked in: the field is disabled and its text is drawn in
        // opaque grey (0xFF757575).
        assertFalse(email.isEnabled());
        assertEquals(0xFF757575, email.getCurrentTextColor());
        assertTrue(Device.runUntil(client::isConnected));
        assertEquals(ada, Games.Players.getCurrentPlayerId(client));
    }

    @Test
    public void theUpdateFormWithNoPlayerSignedInReturnsAFailure() {
        Device.gameClient().connect();
        // The "update" action asks the screen to edit a signed-in player's profile. connect was
        // called, but no one signed in.
        Intent update = new Intent(RuntimeEnvironment.getApplication(), VClientProfileEditScreenActivity.class)
                .putExtra("action", "update");
        VClientProfileEditScreenActivity screen = Robolectric.buildActivity(VClientProfileEditScreenActivity.class, update).setup().get();

        assertTrue(screen.isFinishing());
        // With no player, the screen finishes at once with result code 4000 and a status extra of
        // "fail".
        assertEquals(4000, shadowOf(screen).getResultCode());
        assertEquals("fail", shadowOf(screen).getResultIntent().getStringExtra("status"));
    }
}
