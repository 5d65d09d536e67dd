package com.renlavel.android.gms.games.ui.activities;

/**
 * A social platform a player can log in with or invite from, as the server lists it.
 */
public class SocialPlatforms {
    public String name;
    public String url;
    public String icon;
    public String game_request_text;
    public String invite_text;
    public String login_text;
    public String color;
}
