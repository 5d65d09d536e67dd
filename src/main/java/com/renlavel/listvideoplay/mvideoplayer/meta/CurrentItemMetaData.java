package com.renlavel.listvideoplay.mvideoplayer.meta;

import android.view.View;

/**
 * The list position and view of the item whose video is played.
 */
public class CurrentItemMetaData implements MetaData {

    public final int positionOfCurrentItem;
    public final View currentItemView;

    public CurrentItemMetaData(int positionOfCurrentItem, View currentItemView) {
        this.positionOfCurrentItem = positionOfCurrentItem;
        this.currentItemView = currentItemView;
    }

    @Override
    public String toString() {
        return "CurrentItemMetaData{position=" + positionOfCurrentItem + "}";
    }
}
