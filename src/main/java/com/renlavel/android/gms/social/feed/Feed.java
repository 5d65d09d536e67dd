package com.renlavel.android.gms.social.feed;

import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.PlayerBuffer;
import com.renlavel.android.gms.games.leaderboard.Leaderboard;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.tournament.Tournament;
import com.renlavel.android.gms.games.tournament.TournamentScoreBuffer;

/**
 * One entry of the social feed: who posted it and whom it tags, its game, text, image or video,
 * a promotion, or a leaderboard or tournament card with its scores.
 */
public interface Feed {

    int getFeedType();

    Player getPlayer();

    PlayerBuffer getTaggedPlayers();

    Game getGame();

    long getLastTimestamp();

    long getScore();

    String getFeedText();

    String getFeedImageUrl();

    String getFeedVideo();

    String getPromotionType();

    String getPromotionAction();

    Leaderboard getLeaderboard();

    LeaderboardScoreBuffer getLeaderboardScoreBuffer();

    Tournament getTournament();

    TournamentScoreBuffer getTournamentScoreBuffer();

    String getbackgroundImage();

    int getwidthRatio();

    int getheightRatio();
}
