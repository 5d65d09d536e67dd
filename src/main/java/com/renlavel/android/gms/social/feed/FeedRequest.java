package com.renlavel.android.gms.social.feed;

import java.util.ArrayList;

/**
 * What to load or post in the social feed: the game, the feed types, the leaderboard or
 * tournament, and for a post its text, image (with its size and ratios), video and time. Unset
 * texts are empty, never null.
 */
public class FeedRequest {
    public String gameId = "";
    public String leaderboardId = "";
    public String tournamentId = "";
    public String text1 = "";
    public String image1 = "";
    public String video1 = "";
    public ArrayList<Integer> feedType = new ArrayList<Integer>();
    public int imgWt;
    public int imgHt;
    public int imgWtRatio;
    public int imgHtRatio;
    public long timeStamp;
}
