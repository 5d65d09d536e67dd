package com.renlavel.android.gms.games.achievement;

import java.util.ArrayList;

/**
 * A list of Achievements. It is a List itself, because the unlock toast iterates the cached
 * achievements as one.
 */
public final class AchievementBuffer extends ArrayList<Achievement> {

    public AchievementBuffer(ArrayList<Achievement> items) {
        super(items);
    }

    public int getCount() {
        return size();
    }
}
