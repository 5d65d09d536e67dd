package com.renlavel.android.gms.games.snapshot;

/**
 * The contents of a saved game.
 */
public interface SnapshotContents {

    /**
     * The whole contents as text.
     */
    String readFully();
}
