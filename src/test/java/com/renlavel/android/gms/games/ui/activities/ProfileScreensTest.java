/*
 * Robolectric tests for the profile screens, signed in as ada on a GameServer that holds ada, bob
 * and one feed post by each. Each test opens a screen the way a game would, drives it by clicking
 * views, and waits with Device.runUntil for what loads asynchronously. Results between screens are
 * passed by hand with receiveResult, using the intent the calling screen started. The helpers find
 * pager tabs, feed grids and the edit screen. logInOnThePlatform plays the social platform's web
 * page by fetching it from the server and calling the page's JavaScript bridge directly.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.custom.imagecropper.CropImageActivity;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.Players;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.adapters.FeedsAdapter;
import com.renlavel.android.gms.social.feed.Feed;
import com.renlavel.localization.TextConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import standin.Accounts;
import standin.Device;
import standin.FeedsArea;
import standin.GameServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    private GameServer server;
    private RenlavelClient client;
    private String ada;
    private String bob;

    @Before
    public void setUp() throws Exception {
        server = new GameServer("examplegame").start();
        ada = server.accounts.addPlayer("Ada", "ada@example.com", "secret");
        bob = server.accounts.addPlayer("Bob", "bob@example.com", "secret");
        // Both posts belong to examplegame, the game this server runs, so ada's own feed holds one
        // post and the all-feeds tab holds two.
        FeedsArea feeds = server.area(FeedsArea.class);
        feeds.addPost("examplegame", ada, 3, "Ada's first lap");
        feeds.addPost("examplegame", bob, 3, "Bob's first lap");
        Device.install(server);
        // One client, signed in as ada, serves most tests; a test that reinstalls the device must
        // replace this field, because ownProfile reads it.
        client = Device.gameClient();
        Device.signIn(client, "ada@example.com", "secret");
    }

    @After
    public void tearDown() {
        Device.uninstall();
        server.stop();
    }

    @Test
    public void myProfileOpensOnItsTabsWithMyNameAndMyPosts() {
        VClientMyProfileScreenActivity home = (VClientMyProfileScreenActivity) open(
                Games.ProfileOperations.getProfileViewIntent(client, ada));

        TextView title = home.findViewById(R.id.ic_actionabr);
        // The title fills in only once the profile has loaded, hence the wait before any other
        // check.
        assertTrue(Device.runUntil(() -> "Ada".equals(title.getText().toString())));
        // The tab strip's first child holds the tab views; there are three, and index 1 must be
        // ada's own feed.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals(TextConstants.M_View_Profile_Screen_TEXT_MYFEEDS, text(tabs.getChildAt(1)));
        tabs.getChildAt(1).performClick();
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Clicking a tab must move the pager to the same index, here page 1.
        assertEquals(1, pager.getCurrentItem());
        FeedsAdapter mine = feed(tab(pager, 1));
        assertEquals(1, mine.getCount());
        assertEquals("Ada's first lap", mine.getItem(0).getFeedText());
        // Tab 2 shows the posts of all players, so both setUp posts appear.
        FeedsAdapter all = feed(tab(pager, 2));
        assertEquals(2, all.getCount());
    }

    @Test
    public void anotherPlayersProfileShowsTheirPostsAndAddsThemAsAFriend() {
        VClientUserProfileScreenActivity profile = (VClientUserProfileScreenActivity) open(
                Games.ProfileOperations.getProfileViewIntent(client, bob));

        // On this screen the feed grid is searched from the window's root view rather than from a
        // pager tab.
        Feed post = feed(profile.getWindow().getDecorView()).getItem(0);
        assertEquals("Bob's first lap", post.getFeedText());
        assertEquals("Bob", text(profile.findViewById(R.id.profile_displayname)));
        // The dropdown and the edit icon stay hidden on another player's profile, while ownProfile
        // waits for the edit icon to become visible on one's own.
        assertEquals(View.GONE, profile.findViewById(R.id.dropdownbutton).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.edit_image_icon).getVisibility());
        ImageView add = profile.findViewById(R.id.addfriend_profile);
        assertEquals(View.VISIBLE, add.getVisibility());

        add.performClick();

        // The server's friends list and the button's drawable both change asynchronously; the
        // drawable switches to the remove-friend icon once bob has become a friend.
        assertTrue(Device.runUntil(() -> server.accounts.friends(ada).contains(bob)
                && shadowOf(add.getDrawable()).getCreatedFromResId() == R.drawable.vg_remove_frnd_1));
        // The friends list read through the client must agree with the server.
        assertTrue(Games.Players.getFriendsList(client, ada).contains(bob));
    }

    @Test
    public void anEditedNameShowsOnReturnAndInTheNextLoad() {
        VClientMyProfileScreenActivity home = (VClientMyProfileScreenActivity) open(
                Games.ProfileOperations.getProfileViewIntent(client, ada));
        ViewPager pager = home.findViewById(R.id.viewpager);
        // The pager adapter and the upload layout in tab 0 appear only after loading, and
        // openEditScreen clicks that layout.
        assertTrue(Device.runUntil(() -> pager.getAdapter() != null
                && tab(pager, 0).findViewById(R.id.uploadimagelayout) != null));
        VClientProfileEditScreenActivity edit = openEditScreen(home, tab(pager, 0));
        EditText nameField = edit.findViewById(R.id.view_username);
        // The edit screen opens with the current display name already filled in.
        assertEquals("Ada", nameField.getText().toString());

        nameField.setText("Ada L.");
        edit.findViewById(R.id.view_submit).performClick();

        assertTrue(Device.runUntil(edit::isFinishing));
        ShadowActivity shadow = shadowOf(edit);
        // The edit screen finishes with result code 4000, and the same code is passed on to home
        // below.
        assertEquals(4000, shadow.getResultCode());
        assertEquals("success", shadow.getResultIntent().getStringExtra("status"));
        // openEditScreen only peeked at home's started intent, so it is still queued;
        // getNextStartedActivityForResult takes it here to send the edit screen's result back to
        // home.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 4000,
                shadow.getResultIntent());
        // No wait is needed here because home applies the returned name while it handles the
        // result.
        assertEquals("Ada L.", text(home.findViewById(R.id.ic_actionabr)));
        AtomicReference<Players.LoadPlayersResult> loaded = new AtomicReference<>();
        // A separate load through the client shows that the new name reached the server and not
        // only the screen.
        Games.Players.loadPlayer(client, ada, true).setResultCallback(loaded::set);
        assertTrue(Device.runUntil(() -> loaded.get() != null));
        assertEquals("Ada L.", loaded.get().getPlayers().get(0).getDisplayName());
    }

    @Test
    public void aNewPictureGoesThroughTheCropperToTheServerAndShowsOnReturn() throws Exception {
        // A 200 by 200 solid blue PNG in the app's cache directory serves as the file the user
        // picks.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VClientUserProfileScreenActivity profile = ownProfile();
        VClientProfileEditScreenActivity edit = openEditScreen(profile, profile.getWindow().getDecorView());

        edit.findViewById(R.id.uploadimagelayout).performClick();
        // The edit screen starts the cropper for a result; the same intent is used again below to
        // hand the cropper's result back.
        Intent cropping = shadowOf(edit).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get();
        // The cropper in turn asks for a file with ACTION_GET_CONTENT, which is answered with the
        // PNG's file Uri.
        Intent picker = shadowOf(cropper).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(cropper).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ImageView shown = cropper.findViewById(R.id.ImageView_image);
        assertTrue(Device.runUntil(() -> shown.getDrawable() != null));
        // Clicking the action bar finishes the cropper, and its result code and intent are then
        // forwarded to the edit screen.
        cropper.findViewById(R.id.ic_actionabr_cropper).performClick();
        assertTrue(Device.runUntil(cropper::isFinishing));
        shadowOf(edit).receiveResult(cropping, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The test waits until the edit screen has taken the cropped picture before submitting.
        assertTrue(Device.runUntil(() -> edit.isImageViewSet));
        edit.findViewById(R.id.view_submit).performClick();

        assertTrue(Device.runUntil(edit::isFinishing));
        byte[] sent = shadowOf(edit).getResultIntent().getByteArrayExtra("imagedata");
        // The bytes served from the address stored in ada's profileicon must equal the imagedata
        // the edit screen returned.
        assertArrayEquals(sent, fetch(server.accounts.record(ada).getString("profileicon")));
        // After the first signature byte, a PNG file begins with the ASCII letters PNG, so this
        // checks that the upload is PNG-encoded.
        assertEquals("PNG", new String(sent, 1, 3, StandardCharsets.US_ASCII));   // the picture as the app sent it
        ImageView icon = profile.findViewById(R.id.profile_icon);
        // Until the result is handed back, the profile page still shows the default icon.
        assertEquals(R.drawable.user_default_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, 4000,
                shadowOf(edit).getResultIntent());
        // Once the result arrives, the icon is replaced by a drawable other than the default
        // resource.
        assertTrue(Device.runUntil(() -> icon.getDrawable() != null
                && shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.user_default_icon));
    }

    @Test
    public void aMismatchedPasswordConfirmationIsRefusedOnTheEditScreen() {
        VClientUserProfileScreenActivity profile = ownProfile();
        VClientProfileEditScreenActivity edit = openEditScreen(profile, profile.getWindow().getDecorView());
        ((EditText) edit.findViewById(R.id.view_pwd)).setText("newsecret");
        ((EditText) edit.findViewById(R.id.view_pwd_confirm)).setText("newsecrt");

        // The confirmation differs from the password by one letter, so the submit must be refused
        // with PWD_ERROR1.
        edit.findViewById(R.id.view_submit).performClick();

        LinearLayout message = edit.findViewById(R.id.errormsg);
        assertTrue(Device.runUntil(() -> message.getChildCount() > 0));
        assertEquals(TextConstants.M_Login_Screen_PWD_ERROR1, text(message.getChildAt(0)));
        // Clearing the message box lets the next wait detect a new error instead of the old one.
        message.removeAllViews();
        ((EditText) edit.findViewById(R.id.view_pwd_confirm)).setText("NEWSECRET");   // differs in case only
        edit.findViewById(R.id.view_submit).performClick();
        // A difference in case alone is refused as well: an error appears again, the screen stays
        // open, and the server keeps the password set up for ada.
        assertTrue(Device.runUntil(() -> message.getChildCount() > 0));
        assertFalse(edit.isFinishing());
        assertEquals("secret", server.accounts.record(ada).optString("pwd"));
    }

    @Test
    public void theAchievementsScreenFromTheOverflowCountsTheUnlockedOnes() throws Exception {
        // Three achievements are added, and only the first is unlocked for ada, before she signs
        // in again.
        server.accounts.addAchievement("a-first", "First lap", "Finish a lap", 0, 1, 1);
        server.accounts.addAchievement("a-ten", "Ten laps", "Finish ten laps", 1, 10, 1);
        server.accounts.addAchievement("a-secret", "Secret", "Find the shortcut", 0, 1, 2);
        server.accounts.unlock(ada, "a-first");
        Device.freshInstall();   // the achievements come with the next sign-in
        // freshInstall drops the client from setUp, so the field is replaced with the new device's
        // client.
        client = Device.gameClient();
        Device.signIn(client, "ada@example.com", "secret");
        VClientUserProfileScreenActivity profile = ownProfile();

        profile.findViewById(R.id.dropdownbutton).performClick();
        // The popup is read from the activity's popupWindow field, and item 0 of its list opens
        // the achievements screen.
        ListView menu = profile.popupWindow.getContentView().findViewById(R.id.popup_listvw);
        menu.performItemClick(null, 0, 0);
        VClientAchievementsListActivity screen = (VClientAchievementsListActivity) Device.startNextActivity();

        TextView total = screen.findViewById(R.id.n_vg_id_total_achment_txt);
        assertTrue(Device.runUntil(() -> total.getText().length() > 0));
        // 1 unlocked out of 3 is 33.3 percent, which the screen shows as 33%.
        assertEquals("1 of 3 Unlocked", total.getText().toString());
        assertEquals("33%", text(screen.findViewById(R.id.n_vg_id_total_achment_percent)));
        GridViewWithHeaderAndFooter list = screen.findViewById(R.id.n_vg_id_achment_list_grid);
        // All three achievements are listed, whether unlocked or not.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aSocialAccountConnectedOnMyProfileSignsMeInOnAnotherDevice() throws Exception {
        VClientMyProfileScreenActivity home = (VClientMyProfileScreenActivity) open(
                Games.ProfileOperations.getProfileViewIntent(client, ada));
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertTrue(Device.runUntil(() -> pager.getAdapter() != null));
        // Tab 0 lists the social platform, with a label that reads connect before login and
        // connected after it.
        TextView connect = tab(pager, 0).findViewById(R.id.platforms_connect);
        assertEquals(Accounts.SOCIAL, text(tab(pager, 0).findViewById(R.id.platform_name)));
        assertEquals(TextConstants.M_ALL_FEEDS_Screen_CONNECT, connect.getText().toString());

        connect.performClick();
        // The click starts the platform page for a result; logInOnThePlatform returns what that
        // page would, and the result goes back to home under code 2000.
        Intent page = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(page, 2000, logInOnThePlatform(page, "ada.social@example.com", "Ada S."));

        assertEquals(TextConstants.M_ALL_FEEDS_Screen_CONNECTED, connect.getText().toString());
        // The server stores the name given on the platform page under the platform's key in ada's
        // social record.
        assertEquals("Ada S.", server.accounts.record(ada).getJSONObject("social").getJSONObject(Accounts.SOCIAL)
                .getString("name"));

        Device.freshInstall();   // another device: the player logs in through the platform
        RenlavelClient other = Device.gameClient();
        other.connect();
        VClientProfileEditScreenActivity login = Device.openLoginScreen();
        if (((ViewFlipper) login.findViewById(R.id.viewFlipper)).getDisplayedChild() == 4) {
            login.findViewById(R.id.n_vg_use_new_profile_layout).performClick();   // not the account offered
        }
        // Logging in through the same platform from the login screen should sign in as ada,
        // because that platform account was linked above.
        login.findViewById(R.id.socialplatforms).findViewById(R.id.mainView).performClick();
        page = shadowOf(login).getNextStartedActivityForResult().intent;
        // page is now the intent the login screen started, and its result is returned under the
        // same code 2000.
        shadowOf(login).receiveResult(page, 2000, logInOnThePlatform(page, "ada.social@example.com", "Ada S."));

        assertTrue(Device.runUntil(other::isConnected));
        // The signed-in player is ada, found through her linked platform account.
        assertEquals(ada, Games.Players.getCurrentPlayer(other).getPlayerId());
        assertFalse(other.getInitialParams().containsKey("action"));   // the page's "login" is not sent again
    }

    /** Starts the intent as the system does, from a game activity. */
    private static Activity open(Intent intent) {
        // A bare Activity is built and set up to start the intent; Device.startNextActivity then
        // builds the activity that was started.
        Robolectric.buildActivity(Activity.class).setup().get().startActivity(intent);
        return Device.startNextActivity();
    }

    /** My own profile page, as the library's screens open it with my Player, once it shows me. */
    private VClientUserProfileScreenActivity ownProfile() {
        // The current player comes from the client field, so a test that reinstalls the device
        // must refresh that field first.
        Player me = Games.Players.getCurrentPlayer(client);
        VClientUserProfileScreenActivity profile = Robolectric.buildActivity(VClientUserProfileScreenActivity.class,
                new Intent().putExtra("playerdata", me)).setup().get();
        // The edit icon becomes visible only on one's own page; the test of another player's page
        // expects it to stay gone.
        assertTrue(Device.runUntil(() -> profile.findViewById(R.id.edit_image_icon) != null
                && profile.findViewById(R.id.edit_image_icon).getVisibility() == View.VISIBLE));
        return profile;
    }

    /** Taps my picture on my profile page (under root) and runs until the edit screen it opens shows my details. */
    private static VClientProfileEditScreenActivity openEditScreen(Activity profile, View root) {
        root.findViewById(R.id.uploadimagelayout).performClick();
        // peek leaves the started intent queued, so the caller can later take it with
        // getNextStartedActivityForResult and deliver the edit screen's result.
        Intent intent = shadowOf(profile).peekNextStartedActivityForResult().intent;
        VClientProfileEditScreenActivity edit = Robolectric.buildActivity(VClientProfileEditScreenActivity.class,
                intent).setup().get();
        ViewFlipper flipper = edit.findViewById(R.id.viewFlipper);
        // The edit screen counts as ready once its flipper shows child 3 and the submit button
        // exists.
        assertTrue(Device.runUntil(() -> flipper.getDisplayedChild() == 3
                && edit.findViewById(R.id.view_submit) != null));
        return edit;
    }

    /** The view of the pager's tab at the position. */
    private static View tab(ViewPager pager, int position) {
        // The adapter is cast to FragmentPagerAdapter for getItem, so any other adapter type
        // throws ClassCastException.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /**
     * The view is cast to TextView, so a view of any other type throws ClassCastException.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The feed rows of the grid under root once they have arrived. */
    private static FeedsAdapter feed(View root) {
        GridViewWithHeaderAndFooter grid = root.findViewById(R.id.n_vg_id_feeds_grid);
        // The wait needs a FeedsAdapter with at least one row, so an empty feed fails the
        // assertion rather than returning.
        assertTrue(Device.runUntil(() -> grid.getOriginalAdapter() instanceof FeedsAdapter
                && grid.getOriginalAdapter().getCount() > 0));
        return (FeedsAdapter) grid.getOriginalAdapter();
    }

    /**
     * The user's part on the platform's page that the intent opens, as the web view plays it: the page asks for the
     * account on the platform, the form is sent, and the page's script calls the app's bridge. Gives the result the
     * page's screen returns.
     */
    private static Intent logInOnThePlatform(Intent intent, String email, String name) throws Exception {
        VClientSocialPlatformLoginActivity screen = Robolectric.buildActivity(VClientSocialPlatformLoginActivity.class,
                intent).setup().get();
        WebView web = screen.findViewById(R.id.webview);
        // Robolectric's WebView shadow records the loaded URL but runs no page, so the page is
        // fetched here over the network instead.
        URL loaded = new URL(shadowOf(web).getLastLoadedUrl());
        String form = new String(fetch(loaded.toString()), StandardCharsets.UTF_8);
        // The regex takes the value of the hidden params input, and because it is greedy the last
        // such input wins; with no match, replaceAll leaves the whole page unchanged. Entities are
        // undone with &amp; last, so &amp;lt; ends as the literal &lt; and not as <.
        String params = form.replaceAll("(?s).*name=\"params\" value=\"([^\"]*)\".*", "$1")
                .replace("&quot;", "\"").replace("&lt;", "<").replace("&amp;", "&");
        // The form is sent as a GET to the path of the loaded page, with params, email and name
        // URL-encoded.
        String sent = new String(fetch(loaded.getProtocol() + "://" + loaded.getAuthority() + loaded.getPath()
                + "?params=" + URLEncoder.encode(params, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8")
                + "&name=" + URLEncoder.encode(name, "UTF-8")), StandardCharsets.UTF_8);
        // The reply's script passes the account inside LoginCallback('...'); the argument is
        // extracted, its escaped quotes and backslashes are undone, and it is handed straight to
        // the bridge registered as Android.
        String account = sent.replaceAll("(?s).*LoginCallback\\('(.*)'\\);.*", "$1").replace("\\'", "'")
                .replace("\\\\", "\\");
        ((VClientSocialPlatformLoginActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android"))
                .LoginCallback(account);
        // The bridge call must have finished the screen with result code 2000.
        assertTrue(screen.isFinishing());
        assertEquals(2000, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    /** What the server serves at the address, fetched as the device fetches it. */
    private static byte[] fetch(String address) throws Exception {
        // Reads the whole response body through openStream; an HTTP error status from the server
        // surfaces as an IOException.
        try (InputStream in = new URL(address).openStream()) {
            return in.readAllBytes();
        }
    }
}
