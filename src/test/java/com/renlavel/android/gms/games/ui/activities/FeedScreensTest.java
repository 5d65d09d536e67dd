/*
 * Checks the game's feed screens against a GameServer that each test starts with three players and
 * a leaderboard on which Bob and Cy already scored. Ada is signed in on the device, posts through
 * VClientFeedPostAct and reads the feed through VClientAllGameFeeds, the snap view that
 * getFeedSnapView fills in a game's own layout, and the rows' taps that open other screens. The
 * helpers drive the screens as a user does and wait on what the screen shows: openPostScreen waits
 * for the player's name, submit waits for the success toast, rows waits for the first page, and
 * pick answers the file picker with a content URI. Media serves those URIs by mapping their path
 * straight to a file on disk.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.adapters.FeedsAdapter;
import com.renlavel.android.gms.games.ui.adapters.LinearLayoutListView;
import com.renlavel.android.gms.social.feed.Feed;
import com.renlavel.android.gms.social.feed.FeedRequest;
import com.renlavel.android.gms.social.feed.Feeds;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import standin.Device;
import standin.FeedsArea;
import standin.GameServer;
import standin.LeaderboardsArea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Device.await;

@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

    /**
     * The toast text that submit waits for once a post has gone out.
     */
    private static final String POSTED = "Posted successfully!";

    private GameServer server;
    /**
     * The server's feed data, to which the tests add posts and promotions directly.
     */
    private FeedsArea feeds;
    private RenlavelClient client;
    private String ada;
    private String bob;
    private String cy;

    @Before
    public void setUp() throws Exception {
        server = new GameServer("examplegame").start();
        feeds = server.area(FeedsArea.class);
        ada = server.accounts.addPlayer("Ada", "ada@example.com", "secret");
        bob = server.accounts.addPlayer("Bob", "bob@example.com", "secret");
        cy = server.accounts.addPlayer("Cy", "cy@example.com", "secret");
        LeaderboardsArea leaderboards = server.area(LeaderboardsArea.class);
        // The two JSON objects name the collections and the time spans the leaderboard offers;
        // here there is one of each.
        leaderboards.addLeaderboard("lb-high", "High scores", 1, new JSONObject("{\"All\":1}"),
                new JSONObject("{\"All time\":2}"));
        // Both scores lie a minute back, Cy's one millisecond after Bob's, so anything Ada does
        // during the test is newer than both and Bob's score is the oldest row.
        long before = System.currentTimeMillis() - 60000;
        // Bob's 500 and Cy's 400 are the two scores Ada's 600 passes in the last test, and they
        // add two score rows to every feed.
        leaderboards.submit(bob, "lb-high", 500, "", before);
        leaderboards.submit(cy, "lb-high", 400, "", before + 1);
        Device.install(server);
        // The signed-in client is kept for openFeed and for the direct feed request in the
        // empty-post test.
        client = Device.gameClient();
        Device.signIn(client, "ada@example.com", "secret");
    }

    @After
    public void tearDown() {
        Device.uninstall();
        server.stop();
    }

    @Test
    public void aPostedTextComesFirstInTheGamesFeed() throws Exception {
        VClientFeedPostAct post = openPostScreen();
        ((EditText) post.findViewById(R.id.n_vg_upload_text)).setText("First lap done");
        submit(post);

        FeedsAdapter rows = rows(openFeed());

        // Passing no recycled view and no parent makes the adapter build the row from its layout;
        // row 0 is the newest entry.
        View first = rows.getView(0, null, null);
        assertEquals("Ada", text(first, R.id.n_vg_currPlayerName));
        assertEquals("First lap done", text(first, R.id.n_vg_scoreText));
    }

    @Test
    public void aPostKeepsItsPlusAmpersandAndPercentSigns() throws Exception {
        VClientFeedPostAct post = openPostScreen();
        ((EditText) post.findViewById(R.id.n_vg_upload_text)).setText("Lap 2+3 & 100% done");
        submit(post);

        assertEquals("Lap 2+3 & 100% done", rows(openFeed()).getItem(0).getFeedText());
    }

    @Test
    public void anImageAndAVideoArePostedAndServedBack() throws Exception {
        // Registers Media under the authority that pick puts in its content URIs.
        Robolectric.setupContentProvider(Media.class, "standin.media");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lap.png");
        // A 320 by 180 frame, whose 16:9 shape the video row's width and height ratio must report.
        Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lap.mp4");
        // 300000 random bytes from a fixed seed, so the served clip can be compared with the exact
        // bytes uploaded.
        byte[] clip = new byte[300000];
        new Random(7).nextBytes(clip);
        Files.write(video.toPath(), clip);
        // addFrame registers this bitmap as the frame at time 1 for the video's path.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, frame);   // the frame the device's decoder gives
        VClientFeedPostAct post = openPostScreen();
        ImageView preview = post.findViewById(R.id.n_vg_upload_image);

        // The video is picked first; the preview drawable appearing shows the screen took the
        // picked clip.
        pick(post, R.id.n_vg_upload_video_btn, video);
        assertTrue(Device.runUntil(() -> preview.getDrawable() != null));
        ((EditText) post.findViewById(R.id.n_vg_upload_text)).setText("Watch this");
        submit(post);
        // The picture is posted after the clip, so it is the newer post, row 0, and the clip is
        // row 1.
        pick(post, R.id.n_vg_upload_img_btn, picture);
        assertTrue(Device.runUntil(() -> preview.getDrawable() != null));
        submit(post);

        FeedsAdapter rows = rows(openFeed());
        Feed clipFeed = rows.getItem(1);
        Feed pictureFeed = rows.getItem(0);
        assertEquals("Watch this", clipFeed.getFeedText());
        assertArrayEquals(clip, served(clipFeed.getFeedVideo()));
        // 320 by 180 reduces by their common factor 20 to 16 by 9.
        assertEquals(16, clipFeed.getwidthRatio());
        assertEquals(9, clipFeed.getheightRatio());
        byte[] cover = served(clipFeed.getFeedImageUrl());
        assertEquals(0xFF, cover[0] & 0xFF);   // the frame as a JPEG
        assertEquals(0xD8, cover[1] & 0xFF);
        assertNotNull(rows.getView(1, null, null).findViewById(R.id.n_vg_item_video_player_view));
        byte[] image = served(pictureFeed.getFeedImageUrl());
        // The PNG picture comes back as a JPEG too, as its second byte 0xD8 shows.
        assertEquals(0xD8, image[1] & 0xFF);

        View pictureRow = rows.getView(0, null, null);
        // A picture post has no score, so its row hides the score card.
        assertEquals(View.GONE, pictureRow.findViewById(R.id.n_vg_scorecard_layout).getVisibility());
        pictureRow.findViewById(R.id.n_vg_imageview_layout).performClick();
        Activity full = Device.startNextActivity();
        assertTrue(full instanceof VClientFullScreenFeedImageActivity);
        assertFalse(full.isFinishing());
        // The full-screen activity gets the image URL under the key "imgaeurl".
        assertEquals(pictureFeed.getFeedImageUrl(), full.getIntent().getStringExtra("imgaeurl"));
        ImageView shown = full.findViewById(R.id.imageView);
        assertTrue(Device.runUntil(() -> shown.getDrawable() != null));
    }

    @Test
    public void anEmptyPostIsRefusedWithoutARequest() throws Exception {
        VClientFeedPostAct post = openPostScreen();

        // Tapping submit with the text field still empty.
        post.findViewById(R.id.n_id_btn_submit_post).performClick();
        // Runs the main looper's queued work so the toast and any visibility change take effect
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Enter some text!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, post.findViewById(R.id.submit_progressloading_uploadpost).getVisibility());
        FeedRequest posts = new FeedRequest();
        posts.gameId = "examplegame";
        posts.feedType.addAll(Arrays.asList(2, 3, 4, 5));
        Feeds.FeedsResult loaded = await(Games.Feeds.getFeedsByGameId(client, new ArrayList<>(Arrays.asList(posts)), 10));
        // The request succeeds with status 0 and no feed data, showing no post reached the server.
        assertEquals(0, loaded.getStatus().getStatusCode());
        assertNull(loaded.getFeedData());
    }

    @Test
    public void theGameShowsItsFeedInItsOwnLayoutAndSeeMoreOpensTheWholeFeed() throws Exception {
        for (int i = 1; i <= 4; i++) {
            feeds.addPost("examplegame", bob, 3, "Bob's post " + i);
        }
        // A promotion whose link is the server's /offer page and whose image is a file the server
        // stores.
        feeds.addPromotion("examplegame", "3", server.url() + "/offer", server.store("offer.png", new byte[]{1}), 1, 3);
        // A plain activity stands as the game's screen, with feedView as the layout the feed is
        // drawn into.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(game);
        LinearLayout feedView = new LinearLayout(game);
        screen.addView(feedView);
        game.setContentView(screen);

        // The last argument 3 limits how many entries the snap view shows.
        Feeds.FeedsResult result = await(Games.Feeds.getFeedSnapView(game, client, "examplegame", feedView, 3));

        assertEquals(feedView, result.getSnapView());
        LinearLayoutListView list = feedView.findViewById(R.id.vertical_list);
        assertEquals(4, list.getChildCount());   // the three newest, then "see more"
        // Child 0 is the promotion, and the posts follow newest first, so post 4 comes before post
        // 3.
        assertEquals("Bob's post 4", text(list.getChildAt(1), R.id.n_vg_postData));
        assertEquals("Bob's post 3", text(list.getChildAt(2), R.id.n_vg_postData));
        // Tapping the promotion's image opens a web view on the promotion's link.
        list.getChildAt(0).findViewById(R.id.n_vg_id_redirect_img).performClick();
        VClientActWebview page = (VClientActWebview) Device.startNextActivity();
        assertEquals(server.url() + "/offer", shadowOf(page.htmlView).getLastLoadedUrl());
        // The last child is the "see more" row, which opens the whole feed for the game id.
        list.getChildAt(3).findViewById(R.id.load_more).performClick();
        VClientAllGameFeeds all = (VClientAllGameFeeds) Device.startNextActivity();
        assertEquals("examplegame", all.getIntent().getStringExtra("GAME_ID"));
        // Four posts, Bob's and Cy's scores from setUp and the promotion make seven rows.
        assertEquals(7, rows(all).getCount());   // its screen asks for the posts, scores and cards
    }

    @Test
    public void theEndOfTheListLoadsTheNextPage() throws Exception {
        // Twelve posts, added in the order Bob 1, Ada 1, Bob 2 and so on, so newest first they run
        // Ada 6, Bob 6, Ada 5 down to Ada 1 at index 10 and Bob 1 at index 11.
        for (int i = 1; i <= 6; i++) {
            feeds.addPost("examplegame", bob, 3, "Bob's post " + i);
            feeds.addPost("examplegame", ada, 3, "Ada's post " + i);
        }
        VClientAllGameFeeds screen = openFeed();
        FeedsAdapter rows = rows(screen);
        // The first page holds ten rows.
        assertEquals(10, rows.getCount());

        GridViewWithHeaderAndFooter grid = screen.findViewById(R.id.n_vg_id_feeds_grid);
        AbsListView.OnScrollListener scrolling = shadowOf(grid).getOnScrollListener();
        // A touch scroll first, so the grid counts the following onScroll as the user's.
        scrolling.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // First visible 5 plus 6 visible reaches the total of 11, the last position.
        scrolling.onScroll(grid, 5, 6, 11);   // the user has scrolled to the footer

        // Waits for the second page to be appended, bringing the count to 15.
        assertTrue(Device.runUntil(() -> rows.getCount() == 15));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            Feed feed = rows.getItem(i);
            // Each row's key is its type, text and player id, with an empty id for a row without a
            // player, so two different rows never share a key.
            texts.add(feed.getFeedType() + feed.getFeedText() + (feed.getPlayer() == null ? "" : feed.getPlayer().getPlayerId()));
        }
        // Fifteen distinct keys for fifteen rows: the second page repeats nothing from the first.
        assertEquals(15, new HashSet<>(texts).size());
        // Bob's first post, the oldest post, is index 11, the second row of the second page.
        assertEquals("3Bob's post 1" + bob, texts.get(11));
    }

    @Test
    public void aBeatenScoreTagsThePlayersItPassedAndRowsOpenThemAndThePoster() throws Exception {
        // Status 0: the 600 was accepted.
        assertEquals(0, await(Games.Leaderboards.submitScoreImmediate(client, "lb-high", 600)).getStatus().getStatusCode());

        FeedsAdapter rows = rows(openFeed());

        View beat = rows.getView(0, null, null);
        assertEquals("Ada", text(beat, R.id.n_vg_currPlayerName));
        assertEquals("600", text(beat, R.id.n_vg_score));
        // Ada's 600 passes Bob's 500 and Cy's 400, so the row says it beats 2 people.
        assertTrue(text(beat, R.id.n_vg_postData).startsWith("Beats 2 people"));
        // Tapping the post text opens the friends screen with the tagged players.
        beat.findViewById(R.id.n_vg_postData).performClick();
        Intent tagged = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VClientUserFriendsManagerActivity.class.getName(), tagged.getComponent().getClassName());
        // The "friends" extra is a JSON array of the ids of the players passed, compared as a set
        // so their order doesn't matter.
        assertEquals(new HashSet<>(Arrays.asList(bob, cy)), set(new JSONArray(tagged.getStringExtra("friends"))));
        assertTrue(tagged.getBooleanExtra("istagged", false));

        // The last row is Bob's score, the oldest entry since it was submitted one millisecond
        // before Cy's.
        View bobsBest = rows.getView(rows.getCount() - 1, null, null);
        // Tapping a row's player name opens that player's profile with the Player passed as a
        // parcelable.
        bobsBest.findViewById(R.id.n_vg_currPlayerName).performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VClientUserProfileScreenActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, ((Player) profile.getParcelableExtra("playerdata")).getPlayerId());
    }

    /** The post screen once its client is connected and it shows the player. */
    private VClientFeedPostAct openPostScreen() {
        VClientFeedPostAct post = Robolectric.buildActivity(VClientFeedPostAct.class).setup().get();
        // The player's name shows only once the screen's client is connected and has loaded the
        // player, so posting before this point could run without a player.
        assertTrue(Device.runUntil(() -> "Ada".equals(((TextView) post.findViewById(R.id.n_id_user_Name)).getText().toString())));
        return post;
    }

    /** The user taps the image or video button, allows reading the storage and picks the file. */
    private static void pick(VClientFeedPostAct post, int button, File file) {
        // The storage permissions are granted first, so the tap goes straight to the picker
        // instead of asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        post.findViewById(button).performClick();
        // The picker is the activity the screen started for a result.
        Intent picker = shadowOf(post).getNextStartedActivityForResult().intent;
        // The URI's path is the file's own path, so Media can open the file straight from
        // uri.getPath().
        shadowOf(post).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://standin.media" + file.getPath())));
    }

    /** The game opens its feed as the library's API hands it the intent. */
    private VClientAllGameFeeds openFeed() {
        // A plain host activity starts the intent as a game would; startNextActivity then gives
        // the feed screen it started.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        game.startActivity(Games.Feeds.getFeedsActivityIntent(client));
        return (VClientAllGameFeeds) Device.startNextActivity();
    }

    /** The screen's feed rows once the first page has arrived. */
    private static FeedsAdapter rows(VClientAllGameFeeds screen) {
        GridViewWithHeaderAndFooter grid = screen.findViewById(R.id.n_vg_id_feeds_grid);
        // Waits until the first page has at least one row, so an adapter that is set but still
        // empty doesn't count.
        assertTrue(Device.runUntil(() -> grid.getOriginalAdapter() != null && grid.getOriginalAdapter().getCount() > 0));
        return (FeedsAdapter) grid.getOriginalAdapter();
    }

    /** The user taps "post"; runs until the screen says that the post went out. */
    private static void submit(VClientFeedPostAct post) {
        // The toast count before the tap, so a success toast from an earlier post can't satisfy
        // the wait.
        int shown = ShadowToast.shownToastCount();
        post.findViewById(R.id.n_id_btn_submit_post).performClick();
        assertTrue(Device.runUntil(() -> ShadowToast.shownToastCount() > shown
                && POSTED.equals(ShadowToast.getTextOfLatestToast())));
    }

    private static HashSet<String> set(JSONArray array) throws Exception {
        // A set lets the tagged ids be compared without regard to order.
        HashSet<String> set = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.getString(i));
        }
        return set;
    }

    /** The bytes the server serves at url, fetched as the device fetches them. */
    private static byte[] served(String url) throws Exception {
        // Opens the URL as a plain stream and reads every byte, as the device would download it.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The device's media store, which names a picked file by a content URI: content://standin.media/<path>. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers any query with one row whose DATA column is the URI's path, which is the
            // picked file's path on disk.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode argument is ignored: the file is always opened read only.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
