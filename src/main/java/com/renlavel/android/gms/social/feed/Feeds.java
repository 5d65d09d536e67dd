/*
 * Describes the social feed service as calls that each take a RenlavelClient. Most load calls
 * return a PendingResult that resolves to a FeedsResult. That result offers the feeds as a
 * FeedBuffer, as a map keyed by Integer, and as a snap View. submitFeed resolves to a
 * SubmitFeedResult carrying a status string. The overloads differ in how requests are passed (a
 * list, or a map keyed by Integer) and in the extra counts, id lists and player they take.
 */
package com.renlavel.android.gms.social.feed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.Result;
import com.renlavel.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The social feed: loading feeds by game, the feed snap view and posting feeds.
 */
public interface Feeds {

    /**
     * Returns an Intent for the caller to start; the second form takes a game id as well.
     */
    Intent getFeedsActivityIntent(RenlavelClient renlavelClient);

    Intent getFeedsActivityIntent(RenlavelClient renlavelClient, String gameId);

    /**
     * Returns nothing, so these two calls give the caller no result object to wait on.
     */
    void getFeedSnapView(RenlavelClient renlavelClient);

    void loadFeedOverlayIcon(RenlavelClient renlavelClient);

    /**
     * Needs an Activity, a LinearLayout and a count besides the request; the result's getSnapView
     * returns the built view.
     */
    PendingResult<FeedsResult> getFeedSnapView(Activity parrentActivity, RenlavelClient renlavelClient,
                                               FeedRequest feedrequest, LinearLayout parentView, int count);

    PendingResult<FeedsResult> getFeedSnapView(Activity parrentActivity, RenlavelClient renlavelClient,
                                               String gameId, LinearLayout parentView, int count);

    /**
     * The postType form adds one int to the request list and the count.
     */
    PendingResult<FeedsResult> getFeedsByAppId(RenlavelClient renlavelClient, ArrayList<FeedRequest> feedrequest,
                                               int feedCount);

    PendingResult<FeedsResult> getFeedsByAppId(RenlavelClient renlavelClient, ArrayList<FeedRequest> feedrequest,
                                               int postType, int feedCount);

    /**
     * The map's Integer keys match those of getRequestedFeedData on the result.
     */
    PendingResult<FeedsResult> getFeedsByGameId(RenlavelClient renlavelClient, HashMap<Integer, FeedRequest> feedrequest,
                                                int feedCount);

    PendingResult<FeedsResult> getFeedsByGameId(RenlavelClient renlavelClient, ArrayList<FeedRequest> feedrequest,
                                                int feedCount);

    /**
     * Besides the requests these take counts and two lists of game id strings; the next form also
     * takes a Player.
     */
    PendingResult<FeedsResult> getFeedsByGameId(RenlavelClient renlavelClient, ArrayList<FeedRequest> feedrequest,
                                                int postType, int feedCount, int loadedCount,
                                                ArrayList<String> loadedAchievementgameidList,
                                                ArrayList<String> loadedTournamentgameidList);

    PendingResult<FeedsResult> getFeedsByGameId(RenlavelClient renlavelClient, ArrayList<FeedRequest> feedrequest,
                                                int postType, int feedCount, int achcount,
                                                ArrayList<String> loadedAchievementgameidList,
                                                ArrayList<String> loadedTournamentgameidList, Player oldPlayer);

    PendingResult<FeedsResult> getFeedsByGameId(RenlavelClient renlavelClient, ArrayList<FeedRequest> feedrequest,
                                                int postType, int feedCount, int loadedcount);

    /**
     * Takes a list of requests at once; the outcome arrives as a status string.
     */
    PendingResult<SubmitFeedResult> submitFeed(RenlavelClient renlavelClient, ArrayList<FeedRequest> feedrequests);

    /**
     * Both result types extend Result, the type a PendingResult resolves to.
     */
    interface FeedsResult extends Result {
        FeedBuffer getFeedData();

        HashMap<Integer, Feed> getRequestedFeedData();

        View getSnapView();
    }

    interface SubmitFeedResult extends Result {
        String getSubmissionStatus();
    }
}
