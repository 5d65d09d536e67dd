package com.renlavel.android.gms.games.ui.activities;

import java.util.HashMap;

/**
 * The actions of a profile card's items, as JSON text by item key (for example "b2").
 */
public class ItemMetaData {
    public HashMap<String, String> itemData = new HashMap<String, String>();
}
