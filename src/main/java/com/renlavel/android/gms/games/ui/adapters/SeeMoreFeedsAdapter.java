/*
 * Backs a ListView of social feed rows. The constructor copies a FeedBuffer into a list and, when
 * that list is non-empty, appends a sentinel entry with feed type -100 that is drawn as a trailing
 * see-more row. getItemViewType sorts each entry into one of six row layouts. getView then
 * inflates or recycles a row through the ViewHolder kept in the view's tag and binds text, images
 * and click handlers that open profiles, leaderboards, tournaments, full-screen images, promotions
 * or the full game feed. Video rows share one VideoPlayerManager, and the fields currentHolder,
 * mCurrentVideoControllerView and mCurrentBuffer follow the single row that is playing, its
 * controller overlay and its buffering progress.
 */
package com.renlavel.android.gms.games.ui.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.PlayerBuffer;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.leaderboard.Leaderboard;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScore;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.tournament.Tournament;
import com.renlavel.android.gms.games.tournament.TournamentScore;
import com.renlavel.android.gms.games.tournament.TournamentScoreBuffer;
import com.renlavel.android.gms.games.ui.VImageViewRounded;
import com.renlavel.android.gms.games.ui.activities.VClientActWebview;
import com.renlavel.android.gms.games.ui.activities.VClientAllGameFeeds;
import com.renlavel.android.gms.games.ui.activities.VClientFullScreenFeedImageActivity;
import com.renlavel.android.gms.games.ui.activities.VClientUserFriendsManagerActivity;
import com.renlavel.android.gms.games.ui.activities.VClientUserProfileScreenActivity;
import com.renlavel.android.gms.games.ui.rectimage.polygonshape.PolygonImageView;
import com.renlavel.android.gms.social.feed.Feed;
import com.renlavel.android.gms.social.feed.FeedBuffer;
import com.renlavel.android.gms.social.feed.FeedEntity;
import com.renlavel.listvideoplay.mvideoplayer.controller.VideoControllerView;
import com.renlavel.listvideoplay.mvideoplayer.manager.SingleVideoPlayerManager;
import com.renlavel.listvideoplay.mvideoplayer.manager.VideoPlayerManager;
import com.renlavel.listvideoplay.mvideoplayer.meta.CurrentItemMetaData;
import com.renlavel.listvideoplay.mvideoplayer.meta.MetaData;
import com.renlavel.listvideoplay.mvideoplayer.ui.MediaPlayerWrapper;
import com.renlavel.listvideoplay.mvideoplayer.ui.VideoPlayerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * Row sizes derive from the screen width captured in the constructor. Click handlers generally
 * store their data in the clicked view's tag at bind time and read it back on click, so a recycled
 * row acts on the entry it was last bound to rather than on an earlier one.
 */
