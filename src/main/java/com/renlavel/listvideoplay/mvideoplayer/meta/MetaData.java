package com.renlavel.listvideoplay.mvideoplayer.meta;

/**
 * Marks the data that identifies the list item a video plays in.
 */
public interface MetaData {
}
