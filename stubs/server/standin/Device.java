/*
 * Stand-in for the device's system part, which Robolectric does not play by itself: it runs the main looper until
 * an answer has arrived, switches the network on and off, binds the library's service as the system binds a bound
 * service, starts the activities the app asks for, clears the app's data as a new install has none, trusts the
 * stand-in server's certificate as its trust store would, and plays the user's part on the library's login screen.
 * Used by the tests and the example.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.VGamesService;
import com.renlavel.android.gms.common.VSqliteHelper;
import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.internal.api.PlayersImpl;
import com.renlavel.android.gms.games.ui.activities.VClientProfileEditScreenActivity;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import static org.robolectric.Shadows.shadowOf;

public final class Device {

    private Device() {
    }

    /** Runs the main looper until done holds, for at most 20 seconds; says whether it came to hold. */
    public static boolean runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper until the pending result is in, and gives it. */
    public static <R> R await(PendingResult<R> pending) {
        AtomicReference<R> result = new AtomicReference<>();
        pending.setResultCallback(result::set);
        if (!runUntil(() -> result.get() != null)) {
            throw new IllegalStateException("no result");
        }
        return result.get();
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (online) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        } else {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    private static VGamesService service;

    /**
     * A new install of the host game on this device, pointed at the stand-in server as a host sets its settings:
     * the game server's, the push lookup's and the fallback broker's addresses, no app data left, and the library's
     * service ready to bind. The device trusts the stand-in's certificate as a device trusts its real game server's,
     * for the connections that set no trust of their own (pictures, language packs).
     */
    public static VGamesService install(GameServer server) {
        VGameUtils.serverURL = server.url();
        VGamesService.apiURL = server.pushLookupUrl();
        VGamesService.fallbackBrokerHost = "127.0.0.1";
        VGamesService.fallbackBrokerPort = String.valueOf(server.brokerPort());
        freshInstall();
        try {
            // Paho keeps the back-off of its automatic reconnect in one static field for all the JVM's clients, so a
            // client of an earlier test that never reconnected would slow this one's: a new process starts it anew
            Field delay = MqttAsyncClient.class.getDeclaredField("reconnectDelay");
            delay.setAccessible(true);
            delay.setInt(null, 1000);
            HttpsURLConnection.setDefaultSSLSocketFactory(deviceTrust());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        service = bindGamesService();
        return service;
    }

    /** The device's trust store with the server's certificate (src/main/assets/admca.pem) in it. */
    private static SSLSocketFactory deviceTrust() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        try (InputStream in = new FileInputStream("src/main/assets/admca.pem")) {
            keyStore.setCertificateEntry("standin", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        return ssl.getSocketFactory();
    }

    /** Stops the service that install bound, as the system does when the app goes, so that it stops reconnecting. */
    public static void uninstall() {
        if (service != null) {
            service.onDestroy();
            service = null;
        }
    }

    /** Creates VGamesService and hands it to every later bindService for it, as the system does for a bound service. */
    public static VGamesService bindGamesService() {
        Application app = RuntimeEnvironment.getApplication();
        VGamesService service = Robolectric.setupService(VGamesService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VGamesService.class),
                service.onBind(new Intent(app, VGamesService.class)));
        return service;
    }

    /**
     * Clears the app's data, as on a new install: the library's database (with the signed-in player and the accounts
     * offered on the login screen) and the player it holds in memory. Then the next connect() signs in anew.
     */
    public static void freshInstall() {
        VSqliteHelper db = VGameUtils.getSqliteInstance();
        if (db != null) {
            Games.Players.getFriendsList(null, "").clear();
            File file = new File(db.getWritableDatabase().getPath());
            db.close();
            SQLiteDatabase.deleteDatabase(file);
        }
        ((PlayersImpl) Games.Players).resetcurrentPlayer();
    }

    /** A client built as a game builds it, from the game's own activity (one that is none of the library's screens). */
    public static RenlavelClient gameClient() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        return new RenlavelClient.Builder(game).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
    }

    /** Starts, as the system does, the activity the app asked for last (an implicit intent resolved), or gives null. */
    public static Activity startNextActivity() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        try {
            return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the login screen that connect() asked for and runs until it shows its first page (the login form or the
     * accounts to choose from), or has finished because a player was signed in on this device already.
     */
    public static VClientProfileEditScreenActivity openLoginScreen() {
        VClientProfileEditScreenActivity screen = (VClientProfileEditScreenActivity) startNextActivity();
        ViewFlipper flipper = screen.findViewById(R.id.viewFlipper);
        runUntil(() -> screen.isFinishing() || flipper.getVisibility() == View.VISIBLE);
        return screen;
    }

    /**
     * The user's part on the login screen's first page: picks the account with this e-mail if the screen offers it
     * (else "use another account"), types the e-mail and the password and taps log in.
     */
    public static void logIn(VClientProfileEditScreenActivity screen, String email, String password) {
        ViewFlipper flipper = screen.findViewById(R.id.viewFlipper);
        if (flipper.getDisplayedChild() == 4) {
            ListView accounts = screen.findViewById(R.id.listView);
            int chosen = -1;
            for (int i = 0; i < accounts.getCount(); i++) {
                if (email.equalsIgnoreCase(((Player) accounts.getItemAtPosition(i)).getEmailid())) {
                    chosen = i;
                }
            }
            if (chosen >= 0) {
                accounts.performItemClick(null, chosen, chosen);
            } else {
                screen.findViewById(R.id.n_vg_use_new_profile_layout).performClick();
            }
        }
        EditText emailField = screen.findViewById(R.id.login_emailid);
        if (emailField.isEnabled()) {
            emailField.setText(email);
        }
        ((EditText) screen.findViewById(R.id.login_pwd)).setText(password);
        screen.findViewById(R.id.login_loginbtn).performClick();
    }

    /**
     * Signs a player in as a game and its user do: connects the client, logs in on the login screen that opens and
     * runs until the client is connected. Fails if another player is signed in on this device (see freshInstall).
     */
    public static void signIn(RenlavelClient client, String email, String password) {
        client.connect();
        VClientProfileEditScreenActivity screen = openLoginScreen();
        if (!screen.isFinishing()) {
            logIn(screen, email, password);
            runUntil(() -> client.isConnected() || screen.isFinishing());
        }
        Player player = Games.Players.getCurrentPlayer(client);
        if (!client.isConnected() || player == null || !email.equalsIgnoreCase(player.getEmailid())) {
            throw new IllegalStateException("not signed in as " + email + (player == null ? "" : " but as " + player.getEmailid()));
        }
    }
}
