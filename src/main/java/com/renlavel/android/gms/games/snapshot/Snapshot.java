package com.renlavel.android.gms.games.snapshot;

/**
 * A saved game: its metadata and its contents.
 */
public interface Snapshot {

    SnapshotMetadata getMetadata();

    SnapshotContents getSnapshotContents();
}
