package com.renlavel.android.gms.games.ui.adapters;

import com.renlavel.android.gms.games.Player;

/**
 * One entry of the participant picker: the player, the row kind (0 auto-match, 1 friend) and
 * whether it is selected.
 */
public class Invitee {
    public Player player;
    public int itemType;
    public boolean selectionStatus;
}
