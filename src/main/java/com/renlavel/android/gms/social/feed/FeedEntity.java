/*
 * Copies every constructor argument except the last two into a final field and hands each one back
 * unchanged through the matching Feed getter. No argument is checked, so null strings, players,
 * buffers and other objects reach callers as they came. The referenced buffers and objects are
 * stored as given, not copied. An entity never changes after construction.
 */
package com.renlavel.android.gms.social.feed;

import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.PlayerBuffer;
import com.renlavel.android.gms.games.leaderboard.Leaderboard;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.tournament.Tournament;
import com.renlavel.android.gms.games.tournament.TournamentScoreBuffer;

/**
 * Value holder for a Feed parsed from the server's answer. The image's pixel width and height are
 * accepted as the parser passes them; the screens lay images out by the ratios alone.
 */
public final class FeedEntity implements Feed {
    /**
     * Every field is final and set once in the constructor; getters only read them.
     */
    private final int feedType;
    private final Player player;
    private final PlayerBuffer taggedPlayers;
    private final Game game;
    private final long lastTimestamp;
    private final long score;
    private final String feedText;
    private final String feedImageUrl;
    private final String feedVideo;
    private final String promotionType;
    private final String promotionAction;
    private final Leaderboard leaderboard;
    private final LeaderboardScoreBuffer leaderboardScores;
    private final Tournament tournament;
    private final TournamentScoreBuffer tournamentScores;
    private final String backgroundImage;
    /**
     * Ratios are kept exactly as passed, without reduction or a zero check, so code that divides
     * by them must allow for zero.
     */
    private final int widthRatio;
    private final int heightRatio;

    /**
     * Twenty positional arguments, several of the same type in a row (two longs, then four ints at
     * the end), so swapped values compile without error; width and height, the last two, are not
     * stored.
     */
    public FeedEntity(int feedType, Player player, PlayerBuffer taggedPlayers, Game game, long lastTimestamp,
                      long score, String feedText, String feedImageUrl, String feedVideo, String promotionType,
                      String promotionAction, Leaderboard leaderboard, LeaderboardScoreBuffer leaderboardScores,
                      Tournament tournament, TournamentScoreBuffer tournamentScores, String backgroundImage,
                      int widthRatio, int heightRatio, int width, int height) {
        this.feedType = feedType;
        this.player = player;
        this.taggedPlayers = taggedPlayers;
        this.game = game;
        this.lastTimestamp = lastTimestamp;
        this.score = score;
        this.feedText = feedText;
        this.feedImageUrl = feedImageUrl;
        this.feedVideo = feedVideo;
        this.promotionType = promotionType;
        this.promotionAction = promotionAction;
        this.leaderboard = leaderboard;
        this.leaderboardScores = leaderboardScores;
        this.tournament = tournament;
        this.tournamentScores = tournamentScores;
        this.backgroundImage = backgroundImage;
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    /**
     * Each getter returns its field with no fallback, so an absent value stays null or zero.
     */
    @Override
    public int getFeedType() {
        return feedType;
    }

    @Override
    public Player getPlayer() {
        return player;
    }

    @Override
    public PlayerBuffer getTaggedPlayers() {
        return taggedPlayers;
    }

    @Override
    public Game getGame() {
        return game;
    }

    @Override
    public long getLastTimestamp() {
        return lastTimestamp;
    }

    @Override
    public long getScore() {
        return score;
    }

    @Override
    public String getFeedText() {
        return feedText;
    }

    @Override
    public String getFeedImageUrl() {
        return feedImageUrl;
    }

    @Override
    public String getFeedVideo() {
        return feedVideo;
    }

    @Override
    public String getPromotionType() {
        return promotionType;
    }

    @Override
    public String getPromotionAction() {
        return promotionAction;
    }

    @Override
    public Leaderboard getLeaderboard() {
        return leaderboard;
    }

    @Override
    public LeaderboardScoreBuffer getLeaderboardScoreBuffer() {
        return leaderboardScores;
    }

    @Override
    public Tournament getTournament() {
        return tournament;
    }

    @Override
    public TournamentScoreBuffer getTournamentScoreBuffer() {
        return tournamentScores;
    }

    @Override
    public String getbackgroundImage() {
        return backgroundImage;
    }

    @Override
    public int getwidthRatio() {
        return widthRatio;
    }

    @Override
    public int getheightRatio() {
        return heightRatio;
    }
}