public class SeeMoreFeedsAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, to start every activity opened from a row, and to switch the requested
     * screen orientation when a video controller toggles full screen.
     */
    private Activity activity;
    /**
     * Holds the feeds in buffer order followed by the sentinel entry. getCount and getItem index
     * this list directly, so adapter position n is element n.
     */
    private ArrayList<Feed> mListFeeds = new ArrayList<>();
    /**
     * Pixel width that every computed row height and score-item width is derived from. For
     * example, 1080 gives a 607-pixel 16:9 media box and 270-pixel score items.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Compared by player id so that tapping the signed-in player's own name or score opens
     * nothing. When it is null, the tagged-player and score-item handlers open nothing, while
     * openAct still opens the profile.
     */
    private Player CurrentPlayer = null;
    /**
     * Passed to the Games leaderboard, tournament and current-player calls made from click
     * handlers.
     */
    private RenlavelClient renlavelClient = null;
    /**
     * System inflater that is used only for the score items inside leaderboard and tournament
     * rows. The rows themselves come from activity.getLayoutInflater(). If the lookup failed,
     * inflating a score item throws and the surrounding per-case try stops binding that row.
     */
    private LayoutInflater layoutInfalter = null;
    private int mCurrentActiveVideoItem = -1;
    /**
     * The single on-screen controller overlay. Each player info callback hides the existing one
     * before a new one is built, so at most one is shown at a time.
     */
    private VideoControllerView mCurrentVideoControllerView = null;
    /**
     * Game id handed to the full-feed activity by the see-more row. When it is null or empty,
     * tapping see-more does nothing.
     */
    private String feedGameId = "";
    /**
     * One manager shared by every video row. stopAnyPlayback is called before a different row
     * starts, so only one video plays at a time.
     */
    private VideoPlayerManager<MetaData> mVideoPlayerManager;
    /**
     * Last buffering percentage reported by a player listener. The controller's
     * getBufferPercentage returns it, so it reflects whichever player reported most recently.
     */
    private int mCurrentBuffer;
    /**
     * Holder of the row whose play button was tapped last. The next tap uses it to restore that
     * row's cover and play button and to stop its playback before the new video starts.
     */
    private ViewHolder currentHolder;

    /**
     * Copies the buffer before anything reads the list. It also needs a non-null activity, because
     * the inflater lookup and the screen metrics are both read from it.
     */
    public SeeMoreFeedsAdapter(Activity activity, FeedBuffer feeds, Player CurrentPlayer, RenlavelClient renlavelClient, String feedGameId) {
        super();

        mVideoPlayerManager = new SingleVideoPlayerManager(null);

        mListFeeds.clear();
        this.feedGameId = feedGameId;
        this.CurrentPlayer = CurrentPlayer;
        this.renlavelClient = renlavelClient;
        // The buffer is iterated as raw objects and cast one at a time. An element that fails to
        // cast or add is printed and skipped, and the copy continues with the next element.
        Iterator results = feeds.iterator();
        while (results.hasNext()) {
            try {
                Feed feed = (Feed) results.next();
                mListFeeds.add(feed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The sentinel is appended only to a non-empty list, so an empty buffer gives getCount 0
        // and no see-more row. With 5 feeds, getCount is 6 and position 5 is the see-more row.
        // Apart from its -100 type, the sentinel carries empty, null or zero values; its row only
        // stores it as a tag.
        if (mListFeeds != null && mListFeeds.size() > 0)
            mListFeeds.add(new FeedEntity(-100, null, null, null, 0, 0, "", "", "", "", "", null, null, null, null, "", -1, 0, 0, 0));

        this.activity = activity;
        try {
            // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE. A failed lookup
            // is printed and leaves layoutInfalter null.
            layoutInfalter = (LayoutInflater) this.activity.getSystemService("layout_inflater");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is the only call, so the widths used in getView are the ones measured at
        // construction time.
        getDeviceMetrics();
    }

    /**
     * Reads the metrics through the application context's resources. With a null activity both
     * sizes stay 0, which makes every computed row height and score-item width 0.
     */
    private void getDeviceMetrics() {
        try {
            if (activity != null) {
                DisplayMetrics metrics = activity.getApplicationContext().getResources().getDisplayMetrics();
                mScreenWidth = metrics.widthPixels;
                mScreenHeight = metrics.heightPixels;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the feed type to one of the view types 0 to 5 that getViewTypeCount() declares, so that
     * ListView only hands back a convertView inflated for the same layout. Types 0, 1, 3 and 4
     * become the post row (1). Type 2 becomes the post row when it has no video and the video row
     * (5) when it has one. Type 7 becomes the leaderboard row (2), 8 the tournament row (3), 6 the
     * redirect row (4), 5 the video row (5), and the -100 sentinel becomes the see-more row (0).
     * Any other feed type becomes the post row (1). An empty list yields -1.
     */
    public int getItemViewType(int position) {
        int type = -1;
        if (mListFeeds != null && mListFeeds.size() > 0) {
            // position must lie in [0, getCount()). The last valid position holds the -100
            // sentinel whenever the list is non-empty.
            Feed item = mListFeeds.get(position);
            int feedType = item.getFeedType();

            if (feedType == 0 || feedType == 1 || feedType == 3 || feedType == 4)
                type = 1;
            else if (feedType == 2) {
                if (item.getFeedVideo().equals(""))
                    type = 1;
                else
                    type = 5;
            } else if (feedType == 7)
                type = 2;
            else if (feedType == 8)
                type = 3;
            else if (feedType == 6)
                type = 4;
            else if (feedType == 5)
                type = 5;
            else if (feedType == -100)
                type = 0;
            else
                type = 1;
        }
        return type;
    }

    /**
     * Must stay one greater than the highest value getItemViewType returns (5). ListView keeps a
     * separate recycle pool per type and expects types in [0, count).
     */
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Includes the sentinel, so a non-empty feed list reports one more row than there are feeds.
     */
    public int getCount() {
        return mListFeeds.size();
    }

    public Feed getItem(int position) {
        return mListFeeds.get(position);
    }

    /**
     * The id is just the position, so an entry's id changes if the list ever changes.
     */
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InlinedApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();
        int type = getItemViewType(position);
        Feed currentFeed = getItem(position);
        // Final copy of the position. The video case stores it in the holder to tell whether a
        // recycled holder still shows the same entry.
        final int p = position;
        // A fresh holder is created on every call but replaced by the tagged one whenever
        // convertView is supplied.
        holder = new ViewHolder();

        switch (type) {
            case 0://see more
                // On reuse, the holder comes from the view's tag. The see-more binding below
                // checks both the holder and its seeeMore field for null before using them.
                if (vi == null) {
                    vi = inflater.inflate(R.layout.n_view_seee_more, null);
                    holder.seeeMore = (LinearLayout) vi.findViewById(R.id.load_more);
                } else {
                    holder = (ViewHolder) vi.getTag();
                }
                break;
            case 1://score and post
                if (vi == null) {
                    // The post row caches the header, score and image views. Feed types 0 to 4,
                    // and type 2 without video, all bind against these fields.
                    vi = inflater.inflate(R.layout.n_vg_view_feed_beat, null);

                    holder.n_vg_currPlayerImage = (VImageViewRounded) vi.findViewById(R.id.n_vg_currPlayer);
                    holder.n_vg_currPlayerName = (TextView) vi.findViewById(R.id.n_vg_currPlayerName);
                    holder.n_vg_postTime = (TextView) vi.findViewById(R.id.n_vg_postTime);
                    holder.n_vg_postData = (TextView) vi.findViewById(R.id.n_vg_postData);
                    holder.n_vg_feedtext = (TextView) vi.findViewById(R.id.n_vg_feedtext);
                    holder.n_vg_score = (TextView) vi.findViewById(R.id.n_vg_score);
                    holder.n_vg_scoreText = (TextView) vi.findViewById(R.id.n_vg_scoreText);

                    holder.n_vg_scorecard_layout = (LinearLayout) vi.findViewById(R.id.n_vg_scorecard_layout);
                    holder.n_vg_imageview_layout = (LinearLayout) vi.findViewById(R.id.n_vg_imageview_layout);
                    holder.n_vg_feedImage = (ImageView) vi.findViewById(R.id.n_vg_feedImage);

                    // Storing the holder lets later calls with this recycled view skip every
                    // findViewById lookup.
                    vi.setTag(holder);
                } else {
                    holder = (ViewHolder) vi.getTag();
                }
                break;
            case 2://leaderboard
                if (vi == null) {
                    vi = inflater.inflate(R.layout.n_vg_view_feed_leaderboard, null);

                    holder.n_vg_leaderboardView = (LinearLayout) vi.findViewById(R.id.n_vg_leaderboardView);
                    holder.n_vg_currGameIcon = (VImageViewRounded) vi.findViewById(R.id.n_vg_currGameIcon);
                    holder.n_vg_currGameName = (TextView) vi.findViewById(R.id.n_vg_currGameName);
                    holder.n_vg_highScoresText = (TextView) vi.findViewById(R.id.n_vg_highScoresText);
                    holder.n_vg_leaderboardName = (TextView) vi.findViewById(R.id.n_vg_leaderboardName);
                    holder.n_vg_noScores = (TextView) vi.findViewById(R.id.n_vg_noScores);
                    holder.n_vg_leaderboardScores = (LinearLayout) vi.findViewById(R.id.n_vg_leaderboardScores);

                    vi.setTag(holder);
                } else {
                    holder = (ViewHolder) vi.getTag();
                }
                break;
            // Tournament rows inflate the same layout and fill the same holder fields as
            // leaderboard rows. They remain a separate view type, so ListView only recycles them
            // from other tournament rows.
            case 3://tournament, uses the leaderboard layout
                if (vi == null) {
                    vi = inflater.inflate(R.layout.n_vg_view_feed_leaderboard, null);

                    holder.n_vg_leaderboardView = (LinearLayout) vi.findViewById(R.id.n_vg_leaderboardView);
                    holder.n_vg_currGameIcon = (VImageViewRounded) vi.findViewById(R.id.n_vg_currGameIcon);
                    holder.n_vg_currGameName = (TextView) vi.findViewById(R.id.n_vg_currGameName);
                    holder.n_vg_highScoresText = (TextView) vi.findViewById(R.id.n_vg_highScoresText);
                    holder.n_vg_leaderboardName = (TextView) vi.findViewById(R.id.n_vg_leaderboardName);
                    holder.n_vg_noScores = (TextView) vi.findViewById(R.id.n_vg_noScores);
                    holder.n_vg_leaderboardScores = (LinearLayout) vi.findViewById(R.id.n_vg_leaderboardScores);

                    vi.setTag(holder);
                } else {
                    holder = (ViewHolder) vi.getTag();
                }
                break;
            case 4://view_feed_redirect
                if (vi == null) {
                    // Only the promotion image is looked up, because that image is all the
                    // redirect binding touches.
                    vi = inflater.inflate(R.layout.n_view_feed_redirect, null);
                    holder.feedImage = (ImageView) vi.findViewById(R.id.n_vg_id_redirect_img);
                    vi.setTag(holder);
                } else {
                    holder = (ViewHolder) vi.getTag();
                }
                break;
            case 5://video
                if (vi == null) {
                    // The video layout reuses the post row's header field names, so the name, time
                    // and text binding code looks the same in both cases.
                    vi = inflater.inflate(R.layout.n_vg_view_feed_video, null);

                    holder.n_vg_currPlayerImage = (VImageViewRounded) vi.findViewById(R.id.n_vg_currPlayer);
                    holder.n_vg_currPlayerName = (TextView) vi.findViewById(R.id.n_vg_currPlayerName);
                    holder.n_vg_postTime = (TextView) vi.findViewById(R.id.n_vg_postTime);
                    holder.n_vg_postData = (TextView) vi.findViewById(R.id.n_vg_postData);
                    holder.n_vg_feedtext = (TextView) vi.findViewById(R.id.n_vg_feedtext);
                    holder.videoPlayerView = (VideoPlayerView) vi.findViewById(R.id.n_vg_item_video_player_view);
                    holder.videoPlayerViewParent = (FrameLayout) vi.findViewById(R.id.n_vg_layout_video_parent);
                    holder.videoImgCover = (ImageView) vi.findViewById(R.id.n_vg_img_cover);
                    holder.imgPlayVideo = (ImageView) vi.findViewById(R.id.n_vg_imgvw_play_video);
                    // The outer container is resized together with the cover image, giving the
                    // whole video block the computed aspect height.
                    holder.videoViewMainContainer = (FrameLayout) vi.findViewById(R.id.n_vg_layout_video_parent_main);

                    vi.setTag(holder);
                } else {
                    holder = (ViewHolder) vi.getTag();
                }
                break;
        }

        // Besides this outer try, most cases wrap their steps in their own try blocks. A failure
        // in one step, such as image loading, is printed and the remaining steps still run.
        try {
            switch (type) {
                case 0:
                    if (holder != null && holder.seeeMore != null) {
                        holder.seeeMore.setTag(currentFeed);
                        holder.seeeMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens VClientAllGameFeeds with the game id under the "GAME_ID"
                                // extra. Nothing happens if the id is null or empty, or if the
                                // activity is gone.
                                if (feedGameId != null && !feedGameId.equals("")) {
                                    if (activity != null) {
                                        Intent intet = new Intent(activity, VClientAllGameFeeds.class);
                                        intet.putExtra("GAME_ID", feedGameId);
                                        activity.startActivity(intet);
                                    }
                                }
                            }
                        });

                    }
                    break;
                case 1://Beat
                    try {
                        holder.n_vg_currPlayerImage.setBorderColor(Color.WHITE);
                        holder.n_vg_currPlayerImage.setBorderWidth((int) 5);
                        holder.n_vg_currPlayerImage.setShadowRadius(5);
                        holder.n_vg_currPlayerImage.setShadowColor(Color.BLACK);

                        // Without a player, the default user icon is shown instead of a remote
                        // image.
                        if (currentFeed != null && currentFeed.getPlayer() != null) {
                            VGameUtils.loadImages(currentFeed.getPlayer().getIconImageUrl(), holder.n_vg_currPlayerImage, activity.getApplicationContext());
                        } else
                            holder.n_vg_currPlayerImage.setImageResource(R.drawable.user_default_icon);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (currentFeed != null && currentFeed.getPlayer() != null) {
                            holder.n_vg_currPlayerName.setText(currentFeed.getPlayer().getDisplayName());
                            holder.n_vg_currPlayerName.setTag(currentFeed.getPlayer());

                            // The player is read back from the tag set just above, so a recycled
                            // row opens the profile of the player it is now bound to. openAct
                            // skips the signed-in player.
                            holder.n_vg_currPlayerName.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Player player = (Player) v.getTag();
                                        if (player != null)
                                            openAct(player);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // With no player, the name is replaced by "Anonymous".
                            if (holder.n_vg_currPlayerName != null)
                                holder.n_vg_currPlayerName.setText("Anonymous");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String postData = "";

                    try {
                        int screenWidth = mScreenWidth;
                        // Gives the image area a 16:9 box. For a 1080-pixel-wide screen the height
                        // is 9*1080/16 = 607 pixels after integer division.
                        int viewHeight = 9 * screenWidth / 16;

                        LinearLayout.LayoutParams scoreCardparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
                        if (holder.n_vg_imageview_layout != null) {
                            holder.n_vg_imageview_layout.setLayoutParams(scoreCardparams);
                        }

                        // The feed image and the scorecard are mutually exclusive. A non-empty
                        // image URL shows the image area and hides the scorecard, and an empty URL
                        // does the opposite.
                        if (!currentFeed.getFeedImageUrl().equals("")) {
                            holder.n_vg_imageview_layout.setVisibility(View.VISIBLE);
                            holder.n_vg_scorecard_layout.setVisibility(View.GONE);

                            holder.n_vg_imageview_layout.setTag(currentFeed.getFeedImageUrl());
                            holder.n_vg_imageview_layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The URL comes from the tag, so it belongs to the entry
                                        // this row was last bound to. A null or empty URL opens
                                        // nothing.
                                        String imageUrl = (String) v.getTag();

                                        if (imageUrl != null && !imageUrl.equalsIgnoreCase("")) {

                                            Intent intent = new Intent(activity, VClientFullScreenFeedImageActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // The full-screen activity receives the URL under the
                                            // key "imgaeurl", spelled exactly this way.
                                            intent.putExtra("imgaeurl", imageUrl);
                                            activity.startActivity(intent);
                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            VGameUtils.loadImages(currentFeed.getFeedImageUrl(), holder.n_vg_feedImage, activity.getApplicationContext());
                        } else {
                            holder.n_vg_imageview_layout.setVisibility(View.GONE);
                            holder.n_vg_scorecard_layout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Clears any tag and handler left by a previous bind, such as a tagged-player
                    // handler from another row. Feed types other than 0 leave postData with no
                    // click action.
                    holder.n_vg_postData.setTag(null);
                    holder.n_vg_postData.setOnClickListener(null);
                    if (currentFeed.getFeedType() == 0) {
                        try {
                            String textPostData = "";

                            // With more than one tagged player, the text becomes a count such as
                            // "3 people ". Tapping it opens the friends manager listing every
                            // tagged player.
                            if (currentFeed.getTaggedPlayers() != null && currentFeed.getTaggedPlayers().getCount() > 1) {
                                textPostData = currentFeed.getTaggedPlayers().getCount() + " people ";
                                holder.n_vg_postData.setTag(currentFeed.getTaggedPlayers());
                                holder.n_vg_postData.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PlayerBuffer taggedPlayerData = (PlayerBuffer) v.getTag();

                                        if (taggedPlayerData != null) {
                                            Intent intent = new Intent(activity, VClientUserFriendsManagerActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // The current player is looked up through the Games
                                            // API at click time, not taken from CurrentPlayer.
                                            intent.putExtra("player", Games.Players.getCurrentPlayer(renlavelClient));
                                            try {
                                                // Collects the tagged players' ids in buffer order.
                                                // Players with ids "a", "b" and "c" give the string
                                                // ["a","b","c"] under the "friends" extra. If
                                                // building the array fails, the error is printed and
                                                // the activity still opens without that extra.
                                                JSONArray jsonArray = new JSONArray();

                                                for (int i = 0; i < taggedPlayerData.getCount(); i++) {
                                                    jsonArray.put(taggedPlayerData.get(i).getPlayerId());
                                                }
                                                intent.putExtra("friends", jsonArray.toString());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            intent.putExtra("istagged", true);
                                            activity.startActivity(intent);
                                        }
                                    }
                                });
                            } else if (currentFeed.getTaggedPlayers() != null) {
                                // For a single tagged player, the first buffer element supplies
                                // the name. Tapping it opens that player's profile unless the
                                // player is the signed-in one or CurrentPlayer is null.
                                Player taggedPlayerData = (Player) currentFeed.getTaggedPlayers().get(0);
                                textPostData = taggedPlayerData.getDisplayName() + " ";
                                holder.n_vg_postData.setTag(taggedPlayerData);
                                holder.n_vg_postData.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Player taggedPlayerData = (Player) v.getTag();
                                        if (taggedPlayerData != null && CurrentPlayer != null) {
                                            if (!taggedPlayerData.getPlayerId().equals(CurrentPlayer.getPlayerId())) {
                                                Intent intent = new Intent(activity, VClientUserProfileScreenActivity.class);
                                                intent.putExtra("playerdata", taggedPlayerData);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                activity.startActivity(intent);
                                            }
                                        }
                                    }
                                });
                            }

                            // Builds HTML for Html.fromHtml. With tagged text "Ann " and game
                            // "Racer", the result is "Beats <i><b><u>Ann </u></b></i> in
                            // <i><b>Racer</b></i>". Without tagged text it starts "Beats high
                            // score ".
                            if (textPostData != null && !textPostData.equalsIgnoreCase("")) {
                                postData = "Beats <i><b><u>" + textPostData + "</u></b></i>";
                            } else {
                                postData = "Beats high score ";
                            }

                            // postData is only set on the view when the feed names a game.
                            if (currentFeed.getGame() != null) {
                                postData = postData + " in <i><b>" + currentFeed.getGame().getDisplayName() + "</b></i>";
                                holder.n_vg_postData.setText(Html.fromHtml(postData));
                            }

                            // Score posts show the numeric score under a "Score" label and hide
                            // the feed-text line.
                            holder.n_vg_score.setVisibility(View.VISIBLE);
                            holder.n_vg_scoreText.setVisibility(View.VISIBLE);
                            holder.n_vg_scoreText.setText("Score");
                            holder.n_vg_score.setText("" + currentFeed.getScore());
                            holder.n_vg_feedtext.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (currentFeed.getFeedType() == 1) {
                        // Type 1 shows "High score in" followed by the game name, plus the score,
                        // formatted the same way as type 0.
                        if (currentFeed.getGame() != null) {
                            postData = "High score in <i><b>" + currentFeed.getGame().getDisplayName() + "</b></i>";
                            holder.n_vg_postData.setText(Html.fromHtml(postData));
                        }

                        holder.n_vg_score.setVisibility(View.VISIBLE);
                        holder.n_vg_scoreText.setVisibility(View.VISIBLE);
                        holder.n_vg_feedtext.setVisibility(View.GONE);
                        holder.n_vg_scoreText.setText("Score");
                        holder.n_vg_score.setText("" + currentFeed.getScore());
                    } else if (currentFeed.getFeedType() == 2) {
                        if (currentFeed.getGame() != null) {
                            postData = "Posted on <i><b>" + currentFeed.getGame().getDisplayName() + "</b></i>";
                            holder.n_vg_feedtext.setVisibility(View.VISIBLE);
                            holder.n_vg_feedtext.setText(Html.fromHtml(postData));
                        }
                        holder.n_vg_postData.setText(currentFeed.getFeedText());
                        holder.n_vg_score.setVisibility(View.GONE);
                        holder.n_vg_scoreText.setVisibility(View.VISIBLE);
                        holder.n_vg_scoreText.setText(currentFeed.getFeedText());
                    } else if (currentFeed.getFeedType() == 3) {
                        if (currentFeed.getGame() != null) {
                            postData = "Shared on <i><b>" + currentFeed.getGame().getDisplayName() + "</b></i>";
                            holder.n_vg_feedtext.setVisibility(View.VISIBLE);
                            holder.n_vg_feedtext.setText(Html.fromHtml(postData));
                        }
                        holder.n_vg_postData.setVisibility(View.VISIBLE);
                        holder.n_vg_postData.setText(currentFeed.getFeedText());

                    } else if (currentFeed.getFeedType() == 4) {
                        // Type 4 shows "Shared image on" and the game, with the post text below
                        // it.
                        if (currentFeed.getGame() != null) {
                            postData = "Shared image on <i><b>" + currentFeed.getGame().getDisplayName() + "</b></i>";
                            holder.n_vg_feedtext.setVisibility(View.VISIBLE);
                            holder.n_vg_feedtext.setText(Html.fromHtml(postData));
                        }
                        holder.n_vg_postData.setText(currentFeed.getFeedText());
                    } else if (currentFeed.getFeedType() == 5) {
                        if (currentFeed.getGame() != null) {
                            postData = "Shared Video in  <i><b>" + currentFeed.getGame().getDisplayName() + "</b></i>";
                            holder.n_vg_feedtext.setVisibility(View.VISIBLE);
                            holder.n_vg_feedtext.setText(Html.fromHtml(postData));
                        }
                        holder.n_vg_postData.setText(currentFeed.getFeedText());
                    }

                    // The timestamp is shown as a day/month/year date by getDateCurrentTimeZone.
                    if (holder.n_vg_postTime != null)
                        holder.n_vg_postTime.setText(getDateCurrentTimeZone(currentFeed.getLastTimestamp()));
                    return vi;
                case 2://Leaderboard
                    try {
                        if (currentFeed != null) {
                            // Only a feed that carries a leaderboard is bound. The tag and handler
                            // set here let a tap open that leaderboard's screen.
                            Leaderboard leaderboard = currentFeed.getLeaderboard();
                            if (leaderboard != null) {
                                holder.n_vg_leaderboardView.setTag(leaderboard);
                                holder.n_vg_leaderboardView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Leaderboard leaderboard = (Leaderboard) v.getTag();
                                            // The leaderboard's game supplies the application id
                                            // that getLeaderboardIntent needs, so a leaderboard
                                            // without a game opens nothing.
                                            if (leaderboard != null && leaderboard.getGame() != null)
                                                getLeaderboardIntent(leaderboard.getLeaderboardId(), leaderboard.getGame().getApplicationId());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                holder.n_vg_currGameName.setText("Leaderboards");
                                holder.n_vg_highScoresText.setText("High Scores");

                                try {
                                    if (currentFeed.getGame() != null) {
                                        // The header is HTML with the game name in bold italics,
                                        // and it is set only when the feed names a game.
                                        String scoreHeader = "Leaderboard Scores in <i><b>" + currentFeed.getGame().getDisplayName() + "</b></i>";
                                        holder.n_vg_leaderboardName.setText(Html.fromHtml(scoreHeader));
                                    }

                                    VGameUtils.loadImages(leaderboard.getIconImageUrl(), holder.n_vg_currGameIcon, activity.getApplicationContext());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                LeaderboardScoreBuffer scores = currentFeed.getLeaderboardScoreBuffer();
                                if (scores != null && scores.getCount() > 0) {
                                    holder.n_vg_leaderboardScores.setVisibility(View.VISIBLE);
                                    holder.n_vg_noScores.setVisibility(View.GONE);

                                    // Caps the row at four score items. Ten scores give 4, three
                                    // give 3, and exactly four stay 4.
                                    int scoreCount = scores.getCount();
                                    if (scoreCount > 3)
                                        scoreCount = 4;

                                    // Removes the items added by earlier binds of this recycled
                                    // row. Without this, each rebind would add more items to the
                                    // old ones.
                                    if (holder != null && holder.n_vg_leaderboardScores != null)
                                        holder.n_vg_leaderboardScores.removeAllViews();

                                    for (int i = 0; i < scoreCount; i++) {
                                        LeaderboardScore leaderboardScore = scores.get(i);

                                        // Scores without a score holder are skipped, so the row
                                        // may show fewer items than scoreCount.
                                        if (leaderboardScore != null && leaderboardScore.getScoreHolder() != null) {
                                            View v = layoutInfalter.inflate(R.layout.n_view_feed_score_item, null);
                                            PolygonImageView playerIcon = (PolygonImageView) v.findViewById(R.id.n_vg_playerIcon);
                                            TextView playerName = (TextView) v.findViewById(R.id.n_vg_playerName);
                                            TextView playerScore = (TextView) v.findViewById(R.id.n_vg_playerScore);

                                            try {
                                                // Each item gets a quarter of the screen width, so
                                                // four items span the row. For 1080 pixels,
                                                // (1080*100)/100/4 = 270.
                                                int seperatWidth = (mScreenWidth * (100)) / 100;
                                                v.setLayoutParams(new LinearLayout.LayoutParams(seperatWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            if (playerName != null && leaderboardScore != null && leaderboardScore.getScoreHolder() != null)
                                                playerName.setText(leaderboardScore.getScoreHolder().getDisplayName());

                                            if (playerScore != null && leaderboardScore != null && leaderboardScore.getScoreHolder() != null)
                                                playerScore.setText(leaderboardScore.getDisplayScore());

                                            try {
                                                // The default user icon is passed for cases where
                                                // the holder's image cannot be shown.
                                                VGameUtils.loadImages(leaderboardScore.getScoreHolder().getIconImageUrl(), playerIcon, activity.getApplicationContext(), R.drawable.user_default_icon);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            v.setTag(leaderboardScore.getScoreHolder());
                                            // Tapping a score item opens that player's profile.
                                            // Nothing opens for the signed-in player or when
                                            // CurrentPlayer is null.
                                            v.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        Player player = (Player) v.getTag();
                                                        if (player != null && CurrentPlayer != null) {
                                                            if (!player.getPlayerId().equals(CurrentPlayer.getPlayerId())) {
                                                                Intent intent = new Intent(activity, VClientUserProfileScreenActivity.class);
                                                                intent.putExtra("playerdata", player);
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                activity.startActivity(intent);
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                            holder.n_vg_leaderboardScores.addView(v);
                                        }
                                    }
                                } else {
                                    // A null or empty score buffer hides the score strip and shows
                                    // the no-scores text instead.
                                    holder.n_vg_leaderboardScores.setVisibility(View.GONE);
                                    holder.n_vg_noScores.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return vi;
                case 3://Tournament
                    try {
                        if (currentFeed != null) {
                            // Same scheme as the leaderboard row, except the click target is a
                            // tournament and the header reads "Tournament Scores in".
                            Tournament tournament = currentFeed.getTournament();
                            if (tournament != null) {
                                // Only the tournament id is stored. The click handler turns the
                                // tag back into a string and passes it to
                                // openTournamentDetailsAct.
                                holder.n_vg_leaderboardView.setTag(tournament.getTournamentId());
                                holder.n_vg_leaderboardView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            String tournamentId = v.getTag().toString();
                                            openTournamentDetailsAct(tournamentId);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                holder.n_vg_currGameName.setText("Tournaments");
                                holder.n_vg_highScoresText.setText("High Scores");
                                try {
                                    if (currentFeed.getGame() != null) {
                                        String scoreHeader = "Tournament Scores in <i><b>" + currentFeed.getGame().getDisplayName() + "</b></i>";
                                        holder.n_vg_leaderboardName.setText(Html.fromHtml(scoreHeader));
                                    }

                                    VGameUtils.loadImages(tournament.getIconImageUrl(), holder.n_vg_currGameIcon, activity.getApplicationContext());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                TournamentScoreBuffer scores = currentFeed.getTournamentScoreBuffer();
                                if (scores != null && scores.getCount() > 0) {
                                    holder.n_vg_leaderboardScores.setVisibility(View.VISIBLE);
                                    holder.n_vg_noScores.setVisibility(View.GONE);

                                    // The same cap of four items applies here: any count above 3
                                    // becomes 4.
                                    int scoreCount = scores.getCount();
                                    if (scoreCount > 3)
                                        scoreCount = 4;

                                    // Old score items from a previous bind of this recycled row
                                    // are removed before the new ones are added.
                                    if (holder != null && holder.n_vg_leaderboardScores != null)
                                        holder.n_vg_leaderboardScores.removeAllViews();

                                    for (int i = 0; i < scoreCount; i++) {
                                        TournamentScore tournamentScore = scores.get(i);

                                        if (tournamentScore != null && tournamentScore.getScoreHolder() != null) {
                                            View v = layoutInfalter.inflate(R.layout.n_view_feed_score_item, null);
                                            PolygonImageView playerIcon = (PolygonImageView) v.findViewById(R.id.n_vg_playerIcon);
                                            TextView playerName = (TextView) v.findViewById(R.id.n_vg_playerName);
                                            TextView playerScore = (TextView) v.findViewById(R.id.n_vg_playerScore);

                                            try {
                                                // Each tournament score item also gets a quarter of
                                                // the screen width, e.g. 270 pixels on a 1080-pixel
                                                // screen.
                                                int seperatWidth = (mScreenWidth * (100)) / 100;
                                                v.setLayoutParams(new LinearLayout.LayoutParams(seperatWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            if (playerName != null && tournamentScore != null && tournamentScore.getScoreHolder() != null)
                                                playerName.setText(tournamentScore.getScoreHolder().getDisplayName());

                                            if (playerScore != null && tournamentScore != null && tournamentScore.getScoreHolder() != null)
                                                playerScore.setText(tournamentScore.getDisplayScore());

                                            try {
                                                VGameUtils.loadImages(tournamentScore.getScoreHolder().getIconImageUrl(), playerIcon, activity.getApplicationContext(), R.drawable.user_default_icon);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            v.setTag(tournamentScore.getScoreHolder());
                                            v.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        Player player = (Player) v.getTag();
                                                        if (player != null && CurrentPlayer != null) {
                                                            if (!player.getPlayerId().equals(CurrentPlayer.getPlayerId())) {
                                                                Intent intent = new Intent(activity, VClientUserProfileScreenActivity.class);
                                                                intent.putExtra("playerdata", player);
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                activity.startActivity(intent);
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                            holder.n_vg_leaderboardScores.addView(v);
                                        }
                                    }
                                } else {
                                    holder.n_vg_leaderboardScores.setVisibility(View.GONE);
                                    holder.n_vg_noScores.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return vi;
                case 4:
                    try {
                        if (currentFeed != null) {
                            try {
                                // Sets the promotion image height from the feed's ratio fields as
                                // mScreenWidth * widthRatio / heightRatio. With widthRatio 1,
                                // heightRatio 2 and a 1080-pixel screen, the height is 540.
                                int widthRatio = currentFeed.getwidthRatio();
                                int heightRatio = currentFeed.getheightRatio();

                                LinearLayout.LayoutParams params = null;

                                if (widthRatio > 0 && heightRatio > 0) {
                                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mScreenWidth * widthRatio / heightRatio);
                                } else {
                                    // When either ratio is zero or negative, a 20:65 box is used
                                    // instead. 1080*20/65 gives 332 pixels.
                                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mScreenWidth * 20 / 65);
                                }

                                holder.feedImage.setLayoutParams(params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // An empty background URL hides the image entirely. The click
                                // handler is still attached, but it has nothing visible to receive
                                // taps.
                                if (!currentFeed.getbackgroundImage().equals("")) {
                                    holder.feedImage.setVisibility(View.VISIBLE);
                                    VGameUtils.loadImages(currentFeed.getbackgroundImage(), holder.feedImage, activity.getApplicationContext());
                                } else {
                                    holder.feedImage.setVisibility(View.GONE);
                                }

                                holder.feedImage.setTag(currentFeed);
                                // Acts on the promotion type string. "1" opens the action as a URI
                                // with ACTION_VIEW, "2" hands it to VGameUtils.openApp, and "3"
                                // loads it in the in-app web view under "CONTENT_URL". Any other
                                // type, or an empty action, does nothing.
                                holder.feedImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Feed data = (Feed) v.getTag();
                                            if (data != null) {
                                                if (data.getPromotionType().equals("1")) {
                                                    if (!data.getPromotionAction().equals("")) {
                                                        Uri uri = Uri.parse(data.getPromotionAction());
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        intent.setData(uri);
                                                        activity.startActivity(intent);
                                                    }
                                                } else if (data.getPromotionType().equals("2")) {
                                                    if (!data.getPromotionAction().equals(""))
                                                        VGameUtils.openApp(activity, data.getPromotionAction());

                                                } else if (data.getPromotionType().equals("3")) {
                                                    if (!data.getPromotionAction().equals("")) {
                                                        String url = data.getPromotionAction();
                                                        Intent intent = new Intent(activity, VClientActWebview.class);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        intent.putExtra("CONTENT_URL", url);
                                                        activity.startActivity(intent);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return vi;
                case 5://video
                    try {
                        // The video row is bound only when the feed has a player. Otherwise the
                        // recycled view keeps its previous content.
                        if (currentFeed != null && currentFeed.getPlayer() != null) {

                            // A null or empty display name is shown as "Anonymous".
                            if (currentFeed.getPlayer().getDisplayName() != null && !currentFeed.getPlayer().getDisplayName().equals("")) {
                                holder.n_vg_currPlayerName.setText(currentFeed.getPlayer().getDisplayName());
                            } else {
                                holder.n_vg_currPlayerName.setText("Anonymous");
                            }

                            String feedText = "";
                            if (currentFeed.getGame() != null) {
                                // The header is HTML with the game name in bold italics. Without a
                                // game it reads just "Posted video".
                                feedText = "Posted video in" + "<i><b>" + currentFeed.getGame().getDisplayName() + "</b></i>";
                            } else {
                                feedText = "Posted video";
                            }
                            holder.n_vg_feedtext.setText(Html.fromHtml(feedText));

                            // The caption line is hidden when the feed text is null or empty.
                            if (currentFeed.getFeedText() != null && !currentFeed.getFeedText().equals("")) {
                                holder.n_vg_postData.setVisibility(View.VISIBLE);
                                holder.n_vg_postData.setText(currentFeed.getFeedText());
                            } else {
                                holder.n_vg_postData.setVisibility(View.GONE);
                            }

                            holder.n_vg_postTime.setText(getDateCurrentTimeZone(currentFeed.getLastTimestamp()));
                            holder.n_vg_currPlayerName.setTag(currentFeed.getPlayer());

                            holder.n_vg_currPlayerName.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Player player = (Player) v.getTag();
                                        if (player != null)
                                            openAct(player);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            holder.n_vg_currPlayerImage.setBorderColor(Color.WHITE);
                            holder.n_vg_currPlayerImage.setBorderWidth((int) 5);
                            holder.n_vg_currPlayerImage.setShadowRadius(5);
                            holder.n_vg_currPlayerImage.setShadowColor(Color.BLACK);

                            if (currentFeed.getPlayer() != null)
                                VGameUtils.loadImages(currentFeed.getPlayer().getIconImageUrl(), holder.n_vg_currPlayerImage, activity.getApplicationContext());
                            else
                                holder.n_vg_currPlayerImage.setImageResource(R.drawable.user_default_icon);

                            // Sizes the video block as screenWidth * heightRatio / widthRatio. A
                            // 16:9 feed on a 1080-pixel screen gives 1080*9/16 = 607 pixels.
                            // Without valid ratios the block falls back to the same 16:9 height.
                            // The cover and the outer container always get equal heights.
                            int widthRatio = currentFeed.getwidthRatio();
                            int heightRatio = currentFeed.getheightRatio();
                            int screenWidth = mScreenWidth;

                            FrameLayout.LayoutParams params = null;
                            LinearLayout.LayoutParams containerParams = null;

                            if (widthRatio > 0 && heightRatio > 0) {
                                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth * heightRatio / widthRatio);
                                containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth * heightRatio / widthRatio);
                            } else {
                                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 9 * screenWidth / 16);
                                containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 9 * screenWidth / 16);
                            }

                            if (holder.videoImgCover != null)
                                holder.videoImgCover.setLayoutParams(params);

                            if (holder.videoViewMainContainer != null)
                                holder.videoViewMainContainer.setLayoutParams(containerParams);

                            // A recycled holder that was playing another position is marked as
                            // stopped, and the shared manager stops playback. Otherwise the old
                            // video would keep running in a row that now shows a different entry.
                            if (holder.isplaying && holder.position != p) {
                                holder.isplaying = false;
                                mVideoPlayerManager.stopAnyPlayback();
                            }
                            holder.position = p;
                            // The holder rides on the play button, so the click handler finds this
                            // row's views and current position without any lookup.
                            holder.imgPlayVideo.setTag(holder);

                            // Restores the player-or-cover state that matches isplaying for this
                            // holder.
                            if (holder.isplaying) {
                                holder.videoPlayerView.setVisibility(View.VISIBLE);
                                holder.imgPlayVideo.setVisibility(View.GONE);
                                holder.videoPlayerViewParent.setVisibility(View.VISIBLE);
                                holder.videoImgCover.setVisibility(View.GONE);
                            } else {
                                holder.videoPlayerView.setVisibility(View.GONE);
                                holder.imgPlayVideo.setVisibility(View.VISIBLE);
                                holder.videoImgCover.setVisibility(View.VISIBLE);

                            }

                            // Cover visibility is decided last, from the cover URL alone: a
                            // non-empty URL shows and loads the cover, and an empty one hides it.
                            if (!currentFeed.getFeedImageUrl().equals("")) {
                                try {
                                    holder.videoImgCover.setVisibility(View.VISIBLE);
                                    VGameUtils.loadImages(currentFeed.getFeedImageUrl(), holder.videoImgCover, activity.getApplicationContext());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else
                                holder.videoImgCover.setVisibility(View.GONE);


                            // The handler is replaced on every bind, so the feed it captures is
                            // always the entry currently bound to this row. Its video URL is what
                            // gets played.
                            holder.imgPlayVideo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ViewHolder vHolder = (ViewHolder) v.getTag();

                                    // Stop whatever item is currently playing before starting this one
                                    if (currentHolder != null) {
                                        // Puts the previously playing row back into its idle state
                                        // and stops the shared player before starting the new one.
                                        currentHolder.videoImgCover.setVisibility(View.VISIBLE);
                                        currentHolder.isplaying = false;
                                        currentHolder.imgPlayVideo.setVisibility(View.VISIBLE);
                                        currentHolder.videoPlayerView.setVisibility(View.INVISIBLE);
                                        mVideoPlayerManager.stopAnyPlayback();
                                    }

                                    if (vHolder != null) vHolder.videoImgCover.setVisibility(View.GONE);


                                    // Must be set before playNewVideo, because the metadata below
                                    // is built from currentHolder.position.
                                    currentHolder = vHolder;

                                    int position = vHolder.position;
                                    mCurrentActiveVideoItem = position;
                                    vHolder.isplaying = true;
                                    vHolder.videoPlayerView.setVisibility(View.VISIBLE);
                                    vHolder.imgPlayVideo.setVisibility(View.GONE);
                                    vHolder.videoPlayerViewParent.setVisibility(View.VISIBLE);
                                    // Starts playback of this entry's video URL in this row's
                                    // player view. The metadata ties the playback to the row's
                                    // position and view.
                                    mVideoPlayerManager.playNewVideo(new CurrentItemMetaData(currentHolder.position, vHolder.videoPlayerView), vHolder.videoPlayerView, currentFeed.getFeedVideo());

                                    // Adds the player listener only on a holder's first play.
                                    // Without this flag, every tap would register another listener
                                    // on the same player view.
                                    boolean addListener = !vHolder.hasPlayerListener;
                                    vHolder.hasPlayerListener = true;
                                    if (addListener)
                                    vHolder.videoPlayerView.addMediaPlayerListener(new MediaPlayerWrapper.MainThreadMediaPlayerListener() {
                                        @Override
                                        public void onVideoSizeChangedMainThread(int width, int height) {
                                        }

                                        @Override
                                        public void onVideoPreparedMainThread() {
                                        }

                                        @Override
                                        public void onVideoCompletionMainThread() {
                                        }

                                        @Override
                                        public void onErrorMainThread(int what, int extra) {
                                        }

                                        @SuppressLint("InlinedApi")
                                        @Override
                                        public void onBufferingUpdateMainThread(int percent) {
                                            // Records buffering progress in the shared field that
                                            // the controller reports through getBufferPercentage.
                                            mCurrentBuffer = percent;
                                        }

                                        @SuppressLint("InlinedApi")
                                        @Override
                                        public void onInfoMainThread(int what) {
                                            // Every info event replaces the controller: the old
                                            // one is hidden and dropped, and a new one is built
                                            // over this row's player.
                                            if (mCurrentVideoControllerView != null) {
                                                mCurrentVideoControllerView.hide();
                                                mCurrentVideoControllerView = null;
                                            }
                                            vHolder.videoPlayerView.setVisibility(View.VISIBLE);
                                            // The controller is built with an empty title,
                                            // brightness and volume control, seeking disabled, and
                                            // custom exit, pause and play icons. It is attached to
                                            // the player's parent frame.
                                            mCurrentVideoControllerView = new VideoControllerView.Builder(activity, new VideoControllerView.MediaPlayerControlListener() {

                                                // Playback commands run only when
                                                // checkMediaPlayerInvalid finds both the view and
                                                // its media player non-null.
                                                public void start() {
                                                    if (checkMediaPlayerInvalid(vHolder.videoPlayerView))
                                                        vHolder.videoPlayerView.getMediaPlayer().start();
                                                }

                                                public void pause() {
                                                    vHolder.videoPlayerView.getMediaPlayer().pause();
                                                }

                                                // Duration and current position read 0 while no
                                                // media player is attached.
                                                public int getDuration() {
                                                    if (checkMediaPlayerInvalid(vHolder.videoPlayerView))
                                                        return vHolder.videoPlayerView.getMediaPlayer().getDuration();
                                                    else
                                                        return 0;
                                                }

                                                public int getCurrentPosition() {
                                                    if (checkMediaPlayerInvalid(vHolder.videoPlayerView))
                                                        return vHolder.videoPlayerView.getMediaPlayer().getCurrentPosition();
                                                    else
                                                        return 0;
                                                }

                                                public void seekTo(int pos) {
                                                    if (checkMediaPlayerInvalid(vHolder.videoPlayerView))
                                                        vHolder.videoPlayerView.getMediaPlayer().seekToPosition(pos);
                                                }

                                                public boolean isPlaying() {
                                                    if (checkMediaPlayerInvalid(vHolder.videoPlayerView))
                                                        return vHolder.videoPlayerView.getMediaPlayer().isPlaying();
                                                    else
                                                        return false;
                                                }

                                                public int getBufferPercentage() {
                                                    return mCurrentBuffer;
                                                }

                                                // Full screen means the activity's requested
                                                // orientation is landscape or sensor landscape.
                                                public boolean isFullScreen() {
                                                    return activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                                                }

                                                // Switches between portrait and landscape. On API
                                                // levels below 9, plain landscape is requested
                                                // instead of sensor landscape.
                                                public void toggleFullScreen() {
                                                    if (isFullScreen()) {
                                                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                    } else {
                                                        activity.setRequestedOrientation(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                                    }
                                                }

                                                // Leaving the controller returns to portrait only
                                                // when in full screen; in portrait it changes
                                                // nothing.
                                                public void exit() {
                                                    if (isFullScreen()) {
                                                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                    }
                                                }

                                                // The controller is never told that the video has
                                                // completed.
                                                public boolean isComplete() {
                                                    return false;
                                                }

                                            }).withVideoTitle("").withVideoView(vHolder.videoPlayerView).canControlBrightness(true).canControlVolume(true).canSeekVideo(false).exitIcon(R.drawable.n_vg_video_top_back).pauseIcon(R.drawable.n_vg_ic_media_pause).playIcon(R.drawable.n_vg_ic_media_play).build(vHolder.videoPlayerViewParent);
                                        }
                                    });
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return vi;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vi;
    }

    /**
     * Starts the leaderboard screen right away rather than returning the intent. Note that the
     * Games call takes the game id before the leaderboard id. Failures, including a null activity,
     * are printed.
     */
    public void getLeaderboardIntent(String leaderBoardId, String gameId) {
        try {
            Intent i = Games.Leaderboards.getLeaderboardIntent(renlavelClient, gameId, leaderBoardId);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the tournament screen intent for the given id and starts it in a new task. Failures
     * are printed.
     */
    public void openTournamentDetailsAct(String tournamentId) {
        try {
            Intent i = Games.Tournaments.getTournamentIntent(renlavelClient, tournamentId);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openAct(Player player) {
        try {
            // Opens the profile unless both players are known and share an id. A null player or a
            // null CurrentPlayer still opens the screen, with whatever player was given as
            // "playerdata".
            if (player == null || CurrentPlayer == null || !player.getPlayerId().equals(CurrentPlayer.getPlayerId())) {

                Intent intent = new Intent(activity, VClientUserProfileScreenActivity.class);
                intent.putExtra("playerdata", player);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the view and its media player are both non-null. Callers use it as a
     * guard before touching the player.
     */
    private boolean checkMediaPlayerInvalid(VideoPlayerView videoPlayerView) {
        return videoPlayerView != null && videoPlayerView.getMediaPlayer() != null;
    }

    /**
     * Treats creationDate as milliseconds since the epoch and formats it as day/month/year in the
     * default time zone. For example, 86400000 gives "02/01/1970" in UTC. Returns "" if formatting
     * throws.
     */
    public static String getDateCurrentTimeZone(long creationDate) {
        try {
            Date date = new Date(creationDate);
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            return formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * One holder exists per inflated row view, stored as that view's tag. Besides cached child
     * views, it keeps the video state of the position the row last showed.
     */
    public class ViewHolder {
        public VImageViewRounded currPlaterImg;
        public TextView currPllayerName;
        public TextView gameName;
        public TextView score;
        public TextView textType;
        public TextView textConjunction;
        public TextView taggedPlayerName;
        public ImageView feedImage;
        public TextView txtTimeStamp = null;
        public LinearLayout seeeMore = null;
        public VideoPlayerView videoPlayerView = null;
        public FrameLayout videoPlayerViewParent = null;
        public ImageView videoImgCover = null;

        public FrameLayout videoViewMainContainer = null;
        public ImageView imgPlayVideo = null;
        /**
         * Starts at -1 until a video row is bound. It is compared with the bound position to
         * detect a recycled row that moved to another entry.
         */
        public int position = -1;
        /**
         * Set when this row's play button is tapped. It is cleared when another row starts playing
         * or when the row is rebound to a different position.
         */
        public boolean isplaying = false;
        /**
         * True once a media player listener has been added to this holder's player view.
         */
        public boolean hasPlayerListener = false;

        //n_vg_view_feed_beat and n_vg_view_feed_video
        public VImageViewRounded n_vg_currPlayerImage = null;
        public TextView n_vg_currPlayerName = null;
        public TextView n_vg_postTime = null;
        public TextView n_vg_postData = null;
        public TextView n_vg_feedtext = null;
        public TextView n_vg_score = null;
        public TextView n_vg_scoreText = null;
        public LinearLayout n_vg_scorecard_layout = null;
        public LinearLayout n_vg_imageview_layout = null;
        public ImageView n_vg_feedImage = null;

        //n_vg_view_feed_leaderboard
        public LinearLayout n_vg_leaderboardView = null;
        public VImageViewRounded n_vg_currGameIcon = null;
        public TextView n_vg_currGameName = null;
        public TextView n_vg_highScoresText = null;
        public TextView n_vg_leaderboardName = null;
        public LinearLayout n_vg_leaderboardScores = null;
        public TextView n_vg_noScores = null;
    }
}
