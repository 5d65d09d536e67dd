/*
 * Keeps one saved game's descriptive fields as final values set once by the constructor and
 * returns them unchanged through the SnapshotMetadata getters. The one exception is the cover
 * image, whose Uri form is derived from the stored URL text each time it is asked for.
 */
package com.renlavel.android.gms.games.snapshot;

import android.net.Uri;

import com.renlavel.android.gms.games.GameEntity;
import com.renlavel.android.gms.games.PlayerEntity;

/**
 * Value holder for SnapshotMetadata parsed from the server's answer. The game, the player and the
 * change-pending flag are accepted as the parser passes them; nothing reads them back.
 */
public final class SnapshotMetadataEntity implements SnapshotMetadata {
    private final String snapshotId;
    private final String coverImageUrl;
    private final float coverImageAspectRatio;
    private final String uniqueName;
    private final String title;
    private final String description;
    private final long lastModifiedTimestamp;
    private final long playedTime;
    private final long progressValue;

    /**
     * Arguments are positional. coverImageUrl and coverImageAspectRatio come before uniqueName,
     * title and description, and changePending sits between playedTime and progressValue, so the
     * parser must keep this order. Swapping two String or long arguments would still compile and
     * silently mislabel fields.
     */
    public SnapshotMetadataEntity(GameEntity game, PlayerEntity owner, String snapshotId, String coverImageUrl,
                                  float coverImageAspectRatio, String uniqueName, String title, String description,
                                  long lastModifiedTimestamp, long playedTime, boolean changePending, long progressValue) {
        this.snapshotId = snapshotId;
        this.coverImageUrl = coverImageUrl;
        this.coverImageAspectRatio = coverImageAspectRatio;
        this.uniqueName = uniqueName;
        this.title = title;
        this.description = description;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
        this.playedTime = playedTime;
        this.progressValue = progressValue;
    }

    @Override
    public String getSnapshotId() {
        return snapshotId;
    }

    @Override
    public String getUniqueName() {
        return uniqueName;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    @Override
    public Uri getCoverImageUri() {
        // A new Uri is parsed from the stored text on every call; no Uri is kept in the entity.
        return Uri.parse(coverImageUrl);
    }

    @Override
    public float getCoverImageAspectRatio() {
        return coverImageAspectRatio;
    }

    @Override
    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    @Override
    public long getPlayedTime() {
        return playedTime;
    }

    @Override
    public long getProgressValue() {
        return progressValue;
    }
}
