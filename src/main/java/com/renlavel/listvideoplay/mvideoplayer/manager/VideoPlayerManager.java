package com.renlavel.listvideoplay.mvideoplayer.manager;

import com.renlavel.listvideoplay.mvideoplayer.meta.MetaData;
import com.renlavel.listvideoplay.mvideoplayer.ui.VideoPlayerView;

/**
 * Plays the videos of a list's items.
 */
public interface VideoPlayerManager<T extends MetaData> {

    /**
     * Plays the video at url in the given view, for the item described by metaData.
     */
    void playNewVideo(T metaData, VideoPlayerView videoPlayerView, String url);

    /**
     * Stops whatever is playing.
     */
    void stopAnyPlayback();
}
