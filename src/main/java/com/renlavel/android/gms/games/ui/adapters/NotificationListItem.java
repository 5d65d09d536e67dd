package com.renlavel.android.gms.games.ui.adapters;

import com.renlavel.android.gms.games.multiplayer.Invitation;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

/**
 * One row of the inbox list: a section header (strHeadertext), an invitation or a turn-based
 * match, as ITEM_TYPE says.
 */
public class NotificationListItem {
    public int ITEM_TYPE;
    public String strHeadertext = "";
    public Invitation mInvitation;
    public TurnBasedMatch mTurnbasedMatch;
}
