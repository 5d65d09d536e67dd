/*
 * Checks end to end that a challenge created on the game server while Ada is signed in reaches the
 * device as a system notification. The notification must carry the game's title, the challenger's
 * name in the text, and a tap action that opens the app's launcher activity. setUp starts the
 * server and installs it on the device before each test, and tearDown undoes both in reverse
 * order.
 */
package com.renlavel.android.gms.common;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renlavel.localization.TextConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.ChallengesArea;
import standin.Device;
import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChallengeNotificationTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer("examplegame").start();
        Device.install(server);
    }

    @After
    public void tearDown() {
        Device.uninstall();
        server.stop();
    }

    @Test
    public void aChallengeReceivedShowsANotificationThatOpensTheGame() throws Exception {
        String ada = server.accounts.addPlayer("Ada", "ada@example.com", "secret");
        String bob = server.accounts.addPlayer("Bob", "bob@example.com", "secret");
        Device.signIn(Device.gameClient(), "ada@example.com", "secret");
        // Waits until the server counts exactly one subscription under "examplegame/" plus Ada's
        // id before the challenge is added.
        assertTrue(Device.runUntil(() -> server.subscriptions("examplegame/" + ada) == 1));

        server.area(ChallengesArea.class).addChallenge(bob, ada, "lb-high", 1, 500);

        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shown = shadowOf(notifications);
        assertTrue(Device.runUntil(() -> shown.size() == 1));
        Notification notification = shown.getAllNotifications().get(0);
        assertEquals("Example Game", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text joins the challenger's display name, the localized phrase from TextConstants
        // and the game name, in that order.
        assertEquals("Bob " + TextConstants.M_Notifications_CHALLENGED_YOU + " Example Game",
                notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent must target the same component as the package's launch intent.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                opens.getComponent());
    }
}
