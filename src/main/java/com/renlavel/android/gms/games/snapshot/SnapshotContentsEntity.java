package com.renlavel.android.gms.games.snapshot;

import java.nio.charset.StandardCharsets;

/**
 * Value holder for SnapshotContents: the UTF-8 bytes of the saved text.
 */
public final class SnapshotContentsEntity implements SnapshotContents {
    private final byte[] data;

    public SnapshotContentsEntity(byte[] data) {
        this.data = data;
    }

    @Override
    public String readFully() {
        return new String(data, StandardCharsets.UTF_8);
    }
}
