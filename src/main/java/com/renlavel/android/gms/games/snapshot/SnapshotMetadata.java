package com.renlavel.android.gms.games.snapshot;

import android.net.Uri;

/**
 * What describes a saved game: its ids, title, cover image and how long and how far it was
 * played.
 */
public interface SnapshotMetadata {

    String getSnapshotId();

    String getUniqueName();

    String getTitle();

    String getDescription();

    String getCoverImageUrl();

    Uri getCoverImageUri();

    float getCoverImageAspectRatio();

    long getLastModifiedTimestamp();

    long getPlayedTime();

    long getProgressValue();
}
