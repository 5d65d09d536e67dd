/*
 * Checks how language packs from the server reach the device. When an answer names the player's
 * language, its texts are loaded into TextConstants, its font is used by library screens, and the
 * choice is sent by later clients. The tests also cover changing the language, a pack with an
 * empty or missing short-codes file, and nested supported-language entries. TextConstants fields
 * and MLanguage state are static for the whole process, so setUp saves every public TextConstants
 * field and tearDown writes them back, resets MLanguage and clears the supported-language map.
 * This keeps one test's language from leaking into the next.
 */
package com.renlavel.localization;

import android.content.Context;
import android.widget.TextView;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.Result;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Players;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.activities.VClientProfileEditScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.Device;
import standin.GameServer;
import standin.LanguagesArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LanguagePackTest {

    private GameServer server;
    private LanguagesArea languages;
    private String ada;
    /** The texts as they were, put back after each test: they are process-wide, as the language is. */
    private final Map<Field, Object> texts = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = new GameServer("examplegame").start();
        languages = server.area(LanguagesArea.class);
        ada = server.accounts.addPlayer("Ada", "ada@example.com", "secret");
        languages.addLanguage("fr", "Français", 1, "{\"logintext\":\"Connexion\",\"forgotpwd\":\"Mot de passe oublié\"}");
        // The values are read before the device is installed, so what gets saved are the texts
        // from before any pack was loaded.
        for (Field field : TextConstants.class.getFields()) {
            texts.put(field, field.get(null));
        }
        Device.install(server);
    }

    @After
    public void tearDown() throws Exception {
        // server stays null when starting it throws, and in that case there is no device or server
        // to shut down, but the texts and language state are still reset.
        if (server != null) {
            Device.uninstall();
            server.stop();
        }
        for (Map.Entry<Field, Object> text : texts.entrySet()) {
            text.getKey().set(null, text.getValue());
        }
        // The static selection is reset before supportedLanguages is cleared, so the next test
        // starts from the device locale with version 0 and empty file names.
        newProcess();
        VGameUtils.supportedLanguages.clear();
    }

    /** The language as a new process of the game has it before anything is loaded. */
    private static void newProcess() {
        MLanguage.selectedLanguage = MLanguage.device_locale;
        MLanguage.selectedLanguageVersion = 0;
        MLanguage.selectedLanguageFileUrl = "";
        MLanguage.selectedLanguageFontFile = "";
        MLanguage.selectedLanguageShortCodeFile = "";
    }

    private static String storedConfig() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LANG_CONFIG", Context.MODE_PRIVATE)
                .getString("lang_config", "");
    }

    /** Makes a request as the game does and runs until its answer has been handled. */
    private static void anyRequest(RenlavelClient client, String playerId) {
        AtomicReference<Players.LoadPlayersResult> loaded = new AtomicReference<>();
        // Any answer can carry the player's language, so loading a player is used as a plain
        // request, and the test waits for its callback so the language handling is done.
        Games.Players.loadPlayer(client, playerId, true).setResultCallback(loaded::set);
        assertTrue(Device.runUntil(() -> loaded.get() != null));
    }

    @Test
    public void anAnswerNamingThePlayersLanguageBringsItsTextsToTheLoginScreenAndTheNextClientSendsIt() {
        languages.setLanguage(ada, "fr");
        RenlavelClient client = Device.gameClient();
        Device.signIn(client, "ada@example.com", "secret");
        anyRequest(client, ada);

        assertEquals("Connexion", TextConstants.M_Login_Screen_BUTTON_LOGIN);
        assertEquals("Français", VGameUtils.supportedLanguages.get("fr"));
        // After a fresh install and a new connect, the login screen still shows the French texts
        // and the pack's font.
        Device.freshInstall();
        Device.gameClient().connect();
        VClientProfileEditScreenActivity screen = Device.openLoginScreen();
        screen.findViewById(R.id.n_vg_use_new_profile_layout).performClick();
        assertEquals("Connexion", ((TextView) screen.findViewById(R.id.login_loginbtn)).getText().toString());
        assertEquals("Mot de passe oublié", ((TextView) screen.findViewById(R.id.login_forgotpwd)).getText().toString());
        // The font is checked on a library label, and its family name is the pack's font file,
        // fr-1.ttf for French version 1.
        TextView label = screen.findViewById(R.id.n_vg_or);   // a library label, in the pack's font
        assertEquals("fr-1.ttf", ((ShadowTypeface) Shadow.extract(label.getTypeface())).getFontDescription().getFamilyName());

        // With MLanguage reset, the next client still sends fr and version 1 as its initial
        // parameters, so these come from what the device kept and not from the static fields.
        newProcess();
        Map<String, Object> sent = Device.gameClient().getInitialParams();
        assertEquals("fr", sent.get("sellanguage"));
        assertEquals(1, sent.get("sellanguagever"));
    }

    @Test
    public void changeLanguageBringsTheChosenLanguageBeforeItsResultAndAnUnknownOneFails() throws Exception {
        languages.addLanguage("de", "Deutsch", 1, "{\"logintext\":\"Anmelden\"}");
        languages.setLanguage(ada, "fr");
        RenlavelClient client = Device.gameClient();
        Device.signIn(client, "ada@example.com", "secret");
        anyRequest(client, ada);
        assertEquals("Connexion", TextConstants.M_Login_Screen_BUTTON_LOGIN);

        // the game offers VGameUtils.supportedLanguages and sets the one the player picks
        MLanguage.selectedLanguage = "de";
        AtomicReference<Result> changed = new AtomicReference<>();
        Games.ProfileOperations.changeLanguage(client).setResultCallback(changed::set);
        assertTrue(Device.runUntil(() -> changed.get() != null));
        assertEquals(0, changed.get().getStatus().getStatusCode());
        // The German texts and the stored config are already in place when the callback runs, so
        // the result is reported only after the pack has been applied.
        assertEquals("Anmelden", TextConstants.M_Login_Screen_BUTTON_LOGIN);
        assertEquals("de", MLanguage.selectedLanguage);
        assertTrue(storedConfig().contains("de-1.json"));

        // An unknown code fails with status 6 and "No such language", and the texts loaded before
        // are kept.
        MLanguage.selectedLanguage = "xx";
        changed.set(null);
        Games.ProfileOperations.changeLanguage(client).setResultCallback(changed::set);
        assertTrue(Device.runUntil(() -> changed.get() != null));
        // The failed change leaves the player's language on the server as German, so the next
        // answer selects "de" again.
        assertEquals(6, changed.get().getStatus().getStatusCode());
        assertEquals("No such language", changed.get().getStatus().getStatusMessage());
        // the player's language stays German: the next answer brings it back to this device
        anyRequest(client, ada);
        assertEquals("de", MLanguage.selectedLanguage);
        assertEquals("Anmelden", TextConstants.M_Login_Screen_BUTTON_LOGIN);
    }

    @Test
    public void aPackWhoseShortcodesFileIsEmptyOrMissingLeavesTheConfigAndTheTexts() throws Exception {
        languages.setLanguage(ada, "fr");
        RenlavelClient client = Device.gameClient();
        Device.signIn(client, "ada@example.com", "secret");
        anyRequest(client, ada);
        String config = storedConfig();
        assertTrue(config.contains("fr-1.json"));

        // A new version with empty short codes still gets its font unpacked, but the config, the
        // selected version (still 1) and the texts all stay as they were.
        languages.addLanguage("fr", "Français", 2, "");
        anyRequest(client, ada);
        assertTrue(new File(MLanguagesFileManager.UnZipFolder, "fr-2.ttf").exists());
        assertEquals(config, storedConfig());
        assertEquals(1, MLanguage.selectedLanguageVersion);
        assertEquals("Connexion", TextConstants.M_Login_Screen_BUTTON_LOGIN);

        // A null short-codes file is handled in the same way as an empty one.
        languages.addLanguage("fr", "Français", 3, null);
        anyRequest(client, ada);
        assertTrue(new File(MLanguagesFileManager.UnZipFolder, "fr-3.ttf").exists());
        assertEquals(config, storedConfig());
        assertEquals("Connexion", TextConstants.M_Login_Screen_BUTTON_LOGIN);
    }

    @Test
    public void supportedLanguagesKeepTheirNamesBesideANestedEntry() {
        // Only string values are kept as names, and a nested object such as "pt" is stored as its
        // toString, {br=Português}.
        VPraserUtils.inflateSupportedlangs("{\"supportedlanguages\":{\"fr\":\"Français\",\"pt\":{\"br\":\"Português\"}}}");
        assertEquals("Français", VGameUtils.supportedLanguages.get("fr"));
        assertEquals("{br=Português}", VGameUtils.supportedLanguages.get("pt"));
    }
}
