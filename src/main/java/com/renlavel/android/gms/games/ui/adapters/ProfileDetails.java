package com.renlavel.android.gms.games.ui.adapters;

import com.renlavel.android.gms.games.GameBuffer;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.PlayerBuffer;
import com.renlavel.android.gms.games.achievement.AchievementBuffer;

/**
 * A player's profile as the server describes it: the player, recently played games, XP
 * achievements and friends.
 */
public class ProfileDetails {
    public Player currentPlayerData;
    public GameBuffer recentlyPlayedGames;
    public AchievementBuffer xpdetails;
    public PlayerBuffer friendsBuffer;
}
