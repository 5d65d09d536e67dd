package com.renlavel.android.gms.games.ui.activities;

/**
 * The action of a profile card: its type (for example "player") and value (for example a player id).
 */
public class CardMetadata {
    public String type, value;
}
