/*
 * Pairs a parsed SnapshotMetadataEntity with its SnapshotContentsEntity, stores both by reference
 * as passed, and returns them unchanged through the Snapshot getters, so a null argument comes
 * back as null.
 */
package com.renlavel.android.gms.games.snapshot;

/**
 * Value holder for a Snapshot parsed from the server's answer.
 */
public final class SnapshotEntity implements Snapshot {
    private final SnapshotMetadataEntity metadata;
    private final SnapshotContentsEntity contents;

    public SnapshotEntity(SnapshotMetadataEntity metadata, SnapshotContentsEntity contents) {
        this.metadata = metadata;
        this.contents = contents;
    }

    @Override
    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    @Override
    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
