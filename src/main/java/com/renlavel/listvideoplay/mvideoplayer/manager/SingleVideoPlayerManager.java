package com.renlavel.listvideoplay.mvideoplayer.manager;

import com.renlavel.listvideoplay.mvideoplayer.meta.MetaData;
import com.renlavel.listvideoplay.mvideoplayer.ui.VideoPlayerView;

/**
 * Plays one video at a time: playing a new video stops the one before. Call it on the main
 * thread.
 */
public class SingleVideoPlayerManager implements VideoPlayerManager<MetaData> {

    /**
     * Told which item plays now. May be null.
     */
    public interface ItemChangeListener {
        void onItemChanged(MetaData currentItemMetaData);
    }

    private final ItemChangeListener mListener;
    private VideoPlayerView mCurrentPlayer = null;

    public SingleVideoPlayerManager(ItemChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void playNewVideo(MetaData metaData, VideoPlayerView videoPlayerView, String url) {
        stopAnyPlayback();
        if (videoPlayerView == null) {
            return;
        }
        mCurrentPlayer = videoPlayerView;
        videoPlayerView.play(url);
        if (mListener != null) {
            mListener.onItemChanged(metaData);
        }
    }

    @Override
    public void stopAnyPlayback() {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.stop();
            mCurrentPlayer = null;
            if (mListener != null) {
                mListener.onItemChanged(null);
            }
        }
    }
}
