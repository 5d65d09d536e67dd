package com.renlavel.android.gms.games.ui.activities;

import java.util.ArrayList;
import java.util.List;

/**
 * One server-described profile card: its type, images (i*), texts (t*), labels (l*), buttons (b*),
 * the card's action, the items' actions and its sub-cards.
 */
public class Widget {
    public String cardtype, i1, i2, i3, t1, t2, t3, t4, t5, t6, l1, l2, l3, l4, b1, b2, b3, b4;
    public CardMetadata cardMeta;
    public ItemMetaData itemMeta;
    public List<Widget> data = new ArrayList<Widget>();
}
